/*
 * Shows a paged list of red-pack grab records for one order. onCreate reads the order id from the
 * intent and the logged-in id from SharedPreferences, then attaches the header, footer, adapter
 * and scroll listener to the ListView. When online it calls initData1; when offline it shows an
 * error page whose click retries. initData1 POSTs the two ids, parses the reply with Gson on a
 * background thread and hands the result to handler1 as message code 200, 400 or 500. handler1
 * fills the summary header, appends rows to the adapter and advances the paging counters.
 * loadBoolean gates pull-to-refresh and scroll-to-bottom loads; it is cleared before those
 * requests start and set back by handler1.
 */
package com.dd369.doying.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.RedPRecodeBean;
import com.dd369.doying.domain.RedPRecodeList;
import com.dd369.doying.domain.RedPackRecodeBean;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class RedPackRecodeActivity extends Activity implements OnScrollListener{
	
	/**
	 * ViewUtils.inject fills these fields. Ids that live in the inflated head or foot layouts are
	 * only bound once ViewUtils.inject(this, view) runs on those views, so they stay null before
	 * initHeadView and initFootView.
	 */
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame ;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.red_pack_head_linear)
	private LinearLayout red_pack_head_linear;
	@ViewInject(R.id.red_pack_head_text1)
	private TextView red_pack_head_text1;
	@ViewInject(R.id.red_pack_head_text3)
	private TextView red_pack_head_text3;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.red_p_recode_dir)
	private TextView red_p_recode_dir;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;
	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;
		
	private LayoutInflater inflater;
	private View head,foot;
	/**
	 * True when another load may start. It starts false, so the refresh and scroll paths stay idle
	 * until the first response (or the offline branch) sets it.
	 */
	private boolean loadBoolean=false;
	//listView 参数
	private ArrayList<RedPackRecodeBean> data1 = new ArrayList<RedPackRecodeBean>();
	/**
	 * totalNum is the server's TOTALNUM, curPage is the next page number, and curNum estimates
	 * loaded rows as pageNum times pages received; pageNum is fixed at 20.
	 */
	private int totalNum=0,curPage=1,pageNum=20,curNum=0;
	private String ddid = "",orderId="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pack_me_record);
		ViewUtils.inject(this);
		orderId = getIntent().getStringExtra("order");
		person_title_text.setText(getResources().getString(R.string.redp_recode_text));
		SharedPreferences sp = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		// Empty string when no login id has been saved.
		ddid = sp.getString("DUODUO_ID", "");
		inflater = LayoutInflater.from(this);
		// The head and foot must be inflated and injected before addHeaderView and addFooterView,
		// and before any code touches proView, proText or the head text views.
		initCoreView();
		initHeadView();
		initFootView();
		list.addHeaderView(head);
		// The footer is added as non-selectable, so taps on the loading row are ignored.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);		
		if(Utils.ischeckConnection(getApplicationContext())){//有网络时进行数据请求
			page_fram.setVisibility(View.GONE);
			// The footer stays hidden while the first page loads; handler1 hides core_loading on
			// every reply code.
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getRpByDetail");
		}else{//非网络
			page_fram.setVisibility(View.VISIBLE);
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			// Set true here so that pull-to-refresh can start a load once the network returns.
			loadBoolean = true;
			page_err_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While still offline, a tap does nothing and the error page stays.
					if(Utils.ischeckConnection(getApplicationContext())){
						foot.setVisibility(View.GONE);
						page_fram.setVisibility(View.GONE);
						core_loading.setVisibility(View.VISIBLE);
						initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getRpByDetail");
					}
				}
			});
		}
		red_pack_head_text1.setText("期号:"+orderId);
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initFootView(){
		// Inflated with no parent, then injected into this activity so proView and proText point
		// into this footer.
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}
	private void initHeadView(){
		head = inflater.inflate(R.layout.layout_red_pack_head, null);
		ViewUtils.inject(this, head);
	}
	/**
	 * Resets paging so that the next 200 reply counts as page 1, which makes handler1 clear the
	 * list first.
	 */
	private void pageInit(){
		totalNum=0;
		curPage=1;
		curNum=0;
	}
	/**
	 * Hides the footer and resets it to show the spinner rather than the end text, ready for the
	 * next scroll to the bottom.
	 */
	private void stateOne(){
		if(foot!=null){
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	@SuppressLint("NewApi")
	private void initCoreView(){
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// The pull distance is damped by 1.7, a refresh fires at 1.2 times the header height, and
		// with pull-to-refresh off it starts on release; the header stays visible until
		// refreshComplete.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
				        header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if(Utils.ischeckConnection(getApplicationContext())){
					// If a request is already in flight, nothing new starts, and the header stays
					// until that request's handler1 call runs refreshComplete.
					if(loadBoolean){
						//可以刷新
						loadBoolean = false;
						pageInit();
						stateOne();
						initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getRpByDetail");
					}
				}else{
					//无网络，停止刷新
					Toast.makeText(getApplicationContext(), "网络异常", 
							Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the header and footer rows, so this is true when the footer row is
			// the last visible one. Example: totalNum 45, two pages in, so curNum 40 < 45 and page
			// 3 loads; afterwards curNum 60 >= 45 and the footer switches to the end text.
			if (view.getLastVisiblePosition() == view.getCount() - 1 
					&& curNum < totalNum ) {
				foot.setVisibility(View.VISIBLE);
				if(loadBoolean){
					loadBoolean = false;
					initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getRpByDetail");
				}
			}else if(view.getLastVisiblePosition() == view.getCount() - 1 
					&& curNum >= totalNum && curNum > 0){
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@SuppressLint("HandlerLeak")
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			core_loading.setVisibility(View.GONE);
			switch (what){
			case 200://请求数据成功
				RedPRecodeList list = (RedPRecodeList) msg.obj;
				String state = list == null ? null : list.STATE;
				String message = list == null ? null : list.MESSAGE;
				// A page is accepted only when STATE is "0002" and root is non-empty; only the
				// first root element is read. Any other reply shows a toast and leaves the list
				// and counters unchanged.
				if("0002".equals(state) && list.root != null && !list.root.isEmpty()){
					// The first page replaces the list; later pages append to it.
					if(1==curPage){
						adapter.data.clear();
					}
					RedPRecodeBean redBean = list.root.get(0);
					ArrayList<RedPackRecodeBean> rpList = redBean.RP_LIST;
					int rp_num = redBean.RP_NUM;
					float my_rp_amount = redBean.MY_RP_AMOUNT,rp_amount = redBean.RP_AMOUNT;
					
					if(my_rp_amount>0){
						// The header amount is shown only when positive; zero or negative hides
						// it.
						red_pack_head_text3.setText(my_rp_amount+"e券");
						red_pack_head_text3.setVisibility(View.VISIBLE);
					}else{
						red_pack_head_text3.setVisibility(View.GONE);
					}
					String redDir = "共"+rp_num+"红包"+", "+"共"+rp_amount+"e券";
					red_p_recode_dir.setText(redDir);
					totalNum = list.TOTALNUM;
					//添加
					adapter.data.addAll(rpList);
					adapter.notifyDataSetChanged();
					// Example: with curPage 1, curNum becomes 20 and curPage becomes 2.
					curNum = pageNum*curPage;
					curPage+=1;
				}else{
					Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				break;
			case 400://请求数据失败
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 500://json解析异常
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	public void initData1(String urlStr) {
		String url = urlStr;
		// Each call builds a fresh client with a 10-second cache expiry, a cache size of 0 and GBK
		// response decoding. Failure posts 400. Success parses on a new thread, then posts 200
		// with the parsed object, or 500 on a syntax error.
		final HttpUtils htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10*1000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("orderId", orderId);
		htp.send(HttpRequest.HttpMethod.POST,url,
				params, new RequestCallBack<String>() {
			
				@Override
				public void onFailure(HttpException error, String msg) {
					Message message = handler1.obtainMessage();
					message.what = 400;
					handler1.sendMessage(message);
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					final String result = response.result;
					new Thread(){
						public void run() {
							Message message = handler1.obtainMessage();
							try {
								//json解析
								Gson gson = new Gson();
								// Gson returns null for empty input; that null is sent as code 200
								// and caught by the null checks in handler1.
								RedPRecodeList list = gson.fromJson(result, RedPRecodeList.class);
								message.what = 200;
								message.obj = list;
							} catch (JsonSyntaxException e) {
								message.what = 500;
								e.printStackTrace();
							}finally{
								// In the finally block, so a message is sent whether or not
								// parsing threw; without it loadBoolean would stay false and
								// further loads would stop.
								handler1.sendMessage(message);
							}
						};
					}.start();
				}
			});
	}
	
	
	/**
	 * handler1 edits adapter.data directly and then calls notifyDataSetChanged.
	 */
	private BaseAdapter<RedPackRecodeBean> adapter = new BaseAdapter<RedPackRecodeBean>(data1) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// Row views are recycled; the holder caches the lookups so findViewById runs once per
			// new row.
			if (convertView == null) {
				convertView = LayoutInflater.from(
						getApplicationContext()).inflate(
						R.layout.item_red_pack_list, null);
				holder = new HolderView();
				holder.one = (TextView) convertView
						.findViewById(R.id.order_list_item_name);
				holder.two = (TextView) convertView
						.findViewById(R.id.order_list_item_datecode);
				holder.three = (TextView) convertView
						.findViewById(R.id.order_list_item_finishqty);
				holder.logo = (ImageView) convertView
						.findViewById(R.id.order_list_item_logo);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			RedPackRecodeBean bean = data.get(position);
			// This local shadows the activity's ddid field; here it is the grabber's id shown in
			// the row.
			String ddid = bean.DUODUO_ID;
			String amount = bean.PROD_E;
			String time = bean.GRAP_DATE;
			holder.one.setText(ddid);
			holder.two.setText(amount+"e券");
			holder.three.setText(time);
			return convertView;
		}
	};
	
	class HolderView {
		public ImageView logo;
		public TextView one;
		public TextView two;
		public TextView three;
	}
	

}
