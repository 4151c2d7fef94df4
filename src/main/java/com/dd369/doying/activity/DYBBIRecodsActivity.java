/*
 * Shows a paged list of coin transaction records for the logged-in user, fetched by Volley POST
 * requests and parsed with Gson into BBListInfo. onCreate wires the buttons, reads the user id
 * from the "loginInfo" preferences, shows a progress dialog and calls getBB for page 1. On page 1,
 * getBB's listener also computes the balance and the three summary strings for the popup, and
 * every successful response appends its rows to the shared data list behind the adapter. Scrolling
 * to the footer while idle requests the next page, with page and flag guarding against duplicate
 * loads. onResume repeats the whole load from page 1 whenever MyApplication.CZFALG has been set.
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.domain.BBJYInfo;
import com.dd369.doying.domain.BBListInfo;
import com.dd369.doying.ui.RecordPopupWindow;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.otto.Produce;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class DYBBIRecodsActivity extends Activity implements OnScrollListener {
	private ImageView person_title_return;
	private ImageView person_money_help;
	private ListView person_money_recordlist;
	private TextView person_abi_zhuansong;
	private TextView person_title_text;
	private TextView person_record_errmessage;
	private TextView person_money_own;
	private TextView more_edit;
	private RelativeLayout person_record_error;
	private ProgressBar progress_morebar;
	private RecordPopupWindow menuWindow; // 自定义的弹出框类
	private ImageView person_money_recordsum;
	private View loadMoreView;
	private ImageView person_search;
	/**
	 * Page number sent with the next request; it moves forward only after a full page of perPage
	 * rows arrives, so a failed load retries the same page.
	 */
	private int page=1;
	private int perPage=20;
	private String duoid="";
	/**
	 * Summary strings filled from the first page: added amount, used amount and their sum, handed
	 * to RecordPopupWindow.
	 */
	private String []str=new String[3];
	/**
	 * Load guard: set to 1 while a scroll-triggered load is in flight and to 10 once a response
	 * settles it; onScrollStateChanged starts no load while it is 1 or 2, and its initial 1 blocks
	 * scroll loads until page 1 has finished.
	 */
	private int flag=1;
	/**
	 * Balance computed on page 1 as ADD_MONEY plus USE_MONEY, shown in the header and passed to
	 * the transfer screen as "yue".
	 */
	private float f=0;
	private ArrayList<BBJYInfo> data = new ArrayList<BBJYInfo>();
	private ProgressDialog pd;
	
	/**
	 * Index of the last visible list row including the footer, so it equals adapter.getCount()
	 * exactly when the footer is on screen.
	 */
	private int visibleLastIndex ;// 最后的可视项索引

	/**
	 * Value reported in the event that dataChangedEvent produces.
	 */
	boolean changbl = false;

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
			ViewHoder hoder;
			if (convertView == null) {
				hoder = new ViewHoder();
				convertView = View.inflate(getBaseContext(),R.layout.item_dybjylistview, null);
				hoder.dyb_jytime=(TextView) convertView.findViewById(R.id.dyb_jytime);
				hoder.dyb_jylsh=(TextView) convertView.findViewById(R.id.dyb_jylsh);
				hoder.dyb_jymx=(TextView) convertView.findViewById(R.id.dyb_jymx);
				hoder.dyb_jyye=(TextView) convertView.findViewById(R.id.dyb_jyye);
				hoder.dyb_jybz=(TextView) convertView.findViewById(R.id.dyb_jybz);
				convertView.setTag(hoder);
			}else{
				hoder = (ViewHoder) convertView.getTag();
			}
			BBJYInfo info = data.get(position);
			// The amount must parse as a float; a negative amount gets one colour, while zero and
			// positive amounts get the other.
			String add_money=info.ADD_MONEY.trim();
			if(Float.valueOf(add_money)<0){
				hoder.dyb_jymx.setTextColor(0xffFB5D7E);
			}else{
				hoder.dyb_jymx.setTextColor(0xff05BC26);
			}
			hoder.dyb_jytime.setText(info.ADD_TIME.trim());
			hoder.dyb_jylsh.setText(info.ORDER_ID.trim());
			hoder.dyb_jymx.setText(add_money);
			hoder.dyb_jyye.setText(info.TOTAL_MONEY.trim());
			hoder.dyb_jybz.setText(info.REMARK.trim());
			return convertView;
		}

		class ViewHoder {
			public TextView dyb_jytime, dyb_jylsh, dyb_jymx, dyb_jyye, dyb_jybz;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pbbilist);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		person_money_own = (TextView) findViewById(R.id.person_money_own);
		person_abi_zhuansong = (TextView) findViewById(R.id.person_abi_zhuansong);
		person_money_help = (ImageView) findViewById(R.id.person_money_help);
		person_money_recordsum = (ImageView) findViewById(R.id.person_money_recordsum);
		person_money_recordlist = (ListView) findViewById(R.id.person_money_recordlist);
		person_record_errmessage = (TextView) findViewById(R.id.person_record_errmessage);
		person_record_error = (RelativeLayout) findViewById(R.id.person_record_error);
		person_search=(ImageView) findViewById(R.id.person_search);
		person_search.setVisibility(View.VISIBLE);
		// The footer holds the spinner and status text; both stay hidden until a load or its
		// result makes them visible.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit = (TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar = (ProgressBar)loadMoreView.findViewById(R.id.progress_morebar);
		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
		// Cleared here so the onResume that follows creation does not start a second reload.
		MyApplication.CZFALG=false;
		person_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(DYBBIRecodsActivity.this,BBEFindActivity.class);
				startActivity(i);
			}
		});
		// 转账
		person_abi_zhuansong.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				person_abi_zhuansong.setEnabled(false);
				Intent i = new Intent(DYBBIRecodsActivity.this,WinWinBankActivity.class);
				i.putExtra("yue", f);
				startActivity(i);
				person_abi_zhuansong.setEnabled(true);
			}
		});
		
		// 退出本界面
		person_title_return.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 设置标题
		person_title_text.setText("多赢币");
		// The footer is added before setAdapter, which older ListView versions require.
		person_money_recordlist.addFooterView(loadMoreView);
		person_money_recordlist.setAdapter(adapter);
		
		person_money_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DYBBIRecodsActivity.this,InfoWebActivity.class);
				i.putExtra("title", "使用说明");
				i.putExtra("data", "<img src='http://www.mall.example/images/index/explain_AB.jpg' alt='' /><img src='http://www.mall.example/images/index/explain.jpg' alt='' />");
				startActivity(i);
			}
		});
		
		person_money_recordsum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// 实例化RecordPopupWindow
				menuWindow = new RecordPopupWindow(DYBBIRecodsActivity.this,
						itemsOnClick,str);
				// 显示窗口

				View view = findViewById(R.id.person_money_recordsum); // 获取控件
				// Shifts the popup left so its right edge lines up with the button's, e.g. a 300px
				// popup over a 60px button gives an x offset of -240.
				int xoffInPixels = menuWindow.getWidth()- view.getWidth();
				menuWindow.showAsDropDown(view, -xoffInPixels, 0);
			}
		});
		person_money_recordlist.setOnScrollListener(this);
		SharedPreferences read = getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
		// An empty id is used if the user id was never stored.
		duoid=read.getString("DUODUO_ID", "");
		pd = Utils.getPd(this, "正在加载中...",3);
		pd.setCancelable(false);
		pd.show();
		getBB(duoid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the flag is set, the list is rebuilt from scratch: rows cleared, page reset to 1
		// and the footer restored if an earlier short page or error removed it.
		if(MyApplication.CZFALG){
			MyApplication.CZFALG=false;
			MyApplication.UPDATAB=true;
			if(data!=null){
				data.clear();
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			page=1;
			person_record_error.setVisibility(View.GONE);
			if(person_money_recordlist.getFooterViewsCount()==0){
				person_money_recordlist.addFooterView(loadMoreView);
			}
			duoid = Utils.getdym(getApplicationContext());
			pd = Utils.getPd(this, "正在加载中...",3);
			pd.setCancelable(false);
			pd.show();
			getBB(duoid);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancels pending requests tagged with this activity so their callbacks do not update
		// views after destruction.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
		}

	};

	/**
	 * Otto calls this producer to hand the current event to subscribers as they register.
	 */
	@Produce
	public DataChangedEvent dataChangedEvent() {
		return new DataChangedEvent(changbl);
	}

	/**
	 * Requests the current page for the given id; the listener and error listener update the list,
	 * footer, error panel, page and flag according to the outcome.
	 */
	public void getBB(final String duoduoId) {
		Response.Listener<String>listener=new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					Gson gson=new Gson();
					
					BBListInfo bbinfo=gson.fromJson(response.trim(), BBListInfo.class);
					String state=bbinfo.STATE.trim();
					// A state other than "0002" shows the server MESSAGE and disables the summary
					// button on page 1; on later pages it is treated as the end of the data.
					if(!"0002".equals(state)){
						if(page==1){
							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText(bbinfo.MESSAGE.trim());
							person_money_recordsum.setEnabled(false);
							person_money_recordsum.setEnabled(false);
						}else{
							person_money_recordsum.setEnabled(true);
							person_money_recordsum.setEnabled(true);
							person_record_error.setVisibility(View.GONE);
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("数据已经加载完");
							flag=10;
						}
					}else{
						if(page==1){
							// Example: ADD_MONEY "12.5" and USE_MONEY "-2.5" give f = 10.0, shown
							// as "余额: 10.0", and str becomes {"12.5", "-2.5", "10.0"}.
							String addm=bbinfo.ADD_MONEY.trim();
							String usem=bbinfo.USE_MONEY.trim();
							f=(Float.valueOf(addm))+(Float.valueOf(usem));
							person_money_own.setText("余额: "+ f);
							str[0]=addm;
							str[1]=usem;
							str[2]=f+"";
						}
						ArrayList<BBJYInfo> data1=bbinfo.root;
						data.addAll(data1);
						// Only reachable when nothing has ever loaded, because rows are only ever
						// appended.
						if(data.size()==0){
							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("没有相关交易记录");
						}else{
							// Example with perPage 20: a first page of 7 rows leaves 7 < 20, so
							// the footer goes. After two full pages, a third of 15 rows gives 55
							// total but 15 < 20, so the footer goes with a toast. A full 20-row
							// page keeps the footer and advances page. The early returns skip the
							// dismiss below, so they dismiss the dialog themselves.
							if(data.size() < perPage){// 加载更多按钮的显示控制
								person_money_recordlist.removeFooterView(loadMoreView); // 移除按钮
								pd.dismiss();
								adapter.notifyDataSetChanged();
								return ;
							}else if(data1.size() < perPage){// 加载更多按钮的显示控制
								person_money_recordlist.removeFooterView(loadMoreView); // 移除按钮
								pd.dismiss();
								adapter.notifyDataSetChanged();
								Toast.makeText(getBaseContext(), "数据已经加载完",Toast.LENGTH_SHORT).show();
								return ;
							}else{
								progress_morebar.setVisibility(View.GONE);
								more_edit.setVisibility(View.VISIBLE);
								more_edit.setText("加载更多");
								adapter.notifyDataSetChanged();
								flag=10;
								page+=1;
							}
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					if(page==1){
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
						person_money_recordsum.setEnabled(false);
						person_money_recordsum.setEnabled(false);
					}else{
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("加载失败");
						flag=10;
					}
				}
			}
		};
		
		com.android.volley.Response.ErrorListener errorListener=new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				if(page==1){
					person_record_error.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					person_money_recordsum.setEnabled(false);
					person_money_recordsum.setEnabled(false);
					person_money_recordlist.removeFooterView(loadMoreView);
				}else{
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag=10;
				}
			}
		};
		
		 StringRequest request = new StringRequest(Method.POST, "http://www.mall.example/mobile/new/my_index_mobile.jsp?action=b_list", listener,errorListener){
				@Override
				protected Map<String, String> getParams()throws AuthFailureError {
					Map<String,String>map=new HashMap<String, String>();
					map.put("duoduoId", duoduoId);
				    map.put("page",page+"");
				    map.put("perPage",perPage+"");
					return map;
				}
			};
			
			// Tagged with this activity so that onDestroy's cancelAll can drop it.
			RequestManager.addRequest(request, this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the footer as the last visible row.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == adapter.getCount()) {
			// Loads more only if the rows so far fill whole pages, page 1 has already advanced the
			// counter and no load is in flight; e.g. 40 rows, page 3 and flag 10 request page 3.
			if (data.size() % perPage == 0 && page!=1 && flag != 1 && flag != 2 ) {
				if(!Utils.ischeckConnection(this)){  //无网络连接
					Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
				}else{
					flag=1;
					progress_morebar.setVisibility(View.VISIBLE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("正在加载");
					getBB(duoid);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: 9 visible rows starting at index 12 give 12 + 9 - 1 = 20, which matches a
		// 20-row adapter and means the footer is in view.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

}
