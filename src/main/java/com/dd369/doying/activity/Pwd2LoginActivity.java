/*
 * Asks for the logged-in customer's second-level payment password in a bottom-aligned, full-width
 * window. The customer id comes from the loginInfo preferences, and the submit button posts it
 * with the typed password to the checkPassword2 endpoint through Volley. A 0002 reply returns
 * result code 10 to the caller and finishes. Other codes show a message and leave the screen open
 * for another try.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class Pwd2LoginActivity extends Activity{
	private LinearLayout me_erjimimalogin;
	private EditText me_erjimima;
	private Button me_erjimimacomit;
	
	private ImageView me_finderjimima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);

		setContentView(R.layout.activity_me2_pwd_login);

		me_erjimima = (EditText) findViewById(R.id.me_erjimima);
		me_erjimimacomit = (Button) findViewById(R.id.me_erjimimacomit);
	
		me_finderjimima = (ImageView) findViewById(R.id.me_finderjimima);
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		// 窗口贴底显示、宽度铺满并调暗背景
		WindowManager.LayoutParams lp;
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		SharedPreferences share = getSharedPreferences("loginInfo",
				Activity.MODE_PRIVATE);
		// An empty default is used when no customer id is stored, and it is sent as is.
		final String cid = share.getString("CUSTOMER_ID", "");

		/** 确定支付密码 **/
		me_erjimimacomit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until a response or error arrives, which stops
				// duplicate submissions. getstate re-enables it on every path except 0002, where
				// the screen finishes.
				me_erjimimacomit.setEnabled(false);
				String psw = me_erjimima.getText().toString().trim();
				getstate(cid, psw);

			}
		});
		/** 找回密码 **/
		me_finderjimima.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				me_finderjimima.setEnabled(false);
				Intent itent = new Intent(Pwd2LoginActivity.this,
						FindPw2NewActivity.class);

				startActivity(itent);
				// startActivity returns at once, so the button is re-enabled immediately;
				// disabling it only blocks taps during this handler.
				me_finderjimima.setEnabled(true);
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

	/** 验证二级密码 **/
	public void getstate(final String did, final String pwd) {

		// The body is a bare status code compared after trimming; an unrecognised code shows no
		// message but still re-enables the button.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				String s;
				try {
					s = response.toString().trim();
				
					if ("0002".equals(s)) {
						// The launching activity receives result code 10, with no data, when the
						// password is correct.
						setResult(10);
						finish();
					} else if ("0305".equals(s)) {
						Toast.makeText(getBaseContext(), "密码错误",
								Toast.LENGTH_SHORT).show();
					} else if ("0005".equals(s)) {
						Toast.makeText(getBaseContext(), "验证未通过",
								Toast.LENGTH_SHORT).show();
					} else if ("0001".equals(s)) {
						Toast.makeText(getBaseContext(), "验证失败",
								Toast.LENGTH_SHORT).show();
					} else if("0004".equals(s)){
						Toast.makeText(getBaseContext(), "请重新登录",
								Toast.LENGTH_SHORT).show();
					}
					me_erjimimacomit.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试",
							Toast.LENGTH_SHORT).show();

					me_erjimimacomit.setEnabled(true);
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
				me_erjimimacomit.setEnabled(true);

			}
		};

		// Sent as a POST form; getParams supplies customerId and password2 as the body fields.
		StringRequest request = new StringRequest(
				Request.Method.POST,
				"https://www.mall.example/mobile/basic_mobile.jsp?action=checkPassword2",
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {

				Map<String, String> map = new HashMap<String, String>();
				map.put("customerId", did);
				map.put("password2", pwd);
				return map;
			}

		};

		RequestManager.addRequest(request, this);

	}

}
