/*
 * Shows the signed-in member's credit balance at each shop as a paged list, with pull-to-refresh
 * and load-more on scroll. getOrderData hands a URL carrying duoduoId, page and perPage to
 * NetUtils.getHttp along with handler. It keeps the returned HttpHandler in htpH so a refresh can
 * cancel it. handler runs on the main thread, closes every loading indicator, replaces or appends
 * rows and advances curPage and curNum. connState gates load-more: it is true while a request runs
 * and handler clears it after each reply. Each row's details text opens MyAccountDetailedActivity
 * for that shop.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.MyAccountBean;
import com.dd369.doying.domain.MyAccountBeanList;
import com.dd369.doying.domain.RedPMeBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/**
 * 我的账户
 * 
 */
public class MyAccountActivity extends Activity implements OnScrollListener {

	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;

	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_text_c1)
	private TextView top_text_c1;

	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	private View foot;
	private LayoutInflater inflater;

	// 没货错误加载层
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	// 综合loading
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;

	// 没货错误加载层
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;


	private boolean loadBoolean = false;
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Records covered by loaded pages, pageNum times pages loaded; compared with totalNum to
	 * decide whether to fetch more.
	 */
	private int curNum = 0;
	/**
	 * Member id from the loginInfo preferences, sent as duoduoId; empty if nothing is stored.
	 */
	private String ddid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_recharge);
		ViewUtils.inject(this);
		top_text_center.setText("我的商家挂账");
		top_text_c1.setText("个人中心");
		ddid = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
				.getString("DUODUO_ID", "");

		inflater = LayoutInflater.from(this);


		// The footer is inflated before the connected branch calls stateOne, which uses foot and
		// the proView and proText bound from it.
		initFootView();
		initCoreView();
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		boolean isOpen = Utils.ischeckConnection(getApplicationContext());
		if (isOpen) { // 网络开启
			stateOne();
			cord_err_page.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE); // 加载层显示
			getOrderData();
		} else {
			// Offline, only the error layer is shown; a later pull reaches setRefreshFun, which
			// checks the connection again and starts the first load.
			cord_err_page.setVisibility(View.VISIBLE);
			// 加载框不显示
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}

		// 设置返回键的跳转
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	// 加载屏幕的滚动布局
	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}

	// list的子布局
	class HolderView {
		public TextView one;
		public TextView two;
		public TextView three;
	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	// 刷新布局
	private void initCoreView() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);// 最后更新时间标记文字
		// 是一个弹性的值大小,越大强度也增加
		mPtrFrame.setResistance(1.7f);
		// 下拉刷新的距离比
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 放松关闭刷新拉回
		mPtrFrame.setDurationToClose(200);
		// 下来刷新的回退
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}
		});
	}

	/**
	 * True while a request is outstanding; it starts true so load-more cannot fire before the
	 * first reply, and handler sets it false after every reply.
	 */
	boolean connState = true;

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 滑到底部且还有未加载的数据时加载下一页
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				if (!connState) {
					foot.setVisibility(View.VISIBLE);
					connState = true;
					getOrderData();
				}
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	// 加载屏幕刷新box
	public void setRefreshFun() {
		boolean isOpen = Utils.ischeckConnection(getApplicationContext());
		if (isOpen) { // 网络开启
			// A request not yet in the FAILURE, SUCCESS or CANCELLED state is cancelled first, so
			// a late reply for an old page cannot land after the list is reset to page 1.
			if (htpH != null
					&& htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			core_loading.setVisibility(View.VISIBLE);
			connState = true;
			// pageInit makes the next reply replace the list; stateOne returns the footer to
			// spinner mode.
			pageInit();
			stateOne();
			getOrderData();

		} else {
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			core_loading.setVisibility(View.GONE);
		}
	}

	// 关闭刷新
	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	private HttpHandler<String> htpH;
	/**
	 * Created while the activity is being constructed on the main thread, so replies are handled
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			// 隐藏下拉刷新
			// 成功，网络异常，数据异常都应该隐藏的动作
			closePtrClassicFrameLayout();
			if (foot != null) {
				foot.setVisibility(View.GONE);
			}
			// 隐藏加载层
			core_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:// 成功
				MyAccountBeanList list = (MyAccountBeanList) msg.obj;
				String state = list.STATE;
				// Only state "0002" appends rows; otherwise a page-1 reply empties the list so a
				// refresh shows no stale rows, and paging stays as it was.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Example: pageNum 20 on page 2 gives curNum 40 and curPage 3.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						adapter.data.clear();
					}
					ToastUtil.toastMsg(getApplicationContext(), "没有数据列表");
					adapter.notifyDataSetChanged();
				}
				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(), "网络异常");
				break;
			case 500:
				ToastUtil.toastMsg(getApplicationContext(), "数据异常，重试");
				break;
			}
			// Reopens load-more after 400 or 500 too; since curPage did not advance, scrolling to
			// the footer again retries the same page when more pages are known.
			connState = false;// 加载结束
		}
	};

	private void getOrderData() {
		// Parameters are concatenated into the query string from ddid, curPage and pageNum at call
		// time.
		String url = "http://api.shop.example/mobile/new/foodorder_mobile.jsp?action=getMemberCreditListByDid&duoduoId="
				+ ddid + "&page=" + curPage + "&perPage=" + pageNum;
		htpH = NetUtils.getHttp(null, url, handler, MyAccountBeanList.class);
	}
	
	// adapter
	private BaseAdapter<MyAccountBean> adapter = new BaseAdapter<MyAccountBean>(
			new ArrayList<MyAccountBean>()) {
		// Reuses rows through the HolderView tag and fills shop name, remaining balance and a
		// details label. The click listener is replaced on each bind, so it always carries this
		// row's shop id.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				// 条目布局
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_bsj_recharge, null);
				// 加载控件
				holder = new HolderView();
				holder.one = (TextView) convertView
						.findViewById(R.id.food_text_one);
				holder.two = (TextView) convertView
						.findViewById(R.id.food_text_two);
				holder.three = (TextView) convertView
						.findViewById(R.id.food_text_three);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			MyAccountBean bean = data.get(position);
			String name = bean.SHOP_NAME;
			String rmb = bean.REMAIN;
			final String shop_duoduoId = bean.SHOP_DUODUO_ID;// 跳转的
			// 给控件赋值
			holder.one.setText(name);
			holder.two.setText(rmb);
			holder.three.setText("详情");
			final HolderView view = holder;
			holder.three.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					view.three.setEnabled(false);
					Intent intent = new Intent(getApplicationContext(),
							MyAccountDetailedActivity.class);
					// The shop's id reaches the detail screen as the shop_duoduoId extra.
					intent.putExtra("shop_duoduoId", shop_duoduoId);
					startActivity(intent);
					view.three
							.setEnabled(true);
				}
			});
			return convertView;
		}
	};

	
}
