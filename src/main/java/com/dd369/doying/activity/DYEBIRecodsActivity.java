/*
 * Shows the signed-in user's balance and a paged list of transaction records, fetched from a
 * server with Volley and appended to one list. onCreate reads the user id from the "loginInfo"
 * preferences and requests page 1 behind a blocking progress dialog. getEB's listeners append each
 * page to data, update the balance and decide whether the footer "load more" view stays. onScroll
 * records the last visible position, and onScrollStateChanged combines it with page, flag and the
 * row count to request the next page when the user rests on the footer. onResume rebuilds the list
 * from page 1 whenever MyApplication.EBIFLAG has been set.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

/**
 * 我的E币交易记录
 * 
 */
public class DYEBIRecodsActivity extends Activity implements OnScrollListener{

	private ImageView person_title_return;
	private ImageView person_money_help;
	private TextView person_title_text;
	private TextView person_money_own;
	private TextView person_abi_zhuansong;
	private ListView person_money_recordlist;
	private TextView person_record_errmessage;
	private RelativeLayout person_record_error;

	private View loadMoreView;
	private TextView more_edit;
	// 加载更多的进度条
	private ProgressBar progress_morebar;

	/**
	 * Next page to request; it advances only after a full page arrives, so a failed or short
	 * response leaves it unchanged and a later scroll asks for the same page again.
	 */
	private int page = 1;// 请求网络请求一页数据的索引
	private int perPage = 20;// 每页加载数据的数量
	/**
	 * Because the footer sits after all data rows, this equals adapter.getCount() exactly when the
	 * footer is the last visible row.
	 */
	private int visibleLastIndex; // 底部视图的索引

