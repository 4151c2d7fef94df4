/*
 * Shows the signed-in customer's saved delivery addresses in a list, loaded as JSON from the
 * address service using the customer ID stored in the "loginInfo" preferences. onCreate wires the
 * views, shows the progress dialog and calls getData, which appends parsed entries to the shared
 * data list that the anonymous adapter renders. Tapping "add" or an entry opens another screen for
 * a result. onActivityResult clears the list and fetches it again when the result code is 200, 150
 * or 160. onDestroy cancels pending requests tagged with this activity.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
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

/**
 * 地址管理
 * 
 * @ClassName:AddressActivity
 */
public class AddressActivity extends Activity {

	private ListView addlist;			//列表控件
	private TextView address_add; 		//添加地址的TextView
	/**
	 * Created once in onCreate, shown before every fetch and dismissed in each success,
	 * parse-failure and error path.
	 */
	private ProgressDialog pd;			//加载等待框
	private TextView person_title_text; //Action Bar上的title
	private ImageView pro_sharde;		//分享按钮－此页面不需要
	private ImageView address_back; 	//返回键
	/**
	 * Shared by the adapter and getData; getData only appends, so callers clear it before
	 * refetching to avoid duplicate rows.
	 */
	private ArrayList<AddressInfo> data = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		setContentView(R.layout.activity_address);

		addlist = (ListView) findViewById(R.id.addlist);
		address_add = (TextView) findViewById(R.id.address_add);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		address_back = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		// The title bar layout includes a share icon, which is hidden on this screen.
		pro_sharde.setVisibility(View.GONE);
		person_title_text.setText("收货地址管理");

		// 推送消息
		PushAgent mPush = PushAgent.getInstance(this);
		mPush.onAppStart();

		addlist.setAdapter(adapter);

