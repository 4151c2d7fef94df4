/*
 * Shows the logged-in user's red-packet records in a paged list with pull-to-refresh. Each load
 * POSTs the user id, page and page size, parses the GBK JSON reply with Gson on a worker thread,
 * and posts a 200, 400 or 500 message to handler1 on the UI thread. handler1 fills the adapter and
 * advances the paging counters. The flag loadBoolean lets only one request run at a time: a load
 * clears it, and each handled message sets it again. Pull-to-refresh resets paging to page 1, and
 * scrolling to the list's end fetches the next page.
 */
package com.dd369.doying.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.RedPMeBean;
import com.dd369.doying.domain.RedPMeList;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class MeRedPackActivity extends Activity implements AbsListView.OnScrollListener { 
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;
	// 类似于refreshLayout
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;
	// 主要展示记录用
	private LayoutInflater inflater;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;
	// foot相关
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	private View foot;
	/**
	 * Starts false and first becomes true when a response message is handled or the offline branch
	 * of onCreate runs; while false, refresh and scroll do not start a request.
	 */
	private boolean loadBoolean = false;

	// 核心数据
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Items assumed loaded, taken as pageNum * pages received rather than the size of data1;
	 * compared with totalNum to decide whether another page exists.
	 */
	private int curNum = 0;
	private String ddid = "";

	/**
	 * Reads rows from data1 through its data field, which handler1 clears and appends to.
	 */
	private BaseAdapter<RedPMeBean> adapter = new BaseAdapter<RedPMeBean>(
			data1) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			// Inflates and looks up the row views only for a new row; recycled rows reuse the
			// HolderView stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.layout_red_pack_item, null);
				holder = new HolderView();
				holder.one = (TextView) convertView
						.findViewById(R.id.me_red_pack_one);
				holder.two = (TextView) convertView
						.findViewById(R.id.me_red_pack_two);
				holder.three = (TextView) convertView
						.findViewById(R.id.me_red_pack_three);
				holder.content = (LinearLayout) convertView
						.findViewById(R.id.me_red_pack_item_linear);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Alternates the row background so even and odd positions differ.
			if (position % 2 == 0) {
				holder.content.setBackgroundColor(Color.WHITE);
			} else {
				holder.content.setBackgroundColor(0xfff0f0f0);
			}
			RedPMeBean bean = data.get(position);
			String order_id = bean.ORDER_ID;
			float amount = bean.MY_RP_AMOUNT;
			String name = bean.ORDER_NAME;
			holder.one.setText("duobno红包(duobno号：" + order_id + ")");
			holder.two.setText(name);
			// The float is concatenated as is, so an amount of 5 shows as "5.0e券".
			holder.three.setText(amount + "e券");
			return convertView;
		}

	};

	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int me = msg.what;
			// The loading spinner is hidden for every message code, including failures.
			core_loading.setVisibility(View.GONE);
			switch (me) {
			case 200:
				// 成功
				RedPMeList list = (RedPMeList) msg.obj;

				String state = list.STATE;
				String s = list.MESSAGE;
				// Only STATE "0002" is treated as success; any other state just shows a "no data"
				// toast and leaves the list and paging unchanged.
				if ("0002".equals(state)) {
					// 成功
					if (1 == curPage) {
						// Clears only for page 1, so a refresh replaces the list while later pages
						// append.
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// With pageNum 20, after page 1 curNum is 20 and curPage becomes 2; if
					// TOTALNUM is 45, the third page makes curNum 60, which reaches totalNum and
					// stops further loads.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					Toast.makeText(getApplicationContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
				}
				// Re-enabled on every outcome, so the next refresh or scroll can fetch again;
				// refreshComplete also closes a pull-to-refresh header that may be open.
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

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pack_me_record);
		ViewUtils.inject(this);
		person_title_text.setText(getResources().getString(R.string.me_redp_text));

		SharedPreferences dddimg = getSharedPreferences("loginInfo", MODE_PRIVATE);
		// The stored user id is sent as duoduoId; it is empty when no value is saved.
		this.ddid = dddimg.getString("DUODUO_ID", "");

		inflater = LayoutInflater.from(this);
		initCoreView();
		initFootView();
		// Added before setAdapter and marked not selectable; because it is part of the list,
		// getCount includes it.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
		if (Utils.ischeckConnection(getApplicationContext())) {

			page_fram.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE);
			initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");

		} else {
			page_fram.setVisibility(View.VISIBLE);
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			// Set so that a pull-to-refresh can still start a load after starting offline.
			loadBoolean = true;

			// The retry tap does nothing while there is still no connection.
			page_err_linear.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Utils.ischeckConnection(getApplicationContext())) {
						foot.setVisibility(View.GONE);
						page_fram.setVisibility(View.GONE);
						core_loading.setVisibility(View.VISIBLE);
						initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");
					}
				}
			});

		}

		person_title_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

	private void stateOne() {
		// Hides the footer and switches it back to the progress indicator, undoing the end-of-list
		// text shown by onScrollStateChanged.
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
		// With false, the refresh starts when the user releases the pull rather than as soon as
		// the threshold is crossed.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			// 内容view是否可以下拉
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (Utils.ischeckConnection(getApplicationContext())) {
					// If a load is already running, nothing new starts here; the header closes
					// when that load's message calls refreshComplete.
					if (loadBoolean) {
						loadBoolean = false;
						pageInit();

						stateOne();
						initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");
					}

				} else {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}

			}
		});
	}

	public void initData1(String urlStr) {
		final String url = urlStr;
		HttpUtils htp = new HttpUtils();
		// A cache size of 0 with a 10 second expiry; both the reply and the parameters use GBK.
		htp.configCurrentHttpCacheExpiry(10 * 1000);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("duoduoId", ddid);
		// curPage is read when the request is built, so handler1 must advance it before the next
		// call.
		params.addQueryStringParameter("page", "" + curPage);
		params.addQueryStringParameter("perPage", "" + pageNum);

		htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				android.os.Message message = handler1.obtainMessage();
				message.what = 400;
				handler1.sendMessage(message);

			}

			@Override
			public void onSuccess(final ResponseInfo<String> responseInfo) {
				// 解析数据
				final String r = responseInfo.result;
				// JSON parsing runs off the UI thread; handler1 was created with the Activity, so
				// its messages are handled on the main thread.
				new Thread() {
					public void run() {
						android.os.Message message = handler1.obtainMessage();
						try {
							Gson gson = new Gson();
							RedPMeList list = gson.fromJson(r,
									RedPMeList.class);
							// A null parse result is reported as a data error (500) rather than
							// being passed on to handler1.
							message.what = list == null ? 500 : 200;
							message.obj = list;
						} catch (JsonSyntaxException e) {
							message.what = 500;
							e.printStackTrace();
						} finally {
							// Sends the message from finally, so it goes out on both the success
							// path and the syntax-error path.
							handler1.sendMessage(message);
						}

					}
				}.start();

			}
		});

	}

	/**
	 * Caches one row's views so getView avoids repeated findViewById calls.
	 */
	class HolderView {
		public TextView one;
		public TextView two;
		public TextView three;

		public LinearLayout content;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The last position is the footer, so this fires only when the list is scrolled fully
			// to the end and more items remain.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (loadBoolean) {
					loadBoolean = false;
					initData1("http://www.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");

				}
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
}
