/*
 * Shows one order taken from the "paybean" intent extra, loads the account balance, and pays the
 * order from that balance after a confirmation dialog. onCreate calls getABE, which POSTs the
 * stored DUODUO_ID, sums the two returned money fields into the static dyb and sets ebLoad once
 * the request ends. A submit click checks count * unit_price against dyb, then payzj asks for
 * confirmation and payZJPay POSTs the order, handing a status code to handle5, which opens
 * MyCordActivity on success. Other request methods pass results to handle, handle2 or handle3 in
 * the same way, and the UPPayAssistEx plugin reports back through onActivityResult.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.ABEInfo;
import com.dd369.doying.domain.ABEListInfo;
import com.dd369.doying.domain.CheckGoodSubmitInfo;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MyListView;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network callback reports to the UI through one of the Handlers below, using one code
 * scheme: 400 for a request failure, 500 for an unparseable reply, 300 for a reply whose status is
 * not success, and 200 for success.
 */
public class YYOrderActivity extends Activity implements OnClickListener {

	private IWXAPI msgApi;
	/**
	 * ld covers the payment request started from payzj; ld1 covers the balance request in getABE
	 * and is replaced on each call.
	 */
	private LoadingDialog ld, ld1;

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.banks)
	private CustomBanks banks;
	@ViewInject(R.id.submityy)
	private Button submityy;
	@ViewInject(R.id.useCoinCheckbox)
	private CheckBox useCoinCheckbox;
	@ViewInject(R.id.amount)
	private TextView amount;
	private MyApplication app;

	@ViewInject(R.id.title_pay_refush)
	private LinearLayout title_pay_refush;

	@ViewInject(R.id.coinValue)
	private TextView coinValue;

	@ViewInject(R.id.orderArr)
	private ImageView orderArr;

	@ViewInject(R.id.orderListTitle)
	private RelativeLayout orderListTitle;

	@ViewInject(R.id.orderListContainer)
	private LinearLayout orderListContainer;

	@ViewInject(R.id.orderList)
	private MyListView orderList;

	@ViewInject(R.id.recharge_dyb)
	private Button recharge_dyb;

	@ViewInject(R.id.useBankOption)
	private RelativeLayout useBankOption;

	@ViewInject(R.id.useBankValue)
	private TextView useBankValue;

	@ViewInject(R.id.useCoinOption)
	private RelativeLayout useCoinOption;

	@ViewInject(R.id.useCoinValue)
	private TextView useCoinValue;

	private String payWay = "";
	private PayBean bean;
	private String imei = "";
	private TelephonyManager mTm;
	/**
	 * Holds only the single bean from the intent, so the order list always shows one row.
	 */
	private ArrayList<PayBean> data = new ArrayList<PayBean>();
	/**
	 * True while the order list is expanded; the title click flips it through initListShow and
	 * initListGone.
	 */
	private boolean listState = false;
	/**
	 * Checked in onResume together with ebLoad to decide whether to reload the balance; onResume
	 * clears it, so one true value leads to a single reload.
	 */
	public static boolean ref = true;
	/**
	 * Balance last returned by getABE, as A + B; onClick refuses to submit when the order total is
	 * larger than this value.
	 */
	public static float dyb = 0;
	/**
	 * Row holder that caches the two TextViews of item_yypay_list so getView does not look them up
	 * again for a recycled row.
	 */
	class ViewHodler {
		public TextView name, count;
	}
	/**
	 * False while a balance request is in flight and true once it has succeeded or failed, so
	 * onResume will not start a second request on top of a running one.
	 */
	public boolean ebLoad = false;
	/**
	 * Created on the main thread, so handleMessage runs there and can safely touch views after a
	 * background HTTP callback.
	 */
	private Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (null != pd2) {
				pd2.dismiss();
			}
			submityy.setEnabled(true);
			if (400 == code) {
				Toast.makeText(getApplicationContext(), "网络异常(net error)", Toast.LENGTH_SHORT)
						.show();
			} else if (500 == code) {
				Toast.makeText(getApplicationContext(),
						"数据异常(data exception)", Toast.LENGTH_SHORT).show();
			} else if (200 == code) {
				// Marks the bean and stores it in the application object before the PayReq is sent
				// and this screen closes, so the stored bean outlives the activity.
				bean.payWay = 112;
				app.setPayBean(bean);
				PayReq req = (PayReq) msg.obj;
				msgApi.sendReq(req);
				YYOrderActivity.this.finish();
			} else if (300 == code) {
				String mess = (String) msg.obj;
				Toast.makeText(getApplicationContext(), "错误：" + mess, Toast.LENGTH_SHORT).show();
			}
		}

	};
	/**
	 * Passed unchanged as the mode argument to the UnionPay plugin.
	 */
	private String mMode = "00";
	/**
	 * Handles the result of payU; on 200 the message carries the TN string, which starts the
	 * plugin, and the outcome comes back in onActivityResult.
	 */
	private Handler handle2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			submityy.setEnabled(true);
			if (null != pd1) {
				pd1.dismiss();
			}
			if (400 == code) {
				Toast.makeText(getApplicationContext(), "网络异常(net error)", Toast.LENGTH_SHORT)
						.show();
			} else if (500 == code) {
				Toast.makeText(getApplicationContext(),
						"数据异常(data exception)", Toast.LENGTH_SHORT).show();
			} else if (200 == code) {
				String tn = (String) msg.obj;
				doStartUnionPayPlugin(YYOrderActivity.this, tn, mMode);
			} else if (300 == code) {
				Toast.makeText(getApplicationContext(), "数据获取失败(data fail)",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ViewUtils.inject(this);
		app = (MyApplication) this.getApplication();
		msgApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), null);
		person_title_text.setText(getResources().getString(R.string.pay_order));
		// Starts with the order list collapsed; the coin checkbox is forced on and locked because
		// the balance is the only payment used by the submit path.
		initListGone();

		useCoinCheckbox.setChecked(true);
		useCoinCheckbox.setEnabled(false);
		useCoinCheckbox.setClickable(false);
		getABE();
		banks.setCheck();
		// Example: count 3 and unit_price 10 give sumPrice 30, shown as "30元"; with no bean the
		// amount text is left unchanged.
		bean = (PayBean) getIntent().getSerializableExtra("paybean");
		data.add(bean);
		if (null != bean) {
			int count = bean.count;
			int price = bean.unit_price;
			int sumPrice = count * price;
			amount.setText(sumPrice + "元");
		}
		submityy.setOnClickListener(this);
		// The adapter reads from data, which already holds the bean, so a single row is drawn.
		orderList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		orderListTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listState) {
					initListGone();
				} else {
					initListShow();
				}
			}
		});
		person_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				YYOrderActivity.this.finish();
			}
		});
		recharge_dyb.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				recharge_dyb.setEnabled(false);
				Intent it = new Intent(YYOrderActivity.this,
						WinWinBankActivity.class);
				startActivity(it);
				recharge_dyb.setEnabled(true);
			}
		});
		// The refresh button stays disabled until getABE's callback enables it again, which stops
		// overlapping balance requests.
		title_pay_refush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				title_pay_refush.setEnabled(false);
				getABE();
			}
		});

	}
	protected void onResume() {
		super.onResume();
		// Reloads the balance on return to this screen, for example after a recharge opened from
		// recharge_dyb, but only when ref is set and no request is running.
		if (ref && ebLoad) {
			ref = false;
			title_pay_refush.setEnabled(false);
			getABE();
		}
	};
	/**
	 * Collapses the order list and shows the down arrow; initListShow is its mirror image.
	 */
	private void initListGone() {
		listState = false;
		orderArr.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_arr_down_gray));
		orderListContainer.setVisibility(View.GONE);
	}

	private void initListShow() {
		listState = true;
		orderArr.setImageDrawable(getResources().getDrawable(
				R.drawable.ic_arr_up_gray));
		orderListContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.submityy) {
			// Disabled at once so repeated taps cannot start a second payment; each later exit
			// path (short balance, dialog cancel, or handle5) enables it again.
			submityy.setEnabled(false);
			int count = bean.count;
			int price = bean.unit_price;
			int sumPrice = price * count;
			String order_id = bean.order_id;
			// Compares the int total with the float balance: with sumPrice 30 and dyb 25.5 the
			// toast asks for a recharge, while dyb 30 lets the payment go ahead.
			if (sumPrice>dyb) {
				Toast.makeText(getApplicationContext(), "多赢币不足,请充值", Toast.LENGTH_SHORT).show();
				submityy.setEnabled(true);
			}else{

				// Falls back to "0" when no login id has been stored.
				String ddid = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
						.getString("DUODUO_ID", "0");
				RequestParams params = new RequestParams();
				params.addBodyParameter("TOTAL_RMB", "" + sumPrice);
				params.addBodyParameter("customerId", ddid);
				params.addBodyParameter("ORDER_ID", order_id);
				params.addBodyParameter("num",""+count);
				// Sends the order id, unit count and total, together with the customer id, to the
				// balance-payment action; nothing is sent until the user confirms in payzj.
				payzj("http://www.shop.example/mobile/new/pay_YiYuan_mobile.jsp?action=abpdyb",params);
			}
		}
	}

	/**
	 * 微信支付
	 * 
	 * @param url
	 * @param params
	 */
	private void payWX(String url, RequestParams params) {
		// Sends a POST and turns the reply into a PayReq; retcode "0" means success, any other
		// value passes retmsg as a 300 message, and a missing field raises JSONException, which
		// becomes code 500.
		HttpUtils htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("utf-8");
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Message msg = handle.obtainMessage();
				msg.what = 400;
				handle.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String r = responseInfo.result;
				Message msg = handle.obtainMessage();
				try {
					JSONObject jsonObject = new JSONObject(r);
					String res = jsonObject.getString("retcode");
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
						String mess = jsonObject.getString("retmsg");
						msg.what = 300;
						msg.obj = mess;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 500;
				} finally {
					handle.sendMessage(msg);
				}
			}
		});

	}
	private ProgressDialog pd1;

	/**
	 * 银联支付
	 * 
	 * @param url
	 * @param params
	 */
	private void payU(String url, RequestParams params) {
		// Same request pattern as payWX, but it decodes GBK and expects STATE "0002" with a TN
		// field.
		HttpUtils htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Message msg = handle2.obtainMessage();
				msg.what = 400;
				handle2.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String r = responseInfo.result;
				Message msg = handle2.obtainMessage();
				try {

					JSONObject jsonObject = new JSONObject(r);
					String state = jsonObject.getString("STATE");
					if ("0002".equals(state)) {
						String tn = jsonObject.getString("TN");
						msg.obj = tn;
						msg.what = 200;
					} else {
						msg.what = 300;
					}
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
	 * Handles payDYB results; it only dismisses ld and shows error toasts, and a 200 reply leads
	 * to no further step.
	 */
	private Handler handle3 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			submityy.setEnabled(true);
			if (null != ld && ld.isShowing()) {
				ld.dismiss();
			}
			if (400 == code) {
				Toast.makeText(getApplicationContext(), "网络异常(net error)", Toast.LENGTH_SHORT)
						.show();
			} else if (500 == code) {
				Toast.makeText(getApplicationContext(),
						"数据异常(data exception)", Toast.LENGTH_SHORT).show();
			} else if (200 == code) {

			} else if (300 == code) {
				Toast.makeText(getApplicationContext(), "数据获取失败(data fail)",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Starts the plugin with the transaction number from the server; the outcome arrives later in
	 * onActivityResult.
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				tn, mode);
	}

	/**
	 * Reads the plugin outcome from the "pay_result" extra; it closes the screen on success, fail
	 * or cancel, and any other value leaves it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		// On success a CodeBean copy of the order's count, id, name and unit price is passed to
		// MyCordActivity, as handle5 also does.
		if (str.equalsIgnoreCase("success")) {
				Intent itent = new Intent(this,MyCordActivity.class);
				CodeBean b = new CodeBean();
				b.count = bean.count;
				b.order_id = bean.order_id;
				b.order_name = bean.order_name;
				b.unit_price = bean.unit_price;
				itent.putExtra("codebean", b);
				startActivity(itent);
				finish();

		} else if (str.equalsIgnoreCase("fail")) {
			Toast.makeText(getApplicationContext(), "支付失败(PAY FAIL)", Toast.LENGTH_SHORT).show();
			finish();
		} else if (str.equalsIgnoreCase("cancel")) {
			Toast.makeText(getApplicationContext(), "支付取消(PAY CANCEL)", Toast.LENGTH_SHORT).show();
			finish();
		}

	}

	/**
	 * Handles payZJPay results; 200 means the balance payment was accepted.
	 */
	private Handler handle5 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			submityy.setEnabled(true);
			if (null != ld && ld.isShowing()) {
				ld.dismiss();
			}
			if (400 == code) {
				Toast.makeText(getApplicationContext(), "网络异常(net error)", Toast.LENGTH_SHORT)
						.show();
			} else if (500 == code) {
				Toast.makeText(getApplicationContext(),
						"数据异常(data exception)", Toast.LENGTH_SHORT).show();
			} else if (200 == code) {
				Intent itent = new Intent(YYOrderActivity.this,
						MyCordActivity.class);
				// Copies only four fields of the PayBean into a CodeBean for the next screen.
				CodeBean b = new CodeBean();
				b.count = bean.count;
				b.order_id = bean.order_id;
				b.order_name = bean.order_name;
				b.unit_price = bean.unit_price;
				itent.putExtra("codebean", b);
				startActivity(itent);
				YYOrderActivity.this.finish();
				Toast.makeText(getApplicationContext(), "支付成功(pay success)", Toast.LENGTH_SHORT)
				.show();
			} else if (300 == code) {
				Toast.makeText(getApplicationContext(), "支付失败(pay fail)", Toast.LENGTH_SHORT)
						.show();
			}
		}

	};
	/**
	 * Backed by the data list; item ids are just list positions.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			// Inflates and caches a new holder only when no recycled view is supplied, and
			// otherwise reuses the holder stored in the tag.
			if (null == convertView) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_yypay_list, null);
				hodler.name = (TextView) convertView
						.findViewById(R.id.yy_paylist_lift);
				hodler.count = (TextView) convertView
						.findViewById(R.id.yy_paylist_right);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			PayBean pay = data.get(position);
			String price = pay.unit_price + "";
			String name = pay.order_name;
			String count = pay.count + "";
			// For unit_price 10, name "X" and count 2 this renders "(每份 10元) X" on the left and
			// "2份" on the right, with the price and count in red.
			Spanned nameTitle = Html
					.fromHtml("<font color='#ff999999'>(每份 </font>"
							+ "<font color='red'>" + price
							+ "</font><font color='#ff999999'>元) </font>"
							+ "<font color='#333333'>" + name + " </font>");
			hodler.name.setText(nameTitle, BufferType.SPANNABLE);
			Spanned sum = Html.fromHtml("<font color='red'>" + count
					+ "</font>" + "<font color='#333333'>份</font>");
			hodler.count.setText(sum, BufferType.SPANNABLE);

			return convertView;
		}
	};

	private ProgressDialog pd2;

	/**
	 * Loads the balance for the stored login id and writes it to dyb and coinValue; callers must
	 * keep the refresh button disabled until the callback, which enables it again.
	 */
	private void getABE() {
		ebLoad = false;
		ld1 = new LoadingDialog(this, R.layout.view_tips_loading2);
		ld1.setCancelable(false);
		ld1.setCanceledOnTouchOutside(false);
		ld1.show();
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		// The request and the reply both use GBK, matching the server's encoding.
		RequestParams params = new RequestParams("GBK");
		String ddid = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
				.getString("DUODUO_ID", "0");
		params.addBodyParameter("duoduoId", ddid);
		htp.send(HttpMethod.POST, "http://www.shop.example/mobile/new/my_index_mobile.jsp?action=abe", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						title_pay_refush.setEnabled(true);
						if (null != ld1 && ld1.isShowing()) {
							ld1.dismiss();
						}
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						ebLoad = true;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							if (null != ld1 && ld1.isShowing()) {
								ld1.dismiss();
							}
							String j = responseInfo.result;
							Gson gson = new Gson();
							ABEListInfo listinfo = gson.fromJson(j,
									ABEListInfo.class);
							// Only STATE "0002" updates the balance; any other state keeps the old
							// dyb and label, but still ends loading.
							String state = listinfo.STATE.trim();
							if ("0002".equals(state)) {
								// Uses only the first entry of root; an empty list, a null field
								// or a bad number throws, and the catch block reports "服务异常".
								ABEInfo info = listinfo.root.get(0);
								String ab = info.TOTAL_MONEY_A.trim();
								String bb = info.TOTAL_MONEY_B.trim();
								float a = Float.valueOf(ab);
								float b = Float.valueOf(bb);
								// Example: TOTAL_MONEY_A "12.5" and TOTAL_MONEY_B "3" give dyb
								// 15.5 and the label "(余额:15.5元)".
								dyb = a+b;
								coinValue.setText("(余额:" + (a + b) + "元)");
							}
							title_pay_refush.setEnabled(true);
							ebLoad = true;
						} catch (Exception e) {
							if (null != ld1 && ld1.isShowing()) {
								ld1.dismiss();
							}
							Toast.makeText(getApplicationContext(), "服务异常", Toast.LENGTH_SHORT).show();
							title_pay_refush.setEnabled(true);
							ebLoad = true;
						}
					}
				});
	}

	/**
	 * Same request pattern as payU, reporting to handle3 instead of handle2.
	 */
	private void payDYB(String url, RequestParams params) {
		HttpUtils htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Message msg = handle3.obtainMessage();
				msg.what = 400;
				handle3.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String r = responseInfo.result;
				Message msg = handle3.obtainMessage();
				try {
					JSONObject jsonObject = new JSONObject(r);
					String state = jsonObject.getString("STATE");
					if ("0002".equals(state)) {
						String tn = jsonObject.getString("TN");
						msg.obj = tn;
						msg.what = 200;
					} else {
						msg.what = 300;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 500;
				} finally {
					handle3.sendMessage(msg);
				}

			}
		});
	}

	/**
	 * Asks the user to confirm the direct payment; the arguments are final because the dialog
	 * listeners use them later.
	 */
	private void payzj(final String url,final RequestParams params) {
		new AlertDialog.Builder(YYOrderActivity.this, AlertDialog.THEME_HOLO_LIGHT)
		.setTitle("提示").setMessage("是否直接支付?")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				submityy.setEnabled(true);
			}
		})
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ld = new LoadingDialog(YYOrderActivity.this, R.layout.view_tips_loading2);
				ld.setCancelable(false);
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				payZJPay(url, params);
			}
		})
		.show().setCanceledOnTouchOutside(false);
	}

	/**
	 * Posts the balance payment and maps the reply to a handle5 code; the reply is parsed with
	 * Gson, so any exception, including a null result, becomes code 500.
	 */
	private void payZJPay(String url, RequestParams params) {
		HttpUtils htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				Message msg = handle5.obtainMessage();
				msg.what = 400;
				handle5.sendMessage(msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String r = responseInfo.result;
				Message msg = handle5.obtainMessage();
				try {
					Gson gson =new Gson();
					CheckGoodSubmitInfo checkGoodSubmitInfo = gson.fromJson(r, CheckGoodSubmitInfo.class);
					String state= checkGoodSubmitInfo.STATE;
					// The payment counts as accepted only when STATE is exactly "0002"; a null or
					// different STATE gives code 300.
					if ("0002".equals(state)) {
						msg.what = 200;
					} else {
						msg.what = 300;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 500;
				} finally {
					handle5.sendMessage(msg);
				}
			}
		});
	}

}
