/*
 * Shows a paged list of reward records for one account ID, along with that account's e-coupon and
 * RMB totals. onCreate picks the ID from the "rewardbean" extra or from saved login info. It then
 * wires up the pull-to-refresh frame, the footer and the adapter, and calls initData1 for page 1
 * if a connection exists. initData1 posts the page and filter parameters, parses the JSON reply on
 * a worker thread and hands the result to handler1, which appends rows and advances the paging
 * counters. Scrolling to the end, pulling down and returning from the filter screen all call
 * initData1 again.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.SanJiCount;
import com.dd369.doying.domain.SanJiDetail;
import com.dd369.doying.domain.SanJiList3;
import com.dd369.doying.ui.TitledRewardListView;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Listens to its own list's scroll state so it can fetch the next page.
 */
public class SJMyReward extends Activity implements OnScrollListener {

	/**
	 * Cleared before a scroll or pull-to-refresh load starts, and set again by handler1 for every
	 * kind of response, so those two triggers cannot start a second request while one is pending;
	 * it starts false, so neither trigger works until the first response arrives.
	 */
	private boolean loadBoolean = false;

	/** Incremented for each request; only the response of the latest request is applied. */
	private int requestSeq = 0;

	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	@ViewInject(R.id.sj_me_reward_list)
	private TitledRewardListView list;
	private View foot;
	@ViewInject(R.id.sj_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;

	private ArrayList<SanJiDetail> data1 = new ArrayList<SanJiDetail>();

	@ViewInject(R.id.person_title_return)
	private ImageView title_back;
	@ViewInject(R.id.person_title_text)
	private TextView title_text;

	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;

	private LayoutInflater inflater;

	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;

	@ViewInject(R.id.actionbar_sj_me_screen)
	private FrameLayout title_screen;
	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	/**
	 * Paging state: totalNum is the server's total, curPage is the next page to request, pageNum
	 * is the page size sent as perPage, and curNum is the number of rows requested so far, which
	 * is compared with totalNum to decide whether more pages remain.
	 */
	private int totalNum = 0, curPage = 1, pageNum = 20, curNum = 0;

	/**
	 * Account ID sent as duoduoId; it is set only in onCreate.
	 */
	private String ddid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sj_me_reward);
		ViewUtils.inject(this);

