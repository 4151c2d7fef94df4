/*
 * Shows the shops listed under a group id passed in the starting Intent, and opens a shop's page
 * when a row is tapped. onCreate wires the views, binds the anonymous adapter to the list and
 * calls getShopList. getShopList sends a Volley string request tagged with this activity, and its
 * listener parses the JSON with Gson and replaces the shared data list that the adapter reads. The
 * hint text serves as a loading indicator and, after a failure, as a retry button. Requests tagged
 * with this activity are cancelled in onDestroy.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.ShopChildInfo;
import com.dd369.doying.domain.ShopListInfo;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class ShopListActivity extends Activity {
	private ImageView person_title_return;
	private ImageView pro_sharde;
	private TextView person_title_text;
	private ListView product_list;
	private TextView child_tishi;
	/**
	 * Backing list for both the adapter and the row click handler; it starts empty, so no rows
	 * show until a reply arrives, and a good reply replaces it rather than adding to it.
	 */
	private ArrayList<ShopChildInfo> data=new ArrayList<ShopChildInfo>();
	/**
	 * Value of the "rn" extra, copied into IND_ID of every shop opened from this list.
	 */
	private String rn="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopchild_list);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_title_text.setText("集团旗下商家");
		pro_sharde.setVisibility(View.GONE);
		product_list=(ListView)findViewById(R.id.product_list);
		child_tishi=(TextView)findViewById(R.id.child_tishi);
		final Intent itent=getIntent();
		final String ddid=itent.getStringExtra("duoduoId");
		rn=itent.getStringExtra("rn");
		person_title_return.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter is bound before the first request, so the notifyDataSetChanged in the
		// response listener redraws this list.
		product_list.setAdapter(adapter);
		product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int number,
					long id) {
				// The row position equals the index in data, because the adapter maps each
				// position straight to data.get(position).
				ShopChildInfo cid=data.get(number);
				Intent shopIntent=new Intent(ShopListActivity.this, BsjIndexActivity.class);
				// Only the fields the shop screen needs are copied into a new BSJShopinfo, which
				// is passed as the "alltypes" extra.
				BSJShopinfo businessinfo=new BSJShopinfo();
				businessinfo.SHOP_NAME=cid.SHOP_NAME;
				businessinfo.DUODUO_ID=cid.DUODUO_ID;
				businessinfo.ADDRESS=cid.ADDRESS;
				businessinfo.CITY=cid.CITY;
				businessinfo.IND_ID=rn;
				businessinfo.SHOP_ID=cid.SHOP_ID;
				shopIntent.putExtra("alltypes", businessinfo);
				startActivity(shopIntent);
			}
		});
		getShopList(ddid);
		// tapping the hint retries the request
		child_tishi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getShopList(ddid);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below so the analytics agent can track time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	public void getShopList(final String ddid){
		// The hint is shown as a loading message and disabled, so taps cannot start another
		// request while this one is pending; only the failure paths enable it again.
		child_tishi.setText("正在加载...");
		child_tishi.setVisibility(View.VISIBLE);
		child_tishi.setEnabled(false);
		Response.Listener<String> listener=new Response.Listener<String>() {

			@Override
			public void onResponse(String str) {
				try {
					Gson gson=new Gson();
					ShopListInfo shopf=gson.fromJson(str, ShopListInfo.class);
					String state=shopf.STATE.trim();
					// Only state "0002" replaces the list; any other state keeps the current rows
					// and shows the server's MESSAGE in a toast, and the hint is hidden in both
					// cases.
					if ("0002".equals(state)) {
						data=shopf.root;
					}else{
						Toast.makeText(getApplicationContext(), shopf.MESSAGE, Toast.LENGTH_SHORT).show();
					}
					child_tishi.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					child_tishi.setEnabled(true);
	    			child_tishi.setText("获取数据异常,点击重试");
				}
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				child_tishi.setEnabled(true);
    			child_tishi.setText("连接服务异常,点击重试");
			}
		};
		StringBuilder temURL = new StringBuilder("http://www.shop-service.example/mobile/new/");
		temURL.append("dyb_mobile.jsp?action=mydyb&single=groupList&duoduoId=").append(ddid);
		StringRequest stringRequest=new StringRequest(temURL.toString(), listener, errorListener);

		// Tagging the request with this activity lets onDestroy cancel it.
		RequestManager.addRequest(stringRequest, this);
	}
	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy keeps pending replies from reaching the views of a
		// finished activity.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}
	private BaseAdapter adapter=new BaseAdapter() {
		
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
		public View getView(int position, View view, ViewGroup parent) {
			HolderView holderView;
			// A new row is inflated and its three TextViews cached in a HolderView tag only when
			// no recycled view is passed in; otherwise the cached holder is reused.
			if (view==null) {
				view=View.inflate(getApplicationContext(), R.layout.item_shopchild, null);
				holderView=new HolderView();
				holderView.shopName=(TextView)view.findViewById(R.id.shop_child_name);
				holderView.mobile=(TextView)view.findViewById(R.id.shop_child_telephone);
				holderView.address=(TextView)view.findViewById(R.id.shop_child_address);
				view.setTag(holderView);
			}else {
				holderView=(HolderView)view.getTag();
			}
			ShopChildInfo spinfo=data.get(position);
			String address=spinfo.ADDRESS.trim();
			String mobile=spinfo.MOBILE.trim();
			String shopName=spinfo.SHOP_NAME.trim();
			holderView.shopName.setText(shopName);
			holderView.mobile.setText(mobile);
			holderView.address.setText(address);
			return view;
		}
	};
	/**
	 * Holds one row's TextViews so each inflated row calls findViewById only once.
	 */
	class HolderView{
		public TextView shopName;
		public TextView mobile;
		public TextView address;
		
	}
}