		address_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		address_add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressActivity.this,
						AddAddressActivity.class);
				// Request code 200; onActivityResult never checks request codes and reacts only to
				// the result code.
				startActivityForResult(intent, 200);
			}
		});

		// 获取数据
		SharedPreferences sp = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// Falls back to an empty string when no login is stored, and the request is still sent
		// with an empty customerId.
		String CUSTOMER_ID = sp.getString("CUSTOMER_ID", "");
		String url = "http://www.mall-service.example/mobile/new/address_index_mobile.jsp?action=list&customerId="
				+ CUSTOMER_ID;

		// The dialog must exist before getData runs, since both of its listeners call
		// pd.dismiss().
		pd = Utils.getPd(AddressActivity.this, "正在加载中...", 3);
		pd.show();
		getData(url);
		
		addlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the item through the adapter, so the position maps directly into data.
				Adapter adpt = parent.getAdapter();
				AddressInfo  info = (AddressInfo)adpt.getItem(position);
				Intent intent = new Intent(AddressActivity.this,AddressDirActivity.class);
				intent.putExtra("addressinfo", info);
				// Request code 201; the detail screen's result code (150 or 160) decides which
				// refresh message appears.
				startActivityForResult(intent, 201);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the Umeng analytics session covers only the time
		// this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			// Positions serve as IDs because the rows have no stable IDs.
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
			ViewHolder holder;
			// Inflates a row and caches its three TextViews only for a new view; a recycled view
			// reuses the holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_addlistview, null);
				holder.add_username = (TextView) convertView
						.findViewById(R.id.add_username);
				holder.add_ssq = (TextView) convertView
						.findViewById(R.id.add_ssq);
				holder.add_xxdz = (TextView) convertView
						.findViewById(R.id.add_xxdz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AddressInfo info = data.get(position);

			// 添加数据
			holder.add_username.setText(info.CUS_NAME);
			// The parts are joined with no separator, so "A", "B" and "C" display as "ABC".
			holder.add_ssq.setText(info.PROVINCE + info.CITY + info.DISTRICT);
			holder.add_xxdz.setText(info.ADDRESS);
			return convertView;
		}

		class ViewHolder {
			public TextView add_username;
			public TextView add_ssq;
			public TextView add_xxdz;
		}

	};

	/**
	 * 网络获取数据：收货地址数据
	 */
	public void getData(String url) {
		// Volley delivers this on the main thread, so it can touch the data list, the adapter and
		// the toasts directly.
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {

				try {
					String STATE = json.getString("STATE").trim();
					String MESSAGE = json.getString("MESSAGE").trim();
					// Only STATE "0002" counts as success; any other state shows the server's
					// MESSAGE. A missing STATE or MESSAGE key throws JSONException, which the
					// catch below handles.
					if ("0002".equals(STATE)) {
						JSONArray root = json.getJSONArray("root"); // 获取地址列表
						int size = root.length();
						for (int i = 0; i < size; i++) {
							JSONObject o = root.getJSONObject(i);
							AddressInfo info = new AddressInfo();
							info.CODE = o.getString("CODE");
							info.MOBILE = o.getString("MOBILE");
							info.RN = o.getString("RN");
							info.CUS_NAME = o.getString("CUS_NAME");
							info.ADDRESS = o.getString("ADDRESS");
							info.CITY = o.getString("CITY");
							info.PROVINCE = o.getString("PROVINCE");
							info.IN_DATE = o.getString("IN_DATE");
							info.CUSTOMER_ID = o.getString("CUSTOMER_ID");
							info.ID = o.getString("ID");
							info.POST = o.getString("POST");
							info.DISTRICT = o.getString("DISTRICT");
							// getString throws if any of the twelve keys is missing, which stops
							// the loop; entries added before that stay in the list.
							data.add(info);
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(getBaseContext(), MESSAGE,
								Toast.LENGTH_LONG).show();
					}
					// Runs after both branches, so an empty result shows the notice whether the
					// request succeeded or not.
					if (data.size() < 1) {
						Toast.makeText(getBaseContext(), "没有收货地址",
								Toast.LENGTH_LONG).show();
						// The image is created only once; later refreshes find the existing empty
						// view and add nothing to the parent.
						if (addlist.getEmptyView() == null) {
							ImageView view = new ImageView(getBaseContext());
							view.setImageDrawable(getResources().getDrawable(
									R.drawable.empty_img));
							((ViewGroup) addlist.getParent()).addView(view);
							addlist.setEmptyView(view);
						}
					}
					pd.dismiss();
				} catch (JSONException e1) {
					pd.dismiss();
					e1.printStackTrace();
					Toast.makeText(getBaseContext(), "数据获取异常，请重试",
							Toast.LENGTH_LONG).show();
				}

			}
		};

		// Covers connection failures and HTTP error responses; no list update happens here.
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_LONG).show();
				pd.dismiss();
			}
		};
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
				url, null, listener, errorListener);
		// Tagged with this activity so that cancelAll in onDestroy can find it.
		RequestManager.addRequest(request, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Result 200 refreshes without a message, 150 shows "deleted" and 160 shows "modified"
		// before the same clear-and-refetch. Other codes, such as a plain back press, leave the
		// list as it is.
		if(resultCode == 200){
			// this.data is needed because the Intent parameter shadows the field.
			this.data.clear();
			adapter.notifyDataSetChanged();
			// 获取数据
			SharedPreferences sp = getSharedPreferences("loginInfo",
					Context.MODE_PRIVATE);
			String CUSTOMER_ID = sp.getString("CUSTOMER_ID", "");
			String url = "http://www.mall-service.example/mobile/new/address_index_mobile.jsp?action=list&customerId="
					+ CUSTOMER_ID;
			pd.show();
			getData(url);
		}else{
			if(resultCode == 150){
				Toast.makeText(getBaseContext(), "删除成功", Toast.LENGTH_SHORT).show();
				
				this.data.clear();
				adapter.notifyDataSetChanged();
				// 获取数据
				SharedPreferences sp = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE);
				String CUSTOMER_ID = sp.getString("CUSTOMER_ID", "");
				String url = "http://www.mall-service.example/mobile/new/address_index_mobile.jsp?action=list&customerId="
						+ CUSTOMER_ID;
				pd.show();
				getData(url);
			}
			if(resultCode == 160){
				Toast.makeText(getBaseContext(), "修改成功", Toast.LENGTH_SHORT).show();
				
				this.data.clear();
				adapter.notifyDataSetChanged();
				// 获取数据
				SharedPreferences sp = getSharedPreferences("loginInfo",
						Context.MODE_PRIVATE);
				String CUSTOMER_ID = sp.getString("CUSTOMER_ID", "");
				String url = "http://www.mall-service.example/mobile/new/address_index_mobile.jsp?action=list&customerId="
						+ CUSTOMER_ID;
				pd.show();
				getData(url);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops late responses from reaching listeners that use this activity's
		// dialog and views.
		RequestManager.cancelAll(this);
	}
}
