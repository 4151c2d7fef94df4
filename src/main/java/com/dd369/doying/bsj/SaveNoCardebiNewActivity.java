/*
 * Collects a customer name and posts it, with the number and phone from the launching intent and
 * login values kept in shared preferences, to the server's noCard action. The confirm button
 * starts the request through getConfirm. The Volley listeners parse the reply with Gson, close the
 * progress dialog and re-enable the button. On success the activity opens the success screen for a
 * result, then relays result codes 100 and 54 back to its own caller and finishes.
 */
package com.dd369.doying.bsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.SaveNoeBiConfirmInfo;
import com.dd369.doying.utils.ShowMsg;
import com.dd369.doying.utils.ToastUtil;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class SaveNoCardebiNewActivity extends Activity {
	private ImageView person_title_return;
	private TextView person_title_text;
	private ImageView pro_sharde;
	private EditText name;//姓名
	private Button confirm;//下一步
	private String ed_name;//洋米号码用户名
	private AlertDialog proalert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nocardsaveebinew);
		person_title_return=(ImageView)findViewById(R.id.person_title_return);
		person_title_text=(TextView)findViewById(R.id.person_title_text);
		pro_sharde=(ImageView)findViewById(R.id.pro_sharde);
		pro_sharde.setVisibility(View.GONE);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		person_title_text.setText("填写资料");
		name=(EditText) findViewById(R.id.name);
		confirm=(Button) findViewById(R.id.confirm);
		Intent intent=getIntent();
		// Both extras are read once here and captured by the click listener, so every submit
		// reuses the values from the launching intent.
		final String ed_ebinum = (String) intent.getSerializableExtra("ed_ebinum");//洋米号码
		final String ed_phone = (String) intent.getSerializableExtra("ed_phone");//绑定的电话号码
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Kept disabled until a reply or error arrives, so repeated taps cannot queue
				// duplicate requests; every listener path below enables it again.
				confirm.setEnabled(false);
				ed_name=name.getText().toString().trim();
				getConfirm(ed_name,ed_ebinum,ed_phone);
			}
		});
	}
	//跳转到下一步
	private void getConfirm(final String ed_name, final String ed_ebinum,final String ed_phone) {
		proalert = ShowMsg.showProgressDialog(SaveNoCardebiNewActivity.this, " 正在处理");
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				try {
					// A parse failure, or a reply lacking STATE or MESSAGE (trim on null throws),
					// goes to the catch block below.
					SaveNoeBiConfirmInfo userbean = new Gson().fromJson(json.trim(), SaveNoeBiConfirmInfo.class);
					String state=userbean.STATE.trim();
					String message=userbean.MESSAGE.trim();
					confirm.setEnabled(true);
					// Only state 0002 counts as success; any other state shows the server message
					// and stays on this screen.
					if("0002".equals(state)){
						Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(getBaseContext(), SaveNoCardebiSuccessActivity.class);
						// Request code 100; the child's result returns through onActivityResult.
						SaveNoCardebiNewActivity.this.startActivityForResult(intent, 100);
					}else{
						ToastUtil.toastshow1(getApplicationContext(), message);
					}
					if (proalert != null) {
						proalert.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (proalert != null) {
						proalert.dismiss();
					}
					confirm.setEnabled(true);
					ToastUtil.toastshow1(getApplicationContext(), "获取数据失败,请重试");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (proalert != null) {
					proalert.dismiss();
				}
				confirm.setEnabled(true);
				ToastUtil.toastshow1(getApplicationContext(), "网络连接失败,请重试");

			}
		};

		String debugUrl = "http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=noCard";
		String url = debugUrl;
		StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Preferences are read when Volley builds the body, not when getConfirm runs.
				// Missing keys send duoduoId 0 and an empty isDyb and fee.
				SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
				String DUODUO_ID=sp.getString("DUODUO_ID", "0");
				String IS_DYB=sp.getString("IS_DYB", "");
				String FEE=sp.getString("FEE", "");
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", ed_phone);
				map.put("duoduoId", DUODUO_ID);
				map.put("isDyb", IS_DYB);
				map.put("fee", FEE);
				map.put("ebi", ed_ebinum);
				map.put("customer", "");
				map.put("customerName", ed_name);
				return map;
			}

			@Override
			protected String getParamsEncoding() {
				// The form body, including the Chinese name, is encoded as GBK instead of Volley's
				// default UTF-8.
				return "GBK";
			}

		};
		// 20 second timeout, zero retries, backoff multiplier 1.0: a timed-out POST is reported
		// once through the error listener and not resent.
		request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0f));
		RequestManager.addRequest(request, this);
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
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press sets result 54 before the default handling, so leaving with the back key
		// reports 54 to the caller.
		this.setResult(54);
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results 100 and 54 from the success screen are passed on unchanged and this screen
		// closes, so the whole flow unwinds to its starter; other codes leave it open.
		if(resultCode==100){
			this.setResult(100);
			finish();
		}
		if(resultCode==54){
			this.setResult(54);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
