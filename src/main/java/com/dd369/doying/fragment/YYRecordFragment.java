/*
 * Shows the user's paged purchase records for one status tab inside the hosting record activity,
 * with pull-to-refresh and load-more on scroll. onCreateView turns the tab code from the arguments
 * into a request type, then firstInit calls initData1. initData1 sends a GET with the page number
 * and page size, parses the reply with Gson on a worker thread and posts a status code to
 * handler1. On the main thread, handler1 fills the adapter, writes the total into the tab label,
 * advances the paging counters and clears connState. connState is the in-flight flag: refresh and
 * scroll only start a new request while it is false.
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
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

import com.dd369.doying.activity.MyCordActivity;
import com.dd369.doying.activity.YYOrderActivity;
import com.dd369.doying.activity.YYRecordActivity;
import com.dd369.doying.activity.YiYuanProDirctivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.domain.YiYuanRecordBean;
import com.dd369.doying.domain.YiYuanRecordList;
import com.dd369.doying.interfaces.Onclick;
import com.dd369.doying.ui.CustomTabs;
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
 * The fragment is its own scroll listener, so the list going idle at its bottom row drives the
 * next page fetch.
 */
public class YYRecordFragment extends Fragment implements OnScrollListener {
	/**
	 * Argument key written by newInstance and read back in onCreateView.
	 */
	public static final String BUNDLE_FLAG = "title";
	@ViewInject(R.id.lv_joinList)
	private ListView lv_joinList;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.tv_loading)
	private TextView tv_loading;
	@ViewInject(R.id.load_error_icon)
	private ImageView load_error_icon;
	/**
	 * Tab code: 111, 112 and 113 select request types "0", "1" and "2". The default of 111 keeps
	 * type "0" when no arguments are given.
	 */
	private int mTitle = 111;
	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;
	private SJAdapter1 adapter1;
	private ArrayList<YiYuanRecordBean> data1 = new ArrayList<YiYuanRecordBean>();
	/**
	 * totalNum is the server's total record count from the last successful reply, or 0 before one
	 * arrives or after pageInit.
	 */
	private int totalNum = 0;
	/**
	 * curPage is the 1-based page the next request will fetch. It is 1 only while nothing has
	 * loaded since the last reset.
	 */
	private int curPage = 1;
	/**
	 * Page size, sent as perPage.
	 */
	private int pageNum = 20;
	/**
	 * curNum counts rows covered by the loaded pages as pageNum times pages, so it can exceed the
	 * real count. For example, with 45 records, after three pages curNum is 60, which is at least
	 * 45, so paging stops.
	 */
	private int curNum = 0;
	private String type = "0";
	private String ddid = "";
	private View foot;
	/**
	 * True while a request is pending or about to be sent. Every handler1 branch sets it false,
	 * and firstInit sets it false when offline so that pull-to-refresh can retry.
	 */
	boolean connState = true;
	public BitmapUtils bitUtil;
	private LayoutInflater inflater;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	@ViewInject(R.id.animation_wrapper)
	private RelativeLayout animation_wrapper;
	/**
	 * The host must be YYRecordActivity; the cast in onCreateView throws for any other activity.
	 */
	private YYRecordActivity context;
	private CustomTabs tab;
	private static int disHeight;
	private SharedPreferences sp;
	/**
	 * "0" is the fallback when no ID is stored; initData1 re-reads preferences while it is still
	 * "0".
	 */
	private String duoduoId = "";
	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	/**
	 * Index of the tab whose label receives the total count.
	 */
	private int postion = 0;
	/**
	 * Label prefix for the tab, replaced in onCreateView by the string resource matching the tab
	 * code.
	 */
	private String tabText = "全部";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mTitle = bundle.getInt(BUNDLE_FLAG);
			// Any other code leaves type "0", position 0 and the default label, while mTitle keeps
			// the unknown value.
			if (111 == mTitle) {
				type = "0";
				postion = 0;
				tabText = getResources().getString(
						R.string.duobao_record_status_all);
			} else if (112 == mTitle) {
				type = "1";
				postion = 1;
				tabText = getResources().getString(
						R.string.duobao_record_status_ing);
			} else if (113 == mTitle) {
				type = "2";
				postion = 2;
				tabText = getResources().getString(
						R.string.duobao_record_status_over);
			}

		}
		context = (YYRecordActivity) getActivity();
		// handler1 writes "label(total)" into this tab bar.
		tab = context.getTabs();
		View view = inflater.inflate(R.layout.fragment_yiyuan_record_list,
				container, false);
		// Fills the @ViewInject fields from the inflated view; this must happen before initViews
		// touches them.
		ViewUtils.inject(this, view);
		sp = getActivity()
				.getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		bitUtil = new BitmapUtils(getActivity());
		// The order matters: initViews creates the footer and the adapter, and firstInit then
		// hides that footer and starts the first request.
		initResources();
		initViews();
		firstInit();
		return view;
	}

	/**
	 * Factory that stores the tab code (111–113) in the arguments, which survive fragment
	 * re-creation.
	 */
	public static YYRecordFragment newInstance(int title) {
		Bundle args = new Bundle();
		args.putInt(BUNDLE_FLAG, title);

		YYRecordFragment f = new YYRecordFragment();
		f.setArguments(args);

		return f;
	}

	/**
	 * These shared static defaults are overwritten with localized strings by initResources each
	 * time any instance creates its view.
	 */
	public static String errNet = "erro";
	public static String load = "loading";
	public static String dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e券";

	private void initResources() {
		errNet = getResources().getString(R.string.errnet);
		load = getResources().getString(R.string.loading);
		dataErr = getResources().getString(R.string.data_err);
		noData = getResources().getString(R.string.data_no);
		ebi = getResources().getString(R.string.ebi);

		// Only the screen height is kept, in the static disHeight.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int width = metric.widthPixels; // 宽度
		disHeight = metric.heightPixels; // 高度
		float density = metric.density; // 密度
		int densityDpi = metric.densityDpi; // 密度DPI
	}

	private void initViews() {
		inflater = LayoutInflater.from(getActivity());
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// Pull resistance is 1.7. A refresh triggers once the pull reaches 1.2 times the header
		// height, on release rather than during the pull, and the header stays visible while
		// refreshing.
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refresh may start only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// When a request is still pending this callback does nothing at all.
				if (!connState) {
					if (!Utils.ischeckConnection(getActivity())) {
						Toast.makeText(getActivity(), errNet,
								Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
					} else {
						// curPage is still 1 only if no page has loaded yet, so the full-screen
						// loading overlay appears only over an empty list.
						if (1 == curPage) {
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.GONE);
							iv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(load);
						}
						connState = true;
						// Resetting the paging makes handler1 clear the adapter before adding, so
						// the refreshed first page replaces the old rows instead of appending.
						pageInit();
						stateOne();
						initData1("http://www.mall.example/mobile/new/yiyuan_mobile.jsp?action=getMyYiYuan");
					}
				}

			}
		});
		// The footer (spinner plus "no more" text) is added before setAdapter, which older Android
		// versions require.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		lv_joinList.addFooterView(foot);

		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);
		sanji_buttom_linear.setVisibility(View.GONE);
		lv_joinList.setOnScrollListener(this);
		// Tapping the error icon retries through firstInit, which keeps the current curPage.
		load_error_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				firstInit();
			}
		});
	}

	/**
	 * Offline, it shows the error overlay and clears connState. Online, it shows loading and
	 * requests page curPage; the paging counters are not reset here.
	 */
	public void firstInit() {
		foot.setVisibility(View.GONE);
		if (!Utils.ischeckConnection(getActivity())) {
			load_error_icon.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(errNet);
			connState = false;
		} else {
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(load);
			connState = true;
			initData1("http://www.mall.example/mobile/new/yiyuan_mobile.jsp?action=getMyYiYuan");
		}
	}

	/**
	 * Hides the footer and switches it back to spinner mode, undoing the text mode set in
	 * onScrollStateChanged.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Back to page 1 with nothing counted; callers must do this before a fresh first-page load.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * 请求网络数据1,显示普通信息
	 */
	public void initData1(String urlStr) {
		// Re-reads the stored ID in case the login finished after the fragment was created.
		if ("0".equals(duoduoId)) {
			duoduoId = sp.getString("DUODUO_ID", "0").trim();
		}
		// For example, type "1" on page 2 appends duoduoId, then type=1&page=2&perPage=20.
		String url = urlStr + "&duoduoId=" + duoduoId + "&type=" + type
				+ "&page=" + curPage + "&perPage=" + pageNum;
		HttpUtils htp = new HttpUtils();
		// Cache expiry is 10000 ms with a cache size of 0, and the response body is decoded as
		// GBK.
		htp.configCurrentHttpCacheExpiry(10000L);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Code 400 means the request itself failed.
				Message message = handler1.obtainMessage();
				message.what = 400;
				handler1.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String result = responseInfo.result;
				// Parsing runs off the main thread. The finally block always posts exactly one
				// message: 200 with the parsed list, or 500 for a null result or malformed JSON.
				// Any other exception still posts what 0, which handler1's default branch handles.
				new Thread() {
					public void run() {
						Message message = handler1.obtainMessage();
						try {
							Gson gson = new Gson();
							YiYuanRecordList data1 = gson.fromJson(result,
									YiYuanRecordList.class);
							message.what = data1 != null ? 200 : 500;
							message.obj = data1;
						} catch (JsonSyntaxException e) {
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
	 * The handler is built when the fragment object is constructed, normally on the main thread,
	 * so handleMessage may touch views. It returns early once the fragment is detached.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (getActivity() == null) {
				return;
			}
			int what = msg.what;
			switch (what) {
			case 200:

				layout_loading.setVisibility(View.GONE);

				YiYuanRecordList data = (YiYuanRecordList) msg.obj;
				String state = data.STATE;
				String mess = data.MESSAGE;
				// "0002" is the success state. Page 1 clears the old rows first. Then curNum =
				// pageNum * curPage and curPage advances; for example, after page 2, curNum is 40
				// and curPage is 3.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter1.data.clear();
					}
					totalNum = data.TOTALNUM;
					tab.setTextContent(tabText + "(" + totalNum + ")", postion);
					adapter1.data.addAll(data.root);
					adapter1.notifyDataSetChanged();
					curNum = pageNum * (curPage);
					curPage++;
				} else {
					// A non-success state shows the "no data" overlay when the list is empty;
					// later pages only toast the server message.
					if (1 == curPage) {
						stateTwo(noData);
					} else {
						Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT)
								.show();
					}
				}
				// Every branch ends the same way: hide the footer, clear connState so the next
				// fetch is allowed, and close the refresh header.
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				// Code 500 is a parse failure: an overlay on an empty list, a toast otherwise.
				if (1 == curPage) {
					stateTwo(dataErr);
				} else {
					Toast.makeText(getActivity(), dataErr, Toast.LENGTH_SHORT)
							.show();
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				// Code 400 on an empty list shows the overlay with the tappable retry icon;
				// otherwise it hides the overlay and toasts.
				if (1 == curPage) {
					layout_loading.setVisibility(View.VISIBLE);
					load_error_icon.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
					tv_loading.setText(errNet);
				} else {
					layout_loading.setVisibility(View.GONE);
					Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT)
							.show();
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
	 * Overlay that shows only a message, with no spinner and no retry icon.
	 */
	private void stateTwo(String notice) {
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}

	/**
	 * View-holder adapter whose row layout depends on ORDER_STATE: states 0 and 1 show buy
	 * progress, any other state shows the winner details.
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanRecordBean> {
		/**
		 * Percent formatter shared by all rows and reconfigured on each bind.
		 */
		NumberFormat formatter = NumberFormat.getPercentInstance();

		public SJAdapter1(List<YiYuanRecordBean> data) {
			super(data);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			HolderView holder = null;
			// Lookups happen only for newly inflated rows; recycled rows reuse the holder stored
			// in the tag.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_duobao_item_record, null);
				holder.duobao_record_pic = (ImageView) convertView
						.findViewById(R.id.duobao_record_pic);
				holder.duobao_record_gname = (TextView) convertView
						.findViewById(R.id.duobao_record_gname);
				holder.goods_progress_bg = (ImageView) convertView
						.findViewById(R.id.goods_progress_bg);
				holder.goods_progress_fg = (ImageView) convertView
						.findViewById(R.id.goods_progress_fg);
				holder.goods_total = (TextView) convertView
						.findViewById(R.id.goods_total);
				holder.goods_remain = (TextView) convertView
						.findViewById(R.id.goods_remain);
				holder.duobao_record_check_mycode = (TextView) convertView
						.findViewById(R.id.duobao_record_check_mycode);
				holder.duobao_record_owner = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_owner);
				holder.duobao_record_owner_num = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_num);
				holder.duobao_record_owner_code = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_code);
				holder.duobao_record_owner_time = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_time);
				holder.goods_period2 = (TextView) convertView
						.findViewById(R.id.goods_period2);
				holder.goods_period = (TextView) convertView
						.findViewById(R.id.goods_period);
				holder.duobao_record_add = (Button) convertView
						.findViewById(R.id.duobao_record_add);
				holder.duobao_record_line = (ImageView) convertView
						.findViewById(R.id.duobao_record_line);
				holder.duobao_record_openning = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_openning);
				holder.duobao_record_owner_ddid = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_ddid);
				holder.duobao_record_owner_name = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_name);
				holder.duobao_record_num = (TextView) convertView
						.findViewById(R.id.duobao_record_num);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			YiYuanRecordBean bean = data.get(position);
			final String name = bean.ORDER_NAME + "";
			final String order_id = bean.ORDER_ID + "";
			final int price = bean.UNIT_PRICE;
			final int size = bean.MY_BUY_NUM;
			final ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST;
			String pic = "";
			// The image comes from the first product. A path without the absolute prefix gets the
			// site host prepended.
			if (list.size() > 0) {
				pic = list.get(0).PIC;
				if (pic != null) {
					if (!pic.startsWith("http://www")) {
						pic = "http://www.mall.example" + pic;
					}
				}
			}

			final int total_num = bean.TOTAL_NUM;
			final int buy_num = bean.BUY_NUM;
			// Shares still unsold, shown as "remaining".
			int loss_num = total_num - buy_num;
			int state = bean.ORDER_STATE;
			// Title markup: the unit price in red inside grey brackets, followed by the order
			// name.
			Spanned htlText = Html
					.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>"
							+ price
							+ "</font><font color='#ff999999'>元) </font><font color='#333333'>"
							+ name + " </font>");
			holder.duobao_record_gname.setText(htlText,
					TextView.BufferType.SPANNABLE);
			holder.goods_period2.setText("参与期号:" + order_id);
			holder.duobao_record_num.setText(size + "");
			// 判断得出是否已揭晓
			if (0 == state || 1 == state) {
				// 未揭晓
				holder.duobao_record_owner.setVisibility(View.GONE);
				// States 0 and 1 show the progress bar and counts. State 1 also shows the opening
				// indicator and hides the add button, keeping its space.
				holder.duobao_record_openning.setVisibility(View.GONE);
				holder.goods_period.setVisibility(View.GONE);
				holder.goods_progress_bg.setVisibility(View.VISIBLE);
				holder.goods_progress_fg.setVisibility(View.VISIBLE);
				holder.goods_remain.setVisibility(View.VISIBLE);
				holder.goods_total.setVisibility(View.VISIBLE);
				if (1 == state) {
					holder.duobao_record_openning.setVisibility(View.VISIBLE);
					holder.duobao_record_add.setVisibility(View.INVISIBLE);
					holder.duobao_record_line.setVisibility(View.INVISIBLE);
				} else {
					holder.duobao_record_openning.setVisibility(View.GONE);
					holder.duobao_record_add.setVisibility(View.VISIBLE);
					holder.duobao_record_line.setVisibility(View.VISIBLE);
					// The add button opens a picker limited to 1 through the remaining shares. On
					// confirm, the chosen count plus the order ID, name and price go in a PayBean
					// to the order screen.
					holder.duobao_record_add
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									final YYPopupWindow yp = new YYPopupWindow(
											getActivity());
									NumberPicker goodDetailNumberPicker = yp
											.getGoodDetailNumberPicker();
									goodDetailNumberPicker.setMinValue(1);
									goodDetailNumberPicker.setMaxValue(total_num
											- buy_num);
									int checkValue = goodDetailNumberPicker
											.getCheckValue();
									yp.eventHandle(new Onclick() {
										@Override
										public void event() {
											NumberPicker goodDetailNumberPicker = yp
													.getGoodDetailNumberPicker();
											int count = goodDetailNumberPicker
													.getCheckValue();
											Intent order = new Intent(
													getActivity(),
													YYOrderActivity.class);
											PayBean pay = new PayBean();
											pay.count = count;
											pay.order_id = order_id;
											pay.order_name = name;
											pay.unit_price = price;
											order.putExtra("paybean", pay);
											startActivity(order);
											yp.dismiss();
										}

									});
									yp.showAtLocation(animation_wrapper,
											Gravity.BOTTOM, 0, 0);
								}
							});

				}
				int buyNum = bean.BUY_NUM;
				int totalNum = bean.TOTAL_NUM;
				// 设置进度条

				final float fd = (float) buyNum / totalNum;
				// The sold fraction for the bar; for example, 30 of 120 gives 0.25.
				formatter.setMaximumIntegerDigits(3);
				formatter.setMaximumFractionDigits(0);
				String fs = formatter.format(fd);
				ViewTreeObserver vto = holder.goods_progress_bg
						.getViewTreeObserver();
				final HolderView view = holder;
				// The bar width is known only after layout, so this one-shot listener removes
				// itself and then sizes the foreground; a 400 px background at 0.25 gives 100 px.
				vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						view.goods_progress_bg.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int width = view.goods_progress_bg.getWidth();
						int newWidth = (int) (width * fd);
						LayoutParams layoutParams = view.goods_progress_fg
								.getLayoutParams();
						layoutParams.width = newWidth;
						view.goods_progress_fg.setLayoutParams(layoutParams);
					}
				});
				// Remaining count shown in blue after a grey label.
				String losn = loss_num + "";
				Spanned lossNum = Html.fromHtml("<font color='#ff999999'>剩余 </font><font color='blue'>"
						+ losn + "</font>");
				holder.goods_remain.setText(lossNum);
				holder.goods_total.setText("总需" + total_num);
			} else {
				// Finished state: the winner block is shown, the progress views are gone, and the
				// add button and divider are invisible.
				holder.duobao_record_owner.setVisibility(View.VISIBLE);
				holder.duobao_record_openning.setVisibility(View.GONE);
				holder.goods_period.setVisibility(View.VISIBLE);
				holder.goods_progress_bg.setVisibility(View.GONE);
				holder.goods_progress_fg.setVisibility(View.GONE);
				holder.goods_remain.setVisibility(View.GONE);
				holder.goods_total.setVisibility(View.GONE);
				holder.duobao_record_add.setVisibility(View.INVISIBLE);
				holder.duobao_record_line.setVisibility(View.INVISIBLE);
				holder.goods_period.setText("总需:" + total_num);

				String lottery_name = bean.LOTTERY_CUS_NAME;
				String lottery_ddid = bean.LOTTERY_DUODUO_ID;
				String lottery_code = bean.LOTTERY_CODE;
				holder.duobao_record_owner_name.setText(lottery_name);
				holder.duobao_record_owner_ddid.setText(lottery_ddid);
				holder.duobao_record_owner_code.setText(lottery_code);
			}
			// Opens the user's codes screen with the bought count, order ID, price and name in a
			// CodeBean.
			holder.duobao_record_check_mycode
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CodeBean bean = new CodeBean();
							bean.count = size;
							bean.order_id = order_id;
							bean.unit_price = price;
							bean.order_name = name;
							Intent intent = new Intent(getActivity(),
									MyCordActivity.class);
							intent.putExtra("codebean", bean);
							startActivity(intent);
						}
					});
			// Tapping the row opens the product detail screen for this order ID.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							YiYuanProDirctivity.class);
					i.putExtra("orderId", order_id);
					startActivity(i);
				}
			});

			// A null picture path leaves whatever image the recycled view already holds.
			if (pic != null) {
				bitUtil.display(holder.duobao_record_pic, pic);
			}
			return convertView;

		}

		/**
		 * Caches the row's child views so each bind skips findViewById.
		 */
		public class HolderView {
			public ImageView duobao_record_pic;
			public TextView duobao_record_gname;
			public TextView goods_total;
			public TextView goods_remain;
			public LinearLayout duobao_record_owner;
			public TextView duobao_record_owner_num;
			public TextView duobao_record_owner_code;
			public TextView duobao_record_owner_time;
			public TextView goods_period;
			public Button duobao_record_add;
			public ImageView duobao_record_line;
			public LinearLayout duobao_record_openning;
			public ImageView goods_progress_bg;
			public ImageView goods_progress_fg;
			public TextView duobao_record_owner_ddid;
			public TextView duobao_record_owner_name;
			public TextView duobao_record_num;
			public TextView duobao_record_check_mycode;
			public TextView goods_period2;
		}

	}

	/**
	 * On idle at the last row (the footer counts in getCount): if more records remain, the footer
	 * spinner shows and the next page is fetched unless a request is pending. For example, with
	 * totalNum 45 and curNum 40, page 3 is fetched. If everything has loaded, the footer shows its
	 * text instead.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					initData1("http://www.mall.example/mobile/new/yiyuan_mobile.jsp?action=getMyYiYuan");
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Paging reacts only to scroll-state changes, so this callback has nothing to do.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
