/*
 * Shows the user's mall orders in a paged, pull-to-refresh list with six filter tabs, and lets the
 * user pay the order that is waiting for payment. onCreate reads the "id" extra to pick the
 * starting tab, stored as the container id in oldId, and getData then posts one of two queries.
 * The pending-payment query is parsed as SubmitInfo and goes to handler; every other tab's query
 * is parsed as MiddeOrderListInfo_new and goes to handler1. Both handlers fill the shared adapter
 * page by page and clear the busy flag connState. On the pending tab, the handler also copies the
 * payment fields into static fields and wires the pay button, which leads to WeChat or UnionPay
 * when PAY_MONEY is positive, or to a direct payment otherwise. Tab clicks, pull-to-refresh and
 * onResume after a payment all restart at page 1 through setRefreshFun.
 */
package com.dd369.doying.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CheckGoodSubmitInfo;
import com.dd369.doying.domain.MiddeOrderInfo_new;
import com.dd369.doying.domain.MiddeOrderInfo_productlist;
import com.dd369.doying.domain.MiddeOrderListInfo_new;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.domain.SubmitInfo;
import com.dd369.doying.domain.SubmitRootInfo;
import com.dd369.doying.domain.UnionTn;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.pay.PaySuccessList;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.PayCheckPopupWindow;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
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
import com.lzy.okgo.OkGo;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements OnScrollListener so reaching the list footer loads the next page. Implements
 * OnClickListener to receive clicks on the six tab containers registered at the end of onCreate.
 */
