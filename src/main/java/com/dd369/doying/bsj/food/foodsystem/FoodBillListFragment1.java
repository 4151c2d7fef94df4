/*
 * Shows the bill for one food order and lets staff settle it. getOrderData fetches the order's
 * room, time, customer and price summary plus its dish lines; handler fills the header views and
 * the MyAdapter list. The payment buttons, whose visibility depends on the stored MODE value and
 * login preferences, each open a dialog that collects a contact phone or a member phone and code.
 * Each dialog then sends a request whose reply lands on one of the Handlers hd2 to hd6 or hdwx,
 * which dismiss the loading dialog, report the outcome and clear the shared isWork flag. connState
 * guards the paged order fetch, orderId comes from the FoodRoomBean received through the Otto bus,
 * and successful payment steps post a DataChangedEvent.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.PayErWeiActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanBillChangedEvent;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.domain.BaseBean;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.FoodOrderBean;
import com.dd369.doying.domain.FoodOrderList;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.PayObj;
import com.dd369.doying.domain.UnionList;
import com.dd369.doying.manger.BsjCollectionManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Bus;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also acts as the list's scroll listener, so reaching the footer row while idle can
 * trigger the next page of order lines through onScrollStateChanged.
 */
public class FoodBillListFragment1 extends Fragment implements
		AbsListView.OnScrollListener {

	@ViewInject(R.id.bsj_food_cart_order_list)
	private ListView list;

	/**
	 * Set in initViews from the activity's context and used only to inflate the list footer;
	 * dialogs inflate through their own LayoutInflater.from calls.
	 */
	private LayoutInflater inflater;
	/**
	 * Paging counters: totalNum is the server's TOTALNUM, and curNum becomes pageNum * curPage
	 * after each successful page. For example, after page 1 with totalNum 1200, curNum is 1000, so
	 * scrolling to the end still shows the spinner and requests again.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 1000;
	private int curNum = 0;
	/**
	 * List footer holding a spinner (proView) and an end-of-data text (proText); stateOne and
	 * onScrollStateChanged switch between the two.
	 */
	private View foot;

	MyAdapter adapter;

	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;

	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;

	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar bsj_food_kaitai_loading;

	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;

	/**
	 * connState below starts true so a scroll that reaches the footer before the first reply
	 * arrives cannot start a second getOrderData.
	 */
	private String state = "0";
	//请求数据后台完成标识
	boolean connState = true;
	/**
	 * ld is the loading dialog shared by most requests and is replaced or reused by whichever
	 * dialog submits; ld1 is used only by dialogShouDan and is dismissed by hd2 and hd4.
	 */
	private LoadingDialog ld,ld1;
	Bus instance;
	private SQLiteDatabase db;

	private TextView proText;
	private AVLoadingIndicatorView proView;
	private BsjCollectionManger cm = null;
	/**
	 * shopId is the fixed shop id sent with every request; orderId comes from the received bean,
	 * orderIdtemp from the last reply, payOff holds the offline pay type ("POS", "XJ" or "5") for
	 * hd3's message, mallPrice holds the offline price, and zidian holds the stored MODE value.
	 */
	private String shopId = "268268", orderId = "", orderIdtemp = "",
			payOff = "", mallPrice = "",zidian="",appName="";
	private int temp = -1;

	private SharedPreferences sp;
	private String ddid;

	@ViewInject(R.id.food_bill_but1)
	private Button food_bill_but1;
	@ViewInject(R.id.food_bill_but2)
	private Button food_bill_but2;
	@ViewInject(R.id.food_bill_but5)
	private Button food_bill_but5;

	@ViewInject(R.id.food_bill_online_but)
	private Button food_bill_online_but;

	@ViewInject(R.id.food_order_notice_dir)
	private LinearLayout food_order_notice_dir;

	@ViewInject(R.id.food_bill_but3)
	private Button food_bill_but3;
	@ViewInject(R.id.food_bill_but4)
	private Button food_bill_but4;
	@ViewInject(R.id.food_bill_room_num)
	private TextView food_bill_room_num;
	@ViewInject(R.id.food_bill_order_num)
	private TextView food_bill_order_num;
	@ViewInject(R.id.food_bill_kaitai_info)
	private TextView food_bill_kaitai_info;
	@ViewInject(R.id.food_bill_kaitai_time)
	private TextView food_bill_kaitai_time;
	@ViewInject(R.id.food_bill_pay_money)
	private TextView food_bill_pay_money;
	@ViewInject(R.id.food_bill_pay_online_money)
	private TextView food_bill_pay_online_money;
	/**
	 * Last FoodRoomBean delivered by onBeanBillChanged; its ORDER_ID is read in onCreateView, hd3,
	 * showPayDYBDialog, getPayState and subPayInfo.
	 */
	private FoodRoomBean bean;

	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;

	/**
	 * Factory with no arguments; the order to show arrives later through the bus, not through
	 * fragment arguments.
	 */
	public static FoodBillListFragment1 newInstance() {
		FoodBillListFragment1 fragment = new FoodBillListFragment1();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bus is fetched once and registered here, and onDestroy unregisters it; these two
		// calls must stay paired or the bus keeps delivering events to a destroyed fragment.
		if (instance == null) {
			instance = BusProvider.getInstance();
		}
		instance.register(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Views are injected first because every following step, including the button setup and
		// initViews, touches the @ViewInject fields.
		View view = inflate.inflate(R.layout.food_bsj_bill_list_fragment, container, false);
		ViewUtils.inject(this, view);

		// The payment API object is created with a null app id here and used later in hdwx to hand
		// a PayReq to the payment app.
		msgApi = WXAPIFactory.createWXAPI(getActivity(), null);

		zidian = Utils.getValue(getActivity(), "MODE");
		// FATHER_ID, FEE, DUODUO_ID and TYPES from the private "loginInfo" preferences decide
		// which payment buttons are shown below; ddid is also sent as duoduoId in the offline
		// payment URLs.
		sp = getActivity().getSharedPreferences("loginInfo",
				getActivity().MODE_PRIVATE);
		String father = sp.getString("FATHER_ID", "");
		String fee = sp.getString("FEE", "");
		ddid = sp.getString("DUODUO_ID", "");
		String types=sp.getString("TYPES", "");

		appName = this.getResources().getString(R.string.app_name);
		// When MODE is "11" or "10", only the online button and the member button remain, and MODE
		// "10" relabels the online button for the app payment flow that showPayWXDialog uses.
		if ("11".equals(zidian) || "10".equals(zidian)) {
			food_order_notice_dir.setVisibility(View.VISIBLE);
			food_bill_but1.setVisibility(View.VISIBLE);
			food_bill_but2.setVisibility(View.GONE);
			food_bill_but3.setVisibility(View.GONE);
			food_bill_but5.setVisibility(View.VISIBLE);
			if("10".equals(zidian)){
				food_bill_but1.setText("微信在线支付");
			}else{
				food_bill_but1.setText("在线支付");
			}
		} else {
			food_order_notice_dir.setVisibility(View.VISIBLE);
			// All four payment buttons are shown only when this login's DUODUO_ID equals the shop
			// id, or its FATHER_ID equals it with FEE "4" and TYPES "1"; otherwise POS and cash
			// are hidden and food_bill_but1 keeps its layout visibility.
			if ("268268".equals(ddid)||("268268".equals(father)&&"4".equals(fee)&&"1".equals(types))) {
				food_bill_but1.setVisibility(View.VISIBLE);
				food_bill_but2.setVisibility(View.VISIBLE);
				food_bill_but3.setVisibility(View.VISIBLE);
				food_bill_but5.setVisibility(View.VISIBLE);
				food_bill_but1.setText("在线支付");
			} else {
				food_bill_but2.setVisibility(View.GONE);
				food_bill_but3.setVisibility(View.GONE);
				food_bill_but5.setVisibility(View.VISIBLE);
				food_bill_but1.setText("在线支付");
			}
		}

		// The shop id is set again here, and orderId stays empty unless a bean arrived before the
		// view was created, in which case the first fetch asks for that order.
		shopId = "268268";
		if (bean != null) {
			orderId = bean.ORDER_ID;
		}
		initViews();
		// Without a connection, the error page and its loading area are shown instead of fetching,
		// and the footer stays in its default state.
		if (Utils.ischeckConnection(getActivity())) {
			stateOne();
			cord_err_page.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
			getOrderData();
		} else {
			cord_err_page.setVisibility(View.VISIBLE);
			mycode_load.setVisibility(View.VISIBLE);
			iv_loading.setVisibility(View.GONE);
		}

		food_bill_but1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled only while the dialog is being built; it is re-enabled at
				// the end of the same click, because the dialog itself then blocks further taps.
				food_bill_but1.setEnabled(false);
				if (adapter.data != null && adapter.data.size() > 0) {
					FoodOrderBean bean = null;
					// MODE "10" goes to the app payment dialog; every other mode opens
					// showPayDialog, which lets the user choose between the QR code payment and
					// the union payment.
					if("10".equals(zidian)){
						showPayWXDialog();
					}else{
						bean = adapter.data.get(0);
						showPayDialog();
					}
				} else {
					Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT)
							.show();
				}
				food_bill_but1.setEnabled(true);
			}
		});
		food_bill_but2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				food_bill_but2.setEnabled(false);
				if (adapter.data != null && adapter.data.size() > 0) {
					FoodOrderBean be = adapter.data.get(0);
					// POS payment sends OffLinePay with type 1 and records "POS" in payOff, so hd3
					// can name the method in its confirmation message.
					popSendDialog(
							"POS支付",
							"确认pos机支付后,将无法大堂支付",
							"http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OffLinePay&shop_duoduoId="
									+ shopId + "&orderId=" + be.ORDER_ID
									+ "&type=" + 1 + "&duoduoId=" + ddid, "POS");
				} else {
					Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT)
							.show();
				}
				food_bill_but2.setEnabled(true);
			}
		});
		food_bill_but3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				food_bill_but3.setEnabled(false);
				if (adapter.data != null && adapter.data.size() > 0) {

					FoodOrderBean be = adapter.data.get(0);
					// Cash payment uses the same OffLinePay action with type 2, and "XJ" is
					// recorded in payOff for hd3's message.
					popSendDialog(
							"现金支付",
							"确认现金支付后,将无法大堂支付",
							"http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OffLinePay&shop_duoduoId="
									+ shopId + "&orderId=" + be.ORDER_ID
									+ "&type=" + 2 + "&duoduoId=" + ddid, "XJ");
				} else {
					Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT)
							.show();
				}
				food_bill_but3.setEnabled(true);
			}
		});
		food_bill_but5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				food_bill_but5.setEnabled(false);
				if (adapter.data != null && adapter.data.size() > 0) {
					// Member payment needs a verified phone and a six-digit code, so it opens its
					// own dialog instead of sending a request directly.
					showPayDYBDialog();
				} else {
					Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT)
							.show();
				}
				food_bill_but5.setEnabled(true);
			}
		});

		food_bill_online_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				food_bill_online_but.setEnabled(false);
				if (adapter.data != null && adapter.data.size() > 0) {

					FoodOrderBean be = adapter.data.get(0);
					// Confirms an order paid entirely online: OrderPay goes through
					// popSendDialogOnLine, and its reply goes to hd5, which hides this button on
					// success.
					String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OrderPay&shop_duoduoId="
							+ shopId + "&orderId=" + be.ORDER_ID + "&type=" + 2
							+ "&duoduoId=" + ddid;
					popSendDialogOnLine("纯线上订单确认", "此订单为纯线上订单,提交后订单状态将改变,将无法继续下单",
							uri, "");
				} else {
					Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT)
							.show();
				}
				food_bill_online_but.setEnabled(true);
			}
		});

		return view;
	}

	/**
	 * Configures the pull-to-refresh frame and the list; the footer is added before setAdapter
	 * because older Android versions accept footers only before an adapter is set.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(getActivity());
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
		// A pull that is released starts setRefreshFun, which cancels any running fetch and
		// reloads page 1.
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Refresh is allowed only when the content can no longer scroll up, so pulling in
				// the middle of the list scrolls instead of refreshing.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// 数据适配器
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		// The adapter starts with an empty list that handler fills; the click listeners read
		// adapter.data.get(0) only after checking it is non-empty.
		adapter = new MyAdapter(new ArrayList<FoodOrderBean>());
		list.addFooterView(foot);
		list.setAdapter(adapter);
		list.setOnScrollListener(this);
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
	 * Returns the footer to its hidden, spinner-mode state; the null check covers calls made
	 * before initViews has created the footer.
	 */
	private void stateOne() {
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by hdwx after the pay request is handed to the payment app, so the bill is reloaded once
	 * when the user comes back and the fragment resumes.
	 */
	private boolean resumeLoad = false;

	@Override
	public void onResume() {
		super.onResume();
		if (resumeLoad) {
			resumeLoad = false;
			setRefreshFun();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance.unregister(this);
		}
		// The shared loading dialog is dismissed here so it does not outlive the fragment's
		// activity window.
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}

	/**
	 * Handle of the last order fetch, kept so setRefreshFun can cancel a request that is still
	 * running before it starts a new one.
	 */
	private HttpHandler<String> htpH;

	private void getOrderData() {
		// The request carries only the shop id and orderId; the reply is parsed as FoodOrderList
		// and delivered to handler with what set to 200, 400 or 500.
		String url = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=getRoomMsg&shop_duoduoId="
				+ shopId + "&orderId=" + orderId;
		htpH = NetUtils.getHttp(null,url, handler, FoodOrderList.class);
	}

	/**
	 * Every branch ends by clearing connState and closing the refresh header, so both a new scroll
	 * page and a new pull become possible again whatever the outcome.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			// Footer and header spinners are hidden before the switch, so a failed load never
			// leaves them visible.
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.GONE);

			switch (code) {
			case 200:
				FoodOrderList foList = (FoodOrderList) msg.obj;
				String state = foList.STATE;
				final String s = foList.MESSAGE;
				final String order_state=foList.ORDER_STATE;

				// State "0002" is the only one that updates the screen; on page 1 the old lines
				// are cleared first, so a refresh replaces the list rather than duplicating it.
				if ("0002".equals(state)) {
					if (1 == curPage) {
						adapter.data.clear();
					}
					// The customer mobile is remembered in mPhone and is later offered as the
					// existing contact in every payment dialog.
					mPhone=foList.CUS_MOBILE;
					totalNum = foList.TOTALNUM;
					orderIdtemp = foList.ORDER_ID;
					final String allPrice = foList.TOTAL_PRICE;
					final String onPrice = foList.ONLINE_PRICE;
					final String offPrice = foList.OFFLINE_PRICE;
					final String roomNum = foList.ROOMNO;
					final String s3 = foList.MARK;
					final String time = foList.IN_DATE;
					final String roomName = foList.ROOM_NAME;

					final String payWay = foList.PAY_WAY;

					//纯线上隐藏按钮
					if("2".equals(order_state)){
						food_bill_online_but.setVisibility(View.GONE);
						food_order_notice_dir.setVisibility(View.GONE);
					} else// 如果在线上有钱，离线没有钱
					{
						// Prices arrive as strings; with, for example, online "30" and offline
						// "0", only the online-confirm button is shown. Otherwise the same button
						// rules as onCreateView are applied again. A price that cannot be parsed
						// lands in the empty catch and leaves the buttons as they were.
						try {
							float onPriceF = Float.valueOf(onPrice);
							float offPriceF = Float.valueOf(offPrice);
							if (onPriceF > 0 && offPriceF <= 0) {
								food_bill_online_but.setVisibility(View.VISIBLE);
								food_order_notice_dir.setVisibility(View.GONE);
							} else {
								food_bill_online_but.setVisibility(View.GONE);
								if ("11".equals(zidian)||"10".equals(zidian)) {
									food_order_notice_dir.setVisibility(View.VISIBLE);
									food_bill_but1.setVisibility(View.VISIBLE);
									food_bill_but5.setVisibility(View.VISIBLE);
									food_bill_but2.setVisibility(View.GONE);
									food_bill_but3.setVisibility(View.GONE);
									if("10".equals(zidian)){
										food_bill_but1.setText("微信在线支付");
									}else{
										food_bill_but1.setText("在线支付");
									}
								} else {
									food_order_notice_dir.setVisibility(View.VISIBLE);
									String father = sp.getString("FATHER_ID", "");
									String fee = sp.getString("FEE", "");
									String types=sp.getString("TYPES", "").trim();

									if ("268268".equals(ddid)||("268268".equals(father)&&"4".equals(fee)&&"1".equals(types))) {
										food_bill_but1.setVisibility(View.VISIBLE);
										food_bill_but2.setVisibility(View.VISIBLE);
										food_bill_but3.setVisibility(View.VISIBLE);
										food_bill_but5.setVisibility(View.VISIBLE);
										food_bill_but1.setText("在线支付");
									} else {
										food_bill_but2.setVisibility(View.GONE);
										food_bill_but3.setVisibility(View.GONE);
										food_bill_but5.setVisibility(View.VISIBLE);
										food_bill_but1.setText("在线支付");
									}
								}
							}
						} catch (Exception e) {
						}
					}
					String name = foList.CUS_NAME;
					String tele = foList.CUS_MOBILE;
					String mobileStr = tele;
					// With a name, the card line reads "name(phone)"; with an empty or null name,
					// it shows the phone alone.
					if (name != null && !"".equals(name)) {
						mobileStr = name + "(" + tele + ")";
					}
					String room_name=roomName + "(" + roomNum + ")";
					final Spanned htlTextNum = Html.fromHtml("<font color='#ff999999'>房/台号:" + room_name
							+ "</font>");
					final Spanned htlTextTime = Html.fromHtml("<font color='#ff999999'>入座时间:" + time
							+ "</font>");
					final Spanned htlTextOrder = Html
							.fromHtml("<font color='#ff999999'>账单号:" + orderIdtemp
									+ "</font>");
					final Spanned htlTextOrder1 = Html
							.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>"
									+ orderIdtemp + "</font>");
					String pwStr = "应支付";
					// PAY_WAY codes "0" to "4" pick the label for the offline amount line; any
					// other value keeps the generic "应支付" label.
					if ("0".equals(payWay)) {
						pwStr = "多赢支付";
					} else if ("1".equals(payWay)) {
						pwStr = "POS机支付";
					} else if ("2".equals(payWay)) {
						pwStr = "现金支付";
					} else if ("3".equals(payWay)) {
						pwStr = "银联支付";
					} else if ("4".equals(payWay)) {
						pwStr = "微信支付";
					}
					final Spanned htlTextAll = Html.fromHtml("<font color='#ff999999'>总价: </font><font color='red'> ￥"
							+ allPrice + "</font>");
					final Spanned htlText2 = Html
							.fromHtml("<font color='#ff999999'>网上订单已支付: </font><font color='red'>  ￥"
									+ onPrice + "</font>");
					final Spanned htlText3 = Html.fromHtml("<font color='#ff999999'>"
							+ pwStr + ": </font><font color='red'> ￥"
							+ offPrice + "</font>");
					final Spanned htlText4 = Html.fromHtml("<font color='#ff999999'>开卡信息: </font><font color='red'> "
							+ mobileStr + "</font>");

					food_bill_room_num.setText(htlTextNum);
					food_bill_order_num.setText(htlTextOrder);
					food_bill_kaitai_time.setText(htlTextTime);
					food_bill_kaitai_info.setText(htlText4);
					food_bill_pay_money.setText(htlText3);
					// The already-paid-online line is hidden only for null or the exact string
					// "0", so a value such as "0.00" still shows it.
					if (onPrice == null || "0".equals(onPrice)) {
						food_bill_pay_online_money.setVisibility(View.GONE);
						food_bill_pay_online_money.setText("");
					} else {
						food_bill_pay_online_money.setVisibility(View.VISIBLE);
						food_bill_pay_online_money.setText(htlText2);
					}
					// The offline price is kept in mallPrice so hd3 can quote the amount due after
					// POS or cash is confirmed.
					mallPrice = offPrice;
					adapter.data.addAll(foList.root);
					adapter.notifyDataSetChanged();
					// With pageNum 1000, page 1 sets curNum to 1000 and curPage to 2;
					// onScrollStateChanged compares curNum with totalNum to decide whether more
					// lines exist.
					curNum = pageNum * curPage;
					curPage++;
				} else {
					Toast.makeText(getActivity(), "还没有订单", Toast.LENGTH_SHORT)
							.show();
				}
				//重置请求后台结束标识
				connState = false;
				//数据加载好后,关闭下拉刷新动画
				mPtrFrame.refreshComplete();
				break;
			case 400:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				//重置请求后台结束标识
				connState = false;
				//数据加载好后,关闭下拉刷新动画
				mPtrFrame.refreshComplete();
				break;
			case 500:
				Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				//重置请求后台结束标识
				connState = false;
				//数据加载好后,关闭下拉刷新动画
				mPtrFrame.refreshComplete();
				break;
			default:
				//重置请求后台结束标识
				connState = false;
				//数据加载好后,关闭下拉刷新动画
				mPtrFrame.refreshComplete();
				break;
			}
		}
	};

	/**
	 * Receives replies to crud; on success the list is replaced with the returned lines, and the
	 * other state codes each map to their own toast.
	 */
	private Handler hd1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:
				FoodOrderList list = (FoodOrderList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					// The adapter's list reference is swapped for the reply's root instead of
					// copying into the old list.
					adapter.data = list.root;
					adapter.notifyDataSetChanged();
					Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT)
							.show();
				} else if ("0004".equals(state)) {
					Toast.makeText(getActivity(), "订单错误", Toast.LENGTH_SHORT)
							.show();
				} else if ("0005".equals(state)) {
					Toast.makeText(getActivity(), "商品ID有错误",
							Toast.LENGTH_SHORT).show();
				} else if ("0006".equals(state)) {
					Toast.makeText(getActivity(), "线上购买的菜不能退",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 400:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(getActivity(), "数据异常，重试", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	/**
	 * Confirms that the dish has been served before calling crud with the given message and state;
	 * cancelling sends nothing.
	 */
	private void hcDialog(final String orderId, final String msg,
			final String state) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("划菜提示");
		builder.setMessage("确定完成并已上桌得到客户确认");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				crud(orderId, msg, state);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Asks for a new quantity while showing the current one. The input must parse to a positive
	 * float and is sent as proId_quantity in float form: proId "12" with input "2" sends "12_2.0".
	 * Unparseable input stays at -1 and is rejected.
	 */
	private void checkDialog(final String orderId, final String proId,
			final String state, final String count) {

		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_num_check, null);
		TextView text = (TextView) dialogView
				.findViewById(R.id.dialog_first_two);
		final EditText edit = (EditText) dialogView
				.findViewById(R.id.dialog_two_two);
		text.setText(count);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("修改数量");
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sum = edit.getText().toString();
				float s = -1;
				try {
					s = Float.valueOf(sum);
				} catch (Exception e) {
				}
				if (s <= 0) {
					Toast.makeText(getActivity(), "输入数量有误", Toast.LENGTH_SHORT)
							.show();
				} else {
					dialog.dismiss();
					ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
					ld.show();
					crud(orderId, proId + "_" + s, state);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	private ListDialog listDialog;

	/**
	 * Builds the return-dish dialog: a reason list, a quantity field prefilled with the ordered
	 * count and a choice about whether ingredients were consumed. Submit calls crud with state
	 * "-1" and proId_numStr, using the text exactly as typed.
	 */
	private void noDialog(final String orderId, final String proId,
			final String state, final String count) {
		ListDialog.Builder builder = new ListDialog.Builder(getActivity());
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_dialog, null);
		listview = (ListView) dialogView.findViewById(R.id.buildings_listview);
		titleView = dialogView.findViewById(R.id.title_view_text);
		footView = dialogView.findViewById(R.id.include_dialog_tuicai_item);

		final EditText evText = (EditText) dialogView
				.findViewById(R.id.food_tuicai_count);

		final RadioGroup rgroup = (RadioGroup) dialogView
				.findViewById(R.id.foodtuicaigroup);
		final RadioButton rbone = (RadioButton) dialogView
				.findViewById(R.id.foodtuicairight);
		final RadioButton rbtwo = (RadioButton) dialogView
				.findViewById(R.id.foodtuicaino);

		final Button btsub = (Button) dialogView
				.findViewById(R.id.dialog_button_ok);

		Button btno = (Button) dialogView.findViewById(R.id.dialog_button_no);

		evText.setText(count);


		// Cleared on every opening so the user must make the ingredient choice again for each
		// return.
		rgTag = "";
		rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rbone.getId()) {
					rgTag = "1";
				} else if (checkedId == rbtwo.getId()) {
					rgTag = "2";
				}
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tapped row becomes the single selected reason; notifyDataSetChanged redraws
				// the radio buttons so only that row is checked.
				tcAdapter.setSelectItem(position);
				tcAdapter.notifyDataSetChanged();
			}
		});

		btsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btsub.setEnabled(false);
				int i = tcAdapter.getPosition();
				BaseBean bean = tcAdapter.data.get(i);

				String numStr = evText.getText().toString();
				float f = Float.valueOf(numStr);
				float c = Float.valueOf(count);
				// The returned quantity must be above zero and no more than the ordered count:
				// with count "3", input "3" passes, while "0" or "4" shows the error and
				// re-enables submit.
				if (f <= 0 || f > c) {
					Toast.makeText(getActivity(), "数量输入错误", Toast.LENGTH_SHORT)
							.show();
					btsub.setEnabled(true);
				} else if (rgTag == null || "".equals(rgTag)) {
					Toast.makeText(getActivity(), "请选择是否消耗原料",
							Toast.LENGTH_SHORT).show();
					btsub.setEnabled(true);
				} else {
					ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
					ld.show();
					crud(orderId, proId + "_" + numStr, "-1");
					if (listDialog != null && listDialog.isShowing()) {
						listDialog.disMiss();
					}
				}
			}
		});

		btno.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listDialog != null && listDialog.isShowing()) {
					listDialog.disMiss();
				}
			}
		});

		// The dialog is created and shown before initBuilds, because refreshHeight resizes
		// listDialog's window and needs it to exist.
		listDialog = builder.listDialog(dialogView);
		listDialog.show();
		initBuilds();
	}

	private void crud(final String orderId, final String msg,
			final String state) {
		// Form fields are sent in the body with GBK encoding to the UpdateOrder action; the parsed
		// FoodOrderList reply goes to hd1.
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("msg", msg);
		params.addBodyParameter("state", state);
		String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=UpdateOrder";

		NetUtils.postHttp(null,uri, params, hd1, FoodOrderList.class);
	}

	private TextView phoneText;
	private Button bsj_food_sendebi_submint;
	private Button bsj_food_sendebi_cancel;
	private RadioButton radioBut1, radioBut2;
	private RadioGroup foodGroup;
	private LinearLayout telLinear;
	private int foodPhone = 0;
	private ClearEditText editText;
	private TextView msgText, titleText;
	private AlertDialog dialog;

	// 接受运单状态更新
	@Subscribe
	public void onBeanBillChanged(BeanBillChangedEvent event) {
		bean = event.bean;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动
		if (scrollState == SCROLL_STATE_IDLE) {
			// getCount includes the footer row, so the last visible position equals count - 1 only
			// when the footer is on screen. While curNum < totalNum and no fetch is running, the
			// next page is requested.
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) {
				// 展现进度条
				foot.setVisibility(View.VISIBLE);
				//如果没有加载后台数据,则可以进行下一页数据加载
				if(!connState){
					connState = true;
					getOrderData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum >= totalNum && curNum > 0) {
				// 隐藏进度条展现停留标示
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Caches the four text views of an order row so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView one;
		TextView two;
		TextView three;
		TextView four;
	}

	/**
	 * Adapter for the order's dish lines, showing name, unit price, amount and line total.
	 */
	class MyAdapter extends BaseAdapter<FoodOrderBean> {

		public MyAdapter(List<FoodOrderBean> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_food_comm4, null);
				holder.one = (TextView) convertView
						.findViewById(R.id.food_text_one);
				holder.two = (TextView) convertView
						.findViewById(R.id.food_text_two);
				holder.three = (TextView) convertView
						.findViewById(R.id.food_text_three);
				holder.four = (TextView) convertView
						.findViewById(R.id.food_text_four);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row is read from the fragment's adapter field, which is this same adapter
			// instance once initViews has set it.
			FoodOrderBean foodRoomBean = adapter.data.get(position);

			String name = foodRoomBean.NAME;
			String price = foodRoomBean.PRICE;
			String num2 = foodRoomBean.AMOUNT;
			String unprice = foodRoomBean.UNIT_PRICE;
			String line=foodRoomBean.ISLINE;

			float f = Float.valueOf(price);
			float f2 = Float.valueOf(num2);
			// Lines with ISLINE "1" get a red "(网)" prefix before a grey name; other lines show
			// the plain name.
			if("1".equals(line)){
				final Spanned htlNet = Html.fromHtml("<font color='red'>(网)</font>"
						+ "<font color='#ff999999'> " + name + "</font>");
				holder.one.setText(htlNet);
			}else{
				holder.one.setText(name);
			}

			holder.two.setText("￥" + unprice);
			holder.three.setText(num2);
			holder.four.setText("￥" + price);

			return convertView;
		}
	}

	/**
	 * Required by AbsListView.OnScrollListener; paging reacts only to scroll-state changes, so
	 * this stays empty.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private View titleView;
	private ListView listview;
	private TCadapter tcAdapter;
	/**
	 * Fixed return reasons copied into tcAdapter by initBuilds; initData fills them with five
	 * entries.
	 */
	private ArrayList<BaseBean> tuiData = new ArrayList<BaseBean>();
	private View footView;
	private String rgTag = "";

	private void initData() {

		if (tuiData == null) {
			tuiData = new ArrayList<BaseBean>();
		}
		tuiData.clear();
		BaseBean b = new BaseBean();
		b.name = "不想要了";
		BaseBean b1 = new BaseBean();
		b1.name = "有异物";
		BaseBean b2 = new BaseBean();
		b2.name = "上菜慢";
		BaseBean b3 = new BaseBean();
		b3.name = "误点";
		BaseBean b4 = new BaseBean();
		b4.name = "其他";
		tuiData.add(b);
		tuiData.add(b1);
		tuiData.add(b2);
		tuiData.add(b3);
		tuiData.add(b4);

	}

	class ViewHodlert {
		TextView text;
		RadioButton butt;
	}

	/**
	 * Single-choice adapter for the reason list; the field position is compared with this.position
	 * because the getView parameter has the same name.
	 */
	class TCadapter extends BaseAdapter<BaseBean> {
		public int position = 0;

		public TCadapter(List<BaseBean> data) {
			super(data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHodlert h;
			if (convertView == null) {
				h = new ViewHodlert();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.dialog_item_list, parent, false);
				h.text = (TextView) convertView
						.findViewById(R.id.dialog_item_text_dir);
				h.butt = (RadioButton) convertView
						.findViewById(R.id.dialog_item_radiob_dir);
				convertView.setTag(h);
			} else {
				h = (ViewHodlert) convertView.getTag();
			}
			BaseBean bean = data.get(position);
			String n = bean.name;
			h.text.setText(n);
			if (this.position == position) {
				h.butt.setChecked(true);
			} else {
				h.butt.setChecked(false);
			}
			return convertView;
		}

		public void setSelectItem(int i) {
			position = i;
		}

		public int getPosition() {
			return position;
		}
	}

	/**
	 * Creates the adapter once, resets the selection to the first reason, refills the data from
	 * tuiData and then sizes the dialog to fit.
	 */
	private void initBuilds() {

		if (tcAdapter == null) {
			tcAdapter = new TCadapter(new ArrayList<BaseBean>());
		}
		tcAdapter.setSelectItem(0);
		listview.setAdapter(tcAdapter);
		tcAdapter.data.clear();
		tcAdapter.data.addAll(tuiData);
		refreshHeight();
	}

	/**
	 * Measures every reason row plus the title and bottom views and the status bar offset, then
	 * caps the dialog height. With h 1920, rows 600, title 100, bottom 400 and top 60, the total
	 * 1160 fits, so WRAP_CONTENT is used; had it exceeded h, the height would be 1920 - 800 =
	 * 1120.
	 */
	public void refreshHeight() {
		int totalHeight = 0;
		ListAdapter listAdapter = listview.getAdapter();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		Rect rectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
		int th = titleView.getMeasuredHeight();
		int th1 = footView.getMeasuredHeight();

		int height = totalHeight + th1 + th + rectangle.top;

		WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();

		int h = MyApplication.height;

		if (height <= h) {
			if (height == h) {
				p.height = h - (th1 * 2);
			} else {
				p.height = WindowManager.LayoutParams.WRAP_CONTENT;
			}
		} else {
			p.height = h - (th1 * 2);
		}
		listDialog.getWindow().setAttributes(p);

	}

	/**
	 * Shows an empty alert as a full-width sheet at the bottom; setContentView runs after show()
	 * so that the custom layout replaces the alert's own content.
	 */
	private void dialog() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_diancai_pay_list, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		AlertDialog dialog = builder.create();
		dialog.show();
		Button button = (Button) v.findViewById(R.id.dialog_button_ok);
		Window win = dialog.getWindow();
		win.setContentView(v);
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.popUpAnimtation);
	}

	/**
	 * Bottom sheet for choosing the pay channel with CustomBanks: tag "SKWX" requests the QR
	 * payment handled by hd4, and any other tag requests the pending union payment handled by hd2.
	 * Both use ld1 as their loading dialog.
	 */
	private void dialogShouDan(final String orderId) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_bill_payway, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.create();
		dialog.show();
		final CustomBanks banks = (CustomBanks) v.findViewById(R.id.banks);
		final Button btsub = (Button) v.findViewById(R.id.submityy);
		banks.setWXShow();
		banks.setCheck();
		btsub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btsub.setEnabled(false);
				dialog.dismiss();
				String payWay = banks.getTag();
				ld1 = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
				ld1.setCanceledOnTouchOutside(false);
				ld1.show();
				if ("SKWX".equals(payWay)) {
					getPayWxUrl("http://m.foodshop.example/payer/weixinpayFoodOrder.htm?shop_duoduoId="
							+ shopId + "&orderId=" + orderId);
				} else {
					getPayUrl("http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=PayToShopPending&shop_duoduoId="
							+ shopId + "&orderId=" + orderId);
				}
			}
		});

		Window win = dialog.getWindow();
		win.setContentView(v);
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.popUpAnimtation);
	}

	/**
	 * The union payment reply is parsed as UnionList and handled by hd2.
	 */
	private void getPayUrl(String url) {
		NetUtils.getHttp(null, url, hd2, UnionList.class);
	}

	/**
	 * HttpUtils client built lazily in wxPay and reused for later app payment requests.
	 */
	private HttpUtils hIU;

	/**
	 * The offline payment reply is parsed as BaseList and handled by hd3, which reads payOff to
	 * word its message.
	 */
	private void getOffPayUrl(String url) {
		NetUtils.getHttp(null,url, hd3, BaseList.class);
	}
	/**
	 * The QR payment reply is parsed as PayObj and handled by hd4.
	 */
	private void getPayWxUrl(String url) {
		NetUtils.getHttp(null, url, hd4, PayObj.class);
	}

	/**
	 * Plain confirm dialog for an offline payment without the phone choice; the request is sent
	 * only when isWork is false, and payOff is set before it so hd3 can read it.
	 */
	private void popDialog(String title, String msg, final String url,final String type) {

		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
						ld.show();
						if(!isWork){
							isWork = true;
							payOff = type;
							getOffPayUrl(url);
						}else{
							ToastUtil.toastMsg(getActivity(), "网络正在请求,请稍等");
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * On "0002", opens the QR payment screen with the returned IMG and dir "upay", marks isUpdata
	 * and posts a DataChangedEvent. Whatever the code, it clears isWork and dismisses ld1.
	 */
	private Handler hd2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:
				UnionList list = (UnionList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					String img = list.IMG;
					Intent i = new Intent(getActivity(),
							PayErWeiActivity.class);
					i.putExtra("payUrl", img);
					i.putExtra("dir", "upay");
					i.putExtra("order", orderId);
					startActivity(i);
					isUpdata = true;
					BusProvider.getInstance().post(
							dataChangedEvent());
				} else {
					Toast.makeText(getActivity(), "没有生成数据", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 400:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 500:
				Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				break;
			}
			isWork = false;
			if (ld1 != null && ld1.isShowing()) {
				ld1.dismiss();
			}
		}
	};

	/**
	 * Handles offline payment replies for POS, cash and member payments. On "0002", all four pay
	 * buttons are disabled so the bill cannot be paid again from this screen, and the message
	 * names the method from payOff: "XJ" with mallPrice "58" says cash and ¥58.
	 */
	private Handler hd3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
			case 200:
				BaseList list = (BaseList) msg.obj;
				String state = list.STATE;
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				if ("0002".equals(state)) {

					food_bill_but1.setEnabled(false);
					food_bill_but2.setEnabled(false);
					food_bill_but3.setEnabled(false);
					food_bill_but5.setEnabled(false);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("提交成功");
					String str = "";
					if ("POS".equals(payOff)) {
						str = "POS机支付";
					} else if ("XJ".equals(payOff)) {
						str = "现金支付";
					}
					StringBuffer sb = new StringBuffer();
					sb.append("订单状态已经确定为:");
					sb.append("<font color='red'>" + str + "</font>");
					sb.append("<br>");
					sb.append("请尽快通过  ");
					sb.append("<font color='red'>" + str + "</font>");
					sb.append("支付 ");
					sb.append("<font color='red'>￥" + mallPrice + "</font>");

					Spanned sp = Html.fromHtml(sb.toString());
					builder.setMessage(sp);
					builder.setPositiveButton("知道了~~~",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent itent = new Intent(getActivity(),
											FoodSystemDayBillListActivity.class);
									// The confirmation leads to the day bill list for the bean's
									// order; the extra "bill" is passed alongside the order id.
									itent.putExtra("orderId", bean.ORDER_ID);
									itent.putExtra("bill", "bill");
									startActivity(itent);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					isUpdata = true;
					BusProvider.getInstance().post(
							dataChangedEvent());

				} else {
					ToastUtil.toastMsg(getActivity(), "提交失败");
				}
				break;
			case 400:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				ToastUtil.toastMsg(getActivity(), "网络异常");
				break;
			case 500:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				ToastUtil.toastMsg(getActivity(), "数据异常");
				break;
			}
			// Cleared after every code, including ones the switch does not handle, so the next
			// payment attempt is not blocked.
			isWork  = false;
		}
	};
	/**
	 * Handles the QR payment reply: result "00" is success, and reason is passed as the QR payload
	 * to PayErWeiActivity with dir "wx".
	 */
	private Handler hd4 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:
				PayObj obj = (PayObj) msg.obj;
				String state = obj.result;
				if ("00".equals(state)) {
					String img = obj.reason;
					Intent i = new Intent(getActivity(),
							PayErWeiActivity.class);
					i.putExtra("payUrl", img);
					i.putExtra("dir", "wx");
					i.putExtra("order", orderId);
					startActivity(i);
					isUpdata = true;
					BusProvider.getInstance().post(
							dataChangedEvent());
				} else {
					Toast.makeText(getActivity(), "没有生成数据", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case 400:
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT)
						.show();
				break;
			case 500:
				Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
				break;
			}
			isWork = false;
			if (ld1 != null && ld1.isShowing()) {
				ld1.dismiss();
			}
		}
	};

	/**
	 * Shared busy flag: each payment or code request sets it before sending and its handler clears
	 * it, and the submit paths refuse to send while it is set.
	 */
	private boolean isWork = false;
	/**
	 * Confirmation with a contact choice: the first radio keeps the order's existing phone and
	 * appends nothing, while the second requires a new number matching splitMb and appends it as
	 * mobile. The request goes to hd3 with payOff set to the given type.
	 */
	private void popSendDialog(String title,String msg,final String url,final String type) {


		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_send_ebi, null);
		radioBut1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_old);
		radioBut2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_new);
		foodGroup = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_group);
		telLinear = (LinearLayout) view
				.findViewById(R.id.bsj_food_sendebi_linear);
		editText = (ClearEditText) view
				.findViewById(R.id.bsj_food_sendebi_phone);
		msgText = (TextView) view.findViewById(R.id.bsj_food_sendebi_msg);
		titleText = (TextView) view.findViewById(R.id.bsj_food_sendebi_title_text);
		phoneText = (TextView) view.findViewById(R.id.bsj_food_sendebi_phone_tv);

		bsj_food_sendebi_submint = (Button) view
				.findViewById(R.id.bsj_food_sendebi_submint);
		bsj_food_sendebi_cancel = (Button) view
				.findViewById(R.id.bsj_food_sendebi_cancel);

		radioBut1.setChecked(true);
		foodPhone = 0;
		// With no phone on the order, the contact row is hidden under the default choice, so only
		// choosing a new number shows an input.
		if (mPhone == null || "".equals(mPhone)) {
			telLinear.setVisibility(View.GONE);
		} else {
			phoneText.setText(mPhone);
			editText.setVisibility(View.GONE);
			telLinear.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.VISIBLE);
		}

		titleText.setText("" + title);
		msgText.setText("" + msg);

		foodGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioBut1.getId()) {
							foodPhone = 0;
							if (mPhone == null || "".equals(mPhone)) {
								telLinear.setVisibility(View.GONE);
							} else {
								phoneText.setText(mPhone);
								editText.setVisibility(View.GONE);
								telLinear.setVisibility(View.VISIBLE);
								phoneText.setVisibility(View.VISIBLE);
							}
						} else if (checkedId == radioBut2.getId()) {
							foodPhone = 1;
							phoneText.setVisibility(View.GONE);
							editText.setVisibility(View.VISIBLE);
							telLinear.setVisibility(View.VISIBLE);
						}
					}
				});

		bsj_food_sendebi_submint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Submit is re-enabled only when the phone is invalid; after a send, or after the
				// busy notice, the dialog is dismissed.
				bsj_food_sendebi_submint.setEnabled(false);
				String phone = "";
				if (foodPhone != 0) {
					phone = editText.getText().toString();
					if(phone == null || "".equals(phone) || !phone.matches(splitMb)){
						ToastUtil.toastMsg(getActivity(), "手机号码不正确");
						bsj_food_sendebi_submint.setEnabled(true);
						return;
					}
				}
				ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				if(!isWork){
					isWork = true;
					payOff = type;
					String urlStr = url;
					if(foodPhone != 0){
						urlStr = url + "&mobile=" + phone;
					}
					getOffPayUrl(urlStr);
				}else{
					ToastUtil.toastMsg(getActivity(), "网络正在请求,请稍等");
				}
				dialog.dismiss();
			}
		});
		bsj_food_sendebi_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bsj_food_sendebi_cancel.setEnabled(false);
				dialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		// The dialog field is overwritten on every opening, so the submit and cancel listeners
		// always dismiss the most recently created dialog.
		dialog = builder.create();
		dialog.show();
	}
	/**
	 * Same contact dialog as popSendDialog, but it sends the online-only confirmation through
	 * getOnPayUrl to hd5 and leaves payOff unchanged.
	 */
	private void popSendDialogOnLine(String title,String msg,final String url,final String type) {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_send_ebi, null);
		radioBut1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_old);
		radioBut2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_new);
		foodGroup = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_group);
		telLinear = (LinearLayout) view
				.findViewById(R.id.bsj_food_sendebi_linear);
		editText = (ClearEditText) view
				.findViewById(R.id.bsj_food_sendebi_phone);
		msgText = (TextView) view.findViewById(R.id.bsj_food_sendebi_msg);
		titleText = (TextView) view.findViewById(R.id.bsj_food_sendebi_title_text);
		bsj_food_sendebi_submint = (Button) view
				.findViewById(R.id.bsj_food_sendebi_submint);
		bsj_food_sendebi_cancel = (Button) view
				.findViewById(R.id.bsj_food_sendebi_cancel);
		phoneText = (TextView) view.findViewById(R.id.bsj_food_sendebi_phone_tv);

		radioBut1.setChecked(true);
		foodPhone = 0;
		titleText.setText("" + title);
		msgText.setText("" + msg);
		if (mPhone == null || "".equals(mPhone)) {
			telLinear.setVisibility(View.GONE);
		} else {
			phoneText.setText(mPhone);
			editText.setVisibility(View.GONE);
			telLinear.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.VISIBLE);
		}

		foodGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioBut1.getId()) {
							foodPhone = 0;
							if (mPhone == null || "".equals(mPhone)) {
								telLinear.setVisibility(View.GONE);
							} else {
								phoneText.setText(mPhone);
								editText.setVisibility(View.GONE);
								telLinear.setVisibility(View.VISIBLE);
								phoneText.setVisibility(View.VISIBLE);
							}
						} else if (checkedId == radioBut2.getId()) {
							foodPhone = 1;
							phoneText.setVisibility(View.GONE);
							editText.setVisibility(View.VISIBLE);
							telLinear.setVisibility(View.VISIBLE);
						}
					}
				});

		bsj_food_sendebi_submint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bsj_food_sendebi_submint.setEnabled(false);
				String phone = "";
				if (foodPhone != 0) {
					phone = editText.getText().toString();
					if(phone == null || "".equals(phone) || !phone.matches(splitMb)){
						ToastUtil.toastMsg(getActivity(), "手机号码不正确");
						bsj_food_sendebi_submint.setEnabled(true);
						return;
					}
				}
				ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				if(!isWork){
					isWork = true;
					String urlStr = url;
					if(foodPhone != 0){
						urlStr = url + "&mobile=" + phone;
					}
					getOnPayUrl(urlStr);
				}else{
					ToastUtil.toastMsg(getActivity(), "网络正在请求,请稍等");
				}
				dialog.dismiss();
			}
		});
		bsj_food_sendebi_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bsj_food_sendebi_cancel.setEnabled(false);
				dialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		dialog = builder.create();
		dialog.show();
	}
	/**
	 * Mobile pattern: eleven digits, starting with 1 and then a digit from 3 to 9. "13900000000"
	 * matches, and "12900000000" or a ten-digit number does not.
	 */
	String splitMb = "^1[3-9][0-9]\\d{8}$";

	private void getOnPayUrl(String url) {
		NetUtils.getHttp(null,url, hd5, BaseList.class);
	}

	/**
	 * On "0002", the online-only confirmation succeeded, so the confirm button is hidden; failures
	 * only toast. isWork is cleared afterwards in every case.
	 */
	private Handler hd5 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;

			switch (code) {
			case 200:
				BaseList list = (BaseList) msg.obj;
				String state = list.STATE;
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				if ("0002".equals(state)) {
					ToastUtil.toastMsg(getActivity(), "账单状态已经更新成功");
					food_bill_online_but.setVisibility(View.GONE);
				} else {
					ToastUtil.toastMsg(getActivity(), "提交失败");
				}
				break;
			case 400:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				ToastUtil.toastMsg(getActivity(), "网络异常");
				break;
			case 500:
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
				}
				ToastUtil.toastMsg(getActivity(), "数据异常");
				break;
			}
			isWork = false;
		}
	};

	/**
	 * Customer mobile from the last order reply; empty until the first "0002" reply arrives.
	 */
	private String mPhone = "";
	/**
	 * Online payment dialog. The contact choice, the entered phone and the pay method are kept in
	 * personFlag, tempPhone and payWay, so reopening restores the last selections. Submit
	 * validates a new phone, then requests either the QR payment (payWay 0) or the union payment
	 * (payWay 1).
	 */
	private void showPayDialog() {

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_send_ebi_online, null);
		rbPerson1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_old);
		rbPerson2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_new);
		rbPay1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_online_pay_wx);
		rbPay2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_online_pay_union);
		rgPerson = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_person_group);
		rgPay = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_online_pay_group);
		llperson = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_online);
		tvold = (TextView) view.findViewById(R.id.bsj_food_sendebi_online_phone_tv);
		etnew = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_online_phone);
		btSub = (Button) view.findViewById(R.id.bsj_food_sendebi_online_submint);
		//联系人初始化
		if (personFlag == 0) {
			rbPerson1.setChecked(true);
			if(mPhone != null && !"".equals(mPhone)){
				tvold.setText(mPhone);
				etnew.setVisibility(View.GONE);
				llperson.setVisibility(View.VISIBLE);
				tvold.setVisibility(View.VISIBLE);
			}else{
				llperson.setVisibility(View.GONE);
			}
		} else {
			rbPerson2.setChecked(true);
			tvold.setVisibility(View.GONE);
			etnew.setVisibility(View.VISIBLE);
			llperson.setVisibility(View.VISIBLE);
			etnew.setText(tempPhone);
		}
		//支付方式
		if(payWay == 0){
			rbPay1.setChecked(true);
		}else{
			rbPay2.setChecked(true);
		}
		rgPerson
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rbPerson1.getId()) {
							personFlag = 0;
							if(mPhone != null && !"".equals(mPhone)){
								tvold.setText(mPhone);
								etnew.setVisibility(View.GONE);
								llperson.setVisibility(View.VISIBLE);
								tvold.setVisibility(View.VISIBLE);
							}else{
								llperson.setVisibility(View.GONE);
							}
						} else if (checkedId == rbPerson2.getId()) {
							personFlag = 1;
							tvold.setVisibility(View.GONE);
							etnew.setVisibility(View.VISIBLE);
							llperson.setVisibility(View.VISIBLE);
							etnew.setText(tempPhone);
						}
					}
				});
		rgPay
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rbPay1.getId()) {
							payWay = 0;
						} else if (checkedId == rbPay2.getId()) {
							payWay = 1;
						}
					}
				});

		btSub.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btSub.setEnabled(false);
				String mobileStr="";
				if(personFlag == 1){
					mobileStr = etnew.getText().toString();
					if (mobileStr == null || "".equals(mobileStr) || !mobileStr.matches(splitMb)) {
						ToastUtil.toastMsg(getActivity(), "手机号码不正确");
						btSub.setEnabled(true);
						return;
					}
				}
				// Saved even when empty, so choosing the existing contact clears the number shown
				// the next time the dialog opens.
				tempPhone = mobileStr;
				if (isWork) {
					ToastUtil.toastMsg(getActivity(), "网络忙,稍后重试");
					btSub.setEnabled(true);
				} else {
					// The existing loading dialog is reused if one was created before; only when
					// none exists is a new one built.
					if (ld == null) {
						ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
					}
					ld.show();
					if (payDilog != null) {
						payDilog.dismiss();
					}
					isWork = true;
					String tname = getResources().getString(R.string.app_name)+" 支付订单："+orderId;
					// The QR request carries a GBK-encoded body of the app name and order id; if
					// encoding fails, the plain parameters without body are kept. The union
					// parameters start with "&" because they follow an action already in the URL.
					String params = "?shop_duoduoId=" + shopId + "&orderId="
							+ orderId;
					try {
						params = "?shop_duoduoId=" + shopId + "&orderId="
								+ orderId + "&body=" + URLEncoder.encode(tname,"GBK");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String paramsU = "&shop_duoduoId=" + shopId + "&orderId="
							+ orderId;
					if (personFlag == 1) {
						params +="&mobile="+tempPhone;
						paramsU +="&mobile="+tempPhone;
					}
					if (payWay == 0) {// 微信支付
						getPayWxUrl("http://m.foodshop.example/payer/weixinpayFoodOrder.htm"
								+ params);
					} else if (payWay == 1) {
						getPayUrl("http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=PayToShopPending"
								+ paramsU);
					} else {
						// A payWay other than 0 or 1 sends nothing, so the loading dialog and busy
						// flag are released at once.
						if (ld != null && ld.isShowing()) {
							ld.dismiss();
						}
						isWork = false;
					}
					btSub.setEnabled(true);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		payDilog = builder.create();
		payDilog.show();
	}

	private AlertDialog payDilog,wxDialog;
	private String tempPhone = "";
	private RadioGroup rgPerson, rgPay,rgPerson_wx;
	private RadioButton rbPerson1, rbPerson2,rbPay1, rbPay2,rbPerson1_wx, rbPerson2_wx;
	private TextView tvold;
	private ClearEditText etnew;
	private Button btSub,btSub_wx;
	private int personFlag = 0;
	private int payWay = 0;
	private LinearLayout llperson,llperson_wx;
	private boolean isUpdata = false;

	/**
	 * Otto producer: new subscribers of DataChangedEvent receive the current isUpdata on
	 * registration, and the handlers post the same event after a payment step succeeds.
	 */
	@Produce
	public DataChangedEvent dataChangedEvent() {
		return new DataChangedEvent(isUpdata);
	}
	private String tempPhoneWX = "";
	private int personFlagWX = 0;
	private TextView etnew_wx,tvold_wx;
	/**
	 * Contact dialog for the app payment flow used in MODE "10"; it keeps its own personFlagWX and
	 * tempPhoneWX so its choices do not mix with showPayDialog's.
	 */
	private void showPayWXDialog(){
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_send_ebi_online_wxpay, null);

		rbPerson1_wx = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_old);
		rbPerson2_wx = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_new);

		rgPerson_wx = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_person_group);
		llperson_wx = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_online);
		tvold_wx = (TextView) view.findViewById(R.id.bsj_food_sendebi_online_phone_tv);
		etnew_wx = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_online_phone);
		btSub_wx = (Button) view.findViewById(R.id.bsj_food_sendebi_online_submint);
		//联系人初始化
		if (personFlagWX == 0) {
			rbPerson1_wx.setChecked(true);
			if(mPhone != null && !"".equals(mPhone)){
				tvold_wx.setText(mPhone);
				etnew_wx.setVisibility(View.GONE);
				llperson_wx.setVisibility(View.VISIBLE);
				tvold_wx.setVisibility(View.VISIBLE);
			}else{
				llperson_wx.setVisibility(View.GONE);
			}
		} else {
			rbPerson2_wx.setChecked(true);
			tvold_wx.setVisibility(View.GONE);
			etnew_wx.setVisibility(View.VISIBLE);
			llperson_wx.setVisibility(View.VISIBLE);
			etnew_wx.setText(tempPhoneWX);
		}
		rgPerson_wx
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == rbPerson1_wx.getId()) {
							personFlagWX = 0;
							if(mPhone != null && !"".equals(mPhone)){
								tvold_wx.setText(mPhone);
								etnew_wx.setVisibility(View.GONE);
								llperson_wx.setVisibility(View.VISIBLE);
								tvold_wx.setVisibility(View.VISIBLE);
							}else{
								llperson_wx.setVisibility(View.GONE);
							}
						} else if (checkedId == rbPerson2_wx.getId()) {
							personFlagWX = 1;
							tvold_wx.setVisibility(View.GONE);
							etnew_wx.setVisibility(View.VISIBLE);
							llperson_wx.setVisibility(View.VISIBLE);
							etnew_wx.setText(tempPhoneWX);
						}
					}
				});
		btSub_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btSub_wx.setEnabled(false);
				String mobileStr="";
				if(personFlagWX == 1){
					mobileStr = etnew_wx.getText().toString();
					if (mobileStr == null || "".equals(mobileStr) || !mobileStr.matches(splitMb)) {
						ToastUtil.toastMsg(getActivity(), "手机号码不正确");
						btSub_wx.setEnabled(true);
						return;
					}
				}
				tempPhoneWX = mobileStr;
				if (isWork) {
					ToastUtil.toastMsg(getActivity(), "网络忙,稍后重试");
					btSub_wx.setEnabled(true);
				} else {
					if (ld == null) {
						ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
					}
					ld.show();
					if (wxDialog != null) {
						wxDialog.dismiss();
					}
					isWork = true;
					// The existing contact sends mPhone, and a new contact sends the validated
					// number; wxPay adds mobile to the request only when the flag is non-zero.
					if (personFlagWX == 0) {
						wxPay(mPhone,personFlagWX);
					}else{
						wxPay(mobileStr,personFlagWX);
					}
					btSub_wx.setEnabled(true);
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		wxDialog = builder.create();
		wxDialog.show();

	}

	private IWXAPI msgApi;
	/**
	 * POSTs a UTF-8 form for the app payment with the fixed shop id, the user's id, orderId, a
	 * body text and an empty type. The shared client caches responses for ten seconds, has a cache
	 * size of zero and reads replies as UTF-8; the raw string reply goes to hdwx.
	 */
	private void wxPay(final String  mobile,final int mtype) {
		if(hIU == null){
			hIU = new HttpUtils();
			hIU.configCurrentHttpCacheExpiry(10 * 1000);
			hIU.configHttpCacheSize(0);
			hIU.configResponseTextCharset("utf-8");
		}

		RequestParams params = new RequestParams("utf-8");
		if (appName == null || "".equals(appName)) {
			appName = this.getResources().getString(R.string.app_name);
		}
		String duoid = Utils.getdym(getActivity());
		params.addBodyParameter("shop_duoduoId","268268");
		params.addBodyParameter("duoduoId",duoid);
		params.addBodyParameter("orderId",orderId);
		params.addBodyParameter("body",appName + "订单：" + orderId);
		if(mtype != 0){
			params.addBodyParameter("mobile",mobile);
		}
		params.addBodyParameter("type","");
		NetUtils.postHttpWX(hIU,"http://m.foodshop.example/payer/weixinpayFoodOrderByApp.htm", params, hdwx);
	}


	/**
	 * Parses the raw JSON reply: retcode "0" fills a PayReq from the reply fields and hands it to
	 * the payment app, setting resumeLoad so the bill reloads on return. Another retcode shows
	 * retmsg, and malformed JSON shows a service error.
	 */
	private Handler hdwx = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;

			switch (code) {
				case 200:
					String r = (String) msg.obj;
					try {
						JSONObject jsonObject = new JSONObject(r);
						String res = jsonObject.getString("retcode");
						if ("0".equals(res)) {
							PayReq req = new PayReq();
							req.appId = jsonObject.getString("appid");
							req.partnerId = jsonObject.getString("partnerid");
							req.prepayId = jsonObject.getString("prepayid");
							req.nonceStr = jsonObject.getString("noncestr");
							req.timeStamp = jsonObject.getString("timestamp");
							req.packageValue = jsonObject.getString("package");
							req.sign = jsonObject.getString("sign");
							msgApi.sendReq(req);
							resumeLoad = true;
						} else {
							String mess = jsonObject.getString("retmsg");
							ToastUtil.toastMsg(getActivity(), mess);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.toastMsg(getActivity(), "服务异常");
					}
					break;
				case 400:
					ToastUtil.toastMsg(getActivity(), "网络异常");
					break;
			}
			// Runs for every code, including 500, which has no case here, so the loading dialog
			// and busy flag are always released.
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			isWork = false;
		}
	};
	/**
	 * Used by pull-to-refresh and onResume. A fetch still running is cancelled first, paging is
	 * reset and connState is set so scrolling cannot start a parallel fetch. Without a network, it
	 * only closes the refresh header.
	 */
	public void setRefreshFun(){
		if (Utils.ischeckConnection(getActivity())){
			if (htpH != null && htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			getOrderData();
		}else{
			ToastUtil.toastMsg(getActivity(), "网络异常");
			closePtrClassicFrameLayout();
			bsj_food_kaitai_loading.setVisibility(View.GONE);

		}
	}
	/**
	 * 关闭下拉控制
	 */
	public void closePtrClassicFrameLayout(){
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	//大堂支付输入手机号和验证码
	private AlertDialog yzDialog;
	private ClearEditText etPhone;
	private ClearEditText etYZM;
	private Button btSubmit, btCancel;
	private TextView tvAccept, tvWarn;

	/**
	 * Member payment dialog: the get-code link checks the balance through getPayState, which on
	 * success requests a code through subPayInfo and starts a countdown. Submit then requires a
	 * valid phone, a balance that was not reported insufficient and a six-digit code, and sends
	 * OffLinePay type 5 to hd3.
	 */
	private void showPayDYBDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_send_ebi_offline_member, null);

		etPhone = (ClearEditText) view
				.findViewById(R.id.et_offline_ammount_phone);
		etYZM = (ClearEditText) view.findViewById(R.id.et_offline_ammount_yzm);
		tvWarn = (TextView) view.findViewById(R.id.tv_offline_ammount_warn);
		tvAccept = (TextView) view
				.findViewById(R.id.tv_offline_ammount_yzm_accept);
		btSubmit = (Button) view.findViewById(R.id.bt_offline_ammount_sub);
		btCancel = (Button) view.findViewById(R.id.bt_offline_ammount_no);
		etPhone.setText(mPhone);
		if(etPhone != null){
			etPhone.setEnabled(true);
		}
		// A countdown left from a previous opening is stopped, because its callbacks would write
		// into the newly inflated views.
		if (mTiemTimeCount != null) {
			mTiemTimeCount.cancel();
		}

		tvAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvAccept.setEnabled(false);
				String mobileStr = etPhone.getText().toString();
				if (mobileStr == null || "".equals(mobileStr)
						|| !mobileStr.matches(splitMb)) {
					ToastUtil.toastMsg(getActivity(), "手机号码不正确");
					tvAccept.setEnabled(true);
				} else if (isWork) {
					ToastUtil.toastMsg(getActivity(), "网络忙,稍后重试");
					tvAccept.setEnabled(true);
				} else {
					if (ld == null) {
						ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
					}
					ld.show();
					isWork = true;
					etPhone.setEnabled(false);
					tvAccept.setEnabled(false);
					getPayState(mobileStr);
				}
			}
		});

		// Editing the phone hides the balance warning and clears yzmState, so an insufficient
		// result for an earlier number does not block submitting with a new one.
		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (tvWarn != null) {
					tvWarn.setVisibility(View.GONE);
					yzmState = "";
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		btSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btSubmit.setEnabled(false);
				String mobileStr = etPhone.getText().toString();
				if (mobileStr == null || "".equals(mobileStr)
						|| !mobileStr.matches(splitMb)) {
					ToastUtil.toastMsg(getActivity(), "手机号码不正确");
					btSubmit.setEnabled(true);
				} else if ("300".equals(yzmState)) {
					ToastUtil.toastMsg(getActivity(), "账号余额不足");
					btSubmit.setEnabled(true);
				} else {
					// Only the empty literal is trimmed, so the code is checked as typed: "123456"
					// passes splitYZM, while "12345" or "123456 " does not.
					String yzm = etYZM.getText().toString() + "".trim();
					if (!yzm.matches(splitYZM)) {
						ToastUtil.toastMsg(getActivity(), "请输入6位验证码");
						btSubmit.setEnabled(true);
					} else if (isWork) {
						ToastUtil.toastMsg(getActivity(), "网络忙,稍后重试");
						btSubmit.setEnabled(true);
					} else {
						if (ld == null) {
							ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
							ld.setCanceledOnTouchOutside(false);
						}
						ld.show();
						if (yzDialog != null) {
							yzDialog.dismiss();
						}
						isWork = true;
						// payOff "5" matches neither "POS" nor "XJ", so hd3's success message
						// leaves the method name blank.
						payOff = "5";// 会员
						String murl = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OffLinePay&shop_duoduoId="
								+ shopId
								+ "&orderId="
								+ bean.ORDER_ID
								+ "&type="
								+ 5
								+ "&yzm=" + yzm + "&duoduoId=" + ddid + "&mobile=" + mobileStr;
						getOffPayUrl(murl);
						btSubmit.setEnabled(true);
					}
				}
			}
		});
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yzDialog != null) {
					yzDialog.dismiss();
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		yzDialog = builder.create();
		yzDialog.show();
		yzDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Verification code pattern: exactly six digits.
	 */
	String splitYZM = "^\\d{6}$";
	/**
	 * Balance check result: "" unknown or reset, "200" enough, "300" insufficient (this blocks
	 * submit) and "400" when the check itself failed.
	 */
	private String yzmState = "";

	/**
	 * Balance check: the phone is stored in tele for the code request, and on "0002" the chain
	 * continues to subPayInfo with isWork and the loading dialog still held. Any failure unlocks
	 * the phone field and the get-code link.
	 */
	private void getPayState(String mobile) {
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("shop_duoduoId", "268268");
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("orderId", bean.ORDER_ID);
		params.addQueryStringParameter("mobile", mobile);
		tele = mobile;

		NetUtils.postHttp(null, "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=isEnough", params, new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int code = msg.what;
				switch (code) {
					case 200:
						BaseList list = (BaseList) msg.obj;
						String state = list.STATE;
						if ("0002".equals(state)) {
							if (tvWarn != null) {
								tvWarn.setText("余额不足");
								tvWarn.setVisibility(View.GONE);
							}
							yzmState = "200";
							subPayInfo();
						} else {
							if (ld != null && ld.isShowing()) {
								ld.dismiss();
							}
							if (tvWarn != null) {
								tvWarn.setText("余额不足");
								tvWarn.setVisibility(View.VISIBLE);
							}
							tvAccept.setEnabled(true);
							isWork = false;
							etPhone.setEnabled(true);
							yzmState = "300";
						}
						break;
					case 400:
						if (ld != null && ld.isShowing()) {
							ld.dismiss();
						}
						ToastUtil.toastMsg(getActivity(), "网络异常");
						isWork = false;
						tvAccept.setEnabled(true);
						yzmState = "400";
						etPhone.setEnabled(true);
						break;

					case 500:
						if (ld != null && ld.isShowing()) {
							ld.dismiss();
						}
						ToastUtil.toastMsg(getActivity(), "数据异常");
						isWork = false;
						tvAccept.setEnabled(true);
						etPhone.setEnabled(true);
						yzmState = "400";
						break;
				}
			}
		}, BaseList.class);
	}

	/**
	 * Phone that passed the balance check; subPayInfo sends this rather than re-reading the field,
	 * which stays disabled meanwhile.
	 */
	private String tele;

	/**
	 * Requests the verification code for the checked phone; the reply goes to hd6, which starts
	 * the countdown.
	 */
	private void subPayInfo() {
		RequestParams params = new RequestParams("GBK");
		params.addQueryStringParameter("shop_duoduoId", "268268");
		params.addQueryStringParameter("duoduoId", ddid);
		params.addQueryStringParameter("orderId", bean.ORDER_ID);
		params.addQueryStringParameter("mobile", tele);

		NetUtils.postHttp(null,"http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=getVerCode", params, hd6, BaseList.class);
	}

	/**
	 * On "0002", starts a 60-second countdown with one-second ticks, and the phone stays locked
	 * until it finishes. Failures re-enable the link and the phone field, and isWork is cleared in
	 * every case.
	 */
	private Handler hd6 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			switch (code) {
				case 200:
					BaseList list = (BaseList) msg.obj;
					String state = list.STATE;
					if (ld != null && ld.isShowing()) {
						ld.dismiss();
					}
					if ("0002".equals(state)) {
						mTiemTimeCount = new TimeCount(60000, 1000);
						mTiemTimeCount.start();
					} else {
						ToastUtil.toastMsg(getActivity(), "获取失败");
						tvAccept.setEnabled(true);
						etPhone.setEnabled(true);
					}
					break;
				case 400:
					if (ld != null && ld.isShowing()) {
						ld.dismiss();
					}
					ToastUtil.toastMsg(getActivity(), "网络异常");
					tvAccept.setEnabled(true);
					etPhone.setEnabled(true);
					break;

				case 500:
					if (ld != null && ld.isShowing()) {
						ld.dismiss();
					}
					ToastUtil.toastMsg(getActivity(), "数据异常");
					tvAccept.setEnabled(true);
					etPhone.setEnabled(true);
					break;
			}
			isWork = false;
		}
	};

	private TimeCount mTiemTimeCount;

	/**
	 * Countdown for the get-code link: each tick shows the remaining whole seconds and blocks
	 * clicks, and onFinish restores the resend text and unlocks the phone field.
	 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			if (tvAccept != null) {
				tvAccept.setText("重新发送");
				tvAccept.setClickable(true);
				etPhone.setEnabled(true);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (tvAccept != null) {
				tvAccept.setClickable(false);
				// Integer division drops the fraction, so 59,987 ms remaining shows "59秒".
				tvAccept.setText(millisUntilFinished / 1000 + "秒");
			}
		}
	}
}
