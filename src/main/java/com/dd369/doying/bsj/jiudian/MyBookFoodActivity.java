/*
 * Shows a paged, pull-to-refresh list of room booking records for a chosen date range and lets the
 * user cancel upcoming bookings. onCreate reads the duoduoId and optional time extras, sets the
 * start and end date strings, wires the two date pickers and, when online, calls getData. getData
 * posts a GBK request for the current page; handler appends the result to the adapter, advances
 * the paging counters and clears connState so onScrollStateChanged can fetch the next page once
 * the footer row is visible. setRefreshFun resets paging and reloads page one; the query button,
 * the pull-down header and a successful cancel through hd2 all call it.
 */
package com.dd369.doying.bsj.jiudian;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dd369.doying.domain.RecordDingfangInfo;
import com.dd369.doying.domain.RecordDingfangRootInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.LoadingDialog;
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

public class MyBookFoodActivity extends FragmentActivity implements AbsListView.OnScrollListener{
	
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;//异常页面
	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;//刷新页面加载进度条
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;//中间文本字样
	@ViewInject(R.id.bsj_food_yd_query)
	private Button query;
	@ViewInject(R.id.food_bsj_yd_time_start)
	private TextView tvStart;
	@ViewInject(R.id.food_bsj_yd_time_end)
	private TextView tvEnd;
	private HttpUtils httpUtils;
	private Date minDate;//最小日期
	private Date maxDate;//最大日期
	private HttpHandler<String> htpH;
	private LoadingDialog ld;
	/**
	 * True while a list request is in flight; onScrollStateChanged starts a new page only when it
	 * is false, and every branch of handler sets it back to false.
	 */
	private boolean connState = true;//listvie请求数据是否进行中的标识
	/**
	 * Paging state: curNum is set to pageNum*curPage after each page and compared with totalNum to
	 * decide whether more pages remain.
	 */
	private int totalNum = 0;//总数据量
	private int curPage = 1;//当前页码
	private int pageNum = 30;//每个页面条目数量
	private int curNum = 0;//当前条目数
	private ArrayList<String> list;
	/**
	 * Both formatters produce yyyyMMdd strings, which slistener also parses with Integer.valueOf.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat mFormattere = new SimpleDateFormat("yyyyMMdd");
	private LayoutInflater inflater;
	private View foot;
	private AVLoadingIndicatorView proView;//动态图画
	private TextView proText;
	private String ind_type = "";
	private int tempPos = 0;
	private String tempSD = "";
	private String tempED = "";
	private String duoduoid = "";
	private PopupWindow popupwindow;
	private ListView popu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_mybook_food);
		ViewUtils.inject(this);
		top_text_center.setText(getString(R.string.bsj_food_record_text));
		inflater=LayoutInflater.from(this);
		Intent intent=getIntent();
		duoduoid = intent.getStringExtra("duoduoId");
		String time = intent.getStringExtra("time");
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyBookFoodActivity.this.finish();
			}
		});	
				
		// minDate starts as today and maxDate as one year later; together they bound the end-date
		// picker and are replaced when a start date is picked.
		minDate = new Date();
		Date d = TimeUtils.getDateOneYear(minDate);
		maxDate = d;
		// A non-empty time extra makes the range that single day; otherwise it runs from today to
		// one year later.
		if(time!=null&&!"".equals(time)){
			startD = time;
			endD = time;
		}else{
			startD = TimeUtils.getCurDate();		
			endD = mFormatter.format(d);
		}	
		tvStart.setText(startD);
		tvEnd.setText(endD);
		// The query button stays disabled until handler receives any response, or is re-enabled
		// right away when offline below.
		query.setEnabled(false);
		// Must run before the connectivity check, because it inflates foot, which both branches
		// hide.
		initViews();
		tvStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The start picker allows dates from 20150101 up to today; choosing one goes to
				// slistener, which also resets the end date.
				new SlideDateTimePicker.Builder(MyBookFoodActivity.this.getSupportFragmentManager())
				.setListener(slistener)
				.setInitialDate(new Date())
				.setMinDate(TimeUtils.str2Date("20150101"))
				.setMaxDate(new Date())
				.setInitialDate(minDate)
				.build()
				.show();
			}
		});
		
		tvEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The end picker is bounded by minDate and maxDate, i.e. the chosen start date to
				// one year after it, and opens on the current endD.
				Date d = TimeUtils.str2Date("yyyyMMdd",endD);
				new SlideDateTimePicker.Builder(MyBookFoodActivity.this.getSupportFragmentManager())
				.setListener(elistener)
				.setInitialDate(new Date())
				.setMinDate(minDate)
				.setMaxDate(maxDate)
				.setInitialDate(d)
				.build()
				.show();
			}
		});
		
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
			query.setEnabled(true);
		}
		
		query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				query.setEnabled(false);
				setRefreshFun();
			}
		});
	}
	
	/**
	 * HttpUtils is created once, with GBK text and a cache size of 0 so repeated queries reach the
	 * server; htpH keeps the pending request so setRefreshFun can cancel it.
	 */
	private void getData(){	
		if(httpUtils==null){
			httpUtils=new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}	
		SharedPreferences sharedPreferences=getSharedPreferences("loginInfo", MODE_PRIVATE);
		// An empty string is sent as customerId when no login info is stored.
		String cid=sharedPreferences.getString("CUSTOMER_ID", "");
		RequestParams params=new RequestParams("GBK");	
		// The yyyyMMdd strings are converted by TimeUtils.gety2m2d before being sent; the response
		// is parsed as RecordDingfangInfo and delivered to handler.
		String sD = TimeUtils.gety2m2d(startD);
		String eD = TimeUtils.gety2m2d(endD);
		params.addQueryStringParameter("action","mydyb");
		params.addQueryStringParameter("single","historyRoom");
		params.addQueryStringParameter("customerId",cid);
		params.addQueryStringParameter("duoduoId", duoduoid);
		params.addQueryStringParameter("startTime", sD);
		params.addQueryStringParameter("endTime", eD);
		params.addQueryStringParameter("page", ""+curPage);
		params.addQueryStringParameter("perPage",""+pageNum);
		htpH = NetUtils.postHttp(httpUtils,"http://www.shop.example/mobile/new/dyb_mobile.jsp", params, handler,RecordDingfangInfo.class);
	}
	
