/*
 * Shows one tab of the user's one-yuan purchase record as a paged list, and picks the record type
 * "0", "1" or "2" from the fragment's int argument. Each load calls initData1, which sends a GET
 * request with the stored DUODUO_ID, the type, the page and the page size. The JSON is parsed on a
 * worker thread and handed to handler1 as message code 200, 500 or 400. handler1 fills the shared
 * data1 list behind SJAdapter1, writes the item count into the tab title, advances curPage and
 * curNum, and clears connState. connState acts as a busy flag: pull-to-refresh and
 * scroll-to-bottom paging only start a request while it is false, and they set it to true before
 * sending.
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

import com.dd369.doying.activity.MyCordEActivity;
import com.dd369.doying.activity.YYOrderEActivity;
import com.dd369.doying.activity.YYRecordEActivity;
import com.dd369.doying.activity.YiYuanProDirEActivity;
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
 * @description 一元记录
 */
public class YYRecordEFragment extends Fragment implements AbsListView.OnScrollListener {

	/**
	 * Bundle key for the int passed to newInstance; onCreateView maps 111, 112 and 113 to request
	 * type "0", "1" and "2" and to tab index 0, 1 and 2.
	 */
	public static final String BUNDLE_FLAG = "title";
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
	// 传入的类型值
	private int mTitle = 0x6f;
	private LayoutInflater inflater;
	/**
	 * Backing list handed to SJAdapter1; handler1 clears it only when a page-1 response succeeds,
	 * and otherwise appends each page.
	 */
	private ArrayList<YiYuanRecordBean> data1 = new ArrayList<YiYuanRecordBean>();
	/**
	 * Paging state: totalNum is the server's TOTALNUM, curPage is the next page to request, and
	 * curNum counts the rows taken as loaded (pageNum times pages done). With TOTALNUM 45, curNum
	 * is 20 and curPage is 2 after page 1; after page 3 curNum is 60, which stops further loads.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	private int curNum = 0;
	private String type = "0";

	private String ddid = "";
	private SJAdapter1 adapter1;
	private View foot;
	private TextView proText;
	private AVLoadingIndicatorView proView;
	/**
	 * Busy flag that is true while a request is pending; every handler1 branch sets it back to
	 * false. Because it starts true, pull-to-refresh and paging are blocked until the first load
	 * from firstInit ends.
	 */
	boolean connState = true; // 第一次设为true
	private SharedPreferences sp;
	private String duoduoId = "";
	/**
	 * Index of this fragment's tab in the activity's CustomTabs, used to write the item count into
	 * that tab.
	 */
	private int postion = 0;
	private CustomTabs tab;
	private YYRecordEActivity context;
	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.animation_wrapper)
	private RelativeLayout animation_wrapper;
	private String tabText = "全部";

	/**
	 * 图片加载
	 */
	public BitmapUtils bitUtil;
	// 暂无网络
	public static String errNet = "erro";
	// 正在加载
	public static String load = "loading";
	// 数据异常
	public static String dataErr = "data err";
	
	// 无数据
	public static String noData = "NO DATA";

	/**
	 * Like the static messages above, this value is replaced from resources in initResources;
	 * because it is static, every instance of the fragment shares it.
	 */
	public static String ebi = "e券";

	// 获取类型值
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing arguments, or an int other than 111 to 113, leave the defaults: type "0",
		// position 0 and the initial tab text (0x6f is 111).
		Bundle args = getArguments();
		if (args != null) {
			mTitle = args.getInt(BUNDLE_FLAG);
			if (111 == mTitle) {
				type = "0";
				postion = 0;
				tabText = getResources().getString(R.string.duobao_record_status_all);
			} else if (112 == mTitle) {
				type = "1";
				postion = 1;
				tabText = getResources().getString(R.string.duobao_record_status_ing);
			} else if (113 == mTitle) {
				type = "2";
				postion = 2;
				tabText = getResources().getString(R.string.duobao_record_status_over);
			}
		}
		// The host must be a YYRecordEActivity or this cast throws; its tabs receive the item
		// count later.
		context = (YYRecordEActivity) getActivity();
		tab = context.getTabs();
		View view = inflater.inflate(R.layout.fragment_yiyuan_record_list, container, false);
		// Injection must come before initViews, since every @ViewInject field stays null until
		// this call.
		ViewUtils.inject(this, view);
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
		// "0" is the fallback when no id is stored; initData1 reads the preference again for as
		// long as the id is still "0".
		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		bitUtil = new BitmapUtils(getActivity());

		// Order matters: initViews creates the footer that firstInit hides, and initResources sets
		// the messages that firstInit shows.
		initResources();
		initViews();

		firstInit();
		return view;
	}

	/**
	 * Factory that passes the tab code; onCreateView reads it back under BUNDLE_FLAG.
	 */
	public static YYRecordEFragment newInstance(int num) {
		Bundle args = new Bundle();
		args.putInt(BUNDLE_FLAG, num);
		YYRecordEFragment fragment = new YYRecordEFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Loads the localized messages into the static fields and stores the screen height in
	 * disHeight.
	 */
	private void initResources() {
		errNet = getResources().getString(R.string.errnet);
		load = getResources().getString(R.string.loading);
		dataErr = getResources().getString(R.string.data_err);
		noData = getResources().getString(R.string.data_no);
		ebi = getResources().getString(R.string.ebi);


		// 获取当前屏幕的分辨率
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int WIDTH = mDisplayMetrics.widthPixels;
		disHeight = mDisplayMetrics.heightPixels;
		float ISDENSITY = mDisplayMetrics.density;
		int DENSITYDPI = mDisplayMetrics.densityDpi;

	}

	private void initViews() {
		// 获取LayoutInflater对象
		inflater = LayoutInflater.from(getActivity());

		// PTR start
		mPtrFrame.setLastUpdateTimeRelateObject(this); // 上次更新时间
		mPtrFrame.setResistance(1.7f); // 橡皮条拉伸阻力系数
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f); // 下拉刷新头部高度比例
		mPtrFrame.setDurationToClose(200); // 关闭动画持续时间
		mPtrFrame.setDurationToCloseHeader(1000); // 关闭头部动画持续时间
		mPtrFrame.setPullToRefresh(false); // 是否继续下拉刷新
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				if (connState) {
					return;
				}
				if (!Utils.ischeckConnection(getActivity())) {
					Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
					return;
				}
				if (1 == curPage) {
					layout_loading.setVisibility(View.VISIBLE);
					load_error_icon.setVisibility(View.GONE);
					iv_loading.setVisibility(View.VISIBLE);
					tv_loading.setText(load);
				}

				connState = true;
				pageInit();
				stateOne();
				initData1("http://www.mall.example/mobile/new/yiyuan_e_mobile.jsp?action=getMyYiYuanE");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows a pull only when the list is scrolled to its top, using the library's
				// default check.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// PTR end

		// 列表底部加入一个foot视图--初始状态隐藏
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// Because the footer is added to the list, the item count checked in onScrollStateChanged
		// includes this footer row.
		lv_joinList.addFooterView(foot);
		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);

		sanji_buttom_linear.setVisibility(View.GONE);

		lv_joinList.setOnScrollListener(this);
		// Tapping the error icon retries the first load.
		load_error_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				firstInit();
			}
		});
	}

	/**
	 * Starts the initial load. Offline, it shows the retry icon and clears connState so
	 * pull-to-refresh can try again. Online, it shows the spinner and requests the current page.
	 */
	public void firstInit() {
		foot.setVisibility(View.GONE); // 再次刷新时设置foot不可见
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
			initData1("http://www.mall.example/mobile/new/yiyuan_e_mobile.jsp?action=getMyYiYuanE");
		}
	}

	/**
	 * Hides the footer but resets it to spinner mode, so the next time paging shows it, it
	 * displays progress instead of the end-of-list text.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets paging so the next response counts as page 1, which makes handler1 clear the list
	 * before adding rows.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Binds YiYuanRecordBean rows to layout_duobao_item_record, keeping a view holder in each
	 * row's tag. Rows with ORDER_STATE 0 or 1 show a progress bar and the remaining count; any
	 * other state shows the winner's name, id and code.
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanRecordBean> {

		NumberFormat formatter = NumberFormat.getPercentInstance();

		public SJAdapter1(List<YiYuanRecordBean> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Row views are inflated and looked up once, then reused through the tag whenever a
			// recycled convertView comes in.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_duobao_item_record,
						null);
				holder.duobao_record_pic = (ImageView) convertView.findViewById(R.id.duobao_record_pic);
				holder.duobao_record_gname = (TextView) convertView.findViewById(R.id.duobao_record_gname);
				holder.goods_progress_bg = (ImageView) convertView.findViewById(R.id.goods_progress_bg);
				holder.goods_progress_fg = (ImageView) convertView.findViewById(R.id.goods_progress_fg);
				holder.goods_total = (TextView) convertView.findViewById(R.id.goods_total);
				holder.goods_remain = (TextView) convertView.findViewById(R.id.goods_remain);
				holder.duobao_record_check_mycode = (TextView) convertView
						.findViewById(R.id.duobao_record_check_mycode);
				holder.duobao_record_owner = (LinearLayout) convertView.findViewById(R.id.duobao_record_owner);
				holder.duobao_record_owner_num = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_num);
				holder.duobao_record_owner_code = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_code);
				holder.duobao_record_owner_time = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_time);
				holder.goods_period2 = (TextView) convertView.findViewById(R.id.goods_period2);
				holder.goods_period = (TextView) convertView.findViewById(R.id.goods_period);
				holder.duobao_record_add = (Button) convertView.findViewById(R.id.duobao_record_add);
				holder.duobao_record_line = (ImageView) convertView.findViewById(R.id.duobao_record_line);
				holder.duobao_record_openning = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_openning);
				holder.duobao_record_owner_ddid = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_ddid);
				holder.duobao_record_owner_name = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_name);

				holder.duobao_record_num = (TextView) convertView.findViewById(R.id.duobao_record_num);

				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			YiYuanRecordBean bean = data.get(position);
			final String name = bean.ORDER_NAME + "";
			final String order_id = bean.ORDER_ID + "";
			final int price = bean.UNIT_PRICE;

			final int size = bean.MY_BUY_NUM;
			String pic = "";

			ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST;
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
			// Remaining shares: TOTAL_NUM 100 and BUY_NUM 40 give 60. The value is shown as the
			// remaining count and used as the picker maximum.
			final int loss_num = total_num - buy_num;
			final int state = bean.ORDER_STATE;

			// Renders the unit price in red inside grey brackets, followed by the order name in
			// dark grey.
			Spanned htlText = Html.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>" + price
					+ "</font><font color='#ff999999'>e券) </font>" + "<font color='#333333'>" + name
					+ " </font>");
			holder.duobao_record_gname.setText(htlText, TextView.BufferType.SPANNABLE);// 商品名称

			holder.goods_period2.setText("参与期号:" + order_id);// 参与期号:

			holder.duobao_record_num.setText(size + "");
			// Rows are recycled, so each branch sets the visibility of every section explicitly
			// and nothing carries over from a previous row.
			if (0 == state || 1 == state) {
				holder.duobao_record_owner.setVisibility(View.GONE);
				holder.duobao_record_openning.setVisibility(View.GONE);
				holder.goods_period.setVisibility(View.GONE);
				holder.goods_progress_bg.setVisibility(View.VISIBLE);
				holder.goods_progress_fg.setVisibility(View.VISIBLE);
				holder.goods_remain.setVisibility(View.VISIBLE);
				holder.goods_total.setVisibility(View.VISIBLE);

				// State 1 shows the opening panel and hides the add button; state 0 shows the add
				// button, which opens a popup for buying more shares.
				if (1 == state) {
					holder.duobao_record_openning.setVisibility(View.VISIBLE);
					holder.duobao_record_add.setVisibility(View.INVISIBLE);
					holder.duobao_record_line.setVisibility(View.INVISIBLE);
				} else {
					holder.duobao_record_openning.setVisibility(View.GONE);
					holder.duobao_record_add.setVisibility(View.VISIBLE);
					holder.duobao_record_line.setVisibility(View.VISIBLE);
					holder.duobao_record_add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The picker is limited to 1 through the remaining shares. When the
							// popup's event fires, the chosen count, order id, name and unit price
							// go into a PayBean for YYOrderEActivity, and the popup closes.
							final YYPopupWindow yp = new YYPopupWindow(getActivity());

							final NumberPicker goodDetailNumberPicker = yp.getGoodDetailNumberPicker();
							goodDetailNumberPicker.setMinValue(1);
							goodDetailNumberPicker.setMaxValue(total_num - buy_num);
							goodDetailNumberPicker.getCheckValue();

							yp.eventHandle(new Onclick() {
								@Override
								public void event() {
									NumberPicker goodDetailNumberPicker = yp
											.getGoodDetailNumberPicker();
									int count = goodDetailNumberPicker.getCheckValue();
									Intent order = new Intent(getActivity(), YYOrderEActivity.class);
									PayBean pay = new PayBean();
									pay.count = count;
									pay.order_id = order_id;
									pay.order_name = name;
									pay.unit_price = price;
									order.putExtra("paybean", pay);
									startActivity(order);
									yp.dismiss();
								};
							});
							yp.showAtLocation(animation_wrapper, Gravity.BOTTOM, 0, 0);
						}
					});
				}
				final int buyNum = bean.BUY_NUM;
				final int totalNum = bean.TOTAL_NUM;// 总需
				// Fraction bought; 30 of 120 gives 0.25. The float cast avoids integer division,
				// which would give 0 for any partly sold order.
				final float fd = (float) buyNum / totalNum;
				formatter.setMaximumIntegerDigits(3);
				formatter.setMaximumFractionDigits(0);
				formatter.format(fd);

				// The background's width is only known after layout, so the foreground width is
				// set in a global layout listener. A 400 px background with fd 0.25 gives a 100 px
				// foreground.
				ViewTreeObserver vto = holder.goods_progress_bg.getViewTreeObserver();
				final HolderView view = holder;
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {	
					@Override
					public void onGlobalLayout() {
						// Removing the listener first makes it run once per registration instead
						// of on every later layout pass.
						view.goods_progress_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						int width = view.goods_progress_bg.getWidth();
						int newWidth = (int) (width * fd);
						ViewGroup.LayoutParams layoutParams = view.goods_progress_fg.getLayoutParams();
						layoutParams.width = newWidth;
						view.goods_progress_fg.setLayoutParams(layoutParams);
					}
				});

				String losn = loss_num + "";
				Spanned lossNum = Html.fromHtml("<font color='#ff999999'>剩余 </font>"
						+ "<font color='blue'>" + losn + "</font>");
				holder.goods_remain.setText(lossNum);// 剩余
				holder.goods_total.setText("总需" + total_num);
			} else {
				holder.duobao_record_openning.setVisibility(View.VISIBLE);
				holder.goods_period.setVisibility(View.VISIBLE);
				holder.duobao_record_owner.setVisibility(View.VISIBLE);
				holder.duobao_record_openning.setVisibility(View.GONE);
				holder.goods_progress_bg.setVisibility(View.GONE);
				holder.goods_progress_fg.setVisibility(View.GONE);
				holder.goods_remain.setVisibility(View.GONE);
				holder.goods_total.setVisibility(View.GONE);
				holder.duobao_record_add.setVisibility(View.INVISIBLE);
				holder.duobao_record_line.setVisibility(View.INVISIBLE);
				holder.goods_period.setText("总需:" + total_num);
				// 中奖者信息
				String lottery_name = bean.LOTTERY_CUS_NAME;
				String lottery_ddid = bean.LOTTERY_DUODUO_ID;
				String lottery_code = bean.LOTTERY_CODE;
				holder.duobao_record_owner_name.setText(lottery_name);
				holder.duobao_record_owner_ddid.setText(lottery_ddid);
				holder.duobao_record_owner_code.setText(lottery_code);
			}

			// Opens MyCordEActivity with this row's share count, order id, unit price and name in
			// a CodeBean.
			holder.duobao_record_check_mycode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CodeBean bean = new CodeBean();
					bean.count = size;
					bean.order_id = order_id;
					bean.unit_price = price;
					bean.order_name = name;
					Intent intent = new Intent(getActivity(), MyCordEActivity.class);
					intent.putExtra("codebean", bean);
					startActivity(intent);
				}
			});
			
			
			// 点击条目的事件处理
			final HolderView view = holder;
			final String p = pic;

			// Tapping the row opens YiYuanProDirEActivity for this order id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(), YiYuanProDirEActivity.class);
					i.putExtra("orderId", order_id);
					startActivity(i);
				}
			});

			if (p != null)
				bitUtil.display(view.duobao_record_pic, p);
			return convertView;
		}

		/**
		 * Holds the child views of one row that were already looked up, so getView does not search
		 * for them again.
		 */
		public class HolderView {
			public ImageView duobao_record_pic;
			public TextView duobao_record_gname;
			public ImageView goods_progress_bg;
			public ImageView goods_progress_fg;
			public TextView goods_total;
			public TextView goods_remain;
			public TextView duobao_record_check_mycode;
			public LinearLayout duobao_record_owner;
			public TextView duobao_record_owner_num;
			public TextView duobao_record_owner_ddid;
			public TextView duobao_record_owner_code;
			public TextView duobao_record_owner_time;
			public TextView duobao_record_owner_name;
			public TextView goods_period;
			public TextView goods_period2;
			public LinearLayout duobao_record_openning;
			public Button duobao_record_add;
			public ImageView duobao_record_line;
			public TextView duobao_record_num;
		}
	}

	/**
	 * Sends one page request for the current type and curPage. Results come back only through
	 * handler1, so callers set connState beforehand and rely on the handler to clear it.
	 */
	public void initData1(String urlStr) {
		// Picks up an id saved to the preferences after this fragment first read them.
		if ("0".equals(duoduoId)) {
			duoduoId = sp.getString("DUODUO_ID", "0").trim();
		}
		// 网络异步请求
		String url = urlStr + "&duoduoId=" + duoduoId + "&type=" + type + "&page=" + curPage + "&perPage=" + pageNum;

		HttpUtils htp = new HttpUtils();
		// 10s中以内使用缓存
		htp.configCurrentHttpCacheExpiry(10000L);
		// 使用缓存大小为0
		htp.configHttpCacheSize(0);
		// Decodes the response body as GBK before it reaches onSuccess.
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String json = responseInfo.result;
				// JSON parsing runs on a new thread; the result is posted to handler1, so the list
				// and views are touched only on the handler's thread.
				new Thread() {
					@Override
					public void run() {
						Message message = handler1.obtainMessage();
						try {
							Gson gson = new Gson();
							YiYuanRecordList listEntity = gson.fromJson(json,
									YiYuanRecordList.class);
							// 200 carries the parsed list, which may be null, and 500 marks a
							// parse failure. The finally block sends the message in both cases;
							// with any other exception it goes out with the default what, which
							// handler1's default branch handles.
							message.what = 200;
							message.obj = listEntity;

						} catch (JsonSyntaxException e) {
							message.what = 500;
							e.printStackTrace();
						} finally {
							handler1.sendMessage(message);
						}
					};
				}.start();

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// 400 signals a network failure.
				Message message = handler1.obtainMessage();
				message.what = 400;
				handler1.sendMessage(message);
			}

		});
	}

	/**
	 * Shows a full-screen message with no spinner or retry icon; it is used when page 1 returns no
	 * data or unparseable data.
	 */
	private void stateTwo(String notice) {
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}

	private static int disHeight;

	// 处理异步消息
	Handler handler1 = new Handler() {
		// The only place that changes data1 and the paging counters after a request. Every branch
		// hides the footer, clears connState and closes the pull-to-refresh header.
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;

			switch (what) {
			case 200:
				layout_loading.setVisibility(View.GONE);
				YiYuanRecordList list = (YiYuanRecordList) msg.obj;
				String state = list == null ? null : list.STATE; // 后台返回状态
				String mess = list == null ? dataErr : list.MESSAGE;
				// "0002" is the only STATE treated as success. A null list or any other state
				// shows noData on page 1, and on later pages it shows the server MESSAGE as a
				// toast, or dataErr when the list is null.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter1.data.clear();
					}
					totalNum = list.TOTALNUM;
					tab.setTextContent(tabText + "(" + totalNum + ")", postion);
					adapter1.data.addAll(list.root);
					adapter1.notifyDataSetChanged();
					// curNum assumes every page was full: with 20 per page it is 40 after page 2,
					// even if fewer rows arrived.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						stateTwo(noData);
					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
					}
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete(); // PTR
				break;
			case 500:
				if (1 == curPage) {
					stateTwo(dataErr);
				} else if (getActivity() != null) {
					Toast.makeText(getActivity(), dataErr, Toast.LENGTH_SHORT).show();
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete(); // PTR
				break;
			case 400:
				// On page 1 the full-screen error with the retry icon appears; on later pages the
				// rows stay and only a toast is shown.
				if (1 == curPage) {
					layout_loading.setVisibility(View.VISIBLE);
					load_error_icon.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
					tv_loading.setText(errNet);
				} else {
					layout_loading.setVisibility(View.GONE);
					if (getActivity() != null) {
						Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
					}
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete(); // PTR
				break;
			default:
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete(); // PTR
				break;
			}
		};
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE // 控制foot和listview更新所滑到的行
				&& view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
			foot.setVisibility(View.VISIBLE);
			if (!connState) {
				connState = true;
				initData1("http://www.mall.example/mobile/new/yiyuan_e_mobile.jsp?action=getMyYiYuanE");
			}
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
			foot.setVisibility(View.VISIBLE);
			proView.setVisibility(View.GONE);
			proText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
