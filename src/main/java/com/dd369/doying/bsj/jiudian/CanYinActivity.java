/*
 * Shows the shops of one category as a list and opens a detail screen for the shop the user taps.
 * The category arrives as the "bsjtype" extra and goes into getListData, which sends a Volley
 * request. The Gson-parsed reply replaces the data field, and the anonymous adapter reads that
 * field on every call. Tapping a row saves the shop's id to shared preferences, then starts
 * CanYinProActivity with the whole BSJShopinfo.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BSJListShopinfo;
import com.dd369.doying.domain.BSJShopinfo;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class CanYinActivity extends Activity {

	private ListView list;
	/**
	 * Backing list for the adapter. It starts empty, so no rows show until a successful reply
	 * replaces the whole list; nothing is ever appended to it.
	 */
	private ArrayList<BSJShopinfo> data = new ArrayList<BSJShopinfo>();
	private ImageView person_title_return,pro_sharde;
	private TextView person_title_text;
	private SharedPreferences sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_canyin);
		// Category value from the screen that launched this one; getListData concatenates it into
		// the query string as is.
		String id=getIntent().getStringExtra("bsjtype");
		list=(ListView) findViewById(R.id.list_canyin);
		person_title_text=(TextView)findViewById(R.id.person_title_text);
		person_title_return=(ImageView)findViewById(R.id.person_title_return);
		pro_sharde=(ImageView)findViewById(R.id.pro_sharde);
		pro_sharde.setVisibility(View.GONE);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyApplication.getInstance().addActivity(
				this);
		// The adapter field is set by its initializer before onCreate runs, so it is already
		// non-null here.
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Adapter a=parent.getAdapter();
				// getItem returns data.get(position), which is the same object the tapped row was
				// drawn from.
				BSJShopinfo inf=(BSJShopinfo) a.getItem(position);
				String ddid=inf.DUODUO_ID.trim();
				// Saves the trimmed id under key "ddid" in the "bsjddid" preferences file; commit
				// writes synchronously, so the value is stored before the next activity starts.
				sp=getSharedPreferences("bsjddid", MODE_PRIVATE);
				SharedPreferences.Editor edit=sp.edit();
				edit.putString("ddid", ddid);
				edit.commit();
				
				Intent i=new Intent(CanYinActivity.this,CanYinProActivity.class);
				// CanYinProActivity reads the selected shop from this extra
				i.putExtra("alltypes", inf);
				startActivity(i);
			}
		});
		// Sent last, after the adapter and listeners are attached, so the reply can redraw the
		// list straight away.
		getListData(id);
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		}

		protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		}
	/**
	 * Every method reads the data field at call time, so after the response listener swaps the
	 * list, notifyDataSetChanged is enough to redraw it.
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
			View v;
			ViewHolder holder;
			// A new row is inflated only when there is nothing to recycle; the ViewHolder kept in
			// the view's tag saves repeating the findViewById lookups for reused rows.
			if (convertView == null) {
				v = (View.inflate(getBaseContext(),
						R.layout.poi_list_item, null));
				holder = new ViewHolder();
				holder.bsj_listimage = (ImageView) v
						.findViewById(R.id.bsj_listimage);
				holder.bsj_dname = (TextView) v.findViewById(R.id.bsj_dname);
				holder.bsj_addr = (TextView) v.findViewById(R.id.bsj_addr);
				holder.bsj_type = (TextView) v.findViewById(R.id.bsj_type);
				v.setTag(holder);

			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			BSJShopinfo info = data.get(position);
			String name = info.SHOP_NAME.trim();
			String addr = info.ADDRESS.trim();
			String indname = info.IND_NAME.trim();
			
			holder.bsj_dname.setText(name);
			holder.bsj_addr.setText(addr);
			holder.bsj_type.setText(indname);
			

			return v;
		}
	};
	class ViewHolder {
		public ImageView bsj_listimage;
		public TextView bsj_dname;
		public TextView bsj_addr;
		public TextView bsj_type;
	}
	public void getListData(String id) {
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				BSJListShopinfo listinfo = gson.fromJson(response,
						BSJListShopinfo.class);
				String state = listinfo.STATE.trim();
				// Only state "0002" counts as success; any other state keeps the current list and
				// shows no message.
				if("0002".equals(state)){
					 data = listinfo.root;
					adapter.notifyDataSetChanged();
				}
				
				
			}
		};

		// 错误监听器
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(CanYinActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
			}
		};
		// StringRequest without a method argument is a GET; the category id is appended to the
		// query string with no encoding.
		StringRequest request = new StringRequest(
				"http://www.app-server.example/mobile/new/dyb_mobile.jsp?action=typedyb&ind_name="+id+"&indName=",
				listener, errorListener);

		RequestManager.addRequest(request, this);
	}
}
