/*
 * Shows the detail screen for one lottery-style group-buy round, identified by the "orderId"
 * intent extra. The screen has a header with the round's products, its title and a panel for its
 * state (join progress, countdown, or revealed winner with a red-packet grab), and below it a
 * paged list of participants. firstInit runs on start, on a retry tap and on pull-to-refresh, and
 * fires two GET requests. initData1 fetches the round detail; Gson parses it on a worker thread
 * and handler1 passes it to setView. initUser fetches one participant page; handler2 adds it to
 * adapter1. The connState and listState flags and the curPage/curNum/totalNum counters control
 * when the screen reloads and when the next page is requested. A Runnable posted on handlerTime
 * ticks the countdown once a second until the screen is refreshed or destroyed.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.domain.RedPBean;
import com.dd369.doying.domain.RedPList;
import com.dd369.doying.domain.YiYuanDirBean;
import com.dd369.doying.domain.YiYuanDirList;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.domain.YiYuanUserBean;
import com.dd369.doying.domain.YiYuanUserList;
import com.dd369.doying.interfaces.Onclick;
import com.dd369.doying.ui.CircleImageView;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MyListView;
import com.dd369.doying.ui.NumberPicker;
import com.dd369.doying.ui.YYPopupWindow;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the list's own scroll listener, so onScrollStateChanged can load the next participant
 * page when the user stops at the bottom.
 */
