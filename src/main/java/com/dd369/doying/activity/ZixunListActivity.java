/*
 * Shows a paged list of news entries fetched with GET requests, appending one page per request as
 * the user scrolls to the footer row. getEB parses each response with Gson into the shared data
 * list and decides from its size whether more pages exist. onScroll records the last visible
 * position, and onScrollStateChanged uses it to call getEB again. flag starts at 1 and is set back
 * to 1 while a scroll-triggered request is pending; such loads run only when flag is neither 1 nor
 * 2, and the branches that leave more to load, or report a later-page error, set it to 10. Errors
 * on the first page fill the error panel, while errors on later pages appear in the footer text.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.domain.ZiXunInfo;
import com.dd369.doying.domain.ZiXunListInfo;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ZixunListActivity extends Activity implements AbsListView.OnScrollListener{
	private ImageView person_title_return;
	private TextView person_title_text;
	private ListView person_money_recordlist;
	/**
	 * Next page to request, 1-based; it is advanced only after a full page arrives.
	 */
	private int page=1;
	private int perPage=20;
	/**
	 * Starting at 1 blocks scroll-triggered loading until a response sets it to 10.
	 */
	private int flag=1;
	private TextView person_record_errmessage;
	private RelativeLayout person_record_error;
	private ImageView person_search;
	private ProgressBar progress_morebar;
	private TextView more_edit;	
	private View loadMoreView;
	/**
	 * Last visible position, counting the footer, as written by onScroll.
	 */
	private int visibleLastIndex;
	/**
	 * Backs the adapter; it is only ever appended to, never cleared.
	 */
	private ArrayList<ZiXunInfo> data= new ArrayList<ZiXunInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun);
		person_title_return=(ImageView) findViewById(R.id.person_title_return);
		person_title_text=(TextView) findViewById(R.id.person_title_text);
		person_money_recordlist=(ListView) findViewById(R.id.person_money_recordlist);
		person_record_errmessage =(TextView) findViewById(R.id.person_record_errmessage);
		person_record_error=(RelativeLayout) findViewById(R.id.person_record_error);
		person_search =(ImageView) findViewById(R.id.person_search);
		person_search.setVisibility(View.GONE);
		// The footer's spinner and text start hidden; the scroll handler and response branches
		// reveal them.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more1, null);
		more_edit=(TextView) loadMoreView.findViewById(R.id.more_edit);
		progress_morebar=(ProgressBar) loadMoreView.findViewById(R.id.progress_morebar);
		progress_morebar.setVisibility(android.view.View.GONE);
		more_edit.setVisibility(android.view.View.GONE);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		person_title_text.setText("商城资讯");


		// The footer is added before setAdapter, which older Android versions require; it sits at
		// position data.size().
		person_money_recordlist.addFooterView(loadMoreView);
		person_money_recordlist.setAdapter(adapter);
		person_money_recordlist.setOnScrollListener(this);
		person_money_recordlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击底部加载栏时不跳转
				if(position>=data.size()){
					return;
				}
				ZiXunInfo info=data.get(position);
					Intent i=new Intent(ZixunListActivity.this,ZiXunWebViewActivity.class);
					i.putExtra("tid",info.ID.trim());
					startActivity(i);	
			}});
		// The first page is requested right away without a connectivity check; a failure is
		// handled by onFailure.
		getEB();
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
	public void getEB(){
		// A new client is made on each call, with GBK response decoding; page and perPage go into
		// the query string.
		HttpUtils htp =new HttpUtils();
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET,"http://www.news-portal.example/mobile/new/newlist_mobile.jsp?page="+page+"&perPage="+perPage, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String message) {
				// While page is still 1, the error panel replaces the list and the footer is
				// removed; later pages keep the list and set flag to 10 so scrolling can retry.
				if(page==1){
					person_record_error.setVisibility(android.view.View.VISIBLE);
					person_record_errmessage.setText("连接服务失败");
					person_money_recordlist.removeFooterView(loadMoreView);
				}else{
					progress_morebar.setVisibility(android.view.View.GONE);
					more_edit.setVisibility(android.view.View.VISIBLE);
					more_edit.setText("连接服务失败");
					flag=10;
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					String json=responseInfo.result;
					Gson gson=new Gson();
					// Parse errors, or null fields reached below, land in the catch block at the
					// end.
					ZiXunListInfo listInfo=gson.fromJson(json.trim(), ZiXunListInfo.class);
					String state=listInfo.STATE.trim();
					if("0002".equals(state)){
						if(page==1){

						}
						ArrayList<ZiXunInfo> data1 = listInfo.root;
						data.addAll(data1);
						// These checks use the accumulated size, not just this response.
						if(data.size()==0){
							person_record_error.setVisibility(android.view.View.VISIBLE);
							person_record_errmessage.setText("暂无资讯");
						}else if(data.size()<perPage){
							person_money_recordlist.removeFooterView(loadMoreView);
							ToastUtil.toastshow1(getApplicationContext(), "只有一页记录");
							adapter.notifyDataSetChanged();
						}else{
							// Example with perPage 20: a first response of 20 gives 20 % 20 == 0,
							// so page becomes 2; a second response of 13 gives 33 % 20 == 13 and
							// ends paging; a second response of 0 leaves 20 but data1 is empty, so
							// it also ends.
							if(data.size() % perPage==0 && data1.size()>0){
								progress_morebar.setVisibility(android.view.View.GONE);
								more_edit.setVisibility(android.view.View.VISIBLE);
								more_edit.setText("加载更多");
								adapter.notifyDataSetChanged();
								flag=10;
								page=page+1;
							}else{
								person_money_recordlist.removeFooterView(loadMoreView);
								adapter.notifyDataSetChanged();
								ToastUtil.toastshow1(getApplicationContext(), "资讯已经加载完");			
							}
						}
					} else if(page==1){
						person_record_error.setVisibility(android.view.View.VISIBLE);
						person_record_errmessage.setText(listInfo.MESSAGE.trim());
					} else{
						progress_morebar.setVisibility(android.view.View.GONE);
						more_edit.setVisibility(android.view.View.VISIBLE);
						more_edit.setText(listInfo.MESSAGE.trim());
						flag=10;
					}
				} catch (Exception e) {
					if(page==1){
						person_record_error.setVisibility(android.view.View.VISIBLE);
						person_record_errmessage.setText("获取数据失败,请重试");
					}else{
						progress_morebar.setVisibility(android.view.View.GONE);
						more_edit.setVisibility(android.view.View.VISIBLE);
						more_edit.setText("加载失败");
						flag=10;
					}
				}
			}
		});
	}
	/**
	 * ListView的数据适配器
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		// Counts only the data rows; the ListView adds the footer itself.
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
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHoder hoder = null;
			// Rows are recycled, with the child views cached in the tag.
			if (convertView == null) {
				hoder = new ViewHoder();
				convertView =View.inflate(getBaseContext(),R.layout.item_zixun, null);
				hoder.zixun_content = (TextView) convertView.findViewById(R.id.zixun_content);
				hoder.zixun_time = (TextView) convertView.findViewById(R.id.zixun_time);
				hoder.zixun_img_hot= (ImageView) convertView.findViewById(R.id.zixun_img_hot);
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			ZiXunInfo info=data.get(position);
			hoder.zixun_time.setText(info.IN_DATE.trim());
			hoder.zixun_content.setText(info.TITLE.trim());
			String h=info.HOT.trim();
			// The marker is set explicitly in both cases because a recycled row may still show the
			// previous item's marker.
			if (!"1".equals(h)) {
				hoder.zixun_img_hot.setVisibility(android.view.View.GONE);
			} else {
				hoder.zixun_img_hot.setVisibility(android.view.View.VISIBLE);
			}
			return convertView;
		}
		class ViewHoder{
			public TextView zixun_time;//日期
			public TextView zixun_content;//内容
			public ImageView zixun_img_hot;//最热标签
		}
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the footer as the last visible row
		// (visibleLastIndex equals data.size()), the data fills whole pages, and at least one full
		// page has advanced page past 1.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount() && data.size() % perPage==0&&page!=1) {
			//加载更多功能的代码
			if( flag!=1 && flag!=2){
				// When offline, flag is left unchanged, so a later scroll can try again.
				if(!Utils.ischeckConnection(this) ){
					Toast.makeText( getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
				} else {
					flag=1;
					progress_morebar.setVisibility(android.view.View.VISIBLE);
					more_edit.setVisibility(android.view.View.VISIBLE);
					more_edit.setText("正在加载");
					getEB();
				}
			}

		}		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						 int totalItemCount) {
		// For example, rows 10 through 20 visible gives 10 + 11 - 1 = 20.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
}
