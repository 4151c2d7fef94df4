/*
 * Shows a paged, pull-to-refresh list of products fetched as JSON from a shop endpoint, each row
 * with a price line, a sold percentage, a proportional progress bar, a buy popup and a tap-through
 * to a detail screen. onCreate wires the views and calls firstInit; the first load, a scroll to
 * the list bottom and a pull-down refresh all end in initData1. initData1 builds the URL from
 * type, curPage and pageNum, sends a GET, parses off the UI thread and posts code 200, 400 or 500
 * to handler1. handler1 appends rows, advances curPage and clears connState, which acts as the
 * in-flight flag that keeps requests from overlapping. A curPage of 1 selects the full-screen
 * state or message, while later pages report through a toast.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.domain.YiYuanBean;
import com.dd369.doying.domain.YiYuanList;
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

public class YiYuanListActivity extends Activity implements AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	@ViewInject(R.id.animation_wrapper)        private RelativeLayout animation_wrapper ;
	private ArrayList<YiYuanBean> data1 = new ArrayList<YiYuanBean>();
	/**
	 * Filled from the server's TOTALNUM and compared with curNum to decide whether another page
	 * exists.
	 */
	private int totalNum = 0;//总项目数
	/**
	 * Next page to request; it starts at 1 and is incremented only after a successful page, so 1
	 * means no page has loaded yet.
	 */
	private int curPage = 1;//当前引页数
	private int pageNum = 20;//每页项目数
	/**
	 * Set to pageNum*curPage after each success, so after page 2 it is 40 even when fewer rows
	 * arrived.
	 */
	private int curNum = 0;//当前项目数
	/**
	 * Sent as the type query parameter; nothing shown here changes it from 0.
	 */
	private int type = 0;
	private String ddid = "";
	
	@ViewInject(R.id.lv_joinList)              private ListView lv_joinList;
	@ViewInject(R.id.sanji_buttom_linear)      private LinearLayout sanji_buttom_linear;
	@ViewInject(R.id.sanji_buttom_rmb)         private TextView sanji_buttom_rmb;
	@ViewInject(R.id.sanji_buttom_ebi)         private TextView sanji_buttom_ebi;
	@ViewInject(R.id.layout_loading) 	 	   private RelativeLayout layout_loading;
	@ViewInject(R.id.tv_loading)    		    private TextView    tv_loading;
	@ViewInject(R.id.load_error_icon)       private ImageView load_error_icon;
	@ViewInject(R.id.iv_loading)     		private ProgressBar iv_loading;
	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;
	private View foot;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	/**
	 * Default texts; onCreate replaces them with resource strings, and since they are static the
	 * values are shared by every instance.
	 */
	public static String errNet = "erro";
	public static String load = "loading"; 
	public static String dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e券";
	private SJAdapter1 adapter1;
	private static int disHeight;
	public BitmapUtils bitUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yiyuan_carry);
		ViewUtils.inject(this);
		errNet = getResources().getString(R.string.errnet);
		load = getResources().getString(R.string.loading); 
		dataErr = getResources().getString(R.string.data_err);
		noData = getResources().getString(R.string.data_no);
		ebi = getResources().getString(R.string.ebi);
		// Reads the stored DUODUO_ID, falling back to "0" when none is saved.
		ddid = this.getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("DUODUO_ID", "0");
		bitUtil = new BitmapUtils(this.getApplicationContext());
		DisplayMetrics metric = new DisplayMetrics(); 
		this.getWindowManager().getDefaultDisplay().getMetrics(metric); 
		int dispWidth = metric.widthPixels;
		disHeight = metric.heightPixels;
		float desity = metric.density;
		int densityDpi = metric.densityDpi;
		
		inflater = LayoutInflater.from(this);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the library starts the refresh when the user releases the
		// header rather than while pulling.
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
				// connState true means a request is already running, so the pull is closed at once
				// instead of starting a second request.
				if(!connState){
					if(!Utils.ischeckConnection(getApplicationContext())){
						Toast.makeText(getApplicationContext(), errNet, Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
					}else{
						// The overlay is shown only while no page has loaded; pageInit then resets
						// paging so the refresh reloads page 1 and handler1 clears the old rows.
						if(1 == curPage){
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.GONE);
							iv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(load);
						}
						connState = true;
						pageInit();
						stateOne();
						initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
					}
				}else{
					mPtrFrame.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows the pull only when the list content is at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// The footer holds a spinner while a further page loads and a text once everything has
		// loaded.
		foot = inflater.inflate(R.layout.listview_footer, null); // 为底部布局对象赋值
		proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		lv_joinList.addFooterView(foot);

		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);
		sanji_buttom_linear.setVisibility(View.GONE);
		// Scroll-state changes drive the loading of further pages.
		lv_joinList.setOnScrollListener(this);
		firstInit();
		
		load_error_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstInit();
			}
		});
	}
	//显示正等待的圈圈
	private void stateOne() {
		if(null != foot){
			foot.setVisibility(View.GONE); // 底部不可见
			proView.setVisibility(View.VISIBLE); // 底部进度条可见
			proText.setVisibility(View.GONE);
		}
	}
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		//判断当前的状态
		//如果数据显示完毕，并停止了滚动则请求数据，马上到底部时联网请求数据
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// The footer is part of getCount, so this holds when the footer is reached. Example:
			// totalNum 45, after page 2 curNum is 40 < 45 and page 3 is requested; after page 3
			// curNum is 60 >= 45 and the end text shows instead.
			if(view.getLastVisiblePosition()==(view.getCount()-1) && curNum < totalNum){
				//加载数据
				foot.setVisibility(View.VISIBLE);//底部可见
				// Skips the request if one is already running; the footer stays visible until
				// handler1 hides it.
				if(!connState){
					connState = true;
					initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
				}
			}else if(view.getLastVisiblePosition()==(view.getCount()-1) && curNum >= totalNum){
				foot.setVisibility(View.VISIBLE);//底部可见
				proView.setVisibility(View.GONE); // 底部进度条不可见
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Runs at start and when the error icon is tapped; without a network it shows the icon and
	 * message and leaves connState false so a pull can retry.
	 */
	public void firstInit(){
		foot.setVisibility(View.GONE);
		if(!Utils.ischeckConnection(getApplicationContext())){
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
	
	boolean connState = true;
	public void initData1(String urlStr){
		// For page 1 this appends "&type=0&page=1&perPage=20" to the given URL.
		String url = urlStr + "&type=" + type+ "&page=" + curPage + "&perPage=" + pageNum;
		HttpUtils htp = new HttpUtils(); 
	  	// Cached responses expire after ten seconds and the cache size is set to 0; the response
	  	// text is decoded as GBK.
	  	htp.configCurrentHttpCacheExpiry(1000*10); 
	  	htp.configHttpCacheSize(0);
	    htp.configResponseTextCharset("GBK");
	    htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
	        @Override  
	        public void onFailure(HttpException exception, String message) {
	        	// Any transport failure becomes code 400 for handler1.
	        	Message msg = handler1.obtainMessage();
	        	msg.what = 400;
	        	handler1.sendMessage(msg);
	        }  
	        @Override  
	        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	final String r = responseInfo.result;
		        	 // JSON is parsed on a separate thread, and the finally block guarantees a
		        	 // message is posted: 200 with the parsed list (Gson returns null for an empty
		        	 // body) or 500 on malformed JSON.
		        	 new Thread(){
		        		 public void run() {
		        			 Message message = handler1.obtainMessage();
		        			 try {
		        				 Gson gson = new Gson();
		        				 YiYuanList list = gson.fromJson(r, YiYuanList.class);
		        				 message.what = 200;
		        				 message.obj = list;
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
	 * Created as a field on the UI thread, so handleMessage runs there and may touch views.
	 */
	Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int me = msg.what;
            switch(me){
	            case 200:
	            	layout_loading.setVisibility(View.GONE);
	        		YiYuanList list = (YiYuanList) msg.obj;
					// A null list yields a null state, which sends it down the failure branch with
					// the dataErr text.
					String state = list == null ? null : list.STATE;
					String mess = list == null ? dataErr : list.MESSAGE;
					// Only state "0002" with a non-null root counts as a page of rows; anything
					// else is shown as no data on the first page or as the server MESSAGE in a
					// toast later.
					if("0002".equals(state) && list.root != null){
						// On a fresh load or refresh, old rows are cleared before the new page is
						// added.
						if(1 == curPage){
							adapter1.data.clear();
						}
						totalNum = list.TOTALNUM;
						adapter1.data.addAll(list.root);
						adapter1.notifyDataSetChanged();
						curNum = pageNum*curPage;
						++curPage;
					}else{
						if(1 == curPage){
							stateTwo(noData);
						}else{
							Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
						}
					}
					// Every outcome hides the footer, clears connState and closes the refresh
					// header so the next pull or scroll can request again.
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
	            break;
	            case 400:
	            	// A network failure on the first page shows the full-screen error with the
	            	// retry icon; on later pages the loaded rows stay and only a toast appears.
	            	if(1 == curPage){
						layout_loading.setVisibility(View.VISIBLE);
						load_error_icon.setVisibility(View.VISIBLE);
						iv_loading.setVisibility(View.GONE); 
						tv_loading.setText(errNet);	
	            	}else{
	            		layout_loading.setVisibility(View.GONE);
	            		Toast.makeText(getApplicationContext(), errNet, Toast.LENGTH_SHORT).show();
	            	}
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
	            break;
	            case 500:
	            	if(1 == curPage){
	            		 stateTwo(dataErr);
	            	}else{
	            		Toast.makeText(getApplicationContext(), dataErr, Toast.LENGTH_SHORT).show();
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
     * Shows the overlay with a message only, with neither spinner nor retry icon.
     */
    private void stateTwo(String s) {
    	layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE); 
		tv_loading.setText(s);	
	}

	/**
	 * Rows reuse inflated views through a HolderView kept in the view tag, so findViewById runs
	 * once per recycled view.
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanBean>{
    	/**
    	 * A single percent formatter serves every row; its digit limits are set again on each
    	 * getView.
    	 */
    	NumberFormat formatter = NumberFormat.getPercentInstance();   
		public SJAdapter1(List<YiYuanBean> data) {
			super(data);
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if(convertView == null){
				holder = new HolderView(); 
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_square_goods_item, null);
				holder.goods_img = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.goods_total = (TextView) convertView.findViewById(R.id.goods_total);
				holder.goods_progress_bg = (ImageView) convertView.findViewById(R.id.goods_progress_bg);
				holder.goods_progress = (ImageView) convertView.findViewById(R.id.goods_progress);
				holder.goods_add_cart = (Button) convertView.findViewById(R.id.goods_add_cart);
				convertView.setTag(holder);
			}else{
				holder = (HolderView) convertView.getTag();
			}
			final YiYuanBean bean = data.get(position);
			// Concatenating with "" makes the name a String even when ORDER_NAME is null, in which
			// case it reads "null".
			final String name = "" + bean.ORDER_NAME;
			String url = bean.PIC;
			final int price = bean.UNIT_PRICE;
			final String orderId = bean.ORDER_ID;
			// Builds a styled line: a grey per-share label, the price in red, then the name in
			// dark grey.
			Spanned htlText = Html.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>"+price+"</font><font color='#ff999999'>元) </font><font color='#333333'>" + name + " </font>");  
			holder.goods_name.setText(htlText, TextView.BufferType.SPANNABLE);
			final int buyNum = bean.BUY_NUM; 
			final int totalNum = bean.TOTAL_NUM;
			// Fraction sold, for example 30 of 120 gives 0.25, which the formatter renders as
			// "25%" with at most three integer digits and no decimals.
			final float fd = (float)buyNum / totalNum;
			formatter.setMaximumIntegerDigits(3);//小数点前保留几位  
			formatter.setMaximumFractionDigits(0);//小数点后保留几位 
			String b = formatter.format(fd);// 百分比格式
			holder.goods_total.setText(b);
			
			/** 
			 * 设置控件的高度不能再oncreate中获取控件的高度 
			 * 因为oncreate中get的任何控件都高度都为0，因为控件都没画，怎么能得到高度 
			 */ 
			ViewTreeObserver vto = holder.goods_progress_bg.getViewTreeObserver();
			final HolderView view = holder;
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {//当控件画完后执行       
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {           
				    // The listener removes itself first so the width is set only once per layout
				    // pass that it was added for.
				    view.goods_progress_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);  //移除监听器     
				    int with = view.goods_progress_bg.getWidth();
				    int nw = (int) (with * fd);
				    ViewGroup.LayoutParams  layoutParams  = view.goods_progress.getLayoutParams();
				    layoutParams.width  = nw;
				    view.goods_progress.setLayoutParams(layoutParams);
				}   
			});
			holder.goods_add_cart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The picker allows from 1 up to the remaining shares, e.g. 120 - 30 = 90.
					final YYPopupWindow yp = new YYPopupWindow(YiYuanListActivity.this);
					NumberPicker goodDetailNumberPicker = yp.getGoodDetailNumberPicker();
					goodDetailNumberPicker.setMinValue(1);
					goodDetailNumberPicker.setMaxValue(totalNum - buyNum);
					goodDetailNumberPicker.getCheckValue();
					// On confirm, the chosen count, id, name and unit price go into a PayBean
					// passed to YYOrderActivity, and then the popup closes.
					yp.eventHandle(new Onclick() {
						@Override
						public void event() {
							NumberPicker goodDetailNumberPicker = yp.getGoodDetailNumberPicker();
							int count = goodDetailNumberPicker.getCheckValue();
							Intent order =  new Intent(YiYuanListActivity.this, YYOrderActivity.class);
							PayBean pay = new PayBean();
							pay.count = count;
							pay.order_id = orderId;
							pay.order_name = name;
							pay.unit_price = price;
							order.putExtra("paybean", pay);
							startActivity(order);
							yp.dismiss();
						}
					});
					// The popup is anchored to the activity's wrapper layout at the bottom of the
					// screen.
					yp.showAtLocation(animation_wrapper, Gravity.BOTTOM, 0, 0);
				}
			});
			// Tapping the row opens the detail screen for that item's order id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(YiYuanListActivity.this, YiYuanProDirctivity.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
				}
			});
			// The image is requested only when the item has a PIC URL.
			if(url != null){
				bitUtil.display(holder.goods_img, url);
			}
			return convertView;
		}
		
		/**
		 * Holds one row's views so a recycled row can be rebound without searching its layout
		 * again.
		 */
		public class HolderView{
			   public ImageView goods_img;
			   public TextView goods_name;
			   public TextView goods_total;
			   public ImageView goods_progress_bg;
			   public ImageView goods_progress;
			   public Button goods_add_cart;
	    }
	}
}
