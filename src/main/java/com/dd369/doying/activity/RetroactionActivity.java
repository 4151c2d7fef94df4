/*
 * Collects an email address and a feedback text, checks them locally, and posts them to the server
 * with Volley. The submit handler shows the shared progress dialog before calling getDate. Each of
 * getDate's callbacks dismisses that dialog, so it stays up until the request either answers or
 * fails. onResume and onPause report the page to the Umeng analytics agent.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.dd369.doying.domain.StateListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 问题反馈
 */
public class RetroactionActivity extends Activity {

	private ImageView person_title_return;
	private TextView person_title_text;
	private EditText email;
	private EditText retroaction;
	private ImageView confirm;
	/**
	 * Shared progress dialog: the submit handler shows it, and every outcome of the request in
	 * getDate dismisses it, whether success, parse failure or network error.
	 */
	private ProgressDialog pd;// 加载进度框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retroaction);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RetroactionActivity.this.finish();// 中间屏幕标题返回
			}
		});
		person_title_text.setText("问题反馈");// 中间标题
		email = (EditText) findViewById(R.id.email);// 邮箱
		retroaction = (EditText) findViewById(R.id.retroaction);// 问题反馈
		confirm = (ImageView) findViewById(R.id.confirm);// 提交

		pd = Utils.getPd(this, "请稍后...", 3);// 创建进度框

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String retroaction_et = retroaction.getText().toString().trim();
				String email_et = email.getText().toString().trim();
				String spemail = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
				// Only one toast appears per tap: an invalid non-empty email is reported first,
				// then an empty email, then empty feedback; the request is sent only when all
				// three checks pass.
				if (email_et != null && !"".equals(email_et) && !email_et.matches(spemail)) {// 判断邮箱是否合法

					Toast.makeText(getBaseContext(), "邮箱输入非法", Toast.LENGTH_SHORT).show();
				} else if ("".equals(email_et)) {
					Toast.makeText(getBaseContext(), "请填写您的邮箱", Toast.LENGTH_SHORT).show();
				} else if ("".equals(retroaction_et)) {
					Toast.makeText(getBaseContext(), "请填写您的宝贵意见", Toast.LENGTH_SHORT).show();
				} else {
					pd.show();
					getDate(email_et, retroaction_et);
				}
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 页面跳转统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 页面跳转统计
	}

	/**
	 * Builds a form POST carrying the email and feedback and queues it with RequestManager, tagged
	 * with this activity. The response handler parses the JSON body into StateListInfo. A STATE of
	 * "0002" clears both fields and thanks the user, and any other state shows the server's
	 * MESSAGE. An exception while parsing, such as a null STATE, falls into the catch, which still
	 * dismisses the dialog and shows a retry toast.
	 */
	private void getDate(
			final String email_et,
			final String retroaction_et) {
		com.android.volley.Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					Gson gson = new Gson();
					StateListInfo info = gson.fromJson(json.trim(), StateListInfo.class);
					String state = info.STATE.trim();
					if("0002".equals(state)){
						retroaction.setText("");
						email.setText("");
						Toast.makeText(RetroactionActivity.this, "提交成功,感谢您对我们的反馈，我们会尽快处理!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(RetroactionActivity.this, info.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
					}
					pd.dismiss();// 取消进度框
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();// 取消进度框
					Toast.makeText(RetroactionActivity.this.getBaseContext(), "请求失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();// 取消对话框
				Toast.makeText(RetroactionActivity.this.getBaseContext(), "登录连接超时", Toast.LENGTH_LONG).show();// 提示用户
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST, "http://www.shop.example/shopmobile/new/message_mobile.jsp", listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The customer id is read when Volley builds the body, not when getDate is called;
				// without a stored login it is sent as an empty string. The email travels under
				// the "shopId" key.
				String customerId = getSharedPreferences("loginInfo", Activity.MODE_PRIVATE).getString("CUSTOMER_ID", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "insert");
				map.put("customerId", customerId);
				map.put("shopId", email_et);
				map.put("summary", retroaction_et);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				// The form body is encoded in GBK rather than Volley's default UTF-8, so the
				// Chinese feedback text reaches the server in that charset.
				return "GBK";
			}
		};
		RequestManager.addRequest(request, this);
	}

}