public class ShangchengOrderActivity extends FragmentActivity implements
		OnScrollListener, OnClickListener {

	/**
	 * Empty-state view: made visible when a query yields no orders and hidden again whenever a
	 * page with data arrives.
	 */
	@ViewInject(R.id.ly_wudingdan)
	private LinearLayout ly_wudingdan;

	/**
	 * Used only in onCreate together with mycode_load and iv_loading. With no connection, the
	 * error page and its message area are shown and the spinner is hidden; otherwise the error
	 * page is hidden and getData runs.
	 */
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	/**
	 * Payment fields of the pending order, copied trimmed from SubmitInfo when a pending query
	 * returns STATE 0002 and set to null on STATE 0003. Because they are static, every instance of
	 * this activity shares them. getAbpdyb, wxPay, getUnionTn and the payment-success screen
	 * launch all read them.
	 */
	public static String GET_MONEY;
	public static String GET_MONEYA;
	public static String USEPV;
	public static String USE_E;
	public static String USE_B;
	public static String MD5KEY;
	public static String SHUZU;
	public static String ABPS;
	/**
	 * Shown as the cash total in the totals bar and sent in both the WeChat and the UnionPay
	 * requests.
	 */
	public static String TOTAL_RMB;
	public static String ORDER_ID;

	/**
	 * An instance field, unlike the static group above. initPayOnclick parses it as a double: a
	 * value above zero opens the WeChat/UnionPay chooser, and zero, empty or unparsable text leads
	 * to the direct payment dialog.
	 */
	public String PAY_MONEY;

	/**
	 * Configured in initViews; every response path and the offline branch of setRefreshFun call
	 * refreshComplete on it so the header closes.
	 */
	@ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
	private PtrClassicFrameLayout mPtrFrame; // 下拉刷新控件

	@ViewInject(R.id.top_text_center)
	private TextView top_text_center; // 头部标题

	@ViewInject(R.id.tv_top_back)
	private TextView tv_top_back; // 头部返回按钮

	@ViewInject(R.id.bsj_mybook_list)
	private ListView bsj_mybook_list; // 列表控件

	@ViewInject(R.id.bsj_mybook_loading)
	private ProgressBar bsj_mybook_loading; // 初始化加载loading

	/**
	 * Starts true and is set to false by every response handler. The scroll listener only starts a
	 * new page request while it is false, and the pay button refuses to act while it is true. The
	 * payment flows set it back to true until their callback runs.
	 */
	private boolean connState = true; // 网络请求状态，防止重复请求


	/**
	 * Set only by handler1 from TOTALNUM. On the pending tab it stays 0 after pageInit, so
	 * scrolling never requests a second page there.
	 */
	private int totalNum = 0; // 总共需要展示的课程数
	/**
	 * Example with pageNum 30: after page 1 arrives, curNum becomes 30 and curPage becomes 2. With
	 * totalNum 45, reaching the footer loads page 2. After that curNum is 60, which is at least
	 * 45, so the footer switches to its end text.
	 */
	private int curPage = 1; // 当前第几页
	private int pageNum = 30; // 分页的单页课程数
	private int curNum = 0; // 当前已展示的课程数

	/**
	 * Footer holding a spinner (proView) and a text (proText). Both handlers hide it first thing,
	 * so initViews must inflate it before any request can answer.
	 */
	private View foot;

	/**
	 * Rows of the pending order. It refers to submitInfo.root after STATE 0002 and is cleared when
	 * another tab is chosen. initPayOnclick refuses to pay while it is null or empty.
	 */
	private ArrayList<SubmitRootInfo> dataSubmit = new ArrayList<SubmitRootInfo>();
	private ArrayList<MiddeOrderInfo_new> dataSubmit1 = new ArrayList<MiddeOrderInfo_new>();

	public static boolean reflushOrder = false;
	/**
	 * Handle of the last xUtils request. setRefreshFun cancels it when its state is none of
	 * FAILURE, SUCCESS or CANCELLED.
	 */
	private HttpHandler<String> htpH;
	/**
	 * Loading dialog created lazily by whichever flow needs it first, then reused by the
	 * order-cancel, WeChat, UnionPay and direct-pay flows. getAllOrder dismisses it without a null
	 * check; its only caller creates and shows it just before calling.
	 */
	private LoadingDialog pd1;

	/**
	 * Share service limited to WeChat and SMS in onCreate.
	 */
	private UMSocialService mController;
	/**
	 * Payment chooser popup. initPayOnclick rebinds its pay_unionpay and pay_weixin listeners
	 * every time it opens.
	 */
	private PayCheckPopupWindow menuWindow;

	/**
	 * Tab container for all orders; its id is one of the values oldId can take.
	 */
	@ViewInject(R.id.filter_table_layout_allorder)
	private RelativeLayout filter_table_layout_all;

	@ViewInject(R.id.filter_order_all)
	private TextView filter_order_all; // 全部订单TextView

	@ViewInject(R.id.filter_order_nosend)
	private TextView filter_order_nosend;// 待发货TextView

	@ViewInject(R.id.filter_order_nospending)
	private TextView filter_order_nospending; // 未付款TextView

	@ViewInject(R.id.filter_order_yspending)
	private TextView filter_order_yspending;// 已完成TextView
	
	@ViewInject(R.id.filter_order_accept)
	private TextView filter_order_accept; // 已收货TextView

	@ViewInject(R.id.filter_order_all_bottom)
	private View filter_order_all_bottom; // 全部订单下方横线

	@ViewInject(R.id.filter_order_nosend_bottom)
	private View filter_order_nosend_bottom; // 待发货订单下方横线

	@ViewInject(R.id.filter_order_nospending_bottom)
	private View filter_order_nospending_bottom; // 未付款订单下方横线

	@ViewInject(R.id.filter_order_yspending_bottom)
	private View filter_order_yspending_bottom; // 已完成订单下方横线

	@ViewInject(R.id.filter_order_accept_bottom)
	private View filter_order_accept_bottom; // 已收货订单下方横线
	
	private ListView popu2;
	/**
	 * Bitmap size used by createImage. Its pixel array therefore holds 200 * 200 = 40000 entries.
	 */
	public static final int QR_WIDTH = 200;

	public static final int QR_HEIGHT = 200;

	private ArrayList<String> list;

	private ArrayList<String> list2;

	private ArrayList<String> list3;

	private ArrayList<String> list4;

	private int o_ctl = 1;
	private int o_state = 1;
	private int new_state = 1;

	/**
	 * Totals bar containing payingnow. It starts GONE, becomes visible only when the pending query
	 * returns STATE 0002, and is hidden again when another tab is chosen (except the pending tab
	 * itself).
	 */
	private RelativeLayout pay_relative_layout;
	private Button payingnow;
	private TextView duoduobinum;
	private TextView ebinum;
	private TextView common;
	private TextView ecode_show;
	/**
	 * The last parsed pending response; null means there is nothing to pay. Other tabs reset it to
	 * null, and the pay button checks it before anything else.
	 */
	private SubmitInfo submitInfo = null;
	/**
	 * Created on the first getData call with a GBK response charset and a cache size of 0, then
	 * reused for every page.
	 */
	private HttpUtils httpUtils;
	private boolean listState = false;
	/**
	 * Id of the selected tab container. getData picks its endpoint and handler from it, and
	 * onClick ignores a click on the tab that is already selected.
	 */
	private int oldId;
	/**
	 * Replaced in onCreate by -(MyApplication.height / 2) - 10 and used as the vertical offset of
	 * the payment popup. For example, a height of 1920 gives -970, which places the popup that far
	 * above the pay button's anchor position.
	 */
	private int yoffInPixels = -400;
	private LayoutInflater inflater;
	/**
	 * Separate client for the WeChat request: utf-8 charset, 10 second cache expiry, cache size 0.
	 */
	private HttpUtils httpWx;
	/**
	 * Registered in onCreate; hdwx uses it to hand the prepared PayReq to WeChat.
	 */
	private IWXAPI msgApi;
	private String mtype = "";
	private ListView popu;
	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private TextView proText;
	private AVLoadingIndicatorView proView;
	/**
	 * Application object that holds the order id and the PayBean recorded before a WeChat payment.
	 */
	private MyApplication app;
	private TelephonyManager mTm;
	/**
	 * is_complete value sent by getData: empty for all orders, "0" for the yspend tab, and "1" for
	 * the nsend, accept and ydxf tabs.
	 */
	private String state = "";
	/**
	 * Receives pending-order responses. getData passes it to NetUtils.postHttp together with
	 * SubmitInfo.class, and case 200 casts msg.obj to that type. Every message code first hides
	 * the footer and the spinner and ends the pull-to-refresh; every branch then sets connState to
	 * false.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;

			// Done before the switch so that whatever the outcome, no loading indicator stays on
			// screen.
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			closePtrClassicFrameLayout();

			switch (code) {
			case 200:

				// 获取网络数据成功
				submitInfo = null;
				SubmitInfo list = (SubmitInfo) msg.obj;
				submitInfo = list;
				String state = list.STATE;
				String mess = list.MESSAGE;

				// A refresh resets curPage to 1, so clearing here makes it replace the rows
				// instead of appending to the old tab's rows.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					// Points at the same list that is added to the adapter below, so the pay check
					// sees exactly the rows on screen.
					dataSubmit = submitInfo.root;
					pay_relative_layout.setVisibility(View.VISIBLE);

					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();
					// Same paging bookkeeping as handler1. Since this handler never sets totalNum,
					// curNum < totalNum stays false and no next page is requested.
					curNum = pageNum * curPage;
					curPage++;
					ly_wudingdan.setVisibility(View.GONE);
					ORDER_ID = submitInfo.ORDER_ID.trim();
					GET_MONEY = submitInfo.GET_MONEY.trim();
					GET_MONEYA = submitInfo.GET_MONEYA.trim();
					USEPV = submitInfo.USEPV.trim();
					USE_E = submitInfo.USE_E.trim();
					USE_B = submitInfo.USE_B.trim();
					MD5KEY = submitInfo.MD5KEY.trim();
					SHUZU = submitInfo.SHUZU.trim();
					ABPS = submitInfo.ABPS.trim();
					TOTAL_RMB = submitInfo.TOTAL_RMB.trim();
					PAY_MONEY = submitInfo.PAY_MONEY.trim();

					// Both branches write the same four labels. For example, GET_MONEYA "10" and
					// GET_MONEY "5" show "10+5"; USE_E "3" shows "3e"; TOTAL_RMB "12.00" shows
					// "￥12.00"; USEPV appears as is.
					if (Float.valueOf(PAY_MONEY) > 0) {
						duoduobinum.setText(GET_MONEYA + "+" + GET_MONEY);// 购物币
						ebinum.setText(USE_E + "e");// e币
						common.setText("￥" + TOTAL_RMB);// 现金
						ecode_show.setText(USEPV);// E点
					} else {
						duoduobinum.setText(GET_MONEYA + "+" + GET_MONEY);// 购物币
						ebinum.setText(USE_E + "e");// e币
						common.setText("￥" + TOTAL_RMB);// 现金
						ecode_show.setText(USEPV);// E点
					}

					// Binds the pay button only after the payment fields above are filled, because
					// its listener reads them.
					initPayOnclick(); // 手工调用
				} else if ("0001".equals(state) || "0214".equals(state)) {
					Toast.makeText(getBaseContext(), "查询失败,请重试",
							Toast.LENGTH_SHORT).show();
				} else if ("0003".equals(state)) {
					if (dataSubmit != null) {
						dataSubmit.clear();
					}
					duoduobinum.setText("0+0");
					ebinum.setText("0e");
					common.setText("￥0.00");
					ecode_show.setText("0");
					ORDER_ID = null;
					GET_MONEY = null;
					GET_MONEYA = null;
					USEPV = null;
					USE_E = null;
					USE_B = null;
					MD5KEY = null;
					SHUZU = null;
					ABPS = null;
					TOTAL_RMB = null;
					PAY_MONEY = null;
					adapter.data.clear();
					adapter.notifyDataSetChanged();
					ly_wudingdan.setVisibility(View.VISIBLE);
					Toast.makeText(getBaseContext(), "查询内容为空!",
							Toast.LENGTH_SHORT).show();
				} else if ("0004".equals(state)) {
					Toast.makeText(getBaseContext(), "请重新登录",
							Toast.LENGTH_SHORT).show();
				} else if ("0005".equals(state)) {
					Toast.makeText(getBaseContext(), "验证未通过",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), mess, Toast.LENGTH_SHORT)
							.show();
				}

				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(ShangchengOrderActivity.this, "数据异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(ShangchengOrderActivity.this.getApplicationContext(),
						"网络异常", Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		}
	};

	/**
	 * Receives responses for every tab except the pending one, as MiddeOrderListInfo_new. Unlike
	 * handler, it records TOTALNUM, which is what enables paging. It also treats any STATE other
	 * than 0002 as an empty result without a toast.
	 */
	private Handler handler1 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;

			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.GONE);
			closePtrClassicFrameLayout();

			switch (code) {
			case 200:
				// 获取网络数据成功
				MiddeOrderListInfo_new list = (MiddeOrderListInfo_new) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}

					// totalNum drives onScrollStateChanged: the next page is requested only while
					// curNum is below it.
					totalNum = list.TOTALNUM;
					adapter.data.addAll(list.root);
					adapter.notifyDataSetChanged();

					curNum = pageNum * curPage;
					curPage++;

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
			case 500:
				Toast.makeText(ShangchengOrderActivity.this, "数据异常",
						Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(ShangchengOrderActivity.this.getApplicationContext(),
						"网络异常", Toast.LENGTH_SHORT).show();
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			default:
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			}
		}
	};

	/**
	 * A single adapter holds Object rows of two kinds. SubmitRootInfo rows come from the pending
	 * tab and MiddeOrderInfo_new rows from the other tabs. getView uses instanceof to choose which
	 * half of item_shangcheng_order to show: ly_o1 or ly_o2.
	 */
	private BaseAdapter<Object> adapter = new BaseAdapter<Object>(
			new ArrayList<Object>()) {

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {

			// Uses the view holder pattern: child views are looked up once per inflated row and
			// cached in the tag, so a recycled convertView skips the findViewById calls.
			ViewHoder hoder = null;
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(),
						R.layout.item_shangcheng_order, null);
				hoder = new ViewHoder();

				hoder.order_time2 = (TextView) convertView
						.findViewById(R.id.order_time2);
				hoder.ly_o1 = (LinearLayout) convertView.findViewById(R.id.ly_o1);
				hoder.ly_o2 = (LinearLayout) convertView.findViewById(R.id.ly_o2);
				hoder.order_proname2 = (TextView) convertView
						.findViewById(R.id.order_proname2);
				hoder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				hoder.order_sum2 = (TextView) convertView
						.findViewById(R.id.order_sum2);
				hoder.order_common2 = (TextView) convertView
						.findViewById(R.id.order_common2);
				hoder.bt_buy = (Button) convertView.findViewById(R.id.bt_buy);
				hoder.iv_pd2 = (ImageView) convertView
						.findViewById(R.id.iv_pd2);
				hoder.iv_type2 = (ImageView) convertView
						.findViewById(R.id.iv_type2);
				hoder.order_time = (TextView) convertView
						.findViewById(R.id.order_time);
				hoder.order_num = (TextView) convertView
						.findViewById(R.id.order_num);
				hoder.order_proname = (TextView) convertView
						.findViewById(R.id.order_proname);
				hoder.ebinum = (TextView) convertView.findViewById(R.id.ebinum);
				hoder.order_oneprice = (TextView) convertView
						.findViewById(R.id.order_oneprice);
				hoder.order_sum = (TextView) convertView
						.findViewById(R.id.order_sum);
				hoder.youfei = (TextView) convertView.findViewById(R.id.youfei);
				hoder.order_common = (TextView) convertView
						.findViewById(R.id.order_common);
				hoder.order_delete = (Button) convertView
						.findViewById(R.id.order_delete);
				hoder.iv_pd = (ImageView) convertView.findViewById(R.id.iv_pd);
				hoder.iv_type = (ImageView) convertView
						.findViewById(R.id.iv_type);
				hoder.hs_img = (HorizontalScrollView) convertView.findViewById(R.id.hs_img);
				hoder.ll_img_con = (LinearLayout) convertView.findViewById(R.id.ll_img_con);
				hoder.rl_one_con = (RelativeLayout) convertView.findViewById(R.id.rl_one_con);

				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}

			Object info = adapter.getItem(position);
			// Order-summary row: ly_o2 is shown and the pending layout ly_o1 is hidden, since a
			// recycled view may come from either kind.
			if (info instanceof MiddeOrderInfo_new) {
				final MiddeOrderInfo_new middeOrderInfo_new = (MiddeOrderInfo_new) info;

				ArrayList<MiddeOrderInfo_productlist> smlist = middeOrderInfo_new.PRODUCT_LIST;
				hoder.ly_o1.setVisibility(View.GONE);
				hoder.ly_o2.setVisibility(View.VISIBLE);
				// Sum of the products' AMOUNT values. Entries that cannot be parsed are skipped by
				// the empty catch.
				int amount = 0;
				if (smlist != null) {
					int size = smlist.size();

					// With several products, a horizontal strip of thumbnails replaces the
					// single-product layout. removeAllViews is needed because a recycled row still
					// holds the previous order's images.
					if (size > 1) {
						hoder.hs_img.setVisibility(View.VISIBLE);
						hoder.rl_one_con.setVisibility(View.GONE);

						hoder.ll_img_con.removeAllViews();
						for (MiddeOrderInfo_productlist bean : smlist) {
							String strnum = bean.AMOUNT;
							String pic = bean.PIC;
							if (pic != null) {
								// Image paths that start with "/" are relative to the mall host,
								// so the host is put in front of them.
								if (pic.startsWith("/")) {
									pic = "http://www.mall.example" + pic;
								}

								View view = LayoutInflater
										.from(getApplicationContext())
										.inflate(R.layout.item_img, null);
								ImageView img = (ImageView) view
										.findViewById(R.id.img_view);
								hoder.ll_img_con.addView(view);
								// The layout params are read after addView because a view inflated
								// with a null parent has none until it is added. The 15 pixel
								// right margin spaces the thumbnails apart.
								LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
										.getLayoutParams();
								params.setMargins(0, 0, 15, 0);

								Glide.with(ShangchengOrderActivity.this).load(pic)
										.into(img);
							}

							try {
								amount += Integer.valueOf(strnum);
							} catch (Exception e) {
							}

						}

						// Tapping the thumbnail strip opens the same SCorderdriActivity detail
						// screen that tapping the row opens.
						hoder.ll_img_con.setOnClickListener( new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent itent = new Intent(getApplication(),
										SCorderdriActivity.class);
								itent.putExtra("bean",middeOrderInfo_new);
								startActivity(itent);
								
							}
						});
					} else {
						hoder.hs_img.setVisibility(View.GONE);
						hoder.rl_one_con.setVisibility(View.VISIBLE);

						// With exactly one product, its count, name and image fill the single
						// layout.
						if (size == 1) {
							MiddeOrderInfo_productlist bean = smlist.get(0);

							try {
								amount = Integer.valueOf(bean.AMOUNT);
							} catch (Exception e) {
							}

							hoder.order_proname2.setText(""
									+ bean.PROD_NAME);

							String pic = bean.PIC;

							if (pic != null && pic.startsWith("/")) {
								pic = "http://www.mall.example" + pic;
							}

							Glide.with(ShangchengOrderActivity.this).load(pic)
									.into(hoder.iv_pd2);
						}
					}

				} else {
					// With no product list at all, the single layout is shown and amount stays 0.
					hoder.hs_img.setVisibility(View.GONE);
					hoder.rl_one_con.setVisibility(View.VISIBLE);
				}

				String s = middeOrderInfo_new.CTL;
				String state = middeOrderInfo_new.MID_ORDER_STATE;
				// MID_ORDER_STATE "0" gets one label; any other value, null included, gets the
				// other.
				if ("0".equals(state)) {
					hoder.tv_state.setText("进行中");
				} else {
					hoder.tv_state.setText("已完成");
				}
				// The item-count line is written only when the summed amount is above zero.
				if (amount > 0) {
					hoder.order_sum2.setText("共" + amount + "件商品");
				}

				hoder.order_time2.setText(middeOrderInfo_new.SELLER_NAME);

				// Each money field is trimmed, and null stays null, so the checks below can
				// compare against "".
				String opway = middeOrderInfo_new.PAY_WAY == null ? null : middeOrderInfo_new.PAY_WAY.trim(); // 如果是否购物币和易币
																	// 显示方式变化
				// 购物币A
				String duoa = middeOrderInfo_new.DYB_A == null ? null : middeOrderInfo_new.DYB_A.trim();
				// 购物币B
				String duob = middeOrderInfo_new.DYB_B == null ? null : middeOrderInfo_new.DYB_B.trim();
				// e币
				String duoe = middeOrderInfo_new.PROD_E == null ? null : middeOrderInfo_new.PROD_E.trim();
				// 人民币
				String payrmb = middeOrderInfo_new.PAY_RMB == null ? null : middeOrderInfo_new.PAY_RMB.trim();

				String order_price = middeOrderInfo_new.ORDER_PRICE;

				StringBuffer sb = new StringBuffer();

				// 预存方式
				if ("5".equals(opway)) {
					sb.append("预存支付" + " ￥" + order_price);

					try {
						double ebi = Double.valueOf(duoe);
						if (ebi > 0) {
							sb.append("+" + ebi + "e券");
						}
					} catch (Exception e) {
					}

				} else {
					// 多多币A
					float a = 0;

					if (duoa != null && !"".equals(duoa)) {
						a = Float.valueOf(duoa);
						if (a != 0) {

							sb.append(duoa + " A币");
						}
					}

					// 多多币B
					float b = 0;
					if (duob != null && !"".equals(duob)) {
						b = Float.valueOf(duob);
						if (b != 0) {
							if (a != 0) {
								sb.append("+" + duob + " B币");
							} else {
								sb.append(duob + " B币");
							}
						}
					}

					// 人民币
					float r = 0;
					if (payrmb != null && !"".equals(payrmb)) {
						r = Float.valueOf(payrmb);
						if (r != 0) {
							if (a == 0 && b == 0) {
								sb.append("￥" + payrmb);
							} else {
								sb.append("+￥" + payrmb);
							}
						}
					}

					// 易币

					if (duoe != null && !"".equals(duoe)
							&& Float.valueOf(duoe) != 0) {
						if (a == 0 && b == 0 && r == 0) {
							sb.append(duoe + " e券");
						} else {
							sb.append("+" + duoe + " e券");
						}
					}

				}
				String allprice = sb.toString().trim();

				hoder.order_common2.setText(allprice);

				 // Bound on every getView call so that a recycled row opens the order it now
				 // shows. Pending rows set this listener to null further down.
				 convertView.setOnClickListener( new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent itent = new Intent(getApplication(),
								SCorderdriActivity.class);
						itent.putExtra("bean",middeOrderInfo_new);
						startActivity(itent);
						
					}
				});
			} else if (info instanceof SubmitRootInfo) {
				hoder.ly_o2.setVisibility(View.GONE);
				hoder.ly_o1.setVisibility(View.VISIBLE);
				final SubmitRootInfo submitRootInfo = (SubmitRootInfo) info;
				String a = submitRootInfo.LPQ_E;
				String b = submitRootInfo.LPQ_B;
				String c = submitRootInfo.LPQ_PV;
				String pic = submitRootInfo.pic;
				String s = submitRootInfo.CTL;
				String shopname = submitRootInfo.shopName;

				hoder.order_time.setText(shopname);

				// A null LPQ value leaves its number at 0.
				float a1 = 0;
				float b1 = 0;
				float c1 = 0;
				if (a != null) {
					a1 = Float.valueOf(a);
				}
				if (b != null) {
					b1 = Float.valueOf(b);
				}
				if (c != null) {
					c1 = Float.valueOf(c);
				}
				if (pic != null && pic.startsWith("/")) {
					pic = "http://www.mall.example" + pic;
				}
				Glide.with(ShangchengOrderActivity.this).load(pic).into(hoder.iv_pd);

				hoder.order_proname.setText(submitRootInfo.prodName);
				// With LPQ_PV above zero, the unit price shows the e点 form. Otherwise it shows the
				// sum of the three values in the e券 form; for example, perPrice "20" with LPQ_E 1,
				// LPQ_B 2 and LPQ_PV 0 gives "￥20+3.0 e券".
				if (c1 > 0) {
					hoder.order_oneprice.setText("￥" + submitRootInfo.perPrice
							+ "+" + c1 + "e点");
				} else {
					hoder.order_oneprice.setText("￥"
							+ submitRootInfo.perPrice + "+" + (a1 + b1 + c1)
							+ " e券");
				}

				hoder.order_sum.setText(submitRootInfo.nums);
				hoder.youfei.setText("￥" + submitRootInfo.sendMoney);
				String num1 = submitRootInfo.nums.trim();
				String numsprice1 = submitRootInfo.perPrice.trim();
				float num = 0;
				float numsprice = 0;

				if (num1 != null) {
					num = Float.valueOf(num1);
				}

				if (numsprice1 != null) {
					numsprice = Float.valueOf(numsprice1);
				}
				// The line total is rounded to two decimals. For example, nums 3 and perPrice
				// 19.99 give Math.round(5997.0) / 100.0 = 59.97; with LPQ_E + LPQ_B = 3 the text
				// becomes "￥59.97+9.0 e券".
				hoder.order_common.setText("￥" + Math.round(num * numsprice * 100) / 100.0 + "+" + (a1
						+ b1 + c1)
						* num + " e券");
				// When LPQ_PV is above zero, the total is replaced by its e点 form, num * c1.
				// Otherwise the unit price is written again in its e券 form and the total keeps its
				// e券 form.
				if (c1 > 0) {
					hoder.order_common.setText("￥" + Math.round(num * numsprice * 100) / 100.0 + "+" + num
							* c1 + " e点");
				} else {
					hoder.order_oneprice.setText("￥"
							+ submitRootInfo.perPrice + "+" + (a1 + b1 + c1)
							+ " e券");
				}

				hoder.order_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clicks less than 1000 ms after the previous one are ignored; lastClick
						// is also used by excduoyingabe.
						if (System.currentTimeMillis() - lastClick > 1000) {
							lastClick = System.currentTimeMillis();

							// The customer id and the second id are read from the loginInfo
							// preferences when the click happens, not when the row is bound.
							SharedPreferences sp = getSharedPreferences(
									"loginInfo", MODE_PRIVATE);
							final String cid = sp
									.getString("CUSTOMER_ID", "").trim();
							final String duoduoId = sp.getString("DUODUO_ID",
									"0");

							AlertCommDialog dialog = new AlertCommDialog(
									ShangchengOrderActivity.this);
							dialog.setContent("确定取消订单?");
							dialog.setEventOk(new AlertCommDialog.OnclickOk() {

								@Override
								public void event() {

									final ProgressDialog pd = new ProgressDialog(
											ShangchengOrderActivity.this);
									pd.setMessage("正在处理...");
									pd.show();

									String url = "http://www.mall.example/mallmobile/new/order_index_mobile.jsp?action=del_order";
									Response.Listener<String> listener = new Response.Listener<String>() {

										@Override
										public void onResponse(String json) {

											try {
												Gson gson = new Gson();
												CheckGoodSubmitInfo checkGoodSubmitInfo = gson
														.fromJson(json.trim(),
																CheckGoodSubmitInfo.class);

												String state = checkGoodSubmitInfo.STATE
														.trim();

												// STATE 0002 reloads the pending list through
												// getAllOrder. pd1 is created and shown here because
												// getAllOrder dismisses it in every outcome.
												if ("0002".equals(state)) {

													Toast.makeText(
															getBaseContext(),
															"订单已取消",
															Toast.LENGTH_SHORT)
															.show();
													if (pd1 == null) {
														pd1 = new LoadingDialog(
																ShangchengOrderActivity.this,
																R.layout.view_tips_loading2);
														pd1.setCanceledOnTouchOutside(false);
													}
													pd1.show();
													getAllOrder(cid, duoduoId);
													adapter.notifyDataSetChanged();
												} else {
													ToastUtil
															.toastMsg(
																	getApplicationContext(),
																	"取消失败,请重试");
												}
												pd.dismiss();
											} catch (Exception e) {
												pd.dismiss();
												ToastUtil
														.toastMsg(
																getApplicationContext(),
																"请求失败,请重试");
											}
										}
									};

									Response.ErrorListener errorListener = new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError arg0) {
											pd.dismiss();
											ToastUtil.toastMsg(
													getApplicationContext(),
													"连接服务失败");
										}
									};

									// Sends orderId and customerId as form fields. Unlike
									// getAllOrder and getAbpdyb, this request keeps Volley's
									// default UTF-8 parameter encoding.
									StringRequest request = new StringRequest(
											Request.Method.POST,
											url,
											listener,
											errorListener
									) {

										@Override
										protected Map<String, String> getParams()
												throws AuthFailureError {
											final Map<String, String> map = new HashMap<String, String>();
											map.put("orderId", submitRootInfo.orderId);
											map.put("customerId", cid);

											return map;
										}
									};

									// Tagged with this activity, the same tag that
									// RequestManager.cancelAll receives in setRefreshFun and
									// onDestroy.
									RequestManager.addRequest(request, ShangchengOrderActivity.this);
								}
							});
							dialog.show();
							adapter.notifyDataSetChanged();
						}
					}
				});

				 // Pending rows are not clickable, so a listener left by an order-summary row on a
				 // recycled view is removed.
				 convertView.setOnClickListener(null);
			
			}
			return convertView;

		}

	};

	/**
	 * Filled from the device id just before a WeChat or UnionPay payment and sent by wxPay as
	 * TOTAL_IMEI.
	 */
	private String imei = "";

	/**
	 * Request code used when asking for READ_PHONE_STATE, which the device-id lookup in
	 * initPayOnclick requires.
	 */
	private static final int RC_PHONE_STATE = 123;

	/**
	 * Time of the last accepted click, shared by the cancel button and excduoyingabe for their
	 * 1000 ms debounce.
	 */
	long lastClick;

	/**
	 * Order matters here: view injection, then initViews (which creates foot and attaches the
	 * adapter), then tab selection, and only then getData, whose handlers touch foot. The "id"
	 * extra must be present and numeric, because Integer.parseInt throws on null or non-numeric
	 * text.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		setContentView(R.layout.activity_shangcheng_order);
		// Fills every @ViewInject field from the layout; no injected view may be used before this
		// call.
		ViewUtils.inject(this);

		payingnow = (Button) findViewById(R.id.payingnow);
		duoduobinum = (TextView) findViewById(R.id.duoduobinum);
		ebinum = (TextView) findViewById(R.id.ebinum);
		common = (TextView) findViewById(R.id.common);
		ecode_show = (TextView) findViewById(R.id.ecode_show);
		pay_relative_layout = (RelativeLayout) findViewById(R.id.pay_relative_layout);
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		PushAgent.getInstance(this).onAppStart();
		pay_relative_layout.setVisibility(View.GONE);
		// 友盟分享
		SocializeConfig config = mController.getConfig();
		config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS);

		inflater = LayoutInflater.from(this);

		top_text_center.setText("我的商城订单");
		tv_top_back.setOnClickListener( new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		// The flag is set to true by a successful payment, and onResume uses it to refresh the
		// pending tab once.
		MyApplication.DAIZHIFU = false;
		submitInfo = null;
		if (dataSubmit != null) {
			dataSubmit.clear();
		}

		app = (MyApplication) getApplication();
		app.setOrder_id("");

		// 初始化一些布局信息
		initViews();
		// 弹出指定转账信息的y的的偏移量
		yoffInPixels = -(MyApplication.height / 2) - 10;
		msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), null);
		mtype = Build.MODEL;

		menuWindow = new PayCheckPopupWindow(this);
		msgApi.registerApp("YOUR_WX_APP_ID");
		String sID = getIntent().getStringExtra("id");
		int id = Integer.parseInt(sID);
		// Mapping of the extra: 0 all, 1 nospend, 2 ydxf, 3 yspend, 4 nsend, 5 accept, the same
		// numbers setTable uses. An id outside 0 to 5 selects no tab, and getData matches none of
		// its branches.
		if (id == 0) {
			pay_relative_layout.setVisibility(View.GONE);
			oldId = R.id.filter_table_layout_allorder;
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
		} else if (id == 1) {
			oldId = R.id.filter_table_layout_nospend;
		} else if (id == 2) {
			pay_relative_layout.setVisibility(View.GONE);
			oldId = R.id.filter_table_layout_ydxf;
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
		} else if (id == 3) {
			pay_relative_layout.setVisibility(View.GONE);
			oldId = R.id.filter_table_layout_yspend;
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
		} else if (id == 4) {
			pay_relative_layout.setVisibility(View.GONE);
			oldId = R.id.filter_table_layout_nsend;
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
		} else if (id == 5) {
			pay_relative_layout.setVisibility(View.GONE);
			oldId = R.id.filter_table_layout_accept;
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
		}
		setTable(id);
		
		// When offline, no request is sent and the error page is shown instead.
		if (!Utils.ischeckConnection(getApplicationContext())) {
			foot.setVisibility(View.GONE);
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		} else {
			cord_err_page.setVisibility(View.GONE);
			foot.setVisibility(View.GONE);
			bsj_mybook_loading.setVisibility(View.VISIBLE);
			getData();
		}

		// Tab clicks go to onClick, which swaps oldId and reloads from page 1.
		filter_table_layout_all.setOnClickListener(this);
		filter_table_layout_nospend.setOnClickListener(this);
		filter_table_layout_yspend.setOnClickListener(this);
		filter_table_layout_nsend.setOnClickListener(this);
		filter_table_layout_accept.setOnClickListener(this);
		filter_table_layout_ydxf.setOnClickListener(this);

	}


	@ViewInject(R.id.filter_table_layout_nospend)
	private RelativeLayout filter_table_layout_nospend; // 未支付

	@ViewInject(R.id.filter_table_layout_yspend)
	private RelativeLayout filter_table_layout_yspend; // 已支付
	@ViewInject(R.id.filter_table_layout_nsend)
	private RelativeLayout filter_table_layout_nsend; // 未发货

	@ViewInject(R.id.filter_table_layout_accept)
	private RelativeLayout filter_table_layout_accept; // 已收货

	@ViewInject(R.id.filter_table_layout_ydxf)
	private RelativeLayout filter_table_layout_ydxf; // 已完成

	@ViewInject(R.id.filter_order_ydxf_msg)
	private TextView filter_order_ydxf_msg; // 文字 已完成
	@ViewInject(R.id.filter_order_ydxf_bottom)
	private View filter_order_ydxf_bottom;

	/**
	 * Sends customerId, page and perPage for every tab, then chooses the endpoint and the handler
	 * from oldId. The pending tab is handled by handler; all the others by handler1. The returned
	 * handle is kept in htpH so setRefreshFun can cancel it.
	 */
	private void getData() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
			httpUtils.configResponseTextCharset("GBK");
			httpUtils.configHttpCacheSize(0);
		}

		// The second id is sent only with the pending-order query.
		String duoduoid = Utils.getdym(getApplication());
		String cid = Utils.getCustomer(getApplicationContext());

		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("customerId", cid);
		params.addQueryStringParameter("page", curPage + "");
		params.addQueryStringParameter("perPage", pageNum + "");

		// All orders: middle_order_new with o_ctl 1 and an empty is_complete.
		if (oldId == R.id.filter_table_layout_allorder) { // 全部订单
			state = "";
			params.addQueryStringParameter("o_ctl", "1");

			params.addQueryStringParameter("is_complete", state + "");

			htpH = NetUtils
					.postHttp(
							httpUtils,
							"http://www.mall.example/mallmobile/new/order_index_mobile.jsp?action=middle_order_new",
							params, handler1, MiddeOrderListInfo_new.class);
		} else if (oldId == R.id.filter_table_layout_nospend) { // 未付款订单
			params.addQueryStringParameter("action", "tobe_order");
			params.addQueryStringParameter("duoduoId", duoduoid);
			htpH = NetUtils.postHttp(httpUtils,
					"http://www.mall.example/mallmobile/new/order_index_mobile.jsp",
					params, handler, SubmitInfo.class);
		} else if (oldId == R.id.filter_table_layout_yspend) {

			state = "0";

			params.addQueryStringParameter("o_ctl", "1");

			params.addQueryStringParameter("is_complete", state);

			htpH = NetUtils
					.postHttp(
							httpUtils,
							"http://www.mall.example/mallmobile/new/order_index_mobile.jsp?action=middle_order_new",
							params, handler1, MiddeOrderListInfo_new.class);
		} else if (oldId == R.id.filter_table_layout_nsend || oldId == R.id.filter_table_layout_accept
				|| oldId == R.id.filter_table_layout_ydxf) { // 未发货, 已收货, 已完成
			if (curPage == 1 && adapter != null && adapter.data != null) {
				adapter.data.clear();
				adapter.notifyDataSetChanged();
			}

			state = "1";

			params.addQueryStringParameter("o_ctl", "1");

			params.addQueryStringParameter("is_complete", state);

			htpH = NetUtils
					.postHttp(
							httpUtils,
							"http://www.mall.example/mallmobile/new/order_index_mobile.jsp?action=middle_order_new",
							params, handler1, MiddeOrderListInfo_new.class);
		}
	}

	/*
	 * 初始化一些布局信息
	 */
	private void initViews() {
		// 下拉刷新数据设置
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);

		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);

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
				// A pull is allowed only when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		// addFooterView is called before setAdapter, which Android versions before 4.4 require.
		// Because of the footer, getCount includes one extra row; the scroll listener relies on
		// this.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		bsj_mybook_list.addFooterView(foot);
		bsj_mybook_list.setAdapter(adapter);
		bsj_mybook_list.setOnScrollListener(this);

	}

	/*
	 * 初始化分页相关属性
	 */
	private void pageInit() {
		totalNum = 0; // 总共需要展示的课程数
		curPage = 1; // 当前第几页
		curNum = 0; // 当前已展示的课程数
	}

	/**
	 * Reloads the pending list in a single Volley request with GBK-encoded parameters, replacing
	 * the adapter rows as a whole without touching curPage. Unlike handler, it groups STATE 0214
	 * with 0003, so both reset the totals to zero. pd1 is dismissed on every response and on
	 * error.
	 */
	private void getAllOrder(final String cid, final String duoduoId) {
		String url = "http://www.mall.example/mallmobile/new/order_index_mobile.jsp";
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				try {
					Gson gson = new Gson();
					submitInfo = gson.fromJson(json.trim(), SubmitInfo.class);
					String state = submitInfo.STATE.trim();

					if ("0002".equals(state)) {

						dataSubmit = submitInfo.root;
						adapter.data.clear();
						adapter.data.addAll(submitInfo.root);
						ly_wudingdan.setVisibility(View.GONE);
						ORDER_ID = submitInfo.ORDER_ID.trim();
						GET_MONEY = submitInfo.GET_MONEY.trim();
						GET_MONEYA = submitInfo.GET_MONEYA.trim();
						USEPV = submitInfo.USEPV.trim();
						USE_E = submitInfo.USE_E.trim();
						USE_B = submitInfo.USE_B.trim();
						MD5KEY = submitInfo.MD5KEY.trim();
						SHUZU = submitInfo.SHUZU.trim();
						ABPS = submitInfo.ABPS.trim();
						TOTAL_RMB = submitInfo.TOTAL_RMB.trim();
						PAY_MONEY = submitInfo.PAY_MONEY.trim();

						if (Float.valueOf(PAY_MONEY) > 0) {
							duoduobinum.setText(GET_MONEYA + "+" + GET_MONEY);// 购物币
							ebinum.setText(USE_E + "e");// e币
							common.setText("￥" + TOTAL_RMB);// 现金
							ecode_show.setText(USEPV);// E点
						} else {
							duoduobinum.setText(GET_MONEYA + "+" + GET_MONEY);// 购物币
							ebinum.setText(USE_E + "e");// e币
							common.setText("￥" + TOTAL_RMB);// 现金
							ecode_show.setText(USEPV);// E点
						}

						adapter.notifyDataSetChanged();
						initPayOnclick();

					} else if ("0001".equals(state)) {
						Toast.makeText(getBaseContext(), "查询失败,请重试",
								Toast.LENGTH_SHORT).show();
					} else if ("0003".equals(state) || "0214".equals(state)) {
						if (dataSubmit != null) {
							dataSubmit.clear();
						}
						duoduobinum.setText("0+0");
						ebinum.setText("0e");
						common.setText("￥0.00");
						ecode_show.setText("0");
						ORDER_ID = null;
						GET_MONEY = null;
						GET_MONEYA = null;
						USEPV = null;
						USE_E = null;
						USE_B = null;
						MD5KEY = null;
						SHUZU = null;
						ABPS = null;
						TOTAL_RMB = null;
						PAY_MONEY = null;
						adapter.data.clear();
						adapter.notifyDataSetChanged();
						ly_wudingdan.setVisibility(View.VISIBLE);
						Toast.makeText(getBaseContext(), "查询内容为空!",
								Toast.LENGTH_SHORT).show();
					} else if ("0004".equals(state)) {
						Toast.makeText(getBaseContext(), "请重新登录",
								Toast.LENGTH_SHORT).show();
					} else if ("0005".equals(state)) {
						Toast.makeText(getBaseContext(), "验证未通过",
								Toast.LENGTH_SHORT).show();
					}
					// Dismissed whatever the state, including states that match no branch.
					pd1.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					pd1.dismiss();
					ToastUtil.toastMsg(getApplicationContext(),
							"获取数据失败,请重试");
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd1.dismiss();
				ToastUtil.toastMsg(getApplicationContext(),
						"网络连接失败,请重试");
			}
		};

		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final Map<String, String> map = new HashMap<String, String>();
				map.put("action", "tobe_order");
				map.put("customerId", cid);
				map.put("duoduoId", duoduoId);

				return map;
			}
		};

		RequestManager.addRequest(request, this);

	}

	/**
	 * Hides the footer and puts it back in spinner mode, so the end text from an earlier scroll
	 * does not show on the next load.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Maps each tab container to its setTable number and stores it in oldId. Every tab except the
	 * pending one also hides the totals bar and drops the pending data. The list is then emptied
	 * and setRefreshFun reloads from page 1. Clicking the tab that is already selected does
	 * nothing.
	 */
	public void onClick(View view) {
		int id = view.getId();

		if (id == oldId) {
			return;
		}

		switch (id) {
		case R.id.filter_table_layout_allorder:
			setTable(0);
			oldId = R.id.filter_table_layout_allorder;
			pay_relative_layout.setVisibility(View.GONE);
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
			break;

		case R.id.filter_table_layout_nospend:
			setTable(1);
			oldId = R.id.filter_table_layout_nospend;
			break;

		case R.id.filter_table_layout_nsend:
			setTable(4);
			oldId = R.id.filter_table_layout_nsend;
			pay_relative_layout.setVisibility(View.GONE);
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
			break;

		case R.id.filter_table_layout_yspend:
			setTable(3);
			oldId = R.id.filter_table_layout_yspend;
			pay_relative_layout.setVisibility(View.GONE);
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
			break;

		case R.id.filter_table_layout_accept:
			setTable(5);
			oldId = R.id.filter_table_layout_accept;
			pay_relative_layout.setVisibility(View.GONE);
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
			break;
			
		case R.id.filter_table_layout_ydxf:
			setTable(2);
			oldId = R.id.filter_table_layout_ydxf;
			pay_relative_layout.setVisibility(View.GONE);
			submitInfo = null;
			if (dataSubmit != null) {
				dataSubmit.clear();
			}
			break;

		default:
			break;

		}

		// Emptied at once so the previous tab's rows do not stay on screen while the new request
		// runs.
		if (adapter != null && adapter.data != null) {
			adapter.data.clear();
			adapter.notifyDataSetChanged();
		}

		setRefreshFun();
	}

	/**
	 * Acts only when scrolling stops with the footer, at position getCount() - 1, visible. More
	 * rows remaining start the next page, at most one at a time thanks to connState. With
	 * everything loaded, the footer shows its end text instead. The curNum > 0 check keeps that
	 * text off an empty list.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停止并且已滚到底部时，自动加载下一页
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (( view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum)) {

				foot.setVisibility(View.VISIBLE);

				if (!connState) {
					connState = true;
					getData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0 ) {
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}

	}

	// 重写AbsListView.OnScrollListener接口中的此方法以实现监听
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	/*
	 * 下拉刷新触发事件
	 */
	public void setRefreshFun() {

		// Cancels the running xUtils request and every OkGo and Volley request tagged with this
		// activity, so that an answer still in flight for the previous tab does not reach the
		// handlers after the reset. Then it marks the activity busy, resets paging and the footer,
		// and calls getData.
		if (Utils.ischeckConnection(getApplicationContext())) {

			if (htpH != null && htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			OkGo.getInstance().cancelTag(this);
			RequestManager.cancelAll(this);

			bsj_mybook_loading.setVisibility(View.VISIBLE);
			connState = true;

			pageInit();
			stateOne();

			 getData();
		} else {
			// Offline: only a toast is shown, and the pull header and the spinner are closed.
			ToastUtil.toastMsg(getApplicationContext(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_mybook_loading.setVisibility(View.GONE);

		}

	}

	/**
	 * 关闭下拉刷新
	 */
	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}

	}


	/**
	 * 生成二维码
	 *
	 * @param codedContent
	 * @param imgev
	 */
	private Bitmap createImage(String codedContent, ImageView imgev) {

		Bitmap bitmap = null;

		try {

			QRCodeWriter writer = new QRCodeWriter();
			writer.encode(codedContent,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			// 1.创建二维码数据矩阵
			QRCodeWriter writer1 = new QRCodeWriter();
			BitMatrix bitMatrix = writer1.encode(codedContent,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			// 2.创建位图对象
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (bitMatrix.get(x, y)) {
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
	 * 切换table
	 *
	 * @param state
	 */
	private void setTable(int state) {

		tableInit();
		switch (state) {
			case 0:
				// 全部
				filter_order_all.setTextColor(0xffff0000);
				filter_order_all_bottom.setVisibility(View.VISIBLE);

				break;
			case 1:
				// 未付款
				filter_order_nospending.setTextColor(0xffff0000);
				filter_order_nospending_bottom.setVisibility(View.VISIBLE);

				break;
			case 2:
				// 已完成
				filter_order_ydxf_msg.setTextColor(0xffff0000);
				filter_order_ydxf_bottom.setVisibility(View.VISIBLE);

				break;
			case 3:
				// 已付款
				filter_order_yspending.setTextColor(0xffff0000);
				filter_order_yspending_bottom.setVisibility(View.VISIBLE);
				break;
			case 4:
				// 未发货
				filter_order_nosend.setTextColor(0xffff0000);
				filter_order_nosend_bottom.setVisibility(View.VISIBLE);

				break;
			case 5:
				// 已收货
				filter_order_accept.setTextColor(0xffff0000);
				filter_order_accept_bottom.setVisibility(View.VISIBLE);

				break;
			default:
				break;
		}
	}

	/**
	 * Resets all six tabs to the same grey text colour with an INVISIBLE underline, which keeps
	 * the tab heights unchanged.
	 */
	private void tableInit() {
		// 全部
		filter_order_all.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_all_bottom.setVisibility(View.INVISIBLE);

		// 未付款
		filter_order_nospending.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_nospending_bottom.setVisibility(View.INVISIBLE);

		// 已完成
		filter_order_ydxf_msg.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_ydxf_bottom.setVisibility(View.INVISIBLE);

		// 已付款
		filter_order_yspending.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_yspending_bottom.setVisibility(View.INVISIBLE);

		// 未发货
		filter_order_nosend.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_nosend_bottom.setVisibility(View.INVISIBLE);

		// 已收货
		filter_order_accept.setTextColor(Color.parseColor("#ff3d4245"));
		filter_order_accept_bottom.setVisibility(View.INVISIBLE);

	}

	/**
	 * The listener runs its checks in order: disable the button, check READ_PHONE_STATE, check
	 * that no request is running, check that there are rows to pay. It then parses PAY_MONEY: a
	 * positive amount opens the WeChat/UnionPay popup, otherwise the direct-pay dialog. Each early
	 * return enables the button again.
	 */
	private void initPayOnclick() {
		payingnow.setOnClickListener( new OnClickListener() {

			public void onClick(View arg0) {

				payingnow.setEnabled(false);
				// Without the permission, the system request is shown and the button is
				// re-enabled, so the user can tap again once it is granted.
				if (!EasyPermissions.hasPermissions(
						getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
					ActivityCompat.requestPermissions(ShangchengOrderActivity.this,
							new String[]{Manifest.permission.READ_PHONE_STATE},
							RC_PHONE_STATE);
					payingnow.setEnabled(true);
					return;
				}

				if (connState) {
					ToastUtil.toastMsg(
							getApplicationContext(), "网络忙,稍后重试");
					payingnow.setEnabled(true);
					return;
				}

				if (submitInfo == null || dataSubmit == null
						|| dataSubmit.size() == 0) {
					Toast.makeText(ShangchengOrderActivity.this.getBaseContext(),
							"亲,您的订单里面没有物品,快去购物吧!", Toast.LENGTH_SHORT).show();
					payingnow.setEnabled(true);
					return;
				}

				double paymf = 0d;
				if (PAY_MONEY != null && !"".equals(PAY_MONEY)) {
					try {
						paymf = Double.valueOf(PAY_MONEY);
					} catch (Exception e) {
					}
				}

				if (paymf > 0) {

					mTm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

					// A null device id is replaced by a fixed fallback value, so imei is never
					// empty when sent.
					String deviceId = mTm.getDeviceId();
					imei = deviceId != null ? deviceId : "";
					if ("".equals(imei)) {
						imei = "123456789400";
					}

					// The negative offset from onCreate places the chooser over the upper part of
					// the screen instead of below the button.
					menuWindow.showAsDropDown(payingnow, 0, yoffInPixels);
					// 银联
					menuWindow.pay_unionpay.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (pd1 == null) {
								pd1 = new LoadingDialog(
										ShangchengOrderActivity.this, R.layout.view_tips_loading2);
								pd1.setCanceledOnTouchOutside(false);
							}
							pd1.show();
							if (menuWindow != null) {
								menuWindow.dismiss();
							}

							// Marks the activity busy so a further tap on the pay button is
							// refused until the callback clears the flag.
							connState = true;

							getUnionTn();

						}

					});

					// 微信支付
					menuWindow.pay_weixin.setOnClickListener( new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							if (pd1 == null) {
								pd1 = new LoadingDialog(
										ShangchengOrderActivity.this, R.layout.view_tips_loading2);
								pd1.setCanceledOnTouchOutside(false);
							}
							pd1.show();
							if (menuWindow != null) {
								menuWindow.dismiss();
							}

							connState = true;

							wxPay(); // 微信支付

						}

					});

				} else {
					excduoyingabe();
				}

				// The button is re-enabled as soon as the popup or the dialog is shown; the busy
				// flag is what guards the payment itself.
				payingnow.setEnabled(true);

			}

		});

	}

	/**
	 * 微信支付
	 */
	private void wxPay() {

		if (httpWx == null) {
			httpWx = new HttpUtils();
			httpWx.configCurrentHttpCacheExpiry(10 * 1000);
			httpWx.configHttpCacheSize(0);
			httpWx.configResponseTextCharset("utf-8");
		}

		SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
		String cid = sp.getString("CUSTOMER_ID", "");
		String duoduoid = sp.getString("DUODUO_ID", "0");
		String phoneIp = Utils.getPhoneIp() + "";

		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("duoduoId", duoduoid);
		params.addBodyParameter("customerId", cid);
		params.addBodyParameter("ORDER_ID", ORDER_ID);
		params.addBodyParameter("TOTAL_RMB", TOTAL_RMB);
		params.addBodyParameter("TOTAL_IMEI", imei);
		params.addBodyParameter("phoneIp", phoneIp);
		params.addBodyParameter("type", "");
		params.addBodyParameter("body", getResources().getString(R.string.app_name)
				+ " 购物订单：" + ORDER_ID);
		NetUtils.postHttpWX(httpWx, "http://m.mall.example/payer/weixinpay.htm", params, hdwx);

	}

	/*
	 * 获取微信支付请求数据
	 */
	private Handler hdwx = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case 200:
					String r = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(r);
						String res = jsonObject.getString("retcode");
						if ("0".equals(res)) {
							app.setOrder_id("");

							PayReq req = new PayReq();
							req.appId = jsonObject.getString("appid"); // 微信开放平台审核通过的应用APPID
							req.partnerId = jsonObject.getString("partnerid");
							req.prepayId = jsonObject.getString("prepayid");
							req.nonceStr = jsonObject.getString("noncestr");
							req.timeStamp = jsonObject.getString("timestamp");
							req.packageValue = jsonObject.getString("package");
							req.sign = jsonObject.getString("sign");

							PayBean payway = new PayBean();
							payway.order_id = ORDER_ID;
							payway.payWay = 999;
							app.setPayBean(payway);

							app.setOrder_id(ORDER_ID);

							msgApi.sendReq(req);
						} else {
							String mess = jsonObject.getString("retmsg");
							ToastUtil.toastMsg(getApplicationContext(), mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.toastMsg(getApplicationContext(),
								"服务异常");
					}
					break;
				case 400:
					ToastUtil.toastMsg(getApplicationContext(),
							"网络异常");
					break;
			}

			if (pd1 != null && pd1.isShowing()) {
				pd1.dismiss();
			}
			connState = false;
		};
	};

	/**
	 * Asks for confirmation, with the same 1000 ms debounce as the cancel button. Confirming marks
	 * the activity busy, shows pd1 and calls getAbpdyb.
	 */
	public void excduoyingabe() {
		if (System.currentTimeMillis() - lastClick > 1000) {
			lastClick = System.currentTimeMillis();
			AlertCommDialog dialog = new AlertCommDialog(ShangchengOrderActivity.this);
			dialog.setTitle("提示");
			dialog.setContent("是否直接支付?");
			dialog.setEventOk(new AlertCommDialog.OnclickOk() {

				@Override
				public void event() {

					connState = true;

					if (pd1 == null) {
						pd1 = new LoadingDialog(
								ShangchengOrderActivity.this , R.layout.view_tips_loading2);
						pd1.setCanceledOnTouchOutside(false);
					}
					pd1.show();

					getAbpdyb();

				}

			});

			dialog.show();
			payingnow.setEnabled(true);

		}
	}

	/**
	 * Posts the stored payment fields with GBK encoding; the ids are read from loginInfo when the
	 * request is built. Every response first clears the busy flag and the dialog. A body that
	 * cannot be parsed leaves state empty and counts as a failure. STATE 0002 opens PaySuccessList
	 * with the order id and sets DAIZHIFU so the pending tab reloads on return.
	 */
	private void getAbpdyb() {

		String url = "http://www.mall.example/mallmobile/new/pay_abpdyb_mobile.jsp?action=abpdyb";
		Response.Listener<String> listener = new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {
				connState = false;
				if (pd1 != null && pd1.isShowing()) {
					pd1.dismiss();
				}

				String state = "";
				try {
					Gson gson = new Gson();
					CheckGoodSubmitInfo checkGoodSubmitInfo = gson.fromJson(
							json.trim(), CheckGoodSubmitInfo.class);
					state = checkGoodSubmitInfo.STATE.trim();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if ("0002".equals(state)) {

					Toast.makeText(ShangchengOrderActivity.this, "支付成功!",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(ShangchengOrderActivity.this,
							PaySuccessList.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderid", ORDER_ID);
					intent.putExtras(bundle);
					startActivity(intent);
					MyApplication.DAIZHIFU = true;
				} else {
					ToastUtil.toastMsg(getApplicationContext(),
							"支付失败!");
				}
			}

		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				if (pd1 != null && pd1.isShowing()) {
					pd1.dismiss();
				}
				connState = false;
				ToastUtil.toastMsg(getApplicationContext(),
						"连接服务失败");
			}

		};

		StringRequest request = new StringRequest(Request.Method.POST, url,
				listener, errorListener) {

			@Override
			protected String getParamsEncoding() {
				return "GBK";
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				final Map<String, String> map = new HashMap<String, String>();

				SharedPreferences sp = getSharedPreferences("loginInfo",
						MODE_PRIVATE);
				String cid = sp.getString("CUSTOMER_ID", "").trim();
				String duoduoid = sp.getString("DUODUO_ID", "0");

				map.put("customerId", cid);
				map.put("duoduoId", duoduoid);
				map.put("ORDER_ID", ORDER_ID);
				map.put("GET_MONEY", GET_MONEY);
				map.put("GET_MONEYA", GET_MONEYA);
				map.put("USEPV", USEPV);
				map.put("USE_E", USE_E);
				map.put("USE_B", USE_B);
				map.put("MD5KEY", MD5KEY);
				map.put("shuzu", SHUZU);
				map.put("ABPS", ABPS);

				return map;
			}
		};

		RequestManager.addRequest(request, this);
	}

	/**
	 * 银联支付
	 * @param activity
	 * @param tn
	 * @param mode
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				tn, mode);

	}

	/**
	 * 银联支付回调结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		connState = false;
		if (data != null) {
			if (payingnow != null) {
				payingnow.setEnabled(true);
			}

			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				String msg1 = "支付成功！";

				ToastUtil.toastMsg(getApplicationContext(), msg1);
				Intent intent = new Intent(ShangchengOrderActivity.this,
						PaySuccessList.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderid", ORDER_ID);
				intent.putExtras(bundle);
				startActivity(intent);
				MyApplication.DAIZHIFU = true;

			} else if (str.equalsIgnoreCase("fail")) {
				String msg2 = "支付失败！";
				AlertCommDialog dialog = new AlertCommDialog(ShangchengOrderActivity.this);
				dialog.setTitle("支付结果通知");
				dialog.setContent(msg2);
				dialog.setCanVisibale();
				dialog.show();
			} else if (str.equalsIgnoreCase("cancel")) {
				String msg3 = "用户取消了支付";
				AlertCommDialog dialog = new AlertCommDialog(ShangchengOrderActivity.this);
				dialog.setTitle("支付结果通知");
				dialog.setContent(msg3);
				dialog.setCanVisibale();
				dialog.show();
			}
		}
	}

	/**
	 * 获取银联tn
	 */
	private void getUnionTn() {

		OkGo.post("http://www.mall.example/mallmobile/new/cart_tn_mobile.jsp").params("ABPS", ABPS).params("ORDER_ID", ORDER_ID).params("TOTAL_RMB", TOTAL_RMB).tag(
				this)
				.execute(new JsonCommCallback<UnionTn>() {

					@Override
					public void onSuccess(UnionTn unionTn, Call call,
										  okhttp3.Response response) {
						if (pd1 != null && pd1.isShowing()) {
							pd1.dismiss();
						}

						String state = unionTn.STATE;

						if ("0002".equals(state)) {
							doStartUnionPayPlugin(
									ShangchengOrderActivity.this, unionTn.TN, "00");
						} else {
							ToastUtil.toastMsg(
									getApplicationContext(), unionTn.MESSAGE);
						}
						connState = false;
					}

					@Override
					public void onError(Call call, okhttp3.Response response,
										Exception e) {
						super.onError(call, response, e);

						if (pd1 != null && pd1.isShowing()) {
							pd1.dismiss();
						}

						connState = false;
						if (response == null) {
							ToastUtil.toastMsg(
									getApplicationContext(), "网络连接异常");
						} else {
							int code = response.code();
							if (code >= 400 && code < 500) {
								ToastUtil.toastMsg(getApplicationContext(),
										"地址错误");
							} else if (code >= 500) {
								ToastUtil.toastMsg(getApplicationContext(),
										"服务异常");
							} else {
								ToastUtil.toastMsg(getApplicationContext(),
										"网络异常");
							}
						}

					}

				});

	}

	/**
	 * Cache of the child views of one item_shangcheng_order row, kept in the row's tag.
	 */
	class ViewHoder {
		public Button bt_buy;
		public TextView ebinum;
		public TextView order_num;
		public TextView order_oneprice;
		public TextView order_sum;
		public TextView youfei;
		public TextView order_common;
		public TextView order_time;
		public Button order_delete;
		public ImageView iv_pd;
		public ImageView iv_type;
		public TextView order_time2;
		public TextView order_proname2;
		public TextView tv_state;
		public TextView order_sum2;
		public TextView order_common2;
		public TextView tv_state2;
		public ImageView iv_pd2;
		public ImageView iv_type2;
		public TextView order_proname;
		public LinearLayout ly_o1;
		public LinearLayout ly_o2;
		public HorizontalScrollView hs_img;
		public LinearLayout ll_img_con;
		public RelativeLayout rl_one_con;

	}

	/**
	 * Reloads only after a payment succeeded and only while the pending tab is selected. The flag
	 * is reset first so the next resume does not reload again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (MyApplication.DAIZHIFU && oldId == R.id.filter_table_layout_nospend) {
			MyApplication.DAIZHIFU = false;
			setRefreshFun();
		}
	}

	/**
	 * Cancels the OkGo and Volley requests tagged with this activity and drops queued messages of
	 * handler and handler1, so no late response touches the views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		OkGo.getInstance().cancelTag(this);
		RequestManager.cancelAll(this);

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (handler1 != null) {
			handler1.removeCallbacksAndMessages(null);
		}
	}



}
