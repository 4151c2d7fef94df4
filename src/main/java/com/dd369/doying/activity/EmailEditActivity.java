/*
 * Lets a logged-in customer change the email address on their account. The customer id is read
 * from the "loginInfo" preferences when the screen is created. Tapping the submit text checks the
 * address against a pattern, then posts the id and new address as form fields through
 * RequestManager. The response code is shown as a toast, and the submit control stays disabled
 * from the tap until a reply or an error comes back.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 修改邮箱页面
 *
 */
public class EmailEditActivity extends Activity {
	private ImageView  me_emailreturn_back;
	private EditText email_total;
	private TextView emailedit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_email); 
		me_emailreturn_back=(ImageView) findViewById(R.id.me_emailreturn_back);
		email_total=(EditText) findViewById(R.id.email_total);
		emailedit=(TextView) findViewById(R.id.emailedit);
		
		SharedPreferences preferences = getSharedPreferences("loginInfo",
				MODE_PRIVATE);

		// An empty string is sent as the customer id when no login has been saved.
		final String Id = preferences.getString("CUSTOMER_ID", "");
		
		
		emailedit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated taps cannot send duplicate updates. Each outcome,
				// whether invalid input, a response, a parse error or a network error, turns it
				// back on.
				emailedit.setEnabled(false);
				String mail = email_total.getText().toString().trim();
				// Requires word characters, an "@", and at least one dot-separated part after the
				// domain, so an empty field or "a@b" is rejected.
				String sz = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
				if (mail != null && !mail.matches(sz)) {
					Toast.makeText(getBaseContext(), "邮箱不合法",
							Toast.LENGTH_LONG).show();
					emailedit.setEnabled(true);
				} else if (mail == null) {
					Toast.makeText(getBaseContext(), "邮箱不合法",
							Toast.LENGTH_LONG).show();
					emailedit.setEnabled(true);
				} else {
					emailEdit(Id, mail);
				}
			}
		});		
		
		me_emailreturn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			finish();
				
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
	
	//修改邮箱
	public void emailEdit(final String Id,final String mail) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String str = response.toString().trim();
					// The body is a bare status code: "0002" means changed, "0004" asks the user
					// to log in again and "0001" means failed. Any other code shows no message.
					if ("0002".equals(str)) {
						Toast.makeText(getBaseContext(), "邮箱修改成功", Toast.LENGTH_LONG).show();
					} else if ("0004".equals(str)) {
						Toast.makeText(getBaseContext(), "请重新登陆", Toast.LENGTH_LONG).show();
					} else if ("0001".equals(str)) {
						Toast.makeText(getBaseContext(), "修改失败,请重试", Toast.LENGTH_LONG).show();
					}
					emailedit.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_LONG).show();
					emailedit.setEnabled(true);
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();
				emailedit.setEnabled(true);
			}

		};

		StringRequest request = new StringRequest(
				Request.Method.POST, "http://www.dd369.com/dd369mobile/basic_mobile.jsp?action=updateEmail", listener,
				errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("customerId", Id);
				map.put("newEmail", mail);
				return map;
			}
		};
		// Tagged with this activity so onDestroy can cancel it if the screen closes before the
		// reply arrives.
		RequestManager.addRequest(request, this);
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		RequestManager.cancelAll(EmailEditActivity.this);
	}

}
