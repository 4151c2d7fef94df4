/*
 * Lists one shop's recharge-code records with pull-to-refresh, and loads further pages when the
 * list is scrolled to the bottom. onCreate takes the shop ID from the "shopid" extra, or from a
 * "bean" extra when one is passed, and requests page 1 if a connection is available. getOrderData
 * builds a GET URL from ddid, shopId, curPage and pageNum and hands the handler to NetUtils. The
 * handler receives code 200, 400 or 500, then appends rows, updates the three totals and advances
 * the paging counters. connState keeps scroll-triggered loads from overlapping, and setRefreshFun
 * cancels a pending request and resets paging before reloading.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.RechargeBean;
import com.dd369.doying.domain.RechargeDirBean;
import com.dd369.doying.domain.RechargeDirList;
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
 * 店内充值码流水页面
 *
 */
public class RechargeDirActivity extends Activity implements
		OnScrollListener {

	@ViewInject(R.id.action_edit)
	private TextView action_edit;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;

	/**
	 * bean can be null when only "shopid" is passed; shopName then stays "" and the title is the
	 * header text followed by a space.
	 */
	private RechargeBean bean;

	@ViewInject(R.id.listview_footer_text)
	private TextView proText;// 列表底部的提示语
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;// 列表底部加载动画

	private boolean loadBoolean = false;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	/**
	 * Paging works as follows: curNum is an estimate equal to pageNum times the pages loaded, and
	 * more pages load while it is below totalNum from the server.
	 */
	private int totalNum = 0;// 列表总数量
	private int curPage = 1;// 请求页数从 1 开始
	private int pageNum = 20;// 默认每页的条目是20
	private int curNum = 0;// 当前显示的列表数
	private String ddid = "";
	private View foot;
	private LayoutInflater inflater;
	/**
	 * Handle of the latest request, kept so setRefreshFun can cancel it.
	 */
	private HttpHandler<String> htpH;

	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;// 转圈圈等待加载动画
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;// 无网络提示
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	@ViewInject(R.id.tv_money_text_one)
	private TextView tv_money_text_one;
	@ViewInject(R.id.tv_money_text_two)
	private TextView tv_money_text_two;
	@ViewInject(R.id.tv_money_text_three)
	private TextView tv_money_text_three;

	@ViewInject(R.id.tv_money_dir_one)
	private TextView tv_money_dir_one;
	@ViewInject(R.id.tv_money_dir_two)
	private TextView tv_money_dir_two;
	@ViewInject(R.id.tv_money_dir_three)
	private TextView tv_money_dir_three;

	private String shopId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_recharge_dir);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// A non-null bean overrides this value with its SHOP_DUODUO_ID.
		shopId = intent.getStringExtra("shopid");
		String shopName ="";
		bean = (RechargeBean) intent.getSerializableExtra("bean");
		if (bean!=null) {
			shopId=bean.SHOP_DUODUO_ID;
			shopName=bean.SHOP_NAME;
		}
		String recharge_edit_head = getResources().getString(
				R.string.me_bsj_text_czcode);
		String newShopName = recharge_edit_head + " " + shopName;
		top_text_center.setText(newShopName);
		action_edit.setText("充值");

		action_edit.setVisibility(View.VISIBLE);

		tv_money_text_one.setText(getResources().getString(
				R.string.me_bsj_czcode_dir_shishou));
		tv_money_text_two.setText(getResources().getString(
				R.string.me_bsj_czcode_dir_cz));
		tv_money_text_three.setText(getResources().getString(
				R.string.me_bsj_czcode_dir_free));

		SharedPreferences spf = getSharedPreferences("loginInfo", MODE_PRIVATE);// 登录信息
		ddid = spf.getString("DUODUO_ID", "");
		// The flag is cleared here, so only a value set after this screen opens makes onResume
		// refresh.
		MyApplication.bsjRecharge=false;
		inflater = LayoutInflater.from(this);
		initFootView();
		initCoreView();
		// The footer is added before setAdapter, which older Android versions require; passing
		// false keeps it from being selected.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		// Offline, the error page shows and no request is made, and connState stays true, so
		// scrolling loads nothing until a refresh succeeds.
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
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		action_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {// 充值
				action_edit.setEnabled(false);
				Intent intent = new Intent(RechargeDirActivity.this,
						BsjWinWinBankActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				action_edit.setEnabled(true);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.bsjRecharge) {
			MyApplication.bsjRecharge=false;
			setRefreshFun();
		}
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}

	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer but sets it to spinner mode, so the next time it is shown it displays the
	 * loading animation instead of the end text.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Pull-to-refresh fires on release past 1.2 times the header height, keeps the header visible
	 * while loading, and is allowed only when the list content can be pulled down.
	 */
	private void initCoreView() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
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
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Reacts only once scrolling stops with the last row visible; getCount includes the
			// footer row, so this means the footer itself is on screen.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Worked example with totalNum 35: after page 1, curNum is 20, so page 2 is
				// requested; after page 2, curNum is 40, so the end text is shown. The curNum > 0
				// check keeps the end text hidden when nothing has loaded.
				if (curNum < totalNum) {
					// connState is set to true before the request, so repeated idle events cannot
					// start a second request for the same page.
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
			break;
		case SCROLL_STATE_TOUCH_SCROLL:// 触摸滚动
			break;
		case SCROLL_STATE_FLING:// 屏幕飞滚
			break;
		}
	}

	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			// The request is cancelled only if it is not in a final state, so a stale page
			// response cannot arrive after paging resets to page 1.
			if (htpH != null && htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			core_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			getOrderData();
		} else {
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			// Closes the pull header so it does not keep spinning when no request was sent.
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
	 * Starts as true and is first cleared by the handler after the first response arrives.
	 */
	boolean connState = true;// 标识是否正在通信
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			// This cleanup runs for every result code, before the switch.
			closePtrClassicFrameLayout();
			if (foot != null) {
				foot.setVisibility(View.GONE);
			}
			core_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				RechargeDirList list=(RechargeDirList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					// Page 1 replaces the rows, as on a refresh, and later pages are appended.
					if (1 == curPage) {
						adapter.data.clear();
					}
					// Each successful response overwrites totalNum with the server's current
					// total.
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();

					// 底部数据
					String total_price1 = list.RMB;// 实收
					String total_price2 = list.CZ;// 充值
					String total_price3 = list.SPEND;// 支出
					tv_money_dir_one.setText(total_price1);
					tv_money_dir_two.setText(total_price2);
					tv_money_dir_three.setText(total_price3);

					// Only a successful page advances curPage, so a page that failed is requested
					// again with the same number on the next scroll to the bottom.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					// A non-success state on page 1 empties the list; on later pages the existing
					// rows are kept and the paging counters stay unchanged.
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
			// Cleared for every code, including ones the switch does not handle, so scroll loading
			// can resume.
			connState = false;
		}
	};

	private BaseAdapter<RechargeDirBean> adapter = new BaseAdapter<RechargeDirBean>(
			new ArrayList<RechargeDirBean>()) {
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.item_bsj_recharge_dir, null);
				holder = new HolderView();
				holder.one = (TextView) convertView
						.findViewById(R.id.food_text_one);
				holder.two = (TextView) convertView
						.findViewById(R.id.food_text_two);
				holder.three = (TextView) convertView
						.findViewById(R.id.food_text_three);
				holder.four = (TextView) convertView
						.findViewById(R.id.food_text_four);
				holder.five = (TextView) convertView
						.findViewById(R.id.food_text_five);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			RechargeDirBean bean = data.get(position);
			String orderTime = bean.IN_DATE;// 时间
			String total_price1 = bean.RMB;// 实收
			String total_price2 = bean.SPEND;// 支出
			String rest_price = bean.REMAIN;// 当前余额
			String crod_number = bean.MARK;
			// A row with no received amount, or RMB "0", shows an empty received column and a
			// negative spend: RMB "0" with SPEND "50" displays "" and "-50". A SPEND that is
			// already negative, "0" or empty is left as it is.
			if (total_price1 == null || "0".equals(total_price1.trim())) {
				total_price1 = "";
				if (total_price2 != null && !total_price2.startsWith("-")
						&& !"0".equals(total_price2) && !"".equals(total_price2)) {
					total_price2 = "-" + total_price2;
				}
			}
			holder.one.setText(orderTime);
			holder.two.setText(total_price1);
			holder.three.setText(total_price2);
			holder.four.setText(rest_price);
			holder.five.setText(crod_number);
			return convertView;
		}
	};

	private void getOrderData() {
		// The URL reads curPage when it is built, so setRefreshFun must call pageInit before this
		// to ask for page 1.
		String orderUrl = "https://www.mall.example/mobile/new/foodorder_mobile.jsp?action=getMemberCzListBy2Did&duoduoId="
				+ ddid + "&shop_duoduoId=" + shopId + "&page=" + curPage
				+ "&perPage=" + pageNum;
		// The handler's 200 case casts msg.obj to RechargeDirList, the class passed here.
		htpH = NetUtils.getHttp(null, orderUrl, handler, RechargeDirList.class);

	}

	/**
	 * Caches a row's five TextViews in its tag, so recycled rows skip findViewById.
	 */
	class HolderView {
		public TextView one, two, three, four, five;
	}


}
