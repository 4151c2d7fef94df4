/*
 * Shows a member's prepaid-balance records for one shop as a paged list, with a pull-to-refresh
 * header and a footer that loads the next page when the list is scrolled to its end. onCreate
 * reads the shop from the intent, then getOrderData sends a request whose reply is delivered to
 * handler, which fills the adapter, updates the totals and advances curPage and curNum. connState
 * is the shared gate: it is true while a request is pending and false once a reply has been
 * handled, so a scroll can only start a new load after the previous one has finished. A refresh
 * (pulling the header, or returning with MyApplication.bsjRecharge set) cancels any unfinished
 * request, resets paging and reloads page 1.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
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

public class RechargeDirActivity1 extends Activity implements AbsListView.OnScrollListener {
	/* 填充布局 */
	private LayoutInflater inflater;
	/* 脚布局 */
	private View foot;
	/* 脚布局组件 */
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	/* 列表 */
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	/* 当前是否正在下载 */
	private boolean loadBoolean = false;
	/* 刷新 */
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	/** 总条数 **/
	private int totalNum = 0;
	/** 当前页数 **/
	private int curPage = 1;
	/** 每页条数 **/
	private int pageNum = 20;
	/** 已经查出条数 **/
	private int curNum = 0;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	private String ddid = "";
	private String shopId = "";
	private HttpHandler<String> htpH;
	boolean connState = true;
	@ViewInject(R.id.tv_top_back)
	private TextView top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.action_edit)
	private TextView action_edit;
	@ViewInject(R.id.tv_money_dir_one)
	private TextView  tv_money_dir_one;
	@ViewInject(R.id.tv_money_dir_two)
	private TextView tv_money_dir_two;
	@ViewInject(R.id.tv_money_dir_three)
	private TextView tv_money_dir_three;
	@ViewInject(R.id.tv_money_text_one)
	private TextView tv_money_text_one;
	@ViewInject(R.id.tv_money_text_two)
	private TextView tv_money_text_two;
	@ViewInject(R.id.tv_money_text_three)
	private TextView tv_money_text_three;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	private RechargeBean bean;
	
	/**
	 * Each row shows a signed change amount. When RMB is present and not "0", SPEND gets a "+"
	 * prefix and is drawn red. Otherwise it is drawn black, and a non-empty, non-zero SPEND
	 * without a leading "-" gets one. For example, RMB "100" with SPEND "100" shows "+100", RMB
	 * "0" with SPEND "50" shows "-50", and SPEND "-50" is left as is.
	 */
	private BaseAdapter<RechargeDirBean> adapter = new BaseAdapter<RechargeDirBean>(
			new ArrayList<RechargeDirBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Rows are recycled: a layout is inflated only when convertView is null, and the
			// holder kept in its tag avoids repeating the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_bsj_recharge_dir_new, null);
				holder = new HolderView();
				holder.one = (TextView) convertView.findViewById(R.id.food_text_one);
				holder.three = (TextView) convertView.findViewById(R.id.food_text_three);
				holder.four = (TextView) convertView.findViewById(R.id.food_text_four);
				holder.five = (TextView) convertView.findViewById(R.id.food_text_five);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			RechargeDirBean bean = data.get(position);
			String date =bean.IN_DATE;
			String rmb =bean.RMB;
				String spend = bean.SPEND;
			String remain =bean.REMAIN;
			String mark=bean.MARK;
			if (rmb != null && !"0".equals(rmb.trim())) {
				spend = "+" + spend;
				holder.three.setTextColor(Color.rgb(255, 0, 0));
			} else {
				holder.three.setTextColor(Color.rgb(0, 0, 0));
				if (spend != null && !spend.startsWith("-")
						&& !"0".equals(spend) && !"".equals(spend)) {
					spend = "-" + spend;
					holder.three.setTextColor(Color.rgb(0, 0, 0));
				}
			}
			holder.one.setText(date);//日期
			holder.three.setText(spend);//变化
			holder.four.setText(remain);//余额
			holder.five.setText(mark);//备注
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_recharge_dir_new);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		shopId = intent.getStringExtra("shopid");
		String shop_name="";
		// A "bean" extra takes priority: its SHOP_DUODUO_ID replaces the "shopid" extra, and its
		// SHOP_NAME is used in the title.
		bean=(RechargeBean) intent.getSerializableExtra("bean");
		if(bean!=null){
			shopId=bean.SHOP_DUODUO_ID;
			shop_name=bean.SHOP_NAME;
		}
		//预存详情
		top_text_center.setText(shop_name+"预存详情");
		// The available balance comes only from the bean; without one, the field is given null.
		String keyong=bean != null ? bean.REMAIN : null;
		action_edit.setText("充值");
		action_edit.setVisibility(View.VISIBLE);
		tv_money_dir_two.setText(keyong);
		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		ddid = sp.getString("DUODUO_ID", "");
		// Clearing the flag here means only a recharge flagged after this screen opened causes
		// onResume to reload.
		MyApplication.bsjRecharge = false;
		inflater = LayoutInflater.from(this);
		initFootView();
		initCoreView();
		// The footer is not selectable and is counted by ListView.getCount(), so getCount() - 1 in
		// onScrollStateChanged refers to this footer row.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		// When offline, no request is sent and the error page is shown; the list stays empty until
		// a refresh succeeds.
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
			public void onClick(View view) {
				action_edit.setEnabled(false);
				Intent intent=new Intent(RechargeDirActivity1.this,BsjWinWinBankActivity.class);
				intent.putExtra("bean", bean);
				startActivity(intent);
				action_edit.setEnabled(true);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 once after a recharge screen sets the flag, then clears it so later
		// resumes do not reload again.
		if (MyApplication.bsjRecharge) {
			MyApplication.bsjRecharge = false;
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
	 * Hides the footer but sets it up to show the spinner rather than the end-of-list text the
	 * next time it becomes visible.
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
		// 松手后才刷新
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// A pull is accepted only when the default check finds the list content scrolled to its
		// top; releasing it starts the same reload as setRefreshFun.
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
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// More pages are fetched only when the footer is visible and fewer rows have been
			// counted than the server total. For example, with totalNum 45 and 20 rows per page,
			// curNum is 20 after page 1 and 40 after page 2, so page 3 is loaded; after that
			// curNum is 60 and the end-of-list text is shown instead.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) {
				// connState being false means the last reply was handled, so setting it true here
				// blocks duplicate loads from further scrolls.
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

	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			// Only a request that has not yet succeeded, failed or been cancelled is cancelled, so
			// a stale reply cannot overwrite the reloaded page 1.
			if (htpH != null
					&& htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			core_loading.setVisibility(View.VISIBLE);
			connState = true;
			// Paging must be reset before getOrderData so the URL asks for page 1 and handler
			// clears the old rows instead of appending to them.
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
	 * Created on the main thread, so replies are handled on the UI thread. msg.what is 200 with a
	 * RechargeDirList in msg.obj, or 400 or 500 for the error toasts; every path hides the loading
	 * views and ends with connState set to false.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			closePtrClassicFrameLayout();
			if (foot != null)
				foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.GONE);
			switch (code) {
				case 200:
					RechargeDirList list= (RechargeDirList) msg.obj;
					String state=list.STATE;
					// 0002 表示有数据
					if ("0002".equals(state)) {
						// On page 1 the old rows are removed first, so a refresh replaces the list
						// instead of appending to it.
						if (1 == curPage) {
							adapter.data.clear();
						}
						totalNum=list.TOTALNUM;
						adapter.data.addAll(list.root);
						adapter.notifyDataSetChanged();
						String money_shengyu=list.RMB;
						String money_pay=list.CZ;
						String money_use=list.SPEND;
						tv_money_dir_one.setText(money_shengyu);
						tv_money_dir_three.setText(money_use);
						// curNum assumes every fetched page was full, so it can be larger than
						// totalNum on the last page; the >= test in onScrollStateChanged still
						// ends paging in that case.
						curNum = pageNum * curPage;
						curPage++;
					} else {
						if (1 == curPage) {
							adapter.data.clear();
						}
						ToastUtil.toastMsg(getApplicationContext(),
								"没有数据列表");
						adapter.notifyDataSetChanged();
					}
					break;
				case 400:
					ToastUtil.toastMsg(getApplicationContext(), "网络异常");
					break;
				case 500:
					ToastUtil
							.toastMsg(getApplicationContext(), "数据异常，重试");
					break;
			}
			connState = false;
		};
	};

	/**
	 * Builds the query from ddid, shopId, the current curPage and pageNum. The returned handle is
	 * kept in htpH so setRefreshFun can cancel an unfinished request.
	 */
	private void getOrderData() {
		String url = "http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=getMemberCzListBy2Did"+
				"&duoduoId="+ddid+"&shop_duoduoId="+shopId+"&page="+curPage+"&perPage="+pageNum;
		htpH = NetUtils.getHttp(null, url,
				handler, RechargeDirList.class);
	}

	class HolderView {
		public TextView one;
		public TextView two;
		public TextView three;
		public TextView four;
		public TextView five;
	}

}