	private void initViews() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts on release rather than as soon as the pull
		// passes 1.2 header heights; the header stays visible until refreshComplete is called.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is accepted only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		// The footer is added before setAdapter; it shows either a spinner while loading the next
		// page or an end-of-list text.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView=(AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText=(TextView)foot.findViewById(R.id.listview_footer_text);
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
		bsj_mybook_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				bsj_mybook_list.setEnabled(false);
				bsj_mybook_list.setEnabled(true);
			}
		});
	}
	
	/**
	 * Returns paging to page 1, so handler clears the old rows when the next response arrives.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}
	
	/**
	 * Restores the footer to its hidden, spinner-showing state so an end-of-list text from an
	 * earlier load does not survive a refresh.
	 */
	private void stateOne(){
		if(foot!=null){
		foot.setVisibility(View.GONE);
		proView.setVisibility(View.VISIBLE);
		proText.setVisibility(View.GONE);
		}
	}
		public class ViewHolder{
			TextView tv1;
			TextView tv2;
			TextView tv3;
			TextView tv4;
			TextView tv5;
			LinearLayout linear;
		}	
    /**
     * Binds each booking record to a recycled row; the last column is a cancel action only for
     * bookings whose time has not passed.
     */
    private BaseAdapter<RecordDingfangRootInfo> adapter=new BaseAdapter<RecordDingfangRootInfo>(new ArrayList<RecordDingfangRootInfo>()) {
	public View getView(int position,View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_food_bsj_yd_record_page_title, null);
			holder.tv1=(TextView) convertView.findViewById(R.id.tv_food_yd_one);
			holder.tv2=(TextView) convertView.findViewById(R.id.tv_food_yd_two);
			holder.tv3=(TextView) convertView.findViewById(R.id.tv_food_yd_three);
			holder.tv4=(TextView) convertView.findViewById(R.id.tv_food_yd_four);
			holder.tv5=(TextView) convertView.findViewById(R.id.tv_food_yd_five);
			holder.linear = (LinearLayout) convertView.findViewById(R.id.ll_food_yd);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		RecordDingfangRootInfo recordDingfangRootInfo =data.get(position);
		String roomname=recordDingfangRootInfo.ROOM_NAME.trim();//包厢名
		String roomcapacity=recordDingfangRootInfo.ROOM_CAPACITY.trim();//用餐人数
		String miniconsume= recordDingfangRootInfo.MINI_CONSUME.trim();//最低消
		String busihours = recordDingfangRootInfo.BUSIHOURS.trim();//营业时间
		String roomtimed = recordDingfangRootInfo.ROOM_TIME;//用餐时间
		String id = recordDingfangRootInfo.ROOM_CODE;
		String room_time = recordDingfangRootInfo.ROOM_TIME2;
		String mobile = recordDingfangRootInfo.MOBILE;
		final String shopDdid = recordDingfangRootInfo.DUODUO_ID;
		String mo_state = recordDingfangRootInfo.MO_STATE;
		String dd_time = recordDingfangRootInfo.DD_TIME;
		String diancai = "";
		// A 10-character ROOM_TIME2 carries the meal period in its second-to-last character: 1 to
		// 4 map to 早, 午, 晚 and 夜; other lengths or digits give no label.
		if(room_time!=null&&!"".equals(room_time)){
			String roomT = room_time.trim();
			int len = roomT.length();
			if(10==len){
				String times = roomT.substring(0,len-2);
				String canType = roomT.substring(len-2,len-1);
				if("1".equals(canType)){
					diancai = "早";
				}else if("2".equals(canType)){
					diancai = "午";
				}else if("3".equals(canType)){
					diancai = "晚";
				}else if("4".equals(canType)){
					diancai = "夜";
				}
			}
		}
		holder.tv1.setText(roomname);
		holder.tv2.setText(roomcapacity);
		holder.tv3.setText(miniconsume);
		// The time cell shows ROOM_TIME followed by the meal label and DD_TIME in parentheses when
		// either is present, e.g. label 午 and DD_TIME "12:00" give ROOM_TIME+"(午12:00)"; DD_TIME
		// of "null" counts as empty.
		String times = roomtimed;
		String tempStr = "";
		if(dd_time==null||"".equals(dd_time.trim())||"null".equals(dd_time.trim())) dd_time="";
		if(diancai!=null&&!"".equals(diancai)) tempStr = diancai;
		tempStr+=dd_time;
		if(!"".equals(tempStr)) times+="("+tempStr+")";
		holder.tv4.setText(times);
		holder.tv4.setTextColor(getResources().getColor(R.color.red1));
		// a recycled row must not keep the cancel action of a previous item
		holder.linear.setOnClickListener(null);
		// Cancel is offered when ROOM_TIME2, read as an integer, is not below
		// TimeUtils.getTimeValue() and MO_STATE is not "1"; a null or non-numeric ROOM_TIME2
		// throws and the catch shows the same fallback labels.
		try{
		int t=TimeUtils.getTimeValue();
		int t1 = Integer.valueOf(room_time);
		if(t1 >= t &&  !"1".equals(mo_state)){
			holder.tv5.setText("取消");
			final String foodid = id;
			final String rtime = room_time;
			final String moble = mobile;
			holder.linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertCommDialog dialog = new AlertCommDialog(MyBookFoodActivity.this);
					dialog.setContent("确定取消吗?");
					dialog.setEventOk(new AlertCommDialog.OnclickOk() {						
						@Override
						public void event() {
							// ydBook allows only one cancel request at a time; hd2 clears it when
							// the response arrives.
							if(ydBook) ToastUtil.toastMsg(getApplicationContext(), "网络忙");
							else{
								ydBook=true;
								if(ld==null){
									ld = new LoadingDialog(MyBookFoodActivity.this, R.layout.view_tips_loading2);
								}
								ld.setCanceledOnTouchOutside(false);
								ld.show();
								delectYD(shopDdid,foodid,rtime,moble );
							}
						}
					});
					dialog.show();
				}
			});
		}else{
			if("1".equals(mo_state)){
				holder.tv5.setText("约定消费");
			}else{
				holder.tv5.setText("记录");
			}		
		}
		}catch(Exception e){
			if("1".equals(mo_state)){
				holder.tv5.setText("约定消费");
			}else{
				holder.tv5.setText("记录");
			}
			
		}
		return convertView;
	}	
};
    /**
     * Set when a cancel request is sent and cleared by hd2 on every response code.
     */
    private boolean ydBook = false;
	/**
	 * Handles the cancel response: the loading dialog is closed on every code, and only STATE
	 * "0002" counts as success, which reloads the list from page 1.
	 */
	private Handler hd2 = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			ydBook = false;
			if(ld!=null&&ld.isShowing()) ld.dismiss();
			switch(code){
			case 200:
				BaseList bl = (BaseList) msg.obj;
				String state  = bl.STATE;
				if("0002".equals(state)){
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
		}
	};
	
	/**
	 * Handles list responses; every branch hides the loaders, re-enables the query button, clears
	 * connState and ends the pull-to-refresh header.
	 */
	private Handler handler=new  Handler(){
		public void handleMessage(android.os.Message msg) {
			int code=msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			query.setEnabled(true);
			switch(code){
			case 200:
				RecordDingfangInfo list=(RecordDingfangInfo) msg.obj;
				String state = list.STATE;
				String s=list.MESSAGE;		
				if("0002".equals(state)){
					// Page 1 replaces the existing rows, later pages append to them.
					if(1==curPage) adapter.data.clear();
					totalNum=list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();	
					// curNum counts full pages, not rows received: after page 1 with pageNum 30 it
					// is 30 even if only 12 rows came back, so with totalNum 12 no further page is
					// requested.
					curNum=pageNum*curPage;
					curPage++;
				}else{
					// Any other STATE is shown as "no records" for the range; on page 1 the old
					// rows are cleared first.
					if(1==curPage) adapter.data.clear();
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
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				connState=false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(MyBookFoodActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
				connState=false;
				mPtrFrame.refreshComplete();
				break;
			default :
				connState=false;
				mPtrFrame.refreshComplete();
				break;
			}
		};	
	};
	/**
	 * getCount includes the footer, so the check fires when the footer is the last visible row and
	 * scrolling has stopped.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// More rows remain: show the footer spinner and request the next page unless a request
			// is already running.
			if(view.getLastVisiblePosition()==view.getCount()-1&&curNum<totalNum){
				foot.setVisibility(View.VISIBLE);
				if(connState==false){
					connState=true;
					getData();
				}
			}else if(view.getLastVisiblePosition()==(view.getCount()-1)&&(curNum>=totalNum)&&curNum>0){
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		
	}
	
	
	/**
	 * A pending request is cancelled only if it has not already failed, succeeded or been
	 * cancelled; paging is then reset and page 1 requested. Offline, the header is closed and the
	 * query button re-enabled.
	 */
	public void setRefreshFun() {
		if(Utils.ischeckConnection(getApplicationContext())){
			if(htpH!=null&&htpH.getState()!=HttpHandler.State.FAILURE&&htpH.getState()!= HttpHandler.State.SUCCESS&&htpH.getState()!=HttpHandler.State.CANCELLED)
				htpH.cancel();
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState=true;
			pageInit();
			stateOne();		
			getData();
		}else{		
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
			query.setEnabled(true);
		}
	}


	public void closePtrClassicFrameLayout(){
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}

	}
	private String startD = "";
	private String endD = "";
	/**
	 * Picking a start date moves minDate to it and sets both maxDate and endD to one year later,
	 * so the end picker stays within that year.
	 */
	private SlideDateTimeListener slistener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			startD = mFormatter.format(date);
			tvStart.setText(startD);
			int s = Integer.valueOf(startD);
			minDate = date;
			Date d = TimeUtils.getDateOneYear(date);
			String dates = mFormatter.format(d);
			int value = Integer.valueOf(dates);
			maxDate = d;
			// endD goes through an int and back; a yyyyMMdd value with a four-digit year has no
			// leading zero, so the text is unchanged, e.g. 20160105 stays "20160105".
			endD = ""+value;
			tvEnd.setText(endD);
		}
		@Override
		public void onDateTimeCancel() {
		}
	};
	/**
	 * Sets only endD; the range check against the start date is left to the picker's minDate and
	 * maxDate bounds.
	 */
	private SlideDateTimeListener elistener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			endD = mFormattere.format(date);
			tvEnd.setText(endD);		
		}
		@Override
		public void onDateTimeCancel() {
		}
	};
	
	/**
	 * Sends the cancel as a GET, with the values appended directly to the query string, using the
	 * duoduoId from Utils.getdym; the response is parsed as BaseList and delivered to hd2.
	 */
	private void delectYD(String shopDdid,String RoomNo,String room_time,String mobile){
		String ddid = Utils.getdym(getApplicationContext());
		NetUtils.getHttp(null, "http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=DelBookRoom_new&shop_duoduoId="+shopDdid+"&duoduoId="+ddid+"&RoomNo="+RoomNo+"&room_time="+room_time+"&mobile="+mobile, hd2, BaseList.class);
	}
}
