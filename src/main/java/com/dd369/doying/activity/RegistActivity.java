/*
 * Registration screen. onCreate loads a preset id from the asset user.json into duoyingma and
 * shows it in the id field. The register button checks the input against regex rules; when it
 * passes, the button disables itself and isNewUser POSTs the form in GBK. The reply's STATE opens
 * a success screen, opens VIP registration with the entered values, or shows the server message.
 * Result code 4 travels back up: leaving sets 4, and a child that returns 4 makes this screen
 * finish with 4 as well.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.domain.BaseStr;
import com.dd369.doying.domain.RegistListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户注册
 */
public class RegistActivity extends Activity {

	private ImageView person_title_return;
	private EditText username_regist,ddid_regist, pwd_regist,
			      qpwd_regist;
	private TextView person_title_text;
	private Button but_regist;
	private LinearLayout regist_back;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * When non-empty, this preset id replaces whatever the user typed in ddid_regist at submit
	 * time.
	 */
	private String duoyingma = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.activity_regist);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		username_regist = (EditText) findViewById(R.id.username_regist);
		ddid_regist = (EditText) findViewById(R.id.ddid_regist);
		pwd_regist = (EditText) findViewById(R.id.pwd_regist);
		qpwd_regist = (EditText) findViewById(R.id.qpwd_regist);
		but_regist = (Button) findViewById(R.id.but_regist);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("用户注册");
		sp=getSharedPreferences("registInfo", Context.MODE_PRIVATE);		
		
		InputStream in = null;
		// The whole asset is read into one buffer sized by available(). If the asset cannot be
		// opened, duoyingma stays empty and the field is left unchanged.
		try {
			in = getAssets().open("user.json");
			int length = in.available();
			byte[] buffer = new byte[length];
			in.read(buffer);
			String json = new String(buffer);
			Gson gson = new Gson();
			BaseStr base = gson.fromJson(json, BaseStr.class);
			duoyingma = base.ddid;	
			ddid_regist.setText(duoyingma);	
		}  catch (IOException e) {
			e.printStackTrace();
			duoyingma = "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Result code 4 tells the caller that this screen was left.
				setResult(4);
				finish();
			}
		});
		
		 but_regist.setOnClickListener(listener);
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String user = username_regist.getText().toString().trim();
			String ddid = ddid_regist.getText().toString().trim();
			String pwd = pwd_regist.getText().toString().trim();
			String qpwd = qpwd_regist.getText().toString().trim();
			// Usernames must be 4 to 16 word characters (letters, digits, underscore), for example
			// "ab_12" passes and "abc" fails; passwords must be 6 to 16. The inputs are trimmed
			// before matching.
			String usersp = "[\\w_]{4,16}";
			String pwdsp = "[\\w]{6,16}";
			
			if(duoyingma!=null&&!"".equals(duoyingma)){
				ddid = duoyingma;
			}
			// The rules are checked in order and only the first failure is shown; the id field is
			// not validated.
			if(!user.matches(usersp)){
				ToastUtil.toastshow1(getApplicationContext(), "用户名输入不符合规则");
			}else if(!pwd.matches(pwdsp)){
				ToastUtil.toastshow1(getApplicationContext(), "密码输入不符合规则");
			}else if(!pwd.equals(qpwd)){
				ToastUtil.toastshow1(getApplicationContext(), "两次密码输入不一致");
			}else{
				// Disabled to block repeat submits; every callback path enables it again.
				but_regist.setEnabled(false);
				isNewUser(user, ddid, pwd, qpwd, "http://www.shop.example/mobile/new/register_mobile.jsp");
			}
		}
	};
	
	
	//请求服务器注册
	public void isNewUser(String username,String ddid,String password,
			String pwdsp,String url) {
		final ProgressDialog  dialog = Utils.getPd(this, "正在处理...", 3);
		HttpUtils htp = new HttpUtils();
		htp.configResponseTextCharset("GBK");
		htp.configHttpCacheSize(0);
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", username);
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("password", password);
		// password2 is the confirmation, already checked equal to password.
		params.addQueryStringParameter("password2", pwdsp);
		htp.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						but_regist.setEnabled(true);
						ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							String json = response.result;
							Gson gson = new Gson();
							RegistListInfo rlistin = gson.fromJson(
									json.trim(), RegistListInfo.class);
							// A missing STATE or unparsable JSON throws here, and the catch shows
							// a generic error after dismissing the dialog.
							String state = rlistin.STATE.trim();
							dialog.dismiss();
							but_regist.setEnabled(true);
							if ("0002".equals(state)) {
								Intent intent = new Intent(RegistActivity.this,
										RegistSucess.class);
								// The request codes 22 and 23 are not checked in onActivityResult;
								// only the result code matters.
								startActivityForResult(intent, 22);
							} else if("0077".equals(state)) {
								Intent vip = new Intent(RegistActivity.this,VIPRegistActivity.class);
								vip.putExtra("username", username);
								vip.putExtra("duoduoId", ddid);
								vip.putExtra("password", password);
								startActivityForResult(vip, 23);
							} else {
								ToastUtil.toastshow1(getApplicationContext(),
										rlistin.MESSAGE.trim());
							}
						} catch (Exception e) {
							dialog.dismiss();
							but_regist.setEnabled(true);
							ToastUtil.toastshow1(getApplicationContext(), "获取数据失败");
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(RegistActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(RegistActivity.this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press sets result 4 before default handling, so Back also returns 4 to the
		// caller.
		setResult(4);
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child returning 4 closes this screen with 4 too, unwinding the whole chain back to the
		// caller.
		if(resultCode==4){
			setResult(4);
			finish();
		} 
		super.onActivityResult(requestCode, resultCode, data);
	}

}