	private String duoid = "";
	/**
	 * Paging guard: onScrollStateChanged sets it to 1 just before a request, and the listeners set
	 * it to 10 when a full page arrives or a later page fails, which re-enables scroll loading; a
	 * first-page failure leaves it at 1.
	 */
	private int flag=1;
	private ProgressDialog pd;
	//E币数据
	private ArrayList<EBJYInfo> data=new ArrayList<EBJYInfo>();
	private String ebiPath ="content://com.dd369.provider.ebpsumprovider/ebisum";
	private ImageView person_search;
	private MyApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pebilist);
		
		
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_money_own = (TextView) findViewById(R.id.person_money_own);
		person_abi_zhuansong = (TextView) findViewById(R.id.person_abi_zhuansong);
		person_money_help = (ImageView) findViewById(R.id.person_money_help);
		person_money_recordlist = (ListView) findViewById(R.id.person_money_recordlist);
		person_record_errmessage = (TextView) findViewById(R.id.person_record_errmessage);
		person_record_error = (RelativeLayout) findViewById(R.id.person_record_error);
		person_search = (ImageView) findViewById(R.id.person_search);
		person_search.setVisibility(View.GONE);
		
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit = (TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar = (ProgressBar) loadMoreView
				.findViewById(R.id.progress_morebar);

		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
		
		app=(MyApplication) getApplication();
		// onResume runs right after onCreate; clearing the flag here keeps that first onResume
		// from starting a second page-1 load alongside the getEB call below.
		MyApplication.EBIFLAG=false;
		person_abi_zhuansong.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(getApplicationContext(), SendEbiActivity.class);
				startActivity(intent);
			}
			
		});
		person_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DYEBIRecodsActivity.this.finish();
			}
		});

		person_title_text.setText("e券");
		
		// The footer is added before setAdapter, which older platform versions of ListView
		// require.
		person_money_recordlist.addFooterView(loadMoreView);

		person_money_recordlist.setAdapter(adapter);

		person_money_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DYEBIRecodsActivity.this,
						InfoWebActivity.class);
				intent.putExtra("title", "使用说明");
				intent.putExtra(
						"data",
						"<img src='http://www.vendor.example/images/index/explain_AB.jpg' alt='' /><img src='http://www.vendor.example/images/index/explain.jpg' alt='' />");
				startActivity(intent);

			}
		});
		person_money_recordlist.setOnScrollListener(this);
		// If no id was ever stored, the empty string is what gets sent as duoduoId.
		SharedPreferences log = getSharedPreferences("loginInfo", MODE_PRIVATE);
		duoid=log.getString("DUODUO_ID", "");
		// The dialog can't be cancelled, so it stays until one of getEB's listeners dismisses it.
		pd=Utils.getPd(DYEBIRecodsActivity.this, "正在加载中...", 3);
		pd.setCancelable(false);
		pd.show();
		getEB(duoid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// When EBIFLAG is set, the list is rebuilt from scratch: the id is re-read through
		// Utils.getdym, rows are cleared, the footer is re-added if a last page removed it, and
		// page returns to 1 before reloading.
		if (MyApplication.EBIFLAG){
			MyApplication.EBIFLAG=false;
			duoid = Utils.getdym(getApplicationContext());
			if (null==pd) {
				pd=Utils.getPd(DYEBIRecodsActivity.this, "正在加载中...", 3);
				pd.setCancelable(false);
			}
			pd.show();
			if (null!=data) {
				data.clear();
			}
			if (adapter!=null) {
				adapter.notifyDataSetChanged();
			}
			if (person_money_recordlist.getFooterViewsCount()==0) {
				person_money_recordlist.addFooterView(loadMoreView);
			}
			
			page=1;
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
		// Pairs with RequestManager.addRequest(request, this) in getEB, which registers each
		// request under this activity.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	@Subscribe
	public void onDataChanged(DataChangedEvent event){
		boolean flag=event.flag;
	}
	/**
	 * Posts duoduoId, page and perPage and handles one page of results; getParams reads page when
	 * Volley builds the body, after this method has returned.
	 */
	public void getEB(final String duoduoId) {
		Listener<String> listener = new Listener<String>() {

			@Override
			public void onResponse(String response) {

				try {
					Gson gson = new Gson();
					EBIInfoList listInfo = gson.fromJson(response.trim(),
							EBIInfoList.class);

					// Only STATE "0002" counts as success; any other state shows MESSAGE in the
					// error panel and disables the transfer button, and on a later page also marks
					// the footer as failed.
					String state = listInfo.STATE.trim();
					if (!"0002".equals(state)) {
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage
								.setText(listInfo.MESSAGE.trim());
						person_abi_zhuansong.setEnabled(false);
						if (page != 1) {
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("加载失败");
							flag = 10;
						}
					} else {
						person_money_own
								.setText("余额: " + listInfo.LPQ_RECORD.trim());

						// With perPage 20: a first page of 0 rows shows the empty message, 1 to 19
						// rows means a single page, a later page under 20 (e.g. 20 + 7 = 27 rows)
						// is the last one, and a full page keeps the footer and advances page.
						ArrayList<EBJYInfo> info = listInfo.root;
						data.addAll(info);
						// With no rows the footer stays and flag is untouched, so
						// onScrollStateChanged's page != 1 test still blocks any further load.
						if (data.size()==0) {
							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("没有相关交易记录");
						}else if(data.size()< perPage){
							// Removing the footer also stops visibleLastIndex from ever matching
							// getCount(), so no further page is requested.
							person_money_recordlist.removeFooterView(loadMoreView);
							pd.dismiss();
							// 只有一页数据
							Toast.makeText(getBaseContext(), "只有一页记录",
									Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							return;
						}else if(info.size() < perPage){
							person_money_recordlist.removeFooterView(loadMoreView);
							pd.dismiss();
							adapter.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已经加载完",
									Toast.LENGTH_SHORT).show();
							// 所有数据加载完毕，移除底部视图
							return;
						}else{
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("加载更多");
							adapter.notifyDataSetChanged();
							// page moves on only here, so it always names the next unfetched page.
							flag = 10;
							page++;
						}
						
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					if (page==1) {
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
						person_abi_zhuansong.setEnabled(false);
					}else{
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("加载失败");
						flag = 10;
					}
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

				// On page 1 the footer is removed as there is nothing to page; on a later page
				// only the footer text changes, and page stays put so resting on the footer
				// retries it.
				pd.dismiss();
				if (page==1) {
					person_record_error.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					person_abi_zhuansong.setEnabled(false);
					person_money_recordlist.removeFooterView(loadMoreView);
				}else{
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag = 10;
				}
			
			}

		};
		StringRequest request = new StringRequest(
				Method.POST,
				"http://www.vendor.example/dd369mobile/new/my_index_mobile.jsp?action=e_list",
				listener, errorListener) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", duoduoId);
				map.put("page", page + "");
				map.put("perPage", perPage + "");
				return map;
			}

		};
		RequestManager.addRequest(request, this);
	}

	// 适配器
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Counts data rows only; the ListView places the footer after them, at position
			// data.size().
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no ids of their own, so the position serves as one.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder mViewHoder = null;
			// Row views are inflated once and their TextViews cached in a ViewHoder tag; recycled
			// views reuse that tag instead of calling findViewById again.
			if (convertView == null) {
				mViewHoder = new ViewHoder();
				convertView = View.inflate(getBaseContext(),
						R.layout.item_dyebjylistview1, null);
				mViewHoder.dyeb_time = (TextView) convertView
						.findViewById(R.id.dyeb_time);
				mViewHoder.dyeb_jymx = (TextView) convertView
						.findViewById(R.id.dyeb_jymx);
				mViewHoder.dyeb_jytimeout = (TextView) convertView
						.findViewById(R.id.dyeb_jytimeout);
				mViewHoder.dyeb_jybz = (TextView) convertView
						.findViewById(R.id.dyeb_jybz);
				convertView.setTag(mViewHoder);
			} else {
				mViewHoder = (ViewHoder) convertView.getTag();
			}
			EBJYInfo info = data.get(position);
			// 时间
			mViewHoder.dyeb_time.setText(info.ADD_TIME.trim());
			// 交易明细
			String jymx = info.ADD_PV.trim();
			// The amount is parsed only to pick a colour, negative red and zero or positive green,
			// while the trimmed string itself is displayed; a value Float.valueOf can't parse
			// throws out of getView.
			Float jymx_double=Float.valueOf(jymx);
			if (jymx_double < 0) {
				mViewHoder.dyeb_jymx.setTextColor(0xfffb5d7e);// 红色
			} else {
				mViewHoder.dyeb_jymx.setTextColor(0xff05bc26);// 绿色
			}
			mViewHoder.dyeb_jymx.setText(jymx);
			// 交易时点
			mViewHoder.dyeb_jytimeout.setText(info.END_TIME.trim());
			// 交易备注
			mViewHoder.dyeb_jybz.setText(info.ORDER_ID.trim());
			return convertView;

		}

		class ViewHoder {
			// 时间
			public TextView dyeb_time;
			// 交易明细
			public TextView dyeb_jymx;
			// 交易时点
			public TextView dyeb_jytimeout;
			// 交易备注
			public TextView dyeb_jybz;
		}

	};
	private RecordPopupWindow menuWindow;

	/**
	 * 实现OnClickListener接口重写此方法
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
		}
	};


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: page 1 returns 20 rows, setting page to 2 and flag to 10; since 20 % 20 == 0,
		// resting on the footer requests page 2, and flag 1 then blocks repeats until a response
		// arrives.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount()) {
			if ((data.size() % perPage == 0) && (page != 1)
					&& (flag != 1) && (flag != 2)) {
				// Without a connection only a toast is shown; flag is unchanged, so a later scroll
				// tries again.
				boolean isCon = Utils.ischeckConnection(this);
				if (!isCon) {
					Toast.makeText(getBaseContext(), "连接服务异常",
							Toast.LENGTH_SHORT).show();
				} else {
					flag = 1;
					progress_morebar.setVisibility(View.VISIBLE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("正在加载");
					getEB(duoid);
				}
			}
		}
	

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible 5 and 16 visible rows give 20; with 20 data rows that is the
		// footer's position, matching adapter.getCount().
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}


}
