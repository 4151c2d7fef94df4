/*
 * Shows the signed-in customer's favourites in a paged list with pull-to-refresh, switching
 * between a product tab and a shop tab. onCreate reads the starting tab from the launching intent,
 * stores it in oldId, highlights the tab and asks for the first page. getData posts the query to
 * the product or shop endpoint that oldId selects, and the reply reaches handler, which fills the
 * shared adapter and moves the page counters on. Scrolling to the bottom while curNum < totalNum
 * fetches the next page, with connState keeping one request in flight at a time. Pull-to-refresh
 * and tab clicks reset the counters through setRefreshFun, and getView also reads oldId to pick
 * the row layout and where a click goes.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.MyProFavoriteInfo;
import com.dd369.doying.domain.MyProFavoriteListInfo;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MyCollectionActivity extends FragmentActivity implements
		OnScrollListener, OnClickListener {
	/**
	 * Stays true while a request is in flight. It starts true because onCreate asks for the first
	 * page, and handler clears it on every reply so the scroll listener may load more.
	 */
	private boolean connState = true;// true 表示正在加载数据
	@ViewInject(R.id.filter_table_layout_accept)
	private RelativeLayout filter_table_layout_accept;
	@ViewInject(R.id.filter_order_accept)
	private TextView filter_order_accept;
	@ViewInject(R.id.filter_order_accept_bottom)
	private View filter_order_accept_bottom;
	@ViewInject(R.id.filter_table_layout_nsend)
	private RelativeLayout filter_table_layout_nsend;
	@ViewInject(R.id.filter_order_nosend)
	private TextView filter_order_nosend;
	@ViewInject(R.id.filter_order_nosend_bottom)
	private View filter_order_nosend_bottom;
	@ViewInject(R.id.filter_table_layout_allorder)
	private RelativeLayout filter_table_layout_all;
	@ViewInject(R.id.filter_order_all)
	private TextView filter_order_all;
	@ViewInject(R.id.filter_order_all_bottom)
	private View filter_order_all_bottom;
	@ViewInject(R.id.filter_table_layout_nospend)
	private RelativeLayout filter_table_layout_nospend;
	@ViewInject(R.id.filter_order_nospending)
	private TextView filter_order_nospending;
	@ViewInject(R.id.filter_order_nospending_bottom)
	private View filter_order_nospending_bottom;
	@ViewInject(R.id.filter_table_layout_yspend)
	private RelativeLayout filter_table_layout_yspend;
	@ViewInject(R.id.filter_order_yspending)
	private TextView filter_order_yspending;
	@ViewInject(R.id.filter_order_yspending_bottom)
	private View filter_order_yspending_bottom;

	@ViewInject(R.id.filter_table_layout_ydxf)
	private RelativeLayout filter_table_layout_ydxf;
	@ViewInject(R.id.filter_order_ydxf_msg)
	private TextView filter_order_ydxf_msg;
	@ViewInject(R.id.filter_order_ydxf_bottom)
	private View filter_order_ydxf_bottom;

	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;
	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;

	@ViewInject(R.id.top_back)// 返回
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;// 加载
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.ly_wudingdan)
	private LinearLayout ly_wudingdan;
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;

	/**
	 * totalNum is the total the server reports, curPage is the next page to ask for (starting at
	 * 1), pageNum is the page size, and curNum counts loaded items as if every page were full.
	 * After pages 1 and 2 with pageNum 30, curNum is 60 and curPage is 3, so page 3 is fetched
	 * only while 60 < totalNum.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 30;
	private int curNum = 0;

	private int o_ctl = 1;
	private int o_state = 1;
	private int new_state = 1;
	private LayoutInflater inflater;
	private boolean listState = false;
	private HttpUtils httpUtils;
	private HttpHandler<String> htpH;

	private ArrayList<String> list;
	private ArrayList<String> list2;
	private ArrayList<String> list3;
	private ArrayList<String> list4;
	private ListView popu;
	private ListView popu2;
	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;

	private View foot;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	public static final int QR_WIDTH = 200, QR_HEIGHT = 200;
	/**
	 * View id of the selected tab layout. It picks both the endpoint in getData and the row
	 * content in getView, so it must be set before either runs.
	 */
	private int oldId;
	/**
	 * Rows come from the adapter's data list. getView reuses convertView and keeps the looked-up
	 * child views in a ViewHoder stored as its tag.
	 */
	private BaseAdapter<MyProFavoriteInfo> adapter = new BaseAdapter<MyProFavoriteInfo>(
			new ArrayList<MyProFavoriteInfo>()) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final com.dd369.doying.activity.MyCollectionActivity.ViewHoder holder;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_collection, null);
				holder = new ViewHoder();

				holder.ig_1 = (ImageView) convertView.findViewById(R.id.ig_1);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_shop = (TextView) convertView.findViewById(R.id.tv_shop);
				holder.bsj_shopping_vipprice = (TextView) convertView.findViewById(R.id.bsj_shopping_vipprice);
				holder.ll_shopping = (LinearLayout) convertView.findViewById(R.id.ll_shopping);
				holder.ll_shop_group = (LinearLayout) convertView.findViewById(R.id.ll_shop_group);
				holder.ll_shopping = (LinearLayout) convertView.findViewById(R.id.ll_shopping);
				holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
				holder.tv_shop_dir = (TextView) convertView.findViewById(R.id.tv_shop_dir);
				convertView.setTag(holder);
			} else {
				holder = (ViewHoder) convertView.getTag();
			}
			MyProFavoriteInfo info = data.get(position);
			final String shopname = info.SHOP_NAME;
			// Product tab. Both blocks get their visibility set on every bind because a recycled
			// row may last have shown a shop.
			if (oldId == R.id.filter_table_layout_allorder) {
				
				String tvname = info.PRO_NAME;
				String pic = info.PIC;
				final String types = info.TYPES;
				String vip_price = info.VIP_PRICE;
				String a_price = info.A_PRICE;
				final String dyb = info.DYB;
				final String pro_id = info.PRO_ID;
				final String cash = info.CASH;
				final String s=info.PR0_STATE;

				holder.ll_shopping.setVisibility(View.VISIBLE);
				holder.ll_shop_group.setVisibility(View.GONE);
				// A picture path starting with "/" gets the mall host put in front of it; an
				// absolute URL is left as it is.
				if(pic!=null){
					if(pic.startsWith("/")){
						pic="http://www.mall.example"+pic;
					}
				}
				Glide.with(MyCollectionActivity.this).load(pic).into(holder.ig_1);
				holder.tv_name.setText(tvname);
				holder.tv_shop.setText(shopname);
				// These three product ids always show a zero price, whatever their TYPES is.
				if ("32322".equals(pro_id) || "32321".equals(pro_id) || "32320".equals(pro_id)) {
					holder.bsj_shopping_vipprice.setText("¥ 0");
				} else {
					// TYPES picks the price text. "0" shows the VIP price, e.g. "￥ 12". "1" shows
					// cash plus DYB, so cash 5 and dyb 10 give "￥ 5+10 e券". "4" uses the same form
					// ending in "e点". Any other value, null included, shows A_PRICE followed by "
					// e券".
					if ("0".equals(types)) {
						holder.bsj_shopping_vipprice.setText(new StringBuilder()
						.append("￥ ").append(vip_price).toString());
					} else if ("1".equals(types)) {
						holder.bsj_shopping_vipprice.setText(new StringBuilder()
						.append("￥ ").append(cash).append("+")
						.append(dyb).append(" e券").toString());
					} else if("4".equals(types)){
						holder.bsj_shopping_vipprice.setText(new StringBuilder()
						.append("￥ ").append(cash).append("+")
						.append(dyb).append("e点").toString());
					}else {
						holder.bsj_shopping_vipprice.setText(new StringBuilder()
						.append(a_price).append(" e券").toString());
					}
				}
				
				// The listener is set again on each bind so a recycled row opens the product it
				// now shows; pro_id and types are captured as finals.
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent;
						intent = new Intent(MyCollectionActivity.this,ProductDetailsActivity.class);
						intent.putExtra("productId", pro_id);	
						intent.putExtra("type", types);
						startActivity(intent);
					}
				});
			} else if (oldId==R.id.filter_table_layout_nospend) {
				holder.ll_shopping.setVisibility(View.GONE);
				holder.ll_shop_group.setVisibility(View.VISIBLE);
				String s=info.SHOP_STATE;
				String logo = info.LOGO;
				final String shop_id = info.SHOP_ID;
				String s1=info.IS_DYB;
				// A logo path starting with "/" gets the host put in front of it the same way. If
				// the image fails to load, Glide shows the shop_pic drawable instead.
				if (logo != null) {
					if (logo.startsWith("/")) {
						logo = "http://www.mall.example" + logo;
					}
					Glide.with(MyCollectionActivity.this).load(logo).error(R.drawable.shop_pic)
							.into(holder.ig_1);
				}
				holder.tv_shop_name.setText(shopname);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyCollectionActivity.this,
								ShopProductListActivity.class);
						// The ProductInfo passed on carries only the shop id and title.
						ProductInfo productInfo = new ProductInfo();
						productInfo.SHOP_ID = shop_id;
						productInfo.SHOP_TITLE = shopname;
						intent.putExtra("bean", productInfo);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		ViewUtils.inject(this);
		// Sets up the sharing service with WeChat and SMS as its platforms, and tells the push
		// agent the app has started.
		mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		PushAgent.getInstance(this).onAppStart();
		SocializeConfig config = mController.getConfig();
		config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS);
		inflater = LayoutInflater.from(this);
		top_text_center.setText("我的收藏");
		top_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Must run before the code below, because it creates foot, which the connection branches
		// hide.
		initViews();
		Intent intent = getIntent();
		String sID = intent.getStringExtra("id");
		// The "id" extra must be a numeric string. 0 opens the product tab and any other number
		// opens the shop tab, but setTable highlights a tab only for 0, 1 or 2.
		int id = Integer.parseInt(sID);
		if (id == 0) {
			oldId = R.id.filter_table_layout_allorder;
		} else {
			oldId = R.id.filter_table_layout_nospend;
		}
		setTable(id);
		// When offline no request is sent and connState stays true, so scrolling loads nothing
		// until a refresh succeeds.
		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			getData();
		} else {
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}
		// Only these two tab layouts get click handling.
		filter_table_layout_all.setOnClickListener(this);
		filter_table_layout_nospend.setOnClickListener(this);
	}

	/**
	 * httpUtils is created once, with GBK as the response charset and a cache size of 0, and then
	 * reused for every page. htpH is kept so setRefreshFun can cancel a pending request.
	 */
	private void getData() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		String cid = Utils.getCustomer(getApplicationContext());
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", cid);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		if(oldId==R.id.filter_table_layout_allorder){
			htpH = NetUtils.postHttp(httpUtils,
					"http://www.mall.example/mobile/new/favorite_mobile.jsp?action=getMyProFavorite", params,
					handler, MyProFavoriteListInfo.class);
		}else{
			// If oldId matches neither tab, no request is sent and connState stays true.
			if(oldId==R.id.filter_table_layout_nospend){
				htpH = NetUtils.postHttp(httpUtils,
						"http://www.mall.example/mobile/new/favorite_mobile.jsp?action=getMyShopFavorite", params,
						handler, MyProFavoriteListInfo.class);
			}
		}
	}

	/**
	 * Pull settings: the header must be pulled to 1.2 times its height, and with pullToRefresh
	 * false the refresh starts when the finger is released. The header stays visible until
	 * refreshComplete is called.
	 */
	private void initViews() {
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
				setRefreshFun();// 刷新数据
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);

			}
		});

		// The footer is added before setAdapter, which older ListView versions require.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);

		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
	}

	/**
	 * After this, the next getData asks for page 1 and handler replaces the old rows.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer but puts the spinner back in place of the end-of-list text left by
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
	 * msg.what carries the outcome: 200 brings the parsed list in msg.obj, 400 and 500 only raise
	 * a toast. Every branch clears connState and ends the refresh animation so a later scroll or
	 * pull can start a request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				MyProFavoriteListInfo list = (MyProFavoriteListInfo) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				// State "0002" is the only case that adds rows: page 1 replaces the list and later
				// pages append to it. curNum is worked out before curPage is increased, so the
				// first page gives curNum 30 and curPage 2. Any other state shows the empty view,
				// clearing the rows only on page 1.
				if ("0002".equals(state)) {
					if (1 == curPage)
						adapter.data.clear();// 清除数据
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);// 增加数据
					adapter.notifyDataSetChanged();
					curNum = pageNum * curPage;
					curPage++;
					ly_wudingdan.setVisibility(View.GONE);
				}else{
					if (1 == curPage)
						adapter.data.clear();// 清除数据
					adapter.notifyDataSetChanged();
					ly_wudingdan.setVisibility(View.VISIBLE);
				}
				
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(MyCollectionActivity.this, "数据异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		}
	};

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer row, so this is true when the footer is the last
			// visible item.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {// 判断滚动到底部
				// More items remain: show the footer spinner, and request only if no request is
				// already running.
				if (curNum < totalNum) {
					foot.setVisibility(View.VISIBLE);
					if (!connState) {
						connState = true;
						getData();
					}
				} else {
					// Everything is loaded: the footer shows its end text instead of the spinner.
					// curNum > 0 keeps the footer hidden when nothing was ever loaded.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)
							&& curNum >= totalNum && curNum > 0) {
						foot.setVisibility(View.VISIBLE);
						proView.setVisibility(View.GONE);
						proText.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * A request that has not yet failed, succeeded or been cancelled is cancelled, so an old page
	 * cannot arrive after the counters are reset. Page 1 is then fetched. When offline it shows a
	 * toast and closes the pull header.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			if (htpH != null) {
				if (htpH.getState() == HttpHandler.State.FAILURE
						|| htpH.getState() == HttpHandler.State.SUCCESS
						|| htpH.getState() == HttpHandler.State.CANCELLED) {
				} else {
					htpH.cancel();
				}
			}
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			getData();
		} else {
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * tableInit first clears the highlight on the product and shop tabs. Case 2 lights a third
	 * tab, which tableInit does not clear.
	 */
	private void setTable(int state) {
		tableInit();
		switch (state) {
		case 0:
			filter_order_all.setTextColor(Color.RED);
			filter_order_all_bottom.setVisibility(View.VISIBLE);
			break;
		case 1:
			filter_order_nospending.setTextColor(Color.RED);
			filter_order_nospending_bottom.setVisibility(View.VISIBLE);
			break;
		case 2:
			filter_order_ydxf_msg.setTextColor(Color.RED);
			filter_order_ydxf_bottom.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void tableInit() {
		filter_order_all.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_all_bottom.setVisibility(View.INVISIBLE);
		filter_order_nospending.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_nospending_bottom.setVisibility(View.INVISIBLE);
	}

	/**
	 * Clicking the current tab does nothing. A switch clears the rows at once so the old tab's
	 * items are not shown under the new tab, then reloads from page 1 with the new oldId.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id != oldId) {
			switch (id) {
			case R.id.filter_table_layout_allorder:
				setTable(0);
				oldId = R.id.filter_table_layout_allorder;
				break;
			case R.id.filter_table_layout_nospend:
				setTable(1);
				oldId = R.id.filter_table_layout_nospend;
				break;
			default:
				break;
			}
			if (adapter != null && adapter.data != null) {
				adapter.data.clear();
				adapter.notifyDataSetChanged();
			}
			setRefreshFun();
		}
	}

	/**
	 * Share service obtained in onCreate.
	 */
	private UMSocialService mController;

	/**
	 * Holds a row's child views so they are looked up only once for each inflated row.
	 */
	class ViewHoder {
		public ImageView ig_1;
		public TextView tv_name;
		public TextView tv_shop;
		public TextView bsj_shopping_vipprice;
		public LinearLayout ll_shopping, ll_shop_group;
		public TextView tv_shop_name, tv_shop_dir;
	}

}
