/*
 * Shows a paged list of the current user's in-progress food orders, which it loads from a server
 * endpoint one page at a time. onCreate injects the views and sets up HttpUtils, then either
 * starts the first request or shows the error page when offline. getData posts the request through
 * NetUtils, and the reply comes back to the handler as a message keyed by status code; the handler
 * fills the adapter and moves the paging counters forward. connState is the shared gate between
 * pull-to-refresh and scroll-to-bottom: it is true while a request is pending, and each trigger
 * fetches only when it is false. Tapping a row turns it into a FoodRoomBean and opens the ordering
 * list.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.YDFoodBean;
import com.dd369.doying.domain.YDFoodList;
import com.dd369.doying.manger.BsjCollectionManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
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

import java.util.ArrayList;
import java.util.List;

public class FoodSystemZidianActivity extends FragmentActivity implements
		AbsListView.OnScrollListener {

	@ViewInject(R.id.bsj_food_null_list)
	private ListView bsj_food_null_list;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	private MyAdapter adapter;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.bsj_food_null_search_list)
	private ListView bsj_food_null_search_list;

	private LayoutInflater inflater; // 加载布局
	private View foot;

	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar bsj_food_kaitai_loading;

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.bsj_food_null_room_text)
	private ClearEditText bsj_food_null_room_text;

	private AVLoadingIndicatorView proView;
	private TextView proText;
	/**
	 * Used only by toast, where it goes with ddid to the collection manager.
	 */
	private String shopId = "268268"; // 商家的id
	/**
	 * Replaced in onCreate by Utils.getdym before any request, and sent as the duoduoId query
	 * parameter.
	 */
	private String ddid = "123456";
	private String keywords = "";
	/**
	 * The server's TOTALNUM; together with curNum it decides whether scrolling to the bottom
	 * fetches another page.
	 */
	private int totalNum = 0; // 总共的消息条数
	private int curPage = 1;// 当前页
	private int pageNum = 20;// 每页展示得条数
	/**
	 * Not a true item count: it is set to pageNum * curPage after each good page. With totalNum 45
	 * it goes 20, 40, 60, so paging stops after the third page.
	 */
	private int curNum = 0;// 当前显示的消息条数
	private String state = "";
	/**
	 * Starts true because onCreate's first getData is already in flight; every handler branch sets
	 * it back to false.
	 */
	boolean connState = true;
	HttpUtils htp = null;
	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;
	private BsjCollectionManger cm = null;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;

	/**
	 * Holds the request in flight so onDestroy can cancel it.
	 */
	private HttpHandler<String> htpH;

	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_food_room_zidian);
		ViewUtils.inject(this); // 注入view和事件
		ddid = Utils.getdym(getApplicationContext());

		htp = new HttpUtils();
		// A cache size of 0 makes each request reach the network, and responses are decoded as GBK
		// to match the GBK-encoded parameters in getData.
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");

		top_text_center.setText(getResources().getString(
				R.string.bsj_food_useing_title));
		top_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Must run before the connectivity branch, because foot is inflated here and is used right
		// below.
		initViews();
		// 判断网络是否可用
		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
			getData();

		} else {
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			// Leaves the gate open so that a later pull-to-refresh can recheck the network and
			// load page 1.
			connState = false;
			iv_loading.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onDestroy() {
		if (htpH != null) {
			htpH.cancel();
		}
		// Drops replies still queued so handleMessage cannot touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initViews() {

		inflater = LayoutInflater.from(FoodSystemZidianActivity.this);
		mPtrFrame.setLastUpdateTimeRelateObject(FoodSystemZidianActivity.this);
		// A pull must reach 1.2 times the header height, against a resistance of 1.7, and since
		// pull-to-refresh is off the refresh starts on release.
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

				// Lets a pull begin only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				// Runs only when no request is pending. When the network is back, the counters
				// reset so the reply is handled as page 1 and replaces the list.
				if (!connState) {
					if (!Utils
							.ischeckConnection(FoodSystemZidianActivity.this)) {

						Toast.makeText(getApplicationContext(), "网络异常",
								Toast.LENGTH_SHORT).show();

						mPtrFrame.refreshComplete();
					} else {

						connState = true;
						pageInit();
						stateOne();
						getData();

					}

				}

			}
		});

		// 加载FooderView
		foot = inflater.inflate(R.layout.listview_footer, null);
		// 获取进度条
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);

		// 添加底部图标
		bsj_food_null_list.addFooterView(foot);
		// The footer is added before setAdapter, as older ListView versions require.
		adapter = new MyAdapter(new ArrayList<YDFoodBean>());
		bsj_food_null_list.setAdapter(adapter);
		bsj_food_null_list.setOnScrollListener(this);
		bsj_food_null_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// 点击底部视图时不处理
						if (position >= adapter.data.size()) {
							return;
						}
						// The list is disabled while the intent is built and enabled again once
						// startActivity returns.
						bsj_food_null_list.setEnabled(false);
						YDFoodBean foodRoomBean = adapter.data.get(position);
						FoodRoomBean bean = new FoodRoomBean();
						bean.ORDER_ID = foodRoomBean.ORDER_ID;
						bean.ROOM_CODE = foodRoomBean.ROOMNO;
						bean.ROOM_NAME = foodRoomBean.ROOM_NAME;
						bean.SHOP_DUODUO_ID = foodRoomBean.SHOP_DUODUO_ID;
						bean.SHOP_ID = foodRoomBean.SHOP_ID;
						Intent intent = new Intent(
								FoodSystemZidianActivity.this,
								FoodSystemDianCaiListActivity.class);
						intent.putExtra("orderBean", bean);
						Utils.edit(getApplicationContext(), "MODE", "10");
						startActivity(intent);
						bsj_food_null_list.setEnabled(true);
					}
				});

	}

	/**
	 * 初始化载入页
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Puts the footer back to hidden with the spinner shown, undoing the end-of-list state set in
	 * onScrollStateChanged.
	 */
	private void stateOne() {
		// 初始化footView
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	// 获取数据
	public void getData() {

		if (htp == null) {
			htp = new HttpUtils();
			htp.configHttpCacheSize(0);
			htp.configResponseTextCharset("GBK");
		}
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("duoduoId", ddid);
		// curPage is read at call time, so it must already point at the next page, as the handler
		// leaves it.
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		// NetUtils parses the reply into a YDFoodList and posts it to handler, using what codes
		// 200, 400 and 500 as handled below.
		htpH = NetUtils
				.postHttp(
						htp,
						"http://www.foodshop.example/mobile/new/foodorder_mobile.jsp?action=getMyJinXingZhongList",
						params, handler, YDFoodList.class);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int code = msg.what;
			// Every reply hides both the footer and the first-load spinner, whatever its code.
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.GONE);

			switch (code) {
			case 200:
				YDFoodList list = (YDFoodList) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				// Only state "0002" carries rows; any other state is shown as an empty result.
				if ("0002".equals(state)) {
					// Page 1 replaces the list and later pages append to it, so a refresh never
					// leaves old rows behind.
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Example: with pageNum 20, a reply for curPage 2 sets curNum to 40 and
					// curPage to 3.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "没有正在消费的记录", Toast.LENGTH_SHORT).show();
				}

				// Each branch reopens the gate and ends the pull animation, so the next scroll or
				// pull can fetch.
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
				Toast.makeText(FoodSystemZidianActivity.this, "数据异常",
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑到底部
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer, so this checks that the footer is visible while pages
			// remain. A fetch starts only if none is pending.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					getData();
				}
			}
			// 判断滚动到底部
			else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Binds each YDFoodBean to a row showing the shop name, the room or table, and the order id,
	 * with labels added before the last two.
	 */
	class MyAdapter extends BaseAdapter<YDFoodBean> {
		public MyAdapter(List<YDFoodBean> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Recycles rows: it inflates and caches the TextViews in a ViewHolder tag only for new
			// views, and reuses the tag afterwards.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						FoodSystemZidianActivity.this.getApplicationContext())
						.inflate(R.layout.item_food_list_zidian, null);

				holder.bsj_name = (TextView) convertView
						.findViewById(R.id.bsj_food_zidian_name);
				holder.room_name = (TextView) convertView
						.findViewById(R.id.bsj_food_zidian_room_num);
				holder.orderId = (TextView) convertView
						.findViewById(R.id.bsj_food_zidian_orderid);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			YDFoodBean ydFoodBean = data.get(position);
			String shopName = ydFoodBean.SHOP_NAME;
			String roomName = ydFoodBean.ROOM_NAME;
			String orderId = ydFoodBean.ORDER_ID;
			holder.bsj_name.setText(shopName);
			holder.room_name.setText("房/台:" + roomName);
			holder.orderId.setText("订单号:" + orderId);
			return convertView;
		}
	}

	/**
	 * Caches the three TextViews of one row so getView skips findViewById on reuse.
	 */
	class ViewHolder {
		TextView bsj_name;
		TextView room_name;
		TextView orderId;

	}

	/**
	 * Reports success both when the room is already stored for this user and shop and when
	 * insertOne returns a positive count; a count of zero or less shows a retry message.
	 */
	private void toast(String roomNum, String name) {
		// 判断数据库中是否存在
		boolean b = cm.queryOne(roomNum, ddid, shopId);
		if (b) {
			Toast.makeText(FoodSystemZidianActivity.this, "添加成功",
					Toast.LENGTH_SHORT).show();
		} else {
			int one = cm.insertOne(ddid, shopId, roomNum, name);
			if (one > 0) {
				Toast.makeText(FoodSystemZidianActivity.this, "添加成功",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(FoodSystemZidianActivity.this, "重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
