/*
 * Shows a signed-in user's transaction records for a chosen date range and state, fetched one page
 * at a time from the server. The start and end fields are filled by a date picker that returns its
 * result to onActivityResult, and the spinner sets the state filter. The find button resets paging
 * and calls getAB, whose Volley callbacks parse the JSON, append rows to data and decide whether
 * the load-more footer stays. onScroll and onScrollStateChanged then call getAB again for the next
 * page. All of these share page, flag and data, so they must stay in step.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.calendar.DateWidget;
import com.dd369.doying.domain.ABJYInfo;
import com.dd369.doying.domain.ABListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class ABEFindActivity extends Activity implements OnScrollListener {

	private TextView abe_starttimec, abe_endtimec, abe_findgo; // 查询取单
	private Spinner abe_spinnerstye; // 查询取单
	// 交易记录列表数据
	private int page = 1;
	/**
	 * Sent to the server and also used to detect the end of the list: a page with fewer than 20
	 * rows means there are no more.
	 */
	private int perPage = 20;
	private ArrayList<ABJYInfo> data = new ArrayList<ABJYInfo>();
	private ListView person_money_recordlist; // 交易记录
	private TextView person_record_errmessage; // 没有查询到记录
	private View loadMoreView;
	/**
	 * Counts the footer too, because it sits after the data rows; this value equals
	 * adapter.getCount() only when the load-more footer is on screen.
	 */
	private int visibleLastIndex; // 最后可见的Item的位置
	private TextView more_edit; // 加载更多
	private ProgressBar progress_morebar; // 循环图标
	/**
	 * While it is 1 a request is in flight and scrolling must not start another. It becomes 10
	 * after a full page or a failed later page, which allows the next scroll to the end to load.
	 */
	private int flag = 1; // 1:正在加载 10:可加载更多
	/**
	 * dotime and endtime are copied from the fields only when find is pressed, so later pages
	 * reuse the same range. state follows the spinner as soon as it changes.
	 */
	private String dotime = "", endtime = "", state = "";
	/**
	 * Read from the loginInfo preferences and sent as duoduoId; it stays empty if nothing is
	 * stored.
	 */
	private String ddid = "";
	private ProgressDialog pd; // 转圈圈
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abefind);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 软键盘默认隐藏，弹出时调整布局
		// 选择时间头部
		abe_starttimec = (TextView) findViewById(R.id.abe_starttimec);
		abe_endtimec = (TextView) findViewById(R.id.abe_endtimec);
		abe_findgo = (TextView) findViewById(R.id.abe_findgo); // 查询
		abe_spinnerstye = (Spinner) findViewById(R.id.abe_spinnerstye);
		// 交易记录列表
		person_money_recordlist = (ListView) findViewById(R.id.person_money_recordlist);
		person_record_errmessage = (TextView) findViewById(R.id.person_record_errmessage);
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit = (TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar = (ProgressBar) loadMoreView.findViewById(R.id.progress_morebar);
		// The footer's spinner and text stay hidden until a first full page shows that more may
		// follow.
		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
		ddid = this.getSharedPreferences("loginInfo", MODE_PRIVATE).getString("DUODUO_ID", "");
		person_money_recordlist.addFooterView(loadMoreView); // 添加底部view，一定要在setAdapter方法之前
		person_money_recordlist.setAdapter(adapter); // 添加数据
		person_money_recordlist.setOnScrollListener(this); // 设置滑动监听器
		
		abe_starttimec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ABEFindActivity.this, DateWidget.class);
				// Request code 61 tells onActivityResult to fill the start field; the end field
				// uses 62.
				startActivityForResult(i, 61);
			}
		});
		abe_endtimec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ABEFindActivity.this, DateWidget.class);
				startActivityForResult(i, 62);
			}
		});

		// 转圈圈
		pd = Utils.getPd(ABEFindActivity.this, "正在加载中...", ProgressDialog.THEME_HOLO_LIGHT);
		// The dialog cannot be dismissed by the user, so every success, error and exception path
		// in getAB dismisses it.
		pd.setCancelable(false);
		String[] dbzs = getResources().getStringArray(R.array.abfind);
		// 设置动作
		abe_spinnerstye.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, android.view.View arg1, int arg2, long arg3) {
				// Position 0 sends an empty select_state, position 1 sends "1", and any later
				// position sends "2".
				if (arg2 == 0) {
					state = "";
				} else if (arg2 == 1) {
					state = "1";
				} else {
					state = "2";
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		// 数据查询
		abe_findgo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progress_morebar.setVisibility(View.GONE);
				more_edit.setVisibility(View.GONE);
				// Stays disabled until a response handler re-enables it, so queries never overlap.
				abe_findgo.setEnabled(false);
				person_record_errmessage.setVisibility(View.GONE);
				pd.show();
				dotime = abe_starttimec.getText().toString().trim();
				endtime = abe_endtimec.getText().toString().trim();
				page = 1;
				flag = 1;
				// Drops requests queued by getAB under this activity, so a late page from an
				// earlier query cannot append rows to the list that is about to be cleared.
				RequestManager.cancelAll(ABEFindActivity.this);
				data.clear();
				// An error on page 1 or a short result removes the footer, so it is put back here
				// before the new query.
				if (person_money_recordlist.getFooterViewsCount() == 0) {
					person_money_recordlist.addFooterView(loadMoreView);
				}
				adapter.notifyDataSetChanged();
				getAB(ddid, dotime, endtime, state);
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据上面发送过去的请求吗确定是那个activity返回过来的值
		if (requestCode == 61 && resultCode == 1) {
			String time = data.getStringExtra("time");
			abe_starttimec.setText(time);
		} else if (requestCode == 62 && resultCode == 1) { // 选择结束时间的返回请求
			String time = data.getStringExtra("time");
			abe_endtimec.setText(time);
		}
	}
	
	/**
	 * 方法描述：取单
	 * @param duoduoId
	 * @param dotime
	 * @param endtime
	 * @param state
	 */
	public void getAB(String duoduoId, String dotime, String endtime, String state) {

		Response.Listener<String> listener = new Response.Listener<String>() {
			public void onResponse(final String response) {
				try {
					Gson g = new Gson();
					ABListInfo jyinfo = g.fromJson(response.trim(), ABListInfo.class);
					String type = jyinfo.STATE.trim();

					// Any STATE other than "0002" shows the server's MESSAGE. On a later page the
					// footer shows a failure and flag becomes 10, and because page was not
					// increased the next scroll asks for the same page again.
					if (!"0002".equals(type)) {
						person_record_errmessage.setVisibility(View.VISIBLE);
						person_record_errmessage.setText(jyinfo.MESSAGE.trim());
						if (page != 1) {
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("加载失败");
							flag = 10;
						}
					} else {
						ArrayList<ABJYInfo> list = jyinfo.root;
						data.addAll(list);
						// With perPage 20: no rows at all shows the empty message. A first page of
						// 12 gives a total under 20, so the footer is removed. A second page of 7
						// gives a total of 27 but a page size under 20, so this was the last page.
						// A full page of 20 increases page and keeps the footer.
						if (data.size() == 0) {
							person_record_errmessage.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("没有相关交易记录");
						} else if (data.size() < perPage) {
							person_money_recordlist.removeFooterView(loadMoreView); // 去除尾部
							pd.dismiss();
							Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							abe_findgo.setEnabled(true);
							return;
						} else if (list.size() < perPage) {
							person_money_recordlist.removeFooterView(loadMoreView); // 去除尾部
							pd.dismiss();
							adapter.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已经加载完", Toast.LENGTH_SHORT).show();
							abe_findgo.setEnabled(true);
							return;
						} else {
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("加载更多");
							adapter.notifyDataSetChanged();
							flag = 10;
							page++;
						}
					}
					abe_findgo.setEnabled(true);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					if (page == 1) {
						person_record_errmessage.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
					} else {
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("加载失败");
						flag = 10;
					}
					abe_findgo.setEnabled(true);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				// On page 1 the footer is removed as well; the find button adds it again on the
				// next query.
				pd.dismiss();
				if (page == 1) {
					person_record_errmessage.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					person_money_recordlist.removeFooterView(loadMoreView); // 去除尾部
				} else {
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag = 10;
				}
				abe_findgo.setEnabled(true);
			}
		};

		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"http://www.mall.example/dd369mobile/my_index_mobile.jsp", listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", duoduoId);
				map.put("page", "" + page);
				map.put("perPage", "" + perPage);
				map.put("dotime", dotime);
				map.put("gotime", endtime);
				map.put("select_state", state);
				map.put("action", "a_list");
				return map;
			}
		};
		RequestManager.addRequest(stringRequest, this);
	}

	/**
	 * getCount covers only the data rows; the ListView adds the footer itself.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return data.size();
		}
		public Object getItem(int position) {
			return data.get(position);
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row keeps its looked-up TextViews in its tag, so findViewById runs only
			// for newly inflated rows.
			ViewHoder holder = null;
			if (convertView == null) {
				holder = new ViewHoder();
				convertView = View.inflate(getBaseContext(), R.layout.item_dybjylistview, null);
				holder.dyb_jytime = (TextView) convertView.findViewById(R.id.dyb_jytime);
				holder.dyb_jylsh = (TextView) convertView.findViewById(R.id.dyb_jylsh);
				holder.dyb_jymx = (TextView) convertView.findViewById(R.id.dyb_jymx);
				holder.dyb_jyye = (TextView) convertView.findViewById(R.id.dyb_jyye);
				holder.dyb_jybz = (TextView) convertView.findViewById(R.id.dyb_jybz);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}

			ABJYInfo jy = data.get(position);

			String mx = jy.ADD_MONEY.trim();

			// The amount must parse as a number to pick its colour: "-12.50" is negative and turns
			// pink-red, while "8" or "0" turns green.
			Float m1 = Float.valueOf(mx);

			if (m1 < 0) {
				holder.dyb_jymx.setTextColor(0xfffb5d7e);
			} else {
				holder.dyb_jymx.setTextColor(0xff05bc26);
			}

			holder.dyb_jytime.setText(jy.ADD_TIME.trim());
			holder.dyb_jylsh.setText(jy.ORDER_ID.trim());
			holder.dyb_jymx.setText(mx);
			holder.dyb_jyye.setText(jy.TOTAL_MONEY.trim());
			holder.dyb_jybz.setText(jy.REMARK.trim());

			return convertView;
		}
		class ViewHoder {
			// 交易时间
			public TextView dyb_jytime;
			// 交易流水号
			public TextView dyb_jylsh;
			// 交易明细
			public TextView dyb_jymx;
			// 交易余额
			public TextView dyb_jyye;
			// 交易备注
			public TextView dyb_jybz;

		}
	};

	/**
	 * Loads the next page only when scrolling stops with the footer visible, the row count is a
	 * whole number of pages, at least one page has already arrived (page is not 1), and no request
	 * is in flight. For example, after 20 rows page is 2 and flag is 10, so stopping on the footer
	 * requests page 2.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 判断滚动停止了
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount()
				&& data.size() % perPage == 0 && page != 1 && flag != 1 && flag != 2) {
			if (!Utils.ischeckConnection(this)) {
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
			} else {
				flag = 1;
				progress_morebar.setVisibility(View.VISIBLE);
				more_edit.setVisibility(View.VISIBLE);
				more_edit.setText("正在加载");
				// 加载更多数据
				getAB(ddid, dotime, endtime, state);
			}
		}
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, if the first visible position is 15 and 6 rows are visible, the last
		// visible index is 20, which is the footer once 20 data rows are loaded.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
