/*
 * Last step of the region picker: it lists the children of the region picked in
 * PCCAddress3Activity, queried by the code passed as "values3". Tapping a row ends the whole chain
 * with result 115, combining the three carried names with the tapped one. If the service returns
 * no rows, it ends with result 114 using the three names and the queried code. It starts no
 * further screen, so each path out of this class that finishes it sets one of those two codes.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.domain.PCCAdressInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省，市，县 地址选择之 乡
 */
public class PCCAddress4Activity extends Activity {

	private ListView p_check;
	private ProgressDialog pd;

	/**
	 * Rows from the latest lookup; the adapter renders them and the click handler reads the picked
	 * one by position.
	 */
	private ArrayList<PCCAdressInfo> data = new ArrayList<PCCAdressInfo>();// 地址信息Bean

	/**
	 * 地址适配器
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return data.size(); 
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.item_string,
						 null);
				holder.pcc_address = (TextView) convertView
						.findViewById(R.id.pcc_address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			PCCAdressInfo ainfo = data.get(position);
			// Trimming affects only the displayed label; the result built on click uses the
			// untrimmed text.
			String s = ainfo.text.trim();
			holder.pcc_address.setText(s);
			return convertView;
		}

		class ViewHolder {
			public TextView pcc_address;
		}
	};

 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pcc);

		Intent intt = getIntent();
		final String addr = intt.getStringExtra("address1");
		final String addr2 = intt.getStringExtra("address2");
		final String addr3 = intt.getStringExtra("address3");
		// Code of the region picked one level up; used as the query code and returned as "address"
		// when that region has no children.
		String values = intt.getStringExtra("values3");
		p_check = (ListView) findViewById(R.id.p_check);
		p_check.setAdapter(adapter);
		p_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				PCCAdressInfo info = (PCCAdressInfo) adapter.getItem(position);

				Intent itent = new Intent();
				itent.putExtra("province", addr);
				itent.putExtra("city", addr2);
				// The final pick is appended directly to the previous name with no separator, e.g.
				// addr3 "A" and tapped text "B" give area "AB".
				itent.putExtra("area", addr3 + info.text);
				itent.putExtra("address", info.value);
				// 115 marks a choice made at the deepest level; every earlier screen relays it
				// unchanged up to the first list's caller.
				setResult(115, itent);
				finish();
			}
		});
		pd = new ProgressDialog(this);
		pd = Utils.getPd(this, "正在加载中...", 3);  
		pd.show();
		// All three names are passed in so they can still be returned if this level is empty.
		getData(values,addr, addr2,addr3);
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
	 * 获取乡，没有下级时直接返回省、市、县
	 */
	public void getData(final String values,final String addname,
			final String addname1,final String addname2) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {

					JSONArray arr = json.getJSONArray("root");
					int len = arr.length();
					// No rows at this level: the three carried names and the queried code are
					// returned under result 114, without a tap.
					if(len==0){
						Intent intent = new Intent();
						intent.putExtra("province", addname);
						intent.putExtra("city", addname1);
						intent.putExtra("area", addname2);
						intent.putExtra("address", values);
						pd.dismiss();
						setResult(114, intent);    
						finish();
					}else{
						
						for(int i=0;i<len;i++){
							PCCAdressInfo info = new PCCAdressInfo();
							JSONObject obj = arr.getJSONObject(i);
							info.text = obj.getString("text");
							info.value = obj.getString("value");
							
							data.add(info);
							// Notifying per row refreshes the list after each append; the row
							// order matches the service's array.
							adapter.notifyDataSetChanged();
						}
						pd.dismiss();
					}
				} catch (Exception e) {
					// Reached if "root" or a row's "text" or "value" is missing; earlier rows stay
					// listed.
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
			}
		};

		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				"http://www.address-service.example/usebean/address_find.jsp?code="+values, null, listener,
				errorListener);
		RequestManager.addRequest(request, this);
	}
 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any lookup still queued under this activity, so its callback cannot run after
		// the screen is destroyed.
		RequestManager.cancelAll(this);
	}
}
