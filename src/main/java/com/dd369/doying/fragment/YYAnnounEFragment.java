/*
 * Shows a paged list of items fetched as JSON over HTTP, with pull-to-refresh and load-more on
 * scroll. Each row shows either a countdown to its draw time or the recorded winner, and opens a
 * detail screen when tapped. onCreateView injects the views, reads the saved login id and the shop
 * id, then runs initResources, initViews and firstInit in that order. firstInit, the pull handler
 * and the scroll listener all call initData1, which parses the response on a worker thread and
 * posts a 200, 400 or 500 message to handler1. handler1 updates the rows, the paging counters and
 * connState on the main thread; the pull and scroll paths start a request only while connState is
 * false.
 */
package com.dd369.doying.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.YYMainEActivity;
import com.dd369.doying.activity.YiYuanProDirEActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.YiYuanBean;
import com.dd369.doying.domain.YiYuanList;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.ui.CustomDigitalClock;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "Recycle", "SimpleDateFormat" })
public class YYAnnounEFragment extends Fragment implements AbsListView.OnScrollListener
{
	// Bundle key under which newInstance stores its int argument.
	public final static String BUNDLE_FLAG = "title";
	private int mTitle = 0x0000006f;
	// Every @ViewInject field stays null until ViewUtils.inject runs in onCreateView.
	// layout_loading is the full-area overlay that holds the spinner, the retry icon and the
	// status text.
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.load_error_icon)
	private ImageView load_error_icon;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.animation_wrapper)
	private RelativeLayout animation_wrapper;
	@ViewInject(R.id.action_bar_logo)
	private ImageView action_bar_logo;
	@ViewInject(R.id.action_bar_text)
	private TextView action_bar_text;
	
	//////////////////////////////////////刷新
	//ListView
	@ViewInject(R.id.lv_joinList)
	private ListView lv_joinList;
	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.tv_loading)
	private TextView tv_loading;
	// Footer row of the list: proView spins while the next page loads, and proText shows once
	// every item has been loaded.
	private View foot;
	//listview脚布控件初始化区
	//对象
	private AVLoadingIndicatorView proView;
	private TextView proText;
	// Loads each row's image into its logo view by URL.
	public BitmapUtils bitUtil;
	private SharedPreferences sp;
	
	/////////////////////
	// 信息总条数
	private int totalNum = 0;
	// 当前已经到第几页
	private int curPage = 1;
	// 每页信息数量
	private int pageNum = 20;
	// 当前已经到第几条
	private int curNum = 0;
	private SJAdapter1 adapter1;
	private LayoutInflater	inflater;
	// Rows shown by adapter1. handler1 clears them when page 1 succeeds and appends each page's
	// root list.
	private ArrayList<YiYuanBean>	data1 = new ArrayList<YiYuanBean>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		final View view = inflater.inflate(R.layout.fragment_yiyuan_list, container, false);
		// Must run before any injected field is touched below.
		ViewUtils.inject(this, view);
		action_bar_logo.setVisibility(View.GONE);
		action_bar_text.setText(getActivity().getResources().getString(R.string.tab_result));
		action_bar_text.setVisibility(View.VISIBLE);
		// DUODUO_ID defaults to "0" when absent; initData1 reads it again while it is still "0".
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		// Read from the static bsjBean of YYMainEActivity, so that bean must be set before this
		// view is created.
		shop_id = YYMainEActivity.bsjBean.SHOP_ID;
		bitUtil = new BitmapUtils(getActivity());
		//加载资源
		initResources();
		//初始化ListView等布控
		initViews();
		//状态、数据初始化
		firstInit();
		return view;
	}
	/**
	 * 静待UI执行完成，加载资源
	 */
	public static String errNet = "erro";
	public static String load = "loading";
	public static String  dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e券";
	private static int disHeight;
	// Needs an attached activity, because it reads resources and the window's display metrics.
	private void initResources() {
		errNet = getResources().getString(R.string.errnet);
		load = getResources().getString(R.string.loading);
		dataErr = getResources().getString(R.string.data_err);
		noData = getResources().getString(R.string.data_no);
		ebi = getResources().getString(R.string.ebi);
		DisplayMetrics metric = new DisplayMetrics();  
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);  
	    int width = metric.widthPixels;     // 屏幕宽度（像素）  
	    // disHeight is static and keeps the screen height in pixels.
	    disHeight = metric.heightPixels;   // 屏幕高度（像素）  
	    float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）  
	    int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240） 
	}
	/**
	 * 完成Views初始化，状态显示
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		inflater = LayoutInflater.from(getActivity());
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// Resistance 1.7 makes the header move less than the finger.
		mPtrFrame.setResistance(1.7f);
		// The header must be pulled to 1.2 times its height before a refresh fires on release.
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// false means the refresh starts on release, not as soon as the threshold is reached
		// mid-pull.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			// If a request is pending, this only closes the header. With no network it toasts and
			// closes the header. Otherwise it resets paging to page 1 and reloads; the full
			// overlay appears only when curPage was already 1, that is, when no page has loaded
			// yet.
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				//判断网络是否正在请求
				if(!connState){
					//无网络
					if(!Utils.ischeckConnection(getActivity())){
						Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
					}else{
						if(1 == curPage){
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.GONE);
							iv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(load);
						}
						// Set before the request, so scrolling or another pull cannot start a
						// second one until handler1 clears it.
						connState = true;
						//初始化
						pageInit();
						// Resets the footer to spinner mode, so its next showing is a spinner and
						// not the end text.
						stateOne();
						initData1("http://www.shop.example/mobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList");
					}
				}else{
					mPtrFrame.refreshComplete();
				}
			}

			// Lets a pull start only when the list content cannot scroll further up.
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
						header);
			}
		});
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// The footer is added before setAdapter, as older Android versions require.
		lv_joinList.addFooterView(foot);
		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);
		sanji_buttom_linear.setVisibility(View.GONE);
		lv_joinList.setOnScrollListener(this);
		// The retry icon reruns firstInit.
		load_error_icon.setOnClickListener(new View.OnClickListener() {
			//需要重新请求
			@Override
			public void onClick(View v) {
				firstInit();
			}
		});
	}
	/**
	 * 重点初始化，完成状态判断-获取数据
	 */
	public void firstInit() {
		// Loads at the current curPage without resetting the counters. It runs on view creation
		// and on a retry tap.
		foot.setVisibility(View.GONE);
		//无网络
		if(!Utils.ischeckConnection(getActivity())){
			load_error_icon.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(errNet);
			// Cleared so that a later pull can try again.
			connState = false;
		}else{
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(load);
			// Set without checking for a pending request, unlike the pull and scroll paths.
			connState = true;
			initData1("http://www.shop.example/mobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList");
		}
	}
	//底部显示加载进度
	private void stateOne() {
		if(foot != null){
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化
	 * 1,totalNum
	 * 2,curPage
	 * 3,curNum
	 */
	private void pageInit() {
		// Rows are not cleared here; they stay on screen until handler1 handles the next
		// successful page 1.
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}
	/**
	 * 获取第一类型的所有数据
	 */
	private String ddid = "";
	private String duoduoId = "";
	private String shop_id = "";
	// Sent as the fixed type parameter of every request.
	private final String type = "2";
	public void initData1(String urlStr) {
		if("0".equals(duoduoId)){
			duoduoId = sp.getString("DUODUO_ID", "0").trim();
		}
		// For curPage 1 and pageNum 20 this appends shopId, type=2, page=1 and perPage=20 to the
		// given base URL.
		final String url = urlStr + "&shopId=" + shop_id+"&type="+type+"&page=" + curPage + "&perPage=" + pageNum;
		HttpUtils htp = new HttpUtils();
		// Cached responses expire after 10 seconds, and the cache size is set to 0.
		htp.configCurrentHttpCacheExpiry(10 * 1000);
		htp.configHttpCacheSize(0);
		// The response body is decoded as GBK before it reaches onSuccess.
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String errorMsg) {
				// Transport failures become message 400 for handler1.
				Message message = handler1.obtainMessage();
				message.what = 400;
				handler1.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String result = responseInfo.result;
				// Gson parsing runs on a new thread, and the result goes back through handler1 so
				// that views are touched only on the main thread.
				new Thread(){
					@Override
					public void run() {
						Message message = handler1.obtainMessage();
						try{
							Gson gson = new Gson();
							YiYuanList yyee = gson.fromJson(result, YiYuanList.class);
							// Gson returns null for empty input, which is treated as a data error
							// (500).
							message.what = null == yyee ? 500 : 200;
							message.obj = yyee;
						}catch(JsonSyntaxException e){
							message.what = 500;
							e.printStackTrace();
						}finally{
							// In finally, so a message is posted both after a good parse and after
							// a JsonSyntaxException.
							handler1.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}
	// Created while the fragment is constructed, so it handles messages on the thread that built
	// the fragment.
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Results that arrive after the fragment is detached are dropped.
			if(null == getActivity()){
				return;
			}
			switch (msg.what) {
				case 200:
					layout_loading.setVisibility(View.GONE);
					YiYuanList yyee = (YiYuanList) msg.obj;
					final String state = yyee.STATE;
					String mess = yyee.MESSAGE;
					// Only state "0002" is handled as a page of rows. Any other state shows noData
					// on page 1, or a toast with the server MESSAGE on later pages.
					if("0002".equals(state)){
						if(1 == curPage){
							// Clearing on page 1 makes a refresh replace the rows instead of
							// adding to them.
							adapter1.data.clear();
						}
						totalNum = yyee.TOTALNUM;
						adapter1.data.addAll(yyee.root);
						adapter1.notifyDataSetChanged();
						// With pageNum 20 and TOTALNUM 35, page 1 sets curNum to 20 and curPage to
						// 2, so a scroll to the bottom loads page 2. After page 2, curNum is 40,
						// which is at least 35, so the footer shows the end text.
						curNum = pageNum * curPage;
						curPage ++;
					}else{
						if(1 == curPage){
							stateTwo(noData);
						}else{
							Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
						}
					}
					// Every branch ends the same way: it hides the footer, clears connState and
					// closes the refresh header, so the next pull or scroll can request.
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
					break;
				case 400:
					// On page 1 a network failure shows the overlay with the retry icon; on later
					// pages it only toasts and keeps the rows already loaded.
					if(1 == curPage){
						layout_loading.setVisibility(View.VISIBLE);
						load_error_icon.setVisibility(View.VISIBLE);
						iv_loading.setVisibility(View.GONE);
						tv_loading.setText(errNet);
					}else{
						layout_loading.setVisibility(View.GONE);
						Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
					}
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
					break;
				case 500:
					// On page 1 a parse or data error replaces the list area with the message; on
					// later pages it only toasts.
					if(1 == curPage){
						stateTwo(dataErr);
					}else{
						Toast.makeText(getActivity(), dataErr, Toast.LENGTH_SHORT).show();
					}
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
					break;
				default:
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
					break;
			}
		}
	};
	/**
	 * 数据为0条时，状态显示
	 * @param notice
	 */
	private void stateTwo(String notice) {
		// Used on page 1 when no rows can be shown; the retry icon is hidden, so only a pull can
		// reload.
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}
	/**
	 * 网络正在请求标识
	 */
	boolean connState = true;

	// Stores the value under BUNDLE_FLAG as the fragment's arguments.
	public static YYAnnounEFragment newInstance(final int text)
	{
		final Bundle bundle = new Bundle();
		bundle.putInt(BUNDLE_FLAG, text);
		final YYAnnounEFragment fragment = new YYAnnounEFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	////////////////////ListView 滑动监听
	/**
	 * firstVisibleItem:表示在屏幕中第一条显示的数据的序号; 
	 * visibleItemCount:表示当前屏幕显示了多少条数据
	 * totalItemCount:表示ListView的ItemView总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}
	/**
	 * suggest: 0 滚动停止 1 手指碰到ListView 2 手指离开ListView,但是还在滑动
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only once scrolling stops. getCount includes the footer, so the footer must be the
		// last visible item.
		if (scrollState == SCROLL_STATE_IDLE) {
			// 滑动到底部
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				// More items remain, so the spinner footer is shown, and a request starts only
				// when none is pending.
				if(curNum < totalNum){
					//流动效果
					foot.setVisibility(View.VISIBLE);
					if(!connState){
						connState = true;
						initData1("http://www.shop.example/mobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList");
					}
				}else if(curNum >= totalNum && curNum > 0){
					foot.setVisibility(View.VISIBLE);
					proView.setVisibility(View.GONE);
					proText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * 声明适配器
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanBean>{

		/**
		 * canThread removes this runnable from handlerTime when it is set.
		 */
		public Runnable runnable;
		public Handler handlerTime = new Handler();

		public SJAdapter1(List<YiYuanBean> data)
		{
			//获取数据来源
			super(data);
		}
		/**
		 * 百分比Formatter
		 */
		NumberFormat formatter = NumberFormat.getPercentInstance();
		/**
		 * 弹性显示date
		 */
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Inflates a row once and caches its child views in a HolderView tag; recycled rows reuse
		 * it and are rebound fully on every call.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			HolderView holder;
			if (convertView == null)
			{
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yy_order_list_item, null);
				holder.order_list_item_logo = (ImageView) convertView.findViewById(R.id.order_list_item_logo);//logo
				holder.order_list_item_name = (TextView) convertView.findViewById(R.id.order_list_item_name);//名字
				holder.order_list_item_datecode = (TextView) convertView.findViewById(R.id.order_list_item_datecode);//日期码
				holder.order_list_item_finishqty = (TextView) convertView.findViewById(R.id.order_list_item_finishqty);//总需
				holder.order_list_item_win_user_nickname =  (TextView) convertView.findViewById(R.id.order_list_item_win_user_nickname);//恭喜
				holder.duobao_record_owner_ddid = (TextView) convertView.findViewById(R.id.duobao_record_owner_ddid);//获奖者 ddid
				holder.duobao_record_owner_code = (TextView) convertView.findViewById(R.id.duobao_record_owner_code);//幸运号码
				holder.order_list_item_latest_win_state = (TextView) convertView.findViewById(R.id.order_list_item_latest_win_state);//抽奖状态
				holder.order_list_item_win_user_layout = (LinearLayout) convertView.findViewById(R.id.order_list_item_win_user_layout);//得奖者布局
				holder.order_list_item_latest_win_linear = (LinearLayout) convertView.findViewById(R.id.order_list_item_latest_win_linear);//抽奖布局
				holder.order_list_item_latest_win_timer = (CustomDigitalClock) convertView.findViewById(R.id.order_list_item_latest_win_timer);//抽奖进行时
				convertView.setTag(holder);
			}
			else
			{
				holder = (HolderView) convertView.getTag();
			}
			YiYuanBean bean = data.get(position);
			final int state = bean.ORDER_STATE;
			int price = bean.UNIT_PRICE;
			int totalNum = bean.TOTAL_NUM;
			String name = "" + bean.ORDER_NAME;
			final String order_id = "" + bean.ORDER_ID;
			ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST; 
			String pic = "";
			// pic stays empty when the item has no products. A path that does not start with the
			// absolute prefix gets the site host prepended.
			if(list.size() > 0){
				pic = list.get(0).PIC;
				if(!(null == pic) && !pic.startsWith("http://www")){
					pic = "http://www.shop.example" + pic;
				}
			}
			//名字
			Spanned htlText = Html.fromHtml("<font color=\'#ff999999\'>(每份 </font><font color=\'red\'>"+price+"</font><font color=\'#ff999999\'>e券) "+"</font><font color=\'#333333\'>"+name+" "+"</font>");
			holder.order_list_item_name.setText(htlText, TextView.BufferType.SPANNABLE);
			holder.order_list_item_datecode.setText("期号:" + order_id);
			holder.order_list_item_finishqty.setText("总需:" + totalNum);
			// ORDER_STATE 1 shows the countdown layout; any other state shows the winner layout.
			if(1 == state){
				//***************未开奖布局
				holder.order_list_item_win_user_layout.setVisibility(View.GONE);
				holder.order_list_item_latest_win_linear.setVisibility(View.VISIBLE);
				holder.order_list_item_latest_win_state.setVisibility(View.VISIBLE);
				holder.order_list_item_latest_win_timer.setVisibility(View.VISIBLE);
				holder.order_list_item_latest_win_state.setText("倒计时:");
				final String creat_time = bean.LOTTERY_TIME;
				Date end = new Date();
				try
				{
					//开奖时间\当前时间
					final Date begin = dfs.parse(creat_time);
					long sumTime = begin.getTime();
					// For a draw at 10:05:00 read at 10:00:00, remain is 300000 ms, so the clock
					// counts down to the draw time. Zero or less shows the in-draw text right
					// away.
					long remain = (begin.getTime() - end.getTime());
					if (remain <= 0)
					{
						//当剩余的时间 <= 0的时候
						holder.order_list_item_latest_win_state.setText("开奖中");
						holder.order_list_item_latest_win_timer.setVisibility(View.GONE); 
					}
					else
					{
						// Takes the absolute draw time in milliseconds, not the time left.
						holder.order_list_item_latest_win_timer.setEndTime(sumTime);
						final HolderView view = holder; 
						// The listener is replaced on every bind, so a recycled row reports the
						// end of its current item only.
						holder.order_list_item_latest_win_timer.setClockListener(new CustomDigitalClock.ClockListener() {
							
							@Override
							public void timeEnd() {
								view.order_list_item_latest_win_timer.setVisibility(View.GONE);
								view.order_list_item_latest_win_state.setVisibility(View.VISIBLE);
								view.order_list_item_latest_win_state.setText("开奖中");
							}
							
							@Override
							public void remainFiveMinutes() {
								
							}
						});
						
					}
				}
				catch (Exception e)
				{
					holder.order_list_item_latest_win_timer.setVisibility(View.GONE);
				}
				
			}else {
				//***************已开奖布局
				holder.order_list_item_win_user_layout.setVisibility(View.VISIBLE);
				holder.order_list_item_latest_win_linear.setVisibility(View.GONE);
				holder.order_list_item_latest_win_state.setVisibility(View.GONE);
				// The string concatenation turns a null field into the text "null".
				String luyNum = "" + bean.LOTTERY_CODE;
				final String lottery_cus_name = "" + bean.LOTTERY_CUS_NAME;
				final String lottery_ddid = "" + bean.LOTTERY_DUODUO_ID;
				//恭喜某人
				Spanned user_nickname = Html.fromHtml("<font color=\'#ff999999\'>获奖者:</font>"+"<font color=\'blue\'>"+lottery_cus_name+"</font>");
				Spanned user_ddid = Html.fromHtml("<font color=\'#ff999999\'>多赢码:</font>"+"<font color=\'red\'>"+lottery_ddid+"</font>");
				Spanned user_num = Html.fromHtml("<font color=\'#ff999999\'>幸运号码:</font>"+"<font color=\'red\'>"+luyNum+"</font>");
				holder.order_list_item_win_user_nickname.setText(user_nickname, TextView.BufferType.SPANNABLE);
				holder.duobao_record_owner_ddid.setText(user_ddid, TextView.BufferType.SPANNABLE);
				holder.duobao_record_owner_code.setText(user_num, TextView.BufferType.SPANNABLE);
			}
			// Set on every bind, so a recycled row opens the detail screen with its current
			// order_id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), YiYuanProDirEActivity.class);
					intent.putExtra("orderId", order_id);
					startActivity(intent);
				}
			});
			//图标
			if(null != pic){
				bitUtil.display(holder.order_list_item_logo, pic);
			}
			return convertView;
		}
		//静态布局ViewHolder
		public class HolderView
		{
			//图标
	    	public ImageView order_list_item_logo;
	    	//名字
	    	public TextView order_list_item_name;
			//期号ID
	    	public TextView order_list_item_datecode;
			//总需
			public TextView order_list_item_finishqty;
			//倒计时 、
			public TextView order_list_item_latest_win_state;
			//get  result:username
			public TextView order_list_item_win_user_nickname;
			public TextView duobao_record_owner_ddid;
			public TextView duobao_record_owner_code;
			public LinearLayout order_list_item_win_user_layout;
			public LinearLayout order_list_item_latest_win_linear;
			public CustomDigitalClock order_list_item_latest_win_timer;
		}
	}
	// Stops the adapter's pending runnable, if adapter1 exists and a runnable is set.
	public void canThread() {
		if(null != adapter1){
			Runnable runnable = adapter1.runnable;
			if(null != runnable){
				adapter1.handlerTime.removeCallbacks(runnable);
			}
		}
	}
	@Override
	public void onDestroy() {
		// Drops queued messages for handler1, so no pending result touches the views after
		// destroy.
		handler1.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
