/*
 * Shows a paged, pull-to-refresh list of rounds fetched from the server, and lets a logged-in
 * member pick a share count and go to the order screen. A request starts from firstInit, from a
 * pull refresh or from a scroll to the end of the list. Each request goes through initData1, which
 * parses the reply with Gson on a background thread and posts a 200, 400 or 500 message to
 * handler1. handler1 updates the adapter, the paging counters, and the loading overlay or footer.
 * connState is the shared in-flight flag: it is set true before a request and cleared by every
 * handler branch, so refresh and load-more are skipped while it is true.
 */
package com.dd369.doying.fragment;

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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.YYMainActivity;
import com.dd369.doying.activity.YYOrderActivity;
import com.dd369.doying.activity.YiYuanProDirctivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.domain.YiYuanBean;
import com.dd369.doying.domain.YiYuanList;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.interfaces.Onclick;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own scroll listener; only the change to the idle scroll state is used, to
 * trigger load-more.
 */
public class YYHomeFragment extends Fragment implements OnScrollListener {
	 @ViewInject(R.id.rotate_header_grid_view_frame)
	 private PtrClassicFrameLayout mPtrFrame;
	 @ViewInject(R.id.lv_joinList)
	 private ListView lv_joinList;
	 @ViewInject(R.id.layout_loading)
	 private RelativeLayout layout_loading;
	 @ViewInject(R.id.iv_loading)
	 private ProgressBar iv_loading;
	 @ViewInject(R.id.load_error_icon)
	 private ImageView load_error_icon;
	 @ViewInject(R.id.tv_loading)
	 private TextView tv_loading;
	 @ViewInject(R.id.animation_wrapper)
	 private RelativeLayout animation_wrapper;
	 @ViewInject(R.id.sanji_buttom_linear)
	 private LinearLayout sanji_buttom_linear;
	 @ViewInject(R.id.sanji_buttom_ebi)
	 private TextView sanji_buttom_ebi;
	 @ViewInject(R.id.sanji_buttom_rmb)
	 private TextView sanji_buttom_rmb;

	 /**
	  * Screen height in pixels, filled by initResources; it is static, so every instance shares
	  * it.
	  */
	 private static int disHeight;

		private AVLoadingIndicatorView proView;
		private TextView proText;
		//加载数据时底部显示的提示信息
		public static String errNet = "erro";
		public static String load = "loading";
		public static String dataErr = "data err";
		public static String noData = "NO DATA";
		public static String ebi = "e券";
		
		private View foot;
		private LayoutInflater inflater;

		public BitmapUtils bitUtil;
	public static final String BUNDLE_FLAG = "title";//Fragment在Activity中的标记
	private int mTitle = 111;

	private SJAdapter1 adapter1 ;
	private ArrayList<YiYuanBean> data1 = new ArrayList<YiYuanBean>();
	private int totalNum = 0;		//总条数
	private int curPage = 1;		//当前页(默认为1)
	/**
	 * Sent as perPage and used to advance curNum: after page n loads, curNum is 20*n.
	 */
	private int pageNum = 20;	//每页条目数
	/**
	 * Counts rows requested, not rows received: after two pages it is 40 even if the second page
	 * held 5 rows, so with totalNum 25 load-more stops.
	 */
	private int curNum = 0; 		//当前一共有多少条目  初始值默认为0
	private final String type = "1";
	private String ddid = "";
	 /**
	  * True while a request is in flight; it starts true because firstInit, called from
	  * onCreateView, begins loading at once.
	  */
	 boolean connState = true;		//网络连接状态
	private String duoduoId = "";
	private String shop_id = "";
	private SharedPreferences sp;
	
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		 getArguments();
		 View view = inflater.inflate(R.layout.fragment_yiyuan_list, container, false);
		 ViewUtils.inject(this, view);//使用xUtils注解功能
		 bitUtil=new BitmapUtils(getActivity());
		 // DUODUO_ID defaults to "0", which initData1 treats as not yet set and rereads from these
		 // preferences.
		 sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		 duoduoId = sp.getString("DUODUO_ID", "0").trim();
		 // Opened from the Me tab there is no shop: all rounds are listed.
		 shop_id = YYMainActivity.bsjBean == null ? "" : YYMainActivity.bsjBean.SHOP_ID;
		 // Order matters: initResources sets the message strings that firstInit shows, and
		 // initViews creates foot, which firstInit hides.
		 initResources();
		 initViews();
		 firstInit();
		 
