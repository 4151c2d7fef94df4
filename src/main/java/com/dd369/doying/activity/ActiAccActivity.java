/*
 * Collects a name, an optional ID-card number, a mobile number, an address and a sex choice,
 * checks them locally, and POSTs them together with the customer id stored in the loginInfo
 * preferences. Tapping the save text disables it and shows a progress dialog, and the validation
 * failures and server replies turn both back. A trimmed reply of "0002" writes a CUS_DYB value
 * into the same preferences, sets result code 2 and closes the screen. Pressing back clears all of
 * loginInfo before the default key handling runs.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class ActiAccActivity extends Activity {
	private EditText fnameet, fpersonidet,fetph, faddresset;
	private RadioGroup fsex;
	/**
	 * Starts as "男", so a radio group the user never touches still takes the non-"女" path and is
	 * sent as flag "0".
	 */
	private String sexedit = "男";
	private TextView loginSave,person_title_text;
	private ImageView person_title_return;
	private SharedPreferences sp;
	private ProgressDialog pd ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_actaccount);

		fnameet = (EditText) findViewById(R.id.fnameet);
		fpersonidet = (EditText) findViewById(R.id.fpersonidet);
		fetph = (EditText) findViewById(R.id.fetph);
		faddresset = (EditText) findViewById(R.id.faddresset);
		fsex = (RadioGroup) findViewById(R.id.fsex);
		loginSave = (TextView) findViewById(R.id.loginSave);
		person_title_return = (ImageView)findViewById(R.id.person_title_return);
		person_title_text = (TextView)findViewById(R.id.person_title_text);
		person_title_text.setText("激活帐户");
		person_title_return.setVisibility(View.GONE);
		pd = Utils.getPd(ActiAccActivity.this, "正在处理...", ProgressDialog.THEME_HOLO_LIGHT);
		
		
		// 性别选择监听器
		fsex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The button's trimmed text, not its id, becomes sexedit, so the female button's
				// label must read exactly "女" for flag "1" to be chosen at submit time.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				sexedit = rb.getText().toString().trim();
			}
		});
		sp = this.getSharedPreferences("loginInfo", MODE_PRIVATE);

		// Read once here and captured by the click listener, so a customer id written to the
		// preferences later is not seen by this screen; an absent key yields an empty string.
		String cid = sp.getString("CUSTOMER_ID", "");
		loginSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled and the dialog shown before validation, so each early
				// return below must undo both.
				loginSave.setEnabled(false);
				pd.show();
				// Eleven digits, starting with 1 and then 3 to 9; for example "13812345678"
				// passes, while "12812345678" fails on its second digit.
				String splitMb = "^1[3-9][0-9]\\d{8}$";
				// matches() tests the whole string, so this accepts exactly 18 characters: a
				// nonzero digit, 16 digits and one word character, for example
				// "12345678901234567X".
				String spic = "^[1-9]{1}\\d{16}\\w{1}";
				String name = fnameet.getText().toString().trim();
				String personidet = fpersonidet.getText().toString().trim();
				String fetph1 = fetph.getText().toString().trim();
				String addresset = faddresset.getText().toString().trim();
				if (name == null || "".equals(name)) {
					Toast.makeText(ActiAccActivity.this.getBaseContext(),
							"姓名不能为空", Toast.LENGTH_SHORT).show();
					loginSave.setEnabled(true);
					pd.dismiss();
					return;
				}
				// The ID number is optional: empty input skips the check and is sent as an empty
				// idcard value.
				if (personidet != null && !"".equals(personidet)){
					if(!personidet.matches(spic)){
						Toast.makeText(ActiAccActivity.this.getBaseContext(),
							 	"身份证输入无效", Toast.LENGTH_LONG).show();
						loginSave.setEnabled(true);
						pd.dismiss();
						return;
					}
				}
				if (!fetph1.matches(splitMb)) {
					Toast.makeText(ActiAccActivity.this.getBaseContext(),"请输入正确的手机号码", Toast.LENGTH_LONG).show();
					loginSave.setEnabled(true);
					pd.dismiss();
					return;
				} 

				String flag = "0";
				if ("女".equals(sexedit)) {
					flag = "1";
				}
				getEditState(cid, name, flag, personidet, fetph1,
						addresset);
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

	// 提交帐户激活资料
	public void getEditState(final String cId, final String username,
			final String sex, final String code, final String mobile,
			final String address) {
		// Reply bodies are compared after trimming; only "0002" counts as success, "0005" shows
		// its own message, and "0001" or any other text asks the user to retry.
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String data = response.toString().trim();
					if ("0002".equals(data)) {
						pd.dismiss();
						// commit() writes synchronously, so the new CUS_DYB value is stored before
						// the caller receives result 2.
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("CUS_DYB", "0052");
						edit.commit();
						loginSave.setEnabled(true);
						ActiAccActivity.this.setResult(2);
						ActiAccActivity.this.finish();
					} else if ("0001".equals(data)) {
						pd.dismiss();
						loginSave.setEnabled(true);
						Toast.makeText(ActiAccActivity.this.getBaseContext(),
								"提交失败,请重试", Toast.LENGTH_SHORT).show();
					} else if ("0005".equals(data)) {
						pd.dismiss();
						loginSave.setEnabled(true);
						Toast.makeText(ActiAccActivity.this.getBaseContext(),
								"验证未通过", Toast.LENGTH_SHORT).show();
					} else {
						pd.dismiss();
						loginSave.setEnabled(true);
						Toast.makeText(ActiAccActivity.this.getBaseContext(),
								"提交失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ActiAccActivity.this.getBaseContext(),
							"连接服务异常", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				pd.dismiss();
				loginSave.setEnabled(true);
				Toast.makeText(ActiAccActivity.this.getBaseContext(), "登录连接超时",
						Toast.LENGTH_LONG).show();
			}
		};
		StringRequest loginRequest = new StringRequest(Request.Method.POST,
				"http://www.shop.example/shopmobile/basic_mobile.jsp?action=updateBasic",
				listener, errorListener) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("customerId", cId);
				params.put("name", username);
				params.put("sex", sex);
				params.put("idcard", code);
				params.put("mobile", mobile);
				params.put("address", address);
				return params;
			}
			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}
		};
		RequestManager.addRequest(loginRequest, this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key in loginInfo is removed, CUSTOMER_ID included, so leaving without activating
		// also drops the stored login; the key event then goes on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			SharedPreferences.Editor edit = sp.edit();
			edit.clear();
			edit.commit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
