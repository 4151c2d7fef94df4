/*
 * Shows a paged list of news entries fetched over HTTP, with pull-to-refresh to reload from the
 * first page and scroll-to-bottom to append the next page. getData sends a page request whose
 * result arrives as a Message in handler, which replaces or extends adapter.data and advances
 * curPage and curNum. onScrollStateChanged compares curNum with the server's totalNum to decide
 * whether to fetch again. connState acts as a busy flag shared by these paths: it is true while a
 * request is outstanding and every handler branch clears it, so scrolling cannot start a second
 * request. setRefreshFun cancels any unfinished request and resets the paging counters before
 * fetching page one again.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.ZiXunInfo;
import com.dd369.doying.domain.ZiXunListInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class ZixunActivity extends FragmentActivity implements AbsListView.OnScrollListener {
	
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	
	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;
	
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;
	
	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;
	
	private LayoutInflater inflater;
	
	private AVLoadingIndicatorView proView;
	private TextView proText;
	private View foot;
	/**
	 * Starts true, so no scroll-triggered load can happen before the first response arrives; when
	 * offline at startup no request runs, so it stays true.
	 */
	private boolean connState = true;
	/**
	 * Total reported by the server; it stays 0 until the first successful page, which keeps the
	 * load-more check in onScrollStateChanged false.
	 */
	private int totalNum=0;
	/**
	 * Next page to request, 1-based; handler advances it only after a successful page.
	 */
	private int curPage=1;
	private int pageNum=20;
	/**
	 * Set to pageNum times the pages received, so it can exceed the real item count on the last
	 * page; it is used only for comparison with totalNum.
	 */
	private int curNum=0;
	
	private HttpUtils httpUtils;
	/**
	 * Handle of the latest request, kept so setRefreshFun can cancel it.
	 */
	private HttpHandler<String> htpH;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zixun_new);
		// 初始化View
        ViewUtils.inject(this);
        top_text_center.setText(getString(R.string.shangcheng_notic));
		inflater = LayoutInflater.from(this);
		top_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.initViews();
		// When offline, the error page is shown and no request is sent.
		if(Utils.ischeckConnection(getApplicationContext())){
			cord_err_page.setVisibility(android.view.View.GONE);
			foot.setVisibility(android.view.View.GONE);
			bsj_mybook_loading.setVisibility(android.view.View.VISIBLE);
			getData();
		}else{
			foot.setVisibility(android.view.View.GONE);
			cord_err_page.setVisibility(android.view.View.VISIBLE);
			mycode_load.setVisibility(android.view.View.VISIBLE);
			iv_loading.setVisibility(android.view.View.GONE);
		}
	}

	private void getData(){
		// Created once and reused for every page request; responses are decoded as GBK and the
		// cache size is 0, so each refresh reaches the server.
		if(httpUtils==null){
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);//不使用缓存
		}
		RequestParams params = new RequestParams("GBK");//设置请求参数编码
		
		params.addQueryStringParameter("page", curPage+"");
		params.addQueryStringParameter("perPage", pageNum+"");
		// The result comes back asynchronously through handler, which casts msg.obj to
		// ZiXunListInfo for code 200.
		htpH = NetUtils.postHttp(httpUtils, "http://www.news-portal.example/mobile/new/newlist_mobile.jsp", params, handler,ZiXunListInfo.class);
	}

	private void initViews() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// Refresh starts on release rather than during the pull, and the header stays visible
		// until refreshComplete is called by handler or closePtrClassicFrameLayout.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame
				.setPtrHandler(new PtrHandler() {
					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						setRefreshFun();
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						// A pull is accepted only when the list content is scrolled to its top.
						return PtrDefaultHandler
								.checkContentCanBePulledDown(frame, content,
										header);
					}
				});
		
		//分页
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView=(AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText=(TextView) foot.findViewById(R.id.listview_footer_text);
		// The footer is added before setAdapter, which older Android versions require; it occupies
		// the last list position, right after the data rows.
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
		bsj_mybook_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击底部加载栏时不跳转
				if(position>=adapter.data.size()){
					return;
				}
				bsj_mybook_list.setEnabled(false);
				ZiXunInfo info=adapter.data.get(position);
				Intent i=new Intent(ZixunActivity.this,WebDataActivity.class);
				i.putExtra("tid",info.ID.trim());
				i.putExtra("title",info.TITLE);
				startActivity(i);
				bsj_mybook_list.setEnabled(true);
			}}
		);
	}
	
	/**
	 * After this reset the next response counts as page one, so handler clears the list before
	 * adding it.
	 */
	private void pageInit(){
		totalNum=0;
		curPage=1;
		curNum=0;
	}
	
	/**
	 * Hides the footer and puts it back into spinner mode, undoing the end-of-list text that
	 * onScrollStateChanged may have shown.
	 */
	private void stateOne(){
		if(foot!=null){
			foot.setVisibility(android.view.View.GONE);
			proView.setVisibility(android.view.View.VISIBLE);
			proText.setVisibility(android.view.View.GONE);
		}
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			// Every response, whatever its code, hides the footer and the initial spinner before
			// branching.
			foot.setVisibility(android.view.View.GONE);
			bsj_mybook_loading.setVisibility(android.view.View.GONE);
			switch (code) {
			case 200: 
				ZiXunListInfo list=(ZiXunListInfo) msg.obj;
				String state=list.STATE;
				String s=list.MESSAGE;
				if("0002".equals(state)){
					// Page one replaces the list contents; later pages append to it.
					if(1==curPage){
						adapter.data.clear();
					}
					totalNum=list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Example: with pageNum 20 and totalNum 45, page 2 gives curNum 40 and curPage
					// 3; one more load gives curNum 60, which is at least 45, so paging stops.
					curNum=pageNum*curPage;
					curPage++;
				} else{
					// Any state other than "0002" leaves curPage unchanged, so the next scroll to
					// the bottom requests the same page again.
					if(1==curPage){
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
				}
				// Cleared on every branch so that a later scroll to the bottom may send a request.
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:		
				Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:		
				Toast.makeText(ZixunActivity.this, "服务异常",Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		};
	};
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer row, so this holds when the footer position is the last
			// visible one; a request is sent only if none is pending.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
				// 显示加载按钮
				foot.setVisibility(android.view.View.VISIBLE);
				if(!connState){
					connState = true;
					getData();
				}
			}else if(view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum>0){
				foot.setVisibility(android.view.View.VISIBLE);
				proView.setVisibility(android.view.View.GONE);
				proText.setVisibility(android.view.View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
	
	/**
	 * 正在被刷新
	 */
	public void setRefreshFun() {
		if(Utils.ischeckConnection(getApplicationContext())){
			// Cancels only a request that is not yet in a terminal state, so a late page response
			// cannot append to the list after the reset.
			if(htpH != null && htpH.getState() != HttpHandler.State.FAILURE && htpH.getState() != HttpHandler.State.SUCCESS && htpH.getState() != HttpHandler.State.CANCELLED)
			{
				htpH.cancel();
			}
			bsj_mybook_loading.setVisibility(android.view.View.VISIBLE);
			connState = true;
			// The counters are reset before getData so that the request asks for page 1.
			this.pageInit();
			this.stateOne();
			getData();
		}else{
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			// No request will follow, so the header is closed here instead of by handler.
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(android.view.View.GONE);
		}
	}
	
	public void closePtrClassicFrameLayout(){
		if(mPtrFrame!=null){
			mPtrFrame.refreshComplete();
		}
	}
	/**
	 * adapter.data is the backing list that handler mutates; each mutation there is followed by
	 * notifyDataSetChanged.
	 */
	private BaseAdapter<ZiXunInfo> adapter= new BaseAdapter<ZiXunInfo>(new ArrayList<ZiXunInfo>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled, with the child views looked up once and cached in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ZixunActivity.this).inflate(R.layout.item_zixun_new, null);
				holder.zixun_content = (TextView) convertView.findViewById(R.id.zixun_content);
				holder.zixun_time = (TextView) convertView.findViewById(R.id.zixun_time);
				holder.zixun_img_hot = (ImageView) convertView.findViewById(R.id.zixun_img_hot);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ZiXunInfo rootinfo = data.get(position);
			holder.zixun_time.setText(rootinfo.IN_DATE.trim());
			holder.zixun_content.setText(rootinfo.TITLE.trim());
			String h=rootinfo.HOT.trim();
			// The hot marker shows only when the trimmed HOT equals "1"; it is set explicitly in
			// both cases because a recycled row may still carry the previous row's state.
			if (!"1".equals(h)) {
				holder.zixun_img_hot.setVisibility(android.view.View.GONE);
			} else {
				holder.zixun_img_hot.setVisibility(android.view.View.VISIBLE);
			}
			return convertView;
		}};
    /**
     * Caches one row's child views so getView avoids repeated findViewById calls.
     */
    public class ViewHolder{
    	public TextView zixun_time;//日期
    	public TextView zixun_content;//内容
    	public ImageView zixun_img_hot;//最热标签
    }
}
