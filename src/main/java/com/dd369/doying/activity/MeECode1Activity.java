/*
 * Shows the logged-in user's paged list of records fetched from a server, with pull-to-refresh and
 * load-more on scroll. onCreate injects views, reads the user id from preferences, wires the
 * footer and adapter, and requests page one if the device is online. initData1 POSTs the page
 * number and page size, parses the JSON on a worker thread and posts a code to handler1. handler1
 * fills the adapter, advances curPage and curNum, and sets loadBoolean again. loadBoolean gates
 * the refresh and scroll paths so each waits for the previous response before sending another
 * request.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.ECodeBean;
import com.dd369.doying.domain.ECodeList;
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

public class MeECode1Activity extends Activity implements OnScrollListener {

	// 自定义下拉刷新控件的核心部分
	@ViewInject(R.id.red_pack_me_cus_ptrclass)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.red_pack_me_record_list)
	private ListView list;
	@ViewInject(R.id.ecode_buttom_rmb)
	private TextView ecode_buttom_rmb;
	/**
	 * Starts false, so refresh and scroll triggers are ignored until the first response has been
	 * handled; handler1 sets it true for codes 200, 400 and 500.
	 */
	private boolean loadBoolean = false;
	private LayoutInflater inflater;
	private View foot;
	private ArrayList<ECodeBean> data1 = new ArrayList<ECodeBean>();
	/**
	 * Row count reported by the server; together with curNum it decides whether scrolling to the
	 * end loads another page.
	 */
	private int totalNum = 0;
	private int curPage = 1;// 当前页
	private int pageNum = 20;// 一页多少条数据
	/**
	 * Rows requested so far, computed as pageNum times pages loaded; after page 2 it is 40, so
	 * with totalNum 35 no further page is requested.
	 */
	private int curNum = 0;
	/**
	 * Falls back to an empty string when no login entry exists, and is sent as duoduoId.
	 */
	private String ddid = "";
	// 控制footerview
	@ViewInject(R.id.listview_footer_progressbar)
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.listview_footer_text)
	private TextView proText;

	// 代码里面获取控件
	private LinearLayout top_back;
	private ListView lv_shouzhi;
	private LinearLayout person_abi_zhuansong2;

	// 自定义加载失败错误界面
	@ViewInject(R.id.mycode_load)
	private LinearLayout page_err_linear;

	@ViewInject(R.id.iv_loading)
	private ProgressBar page_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecode_me_record_new);

		// 加载控件时，代码里面写的代话需要加上这句话，不然会没有效果
		ViewUtils.inject(this);
		top_back = (LinearLayout) findViewById(R.id.top_back);
		lv_shouzhi = (ListView) findViewById(R.id.lv_shouzhi);
		person_abi_zhuansong2 = (LinearLayout) findViewById(R.id.person_abi_zhuansong2);

		SharedPreferences sp = getSharedPreferences("loginInfo",
				Context.MODE_PRIVATE);
		ddid = sp.getString("DUODUO_ID", "");
		// 初始化标准layout resource文件
		inflater = LayoutInflater.from(this);

		// 初始化其它的控件
		initCoreView();
		initFootView();
		// Runs after initFootView so foot is non-null, which hides the footer until the list is
		// scrolled to its end.
		stateOne();
		// The footer is added before setAdapter, as older ListView versions require footers to be
		// added before an adapter is set.
		lv_shouzhi.addFooterView(foot);
		lv_shouzhi.setAdapter(adapter);;
		lv_shouzhi.setOnScrollListener(this);

		// 有网络时加载数据，否则显示错误界面
		if (Utils.ischeckConnection(getApplicationContext())) {
			initData1("http://www.shop.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
		} else {
			page_err_linear.setVisibility(View.VISIBLE);
			page_loading.setVisibility(View.GONE);
			// A click retries only once a connection is present; otherwise it does nothing and the
			// error page stays visible.
			page_err_linear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 检测网络状态，进行相应操作
					if (Utils.ischeckConnection(getApplicationContext())) {
						page_err_linear.setVisibility(View.GONE);
						initData1("http://www.shop.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
						
					}
				}
			});
		}

		person_abi_zhuansong2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),
						SendEjfenActivity1.class);
				startActivity(intent);
			}
		});
		top_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initFootView() {
		foot = inflater.inflate(R.layout.listview_footer, null);
		// 初始化Foot的时候需要把Footer的所有控制器都inject出来才可以使用
		ViewUtils.inject(this, foot);
	}

	/**
	 * Resets paging so the next response is treated as page one, which clears the adapter data
	 * before adding rows.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer but leaves the spinner showing and the end text hidden, so the footer next
	 * appears in its loading state.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	private void initCoreView() {
		// 设置上次更新时间的关联对象
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// 设置下拉阻力
		mPtrFrame.setResistance(1.7f);
		// 设置触发刷新所需的下拉距离与头部高度之比
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 设置刷新完成时候滚动条的时间
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		/**
		 * keep header view while refreshing
		 * 设置当加载数据的时候是否保存Header的试图状态，如果设置为true，则在出发刷新方法之后，Header的内容不会被立刻修改
		 * ，如果要修改，就要在刷新完成之后手动用refreshComplete()方法修改；如果设置为false
		 * ，则在触发方法之后立刻修改，不需要手动调用refreshComplete(),但是isRefreshing()方法 仍然可以用(返回值也变化)。
		 */
		// 设置这样可以保存当前的动画状态
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// 松手后才触发刷新
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pulling is allowed only when the content is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (Utils.ischeckConnection(getApplicationContext())) {
					// Skips the request while an earlier one is still pending.
					if (loadBoolean) {
						loadBoolean = false;
						pageInit();
						stateOne();
						initData1("http://www.shop.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
					// Closes the header here when offline, because no response will reach handler1
					// to close it.
					mPtrFrame.refreshComplete();
				}
			}
		});
	}

	// 处理请求结果
	Handler handler1 = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// Called for every message, so the header closes after any outcome, including a
			// load-more request that never opened it.
			mPtrFrame.refreshComplete();
			switch (what) {
			case 200:
				ECodeList list = (ECodeList) msg.obj;
				String state = list.STATE;
				String message = list.MESSAGE;
				// 0002是数据请求成功
				if ("0002".equals(state)) {
					// The first page replaces the existing rows, and later pages are appended to
					// them.
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// For example, after page 1 curNum becomes 20 and curPage becomes 2, which is
					// the page the next request will send.
					curNum = pageNum * curPage;
					curPage++;

					String lpq = list.LPQ_RECORD;
					// The bottom text is updated only for a non-null value other than "0";
					// otherwise the previous text stays.
					if (lpq != null && !"0".equals(lpq)) {
						ecode_buttom_rmb.setText(lpq);
					}
				} else {
					Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
				}
				// The gate reopens even when the state is not 0002, and curPage has not advanced,
				// so the next scroll requests the same page again.
				loadBoolean = true;
				break;
			case 400:
				loadBoolean = true;
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				loadBoolean = true;
				Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// 分页获取数据的时候处理
	public void initData1(final String urlStr) {
		HttpUtils http = new HttpUtils();
		// 设置缓存10秒
		http.configCurrentHttpCacheExpiry(10000);
		http.configHttpCacheSize(0);
		http.configResponseTextCharset("GBK");
		// Both the request parameters and the response text are handled as GBK.
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("duoduoId", ddid);
		// curPage is read when the request is sent, so handler1's increment decides which page the
		// following call fetches.
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		http.send(HttpRequest.HttpMethod.POST, urlStr, params,
				new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				Message message = handler1.obtainMessage();
				message.what = 400;
				handler1.sendMessage(message);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				final String json = responseInfo.result;
				// Parsing runs off the main thread; handler1 was created during the activity's
				// construction, so its handleMessage runs on the main thread, where the views can
				// be updated.
				new Thread() {
					@Override
					public void run() {
						Message message = handler1.obtainMessage();
						try {
							Gson gson = new Gson();
							ECodeList list = gson.fromJson(json,
									ECodeList.class);
							// fromJson can return null, for example for an empty body, and that
							// case is reported with the same code as a parse error.
							message.what = list == null ? 500 : 200;
							message.obj = list;
						} catch (JsonSyntaxException e) {
							message.what = 500;
							e.printStackTrace();
						} finally {
							// Sends the message even after a syntax error, so the handler can
							// reopen the gate and show the error toast.
							handler1.sendMessage(message);
						}
					}
				}.start();

			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling has stopped, not on every scroll frame.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			// 最后一项可见并且没有加载完成
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {
				foot.setVisibility(View.VISIBLE);
				if (loadBoolean) {
					loadBoolean = false;
					initData1("http://www.shop.example/mobile/new/my_index_mobile.jsp?action=ejf_list");

				}
				// 最后一项可见并且加载完成
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum > 0) {
				// Swaps the spinner for the end text, the reverse of stateOne.
				foot.setVisibility(View.VISIBLE);

				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	class HolderView {
		public TextView one;
		public TextView two;
		public TextView three;
		public LinearLayout content;
		public TextView tv_gouwu;
		public TextView tv_shijian;
		public TextView tv_qian;
	}

	/**
	 * Rows are recycled: a new view is inflated only when convertView is null, and its HolderView
	 * is stored as the tag for reuse.
	 */
	private BaseAdapter<ECodeBean> adapter = new BaseAdapter<ECodeBean>(data1) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(MeECode1Activity.this.getApplicationContext())
						.inflate(R.layout.item_dybjylistview_new, null);
				holder = new HolderView();
				holder.tv_gouwu = (TextView) convertView.findViewById(R.id.tv_gouwu);
				holder.tv_shijian = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder.tv_qian = (TextView) convertView
						.findViewById(R.id.tv_qian);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			ECodeBean bean = data.get(position);
			String order_id = bean.ORDER_ID;
			String time = bean.END_TIME;
			String pv = bean.ADD_PV;
			if (pv != null) {
				// Negative amounts are shown in red-pink and zero or positive amounts in green,
				// both as opaque ARGB colours.
				if (Float.valueOf(pv) < 0) {
					holder.tv_qian.setText(pv);
					holder.tv_qian.setTextColor(0xffFB5D7E);
				} else {
					holder.tv_qian.setText(pv);
					holder.tv_qian.setTextColor(0xff05BC26);
				}

			}
			if (order_id != null) {
				holder.tv_gouwu.setText(order_id);
			}
			if (time != null) {
				holder.tv_shijian.setText(time + "前使用");
			}

			return convertView;
		}
	};

}
