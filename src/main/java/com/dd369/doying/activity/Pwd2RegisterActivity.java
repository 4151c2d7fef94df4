/*
 * Lets a logged-in customer set a second-level password. The two entries are trimmed and checked
 * against a 6-to-16 character pattern and against each other, then posted to the server with the
 * stored customer id. The reply code picks a toast, and only a success reply records a PWD2 flag
 * and closes the screen with result 90. The confirm button is disabled during checking and the
 * request, and it is re-enabled on every other outcome. Pending requests are tagged with the
 * activity so that onDestroy can cancel them.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class Pwd2RegisterActivity extends Activity {
	private EditText password;
	private EditText password1;
	private ImageView person_title_return;
	private TextView person_title_text;
	private TextView confirm;
	String config;
	SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.me2_pwd_register);
		password = (EditText) findViewById(R.id.password);
		password1 = (EditText) findViewById(R.id.password1);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("二级密码注册");
		confirm = (TextView) findViewById(R.id.confirm);
		PushAgent.getInstance(this).onAppStart();
		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Pwd2RegisterActivity.this.finish();
			}
		});
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling first blocks repeated taps. Each rejecting branch below turns the
				// button back on, and otherwise the network callbacks in getstate do.
				confirm.setEnabled(false);
				SharedPreferences sp = Pwd2RegisterActivity.this
						.getSharedPreferences("loginInfo", MODE_PRIVATE);
				// Falls back to an empty string when no customer id is stored, and that value is
				// still sent.
				String cid = sp.getString("CUSTOMER_ID", "");
				String pwd1 = password.getText().toString().trim();
				String pwd2 =password1.getText().toString().trim();
				// String.matches needs the whole string to match: 6 to 16 letters, digits or
				// underscores. For example "abc123" passes, while "abc12" (5 chars) and "abc 123"
				// fail; spaces at either end were already removed by trim.
				String pwdsp="[\\w]{6,16}";
				if (pwd1 == null) {
					Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
							"密码输入无效", Toast.LENGTH_SHORT).show();
					confirm.setEnabled(true);
				} else if(!pwd1.matches(pwdsp)){
				    Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
							"密码输入无效", Toast.LENGTH_SHORT).show();confirm.setEnabled(true);
				}else if (!pwd1.equals(pwd2)) {
					Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
							"密码输入不一致", Toast.LENGTH_SHORT).show();
					confirm.setEnabled(true);
				} else {
					getstate(cid, pwd1,pwd2);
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

	/**
	 * Sends one POST with the customer id and both passwords. Volley calls back on the main
	 * thread, so the listeners can touch views directly.
	 */
	public void getstate(final String cid, final String pwd1,final String pwd2) {
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {					
					String result = response.toString().trim();
					// The reply is a bare code string. Only "0002" stores the PWD2 flag, sets
					// result 90 for the caller and finishes. The other listed codes show a
					// message, and any unlisted code shows nothing.
					if ("0002".equals(result)) {
						Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
								"注册成功", Toast.LENGTH_LONG).show();
						Utils.edit(getApplicationContext(), "PWD2", "0210");
						Pwd2RegisterActivity.this.setResult(90);
						Pwd2RegisterActivity.this.finish();
					} else if ("0305".equals(result)) {
						Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
								"密码错误", Toast.LENGTH_LONG).show();
					} else if ("0005".equals(result)) {
						Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
								"验证未通过", Toast.LENGTH_LONG).show();
					} else if ("0001".equals(result)) {
						Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
								"验证失败", Toast.LENGTH_LONG).show();
					}else if ("0004".equals(result)){
						Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
								"请重新登录", Toast.LENGTH_LONG).show();
					}					
					// Runs after every branch, including unrecognised codes, so the user can try
					// again.
					confirm.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
							"获取数据失败,请重试", Toast.LENGTH_LONG).show();
					confirm.setEnabled(true);
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(Pwd2RegisterActivity.this.getBaseContext(),
						"连接服务失败", Toast.LENGTH_LONG).show();
				confirm.setEnabled(true);
			}
		};
		// Volley calls getParams when it builds the request body and sends the map form-encoded.
		StringRequest request = new StringRequest(Method.POST,
				"https://www.shop-app.example/mobile/basic_mobile.jsp?action=setPassword2"
				, listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customerId", cid);
				map.put("password",pwd1);
				map.put("password2", pwd2);
				return map;
			}
		};
		
		// Passing the activity as the tag is what lets cancelAll in onDestroy find this request.
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any requests still queued for this activity so that their callbacks do not run
		// against a destroyed screen.
		RequestManager.cancelAll(this);
	}
}
