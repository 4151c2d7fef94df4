/*
 * Lists the news items of one menu and opens one of them on tap. onCreate builds two GET URLs from
 * the same "message" extra and calls getDates, which queues both Volley requests at once. getDate
 * appends each parsed "root" element to Listroots, the list the anonymous adapter reads for its
 * count, items and rows. getDateTitle puts the menu name in the title bar. Both callbacks dismiss
 * the shared `pd`, so whichever finishes first hides it. A tapped row starts HomeNewMessage with
 * that item's ID as its "message" extra.
 */
package com.dd369.doying.bsj.liren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dd369.doying.domain.HomeNewMessageListRoot;
import com.dd369.doying.domain.HomeNewMessageListTitleRoot;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeNewMessageList extends Activity  {
	/**
	 * The adapter's backing list; it only grows, in the order the server returns elements.
	 */
	private ArrayList<HomeNewMessageListRoot> Listroots=new ArrayList<HomeNewMessageListRoot>();
	private ListView homenewmessagelists;
	private ImageView person_title_return;
	private ProgressDialog pd;
	private TextView person_title_text;
	private ImageView pro_sharde;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homenewmessagelist);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		pro_sharde = (ImageView) findViewById(R.id.pro_sharde);
		// The share icon is hidden, as on the detail screen.
		pro_sharde.setVisibility(View.GONE);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		
		homenewmessagelists = (ListView) findViewById(R.id.homenewmessagelists);
		// The adapter field is set when the object is constructed, so it already exists here,
		// before any data arrives.
		homenewmessagelists.setAdapter(adapter);
		String string = getIntent().getStringExtra("message");		
		String url="http://www.newsportal.example/portalmobile/new/news_mobile.jsp?action=list&duoduoId=264425&menuId="+string;
		// Uses the same menuId as the list URL, with action=menuInfo.
		String urlTitle="http://www.newsportal.example/portalmobile/new/news_mobile.jsp?action=menuInfo&duoduoId=264425&menuId="+string;

		pd = Utils.getPd(this, "请稍后...", 3);
		pd.show();
		getDates(url,urlTitle);
		
		
		
		
		
		homenewmessagelists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The ListView has no header rows, so position indexes Listroots directly through
				// getItem.
				Adapter adapter = parent.getAdapter();
				HomeNewMessageListRoot root=(HomeNewMessageListRoot) adapter.getItem(position);
				Intent intent=new Intent(HomeNewMessageList.this, HomeNewMessage.class);
				// This ID becomes the contId query value in HomeNewMessage's URL.
				intent.putExtra("message", root.ID);
				startActivity(intent);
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

	private void getDates(String url, String urlTitle) {
		// Both requests run asynchronously, so calling them in this order does not fix the order
		// of their responses.
		getDate(url);
		getDateTitle(urlTitle);
		
	}
    // 标题
	private void getDateTitle(String urlTitle) {
		Response.Listener<JSONObject> listener= new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					String state = jsonObject.getString("STATE").trim();
					if ("0002".equals(state)) {
						// Only the first element is read; an empty array throws and goes to the
						// catch toast.
						JSONObject root= jsonObject.getJSONArray("root").getJSONObject(0);
						HomeNewMessageListTitleRoot roots=new HomeNewMessageListTitleRoot();
						roots.ID = root.getString("ID").trim();
						roots.DESCRIPTION = root.getString("DESCRIPTION").trim();
						roots.SETNUM = root.getString("SETNUM").trim();
						roots.MENU_ALIAS = root.getString("MENU_ALIAS").trim();
						roots.MENU_URL = root.getString("MENU_URL").trim();
						roots.MENU_NAME = root.getString("MENU_NAME").trim();
						// MENU_NAME is the only field shown; the others are parsed but not read in
						// this code.
						person_title_text.setText(roots.MENU_NAME);
					}
					
					// The shared dialog may be dismissed here while the list request is still
					// loading.
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(HomeNewMessageList.this, "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
					
				}
				
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(HomeNewMessageList.this, "连接服务失败", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				
			}
		};
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, urlTitle, null, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(60*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(request, this);
	}



	private void getDate(String url) {
		Response.Listener<JSONObject> listener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					
					String state = jsonObject.getString("STATE").trim();
					if ("0002".equals(state)) {
						// For example, three elements give three list entries and three adapter
						// refreshes.
						JSONArray roots = jsonObject.getJSONArray("root");
						int length = roots.length();
						for (int i = 0; i < length; i++) {
							JSONObject root= roots.getJSONObject(i);
							HomeNewMessageListRoot listroot=new HomeNewMessageListRoot();
						listroot.SUMMARY = root.getString("SUMMARY").trim();
						listroot.RN = root.getString("RN").trim();
						listroot.AUTHOR = root.getString("AUTHOR").trim();
						listroot.DUODUO_ID = root.getString("DUODUO_ID").trim();
						listroot.MENU_ID = root.getString("MENU_ID").trim();
						listroot.INFOKEY = root.getString("INFOKEY").trim();
						listroot.TITLE = root.getString("TITLE").trim();
						listroot.PIC_URL2 = root.getString("PIC_URL2").trim();
						listroot.ID = root.getString("ID").trim();
						listroot.MODEL_TYPE = root.getString("MODEL_TYPE").trim();
						listroot.CREATE_TIME= root.getString("CREATE_TIME").trim();
						listroot.PIC_URL = root.getString("PIC_URL").trim();
						listroot.UPDATE_TIME = root.getString("UPDATE_TIME").trim();
						listroot.CONTENT = root.getString("CONTENT").trim();
						// If element i lacks a key, the throw leaves elements 0 to i-1 in the list
						// and visible, and the toast is still shown.
						Listroots.add(listroot);
						// Called inside the loop, so the ListView is refreshed once per added
						// element.
						adapter.notifyDataSetChanged();
					}
				}
				
				
				
				// A STATE other than "0002" only dismisses the dialog, with no toast and an
				// unchanged list.
				pd.dismiss();
					
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
					Toast.makeText(HomeNewMessageList.this, "数据获取失败，请重试", Toast.LENGTH_SHORT).show();
					
				}
				
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				
				Toast.makeText(HomeNewMessageList.this, "连接服务失败", Toast.LENGTH_SHORT).show();
				pd.dismiss();
				
			}
		};
		JsonObjectRequest request=new JsonObjectRequest(Request.Method.GET, url, null, listener, errorListener);
		request.setRetryPolicy(new DefaultRetryPolicy(60*1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(request, this);
		
	}


	private BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, since items have no separate numeric key.
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			return Listroots.get(position);
		}
		
		@Override
		public int getCount() {
			return Listroots.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			// A new row is inflated only when there is no recycled view; its holder is kept in the
			// tag so later reuse skips findViewById.
			if (convertView==null) {
				holder=new ViewHolder();
				view=View.inflate(getBaseContext(), R.layout.item_homenewmessagelist, null);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
				
			}else {
				view=convertView;
				holder=(ViewHolder) view.getTag();
			}
			
			HomeNewMessageListRoot root=Listroots.get(position);
			holder.title.setText(root.TITLE);
			// UPDATE_TIME is shown as the trimmed server string, without formatting.
			holder.time.setText(root.UPDATE_TIME);
			
			
			return view;
		}
		class ViewHolder {
			public TextView title;
			public TextView time;
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests that RequestManager holds under this activity, the same object
		// passed to each addRequest call.
		RequestManager.cancelAll(this);
	}

}
