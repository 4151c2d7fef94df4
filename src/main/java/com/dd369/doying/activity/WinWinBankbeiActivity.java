/*
 * Runs an account top-up screen: the user picks an amount and a channel, then pays through WeChat
 * or UnionPay in two server round trips. Submit posts a recharge_b order request, and its result
 * reaches handler4 (WeChat) or handler1 (UnionPay). Their 200 case posts a second request for
 * WeChat prepay fields or a UnionPay transaction number, answered on handler or handle2. Every
 * handler reads the same codes: 200 success, 300 server refused, 400 transport failure, 500
 * unparseable reply. Submit is disabled on click and re-enabled by each handler's terminal branch,
 * and UnionPay's outcome comes back through onActivityResult.
 */
package com.dd369.doying.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.RechargeBbiInfo;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MoneyPicker;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

// 账户充值：微信支付或银联支付
public class WinWinBankbeiActivity extends Activity {

	/**
	 * Set to "SKWX" in onCreate, but each click overwrites it with banks.getTag(), so only that
	 * tag decides the channel.
	 */
	private String payWay = "";
	@ViewInject(R.id.banks)
	private CustomBanks banks;
	@ViewInject(R.id.moneyPicker)
	private MoneyPicker moneyPicker;
	@ViewInject(R.id.submit)
	private Button submit;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;// 账户充值--返回
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;// 账户充值文字
	private LoadingDialog pd1;// 加载对话框
	private LoadingDialog pd2;// 加载对话框

	/**
	 * imei is sent as TOTAL_IMEI in the WeChat pay request built by handler4.
	 */
	private TelephonyManager mTm;
	private String imei = "";
	private MyApplication app;
	/**
	 * Receives the UnionPay order result from recharDYBU; pd2 is the dialog shown for this
	 * channel.
	 */
	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				// msg.obj is a RechargeBbiInfo only for code 200, set by recharDYBU after STATE
				// matched "0002".
				RechargeBbiInfo rbi = (RechargeBbiInfo) msg.obj;
				RequestParams params = new RequestParams();
				params.addBodyParameter("ABPS", rbi.ABPS);
				params.addBodyParameter("ORDER_ID", rbi.ORDER_ID);
				params.addBodyParameter("TOTAL_RMB", rbi.TOTAL_RMB);

				// The loading dialog stays up here; handle2 dismisses it once the
				// transaction-number request finishes.
				payU("http://www.payshop.example/shopmobile/new/cart_tn_mobile.jsp",
						params);
				break;
			// 300 means the order request was answered but its STATE was not "0002"; the button is
			// re-enabled so the user can retry.
			case 300:
				if (pd2 != null) {
					pd2.dismiss();
				}
				Toast.makeText(getApplicationContext(), "获取失败",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			case 400:
				if (pd2 != null) {
					pd2.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			case 500:
				if (pd2 != null) {
					pd2.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务异常",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			default:
				if (pd2 != null) {
					pd2.dismiss();
				}
				submit.setEnabled(true);
				break;
			}
		}

	};
	/**
	 * Receives the WeChat prepay result from payWX and ends the WeChat chain in every branch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				// Clears any pay bean held by the application before WeChat is opened with the new
				// request.
				app.setPayBean(null);
				PayReq req = (PayReq) msg.obj;
				// msgApi is created in onCreate, so this handler relies on onCreate having run
				// first.
				msgApi.sendReq(req);
				if (pd1 != null) {
					pd1.dismiss();
				}
				submit.setEnabled(true);
				break;
			case 300:
				if (pd1 != null) {
					pd1.dismiss();
				}
				Toast.makeText(getApplicationContext(), "获取失败",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			case 400:
				if (pd1 != null) {
					pd1.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			case 500:
				if (pd1 != null) {
					pd1.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务异常",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			default:
				if (pd1 != null) {
					pd1.dismiss();
				}
				submit.setEnabled(true);
				break;
			}

		}

	};
	/**
	 * Passed unchanged as the mode argument when the UnionPay plugin is started.
	 */
	private String mMode = "00";
	/**
	 * Receives payU's transaction-number result and ends the UnionPay chain.
	 */
	private Handler handle2 = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;

