/*
 * Builds a shop home screen inside a scroll view: an image banner, a category grid and a paged
 * grid of recommended products with two synchronised ordering bars. Banner, brand and
 * recommendation requests go through xUtils HttpUtils. Their callbacks post the raw body to one
 * Handler each, and the handler parses it with Gson and updates lists and views; categories come
 * through OkGo instead. The flags lunbo, pinpai and live mark loads in flight, and each handler
 * stops the pull-to-refresh spinner only when all three are clear. Paging relies on page, allNum
 * and likeSeq, so only the newest recommendation reply is applied. onCreate must build the HTTP
 * clients, and initView must add the recommendation block before any request is sent; onCreateView
 * does these in that order.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.AWebViewActivity;
import com.dd369.doying.activity.ErWeiMaActivity;
import com.dd369.doying.activity.JinXunActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.ScspActivity_new;
import com.dd369.doying.activity.SearchActivity;
import com.dd369.doying.activity.ShopFlActivity;
import com.dd369.doying.activity.ShopSearchActivity;
import com.dd369.doying.activity.ZSWebViewActivity;
import com.dd369.doying.activity.ZixunListActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.AssortmentAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CateBean;
import com.dd369.doying.domain.EBQListShopinfo;
import com.dd369.doying.domain.EBQShopinfo;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.dd369.doying.domain.LunboInfo;
import com.dd369.doying.domain.LunboListInfo;
import com.dd369.doying.domain.OrderByInfo;
import com.dd369.doying.domain.PinPaiInfo;
import com.dd369.doying.domain.PinPaiList;
import com.dd369.doying.domain.SCShopinfo;
import com.dd369.doying.imageloader.GlideImageLoader1;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.BackPopupWindow;
import com.dd369.doying.ui.BorderScrollView;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.OnBorderListener;
import com.dd369.doying.ui.ScrollViewListener1;
import com.dd369.doying.ui.ShopOrderView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okgo.OkGo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Acts as the refresh listener of the swipe layout and as the scroll listener of the
 * BorderScrollView; both are registered in onCreateView.
 */
public class BuyFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ScrollViewListener1 {

	private BorderScrollView buy_scrollview;
	private FrameLayout fl_root;
	private LinearLayout buy_linearlayout, ss_quanju;
	/**
	 * sov_hear sits inside the content and appears with the first page of recommendations.
	 * sov_hide is shown by onScrollChanged once sov_hear reaches fl_root's top. Each bar's click
	 * handler copies the choice to the other through synfun.
	 */
	private ShopOrderView sov_hear, sov_hide;

	private LinearLayout linear_title_new_fx;

	// 顶部标题栏
	private RelativeLayout rl_title_eq;
	private ImageButton img_but_search;
	private Banner banner_ban;
	/**
	 * Read from the BUNDLE_FLAG argument in onCreate; only the value "1" shows the title bar and
	 * search button.
	 */
	private String isshowtitle;
	private TextView tv_name;
	public static final String BUNDLE_FLAG = "title";
	/**
	 * Loads the brand and recommendation images; created in onCreate from the host activity.
	 */
	private BitmapUtils bit;
	/**
	 * All three clients are configured in onCreate with the same cache expiry and GBK response
	 * decoding.
	 */
	HttpUtils httplb;// 获取轮播图
	// 品牌直达
	HttpUtils httppin;
	// 猜你喜欢
	HttpUtils httpplike;
	// 下拉刷新
	private SwipeRefreshLayout reflush;
	// 屏幕宽高
	int sw, sh;
	WindowManager windowManager;
	private ProgressBar pb_load;
	// 返回顶部
	private FloatingActionButton fab_up_slide;

	// 存放轮播图的数据的Arraylist
	private ArrayList<LunboInfo> luninfo = new ArrayList<LunboInfo>();

	// 品牌直达
	private ArrayList<PinPaiInfo> pinPai = new ArrayList<PinPaiInfo>();
	private ArrayList<SCShopinfo> sclist = new ArrayList<SCShopinfo>();
	// e币商城中猜你喜欢所需要的数据
	private ArrayList<EBQShopinfo> eblist = new ArrayList<EBQShopinfo>();
	private AtomicInteger what = new AtomicInteger(4000);
	// switch轮播图
	private ImageView[] imageViews = null;
	/**
	 * Rebuilt on each successful banner reply, in the same order as luninfo, because the banner
	 * click handler uses the clicked position as an index into luninfo.
	 */
	private List<String> imageUrls = new ArrayList<String>();
	private ImageView imageView = null;
	/**
	 * In-flight flags for banner, brand and recommendation loads. Each handler clears its own flag
	 * and stops the refresh spinner once all three are false, and onRefresh refuses to start while
	 * any is true.
	 */
	private boolean lunbo = true;
	private boolean pinpai = false;
	/**
	 * Also gates paging: onBottom only requests another page while live is false.
	 */
	private boolean live = true;
	private MyGridView buy_pinpai_gridview;
	// 猜你喜欢列表
	private MyGridView buy_like_gridview;
	// 初始化数据
	private int perPage = 20;
	/**
	 * Next page to request. like() puts it in the URL, the handler advances it only after a
	 * successful reply, and refresh or reordering resets it to 1.
	 */
	private int page = 1;
	// 品牌直达布局
	private View pinpaiZhuanqu = null;
	// 猜你喜欢布局
	private View like = null;
	/**
	 * Total from the last TOTALNUM. Because it starts at 0, an onBottom before any reply takes the
	 * end-of-list branch.
	 */
	private int allNum = 0;
	private boolean loaddata = false;
	/**
	 * Scroll offset applied when a first page arrives; only the two ordering click handlers change
	 * it, so a later refresh reuses the last value.
	 */
	private int y = 0;
	private LayoutInflater layinl;

