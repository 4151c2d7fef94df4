/*
 * Lists people fetched page by page from one of three server actions, chosen by the "type" extra,
 * in a list whose rows scroll sideways in step with a header row. onCreate picks the URL, wires
 * the views and, when online, calls getData, which appends each page to the adapter and advances
 * curPage and curNum. onScrollStateChanged asks for the next page when the list rests on its last
 * row while curNum is below totalNum. connState works as a busy flag: it is true while a request
 * may be pending and false once a reply or error arrives or the device is offline, and it gates
 * both pull-to-refresh and the next-page load. Every SildeScrollView, the header's and each row's,
 * goes into mHScrollViews so that scrolling one moves the others to the same offset.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.ExpandInfo;
import com.dd369.doying.domain.ExpandListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.SildeInterfaces;
import com.dd369.doying.ui.SildeScrollView;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class PersonExpandAgentActivity extends FragmentActivity implements AbsListView.OnScrollListener  {
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.bsj_food_null_room_text)
	private ClearEditText bsj_food_null_room_text;
	@ViewInject(R.id.bsj_food_null_search_list)
	private ListView bsj_food_null_search_list;
	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar bsj_food_kaitai_loading;
	@ViewInject(R.id.bsj_food_null_list)
	private ListView bsj_food_null_list;
	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;
	private LayoutInflater inflater;
	private MyAdapter adapter;
	private View foot;
	/**
	 * Paging counters: after page 1 succeeds, curNum becomes 20; with totalNum 35 a further page
	 * is loaded, after which curNum is 40 and the list counts as fully loaded.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	private int curNum = 0;
	private AVLoadingIndicatorView proView;
	private String state = "";
	private TextView proText;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	/**
	 * True while a load may be pending; a new request starts only after this is seen as false.
	 */
	boolean connState = true;

	@ViewInject(R.id.view_line)
	private View view_line;
	private String type="";

	@ViewInject(R.id.tv_expand_pulic_one)
	private TextView tv_expand_pulic_one;
	@ViewInject(R.id.tv_expand_pulic_three)
	private TextView tv_expand_pulic_three;
	@ViewInject(R.id.item_scroll_title)
	private SildeScrollView item_scroll_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personexpand_agent);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		String name = intent.getStringExtra("name");
		// Type "2" hides the first column and its divider, the same rule getView applies to every
		// row so that header and rows line up.
		if("2".equals(type)){
			tv_expand_pulic_one.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
		}else{
			tv_expand_pulic_one.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		}
		// Any other type, including a missing extra, falls through to the last URL.
		if("2".equals(type)){
			url = "http://www.shop.example/mobile/new/mybusiness_mobile.jsp?action=mybsj";
		}else if("3".equals(type)){
				url = "http://www.shop.example/mobile/new/mybusiness_mobile.jsp?action=myjxs";
		}else{
			url = "http://www.shop.example/mobile/new/mybusiness_mobile.jsp?action=myagent";
		}
		// The header scroll view is registered first, so the first row created copies its offset
		// in addHViews.
		setView(item_scroll_title);
		mHScrollViews.add(item_scroll_title);
		// 标题
		top_text_center.setText(name);
		// 返回
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonExpandAgentActivity.this.finish();
			}
		});
		initViews();

		// When offline, connState stays false so that a later pull-to-refresh can retry the first
		// load.
		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
			getData();
		} else {
			connState = false;
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Only acts when no request is pending; while one is pending, that request's
				// callback ends the refresh.
				if (!connState) {
					if (Utils.ischeckConnection(PersonExpandAgentActivity.this)) {
						connState = true;
						// Resetting to page 1 makes the next successful reply clear the old rows
						// instead of appending to them.
						pageInit();
						stateOne();
						getData();
					} else {
						Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
					}
				}
			}
		});

		// foot
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// The footer is added before setAdapter because older platform versions reject
		// addFooterView after an adapter is set.
		bsj_food_null_list.addFooterView(foot);
		// list
		adapter = new MyAdapter(new ArrayList<ExpandInfo>());
		bsj_food_null_list.setAdapter(adapter);
		bsj_food_null_list.setOnScrollListener(this);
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

	private String url = "";

	public void getData() {
		String ddid = Utils.getdym(getApplicationContext());
		// The page size is fixed at pageNum, and curPage selects which page the server returns.
		OkGo.get(url).params("duoduoId", ddid).params("page", curPage).params("perPage", pageNum).execute(new JsonCommCallback<ExpandListInfo>() {
			@Override
			public void onSuccess(ExpandListInfo hkl, Call call, Response response) {
				String state=hkl.STATE;
				foot.setVisibility(View.GONE);
				bsj_food_kaitai_loading.setVisibility(View.GONE);
				// Only state "0002" counts as data; any other state shows the server's MESSAGE
				// and, on page 1, empties the list.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum=hkl.TOTALNUM;
					adapter.data.addAll(hkl.root);
					adapter.notifyDataSetChanged();
					// curNum counts whole pages, not rows actually received, so a short last page
					// still reaches or passes totalNum and stops paging.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					ToastUtil.toastMsg(getApplicationContext(), hkl.MESSAGE);
				}
				// Cleared in both branches so that scrolling or pulling can start another request.
				connState = false;
				mPtrFrame.refreshComplete();
			}

			@Override
			public void onError(Call call, Response response, Exception e) {
				super.onError(call, response, e);
				foot.setVisibility(View.GONE);
				bsj_food_kaitai_loading.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				// A null response means no HTTP reply arrived at all; otherwise 4xx and 5xx codes
				// get their own messages.
				if(response==null){
					ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
				}else{
					int responseCode = response.code();
					if (responseCode >= 400 && responseCode < 500) {
						ToastUtil.toastMsg(getApplicationContext(), "地址错误");
					} else if (responseCode >= 500) {
						ToastUtil.toastMsg(getApplicationContext(), "服务异常");
					} else {
						ToastUtil.toastMsg(getApplicationContext(), "网络异常");
					}
				}
			}
		});
	}

	class MyAdapter extends BaseAdapter<ExpandInfo> {
		public MyAdapter(List<ExpandInfo> data) {
			super(data);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_expand_public, null);
				holder.one=(TextView) convertView.findViewById(R.id.tv_expand_pulic_one);
				holder.viewLine=convertView.findViewById(R.id.view_line);
				holder.two=(TextView) convertView.findViewById(R.id.tv_expand_pulic_two);
				holder.three=(TextView) convertView.findViewById(R.id.tv_expand_pulic_three);
				holder.four=(TextView) convertView.findViewById(R.id.tv_expand_pulic_four);
				holder.five=(TextView) convertView.findViewById(R.id.tv_expand_pulic_five);
				holder.six=(TextView) convertView.findViewById(R.id.tv_expand_pulic_six);
				holder.seven= (TextView) convertView.findViewById(R.id.tv_expand_pulic_seven);
				holder.eight= (TextView) convertView.findViewById(R.id.tv_expand_pulic_eight);
				holder.sildeView = (SildeScrollView) convertView.findViewById(R.id.item_scroll_title);
				// Only newly inflated rows are registered; a recycled row keeps its earlier
				// registration, so mHScrollViews grows with the number of row views created.
				setView(holder.sildeView);
				addHViews(holder.sildeView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Recomputed each time, since a recycled view carries the previous bind's visibility.
			if("2".equals(type)){
				holder.one.setVisibility(View.GONE);
				holder.viewLine.setVisibility(View.GONE);
			}else{
				holder.one.setVisibility(View.VISIBLE);
				holder.viewLine.setVisibility(View.VISIBLE);
			}

			final ExpandInfo listInfo = data.get(position);
			String duoduo_id = listInfo.DUODUO_ID;
			String fatherId = listInfo.FATHER_ID;
			String mobile = listInfo.MOBILE;
			String area = listInfo.AREA;
			String cus_name = listInfo.CUS_NAME;
			String qq = listInfo.QQ;
			String email = listInfo.EMAIL;
			String fee = listInfo.FEE;
			String types = listInfo.TYPES;
			String level_name = listInfo.LEVEL_NAME;
			// Column three is looked up but never given text here.
			if(!"2".equals(type)){
				holder.one.setText(level_name);
			}
			holder.two.setText(duoduo_id);
			holder.four.setText(mobile);
			holder.five.setText(area);
			holder.six.setText(cus_name);
			holder.seven.setText(qq);
			holder.eight.setText(email);
			return convertView;
		}

	}

	class ViewHolder {
		TextView one;
		View viewLine;
		TextView two;
		TextView three;
		TextView four;
		TextView five;
		TextView six;
		TextView seven;
		TextView eight;
		SildeScrollView sildeView;
	}

	@Override
	public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
			// The last position includes the footer, so this fires when the footer is reached;
			// curNum below totalNum means more pages exist.
			if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	}

	private HorizontalScrollView mTouchView;
	protected List<SildeScrollView> mHScrollViews = new ArrayList<SildeScrollView>();
	/**
	 * Scrolls every registered view to the same offset except the one being touched, which already
	 * moved itself.
	 */
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		for (HorizontalScrollView scrollView : mHScrollViews) {
			if (mTouchView != scrollView) {
				scrollView.smoothScrollTo(l, t);
			}
		}
	}

	/**
	 * Links a scroll view to the shared sync: its scroll events drive onScrollChanged, and a touch
	 * marks it as mTouchView.
	 */
	private void setView(SildeScrollView view) {
		if (null!=view) {
			view.setSilder(true);
			view.setOnSildeInterfaces(new SildeInterfaces(){
				@Override
				public void onScrollListen(int l, int t, int oldl, int oldt) {
	                onScrollChanged(l,t,oldl,oldt);
				}
				@Override
				public void onEvent(HorizontalScrollView view) {
					if(null!=view){
						mTouchView = view;
					}
				}});
		}
	}


	/**
	 * Copies the horizontal offset of the most recently registered view to the new one, posted to
	 * the list so that it runs after layout; an offset of 0 needs no copy.
	 */
	public void addHViews(final SildeScrollView hScrollView) {
		if (!mHScrollViews.isEmpty()) {
			int size = mHScrollViews.size();
			SildeScrollView scrollView = mHScrollViews.get(size - 1);
			final int scrollX = scrollView.getScrollX();
			// a new row takes over the current horizontal offset
			if (scrollX != 0) {
				bsj_food_null_list.post(new Runnable() {
					@Override
					public void run() {
					hScrollView.scrollTo(scrollX, 0);
					}
				});
			}
		}
		mHScrollViews.add(hScrollView);
	}
}
