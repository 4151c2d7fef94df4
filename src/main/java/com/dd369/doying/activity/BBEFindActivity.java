/*
 * Shows a paged list of account transaction records for the logged-in user, filtered by a start
 * date, an end date and a state choice. The date fields open DateWidget for a result, the spinner
 * sets the state filter, and the find button resets paging and calls getAB for page 1. getAB posts
 * the filters and the current page to the server, and its reply appends records to the shared data
 * list that the inner adapter renders. Later pages are requested from onScrollStateChanged when
 * the list comes to rest on the footer, with page and flag deciding whether another load may
 * start.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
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
import com.dd369.doying.domain.BBJYInfo;
import com.dd369.doying.domain.BBListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class BBEFindActivity extends Activity implements AbsListView.OnScrollListener{
	private TextView abe_starttimec;
	private TextView abe_endtimec;
	private TextView abe_findgo;
	private Spinner abe_spinnerstye;
	private ListView person_money_recordlist;
	private TextView person_record_errmessage;
	/**
	 * Next page to request; reset to 1 by each search and advanced only after a full page arrives.
	 */
	private int page=1;
	/**
	 * Page size sent to the server; a reply shorter than this ends paging.
	 */
	private int perPage=20;
	private ArrayList<BBJYInfo> data=new ArrayList<BBJYInfo>();
	private View loadMoreView;
	/**
	 * Index of the last visible row, footer included, kept current by onScroll.
	 */
	private int visibleLastIndex;
	/**
	 * Paging guard: 1 while a request is running, 10 once a reply or failure allows another footer
	 * load.
	 */
	private int flag=1;
	private ProgressBar progress_morebar;
	private TextView more_edit;
	/**
	 * Filters are captured when find is pressed, so later page loads repeat the same search even
	 * if the fields change.
	 */
	private String dotime="";
	private String endtime="";
	private String state="";
	private String ddid="";
	private ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abefind);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		abe_starttimec=(TextView) findViewById(R.id.abe_starttimec);
		abe_endtimec=(TextView) findViewById(R.id.abe_endtimec);
		abe_findgo=(TextView) findViewById(R.id.abe_findgo);
		abe_spinnerstye=(Spinner)findViewById(R.id.abe_spinnerstye);
		person_money_recordlist=(ListView) findViewById(R.id.person_money_recordlist);
		person_record_errmessage=(TextView) findViewById(R.id.person_record_errmessage);
		loadMoreView=getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit=(TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar=(ProgressBar) loadMoreView.findViewById(R.id.progress_morebar);
		progress_morebar.setVisibility(View.GONE);
		more_edit.setVisibility(View.GONE);
	   SharedPreferences sp=getSharedPreferences("loginInfo", MODE_PRIVATE);
	   ddid = sp.getString("DUODUO_ID","");
		// The footer is added before setAdapter, which older ListView versions require; it is
		// removed once the last page has arrived.
		person_money_recordlist.addFooterView(loadMoreView);
		person_money_recordlist.setAdapter(adapter);
		person_money_recordlist.setOnScrollListener(this);
		
		abe_starttimec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(BBEFindActivity.this,DateWidget.class);
				// Request codes 61 and 62 tell onActivityResult which date field gets the picked
				// time.
				startActivityForResult(i, 61);
			}
		});
		abe_endtimec.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(BBEFindActivity.this,DateWidget.class);
				startActivityForResult(i, 62);
			}
		});
		// The user cannot dismiss the dialog; every reply and error path in getAB dismisses it.
		pd=Utils.getPd(BBEFindActivity.this, "正在加载中...", 3);
		pd.setCancelable(false);
		getResources().getStringArray(R.array.abfind);
		abe_spinnerstye.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
                // Position 0 sends an empty state, 1 sends "1", and any later position sends "2".
                if(position==0){
                	state="";
                }else if(position==1){
                	state="1";
                }else{
                	state="2";
                }
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		abe_findgo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progress_morebar.setVisibility(View.GONE);
				more_edit.setVisibility(View.GONE);
				// The button stays disabled until the reply is handled, so a second search cannot
				// start over a running one.
				abe_findgo.setEnabled(false);
				person_record_errmessage.setVisibility(View.GONE);
				pd.show();
				dotime=abe_starttimec.getText().toString().trim();
	            endtime=abe_endtimec.getText().toString().trim();
	            page=1;flag=1;
	            // Cancels pending requests for this activity so a late page reply cannot append to
	            // the new result set.
	            RequestManager.cancelAll(BBEFindActivity.this);
	             // A short or failed earlier search may have removed the footer, so it is restored
	             // first.
	             if(person_money_recordlist.getFooterViewsCount()==0){
	            	 person_money_recordlist.addFooterView(loadMoreView);
	             }
	             data.clear();
	             adapter.notifyDataSetChanged();
				getAB(ddid,dotime,endtime,state);
			}
		});
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// DateWidget answers with result code 1 and the date under the time extra; any other
		// result leaves the field unchanged. The parameter data hides the record list field here.
		if(requestCode==61&&resultCode==1){
			String time=data.getStringExtra("time");
			abe_starttimec.setText(time);
		}else if(requestCode==62&&resultCode==1){
			String time=data.getStringExtra("time");
			abe_endtimec.setText(time);
		}
	}
	/**
	 * Sends one POST for the current page; the listener appends results and updates page, flag and
	 * the footer, and the error listener reports the failure. Callers set page before calling.
	 */
	public void getAB(final String duoduoId,final String dotime,final String endtime,final String state){
		Response.Listener<String> listener=new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					Gson gson=new Gson();
					BBListInfo listInfo=gson.fromJson(json.trim(), BBListInfo.class);
					String state=listInfo.STATE.trim();
					// Any STATE other than "0002" counts as a failed query and shows the server
					// MESSAGE; on later pages the footer shows a failure and flag 10 lets
					// scrolling retry.
					if(!"0002".equals(state)){
						person_record_errmessage.setVisibility(View.VISIBLE);
						person_record_errmessage.setText(listInfo.MESSAGE.trim());
						if(page!=1){
							progress_morebar.setVisibility(View.GONE);
							more_edit.setVisibility(View.VISIBLE);
							more_edit.setText("加载失败");
							flag=10;
						}
					}else{
						ArrayList<BBJYInfo> data1=	listInfo.root;
						data.addAll(data1);
						// An empty first page shows a no-records message; page stays 1, so
						// scrolling never requests more.
						if(data.size()==0){
							person_record_errmessage.setVisibility(View.VISIBLE);
							person_record_errmessage.setText("没有相关交易记录");
						}else{
							// With perPage 20, a first reply of 5 leaves data at 5, so the footer
							// goes and the single-page notice shows; a first reply of 20 keeps the
							// footer and moves page to 2; a second reply of 7 makes data 27 but
							// data1 7, taking the next branch to end paging.
							if(data.size()<perPage){
								person_money_recordlist.removeFooterView(loadMoreView);
								pd.dismiss();
								Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();
								adapter.notifyDataSetChanged();
								abe_findgo.setEnabled(true);
								return ;
							}else if(data1.size()<perPage){
								person_money_recordlist.removeFooterView(loadMoreView);
								pd.dismiss();
								adapter.notifyDataSetChanged();
								Toast.makeText(getBaseContext(), "数据已经加载完", Toast.LENGTH_SHORT).show();
								abe_findgo.setEnabled(true);
								return ;
							}else{
								progress_morebar.setVisibility(View.GONE);
								more_edit.setVisibility(View.VISIBLE);
								more_edit.setText("加载更多");
								adapter.notifyDataSetChanged();
								flag=10;
								page++;
							}
						}
					}
					abe_findgo.setEnabled(true);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					if(page==1){
						person_record_errmessage.setVisibility(View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
					}else{
						progress_morebar.setVisibility(View.GONE);
						more_edit.setVisibility(View.VISIBLE);
						more_edit.setText("加载失败");
						flag=10;
					}
					abe_findgo.setEnabled(true);
				}
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				// A first-page connection failure also removes the footer; the next search adds it
				// back.
				if(page==1){
					person_record_errmessage.setVisibility(View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					person_money_recordlist.removeFooterView(loadMoreView);
				}else{
					progress_morebar.setVisibility(View.GONE);
					more_edit.setVisibility(View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag=10;
				}
				abe_findgo.setEnabled(true);
			}
		};
		String url="http://www.shop.example/dd369mobile/my_index_mobile.jsp";
		StringRequest request=new StringRequest(Request.Method.POST, url, listener, errorListener) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<String, String>();
				map.put("duoduoId", duoduoId);
				// page is read from the field inside getParams, unlike the filters, which are
				// captured as final arguments.
				map.put("page", page+"");
				map.put("perPage", perPage+"");
				map.put("dotime", dotime);
				// The end date goes under the gotime key.
				map.put("gotime", endtime);
				map.put("select_state", state);
				map.put("action", "b_list");
				return map;
			}
		};
		// Passed this activity, the same object cancelAll receives in the find handler.
		RequestManager.addRequest(request, this);
	}
	private BaseAdapter adapter=new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			if(convertView==null){
				hoder=new ViewHoder();
			convertView=View.inflate(getBaseContext(), R.layout.item_dybjylistview, null);
			hoder.dyb_jytime=(TextView) convertView.findViewById(R.id.dyb_jytime);
			hoder.dyb_jylsh=(TextView) convertView.findViewById(R.id.dyb_jylsh);
			hoder.dyb_jymx=(TextView) convertView.findViewById(R.id.dyb_jymx);
			hoder.dyb_jyye=(TextView) convertView.findViewById(R.id.dyb_jyye);
			hoder.dyb_jybz=(TextView) convertView.findViewById(R.id.dyb_jybz);
			convertView.setTag(hoder);
			}else{
				hoder=(ViewHoder) convertView.getTag();
			}
			BBJYInfo info=data.get(position);
			String add_money=info.ADD_MONEY.trim();
			// ADD_MONEY must parse as a float, or Float.valueOf throws NumberFormatException.
			float money=Float.valueOf(add_money);
			// negative amounts in one colour, others in another
			if(money<0){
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
			public TextView dyb_jytime,dyb_jylsh,dyb_jymx,dyb_jyye,dyb_jybz;
			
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
	};
	
	// loads the next page once the list rests on the footer
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads only when scrolling stops with the footer as the last visible row, the list holds
		// whole pages, one page has already loaded and no request is running. With 40 records
		// getCount is 40, and the footer sits at index 40.
		if(scrollState==SCROLL_STATE_IDLE&&visibleLastIndex==adapter.getCount()&&data.size()%perPage==0&&page!=1&&flag!=1&&flag!=2){
			// Without a connection flag is left unchanged, so the next idle scroll tries again.
			if(!Utils.ischeckConnection(this)){
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
				return;
			}
			// flag 1 blocks further footer loads until this request's reply sets it to 10.
			flag=1;
			progress_morebar.setVisibility(View.VISIBLE);
			more_edit.setVisibility(View.VISIBLE);
			more_edit.setText("正在加载");
			getAB(ddid,dotime,endtime,state);
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The footer counts among the visible items, which is why the last index can equal the
		// adapter count.
		visibleLastIndex=firstVisibleItem+visibleItemCount-1;
	}
}