		 return view;
	}
	 
		/**
		 * Creates the fragment with the title stored in its arguments under BUNDLE_FLAG.
		 */
		public static YYHomeFragment newInstance(int title) {
			Bundle args = new Bundle();
			args.putInt(BUNDLE_FLAG, title);
			YYHomeFragment fragment = new YYHomeFragment();
			fragment.setArguments(args);
			return fragment;
		}
		
		private void initResources() {
			errNet = getResources().getString(R.string.errnet);
			load = getResources().getString(R.string.loading);
			dataErr = getResources().getString(R.string.data_err);
			noData = getResources().getString(R.string.data_no);
			ebi = getResources().getString(R.string.ebi);
			
			//获取手机分辨率——宽、高、密度、密度dpi
			DisplayMetrics metric = new DisplayMetrics();
			// Fills metric with the default display's pixel size and density.
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
			int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
		     disHeight = metric.heightPixels;   // 屏幕高度（像素）
		     float density = metric.density;       // 屏幕密度
		     int densityDpi = metric.densityDpi;   // 屏幕密度dpi
		}
		
		/**
		 * 初始化下拉刷新、列表及底部加载提示
		 */
		private void initViews() {
			inflater = LayoutInflater.from(getActivity());
			
			//商品下拉刷新
			mPtrFrame.setLastUpdateTimeRelateObject(this);
			// Pull-to-refresh tuning: resistance 1.7, refresh at 1.2 times the header height, 200
			// ms to close and 1000 ms to hide the header, refresh on release rather than during
			// the pull, and the header kept visible while refreshing.
			mPtrFrame.setResistance(1.7f);
			mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
			mPtrFrame.setDurationToClose(200);
			mPtrFrame.setDurationToCloseHeader(1000);
			mPtrFrame.setPullToRefresh(false);
			mPtrFrame.setKeepHeaderWhenRefresh(true);
			mPtrFrame.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					if(!connState){		//不是正在加载过程中——才能刷新数据
						
						if(!Utils.ischeckConnection(getActivity())){
							//网络断开
							Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
							mPtrFrame.refreshComplete();
						}else{
							//只有第一页时才覆盖显示加载状态
							if(1 == curPage){
								layout_loading.setVisibility(View.VISIBLE);
								load_error_icon.setVisibility(View.GONE);
								iv_loading.setVisibility(View.VISIBLE);
								tv_loading.setText(load);
							}
							connState = true;
							// The counters are reset before the request so that page 1 is fetched
							// and handler1 clears the old rows on success; stateOne hides any "all
							// loaded" footer.
							pageInit();
							stateOne();
							
							initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
						}
					}
				}

				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame,
						View content, View header) {
					// Refresh is allowed only when the list content is scrolled to its top, as
					// judged by the library helper.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame,content, header);
				}
			});
			
			//展示区——listview中部分
			//加载提示部分
			foot = inflater.inflate(R.layout.listview_footer, null);
			proView = (AVLoadingIndicatorView)foot.findViewById(R.id.listview_footer_progressbar);
			proText = (TextView)foot.findViewById(R.id.listview_footer_text);
			lv_joinList.addFooterView(foot);	//要在setAdapter之前调用
			//adapter
			adapter1 = new SJAdapter1(data1);
			lv_joinList.setAdapter(adapter1);
			
			//去除下面的红色钱币
			sanji_buttom_linear.setVisibility(View.GONE);
			
			lv_joinList.setOnScrollListener(this);		//只有滚到最底部才能加载
			
			//点击重新请求
			load_error_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry after a first-page failure; curPage only grows on success, so it is
					// still 1 and the first page is requested again.
					firstInit();
				}
			});
		}
		
		/**
		 * Starts the first load, or shows the offline state with the retry icon, leaving the
		 * paging counters as they are. When offline, connState is left false so that a later pull
		 * refresh can try again.
		 */
		public void firstInit(){
			foot.setVisibility(View.GONE);
			if(!Utils.ischeckConnection(getActivity())){
				//网络断开
				load_error_icon.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
				tv_loading.setText(errNet);
				connState = false;
			}else{
				load_error_icon.setVisibility(View.GONE);
				iv_loading.setVisibility(View.VISIBLE);
				tv_loading.setText(load);
				connState = true;
				
				initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
			}
		}
		
		/**
		 * Hides the footer and resets it to the spinner state, undoing the "all loaded" text shown
		 * by onScrollStateChanged.
		 */
		private void stateOne(){
			if(null != foot){
				foot.setVisibility(View.GONE);
				proView.setVisibility(View.VISIBLE);
				proText.setVisibility(View.GONE);
			}
		}
		
		private void pageInit(){
			totalNum = 0;		//总条数
			curPage = 1;		//当前页(默认为1)
			curNum = 0;
		}
		
		/**
		 * 请求列表数据，结果交给handler1处理
		 */
		public void initData1(String urlStr){
			if("0".equals(duoduoId)){
				duoduoId = sp.getString("DUODUO_ID", "0").trim();
			}
		
				String url = urlStr+"&type="+type+"&shopId="+shop_id+"&page="+curPage+"&perPage="+pageNum;
				
				HttpUtils htp = new HttpUtils();
				htp.configCurrentHttpCacheExpiry(10000l);	//设置缓存10s
				htp.configHttpCacheSize(0);
				// The reply body is decoded as GBK.
				htp.configResponseTextCharset("GBK");
				htp.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						//请求失败
						Message message = handler1.obtainMessage();
						message.what = 400;
						handler1.sendMessage(message);
					}
					@Override
					public void onSuccess(ResponseInfo<String> info) {
						final String r = info.result;
							// JSON parsing runs on a new thread; every outcome, including a null
							// parse result, reaches handler1 through the finally block.
							new Thread(){
								public void run() {
									Message message = handler1.obtainMessage();
									try {																//封装数据
										Gson gson = new Gson();
										YiYuanList list = gson.fromJson(r,YiYuanList.class);
										
										message.what = 200;
			                            message.obj = list;
			                            if(null == list){
			                            	message.what = 500;
			                            }
									} catch (JsonSyntaxException e) {
										message.what = 500;
										e.printStackTrace();
									}finally{
										handler1.sendMessage(message);
									}
									
								};
							}.start();
					}
				});
		}
		
		/**
		 * Bound to the looper of the thread that creates the fragment, where the view updates
		 * below run; every branch hides the footer, clears connState and ends the pull-refresh
		 * animation.
		 */
		Handler handler1 = new Handler(){
			public void handleMessage(Message msg) {
				int me = msg.what;
				switch(me){
					case 200:
						layout_loading.setVisibility(View.GONE);
						
						YiYuanList list = (YiYuanList) msg.obj;
						//状态0002表示执行正常
						final String state = list.STATE;
						final String mess = list.MESSAGE;
						// Only STATE "0002" counts as success; any other state is treated as no
						// data, and on later pages the server's MESSAGE is toasted.
						if ("0002".equals(state)) {
							// A page-1 reply replaces the rows, so a refresh drops the old list;
							// later pages append.
							if(1 == curPage){
								adapter1.data.clear();
							}
							totalNum = list.TOTALNUM;

							adapter1.data.addAll(list.root);
							adapter1.notifyDataSetChanged();
							// With pageNum 20, loading page 3 sets curNum to 60 and curPage to 4;
							// onScrollStateChanged compares curNum with TOTALNUM to decide whether
							// more pages exist.
							curNum = pageNum*curPage;
							curPage++;
						}else{		//无数据——提示客户带有后台提供状态字符串
							if(1 == curPage){
								stateTwo(noData);
							}else{	//—不需要显示加载失败界面
								Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
							}
						}
						
						foot.setVisibility(View.GONE);
						connState = false;
						mPtrFrame.refreshComplete();
						break;
						
					case 400:
						// On page 1 the overlay shows the retry icon, whose click calls firstInit;
						// on later pages the list stays and only a toast appears.
						if(1 == curPage){
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.VISIBLE);
							iv_loading.setVisibility(View.GONE);
							tv_loading.setText(errNet);
						}else{
							//请求失败
							layout_loading.setVisibility(View.GONE);
							// getActivity returns null once the fragment is detached, so the toast
							// is skipped then.
							if(null != getActivity()){
								Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
							}
						}
						
						foot.setVisibility(View.GONE);
						connState = false;
						mPtrFrame.refreshComplete();
						break;
						
					case 500:
						// A parse failure or null reply fills the overlay on page 1 and only
						// toasts on later pages.
						if(1 == curPage){
							//解析json数据失败
							stateTwo(dataErr);
						}else{
							//解析json数据失败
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
			};
		};
		
		/**
		 * Full overlay with a message and neither spinner nor retry icon, used for no data and bad
		 * data on page 1.
		 */
		private void stateTwo(String notice){
			layout_loading.setVisibility(View.VISIBLE);
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(notice);
		}
		
	/**
	 * Each row shows the unit price and name, the share of units bought as a percent and as a bar,
	 * and a buy button.
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanBean>{	//列表数据适配器
		NumberFormat formatter = NumberFormat.getPercentInstance();
		int with;
		public SJAdapter1(List<YiYuanBean> data) {
			super(data);
			// Full width in pixels of the progress bar, from MyApplication.px100.
			with  = MyApplication.px100;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// New row views are inflated once and their child views cached in the tag; recycled
			// rows reuse the holder.
			if(convertView == null){
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_square_goods_item, null);
				holder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goods_total = (TextView) convertView.findViewById(R.id.goods_total);
				holder.goods_progress_bg = (ImageView) convertView.findViewById(R.id.goods_progress_bg);
				holder.goods_progress = (ImageView) convertView.findViewById(R.id.goods_progress);
				holder.goods_add_cart = (Button) convertView.findViewById(R.id.goods_add_cart);
				convertView.setTag(holder);
			}else{
				holder = (HolderView)convertView.getTag();
			}
			
			final YiYuanBean bean = data.get(position);
			
			final String name = bean.ORDER_NAME+"";
			final int price = bean.UNIT_PRICE;
			final String orderId = bean.ORDER_ID;
			ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST;
			String pic = "";
			if(list.size() > 0){
				pic = list.get(0).PIC;
				if(null != pic && !pic.startsWith("http://www")){
					pic = "http://www.shop.example" +pic;
				}
			}
			
			// Shows the price in red inside grey "(each ... )" text, then the name in dark grey,
			// rendered from HTML.
			Spanned htlText = Html.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>" + price + "</font><font color='#ff999999'>元) </font><font color='#333333'>" + name + " </font>");
			holder.goods_name.setText(htlText, TextView.BufferType.SPANNABLE);
			final int buyNum = bean.BUY_NUM;
			// This shadows the field totalNum inside getView and its listeners: it is the round's
			// unit count, not the list's row count.
			final int totalNum = bean.TOTAL_NUM;
			// For example, 30 of 120 bought gives 0.25, shown as "25%" and, with a 300 px bar, a
			// 75 px fill.
			final float fd = buyNum/(float)totalNum;		//已购买所占总数的百分比
			//设置百分比显示数字
			formatter.setMaximumIntegerDigits(3);
			formatter.setMaximumFractionDigits(0);
			String  b = formatter.format(fd);
			holder.goods_total.setText(b);
			 int nw = (int)(with*fd);
			 ViewGroup.LayoutParams layoutParams1 = holder.goods_progress.getLayoutParams();
			 layoutParams1.width = nw;
			 holder.goods_progress.setLayoutParams(layoutParams1);
			 //购买按钮
			 holder.goods_add_cart.setOnClickListener(new  OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断登录
					SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
					String username = sp.getString("CUSTOMER_ID", "");
					final String state = sp.getString("STATE", "");
					final String ddid = sp.getString("DUODUO_ID", "0");
					
					if(!"".equals(username) && "0002".equals(state)){
						if(!"0".equals(ddid)){
							//购买弹框：选择数量后跳转订单页
							final YYPopupWindow yp = new YYPopupWindow(getActivity());
							final NumberPicker goodDetailNumberPicker = yp.getGoodDetailNumberPicker();
							goodDetailNumberPicker.setMinValue(1);
							// The picker range runs from 1 to the unsold units, for example 1 to
							// 90 when 30 of 120 are bought.
							goodDetailNumberPicker.setMaxValue(totalNum - buyNum);
							goodDetailNumberPicker.getCheckValue();
							
							// On confirm, the chosen count goes to YYOrderActivity in a PayBean,
							// together with the round's id, name and unit price.
							yp.eventHandle(new Onclick() {
								@Override
								public void event() {
									NumberPicker goodDetailNumberPicker = yp.getGoodDetailNumberPicker();
									int count = goodDetailNumberPicker.getCheckValue();
									
									//去到订单页
									Intent order = new Intent(getActivity(), YYOrderActivity.class);
									PayBean pay = new PayBean();
									pay.count = count;
									pay.order_id = orderId;
									pay.order_name = name;
									pay.unit_price = price;
									order.putExtra("paybean",pay);
									startActivity(order);
									yp.dismiss();
								}
							});
							yp.showAtLocation(animation_wrapper,Gravity.BOTTOM,  0, 0);
						}else{	//代表不是vip用户
							Toast.makeText(getActivity(), "限VIP用户参与", Toast.LENGTH_SHORT).show();
						}
						
						
					}else{		//未登录，跳转去登录
						Intent it = new Intent(getActivity(),LoginActivity.class);
						// Request code 11000; onActivityResult answers result code 2 with a toast
						// whatever the request code.
						startActivityForResult(it, 11000);
					}
					
				}
			});
				
			 	/*
			 	 * 点击条目跳转到详情页
			 	 */
			 	convertView.setOnClickListener(new OnClickListener() {		//这个写在convertView上

				@Override
				public void onClick(View v) {
					// The detail screen is given the round's orderId.
					Intent i = new Intent(getActivity(),YiYuanProDirctivity.class);
					i.putExtra("orderId" ,orderId);
					startActivity(i);
				}
			});
				
				// A null picture path skips image loading for this row.
				if(null != pic){
					bitUtil.display(holder.goods_img, pic);
				}
			return convertView;
		}
		
		public class HolderView{
			public ImageView goods_img ;
			public TextView goods_name ;
			public TextView goods_total;
			public ImageView goods_progress_bg;
			public ImageView goods_progress;
			public Button goods_add_cart;
					
		}

	}

	/**
	 * Left empty; only scroll state changes are handled.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}

	/**
	 * When scrolling stops with the last item (the footer) visible, this loads the next page if
	 * curNum < totalNum and nothing is in flight. Otherwise, once at least one page has loaded and
	 * curNum has reached totalNum, it turns the footer into the "all loaded" text.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当停止滚动时
        if(scrollState == OnScrollListener.SCROLL_STATE_IDLE) {		
        	
        	// 判断滚动到底部 && 当前共有的数据小于总条目数——才加载数据
        	if(view.getLastVisiblePosition() == (view.getCount() - 1) && curNum < totalNum){	
        		
        		// The spinner footer shows even when a request is already running; handler1 hides
        		// it when that request ends.
        		foot.setVisibility(View.VISIBLE);		//显示正在加载提示(此时在旋转)
        		
        		if(!connState){		//不是正在加载过程中——才能加载数据
        			connState = true;
        			initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");	//添加数据
        		}
        	}else if(view.getLastVisiblePosition() == (view.getCount() - 1) && (curNum >= totalNum && curNum > 0)){	//当前缓存数据和总数一样多并且至少拥有一条以上数据(curNum > 0)
        		foot.setVisibility(View.VISIBLE);		//显示底部加载提示
        		proView.setVisibility(View.GONE);		//隐藏加载动画
        		proText.setVisibility(View.VISIBLE);	//显示全部加载文本
        	}
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 from the login screen prompts the user to order now.
		if(resultCode == 2){
			Toast.makeText(getActivity(), "赶紧下单吧", Toast.LENGTH_SHORT).show();
		}
	}

}
