/*
 * Shows one saved delivery address from the "addressinfo" intent extra and lets the user delete it
 * or edit and resubmit it to the shop server. Tapping the region label opens PCCAddressActivity,
 * and onActivityResult stores the chosen region parts in mMap, which then overrides the original
 * region when editInfo builds its request. Delete and save each show the shared progress dialog
 * and disable their button first. The Volley callbacks dismiss the dialog and re-enable the
 * button. On success they set result 150 or 160 and finish, so the calling screen can tell a
 * deletion from an update. Pending requests are tagged with this activity and cancelled in
 * onDestroy.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.AddressInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class AddressDirActivity extends Activity {
	private EditText addnew_adrxx;
	private EditText addnew_adryx;
	private EditText addnew_tel;
	private EditText addnew_mob;
	/**
	 * Shared by the delete and save flows, each of which shows it before sending and dismisses it
	 * on every success, error or exception path.
	 */
	private ProgressDialog pd = null;
	private TextView addnew_adrp;
	private ImageView address_back, pro_sharde;
	private TextView address_delete, address_edit;
	/**
	 * The address passed in by the caller; its ID identifies the record in both requests, and its
	 * region fields are sent when no new region was picked.
	 */
	AddressInfo ainfo = null;
	/**
	 * Empty until the region picker returns a handled result code; once non-empty, its entries
	 * replace the original region fields in the update request.
	 */
	private HashMap<String, String> mMap = new HashMap<String, String>();
	private TextView person_title_text;
	private EditText addnew_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		
		setContentView(R.layout.activity_addressdir);
		// The trimmed ID is captured as a final local so the anonymous click listeners can pass it
		// to deleAdd and editInfo.
		ainfo = (AddressInfo) getIntent().getSerializableExtra("addressinfo");
		final String id = ainfo.ID.trim();
		address_delete = (TextView) findViewById(R.id.address_delete);
		address_edit = (TextView) findViewById(R.id.address_edit);
		addnew_name = (EditText) findViewById(R.id.addnew_name);
		addnew_adrp = (TextView) findViewById(R.id.addnew_adrp);
		addnew_adrxx = (EditText) findViewById(R.id.addnew_adrxx);
		addnew_adryx = (EditText) findViewById(R.id.addnew_adryx);
		addnew_tel = (EditText) findViewById(R.id.addnew_tel);
		addnew_mob = (EditText) findViewById(R.id.addnew_mob);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		addnew_mob = (EditText) findViewById(R.id.addnew_mob);
		address_back = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde = (ImageView)findViewById(R.id.pro_sharde);
		
		pro_sharde.setVisibility(View.GONE);
		
		person_title_text.setText("管理收货地址");
		
		 addnew_name.setText(ainfo.CUS_NAME);
		// The single region label shows province, city and district joined with no separator, and
		// the edit check only tests that this label is non-empty.
		addnew_adrp.setText(ainfo.PROVINCE + ainfo.CITY + ainfo.DISTRICT);
		addnew_adrxx.setText(ainfo.ADDRESS);
		addnew_adryx.setText(ainfo.POST);
		addnew_tel.setText(ainfo.PHONE);
		addnew_mob.setText(ainfo.MOBILE);
		PushAgent.getInstance(AddressDirActivity.this).onAppStart();
		if (ainfo == null) {
			Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			// The customer id comes from the "loginInfo" preferences and defaults to "" if none is
			// stored; it goes into the query string of both requests.
			final String cid = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE).getString("CUSTOMER_ID", "");

			pd = Utils.getPd(this, "正在处理...", 3);

			address_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			address_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pd.show();
					// Disabling the button stops repeat taps from queueing duplicate deletes while
					// one is in flight; deleAdd's callbacks re-enable it.
					address_delete.setEnabled(false);
					deleAdd(cid, id);
				}
			});
			addnew_adrp.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressDirActivity.this,
							PCCAddressActivity.class);
					// onActivityResult branches on the picker's result code (112 to 115), not on
					// this request code.
					startActivityForResult(intent, 100);

				}
			});
			address_edit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pd.show();
					address_edit.setEnabled(false);
					String name = addnew_name.getText().toString().trim();
					String psq = addnew_adrp.getText().toString().trim();
					String adrxx = addnew_adrxx.getText().toString().trim();
					String adryx = addnew_adryx.getText().toString().trim();
					String tel = addnew_tel.getText().toString().trim();
					String mob = addnew_mob.getText().toString().trim();
					// String.matches must match the whole string, so the postcode must be exactly
					// six digits and is required because "" fails. Phone (10 or 11 digits) and
					// mobile (exactly 11) are checked only when non-empty. For example, "12345" is
					// rejected as a postcode.
					String ybs = "\\d{6}";
					String tels = "\\d{10,11}";
					String mobs = "\\d{11}";
					// Only the first failing check is reported; each failure branch dismisses the
					// dialog and re-enables the button so the user can correct the field and
					// retry.
					if ("".equals(name)) {
						pd.dismiss();
						address_edit.setEnabled(true);
						Toast.makeText(getBaseContext(), "收货人姓名不能为空",
								Toast.LENGTH_LONG).show();
					} else if ("".equals(psq)) {
						pd.dismiss();
						address_edit.setEnabled(true);
						Toast.makeText(getBaseContext(), "请选择所在地区",
								Toast.LENGTH_LONG).show();
					} else if ("".equals(adrxx)) {
						pd.dismiss();
						address_edit.setEnabled(true);
						Toast.makeText(getBaseContext(), "请填写详细联系地址",
								Toast.LENGTH_LONG).show();
					} else if (!adryx.matches(ybs)) {
						pd.dismiss();
						address_edit.setEnabled(true);
						Toast.makeText(getBaseContext(), "邮编填写有误",
								Toast.LENGTH_LONG).show();							}
						
					 else if (!"".equals(tel) && !tel.matches(tels)) {
						pd.dismiss();
						address_edit.setEnabled(true);
						Toast.makeText(getBaseContext(), "电话填写有误",
								Toast.LENGTH_LONG).show();
					} else if (!"".equals(mob) && !mob.matches(mobs)) {
						pd.dismiss();
						address_edit.setEnabled(true);
						Toast.makeText(getBaseContext(), "手机号码填写有误",
								Toast.LENGTH_LONG).show();
					} else {
						// The dialog stays up and the button stays disabled until one of
						// editInfo's callbacks runs.
						editInfo(cid, name, adrxx, adryx, tel, mob, id);

					}

				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	public void editInfo(final String customerId, final String name,
			final String address, final String postNum, final String tel,
			final String mobilePhone, final String id) {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					String responseText = response.trim();
					// "0002" means success: result 160 is set and the screen closes. "0001" and
					// "0005" show a toast, and any other reply shows nothing.
					if ("0002".equals(responseText)) {
						address_edit.setEnabled(true);
						pd.dismiss();
						setResult(160);
						finish();
					} else if ("0001".equals(responseText)) {
						Toast.makeText(AddressDirActivity.this, "请求失败,请重试",
								Toast.LENGTH_SHORT).show();
					} else if ("0005".equals(responseText)) {
						Toast.makeText(AddressDirActivity.this, "查无此项内容",
								Toast.LENGTH_SHORT).show();
					}
					// Runs after every non-throwing branch, so the dialog and button are reset
					// even for an unrecognised reply code.
					address_edit.setEnabled(true);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					address_edit.setEnabled(true);
					Toast.makeText(AddressDirActivity.this, "请求失败,请重试",
							Toast.LENGTH_SHORT).show();
				}

			}
		};

		// // 响应失败的回调
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Called by Volley for connection or HTTP failures; the user stays on the screen
				// with the button usable again.
				pd.dismiss();
				address_edit.setEnabled(true);
				Toast.makeText(AddressDirActivity.this, "连接服务异常", Toast.LENGTH_SHORT)
						.show();
			}
		};

		// // 第一步：创建 StringRequeset ，传递参数为 POST
		StringRequest request = new StringRequest(Method.POST,
				"http://www.shop.example/shopmobile/address_index_mobile.jsp?action=update&customerId="
						+ customerId + "&id=" + id, listener, errorListener) {

			// // 第二步：重写 getParams() 方法，让 Volley 可以为您的请求填充用户数据
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this to build the POST body; customerId and id travel in the URL
				// query string, while every other field is sent here.
				HashMap<String, String> map = new HashMap<String, String>();

				if (tel != null && !"".equals(tel)) {
					tel.trim().length();
					String phon1 = "", phon2 = "";
					// The phone is split into an area code and a number. The prefixes 020, 021,
					// 022, 023, 852 and 853 take three characters, and any other number takes
					// four. For example, "02012345678" gives "020" and "12345678", and
					// "07551234567" gives "0755" and "1234567".
					if (tel.startsWith("020")) {
						phon1 = "020";
						phon2 = tel.substring(3);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					} else if (tel.startsWith("021")) {
						phon1 = "021";
						phon2 = tel.substring(3);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					} else if (tel.startsWith("022")) {
						phon1 = "022";
						phon2 = tel.substring(3);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					} else if (tel.startsWith("023")) {
						phon1 = "023";
						phon2 = tel.substring(3);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					}else if (tel.startsWith("852")) {
						phon1 = "852";
						phon2 = tel.substring(3);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					}else if (tel.startsWith("853")) {
						phon1 = "853";
						phon2 = tel.substring(3);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					} else {
						// On the validated path the phone has at least 10 digits, so both
						// substrings stay within bounds.
						phon1 = tel.substring(0, 4);
						phon2 = tel.substring(4);
						map.put("phone1", phon1);
						map.put("phone2", phon2);
					}
				} else {
					map.put("phone1", "");
					map.put("phone2", "");
				}
				map.put("name", name);
				// With no region picked, the original record's CODE, province, city and district
				// are resent unchanged.
				if (mMap.size() == 0) {
					map.put("address", ainfo.CODE);
					map.put("province", ainfo.PROVINCE);
					map.put("city", ainfo.CITY);
					map.put("area", ainfo.DISTRICT);

				} else {
					// Only the keys the picker supplied are sent. After result 112 the map has
					// province and address but no city or area, and keys left from an earlier pick
					// remain in mMap.
					map.putAll(mMap);
				}
				map.put("addr", address);
				map.put("postNum", postNum);
				map.put("mobilePhone", mobilePhone);

				return map;
			}

			@Override
			protected String getParamsEncoding() {
				// The body parameters, which include Chinese names and addresses, are URL-encoded
				// as GBK rather than Volley's default UTF-8.
				return "GBK";
			}
		};

		// // 第四步：将 Request 对象添加进访问队列
		RequestManager.addRequest(request, this);
	}

	// 接受来自其他的activity数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 112 to 115 each store the extras they carry in mMap and update the region label;
		// 114 and 115 are handled identically.
		if (resultCode == 112) {
			String prov = data.getStringExtra("province");
			String address = data.getStringExtra("address");
			mMap.put("province", prov);
			mMap.put("address", address);
			addnew_adrp.setText(prov);
		} else if (resultCode == 113) {
			String province = data.getStringExtra("province");
			String city = data.getStringExtra("city");
			String address = data.getStringExtra("address");
			mMap.put("province", province);
			mMap.put("city", city);
			mMap.put("address", address);
			addnew_adrp.setText(province + address);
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
			// Any other result code, such as the picker being cancelled, leaves mMap and the label
			// unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	// 删除地址
	public void deleAdd(final String cid, final String id) {
		// 第一步，创建监听
		Listener<String> listener = new Listener<String>() {

			// 第二步，响应正确的回调监听
			@Override
			public void onResponse(String response) {
				try {
					// The server replies with a short status code; only "0002" counts as a
					// successful deletion.
					String resText = response.toString().trim();
					if ("0002".equals(resText)) {
						pd.dismiss();
						address_delete.setEnabled(true);
						// Result 150 lets the caller tell a deletion from the 160 returned after a
						// successful edit.
						setResult(150);
						finish();
					} else if ("0005".equals(resText)) {
						pd.dismiss();
						Toast.makeText(getBaseContext(), "验证未通过",
								Toast.LENGTH_LONG).show();
					} else if ("0001".equals(resText)) {
						pd.dismiss();
						Toast.makeText(getBaseContext(), "验证失败",
								Toast.LENGTH_LONG).show();
					} else if ("0004".equals(resText)) {
						pd.dismiss();
						Toast.makeText(getBaseContext(), "请重新登录",
								Toast.LENGTH_LONG).show();
					} else {
						pd.dismiss();
						Toast.makeText(getBaseContext(), "查无此内容",
								Toast.LENGTH_LONG).show();
					}
					// Reached for every non-success code so the delete button can be tapped again;
					// on success the screen is finishing anyway.
					address_delete.setEnabled(true);

				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(getBaseContext(), "获取数据失败,请重试",
							Toast.LENGTH_LONG).show();
					address_delete.setEnabled(true);

				}
			}
		};
		// 第三步，创建失败监听
		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or HTTP failure leaves the address in place and re-enables deletion.
				pd.dismiss();
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG)
						.show();
				address_delete.setEnabled(true);
			}
		};
		// The delete is a GET whose action, customer id and address id are all in the query
		// string, with no body.
		StringRequest deleteRequest = new StringRequest(Method.GET,
				"http://www.shop.example/shopmobile/address_index_mobile.jsp?action=del&customerId="
						+ cid + "&id=" + id, listener, errorListener);
		// Tagging the request with this activity lets onDestroy cancel it if the screen closes
		// before the reply arrives.
		RequestManager.addRequest(deleteRequest, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the tagged requests stops callbacks from touching the dialog and views of a
		// destroyed activity.
		RequestManager.cancelAll(this);
	}
}
