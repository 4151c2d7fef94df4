/*
 * Shows a user's transaction records as a paged list, with a balance line above it, loaded by POST
 * requests. onCreate reads the user id from login preferences, shows a blocking progress dialog
 * and asks getEB for page 1. getEB's listener appends each page to the shared data list, which the
 * adapter renders, and advances page when a full page arrives. Scrolling to the last row when the
 * list is idle loads the next page, gated by flag and page. onResume reloads from page 1 only when
 * MyApplication.EBIFLAG has been set.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.domain.EBIInfoList;
import com.dd369.doying.domain.EBJYInfo;
import com.dd369.doying.ui.RecordPopupWindow;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class DYEBIRecods1Activity extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Page number sent by getParams; it is incremented only after a response completes a full page
	 * and reset to 1 in onResume.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server; when the total list size is not a multiple of it, no further
	 * page is requested.
	 */
	private int perPage = 20;
	private String duoid = "";
	private MyApplication app;
	private int visibleLastIndex;
	private LinearLayout top_back;
	private View loadMoreView;
	/**
	 * Load gate checked in onScrollStateChanged: set to 1 before a scroll-triggered load, and set
	 * to 10 after a full page or after a failed later page so scrolling may load again.
	 */
	private int flag = 1;
	/**
	 * Backing list for the adapter; getEB appends to it and onResume clears it before a reload.
	 */
	private ArrayList<EBJYInfo> data = new ArrayList<EBJYInfo>();
	private LinearLayout person_abi_zhuansong2;
	private ListView lv_shouzhi;
	private ProgressDialog pd;
	private String ebiPath = "content://com.dd369.provider.ebpsumprovider/ebisum";
	private TextView person_title_text;
	private TextView more_edit;
	private TextView person_money_own;
	private ListView person_money_recordlist;
	private TextView person_record_errmessage;
	private RelativeLayout person_record_error;
	private ProgressBar progress_morebar;
	private TextView person_abi_zhuansong;
	private ImageView person_money_help;
	private ImageView person_title_return;
	private ImageView person_search;
	private RecordPopupWindow menuWindow;

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder holder;
			if (convertView == null) {
				holder = new ViewHoder();
				convertView = View.inflate(getBaseContext(), R.layout.item_dybjylistview_new, null);
				holder.tv_gouwu = (TextView) convertView.findViewById(R.id.tv_gouwu);
				holder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
				holder.tv_qian = (TextView) convertView.findViewById(R.id.tv_qian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			EBJYInfo ebjyInfo = data.get(position);
			// ADD_PV is parsed as a float to pick the text color: for example "-3.5" gives -3.5 <
			// 0 and the first color, while "0" or "12" gives the second.
			String pv = ebjyInfo.ADD_PV.trim();
			//+和-的控制
			if (Float.valueOf(pv) < 0) {
				holder.tv_qian.setTextColor(0xFFFB5D7E);
			} else {
				holder.tv_qian.setTextColor(0xFF05BC26);
			}
			holder.tv_shijian.setText(ebjyInfo.ADD_TIME.trim());
			holder.tv_qian.setText(pv);
			holder.tv_gouwu.setText(ebjyInfo.ORDER_ID.trim());
			return convertView;
		}
		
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
		class ViewHoder {
			public TextView tv_qian;
			public TextView tv_shijian;
			public TextView tv_gouwu;
			public TextView dyeb_jymx;
			public TextView dyeb_time;
			public TextView dyeb_jybz;
			public TextView dyeb_jytimeout;

		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pebilist_new);
		person_money_own = (TextView) findViewById(R.id.person_money_own);
		app = (MyApplication) getApplication();
		// Cleared here so the onResume that follows onCreate does not start a second page-1 load.
		MyApplication.EBIFLAG = false;
		top_back = (LinearLayout) findViewById(R.id.top_back);

		lv_shouzhi = (ListView) findViewById(R.id.lv_shouzhi);

		person_abi_zhuansong2 = (LinearLayout) findViewById(R.id.person_abi_zhuansong2);
		person_abi_zhuansong2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SendEbiActivity1.class);
				startActivity(intent);
				
			}
		});
		
		// 活动关闭
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DYEBIRecods1Activity.this.finish();
			}
		});
		lv_shouzhi.setAdapter(adapter);
		lv_shouzhi.setOnScrollListener(this);

		// 获取多多号
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// An empty string is used when no id has been stored.
		duoid = sp.getString("DUODUO_ID", "");
		// The dialog cannot be cancelled by the user; only the response or error listeners in
		// getEB dismiss it.
		pd = Utils.getPd(DYEBIRecods1Activity.this, "正在加载中...",3);
		pd.setCancelable(false);
		pd.show(); // 加载数据

		// 获取网络数据
		getEB(duoid);
	}

	// 当前页面显示了
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (MyApplication.EBIFLAG) {
			MyApplication.EBIFLAG = false;
			// On reload the id comes from Utils.getdym instead of the login preferences used in
			// onCreate.
			duoid = Utils.getdym(getApplicationContext());
			// 加载数据
			if (pd == null) {
				pd = Utils.getPd(DYEBIRecods1Activity.this, "正在加载中...",3);
				pd.setCancelable(false);
			}
			pd.show();
			if (data != null) {
				data.clear();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			page = 1;
			getEB(duoid);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancels requests that were tagged with this activity in getEB, so their listeners do not
		// update views after the activity is destroyed.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	@Subscribe
	public void onDataChanged(DataChangedEvent event) {
		boolean flag = event.flag;

	}

	/**
	 * Builds a POST whose parameters are read when Volley calls getParams, so the request uses the
	 * page value current at that moment.
	 */
	public void getEB(final String duoduoId) {
		// 得到数据
		String url = "http://www.mall.example/mobile/new/my_index_mobile.jsp?action=e_list";
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					EBIInfoList gsonebl = gson.fromJson(response.trim(), EBIInfoList.class);
					String state = gsonebl.STATE.trim();
					// Only state "0002" is handled as success; any other state shows the server's
					// MESSAGE text.
					if (!"0002".equals(state)) {
						Toast.makeText(getBaseContext(), gsonebl.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
					} else {
						String jlPq = gsonebl.LPQ_RECORD.trim();
						person_money_own.setText(jlPq);
						ArrayList<EBJYInfo> data1 = gsonebl.root;
						// New records are appended, so data holds every page loaded so far.
						data.addAll(data1);
						// 加载结束
						if (data.size() == 0) {
							Toast.makeText(getBaseContext(), "没有相关交易记录", Toast.LENGTH_SHORT).show();

						} else {
							// Example with perPage 20: a first page of 12 records gives 12 < 20,
							// so page stays 1 and scrolling never loads more. A page of 20 gives
							// 20 % 20 == 0, so flag becomes 10 and page becomes 2. A later page of
							// 7 gives 47, which falls to the last branch. An empty later page
							// leaves the total at 40, but data1 is empty, so it also ends loading.
							if (data.size() < perPage) {
								// 提示没有更多内容
								pd.dismiss();
								Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();

								adapter.notifyDataSetChanged();
								return;
							} else if (data.size() % perPage == 0 && data1.size() > 0) {
								flag = 10;
								page++;
								adapter.notifyDataSetChanged();
							} else {
								pd.dismiss();
								adapter.notifyDataSetChanged();

								Toast.makeText(getBaseContext(), "数据已经加载完", Toast.LENGTH_SHORT).show();
								return;
							}
						}

					}
					// Reached after a non-success state, after an empty result, and after a full
					// page.
					pd.dismiss();

				} catch (Exception e) {
					// 加载结束
					pd.dismiss();
					// Any parsing failure ends up here. On a later page, flag is set to 10 so the
					// user can retry by scrolling again.
					if (page == 1) {
						Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();

					} else {
						flag = 10;
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				if (page == 1) {
					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
					// A first-page connection failure also disables the button that opens
					// SendEbiActivity1.
					person_abi_zhuansong2.setEnabled(false);
				} else {
					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
					flag = 10;
				}
			}
		};
		StringRequest stringRequest = new StringRequest(Method.POST, url, listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", duoduoId);
				map.put("page", page + "");
				map.put("perPage", perPage + "");
				return map;
			}

		};
		RequestManager.addRequest(stringRequest, this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling has stopped on the last row, the total is a whole number of
		// pages, and page != 1. That page check means at least one full page has already arrived,
		// and flag rules out a load that is already in flight.
		if (scrollState == SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount() - 1 && (data.size() % perPage == 0) && page != 1 && flag != 1 && flag != 2) {
			// 判断网络链接
			if (!Utils.ischeckConnection(DYEBIRecods1Activity.this)) {
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Setting flag to 1 before the request blocks repeated scroll events from sending
				// duplicate requests until the listener sets flag back to 10.
				flag = 1;
				getEB(duoid);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Index of the last visible row. For example, firstVisibleItem 15 with 6 visible rows
		// gives 20, which matches getCount() - 1 when the list holds 21 rows.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
		}

	};
}
