/*
 * Third step of the region picker: it lists the children of the region picked in
 * PCCAddress2Activity, using the code passed as "values2". Tapping a row opens PCCAddress4Activity
 * with both earlier names, the tapped name and its code. An empty answer from the service ends the
 * chain here with result 113, carrying the two names and the queried code. Results 114 and 115
 * from the next step are relayed upward unchanged.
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
 * 省，市，县 地址选择之 县
 */
public class PCCAddress3Activity extends Activity {

	private ListView p_check;
	private ProgressDialog pd;

	/**
	 * Filled from the response in getData and read by position by the adapter and the click
	 * handler.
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
			// The label is trimmed for display only; "address3" receives the raw text.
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
		// Code of the region tapped one level up; it drives the query and is echoed back as
		// "address" when no subdivisions exist.
		String value = intt.getStringExtra("values2");
		final String addr = intt.getStringExtra("address1");
		final String addr2 = intt.getStringExtra("address2");

		p_check = (ListView) findViewById(R.id.p_check);
		p_check.setAdapter(adapter);
		p_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Adapter adapter = parent.getAdapter();
				PCCAdressInfo info = (PCCAdressInfo) adapter.getItem(position);

				Intent itent = new Intent(PCCAddress3Activity.this,
						PCCAddress4Activity.class);
				itent.putExtra("address1", addr);
				itent.putExtra("address2", addr2);
				itent.putExtra("address3", info.text);
				itent.putExtra("values3", info.value);
				// onActivityResult does not look at request code 100; only the result code
				// matters.
				startActivityForResult(itent, 100);
			}  
		});
		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.show();
		
		// addr and addr2 are carried along so they can be reported even if this level turns out to
		// be empty.
		getData(value,addr, addr2);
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
	 * 获取县，没有下级时直接返回省、市
	 */
	public void getData(final String value,final String addname,
			final String addname1) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				try {

					JSONArray arr = json.getJSONArray("root");
					int len = arr.length();
					// No children under the picked region: the two names go back as "province" and
					// "city", and the queried code goes back as "address", under result code 113.
					if(len==0){
						Intent intent = new Intent();
						intent.putExtra("province", addname);
						intent.putExtra("city", addname1);
						intent.putExtra("address", value);
						pd.dismiss();
						setResult(113, intent);
						finish();
					}else{
						
						for(int i=0;i<len;i++){
							PCCAdressInfo info = new PCCAdressInfo();
							JSONObject obj = arr.getJSONObject(i);
							info.text = obj.getString("text");
							info.value = obj.getString("value");
							
							data.add(info);
							adapter.notifyDataSetChanged();
						}
						pd.dismiss();
					}
				} catch (Exception e) {
					// Reached if "root" or a row's "text" or "value" is missing; rows already
					// appended remain visible.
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
				"http://www.address-service.example/usebean/address_find.jsp?code="+value, null, listener,
				errorListener);
		// Tagging the request with this activity lets onDestroy cancel it through
		// RequestManager.cancelAll(this).
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// PCCAddress4Activity ends only with 114 or 115, so those are the codes relayed. Anything
		// else, such as a back press, keeps this list open so another row can be chosen.
		if (resultCode == 114) {
			setResult(114, data);
			finish();
		}else if (resultCode == 115) {
			setResult(115, data);
			finish();
		}
		
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels any lookup still queued under this activity's tag, so no callback touches the
		// finished screen.
		RequestManager.cancelAll(this);
	}
}
