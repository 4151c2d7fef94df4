/*
 * Shows a store home screen: a one-page category pager above a product grid that loads 20 items
 * per page over HTTP, refreshed by pulling down and extended by scrolling to the end. getData
 * requests page curPage, parses the reply on a worker thread and posts a result code to handler.
 * The handler runs on the main thread, replaces or appends the rows and updates the paging
 * counters. curPage, curNum and totalNum decide whether another page may be requested, and the
 * index flag lets only one request run at a time.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.AssortmentAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CateBean;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.ui.GridViewWithHeaderAndFooter;
import com.dd369.doying.ui.indicator.CirclePageIndicator;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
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

import java.util.ArrayList;

/**
 * E码商城首页
 */
public class ECodeShopActivity extends FragmentActivity implements OnScrollListener {
	/*首页滑屏轮播*/
	@ViewInject(R.id.index_ecode_viewpage)
	private ViewPager index_ecode_viewpage;
	@ViewInject(value = R.id.index_ecode_indicator)
	private CirclePageIndicator index_ecode_indicator;
	private AssortmentAdapter assAdapter;
	public static ArrayList<CateBean> assItem1 = new ArrayList<CateBean>();
	public static ArrayList<ArrayList<CateBean>> assContent1 = new ArrayList<ArrayList<CateBean>>();
	
	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;// 返回按钮
	@ViewInject(R.id.person_search)
	private ImageView person_search;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;// 标题
	
	
	
