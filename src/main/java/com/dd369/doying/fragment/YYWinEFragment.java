/*
 * Shows a paged, pull-to-refresh list of the current user's lottery-style order records, fetched
 * from a server and rendered by the inner adapter. onCreateView injects views, loads strings and
 * wires the list, then firstInit starts the first request. initData1 sends a GET whose JSON is
 * parsed on a worker thread and posted to handler1, which appends rows and advances the page
 * counters on the main thread. The shared connState flag is set true before each request and false
 * when handler1 finishes, so refresh and scroll-to-bottom only fire a new request while none is
 * pending. Scrolling to the last row loads the next page until curNum reaches totalNum.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.MyCordActivity;
import com.dd369.doying.activity.YiYuanProDirctivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CodeBean;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.domain.YiYuanRecordBean;
import com.dd369.doying.domain.YiYuanRecordList;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class YYWinEFragment extends Fragment implements AbsListView.OnScrollListener {
	public static final String BUNDLE_FLAG = "title";
	/**
	 * Defaults to 111 when no arguments are supplied; onCreateView maps 111, 112 and 113 to type
	 * "0", "1" and "2", and any other value leaves type at "0".
	 */
	private int mTitle = 111;// 接收传过来的标识位
	private View foot;
	private ArrayList<YiYuanRecordBean> data1 = new ArrayList<YiYuanRecordBean>();
	private int totalNum = 0;
	/**
	 * One-based page requested next; a page-1 success clears the adapter before adding rows, and
	 * every success increments it.
	 */
	private int curPage = 1;
	private int pageNum = 20;
	/**
	 * Number of rows the loaded pages cover, pageNum times the last loaded page, compared with
	 * totalNum to decide whether more pages exist.
	 */
	private int curNum = 0;
	private LayoutInflater inflater;
	public BitmapUtils bitUtil;
	private SJAdapter1 adapter1;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	private String type = "0";
	private String ddid = "";
	// 屏幕高度
	private static int disHeight;
	/**
	 * These static texts are overwritten by initResources with localized resources, so every
	 * instance shares the last loaded values.
	 */
	public static String errNet = "erro";
	public static String load = "loading";
	public static String dataErr = "data err";
	public static String noData = "NO DATA";
	public static String ebi = "e券";
	/**
	 * True while a request is pending and false once handler1 has handled its result or firstInit
	 * finds no network; refresh and paging check it so a second request is not started.
	 */
	boolean connState = true;
	private SharedPreferences sp;
	private String duoduoId="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			mTitle = args.getInt(BUNDLE_FLAG);
			if (111 == mTitle) {
				type = "0";
			} else if (112 == mTitle) {
				type = "1";
			} else if (113 == mTitle) {
				type = "2";
			}
		}
		View view = inflater.inflate(R.layout.fragment_yiyuan_record_list,
				container, false);
		// Injection must run before initResources, initViews and firstInit, because all three read
		// the annotated view fields below.
		ViewUtils.inject(this, view);
		sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE); 
		// Falls back to "0" when no login id is stored; initData1 re-reads it in that case so a
		// later login is picked up.
		duoduoId=sp.getString("DUODUO_ID", "0").trim();
		bitUtil = new BitmapUtils(getActivity());
		initResources();
		initViews();
		firstInit();
		return view;
	}

	/**
	 * Stores the title flag in the arguments under BUNDLE_FLAG, which onCreateView reads back to
	 * choose type.
	 */
	public static YYWinEFragment newInstance(int title) {
		Bundle args = new Bundle();
		args.putInt(BUNDLE_FLAG, title);
		YYWinEFragment fragment = new YYWinEFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@ViewInject(R.id.lv_joinList)
	private ListView lv_joinList;
	@ViewInject(R.id.rotate_header_grid_view_frame)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.load_error_icon)
	private ImageView load_error_icon;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.tv_loading)
	private TextView tv_loading;
	@ViewInject(R.id.layout_loading)
	private RelativeLayout layout_loading;
	@ViewInject(R.id.animation_wrapper)
	private RelativeLayout animation_wrapper;

	@ViewInject(R.id.sanji_buttom_ebi)
	private TextView sanji_buttom_ebi;
	@ViewInject(R.id.sanji_buttom_linear)
	private LinearLayout sanji_buttom_linear;

	@ViewInject(R.id.sanji_buttom_rmb)
	private TextView sanji_buttom_rmb;

	/**
	 * Loads the localized texts into the shared static fields and records the screen height in the
	 * static disHeight.
	 */
	private void initResources() {
		errNet = this.getResources().getString(R.string.errnet);
		load = this.getResources().getString(R.string.loading);
		dataErr = this.getResources().getString(R.string.data_err);
		noData = this.getResources().getString(R.string.data_no);
		ebi = this.getResources().getString(R.string.ebi);
		// 获取屏幕尺寸与密度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		disHeight = dm.heightPixels;
		float density = dm.density;
		int densityDPI = dm.densityDpi;
	}

	/**
	 * Configures the pull-to-refresh frame, the list footer and adapter, and the retry click; it
	 * needs the injected views and runs before firstInit.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(this.getActivity());
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		// 阻尼系数, 越大,感觉下拉时越吃力
		mPtrFrame.setResistance(1.7f);
		// 触发刷新时移动的位置比例, 移动达到头部高度1.2倍时可触发刷新
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		// 回弹延时, 回弹到刷新高度所用时间
		mPtrFrame.setDurationToClose(200);
		// header的显示延时
		mPtrFrame.setDurationToCloseHeader(1000);
		// With this set false the refresh begins when the user releases the pull rather than as
		// soon as the pull distance is reached.
		mPtrFrame.setPullToRefresh(false);

		// 刷新时保持header
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// A refresh only starts a request when none is pending; otherwise the header is
				// closed at once.
				if (!connState) {
					if (!Utils.ischeckConnection(getActivity())) {
						Toast.makeText(YYWinEFragment.this.getActivity(),
								errNet, Toast.LENGTH_SHORT).show();
						mPtrFrame.refreshComplete();
					} else {
						// On the first page the full-screen loading layer is shown again in place
						// of any earlier error text.
						if (1 == curPage) {
							layout_loading.setVisibility(View.VISIBLE);
							load_error_icon.setVisibility(View.GONE);
							iv_loading.setVisibility(View.VISIBLE);
							tv_loading.setText(load);
						}
						connState = true;
						// Resetting the counters to page 1 makes the next success clear the old
						// rows instead of appending to them.
						pageInit();
						stateOne();
						initData1("http://www.shop.example/mobile/new/yiyuan_e_mobile.jsp?action=getLotteryYiYuanEList");// 加载数据
					}
				} else {
					mPtrFrame.refreshComplete();
				}
			}
		});
		// 初始化脚
		foot = inflater.inflate(R.layout.listview_footer, null);
		// The footer holds a spinner for loading more and a text for the end of the list; stateOne
		// and onScrollStateChanged switch between them.
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		lv_joinList.addFooterView(foot);
		// 初始化adapter1
		adapter1 = new SJAdapter1(data1);
		lv_joinList.setAdapter(adapter1);
		// The bottom summary bar is hidden for this list.
		sanji_buttom_linear.setVisibility(View.GONE);
		lv_joinList.setOnScrollListener(this);
		// 重试按钮
		load_error_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Retrying repeats the full first-load path, including the connectivity check.
				firstInit();
			}
		});
	}

	// 初始化
	public void firstInit() {
		foot.setVisibility(View.GONE);
		if (!Utils.ischeckConnection(getActivity())) {
			load_error_icon.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
			tv_loading.setText(errNet);
			connState = false;
		} else {
			// =====重新加载数据====
			load_error_icon.setVisibility(View.GONE);
			iv_loading.setVisibility(View.VISIBLE);
			tv_loading.setText(load);
			connState = true;
			initData1("http://www.shop.example/mobile/new/yiyuan_e_mobile.jsp?action=getLotteryYiYuanEList");// 加载数据
		}
	}

	/**
	 * Puts the footer back in spinner mode and hides it, ready for the next page load.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Resets paging so the next request fetches page 1; with totalNum and curNum at 0 no further
	 * paging happens until that request succeeds.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Builds the URL from the base, the login id, curPage and pageNum, then sends it; every
	 * outcome ends in a handler1 message with code 200, 400 or 500.
	 */
	public void initData1(String urlStr) {
		if("0".equals(duoduoId)){
			duoduoId=sp.getString("DUODUO_ID", "0").trim();
		}
		String url = urlStr + "&duoduoId=" +duoduoId+ "&page=" + curPage
				+ "&perPage=" + pageNum;
		HttpUtils htp = new HttpUtils();
		// Cached responses expire after 10000 ms, but the cache size is set to 0 on the next line.
		htp.configCurrentHttpCacheExpiry(10000);
		// 设置缓存大小
		htp.configHttpCacheSize(0);
		// 设置编码
		htp.configResponseTextCharset("GBK");
		// GET方法
		htp.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// Transport failures post code 400, which handler1 shows as a network
						// error.
						Message message = handler1.obtainMessage();
						message.what = 400;
						handler1.sendMessage(message);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						// Parsing happens off the main thread; the result is returned only through
						// handler1 so views are touched on the thread that owns the handler.
						new Thread() {
							public void run() {
								Message message = handler1.obtainMessage();
								try {
									// 1.创建Gson对象
									Gson gson = new Gson();
									// 2.通过gson对象解析数据
									YiYuanRecordList list = gson.fromJson(
											result, YiYuanRecordList.class);
									// A null parse result, as Gson returns for empty input, is
									// treated like malformed JSON and reported as code 500.
									message.what = list != null ? 200 : 500;
									message.obj = list;
								} catch (JsonSyntaxException e) {
									message.what = 500;
									e.printStackTrace();
								} finally {
									// Sending in finally means handler1 always gets a message, so
									// connState is reset and the refresh header closes even when
									// parsing throws.
									handler1.sendMessage(message);
								}
							}
						}.start();
					}

				});
	}

	// 用handler处理后台请求和解析的结果
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case 200:
				layout_loading.setVisibility(View.GONE);
				YiYuanRecordList list = (YiYuanRecordList) msg.obj;
				String state = list.STATE;
				String mess = list.MESSAGE;
				// Rows are added only when STATE is "0002"; any other state shows the no-data text
				// on page 1 or the server message as a toast on later pages.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter1.data.clear();
					}
					totalNum = list.TOTALNUM;// 获取记录总数
					adapter1.data.addAll(list.root);
					adapter1.notifyDataSetChanged();// 刷新数据
					// Example: TOTALNUM 45 with pageNum 20 gives curNum 20, then 40, then 60 after
					// pages 1 to 3; at 60 the scroll handler stops requesting and shows the end
					// text.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						stateTwo(noData);
					} else {
						Toast.makeText(YYWinEFragment.this.getActivity(), mess,
								Toast.LENGTH_SHORT).show();
					}
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				// On page 1 the full-screen layer shows the retry icon; on later pages the rows
				// stay and only a toast reports the error.
				if (1 == curPage) {
					layout_loading.setVisibility(View.VISIBLE);
					load_error_icon.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
					tv_loading.setText(errNet);
				} else {
					layout_loading.setVisibility(View.GONE);
					// The activity can be gone if the fragment was detached while the request ran,
					// so the toast is skipped then.
					if (YYWinEFragment.this.getActivity() != null) {
						Toast.makeText(YYWinEFragment.this.getActivity(), errNet,
								Toast.LENGTH_SHORT).show();
					}
				}
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			// Codes 500 and default end the request the same way as 200 and 400: footer hidden,
			// connState false, refresh header closed.
			case 500:
				foot.setVisibility(View.GONE);
				if (1 == curPage) {
					stateTwo(dataErr);
				} else {
					Toast.makeText(YYWinEFragment.this.getActivity(), dataErr,
							Toast.LENGTH_SHORT).show();
				}
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				foot.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		};
	};

	// 异常情况处理
	private void stateTwo(String notice) {
		layout_loading.setVisibility(View.VISIBLE);
		load_error_icon.setVisibility(View.GONE);
		iv_loading.setVisibility(View.GONE);
		tv_loading.setText(notice);
	}

	/**
	 * Renders one record per row and reuses row views through HolderView stored in each view's
	 * tag.
	 */
	public class SJAdapter1 extends BaseAdapter<YiYuanRecordBean> {
		// 数字格式百分比
		NumberFormat formatter = NumberFormat.getPercentInstance();

		public SJAdapter1(List<YiYuanRecordBean> data) {
			super(data);
		}

		public class HolderView {
			public ImageView duobao_record_pic;
			public TextView duobao_record_gname;
			public ImageView goods_progress_bg;
			public ImageView goods_progress_fg;
			public TextView goods_total, goods_remain, goods_period;
			public TextView duobao_record_check_mycode, duobao_record_num;
			public LinearLayout duobao_record_owner, yy_record_linear_count;
			public TextView duobao_record_owner_num, duobao_record_owner_code,
					duobao_record_owner_time, goods_period2,duobao_record_owner_ddid,duobao_record_owner_name;
			public Button duobao_record_add;
			public ImageView duobao_record_line;
			public LinearLayout duobao_record_openning;
		}

		/**
		 * Each call sets the visibility of every optional part again, because a recycled view may
		 * still hold another row's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holder;
			if (convertView == null) {
				holder = new HolderView();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_duobao_item_record, null);
				holder.duobao_record_pic = (ImageView) convertView
						.findViewById(R.id.duobao_record_pic);
				holder.duobao_record_gname = (TextView) convertView
						.findViewById(R.id.duobao_record_gname);
				holder.goods_progress_bg = (ImageView) convertView
						.findViewById(R.id.goods_progress_bg);
				holder.goods_progress_fg = (ImageView) convertView
						.findViewById(R.id.goods_progress_fg);
				holder.goods_total = (TextView) convertView
						.findViewById(R.id.goods_total);
				holder.goods_remain = (TextView) convertView
						.findViewById(R.id.goods_remain);
				holder.duobao_record_check_mycode = (TextView) convertView
						.findViewById(R.id.duobao_record_check_mycode);
				holder.duobao_record_owner = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_owner);
				holder.duobao_record_owner_num = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_num);
				holder.duobao_record_owner_code = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_code);
				holder.duobao_record_owner_time = (TextView) convertView
						.findViewById(R.id.duobao_record_owner_time);
				holder.goods_period2 = (TextView) convertView
						.findViewById(R.id.goods_period2);
				holder.goods_period = (TextView) convertView
						.findViewById(R.id.goods_period);
				holder.duobao_record_add = (Button) convertView
						.findViewById(R.id.duobao_record_add);
				holder.duobao_record_line = (ImageView) convertView
						.findViewById(R.id.duobao_record_line);
				holder.duobao_record_openning = (LinearLayout) convertView
						.findViewById(R.id.duobao_record_openning);
				holder.duobao_record_owner_ddid=(TextView)convertView.findViewById(R.id.duobao_record_owner_ddid);
				holder.duobao_record_owner_name=(TextView)convertView.findViewById(R.id.duobao_record_owner_name);
				holder.duobao_record_num = (TextView) convertView.findViewById(R.id.duobao_record_num);
				holder.yy_record_linear_count=(LinearLayout)convertView.findViewById(R.id.yy_record_linear_count);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			final YiYuanRecordBean bean = data.get(position);
			// Name, id, price and count are copied into final locals so the click listeners below
			// capture this row's values rather than a recycled row's.
			final String name = bean.ORDER_NAME+"";
			final String order_id = bean.ORDER_ID+"";
			final int price = bean.UNIT_PRICE;

			final int size = bean.MY_BUY_NUM;
			ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST;
			String pic = "";
			if (list.size() > 0) {
				pic = list.get(0).PIC;
				if (null != pic && !(pic.startsWith("http://www"))) {
					pic = "http://www.shop.example" + pic;
				}
			}
			int total_num = bean.TOTAL_NUM;
			int buy_num = bean.BUY_NUM;
			// Example: TOTAL_NUM 100 and BUY_NUM 60 give 40 remaining; the count views that would
			// show these are hidden below and only the total is displayed.
			int remain_num = total_num - buy_num;
			int order_state = bean.ORDER_STATE;
			// The HTML shows the per-share price and the order name in separate colours and needs
			// the spannable text type.
			Spanned htlText = Html
					.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>"
							+ price
							+ "</font><font color='#ff999999'>e券) </font><font color='#333333'>"
							+ name + " </font>");
			holder.duobao_record_gname.setText(htlText,
					TextView.BufferType.SPANNABLE);
			holder.goods_period2.setText("参与期号:"+order_id);
			holder.duobao_record_num.setText(size+"");
			holder.yy_record_linear_count.setVisibility(View.GONE);
			holder.duobao_record_openning.setVisibility(View.VISIBLE);
			holder.goods_period.setVisibility(View.VISIBLE);
			holder.duobao_record_owner.setVisibility(View.VISIBLE);
			holder.duobao_record_openning.setVisibility(View.GONE);
			holder.goods_progress_bg.setVisibility(View.GONE);
			holder.goods_progress_fg.setVisibility(View.GONE);
			holder.goods_remain.setVisibility(View.GONE);
			holder.goods_total.setVisibility(View.GONE);
			// 设置购买按钮为不可见
			holder.duobao_record_add.setVisibility(View.INVISIBLE);
			holder.duobao_record_line.setVisibility(View.INVISIBLE);
			holder.goods_period.setText("总需:" + total_num);
			String lottery_name = bean.CUS_NAME;
			String lottery_ddid = bean.DUODUO_ID;
			String lottery_code = bean.LOTTERY_CODE;
			holder.duobao_record_owner_name.setText(lottery_name);
			holder.duobao_record_owner_ddid.setText(lottery_ddid);
			holder.duobao_record_owner_code.setText(lottery_code);
			// 查看我的记录
			holder.duobao_record_check_mycode
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// 跳转到我的记录界面
							CodeBean bean = new CodeBean();
							bean.count=size;
							bean.order_id=order_id;
							bean.unit_price=price;
							bean.order_name=name;
							Intent intent = new Intent(
									YYWinEFragment.this.getActivity(),
									MyCordActivity.class);
							intent.putExtra("codebean", bean);
							YYWinEFragment.this.startActivity(intent);
						}
					});
			// Tapping anywhere else on the row opens the product detail screen for this order id.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 跳转至商品详情
					Intent i = new Intent(getActivity(),
							YiYuanProDirctivity.class);
					i.putExtra("orderId", order_id);
					YYWinEFragment.this.startActivity(i);
				}
			});
			if (pic != null) {
				bitUtil.display(holder.duobao_record_pic, pic);
			}
			return convertView;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Paging is checked only once scrolling stops, so one fling triggers at most one check.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scrollState:
		// 1.SCROLL_STATE_FLING:手指用力拨动界面后，离开屏幕向上滚动的状态
		// 2.SCROLL_STATE_IDLE:手指离开屏幕后，列表停止滚动的状态
		// 3.SCROLL_STATE_TOUCH_SCROLL：手指在屏幕上的滚动状态
		if (scrollState == SCROLL_STATE_IDLE) {
			// view.getLastVisiblePosition() 记录位置 , view.getCount() listview总条数
			if (view.getLastVisiblePosition() == view.getCount() - 1
			// 判断是否更新
					&& (curNum < totalNum)) {
				foot.setVisibility(View.VISIBLE);
				// 加载更多
				if (!connState) {
					connState = true;
					initData1("http://www.shop.example/mobile/new/yiyuan_e_mobile.jsp?action=getLotteryYiYuanEList");// 加载数据
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1
					&& (curNum >= totalNum)) {

				// With every page loaded, the footer switches from the spinner to its end-of-list
				// text.
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}
}
