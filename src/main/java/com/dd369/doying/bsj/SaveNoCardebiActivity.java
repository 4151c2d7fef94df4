/*
 * Collects a mobile number and an e-voucher amount, checks them locally, then POSTs the number
 * with the stored DUODUO_ID to the checkNoCard action and routes on the reply. A STATE of 0002
 * with DYBCOUNT 0 opens SaveNoCardebiNewActivity, 0002 with a positive count opens
 * SaveNoCardebiHaveActivity, and any other reply shows the server MESSAGE. The confirm button
 * stays disabled while a check runs and is re-enabled on each outcome. The proAlert field lets
 * either callback close the progress dialog. Result codes 51 and 52 from the opened screen are
 * passed up and close this screen too.
 */
package com.dd369.doying.bsj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.SaveNoCardebiInfo;
import com.dd369.doying.utils.ShowMsg;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class SaveNoCardebiActivity extends Activity {
	private EditText photo,ebinum;
	private ImageView person_title_return,pro_sharde;
	private TextView person_title_text;
	private ProgressDialog pd;
	private Button confirm;
	/**
	 * Trimmed inputs from the last confirm tap; the response listener sends them on as extras to
	 * the next screen.
	 */
	private String ed_phone,ed_ebinum;
	private AlertDialog proAlert;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nocardsaveebi);
		
		person_title_return=(ImageView) findViewById(R.id.person_title_return);
		pro_sharde=(ImageView) findViewById(R.id.pro_sharde);
		person_title_text=(TextView) findViewById(R.id.person_title_text);
		pro_sharde.setVisibility(View.GONE);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		person_title_text.setText("无卡赠送e券");
		photo=(EditText) findViewById(R.id.photo);
		ebinum=(EditText) findViewById(R.id.ebinum);
		confirm=(Button) findViewById(R.id.confirm);
		//显示进度条
		pd=Utils.getPd(SaveNoCardebiActivity.this, "正在加载中...", 3);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot send another check; each early return
				// below and each request callback turns it back on.
				confirm.setEnabled(false);
				ed_phone=photo.getText().toString().trim();
				// Eleven digits: a 1, then 3 to 9, then nine more digits, so a number starting
				// with 12 fails here.
				String splitMb="^1[3-9][0-9]\\d{8}$";
				if("".equals(ed_phone)){
					ToastUtil.toastshow1( getApplicationContext(), "请填写有效的手机号");
					confirm.setEnabled(true);
					return;
				}
				if(!("".equals(ed_phone))&&ed_phone!=null&&!ed_phone.matches(splitMb)){
					ToastUtil.toastshow1( getApplicationContext(), "请填写有效的手机号");	
					confirm.setEnabled(true);
					return;
				}
				// Only emptiness is checked for the amount; any non-empty text is passed on
				// unchanged.
				ed_ebinum=ebinum.getText().toString().trim();
				if("".equals(ed_ebinum)){
					ToastUtil.toastshow1( getApplicationContext(), "请填写要发放e券的数量");
					confirm.setEnabled(true);
					return;
				}
				SharedPreferences sp =getSharedPreferences("loginInfo", MODE_PRIVATE);
				// Falls back to "0" when no id has been stored under loginInfo.
				String duoduoId = sp.getString("DUODUO_ID", "0");
				getConfirm(duoduoId,ed_phone,ed_ebinum);
			}
		});
	}

	//哆哆id查询
		private void getConfirm(final String duoduoId,final String ed_phone, final String ed_ebinum) {
			proAlert = ShowMsg.showProgressDialog(this, " 正在处理");

			Response.Listener<String> listener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						Gson gson = new Gson();
						SaveNoCardebiInfo forgetinfo= gson.fromJson(response, SaveNoCardebiInfo.class);
						String error_result = forgetinfo.STATE.trim();
						String error_message = forgetinfo.MESSAGE.trim();
						String dybcount = forgetinfo.DYBCOUNT.trim();
						// Parsed before the branch, so a non-numeric DYBCOUNT or a missing STATE,
						// MESSAGE or DYBCOUNT field throws and reaches the catch block with its
						// generic failure toast.
						int dybcountnum = Integer.valueOf(dybcount);
						if (proAlert != null) {
							proAlert.dismiss();
						}
						confirm.setEnabled(true);
						// For example, STATE "0002" with DYBCOUNT "0" opens the New screen with
						// request 100, and DYBCOUNT "3" opens the Have screen with request 101. A
						// negative count or any other STATE falls to the message toast.
						if ("0002".equals(error_result)&&"0".equals(dybcount)) {
							Intent intent =new Intent(SaveNoCardebiActivity.this,SaveNoCardebiNewActivity.class);
							Bundle bundle=new Bundle();
							// The Have screen reads these two values back with
							// getSerializableExtra under the same keys.
							bundle.putSerializable("ed_ebinum", ed_ebinum);
							bundle.putSerializable("ed_phone", ed_phone);
							intent.putExtras(bundle);
							startActivityForResult(intent, 100) ;
							return;
						}else if("0002".equals(error_result)&&dybcountnum>0){
							Intent intent =new Intent(SaveNoCardebiActivity.this,SaveNoCardebiHaveActivity.class);
							Bundle bundle=new Bundle();
							bundle.putSerializable("ed_ebinum", ed_ebinum);
							bundle.putSerializable("ed_phone", ed_phone);
							intent.putExtras(bundle);
							startActivityForResult(intent, 101) ;
							return;
						}else{
							ToastUtil.toastshow1( getApplicationContext(), error_message);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (proAlert != null) {
							proAlert.dismiss();
						}
						confirm.setEnabled(true);
						ToastUtil.toastshow1(getApplicationContext(), "获取数据失败,请重试");
						return;
					}
				}

			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if (proAlert != null) {
						proAlert.dismiss();
					}
					confirm.setEnabled(true);
					ToastUtil.toastshow1( getApplicationContext(), "网络连接失败,请重试");
				}
			};

			String url="http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=checkNoCard";
			// The POST body holds the form fields mobile and duoduoId, encoded as GBK by
			// getParamsEncoding.
			StringRequest strRequest = new StringRequest(Request.Method.POST, url, listener, errorListener){

				@Override
				protected Map<String, String> getParams()throws AuthFailureError {
					Map<String, String> param=new HashMap<String, String>();
					param.put("mobile", ed_phone);
					param.put("duoduoId", duoduoId);
					return param;
				}

				@Override
				protected String getParamsEncoding() {
					return "GBK";
				}
			};
			// 20 s timeout with one retry; with backoff 1.0 Volley doubles the timeout to 40 s for
			// the second attempt.
			strRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			RequestManager.addRequest(strRequest, this);
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Every key press, not only back, sets 51 before the default handling, so the caller
			// gets 51 if back then closes this screen.
			setResult(51);
			return super.onKeyDown(keyCode, event);
		}

		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only 51 and 52 are forwarded upward; any other code, including 55 or 101, leaves
			// this screen open with the form as it was.
			if(resultCode==51){
				setResult(51);
				finish();
			}else if(resultCode==52){
				setResult(52);
				finish();
			}
		}
		@Override
		protected void onResume() {
			super.onResume();
			// Runs on every resume, so the loading dialog made in onCreate is closed when the
			// screen first shows.
			pd.dismiss();
			// Starts the analytics session that onPause ends.
			MobclickAgent.onResume(this);
		}
		@Override
		protected void onPause() {
			super.onPause();
			MobclickAgent.onPause(this);
		}
}
