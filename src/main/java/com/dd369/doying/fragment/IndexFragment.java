/*
 * Builds a scrolling home screen: a ListView whose header holds a category pager, an image banner,
 * a flipping notice strip, a three-image promotion block and a product grid, and whose rows are a
 * product list loaded page by page as the user scrolls. onCreateView wires the views and, when a
 * connection is present, fires five GET requests. Each response is parsed on a worker thread and
 * handed as a Message to the Handler that owns that section, with code 200 (data), 300 (other
 * STATE), 500 (parse error) or 400 (transport failure). The flags index1 to index5 are shared by
 * the request methods, the handlers and pull-to-refresh: a flag is false from the moment its
 * request goes out until its handler runs, so a refresh only re-requests sections that have
 * answered. The current city is kept in the "curcity" preferences and updated from
 * CityListActivity results and from LocationChangedEvent posts on the Otto bus.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dd369.doying.activity.CityListActivity;
import com.dd369.doying.activity.ErWeiMaActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.ShopSearchActivity;
import com.dd369.doying.activity.WebActivity;
import com.dd369.doying.activity.WebViewActivity;
import com.dd369.doying.activity.ZixunActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.AssortmentAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.LocationChangedEvent;
import com.dd369.doying.domain.CateBean;
import com.dd369.doying.domain.IndexHeadBean;
import com.dd369.doying.domain.IndexHeadListBean;
import com.dd369.doying.domain.IndexLoveBean;
import com.dd369.doying.domain.IndexLoveList;
import com.dd369.doying.domain.LunboInfo;
import com.dd369.doying.map.locate.LocateUtils;
import com.dd369.doying.imageloader.GlideImageLoader1;
import com.dd369.doying.ui.FlipTextView;
import com.dd369.doying.ui.FlipTextView.ItemDataListener;
import com.dd369.doying.ui.ImageCycleView;
import com.dd369.doying.ui.ImageCycleView.ImageCycleViewListener;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.indicator.CirclePageIndicator;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.duoying.sysuitils.SPUtils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Subscribe;
import com.youth.banner.Banner;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * The fragment is also the list's scroll listener (paging), the AMap location listener and the
 * geocode listener, so all of those callbacks report to this instance.
 */
public class IndexFragment extends Fragment implements OnScrollListener, AMapLocationListener, OnGeocodeSearchListener {

	private final static int NUM = 10;

	/**
	 * Holds a placeholder until onCreateView replaces it with the R.string.errnet resource; it is
	 * static, so the value is shared by every instance and read by onRefreshBegin and handler5.
	 */
	private static String ERRNET = "net err";

	/**
	 * Created in onCreateView; the images in both adapters, in the promotion block and in the
	 * banner click listener's displayImage all load through it, so none of them may run before
	 * onCreateView.
	 */
	private BitmapUtils bitUtil;

	/**
	 * name is the stored city and areaname an optional sub-area; when areaname is non-empty it is
	 * shown on city_button instead of name.
	 */
	private String name;
	private String areaname;

