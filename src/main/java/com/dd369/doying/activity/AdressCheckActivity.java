/*
 * Shows the customer's saved addresses as a read-only list and returns the tapped one to the
 * caller. onCreate attaches the anonymous adapter, shows a progress dialog and calls getData.
 * getData's Volley listener parses each JSON entry into an AddressInfo and appends it to data, the
 * same list the adapter reads. A tap sets result 50 with the address under "address". The back
 * image and any key press set result 51 with no data.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.domain.AddressInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdressCheckActivity extends Activity {
	private ImageView accounts_back, pro_sharde;
	private TextView person_title_text;
	private ListView addresslist;
	/**
	 * Backing list shared by the adapter and the parse loop in getData. It is only appended to,
	 * never cleared.
	 */
	private ArrayList<AddressInfo> data = new ArrayList<AddressInfo>();
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresslist);
		addresslist = (ListView) findViewById(R.id.addresslist);
		accounts_back = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		pro_sharde.setVisibility(View.GONE);
		person_title_text.setText("地址管理");
		PushAgent.getInstance(this).onAppStart();
		accounts_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result 51 carries no intent, so the caller gets no address.
				AdressCheckActivity.this.setResult(51);
				finish();
			}
		});
		// The adapter field is set by its initializer when the activity is constructed, so it is
		// non-null here.
		addresslist.setAdapter(adapter);
		addresslist.setOnItemClickListener(

		new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
				// getItem returns the element of data at this position, so the cast to AddressInfo
				// holds.
				Adapter adapter = parent.getAdapter();
				AddressInfo info = (AddressInfo) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("address", info);
				AdressCheckActivity.this.setResult(50, intent);
				finish();
			}
		});

		// The customer id comes from the "loginInfo" preferences and is appended to the list URL
		// unencoded.
		String CUSTOMER_ID = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("CUSTOMER_ID", "");
		String url = "http://www.shop.example/mobile/new/address_index_mobile.jsp?action=list&customerId="
				+ CUSTOMER_ID;
		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.show();
		getData(url);
	}

	/**
	 * Reads data directly. The item id is simply the position.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.item_addlistview, null);
				holder.add_username = (TextView) convertView.findViewById(R.id.add_username);
				holder.add_ssq = (TextView) convertView.findViewById(R.id.add_ssq);
				holder.add_xxdz = (TextView) convertView.findViewById(R.id.add_xxdz);
				holder.add_crud = (ImageView) convertView.findViewById(R.id.add_crud);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}
			AddressInfo info = data.get(position);
			holder.add_username.setText(info.CUS_NAME);
			holder.add_ssq.setText(info.PROVINCE + info.CITY + info.DISTRICT);
			holder.add_xxdz.setText(info.ADDRESS);
			// The edit icon is always hidden, so rows can only be tapped, not edited.
			holder.add_crud.setVisibility(View.GONE);
			return convertView;
		}

		class ViewHolder {
			public TextView add_username;
			public TextView add_ssq;
			public TextView add_xxdz;
			public ImageView add_crud;
		}
	};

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

	public void getData(String url) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {
					// STATE is trimmed before being compared with "0002".
					String state = json.getString("STATE").trim();
					if ("0002".equals(state)) {
						JSONArray arry = json.getJSONArray("root");
						int len = arry.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = arry.getJSONObject(i);
							AddressInfo info = new AddressInfo();
							// getString throws JSONException if a key is missing. Entries parsed
							// before that point stay in data, and the catch dismisses the dialog
							// and shows a failure toast.
							info.CODE = obj.getString("CODE");
							info.MOBILE = obj.getString("MOBILE");
							info.RN = obj.getString("RN");
							info.CUS_NAME = obj.getString("CUS_NAME");
							info.ADDRESS = obj.getString("ADDRESS");
							info.CITY = obj.getString("CITY");
							info.PROVINCE = obj.getString("PROVINCE");
							info.IN_DATE = obj.getString("IN_DATE");
							info.CUSTOMER_ID = obj.getString("CUSTOMER_ID");
							info.ID = obj.getString("ID");
							info.POST = obj.getString("POST");
							info.DISTRICT = obj.getString("DISTRICT");
							data.add(info);
							// The list is refreshed after each appended entry, so rows appear
							// while the loop runs.
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getBaseContext(), "验证未通过", Toast.LENGTH_LONG).show();
					}
					pd.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
					pd.dismiss();
					Toast.makeText(getBaseContext(), "数据获取失败，请重试", Toast.LENGTH_LONG).show();
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();
			}
		};
		// The request is added with this activity passed in alongside it. The error listener
		// dismisses the dialog and shows a connection toast.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		RequestManager.addRequest(request, this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets result 51 on every key press before default handling. A back press then finishes
		// the activity with 51 unless a row was tapped first.
		setResult(51);
		return super.onKeyDown(keyCode, event);
	}

}