		// Anchors the activity window to the right edge.
		this.getWindow().getAttributes().gravity = Gravity.RIGHT;
		SanJiCount reward = (SanJiCount) getIntent().getSerializableExtra(
				"rewardbean");
		// Without a reward extra, the list belongs to the logged-in account from the saved login
		// info, which defaults to "0" when nothing is stored.
		if (reward == null) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					"loginInfo", MODE_PRIVATE);

			ddid = sharedPreferences.getString("DUODUO_ID", "0");
			title_text.setText(getResources().getString(R.string.sanji_string_text3));
		} else {
			String duodid = reward.DUODUO_ID;
			// An extra whose ID is missing or "0" also falls back to the logged-in account;
			// otherwise the title shows the given ID.
			if (duodid == null || "0".equals(duodid)) {

				SharedPreferences sharedPreferences = getSharedPreferences(
						"loginInfo", MODE_PRIVATE);

				ddid = sharedPreferences.getString("DUODUO_ID", "0");

				title_text.setText(getResources().getString(R.string.sanji_string_text3));
			} else {
				ddid = duodid;
				title_text.setText(ddid + "推广收益");
			}
		}
		inflater = LayoutInflater.from(this);
		// The filter button stays hidden until a page-1 response succeeds; handler1 then shows it.
		title_screen.setVisibility(View.GONE);
		initCoreView();
		initFootView();
		// The footer is added before setAdapter and cannot be selected; it holds the loading
		// spinner and the end-of-list text.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);

		list.setOnScrollListener(this);

		// When offline at start, the error page is shown instead; a tap on it retries only once a
		// connection is back, and does nothing otherwise.
		if (Utils.ischeckConnection(getApplicationContext())) {
			page_fram.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			initData1("http://www.mall.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
		} else {
			page_fram.setVisibility(View.VISIBLE);
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			page_err_linear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.ischeckConnection(getApplicationContext())) {
						foot.setVisibility(View.GONE);
						page_fram.setVisibility(View.GONE);
						core_loading.setVisibility(View.VISIBLE);
						initData1("http://www.mall.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
					}
				}
			});

		}
		setTitleClick();
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}

	/**
	 * The filter screen receives the current filter map and is started with request code 111;
	 * onActivityResult applies whatever it returns.
	 */
	private void setTitleClick() {

		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_screen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(SJMyReward.this,
						SJScreenRewardActivity.class);
				it.putExtra("value", map);
				startActivityForResult(it, 111);
			}
		});
	}

	/**
	 * Resets paging to page 1 before a fresh load; pageNum stays unchanged.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;

		curNum = 0;
	}

	/**
	 * Hides the footer and returns it to spinner mode, undoing the end-of-list text set by
	 * onScrollStateChanged.
	 */
	private void stateOne() {
		if (null != foot) {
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
		// Refresh fires on release rather than during the pull, and the header stays visible until
		// refreshComplete is called.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);

		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull is allowed only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (Utils.ischeckConnection(getApplicationContext())) {
					// Paging is reset so that handler1 clears the list when page 1 comes back; if
					// a load is already pending, nothing new is started.
					if (loadBoolean) {
						loadBoolean = false;
						pageInit();
						stateOne();
						initData1("http://www.mall.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
	}

	/**
	 * Applies each response on the main thread. msg.what is 200 for a parsed body, 400 for a
	 * network failure and 500 for a parse failure, and msg.arg1 carries the request's sequence
	 * number.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Drops responses from superseded requests, such as one still in flight when a filter
			// change starts a new load, so their rows never mix into the new list.
			if (msg.arg1 != requestSeq) {
				return;
			}
			int me = msg.what;

			core_loading.setVisibility(View.GONE);
			switch (me) {

			case 200:
				SanJiList3 list = (SanJiList3) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;

				// Only state "0002" counts as success; any other state leaves the list and
				// counters unchanged and shows a toast.
				if ("0002".equals(state)) {
					// Page 1 replaces the list (after a refresh or a new filter) and reveals the
					// filter button; later pages append.
					if (1 == curPage) {
						adapter.data.clear();
						title_screen.setVisibility(View.VISIBLE);
					}
					String e = list.E;
					String rmb = list.RMB;
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();

					// curNum is page size × pages received, not the number of rows actually
					// returned. With pageNum 20, page 1 gives curNum 20 and curPage 2; with
					// totalNum 45, pages 2 and 3 raise curNum to 40 and then 60, and 60 ≥ 45 ends
					// paging.
					curNum = pageNum * curPage;
					curPage++;
					sanji_buttom_ebi.setText(e + "e券");
					sanji_buttom_rmb.setText("￥"+rmb);
				} else {
					Toast.makeText(getApplicationContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
				}
				// Every outcome re-enables loading and closes the refresh header, so a failed page
				// can be retried by scrolling or pulling again.
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			case 500:
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "数据异常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};

	/**
	 * Extra filter parameters chosen on the filter screen; it starts empty.
	 */
	HashMap<String, String> map = new HashMap();

	/**
	 * Posts one page request; callers must set curPage (for a reload, through pageInit)
	 * beforehand, because the page number is read while the request is built.
	 */
	public void initData1(String urlStr) {
		String url = urlStr;
		// Tags this request so that handler1 can ignore older ones.
		final int seq = ++requestSeq;
		HttpUtils htp = new HttpUtils();
		// Responses are cached for 10 s (1000 × 10 ms), with a cache size of 0.
		htp.configCurrentHttpCacheExpiry(1000 * 10);
		htp.configHttpCacheSize(0);
		// Both the request parameters and the response text use GBK.
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");

		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("page", "" + curPage);
		params.addQueryStringParameter("perPage", "" + pageNum);

		// Each filter entry is added as one more query parameter, after the fixed ones.
		if (map != null) {
			int size = map.size();
			if (size > 0) {
				Iterator<Entry<String, String>> iterator = map.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();

					String key = entry.getKey();
					String value = entry.getValue();

					params.addQueryStringParameter(key, value);
				}
			}
		}

		htp.send(HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Message message = handler1.obtainMessage();
				message.what = 400;
				message.arg1 = seq;
				handler1.sendMessage(message);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {

				final String json = result.result;

				// Parsing runs on a new thread instead of inside the callback; the finally block
				// makes sure handler1 still gets a message after a syntax error.
				new Thread() {
					public void run() {
						final Message message = handler1.obtainMessage();
						message.arg1 = seq;
						try {
							Gson gson = new Gson();
							SanJiList3 list = gson.fromJson(json,
									SanJiList3.class);
							// A null parse result, which Gson returns for an empty body, is
							// reported as 500, the same as malformed JSON.
							message.what = (list != null) ? 200 : 500;
							message.obj = list;
						} catch (JsonSyntaxException e) {
							message.what = 500;
							e.printStackTrace();
						} finally {
							handler1.sendMessage(message);
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Rows are reused through the HolderView tag, and every row has a header section that is shown
	 * only at position 0, so the column titles scroll with the first row.
	 */
	private BaseAdapter<SanJiDetail> adapter = new BaseAdapter<SanJiDetail>(
			data1) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.layout_title_thrid_reward_fx_item,
								null);
				holder = new HolderView();
				holder.one = (TextView) convertView
						.findViewById(R.id.sanji_fx_title_one);
				holder.two = (TextView) convertView
						.findViewById(R.id.sanji_fx_title_two);
				holder.three = (TextView) convertView
						.findViewById(R.id.sanji_fx_title_three);
				holder.four = (TextView) convertView
						.findViewById(R.id.sanji_fx_title_four);
				holder.five = (TextView) convertView
						.findViewById(R.id.sanji_fx_title_five);
				holder.title = (LinearLayout) convertView
						.findViewById(R.id.sj_me_title);
				holder.content = (LinearLayout) convertView
						.findViewById(R.id.sj_me_content_linear);
				holder.level = (TextView) convertView
						.findViewById(R.id.sanji_fx_title_level);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}

			if (position == 0) {
				holder.title.setVisibility(View.VISIBLE);
			} else {
				holder.title.setVisibility(View.GONE);
			}

			// Even rows are white and odd rows light grey (0xFFF0F0F0).
			if (position % 2 == 0) {
				holder.content.setBackgroundColor(Color.WHITE);
			} else {
				holder.content.setBackgroundColor(0xFFF0F0F0);
			}

			final SanJiDetail bean = data.get(position);
			final String curs_ddid = bean.CUSTOMER_ID;
			String reg_tiem = bean.AWARD_DATE;
			String type = bean.AWARD_TYPE;
			String dyb = bean.AWARD_DYB;
			String e = bean.AWARD_E;
			String name = bean.AWARD_FROM;
			String lev = bean.AWARD_LEVEL;
			// AWARD_TYPE "0" shows the RMB amount from AWARD_DYB; "1" shows AWARD_E with the
			// e-coin label.
			if ("0".equals(type)) {
				holder.three.setText("￥ " + dyb);
			} else if ("1".equals(type)) {
				String ebiLabel = getResources().getString(R.string.ebi);
				holder.three.setText(e + ebiLabel);
			}
			holder.one.setText(curs_ddid);
			holder.two.setText(reg_tiem);
			holder.four.setText(name);
			holder.level.setText(lev);
			holder.five.setText("详情");

			// The detail link passes the whole row bean to the detail screen.
			holder.five.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(SJMyReward.this,
							MySJRewardDirActivity.class);
					it.putExtra("reward", bean);
					startActivity(it);
				}
			});
			return convertView;
		}
	};

	/**
	 * Caches a row's views so that findViewById runs only when the row is first inflated.
	 */
	class HolderView {
		public TextView one, two, three, four, five, level;
		public LinearLayout title, content;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * When scrolling stops at the last position, the next page is fetched if curNum < totalNum and
	 * no load is pending. If at least one page has arrived and every page has been requested, the
	 * footer switches to its end-of-list text instead.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);

				if (loadBoolean) {
					loadBoolean = false;
					initData1("http://www.mall.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
				}
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result code 200 from the filter screen replaces the filter map, clears the list and
		// reloads page 1; any other result keeps the current list.
		if (resultCode == 200) {
			map = (HashMap) data.getSerializableExtra("value");
			loadBoolean = false;
			pageInit();
			stateOne();
			adapter.data.clear();
			adapter.notifyDataSetChanged();
			core_loading.setVisibility(View.VISIBLE);
			initData1("http://www.mall.example/mobile/new/distribution_mobile.jsp?action=getAwardDetailList");
		}
	}
}
