/*
 * Shows one of three paged lists, chosen by the "sj_flag" intent extra: 1 selects
 * getMyXiaXianList, 2 getConsumeList and 3 getAwardDetailList. Each list is fetched from the shop
 * server and shown in a ListView with a footer, under a pull-to-refresh frame. onCreate picks the
 * adapter and title, then firstInit requests page 1. Loading the next page when the list is
 * scrolled to its footer, and pull-to-refresh, both call initData1, which builds the URL from the
 * paging fields and parses the JSON on a worker thread. The parsed result is posted to handler1,
 * which appends rows, advances the page and clears the connState busy flag. All three modes share
 * one set of paging fields, and only one request runs at a time, guarded by connState.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.SanJiConsume;
import com.dd369.doying.domain.SanJiCount;
import com.dd369.doying.domain.SanJiDetail;
import com.dd369.doying.domain.SanJiList;
import com.dd369.doying.domain.SanJiList2;
import com.dd369.doying.domain.SanJiList3;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class SanjiActivity extends Activity implements OnScrollListener{
	/**
	 * Only the adapter matching sj_flag is created in onCreate; the other two stay null, so every
	 * use is gated by the same sj_flag branch.
	 */
	private SJAdapter1 adapter1;
	private SJAdapter2 adapter2;
	private SJAdapter3 adapter3;
	private static int disHeight;
	/**
	 * These defaults are replaced with string resources in onCreate. They are static, so the last
	 * activity created sets the text for all instances.
	 */
	public static String errNet = "erro";
	public static String load = "loading";
	public static String dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e\u5238";
	
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	
	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;
	
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	
	@ViewInject(R.id.lv_joinList)
	private ListView lv_joinList;

	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	
	@ViewInject(R.id.load_error_icon)
	private ImageView load_error_icon;
	
	@ViewInject(R.id.tv_loading)
	private TextView tv_loading;
	
	private View foot;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	private LayoutInflater inflater;
	/**
	 * Backing lists handed to the adapters; the handler changes them through adapterN.data, and a
	 * first-page result replaces their contents.
	 */
	private ArrayList<SanJiCount> data1 = new ArrayList<SanJiCount>();
	private ArrayList<SanJiConsume> data2 = new ArrayList<SanJiConsume>();
	private ArrayList<SanJiDetail> data3 = new ArrayList<SanJiDetail>();
	
	/**
	 * Row count reported by the server; loading of further pages stops once curNum reaches it.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Rows assumed loaded so far, computed as pageNum times the pages received, not counted from
	 * the data.
	 */
	private int curNum = 0;
	/**
	 * Selects the mode (1, 2 or 3); every fetch, parse and render branch switches on it, and any
	 * other value matches no branch.
	 */
	private int sj_flag = 1 ;
	
	/**
	 * Sent as duoduoId in every request; read from the "loginInfo" preferences, with "0" when no
	 * value is stored.
	 */
	private String ddid = "";
	
	// true while a request is running
	boolean connState = true;
	/**
	 * Created on the thread that builds the activity, so the worker thread in initData1 hands
	 * results back here for view updates. Message codes: 200 carries a parsed list, 400 a network
	 * failure, and 500 an unparseable or null body. Any other code, such as the unset 0 when
	 * sj_flag matches no mode, only resets the footer and the busy flag.
	 */
	Handler handler1 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int me = msg.what;
			switch(me){
			case 200:
				layout_loading.setVisibility(View.GONE);
				if(1 ==sj_flag){
					SanJiList list = (SanJiList) msg.obj;
					String state = list.STATE;
					String mess = list.MESSAGE;
					// "0002" is the only state treated as success; any other state is shown as no
					// data on page 1, or as a toast with the server MESSAGE on later pages.
					if("0002".equals(state)){
						if(1 == curPage)
							adapter1.data.clear();
						totalNum = list.TOTALNUM;
						adapter1.data.addAll(list.root);
						adapter1.notifyDataSetChanged();
						// Paging step, for example: with pageNum 20 and totalNum 45, page 1 gives
						// curNum 20 and curPage 2, page 2 gives 40, and page 3 gives 60. That last
						// value is not below 45, so scrolling then shows the end text instead of
						// requesting more.
						curNum = pageNum*curPage;
						curPage += 1;
					}else{
						if(1 == curPage){
							stateTwo(noData);
						}else{
							Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
						}
					}
				}else if(2 ==sj_flag){
					SanJiList2 list = (SanJiList2) msg.obj;
					String state = list.STATE;
					String mess = list.MESSAGE;
					if("0002".equals(state)){
						if(1 == curPage)
							adapter2.data.clear();
						totalNum = list.TOTALNUM;
						adapter2.data.addAll(list.root);
						adapter2.notifyDataSetChanged();
						curNum = pageNum*curPage;
						curPage += 1;
					}else{
						if(1 == curPage){
							stateTwo(noData);
						}else{
							Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
						}
					}
				}else if(3 ==sj_flag){
					SanJiList3 list = (SanJiList3) msg.obj;
					String state = list.STATE;
					String mess = list.MESSAGE;
					if("0002".equals(state)){
						String rmb = list.RMB;
						String e = list.E;
						// The RMB and E totals in the bottom bar are taken only from the first
						// page of mode 3; later pages do not update them.
						if(1 == curPage){
							adapter3.data.clear();
							sanji_buttom_linear.setVisibility(View.VISIBLE);
							sanji_buttom_rmb.setText("\uffe5"+rmb);
							sanji_buttom_ebi.setText(e+ebi);
						}
						totalNum = list.TOTALNUM;
						adapter3.data.addAll(list.root);
						adapter3.notifyDataSetChanged();
						curNum = pageNum*curPage;
						curPage += 1;
					}else{
						if(1 == curPage){
							stateTwo(noData);
						}else{
							Toast.makeText(getApplicationContext(), mess, Toast.LENGTH_SHORT).show();
						}
					}
				}
				// Every branch ends with the same three steps: hide the footer, clear the busy
				// flag so another request may start, and close the refresh header.
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				// On page 1 the whole loading panel turns into the error state, whose icon retries
				// through firstInit; on later pages the loaded rows stay and only a toast is
				// shown.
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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sanji);
		ViewUtils.inject(this);
		// Defaults to 1 when the extra is absent.
		sj_flag = getIntent().getIntExtra("sj_flag", 1);
		errNet = getResources().getString(R.string.errnet);
		load = getResources().getString(R.string.loading);
		dataErr = getResources().getString(R.string.data_err);
		noData = getResources().getString(R.string.data_no);
		ebi = getResources().getString(R.string.ebi);
		if(1 == sj_flag){
			String title = getResources().getString(R.string.sanji_string_text1);
			person_title_text.setText(title);
		}else if (2 == sj_flag) {
			String title = getResources().getString(R.string.sanji_string_text2);
			person_title_text.setText(title);
		}else if (3 == sj_flag) {
			String title = getResources().getString(R.string.sanji_string_text3);
			person_title_text.setText(title);
		}
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// Must be set before firstInit, because initData1 copies it into the URL.
		ddid= sp.getString("DUODUO_ID", "0");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		disHeight = metric.heightPixels;

		float density = metric.density;
		int densityDpi = metric.densityDpi;
		inflater = LayoutInflater.from(this);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
			}
		}, 100);

		// A pull starts a refresh only when the list content is already at its top, as decided by
		// PtrDefaultHandler.
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// only reload when no request is running
				if(!connState){
					if(!Utils.ischeckConnection(getApplicationContext())){
						Toast.makeText(getApplicationContext(), errNet, Toast.LENGTH_SHORT).show();
						// The header must be closed here, because no response will arrive to close
						// it.
						mPtrFrame.refreshComplete();
					}else{
						if(1 == curPage){
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.GONE);
							iv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(load);
						}
						connState = true;
						// pageInit must run before initData1, because the URL is built from
						// curPage and pageNum at call time. It resets page 1 to 10 rows per page,
						// so later pages also use 10.
						pageInit();
						stateOne();
						if(1 ==sj_flag){
							initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
						}else if(2 ==sj_flag){
							initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getConsumeList");
						}else if(3 ==sj_flag){
							initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
						}
					}
				}
			}
		});
		// Inflated without a parent and added as a list footer, so it counts in view.getCount(),
		// which the scroll check relies on.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		
		lv_joinList.addFooterView(foot);
		if(1 == sj_flag){
			adapter1 = new SJAdapter1(data1);
			lv_joinList.setAdapter(adapter1);
		}else if(2 == sj_flag){
			adapter2 = new SJAdapter2(data2);
			lv_joinList.setAdapter(adapter2);
		}else if(3 == sj_flag){
			adapter3 = new SJAdapter3(data3);
			lv_joinList.setAdapter(adapter3);
		}
		// Hidden until a successful first page of mode 3 shows it with totals.
		sanji_buttom_linear.setVisibility(View.GONE);
		lv_joinList.setOnScrollListener(this);
		
		person_title_return.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		firstInit();
		// The error icon is shown only on connection failures, so tapping it retries the first
		// load.
		load_error_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				firstInit();	
			}
		});
	}
	/**
	 * Prepares the footer for a new load: hidden, with the spinner chosen over the end-of-list
	 * text for when scrolling shows it again.
	 */
	private void stateOne() {
		if (null != foot) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	/**
	 * Resets paging to page 1 before a refresh; the 10 rows per page set here replace the initial
	 * 20 from then on.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		pageNum = 10;
		curNum = 0;
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// The last visible position equals getCount() - 1 only when the footer is on screen,
			// meaning the user has reached the bottom. More rows are requested only while curNum
			// is below totalNum and no request is running.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if(!connState){
					connState = true;
					if(1 ==sj_flag){
						initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
					}else if(2 ==sj_flag){
						initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getConsumeList");
					}else if(3 ==sj_flag){
						initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
					}
				}
			}else if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum >= totalNum) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Loads page 1 using the current paging fields and does not reset them. When there is no
	 * connection it leaves connState false, so a later pull or retry tap can start a load.
	 */
	public void firstInit() {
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
			if(1 ==sj_flag){
				initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
			}else if(2 ==sj_flag){
				initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getConsumeList");
			}else if(3 ==sj_flag){
				initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
			}
		}
	}
	 public void initData1(String urlStr) {
		// The paging query comes from the current curPage and pageNum, for example
		// page=2&perPage=20 after one 20-row page. curPage is advanced only by the handler, so a
		// failed request retries the same page.
		String url = urlStr+"&duoduoId="+ddid+"&page="+curPage+"&perPage="+pageNum;
		HttpUtils htp = new HttpUtils();  
		// Cached responses for this GET expire after 10 seconds, and the cache size is set to 0;
		// the response text is decoded as GBK.
		htp.configCurrentHttpCacheExpiry(10*1000);  
		htp.configHttpCacheSize(0); 
		htp.configResponseTextCharset("GBK");
		htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failure has no payload; the handler decides from curPage whether to show a
				// full-screen error or a toast.
				Message message = handler1.obtainMessage();
				message.what = 400;
				handler1.sendMessage(message);			
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				final String r = arg0.result;
				// Parsing runs on a new thread, and the Message is always sent from finally, so
				// connState is reset even when parsing fails.
				new Thread() {
					public void run() {
						Message message = handler1.obtainMessage();
						try {
							Gson gson = new Gson();
							if(1 ==sj_flag){
								SanJiList list = gson.fromJson(r, SanJiList.class);
								// A null result, as Gson returns for an empty body, is reported as
								// 500, the same as malformed JSON.
								message.what = list == null ? 500 : 200;
								message.obj = list;
							}else if(2 ==sj_flag){
								SanJiList2 list = gson.fromJson(r, SanJiList2.class);
								message.what = list == null ? 500 : 200;
								message.obj = list;
							}else if(3 ==sj_flag){
								SanJiList3 list = gson.fromJson(r, SanJiList3.class);
								message.what = list == null ? 500 : 200;
								message.obj = list;
							}
						} catch (JsonSyntaxException e) {
							// message.obj stays null here, and the 500 branch of the handler never
							// reads it.
							message.what = 500;
							e.printStackTrace();
						} finally {
							handler1.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}
	 /**
	  * Turns the full-screen panel into a plain notice, with no spinner and no retry icon, used
	  * for no data and unparseable data on page 1.
	  */
	 private void stateTwo(String notice) {
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}
	/**
	 * Renders mode 1 rows from list_item_sanji; that layout holds three sections, and each adapter
	 * shows only its own.
	 */
	public class SJAdapter1 extends BaseAdapter<SanJiCount> {

		public SJAdapter1(List<SanJiCount> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// View-holder reuse: the lookups run once per inflated row, and recycled rows get
			// their holder from the tag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_item_sanji, null);
				holder.sanji_win_code1 = (TextView) convertView.findViewById(R.id.sanji_win_code1);
				holder.sanji_super_win_code = (TextView) convertView.findViewById(R.id.sanji_super_win_code);
				holder.sanji_dis_level = (TextView) convertView.findViewById(R.id.sanji_dis_level);
				holder.register_time = (TextView) convertView.findViewById(R.id.register_time);
				
				holder.sanji_page_linear1 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear1);
				holder.sanji_page_linear2 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear2);
				holder.sanji_page_linear3 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear3);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			// Visibility is set on every call because a recycled view keeps whatever state it had
			// before.
			holder.sanji_page_linear1.setVisibility(View.VISIBLE);
			holder.sanji_page_linear2.setVisibility(View.GONE);
			holder.sanji_page_linear3.setVisibility(View.GONE);
			SanJiCount data1 = data.get(position);
			String curs_ddid = data1.DUODUO_ID;
			String super_ddid = data1.FATHER_ID;
			String level = data1.LEV;
			String reg_tiem = data1.REG_DATE;
			holder.sanji_win_code1.setText(curs_ddid);
			holder.sanji_super_win_code.setText(super_ddid);
			holder.sanji_dis_level.setText(level);
			holder.register_time.setText(reg_tiem);
			
			return convertView;
		}

		public class HolderView {
			public TextView sanji_win_code1;
			public TextView sanji_super_win_code;
			public TextView sanji_dis_level ;
			public TextView register_time;
			public LinearLayout sanji_page_linear1;
			public LinearLayout sanji_page_linear2;
			public LinearLayout sanji_page_linear3;
		}

	}
	/**
	 * Renders mode 2 rows into the second section of the shared row layout; its level field is
	 * bound to sanji_dis_level2, not the mode 1 id.
	 */
	public class SJAdapter2 extends BaseAdapter<SanJiConsume> {

		public SJAdapter2(List<SanJiConsume> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_item_sanji, null);
				holder.sanji_win_code2 = (TextView) convertView.findViewById(R.id.sanji_win_code2);
				holder.sanji_consumer_order = (TextView) convertView.findViewById(R.id.sanji_consumer_order);
				holder.sanji_dis_level = (TextView) convertView.findViewById(R.id.sanji_dis_level2);
				holder.sanji_consumer_money = (TextView) convertView.findViewById(R.id.sanji_consumer_money);
				holder.sanji_consumer_time = (TextView) convertView.findViewById(R.id.sanji_consumer_time);	
				holder.sanji_consumer_shop = (TextView) convertView.findViewById(R.id.sanji_consumer_shop);
				
				holder.sanji_page_linear1 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear1);
				holder.sanji_page_linear2 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear2);
				holder.sanji_page_linear3 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear3);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			// Only the second section is shown, on every bind, for the same recycling reason as in
			// SJAdapter1.
			holder.sanji_page_linear1.setVisibility(View.GONE);
			holder.sanji_page_linear2.setVisibility(View.VISIBLE);
			holder.sanji_page_linear3.setVisibility(View.GONE);
			
			SanJiConsume data2 = data.get(position);
			String ddid = data2.DUODUO_ID;
			String level = data2.LEV;
			String orderId = data2.ORDER_ID;
			String money = data2.MONEY;
			String time = data2.PAY_TIME;
			String shop = data2.SHOP_TITLE;
			
			holder.sanji_win_code2.setText(ddid);
			holder.sanji_dis_level.setText(level);
			holder.sanji_consumer_order.setText(orderId);
			holder.sanji_consumer_money.setText(money);	
			holder.sanji_consumer_time.setText(time);
			holder.sanji_consumer_shop.setText(shop);
			
			return convertView;
		}

		public class HolderView {
			public TextView sanji_win_code2;
			public TextView sanji_consumer_order;
			public TextView sanji_dis_level ;
			public TextView sanji_consumer_money;
			public TextView sanji_consumer_time;
			public TextView sanji_consumer_shop;
			public LinearLayout sanji_page_linear1;
			public LinearLayout sanji_page_linear2;
			public LinearLayout sanji_page_linear3;
		}

	}
	/**
	 * Renders mode 3 reward rows into the third section, with the amount and currency label chosen
	 * by the row's AWARD_TYPE.
	 */
	public class SJAdapter3 extends BaseAdapter<SanJiDetail> {

		public SJAdapter3(List<SanJiDetail> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_item_sanji, null);
				holder.sanji_win_code3 = (TextView) convertView.findViewById(R.id.sanji_win_code3);
				holder.sanji_income_amount = (TextView) convertView.findViewById(R.id.sanji_income_amount);
				holder.sanji_dis_level = (TextView) convertView.findViewById(R.id.sanji_dis_level3);
				holder.sanji_income_type = (TextView) convertView.findViewById(R.id.sanji_income_type);	
				holder.sanji_reward_shop = (TextView) convertView.findViewById(R.id.sanji_reward_shop);
				holder.sanji_reward_time = (TextView) convertView.findViewById(R.id.sanji_reward_time);
				
				holder.sanji_page_linear1 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear1);
				holder.sanji_page_linear2 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear2);
				holder.sanji_page_linear3 = (LinearLayout) convertView.findViewById(R.id.sanji_page_linear3);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			
			holder.sanji_page_linear1.setVisibility(View.GONE);
			holder.sanji_page_linear2.setVisibility(View.GONE);
			holder.sanji_page_linear3.setVisibility(View.VISIBLE);
			
			SanJiDetail data3 = data.get(position);
			String ddid = data3.CUSTOMER_ID;
			String shop = data3.AWARD_FROM;
			String date = data3.AWARD_DATE;
			String level = data3.AWARD_LEVEL;
			String type = data3.AWARD_TYPE;
			String dyb = data3.AWARD_DYB;
			String e = data3.AWARD_E;
			String str = "";
			// Type "0" shows AWARD_DYB after a yuan sign with the RMB label, and type "1" shows
			// AWARD_E with the ebi label. For any other type the label is empty and the amount
			// view is left untouched, so a recycled row keeps its previous amount.
			if("0".equals(type)){
				holder.sanji_income_amount.setText("\uffe5 "+dyb);
				str = getResources().getString(R.string.rmb);
			}else if("1".equals(type)){
				holder.sanji_income_amount.setText(e);
				str = getResources().getString(R.string.ebi);
			}
			holder.sanji_win_code3.setText(ddid);
			holder.sanji_dis_level.setText(level);
			holder.sanji_income_type.setText(str);
			holder.sanji_reward_shop.setText(shop);	
			holder.sanji_reward_time.setText(date);
			
			return convertView;
		}

		public class HolderView {
			public TextView sanji_win_code3;
			public TextView sanji_income_amount;
			public TextView sanji_dis_level ;
			public TextView sanji_income_type;
			public TextView sanji_reward_shop;
			public TextView sanji_reward_time;
			public LinearLayout sanji_page_linear1;
			public LinearLayout sanji_page_linear2;
			public LinearLayout sanji_page_linear3;
		}

	}
}
