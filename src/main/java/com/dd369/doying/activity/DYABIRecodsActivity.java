/*
 * Shows the signed-in user's A-coin balance and a paged list of transaction records fetched by
 * POST from a server, with a load-more footer under the list. onCreate wires the views, reads the
 * id from the "loginInfo" preferences, shows a progress dialog and calls getAB for page 1.
 * onResume restarts from page 1 when MyApplication.ABICHANGE has been set. getAB parses the JSON
 * with Gson, fills the header totals on page 1, appends rows to data, and updates page and flag.
 * Those two fields decide whether onScrollStateChanged may request the next page; onDestroy
 * cancels requests tagged with this activity.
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

public class DYABIRecodsActivity extends Activity implements AbsListView.OnScrollListener {

	private ImageView person_title_return;
	private TextView person_title_text;
	
	
	private TextView person_money_own;
	private TextView person_abi_duihuan;
	private TextView person_abi_zhuansong;
	private ImageView person_money_help;
	private ImageView person_money_recordsum;

	private ImageView person_search;
	
	private ListView person_money_recordlist;
	private TextView person_record_errmessage;
	
    private RelativeLayout person_record_error;
	private View loadMoreView;        //加载底部view
	private ProgressBar progress_morebar;    //进度条
	private TextView more_edit;               //加载文字提示

	/**
	 * 1-based page number sent to the server; it advances only after a full page arrives, so the
	 * next scroll request asks for the following page.
	 */
	private int page = 1;
	private int perPage = 20;
	/**
	 * Index of the last visible list row, set in onScroll; the footer sits at position
	 * data.size(), so equality with adapter.getCount() means the footer is on screen.
	 */
	private int visibleLastIndex;
	private String duoid = "";
    /**
     * Added, used and total amounts from the first page, in that order, handed to
     * RecordPopupWindow.
     */
    private String[] sums = new String[3];

    private RecordPopupWindow menuWindow;
    /**
     * 1 marks a load-more request in flight and blocks another in onScrollStateChanged; response
     * handlers set 10 to allow the next one. Starting at 1 also blocks scroll loading until the
     * first page has been handled.
     */
    private int flag = 1;

	private ArrayList<ABJYInfo> data = new ArrayList<ABJYInfo>();
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pabilist);
		person_title_return = (ImageView) findViewById(R.id.person_title_return);
		person_title_text = (TextView) findViewById(R.id.person_title_text);
		
		person_money_own = (TextView) findViewById(R.id.person_money_own);
		person_abi_duihuan = (TextView) findViewById(R.id.person_abi_duihuan);
		
		person_abi_zhuansong = (TextView) findViewById(R.id.person_abi_zhuansong);
		person_money_help = (ImageView) findViewById(R.id.person_money_help);
		
		person_money_recordsum = (ImageView) findViewById(R.id.person_money_recordsum);
		person_money_recordlist = (ListView) findViewById(R.id.person_money_recordlist);
		
		person_record_errmessage = (TextView) findViewById(R.id.person_record_errmessage);
		person_record_error = (RelativeLayout) findViewById(R.id.person_record_error);
		person_search = (ImageView) findViewById(R.id.person_search);
		person_search.setVisibility(View.VISIBLE);

		loadMoreView =getLayoutInflater().inflate(R.layout.load_more1, null); 
		more_edit = (TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar = (ProgressBar) loadMoreView.findViewById(R.id.progress_morebar);
		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
		
		person_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(DYABIRecodsActivity.this,ABEFindActivity.class);
				startActivity(i);
				
			}
		});
		
		
		person_abi_duihuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				person_abi_duihuan.setEnabled(false);
				Intent intent = new Intent(DYABIRecodsActivity.this,DuiXianActivity.class);
				// Passes the balance parsed from the first page; it is 0 until then, or when the
				// total cannot be parsed.
				intent.putExtra("yue", dya);
				startActivity(intent);
				person_abi_duihuan.setEnabled(true);
				
			}
		});
		
		person_title_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DYABIRecodsActivity.this.finish();
			}
		});
		person_title_text.setText("多赢A币");
		// The footer is added before setAdapter, which older ListView versions require.
		person_money_recordlist.addFooterView(loadMoreView);
		person_money_recordlist.setAdapter(adapter);
		person_money_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DYABIRecodsActivity.this,InfoWebActivity.class);
				intent.putExtra("title", "使用说明");
				intent.putExtra("data", "<img src='http://www.mall.example/images/index/explain_AB.jpg' alt='' /><img src='http://www.mall.example/images/index/explain.jpg' alt='' />");
				startActivity(intent);
				
			}
		});

		person_money_recordsum.setOnClickListener(new View.OnClickListener() {
			// 显示弹出菜单
			@Override
			public void onClick(View v) {
				
					//实例化RecordPopupWindow
				    menuWindow = new RecordPopupWindow(DYABIRecodsActivity.this, itemsOnClick,sums);
				    
					View view = findViewById(R.id.person_money_recordsum);
			        //计算弹出popup与view的x值偏移量
			        int xoffInPixels = menuWindow.getWidth() - view.getWidth();
					
					
					//显示窗口
					menuWindow.showAsDropDown(view, -xoffInPixels, 0); //设置layout在PopupWindow中显示的位置
					
			}
		});
		
		person_money_recordlist.setOnScrollListener(this);
		SharedPreferences sP = getSharedPreferences("loginInfo", MODE_PRIVATE);
		duoid = sP.getString("DUODUO_ID", "");
        pd = Utils.getPd(DYABIRecodsActivity.this, "正在加载中...", 3);
		pd.setCancelable(false);
		pd.show();
		// Cleared so that onResume, which runs right after onCreate, does not start a second load.
		MyApplication.ABICHANGE = false;
		getAB(duoid);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// When the flag was raised while this screen was hidden, all paging state is reset and
		// page 1 is fetched again.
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
			person_record_error.setVisibility(View.GONE);
			// The footer may have been removed once the last page arrived; it is re-added so
			// paging can show progress again.
			if (person_money_recordlist.getFooterViewsCount() == 0) {
				person_money_recordlist.addFooterView(loadMoreView);
			}
			if (pd == null) {
				pd = Utils.getPd(DYABIRecodsActivity.this, "正在加载中...", 3);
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
		// Cancels every request getAB tagged with this activity, so no callback updates views of a
		// destroyed screen.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}


	/*
	 * 
	 * 获取数据方法
	 */
	private double dya = 0;
	/**
	 * Posts duoduoId, page and perPage; the listener decides from the reply and the current page
	 * whether more pages exist.
	 */
	public void getAB(final String duoduoId){

		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String json)
            {
				try {
					Gson gson = new Gson();
					ABListInfo listInfo = gson.fromJson(json.trim(), ABListInfo.class);
					String state = listInfo.STATE.trim();
					// "0002" is the success state. Any other state on page 1 shows the server
					// message and disables the summary and transfer controls; on a later page it
					// is treated as the end of data.
					if(!"0002".equals(state)){
						if (page == 1) {
							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText(listInfo.MESSAGE.trim());
							person_money_recordsum.setEnabled(false);
							person_money_recordsum.setEnabled(false);
							person_abi_zhuansong.setEnabled(false);
						}else{
							person_money_recordsum.setEnabled(true);
							person_money_recordsum.setEnabled(true);
							person_abi_zhuansong.setEnabled(true);
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("数据已经加载完");
							flag = 10;
						}
					}else{
						if (page == 1) {
							person_money_own.setText("余额: "+listInfo.TOTALMONERY_A.trim());
							sums[0] = listInfo.ADD_MONEY.trim();
							sums[1] = listInfo.USE_MONEY.trim();
							sums[2] = listInfo.TOTALMONERY_A.trim();
							try {
								// Parsed separately so a non-numeric total leaves dya at 0 instead
								// of failing the whole response.
								dya = Double.valueOf(listInfo.TOTALMONERY_A);
							} catch (Exception e) {
								dya = 0;
							}
						}
						ArrayList<ABJYInfo> data1 = listInfo.root;
						// A missing root list makes addAll throw, which lands in the catch block
						// as a load failure.
						data.addAll(data1);
						// With perPage 20: 0 rows shows the empty message; 7 rows removes the
						// footer; 40 rows after a 20-row page advances page; 45 rows is a short
						// last page and removes the footer.
						if (data.size() == 0) {

							person_record_error.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("没有相关交易记录");

						} else if (data.size() < perPage) {
							person_money_recordlist.removeFooterView(loadMoreView);  //移除底部View
							// These two branches dismiss the dialog themselves because they return
							// before the dismiss that follows the if-chain.
							pd.dismiss();
						    Toast.makeText(DYABIRecodsActivity.this.getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();
						    adapter.notifyDataSetChanged();
						    return;
						} else if(data.size()%perPage == 0 && data1.size() > 0) {
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("加载更多");
							adapter.notifyDataSetChanged();
							// Lets the next scroll to the footer start a request; page++ makes it
							// ask for the following page.
							flag = 10;
							page++;
						}else{
							 person_money_recordlist.removeFooterView(loadMoreView);  //移除底部View
							 pd.dismiss();
							 adapter.notifyDataSetChanged();
							 Toast.makeText(DYABIRecodsActivity.this.getBaseContext(), "数据已经加载完", Toast.LENGTH_SHORT).show();
						     return;
						}
					}
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					if (page == 1) {
						person_record_error.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
						person_money_recordsum.setEnabled(false);
						person_money_recordsum.setEnabled(false);
						person_abi_zhuansong.setEnabled(false);
					} else {
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("加载失败");
						flag = 10;
					}
				}
			}
		};

		// Network or server errors. On page 1 the footer is removed. On later pages flag becomes
		// 10, so scrolling back to the footer retries the same page.
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				if (page == 1) {
					person_record_error.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					person_money_recordsum.setEnabled(false);
					person_money_recordsum.setEnabled(false);
					person_abi_zhuansong.setEnabled(false);
					person_money_recordlist.removeFooterView(loadMoreView);  //移除底部View
				} else {
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag = 10;
				}
			}
		};
		

		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://www.mall.example/mobile/new/my_index_mobile.jsp?action=a_list", listener,
                errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the request body, so page is read at send time
				// rather than when getAB was called.
				Map<String, String> params = new HashMap<String, String>();
				params.put("duoduoId", duoduoId);
				params.put("page",""+page);
				params.put("perPage",""+perPage);
				return params;
			}
		};
		//设置Tag标签
		RequestManager.addRequest(stringRequest, this);
	}
	 /*
	 * listView 适配器
	 * 
	 * */
	private BaseAdapter adapter = new BaseAdapter() {

	//返回list size
		@Override
		public int getCount() {
			return data.size();
		}
	//返回list中data 对象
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
			// The holder is stored in the row's tag so recycled rows skip the findViewById
			// lookups.
			ViewHoder hoder = null;
			if (convertView == null) {
				hoder = new ViewHoder();
				convertView = View.inflate(getBaseContext(), R.layout.item_dybjylistview, null);
				hoder.dyb_jytime = (TextView) convertView.findViewById(R.id.dyb_jytime);
				hoder.dyb_jylsh = (TextView) convertView.findViewById(R.id.dyb_jylsh);
				hoder.dyb_jymx = (TextView) convertView.findViewById(R.id.dyb_jymx);
				hoder.dyb_jyye = (TextView) convertView.findViewById(R.id.dyb_jyye);
				hoder.dyb_jybz = (TextView) convertView.findViewById(R.id.dyb_jybz);
				
				convertView.setTag(hoder);
			}else{
				hoder = (ViewHoder) convertView.getTag();
			}
			ABJYInfo info = data.get(position);
			String add_money = info.ADD_MONEY.trim();
		   // Negative amounts are shown in a red tone and all others in green.
		   if(Float.valueOf(add_money)<0){
			   hoder.dyb_jymx.setTextColor(0xFFFB5D7E);
		   }else{
			   hoder.dyb_jymx.setTextColor(0xFF05BC26);
		   }
			hoder.dyb_jytime.setText(info.ADD_TIME.trim());
			hoder.dyb_jylsh.setText(info.ORDER_ID.trim());
			hoder.dyb_jymx.setText(add_money);
			hoder.dyb_jyye.setText(info.TOTAL_MONEY.trim());
			hoder.dyb_jybz.setText(info.REMARK.trim());
			
			return convertView;
		}

		class ViewHoder{
			//用get 中定义的名字
			public  TextView dyb_jytime;
			public  TextView dyb_jylsh;
			public  TextView dyb_jymx;
			public  TextView dyb_jyye;
			public  TextView dyb_jybz;
			
		}
	};
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		      // Loads more only when scrolling stops with the footer visible, the row count is a
		      // whole number of pages, page has advanced past 1 (which happens only after a full
		      // page), and no request is in flight.
		      if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount() && data.size()%perPage == 0 && page!=1 && flag!=1 && flag!=2){
			      if (Utils.ischeckConnection(DYABIRecodsActivity.this)) {
						// Set before the request so repeated idle events cannot start duplicate
						// requests.
						flag = 1;
						 progress_morebar.setVisibility(View.VISIBLE);
						 more_edit.setVisibility(View.VISIBLE);
						 more_edit.setText("正在加载");
				    	 getAB(duoid);
						
					} else {
						Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
						return;
                  }
			}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			   int visibleItemCount, int totalItemCount) {
		           // For example, first visible 12 and 9 visible rows give 20, which equals
		           // getCount() for 20 rows, so the footer is showing.
		           visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}

	//为弹出窗口实现监听类
	private View.OnClickListener  itemsOnClick = new View.OnClickListener(){

		public void onClick(View v) {
			// Every item in the popup simply closes it; no item triggers any other action.
			menuWindow.dismiss();
		}
		
	};
}
