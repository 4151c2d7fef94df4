/*
 * Shows a signed-in user's balance and paged list of transaction records, loaded from a server in
 * pages of perPage rows. onCreate and onResume (when MyApplication.CZFALG is set) show a progress
 * dialog and call getBB, whose Volley callbacks append rows to data, refresh the adapter and
 * advance page. onScroll tracks the last visible row, and onScrollStateChanged uses that index
 * with page, flag and the size of data to ask getBB for the next page. The balance tile opens
 * WinWinBankActivity1 with the total that the first page computed.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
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

public class DYBBIRecods1Activity extends Activity implements OnScrollListener {
	private LinearLayout top_back, person_abi_zhuansong1;
	private TextView person_money_own;
	
	private ListView lv_shouzhi;
	
	// 翻页数据
	private View loadMoreView;
	private TextView more_edit;
	private ProgressBar progress_morebar;

	/**
	 * One-based page number sent to the server; it only advances after a full page arrives.
	 */
	private int page = 1;
	private int perPage = 20;
	/**
	 * Index of the last row on screen, written by onScroll and read by onScrollStateChanged.
	 */
	private int visibleLastIndex;
	/**
	 * Paging gate: 1 while a request is in flight or no further page is expected, 10 when a scroll
	 * to the bottom may fetch the next page.
	 */
	private int flag = 1;
	private String duoid = "";
	/**
	 * Sum of ADD_MONEY and USE_MONEY from the first page, shown in the header and passed as the
	 * "yue" extra.
	 */
	private float totalMoney = 0;
	
	private ProgressDialog pd;
	private ArrayList<BBJYInfo> data = new ArrayList<BBJYInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pbbilist_new);
		
		person_money_own = (TextView) findViewById(R.id.person_money_own);
		person_abi_zhuansong1 = (LinearLayout) findViewById(R.id.person_abi_zhuansong1);
		top_back = (LinearLayout)findViewById(R.id.top_back);
		lv_shouzhi = (ListView) findViewById(R.id.lv_shouzhi);

		MyApplication.CZFALG = false;
		
		// 购物币转换人民币
		person_abi_zhuansong1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tile is disabled only while the intent is built and the activity started,
				// then enabled again straight away.
				person_abi_zhuansong1.setEnabled(false);
				Intent intent = new Intent(DYBBIRecods1Activity.this, WinWinBankActivity1.class);
				intent.putExtra("yue", totalMoney);
				startActivity(intent);
				person_abi_zhuansong1.setEnabled(true);
			}
		});		
		
		// top_back
		top_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});		
		
		// The adapter reads the shared data list directly, so every change to data must be
		// followed by notifyDataSetChanged.
		lv_shouzhi.setAdapter(adapter);
		lv_shouzhi.setOnScrollListener(this);
		
		//获取多多ID
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// Falls back to an empty id when no login info is stored; the request is still sent with
		// it.
		duoid = sp.getString("DUODUO_ID", "");	
		pd = Utils.getPd(this, "正在加载中...", 3);
		pd.setCancelable(false);
		pd.show();
		getBB(duoid);
	}
	
	/**
	 * 友盟统计 - start
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A reload starts from scratch: rows are cleared and page goes back to 1, so the
		// first-page branch in getBB recomputes the total.
		if(MyApplication.CZFALG){
			MyApplication.CZFALG = false;
			MyApplication.UPDATAB = true;
			if(data != null){
				data.clear();
			}
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}

			page = 1;
			if(person_record_error != null){
				person_record_error.setVisibility(View.GONE);
			}
			duoid = Utils.getdym(getApplicationContext());
			pd = Utils.getPd(this, "正在加载中...", 3);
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
		super.onDestroy();
		// Cancels the requests that getBB queued with this activity, so their listeners don't run
		// after the screen is gone.
		RequestManager.cancelAll(this);
	}
	/**
	 * 友盟统计 - end
	 */
	
	/**
	 * otto - start
	 */
	boolean changbl = false;
	/**
	 * Otto producer that hands new subscribers a DataChangedEvent built from changbl.
	 */
	@Produce
	public DataChangedEvent dataChangedEvent() {
		return new DataChangedEvent(changbl);
	}
	/**
	 * otto - end
	 * */
	
	private RelativeLayout person_record_error;
	private TextView person_record_errmessage;
	private ImageView person_money_help,person_money_recordsum, person_search,person_title_return;
	private TextView person_title_text;
	private ListView person_money_recordlist;
	private RecordPopupWindow menuWindow;

	/**
	 * Filled on the first page as added amount, used amount, and their sum as text.
	 */
	private String[] moneyValues = new String[3];
	
	
	/**
	 * 获取网络数据库信息
	 * @param duoduoId 多多ID
	 */
	public void getBB(final String duoduoId){
		Response.Listener<String> listener   = new Listener<String>() {//成功的监听成功后解析json数据并加载在从View中
			
			@Override
			public void onResponse(String response) {
				try {
					String json = response;
					Gson gson = new Gson();
					// Any parse failure or missing field throws and ends up in the catch below.
					BBListInfo info = gson.fromJson(json.trim(), BBListInfo.class);	
					String state = info.STATE.trim();
					// Only state "0002" carries rows; for any other state the server message is
					// shown, and only on the first page.
					if(!("0002".equals(state))){
						if(page == 1){
							Toast.makeText(getBaseContext(), info.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
						}
					}else{
						if(page == 1){
							String addm = info.ADD_MONEY.trim();
							String usem = info.USE_MONEY.trim();
							// For example, ADD_MONEY "120.5" and USE_MONEY "-20" give 100.5, shown
							// as "100.5".
							totalMoney = Float.valueOf(addm) + Float.valueOf(usem);
							person_money_own.setText(totalMoney + "");
							moneyValues[0] = addm;
							moneyValues[1] = usem;
							moneyValues[2] = totalMoney + "";
						}
						ArrayList<BBJYInfo> data1 = info.root;
						data.addAll(data1);
						// An empty first page only shows a toast and falls through to dismiss the
						// dialog without refreshing the list.
						if (data.size() == 0) {
							Toast.makeText(getBaseContext(), "没有相关交易记录", Toast.LENGTH_SHORT).show();

						} else if (data.size() < perPage) {
							pd.dismiss();
							Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
							return;

						} else if (data1.size() < perPage) {
							pd.dismiss();
							adapter.notifyDataSetChanged();
							Toast.makeText(getBaseContext(), "数据已经加载完", Toast.LENGTH_SHORT).show();
							return;
						} else {
							// A full page: the next page may exist, so paging is re-armed and page
							// moves on, e.g. from 1 to 2.
							adapter.notifyDataSetChanged();
							flag = 10;
							page ++;
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					if(page == 1){
						Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
					}else{
						flag = 10;
					}
				}
			}
		};
		Response.ErrorListener errorlistener = new Response.ErrorListener() {//失败的监听的处理
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// Both branches show the same toast; only later pages reopen the paging gate for a
				// retry.
				if(page == 1){
					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
					flag = 10;
				}
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST,
				"http://api.example/mobile/new/my_index_mobile.jsp?action=b_list",
				listener, errorlistener) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Form fields are read when Volley builds the body, so page is taken at send time.
				Map<String, String> map = new HashMap<String, String>();
				map.put("duoduoId", duoduoId);
				map.put("page", page+"");
				map.put("perPage", perPage+"");
				return map;
			}
		};

		RequestManager.addRequest(request, this);
	}
	
	/**
	 * ListView的手动翻页
	 * @param view
	 * @param scrollState
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops on the last row, the row count is a whole number of
		// pages (e.g. 40 with perPage 20), at least one full page has already arrived, and no
		// request is pending.
		if((scrollState == SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount() - 1 && data.size()%perPage == 0
				&& page != 1) && ((flag != 1) && (flag != 2))){
			if(!Utils.ischeckConnection(this)){
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
			}else{
				// Closing the gate before the request prevents a second scroll from sending the
				// same page twice.
				flag = 1;
				getBB(duoid);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// For example, first row 15 with 5 rows visible gives index 19, the last row of a 20-row
		// list.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHoder hoder;
			// Rows are recycled: the holder is created once per inflated view and reused through
			// the view tag.
			if (convertView == null) {	
				hoder = new ViewHoder();
				convertView = View.inflate(getBaseContext(), R.layout.item_dybjylistview_new, null);
				hoder.tv_gouwu = (TextView) convertView.findViewById(R.id.tv_gouwu);
				hoder.tv_shijian = (TextView) convertView.findViewById(R.id.tv_shijian);
				hoder.tv_qian = (TextView) convertView.findViewById(R.id.tv_qian);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			
			BBJYInfo BBinfo = data.get(position);
			String add_money = BBinfo.ADD_MONEY.trim();

			// Negative amounts get one text color, zero and positive another; a non-numeric
			// ADD_MONEY throws NumberFormatException here.
			if(Float.valueOf(add_money) < 0){
				hoder.tv_qian.setTextColor(0xFFFB5D7E);
			}else{
				hoder.tv_qian.setTextColor(0xFF05BC26);
			}
			
			hoder.tv_shijian.setText(BBinfo.ADD_TIME.trim());
			hoder.tv_qian.setText(add_money);
			hoder.tv_gouwu.setText(BBinfo.REMARK.trim());
			
			return convertView;
		}
		class ViewHoder{
			public TextView dyb_jylsh;
			public TextView dyb_jybz;
			public TextView dyb_jytime;
			public TextView dyb_jymx;
			public TextView dyb_jyye;
			
			public TextView tv_gouwu;
			public TextView tv_shijian;
			public TextView tv_qian;
		}
	};
}
