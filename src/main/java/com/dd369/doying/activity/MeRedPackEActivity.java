/*
 * Shows the signed-in user's red packet records as a paged list, with pull-to-refresh and
 * load-more on scroll. onCreate wires the views and, when a connection exists, calls initData1.
 * initData1 POSTs the page request, parses the JSON reply on a worker thread and posts a 200, 400
 * or 500 message to handler1. handler1 runs on the main thread, fills the adapter's list and
 * advances curPage and curNum. loadBoolean gates requests: the pull-to-refresh handler and
 * onScrollStateChanged start a fetch only while it is true and then clear it, and handler1 sets it
 * back after every reply.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

/**
 * 我的红包记录
 * 
 */
public class MeRedPackEActivity extends Activity implements OnScrollListener {

	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;

	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.person_title_return)
	private ImageView person_title_return;
	@ViewInject(R.id.person_title_text)
	private TextView person_title_text;

	@ViewInject(R.id.listview_footer_text)
	private TextView proText;
	@ViewInject(R.id.listview_footer_progressbar)
	private ProgressBar proView;
	/**
	 * Footer row added to the list; its proText and proView children switch between a loading
	 * spinner and an end-of-list text.
	 */
	private View foot;
	private LayoutInflater inflater;

	// 综合loading
	@ViewInject(R.id.sj_me_loading)
	private ProgressBar core_loading;

	// 没货错误加载层
	@ViewInject(R.id.cord_err_page)
	private FrameLayout page_fram;
	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;
	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;

	/**
	 * Request gate: false from the start until the first reply arrives, and again while a refresh
	 * or load-more request runs; handler1 sets it true after every reply.
	 */
	private boolean loadBoolean = false;

	/**
	 * Backing list handed to the adapter below; it is declared before the adapter field, so it is
	 * already initialized when the adapter's initializer runs.
	 */
	private ArrayList<RedPMeBean> data1 = new ArrayList<RedPMeBean>();
	/**
	 * Total record count reported by the server; compared with curNum to decide whether more pages
	 * exist.
	 */
	private int totalNum = 0;
	/**
	 * Next page to request, 1-based; handler1 increments it after each accepted page.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Records covered by loaded pages, computed as pageNum times pages loaded, so it can pass the
	 * real count on the last page: with 45 records, three pages give 60.
	 */
	private int curNum = 0;
	/**
	 * Member id read from the loginInfo preferences and sent as duoduoId; empty if nothing is
	 * stored.
	 */
	private String ddid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pack_me_record);
		ViewUtils.inject(this);
		person_title_text.setText(getResources()
				.getString(R.string.me_redp_text));
		ddid = getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
				.getString("DUODUO_ID", "");

		inflater = LayoutInflater.from(this);
		initCoreView();
		initFootView();
		// Added as a non-selectable row, so the list's count includes it and onScrollStateChanged
		// treats the footer as the last position.
		list.addFooterView(foot, null, false);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);

		// Without a connection the error layer is shown and loadBoolean is set true, so a tap on
		// the layer or a pull can start the first load once the network returns.
		boolean isOpen = Utils.ischeckConnection(getApplicationContext());
		if (isOpen) { // 网络开启
			page_fram.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			core_loading.setVisibility(View.VISIBLE); // 加载层显示

			initData1("http://api.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");
		} else {
			page_fram.setVisibility(View.VISIBLE);
			// 加载框不显示
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			loadBoolean = true;
			page_err_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isOpen = Utils
							.ischeckConnection(getApplicationContext());
					if (isOpen) {// 网络开启
						foot.setVisibility(View.GONE);
						page_fram.setVisibility(View.GONE);
						core_loading.setVisibility(View.VISIBLE);
						initData1("http://api.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");
					}
				}
			});
		}

		// 设置返回键的跳转
		person_title_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// adapter
	private BaseAdapter<RedPMeBean> adapter = new BaseAdapter<RedPMeBean>(
			data1) {

		// Reuses a recycled row through the HolderView kept in its tag, alternates white and light
		// gray backgrounds by even or odd position, and fills the three texts from the record at
		// that position.
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				// 条目布局
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.layout_red_pack_item, null);
				// 加载控件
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
			// 条目的背景隔色
			if (position % 2 == 0) {
				holder.content.setBackgroundColor(0xffffffff);
			} else {
				holder.content.setBackgroundColor(0xfff0f0f0);
			}

			RedPMeBean bean = data.get(position);
			String order_id = bean.ORDER_ID;
			float amount = bean.MY_RP_AMOUNT;
			String name = bean.ORDER_NAME;
			// 给控件赋值
			holder.one.setText("e券增值红包(duobno号：" + order_id + ")");
			holder.two.setText(name);
			holder.three.setText(amount + "e点");
			return convertView;
		}
	};

	// 加载屏幕的滚动布局
	private void initFootView() {
		// Injecting against the inflated footer binds proText and proView from the footer view.
		foot = inflater.inflate(R.layout.listview_footer, null);
		ViewUtils.inject(this, foot);
	}

	// list的子布局
	class HolderView {
		public TextView one;
		public TextView two;
		public TextView three;
		public LinearLayout content;
	}

	/**
	 * Resets paging so the next reply is treated as page 1 and replaces the list instead of
	 * appending to it.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer and puts it back into spinner mode, undoing the end-of-list text shown by
	 * onScrollStateChanged.
	 */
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
		// Refresh starts when the user releases the pull, and the header stays shown until
		// refreshComplete is called.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Allows a pull only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				boolean isOpen = Utils
						.ischeckConnection(getApplicationContext());
				if (isOpen) { // 网络开启
					// If a request is already running, nothing starts here; that request's reply
					// in handler1 calls refreshComplete and closes the header.
					if (loadBoolean) {
						loadBoolean = false;
						pageInit();
						stateOne();
						initData1("http://api.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常",
							Toast.LENGTH_SHORT).show();
					mPtrFrame.refreshComplete();
				}
			}
		});
	}

	// 获取数据
	public void initData1(String urlStr) {
		String url = urlStr;
		// 提交的参数
		HttpUtils htp = new HttpUtils();
		// Cache expiry is 10 s (1000 * 10 ms) with a zero cache size, and the response text is
		// decoded as GBK.
		htp.configCurrentHttpCacheExpiry(1000 * 10);
		htp.configHttpCacheSize(0);
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams("GBK");
		// curPage and pageNum are read when the call is made, so callers must set curPage before
		// calling.
		params.addQueryStringParameter("duoduoId", ddid); // 传入duduoID
		params.addQueryStringParameter("page", "" + curPage);
		params.addQueryStringParameter("perPage", "" + pageNum);
		// POST请求
		htp.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Message message = handler1.obtainMessage();
						message.what = 400;
						handler1.sendMessage(message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String r = arg0.result;
						// Parsing runs off the main thread; the finally block posts the message
						// whether Gson succeeds (what 200, list in obj) or throws
						// JsonSyntaxException (what 500).
						new Thread() {
							public void run() {
								Message message = handler1.obtainMessage();
								try {
									Gson gson = new Gson();
									RedPMeList list = gson.fromJson(r,
											RedPMeList.class);
									message.what = 200;
									message.obj = list;
								} catch (JsonSyntaxException e) {
									message.what = 500;
									e.printStackTrace();
								} finally {
									handler1.sendMessage(message);
								}
							};
						}.start();
					}
				});
	}

	/**
	 * Created while the activity is being constructed on the main thread, so its messages are
	 * handled there and may touch views.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int me = msg.what;
			// 隐藏加载层
			core_loading.setVisibility(View.GONE);
			switch (me) {
			case 200:// 成功
				RedPMeList list = (RedPMeList) msg.obj;
				String state = list == null ? null : list.STATE;
				String s = list == null ? null : list.MESSAGE;
				// Only state "0002" is treated as a page of records; any other state, or a null
				// list, shows a no-data toast and leaves paging unchanged.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					if (list.root != null) {
						adapter.data.addAll(list.root);
					}
					adapter.notifyDataSetChanged();
					// Example: with pageNum 20, page 1 gives curNum 20 and curPage 2; page 3 gives
					// curNum 60.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					Toast.makeText(getApplicationContext(), "没有数据",
							Toast.LENGTH_SHORT).show();
				}
				// Every reply, success or not, reopens the gate and closes the refresh header.
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				break;
			case 400:// 网络异常
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				break;
			case 500:// 数据异常
				loadBoolean = true;
				mPtrFrame.refreshComplete();
				Toast.makeText(getApplicationContext(), "数据异常",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last row, the footer, visible. With TOTALNUM 45,
		// curNum 20 or 40 shows the footer spinner and fetches the next page if no request is
		// running; at 60 the footer switches to its end text. The curNum > 0 test keeps that text
		// hidden before anything has loaded.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 滑到底部且还有未加载的数据时加载下一页
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (loadBoolean) {
					loadBoolean = false;
					initData1("http://api.shop.example/mobile/new/yiyuan_mobile.jsp?action=getMyRp");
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
