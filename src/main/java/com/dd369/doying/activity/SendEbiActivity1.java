/*
 * Lets the logged-in user transfer e-vouchers to another account and shows both the voucher
 * balance and the amount available to transfer. Start-up injects the header views, reads the
 * stored user id and fetches the balance with a GET handled by handler2, which also computes hab.
 * Submitting validates recipient code and amount, asks for a second-level password, and POSTs the
 * transfer; handler shows the server message. On STATE "0002" handler clears the form, raises two
 * MyApplication flags and refetches the balance. isWork and the submit button's enabled state are
 * shared between the click listeners and handler to hold back overlapping transfers.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.ABEInfo;
import com.dd369.doying.domain.ABEListInfo;
import com.dd369.doying.domain.SendEInfo;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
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

/**
 * @描述： e券赠送
 */
public class SendEbiActivity1 extends Activity {
	private SharedPreferences sp;
	private HttpUtils http;
	/**
	 * Used only for the balance GET, with its own cache setting.
	 */
	private HttpUtils http1;
	private Button eb_submit;
	/**
	 * These three fields are filled by ViewUtils.inject in onCreate, so they are null before that
	 * call.
	 */
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_text_c1)
	private TextView top_text_c1;
	
	private ImageView person_title_return;
	private TextView person_title_text;
	private TextView eb_duoyingma;// 多赢码
	private TextView eb_sendm;// 转送金额
	private TextView ebyuer;
	private TextView tv_yue;

	private ProgressDialog pd;
	private String duoduoId;// 用户id
	private AlertDialog proDialog = null;// loading
	/**
	 * Set true in the password dialog's OK handler before the POST, and cleared only at the end of
	 * handler.
	 */
	private boolean isWork = false;// 是否正在处理请求
	private String ebiPath = "content://com.dd369.provider.ebpsumprovider/ebisum";
	/**
	 * Transferable amount: the balance rounded down to a multiple of 100, never negative;
	 * recomputed on each successful balance reply.
	 */
	private int hab=0;
	/**
	 * Last balance parsed from A_RECORD, kept as a double for the hab calculation.
	 */
	private double yue =0.00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendebi_new);
		// Must run after setContentView and before the injected header views are used below.
		ViewUtils.inject(this);
		http = new HttpUtils();
		http.configResponseTextCharset("GBK");
		http1 = new HttpUtils();
		http1.configResponseTextCharset("GBK");
		// A zero cache size keeps xUtils from answering the post-transfer refetch from its GET
		// cache.
		http1.configHttpCacheSize(0);
		ebyuer = (TextView) findViewById(R.id.ebyuer);
		tv_yue = (TextView) findViewById(R.id.tv_yue);
		
		eb_duoyingma = (TextView) findViewById(R.id.eb_duoyingma);
		eb_sendm = (TextView) findViewById(R.id.eb_sendm);
		
		eb_submit = (Button) findViewById(R.id.eb_submit);
		top_text_center.setText("转送e券");
		top_text_c1.setText("返回");
		// 标题部分点击返回
		top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_text_c1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// Falls back to an empty id when no login is stored; the trimmed value is used by both
		// requests.
		duoduoId = sp.getString("DUODUO_ID", "");
		duoduoId = duoduoId.trim();

		eb_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Disabled on tap and re-enabled on every early exit; on the dialog path diyDialog
				// re-enables it.
				eb_submit.setEnabled(false);
				// 正在处理请求时不能再次提交，防止重复操作
				if (isWork) {
					ToastUtil.toastMsg(getApplicationContext(), "网络忙");
					eb_submit.setEnabled(true);
					return;
				} else {
					String ddid = eb_duoyingma.getText().toString().trim();
					String ebisum = eb_sendm.getText().toString().trim();

					if (ddid == null || "".equals(ddid)) {
						ToastUtil.toastshow1(getApplicationContext(), "请填写多赢码");
						eb_submit.setEnabled(true);
					} else if (ebisum == null || "".equals(ebisum)) {
						ToastUtil.toastshow1(getApplicationContext(), "请填写转送e券数量");
						eb_submit.setEnabled(true);
					} else {
						// The transfer is sent only after a non-blank password is confirmed in
						// this dialog.
						diyDialog(ddid, ebisum).show();
					}
				}
			}
		});
		// Dismissed by handler2 on the first balance reply, success or failure.
		pd = new ProgressDialog(this, R.style.load_dialog);
		pd.setMessage("正在加载...");
		pd.show();
		getEbsum();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (eb_submit != null)
			eb_submit.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (eb_submit != null)
			eb_submit.setEnabled(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Handles the transfer reply: what 200 carries the body string, 400 marks a failed request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			// 取消提示条
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (200 == code) {
				try {
					String data = (String) msg.obj;
					Gson gson = new Gson();
					SendEInfo info = gson.fromJson(data, SendEInfo.class);
					String message = info.MESSAGE;
					String state = info.STATE;

					ToastUtil.toastshow1(SendEbiActivity1.this, message);
					// Only this state clears the form and refetches the balance; its reply is
					// handled by handler2.
					if ("0002".equals(state)) {
						eb_duoyingma.setText("");
						eb_sendm.setText("");
						MyApplication.UPDATAB = true;
						MyApplication.EBIFLAG = true;
						// 重新请求
						getEbsum();
					}
				} catch (Exception e) {
					ToastUtil.toastshow1(SendEbiActivity1.this, "提交数据失败");
				}
			} else if (400 == code) {
				ToastUtil.toastshow1(SendEbiActivity1.this, "提交数据失败");
			}
			// Runs for every outcome, including parse errors, so the form is always unlocked after
			// a reply.
			eb_submit.setEnabled(true);
			isWork = false;
		};
	};
	/**
	 * Handles balance replies and dismisses both the start-up spinner and any transfer spinner.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int result = msg.what;
			if (proDialog != null) {
				proDialog.dismiss();
			}
			if (pd != null) {
				pd.dismiss();
			}

			if (200 == result) {
				try {
					String j = (String) msg.obj;
					Gson gson = new Gson();
					ABEListInfo listinfo = gson.fromJson(j, ABEListInfo.class);
					String state = listinfo.STATE.trim();
					String message = listinfo.MESSAGE.trim();
					if ("0002".equals(state)) {

						// An empty root list throws, and the catch below shows a failure toast
						// instead.
						ABEInfo info = listinfo.root.get(0);
						String yue_e = info.A_RECORD.trim();//e券余额
						String yue_u = info.TOTAL_MONEY_A.trim();//e比
						String yue_jl = info.TOTAL_MONEY_B.trim();//奖励e比
						
						ebyuer.setText("余额:"+info.A_RECORD.trim());
						
						//转送额度：余额向下取整到100的倍数
						yue = Double.valueOf(info.A_RECORD.trim());
						// The int cast truncates toward zero: 1234.56 gives 12.3456, then 12, then
						// 1200; 99.9 gives 0; -250 gives -2.5, then -2, then -200.
						hab= (int)(yue/100.00)*100;
						
						// Catches negative results such as the -200 above, so the label never
						// shows a negative amount.
						if(hab<=0){
							hab=0;
						}
						// Here a successful reply updates the labels without toasting the server
						// message.
						tv_yue.setText("可转送:"+hab);
					} else {
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
				} catch (Exception e) {
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
				}
			} else if (400 == result) {
				ToastUtil.toastshow1(getApplicationContext(), "网络异常");
			}
		};
	};

	/**
	 * 定制二级密码输入框
	 * 
	 * @param ddid
	 *            多赢码
	 * @param ebisum
	 *            转送e券数量
	 * @return
	 */
	private Dialog diyDialog(final String ddid, final String ebisum) {
		Builder builder = new AlertDialog.Builder(this);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_cus_pwd,
				null);
		// 控件初始化
		TextView tt_text = (TextView) v.findViewById(R.id.title_view_text);

		final ClearEditText et_text = (ClearEditText) v
				.findViewById(R.id.et_cus_erji_pwd);

		Button bt_ok = (Button) v.findViewById(R.id.dialog_button_ok);

		Button bt_cancl = (Button) v.findViewById(R.id.dialog_button_no);
		tt_text.setText("输入二级密码");
		builder.setView(v);

		// Built but not shown here; the caller shows it, and the listeners capture it to dismiss
		// it.
		final AlertDialog dialog = builder.create();
		// 确定点击事件
		bt_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String pwd = et_text.getText().toString();
				// Whitespace-only input is rejected, but the untrimmed text is what gets sent.
				if (pwd == null || "".equals(pwd.trim())) {
					ToastUtil.toastMsg(getApplicationContext(), "请输入密码");
				} else {
					dialog.dismiss();
					// Set before the async POST so a tap arriving before the reply gets the busy
					// toast.
					isWork = true;
					// 发送请求
					getResult(duoduoId, ddid, ebisum, pwd);
				}
			}
		});
		// 取消按钮点击事件
		bt_cancl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		// The button is live again while the dialog is open and during the POST, so repeats are
		// held back by isWork.
		eb_submit.setEnabled(true);
		return dialog;
	}

	/**
	 * 请求网络
	 * 
	 * @param duoduoId
	 *            用户ID
	 * @param inputDuoduoid
	 *            多赢码
	 * @param inputMoney
	 *            赠送e券数量
	 * @param pwd2
	 *            二级密码
	 */
	private void getResult(String duoduoId, String inputDuoduoid,
			String inputMoney, String pwd2) {
		// Stored so the next handler to run can dismiss it.
		proDialog = Utils.getPd(SendEbiActivity1.this, "正在处理...", 3);
		RequestParams params = new RequestParams();
		params.addBodyParameter("duoduoId", duoduoId);
		params.addBodyParameter("action", "songlpqa");
		params.addBodyParameter("inputDuoduoid", inputDuoduoid);
		params.addBodyParameter("inputMoney", inputMoney);
		params.addBodyParameter("pwd2", pwd2);
		// Both outcomes are forwarded to handler, 200 with the body and 400 without.
		http.send(HttpMethod.POST, "https://www.shop.example/mobile/new/dybadmin_mobile.jsp", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Message msg = handler.obtainMessage(200, data);
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message msg1 = handler.obtainMessage(400);
						handler.sendMessage(msg1);
					}
				});
	}

	/**
	 * 获取e券余额并刷新界面
	 */
	private void getEbsum() {
		// The user id is concatenated into the query string unencoded; an empty id is sent as is.
		http1.send(HttpMethod.GET, "http://www.shop.example/mobile/new/my_index_mobile.jsp?action=abe&duoduoId=" + duoduoId,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String data = responseInfo.result;
						Message msg = handler2.obtainMessage(200, data);
						handler2.sendMessage(msg);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message msg1 = handler2.obtainMessage(400);
						handler2.sendMessage(msg1);
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler2 != null) {
			// Drops messages already queued so no handler updates views after destruction.
			handler2.removeCallbacksAndMessages(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

}
