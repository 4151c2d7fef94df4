/*
 * Shows the signed-in customer's paged list of middle orders, with six filter tabs,
 * pull-to-refresh and load-more on scroll. onCreate injects the views, initViews wires the pull
 * frame, footer and adapter, and getData sends one page request whose filter parameters depend on
 * the selected tab (oldId). The result goes to handler, which replaces or appends rows in adapter
 * and advances the paging counters. connState acts as an in-flight flag shared by the scroll
 * listener, setRefreshFun and handler. The adapter renders each order row, including a payment
 * summary, a status label and, for ctl "2" orders, a QR code built from the shop name and
 * password.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.MiddeOrderInfo;
import com.dd369.doying.domain.MiddeOrderListInfo;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The activity is its own scroll listener (to trigger the next page) and its own click listener
 * (for the six tab layouts registered in onCreate).
 */
public class PayMiddleOrderActivitybeifen extends FragmentActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.filter_order_all)
	private TextView filter_order_all;
	@ViewInject(R.id.filter_order_all_bottom)
	private View filter_order_all_bottom;
	@ViewInject(R.id.filter_order_nospending)
	private TextView filter_order_nospending;
	@ViewInject(R.id.filter_order_nospending_bottom)
	private View filter_order_nospending_bottom;
	@ViewInject(R.id.filter_order_yspending)
	private TextView filter_order_yspending;
	@ViewInject(R.id.filter_order_yspending_bottom)
	private View filter_order_yspending_bottom;
	@ViewInject(R.id.filter_order_nosend)
	private TextView filter_order_nosend;
	@ViewInject(R.id.filter_order_nosend_bottom)
	private View filter_order_nosend_bottom;
	
	@ViewInject(R.id.filter_order_accept)
	private TextView filter_order_accept;
	@ViewInject(R.id.filter_order_accept_bottom)
	private View filter_order_accept_bottom;

	@ViewInject(R.id.filter_order_ydxf_msg)
	private TextView filter_order_ydxf_msg;
	@ViewInject(R.id.filter_order_ydxf_bottom)
	private View filter_order_ydxf_bottom;

	@ViewInject(R.id.filter_table_layout_allorder)
	private RelativeLayout filter_table_layout_all;
	@ViewInject(R.id.filter_table_layout_nospend)
	private RelativeLayout filter_table_layout_nospend;
	@ViewInject(R.id.filter_table_layout_yspend)
	private RelativeLayout filter_table_layout_yspend;
	@ViewInject(R.id.filter_table_layout_nsend)
	private RelativeLayout filter_table_layout_nsend;
	@ViewInject(R.id.filter_table_layout_ydxf)
	private RelativeLayout filter_table_layout_ydxf;

	@ViewInject(R.id.filter_table_layout_accept)
	private RelativeLayout filter_table_layout_accept;
	/**
	 * Id of the selected tab layout. getData turns it into query parameters, and onClick compares
	 * against it so that tapping the current tab does nothing. The initial all-orders value sends
	 * no filter parameters.
	 */
	private int oldId = R.id.filter_table_layout_allorder;
	private LayoutInflater inflater;
	/**
	 * True while a page request is running. handler sets it back to false on every outcome, and
	 * onScrollStateChanged only starts a new page while it is false, so one scroll cannot queue
	 * duplicate requests.
	 */
	private boolean connState = true;
	/**
	 * Paging counters. curNum is derived as pageNum * curPage rather than counted, so with pageNum
	 * 30 and totalNum 45, page 2 gives curNum 60, and 60 >= 45 stops further loading.
	 */
	private int totalNum = 0;// 总个数
	private int curPage = 1;// 当前页
	private int pageNum = 30;// 分页显示个数
	private int curNum = 0;// 已显示个数
	private int o_ctl = 1;
	private int o_state = 1;
	private int new_state = 1;
	private ListView popu;
	private ListView popu2;
	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private ArrayList<String> list;
	private ArrayList<String> list2;
	private ArrayList<String> list3;
	private ArrayList<String> list4;

	private TextView proText;
	private AVLoadingIndicatorView proView;

	/**
	 * createImage renders every QR code at 200 x 200 pixels, so its pixel buffer holds 40000 ints.
	 */
	public static final int QR_WIDTH = 200;
	public static final int QR_HEIGHT = 200;

	// 分享
	private UMSocialService mController;
	/**
	 * Created lazily on the first getData call with the GBK response charset and a cache size of
	 * 0, so a refresh always fetches again and never reuses a cached page.
	 */
	private HttpUtils httpUtils;
	/**
	 * Handle of the most recent request. setRefreshFun uses it to cancel a request that is still
	 * running before it starts a fresh page-1 query.
	 */
	private HttpHandler<String> htpH;

	/**
	 * Receives the outcome of each getData call on the main thread. The footer and spinner are
	 * hidden first, whatever the code. What 200 carries a MiddeOrderListInfo in obj, and 400 and
	 * 500 only show a toast. Each branch clears connState and closes the pull-to-refresh header.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			switch (code) {

			case 400:
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(PayMiddleOrderActivitybeifen.this, "数据异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 200:

				// On page 1 the old rows are cleared first, so a refresh or tab switch replaces
				// the list, and later pages are appended.
				MiddeOrderListInfo list = (MiddeOrderListInfo) msg.obj;
				String state = list.STATE;
				String message = list.MESSAGE;
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;// 总数量回传
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// With pageNum 30 and curPage 1 this sets curNum to 30, then curPage becomes 2
					// for the next scroll-triggered request.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					// For any other STATE, page 1 is emptied, so a tab with no orders shows an
					// empty list rather than the previous tab's rows. Rows already loaded for
					// later pages are kept.
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "没有已支付订单",
							Toast.LENGTH_SHORT).show();
				}
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}

		};

	};
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			switch (code) {
			case 400:
				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(PayMiddleOrderActivitybeifen.this, "数据异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 200:

				MiddeOrderListInfo list = (MiddeOrderListInfo) msg.obj;
				String state = list.STATE;
				String message = list.MESSAGE;
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list.TOTALNUM;// 总数量回传
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					curNum = pageNum * curPage;
					curPage++;
				} else {
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "没有已支付订单",
							Toast.LENGTH_SHORT).show();
				}
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}

		};

	};

	/**
	 * The order is required: ViewUtils.inject fills the annotated fields before any of them is
	 * used, and initViews must run before the connection check because it creates foot, which both
	 * branches touch.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_middle_order_new2);
		ViewUtils.inject(this);
		/** 分享需要添加 */
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 注册推送服务
		PushAgent.getInstance(this).onAppStart();
		// 分享平台
		ShareUtils.setPlatforms1(mController);

		inflater = LayoutInflater.from(this);
		top_text_center.setText(getString(R.string.middle_order_text));
		top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		initViews();

		// With a connection, the error page is hidden and the first page is requested. Without
		// one, the error page and its layout are shown with its progress bar hidden, and no
		// request is made.
		if (Utils.ischeckConnection(getApplicationContext())) {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			getData();
		} else {
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}

		// Highlights the all-orders tab to match the initial oldId.
		setTable(0);

		filter_table_layout_all.setOnClickListener(this);
		filter_table_layout_nospend.setOnClickListener(this);
		filter_table_layout_yspend.setOnClickListener(this);
		filter_table_layout_nsend.setOnClickListener(this);
		filter_table_layout_accept.setOnClickListener(this);
		filter_table_layout_ydxf.setOnClickListener(this);

	}

	/**
	 * Sends customerId, page and perPage, plus a filter pair chosen by oldId. Paging state is not
	 * reset here, so callers must set curPage first: setRefreshFun resets it, and the scroll path
	 * keeps the value handler advanced.
	 */
	private void getData() {
		if (null == httpUtils) {
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		String cid = Utils.getCustomer(getApplicationContext());
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", cid);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");
		// Tab-to-parameter mapping: nospend sends o_ctl 2 with new_state 0, yspend sends o_ctl 2
		// with new_state 1, ydxf sends o_ctl 2 with new_state 2, nsend sends o_ctl 1 with o_state
		// 1, and accept sends o_ctl 1 with o_state 2.
		if (oldId == R.id.filter_table_layout_nospend) {
			params.addQueryStringParameter("o_ctl", "2");
			params.addQueryStringParameter("new_state", "0");
		} else if (oldId == R.id.filter_table_layout_yspend) {
			params.addQueryStringParameter("o_ctl", "2");
			params.addQueryStringParameter("new_state", "1");
		} else if (oldId == R.id.filter_table_layout_ydxf) {
			params.addQueryStringParameter("o_ctl", "2");
			params.addQueryStringParameter("new_state", "2");
		} else if (oldId == R.id.filter_table_layout_nsend) {
			params.addQueryStringParameter("o_ctl", "1");
			params.addQueryStringParameter("o_state", "1");
		} else if (oldId == R.id.filter_table_layout_accept) {
			params.addQueryStringParameter("o_ctl", "1");
			params.addQueryStringParameter("o_state", "2");
		}
		// The handler passed here is the one that reads msg.what 200/400/500, and
		// MiddeOrderListInfo is the type expected in obj. The returned handle is kept so that it
		// can be cancelled later.
		htpH = NetUtils
				.postHttp(
						httpUtils,
						"http://www.shop.example/mobile/new/order_index_mobile.jsp?action=middle_order",
						params, handler, MiddeOrderListInfo.class);
	}

	/**
	 * List footer holding the load-more spinner and end-of-list text. It stays null until
	 * initViews, which is why stateOne checks it.
	 */
	private View foot;

	/**
	 * A pull starts setRefreshFun. checkCanDoRefresh lets a pull begin only when PtrDefaultHandler
	 * reports the content can be pulled down, in practice when the list is at its top.
	 */
	private void initViews() {
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);// 阻力 1.7
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);// 高度比率 1.2
		mPtrFrame.setDurationToClose(200);// 200毫秒回弹 200
		mPtrFrame.setDurationToCloseHeader(1000);// 1000毫秒在刷新超时移除 1000
		mPtrFrame.setPullToRefresh(false);// 是否抬起手刷新 false
		mPtrFrame.setKeepHeaderWhenRefresh(true);// 是否保持刷新视图打开
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// footview
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// The footer is added before setAdapter, which older ListView versions require. The footer
		// occupies index data.size(), so getCount is one more than the number of orders.
		bsj_mybook_list.addFooterView(foot);
		// 列表加载
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
		bsj_mybook_list
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position at or past data.size() is the footer row, which has no order
						// behind it.
						if (position >= adapter.data.size()) {
							return;
						}
						bsj_mybook_list.setEnabled(false);
						// The tapped MiddeOrderInfo is passed whole as the "info" extra to
						// XforderdriActivity.
						MiddeOrderInfo info = (MiddeOrderInfo) adapter.getItem(position);
						Intent ite = new Intent(PayMiddleOrderActivitybeifen.this,
								XforderdriActivity.class);
						ite.putExtra("info", info);
						startActivity(ite);
						bsj_mybook_list.setEnabled(true);
					}
				});

	}

	/** 分页初始化 */
	private void pageInit() {
		// Resets paging so that the next getData asks for page 1 and handler clears the list
		// before adding rows.
		totalNum = 0;// 总个数
		curPage = 1;// 当前页
		curNum = 0;// 已显示个数
	}

	/** 在查询之前状态初始化 */
	private void stateOne() {
		// Undoes the end-of-list look that onScrollStateChanged may have set, so the next
		// load-more shows the spinner again and not the text.
		if (null != foot) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * For a tab other than the current one, highlights it, stores its id in oldId and reloads from
	 * page 1. oldId must change before setRefreshFun because getData reads it. The setTable index
	 * order differs from the layout order: ydxf is 2 and yspend is 3.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id != oldId) {
			switch (id) {

			case R.id.filter_table_layout_allorder:
				setTable(0);
				oldId = R.id.filter_table_layout_allorder;
				break;
			case R.id.filter_table_layout_nospend:
				setTable(1);
				oldId = R.id.filter_table_layout_nospend;
				break;
			case R.id.filter_table_layout_ydxf:
				setTable(2);
				oldId = R.id.filter_table_layout_ydxf;
				break;
			case R.id.filter_table_layout_yspend:
				setTable(3);
				oldId = R.id.filter_table_layout_yspend;
				break;
			case R.id.filter_table_layout_nsend:
				setTable(4);
				oldId = R.id.filter_table_layout_nsend;
				break;
			case R.id.filter_table_layout_accept:
				setTable(5);
				oldId = R.id.filter_table_layout_accept;
				break;
			default:
				break;
			}
			setRefreshFun();
		}
	}

	/** 当时试图滑动状态改变的时候调用 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops with the last row (the footer) visible. If more orders
		// remain and no request is running, the next page loads. With totalNum 45: after page 1,
		// curNum 30 < 45, so page 2 loads; after that, curNum is 60, so the footer switches to its
		// end text. The curNum > 0 check keeps that text off an empty list.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 是否需要加载数据
			if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum < totalNum) {// 滑到底部
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == (view.getCount() - 1)
					&& curNum >= totalNum && curNum > 0) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 当滚动的时候调用 firstVisibleItem表示在当前的屏幕的第一个item的索引 visibleItemCount表示在当前屏幕显示的item的数量
	 * totalItemCount表示ListView的Item的总数
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Shared by pull-to-refresh and tab clicks. A request whose state is not FAILURE, SUCCESS or
	 * CANCELLED is cancelled first, so a page for the old filter does not land in the new list.
	 * Paging and the footer are then reset before page 1 is requested. Offline, it only shows a
	 * toast and closes the pull header.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			if (null != htpH &&
					htpH.getState() != HttpHandler.State.FAILURE &&
					htpH.getState() != HttpHandler.State.SUCCESS &&
					htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			getData();
		} else {
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Used when a pull is refused for lack of a connection, so the header does not stay open.
	 */
	public void closePtrClassicFrameLayout() {
		if (null != mPtrFrame) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Encodes imageStr as a 200 x 200 QR code and draws it into imgev. It returns the bitmap, or
	 * null if encoding throws WriterException, in which case imgev is left unchanged.
	 */
	private Bitmap createImage(String imageStr, ImageView imgev) {
		Bitmap md2 = null;
		try {
			QRCodeWriter qr = new QRCodeWriter();
			BitMatrix matix = qr.encode(imageStr, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			// The UTF-8 character-set hint lets non-ASCII text such as Chinese shop names be
			// encoded.
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix bitMatrix = writer.encode(imageStr, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hints);
			// The buffer is row-major: module (x=3, y=2) goes to index 2 * 200 + 3 = 403. Set
			// modules become opaque black and the rest opaque white.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			md2 = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			md2.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			imgev.setImageBitmap(md2);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return md2;
	}

	/**
	 * Resets all tabs to grey with hidden underlines, then marks the chosen one red with a visible
	 * underline. An index outside 0 to 5 leaves every tab grey.
	 */
	private void setTable(int state) {
		tableInit();
		switch (state) {
		case 0:// 全部
			filter_order_all.setTextColor(0Xffff0000);
			filter_order_all_bottom.setVisibility(View.VISIBLE);
			break;
		case 1:// 未消费
			filter_order_nospending.setTextColor(0Xffff0000);
			filter_order_nospending_bottom.setVisibility(View.VISIBLE);
			break;
		case 2:
			filter_order_ydxf_msg.setTextColor(0Xffff0000);
			filter_order_ydxf_bottom.setVisibility(View.VISIBLE);
			break;
		case 3:// 已消费
			filter_order_yspending.setTextColor(0Xffff0000);
			filter_order_yspending_bottom.setVisibility(View.VISIBLE);
			break;
		case 4:// 待发货
			filter_order_nosend.setTextColor(0Xffff0000);
			filter_order_nosend_bottom.setVisibility(View.VISIBLE);
			break;
		case 5:// 已接单
			filter_order_accept.setTextColor(0Xffff0000);
			filter_order_accept_bottom.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * INVISIBLE rather than GONE keeps the underline's space, so the tab bar's height does not
	 * change when the selection moves.
	 */
	private void tableInit() {
		filter_order_all.setTextColor(0Xff3d4245);
		filter_order_all_bottom.setVisibility(View.INVISIBLE);
		filter_order_nospending.setTextColor(0Xff3d4245);
		filter_order_nospending_bottom.setVisibility(View.INVISIBLE);
		filter_order_ydxf_msg.setTextColor(0Xff3d4245);
		filter_order_ydxf_bottom.setVisibility(View.INVISIBLE);
		filter_order_yspending.setTextColor(0Xff3d4245);
		filter_order_yspending_bottom.setVisibility(View.INVISIBLE);
		filter_order_nosend.setTextColor(0Xff3d4245);
		filter_order_nosend_bottom.setVisibility(View.INVISIBLE);
		filter_order_accept.setTextColor(0Xff3d4245);
		filter_order_accept_bottom.setVisibility(View.INVISIBLE);
	}

	/**
	 * Row adapter over the list in data, which handler fills. Rows are recycled, so each optional
	 * section below gets its visibility set on every path; otherwise a row would keep the layout
	 * of the order it showed before.
	 */
	private BaseAdapter<MiddeOrderInfo> adapter = new BaseAdapter<MiddeOrderInfo>(
			new ArrayList<MiddeOrderInfo>()) {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			// A new row inflates the item layout and caches its child views in a ViewHoder stored
			// as the tag. A recycled row reads the holder back from the tag.
			if (null == convertView) {
				convertView = View.inflate(getBaseContext(),
						R.layout.item_midorderlistview_new, null);
				hoder = new ViewHoder();

				hoder.morder_time = (TextView) convertView
						.findViewById(R.id.morder_time);

				hoder.morder_num = (TextView) convertView
						.findViewById(R.id.morder_num);

				hoder.morder_shopname = (TextView) convertView
						.findViewById(R.id.morder_shopname);

				hoder.morder_prod = (TextView) convertView
						.findViewById(R.id.morder_prod);
				hoder.morder_pwd = (TextView) convertView
						.findViewById(R.id.morder_pwd);
				hoder.morder_sendm = (TextView) convertView
						.findViewById(R.id.morder_sendm);

				hoder.morder_jystate = (TextView) convertView
						.findViewById(R.id.morder_jystate);
				hoder.morder_linear = (LinearLayout) convertView
						.findViewById(R.id.morder_linear);

				hoder.morder_sendlinear = (LinearLayout) convertView
						.findViewById(R.id.morder_sendlinear);
				hoder.passwd_linear = (LinearLayout) convertView
						.findViewById(R.id.passwd_linear);
				hoder.passwd_img = (ImageView) convertView
						.findViewById(R.id.passwd_img);

				hoder.morder_service_room_linear  = (LinearLayout) convertView
						.findViewById(R.id.morder_service_room_linear);
				hoder.morder_service_room_info = (TextView) convertView
						.findViewById(R.id.morder_service_room_info) ;
				
				hoder.morder_service_offorder_liner = (LinearLayout) convertView
						.findViewById(R.id.morder_service_offorder_liner) ;
				hoder.morder_service_offorder_info  = (TextView) convertView
						.findViewById(R.id.morder_service_offorder_info);
						
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}

			final MiddeOrderInfo info = data.get(position);
			// These fields are trimmed without a null check, so they must be present in every
			// order. PROD_E, PAY_WAY and the payment amounts are checked before trimming.
			String otime = info.ORDER_TIME.trim();
			String num = info.ORDER_ID.trim();// 订单号
			String shopname = info.SELLER_NAME.trim();// 商家名称
			String prod = info.PROD_PRICE.trim();
			String PESC = info.PROD_E == null ? null : info.PROD_E.trim();// 赠送e券
			String pwd = info.ORDER_PWD.trim();// 兑换密码
			String ctl = info.CTL.trim();// 订单类型
			String opway = info.PAY_WAY == null ? null : info.PAY_WAY.trim();// 支付方式
			String ostate = info.ORDER_STATE;// 兑换订单的消费状态 1 是已消费、0是未消费
			String duoa = info.DYB_A == null ? null : info.DYB_A.trim();// os支付的d宝A
			String duob = info.DYB_B == null ? null : info.DYB_B.trim();// os支付的d宝B
			String duoe = info.PROD_E == null ? null : info.PROD_E.trim();// os支付的d宝E
			String payrmb = info.PAY_RMB == null ? null : info.PAY_RMB.trim();// os支付的d宝人民币
			String sendm = info.POST.trim();// 邮费
			String newState = info.NEWSTATE;
			String state = info.STATE;
			String offlineOrderIdText = info.OFFLINE_ORDER_ID;
			String room_time = info.ROOM_TIME;
			String roomNo=info.ROOMNO;
			String roomName=info.ROOM_NAME ;
			String off_order_state=info.OFFLINE_ORDER_STATE ;
			String offline_order_id = info.OFFLINE_ORDER_ID ;
			String order_price = info.ORDER_PRICE ;
			
			StringBuffer sb = new StringBuffer();
			// PAY_WAY "5" shows ORDER_PRICE, plus the e amount if it parses and is positive; a
			// null or unparsable value is ignored by the catch. The amount is printed as a double,
			// so "2" appears as "+2.0e券".
			if ("5".equals(opway)) {
				sb.append("预存支付 ￥" + order_price);
				try {
					double ebi = Double.valueOf(duoe) ;
					if(ebi>0) {
						sb.append("+" + ebi + "e券");
					}
				}catch(Exception eee){
					
				}
			} else {
				// Joins the non-zero A, B, RMB and e amounts, adding "+" only when an earlier part
				// was non-zero. With duoa "0", duob "12", payrmb "3.5" and duoe "": A is skipped,
				// B gives "12 B币", and RMB gives "+￥3.5" because valueB is non-zero. The result is
				// "12 B币+￥3.5".
				double valueA = 0;
				double valueB = 0;
				double valueR = 0;
				if (duoa != null && !"".equals(duoa)) {
					valueA = Double.valueOf(duoa);
					if (valueA != 0) {
						sb.append(duoa + " A币");
					}
				}
				if (duob != null && !"".equals(duob)) {
					valueB = Double.valueOf(duob);
					if (valueB != 0) {
						if (valueA != 0) {
							sb.append("+" + duob + " B币");
						} else {
							sb.append(duob + " B币");
						}
					}
				}
				if (payrmb != null && !"".equals(payrmb)) {
					valueR = Double.valueOf(payrmb);
					if (valueR != 0) {
						if (valueA == 0 && valueB == 0) {
							sb.append("￥" + payrmb);
						} else {
							sb.append("+￥" + payrmb);
						}
					}
				}
				if (duoe != null && !"".equals(duoe)
						&& Double.valueOf(duoe) != 0) {
					if (valueA == 0 && valueB == 0 && valueR == 0) {
						sb.append(duoe + " e券");
					} else {
						sb.append("+" + duoe + " e券");
					}
				}
			}

			String allprice = sb.toString().trim();
			hoder.morder_time.setText(otime);
			hoder.morder_num.setText(num);
			hoder.morder_shopname.setText(shopname);
			hoder.morder_prod.setText(allprice);
			// For ctl "2" orders, the room and offline-order rows appear only when
			// OFFLINE_ORDER_STATE is "5" and the trimmed ROOM_TIME has at least 9 characters. For
			// a 10-character value, characters 0 to 7 form the date text, character 8 picks the
			// meal label (1 to 4), and the last character is dropped. Any other type code leaves
			// only the room name and date.
			if ("2".equals(ctl)) {
				// 2 兑换
				if("5".equals(off_order_state)) {
					if(room_time!=null) {
						room_time = room_time.trim() ;
						int length = room_time.length() ;
						if(length>=9) {
							hoder.morder_service_room_linear.setVisibility(View.VISIBLE) ;
							hoder.morder_service_offorder_liner.setVisibility(View.VISIBLE) ;
							hoder.morder_service_offorder_info.setText(offline_order_id) ;
							// 倒数第二位是餐段类型，其前为日期
							String  type =room_time.substring(length-2, length-1) ;
							String dateStr = room_time.substring(0, length-2) ;
							StringBuilder sbinfo = new StringBuilder();
							sbinfo.append(roomName + "  "+ dateStr +" ") ;
							if("1".equals(type)){
								sbinfo.append("早餐") ;
							}else if("2".equals(type)){
								sbinfo.append("午餐") ;
							}else if("3".equals(type)){
								sbinfo.append("晚餐") ;
							}else if("4".equals(type)) {
								sbinfo.append("夜市") ;
							}
							hoder.morder_service_room_info.setText(sbinfo.toString()) ;
						}else{
							hoder.morder_service_room_linear.setVisibility(View.GONE) ;
							hoder.morder_service_offorder_liner.setVisibility(View.GONE) ;
						}
					}else{
						hoder.morder_service_room_linear.setVisibility(View.GONE) ;
						hoder.morder_service_offorder_liner.setVisibility(View.GONE) ;
					}
				}else{
					hoder.morder_service_room_linear.setVisibility(View.GONE) ;
					hoder.morder_service_offorder_liner.setVisibility(View.GONE) ;
				}
				hoder.morder_pwd.setText(pwd);
				hoder.morder_sendlinear.setVisibility(View.GONE);
				hoder.passwd_linear.setVisibility(View.VISIBLE);
				// The QR code holds the shop name and password on two lines and is rebuilt on
				// every bind. Sharing is wired only for ORDER_STATE "0". Otherwise the image is
				// disabled, so a listener left from a recycled row cannot fire.
				final String text = "" + shopname + "\n" + pwd;
				final Bitmap bitmap = createImage(text, hoder.passwd_img);
				if ("0".equals(ostate)) {// 0是未消费
					hoder.passwd_img.setEnabled(true);
					hoder.passwd_img.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							ShareUtils.WXFX(mController,
									PayMiddleOrderActivitybeifen.this, text, bitmap);
							ShareUtils.SMSFX(mController, text);
							// 弹出分享
							mController.openShare(PayMiddleOrderActivitybeifen.this,
									false);

						}
					});
				} else {
					hoder.passwd_img.setEnabled(false);
				}

			} else {
				// For other order types, the room, offline-order and password sections are hidden
				// and the postage row is shown.
				hoder.morder_service_room_linear.setVisibility(View.GONE) ;
				hoder.morder_service_offorder_liner.setVisibility(View.GONE) ;
				hoder.passwd_linear.setVisibility(View.GONE);
				hoder.morder_sendlinear.setVisibility(View.VISIBLE);
				hoder.morder_sendm.setText("￥" + sendm);
			}

			// For ctl "2", the label comes from ORDER_STATE, and a "1" with offline state "5" gets
			// its own label. Other orders map STATE codes 0 to 3 and -1 to -3. Any other value
			// keeps the default unknown-state text.
			String paystate = "状态未知";
			if ("2".equals(ctl)) {
				if ("0".equals(ostate)) {
					paystate = "未消费";
				} else if ("1".equals(ostate)) {
					if("5".equals(off_order_state)) {
						paystate = "约定消费" ;
					}else{
						paystate = "已消费";
					}
				}
			} else {// 商品
				if ("0".equals(state)) {
					paystate = "未支付";
				} else if ("1".equals(state)) {
					paystate = "待发货";
				} else if ("2".equals(state)) {
					paystate = "已发货";
				} else if ("3".equals(state)) {
					paystate = "已收货";
				} else if ("-1".equals(state)) {
					paystate = "订单取消";
				} else if ("-2".equals(state)) {
					paystate = "退款完成";
				} else if ("-3".equals(state)) {
					paystate = "申请退款";
				}
			}
			hoder.morder_jystate.setText(paystate);

			return convertView;
		}
	};

	/**
	 * Caches one row's child views so that a recycled row skips the findViewById lookups. It is
	 * stored in, and read from, the row's tag.
	 */
	class ViewHoder {
		// 时间
		public TextView morder_time;
		// 订单ID
		public TextView morder_num;
		// 店铺名称
		public TextView morder_shopname;
		// 兑换密码
		public TextView morder_pwd;
		// 商品价格
		public TextView morder_prod;
		// 商品运费
		public TextView morder_sendm;
		// 兑换二维码
		public ImageView passwd_img;
		// 交易状态
		public TextView morder_jystate;

		public LinearLayout morder_sendlinear;
		public LinearLayout passwd_linear;

		public LinearLayout morder_linear;
		public LinearLayout morder_service_room_linear ;
		public TextView morder_service_room_info;
		public LinearLayout morder_service_offorder_liner ;
		public TextView morder_service_offorder_info ;
	}

}
