/*
 * Shows the signed-in customer's orders in a paged list that can be refreshed by pulling down. Six
 * filter tabs choose which subset the server returns. getData posts the customer ID, page number,
 * page size and the filter parameters for the selected tab (held in oldId), and the response comes
 * back to the main-thread handler. The handler appends each page to the adapter and advances the
 * paging counters. Scrolling to the bottom requests the next page. Pulling down, or switching
 * tabs, resets paging and fetches page 1 again. The connState flag stops a second load-more
 * request from starting while one is still pending.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.MiddeOrderInfo_new;
import com.dd369.doying.domain.MiddeOrderListInfo_new;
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
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Serves as its own scroll listener, which drives load-more, and its own click listener, which
 * handles the filter tabs.
 */
public class PayMiddleOrderActivity extends FragmentActivity implements
		AbsListView.OnScrollListener, View.OnClickListener {

	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list;
	/**
	 * Pull-to-refresh container around the order list; a finished pull calls setRefreshFun.
	 */
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.tv_top_back)
	private TextView tv_top_back;

	/**
	 * Full-area spinner shown while the first page, or a refreshed page 1, is loading; the handler
	 * hides it on every response.
	 */
	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading;
	/**
	 * Error page shown instead of the list when there is no connection at startup.
	 */
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	/**
	 * Empty-result view, shown when the server answers with any state other than "0002".
	 */
	@ViewInject(R.id.ly_wudingdan)
	private LinearLayout ly_wudingdan;

	// 顶部旧的list
	private ArrayList<String> list;
	private ArrayList<String> list2;
	private ArrayList<String> list3;
	private ArrayList<String> list4;

	private HttpUtils httpUtils;
	/**
	 * True while a request is pending. It starts true because onCreate fetches immediately, and
	 * every handler branch sets it back to false, so onScrollStateChanged starts at most one
	 * load-more at a time.
	 */
	private boolean connState = true;
	/**
	 * Handle of the latest request, kept so that setRefreshFun can cancel it if it is still
	 * running.
	 */
	private HttpHandler<String> htpH;
	/**
	 * Total row count reported by the server for the current filter; 0 until the first successful
	 * page.
	 */
	private int totalNum = 0;
	/**
	 * One-based number of the next page to request; the handler increments it after each
	 * successful page.
	 */
	private int curPage = 1;
	/**
	 * Page size sent as perPage; it also drives the curNum arithmetic.
	 */
	private int pageNum = 30;
	/**
	 * Rows requested so far, computed as pageNum * pages loaded and compared with totalNum to
	 * decide whether more pages remain.
	 */
	private int curNum = 0;

	private LayoutInflater inflater;
	private View foot;

	private TextView proText;

	private AVLoadingIndicatorView proView;

	private UMSocialService mController;

	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private int o_ctl = 1;
	private int o_state = 1;
	private int new_state = 1;
	// bottom filter
	@ViewInject(R.id.filter_table_layout_allorder)
	private RelativeLayout filter_table_layout_all;
	@ViewInject(R.id.filter_table_layout_nsend)
	private RelativeLayout filter_table_layout_nsend;
	@ViewInject(R.id.filter_table_layout_accept)
	private RelativeLayout filter_table_layout_accept;
	@ViewInject(R.id.filter_table_layout_nospend)
	private RelativeLayout filter_table_layout_nospend;
	@ViewInject(R.id.filter_table_layout_yspend)
	private RelativeLayout filter_table_layout_yspend;
	@ViewInject(R.id.filter_table_layout_ydxf)
	private RelativeLayout filter_table_layout_ydxf;

	@ViewInject(R.id.filter_order_all)
	private TextView filter_order_all;
	@ViewInject(R.id.filter_order_nosend)
	private TextView filter_order_nosend;
	@ViewInject(R.id.filter_order_nospending)
	private TextView filter_order_nospending;
	@ViewInject(R.id.filter_order_accept)
	private TextView filter_order_accept;
	@ViewInject(R.id.filter_order_ydxf_msg)
	private TextView filter_order_ydxf_msg;
	@ViewInject(R.id.filter_order_yspending)
	private TextView filter_order_yspending;

	@ViewInject(R.id.filter_order_all_bottom)
	private View filter_order_all_bottom;
	@ViewInject(R.id.filter_order_nosend_bottom)
	private View filter_order_nosend_bottom;
	@ViewInject(R.id.filter_order_nospending_bottom)
	private View filter_order_nospending_bottom;
	@ViewInject(R.id.filter_order_accept_bottom)
	private View filter_order_accept_bottom;
	@ViewInject(R.id.filter_order_ydxf_bottom)
	private View filter_order_ydxf_bottom;
	@ViewInject(R.id.filter_order_yspending_bottom)
	private View filter_order_yspending_bottom;
	/**
	 * Resource ID of the currently selected filter tab. getData reads it to choose the filter
	 * parameters, and onClick compares against it to ignore taps on the active tab.
	 */
	private int oldId;

	private ListView popu;
	private ListView popu2;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_middle_order_new2);
		ViewUtils.inject(this);

		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		PushAgent.getInstance(this).onAppStart();
		SocializeConfig config = mController.getConfig();
		config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS);

		inflater = LayoutInflater.from(this);
		top_text_center.setText(getString(R.string.middle_order_text));
		tv_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initViews();
		// The caller must pass the starting tab index as a numeric string extra "id".
		String sID = getIntent().getStringExtra("id");
		int id = Integer.parseInt(sID);
		// Only indexes 0 to 3 are mapped to a tab here; any other index leaves oldId unchanged, so
		// getData sends no filter parameters for it.
		if (id == 0) {
			oldId = R.id.filter_table_layout_allorder;
		} else if (id == 1) {
			oldId = R.id.filter_table_layout_nospend;
		} else if (id == 2) {
			oldId = R.id.filter_table_layout_ydxf;
		} else if (id == 3) {
			oldId = R.id.filter_table_layout_yspend;
		}

		// Highlights the starting tab before the first request so the UI matches the filter being
		// sent.
		setTable(id);
		// When offline, no request is made, so connState stays true and load-more cannot start
		// until a refresh succeeds.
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

		filter_table_layout_all.setOnClickListener(this);
		filter_table_layout_nospend.setOnClickListener(this);
		filter_table_layout_yspend.setOnClickListener(this);
		filter_table_layout_nsend.setOnClickListener(this);
		filter_table_layout_accept.setOnClickListener(this);
		filter_table_layout_ydxf.setOnClickListener(this);

	}

	/**
	 * Builds and sends one page request. Callers must set curPage and oldId first, because the
	 * page number and the filter are read at call time. The result arrives asynchronously in
	 * handler.
	 */
	private void getData() {
		if (null == httpUtils) {
			httpUtils = new HttpUtils();
			// GBK is used both for the response text and, below, for encoding the request
			// parameters, and a zero HTTP cache size is configured.
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}
		String cid =Utils.getCustomer(getApplicationContext());
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", cid);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");

		// Each tab sends an o_ctl value plus either new_state or o_state; the all-orders tab
		// matches no branch and sends no filter, so the server returns every order.
		if (oldId == R.id.filter_table_layout_nospend) {// 待支付
			params.addQueryStringParameter("o_ctl", "2");
			params.addQueryStringParameter("new_state", "0");
		} else if (oldId == R.id.filter_table_layout_yspend) {// 已支付

			params.addQueryStringParameter("o_ctl", "2");
			params.addQueryStringParameter("new_state", "1");
		} else if (oldId == R.id.filter_table_layout_ydxf) {// 已订消费
			params.addQueryStringParameter("o_ctl", "2");
			params.addQueryStringParameter("new_state", "2");
		} else if (oldId == R.id.filter_table_layout_nsend) {// 行程中
			params.addQueryStringParameter("o_ctl", "1");
			params.addQueryStringParameter("o_state", "1");
		} else if (oldId == R.id.filter_table_layout_accept) {// 已接单
			params.addQueryStringParameter("o_ctl", "1");
			params.addQueryStringParameter("o_state", "2");
		}

		// The stored handle lets setRefreshFun cancel this request if a new refresh starts before
		// it finishes; the parsed MiddeOrderListInfo_new is delivered to handler.
		htpH = NetUtils
				.postHttp(
						httpUtils,
						"http://www.shop.example/mobile/new/order_index_mobile.jsp?action=middle_order_new",
						params, handler, MiddeOrderListInfo_new.class);

	}

	/**
	 * Configures pull-to-refresh, attaches the load-more footer and binds the adapter and scroll
	 * listener; onCreate calls it before the first fetch so that foot exists when it is shown or
	 * hidden.
	 */
	private void initViews() {

		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With pull-to-refresh off, the refresh fires when the user releases the pull, not as soon
		// as the threshold is crossed; the header stays visible until refreshComplete is called.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull may begin only when the list is scrolled to its top, so ordinary upward
				// scrolling is not taken as a refresh.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);
	}

	/**
	 * Resets paging so the next getData requests page 1 and the handler clears the old rows before
	 * adding new ones.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer and switches it back to spinner mode, undoing the "no more" text that
	 * onScrollStateChanged may have shown.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Receives getData results on the main thread. msg.what selects the branch: 200 carries a
	 * parsed MiddeOrderListInfo_new, 400 is a network error and 500 is a data error. Every branch
	 * clears connState and ends the pull-to-refresh animation, so a failed request never blocks
	 * later loads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:

				MiddeOrderListInfo_new list2 = (MiddeOrderListInfo_new) msg.obj;
				String state = list2.STATE;
				String s = list2.MESSAGE;
				// 状态’0002’处理正常，其他为处理异常！
				if ("0002".equals(state)) {
					// Rows are cleared only when page 1 arrives, so a refresh replaces the list
					// while later pages append to it.
					if (1 == curPage) {
						adapter.data.clear();
					}
					// totalNum is re-read on every page, so a change in the server total takes
					// effect on the next scroll check.
					totalNum = list2.TOTALNUM;
					adapter.data.addAll(list2.root);
					adapter.notifyDataSetChanged();

					// Worked example with pageNum 30 and TOTALNUM 45: after page 1, curNum is 30
					// and curPage is 2, so the next scroll loads page 2; after that, curNum is 60,
					// which is at least 45, so loading stops.
					curNum = pageNum * curPage;
					curPage += 1;
					ly_wudingdan.setVisibility(View.GONE);
				} else {
					// On a non-"0002" state, curPage is not advanced; a refresh shows the empty
					// view over a cleared list, and a later page keeps the rows already shown.
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					ly_wudingdan.setVisibility(View.VISIBLE);

				}

				// The request is finished, so onScrollStateChanged may start the next load-more.
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:

				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();

				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(PayMiddleOrderActivity.this, "数据异常",
						Toast.LENGTH_SHORT).show();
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
	 * Applies the same per-page handling as handler, with the same paging updates and the same
	 * connState reset.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:

				MiddeOrderListInfo_new list2 = (MiddeOrderListInfo_new) msg.obj;
				String state = list2.STATE;
				String s = list2.MESSAGE;
				// 状态’0002’处理正常，其他为处理异常！
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					totalNum = list2.TOTALNUM;
					adapter.data.addAll(list2.root);
					adapter.notifyDataSetChanged();

					curNum = pageNum * curPage;
					curPage += 1;
					ly_wudingdan.setVisibility(View.GONE);
				} else {
					if (1 == curPage) {
						adapter.data.clear();
					}
					adapter.notifyDataSetChanged();
					ly_wudingdan.setVisibility(View.VISIBLE);

				}

				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:

				Toast.makeText(getApplicationContext(), "网络异常",
						Toast.LENGTH_SHORT).show();

				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(PayMiddleOrderActivity.this, "数据异常",
						Toast.LENGTH_SHORT).show();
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
	 * Row adapter for the order list. It formats the payment mix, and for rows whose CTL is "2" it
	 * also shows the order password with a QR code, the table booking line and the share and
	 * detail actions. It finishes by setting the status text.
	 */
	private BaseAdapter<MiddeOrderInfo_new> adapter = new BaseAdapter<MiddeOrderInfo_new>(
			new ArrayList<MiddeOrderInfo_new>()) {

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder = null;
			// Standard holder reuse: child views are looked up once per inflated row and cached in
			// the tag, so every view state set below must be reset for each bind, since rows are
			// recycled.
			if (null == convertView) {
				convertView = View.inflate(getBaseContext(),
						R.layout.item_midorderlistview_new1, null);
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
				hoder.morder_jystate = (TextView) convertView
						.findViewById(R.id.morder_jystate);

				hoder.passwd_linear = (LinearLayout) convertView
						.findViewById(R.id.passwd_linear);
				hoder.passwd_img = (ImageView) convertView
						.findViewById(R.id.passwd_img);
				hoder.morder_service_room_linear = (LinearLayout) convertView
						.findViewById(R.id.morder_service_room_linear);
				hoder.morder_service_room_info = (TextView) convertView
						.findViewById(R.id.morder_service_room_info);
				hoder.agree_yd_room = (TextView) convertView
						.findViewById(R.id.agree_yd_room);
				hoder.morder_service_offorder_liner = (LinearLayout) convertView
						.findViewById(R.id.morder_service_offorder_liner);
				hoder.morder_service_offorder_info = (TextView) convertView
						.findViewById(R.id.morder_service_offorder_info);
				// 下拉列表
				hoder.iv_xiala = (ImageView) convertView
						.findViewById(R.id.iv_xiala);
				hoder.lv_dir = (LinearLayout) convertView
						.findViewById(R.id.lv_dir);
				// 下拉列表end
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			// ORDER_TIME, ORDER_ID, SELLER_NAME, PROD_PRICE, ORDER_PWD, CTL and POST are trimmed
			// without null checks, so these fields are expected to be present; the others are
			// guarded or used untrimmed.
			MiddeOrderInfo_new info = data.get(position);

			String otime = info.ORDER_TIME.trim();
			String num = info.ORDER_ID.trim();
			String shopname = info.SELLER_NAME.trim();
			String sdjel = info.PROD_PRICE.trim();
			String ye = info.PROD_E == null ? null : info.PROD_E.trim();
			String pwd = info.ORDER_PWD.trim();
			String ctl = info.CTL.trim();
			String opway = info.PAY_WAY == null ? null : info.PAY_WAY.trim();
			String ostate = info.ORDER_STATE;
			String duoa = info.DYB_A == null ? null : info.DYB_A.trim();
			String duob = info.DYB_B == null ? null : info.DYB_B.trim();
			String duoe = info.PROD_E == null ? null : info.PROD_E.trim();
			String payrmb = info.PAY_RMB == null ? null : info.PAY_RMB.trim();
			String post = info.POST.trim();
			String state = info.STATE;
			String off_order_id = info.OFFLINE_ORDER_ID;
			String room_time = info.ROOM_TIME;
			String roomno = info.ROOMNO;
			String room_name = info.ROOM_NAME;
			String off_order_state = info.OFFLINE_ORDER_STATE;
			String offline_order_id = info.OFFLINE_ORDER_ID;

			String order_price = info.ORDER_PRICE;
			String mid_order_state = info.MID_ORDER_STATE;
			StringBuffer prod_price = new StringBuffer();
			// PAY_WAY "5" shows ORDER_PRICE plus any positive PROD_E amount. A null or non-numeric
			// PROD_E is swallowed by the catch. Since ebi is a double, "2" prints as "2.0", giving
			// "预存支付 ￥<price>+2.0e券".
			if ("5".equals(opway)) {
				prod_price.append("预存支付 ￥" + order_price);
				try {
					double ebi = Double.valueOf(duoe);
					if (ebi > 0) {
						prod_price.append("+" + ebi + "e券");
					}
				} catch (Exception e) {

				}
			} else {
				// The other payment ways join the non-zero amounts A, B, RMB and e-voucher in that
				// order, adding "+" only after an earlier non-zero part. Example: DYB_A "10",
				// DYB_B "0", PAY_RMB "5.5", empty PROD_E gives "10 A币+￥5.5".
				double a = 0.0, b = 0.0, r = 0.0;
				if (null != duoa && !"".equals(duoa)) {
					a = Double.valueOf(duoa);
					if (a != 0) {
						prod_price.append(duoa + " A币");
					}
				}
				if (null != duob && !"".equals(duob)) {
					b = Double.valueOf(duob);
					if (b != 0) {
						if (a != 0) {
							prod_price.append("+" + duob + " B币");
						} else {
							prod_price.append(duob + " B币");
						}
					}
				}
				if (null != payrmb && !"".equals(payrmb)) {
					r = Double.valueOf(payrmb);
					if (r != 0) {
						if (a != 0 || b != 0) {
							prod_price.append("+￥" + payrmb);
						} else {
							prod_price.append("￥" + payrmb);
						}
					}
				}
				if (null != duoe && !"".equals(duoe)) {
					double e = Double.valueOf(duoe);
					if (e != 0) {
						if (a != 0 || b != 0 || r != 0) {
							prod_price.append("+" + duoe + " e券");
						} else {
							prod_price.append(duoe + " e券");
						}
					}
				}
			}

			// An order with every amount zero or empty yields an empty price text.
			String allprice = prod_price.toString().trim();
			hoder.morder_time.setText(otime);
			hoder.morder_num.setText(num);
			hoder.morder_shopname.setText(shopname);
			hoder.morder_prod.setText(allprice);
			// Every bind collapses the drop-down section, so a recycled row never inherits another
			// row's expanded state.
			hoder.lv_dir.setVisibility(View.GONE);
			hoder.iv_xiala.setVisibility(View.VISIBLE);

			// Only rows whose CTL is "2" show the password, the QR code and the booking details;
			// other rows hide them in the else branch.
			if ("2".equals(ctl)) {
				// 若有值才显示餐桌。
				if ("5".equals(off_order_state)) {
					if (null != room_time) {
						String roomtime = room_time.trim();
						int roomLength = roomtime.length();
						// The table line needs OFFLINE_ORDER_STATE "5" and a ROOM_TIME of at least
						// 9 characters. The second-to-last character selects the meal name,
						// everything before it is the date text, and the last character is
						// dropped. For a 10-character value whose ninth character is "2", the
						// first 8 characters are shown, followed by 午餐.
						if (roomLength >= 9) {
							hoder.morder_service_room_linear
									.setVisibility(View.VISIBLE);
							hoder.morder_service_offorder_liner
									.setVisibility(View.VISIBLE);
							hoder.morder_service_offorder_info
									.setText(offline_order_id);// 线下单号
							// 倒数第二位为餐次类型，其前为日期
							String type = roomtime.substring(roomLength - 2,
									roomLength - 1);
							String real_time = roomtime.substring(0,
									roomLength - 2);
							StringBuilder sbinfo = new StringBuilder();
							sbinfo.append(room_name + "  " + real_time + " ");
							if ("1".equals(type)) {
								sbinfo.append("早餐");
							} else if ("2".equals(type)) {
								sbinfo.append("午餐");
							} else if ("3".equals(type)) {
								sbinfo.append("晚餐");
							} else if ("4".equals(type)) {
								sbinfo.append("夜市");
							}
							hoder.morder_service_room_info.setText(sbinfo
									.toString());// 餐桌信息

						} else {
							hoder.morder_service_room_linear
									.setVisibility(View.GONE);
							hoder.morder_service_offorder_liner
									.setVisibility(View.GONE);
						}

					} else {
						hoder.morder_service_room_linear
								.setVisibility(View.GONE);
						hoder.morder_service_offorder_liner
								.setVisibility(View.GONE);
					}
				} else {
					hoder.morder_service_room_linear.setVisibility(View.GONE);
					hoder.morder_service_offorder_liner.setVisibility(View.GONE);
				}

				hoder.morder_pwd.setText(pwd);
				hoder.passwd_linear.setVisibility(View.VISIBLE);
				// The QR code encodes the shop name and the password on two lines; createImage
				// also places the bitmap into passwd_img.
				String text = new StringBuilder().append("").append(shopname)
						.append("\n").append(pwd).toString();
				final Bitmap bitmap = createImage(text, hoder.passwd_img);
				// Sharing through the social service (WeChat and SMS, as configured in onCreate)
				// is enabled only while ORDER_STATE is "0"; other states disable the image. The
				// click listener is not cleared, so a recycled row keeps its old listener while
				// the image is disabled.
				if ("0".equals(ostate)) {// 未消费状态
					hoder.passwd_img.setEnabled(true);
					hoder.passwd_img.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							ShareUtils.WXFX(mController,
									PayMiddleOrderActivity.this, text, bitmap);
							ShareUtils.SMSFX(mController, text);
							mController.openShare(PayMiddleOrderActivity.this,
									false);
						}
					});
				} else {
					hoder.passwd_img.setEnabled(false);

				}
				// 下拉列表
				final ViewHoder finalHoder = hoder;
				final ViewHoder finalHoder1 = hoder;
				// The arrow expands the drop-down section, and tapping the section collapses it
				// again; both listeners act on this row's holder.
				hoder.iv_xiala.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listState = true;
						finalHoder.lv_dir.setVisibility(View.VISIBLE);
						finalHoder1.iv_xiala.setVisibility(View.GONE);
					}
				});
				hoder.lv_dir.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						listState = false;
						finalHoder.lv_dir.setVisibility(View.GONE);
						finalHoder1.iv_xiala.setVisibility(View.VISIBLE);
					}
				});
				// Opens the detail screen with the whole order object as the "bean" extra, so
				// MiddeOrderInfo_new must be storable in an Intent.
				hoder.agree_yd_room.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(PayMiddleOrderActivity.this,
								XforderdriActivity.class);
						i.putExtra("bean", info);
						startActivity(i);
					}
				});
			} else {

				// Non-"2" rows hide all booking and password views and drop the detail listener,
				// so a recycled row cannot open another order.
				hoder.morder_service_room_linear.setVisibility(View.GONE);
				hoder.morder_service_offorder_liner.setVisibility(View.GONE);
				hoder.passwd_linear.setVisibility(View.GONE);
				hoder.agree_yd_room.setOnClickListener(null);
			}

			// 订单状态
			String paystate = "状态未知";
			// A state that matches no branch keeps the default text "状态未知".
			if ("2".equals(ctl)) {// 以 ORDER_STATE为主
				if ("0".equals(ostate)) {// “0”显示 “未消费”
					paystate = "未消费";
				} else if ("1".equals(ostate)) {// “1//已消费”显示 “已消费”
					if("5".equals(off_order_state)){
						paystate = "约定消费";
					}
					else{
					paystate = "已消费";
					}
				}
			} else {
				// 0//未支付”,”1//已支付待发货”,”2//已发货”,”3//已收货”,”-1//订单已取消”
				// -2//退款完成 -3//申请退款
				if ("0".equals(state)) {// 未支付
					paystate = "未支付";
				} else if ("1".equals(state)) {// 已支付待发货
					paystate = "待发货";
				} else if ("2".equals(state)) { // 已发货
					paystate = "已发货";
				} else if ("3".equals(state)) {// 已收货
					paystate = "已收货";
				} else if ("-1".equals(state)) { // 已取消订单
					paystate = "订单取消";
				} else if ("-2".equals(state)) { // 退款完成
					paystate = "退款完成";
				} else if ("-3".equals(state)) { // 申请退款
					paystate = "申请退款";
				}
			}
			hoder.morder_jystate.setText(paystate);
			return convertView;
		}
	};

	/**
	 * Set by the drop-down listeners in getView to record whether a section was last expanded.
	 */
	private boolean listState = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Acts only when scrolling stops, so one fling triggers at most one check.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

			// getCount includes the footer, so this condition means the footer row is visible.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (curNum < totalNum) {// 内容没有加载完就自动加载新的
					foot.setVisibility(View.VISIBLE);
					if (!connState) {
						connState = true;
						getData();
					}
				} else if (curNum >= totalNum) {
					// With everything loaded, the footer shows its text instead of the spinner; a
					// list that never loaded a page (curNum 0) shows no footer.
					if (curNum > 0) {
						foot.setVisibility(View.VISIBLE);
						proView.setVisibility(View.GONE);
						proText.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Restarts the list from page 1 for the current oldId. Called by pull-to-refresh and by tab
	 * changes.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getApplicationContext())) {
			// A request is cancelled only while it is still pending, so a finished handle is left
			// alone and a late page from the old filter cannot be appended after the reset.
			if (htpH != null && htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState = true;
			// Paging is reset before getData because getData reads curPage when it builds the
			// request.
			pageInit();
			stateOne();
			getData();
		} else {
			// Offline, the pull header must be closed here, because no handler callback will
			// arrive to close it.
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);
		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Pixel size of each generated QR bitmap.
	 */
	public static final int QR_WIDTH = 200, QR_HEIGHT = 200;

	/**
	 * Encodes text as a UTF-8 QR code, renders it into a bitmap and sets it on imgev. It returns
	 * the bitmap, or null if encoding throws WriterException, in which case the image view is left
	 * unchanged.
	 */
	private Bitmap createImage(String text, ImageView imgev) {
		Bitmap bitmap = null;
		try {
			com.google.zxing.qrcode.QRCodeWriter writer1 = new com.google.zxing.qrcode.QRCodeWriter();
			writer1.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
			Hashtable<EncodeHintType, String> hints = new Hashtable();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			BitMatrix bitMatrix = new QRCodeWriter().encode(text,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			// The pixel array is row-major: module (x, y) goes to index y * QR_WIDTH + x, so (5,
			// 2) is index 405.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules are painted opaque black and all others opaque white, for an
						// ARGB_8888 bitmap.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}

			bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			imgev.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Caches one row's child views in the row tag so getView can skip repeated lookups.
	 */
	class ViewHoder {
		public TextView morder_time;
		public LinearLayout morder_linear;
		public TextView morder_shopname;
		public TextView morder_num;
		public TextView morder_prod;
		public LinearLayout morder_sendlinear;
		public TextView morder_jystate;
		public TextView morder_sendm;
		public TextView morder_pwd;

		public LinearLayout passwd_linear;
		public ImageView passwd_img;
		public LinearLayout morder_service_room_linear;
		public TextView morder_service_room_info;
		public TextView agree_yd_room;

		public LinearLayout morder_service_offorder_liner;
		public TextView morder_service_offorder_info;
		public ImageView iv_xiala;
		public LinearLayout lv_dir;
	}

	/**
	 * Highlights one tab by index: 0 all, 1 nospend, 2 ydxf, 3 yspend, 4 nsend, 5 accept. It first
	 * resets every tab; an unknown index leaves all tabs unhighlighted.
	 */
	private void setTable(int id) {
		tableInit();
		switch (id) {
		case 0:
			filter_order_all.setTextColor(Color.RED);
			filter_order_all_bottom.setVisibility(View.VISIBLE);
			break;
		case 1:

			filter_order_nospending.setTextColor(Color.RED);
			filter_order_nospending_bottom.setVisibility(View.VISIBLE);

			break;
		case 2:

			filter_order_ydxf_msg.setTextColor(Color.RED);
			filter_order_ydxf_bottom.setVisibility(View.VISIBLE);

			break;
		case 3:

			filter_order_yspending.setTextColor(Color.RED);
			filter_order_yspending_bottom.setVisibility(View.VISIBLE);
			break;

		case 4:
			filter_order_nosend.setTextColor(Color.RED);
			filter_order_nosend_bottom.setVisibility(View.VISIBLE);

			break;
		case 5:
			filter_order_accept.setTextColor(Color.RED);
			filter_order_accept_bottom.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns all six tabs to the default text color with the underline INVISIBLE rather than
	 * GONE, so tab heights do not change when the selection moves.
	 */
	private void tableInit() {
		filter_order_all.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_all_bottom.setVisibility(View.INVISIBLE);
		filter_order_nospending.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_nospending_bottom.setVisibility(View.INVISIBLE);
		filter_order_ydxf_msg.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_ydxf_bottom.setVisibility(View.INVISIBLE);
		filter_order_yspending.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_yspending_bottom.setVisibility(View.INVISIBLE);
		filter_order_nosend.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_nosend_bottom.setVisibility(View.INVISIBLE);
		filter_order_accept.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_accept_bottom.setVisibility(View.INVISIBLE);
	}

	/**
	 * Handles taps on the six filter tabs, each mapped to its setTable index and its oldId.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Tapping the tab that is already selected does nothing, so it neither refetches nor
		// resets paging.
		if (id != oldId) {
			switch (id) {
			case R.id.filter_table_layout_accept:// 已接单
				setTable(5);
				oldId = R.id.filter_table_layout_accept;
				break;
			case R.id.filter_table_layout_allorder:
				setTable(0);
				oldId = R.id.filter_table_layout_allorder;
				break;

			case R.id.filter_table_layout_nospend: // 待消费

				setTable(1);
				oldId = R.id.filter_table_layout_nospend;
				break;
			case R.id.filter_table_layout_nsend: // 行程中
				setTable(4);
				oldId = R.id.filter_table_layout_nsend;
				break;
			case R.id.filter_table_layout_ydxf:// 已订消费
				setTable(2);
				oldId = R.id.filter_table_layout_ydxf;
				break;
			case R.id.filter_table_layout_yspend:
				setTable(3);
				oldId = R.id.filter_table_layout_yspend;
				break;
			}
			// Runs for any new ID, so the list refetches page 1 with the new filter, or shows the
			// offline message.
			setRefreshFun();
		}

	}

}