	/*下拉刷新加载部分组件*/
	@ViewInject(R.id.ecode_index_ptr)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.ecode_index_grid)
	private GridViewWithHeaderAndFooter ecode_index_grid;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	private LayoutInflater inflater;
	private BitmapUtils bit;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.ecode_index_loading)
	private ProgressBar ecode_index_loading;
	
	private ArrayList<ProductAllInfo> data = new ArrayList<ProductAllInfo>();
	/**
	 * Number of items counted as loaded, set to curPage * 20 after each successful page; it stays
	 * 0 until the first page arrives.
	 */
	private int curNum = 0;
	/**
	 * Upper bound for curNum before scrolling stops loading; the handler keeps it at most 100 (0
	 * before the first load, 100 after pageInit).
	 */
	private int totalNum = 0;
	/**
	 * Next page number to request; page 1 also tells the handler to replace the rows rather than
	 * append to them.
	 */
	private int curPage = 1;
	private View head;
	private View foot;
	private HttpUtils http;
	
	/**
	 * Gates loading. It is false while a request is in flight and is set back to true by every
	 * result code except default. It starts false, so scroll or pull loads do nothing until the
	 * first getData result arrives, unless the activity starts offline, where it is set true.
	 */
	private boolean index = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecode_index);
		ViewUtils.inject(ECodeShopActivity.this); //注入view,内部findViewById
		person_title_text.setText("e点商城");
		
		inflater = LayoutInflater.from(this);
		bit = new BitmapUtils(getApplicationContext());
		initCoreView();
		
		initHeadView();
		
		// initFootView has to run before initList, which adds foot to the grid, and before the
		// network check below, which sets foot's visibility.
		initFootView();//创建列表底部
		initList();    //设置列表
		
		// The category data has to be filled before initAssortmentView hands the list to the pager
		// adapter.
		initAssortData();
		
		initAssortmentView();
		
		// With a connection the first page is requested at once; without one an error page is
		// shown, and its load view retries the request when clicked once a connection exists.
		if (Utils.ischeckConnection(getApplicationContext())) { // 有网络的状态下数据
			foot.setVisibility(View.VISIBLE);
			cord_err_page.setVisibility(View.GONE);
			getData();
		} else {
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			// No request is in flight while offline, so the flag is opened to let a pull-down
			// refresh try again.
			index = true;
			mycode_load.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.ischeckConnection(getApplicationContext())) { // 有网络的状态下数据
						cord_err_page.setVisibility(View.GONE);
						foot.setVisibility(View.VISIBLE);
						// The flag is closed before getData so a scroll or pull cannot start a
						// second request while this one runs.
						index = false;
						getData();
					}
				}
			});
		}
		
		person_title_return.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();// 返回
			}
		});
		
		person_search.setVisibility(View.VISIBLE);
		person_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 搜索
				person_search.setEnabled(false);
				Intent intent = new Intent(ECodeShopActivity.this,ShopSearchActivity.class);
				startActivity(intent);
				person_search.setEnabled(true);
			}
		});
	}
	
	private void initHeadView() {
		head = inflater.inflate(R.layout.ecode_index_listheader, null);
		// The inject call binds the annotated fields whose views live in this header layout.
		ViewUtils.inject(ECodeShopActivity.this,head);
	}
	private void initList() {
		ecode_index_grid.addHeaderView(head);
		// The footer is added as non-selectable, so it only shows the load state.
		ecode_index_grid.addFooterView(foot, null, false);
		ecode_index_grid.setAdapter(adapter);
		ecode_index_grid.setOnScrollListener(this);
		//点击事件。
		ecode_index_grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the item from the adapter's list at the clicked position and passes its
				// PRODUCT_ID and TYPES to the detail screen as the "productId" and "type" extras.
				ProductAllInfo info = adapter.data.get(position);
				String proid = info.PRODUCT_ID;
				String type = info.TYPES;
				Intent itent = new Intent(getApplicationContext(),ProductDetailsActivity.class);
				itent.putExtra("productId", proid);
				itent.putExtra("type", type);
				startActivity(itent);
			}
		});
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(ECodeShopActivity.this, foot);
	}

	private void initCoreView() {
		inflater = LayoutInflater.from(ECodeShopActivity.this);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh starts when the finger is released past 1.2 times
		// the header height, and the header stays shown until refreshComplete.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler
						.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (Utils.ischeckConnection(getApplicationContext())) { // 有网络的状态下数据
					// When a request is already in flight nothing starts here; that request's
					// handler message still calls refreshComplete and closes the header.
					if (index) {
						index = false;
						// Resetting to page 1 makes the handler clear the old rows when the reply
						// arrives.
						pageInit();
						stateOne();
						getData();
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
	}
	private void pageInit() {
		// totalNum 100 lets the first refreshed page adopt the server total when it is 100 or
		// less.
		totalNum = 100;
		curPage = 1;
		curNum = 0;
	}
	private void stateOne() {
		// Returns the footer to its loading look (hidden, spinner shown, end text hidden), so a
		// finished list does not keep the end text after a refresh.
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化分类
	 */
	private void initAssortmentView() {
		assAdapter = new AssortmentAdapter(getSupportFragmentManager());
		assAdapter.setContent(assContent1);
		assAdapter.notifyDataSetChanged();
		
		index_ecode_viewpage.setAdapter(assAdapter);
		index_ecode_indicator.setViewPager(index_ecode_viewpage);
		assAdapter.notifyDataSetChanged();
	}
	/**
	 * 初始化分类数据
	 */
	private void initAssortData() {
		if (assItem1 == null) {
			assItem1 = new ArrayList<CateBean>();
		}
		if (assContent1 == null) {
			assContent1 = new ArrayList<ArrayList<CateBean>>();
		}
		// The lists are static and shared, so clearing them first keeps a second onCreate from
		// adding another page of categories.
		assContent1.clear();
		assItem1.clear();
		
		String text_category_0 = getResources().getString(R.string.text_public_category_0);
		String text_category_1 = getResources().getString(R.string.text_public_category_1);
		String text_category_2 = getResources().getString(R.string.text_public_category_2);
		String text_category_3 = getResources().getString(R.string.text_public_category_3);
		
		CateBean bean1 = new CateBean();
		bean1.name = text_category_0;
		bean1.type = "1";
		bean1.resId = R.drawable.index_fl;
		bean1.shopType = 111;
		bean1.page = 113;
		assItem1.add(bean1);
		
		CateBean bean2 = new CateBean();
		bean2.name = text_category_1;
		bean2.type = "2";
		bean2.resId = R.drawable.index_zs;
		bean2.shopType = 111;
		bean2.page = 113;
		assItem1.add(bean2);
		
		CateBean bean3 = new CateBean();
		bean3.name = text_category_2;
		bean3.type = "3";
		bean3.resId = R.drawable.index_tj;
		bean3.shopType = 111;
		bean3.page = 113;
		assItem1.add(bean3);
		
		CateBean bean4 = new CateBean();
		bean4.name = text_category_3;
		bean4.type = "4";
		bean4.resId = R.drawable.index_zx;
		bean4.shopType = 111;
		bean4.page = 113;
		assItem1.add(bean4);
		// assContent1 ends up with one entry, so the pager shows a single page of these four
		// categories.
		assContent1.add(assItem1);
	}
	/**
	 *  获得下拉刷新的列表数据
	 */
	private void getData() {
		if (http == null) {
			http = new HttpUtils();
			// One HttpUtils is created lazily and reused, and its response text is decoded as GBK.
			http.configResponseTextCharset("GBK");
		}
		final String url = "http://www.shop.example/mobile/new/product_index_mobile.jsp?action=getEjfProductList&"
				+ "page="
				+ curPage
				+ "&perPage=20";
		http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
			// One Message is taken per request and filled by whichever callback runs; the handler
			// was created on the main thread, so sending the message from the worker thread still
			// runs handleMessage there.
			Message msg = handler.obtainMessage();
			@Override
			public void onFailure(HttpException error, String message) {
				msg.what = 400;
				handler.sendMessage(msg);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String json = responseInfo.result;
				new Thread() {
					public void run() {
						// Gson parsing runs off the main thread; any exception, including one from
						// a null or malformed reply, becomes code 500, and the finally block sends
						// a code in every case.
						try {
							Gson gson = new Gson();
							ProductAllListInfo bsjlistInfo = gson.fromJson(json,ProductAllListInfo.class);
							String state = bsjlistInfo.STATE;
							// Only state "0002" counts as success and carries the parsed list; any
							// other state gives 300 with no rows.
							if ("0002".equals(state)) {
								msg.what = 200;
								msg.obj = bsjlistInfo;
							} else {
								msg.what = 300;
							}
						} catch (Exception e) {
							msg.what = 500;
						} finally {
							handler.sendMessage(msg);
						}
					};
				}.start();
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				// A first-page reply replaces the rows, as after a pull-down refresh; later pages
				// append.
				if (curPage == 1) {
					adapter.data.clear();
				}
				ProductAllListInfo list = (ProductAllListInfo) msg.obj;
				ArrayList<ProductAllInfo> beanList = list.root;
				int tNum = list.TOTALNUM;
				// Worked example from launch: totalNum is 0, so a TOTALNUM of 57 exceeds it and
				// totalNum becomes 100. On page 2, 57 is at most 100, so totalNum becomes 57.
				// After page 3 curNum is 60, which reaches 57, and scrolling stops loading.
				if (tNum <= totalNum) {
					totalNum = tNum;
				}else{
					totalNum = 100;
				}
				// curNum assumes every page is full, so page 2 sets it to 40 even if fewer rows
				// came back.
				curNum = curPage * 20;
				curPage++;
				foot.setVisibility(View.GONE);
				adapter.data.addAll(beanList);
				adapter.notifyDataSetChanged();
				foot.setVisibility(View.GONE);
				index = true;
				mPtrFrame.refreshComplete();
				break;
			case 300:
				foot.setVisibility(View.GONE);
				index = true;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				index = true;
				foot.setVisibility(View.GONE);
				mPtrFrame.refreshComplete();
				break;
			case 500:
				foot.setVisibility(View.GONE);
				index = true;
				mPtrFrame.refreshComplete();
				break;
			default:
				mPtrFrame.refreshComplete();
				break;
			}

		};
	};
	
	/**
	 * Caches the three views of a recycled grid row so getView does not look them up again.
	 */
	class HolderView {
		TextView ebq_infoname;
		TextView ebq_infoprice;
		ImageView ebq_image;
	}
	private BaseAdapter<ProductAllInfo> adapter = new BaseAdapter<ProductAllInfo>(data) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = View.inflate(getBaseContext(),R.layout.item_buy_like, null);
				holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
				holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
				holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			ProductAllInfo info = data.get(position);
			// 产品类型
			String types = info.TYPES;
			// 产品名称
			String name = info.NAME.trim();
			String price = info.PRODUCT_PRICE.trim();
			String eb = info.A_PRICE.trim();
			// 产品Url
			String urlpic = info.PRODUCT_PIC.trim();
			
			String pv = info.PV;
			
			String replay = info.REALPAY.trim();  //现金
			
			holder.ebq_infoname.setText(name);
			
			// Price text depends on TYPES: "0" shows PRODUCT_PRICE, "1" REALPAY plus PV in e券, "4"
			// REALPAY plus PV parsed as a double, and any other type A_PRICE in e券. For example,
			// type "4" with REALPAY "10" and PV "5" shows "￥ 10+5.0e点".
			if ("0".equals(types)) {
				holder.ebq_infoprice.setText("￥ " + price);
			}else if("1".equals(types)){
				holder.ebq_infoprice.setText("￥ " + replay+"+"+pv+" e券");
			}else if("4".equals(types)){
				double ep = Double.parseDouble(pv);
				holder.ebq_infoprice.setText("￥ " + replay+"+"+ep+"e点");
			}else {
				holder.ebq_infoprice.setText(eb + " e券");
			}
			
			// A picture path starting with "/" is made absolute by prefixing the store host.
			if (urlpic != null && urlpic.startsWith("/")) {
				urlpic = "http://www.shop.example" + urlpic;
			}
			android.view.ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
			int w = MyApplication.with2;
			// When MyApplication.with2 is positive the image is made a square of that size;
			// otherwise the layout's own size stays.
			if (w > 0) {
				params.width = w;
				params.height = w;
				holder.ebq_image.setLayoutParams(params);
			}
			bit.display(holder.ebq_image, urlpic);
			return convertView;
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// Loads the next page only when scrolling stops on the last position and fewer than
			// totalNum items are counted; the index check keeps a second request from starting
			// while one runs.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (index) {
					index = false;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Nothing is needed while scrolling; loading is decided only when scrolling stops.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
}
