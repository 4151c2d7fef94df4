/*
 * Shows a paged list of booking records for the logged-in customer between a start date and an end
 * date, fetched over HTTP into a pull-to-refresh ListView. onCreate picks the date range from the
 * "time" extra or from defaults, then getData posts the query and the handler fills the adapter
 * and moves the page counters on. Pulling down, pressing the query button and a successful
 * cancellation in hd2 all go through setRefreshFun, which resets paging and fetches page one.
 * Scrolling onto the footer fetches the next page. The connState flag and the query button's
 * enabled state are shared by these paths to hold off a new load while one is pending.
 */
package com.dd369.doying.bsj.liren;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dd369.doying.domain.QuickDingFangSearchingInfo;
import com.dd369.doying.domain.QuickDingFangSearchingRootInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.LoadingDialog;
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
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyBoobeautyActivity extends FragmentActivity implements
		OnScrollListener {

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.cord_err_page)
	// 显示异常加载布局
	private FrameLayout cord_err_page;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;

	private View foot;
	private LayoutInflater inflater;
	private LoadingDialog ld;
	private AVLoadingIndicatorView proView; // 加载控件
	private TextView proText; // 加载控件

	@ViewInject(R.id.mycode_load)
	// 加载数据布局
	private LinearLayout mycode_load;
	@ViewInject(R.id.bsj_mybook_loading)
	// 加载数据布局
	private ProgressBar bsj_mybook_loading;

	private PopupWindow popupwindow;
	private ListView popu;

	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	@ViewInject(R.id.bsj_food_yd_query)
	private Button query;
	@ViewInject(R.id.food_bsj_yd_time_start)
	private TextView tvStart;
	@ViewInject(R.id.food_bsj_yd_time_end)
	private TextView tvEnd;
	private ArrayList<String> list;
	/**
	 * True while a request is pending; it starts true because onCreate may fetch at once, and the
	 * handler sets it false on every response, which is what lets onScrollStateChanged start the
	 * next page.
	 */
	private boolean connState = true;
	/**
	 * Record count the server reports in TOTALNUM; compared with curNum to decide whether more
	 * pages remain.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 30; // 默认30条
	/**
	 * Set to pageNum * curPage rather than counted, so with 30 per page and TOTALNUM 45 it becomes
	 * 60 after page 2, which counts as fully loaded.
	 */
	private int curNum = 0; // 当前已获取的记录数

	/**
	 * Bounds for the end-date picker, moved by slistener; minDate is also the start picker's
	 * initial date.
	 */
	private Date maxDate;
	private Date minDate;

	/**
	 * Both use yyyyMMdd; the result is shown in tvStart and tvEnd and sent unchanged as startTime
	 * and endTime.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat mFormattere = new SimpleDateFormat("yyyyMMdd");

	private HttpUtils httpUtils;
	/**
	 * Handle of the latest query, kept so setRefreshFun can cancel it if it is still running.
	 */
	private HttpHandler<String> htpH;
	private String ind_type = "";// 小类名称
	private int tempPos = 0; // 临时记录点击那个预定信息
	private String tempSD = "";// 临时开始日期
	private String tempED = "";// 临时结束日期
	private String duoduoid = "";

	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_mybook_food);

		ViewUtils.inject(this);
		top_text_center.setText(getString(R.string.bsj_food_record_text));
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		duoduoid = intent.getStringExtra("duoduoId");
		String time = intent.getStringExtra("time");

		top_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		minDate = new Date();
		Date d = TimeUtils.getDateOneYear(minDate);
		maxDate = d;
		// A non-empty "time" extra makes a one-day range; otherwise the range runs from today to
		// the date TimeUtils.getDateOneYear returns.
		if (time != null && !time.equals("")) {
			startD = time;
			endD = time;
		} else {
			startD = TimeUtils.getCurDate();
			endD = mFormatter.format(d);
		}

		tvStart.setText(startD);

		tvEnd.setText(endD);

		// 查询按钮禁用
		query.setEnabled(false);
		// Must run before the connectivity check below, because that check uses foot, which
		// initViews inflates.
		initViews();
		tvStart.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start picker is limited to 20150101 through today; setInitialDate is called
				// twice, the second time with minDate.
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(slistener).setInitialDate(new Date())
						.setMinDate(TimeUtils.str2Date("20150101"))
						.setMaxDate(new Date()).setInitialDate(minDate).build()
						.show();
			}
		});
		tvEnd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The end picker opens on the current endD and is limited to the minDate to
				// maxDate window.
				Date d = TimeUtils.str2Date("yyyyMMdd", endD);
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(elistener).setInitialDate(new Date())
						.setMinDate(minDate).setMaxDate(maxDate)
						.setInitialDate(d).build().show();
			}
		});

		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			getData();
		} else {
			// 网络异常
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			query.setEnabled(true);
		}

		query.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				query.setEnabled(false);
				setRefreshFun();
			}
		});
	}

	/**
	 * Posts one page of the query to the server and hands the parsed reply to handler. Callers
	 * must set curPage first: pageInit does it for a refresh, and the handler's increment does it
	 * for the next page. httpUtils is created once and reused.
	 */
	private void getData() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		SharedPreferences sp = this.getSharedPreferences(
				"loginInfo", Context.MODE_PRIVATE);
		// Empty when no login has been stored.
		String cid = sp.getString("CUSTOMER_ID", "");

		// GBK is used here and for response text, so parameters and replies share one charset.
		RequestParams params = new RequestParams("GBK");
		String sd = TimeUtils.gety2m2d(startD);
		String ed = TimeUtils.gety2m2d(endD);

		params.addQueryStringParameter("action", "mydyb");
		params.addQueryStringParameter("single", "historyRoom");
		// The shop id is fixed here; the duoduoid field read from the intent is not sent.
		params.addQueryStringParameter("duoduoId", "268268");
		params.addQueryStringParameter("cusname", cid);

		params.addQueryStringParameter("startTime", startD);
		params.addQueryStringParameter("endTime", endD);
		params.addQueryStringParameter("mobile", "");
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		htpH = NetUtils.postHttp(httpUtils,
				"http://www.shop.example/shopmobile/new/dyb_look_mobile.jsp", params, handler,
				QuickDingFangSearchingInfo.class);
	}

	/**
	 * 使用第三方刷新控件
	 */
	private void initViews() {
		// Configures the pull header; onRefreshBegin routes every pull through setRefreshFun, so
		// it behaves the same as the query button.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull is accepted only when the list cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// Added before setAdapter, which older Android versions require for footer views.
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
		bsj_mybook_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bsj_mybook_list.setEnabled(false);
				bsj_mybook_list.setEnabled(true);
			}
		});

	}

	/** 页面编号数据初始化 **/
	private void pageInit() {
		// Resets paging so the next getData asks for page 1 and the handler clears old rows.
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer but sets it back to spinner mode, so its next appearance shows loading
	 * rather than the end-of-list text.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) { // 如果处于静止状态
			// 数据和FootView一起加载，如果滑到底部，加上FootView的高度，总数也要加1
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) { // FootView显示状态
				// ListView's count includes the footer, so the last visible position equals count
				// - 1 exactly when the footer is on screen.
				foot.setVisibility(View.VISIBLE);
				if (!connState) { // 一个次加载未完毕，不会启动下次加载
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum >= totalNum && curNum > 0) { // 已全部加载，显示提示文字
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

	/**
	 * Restarts the list from page 1 when online; offline, it only shows a toast, closes the pull
	 * header and re-enables the query button.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			if (htpH != null) {
				HttpHandler.State state = htpH.getState();
				// A request that has not yet finished, failed or been cancelled is cancelled
				// before the page counters reset.
				if (state != State.FAILURE && state != State.SUCCESS
						&& state != State.CANCELLED) {
					htpH.cancel();
				}
			}
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			getData();
		} else {
			ToastUtil
					.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
			query.setEnabled(true);
		}
	}

	/**
	 * 关闭mPtrFrame控件刷新功能
	 */
	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	// 01.网络请求
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			// Every response hides the footer and spinner and re-enables the query button,
			// whatever its code.
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			query.setEnabled(true);
			switch (code) {
			case 200: // 成功
				QuickDingFangSearchingInfo list = (QuickDingFangSearchingInfo) msg.obj;
				String state = list.STATE;
				String message = list.MESSAGE;
				// Only STATE "0002" appends rows and advances paging; any other STATE is treated
				// as having no records.
				if ("0002".equals(state)) {
					if (1 == curPage) { // 第一次，清除缓存
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// For example, the first page with pageNum 30 sets curNum to 30 and curPage to
					// 2, ready for the next scroll load.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					// Rows are cleared only on page 1, so an empty reply to a later page leaves
					// the earlier pages on screen.
					if (1 == curPage) { // 第一次，清除缓存
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					// A one-day range names a single date in the message; otherwise both ends
					// appear, joined by a dash.
					if (startD.equals(endD)) {
						Toast.makeText(MyBoobeautyActivity.this.getApplicationContext(),
								startD + "没有预定记录", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MyBoobeautyActivity.this.getApplicationContext(),
								startD + "-" + endD + "没有预定记录",
								Toast.LENGTH_SHORT).show();
					}
					
				}
				// Every code clears connState and closes the pull header, so a failed load does
				// not block later ones.
				connState = false;
				mPtrFrame.refreshComplete();
				break;

			case 400: // 网络异常
				Toast.makeText(MyBoobeautyActivity.this.getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;

			case 500: // 服务异常
				Toast.makeText(MyBoobeautyActivity.this, "服务异常",
						Toast.LENGTH_SHORT).show();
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
	/**
	 * Rows live in adapter.data, which the handler clears and appends to; each row is drawn from
	 * one QuickDingFangSearchingRootInfo.
	 */
	private BaseAdapter<QuickDingFangSearchingRootInfo> adapter = new com.dd369.doying.base.BaseAdapter<QuickDingFangSearchingRootInfo>(
			new ArrayList<QuickDingFangSearchingRootInfo>()) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// New row views are inflated once and their child views cached in a ViewHolder tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(
								R.layout.item_beauty_bsj_yd_record_page_title,
								null);
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.tv_food_yd_one);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.tv_food_yd_two);
				holder.tv3 = (TextView) convertView
						.findViewById(R.id.tv_food_yd_three);
				holder.tv4 = (TextView) convertView
						.findViewById(R.id.tv_food_yd_four);
				holder.tv5 = (TextView) convertView
						.findViewById(R.id.tv_food_yd_five);
				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.ll_food_yd);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			QuickDingFangSearchingRootInfo rootinfo = data
					.get(position);
			String rn = rootinfo.RN;
			String book_date = rootinfo.BOOK_DATE;
			String projectname = rootinfo.PROJECTNAME;
			String beautyname = rootinfo.BEAUTYNAME;
			String contactTel = rootinfo.CONTACT_TEL;
			String roomname = rootinfo.ROOMNAME;
			String state = rootinfo.STATE;
			String createDate = rootinfo.CREATE_DATE;
			String linkman = rootinfo.LINKMAN;
			// Only four of the holder's views are filled: room name, project name, beauty name and
			// booking date, the last shown in red.
			holder.tv1.setText(roomname);
			holder.tv2.setText(projectname);
			holder.tv3.setText(beautyname);
			holder.tv4.setText(book_date);
			holder.tv4.setTextColor(getResources().getColor(R.color.red1));
			return convertView;
		}

	};

	public class ViewHolder {
		TextView tv1, tv2, tv3, tv4, tv5;
		LinearLayout linear;
	}

	/**
	 * Cleared by hd2 when a cancellation reply arrives.
	 */
	private boolean ydBook = false;

	/**
	 * Sends a cancellation request as a GET whose parameters are joined into the URL as given,
	 * together with the id Utils.getdym returns; the reply goes to hd2 parsed as BaseList.
	 */
	private void delectYD(String RoomNo, String room_time, String mobile) {
		String ddid = Utils.getdym(getApplicationContext());
		NetUtils.getHttp(null,"http://www.shop.example/shopmobile/new/foodorder_mobile.jsp?"
				+ "action=DelBookRoom_new&shop_duoduoId=268268&duoduoId=" + ddid
				+ "&RoomNo=" + RoomNo + "&room_time=" + room_time + "&mobile="
				+ mobile , hd2, BaseList.class);
	}

	/**
	 * Clears ydBook and dismisses the loading dialog if it is showing; on STATE "0002" it
	 * refreshes the list from page 1 so the cancelled booking is reloaded.
	 */
	private Handler hd2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			ydBook = false;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200: // 成功
				BaseList list = (BaseList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					ToastUtil.toastMsg(getApplicationContext(), "取消成功");
					setRefreshFun();
				} else {
					ToastUtil.toastMsg(getApplicationContext(), "取消失败");
				}
				break;
			case 500: // 服务异常
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;
			case 400: // 网络异常
				ToastUtil.toastMsg(getApplicationContext(), "网路异常");
				break;
			default:
				break;
			}
		};
	};

	// 起始日期变换监听
	private String startD = "";
	private String endD = "";
	/**
	 * Picking a start date sets the end to the date getDateOneYear returns for it and makes that
	 * pair the end picker's limits.
	 */
	private SlideDateTimeListener slistener = new SlideDateTimeListener() {
		@Override
		public void onDateTimeSet(Date date) {
			startD = mFormatter.format(date);

			tvStart.setText(startD);
			// sdk is parsed but not used further; edk turns the formatted end date into an int and
			// back to text, which gives the same eight digits for any four-digit year.
			int sdk = Integer.valueOf(startD);
			minDate = date;
			Date d = TimeUtils.getDateOneYear(date);
			String dates = mFormatter.format(d);
			int edk = Integer.valueOf(dates);
			maxDate = d;
			endD = edk + "";
			tvEnd.setText(endD);
		}

		@Override
		public void onDateTimeCancel() {
		}
	};
	/**
	 * Changes only the end date; its range limits come from the picker bounds set in tvEnd's click
	 * listener.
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
}
