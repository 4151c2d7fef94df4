/*
 * Shows a paged list of shops for one category, fetched as JSON through Volley, parsed with Gson
 * and appended to a shared list that backs the ListView adapter. onCreate reads the category id
 * and title from the launching Intent and schedules the first request. Scrolling to the last row
 * while the list is idle asks for the next page, guarded by the flag field and by comparing the
 * list size with the server's total. Picking a category in a dialog returns a result code that
 * clears the list, resets paging and fetches again. Tapping a row opens a detail screen, or a
 * separate screen for one particular shop id.
 */
package com.dd369.doying.bsj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.bsj.liren.FSZBActivity;
import com.dd369.doying.domain.BSJListShopinfo;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

public class BSJListActivity extends Activity implements OnScrollListener {
	private ImageView person_title_return;
	private TextView bjs_titltfx_name;
	private Button category, area;
	private FrameLayout net_conn_err;
	private ProgressBar ebq_progress;
	private ListView bsj_listView;
	private Button loading_error_but;

	/**
	 * Index of the last row on screen, kept current by onScroll and read by onScrollStateChanged
	 * to detect that the user reached the bottom.
	 */
	private int visibleLastIndex;
	/**
	 * Every loaded shop across all fetched pages; the adapter and the click listener both index
	 * into it by position.
	 */
	private ArrayList<BSJShopinfo> data = new ArrayList<BSJShopinfo>();
	private String bsjtype = "";
	/**
	 * Total record count reported by the server, used to tell whether more pages remain.
	 */
	private int counts = 0;
	private AdapterView.OnItemClickListener itemlisten = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			BSJShopinfo info = data.get(position);
			info.IND_NAME.trim();
			String did = info.DUODUO_ID.trim();
			// One specific DUODUO_ID opens FSZBActivity without extras; every other shop goes to
			// BsjIndexActivity with the whole shop object passed as the "alltypes" extra.
			if ("264425".equals(did)) {
				Intent intent = new Intent(getApplicationContext(),FSZBActivity.class);
				startActivity(intent);
			} else {
				Intent detailIntent = new Intent(BSJListActivity.this,BsjIndexActivity.class);
				detailIntent.putExtra("alltypes", info);
				startActivity(detailIntent);
			}

		}
	};
	// 网络图片显示
	private BitmapUtils bitUtil;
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
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated and its child views cached in a ViewHolder
			// tag only when no view is handed back for reuse.
			if (contentView == null) {
				contentView = View.inflate(getBaseContext(),
						R.layout.index_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.bsj_listimage = (ImageView) contentView
						.findViewById(R.id.bsj_listimage);
				viewHolder.bsj_dname = (TextView) contentView
						.findViewById(R.id.bsj_dname);
				viewHolder.bsj_addr = (TextView) contentView
						.findViewById(R.id.bsj_addr);
				viewHolder.bsj_type = (TextView) contentView
						.findViewById(R.id.bsj_type);
				contentView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) contentView.getTag();
			}
			BSJShopinfo info = data.get(position);
			String name = info.SHOP_NAME.trim();
			String addr = info.ADDRESS.trim();
			String indname = info.IND_NAME.trim();
			String pic = info.FILEPATH == null ? null : info.FILEPATH.trim();
			viewHolder.bsj_dname.setText(name);
			viewHolder.bsj_addr.setText(addr);
			viewHolder.bsj_type.setText(indname);
			if (pic != null) {
				// A server path beginning with "/" is relative, so it is prefixed with the site's
				// base URL; a null path is passed on to display unchanged.
				if (pic.startsWith("/")) {
					pic = "http://www.dd369.com" + pic;
				}
			}
			bitUtil.display(viewHolder.bsj_listimage, pic);
			return contentView;
		}
	};
	/**
	 * Guard against overlapping page loads: onScrollStateChanged starts a load only when this is
	 * neither 1 nor 2, sets it to 1 while the request runs, and response handlers set it to 10.
	 */
	private int flag = 1;
	private int perPage = 12;
	/**
	 * Number of the next page to request; starts at 1 and advances only after a successful page
	 * that still leaves records to fetch.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsjlist);
		MyApplication.getInstance().addActivity(this);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		bjs_titltfx_name = (TextView) findViewById(R.id.bjs_titltfx_name);
		category = (Button) findViewById(R.id.category);
		area = (Button) findViewById(R.id.area);

		net_conn_err = (FrameLayout) findViewById(R.id.net_conn_err);
		ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);
		bsj_listView = (ListView) findViewById(R.id.bsj_listView);

		loading_error_but = (Button) findViewById(R.id.loading_error_but);

		bitUtil = new BitmapUtils(getApplicationContext());

		Intent intent = getIntent();
		bsjtype = intent.getStringExtra("bsjtype");
		String titlename = intent.getStringExtra("name");
		bjs_titltfx_name.setText(titlename);
		category.setText(titlename);
		area.setText("所有");

		bsj_listView.setDividerHeight(0);
		bsj_listView.setAdapter(adapter);

		bsj_listView.setOnScrollListener(this);
		bsj_listView.setOnItemClickListener(itemlisten);

		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loading_error_but.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry restarts from the first page, but only when a connection check passes;
				// otherwise the error overlay stays and a toast is shown.
				page = 1;
				boolean flag = Utils.ischeckConnection(getBaseContext());
				if (flag) {
					ebq_progress.setVisibility(View.VISIBLE);
					getbsjData(bsjtype);
					net_conn_err.setVisibility(View.GONE);
				} else {
					ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				}
			}
		});

		category.setOnClickListener(categoryListener);

		ebq_progress.setVisibility(View.VISIBLE);

		// Posting with a 1 ms delay runs the first fetch on the main looper after onCreate returns
		// rather than inside it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				getbsjData(bsjtype);
			}
		}, 1L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports this screen's session to the Umeng analytics agent; onPause must be paired with
		// it.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Builds the page URL from the category id, page and perPage, and queues a string request
	 * tagged with this activity so cancelAll(this) can drop it later.
	 */
	public void getbsjData(final String id) {
		Listener<String> listener = new Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson = new Gson();
					BSJListShopinfo listinfo = gson.fromJson(response,
							BSJListShopinfo.class);
					String state = listinfo.STATE.trim();
					// Only state "0002" is treated as success; any other state shows the server's
					// MESSAGE. Any parse failure or missing field falls into the catch and shows a
					// generic failure toast.
					if ("0002".equals(state)) {
						ArrayList<BSJShopinfo> temp = listinfo.root;
						counts = listinfo.TOTALNUM;
						data.addAll(temp);
						adapter.notifyDataSetChanged();
						// Example with perPage 12 and TOTALNUM 30: the first page leaves 12 rows,
						// which is neither below 12 nor equal to 30, so page becomes 2; the second
						// gives 24 and page 3; the third gives 30, equals counts, and returns
						// without incrementing.
						if (data.size() < perPage) {
							Toast.makeText(getBaseContext(), "只有一页记录",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							// Both early returns skip the flag = 10 assignment below, leaving flag
							// at whatever it held before the response.
							return;
						} else if (data.size() == counts) {
							Toast.makeText(getBaseContext(), "数据已加载完",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						} else {
							page++;
						}
					} else {
						String message = listinfo.MESSAGE.trim();
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "获取数据失败",
							Toast.LENGTH_SHORT).show();
					ebq_progress.setVisibility(View.GONE);
					flag = 10;
				}

			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The full-screen error overlay appears only while page is still 1, meaning no
				// page has succeeded yet; later failures only show a toast.
				if (page == 1) {
					net_conn_err.setVisibility(View.VISIBLE);
				}
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT)
						.show();
				flag = 10;
			}
		};
		String url = "http://www.dd369.com/dd369mobile/new/dyb_mobile.jsp?action=typedyb&ind_name="
				+ id + "&page=" + page + "&perPage=" + perPage;
		StringRequest stringRequest = new StringRequest(url, listener,
				errorListener);
		RequestManager.addRequest(stringRequest, this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling has stopped with the last adapter row visible, records
		// remain, at least one page has succeeded (page is no longer 1) and no load is in
		// progress.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount() - 1) {
			if (data.size() < counts) {
				if (page != 1) {
					if (flag != 1 && flag != 2) {
						// This local boolean shadows the field, which is why the field is assigned
						// through this.flag below.
						boolean flag = Utils.ischeckConnection(this);
						if (!flag) {
							Toast.makeText(getBaseContext(), "连接服务异常",
									Toast.LENGTH_SHORT).show();
							return;
						}
						this.flag = 1;
						Toast.makeText(getBaseContext(), "正在加载",
								Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getbsjData(bsjtype);
							}
						}, 1L);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 5 and 8 visible rows give last index 12, which triggers
		// loading when the adapter holds 13 rows.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	OnClickListener categoryListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(BSJListActivity.this,
					BSJFlDialogActivity.class);
			// The category dialog's chosen item comes back as the result code in onActivityResult;
			// the request code is not checked there.
			startActivityForResult(intent, 0x840);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 equals Activity.RESULT_CANCELED, so a dialog closed without setting a
		// result also takes this branch. Each branch for codes 0 to 9 sets the title, cancels
		// pending requests, clears the list, resets page and counts, and fetches with that
		// category's id; the codes do not map to ids in order, for example 7 sends "10" and 8
		// sends "9".
		if (resultCode == 0) {
			bjs_titltfx_name.setText("美容美体");
			category.setText("美容美体");
			RequestManager.cancelAll(this);
			this.data.clear();
			page = 1;
			adapter.notifyDataSetChanged();
			bsjtype = "2";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 1) {
			bjs_titltfx_name.setText("餐饮美食");
			category.setText("餐饮美食");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "3";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 2) {
			bjs_titltfx_name.setText("酒店旅游");
			category.setText("酒店旅游");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "4";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 3) {
			bjs_titltfx_name.setText("休闲生活");
			category.setText("休闲生活");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "5";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 4) {
			bjs_titltfx_name.setText("保健养生");
			category.setText("保健养生");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "6";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 5) {
			bjs_titltfx_name.setText("快乐购物");
			category.setText("快乐购物");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "7";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 6) {
			bjs_titltfx_name.setText("保险理财");
			category.setText("保险理财");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "8";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 7) {
			bjs_titltfx_name.setText("生活服务");
			category.setText("生活服务");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "10";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 8) {
			bjs_titltfx_name.setText("学习进修");
			category.setText("学习进修");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "9";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 9) {
			bjs_titltfx_name.setText("其他");
			category.setText("其他");
			RequestManager.cancelAll(this);
			this.data.clear();
			adapter.notifyDataSetChanged();
			page = 1;
			bsjtype = "1";
			counts = 0;
			getbsjData(bsjtype);
		} else if (resultCode == 10) {
			Toast.makeText(getBaseContext(), "resultCode:" + resultCode,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still queued for this activity so its listeners do not touch views
		// after destruction.
		RequestManager.cancelAll(this);
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	class ViewHolder {
		public ImageView bsj_listimage;
		public TextView bsj_dname;
		public TextView bsj_addr;
		public TextView bsj_type;
	}
}
