/*
 * Shows the current user's bookings at one shop, whose id arrives as the "duoduoId" extra, for a
 * start/end date range, loading them page by page from a server endpoint. onCreate sets the range,
 * wires the date pickers and issues the first getData. The handler appends each page to the
 * adapter and advances curPage and curNum, while onScrollStateChanged asks for the next page when
 * the list stops at its end and curNum is below totalNum. Pull-to-refresh and the query button
 * both go through setRefreshFun, which cancels an unfinished request, resets paging and starts
 * again from page 1. connState acts as a busy flag shared by these paths: it is set before a
 * request and cleared in every branch of the handler.
 */
package com.dd369.doying.bsj.liren;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.dd369.doying.domain.BeautyYdInfo;
import com.dd369.doying.domain.BeautyYdList;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * @Description 我的预订 理人形象馆列表界面
 */
public class MyBoobeautyNewActivity extends FragmentActivity implements
		AbsListView.OnScrollListener {
	@ViewInject(R.id.top_back)
	private ImageButton top_back;

	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;

	/**
	 * Wraps the list and drives pull-to-refresh; its handler is installed in initViews, and every
	 * branch of the response handler calls refreshComplete so the header closes.
	 */
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;// 预定列表

	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	@ViewInject(R.id.food_bsj_yd_time_start)
	private TextView tvStart;

	@ViewInject(R.id.food_bsj_yd_time_end)
	private TextView tvEnd;

	@ViewInject(R.id.tv_more)
	private TextView tv_more;

	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;// 加载中
	@ViewInject(R.id.bsj_food_yd_query)
	private Button query;// 查询按钮
	/**
	 * Created lazily on the first getData and reused for later pages, while delectYD passes null
	 * instead.
	 */
	private HttpUtils httpUtils;
	/**
	 * Footer row under the list; it shows a spinner while the next page loads and proText once
	 * every record is loaded.
	 */
	private View foot;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	// 网络连接状态
	private boolean connState = true;
	// 总条数
	private int totalNum = 0;
	// 当前页码
	private int curPage = 1;
	// 一次请求多少条数据
	private int pageNum = 30;
	// 现在列表中共有多少条
	private int curNum = 0;
	// 日期格式
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Separate formatter used only by the end-date listener; both produce yyyyMMdd, the form sent
	 * as startTime and endTime.
	 */
	private SimpleDateFormat mFormattere = new SimpleDateFormat("yyyyMMdd");

	private int tempPos = 0;
	private String tempSD = "";
	private String tempED = "";
	/**
	 * Shop id from the launching Intent, sent as shop_duoduoId; the user's own id comes from
	 * Utils.getdym each time a request is built.
	 */
	private String duoduoid = "";// 上个界面传过来的多多号
	private LayoutInflater inflater;
	private String ind_type = "";
	private ArrayList<String> list;
	private PopupWindow popupwindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_mybook_beauty);
		ViewUtils.inject(this);
		top_text_center.setText(getString(R.string.bsj_beauty_record_text));
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		duoduoid = intent.getStringExtra("duoduoId");
		String time = intent.getStringExtra("time");
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// minDate and maxDate bound the end-date picker, with maxDate taken from
		// TimeUtils.getDateOneYear applied to the current moment.
		minDate = new Date();
		Date d = TimeUtils.getDateOneYear(minDate);
		maxDate = d;

		// A non-empty "time" extra narrows the range to that single day, used as both start and
		// end; otherwise startD comes from TimeUtils.getCurDate and endD is the formatted maxDate.
		if (time != null && !"".equals(time)) {
			startD = time;
			endD = time;
		} else {
			startD = TimeUtils.getCurDate();
			endD = mFormatter.format(d);
		}

		tvStart.setText(startD);
		tvEnd.setText(endD);

		// The button stays disabled until a response or a failed connection check re-enables it,
		// so a second query cannot start while one is pending.
		query.setEnabled(false);
		initViews();
		tvStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start dates are limited to the fixed lower bound up to now; the chosen date goes
				// to slistener, which also moves the end date.
				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(slistener).setInitialDate(new Date())
						.setMinDate(TimeUtils.str2Date("20150101")) // 设置日期限制
						.setMaxDate(new Date()).setInitialDate(minDate) // 设置初始化日期
						.build().show();
			}
		});

		tvEnd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker opens on the currently shown end date and stays within the minDate to
				// maxDate window that the start date set.
				Date d = TimeUtils.str2Date("yyyyMMdd", endD);

				new SlideDateTimePicker.Builder(getSupportFragmentManager())
						.setListener(elistener).setInitialDate(new Date())
						.setMinDate(minDate).setMaxDate(maxDate)
						.setInitialDate(d).build().show();
			}
		});

		// With no connection the error page replaces the list and the query button is enabled, so
		// the user can retry through setRefreshFun.
		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);// 加载框显示
			getData();
		} else {
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);// 为了隐藏这个进度条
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
	 * Builds the request for page curPage with pageNum rows and posts it; the reply reaches
	 * handler as a BeautyYdList, and the returned HttpHandler is kept in htpH so setRefreshFun can
	 * cancel it.
	 */
	private void getData() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			// Responses are decoded as GBK and caching is turned off, so every page and every
			// refresh reaches the server.
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0); // 设置缓存为0
		}
		String ddid = Utils.getdym(getApplicationContext());
		RequestParams params = new RequestParams("GBK");
		TimeUtils.gety2m2d(startD);
		TimeUtils.gety2m2d(endD);
		params.addQueryStringParameter("shop_duoduoId", duoduoid);
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("startTime", startD);
		params.addQueryStringParameter("endTime", endD);
		params.addQueryStringParameter("page", "" + curPage);
		params.addQueryStringParameter("perPage", "" + pageNum);

		htpH = NetUtils
				.postHttp(
						httpUtils,
						"http://www.shop.example/mobile/new/meirong_mobile.jsp?action=getProjectReserveList",
						params, handler, BeautyYdList.class);
	}

	private HttpHandler<String> htpH;
	/**
	 * Uses msg.what as the status: 200 carries a parsed BeautyYdList, while 400 and 500 show a
	 * toast. Every branch clears connState and closes the refresh header, which lets scrolling
	 * request again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			query.setEnabled(true);
			switch (code) {
			case 200:
				BeautyYdList list = (BeautyYdList) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				// "0002" is treated as success; page 1 replaces the list and later pages are
				// appended.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);

					adapter.notifyDataSetChanged();
					// curNum assumes every page is full: after page 2 with pageNum 30 it is 60
					// even if totalNum is 45, and since 60 >= 45 the scroll listener stops asking
					// and shows the end text.
					curNum = pageNum * curPage;
					curPage += 1;
				} else {
					// A failed or empty first page still clears old rows, so a new range never
					// shows stale bookings; a failed later page keeps what is already loaded.
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					if (startD.equals(endD)) {
						// Duration 0 is Toast.LENGTH_SHORT.
						Toast.makeText(getApplicationContext(),
								startD + "没有预定记录", 0).show();
					} else {
						Toast.makeText(getApplicationContext(),
								startD + "-" + endD + "没有预定记录", 0).show();
					}
				}
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(MyBoobeautyNewActivity.this, "服务异常", Toast.LENGTH_SHORT).show();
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
	 * Rows reuse a ViewHolder stored in the view tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	private BaseAdapter<BeautyYdInfo> adapter = new BaseAdapter<BeautyYdInfo>(
			new ArrayList<BeautyYdInfo>()) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyBoobeautyNewActivity.this)
						.inflate(R.layout.item_beautyydinfo, null);
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_date);
				holder.tv_project = (TextView) convertView
						.findViewById(R.id.tv_project);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BeautyYdInfo rootinfo = data.get(position);// 预定信息
			String book_date = rootinfo.BOOK_DATE;
			String projectname = rootinfo.PRO_NAME;
			String beautyname = rootinfo.BEAUTYNAME;
			String state_name = rootinfo.STATE_NAME;

			holder.tv_date.setText("约定时间:" + book_date);
			holder.tv_project.setText("项目:" + projectname);
			holder.tv_name.setText("美容师:" + beautyname);
			holder.tv_state.setText(state_name);

			return convertView;
		}
	};

	public class ViewHolder {
		TextView tv_date;
		TextView tv_project;
		TextView tv_name;
		TextView tv_state;
	}

	/**
	 * Configures pull-to-refresh, adds the footer before setAdapter, which older Android versions
	 * require, and registers the activity as scroll listener.
	 */
	private void initViews() {
		// 自定义的下拉刷新需要设置
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// 阻尼系数
		mPtrFrame.setResistance(1.7f);
		// 触发刷新时移动的位置比例
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 回弹延时
		mPtrFrame.setDurationToClose(200);
		// 头部回弹时间
		mPtrFrame.setDurationToCloseHeader(1000);
		// 刷新是否保持头部
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// 是否只添加下拉刷新
		mPtrFrame.setPullToRefresh(false);

		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts only when the list is already at its top, so dragging in the
				// middle of the list scrolls instead of refreshing.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();// 设置下拉刷新
			}
		});

		// 初始化列表底部
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);

		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);

		bsj_mybook_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				bsj_mybook_list.setEnabled(false);

				bsj_mybook_list.setEnabled(true);

			}
		});

	}

	/**
	 * Resets paging so the next getData asks for page 1, which the handler treats as a replacement
	 * of the list.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer and restores its spinner, undoing the end-of-list text set by
	 * onScrollStateChanged.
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
		// Acts only once scrolling stops; getCount includes the footer, so the last visible
		// position equals getCount() - 1 only when the footer row is reached.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) {
				// 正在加载
				foot.setVisibility(View.VISIBLE);
				// The busy flag keeps repeated scroll stops during a page load from sending
				// duplicate requests.
				if (!connState) {
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum >= totalNum && curNum > 0) {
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
	 * Shared by pull-to-refresh, the query button and a successful cancellation in hd2.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			// 当刷新的时候，停止上一次的状态
			if (htpH != null) {
				// Only a request not yet finished, failed or cancelled is cancelled, so its late
				// reply cannot append an old page after paging is reset.
				if (HttpHandler.State.FAILURE != htpH.getState()
						&& HttpHandler.State.SUCCESS != htpH.getState()
						&& HttpHandler.State.CANCELLED != htpH.getState()) {
					htpH.cancel();
				}
			}
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			// Set here so a scroll stop during the refresh does not start a second request.
			connState = true;
			pageInit();
			stateOne();
			getData();
		} else {
			// Offline, the header and spinner are closed and the button re-enabled, leaving the
			// list as it was.
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
			query.setEnabled(true);
		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Receives the delectYD reply as a BaseList; it clears ydBook and dismisses ld before reading
	 * the status, and on "0002" reloads the list from page 1.
	 */
	private Handler hd2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			ydBook = false;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:
				BaseList list = (BaseList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					ToastUtil.toastMsg(getApplicationContext(), "取消成功");

					setRefreshFun();

				} else {
					ToastUtil.toastMsg(getApplicationContext(), "取消失败");
				}
				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(), "网路异常");
				break;
			case 500:
				ToastUtil.toastMsg(getApplicationContext(), "数据异常");
				break;

			}

		};

	};

	private LoadingDialog ld;
	private boolean ydBook = false; // 是否点击了预定按钮
	private ListView popu;

	private SlideDateTimeListener slistener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			// Picking a start date moves the whole window: minDate becomes the chosen day, and the
			// date TimeUtils.getDateOneYear derives from it becomes both maxDate and endD.
			startD = mFormatter.format(date);
			tvStart.setText(startD);
			Integer.valueOf(startD);
			minDate = date;
			Date d = TimeUtils.getDateOneYear(date);
			String dates = mFormatter.format(d);
			// A yyyyMMdd string with a four-digit year has no leading zero, so the int round trip
			// leaves the text unchanged.
			int maxd = Integer.valueOf(dates);
			maxDate = d;
			endD = maxd + "";
			tvEnd.setText(endD);
		}

		@Override
		public void onDateTimeCancel() {

		}
	};

	private String startD = "";
	private String endD = "";

	private Date minDate;

	private Date maxDate;

	private SlideDateTimeListener elistener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			// Only endD changes; the window set by the start date stays as it is.
			endD = mFormattere.format(date);
			tvEnd.setText(endD);
		}

		@Override
		public void onDateTimeCancel() {

		}
	};

	/**
	 * Builds the GET URL by concatenating the arguments directly and sends it with no HttpUtils
	 * instance; the reply goes to hd2.
	 */
	private void delectYD(final String RoomNo, String room_time, String mobile) {
		String ddid = Utils.getdym(getApplicationContext());

		NetUtils.getHttp(
				null,
				"http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=DelBookRoom_new"
						+ "&shop_duoduoId=" + "268268" + "&duoduoId=" + ddid
						+ "&RoomNo=" + RoomNo + "&room_time=" + room_time
						+ "&mobile=" + mobile, hd2, BaseList.class);

	}
}
