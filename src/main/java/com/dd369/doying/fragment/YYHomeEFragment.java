/*
 * Shows a paged list of group-buy products priced in e-coupons, fetched over HTTP and parsed with
 * Gson. firstInit, pull-to-refresh and scrolling to the end of the list all call initData1, which
 * builds the page URL from curPage and pageNum. initData1 parses the reply on a background thread
 * and posts a code (200, 400 or 500) to handler1, which updates the adapter and the loading
 * overlay on the main thread. The connState flag is set before each request and cleared in every
 * handler1 branch; refresh and scroll loads skip a new request while it is set. Each row opens a
 * detail screen, and its buy button checks login and VIP status before showing a quantity picker
 * that leads to the order screen.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.YYMainEActivity;
import com.dd369.doying.activity.YYOrderEActivity;
import com.dd369.doying.activity.YiYuanProDirEActivity;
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
 * Implements the scroll listener itself so that onScrollStateChanged can trigger loading of the
 * next page.
 */
public class YYHomeEFragment extends Fragment implements
		AbsListView.OnScrollListener {

	private String ddid = "";

	@ViewInject(R.id.animation_wrapper)
	private RelativeLayout animation_wrapper;

	@ViewInject(R.id.lv_joinList)
	private ListView lv_joinList;

	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	public BitmapUtils bitUtil;

	private View foot;
	private AVLoadingIndicatorView proView;
	private TextView proText;

	private LayoutInflater inflater;

	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;

	// 第一个标题参数的标记
	public static final String BUNDLE_FLAG = "title";
	private int mTitle = 0x0000006F;
	/**
	 * Handed to SJAdapter1 in initViews; handler1 then clears and appends rows through
	 * adapter1.data.
	 */
	private ArrayList<YiYuanBean> data1;

	private SharedPreferences sp;
	/**
	 * Set to true before each initData1 call and reset to false by every branch of handler1.
	 */
	boolean connState;// 此变量用来标记请求是否正在进行

	// 重新登录成功后重新获取ddid
	private String duoduoId = "";
	private final String type = "1";

	/**
	 * Paging state: totalNum is the server's total row count, curPage the next page to request
	 * starting at 1, and curNum the rows counted as loaded. For example, after page 2 with pageNum
	 * 20, curNum is 40 and curPage is 3.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	private int curNum = 0;

	/**
	 * Fallback texts that initResources replaces with string resources; being static, they are
	 * shared by every instance.
	 */
	public static String errNet = "erro";
	public static String load = "loading";
	public static String dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e券";
	private static int disHeight;

	// loading相关的
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.tv_loading)
	private TextView tv_loading;
	@ViewInject(R.id.load_error_icon)
	private ImageView load_error_icon;// 加载出错时的icon

	public YYHomeEFragment() {
		// Created here so that the adapter has a list to show before any fetch finishes.
		data1 = new ArrayList<YiYuanBean>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.fragment_yiyuan_list_ebi,
				container, false);
		// Must run before initViews, because it fills the @ViewInject fields that initViews and
		// firstInit use.
		ViewUtils.inject(this, view);
		bitUtil = new BitmapUtils(getActivity());
		// 判断用户登录
		sp = this.getActivity().getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);

		duoduoId = sp.getString("DUODUO_ID", "0").trim();
		// Runs before firstInit so that the overlay and error texts come from string resources.
		initResources();
		initViews();

		firstInit();
		return view;
	}

	/**
	 * Stores title in the arguments under BUNDLE_FLAG.
	 */
	public static YYHomeEFragment newInstance(int title) {
		final Bundle args = new Bundle();
		args.putInt(BUNDLE_FLAG, title);
		final YYHomeEFragment fragment = new YYHomeEFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void initResources() {
		errNet = this.getResources().getString(R.string.errnet);
		load = this.getResources().getString(R.string.loading);
		dataErr = this.getResources().getString(R.string.data_err);
		noData = this.getResources().getString(R.string.data_no);
		ebi = this.getResources().getString(R.string.ebi);
		// 获取屏幕高度
		DisplayMetrics metric = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		int widthPixels = metric.widthPixels; // 屏幕宽度（像素）
		disHeight = metric.heightPixels; // 屏幕高度（像素）
		float density = metric.density; // 屏幕密度（0.75/1.0/1.5）
		int densityDpi = metric.densityDpi; // 屏幕密度DPI（120 / 160 / 240）

	}

	// 初始化控件
	private void initViews() {
		inflater = LayoutInflater.from(getActivity());

		// 下拉刷新的实现
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, refresh starts when the user releases after pulling 1.2 times
		// the header height; the header stays visible until refreshComplete is called.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Lets a pull start only when the list content cannot scroll further up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// If a request is already running, the pull is ignored, and the header closes when
				// that request's handler1 branch calls refreshComplete.
				if (!connState) {
					if (!(Utils.ischeckConnection(getActivity()))) {
						Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT)
								.show();
						// No request is sent here, so nothing reaches handler1; the header must be
						// closed at this point.
						mPtrFrame.refreshComplete();
					} else {
						// The overlay is shown only while curPage is still 1, that is, before any
						// page has loaded.
						if (1 == curPage) {
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.GONE);
							iv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(load);
						}
						connState = true;
						// pageInit sets curPage back to 1, so handler1 replaces the old rows only
						// when the reply arrives; until then the list keeps showing them.
						pageInit();
						stateOne();
						initData1("http://www.mall.example/mobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList&shopId="
								+ YYMainEActivity.bsjBean.SHOP_ID);
					}
				}

			}
		});

		// 一定要放在setAdapter之前，因为在使用setAdapter时，不能再往里面添加view了
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		lv_joinList.addFooterView(foot);
		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);

		// 底部栏不需显示
		sanji_buttom_linear.setVisibility(View.GONE);
		lv_joinList.setOnScrollListener(this);
		// The error icon acts as a retry button that repeats the first load.
		load_error_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				firstInit();

			}
		});
	}

	// 第一次加载时的初始化
	public void firstInit() {

		// The footer is hidden because the overlay shows the progress of the first load.
		foot.setVisibility(View.GONE);
		// When offline, the overlay shows the error icon and errNet text, and nothing is sent.
		if (!(Utils.ischeckConnection(getActivity()))) {
			load_error_icon.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(errNet);

			connState = false;
		} else {
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(load);
			connState = true;
			initData1("http://www.mall.example/mobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList&shopId="
					+ YYMainEActivity.bsjBean.SHOP_ID);
		}

	}

	// 定义状态1
	private void stateOne() {
		// Puts the footer back into spinner mode, undoing the end-of-list text that
		// onScrollStateChanged may have set.
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);

		}
	}

	// 初始化或刷新时分页所要初始化的参数
	private void pageInit() {

		// pageNum is not reset, so every page keeps asking for 20 rows.
		totalNum = 0;
		curPage = 1;

		curNum = 0;
	}

	/**
	 * 一元购适配器
	 * 
	 */
	private SJAdapter1 adapter1;

	public class SJAdapter1 extends BaseAdapter<YiYuanBean> {
		/**
		 * One formatter is shared by all rows; getView sets its digit limits again before each
		 * use.
		 */
		NumberFormat formatter = NumberFormat.getPercentInstance();

		public SJAdapter1(List<YiYuanBean> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final String name;
			final int price;
			final String orderId;

			HolderView holder;

			// Holder pattern: a new row is inflated once and its views are cached in the tag.
			// Recycled rows reuse those views, so every view must be set again on each call.
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_square_goods_item, null);

				holder.goods_img = (ImageView) convertView
						.findViewById(R.id.goods_img);
				holder.goods_name = (TextView) convertView
						.findViewById(R.id.goods_name);
				holder.goods_total = (TextView) convertView
						.findViewById(R.id.goods_total);
				holder.goods_progress_bg = (ImageView) convertView
						.findViewById(R.id.goods_progress_bg);
				holder.goods_progress = (ImageView) convertView
						.findViewById(R.id.goods_progress);
				holder.goods_add_cart = (Button) convertView
						.findViewById(R.id.goods_add_cart);

				convertView.setTag(holder);

			} else {
				holder = (HolderView) convertView.getTag();
			}

			final YiYuanBean bean = data.get(position);
			name = bean.ORDER_NAME + "";
			price = bean.UNIT_PRICE;
			orderId = bean.ORDER_ID;
			ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST;
			String pic = "";
			if (list.size() > 0) {
				pic = list.get(0).PIC;
				if (pic != null && !pic.startsWith("http://www")) {
					pic = "http://www.mall.example" + pic;
				}
			}

			// Builds a styled label: grey bracket text, the unit price in red, then the name in
			// dark grey.
			Spanned htlText = Html
					.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>"
							+ price
							+ "</font><font color='#ff999999'>e券) </font><font color='#333333'>"
							+ name + " </font>");
			holder.goods_name.setText(htlText, BufferType.SPANNABLE);
			final int buyNum = bean.BUY_NUM;
			final int totalNum = bean.TOTAL_NUM;
			// Float division of the two counts; for example, 30 bought of 120 gives 0.25.
			final float ratio = (float) buyNum / totalNum;
			// Up to three integer digits and no fraction, so 0.25 becomes "25%" and 0.256 rounds
			// to "26%".
			formatter.setMaximumIntegerDigits(3);
			formatter.setMaximumFractionDigits(0);
			final String percent = formatter.format(ratio);
			holder.goods_total.setText(percent);

			// 布局完成后按比例设置进度条宽度
			ViewTreeObserver vto = holder.goods_progress_bg
					.getViewTreeObserver();
			final HolderView view = holder;
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					// The listener removes itself first so it runs once; each getView call
					// registers a new one.
					view.goods_progress_bg.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
					int width = view.goods_progress_bg.getWidth();
					int newWidth = (int) (width * ratio);
					LayoutParams layoutParams = view.goods_progress
							.getLayoutParams();
					layoutParams.width = newWidth;
					view.goods_progress.setLayoutParams(layoutParams);

				}
			});

			holder.goods_add_cart.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					// Login data is read at click time, so a login made in LoginActivity takes
					// effect without reloading the list.
					SharedPreferences sp = getActivity()
							.getSharedPreferences("loginInfo",
									Context.MODE_PRIVATE);
					String username = sp.getString("CUSTOMER_ID", "");
					String state = sp.getString("STATE", "");
					String ddid = sp.getString("DUODUO_ID", "0");
					// The user counts as not logged in when there is no customer id or STATE is
					// not "0002". LoginActivity is then started for a result, which
					// onActivityResult handles.
					if ("".equals(username) || !"0002".equals(state)) {
						// 跳转到登陆界面
						Intent it = new Intent(getActivity(),
								LoginActivity.class);
						startActivityForResult(it, 11001);

					} else {
						//vip用户可以参加
						if(!"0".equals(ddid)){
							final YYPopupWindow yp = new YYPopupWindow(getActivity());
							NumberPicker goodDetailNumberPicker = yp
									.getGoodDetailNumberPicker();
							goodDetailNumberPicker.setMinValue(1);
							// The range is 1 to the remaining shares; for example, 120 total with
							// 30 bought allows 1 to 90.
							goodDetailNumberPicker.setMaxValue(totalNum - buyNum);
							goodDetailNumberPicker.getCheckValue();
							// On confirm, reads the chosen count and packs it with this row's id,
							// name and price into a PayBean. It then opens the order screen and
							// dismisses the popup.
							yp.eventHandle(new Onclick() {
								public void event() {
									NumberPicker goodDetailNumberPicker = yp
											.getGoodDetailNumberPicker();
									int count = goodDetailNumberPicker.getCheckValue();
									Intent order = new Intent(getActivity(),
											YYOrderEActivity.class);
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

							yp.showAtLocation(animation_wrapper, Gravity.BOTTOM, 0, 0);
						}else{
							Toast.makeText(getActivity(), "限VIP用户参与", Toast.LENGTH_SHORT).show();
						}
						
					}
				}
			});

			// Tapping anywhere else on the row opens the product detail screen for this orderId.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),
							YiYuanProDirEActivity.class);
					i.putExtra("orderId", orderId);
					startActivity(i);
				}
			});

			// xutils
			if (pic != null) {
				bitUtil.display(holder.goods_img, pic);
			}

			return convertView;
		}

		public class HolderView {

			public ImageView goods_img;
			public TextView goods_name;
			public TextView goods_total;
			public ImageView goods_progress_bg, goods_progress;
			public Button goods_add_cart;

		}

	}

	// 从网络分页查询数据
	public void initData1(String urlStr) {
		// Re-reads the id while it still holds the default, picking up a login made after the view
		// was created.
		if ("0".equals(duoduoId)) {
			duoduoId = sp.getString("DUODUO_ID", "0").trim();
		}
		// Page parameters come from the paging fields; for example, curPage 2 with pageNum 20
		// appends "&type=1&page=2&perPage=20".
		String url = urlStr + "&type=1" + "&page=" + curPage + "&perPage="
				+ pageNum;

		HttpUtils htp = new HttpUtils();
		// Cached replies expire after 10000 ms and the cache size is 0, so each load goes to the
		// network. Replies are decoded as GBK.
		htp.configCurrentHttpCacheExpiry(10000);
		htp.configHttpCacheSize(0);// 不缓存
		htp.configResponseTextCharset("GBK");
		htp.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A network failure is posted as 400 so that handler1 can reset connState
						// and the UI.
						Message message = handler1.obtainMessage();
						message.what = 400;
						handler1.sendMessage(message);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String responseText = responseInfo.result;

						// Gson parsing runs off the main thread, and the result goes through
						// handler1 so that views are touched only on the main thread.
						new Thread() {
							@Override
							public void run() {
								String responseTex = responseText;
								Message message = handler1.obtainMessage();
								try {
									Gson gson = new Gson();
									YiYuanList root = gson.fromJson(
											responseTex, YiYuanList.class);
									// A null parse result or a JsonSyntaxException both become
									// 500; the finally block makes sure a message is always sent.
									message.what = null == root ? 500 : 200;
									message.obj = root;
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

	// 定义状态二
	private void stateTwo(String notice) {
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}

	// 处理请求结果：200成功，400网络错误，500数据错误
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			switch (what) {
				case 200:
					layout_loading.setVisibility(View.GONE);
					YiYuanList list = (YiYuanList) msg.obj;
					String state = list.STATE;
					String mess = list.MESSAGE;
					// On STATE "0002", page 1 clears the old rows so that a refresh replaces them.
					// curNum counts a full page even if fewer rows came back: page 3 with 5 rows
					// still gives curNum 60, which is then compared with totalNum.
					if ("0002".equals(state)) {
						if (1 == curPage) {
							adapter1.data.clear();
						}
	
						totalNum = list.TOTALNUM;
						adapter1.data.addAll(list.root);
						adapter1.notifyDataSetChanged();
						curNum = pageNum * curPage;
						curPage++;
					} else {
						// A non-success reply on page 1 shows the no-data overlay; on later pages
						// the server's message is shown as a toast instead.
						if (1 == curPage) {
							stateTwo(noData);
						} else {
							Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT)
									.show();
						}
					}
	
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();

				break;
				case 400:
					// On page 1 the overlay shows the error icon, which the user can tap to retry
					// through firstInit.
					if (1 == curPage) {// 第一次进入时，刷新时出错
						layout_loading.setVisibility(View.VISIBLE);
						load_error_icon.setVisibility(View.VISIBLE);
						iv_loading.setVisibility(View.GONE);
						tv_loading.setText(errNet);
					} else {
						layout_loading.setVisibility(View.GONE);
						if (null != getActivity()) {
							Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT)
									.show();
						}
					}
	
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
	
				break;
				case 500:
					if (1 == curPage) {// 第一次进入时，刷新时出错
						stateTwo(dataErr);
					} else {
						Toast.makeText(getActivity(), dataErr,
								Toast.LENGTH_SHORT).show();
					}
	
					foot.setVisibility(View.GONE);
					connState = false;
					mPtrFrame.refreshComplete();
	
					break;

			default:
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
			}
		}

	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// When scrolling stops at the last position (the footer) and curNum is below totalNum, the
		// next page is requested. connState prevents a second request while one is running.
		if (scrollState == SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& (curNum < totalNum)) {

				foot.setVisibility(View.VISIBLE);

				if (!connState) {
					connState = true;
					initData1("http://www.mall.example/mobile/new/yiyuan_e_mobile.jsp?action=getYiYuanEProductList&shopId="
							+ YYMainEActivity.bsjBean.SHOP_ID);
				}
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& (curNum >= totalNum) && (curNum > 0)) {

				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows a toast when the launched screen returns result code 2.
		if(resultCode == 2){
			Toast.makeText(getActivity(), "赶紧下单吧", Toast.LENGTH_SHORT).show();
		}
	}
}