	@ViewInject(R.id.search_edit)
	private TextView search_edit;

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.actionbar_shard)
	private FrameLayout actionbar_shard;
	@ViewInject(R.id.actionbar_scan_iv)
	private ImageView actionbar_scan_iv;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.city_button)
	private TextView city_button;

	@ViewInject(R.id.first_container)
	private FrameLayout first_container;

	@ViewInject(R.id.fl_inner)
	private FrameLayout fl_inner;
	
	@ViewInject(R.id.second_container)
	private FrameLayout second_container;

	@ViewInject(R.id.third_container)
	private FrameLayout third_container;

	@ViewInject(R.id.forth_container)
	private FrameLayout forth_container;

	@ViewInject(R.id.fifth_container)
	private FrameLayout fifth_container;

	@ViewInject(R.id.sixth_container)
	private FrameLayout sixth_container;

	@ViewInject(R.id.seventh_container)
	private FrameLayout seventh_container;

	@ViewInject(R.id.eighth_container)
	private FrameLayout eighth_container;

	@ViewInject(R.id.ninth_container)
	private FrameLayout ninth_container;

	@ViewInject(R.id.tenth_container)
	private FrameLayout tenth_container;

	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.eleventh_container)
	private FrameLayout eleventh_container;

	@ViewInject(R.id.twelfth_container)
	private FrameLayout twelfth_container;

	@ViewInject(R.id.index_notice_container)
	private FrameLayout index_notice_container;

	@ViewInject(R.id.intelli_click_bound)
	private LinearLayout intelli_click_bound;

	@ViewInject(R.id.index_flip_txt)
	private FlipTextView index_flip_txt;

	@ViewInject(R.id.index_lb_view)
	private ImageCycleView index_lb_view;

	@ViewInject(R.id.index_list)
	private ListView list;

	@ViewInject(R.id.iv_jiameng)
	private ImageView iv_jiameng;

	@ViewInject(R.id.iv_jptj)
	private ImageView iv_jptj;

	@ViewInject(R.id.iv_sczx)
	private ImageView iv_sczx;

	@ViewInject(R.id.index_assortment_viewpage)
	private ViewPager index_assortment_viewpage;

	@ViewInject(R.id.index_assortment_indicator)
	private CirclePageIndicator index_assortment_indicator;

	@ViewInject(R.id.index_hot_shopping_list)
	private MyGridView index_hot_shopping_list;

	@ViewInject(R.id.index_hot_one)
	private ImageView index_hot_one;

	@ViewInject(R.id.index_hot_two)
	private ImageView index_hot_two;

	@ViewInject(R.id.index_hot_three)
	private ImageView index_hot_three;

	@ViewInject(R.id.index_hot_shopping_linear)
	private LinearLayout index_hot_shopping_linear;

	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;

	@ViewInject(R.id.listview_footer_text)
	private TextView proText;

	// 轮播的判断
	private boolean index1 = false;
	// 物流公告
	private boolean index2 = false;
	// 比优惠更优惠
	private boolean index3 = false;
	// 热门商品
	private boolean index4 = false;
	// 猜您喜欢
	private boolean index5 = false;

	private LayoutInflater inflater;

	// 头视图
	private View head;
	// 底部视图
	private View foot;

	// 优惠更优惠
	private View categoryView;

	// 热门商品
	private View hotView;

	private View brandView;

	/**
	 * Shared client for the four header requests; initHttp configures it, while the fallback
	 * creations in the get methods and in onRefreshBegin produce a client with default settings.
	 */
	private HttpUtils htp = null;

	private AMapLocationClient locationClient = null;

	private AMapLocationClientOption locationOption = null;

	private GeocodeSearch geocoderSearch;

	/**
	 * Backing list given to headAdapter at construction; noteAdapter later swaps headAdapter.data
	 * for the server list, after which this field and the adapter's data are different lists.
	 */
	private ArrayList<IndexHeadBean> headData = new ArrayList<IndexHeadBean>();
	// 分类页面数据展示
	public static ArrayList<ArrayList<CateBean>> assContent = new ArrayList<ArrayList<CateBean>>();
	/**
	 * Static, so it is shared by every instance of the fragment, as is assContent; initAssortData
	 * clears and refills both each time a header is built.
	 */
	public static ArrayList<CateBean> assItem = new ArrayList<CateBean>();
	// 分类页面的adapter
	private AssortmentAdapter assAdapter;

	/**
	 * Grid adapter for the hot-product section; each cell shows one picture sized from the screen
	 * width.
	 */
	private BaseAdapter<IndexHeadBean> headAdapter = new BaseAdapter<IndexHeadBean>(headData) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HoderView holder = null;

			if (convertView == null) {
				holder = new HoderView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.index_hot_shopping_item_img, null);
				holder.img = (ImageView) convertView.findViewById(R.id.index_hot_shopping_item_img);

				convertView.setTag(holder);
			} else {
				holder = (HoderView) convertView.getTag();
			}

			IndexHeadBean bean = data.get(position);

			String url = bean.PIC_URL;

			if (url != null) {
				// Relative paths are made absolute against the mall host; absolute URLs and null
				// pass through unchanged.
				if (url.startsWith("/")) {
					url = "http://www.mall.example" + url;
				}
			}

			// Cell width is half of the screen width less six px5 margins, and height is half that
			// width; e.g. width 1080 and px5 10 give w1 1020, w2 510 and h 255. When width is 0 or
			// less, no layout params are set.
			int w = MyApplication.width;

			int px5 = MyApplication.px5;

			if (w > 0) {
				int w1 = w - px5 - px5 - px5 - px5 - px5 - px5;
				int w2 = w1 / 2;
				int h = w2 / 2;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(w2, h);
				convertView.setLayoutParams(params);
			}

			bitUtil.display(holder.img, url);

			return convertView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An empty or missing stored name falls back to 广州 and is written back together with an
		// empty areaname, so later reads see the same default.
		name = (String) SPUtils.get(getActivity(), "curcity", "name", "");

		areaname = (String) SPUtils.get(getActivity(), "curcity", "areaname", "");

		if (name == null || "".equals(name)) {
			name = "广州";
			SPUtils.put(getActivity(), "curcity", "name", "广州");
			SPUtils.put(getActivity(), "curcity", "areaname", "");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// initHttp runs first so that htp exists with its cache and GBK settings before any
		// request below is sent.
		initHttp();

		bitUtil = new BitmapUtils(getActivity());

		View view = inflater.inflate(R.layout.fragment_index, container, false);

		// Binds the @ViewInject fields found in the fragment layout; header and footer fields are
		// bound later by their own inject calls.
		ViewUtils.inject(this, view);

		// Resolved here because getResources needs the fragment to be attached.
		ERRNET = getResources().getString(R.string.errnet);

		if (areaname != null && !"".equals(areaname)) {
			city_button.setText(areaname);
		} else {
			city_button.setText(name);
		}

		city_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// startActivityForResult returns at once, so the button is disabled only for the
				// span of this call; the chosen city comes back through onActivityResult with
				// request code 200.
				city_button.setEnabled(false);
				Intent i = new Intent(getActivity(), CityListActivity.class);
				startActivityForResult(i, 200);

				city_button.setEnabled(true);
			}
		});

		// Order matters: initCoreView sets inflater, which initHeadView and initFootView use, and
		// setView needs both head and foot before it attaches them to the list.
		initCoreView();

		initHeadView();

		initFootView();

		setView();

		// All five flags start false, so pull-to-refresh requests nothing until each first load
		// has answered.
		initFlag();

		// With a connection, all five sections are requested at once; without one, the error page
		// is shown and mycode_load becomes a retry that runs the same sequence once a connection
		// is found.
		if (Utils.ischeckConnection(getActivity())) {

			foot.setVisibility(View.VISIBLE);

			cord_err_page.setVisibility(View.GONE);
			getLbData();
			getNoticeData();
			getHotData();
			getShopData();
			getListData();

		} else {
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			mycode_load.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// A retry while still offline does nothing and leaves the error page in place.
					if (Utils.ischeckConnection(getActivity())) {
						cord_err_page.setVisibility(View.GONE);
						foot.setVisibility(View.VISIBLE);
						initFlag();
						getLbData();
						getNoticeData();
						getHotData();
						getShopData();
						getListData();
					}

				}
			});
		}

		search_edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				search_edit.setEnabled(false);
				Intent i = new Intent(getActivity(), ShopSearchActivity.class);
				startActivity(i);
				search_edit.setEnabled(true);

			}
		});

		actionbar_shard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				actionbar_shard.setEnabled(false);
				if (!Utils.ischeckConnection(getActivity())) {
					ToastUtil.toastshow1(getActivity(), "网络异常,请检查");

					actionbar_shard.setEnabled(true);
					return;
				}

				// Login is judged only by non-empty CUSTOMER_ID and STATE values in the
				// "loginInfo" preferences.
				SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "");
				String state = sp.getString("STATE", "");

				if (cid == null || "".equals(cid) || state == null || "".equals(state)) {

					Intent login = new Intent(getActivity(), LoginActivity.class);
					// Request code 101 pairs with onActivityResult, which opens ErWeiMaActivity
					// when LoginActivity returns result code 2.
					startActivityForResult(login, 101);

					actionbar_shard.setEnabled(true);
					return;
				}

				Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
				startActivity(i);

				actionbar_shard.setEnabled(true);

			}
		});

		return view;
	}

	// 重新初始化判断
	private void initFlag() {
		// Flag meaning, in order: carousel (getLbData), notice strip (getNoticeData), three-image
		// block (getHotData), hot-product grid (getShopData), guess list (getListData). Each is
		// false while that request is outstanding and true once its handler has run;
		// onRefreshBegin requests only sections whose flag is true.
		index1 = false;
		index2 = false;
		index3 = false;
		index4 = false;
		index5 = false;
	}

	/**
	 * Marks the four header sections as ready so the refresh that follows requests all of them;
	 * index5 is left as it is.
	 */
	private void initHeadFlag() {
		index1 = true;
		index2 = true;
		index3 = true;
		index4 = true;
	}

	// 显示加载更多
	private void stateOne() {
		// Resets the footer for a fresh first page: the footer is hidden and set to show the
		// spinner rather than the end text, so an earlier end-of-list state does not carry over.
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/* 总共页面数,当前条数 */
	private void pageInit() {
		// Restarts paging: the cap goes back to 100, page 1 is requested next and nothing counts
		// as loaded; handler5 then clears the rows when page 1 arrives.
		totalNum = 100;
		curPage = 1;
		curNum = 0;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Otto delivers LocationChangedEvent only while the fragment is registered, so events
		// posted while it is paused are not seen here.
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	// 核心view
	private void initCoreView() {
		inflater = LayoutInflater.from(getActivity());

		// Pull-to-refresh tuning; setPullToRefresh(false) makes the refresh start on release
		// rather than as soon as the pull passes the threshold, and the header stays shown until
		// refreshComplete is called.
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {

				// A pull is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);

			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				if (Utils.ischeckConnection(getActivity())) {
					// htp is normally set by initHttp, so this branch, which also marks the header
					// sections ready, runs only when htp is null.
					if (htp == null) {
						htp = new HttpUtils();
						initHeadFlag();
					}

					// Each flag is cleared before its request, so a second pull cannot send a
					// duplicate while the first request is still out.
					if (index1) {
		
						index1 = false;
						getLbData();
					}

					if (index2) {
					
						index2 = false;
						getNoticeData();
					}

					if (index3) {
						index3 = false;
						getHotData();
					}

					if (index4) {
						index4 = false;
						getShopData();
					}

					// The list restarts at page 1: pageInit resets the counters and stateOne
					// restores the spinner footer before the request is sent.
					if (index5) {
						index5 = false;
						pageInit();
						stateOne();
						getListData();
					}
				} else {
					Toast.makeText(getActivity(), ERRNET, Toast.LENGTH_SHORT).show();
					// An offline refresh ends at once so the header does not stay open.
					mPtrFrame.refreshComplete();
				}

			}
		});
	}

	// 头部view
	private void initHeadView() {

		head = inflater.inflate(R.layout.fragment_index_listheader, null);
		// Injecting against head binds the header-layout fields that initAssortmentView, initLb
		// and the click listeners below use, so it has to come before them.
		ViewUtils.inject(this, head);

		// initAssortData fills assContent before initAssortmentView hands it to the pager adapter.
		initAssortData();
		initAssortmentView();
		initLb();

		iv_jiameng.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", getActivity().getResources().getString(R.string.zsjm_dir));
				// Opens WebActivity with a title and a fixed page address passed in the "data"
				// extra.
				intent.putExtra("data", "http://m.mall.example/ebi/league_wap.html");

				startActivity(intent);

			}
		});

		// 精品推荐
		iv_jptj.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", getActivity().getResources().getString(R.string.jptj_dir));
				intent.putExtra("data", "http://m.mall.example/sale/daogou/new/");

				startActivity(intent);

			}
		});

		// 时尚资讯
		iv_sczx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ZixunActivity.class);

				startActivity(intent);

			}
		});

	}

	ArrayList<LunboInfo> luninfo = new ArrayList<LunboInfo>();
	/**
	 * Created in initLb, then fed images by handle6 and started and stopped by onStart and onStop.
	 */
	Banner banner;

	private void initLb() {
		LayoutInflater infl = LayoutInflater.from(getActivity());
		View v = infl.inflate(R.layout.head_lunbo, null);
		banner = (Banner) v.findViewById(R.id.banner);
		// Only the Banner view found in head_lunbo is added to fl_inner.
		fl_inner.addView(banner);
	}

	private void initFootView() {
		// Injecting foot binds proView and proText, which stateOne and onScrollStateChanged switch
		// between spinner and end text.
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}

	private void initHotView() {

		// Inflated and injected once, then reused; handle1 empties seventh_container before adding
		// it again.
		if (hotView == null) {
			hotView = inflater.inflate(R.layout.index_hot_shopping_item, null);

			ViewUtils.inject(this, hotView);

		}

	}

	private void initHotViewData() {

		if (index_hot_shopping_list != null) {
			// Runs on every successful hot-product response; setting the same adapter and listener
			// again just replaces them.
			index_hot_shopping_list.setAdapter(headAdapter);

			index_hot_shopping_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					// Reads headAdapter.data rather than headData because noteAdapter may have
					// replaced the adapter's list.
					IndexHeadBean bean = headAdapter.data.get(arg2);

					String pid = bean.PID;

					String type = bean.TYPE;

					Intent it = new Intent(getActivity(), ProductDetailsActivity.class);

					it.putExtra("type", type);
					it.putExtra("productId", pid);

					getActivity().startActivity(it);

				}
			});

		}
	}

	private void noteAdapter(ArrayList<IndexHeadBean> list) {

		if (headAdapter != null) {

			// The old list is emptied first and then replaced by the server list; if list is null
			// the grid stays empty. On the first call the list emptied is headData itself.
			headAdapter.data.clear();

			if (list != null) {
				// The adapter now holds the response list itself, not a copy of its entries.
				headAdapter.data = list;

			}
			
			headAdapter.notifyDataSetChanged();
		}

	}

	private void initCateView() {
		// Inflated and injected once so index_hot_one, index_hot_two and index_hot_three are
		// bound; handler2 empties sixth_container before re-adding it.
		if (categoryView == null) {
			categoryView = inflater.inflate(R.layout.index_hot_category_container_layout, null);
			ViewUtils.inject(this, categoryView);
		}
	}

	// 设置数据和监听
	private void setDataAndLis(ArrayList<IndexHeadBean> list) {
		// A null list or one with fewer than three entries leaves the block untouched; handler2
		// also does not add the block in that case.
		if (list == null) {
			return;
		}

		int size = list.size();

		if (size < 3) {
			return;
		}

		IndexHeadBean bean1 = list.get(0);
		IndexHeadBean bean2 = list.get(1);
		IndexHeadBean bean3 = list.get(2);

		String url1 = bean1.PIC_URL;

		// Copied into finals so each click listener keeps the product of its own slot.
		final String pid1 = bean1.PID;
		final String type1 = bean1.TYPE;

		String url2 = bean2.PIC_URL;

		final String pid2 = bean2.PID;
		final String type2 = bean2.TYPE;

		String url3 = bean3.PIC_URL;

		final String pid3 = bean3.PID;
		final String type3 = bean3.TYPE;

		if (url1 != null) {
			if (url1.startsWith("/")) {
				url1 = "http://www.mall.example" + url1;
			}
		}

		if (url2 != null) {
			if (url2.startsWith("/")) {
				url2 = "http://www.mall.example" + url2;
			}
		}

		if (url3 != null) {
			if (url3.startsWith("/")) {
				url3 = "http://www.mall.example" + url3;
			}
		}
		// Sizes come from MyApplication.with4: the first image is 1.5 times that wide, the other
		// two exactly that, and all are 1.2 times that high; e.g. with4 200 gives 300x240 for the
		// first and 200x240 for the others.
		int w = MyApplication.with4;
		int h = (int) (w * 1.2);

		int w1 = (int) (MyApplication.with4 * 1.5);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(w1, h);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);

		index_hot_one.setLayoutParams(params1);
		index_hot_three.setLayoutParams(params);
		index_hot_two.setLayoutParams(params);

		bitUtil.display(index_hot_one, url1);
		bitUtil.display(index_hot_two, url2);
		bitUtil.display(index_hot_three, url3);

		index_hot_one.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(getActivity(), ProductDetailsActivity.class);

				it.putExtra("type", type1);
				it.putExtra("productId", pid1);

				getActivity().startActivity(it);
			}
		});

		index_hot_two.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent it = new Intent(getActivity(), ProductDetailsActivity.class);

				it.putExtra("type", type2);
				it.putExtra("productId", pid2);

				getActivity().startActivity(it);
			}
		});

		index_hot_three.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), ProductDetailsActivity.class);

				it.putExtra("type", type3);
				it.putExtra("productId", pid3);

				getActivity().startActivity(it);
			}
		});
	}

	private void initAssortmentView() {

		// Hands the adapter the child fragment manager, so whatever it manages is nested inside
		// this fragment.
		assAdapter = new AssortmentAdapter(getChildFragmentManager());
		assAdapter.setContent(assContent);
		assAdapter.notifyDataSetChanged();

		index_assortment_viewpage.setAdapter(assAdapter);
		// The indicator tracks the pager it is bound to here.
		index_assortment_indicator.setViewPager(index_assortment_viewpage);
	}

	private void initAssortData() {
		// The static lists are recreated if null and then cleared, so repeated header builds do
		// not stack duplicate categories.
		if (assItem == null) {
			assItem = new ArrayList<CateBean>();
		}

		if (assContent == null) {
			assContent = new ArrayList<ArrayList<CateBean>>();
		}

		assContent.clear();
		assItem.clear();

		String text_category_0 = getActivity().getResources().getString(R.string.text_category_0);
		String text_category_1 = getActivity().getResources().getString(R.string.text_category_1);
		// The resources skip text_category_2, so from here the local names are one behind the
		// resource names.
		String text_category_2 = getActivity().getResources().getString(R.string.text_category_3);
		String text_category_3 = getActivity().getResources().getString(R.string.text_category_4);
		String text_category_4 = getActivity().getResources().getString(R.string.text_category_5);

		CateBean bean1 = new CateBean();

		// 美食
		bean1.name = text_category_0;
		// type is "3" and "2" for the first two entries and empty for the last three; shopType is
		// 111 for the first three and 112 and 113 for the last two; page is 111 for every entry.
		bean1.type = "3";
		bean1.resId = R.drawable.food;
		bean1.shopType = 111;
		bean1.page = 111;
		assItem.add(bean1);

		CateBean bean2 = new CateBean();

		// 美容
		bean2.name = text_category_1;
		bean2.type = "2";
		bean2.resId = R.drawable.beauty;
		bean2.shopType = 111;
		bean2.page = 111;
		assItem.add(bean2);

		CateBean bean3 = new CateBean();

		// 更多
		bean3.name = text_category_2;
		bean3.type = "";
		bean3.resId = R.drawable.more;
		bean3.shopType = 111;
		bean3.page = 111;
		assItem.add(bean3);

		CateBean bean4 = new CateBean();

		// e币
		bean4.name = text_category_3;
		bean4.type = "";
		bean4.resId = R.drawable.ebi;
		bean4.shopType = 112;
		bean4.page = 111;
		assItem.add(bean4);

		CateBean bean5 = new CateBean();

		// e积分
		bean5.name = text_category_4;
		bean5.type = "";
		bean5.resId = R.drawable.ejifen;
		bean5.shopType = 113;
		bean5.page = 111;
		assItem.add(bean5);

		// All five categories go into a single inner list, so assContent holds exactly one entry.
		assContent.add(assItem);

	}

	private void setView() {
		// Header and footer are added before setAdapter, which older platform versions require;
		// the footer is added as not selectable.
		list.addHeaderView(head);
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// Positions count the header as 0, so a data row's index is arg2 - 1; taps on the
				// header are ignored and rows without an ID open nothing.
				if (arg2 > 0) {

					IndexLoveBean bsjinfo = adapter.data.get(arg2 - 1);
					String id = bsjinfo.ID;
					String type = bsjinfo.TYPES;
					if (id == null || "".equals(id)) {
						return;
					}
					Intent it = new Intent(getActivity(), ProductDetailsActivity.class);

					it.putExtra("type", type);
					it.putExtra("productId", id);

					getActivity().startActivity(it);

				}

			}
		});

		list.setOnScrollListener(this);
	}

	/**
	 * Upper bound on items to page through; handler5 lowers it to the server's TOTALNUM, and
	 * paging stops once curNum reaches it.
	 */
	private int totalNum = 100;
	/**
	 * The next page to request. It goes back to 1 in pageInit.
	 */
	private int curPage = 1;
	/**
	 * Items counted as loaded, set by handler5 to the pages received times 20.
	 */
	private int curNum = 0;

	/**
	 * Adapter for the guess-list rows; handler5 appends each page to its data.
	 */
	private BaseAdapter<IndexLoveBean> adapter = new BaseAdapter<IndexLoveBean>(new ArrayList<IndexLoveBean>()) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			HodlerView holder = null;

			if (convertView == null) {
				holder = new HodlerView();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.index_list_item, null);
				holder.bsj_listimage = (ImageView) convertView.findViewById(R.id.bsj_listimage);
				holder.bsj_dname = (TextView) convertView.findViewById(R.id.bsj_dname);
				holder.bsj_addr = (TextView) convertView.findViewById(R.id.bsj_addr);
				holder.bsj_type = (TextView) convertView.findViewById(R.id.bsj_type);
				holder.bsj_shopping_name = (TextView) convertView.findViewById(R.id.bsj_shopping_name);
				holder.bsj_shopping_vipprice = (TextView) convertView.findViewById(R.id.bsj_shopping_vipprice);
				holder.bsj_shopping_price = (TextView) convertView.findViewById(R.id.bsj_shopping_price);

				convertView.setTag(holder);
			} else {
				holder = (HodlerView) convertView.getTag();
			}

			IndexLoveBean bsjinfo = data.get(position);

			// Appending "" turns a null NAME or PIC into the text "null" instead of a null.
			String shoppingName = bsjinfo.NAME + "";
			String name = bsjinfo.SHOP_TITLE;
			String addr = bsjinfo.ADDRESS;
			String picurl = bsjinfo.PIC + "";
			String types = bsjinfo.TYPES;
			String vip_price = bsjinfo.VIP_PRICE;
			String a_price = bsjinfo.A_PRICE;
			String dyb = bsjinfo.DYB;
			String cash = bsjinfo.CASH;

			holder.bsj_shopping_name.setText(shoppingName);
			holder.bsj_dname.setText(name);
			holder.bsj_addr.setText(addr);

			// Price text depends on TYPES: "0" shows the VIP price, "1" cash plus dyb in e券, "4"
			// cash plus dyb in e点, and anything else a_price in e券; e.g. TYPES "1", CASH "10", DYB
			// "5" gives "￥10+5e券".
			if ("0".equals(types)) {// 可售卖真实商品的商家

				holder.bsj_shopping_vipprice.setText("¥" + vip_price);
			} else if ("1".equals(types)) {// 可以使用e币的商家

				holder.bsj_shopping_vipprice.setText("￥" + cash + "+" + dyb + "e券");

			} else if ("4".equals(types)) {// 可以使用E点的商家

				holder.bsj_shopping_vipprice.setText("￥ " + cash + "+" + dyb + "e点");

			} else {// 其他类型

				holder.bsj_shopping_vipprice.setText(a_price + "e券");
			}

			if (picurl != null) {
				if (picurl.startsWith("/")) {
					picurl = "http://www.mall.example" + picurl;
				}
			}

			bitUtil.display(holder.bsj_listimage, picurl);

			return convertView;
		}
	};

	// 猜您喜欢
	class HodlerView {

		/**
		 * Holder that caches a row's views, so getView looks each one up only when a row is first
		 * inflated.
		 */
		public ImageView bsj_listimage;
		public TextView bsj_dname;
		public TextView bsj_addr;
		public TextView bsj_type;
		public TextView bsj_shopping_name;
		public TextView bsj_shopping_vipprice;
		public TextView bsj_shopping_price;

	}

	// 热门商品
	class HoderView {
		public ImageView img;

	}

	// 猜您喜欢内容处理
	private Handler handler5 = new Handler() {
		// Handles guess-list results on the thread that created handler5; whatever the code,
		// index5 ends true so scrolling can ask for the next page, and the pull header is closed.
		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			switch (code) {
			case 200:
				// Page 1 replaces the rows (first load or refresh); later pages append to them.
				if (curPage == 1) {
					adapter.data.clear();
				}

				IndexLoveList list = (IndexLoveList) msg.obj;

				ArrayList<IndexLoveBean> beanList = list.root;

				int tNum = list.TOTALNUM;

				// totalNum takes TOTALNUM when it is not larger, otherwise it resets to 100; e.g.
				// from 100, TOTALNUM 45 gives 45, while TOTALNUM 250 keeps 100, so at most five
				// pages of 20 load.
				if (tNum <= totalNum) {
					totalNum = tNum;
				} else {
					totalNum = 100;
				}

				// curPage is still the page just received, so with 45 items page 1 sets curNum 20,
				// page 2 sets 40 and page 3 sets 60, after which curNum is at least totalNum and
				// paging ends.
				curNum = curPage * 20;

				curPage++;

				foot.setVisibility(View.GONE);

				adapter.data.addAll(beanList);

				adapter.notifyDataSetChanged();

				foot.setVisibility(View.GONE);

				index5 = true;

				mPtrFrame.refreshComplete();

				break;
			// A STATE other than "0002", a parse error and a transport failure all keep the rows
			// already shown; only 400 also shows the network toast.
			case 300:

				foot.setVisibility(View.GONE);

				index5 = true;

				mPtrFrame.refreshComplete();

				break;
			case 500:

				foot.setVisibility(View.GONE);

				index5 = true;

				mPtrFrame.refreshComplete();

				break;
			case 400:
				Toast.makeText(getActivity(), ERRNET, Toast.LENGTH_SHORT).show();

				index5 = true;

				foot.setVisibility(View.GONE);

				mPtrFrame.refreshComplete();

				break;
			default:

				mPtrFrame.refreshComplete();

				break;
			}

			// Also set after the switch, so even an unknown code re-enables paging.
			index5 = true;
		}
	};

	// 轮播图片内容处理
	private ArrayList<IndexHeadBean> headlb = new ArrayList<IndexHeadBean>();
	
	private ArrayList<String> mImageUrl = new ArrayList<String>();

	/**
	 * Banner click handler: looks the tapped position up in headlb and opens product details
	 * unless the PID is null, empty or "0".
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		public void onImageClick(int position, View imageView) {

			IndexHeadBean bean = headlb.get(position);
			if (bean == null) {
				return;
			}

			String pid = bean.PID;
			String type = bean.TYPE;

			if (pid == null || "".equals(pid) || "0".equals(pid)) {
				return;
			}

			Intent it = new Intent(getActivity(), ProductDetailsActivity.class);

			it.putExtra("type", type);
			it.putExtra("productId", pid);

			getActivity().startActivity(it);

		}

		public void displayImage(String imageURL, ImageView imageView) {
			bitUtil.display(imageView, imageURL);
		}
	};

	// 优惠更优惠内容处理handle2
	private HttpHandler<String> send = null;
	/**
	 * Handler for the three-image block (getHotData); it sets index3 on each of the four known
	 * codes and then lets closePtrFrame decide whether to end the refresh.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			switch (code) {
			case 200:

				ArrayList<IndexHeadBean> beanList = (ArrayList<IndexHeadBean>) msg.obj;

				// The block needs three entries; with fewer the container is emptied so images
				// from an earlier response do not remain.
				if (beanList.size() >= 3) {
					if (sixth_container != null) {
						// categoryView is reused across responses, so it must be detached from
						// sixth_container before addView, which throws when the child already has
						// a parent.
						sixth_container.removeAllViews();
					}
					initCateView();
					setDataAndLis(beanList);
					sixth_container.addView(categoryView);
				} else {
					if (sixth_container != null) {
						sixth_container.removeAllViews();
					}
				}
				index3 = true;
				break;
			case 500:
				index3 = true;
				break;
			case 300:
				index3 = true;
				break;
			case 400:
				index3 = true;
				break;

			default:

				break;
			}

			closePtrFrame();

		}
	};

	// 物流公告内容处理handle3
	private Handler handler3 = new Handler() {
		// Handler for the notice strip (getNoticeData), following the same code and flag rules as
		// handler2 but for index2.
		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			switch (code) {
			case 200:

				ArrayList<IndexHeadBean> beanList = (ArrayList<IndexHeadBean>) msg.obj;

				int size = beanList.size();

				// An empty list hides the whole notice container.
				if (size > 0) {

					index_notice_container.setVisibility(View.VISIBLE);

					// FlipTextView receives the entries, a tap listener and intelli_click_bound; a
					// tap opens that entry's ADS_HTML in WebViewActivity.
					index_flip_txt.setData(beanList, new ItemDataListener() {

						@Override
						public void onItemClick(int position) {
							IndexHeadBean bean = beanList.get(position);

							String html = bean.ADS_HTML;

							if (html == null) {
								return;
							}

							// A relative path becomes an absolute mall address; anything that then
							// does not start with "http" is ignored.
							if (html.startsWith("/")) {
								html = "http://www.mall.example" + html;
							}
							if (html == null || "".equals(html) || !html.startsWith("http")) {
								return;
							}

							Intent itent = new Intent(getActivity(), WebViewActivity.class);
							// The page address is passed under the "shopID" extra.
							itent.putExtra("shopID", html);
							startActivity(itent);

						}
					}, intelli_click_bound);

				} else {
					index_notice_container.setVisibility(View.GONE);
				}

				index2 = true;

				break;
			case 500:
				index2 = true;
				break;
			case 300:
				index2 = true;
				break;
			case 400:
				index2 = true;
				break;

			default:

				break;
			}

			closePtrFrame();

		}
	};

	// 热门商品内容处理handle1
	private Handler handle1 = new Handler() {
		// Handler for the hot-product grid (getShopData), setting index4 on each known code.
		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			switch (code) {
			case 200:

				ArrayList<IndexHeadBean> list = (ArrayList<IndexHeadBean>) msg.obj;

				if (seventh_container != null) {
					seventh_container.removeAllViews();
				}

				// initHotView comes before initHotViewData because the grid field is injected from
				// hotView; noteAdapter then swaps in the new items.
				initHotView();

				initHotViewData();

				noteAdapter(list);

				// Same detach-then-add pattern as sixth_container, since hotView is reused.
				seventh_container.addView(hotView);

				index4 = true;

				break;

			case 500:
				index4 = true;
				break;
			case 300:
				index4 = true;
				break;
			case 400:
				index4 = true;
				break;

			default:

				break;
			}

			closePtrFrame();
		}
	};

	// 轮播内容处理handle6
	private Handler handle6 = new Handler() {
		// Handler for the banner (getLbData), setting index1 on each known code.
		@Override
		public void handleMessage(Message msg) {

			int code = msg.what;
			switch (code) {
			case 200:

				if (headlb == null) {
					headlb = new ArrayList<IndexHeadBean>();
				}

				headlb.clear();

				// headlb is replaced by the response list, so banner clicks index the same list
				// whose URLs fill mImageUrl.
				headlb = (ArrayList<IndexHeadBean>) msg.obj;

				mImageUrl.clear();

				int len = headlb.size();

				for (int i = 0; i < len; i++) {
					IndexHeadBean lunboInfo = headlb.get(i);

					// Appending "" turns a null PIC_URL into "null", so url is never null here.
					String url = lunboInfo.PIC_URL + "";
					
					if (url != null) {
						if (url.startsWith("/")) {
							url = "http://www.mall.example" + url;
						}
					}
					mImageUrl.add(url);
				}

				// Restarts the banner with the new image list, loaded through GlideImageLoader1.
				banner.setImages(mImageUrl).setImageLoader(new GlideImageLoader1()).start();
				index1 = true;
				break;

			case 500:
				index1 = true;
				break;
			case 300:
				index1 = true;
				break;
			case 400:
				index1 = true;
				break;
			default:

				break;
			}

			closePtrFrame();

		}
	};

	/**
	 * Shared client setup: a cache expiry of 10000, a cache size of 0, and response text decoded
	 * as GBK.
	 */
	private void initHttp() {
		htp = new HttpUtils();
		htp.configCurrentHttpCacheExpiry(10000);

		// 设置缓存大小为0
		htp.configHttpCacheSize(0);

		// 设置返回文本为GBK编码格式
		htp.configResponseTextCharset("GBK");
	}

	// 优惠更优惠
	private void getHotData() {

		// The four header requests differ only in position_parent and in the handler that receives
		// the result.
		String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=index&position=INDEX_APP_DYB_PRODUCT&num=10&position_parent=3AD";

		if (htp == null) {
			htp = new HttpUtils();
		}

		htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			// One Message is taken per request when the callback is created and filled in by
			// whichever path completes.
			Message msg = handler2.obtainMessage();

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				msg.what = 400;

				handler2.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				final String json = arg0.result;

				// Parsing runs on a new thread and the result reaches the UI through handler2.
				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							IndexHeadListBean fromJson = gson.fromJson(json, IndexHeadListBean.class);

							String state = fromJson.STATE;

							// STATE "0002" is the only success; its root list becomes msg.obj with
							// code 200.
							if ("0002".equals(state)) {
								ArrayList<IndexHeadBean> list = fromJson.root;

								msg.what = 200;

								msg.obj = list;

							} else {
								msg.what = 300;
							}

						} catch (Exception e) {
							// Any exception, including a null result from fromJson, yields code
							// 500.
							msg.what = 500;
						} finally {

							// Sending in finally means handler2 runs once for every response,
							// which is what sets index3 back to true.
							handler2.sendMessage(msg);

						}

					}
				}.start();

			}
		});

	}

	// 物流公告
	private void getNoticeData() {

		// Notice request; results go to handler3 with the same 200, 300, 400 and 500 codes.
		String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=index&position=INDEX_APP_DYB_PRODUCT&num=10&position_parent=2AD";

		if (htp == null) {
			htp = new HttpUtils();
		}

		htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			Message msg = handler3.obtainMessage();

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				msg.what = 400;

				handler3.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				final String json = arg0.result;

				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							IndexHeadListBean fromJson = gson.fromJson(json, IndexHeadListBean.class);

							String state = fromJson.STATE;

							if ("0002".equals(state)) {
								ArrayList<IndexHeadBean> list = fromJson.root;

								msg.what = 200;

								msg.obj = list;

							} else {
								msg.what = 300;
							}

						} catch (Exception e) {
							msg.what = 500;
						} finally {

							handler3.sendMessage(msg);

						}

					}
				}.start();

			}
		});

	}

	// 热门商品
	private void getShopData() {

		// Hot-product request; results go to handle1 with the same codes.
		String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=index&position=INDEX_APP_DYB_PRODUCT&num=10&position_parent=4AD";

		if (htp == null) {
			htp = new HttpUtils();
		}

		htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			Message msg = handle1.obtainMessage();

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				msg.what = 400;

				handle1.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				final String json = arg0.result;

				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							IndexHeadListBean fromJson = gson.fromJson(json, IndexHeadListBean.class);

							String state = fromJson.STATE;

							if ("0002".equals(state)) {
								ArrayList<IndexHeadBean> list = fromJson.root;

								msg.what = 200;

								msg.obj = list;

							} else {
								msg.what = 300;
							}

						} catch (Exception e) {
							msg.what = 500;
						} finally {

							handle1.sendMessage(msg);

						}

					}
				}.start();

			}
		});

	}

	// 轮播
	private void getLbData() {

		// Banner request; results go to handle6 with the same codes.
		String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=index&position=INDEX_APP_DYB_PRODUCT&num=10&position_parent=1AD";

		if (htp == null) {
			htp = new HttpUtils();
		}

		htp.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			Message msg = handle6.obtainMessage();

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				msg.what = 400;

				handle6.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				final String json = arg0.result;

				new Thread() {
					public void run() {
						try {
							Gson gson = new Gson();
							IndexHeadListBean fromJson = gson.fromJson(json, IndexHeadListBean.class);

							String state = fromJson.STATE;

							if ("0002".equals(state)) {
								ArrayList<IndexHeadBean> list = fromJson.root;

								msg.what = 200;

								msg.obj = list;

							} else {
								msg.what = 300;
							}

						} catch (Exception e) {
							msg.what = 500;
						} finally {

							handle6.sendMessage(msg);

						}

					}
				}.start();

			}
		});

	}

	// 获得猜你喜欢
	private void getListData() {
		// Unlike the header requests, each page uses its own client, set to GBK text and the same
		// cache expiry.
		HttpUtils httpU = new HttpUtils();

		httpU.configResponseTextCharset("GBK");
		httpU.configCurrentHttpCacheExpiry(10000);

		// page is curPage and perPage is 20, which matches curNum = curPage * 20 in handler5.
		String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=guessLikeProduct&page="
				+ curPage + "&perPage=20";

		httpU.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			Message msg = handler5.obtainMessage();

			@Override
			public void onFailure(HttpException arg0, String arg1) {

				msg.what = 400;

				handler5.sendMessage(msg);

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				final String json = arg0.result;

				IndexLoveList bsjlistInfo = null;

				try {
					Gson gson = new Gson();
					bsjlistInfo = gson.fromJson(json, IndexLoveList.class);
					bsjlistInfo.STATE.trim();
				} catch (Exception e) {
				}

				new Thread() {

					@Override
					public void run() {
						try {
							Gson gson = new Gson();
							IndexLoveList fromJson = gson.fromJson(json, IndexLoveList.class);

							String state = fromJson.STATE;

							// Only STATE "0002" passes the whole IndexLoveList, including
							// TOTALNUM, to handler5 as code 200.
							if ("0002".equals(state)) {
								msg.what = 200;
								msg.obj = fromJson;

							} else {
								msg.what = 300;
							}

						} catch (Exception e) {

							msg.what = 500;

						} finally {

							// Sent in finally so index5 is always restored; without it paging
							// would stay blocked.
							handler5.sendMessage(msg);

						}

					}

				}.start();

			}
		});
	}

	/**
	 * Paging is driven only by scroll-state changes, so this callback does nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes header and footer, so this holds when the last row is visible at
			// rest. With more to load, the footer shows and the next page is requested unless one
			// is already in flight (index5 false).
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {

				foot.setVisibility(View.VISIBLE);

				if (index5) {
					index5 = false;
					getListData();
				}

			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {

				// At the end of the list with some items loaded, the footer stays visible with its
				// end text instead of the spinner.
				foot.setVisibility(View.VISIBLE);

				proView.setVisibility(View.GONE);

				proText.setVisibility(View.VISIBLE);

			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 with result code 2 opens ErWeiMaActivity, completing the tap that first
		// required login.
		if (resultCode == 2 && requestCode == 101) {// 登录返回

			Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
			startActivity(i);

		} else if (resultCode == 200 && requestCode == 200) {
			// Re-reads the city from "curcity" with the same display rule as onCreateView, writing
			// back the 广州 fallback when the stored name is empty.
			name = (String) SPUtils.get(getActivity(), "curcity", "name", "");
			areaname = (String) SPUtils.get(getActivity(), "curcity", "areaname", "");

			if (areaname != null && !"".equals(areaname)) {
				city_button.setText(areaname);
			} else {
				if (name != null && !"".equals(name)) {
					city_button.setText(name);

				} else {
					name = "广州";
					SPUtils.put(getActivity(), "curcity", "name", "广州");
					SPUtils.put(getActivity(), "curcity", "areaname", "");
					city_button.setText(name);
				}
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One-shot high-accuracy AMap location; the fix arrives in onLocationChanged(AMapLocation).
	 */
	private void initLocation() {

		// 初始化 locationClient，并且注册一个监听定位结果的接口
		locationClient = new AMapLocationClient(getActivity().getApplicationContext());

		locationOption = new AMapLocationClientOption();

		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

		// 设置定位一次
		locationOption.setOnceLocation(true);

		// 设置定位监听
		locationClient.setLocationListener(this);

		// 设置定位参数
		locationClient.setLocationOption(locationOption);

		// 启动定位请求
		locationClient.startLocation();

	}

	/**
	 * Set true by a LocationChangedEvent whose flag is true; nothing shown here resets it.
	 */
	boolean locatFlag = false;

	// 地理编码
	private void initGeocoderSearch() {

		// Created only once; getAddress needs it, so onLocationChanged calls this first.
		if (geocoderSearch == null) {
			geocoderSearch = new GeocodeSearch(getActivity());
			geocoderSearch.setOnGeocodeSearchListener(this);
		}

	}

	// 定位监听
	@Override
	public void onLocationChanged(AMapLocation loc) {

		if (loc == null) {

			Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();

			return;
		}

		// Error code 0 means a fix; a GPS fix goes to reverse geocoding, while any other provider
		// just shows the city reported with the location.
		int code = loc.getErrorCode();

		if (code == 0) {// ok
			double lg = loc.getLongitude();
			double lt = loc.getLatitude();
			boolean gpsProvider = LocateUtils.GpsProvider(loc);
			if (gpsProvider) {// GPS定位
				initGeocoderSearch();
				getAddress(new LatLonPoint(lt, lg));

			} else {
				String city = loc.getCity();
				Toast.makeText(getActivity(), "高德网络定位：" + city, Toast.LENGTH_SHORT).show();

			}

		} else {
			Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Requires geocoderSearch to exist, so initGeocoderSearch must run before any call.
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 metres in AMap coordinates; the answer arrives asynchronously in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * Forward geocoding results are ignored.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {

	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 with a formatted address counts as success and toasts the city; every other
		// outcome shows the failure toast.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {

				String city = result.getRegeocodeAddress().getCity();

				Toast.makeText(getActivity(), city, Toast.LENGTH_SHORT).show();

			} else {
				Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Delivered only between onResume and onPause; it re-reads the stored city name and updates
	 * the button when the name has changed.
	 */
	@Subscribe
	public void onLocationChanged(LocationChangedEvent event) {
		if (event.flag) {
			locatFlag = true;
		}
		String cname = (String) SPUtils.get(getActivity().getApplicationContext(), "curcity", "name", "");
		// cname + "" turns a null into "null", so the comparison cannot throw.
		if (!(cname + "").equals(name)) {
			name = cname;
			city_button.setText(name);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Banner autoplay follows visibility: stopped in onStop and resumed in onStart.
		if (banner != null) {
			banner.stopAutoPlay();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		if (banner != null) {
			banner.startAutoPlay();
		}

	}

	private void closePtrFrame() {

		// The header handlers end the refresh only while index5 is false, that is while a list
		// request is outstanding; otherwise they leave the header to handler5, whose own
		// refreshComplete call closes it.
		if (!index5 && mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}

	}

}