			// Checks isShowing so a dialog that is already closed is not dismissed again.
			if (pd2 != null && pd2.isShowing())
				pd2.dismiss();

			if (400 == code) {
				Toast.makeText(WinWinBankbeiActivity.this.getApplicationContext(),
						"网络异常(net error)", Toast.LENGTH_SHORT).show();
			} else if (500 == code) {
				Toast.makeText(WinWinBankbeiActivity.this.getApplicationContext(),
						"数据异常(data exception)", Toast.LENGTH_SHORT).show();
			} else if (200 == code) {
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(WinWinBankbeiActivity.this, tn, mMode);
			} else if (300 == code) {
				Toast.makeText(WinWinBankbeiActivity.this.getApplicationContext(),
						"数据获取失败(data fail)", Toast.LENGTH_SHORT).show();
			}
			// Runs for every code, including unknown ones, so the button never stays disabled
			// after this handler.
			submit.setEnabled(true);
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		ViewUtils.inject(this);

		person_title_text.setText(getResources().getString(R.string.rechargeMoney));
		// Must be created before any click, because handler calls msgApi.sendReq when WeChat
		// prepay succeeds.
		msgApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), null);
		banks.setCheck();

		payWay = "SKWX";

		SharedPreferences sp = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		String duoduoId = sp.getString("DUODUO_ID", "0");

		app = (MyApplication) getApplication();

		// Without READ_PHONE_STATE the fixed fallback string is used. With it, string
		// concatenation turns a null device id into "null".
		if (Utils.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
			mTm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			imei = mTm.getDeviceId() + "";
		} else {
			imei = "123456789400";
		}

		/****************************************** 统一下订单开始 *************************************************************/
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Disabling first stops repeat taps from starting a second order while the
				// requests are in flight.
				submit.setEnabled(false);

				int mn = 0;
				// With the flag set, a custom amount is used and a negative value means nothing
				// was chosen. For example, getNum() returning 50 gives mn = 50, sent as "50";
				// returning -1 shows the prompt and stops.
				if (moneyPicker.isFlag()) {
					int i = moneyPicker.getNum();
					if (i < 0) {
						Toast.makeText(WinWinBankbeiActivity.this.getApplicationContext(),
								"请选择或输入金额", Toast.LENGTH_SHORT).show();
						submit.setEnabled(true);
						return;
					} else {
						mn = i;
					}
				} else
					mn = moneyPicker.getMoneyNum();

				// Re-read on each click so the current login id is sent even if it changed after
				// onCreate.
				SharedPreferences sp = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE);
				String duoduoId = sp.getString("DUODUO_ID", "0");

				payWay = banks.getTag();
				// Each channel gets its own dialog field because the two handler chains dismiss
				// different dialogs.
				if ("SKWX".equals(payWay)) {
					pd1 = new LoadingDialog(WinWinBankbeiActivity.this,
							R.layout.view_tips_loading2);
					pd1.setCancelable(false);
					pd1.setCanceledOnTouchOutside(false);
					pd1.show();

					// Both channels post the same recharge_b order request; only the handler that
					// receives the result differs.
					recharDYBW(duoduoId, mn + "",
							"http://www.payshop.example/shopmobile/new/dybadmin_mobile.jsp");

				} else if ("9999".equals(payWay)) {

					pd2 = new LoadingDialog(WinWinBankbeiActivity.this,
							R.layout.view_tips_loading2);
					pd2.setCancelable(false);
					pd2.setCanceledOnTouchOutside(false);
					pd2.show();

					recharDYBU(duoduoId, mn + "",
							"http://www.payshop.example/shopmobile/new/dybadmin_mobile.jsp");

				}
			}
		});

		/****************************************** 统一下订单结束 *************************************************************/

		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	/*************************************************** 银联开始 ***********************************************************************/
	private void recharDYBU(String duoduoId, String num, String url) {
		// Cache size 0 and the GBK charset on both the request and the response make each order
		// request hit the server and decode its reply as GBK.
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("action", "recharge_b");
		params.addBodyParameter("duoduoId", duoduoId);
		params.addBodyParameter("money", num);

		htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// One Message is obtained per request and filled by whichever callback runs, then sent
			// exactly once.
			Message msg = handler1.obtainMessage();
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				msg.what = 400;
				handler1.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String r = responseInfo.result;
				// Parsing runs on a new thread, and the result is handed back through handler1 so
				// UI work stays on the main thread.
				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							RechargeBbiInfo rechargeBbiInfo = gson.fromJson(r,
									RechargeBbiInfo.class);
							// A missing STATE or a malformed body throws here, and the catch turns
							// that into code 500.
							String state = rechargeBbiInfo.STATE.trim();
							if ("0002".equals(state)) {
								msg.what = 200;
								msg.obj = rechargeBbiInfo;
							} else
								msg.what = 300;
						} catch (Exception e) {
							msg.what = 500;
						} finally {
							// The finally block sends the message on every path, so the UI is
							// always told the outcome.
							handler1.sendMessage(msg);
						}
					}
				}.start();

			}
		});
	}

	/**
	 * Launches the UnionPay plugin activity with the transaction number; its result arrives in
	 * onActivityResult.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn,
				mode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returns early when the plugin returns no intent, so no toast is shown in that case.
		if (data == null) {
			return;
		}
		Bundle b = data.getExtras();
		String str = b.getString("pay_result");
		// pay_result is compared case-insensitively. Values other than success, fail or cancel
		// produce no feedback.
		if (str.equalsIgnoreCase("success")) {
			Toast.makeText(this.getApplicationContext(), "支付成功(PAY SUCCESS)",
					Toast.LENGTH_SHORT).show();
			// Sets the static flag on YYOrderActivity, then finishes, so the screen closes only on
			// success.
			YYOrderActivity.ref = true;
			finish();
		} else if (str.equalsIgnoreCase("fail")) {
			Toast.makeText(this.getApplicationContext(), "支付失败(PAY FAIL)",
					Toast.LENGTH_SHORT).show();
		} else if (str.equalsIgnoreCase("cancel")) {
			Toast.makeText(this.getApplicationContext(), "支付取消(PAY CANCEL)",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts the order fields to get a UnionPay transaction number, reading the reply as GBK.
	 */
	private void payU(String url, RequestParams params) {
		HttpUtils htp = new HttpUtils();
		// The 10-second expiry is set alongside cache size 0, so responses are not reused.
		htp.configCurrentHttpCacheExpiry(10 * 1000); // 设置请求数据更新时间
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				Message msg = handle2.obtainMessage();
				msg.what = 400;
				handle2.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String r = responseInfo.result;
				Message msg = handle2.obtainMessage();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(r);
					String state = jsonObject.getString("STATE");
					// The TN field is read only when STATE is "0002". A missing TN throws
					// JSONException and becomes code 500.
					if ("0002".equals(state)) {
						String tn = jsonObject.getString("TN");
						msg.obj = tn;
						msg.what = 200;
					} else
						msg.what = 300;
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 500;
				} finally {
					handle2.sendMessage(msg);
				}
			}

		});

	}

	/**
	 * Receives the WeChat order result from recharDYBW and, on success, builds the prepay request.
	 */
	private Handler handler4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			switch (code) {
			case 200:
				// Login values are read again here so the pay request carries the current account
				// and customer ids.
				SharedPreferences sp = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE);
				String duoduoId = sp.getString("DUODUO_ID", "0");
				String cid = sp.getString("CUSTOMER_ID", "");
				String phoneIp = Utils.getPhoneIp();
				RechargeBbiInfo rbi = (RechargeBbiInfo) msg.obj;
				RequestParams params = new RequestParams();
				params.addBodyParameter("ORDER_ID", rbi.ORDER_ID);
				params.addBodyParameter("TOTAL_RMB", rbi.TOTAL_RMB);
				params.addBodyParameter("duoduoId", duoduoId);
				params.addBodyParameter("customerId", cid);
				params.addBodyParameter("TOTAL_IMEI", imei);
				params.addBodyParameter("phoneIp", phoneIp);
				// pd1 stays visible; handler dismisses it once the prepay reply is handled.
				payWX("http://m.payshop.example/payer/weixinpay.htm", params);

				break;
			case 300:
				if (pd1 != null) {
					pd1.dismiss();
				}
				Toast.makeText(getApplicationContext(), "获取失败",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			case 400:
				if (pd1 != null) {
					pd1.dismiss();
				}
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			case 500:
				if (pd1 != null) {
					pd1.dismiss();
				}
				Toast.makeText(getApplicationContext(), "服务异常",
						Toast.LENGTH_SHORT).show();
				submit.setEnabled(true);
				break;
			default:
				if (pd1 != null) {
					pd1.dismiss();
				}
				submit.setEnabled(true);
				break;
			}

		}

	};

	/**
	 * Same order request as recharDYBU, but the result is routed to handler4 for the WeChat chain.
	 */
	private void recharDYBW(String duoduoId, String num, String url) {
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("action", "recharge_b");
		params.addBodyParameter("duoduoId", duoduoId);
		params.addBodyParameter("money", num);

		htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			// The shared Message is filled on the worker thread and sent once from the finally
			// block.
			Message msg = handler4.obtainMessage();
			@Override
			public void onFailure(HttpException exception, String errorMsg) {
				msg.what = 400;
				handler4.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String r = responseInfo.result;
				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							RechargeBbiInfo rechargeBbiInfo = gson.fromJson(r,
									RechargeBbiInfo.class);
							String state = rechargeBbiInfo.STATE.trim();
							if ("0002".equals(state)) {
								msg.what = 200;
								msg.obj = rechargeBbiInfo;
							} else
								msg.what = 300;
						} catch (Exception e) {
							msg.what = 500;
						} finally {
							handler4.sendMessage(msg);
						}
					}
				}.start();

			}
		});
	}

	/*************************************************** 微信开始 ***********************************************************************/
	private IWXAPI msgApi;

	/**
	 * Asks the server for WeChat prepay fields and packs them into a PayReq for handler. Unlike
	 * the order requests, the reply is read as UTF-8.
	 */
	private void payWX(String url, RequestParams params) {
		HttpUtils htp = new HttpUtils();

		htp.configCurrentHttpCacheExpiry(10 * 1000); // 设置请求数据更新时间
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("utf-8");
		htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Message msg = handler.obtainMessage();
				msg.what = 400;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String r = responseInfo.result;
				Message msg = handler.obtainMessage();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(r);
					String res = jsonObject.getString("retcode");
					// retcode "0" is treated as success. Any missing prepay field throws and is
					// reported as 500 instead of sending a partial request.
					if ("0".equals(res)) {
						PayReq req = new PayReq();
						req.appId = "YOUR_WX_APP_ID";
						req.partnerId = "YOUR_WX_PARTNER_ID";
						req.prepayId = jsonObject.getString("prepayid");
						req.nonceStr = jsonObject.getString("noncestr");
						req.timeStamp = jsonObject.getString("timestamp");
						req.packageValue = jsonObject.getString("package");
						req.sign = jsonObject.getString("sign");
						msg.what = 200;
						msg.obj = req;

					} else {
						// The retmsg text is attached to the 300 message, but handler shows its
						// fixed text instead.
						String mess = jsonObject.getString("retmsg");
						msg.what = 300;
						msg.obj = mess;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 500;
				} finally {
					handler.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * Enqueues a single GET with OkHttp; both callbacks are empty, so the response and any error
	 * are discarded.
	 */
	private void get() {
		OkHttpClient mOkHttpClient = new OkHttpClient();
		final Request request = new Request.Builder()
				.url("https://www.demo.example/").build();
		Call call = mOkHttpClient.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call arg0, Response arg1) throws IOException {
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
			}

		});
	}
}
