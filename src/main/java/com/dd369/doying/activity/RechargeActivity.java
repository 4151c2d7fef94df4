/*
 * Shows the logged-in member's recharge records as a paged list with pull-to-refresh and
 * load-more. getOrderData requests one page built from ddid, curPage and pageNum, and the reply
 * arrives in handler, which replaces or appends adapter rows and advances the page counters.
 * connState acts as a busy flag: it is false only after handler has processed a reply, and the
 * scroll listener starts a new page only while it is false. A refresh cancels any request still
 * running, resets paging and reloads from page one. Each row opens a detail screen for its record.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dd369.doying.domain.RechargeBean;
import com.dd369.doying.domain.RechargeBeanList;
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

public class RechargeActivity extends Activity implements OnScrollListener {
	private boolean loadBoolean = false;
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	/**
	 * Total record count reported by the server; while curNum is below it, more pages can be
	 * loaded.
	 */
	private int totalNum = 0;
	/**
	 * 1-based page number of the next request; handler increments it after each successful page.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Counted as pageNum * curPage, so it overshoots on a short last page. With 45 records, after
	 * page 3 it is 60, which is at least 45 and stops further loads.
	 */
	private int curNum = 0; // 当前已加载多少
	private String ddid = "";
	/**
	 * Starts true, which blocks scroll-loading until the first reply has been handled.
	 */
	boolean connState = true;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	private LayoutInflater inflater;
	private View foot;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView; // 底部进度条
	@ViewInject(R.id.listview_footer_text)
	private TextView proText; // 底部文本信息

	/**
	 * Handle of the latest request, kept so that a refresh can cancel it.
	 */
	private HttpHandler<String> htpH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_recharge);
		// Binds the @ViewInject fields of the content view; they must be bound before any of them
		// is used below.
		ViewUtils.inject(this);
		top_text_center.setText(getResources().getString(
				R.string.me_bsj_text_czcode));
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		ddid = sp.getString("DUODUO_ID", "");
		inflater = LayoutInflater.from(this);
		initFootView();
		initCoreView();
		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false as isSelectable makes taps on it do nothing.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		// When offline, only the error page is shown and no request is made.
		if (Utils.ischeckConnection(getApplicationContext())) {
			stateOne();
			cord_err_page.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			getOrderData();
		} else {
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}

		top_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				RechargeActivity.this.finish();
			}
		});
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		// proView and proText are inside the footer layout, so this second inject binds them from
		// foot.
		ViewUtils.inject(this, foot);
	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer and sets it to spinner mode, ready for the next load-more.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	private void initCoreView() {

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, refresh starts when the finger is released rather than as soon
		// as the threshold is crossed.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {

				// Allows a pull only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}
		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// getCount includes the footer, so this fires when the footer row is the last visible
			// one.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) {
				// Starts a load only when no request is pending, which prevents duplicate page
				// requests.
				if (!connState) {
					foot.setVisibility(View.VISIBLE);
					connState = true;
					getOrderData();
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

	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			// Cancels only a request that is still running, not one in a finished state.
			if (htpH != null
					&& (htpH.getState() != HttpHandler.State.FAILURE
							&& htpH.getState() != HttpHandler.State.SUCCESS && htpH
								.getState() != HttpHandler.State.CANCELLED)) {
				htpH.cancel();
			}
			core_loading.setVisibility(View.VISIBLE);
			connState = true;
			// Resetting curPage to 1 makes handler clear the old rows when the reply arrives.
			pageInit();
			stateOne();
			getOrderData();
		} else {
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			core_loading.setVisibility(View.GONE);
		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Every message closes the refresh header, hides both loaders and clears connState. Message
	 * 200 is expected to carry a RechargeBeanList in obj; 400 and 500 report failures.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			closePtrClassicFrameLayout();
			if (foot != null) {
				foot.setVisibility(View.GONE);
			}
			core_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				RechargeBeanList list = (RechargeBeanList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					curNum = pageNum * curPage;
					curPage++;
				} else {
					// On page one the list is emptied; on a later page the existing rows stay and
					// curPage is not advanced.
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
			// Cleared after errors as well, so scrolling to the bottom again retries the same
			// page.
			connState = false;

		};
	};

	private void getOrderData() {
		// ddid is an empty string when no id is stored.
		String url = "http://www.shop-app.example/mobile/new/foodorder_mobile.jsp?action=getMemberCzListByDid&duoduoId="
				+ ddid + "&page=" + curPage + "&perPage=" + pageNum;
		htpH = NetUtils.getHttp(null, url, handler, RechargeBeanList.class);
	}

	private BaseAdapter<RechargeBean> adapter = new BaseAdapter<RechargeBean>(
			new ArrayList<RechargeBean>()) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			// A final copy of the holder, so the click listener can reach this row's views.
			final HolderView view;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_bsj_recharge, null);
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
			final RechargeBean bean = data.get(position);
			String name = bean.SHOP_NAME;
			String rmb = bean.REMAIN;
			final String duoduoId = bean.SHOP_DUODUO_ID;
			holder.one.setText(name);
			holder.two.setText(rmb);
			holder.three.setText("详情");
			view = holder;
			// The listener is set on every bind so that it holds the current bean; otherwise a
			// recycled row would open the earlier record.
			holder.three.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					view.three.setEnabled(false);
					Intent intent = new Intent(RechargeActivity.this,
							RechargeDirActivity1.class);
					// Passing the bean as an extra requires RechargeBean to be Serializable or
					// Parcelable.
					intent.putExtra("bean", bean);
					startActivity(intent);
					view.three.setEnabled(true);
				}
			});

			return convertView;
		}
	};
	/**
	 * Caches a row's three text views in the row's tag, so recycled rows skip findViewById.
	 */
	class HolderView {
		public TextView one;
		public TextView two;
		public TextView three;
	}
}