	private BackPopupWindow menuWindow;

	/**
	 * 是否是第一次滑动到猜你喜欢
	 */
	private boolean isfist = true;
	/**
	 * Current sort choice; while null, like() sends an empty order parameter.
	 */
	private OrderByInfo orderByInfo;
	/**
	 * Window y of fl_root, measured once after layout by the runnable posted in onCreateView; 0
	 * until that runs.
	 */
	private int viewY;
	// 首页分类列表
	private MyGridView gv_fl_list;

	private LinearLayout ll_fl_conn;

	// 标题栏入口点击
	private View.OnClickListener titleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Maps each of the four entry views wired in onCreateView to the activity it opens;
			// any other id does nothing.
			int id = v.getId();
			switch (id) {
			case R.id.buy_fl: {
				Intent scsp = new Intent(getActivity(), ScspActivity_new.class);
				startActivity(scsp);
				break;
			}
			case R.id.buy_business: {
				Intent business = new Intent(getActivity(), ZSWebViewActivity.class);
				startActivity(business);
				break;
			}
			case R.id.buy_tj: {
				Intent tj = new Intent(getActivity(), JinXunActivity.class);
				startActivity(tj);
				break;
			}
			case R.id.buy_zixun: {
				Intent zixun = new Intent(getActivity(), ZixunListActivity.class);
				startActivity(zixun);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * 返回一个实例化的整个fragment的对象
	 */
	public static BuyFragment newInstance(String name) {
		// The name travels under BUNDLE_FLAG in the arguments bundle, which onCreate reads back
		// and which the platform keeps when the fragment is recreated.
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_FLAG, name);
		BuyFragment mf1 = new BuyFragment();
		mf1.setArguments(bundle);
		return mf1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments isshowtitle stays null, and the title bar is hidden.
		if (bundle != null) {
			isshowtitle = bundle.getString(BUNDLE_FLAG);
		}
		bit = new BitmapUtils(getActivity());

		// 获取图片轮播的
		httplb = new HttpUtils();
		// Expiry is in milliseconds, so 1000 * 10 is 10 seconds; the same values are used for the
		// other two clients.
		httplb.configCurrentHttpCacheExpiry(1000 * 10);
		httplb.configResponseTextCharset("GBK");
		// 品牌直达
		httppin = new HttpUtils();
		httppin.configCurrentHttpCacheExpiry(1000 * 10);
		httppin.configResponseTextCharset("GBK");
		// 猜你喜欢
		httpplike = new HttpUtils();
		httpplike.configCurrentHttpCacheExpiry(1000 * 10);
		httpplike.configResponseTextCharset("GBK");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flagment_buy, container, false);
		buy_scrollview = (BorderScrollView) view.findViewById(R.id.buy_scrollview);
		buy_linearlayout = (LinearLayout) view.findViewById(R.id.buy_linearlayout);
		ss_quanju = (LinearLayout) view.findViewById(R.id.ss_quanju);
		linear_title_new_fx = (LinearLayout) view.findViewById(R.id.linear_title_new_fx);

		reflush = (SwipeRefreshLayout) view.findViewById(R.id.buy_swipe_container);

		sov_hear = (ShopOrderView) view.findViewById(R.id.sov_hear);
		sov_hide = (ShopOrderView) view.findViewById(R.id.sov_hide);

		pb_load = (ProgressBar) view.findViewById(R.id.pb_load);
		fl_root = (FrameLayout) view.findViewById(R.id.fl_root);
		gv_fl_list = (MyGridView) view.findViewById(R.id.gv_fl_list);

		ll_fl_conn = (LinearLayout) view.findViewById(R.id.ll_fl_conn);
		view.findViewById(R.id.buy_fl).setOnClickListener(titleListener);
		view.findViewById(R.id.buy_business).setOnClickListener(titleListener);
		view.findViewById(R.id.buy_tj).setOnClickListener(titleListener);
		view.findViewById(R.id.buy_zixun).setOnClickListener(titleListener);

		// 标题栏与轮播
		rl_title_eq = (RelativeLayout) view.findViewById(R.id.rl_title_eq);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		banner_ban = (Banner) view.findViewById(R.id.banner_ban);
		// Banner height is 40% of MyApplication.width, truncated to int; for example a width of
		// 1080 gives 432 px.
		banner_ban.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (MyApplication.width * 0.4)));

		fab_up_slide = (FloatingActionButton) view.findViewById(R.id.fab_up_slide);
		img_but_search = (ImageButton) view.findViewById(R.id.imgb_top_search);
		// Starts hidden; onScrollChanged shows it once the scroll offset passes
		// MyApplication.height.
		fab_up_slide.hide();
		// Calling equals on the literal also covers a null isshowtitle, which takes the hidden
		// branch.
		if ("1".equals(isshowtitle)) {
			// 显示标题栏
			rl_title_eq.setVisibility(View.VISIBLE);
			img_but_search.setVisibility(View.VISIBLE);
			tv_name.setText(R.string.tab_main_ebishangcheng);

			img_but_search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button is disabled only for the duration of the startActivity call and
					// is enabled again right after.
					img_but_search.setEnabled(false);
					Intent inte = new Intent(getActivity(), ShopSearchActivity.class);
					startActivity(inte);
					img_but_search.setEnabled(true);
				}
			});
		} else {
			rl_title_eq.setVisibility(View.GONE);
		}

		// initView below needs this inflater. initView has to run before any recommendation reply,
		// since the handler shows the like view it inflates.
		layinl = this.getActivity().getLayoutInflater();
		reflush.setOnRefreshListener(this);
		// Four colours alternate in the spinner: red, blue, red, blue.
		reflush.setColorScheme(android.R.color.holo_red_light, android.R.color.holo_blue_bright,
				android.R.color.holo_red_light, android.R.color.holo_blue_bright);
		// 记录手机的宽、高
		windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// sw is used by the brand adapter to size logo cells.
		sw = windowManager.getDefaultDisplay().getWidth();
		sh = windowManager.getDefaultDisplay().getHeight();

		// Both ordering bars start hidden; the handler shows sov_hear with the first page of
		// recommendations.
		sov_hide.setVisibility(View.GONE);
		sov_hear.setVisibility(View.GONE);
		initView();
		buy_scrollview.smoothScrollTo(0, 0);
		// When offline, all three flags are cleared so that a later pull-to-refresh passes the
		// in-flight check in onRefresh.
		if (!Utils.ischeckConnection(getActivity())) {
			lunbo = false;
			pinpai = false;
			live = false;
			ToastUtil.toastshow1(getActivity(), "网络连接不到,下拉重试");
		} else {
			// 获取轮播图 猜你喜欢 分类
			lb();// 加载轮播图
			// lunbo and live were initialised true, so these loads already count as in flight;
			// like() sets live again and assigns the first sequence number.
			like();// 加载猜你喜欢
			// The category request is tracked by none of the three flags, so it never holds the
			// refresh spinner.
			getFl();
		}
		buy_scrollview.setScrollViewListener1(this);
		ss_quanju.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ss_quanju.setEnabled(false);
				Intent i = new Intent(getActivity(), SearchActivity.class);
				startActivity(i);
				ss_quanju.setEnabled(true);
			}
		});

		linear_title_new_fx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				linear_title_new_fx.setEnabled(false);

				if (!Utils.ischeckConnection(getActivity())) {
					ToastUtil.toastshow1(getActivity(), "网络异常,请检查");
					linear_title_new_fx.setEnabled(true);
				} else {
					// Login is judged from two keys in the "loginInfo" preferences; if either is
					// missing or empty, the user is sent to log in.
					SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",
							Context.MODE_PRIVATE);
					String cid = sp.getString("CUSTOMER_ID", "");
					String state = sp.getString("STATE", "");
					if (cid == null || "".equals(cid) || state == null || "".equals(state)) {
						// 请登录
						Intent login = new Intent(getActivity(), LoginActivity.class);
						// Request code 101 is matched in onActivityResult, which opens the QR page
						// when the result code is 2.
						startActivityForResult(login, 101);
						linear_title_new_fx.setEnabled(true);
					} else {
						// 已登录，打开二维码页
						Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
						startActivity(i);
						linear_title_new_fx.setEnabled(true);
					}
				}

			}
		});

		buy_scrollview.setOnBorderListener(new OnBorderListener() {

			@Override
			public void onBottom() {
				// No paging while a pull-to-refresh is running.
				if (!reflush.isRefreshing()) {
					// Uses a fixed 20 per page, matching perPage=20 in the like() URL. For
					// example, after two successful pages page is 3 and (3-1)*20 = 40: with
					// TOTALNUM 35 paging stops, with TOTALNUM 50 a third page is requested.
					if (((page - 1) * 20) >= allNum) {

						if (isfist) {
							isfist = false;
						}
						ToastUtil.toastshow(getActivity(), "推荐完啦");
					} else {
						// Only when no recommendation request is in flight; like() marks a new one
						// in flight by setting live.
						if (!live) {

							ToastUtil.toastshow(getActivity(), "正在加载");
							// 获取猜你喜欢的产品
							like();
						}
					}
				}

			}
		});

		sov_hear.setOrderByClick(new ShopOrderView.OrderByClick() {

			@Override
			public void orderby(OrderByInfo info) {
				// 控件在窗口中的位置
				int[] viewLocation = new int[2];
				sov_hear.getLocationInWindow(viewLocation);
				int left = viewLocation[0];
				int tempy = viewLocation[1];

				// y becomes the scroll offset that brings sov_hear up to fl_root's window y: its
				// top within its parent, minus its current window y, plus viewY. Example: top
				// 1200, window y 500 and viewY 100 give 800.
				y = sov_hear.getTop() - tempy + viewY;

				orderByInfo = info;
				// Mirrors the choice on the pinned bar so both show the same sort.
				sov_hide.synfun(orderByInfo);
				oderbyFun();

			}
		});

		sov_hide.setOrderByClick(new ShopOrderView.OrderByClick() {

			@Override
			public void orderby(OrderByInfo info) {
				// sov_hide is only visible once sov_hear has reached fl_root's top, so the target
				// is simply sov_hear's top.
				y = sov_hear.getTop();
				orderByInfo = info;
				sov_hear.synfun(orderByInfo);
				oderbyFun();
			}
		});
		// 返回顶部
		fab_up_slide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the button at once; onScrollChanged shows it again if the scroll is still
				// past the threshold.
				fab_up_slide.hide();
				buy_scrollview.smoothScrollTo(0, 0);
			}
		});

		// 获取顶部布局在窗口中的纵坐标
		fl_root.post(new Runnable() {

			@Override
			public void run() {
				// Posting delays this until fl_root has been laid out, so getLocationInWindow
				// returns a real position.
				int[] viewLocation = new int[2];
				fl_root.getLocationInWindow(viewLocation);
				int left = viewLocation[0];
				viewY = viewLocation[1];
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Banner autoplay runs while the fragment is resumed and is stopped again in onPause.
		banner_ban.startAutoPlay();
	}

	@Override
	public void onPause() {
		super.onPause();

		banner_ban.stopAutoPlay();
	}

	private void initView() {
		// Inflated without a parent, appended to buy_linearlayout and kept hidden until a
		// successful recommendation reply.
		like = layinl.inflate(R.layout.activity_buy_like, null);
		buy_like_gridview = (MyGridView) like.findViewById(R.id.buy_like_gridview);
		like.setVisibility(View.GONE);
		buy_linearlayout.addView(like);
		// The adapter reads the eblist field on every call, so the handler can swap in a new list
		// object and only needs notifyDataSetChanged.
		buy_like_gridview.setAdapter(likeAdapter);

		buy_like_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position indexes eblist directly, as the adapter's getItem does.
				EBQShopinfo info = eblist.get(position);
				String proId = info.ID;

				Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
				i.putExtra("productId", proId);
				startActivity(i);
			}
		});
	}

	// 获取轮播图页数据
	private void lb() {
		// The callback posts the body to handl3 as what 200, or what 400 on failure, so parsing
		// and view changes happen in the handler.
		httplb.send(HttpRequest.HttpMethod.GET,
				"http://www.mall-host.example/mobileapp/new/product_index_mobile.jsp?action=index_ad",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String lbData = responseInfo.result;
						Message msg = handl3.obtainMessage(200, lbData);
						handl3.sendMessage(msg);

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message msg1 = handl3.obtainMessage(400);
						handl3.sendMessage(msg1);
					}
				});
	}

	// 处理轮播图页数据
	private Handler handl3 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			int code = msg.what;
			if (code == 200) {
				try {
					String lbData = (String) msg.obj;
					Gson gson = new Gson();
					LunboListInfo listInfo = gson.fromJson(lbData.toString(), LunboListInfo.class);
					// STATE and MESSAGE are trimmed here, so a reply without either field throws
					// and ends in the catch below.
					String state = listInfo.STATE.trim();
					String message = listInfo.MESSAGE.trim();
					// Only state "0002" replaces the banner images; any other state leaves the
					// current ones.
					if ("0002".equals(state)) {
						imageUrls.clear();
						luninfo = listInfo.root;
						int len = luninfo.size();
						for (int i = 0; i < len; i++) {

							LunboInfo info = luninfo.get(i);
							String postion = info.POSITION;
							String picUrl = info.PIC_URL.trim();
							String url1 = "";
							url1 += picUrl;
							// Relative picture paths get the host prepended. A full address is
							// used as is.
							if (!url1.startsWith("http://") && !url1.startsWith("https://")) {
								// Example: "/img/a.jpg" becomes the shop host followed by
								// "/img/a.jpg".
								url1 = "http://www.mall-host.example" + url1;
							}
							imageUrls.add(url1);
						}
						// Images, loader and click listener are set together, and start() rebuilds
						// the banner with them.
						banner_ban.setImages(imageUrls).setImageLoader(new GlideImageLoader1())
								.setOnBannerListener(new OnBannerListener() {

									@Override
									public void OnBannerClick(int position) {
										// position indexes luninfo, which is in the same order as
										// imageUrls.
										LunboInfo lbf = luninfo.get(position);

										// A null or blank PID, or an ADS_HTML that is null, empty
										// or the text "null", makes the click do nothing. PID "0"
										// opens ADS_HTML in the web view titled with INTRO; any
										// other PID is used as a product id.
										String pID = lbf.PID == null ? null : lbf.PID.trim();
										String htl = lbf.ADS_HTML;

										if (pID != null && !"".equals(pID) && htl != null && !"".equals(htl)
												&& !"null".equals(htl)) {
											if ("0".equals(pID)) {

												if (htl != null && !"".equals(htl) && !"null".equals(htl)) {
													Intent i = new Intent(getActivity(), AWebViewActivity.class);
													i.putExtra("urlData", lbf.ADS_HTML);
													i.putExtra("name", lbf.INTRO);
													getActivity().startActivity(i);
												}
											} else {
												Intent i = new Intent(getActivity(), ProductDetailsActivity.class);
												i.putExtra("productId", pID);
												getActivity().startActivity(i);
											}
										}
									}
								}).start();
					}
					lunbo = false;
					if (!lunbo && !pinpai && !live) {
						reflush.setRefreshing(false);
					}
				} catch (Exception e) {
					lunbo = false;
					if (!lunbo && !pinpai && !live) {
						reflush.setRefreshing(false);
					}
				}
			} else if (code == 400) {
				lunbo = false;
				if (!lunbo && !pinpai && !live) {
					reflush.setRefreshing(false);
				}
			}
			// Runs after every branch, including unknown message codes, so lunbo never stays set
			// after a banner message.
			lunbo = false;
			if (!lunbo && !pinpai && !live) {
				reflush.setRefreshing(false);
			}
		}
	};

	@Override
	public void onScrollChanged(BorderScrollView scrollView, int x, int y, int oldx, int oldy) {

		// 控件在窗口中的位置
		int[] viewLocation = new int[2];
		sov_hear.getLocationInWindow(viewLocation);
		int left = viewLocation[0];
		// sov_hear's window y is compared with fl_root's window y; once sov_hear reaches or passes
		// fl_root's top, the pinned sov_hide copy is shown.
		int sov_hearY = viewLocation[1];

		// Here y is the scroll offset parameter, which shadows the field y. The back-to-top button
		// shows only beyond one MyApplication.height of scrolling.
		if (y > MyApplication.height) {
			fab_up_slide.show();
		} else {
			fab_up_slide.hide();
		}

		if (viewY >= sov_hearY) {
			sov_hide.setVisibility(View.VISIBLE);
		} else {
			sov_hide.setVisibility(View.GONE);
		}
	}

	// 获取品牌直达区的数据
	private void pinpai() {
		// The callback posts to handle1: what 200 with the body, 500 if reading it throws, 400 on
		// failure.
		httppin.send(HttpRequest.HttpMethod.GET,
				"http://www.mall-host.example/mobileapp/new/product_index_mobile.jsp?action=index_lg",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String pin = responseInfo.result;
							Message msg = handle1.obtainMessage(200, pin);
							handle1.sendMessage(msg);
						} catch (Exception e) {
							Message msg1 = handle1.obtainMessage(500);
							handle1.sendMessage(msg1);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Message msg2 = handle1.obtainMessage(400);
						handle1.sendMessage(msg2);
					}
				});
	}

	// 获取品牌直达的数据
	private Handler handle1 = new Handler() {

		public void handleMessage(android.os.Message msg) {

			int flg = msg.what;
			if (flg == 200) {
				try {

					String pin = (String) msg.obj;
					Gson gson = new Gson();
					PinPaiList list = gson.fromJson(pin, PinPaiList.class);
					String state = list.STATE;
					if ("0002".equals(state)) {
						pinpaiZhuanqu.setVisibility(View.VISIBLE);
						// pinPai is replaced by the reply's list, and pinpaiAdapter reads that
						// field, so notifyDataSetChanged is enough.
						pinPai = list.root;
						pinpaiAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					pinpai = false;
					if (!lunbo && !pinpai && !live) {
						reflush.setRefreshing(false);
					}
				}

			} else if (flg == 400) {
				pinpai = false;
				if (!lunbo && !pinpai && !live) {
					reflush.setRefreshing(false);
				}
			}
			// Runs after every branch, so the brand flag is always cleared once its message is
			// handled.
			pinpai = false;
			if (!lunbo && !pinpai && !live) {
				reflush.setRefreshing(false);
			}
		}
	};

	// 品牌直达
	BaseAdapter pinpaiAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return pinPai.get(position);
		}

		@Override
		public int getCount() {
			return pinPai.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldeView holder;
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.item_buy_pinpai, null);
				holder = new HoldeView();
				holder.img = (ImageView) convertView.findViewById(R.id.buy_item_img);
				convertView.setTag(holder);
			} else {
				holder = (HoldeView) convertView.getTag();
			}

			PinPaiInfo info = pinPai.get(position);
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();

			// Each logo is 24% of the screen width rounded up, at a 2:1 ratio; for example sw 1080
			// gives ceil(259.2) = 260 by 130.
			int with = (int) Math.ceil(sw * 0.24);
			params.width = with;
			params.height = with / 2;
			holder.img.setLayoutParams(params);

			String pic = info.PIC_URL;
			// Any PIC_URL not starting with "http" is treated as a path on the shop host.
			if (!pic.startsWith("http")) {
				pic = "http://www.mall-host.example" + pic;
			}
			bit.display(holder.img, pic);
			return convertView;
		}
	};

	/**
	 * Holds the image view of a brand cell so recycled cells skip findViewById.
	 */
	class HoldeView {
		public ImageView img;

	}

	// 获取e币商城下的猜你喜欢区产品的数据
	private Handler handle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// arg1 carries the sequence number set in like(). A reply to any request but the
			// latest is dropped before touching lists or flags.
			if (msg.arg1 != likeSeq) {
				return;
			}
			int i = msg.what;
			if (i == 200) {
				try {
					String mm = (String) msg.obj;
					Gson gson = new Gson();
					EBQListShopinfo listinfo = gson.fromJson(mm, EBQListShopinfo.class);
					String state = listinfo.STATE;
					if ("0002".equals(state)) {
						like.setVisibility(View.VISIBLE);
						try {
							// A missing or non-numeric TOTALNUM keeps the previous allNum.
							allNum = Integer.valueOf(listinfo.TOTALNUM);
						} catch (Exception e) {
						}
						// Page 1 replaces the list: the old list is cleared and the adapter
						// notified before eblist points at the new root, and sov_hear is shown.
						// Later pages are appended.
						if (page == 1) {
							if (eblist != null) {
								eblist.clear();
							}

							likeAdapter.notifyDataSetChanged();

							eblist = listinfo.root;

							sov_hear.setVisibility(View.VISIBLE);
						} else {
							eblist.addAll(listinfo.root);
						}
						likeAdapter.notifyDataSetChanged();
						if (page == 1) {
							// After a fresh first page, the view scrolls to y so that a new sort
							// keeps the list in view.
							buy_scrollview.smoothScrollTo(0, y);
						}
						// page advances only on a "0002" reply, so a page that failed is requested
						// again by the next onBottom.
						page++;
					}
				} catch (Exception e) {
					live = false;
					if (!lunbo && !pinpai && !live) {
						reflush.setRefreshing(false);
					}
				}
			} else if (i == 400) {
				// A failed first page hides the ordering bar; a failed later page keeps it.
				if (page == 1) {
					sov_hear.setVisibility(View.GONE);
				}
				if (!lunbo && !pinpai && !live) {
					reflush.setRefreshing(false);
				}
			} else if (i == 500) {
				if (page == 1) {
					sov_hear.setVisibility(View.GONE);
				}

			}
			// Every reply that passes the sequence check clears live, which lets onBottom request
			// the next page.
			live = false;
			if (!lunbo && !pinpai && !live) {
				reflush.setRefreshing(false);
			}
		};
	};

	// 猜你喜欢列表的适配器
	BaseAdapter likeAdapter = new BaseAdapter() {

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return eblist.get(position);
		}

		@Override
		public int getCount() {
			return eblist.size();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			EBQShopinfo info = eblist.get(position);
			// Concatenating with "" turns a null field into the text "null" instead of throwing.
			String types = "" + info.TYPES;
			String price = "" + info.VIP_PRICE;
			String s = "" + info.MARKET_PRICE;
			String eb = "" + info.A_PRICE;
			String urlpic = "" + info.PIC;
			String cash = "" + info.CASH;
			String dyb = "" + info.DYB;

			holder.ebq_infoname.setText(info.NAME.trim());
			// TYPES picks the price text: "0" shows VIP_PRICE with a ¥ sign, "1" shows CASH plus
			// DYB e券, and any other value shows A_PRICE e券.
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("¥" + price);
			} else if ("1".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + cash + "+" + dyb + " e券");
			} else {
				holder.ebq_infoprice.setText(eb + " e券");
			}

			ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();

			// The image is made square at MyApplication.with2 only when that is positive;
			// otherwise the layout's own size is kept.
			int w = MyApplication.with2;
			if (w > 0) {
				params.width = w;
				params.height = w;
				holder.ebq_image.setLayoutParams(params);
			}
			// Only paths starting with "/" are loaded from the shop host; anything else, including
			// "null" from a missing PIC, shows the placeholder drawable.
			if (urlpic == null || !urlpic.startsWith("/")) {
				holder.ebq_image.setImageResource(R.drawable.shangping_normal);

			} else {
				urlpic = "http://www.mall-host.example" + urlpic;
				bit.display(holder.ebq_image, urlpic);

			}
			return convertView;
		}
	};

	class ViewHolder {

		/**
		 * Views of one recommendation cell, cached in the cell's tag.
		 */
		ImageView ebq_image;
		TextView ebq_infoname;
		TextView ebq_infoprice;

	}

	// 获取猜你喜欢的产品，按当前排序方式拼接地址
	private void like() {
		// perPage is fixed at 20 and page is the next page. The order value is empty without a
		// sort choice; price adds p plus desc set to the flag, comment adds c, sale h, time t, and
		// an unknown type leaves it empty.
		String url = "http://www.mall-host.example/mobileapp/new/ebi_mobile.jsp?action=index&perPage=20&page=" + page
				+ "&order=";
		if (orderByInfo != null) {
			String type = orderByInfo.type;
			if ("price".equals(type)) {
				url = url + "p&desc=" + orderByInfo.flag;
			} else if ("comment".equals(type)) {
				url = url + "c";
			} else if ("sale".equals(type)) {
				url = url + "h";
			} else if ("time".equals(type)) {
				url = url + "t";
			}
		}
		// Set before sending, so onBottom and onRefresh treat the request as in flight.
		live = true;
		// Each request takes a new number that travels in arg1. For example, reordering while page
		// 3 loads raises likeSeq, so the page 3 reply is discarded by the handler.
		final int seq = ++likeSeq;
		httpplike.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// pb_load is hidden in both callbacks, after any reply.
				pb_load.setVisibility(View.GONE);
				try {
					String data = responseInfo.result;
					Message mess = handle.obtainMessage(200, seq, 0, data);
					handle.sendMessage(mess);
				} catch (Exception e) {
					Message mess1 = handle.obtainMessage(501, seq, 0);
					handle.sendMessage(mess1);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				pb_load.setVisibility(View.GONE);
				Message mess1 = handle.obtainMessage(400, seq, 0);
				handle.sendMessage(mess1);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Offline, the spinner just stops; flags, page and lists stay as they were.
		if (!Utils.ischeckConnection(getActivity())) {
			reflush.setRefreshing(false);
		} else {
			// Refuses to overlap a load still in flight; the spinner keeps running until that
			// load's handler stops it.
			if (lunbo || pinpai || live) {
				ToastUtil.toastshow1(getActivity(), "正在加载");

			} else {

				// pinpai is left as is because brands are not reloaded here.
				lunbo = true;
				live = true;
				lb();// 加载轮播图
				// page is reset before like() builds its URL, so the refresh asks for page 1 and
				// the handler replaces the list.
				page = 1;
				isfist = true;
				like();

				// Cancels OkGo requests tagged with this fragment before getFl sends a new tagged
				// one.
				OkGo.getInstance().cancelTag(this);
				getFl();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches the login request started from linear_title_new_fx; result code 2 opens the QR
		// page.
		if (resultCode == 2 && requestCode == 101) {
			// 登录成功后打开二维码页
			Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
			startActivity(i);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Raised by like() for every request; the handler applies a reply only if its number still
	 * equals this value.
	 */
	private int likeSeq = 0;

	private AssortmentAdapter assAdapter;

	/**
	 * Pages of categories built by initAssortData and handed to AssortmentAdapter.
	 */
	private ArrayList<ArrayList<CateBean>> assContent = new ArrayList<ArrayList<CateBean>>();
	private ArrayList<CateBean> assItem = new ArrayList<CateBean>();

	/**
	 * The data has to be built first, because the adapter is given assContent as soon as it is
	 * created.
	 */
	private void initAllFl() {
		initAssortData();
		initAssortmentView();
	}

	private void initFl() {

	}

	private int showFlag = 1;

	/**
	 * Creates a new AssortmentAdapter on this fragment's child fragment manager and passes it
	 * assContent.
	 */
	private void initAssortmentView() {

		assAdapter = new AssortmentAdapter(this.getChildFragmentManager());
		assAdapter.setContent(assContent);
		assAdapter.notifyDataSetChanged();
	}

	// 初始化整个分类数据
	private void initAssortData() {
		// Both lists are recreated if null and then cleared, so a repeated call rebuilds them
		// instead of appending.
		if (assItem == null) {
			assItem = new ArrayList<CateBean>();
		}
		if (assContent == null) {
			assContent = new ArrayList<ArrayList<CateBean>>();
		}
		assContent.clear();

		assItem.clear();
		// Ten fixed categories follow, each with its name, type code and icon, shopType 111 and
		// page 114.
		CateBean item1 = new CateBean();
		item1.name = getActivity().getResources().getString(R.string.eb_shopping_fl_cjry);
		item1.type = "858";
		item1.resId = R.drawable.commodity_kitchen;
		item1.shopType = 111;
		item1.page = 114;
		assItem.add(item1);

		CateBean item2 = new CateBean();
		item2.name = getActivity().getResources().getString(R.string.eb_shopping_fl_jjjf);
		item2.type = "857";
		item2.resId = R.drawable.commodity_home;
		item2.shopType = 111;
		item2.page = 114;
		assItem.add(item2);

		CateBean item3 = new CateBean();
		item3.name = getActivity().getResources().getString(R.string.eb_shopping_fl_jdsm);
		item3.type = "855";
		item3.resId = R.drawable.commodity_digital;
		item3.shopType = 111;
		item3.page = 114;
		assItem.add(item3);

		CateBean item4 = new CateBean();
		item4.name = getActivity().getResources().getString(R.string.eb_shopping_fl_fsxb);
		item4.type = "860";
		item4.resId = R.drawable.commodity_clothes;
		item4.shopType = 111;
		item4.page = 114;
		assItem.add(item4);

		CateBean item5 = new CateBean();
		item5.name = getActivity().getResources().getString(R.string.eb_shopping_fl_hfmz);
		item5.type = "856";
		item5.resId = R.drawable.commodity_skincare;
		item5.shopType = 111;
		item5.page = 114;
		assItem.add(item5);

		CateBean item6 = new CateBean();
		item6.name = getActivity().getResources().getString(R.string.eb_shopping_fl_mywj);
		item6.type = "859";
		item6.resId = R.drawable.commodity_toys;
		item6.shopType = 111;
		item6.page = 114;
		assItem.add(item6);

		CateBean item7 = new CateBean();
		item7.name = getActivity().getResources().getString(R.string.eb_shopping_fl_spjs);
		item7.type = "861";
		item7.resId = R.drawable.commodity_food;
		item7.shopType = 111;
		item7.page = 114;
		assItem.add(item7);

		CateBean item8 = new CateBean();
		item8.name = getActivity().getResources().getString(R.string.eb_shopping_fl_hwyd);
		item8.type = "862";
		item8.resId = R.drawable.commodity_sport;
		item8.shopType = 111;
		item8.page = 114;
		assItem.add(item8);

		CateBean item9 = new CateBean();
		item9.name = getActivity().getResources().getString(R.string.eb_shopping_fl_yybj);
		item9.type = "1571";
		item9.resId = R.drawable.commodity_healthcare;
		item9.shopType = 111;
		item9.page = 114;
		assItem.add(item9);

		CateBean item10 = new CateBean();
		item10.name = getActivity().getResources().getString(R.string.eb_shopping_fl_rhyp);
		item10.type = "1557";
		item10.resId = R.drawable.commodity_dailyuse;
		item10.shopType = 111;
		item10.page = 114;
		assItem.add(item10);
		// assItem itself is added, so assContent ends up holding one list of ten categories.
		assContent.add(assItem);

	}

	/**
	 * Looks up the platform's "status_bar_height" dimension by name and returns its pixel size, or
	 * 0 if the resource is not found.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	class FlAdapter extends com.dd369.doying.base.BaseAdapter<FLInfo> {

		public FlAdapter(List<FLInfo> data) {
			super(data);

		}

		@Override
		public int getCount() {
			// Caps the grid at 10 cells: 14 kinds show 10, while 6 kinds show 6.
			if (data.size() > 10) {
				return 10;
			} else {
				return data.size();
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Cells are recycled through the tag, so every branch below must reset the icon.
			ViewHodlert holder;
			if (convertView == null) {
				holder = new ViewHodlert();

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_category, parent, false);
				holder.img = (ImageView) convertView.findViewById(R.id.assortment_icon);
				holder.text = (TextView) convertView.findViewById(R.id.assortment_ad);
				holder.text1 = (TextView) convertView.findViewById(R.id.assortment_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHodlert) convertView.getTag();
			}

			FLInfo info = data.get(position);
			holder.text1.setText(info.KIND_NAME);
			String img = info.IMG_URL;
			if (img != null) {
				// Only paths starting with "/" get the host prepended. A null IMG_URL clears the
				// icon, so a recycled cell does not keep another kind's icon.
				if (img.startsWith("/")) {
					img = "http://www.mall-host.example" + img;
				}
				// Glide.with on the fragment ties the load to the fragment's lifecycle.
				Glide.with(BuyFragment.this).load(img).into(holder.img);

			} else {
				Glide.clear(holder.img);
			}

			return convertView;

		}

	}

	class ViewHodlert {

		public TextView text;
		public ImageView img;
		public TextView text1;

	}

	// 获取首页分类列表
	private void getFl() {

		// Tagged with this fragment so onRefresh and onDestroy can cancel it through OkGo.
		OkGo.post("http://www.mall-host.example/mobileapp/new/product_index_mobile.jsp?action=kind_list")
				.tag(this).execute(new JsonCommCallback<FLListInfo>() {

					@Override
					public void onSuccess(FLListInfo flListInfo, Call call, Response response) {
						String state = flListInfo.STATE;
						// On "0002", a new adapter and item listener replace any previous ones;
						// other states leave the grid unchanged.
						if ("0002".equals(state)) {
							final FlAdapter flAdapter = new FlAdapter(flListInfo.root);
							gv_fl_list.setAdapter(flAdapter);
							flAdapter.notifyDataSetChanged();
							gv_fl_list.requestLayout();
							gv_fl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

									// The whole kind list is passed, including items past the
									// tenth, together with the tapped position.
									ArrayList<FLInfo> infos = (ArrayList<FLInfo>) flAdapter.data;
									FLInfo info = flAdapter.data.get(position);

									Intent intent = new Intent(getActivity(), ShopFlActivity.class);
									intent.putExtra("pos", position);
									intent.putExtra("name", info.KIND_NAME);
									intent.putExtra("infos", infos);
									startActivity(intent);
								}
							});
						}
					}

					@Override
					public void onError(Call call, Response response, Exception exception) {
						super.onError(call, response, exception);

					}

				});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the category request and removes messages already queued on the three handlers,
		// so a queued reply does not reach views after destruction.
		OkGo.getInstance().cancelTag(this);
		if (handl3 != null) {
			handl3.removeCallbacksAndMessages(null);
		}
		if (handle != null) {
			handle.removeCallbacksAndMessages(null);
		}
		if (handle1 != null) {
			handle1.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Restarts the recommendations at page 1 with the current orderByInfo, showing pb_load until a
	 * reply arrives; both ordering bars call it after setting y.
	 */
	public void oderbyFun() {
		pb_load.setVisibility(View.VISIBLE);
		live = true;
		page = 1;
		like();
	}
}
