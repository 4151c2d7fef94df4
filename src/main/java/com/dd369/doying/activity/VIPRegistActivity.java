/*
 * Collects extra VIP registration details for a user and submits them to the server. onCreate
 * reads the account's username, duoduoId and password from the launching Intent and tracks the
 * gender choice in genden. On the submit click it validates the fields in a fixed order and shows
 * a toast for the first problem found. Valid input goes to isNewUser, which POSTs everything
 * through xUtils HttpUtils using GBK. When the server answers state "0002", it opens RegistSucess.
 * A result code of 4 from that screen is passed back to this screen's caller, and onDestroy
 * cancels pending requests.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dd369.doying.domain.RegistListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import me.storm.volley.data.RequestManager;

public class VIPRegistActivity extends Activity {

	/**
	 * Starts at 0 and changes only through the radio listener. So a form the user never touches
	 * sends 0, whatever radio the layout preselects.
	 */
	private int genden = 0;
	private EditText vipText01, vipText02, vipText03, vipText04, vipText05;
	private RadioGroup radioGroup01;
	private RadioButton radioButton01, radioButton02;
	private Button button01;
	private ImageView person_title_return;
	private TextView person_title_text;
	/**
	 * Kept so onDestroy can cancel the registration POST if it is still pending.
	 */
	private HttpHandler<String> registHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registvip);
		vipText01 = (EditText) findViewById(R.id.vipText01);
		vipText02 = (EditText) findViewById(R.id.vipText02);
		vipText03 = (EditText) findViewById(R.id.vipText03);
		vipText04 = (EditText) findViewById(R.id.vipText04);
		vipText05 = (EditText) findViewById(R.id.vipText05);
		radioGroup01 = (RadioGroup) findViewById(R.id.radioGroup01);
		radioButton01 = (RadioButton) findViewById(R.id.radioButton01);
		radioButton02 = (RadioButton) findViewById(R.id.radioButton02);
		button01 = (Button) findViewById(R.id.button01);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);

		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("VIP注册");
		// 获取用户的登录信息
		final Intent vip = getIntent();
		// Read once here and captured by the submit listener, then sent as customerId, duoduoId
		// and password.
		final String uname = vip.getStringExtra("username");
		final String bddid = vip.getStringExtra("duoduoId");
		final String pwd = vip.getStringExtra("password");
		person_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VIPRegistActivity.this.finish();
			}
		});
		radioGroup01
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// 获取变更后的选中项
						RadioButton rb = (RadioButton) group
								.findViewById(checkedId);
						// Any label other than 男 maps to 1.
						String sex = rb.getText().toString().trim();
						if ("男".equals(sex)) {
							genden = 0;
						} else {
							genden = 1;
						}

					}
				});
		// 设置按钮监听
		button01.setOnClickListener(new OnClickListener() {

			// The button is disabled first to block double submission. Every failing check below,
			// and every response path in isNewUser, enables it again.
			@Override
			public void onClick(View arg0) {
				// 按钮灰色
				button01.setEnabled(false);
				// Mobile pattern: 11 digits, starting with 1 and then a digit from 3 to 9. For
				// example, 13812345678 is 1, 3, 8 and then eight digits, so it passes; 12812345678
				// fails on the 2.
				String splitMb = "^1[3-9][0-9]\\d{8}$";
				String spemail = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
				// ID pattern: 18 characters, made of a digit 1–9, sixteen digits, then one word
				// character such as a digit or X. matches() requires the whole string to fit even
				// without a trailing $.
				String spic = "^[1-9]{1}\\d{16}\\w{1}";
				String email = vipText01.getText().toString().trim();
				String name = vipText02.getText().toString().trim();
				String phone = vipText03.getText().toString().trim();
				String code = vipText04.getText().toString().trim();
				String qq = vipText05.getText().toString().trim();
				String sexnv = genden + "";

				// The checks run email, name, mobile, ID number, then QQ, and only the first
				// failure is reported.
				if (email == null || "".equals(email)) {
					ToastUtil.toastshow1(getApplicationContext(), "email不能为空");
					button01.setEnabled(true);
				} else {
					// 匹配
					boolean matches = email.matches(spemail);
					if (!matches) {
						ToastUtil.toastshow1(getApplicationContext(),
								"email格式不正确");
						button01.setEnabled(true);
					} else {
						if (name == null || "".equals(name)) {
							ToastUtil.toastshow1(getApplicationContext(),
									"名字不能为空");
							button01.setEnabled(true);
						} else {
							if (phone == null || "".equals(phone)) {
								ToastUtil.toastshow1(getApplicationContext(),
										"手机号码不能为空");
								button01.setEnabled(true);
							} else {
								boolean mstch = phone.matches(splitMb);
								if (!mstch) {
									ToastUtil.toastshow1(
											getApplicationContext(), "手机号码格式不正确");
									button01.setEnabled(true);
								} else {
									// The ID number is optional. An empty field skips the format
									// check, but is still sent as an empty idcard parameter.
									if (code != null && !"".equals(code)) {
										boolean cod = code.matches(spic);
										if (!cod) {
											ToastUtil.toastshow1(
													getApplicationContext(),
													"身份证号码格式不正确");
											button01.setEnabled(true);
										} else {
											if (qq == null
													|| "".equals(qq)) {
												ToastUtil.toastshow1(
														getApplicationContext(),
														"QQ号码不能为空");
												button01.setEnabled(true);
											} else {
												// 去异步加载
												isNewUser(uname, bddid, email,
														qq, code, name,
														sexnv, phone, pwd);
											}
										}
									} else {
										if (qq == null
												|| "".equals(qq)) {
											ToastUtil.toastshow1(
													getApplicationContext(),
													"QQ号码不能为空");
											button01.setEnabled(true);
										} else {
											// 去异步加载
											isNewUser(uname, bddid, email, qq,
													code, name, sexnv,
													phone, pwd);
										}

									}
								}
							}

						}
					}
				}
			}
		});

	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 向服务器提交VIP注册信息
	public void isNewUser(String username, String ddid, String email,
			String qq, String idcard, String customerName, String sex,
			String mobile, String pwd) {
		final AlertDialog pd = Utils.getPd(VIPRegistActivity.this, "正在处理...",
				3);

		HttpUtils htp = new HttpUtils();
		// Response text is decoded as GBK, and the parameters below are encoded as GBK.
		htp.configResponseTextCharset("GBK");
		htp.configHttpCacheSize(0); // 0 means no cache
		RequestParams params = new RequestParams("GBK");

		params.addQueryStringParameter("customerId", username);
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("password", pwd);
		params.addQueryStringParameter("email", email);
		params.addQueryStringParameter("qq", qq);
		params.addQueryStringParameter("idcard", idcard);
		params.addQueryStringParameter("customerName", customerName);
		params.addQueryStringParameter("sex", sex);
		params.addQueryStringParameter("mobile", mobile);

		String url = "http://pay.shop.example/mobile/new/register_vip_mobile.jsp";
		// All fields go in the query string even though the method is POST.
		registHandler = htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String result) {
				pd.dismiss();
				button01.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(), "网络连接超时");

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {

					String json = responseInfo.result;
					Gson gson = new Gson();
					RegistListInfo listinfo = gson.fromJson(json.trim(),
							RegistListInfo.class);

					// A reply without STATE makes trim throw. The catch below turns that into the
					// generic failure toast and still dismisses the dialog and enables the button.
					String state = listinfo.STATE.trim();

					pd.dismiss();
					button01.setEnabled(true);

					// Only state "0002" opens RegistSucess; any other state shows the server's
					// MESSAGE. Request code 210 routes that screen's result back through
					// onActivityResult.
					if ("0002".equals(state)) {
						Intent sucess = new Intent(VIPRegistActivity.this,
								RegistSucess.class);
						startActivityForResult(sucess, 210);

					} else {
						ToastUtil.toastshow1(getApplicationContext(),
								listinfo.MESSAGE.trim());
					}

				} catch (Exception e) {
					pd.dismiss();
					button01.setEnabled(true);
					ToastUtil.toastshow1(getApplicationContext(),"获取数据失败");
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 from the launched screen is set as this activity's own result before
		// finishing, so the caller receives it too. Any other code leaves this screen open.
		if (resultCode == 4) {
			this.setResult(4);
			this.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancels Volley requests registered under this activity and the pending registration POST
		// before teardown.
		RequestManager.cancelAll(this);
		if (registHandler != null) {
			registHandler.cancel();
		}
		super.onDestroy();
	}
}
