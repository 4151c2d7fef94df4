/*
 * Shows the user's ABI balance and a paged list of ABI income and expense records fetched from the
 * server. Loading starts with page 1 in onCreate, and again in onResume when
 * MyApplication.ABICHANGE has been set. getAB posts a request for the current page, appends the
 * returned rows to the shared data list, and refreshes the adapter. The page and flag fields
 * decide whether scrolling to the bottom fetches another page. The balance from page 1 is passed
 * on when the user opens the cash-out screen.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.ABJYInfo;
import com.dd369.doying.domain.ABListInfo;
import com.dd369.doying.ui.RecordPopupWindow;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * 
 * ClassName: DYABIRecods1Activity
 * Function:个人中心ABI收支记录
 */
public class DYABIRecods1Activity extends Activity implements
		AbsListView.OnScrollListener {
	/**ABI余额*/
	private TextView person_money_own;
	 /**标题返回*/
	private LinearLayout top_back;
	/**对现*/
	private LinearLayout person_abi_duihuan1;
	private TextView person_abi_zhuansong;
	private TextView person_abi_duihuan;
	private ListView lv_shouzhi;
	/**
	 * Starts at 1 and is incremented only after a full page arrives, so it always names the next
	 * page to request; page 1 is also the only response that updates the balance.
	 */
	private int page = 1;// 当前页
	private int perPage = 20;// 每页显示条数
	private ImageView person_search;
	// 多多ID
	private String duoid = "";
	private View loadMoreView;
	/**
	 * Starts at 1, so no scroll load can begin until a full page has arrived and set it to 10; it
	 * is set back to 1 while a request is in flight, and it stays 1 after the last page.
	 */
	private int flag = 1; // 1正在加载更多数据，10可以继续加载

	private ArrayList<ABJYInfo> data = new ArrayList<ABJYInfo>();

	private RecordPopupWindow menuWindow; // 自定义的弹出框类
	/**
	 * Filled from the page 1 response with total income, used amount and available balance, in
	 * that order.
	 */
	private String[] amounts = new String[3];

	private Intent intent;

	private ProgressDialog pd;
	/**
	 * Parsed from the page 1 balance string, falling back to 0 if parsing fails, and sent as the
	 * "yue" extra to the cash-out screen.
	 */
	private double balance;

	/*
	 * 悬浮弹框布局
	 */
	private RelativeLayout person_record_error;
	private TextView person_record_errmessage;
	private TextView person_title_text;
	private ImageView person_title_return;
	/**右上角对话框*/
	private ImageView person_money_help;
	private TextView more_edit;
	
	/**右上角记录汇总*/
	private ImageView person_money_recordsum;
	private ListView person_money_recordlist;
	private ProgressBar progress_morebar;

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

			ViewHoder holder;
			if (convertView == null) {
				holder = new ViewHoder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_dybjylistview_new, null);
				holder.tv_gouwu = (TextView) convertView
						.findViewById(R.id.tv_gouwu);
				holder.tv_shijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder.tv_qian = (TextView) convertView
						.findViewById(R.id.tv_qian);
				convertView.setTag(holder);

			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			ABJYInfo information = data.get(position);
			// The amount text sets the colour by its sign: negative values are red, zero and
			// positive values are green.
			String qian = information.ADD_MONEY.trim();
			// 当到账金额莫名奇妙出现负的时候，一律显示红色的数字。
			if (Float.valueOf(qian) < 0) {
				holder.tv_qian.setTextColor(0xFFFB5D7E);// 红色
			} else {
				holder.tv_qian.setTextColor(0xFF05BC26);// 绿色
			}
			holder.tv_shijian.setText(information.ADD_TIME.trim());
			holder.tv_qian.setText(qian);
			holder.tv_gouwu.setText(information.REMARK.trim());
			return convertView;
		}

		class ViewHoder {
			public TextView dyb_jylsh;// 订单号
			public TextView dyb_jybz;// 备注
			public TextView dyb_jymx;// 交易明细
			public TextView dyb_jytime;// 交易时间
			public TextView dyb_jyye;
			public TextView tv_gouwu, tv_shijian, tv_qian;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pabilist_new);
		//我的ABI余额
		person_money_own = (TextView) findViewById(R.id.person_money_own);
		//返回
		top_back = (LinearLayout) findViewById(R.id.top_back);
		//兑现
		person_abi_duihuan1 = (LinearLayout) findViewById(R.id.person_abi_duihuan1);
		//listview
		lv_shouzhi = (ListView) findViewById(R.id.lv_shouzhi);

		// Disables the button while the intent is built and started, then enables it again in the
		// same call.
		person_abi_duihuan1.setOnClickListener(new View.OnClickListener() {// 兑现

					@Override
					public void onClick(View v) {

						person_abi_duihuan1.setEnabled(false);
						intent = new Intent();
						intent.setClass(DYABIRecods1Activity.this,
								DuiXianActivity1.class);
						intent.putExtra("yue", balance);
						startActivity(intent);
						person_abi_duihuan1.setEnabled(true);

					}
				});

		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_shouzhi.setAdapter(adapter);
		lv_shouzhi.setOnScrollListener(this);
		// 通过多多id登录
		SharedPreferences preferences = getSharedPreferences(
				"loginInfo", Context.MODE_PRIVATE);
		duoid = preferences.getString("DUODUO_ID", "");

		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.setCancelable(false);
		pd.show();
		// Clearing the change flag before the first load keeps the first onResume from starting a
		// second, duplicate request.
		MyApplication.ABICHANGE = false;
		getAB(duoid);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// When another screen has set the flag, reloads from page 1: it empties the list, hides
		// the error layout and shows the dialog before it requests again.
		if (MyApplication.ABICHANGE) {
			MyApplication.ABICHANGE = false;
			duoid = Utils.getdym(getApplicationContext());
			page = 1;
			if (data != null) {
				data.clear();
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (person_record_error != null) {
				person_record_error.setVisibility(View.GONE);
			}
			if (pd == null) {
				pd = Utils.getPd(this, "正在加载中...", 3);
				pd.setCancelable(false);
			}
			pd.show();
			getAB(duoid);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests this activity queued (getAB passes it as the tag), so their
		// callbacks do not run after the activity is gone.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * Sends the current page and perPage values with the id; both listeners run later, and the
	 * success listener moves the paging state on.
	 */
	public void getAB(final String duoduoId) {
		// 请求获取ABI收支记录和余额
		Response.Listener<String> listen = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					Gson gson = new Gson();
					ABListInfo abListInfo = gson.fromJson(
							response.trim(), ABListInfo.class);
					String result = abListInfo.STATE.trim();
					// "0002" is the success state; any other state shows the server message, but
					// only for the first page.
					if ("0002".equals(result)) {
						if (page == 1) {
							person_money_own
									.setText(abListInfo.TOTALMONERY_A.trim());
							// 汇总信息
							amounts[0] = abListInfo.ADD_MONEY.trim();// 总收入
							amounts[1] = abListInfo.USE_MONEY.trim();// 已使用
							amounts[2] = abListInfo.TOTALMONERY_A.trim();// 可使用
																			// 的余额
							try {
								balance = Double
										.valueOf(abListInfo.TOTALMONERY_A);
							} catch (Exception e) {
								balance = 0;
							}
						}
						// The new rows are appended before the checks below, so those checks count
						// the whole list and not just this page.
						ArrayList<ABJYInfo> newMemberJYBZBias = abListInfo.root;
						data.addAll(newMemberJYBZBias);
						if (data.size() == 0) {
							Toast.makeText(getBaseContext(), "没有相关交易记录",
									Toast.LENGTH_SHORT).show();
						} else {
							// 每页的条数小于perPage
							if (data.size() < perPage) {
								// Fewer than perPage rows in total means there was only one page.
								// Returning here leaves flag at 1, so scrolling never loads again.
								pd.dismiss(); // 取消加载dialog
								Toast.makeText(getBaseContext(), "只有一页记录",
										Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
								return;
							}

							// 总数不是perPage的整数倍，说明已经没数据了
							if (data.size() % perPage != 0 || newMemberJYBZBias.size() == 0) {
								pd.dismiss(); // 取消加载dialog
								adapter.notifyDataSetChanged();
								Toast.makeText(getBaseContext(), "数据已经加载完",
										Toast.LENGTH_SHORT).show();
								return;
							}

							// Only a full page gets here. For example, 20 rows on page 1 set flag
							// to 10 and page to 2, so the next scroll to the bottom requests page
							// 2.
							adapter.notifyDataSetChanged(); // 动态增加数据
							flag = 10;
							page++; // 页数增加
						}
					} else {
						if (page == 1) {
							Toast.makeText(getBaseContext(),
									abListInfo.MESSAGE.trim(),
									Toast.LENGTH_SHORT).show();
						}
					}
					pd.dismiss(); // 取消加载dialog
				} catch (Exception e) {
					
					// A parse failure on a later page sets flag to 10, so the same page can be
					// retried by scrolling; page 1 only shows a toast.
					pd.dismiss(); // 取消加载dialog
					if (page == 1) {
						Toast.makeText(getBaseContext(), "获取数据失败,请重试",
								Toast.LENGTH_SHORT).show();
					} else {
						flag = 10;
					}
				}
			}

		};
		// Mirrors the parse-failure handling: a network error on a later page re-enables scroll
		// loading by setting flag to 10.
		Response.ErrorListener errorlisten = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				if (page == 1) {
					Toast.makeText(getBaseContext(), "连接服务失败",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), "连接服务失败",
							Toast.LENGTH_SHORT).show();

					flag = 10;
				}
			}
		};
		StringRequest stringRequest = new StringRequest(
				Request.Method.POST,
				"http://www.shop.example/mobile/new/my_index_mobile.jsp?action=a_list",
				listen, errorlisten) {

			// Volley reads these form parameters when it sends the request, so page holds its
			// value at that moment and not when getAB was called.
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

	/**
	 * Records the index of the last visible row, e.g. first 10 with 8 visible gives 17, for the
	 * idle check in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 可见最后一个item
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	private int visibleLastIndex;// 最后的可视项索引

	/**
	 * 滚动状态改变时调用
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Loads more only when scrolling stops on the last row, the list holds a whole number of
		// pages, at least one page has loaded, and no request is running.
		if (scrollState == SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount() - 1
				&& (data.size() % perPage == 0 && page != 1) && flag != 1
				&& flag != 2) {
			// 自动加载更多
			if (!Utils.ischeckConnection(this)) {
				// Without a connection it returns before changing flag, so a later scroll can try
				// again.
				Toast.makeText(getBaseContext(), "连接服务异常",
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				// Setting flag to 1 before the request blocks a second scroll from starting a
				// duplicate load of the same page.
				flag = 1;
				getAB(duoid);
			}
		}
	}
}
