/*
 * Builds a new delivery address from form input and a region chosen in PCCAddressActivity,
 * validates it, and POSTs it for the customer id kept in the loginInfo preferences. The picker
 * reports back through onActivityResult, which fills mMap with province, city, area and address
 * values and sets the region label. The label's text only decides whether a region was picked,
 * while mMap itself is merged into the request parameters. Tapping the add text disables it and
 * shows a progress dialog until a validation failure or a server reply restores it, and a "0002"
 * reply sets result code 200 and closes the screen.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class AddAddressActivity extends Activity {
	private TextView address_add;
	private TextView addnew_adrp;
	private EditText addnew_name, addnew_adrxx, addnew_adryx,addnew_tel, addnew_mob;
	private ImageView address_back;
	/**
	 * Region values from the picker, keyed province, city, area and address; written only in
	 * onActivityResult and copied into the POST parameters as they are.
	 */
	private HashMap<String, String> mMap = new HashMap<String, String>();
	private ProgressDialog pd = null;
	private TextView person_title_text;
	private ImageView pro_sharde;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
		this.setContentView(R.layout.activity_addaddress);
		address_add = (TextView) findViewById(R.id.address_add);
		addnew_name = (EditText) findViewById(R.id.addnew_name);
		addnew_adrp = (TextView) findViewById(R.id.addnew_adrp);
		addnew_adrxx = (EditText) findViewById(R.id.addnew_adrxx);
		addnew_adryx = (EditText) findViewById(R.id.addnew_adryx);
		addnew_tel = (EditText) findViewById(R.id.addnew_tel);
		addnew_mob = (EditText) findViewById(R.id.addnew_mob);
		address_back = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde =(ImageView)findViewById(R.id.pro_sharde);
		person_title_text = (TextView)findViewById(R.id.person_title_text);
		person_title_text.setText("增加收货地址");
		pro_sharde.setVisibility(View.GONE);
		//友盟需要
		PushAgent pushAgent =PushAgent.getInstance(this);
		pushAgent.onAppStart(); 
		
		address_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AddAddressActivity.this.finish();
			}
		});

		// The customer id is read once at creation and captured by the submit listener; a missing
		// key gives an empty string, which is still sent.
		SharedPreferences sp = this.getSharedPreferences("loginInfo",	MODE_PRIVATE);
		String username = sp.getString("CUSTOMER_ID", "");

		addnew_adrp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddAddressActivity.this,	PCCAddressActivity.class);
				// Request code 100 is never checked on return; onActivityResult branches on the
				// picker's result code alone.
				AddAddressActivity.this.startActivityForResult(intent,100);
			}
		});
		
		pd = Utils.getPd(AddAddressActivity.this, "正在处理...",ProgressDialog.THEME_HOLO_LIGHT);
		address_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled and the dialog shown before validation, so each rejecting
				// branch below restores both before it returns.
				address_add.setEnabled(false);
				pd.show();
				String name = addnew_name.getText().toString().trim();
				// The region label stays empty until onActivityResult sets it, so an empty label
				// means no region has been picked yet.
				String psq = addnew_adrp.getText().toString().trim();
				String adrxx = addnew_adrxx.getText().toString().trim();
				String adryx = addnew_adryx.getText().toString().trim();
				String tel = addnew_tel.getText().toString().trim();
				String mob = addnew_mob.getText().toString().trim();
				
				// The postcode is required and must be exactly six digits; the landline (10 or 11
				// digits) and the mobile number (11 digits) are optional and are checked only when
				// non-empty, because matches() covers the whole string.
				String ybs="\\d{6}" ;
				String tels = "\\d{10,11}" ;
				String mobs = "\\d{11}" ;
				if ("".equals(name)) {
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"收货人姓名不能为空", Toast.LENGTH_LONG).show();
					address_add.setEnabled(true);
					pd.dismiss();
					return;
				} else if ("".equals(psq)) {
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"请选择所在地区", Toast.LENGTH_LONG).show();
					return;
				} else if ("".equals(adrxx) ) {
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"请填写详细联系地址", Toast.LENGTH_LONG).show();
					return;
				}else if(adrxx.length()<6){
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"联系地址大于5位小于60位", Toast.LENGTH_LONG).show();
					return;
				} else if (!adryx.matches(ybs)) {
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"邮编填写有误", Toast.LENGTH_LONG).show();
					return;
				}else if (!"".equals(tel)&&!tel.matches(tels)) {
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"电话填写有误", Toast.LENGTH_LONG).show();
					return;
				} else if (!"".equals(mob)&&!mob.matches(mobs)) {
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this.getBaseContext(),
							"手机号码填写有误", Toast.LENGTH_LONG).show();
					return;
				} 
				addInfo(username, name, adrxx, adryx, tel, mob);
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
	 * 提交新的收货地址
	 */
	public void addInfo(final String customerId, final String name,
			final String address, final String postNum, final String tel, final String mobilePhone) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String data = response.trim();
					// Only a trimmed "0002" closes the screen with result 200; "0001", "0005" and
					// any other reply leave the form open for another try.
					if ("0002".equals(data)) {
						address_add.setEnabled(true);
						pd.dismiss();
						Toast.makeText(AddAddressActivity.this, "添加成功",Toast.LENGTH_SHORT).show();
						AddAddressActivity.this.setResult(200);
						AddAddressActivity.this.finish();
					} else if ("0001".equals(data)) {
						address_add.setEnabled(true);
						pd.dismiss();
						Toast.makeText(AddAddressActivity.this, "添加失败",Toast.LENGTH_SHORT).show();
					} else if ("0005".equals(data)) {
						address_add.setEnabled(true);
						pd.dismiss();
						Toast.makeText(AddAddressActivity.this, "查无此内容",Toast.LENGTH_SHORT).show();
					} else {
						address_add.setEnabled(true);
						Toast.makeText(AddAddressActivity.this,"请求失败,请重试", Toast.LENGTH_SHORT).show();
					}
					// Runs after every branch, which covers the fallback branch that only
					// re-enables the button.
					pd.dismiss();
				} catch (Exception e) {
					address_add.setEnabled(true);
					pd.dismiss();
					Toast.makeText(AddAddressActivity.this,"请求失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError err) {
				// Network and HTTP failures reported by Volley arrive here and restore the form.
				address_add.setEnabled(true);
				pd.dismiss();
				Toast.makeText(AddAddressActivity.this,	"网络异常", Toast.LENGTH_SHORT).show();
			}
		};
		// customerId travels in the query string, and the other fields go in the POST body.
		StringRequest request = new StringRequest(Request.Method.POST,"http://www.shop.example/shopmobile/address_index_mobile.jsp?action=insert&customerId="	+ customerId, listener, errorListener) {
			@Override
			protected Map<String, String> getParams()throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// A landline is split into area code (phone1) and local number (phone2): the
				// listed three-digit prefixes take 3 characters and any other number takes 4. For
				// example "02012345678" gives "020" and "12345678", and "07551234567" gives "0755"
				// and "1234567". An empty landline sends both parts empty.
				if("".equals(tel)){
					map.put("phone1", "");
					map.put("phone2", "");
				}else{
					int leng = tel.trim().length() ;
					if(tel.startsWith("020")){
						map.put("phone1", "020");
						String tel1 = tel.substring(3) ;
						map.put("phone2", tel1);
					}else if(tel.startsWith("021")){
						map.put("phone1", "021");
						String tel1 = tel.substring(3) ;
						map.put("phone2", tel1);
					}else if(tel.startsWith("022")){
						map.put("phone1", "022");
						String tel1 = tel.substring(3) ;
						map.put("phone2", tel1);
					}else if(tel.startsWith("023")){
						map.put("phone1", "023");
						String tel1 = tel.substring(3) ;
						map.put("phone2", tel1);
					}else if(tel.startsWith("852")){
						map.put("phone1", "852");
						String tel1 = tel.substring(3) ;
						map.put("phone2", tel1);
					}else if(tel.startsWith("853")){
						map.put("phone1", "853");
						String tel1 = tel.substring(3) ;
						map.put("phone2", tel1);
					}else{
						// Validation guarantees 10 or 11 digits here, so the 4-character cut stays
						// within range.
						String tel1 = tel.substring(0,4);
						map.put("phone1", tel1);
						String tel2 = tel.substring(4);
						map.put("phone2", tel2);
					}
				}
				map.put("name", name);
				// The picker keys differ from addr, postNum and mobilePhone, so the puts that
				// follow do not overwrite region data, and the region data does not overwrite
				// them.
				map.putAll(mMap);
				map.put("addr", address);
				map.put("postNum", postNum);
				map.put("mobilePhone", mobilePhone);
				return map;
			}
			@Override
			protected String getParamsEncoding() {
				// The parameters are encoded as GBK instead of Volley's default UTF-8.
				return "GBK";
			}
		};
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 完成省级地区选择
		if (resultCode == 112) {
			String province = data.getStringExtra("province");
			String address = data.getStringExtra("address");
			mMap.put("province", province);
			mMap.put("address", address);
			addnew_adrp.setText(province);
			// 完成到市级地区选择
		} else if (resultCode == 113) {

			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String address = data.getStringExtra("address");
			mMap.put("province", province);
			mMap.put("city", city);
			mMap.put("address", address);
			addnew_adrp.setText(province + address);
			// 完成县级地区选择
		} else if (resultCode == 114) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String area = data.getStringExtra("area");
			String address = data.getStringExtra("address");
			mMap.put("province", province);
			mMap.put("city", city);
			mMap.put("area", area);
			mMap.put("address", address);
			addnew_adrp.setText(province + city + area);
		} else if (resultCode == 115) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String area = data.getStringExtra("area");
			String address = data.getStringExtra("address");
			mMap.put("province", province);
			mMap.put("city", city);
			mMap.put("area", area);
			mMap.put("address", address);
			addnew_adrp.setText(province + city + area);
		} else {
			// Any other result code, a cancelled picker included, leaves mMap and the label
			// unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
