/*
 * A password-change screen for the logged-in customer that posts to the server's updatePassword
 * action. The confirm handler validates the old, new and repeated password fields in a fixed
 * order, then calls mimaEdit. mimaEdit sends customerId, oldPassword and newPassword as POST form
 * fields and maps the trimmed status-code reply to a toast. The confirm view stays disabled from
 * the tap until a rejection, reply or error re-enables it.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class PWDEditActivity extends Activity {
	/**
	 * The typed old password. pwd_password1 is the new password and pwd_password2 must repeat it
	 * exactly.
	 */
	private EditText pwd_password;
	private EditText pwd_password1;
	private EditText pwd_password2;
	private TextView pwd_confirm;
	private ImageView pwd_return_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_pwdedit);
		
		pwd_password = (EditText) this.findViewById(R.id.pwd_password);
		pwd_password1 = (EditText) this.findViewById(R.id.pwd_password1);
		pwd_password2 = (EditText) this.findViewById(R.id.pwd_password2);
		pwd_confirm = (TextView) this.findViewById(R.id.pwd_confirm);
		pwd_return_back = (ImageView) this.findViewById(R.id.pwd_return_back);
		
		SharedPreferences userInfo = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// Read once per onCreate from the "loginInfo" preferences. A missing id becomes "" and is
		// sent unchanged.
		final String user = userInfo.getString("CUSTOMER_ID", "").trim();

		pwd_return_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		pwd_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled first so repeated taps cannot start a second request; each branch below
				// turns it back on unless a request is sent.
				pwd_confirm.setEnabled(false);
				String pwd = pwd_password.getText().toString().trim();
				String pwd1 = pwd_password1.getText().toString().trim();
				String pwd2 = pwd_password2.getText().toString().trim();
				// Example: "pass_01" matches (7 word characters), "pass 01" fails on the space,
				// and a 17-character string fails on length.
				String pwdsp = "[\\w]{6,16}";
				// After trim the text can still be empty, which is the case this branch reports.
				if (pwd == null || "".equals(pwd)) {
					Toast.makeText(getBaseContext(), "旧密码不能为空", Toast.LENGTH_LONG)
							.show();
					pwd_confirm.setEnabled(true);
				} else {
					if (pwd1 == null) {
						Toast.makeText(getBaseContext(), "密码输入无效",
								Toast.LENGTH_LONG).show();
						pwd_confirm.setEnabled(true);
					} else {
						if (!pwd1.matches(pwdsp)) {
							Toast.makeText(getBaseContext(), "密码输入无效",
									Toast.LENGTH_LONG).show();
							pwd_confirm.setEnabled(true);
						} else {
							if (!pwd1.equals(pwd2)) {
								Toast.makeText(getBaseContext(), "密码输入不一致",
										Toast.LENGTH_LONG).show();
								pwd_confirm.setEnabled(true);
							} else {
								// Prevents a request whose new password equals the old one, even
								// after both previous checks passed.
								if (pwd1.equals(pwd)) {
									Toast.makeText(getBaseContext(), "新旧密码一致",
											Toast.LENGTH_LONG).show();
									pwd_confirm.setEnabled(true);
								} else {
									mimaEdit(user,pwd,pwd1);
								}

							}
						}
					}

				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void mimaEdit(final String cId,final String oldPassword,final String newPassword) {//修改密码

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					String mima1 = response.toString().trim();
					// Status codes are compared as whole trimmed strings, so " 0002\n" still
					// counts as 0002. Unknown codes all show 验证未通过.
					if ("0002".equals(mima1)) {
						Toast.makeText(getBaseContext(), "修改成功", Toast.LENGTH_LONG)
						.show();
					} else {
						if ("0305".equals(mima1)) {
							Toast.makeText(getBaseContext(), "旧密码输入错误",
									Toast.LENGTH_LONG).show();
						} else {
							if ("0001".equals(mima1)) {
								Toast.makeText(getBaseContext(), "修改失败,请重试",
										Toast.LENGTH_LONG).show();
							} else {
								if ("0004".equals(mima1)) {
									Toast.makeText(getBaseContext(), "请重新登录",
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(getBaseContext(), "验证未通过",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
					// Re-enabled after every recognised or unrecognised code.
					pwd_confirm.setEnabled(true);
				} catch (Exception e) {
					pwd_confirm.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败,请重试",
							Toast.LENGTH_LONG).show();
				}

			}
		};
		// Called by Volley on transport or HTTP failures; it also re-enables the button so the
		// user can retry.
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG)
						.show();
				pwd_confirm.setEnabled(true);
			}
		};

		StringRequest request1 = new StringRequest(
				Method.POST,
				"http://www.shop.example/shopmobile/basic_mobile.jsp?action=updatePassword",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("customerId", cId);
				params.put("oldPassword", oldPassword);
				params.put("newPassword", newPassword);
				return params;
			}
		};
		RequestManager.addRequest(request1,this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops requests still pending for this activity when the screen goes away.
		RequestManager.cancelAll(this);
	}

}