public class YiYuanProDirctivity extends Activity implements  OnScrollListener{	
	private static int disHeight;
	/**
	 * These static texts are replaced with the localized string resources in onCreate before any
	 * request is sent. Because they are static, every instance of the screen shares the last
	 * values set.
	 */
	public static String errNet="erro";
	public static String load="loading";
	public static String dataErr="data err";
	public static String noData="NO DATA";
	public static String ebi="e券";
	public static String state1="进行中";
	public static String state2="倒计时";
	public static String state3="已揭晓";
	private View head;
	private View foot;
	private BitmapUtils bitUtil;
	private LayoutInflater inflater;	
    /**
     * True while the product list container is expanded; initListShow and initListGone keep it in
     * step with the arrow icon, and the view-detail click reads it to decide which way to toggle.
     */
    private boolean proList=false;	
	//渲染good_detail_open信息
	@ViewInject(R.id.pro_deail_image_updow)private ImageView pro_deail_image_updow;
	@ViewInject(R.id.animation_wrapper)private RelativeLayout animation_wrapper;
	@ViewInject(R.id.person_title_return)private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)private TextView person_title_text;
	@ViewInject(R.id.pro_list_count)private TextView pro_list_count;
	@ViewInject(R.id.goods_img)private ImageView goods_img;  //直接显示商品第一个图片
	@ViewInject(R.id.arr_down_linear)private LinearLayout arr_down_linear;
	//查看详情
	@ViewInject(R.id.bt_layout_viewDetail)private RelativeLayout bt_layout_viewDetail;
	//中奖纪录
	@ViewInject(R.id.bt_layout_winRecord)private RelativeLayout bt_layout_winRecord;
	@ViewInject(R.id.bt_layout_shareDetail)private RelativeLayout bt_layout_shareDetail;
	//进行中的操作按钮
	@ViewInject(R.id.bt_joinNow)private Button bt_joinNow;
	
	//负责加载显示、网络异常显示
    @ViewInject(R.id.layout_loading)private RelativeLayout layout_loading;
    @ViewInject(R.id.iv_loading)private ProgressBar iv_loading;
    @ViewInject(R.id.load_error_icon)private ImageView load_error_icon;
    @ViewInject(R.id.tv_loading)private TextView tv_loading;
    
    @ViewInject(R.id.detail_title)private TextView detail_title;
    @ViewInject(R.id.detail_title_state)private TextView detail_title_state;
    @ViewInject(R.id.layout_countdown)private RelativeLayout layout_countdown;    
    @ViewInject(R.id.detail_qihao)private TextView detail_qihao;
    //进行中的进度显示    
    @ViewInject(R.id.good_detail_progress_bg)private ImageView good_detail_progress_bg;    
    @ViewInject(R.id.tv_progressbar_left)private TextView tv_progressbar_left;
    @ViewInject(R.id.tv_progressbar_total)private TextView tv_progressbar_total;    
    @ViewInject(R.id.layout_progressBar)private FrameLayout layout_progressBar;    
    @ViewInject(R.id.iv_progressbar_progress)private ImageView iv_progressbar_progress;
    //已揭晓状态显示
    @ViewInject(R.id.layout_revealed)private RelativeLayout layout_revealed;
    //结果显示的图片
    @ViewInject(R.id.iv_revealed_avatar)private ImageView iv_revealed_avatar;    
    @ViewInject(R.id.tv_revealed_onName)private TextView tv_revealed_onName;
    @ViewInject(R.id.tv_revealed_onId)private TextView tv_revealed_onId;    
    
    @ViewInject(R.id.detail_countdown_qihao)private TextView detail_countdown_qihao;    
    @ViewInject(R.id.tv_willReveal_time)private TextView tv_willReveal_time;
    @ViewInject(R.id.bt_willReveal_calaDet)private Button bt_willReveal_calaDet;
    
    @ViewInject(R.id.detail_open_qihao)private TextView detail_open_qihao;
    @ViewInject(R.id.tv_see)private TextView tv_see;
    @ViewInject(R.id.tv_revealed_onTime)private TextView tv_revealed_onTime;
    @ViewInject(R.id.bt_revealed_calaDet)private Button bt_revealed_calaDet;
    @ViewInject(R.id.layout_bottomBar)private RelativeLayout layout_bottomBar;
    @ViewInject(R.id.tv_mycodeTotal)private TextView tv_mycodeTotal;
    @ViewInject(R.id.layout_myCodes)private LinearLayout layout_myCodes;
    @ViewInject(R.id.tv_revealed_onCost)private TextView tv_revealed_onCost;
	@ViewInject(R.id.tv_revealed_onLuck)private TextView tv_revealed_onLuck;
	@ViewInject(R.id.layout_mycodeListWp)private TableLayout layout_mycodeListWp;
	/**
	 * Pull-to-refresh wrapper around the content; its handler reloads both the detail and the
	 * first participant page.
	 */
	@ViewInject(R.id.rotate_header_grid_view_frame)private PtrClassicFrameLayout mPtrFrame;
	/**
	 * Participant list; the inflated head view (round details) and foot view (load-more spinner or
	 * end text) are attached to it in onCreate.
	 */
	@ViewInject(R.id.lv_joinList)private ListView lv_joinList;
	
	@ViewInject(R.id.tv_revealed_address_state)private TextView tv_revealed_address_state;
	@ViewInject(R.id.yy_pro_click_redp_linear)private LinearLayout yy_pro_click_redp_linear;
	//抢红包
	
	
	@ViewInject(R.id.yy_pro_redp_finish_text2)private TextView yy_pro_redp_finish_text2;
	@ViewInject(R.id.yy_pro_redp_no_text2)private TextView yy_pro_redp_no_text2;
	@ViewInject(R.id.yy_pro_redp_text2)private TextView yy_pro_redp_text2;
	@ViewInject(R.id.yy_pro_redp_no_text3)private TextView yy_pro_redp_no_text3;
	
	@ViewInject(R.id.yy_redp_type_no)private RelativeLayout yy_redp_type_no;
	@ViewInject(R.id.yy_redp_type_finish)private RelativeLayout yy_redp_type_finish;
	@ViewInject(R.id.yy_redp_type_yes)private RelativeLayout yy_redp_type_yes;
	
	//点击开启红包的控制
	private ListDialog treeDialog;
	/**
	 * Red-packet dialog content, inflated again on every tap of the grab entry.
	 */
	private View dialog;
	private LoadingDialog pg;
	/**
	 * Like dialog_close below, this view sits inside the red-packet dialog layout; it is bound by
	 * ViewUtils.inject(this, dialog) each time the dialog is built, so it always refers to the
	 * most recent dialog.
	 */
	@ViewInject(R.id.yy_pro_redp_yes_relative)private RelativeLayout yy_pro_redp_yes_relative;
	@ViewInject(R.id.yy_bsj_redp_sum)private TextView yy_bsj_redp_sum;
	@ViewInject(R.id.dialog_close)private ImageButton dialog_close;
	
	/**
	 * Views of the separate amount dialog, which showM builds after a successful grab.
	 */
	private View m_dialog;
	private ListDialog monDialog;
	private ImageButton mMiss;
	private TextView yy_pro_redp_money_text1;
	@ViewInject(R.id.layout_publisherr)private TextView layout_publisherr;
	
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.ecode_yy_pro_dir)private LinearLayout ecode_yy_pro_dir;
	@ViewInject(R.id.orderListContainer)private LinearLayout orderListContainer;
	@ViewInject(R.id.orderList)private MyListView orderList;
	private TextView proText;
	/**
	 * Backing lists handed to adapter1 (participants) and proAdapter (products) when those
	 * adapters are constructed.
	 */
	private ArrayList<YiYuanUserBean> data1=new ArrayList<YiYuanUserBean>();
	private ArrayList<YiYuanProBean> data2=new ArrayList<YiYuanProBean>();
	private SJAdapter1 adapter1;
	/**
	 * Participant count reported by the server (TOTALNUM); loading stops once curNum reaches it.
	 */
	private int totalNum=0;
	/**
	 * 1-based page to request next; pageInit resets it to 1, and handler2 treats 1 as "replace the
	 * list" rather than "append".
	 */
	private int curPage=1;
	/**
	 * Page size sent as perPage.
	 */
	private int pageNum=20;
	/**
	 * Upper bound of rows loaded so far, set to pageNum*curPage after each page. With TOTALNUM 35,
	 * page 1 gives curNum 20 (less than 35, so more is fetched) and page 2 gives 40 (not less than
	 * 35, so the end text shows).
	 */
	private int curNum=0;
	private int type=0;
	private String mddid="";
	private String user="";
	/**
	 * Becomes false once a detail request has settled in any handler1 branch, or when firstInit
	 * finds no connection; pull-to-refresh only starts a reload while it is false.
	 */
	boolean connState=true;
	/**
	 * True while a participant page request is in flight; it keeps scrolling from sending a second
	 * request, and every handler2 branch clears it.
	 */
	boolean listState=true;
	private String orderId="";
	/**
	 * Login class picked in setView: 0 for no ids stored, 1 for a customer id without DUODUO_ID, 3
	 * for a member.
	 */
	private int logeState=0;
	/**
	 * Seconds left until the lottery time; the countdown runnable decrements it once per tick.
	 */
	private long recLen=0;//秒
	private Runnable runnable;;//倒计时任务
	/**
	 * Created on the main thread at construction, so runnables posted here update views safely.
	 */
	private Handler handlerTime=new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// Binds the fields whose views live in activity_detail.
		ViewUtils.inject(this);
		inflater=LayoutInflater.from(this);
		foot = inflater.inflate(R.layout.listview_footer, null);
		head = inflater.inflate(R.layout.layout_detail_listheader, null);
		// The header fields live in the separately inflated head layout, so a second injection
		// against head is needed before setView or anything else touches header views such as
		// detail_title.
		ViewUtils.inject(this,head);
		person_title_text.setText(getResources().getString(R.string.pro_title));
		bitUtil=new BitmapUtils(getApplicationContext());
		// If the extra is absent, orderId is null and the request URLs carry the text "null".
		orderId=getIntent().getStringExtra("orderId");
		// Replaces the static fallback texts with localized resources.
		errNet=getResources().getString(R.string.errnet);
		load=getResources().getString(R.string.loading);
		dataErr=getResources().getString(R.string.data_err);
		noData=getResources().getString(R.string.data_no);
		ebi=getResources().getString(R.string.ebi);
		state1=getResources().getString(R.string.good_detail_peroding_text);
		state2=getResources().getString(R.string.good_detail_back_text);
		state3=getResources().getString(R.string.good_detail_result_text);			
		
		// "0" is the default for both ids, and the code treats it as "not stored". These values
		// decide whether duoduoId is sent in initData1 and which purchase line setView shows. They
		// are read only here, so a later login is not seen until the screen is created again.
		SharedPreferences sp = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		mddid=sp.getString("DUODUO_ID", "0");
		user=sp.getString("CUSTOMER_ID", "0");
	    
		// Of these metrics only the screen height is kept, in disHeight.
		DisplayMetrics metric = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(metric); 
		int widthPixels=metric.widthPixels;
		disHeight=metric.heightPixels;
		float density =metric.density;  	//显示屏幕密度
		int densityDpit=metric.densityDpi;
		
        
		// Configures pull-to-refresh: resistance while pulling, how far past the header height the
		// pull must go, close animation times, and keeping the header shown while refreshing.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With false, the refresh starts when the user releases past the threshold rather than as
		// soon as the threshold is crossed.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);

		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh only reloads when the previous detail load has settled. If the check
				// fails, refreshComplete is not called here; the pending handler1 message closes
				// the header. Offline, it shows a toast and closes the header at once.
				if(!connState){
					if(!Utils.ischeckConnection(getApplicationContext())){
						Toast.makeText(getApplicationContext(), errNet, Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
                   }else{
                	   connState=true;
                	   listState=true;
                	   // Resets paging and footer mode before refetching, so handler2 replaces
                	   // rows instead of appending them and the footer shows its spinner again.
                	   pageInit();
                	   stateOne();
                	   initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanDetail");
                	   initUser("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanDetailList");
                   }
              }
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		layout_countdown=(RelativeLayout) head.findViewById(R.id.layout_countdown);
		// Footer children: stateOne and onScrollStateChanged switch them between spinner mode and
		// "no more" text mode.
		proView=(AVLoadingIndicatorView)foot.findViewById(R.id.listview_footer_progressbar);
        proText=(TextView)foot.findViewById(R.id.listview_footer_text);
        // The header and footer are added before setAdapter; older ListView versions reject
        // addHeaderView once an adapter is set.
        lv_joinList.addHeaderView(head);
        lv_joinList.addFooterView(foot);
        adapter1=new SJAdapter1(data1);
        lv_joinList.setAdapter(adapter1);   
        lv_joinList.setOnScrollListener(this);
        //第一次进来也进行网络判断
        firstInit();
      //网络异常显示那块，点击后，重新加载  
  	    load_error_icon.setOnClickListener(new OnClickListener() {
  		@Override
  		public void onClick(View v) {
  			//第一次进来也进行网络判断
             firstInit();
  		}
  	    });
  	    //返回
  		person_title_return.setOnClickListener(new OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				finish();	
  			}
  		});
  		ecode_yy_pro_dir.setOnClickListener(new OnClickListener() {
  			
  			@Override
  			public void onClick(View v) {
  				// Disabled around startActivity to absorb a double tap in the same event. It is
  				// re-enabled right away because startActivity returns before the new screen
  				// appears.
  				ecode_yy_pro_dir.setEnabled(false);
  				Intent i=new Intent(YiYuanProDirctivity.this,ECodeShopActivity.class);
  				startActivity(i);
  				ecode_yy_pro_dir.setEnabled(true);
  			}
  		});        
	}

	private void getCode(String urlStr) {
		String url=urlStr+"&orderId="+orderId+"&page="+curPage+"&perPage="+pageNum;
		HttpUtils htp=new HttpUtils();  
		htp.configCurrentHttpCacheExpiry(10000);//设置缓存有效期
		htp.configHttpCacheSize(0);//设置缓存大小
		htp.configResponseTextCharset("GBK");//设置编码
		htp.send(HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				Message message=handler1.obtainMessage();
				message.what=400;
				handler2.sendMessage(message);	
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String body=responseInfo.result;	
				new Thread(){	
					public void run() {
						Message message=handler2.obtainMessage();	
					    try{
			               Gson gson=new Gson(); 
				           YiYuanUserList list=gson.fromJson(body,YiYuanUserList.class); 	           
				           message.what=200;
				           message.obj=list;			           
			            }catch (JsonSyntaxException e) {
				       message.what=500;		
				       e.printStackTrace();			
			           }finally{	
				      handler2.sendMessage(message);
			           }
					};
				}.start();			
			}			
		});
		
	}
	
	/************处理初始化数据************************/
	Handler handler1=new Handler(){			
		// Runs on the main thread with the result of initData1. Code 200 with STATE "0002" shows
		// the header and renders the first root entry. Other states show noData, 400 shows the
		// network error panel with a retry icon, and 500 shows dataErr. Every branch clears
		// connState and closes the refresh header, so another pull can reload.
		public void handleMessage(android.os.Message msg) {
			int what=msg.what;
			switch(what){
			case 200:
				layout_loading.setVisibility(View.GONE);
				YiYuanDirList list=(YiYuanDirList) msg.obj;
				String state=list.STATE;
				String text=list.MESSAGE;
				if("0002".equals(state)){
					// A "0002" response is expected to carry at least one entry in root; only the
					// first is used.
					YiYuanDirBean yiYuanBean=list.root.get(0);
					head.setVisibility(View.VISIBLE);
					setView(yiYuanBean);	
					
				}else{
					head.setVisibility(View.GONE);
					stateTwo(noData);
				}
				connState=false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				layout_loading.setVisibility(View.VISIBLE);
				load_error_icon.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				tv_loading.setText(errNet);
				head.setVisibility(View.GONE);
				connState=false;
				mPtrFrame.refreshComplete();
				break;			
			case 500:
				stateTwo(dataErr);				
				head.setVisibility(View.GONE);
				connState=false;
				mPtrFrame.refreshComplete();
				break;							
			default:
				foot.setVisibility(View.GONE);
				connState=false;
				mPtrFrame.refreshComplete();
				break;				
			}			
		};		
	};
	
	
    /*************处理分页数据*******************/
	Handler handler2=new Handler(){
		
		// Runs on the main thread with the result of initUser. Each branch clears listState so the
		// next scroll-to-bottom may request again.
		public void handleMessage(android.os.Message msg) {
			int what=msg.what;
			switch(what){
			case 200:
				layout_loading.setVisibility(View.GONE);
				YiYuanUserList list=(YiYuanUserList) msg.obj;
				String state=list.STATE;
				String text=list.MESSAGE;
				if("0002".equals(state)){
					// Page 1 means a first load or a refresh (pageInit ran), so earlier rows are
					// dropped before the new page is added.
					if(1==curPage){
						adapter1.data.clear();
					}
				totalNum=list.TOTALNUM;
				adapter1.data.addAll(list.root);
				adapter1.notifyDataSetChanged();
				// Advances paging only after a "0002" page. A non-"0002" reply leaves curPage
				// unchanged, so the next scroll asks for the same page again.
				curNum=pageNum*curPage;
				curPage++;
				}
				foot.setVisibility(View.GONE);
				listState=false;
				break;
			
			case 400:
				// A failure on the first page shows the full-screen error with its retry icon. On
				// later pages only a toast appears, so the rows already loaded stay visible.
				if(1==curPage){
				layout_loading.setVisibility(View.VISIBLE);
				load_error_icon.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				tv_loading.setText(errNet);
				}else{
					layout_loading.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), errNet, Toast.LENGTH_SHORT).show();
				}
				foot.setVisibility(View.GONE);
				listState=false;
				break;	
				
			case 500:
				Toast.makeText(getApplicationContext(), dataErr, Toast.LENGTH_SHORT).show();
				listState=false;
				break;
							
			default:
				foot.setVisibility(View.GONE);
				listState=false;
				break;				
			}			
		};
		
	};
	  
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops. ListView's count includes the header and footer, so the
		// last visible position equals count-1 only when the footer row is on screen, which means
		// the user has reached the bottom.
		if (scrollState == SCROLL_STATE_IDLE) {			
			// More rows remain: the footer spinner shows, and a request goes out unless one is
			// already pending.
			if (view.getLastVisiblePosition() == view.getCount() - 1  && (curNum<totalNum)) {
				foot.setVisibility(View.VISIBLE);			
				if(!listState){
					listState=true;
					initUser("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanDetailList");
				}
			}else if(view.getLastVisiblePosition() == view.getCount() - 1  && (curNum>=totalNum)){
			     // Everything is loaded: the footer switches from spinner to end-of-list text.
			     foot.setVisibility(View.VISIBLE);
			     proView.setVisibility(View.GONE);
			     proText.setVisibility(View.VISIBLE);
			}
		}	
	}
	//网络请求开始前，操作
	private void stateOne(){
		// Runs before a reload. It puts the footer back in hidden spinner mode, undoing the
		// end-of-list text set by onScrollStateChanged.
		if(foot!=null){
		foot.setVisibility(View.GONE);
		proView.setVisibility(View.VISIBLE);
		proText.setVisibility(View.GONE);
		}
	}
	/**
	 * Makes the next handler2 success start from page 1 and clear the list.
	 */
	private void pageInit(){
		totalNum=0;
		curPage=1;
		curNum=0;
	}

	/**
	 * Hides the header and footer, hides all state panels, then checks connectivity. Offline, it
	 * shows the retry icon and clears both flags so pull-to-refresh can try again. Online, it
	 * shows the spinner and fires the detail and participant requests together; their results
	 * arrive independently on handler1 and handler2.
	 */
	public void firstInit(){
		foot.setVisibility(View.GONE);
		head.setVisibility(View.GONE);
		initView();
		// Paging counters are not reset here, so a retry continues from the current curPage.
		if(!Utils.ischeckConnection(getApplicationContext())){
			load_error_icon.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(errNet);
			connState=false;
			listState=false;
        }else{       	
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(load);
			connState=true;
			listState=true;
			initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanDetail");
			initUser("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanDetailList");
        }		
	}
	
    
	/**************参与用户请求数据***********************/
	public void initUser(String urlStr){
	  	   
	    	// Requests the page curPage of size pageNum for this round. With curPage 3 and pageNum
	    	// 20, the server is asked for rows 41 to 60.
	    	String url=urlStr+"&orderId="+orderId+"&page="+curPage+"&perPage="+pageNum;
			HttpUtils htp=new HttpUtils();  
			htp.configCurrentHttpCacheExpiry(10000);//设置缓存有效期
			htp.configHttpCacheSize(0);//设置缓存大小
			htp.configResponseTextCharset("GBK");//设置编码
			// The response is decoded as GBK and the disk cache size is set to 0. The callback
			// runs on the main thread, so parsing is moved to a worker thread below.
			htp.send(HttpMethod.GET, url, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
				Message message=handler1.obtainMessage();
				message.what=400;
				handler2.sendMessage(message);	
			
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String body=responseInfo.result;	
				// Gson parsing happens off the main thread; the result travels to the main thread
				// through handler2's message.
				new Thread(){	
					public void run() {
						Message message=handler2.obtainMessage();	
					    try{
			               Gson gson=new Gson(); 
				           YiYuanUserList list=gson.fromJson(body,YiYuanUserList.class); 	           
				           message.what=200;
				           message.obj=list;			           
			            }catch (JsonSyntaxException e) {
				       message.what=500;		
				       e.printStackTrace();			
			           }finally{	
				      // Sent from finally, so a parse failure (code 500) still reaches handler2
				      // and listState is released.
				      handler2.sendMessage(message);
			           }
					};
				}.start();			
			}			
		});		
	}
	
	
	public void initData1(String urlStr){
		    // duoduoId is added only for a stored member id. With mddid "0" the URL carries only
		    // orderId, and the server returns the round without MY_BUY_NUM/MY_CAN_NUM values for a
		    // user.
		    String url=urlStr+"&orderId="+orderId;
			if(mddid!=null&&!"0".equals(mddid)){
				  url= urlStr+"&orderId="+orderId+"&duoduoId="+mddid;
			}		
			HttpUtils htp=new HttpUtils();  
			htp.configCurrentHttpCacheExpiry(10000);//设置缓存有效期
			htp.configHttpCacheSize(0);//设置缓存大小
			htp.configResponseTextCharset("GBK");//设置编码
			htp.send(HttpMethod.GET, url, new RequestCallBack<String>(){
				@Override
				public void onFailure(HttpException error, String msg) {
					Message message=handler1.obtainMessage();
					message.what=400;
					handler1.sendMessage(message);	
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					final String body=responseInfo.result;	
					new Thread(){	
						public void run() {
							Message message=handler1.obtainMessage();	
						    try{
				               Gson gson=new Gson(); 
					           YiYuanDirList list=gson.fromJson(body,YiYuanDirList.class); 	           
					           message.what=200;
					           message.obj=list;			           
				            }catch (JsonSyntaxException e) {
					       message.what=500;		
					       e.printStackTrace();			
				           }finally{	
					      handler1.sendMessage(message);
				           }
						};
					}.start();			
				}			
			});		
		}
	//显示提示信息
	private void stateTwo(String notice){
		// Reuses the loading panel as a plain notice, without spinner or retry icon;
		// pull-to-refresh remains the way to reload.
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}
	
	
	//加载所有的View与数据
	private void setView(YiYuanDirBean bean) {
		// Hides every state panel first, so the showView(state) call at the end reveals only the
		// panel for this round's state.
		initView();		
		final ArrayList<YiYuanProBean> pRODUCT_LIST=bean.PRODUCT_LIST;
		final String name=bean.ORDER_NAME;
		final String order_id=bean.ORDER_ID;
		final int price=bean.UNIT_PRICE;
		int state=bean.ORDER_STATE;
		final int countSum=bean.MY_BUY_NUM;
		int size=pRODUCT_LIST.size();	
		// With products, the list starts expanded, shows its count and the first product's image.
		// Without products, the list is collapsed and the count hidden.
		if(size>0){
		 //显示列表
         initListShow();
		pro_list_count.setVisibility(View.VISIBLE);
		pro_list_count.setText(size+"个商品");	
		//直接显示商品第一个图片
		String pic=pRODUCT_LIST.get(0).PIC;
		if(pic!=null&&!pic.startsWith("http://www")){
		   pic="http://www.shop.example"+pic;			     
		}	
		bitUtil.display(goods_img,pic);
		proAdapter.data.clear();
		// With more than two products only the first two rows show, plus an expand arrow. Tapping
		// the arrow swaps in the full list and hides the arrow, so 5 products show as 2 rows until
		// the tap and 5 after it.
		if(size>2){
		     proAdapter.data.add(pRODUCT_LIST.get(0));		     
		     proAdapter.data.add(pRODUCT_LIST.get(1));
		     arr_down_linear.setVisibility(View.VISIBLE);
		     arr_down_linear.setOnClickListener(new OnClickListener() {
			
		     @Override
			 public void onClick(View v) {
				arr_down_linear.setVisibility(View.GONE);
				proAdapter.data.clear();
				proAdapter.data.addAll(pRODUCT_LIST);	
				proAdapter.notifyDataSetChanged();
				
			}
		    });     
	      }else{
	    	 arr_down_linear.setVisibility(View.GONE);
	    	 proAdapter.data.addAll(pRODUCT_LIST);	    	 
	      }
		// The adapter is set again on every setView, so the rows added above appear without a
		// notifyDataSetChanged call.
		orderList.setAdapter(proAdapter);
		orderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// orderList has no header rows, so the click position maps directly to the adapter
				// item; the product ID is passed on as a string.
				YiYuanProBean item=(YiYuanProBean) proAdapter.getItem(position);
				String order_id=""+item.ID;
				Intent it=new Intent(YiYuanProDirctivity.this,ProductDetailsActivity.class);
				it.putExtra("productId", order_id);
				startActivity(it);
				
			}
		});
			
		//查看详情
		bt_layout_viewDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
               // Toggles the product container, using proList to know its current state.
               if(proList){
            	   initListGone();
               }else{
            	   initListShow();
               }
			}
		});
		}else{
			//隐藏列表 
			
		    initListGone();
		    pro_list_count.setVisibility(View.GONE);
			
		}
		
		
		
		//判断是否登陆(手机号码)，是否有购买，的显示
		if("0".equals(mddid)&&"0".equals(user)){
				Spanned htlText=Html.fromHtml("<font color='red'>登录 </font>"+
				                  "<font color='#ff9999'>查看我的duobno号码</font>");							
				tv_mycodeTotal.setText(htlText,BufferType.SPANNABLE);
				tv_mycodeTotal.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);	
				logeState=0;
			}else if("0".equals(mddid)&&!"0".equals(user)){
				tv_mycodeTotal.setText("非vip用户无法参加duobno");
				tv_mycodeTotal.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
				logeState=1;
			}else{
				logeState=3;
			    // Only a member with purchases gets a tappable line; the tap opens MyCordActivity
			    // with a CodeBean that holds this round's id, name, unit price and purchase count.
			    if(countSum>0){
			    	String sum=countSum+"";
			    	Spanned htlText=Html.fromHtml("<font color='black'>我购买了 </font>"+"<font color='red'>"+sum+"</font>"+"<font color='black'> 次</font>"+						                      
												  "<font color='#ff9999'>查看我的duobno号码</font>");							
					tv_mycodeTotal.setText(htlText,BufferType.SPANNABLE);
					tv_mycodeTotal.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			    	tv_mycodeTotal.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it=new Intent(YiYuanProDirctivity.this,MyCordActivity.class);
				            CodeBean codeBean=new CodeBean(); 
				            codeBean.count=countSum;
				            codeBean.order_id=order_id;
				            codeBean.order_name=name;
				            codeBean.unit_price=price;
				            it.putExtra("codebean", codeBean);
				            startActivity(it);
				            
						}
					});
			    }else{			    	
			    	Spanned htlText=Html.fromHtml("<font color='red'>没有购买记录 </font>");	
					tv_mycodeTotal.setText(htlText,BufferType.SPANNABLE);
					tv_mycodeTotal.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			    }
			}
		
		// The title combines the unit price and the round name in colored HTML spans.
		Spanned titleName=Html.fromHtml("<font color='#ff999999'>(每份 </font>"+"<font color='red'>"+price+"</font>"+"<font color='#ff999999'>元) </font>"+
                                         "<font color='#676767'>"+name+"</font>");
		detail_title.setText(titleName,BufferType.SPANNABLE);
		// State 0 means the round is still selling: it shows the period number, a progress bar,
		// the remaining count and the join button.
		if(state==0){
			// 判断进入到哪一个状态
			detail_title_state.setText(state1);
			detail_qihao.setText("期号: "+order_id);
			final int buy_num=bean.BUY_NUM;
			final int total_num=bean.TOTAL_NUM;
			int loss_num=total_num-buy_num;
			NumberFormat formatter=NumberFormat.getPercentInstance();
			// Fill ratio of the progress bar: 30 bought out of 120 gives 0.25. A total of 0 makes
			// the ratio non-finite.
			final float fd=buy_num/(float)(total_num);
			formatter.setMaximumIntegerDigits(3);
			formatter.setMaximumFractionDigits(0);
			ViewTreeObserver vto=good_detail_progress_bg.getViewTreeObserver();
			
			// The background width is only known after layout, so the bar is sized in a global
			// layout callback. On a 400 px background with ratio 0.25, the fill is set to 100 px.
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// Removed on the first call so the width is not reapplied on every later
						// layout pass.
						good_detail_progress_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int width=good_detail_progress_bg.getWidth();
						int newWidth=(int)(width*fd);

						ViewGroup.LayoutParams layoutParams=iv_progressbar_progress.getLayoutParams();
						layoutParams.width=newWidth;
						iv_progressbar_progress.setLayoutParams(layoutParams);
					}
				});
			
			tv_progressbar_total.setText("总需要 "+total_num+" 人次");
			Spanned htlText=Html.fromHtml("<font color='#ff999999'>剩余 </font>"+"<font color='blue'>"+loss_num+"</font>");							
			tv_progressbar_left.setText(htlText,BufferType.SPANNABLE);
			
			//开始参与
			
			bt_joinNow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// Login data is re-read at tap time because the user may have logged in since
					// onCreate. A missing CUSTOMER_ID or a STATE other than "0002" sends the user
					// to LoginActivity with request code 11000.
					SharedPreferences sp = getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
					String username=sp.getString("CUSTOMER_ID","");
					String state=sp.getString("STATE","");
					String ddid=sp.getString("DUODUO_ID", "0");					
                   if("".equals(username)||!"0002".equals(state)){
					  Intent it=new Intent(YiYuanProDirctivity.this, LoginActivity.class);
					  startActivityForResult(it, 11000);
					  return;
				  } 
					
										
					// Only a member (DUODUO_ID other than "0") gets the quantity picker; others
					// see a toast.
					if(!"0".equals(ddid)){			
						final YYPopupWindow yp=new YYPopupWindow(YiYuanProDirctivity.this);
						NumberPicker goodDetailNumberPicker=yp.getGoodDetailNumberPicker();
						goodDetailNumberPicker.setMinValue(1);
						// The picker allows 1 up to the remaining count (total_num - buy_num), so
						// 120 total and 30 bought allows at most 90.
						goodDetailNumberPicker.setMaxValue(total_num-buy_num);
						goodDetailNumberPicker.getCheckValue();
						
						yp.eventHandle(new Onclick() {						
							@Override
							public void event() {
								NumberPicker goodDetailNumberPicker=yp.getGoodDetailNumberPicker();
								// Confirming passes the chosen count to YYOrderActivity in a
								// PayBean that carries the intent's orderId. This screen then
								// finishes, so returning from the order does not come back here.
								int count=goodDetailNumberPicker.getCheckValue();
								Intent order=new Intent(YiYuanProDirctivity.this,YYOrderActivity.class);
					            PayBean pay=new PayBean();
								 pay.count=count;
								 pay.order_id=orderId;
								 pay.order_name=name;
								 pay.unit_price=price;
								 order.putExtra("paybean", pay);
								 startActivity(order);
								yp.dismiss();
								finish();
							}
						});
						yp.showAtLocation(animation_wrapper, Gravity.BOTTOM, 0, 0);			    
					}else{
						Toast.makeText(getApplicationContext(), "限VIP用户参与", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else if(1==state){
			// State 1 means the round is sold out and waiting for the draw; a live countdown to
			// LOTTERY_TIME is shown.
			detail_title_state.setText(state2);
			final String lottery_time=bean.LOTTERY_TIME;
			String createTime=bean.CREATE_TIME;
			detail_countdown_qihao.setText("期号: "+order_id);	
		   // LOTTERY_TIME is read as "yyyy-MM-dd HH:mm:ss" in the device's default time zone.
		   // recLen is the whole number of seconds from now to that time, or 0 if the text fails
		   // to parse.
		   SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		   
		   Date end=new Date(); 
		    try {
		       Date begin=dfs.parse(lottery_time);		       
		       long between=(begin.getTime()-end.getTime());
			   recLen=between/(1000);
		    } catch (ParseException e) {
				 recLen=0;
		    }		    
		   // Splits recLen into days, hours, minutes and seconds; 90061 s shows as 1 day 1 hour 1
		   // minute 1 second.
		   long day1=recLen/(24*60*60);
		   long hour1=(recLen%(24*60*60))/(60*60);
		   long minute1=(recLen%(60*60))/(60);
		   long second1=(recLen%60);		  
		   tv_willReveal_time.setText(day1+"天"+hour1+"小时"+minute1+"分"+second1+"秒");	 
		    	
		   //刷新时停止上一次的倒计时
		   if(runnable!=null){
			   // A refresh rebuilds the runnable, so the old one is unposted first; otherwise two
			   // chains would tick and the countdown would run twice as fast.
			   handlerTime.removeCallbacks(runnable);
		   }
		   // Each run subtracts one second and, while recLen stays at or above 0, repaints and
		   // posts itself 1000 ms later. Once recLen goes below 0 it shows a fixed status text and
		   // stops posting.
		   runnable = new Runnable() {
			     
			     @Override
			     public void run() {		    	 
			    	 recLen--;
			         if(recLen>=0){
			    	 long day1=recLen/(24*60*60);
			    	 long hour1=(recLen%(24*60*60))/(60*60);
			    	 long minute1=(recLen%(60*60))/(60);
			    	 long second1=(recLen%60);		  
			    	 tv_willReveal_time.setText(day1+"天"+hour1+"小时"+minute1+"分"+second1+"秒");			         
			         //每1秒运行一次  
			         handlerTime.postDelayed(this, 1000); 
			         }else{
			        	 tv_willReveal_time.setText("开奖中");
			        	 
			         }
			     } 
			 }; 			 
			 // Called directly rather than posted, so the first decrement and repaint happen at
			 // once. A lottery time already in the past shows the status text right away.
			 runnable.run(); 
			 bt_willReveal_calaDet.setOnClickListener(new OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent itent=new Intent(YiYuanProDirctivity.this,YiYuanHelpActivity.class);
						startActivity(itent);
						
					}
			 });
			layout_bottomBar.setVisibility(View.GONE);			 			 			 
	   }else if(2==state||3==state||4==state){		
		   detail_title_state.setText(state3);
		   final String user_love=bean.LOTTERY_CUS_NAME;
		   final String ddid=bean.LOTTERY_DUODUO_ID;
		   // This local orderId shadows the field and is used only for display here; the grab
		   // request uses the bean's order_id.
		   String orderId=bean.ORDER_ID;
		   String see=bean.SSE;
		   String time=bean.LOTTERY_TIME;
		   int isUse=bean.IS_USE;
		   final int my_can_num=bean.MY_CAN_NUM;		   
		   tv_revealed_onName.setText("获奖者："+user_love);
		   tv_revealed_onId.setText("多赢码："+ddid+"(唯一不变标识)");
		   detail_open_qihao.setText("期号："+orderId);
		   tv_see.setText("上证指数:"+see);
		   tv_revealed_onTime.setText("揭晓时间:"+time);
		   bt_revealed_calaDet.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent itent=new Intent(YiYuanProDirctivity.this,YiYuanHelpActivity.class);
					startActivity(itent);
					
				}
		   });  
		   if(3==state){
		     tv_revealed_address_state.setText("状态：未发货");			 
		   }else if(4==state){
			   tv_revealed_address_state.setText("状态：已发货");			 
		   }
		   
			   // redCount is the field that getRedP decrements after each successful grab, so the
			   // dialog count stays current while the screen stays open.
			   redCount=my_can_num;
			   yy_pro_click_redp_linear.setVisibility(View.VISIBLE);	 		   
			
			   Spanned htlText_red=Html.fromHtml("<font color='#ff999999'>你共有 </font>"+"<font color='red'>"+my_can_num+"</font>"+"<font color='#ff999999'>次抢红包机会 </font>");						
			  
			   yy_pro_redp_text2.setText(htlText_red);			   			   
			   
			   yy_pro_click_redp_linear.setVisibility(View.VISIBLE); 
			
			   yy_pro_click_redp_linear.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					 ListDialog.Builder builder = new ListDialog.Builder(YiYuanProDirctivity.this);
					 // Each tap inflates a fresh dialog view and re-injects the dialog fields into
					 // it, so the listeners set below attach to the dialog that is actually shown.
					 dialog = inflater.inflate(R.layout.dialog_framelayout,null);
					 //注入对话框中的控件
					 ViewUtils.inject(YiYuanProDirctivity.this,dialog);
					 treeDialog=null;
					 treeDialog = builder.listDialog(dialog);
					 
					 
					 yy_bsj_redp_sum.setText(""+redCount);
					 treeDialog.show();
				     yy_pro_redp_yes_relative.setOnClickListener(new OnClickListener() {						
							@Override
							public void onClick(View v) {
								// The confirm button stays disabled and a non-cancelable loading
								// dialog covers the screen until getRedP reports back; every
								// getRedP outcome re-enables the button.
								yy_pro_redp_yes_relative.setEnabled(false);
								pg = new LoadingDialog(YiYuanProDirctivity.this,R.layout.view_tips_loading2);    //Loading.....
								pg.setCancelable(false);
								pg.setCanceledOnTouchOutside(false);
							    pg.show();							
								getRedP(order_id,mddid); 	
								
							}
					 });
				    dialog_close.setOnClickListener(new OnClickListener() {						
						@Override
						public void onClick(View v) {
							if(treeDialog!=null&&treeDialog.isShowing()){
							  treeDialog.disMiss();                   
							} 
							
						}
					 });						
				  // Opens this round's red-packet records. The view is disabled only while
				  // startActivity runs, to absorb a double tap.
				  yy_pro_redp_no_text2.setOnClickListener(new OnClickListener() {			        	
			        	@Override
						public void onClick(View v) {
			        		yy_pro_redp_no_text2.setEnabled(false);
			        		Intent i=new Intent(YiYuanProDirctivity.this,RedPackRecodeActivity.class);
			        		i.putExtra("order", order_id);
			        		startActivity(i);
			        		yy_pro_redp_no_text2.setEnabled(true);
							
						}
				    });
						
						
						
				}			
			});
			   layout_bottomBar.setVisibility(View.GONE);				
	   }showView(state);
	   head.setVisibility(View.VISIBLE);					
	   
	}
	
	/**
	 * Grab chances left; set from MY_CAN_NUM in setView and lowered by one after each grab that
	 * returns code 1.
	 */
	private int redCount=0;
	/**
	 * Hides every state-dependent panel; firstInit and setView call it before deciding what to
	 * show.
	 */
	private void initView(){
		layout_countdown.setVisibility(View.GONE);
		detail_qihao.setVisibility(View.GONE);				
		layout_progressBar.setVisibility(View.GONE);	
		layout_revealed.setVisibility(View.GONE);		
		layout_bottomBar.setVisibility(View.GONE);
	}
	/**
	 * Reveals the panels for a state: progress and bottom bar for 0, countdown for 1, and the
	 * result panel for 2 to 4, with the shipping line only for 3 and 4.
	 */
	private void showView(int state) {		
		if(state==0){
			detail_qihao.setVisibility(View.VISIBLE);				
			layout_progressBar.setVisibility(View.VISIBLE);			
			layout_bottomBar.setVisibility(View.VISIBLE);
		}else if(1==state){
			layout_countdown.setVisibility(View.VISIBLE);	    		
			layout_bottomBar.setVisibility(View.GONE);
		}else if(2==state||3==state||4==state){
			layout_revealed.setVisibility(View.VISIBLE);		
			layout_bottomBar.setVisibility(View.GONE);
			if(3==state||4==state){
				tv_revealed_address_state.setVisibility(View.VISIBLE);
			}else{
				tv_revealed_address_state.setVisibility(View.GONE);
			}
		}
		
	}
	
    /**
     * Collapses the product list and shows the down arrow; proList follows so the next toggle
     * expands the list.
     */
    private void initListGone(){
    	proList=false;
    	pro_deail_image_updow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arr_down_gray));    	
    	orderListContainer.setVisibility(View.GONE);
    }
    
    private void proIsShow( int size){
		if(size>0){
    	 //显示列表
        initListShow();
        if(size>2){
       	    arr_down_linear.setVisibility(View.VISIBLE);
       	    arr_down_linear.setOnClickListener(new OnClickListener() {
		    @Override
		    public void onClick(View v) {				
		    	arr_down_linear.setVisibility(View.GONE);			
		    }
		}); 
     }else{
    	arr_down_linear.setVisibility(View.GONE);
     }
	}else{
		 //隐藏列表
       initListGone();       	
	}
      }
    
    /**
     * Expands the product list and shows the up arrow.
     */
    private void initListShow(){
	    proList=true;
	    pro_deail_image_updow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arr_up_gray));	          
	    orderListContainer.setVisibility(View.VISIBLE);
         
 }
    
   /**
    * Unposts the pending countdown tick so it does not run against this screen's views after it is
    * destroyed.
    */
   @Override
  protected void onDestroy() {
	    if(runnable!=null){
	    	handlerTime.removeCallbacks(runnable); 
	    }
	    super.onDestroy();	   
	   }
	
  
   
  /***************************抢红包请求************************************/
 
  private void getRedP(String orderId,String duoduoId){
 	// Posts the grab request as a GBK-encoded form. Its callbacks run on the main thread and parse
 	// the reply there, unlike the list requests.
 	HttpUtils htp=new HttpUtils();		
 	htp.configHttpCacheSize(0);//设置缓存大小
 	htp.configResponseTextCharset("GBK");//设置编码
 	RequestParams params=new RequestParams("GBK");
 	params.addBodyParameter("orderId", orderId);
 	params.addBodyParameter("duoduoId", duoduoId);
 	htp.send(HttpMethod.POST, "http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=GrapGiftMoney",params, new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException error, String msg) {
			   if(pg!=null&&pg.isShowing()){
			   pg.dismiss();
			   }	   
			  Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			  yy_pro_redp_yes_relative.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {	
				// Any exception in parsing or handling, such as malformed JSON or an empty root,
				// goes to the catch below, which dismisses the loading dialog and re-enables the
				// button just as the failure path does.
				try{
					String body=responseInfo.result;	
					Gson gson=new Gson();
					RedPList rp=gson.fromJson(body, RedPList.class);
					String state=rp.STATE;
					if(pg!=null&&pg.isShowing()){
					   pg.dismiss();
					}
					// With STATE "0002", the first root entry's CODE decides the result: -1 means
					// no packet this time, 0 means all packets are gone, and 1 means a packet was
					// won. A CODE outside these changes no panel.
					if ("0002".equals(state)) {
						RedPBean bean=rp.root.get(0);
						int code=bean.CODE;
						// For -1 and 0 the grab entry on the main screen is hidden, so no further
						// dialog can be opened from it.
						if(-1==code){
							  yy_redp_type_yes.setVisibility(View.GONE);
							  yy_redp_type_finish.setVisibility(View.GONE);
							  yy_redp_type_no.setVisibility(View.VISIBLE);
							  yy_pro_click_redp_linear.setVisibility(View.GONE);
							  String e_pv=bean.E_PV;
							  // A gift line appears only when E_PV is present and not "0"; for
							  // E_PV "5", the tip reports 5 e points added.
							  if(e_pv!=null&&!"0".equals(e_pv)){
							      String tip="赠送e点提示：赠送了"+e_pv+"e点给您，请到个人中心查看";
							      yy_pro_redp_no_text3.setText(tip);						     
							      yy_pro_redp_no_text3.setVisibility(View.VISIBLE);
							   }else{
							       yy_pro_redp_no_text3.setVisibility(View.GONE);
							     }				
							
						}else if(code==0){
						  yy_redp_type_yes.setVisibility(View.GONE);
						  yy_redp_type_finish.setVisibility(View.VISIBLE);
						  yy_redp_type_no.setVisibility(View.GONE);
						  yy_pro_click_redp_linear.setVisibility(View.GONE); 	
							
						}else if(code==1){
							// A win lowers the remaining count in the open dialog and opens the
							// amount dialog with PROD_E.
							float prodE=bean.PROD_E;
							 redCount--;
							 yy_bsj_redp_sum.setText(""+redCount);
							 showM(prodE);
							 }
						
					}else{
						Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
					}
					// Re-enabled on every non-exception path, including a non-"0002" state, so the
					// user can try again.
					yy_pro_redp_yes_relative.setEnabled(true);
					}catch(Exception e){
						if(pg!=null&&pg.isShowing()){
						  pg.dismiss();
						   }
						Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
						yy_pro_redp_yes_relative.setEnabled(true);
					}									
		    }			
		});		
	}
  /**
   * Builds a separate dialog that shows the won amount followed by the "e券" suffix, for example
   * 2.5 as "2.5e券"; its own close button dismisses it.
   */
  private void showM(float money){
		ListDialog.Builder builder = new ListDialog.Builder(YiYuanProDirctivity.this);
		m_dialog = inflater.inflate(R.layout.layout_red_packets_money, null);
		yy_pro_redp_money_text1=(TextView)m_dialog.findViewById(R.id.yy_pro_redp_money_text1);
		mMiss=(ImageButton) m_dialog.findViewById(R.id.dialog_close);
		yy_pro_redp_money_text1.setText(money+"e券");
		// monDialog, m_dialog and their views are replaced on each win; the close listener checks
		// the newest dialog.
		monDialog = builder.listDialog(m_dialog);
		monDialog.show();		
		mMiss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(monDialog!=null&&monDialog.isShowing()){
				  monDialog.disMiss();                   
				}
				
			}
		 });
	}
  
  /**
   * Any result with resultCode 2 shows a prompt to place an order; requestCode is not checked.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	if(resultCode==2){
		Toast.makeText(getApplicationContext(), "赶紧下单吧", Toast.LENGTH_SHORT).show();
	}
  }  
  
  
  //参与的人数加载至listview  
    public class SJAdapter1 extends BaseAdapter<YiYuanUserBean>{
		NumberFormat formatter=NumberFormat.getPercentInstance();
		public SJAdapter1(List<YiYuanUserBean> data) {
			super(data);			
		}
		/**
		 * Reuses a recycled row through its tagged holder, then fills the name with the member id
		 * and the order time. The avatar view is not filled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if(convertView==null){
				holder=new HolderView();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_detailjoin_item, null);
				holder.layout_date=(LinearLayout)convertView.findViewById(R.id.layout_date);
				holder.iv_avatar=(CircleImageView) convertView.findViewById(R.id.iv_avatar);
				holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				holder.tv_date=(TextView)convertView.findViewById(R.id.tv_date);
				holder.tv_joininfo=(TextView)convertView.findViewById(R.id.tv_joininfo);
			    convertView.setTag(holder);
			}else{
				holder=(HolderView) convertView.getTag();				
			}
			final YiYuanUserBean bean=data.get(position);
			// Only the first row shows a date header, and it shows the device's current date
			// rather than any date from the data. Recycled rows hide the header explicitly,
			// because a view reused from row 0 would otherwise keep it.
			if (position == 0) {
				Date nowTime=new Date();	
				SimpleDateFormat time=new SimpleDateFormat("yyyy-MM-dd");  		
				holder.layout_date.setVisibility(View.VISIBLE);
				holder.tv_date.setText(time.format(nowTime));
				
			}else{
				holder.layout_date.setVisibility(View.GONE);
			}			
			String ddid= bean.DUODUO_ID;
			String name=bean.NICKNAME;
			String orderTime=bean.ORDER_TIME;
			
            // Nickname and id go straight into HTML spans.
            Spanned htlText=Html.fromHtml("<font color='red'>"+name+"</font>"+
            		                      "<font color='#ffdb3652'>(多赢码:</font>"+
            		                      "<font color='red'>"+ddid+"</font>"+
            		                      "<font color='#ffdb3652'>)</font>");			
            holder.tv_name.setText(htlText,BufferType.SPANNABLE);
            holder.tv_joininfo.setText(orderTime);    
			return convertView;
		}		
		public class HolderView{
			public LinearLayout layout_date;
			public CircleImageView iv_avatar;
			public TextView tv_date;
			public TextView tv_name;
			public TextView tv_joininfo;
			
		}	
	}
    
    //商品列表适配器
    private BaseAdapter<YiYuanProBean> proAdapter=new BaseAdapter<YiYuanProBean>(data2) {
    	  public View getView(int position, View convertView, ViewGroup parent) {   
    		  ViewHolder holder;
    		  if(convertView==null){    			  			 
    			  holder=new ViewHolder();
    			  convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_pro_list,null);
                  holder.order_list_item_logo=(ImageView) convertView.findViewById(R.id.order_list_item_logo); 
                  holder.order_list_item_name=(TextView) convertView.findViewById(R.id.order_list_item_name);
                  holder.order_list_item_finishqty=(TextView) convertView.findViewById(R.id.order_list_item_finishqty);
    			  convertView.setTag(holder); 
    			  }else{ 
    				  holder=(ViewHolder) convertView.getTag();	
    			   }
    			  final YiYuanProBean bean=data.get(position);  
    			  String pic= bean.PIC;
    			  // Same image path rule as the header image: relative paths get the shop host
    			  // prefixed.
    			  if(pic!=null&&!pic.startsWith("http://www")){
    			     pic="http://www.shop.example"+pic;			     
    			  }
    	          String name=""+bean.PNAME;
    	          final float cash=bean.CASH;
    	          final float dyb=bean.DYB;
    	          String price="";
    	          // Price text depends on which amounts are zero. With cash 0 it shows only e券,
    	          // with dyb 0 only yuan, otherwise both. Cash 12.5 and dyb 3.0 give "￥12.5+3.0
    	          // e券"; both zero give "0.0 e券".
    	          if(cash==0){
    	        	  price=dyb+" e券";
    	          }else if(dyb==0){
    	        	  price="￥"+cash;
    	          }else{
    	        	  price="￥"+cash+"+"+dyb+" e券";
    	          }
    	          holder.order_list_item_name.setText(name);
    	          holder.order_list_item_finishqty.setText("会员价:"+price);  
    	          // The image is loaded only when a path exists.
    	          if(pic!=null){
    				bitUtil.display(holder.order_list_item_logo, pic);
    			  }    			  
    	          return convertView;   
    	            }   
    };
    /**
     * Row views cached in each product row's tag, so getView skips repeated findViewById calls.
     */
    class ViewHolder{    	
    	public ImageView order_list_item_logo;
    	public TextView order_list_item_name;
    	public TextView order_list_item_finishqty;
    }
    
}
