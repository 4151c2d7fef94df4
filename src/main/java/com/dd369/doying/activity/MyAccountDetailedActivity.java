/*
 * Shows a member's paged credit records at one shop, with pull-to-refresh and load-more on scroll.
 * getOrderData sends a request built from shop_duoduoId, ddid and the current page, and the result
 * comes back as a message to handler. The handler appends rows to the adapter, updates the summary
 * totals and advances the page. curPage, curNum, totalNum and connState are shared across
 * onCreate, the refresh callback, the scroll listener and the handler. connState works as a busy
 * flag: it is true while a request is pending, and the handler sets it false after any reply.
 */
package com.dd369.doying.activity;

import android.app.Activity;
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
import com.dd369.doying.domain.MyAccountDetailedBean;
import com.dd369.doying.domain.MyAccountDetailedBeanList;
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

public class MyAccountDetailedActivity extends Activity implements OnScrollListener{

	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_text_c1)
	private TextView top_text_c1;

	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;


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
	@ViewInject(R.id.view_one)
	private View view_one;
	@ViewInject(R.id.view_two)
	private View view_two;

	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;


	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;


	// 控制 触动加载状态控制
	private boolean loadBoolean = false;
	/**
	 * Not read or written by the shown code; the list rows live in adapter.data instead.
	 */
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	// 查询总数量
	private int totalNum = 0;
	// 当前页数
	private int curPage = 1;
	// 每页显示的数量
	private int pageNum = 20;
	// 当前显示数量
	private int curNum = 0;
	// 当前优多多id
	private String ddid ="";

	private LayoutInflater inflater;
	private String shop_duoduoId;

	/**
	 * Handle of the most recent request, kept so a refresh can cancel a load still in flight and
	 * onDestroy can cancel any pending call.
	 */
	private HttpHandler<String> htpH;
	/**
	 * 网络状态
	 */
	boolean connState = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bsj_myaccount);

		// Must run before any injected field is used, or the setText calls below would hit null
		// views.
		ViewUtils.inject(this);
		
		top_text_center.setText("挂账详情");
		top_text_c1.setText("个人中心");
		
		
		
		tv_money_text_one.setText(getResources().getString(R.string.me_bsj_gzcode_dir_hk));
		tv_money_text_two.setText(getResources().getString(R.string.me_bsj_gzcode_dir_gz));
		tv_money_text_three.setVisibility(View.GONE);
		tv_money_dir_three.setVisibility(View.GONE);
		view_one.setVisibility(View.GONE);
		view_two.setVisibility(View.GONE);
		
		
		// 获取 连接 的  商家id
				shop_duoduoId = getIntent().getStringExtra("shop_duoduoId");
		
		
			ddid = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("DUODUO_ID", "");

		inflater = LayoutInflater.from(this);
		// The footer has to be inflated before addFooterView below, and its inner views are
		// injected from it rather than from the activity layout.
		initFootView();

		initCoreView();

		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		// When offline at start, no request is sent and the error page stays visible until the
		// user pulls to refresh.
		if(Utils.ischeckConnection(getApplicationContext())){
			stateOne();
			cord_err_page.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			getOrderData();

		}else{
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}
		
		top_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MyAccountDetailedActivity.this.finish();
			}
		});

	}

	private View foot;
	/**
	 * Injected from the footer layout by initFootView, not from the content view.
	 */
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;

	private void initFootView(){
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this,foot);
	}

	/**
	 * Resets paging so the next reply counts as page 1, which makes the handler clear the old rows
	 * before adding new ones.
	 */
	private void pageInit(){
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer but leaves its spinner, not its end-of-list text, ready for the next time
	 * the footer is shown.
	 */
	private void stateOne(){
		if (foot !=  null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	private void initCoreView(){

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);

		// With this false, a refresh starts when the user releases past the threshold, not while
		// still pulling.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);


		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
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
		switch (scrollState){
		case OnScrollListener.SCROLL_STATE_IDLE:

			// Loads more only when the last row, which is the footer, is visible, more records
			// remain and no request is pending. For example, with totalNum 35 after page 1, curNum
			// is 20, so page 2 is requested.
			if(view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum ){

				if (!connState) {
					foot.setVisibility(View.VISIBLE);
					// connState was false, so this sets it true and marks a request as pending
					// until the handler clears it.
					connState = !connState;
					getOrderData();

				}
			}else if(view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0){
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	public void setRefreshFun(){

		if(Utils.ischeckConnection(getApplicationContext())){

			// Cancels only a request that is still running, so a late reply for an old page cannot
			// be appended after paging is reset.
			if(htpH != null 
					&& htpH.getState() != HttpHandler.State.FAILURE 
					&& htpH.getState() != HttpHandler.State.SUCCESS 
					&& htpH.getState() != HttpHandler.State.CANCELLED)
				htpH.cancel();

			core_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			getOrderData();

		}else{
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			// The refresh header must be closed here, because no handler message will arrive to
			// close it.
			closePtrClassicFrameLayout();
			core_loading.setVisibility(View.GONE);
		}

	}

	public void closePtrClassicFrameLayout() {
		if(mPtrFrame!=null){
			mPtrFrame.refreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		if(htpH != null){
			htpH.cancel();
		}
		// Drops queued replies so the handler does not touch views after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}


	// 获取 服务器 数据
	private void getOrderData(){

		String url = "http://api.shop.example/mobile/new/foodorder_mobile.jsp?action=getMemberCreditListBy2Did"+"&shop_duoduoId="+shop_duoduoId+"&duoduoId="+ddid+"&page="+curPage+"&perPage="+pageNum;
		// The reply arrives in handler as what 200, 400 or 500, with the parsed list in obj for
		// 200.
		htpH = NetUtils.getHttp(null, url, handler, MyAccountDetailedBeanList.class);
	}

	private BaseAdapter<MyAccountDetailedBean> adapter = new BaseAdapter<MyAccountDetailedBean>(new ArrayList<MyAccountDetailedBean>()) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_bsj_myaccount, null);
				holder = new HolderView();
				holder.one = (TextView)convertView.findViewById(R.id.food_text_one);
				holder.two = (TextView)convertView.findViewById(R.id.food_text_two);
				holder.three = (TextView)convertView.findViewById(R.id.food_text_three);
				holder.four = (TextView)convertView.findViewById(R.id.food_text_four);
				holder.five = (TextView)convertView.findViewById(R.id.food_text_five);
				holder.six = (TextView)convertView.findViewById(R.id.food_text_six);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			// data is the list held by BaseAdapter, the same list that handler fills and clears.
			MyAccountDetailedBean bean = data.get(position);

			String date = bean.IN_DATE;
			String companyname = bean.COMPANY_NAME;
			String tag = bean.TAG;
			String spend = bean.SPEND;
			String remain = bean.REMAIN;
			String mark = bean.MARK;

			holder.one.setText(date);
			holder.two.setText(companyname);
			// Tag "1" is shown as a charge, and its amount is forced negative: "12.5" becomes
			// "-12.5", while "-12.5" is left unchanged. Tag "0" shows the amount as it is.
			if(tag.equals("1")){
				holder.three.setText("挂账");
				if(!( spend + "").startsWith("-")){
					holder.four.setText("-"+spend);
				}else{
					holder.four.setText(spend);
				}
			}else if(tag.equals("0")){
				holder.three.setText("回款");
				holder.four.setText(spend);	

			}
			holder.five.setText(remain);
			holder.six.setText(mark);

			return convertView;
		}


	};

	class HolderView{
		public TextView one;
		public TextView two;
		public TextView three;
		public TextView four;
		public TextView five;
		public TextView six;
	}


	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			int code = msg.what;
			// Every reply, whether it succeeds or fails, closes the refresh header and hides both
			// loading indicators.
			closePtrClassicFrameLayout();
			if (foot != null) {
				foot.setVisibility(View.GONE);
			}
			core_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				MyAccountDetailedBeanList list = (MyAccountDetailedBeanList) msg.obj;

				String state = list.STATE;
				// Only state "0002" counts as data. Page 1 replaces the list, and later pages
				// append to it.
				if ("0002".equals(state)) {

					if(1 == curPage){
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();

					String sp = list.SPEND;
					String hk = list.HUIKUAN;

					tv_money_dir_one.setText(hk);
					tv_money_dir_two.setText(sp);



					// Assumes every page is full. For example, after page 2 with 20 rows per page,
					// curNum is 40 even if only 35 rows exist, and the scroll check still treats
					// this as complete.
					curNum = curPage * pageNum;
					curPage ++;

				} else {

					// On page 1, an empty or failed result clears the stale rows. On a later page,
					// the rows already shown are kept.
					if(1 == curPage){
						adapter.data.clear();
					}

					// "没有数据列表"
					ToastUtil.toastMsg(getApplicationContext(),"没有数据列表");
					adapter.notifyDataSetChanged();
				}

				break;
			case 400:
				ToastUtil.toastMsg(getApplicationContext(),"网络异常");
				break;
			case 500:
				ToastUtil.toastMsg(getApplicationContext(),"数据异常，重试");
				break;
			default:
				break;
			}

			// Cleared for every reply code, so the next scroll to the bottom can request again,
			// including a retry after an error.
			connState = false;
		};
	};
}
