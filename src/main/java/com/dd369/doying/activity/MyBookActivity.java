/*
 * Shows the signed-in user's bookings as a paged list with pull-to-refresh, a filter popup for
 * date range and shop type, and a cancel action on eligible food bookings. getData sends the
 * current filter (startD, endD, ind_type) and page cursor (curPage, pageNum) to the server, and
 * handler merges the reply into adapter. connState is set while a page request runs and cleared by
 * handler, so the scroll listener fetches at most one next page at a time. Filter submit and
 * successful cancels both go through setRefreshFun, which resets paging before fetching page one
 * again.
 */
package com.dd369.doying.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.MyBookBean;
import com.dd369.doying.domain.MyBookList;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.TimeUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimeListener;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimePicker;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyBookActivity extends FragmentActivity implements AbsListView.OnScrollListener{

	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook) private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.bsj_mybook_list) private ListView bsj_mybook_list;
	@ViewInject(R.id.cord_err_page)private FrameLayout cord_err_page;
	@ViewInject(R.id.mycode_load)private LinearLayout mycode_load;
	@ViewInject(R.id.iv_loading)private ProgressBar iv_loading;
	@ViewInject(R.id.top_back)private ImageButton top_back;
	@ViewInject(R.id.bsj_mybook_loading)private ProgressBar bsj_mybook_loading;
	@ViewInject(R.id.tv_more)private TextView tv_more;
	/**
	 * Set to true just before a page request and set back to false by every branch of handler;
	 * onScrollStateChanged fetches another page only while it is false.
	 */
	private boolean connState=true;
	/**
	 * Paging cursor: totalNum is the server's total, curPage is the next page to request, and
	 * curNum counts rows the loaded pages can hold (pageNum times pages loaded), so curNum <
	 * totalNum means more pages remain.
	 */
	private int totalNum=0;
	private int curPage=1;
	private int pageNum=30;
	private int curNum=0;
	private LayoutInflater inflater;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	private View foot;
	private HttpUtils httpUtils;
	private HttpHandler<String> htpH;
	private LoadingDialog ld;
	/**
	 * Both formatters produce compact yyyyMMdd strings, which are sent as book_date1 and
	 * book_date2 and shown in the popup's date fields.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat mFormattere = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Empty string means no type filter; the popup's submit button sets it to "2", "3" or "4" to
	 * match IND_TYPE values in the rows.
	 */
	private String ind_type="";
	/**
	 * Last submitted filter (type position and date range); popCheck copies these back into the
	 * live fields each time the popup opens.
	 */
	private int tempPos=0;
	private String tempSD="";
	private String tempED="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_mybook);
		ViewUtils.inject(this);
		inflater=LayoutInflater.from(this);
		
		//返回
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyBookActivity.this.finish();
			}
		});
		//初始化时间
		minDate=new Date();
		// The default range starts at TimeUtils.getCurDate() and ends at
		// TimeUtils.getDateOneYear(minDate), formatted the same way as startD.
		startD=TimeUtils.getCurDate();
		Date d = TimeUtils.getDateOneYear(minDate);
		maxDate=d;
		endD=mFormatter.format(d);
		
		//暂存的
		tempSD=startD;
		tempED=endD;
		
		// initData must run before typeAdapter is built at the end of onCreate, because
		// TypeAdapter is handed the list it fills.
		initData();
		// initViews creates foot, which both branches below use, so it has to come first.
		initViews();
		//下拉弹出
		tv_more.setText("全部");
		// Kept disabled until handler answers, so the filter can't start a second request while
		// the first is pending.
		tv_more.setEnabled(false);
		tv_more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupWindow(tv_more);
			}
		});
		
		//访问网络
		//网络检测
		if(Utils.ischeckConnection(getApplicationContext())){
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			getData();
		}else{
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_more.setEnabled(true);
		}
		// Built here instead of at field declaration because list only exists after initData;
		// popCheck relies on it being non-null.
		typeAdapter=new TypeAdapter(list);
	}

	/**
	 * 获取网络数据
	 */
	private void getData() {
		// One HttpUtils is made lazily and reused: replies are decoded as GBK, and a cache size of
		// 0 keeps repeated page queries from being served from cache.
		if(httpUtils==null){
			httpUtils=new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		String ddid = Utils.getdym(getApplicationContext());
		// Every query carries the user's value from Utils.getdym, the current date range and type,
		// and the page cursor, so the same call serves first loads, filter changes and next pages.
		RequestParams params=new RequestParams("GBK");
		params.addQueryStringParameter("duoduoId",ddid);
		params.addQueryStringParameter("book_date1",startD);
		params.addQueryStringParameter("book_date2",endD);
		params.addQueryStringParameter("IND_TYPE",ind_type);
		params.addQueryStringParameter("page",""+curPage);
		params.addQueryStringParameter("perPage",""+pageNum);
		// The returned handle is kept so setRefreshFun can cancel a request still running before
		// starting a fresh one.
		htpH=NetUtils.postHttp(httpUtils,"http://www.booking.example/mobile/new/foodorder_mobile.jsp?action=getMyBookList", params, handler, MyBookList.class);
	}
	/**
	 * 访问网络数据返回结果处理
	 */
	private Handler handler=new Handler(){
		// Every reply, whatever its code, hides the footer and spinner and re-enables the filter;
		// every branch then clears connState and ends the pull-to-refresh animation.
		public void handleMessage(android.os.Message msg) {
			int code=msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			tv_more.setEnabled(true);
			switch(code){
				case 200:
					MyBookList l=(MyBookList) msg.obj;
					String state=l.STATE;
					String s=l.MESSAGE;
					// Rows are appended only when STATE is "0002"; page one clears first, so a
					// refresh replaces the list while later pages add to it.
					if("0002".equals(state)){	
						if(1==curPage){
							adapter.data.clear();
						}
						totalNum=l.TOTALNUM;
						adapter.data.addAll(l.root);
						adapter.notifyDataSetChanged();
						// Example with pageNum 30 and TOTALNUM 45: after page 1, curNum becomes 30
						// and curPage 2; because 30 < 45 a scroll to the bottom fetches page 2,
						// after which curNum is 60 and loading stops.
						curNum=pageNum*curPage;
						curPage++;
					}else{
						// Any other STATE on page one empties the list, and the toast names the
						// searched range, or just the one day when start and end are equal.
						if(1==curPage){
							adapter.data.clear();
						}
						adapter.notifyDataSetChanged();
						if(startD.equals(endD)){
							Toast.makeText(getApplicationContext(), startD+"没有预定记录", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), startD+"-"+endD+"没有预定记录", Toast.LENGTH_SHORT).show();
						}
					}
					connState=false;
					mPtrFrame.refreshComplete();
				break;
				
				case 400:
					Toast.makeText(getApplicationContext(), "网络异常",Toast.LENGTH_SHORT).show();
					connState=false;
					mPtrFrame.refreshComplete();
				break;
				
				case 500:
					Toast.makeText(MyBookActivity.this,"数据异常", Toast.LENGTH_SHORT).show();
					connState=false;
					mPtrFrame.refreshComplete();
				break;
				default:
					connState=false;
					mPtrFrame.refreshComplete();
				break;
			}
		}
	};
	
	/**
	 * 预定列表适配器
	 */
	private BaseAdapter<MyBookBean> adapter=new BaseAdapter<MyBookBean>(new ArrayList<MyBookBean>()) {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder hoder;
			if(convertView==null){
				hoder=new ViewHolder();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_mybook_list,null);
				hoder.SJname_tv=(TextView) convertView.findViewById(R.id.SJname_tv);
				hoder.DYcode_tv=(TextView) convertView.findViewById(R.id.DYcode_tv);
				hoder.tv1=(TextView) convertView.findViewById(R.id.tv1);
				hoder.tv2=(TextView) convertView.findViewById(R.id.tv2);
				hoder.tv3=(TextView) convertView.findViewById(R.id.tv3);
				hoder.tv4=(TextView) convertView.findViewById(R.id.tv4);
				hoder.tv5=(TextView) convertView.findViewById(R.id.tv5);
				hoder.tv6=(TextView) convertView.findViewById(R.id.tv6);
				hoder.tv7=(TextView) convertView.findViewById(R.id.tv7);
				hoder.tv8=(TextView) convertView.findViewById(R.id.tv8);
				hoder.tv9=(TextView) convertView.findViewById(R.id.tv9);
				hoder.SJtype_tv=(TextView) convertView.findViewById(R.id.SJtype_tv);
				hoder.linear=(LinearLayout) convertView.findViewById(R.id.ll3);
				hoder.clear=(TextView) convertView.findViewById(R.id.bsj_yd_clear);
				convertView.setTag(hoder);
			}else{
				hoder=(ViewHolder) convertView.getTag();
			}
			MyBookBean myBookBean = data.get(position);
			String SJtype = myBookBean.IND_TYPE;
			String stateTime = myBookBean.START_TIME;// 开始时间
			String endTime=   myBookBean.END_TIME;//结束时间
			//日期解析
			Date sDate = TimeUtils.str2Date("yyyyMMdd HH:mm", stateTime);
			Date eDate = TimeUtils.str2Date("yyyyMMdd HH",endTime);
			int  sDateInt = TimeUtils.getDateInt(sDate);
			int  eDateInt = TimeUtils.getDateInt(eDate);
			if (SJtype.equals("2")) {// 美容
				hoder.tv9.setVisibility(View.GONE);
				hoder.clear.setVisibility(View.GONE);
				hoder.SJtype_tv.setText("美容");
				hoder.SJname_tv.setText("商家名称:"+myBookBean.SHOP_NAME);
				hoder.DYcode_tv.setText("多赢码:"+myBookBean.SHOP_DUODUO_ID);
				
				if(sDateInt==eDateInt){
					hoder.tv1.setText("日期:"+sDateInt);
				}else{
					hoder.tv1.setText("日期:"+sDateInt+"-"+eDateInt);
				}
				hoder.tv2.setText("人数:"+myBookBean.FIELD3);
				hoder.tv3.setText("项目:"+myBookBean.FIELD1);
				hoder.tv4.setText("手机:"+myBookBean.MOBILE);
				hoder.tv5.setText("联系人:"+myBookBean.CUS_NAME);
				hoder.tv6.setText("师傅:"+myBookBean.FIELD2);
				hoder.tv7.setText("房间名:"+myBookBean.ROOM_NAME);
			} else if(SJtype.equals("3")) {// 餐饮
				final String room_time=myBookBean.FIELD2;
				String mo_state=myBookBean.MO_STATE;
				String dd_time=myBookBean.DD_TIME;
				hoder.tv9.setVisibility(View.GONE);
				String times=myBookBean.FIELD1;
				final String roomNO=myBookBean.FIELD3;
				final String mobile=myBookBean.MOBILE;
				final String shopddid=myBookBean.SHOP_DUODUO_ID;
				hoder.SJtype_tv.setText("餐饮");
				hoder.SJname_tv.setText("商家名称:"+myBookBean.SHOP_NAME);
				hoder.DYcode_tv.setText("多赢码:"+myBookBean.SHOP_DUODUO_ID);
				String duration="";
				// Meal period codes "1" to "4" map to breakfast, lunch, dinner and night-market
				// labels; any other code leaves the label empty.
				if("1".equals(times)){
					duration="早餐";
				}else if("2".equals(times)){
					duration="午餐";
				}else if("3".equals(times)){
					duration="晚餐";
				}else if("4".equals(times)){
					duration="夜市";
				}
				String timeStr="";
				// Only a trimmed ten-character FIELD2 produces a date text, made by dropping its
				// last two characters (for example 0123456789 becomes 01234567); other lengths
				// leave tv1 as the recycled view had it.
				if(room_time!=null&&!"".equals(room_time)){
					String roomT=room_time.trim();
					int len = roomT.length();
					if(10==len){
						timeStr = roomT.substring(0, len-2);
					}
				}
				if(timeStr!=null&&!"".equals(timeStr)){
					hoder.tv1.setText("日期:"+timeStr);
				}
				// A missing, blank or literal "null" DD_TIME is shown as nothing instead of the
				// word null.
				if(dd_time==null||"".equals(dd_time.trim())||"null".equals(dd_time.trim())){
					dd_time="";
				}
				hoder.tv2.setText("时段:"+duration+dd_time);
				hoder.tv3.setText("房/台名:"+myBookBean.ROOM_NAME);
				hoder.tv4.setText("姓名:"+myBookBean.CUS_NAME);
				hoder.tv5.setText("手机:"+myBookBean.MOBILE);
				hoder.linear.setVisibility(View.GONE);
				// The listener is cleared first so a recycled row can't keep a cancel handler
				// bound to another booking.
				hoder.clear.setOnClickListener(null);
				try {
					// Cancel is offered only when FIELD2 as an int is not earlier than
					// TimeUtils.getTimeValue() and MO_STATE is not "1"; a value that doesn't parse
					// as an int, including ten-digit ones above Integer.MAX_VALUE, throws and
					// lands in the catch, which hides the view.
					int t = TimeUtils.getTimeValue();
					int t1 = Integer.valueOf(room_time);
					if((t1>=t)&&!"1".equals(mo_state)){
						hoder.clear.setVisibility(View.VISIBLE);
						hoder.clear.setText("取\n消");
						hoder.clear.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								AlertCommDialog dialog=new AlertCommDialog(MyBookActivity.this);
								dialog.setTitle("提示");
								dialog.setContent("确定取消吗?");
								dialog.setEventOk(new AlertCommDialog.OnclickOk() {
									@Override
									public void event() {
										// ydBook stays true from here until hd3 handles the reply,
										// so confirming again meanwhile only shows a busy toast
										// instead of sending a second cancel.
										if(ydBook){
											ToastUtil.toastMsg(getApplicationContext(), "网络忙");
										}else{
											ydBook = true;
											if(ld==null){
												// The loading dialog is created once and reused for
												// later cancels; hd3 dismisses it.
												ld=new LoadingDialog(MyBookActivity.this,R.layout.view_tips_loading2);
											}
											ld.setCanceledOnTouchOutside(false);
											ld.show(); 
											delectYD(shopddid,roomNO,room_time,mobile);
										}
									}
								});
								dialog.show();
							}
						});
					}else{
						// Bookings that can't be cancelled still show the view, as a label only:
						// one text when MO_STATE is "1", another for every other state.
						hoder.clear.setVisibility(View.VISIBLE);
						if("1".equals(mo_state)){
							hoder.clear.setText("约\n定");
						}else{
							hoder.clear.setText("记\n录");
						}
					}
				} catch (Exception e) {
					hoder.clear.setVisibility(View.GONE);
				}
			} else if(SJtype.equals("4")){           //酒店
				hoder.clear.setVisibility(View.GONE);
				hoder.SJtype_tv.setText("酒店");
				hoder.SJname_tv.setText("商家名称:"+myBookBean.SHOP_NAME);
				hoder.DYcode_tv.setText("多赢码:"+myBookBean.SHOP_DUODUO_ID);
				
				if(sDateInt==eDateInt){
					hoder.tv1.setText("日期:"+sDateInt);
				}else{
					hoder.tv1.setText("日期:"+sDateInt+"-"+eDateInt);
				}
				hoder.tv2.setText("房间类型:"+myBookBean.ROOM_TYPE);
				hoder.tv3.setText("房间号:"+myBookBean.ROOM_NAME);
				hoder.tv4.setText("手机:"+myBookBean.MOBILE);
				hoder.tv5.setText("姓名:"+myBookBean.CUS_NAME);
				hoder.tv6.setText("验证码:"+myBookBean.FIELD2);
				hoder.linear.setVisibility(View.GONE);
			}
			return convertView;
		}
	};
	
	/**
	 * Shared by the booking list and the popup adapters; each fills only the fields its own layout
	 * has.
	 */
	public class ViewHolder{
		TextView SJname_tv;
		TextView DYcode_tv;
		TextView tv1;
		TextView tv2;
		TextView tv3;
		TextView tv4;
		TextView tv5;
		TextView tv6;
		TextView tv7;
		TextView tv8;
		TextView tv9;
		TextView SJtype_tv;//餐饮还是美容还是酒店
		LinearLayout linear;
		TextView clear;
		TextView pp_tv;//弹窗列表项文字
	}
	
	/**
	 * 下拉刷新，上拉加载公共代码
	 */
	private void initViews(){
		// Pull-down setup: the header must be pulled 1.2 times its height to trigger, and it stays
		// visible until refreshComplete is called by handler or closePtrClassicFrameLayout.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler(){

			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			public boolean checkCanDoRefresh(PtrFrameLayout frame,View content, View header) {
				// A pull starts a refresh only when the list's content can be pulled down, that
				// is, when it is scrolled to its top.
				return  PtrDefaultHandler.checkContentCanBePulledDown(frame,content, header);
			}
			
		});
		
		//加载更多的尾部
		foot=inflater.inflate(R.layout.listview_footer, null);
		proView=(AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText=(TextView) foot.findViewById(R.id.listview_footer_text);
		
		// The footer is added before setAdapter, which older Android versions require; once added
		// it counts as the last position in the list.
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
		
		bsj_mybook_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Item taps have no action; the list is just toggled off and on again.
				bsj_mybook_list.setEnabled(false);
				bsj_mybook_list.setEnabled(true);
			}
		});
	}
	
	/**
	 * 分页初始化
	 */
	private void pageInit(){
		// Returns the paging cursor to page one so the next getData replaces the list instead of
		// appending.
		totalNum=0;
		curPage=1;
		curNum=0;
	}
	
	/**
	 * 分页查询的初始化
	 */
	private void stateOne(){
		// Resets the footer to its progress-indicator form, since the end-of-list branch of
		// onScrollStateChanged switches it to text.
		if(foot!=null){
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	//-----------------------------底部分页加载数据-------------------------------------
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			// getCount includes the footer, so the last visible position equals getCount()-1 only
			// when the footer is on screen; for example 30 rows plus the footer gives count 31 and
			// needs position 30.
			if((view.getLastVisiblePosition()==view.getCount()-1)&&curNum<totalNum){
				foot.setVisibility(View.VISIBLE);
				if(!connState){
					connState=true;
					getData();
				}
			}else if((view.getLastVisiblePosition()==view.getCount()-1)&&curNum>=totalNum){
				// The "no more" text is skipped when nothing has loaded (curNum 0), so an empty
				// result shows no footer.
				if(curNum>0){
					foot.setVisibility(View.VISIBLE);
					proView.setVisibility(View.GONE);
					proText.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
	}
	
	
	//-----------------------PopupWindow下拉弹窗公共代码------------------------------------------
	
	private ListView popu;
	private PopupWindow popupwindow;
	private void initData() {
		// Order matters: the submit handler in popCheck maps positions 0 to 3 of this list to
		// ind_type "", "2", "3" and "4".
		list=new ArrayList<String>();
		list.add("全部");
		list.add("美容美体");
		list.add("餐饮美食");
		list.add("酒店旅游");
	}
	public void back(View view){
		finish();
	}
	public void more(View view) {
		showPopupWindow(view);
	}
	private void showPopupWindow(View view) {
		// Acts as a toggle: a showing popup is dismissed, otherwise a fresh filter popup is built
		// by popCheck and dropped below tv_more.
		if(popupwindow != null&&popupwindow.isShowing()){
			popupwindow.dismiss();
		}else{
			popCheck();
			popupwindow.showAsDropDown(tv_more, 0, 5);
		}
	}

	private void initmPopupWindowView(){
		View customView=getLayoutInflater().inflate(R.layout.popuwindow, null, false);
		popu = (ListView) customView.findViewById(R.id.lv_popu);
		popupwindow=new PopupWindow(customView, 
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popAdapter.data=list;
		popu.setAdapter(popAdapter);
		popupwindow.setFocusable(true);//要为popupWindow设置一个背景才有效
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		customView.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(popupwindow != null && popupwindow.isShowing()){
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		popupwindow.setBackgroundDrawable( new BitmapDrawable());
		popupwindow.update();
		popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupwindow.dismiss();
				tv_more.setText(list.get(position));
			}
		});
	}
	
	private ArrayList<String> list;
	private BaseAdapter<String> popAdapter=new BaseAdapter<String>(new ArrayList<String>()) {
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder hoder;
			if(convertView==null){
				hoder=new ViewHolder();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.popu_item,null);
				hoder.pp_tv=(TextView) convertView.findViewById(R.id.pp_tv);
				convertView.setTag(hoder);
			}else{
				hoder=(ViewHolder) convertView.getTag();
			}
			hoder.pp_tv.setText(list.get(position));
			return convertView;
		};
	};

	//----------------------------公共下拉刷新代码----------------------------------------
	/**
	 * 刷新时调用 处理网络异常
	 */
	public void setRefreshFun() {
		//网络检测
		if(Utils.ischeckConnection(getApplicationContext())){
			// Only a handle that hasn't reached FAILURE, SUCCESS or CANCELLED is cancelled, so a
			// late reply from the old filter can't be merged after the reset below.
			if(htpH!=null&&(htpH.getState()!=HttpHandler.State.FAILURE)&&(htpH.getState()!=HttpHandler.State.SUCCESS)&&(htpH.getState()!=HttpHandler.State.CANCELLED)){
				htpH.cancel();//中断数据访问
			}
			// Serves pull-down, filter submit and successful cancels alike: it marks a request as
			// running, rewinds paging and fetches page one.
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState=true;
			pageInit();// 初始化分页参数
			stateOne();
			getData();
		}else{
			// Offline: the pull header is closed and the filter re-enabled, so the UI doesn't wait
			// for a reply that was never requested.
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			tv_more.setEnabled(true);
			bsj_mybook_loading.setVisibility(View.GONE);
		}
	}
	/**
	 * 关闭下拉刷新
	 */
	public void closePtrClassicFrameLayout(){
		if(mPtrFrame!=null){
			mPtrFrame.refreshComplete();
		}
	}
	
	//--------------------开启日期选择dialog-----------------------------------------------
	private Date minDate;
	private String startD="";
	private String endD="";
	private Date maxDate;
	private TextView tvStart;
	private TextView tvEnd;
	private Button btCancel;
	private Button btSub;
	//开始时间
	private SlideDateTimeListener slistener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			startD = mFormatter.format(date);
			tvStart.setText(startD);
			int sd = Integer.valueOf(startD);
			minDate = date;
			Date d = TimeUtils.getDateOneYear(date);
			String dates = mFormatter.format(d);
			int ed = Integer.valueOf(dates);
			maxDate=d;
			// endD is the int value of the formatted string turned back into text, which gives the
			// same digits for a yyyyMMdd value.
			endD = ""+ed;
			tvEnd.setText(endD);
		}
		@Override
		public void onDateTimeCancel() {
			
		}
	};
	//结束时间
	private SlideDateTimeListener elistener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			// Only the end date changes here; the start date and the picker bounds stay as they
			// are.
			endD = mFormattere.format(date);
			tvEnd.setText(endD);
		}
		@Override
		public void onDateTimeCancel() {
			
		}
	};
	
	private void popCheck() {
		// A new view and PopupWindow are built on every open, so state is read back from the temp
		// fields instead of kept in the views.
		View customView=getLayoutInflater().inflate(R.layout.include_shop_yd_serch, null, false);
		tvStart=(TextView) customView.findViewById(R.id.food_bsj_yd_time_start);
		tvEnd=(TextView) customView.findViewById(R.id.food_bsj_yd_time_end);
		gridView=(MyGridView) customView.findViewById(R.id.bsj_yd_type_gridview);
		btSub=(Button) customView.findViewById(R.id.bsj_yd_submint);
		btCancel=(Button) customView.findViewById(R.id.bsj_yd_cancel);
		//默认值
		startD=tempSD;
		endD=tempED;
		tvStart.setText(startD);
		tvEnd.setText(endD);
		popupwindow=new PopupWindow(customView, 
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		typeAdapter.data=list;
		//开启时间详情
		tvStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(slistener).setInitialDate(new Date())
				.setMinDate(TimeUtils.str2Date("20150101")).setMaxDate(new Date()).build().show();
				}
		});
		//结束时间
		tvEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
				.setListener(elistener).setInitialDate(new Date())
				.setMinDate(minDate).setMaxDate(maxDate).build().show();
				}
		});
		//分类选择
		
		typeAdapter.setCheckPos(tempPos);
		gridView.setAdapter(typeAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				typeAdapter.setCheckPos(position);
				typeAdapter.notifyDataSetChanged();
			}
		});
		
		
		popupwindow.setFocusable(true);//要为popupWindow设置一个背景才有效
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The activity window is dimmed to 0.7 alpha while the popup shows, and the dismiss
		// listener puts it back to full opacity.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		customView.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the popup's root view dismisses it and drops the reference, so the next
				// showPopupWindow builds a new one.
				if(popupwindow != null && popupwindow.isShowing()){
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
		popupwindow.setBackgroundDrawable( new BitmapDrawable());
		popupwindow.update();
		
		btSub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The submit button and tv_more stay disabled until handler re-enables tv_more,
				// which blocks a second submit during the reload.
				btSub.setEnabled(false);
				tv_more.setEnabled(false);
				popupwindow.dismiss();
				// The chosen type position and the live dates become the committed filter here;
				// popCheck reads them back on the next open.
				tempPos=typeAdapter.getCheckPos();
				tempSD=startD;
				tempED=endD;
				//提交,刷新数据
				if(tempPos==0){
					//全部
					ind_type="";
				}else if(tempPos==1){
					//美容
					ind_type="2";
				}else if(tempPos==2){
					//餐饮
					ind_type="3";
				}else if(tempPos==3){
					//酒店
					ind_type="4";
				}
				// tv_more shows the chosen type's label, read from list at the same index.
				String string = list.get(tempPos);
				tv_more.setText(string);
				
				
				setRefreshFun();
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupwindow.dismiss();
			}
		});
	}
	//-----------------------取消取消预定方法-----------------------------------
	private void delectYD(String shopddid,String RoomNo,String room_time) {
		String ddid = Utils.getdym(getApplicationContext());
		NetUtils.getHttp(null,"http://www.booking.example/mobile/new/foodorder_mobile.jsp?action=DelBookRoom"+"&shop_duoduoId="+shopddid+"&duoduoId="+ddid+"&RoomNo="+RoomNo+"&room_time="+room_time, hd2, BaseList.class);
	}
	private Handler hd2=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int code=msg.what;
			if (ld!=null&&ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:
				BaseList b=(BaseList) msg.obj;
				String s=b.STATE;
				if("0002".equals(s)){
					ToastUtil.toastMsg(getApplicationContext(), "取消成功");
					setRefreshFun();
				}else{
					ToastUtil.toastMsg(getApplicationContext(), "取消失败");
				}
				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			}
		};
	};
	/**
	 * Busy flag for the food-booking cancel: set before the request is sent, cleared first thing
	 * in hd3.
	 */
	private boolean ydBook=false;
	//-----------------------服务项目日期选择适配器-----------------------------------
	private TypeAdapter typeAdapter;
	private MyGridView gridView;
	
	/**
	 * Single-choice adapter for the type grid: the item at checkPos is drawn red and disabled, all
	 * others black and enabled.
	 */
	class TypeAdapter extends BaseAdapter<String>{
		private int checkPos=0; 

		public TypeAdapter(List<String> data) {
			super(data);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HoderView holder;
			if(convertView==null){
				holder=new HoderView();
				convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.yd_type_item, null);
				holder.tv=(TextView) convertView.findViewById(R.id.pp_tv);
				convertView.setTag(holder);
			}else{
				holder=(HoderView) convertView.getTag();
			}
			String string = data.get(position);
			//设置选中
			if(checkPos==position){
				holder.tv.setEnabled(false);
				holder.tv.setTextColor(Color.RED);
				holder.tv.setText(string);
			}else{
				holder.tv.setEnabled(true);
				holder.tv.setTextColor(Color.BLACK);
				holder.tv.setText(string);
			}
			return convertView;
		}
		
		public int getCheckPos() {
			return checkPos;
		}
		public void setCheckPos(int checkPos) {
			this.checkPos = checkPos;
		}
	}
	class HoderView{
		TextView tv;
	}
	
	//--------取消餐饮----------------------------------------------------------
	private void delectYD(String shopddid,String RoomNo,String room_time,String mobile) {
		String ddid = Utils.getdym(getApplicationContext());
		NetUtils.getHttp(null,"http://www.booking.example/mobile/new/foodorder_mobile.jsp?action=DelBookRoom_new"+"&shop_duoduoId="+shopddid+"&duoduoId="+ddid+"&RoomNo="+RoomNo+"&room_time="+room_time+"&mobile="+mobile, hd3, BaseList.class);
	}
	private Handler hd3=new Handler(){
		public void handleMessage(android.os.Message msg) {
			int code=msg.what;
			// ydBook is cleared before checking the code, so every outcome, including network and
			// data errors, allows the user to try again.
			ydBook = false;
			if (ld!=null&&ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:
				BaseList b=(BaseList) msg.obj;
				String s=b.STATE;
				// When STATE is "0002" the whole list is reloaded from page one, so the cancelled
				// row shows its new state.
				if("0002".equals(s)){
					ToastUtil.toastMsg(getApplicationContext(), "取消成功");
					setRefreshFun();
				}else{
					ToastUtil.toastMsg(getApplicationContext(), "取消失败");
				}
				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			}
		};
	};
}
