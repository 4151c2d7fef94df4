/*
 * Loads one restaurant order's dish lines from the server and lets staff act on them: mark dishes
 * as served, return them, correct quantities, send print requests, enter a verification code, and
 * open the bill screen once every line is resolved. The order comes from a FoodRoomBean delivered
 * over the Otto bus, and onCreateView reads it once to set shopId and orderId. Every load goes
 * through getOrderData into the handler, which rebuilds adapter.data and the header texts. Every
 * line change goes through crud into hd1, which replaces the list and calls updata to refresh the
 * header. The adapter's sparseArray (selected lines keyed by list index) and allSize (count of
 * state "0" lines) drive the "select all" checkbox, and typeFlag carries the print mode between
 * the load handlers, the print button and hdPrint.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.domain.BaseBean;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.FoodOrderBean;
import com.dd369.doying.domain.FoodOrderList;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.manger.BsjCollectionManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Bus;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Also a Runnable: the submit button starts a worker thread on this fragment, and run() posts its
 * verdict to the hd handler on the UI thread.
 */
public class FoodOderListFragment1 extends Fragment implements
		OnScrollListener, Runnable {
	@ViewInject(R.id.bsj_food_cart_order_list)
	private ListView list;
	/**
	 * Holds the displayed order lines in data, the expanded row index in position, and the ticked
	 * lines in sparseArray keyed by their index in data.
	 */
	SelectAdapter adapter;
	@ViewInject(R.id.food_list_order_code)
	private TextView food_list_cart_code;
	@ViewInject(R.id.food_list_order_price)
	private TextView food_list_cart_price;
	@ViewInject(R.id.food_list_order_finish)
	private TextView food_list_order_finish;
	@ViewInject(R.id.food_list_order_subprice)
	private TextView food_list_order_subprice;
	@ViewInject(R.id.food_list_order_user_info)
	private TextView food_list_order_user_info;
	private LayoutInflater inflater;

	@ViewInject(R.id.food_order_notice_dir)
	private TextView food_cart_notice;
	@ViewInject(R.id.food_order_submit)
	private Button food_cart_submit;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;
	@ViewInject(R.id.food_print)
	private Button food_print;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.food_order_key_yanzheng)
	private Button food_order_key;
	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar bsj_food_kaitai_loading;
	EditText food_online_key;
	Button food_online_button;
	private Context context;
	private AVLoadingIndicatorView proView;
	private TextView proText;
	/** 应该取的总数 */
	private int totalNum = 0; // 总记录数

	/**
	 * Paging counters: after each successful load curNum becomes pageNum * curPage and curPage
	 * advances, so the first load gives curNum 1000 and curPage 2; onScrollStateChanged compares
	 * curNum with totalNum.
	 */
	private int curPage = 1;// 当前第几页
	private int pageNum = 1000;// 一屏取的数量
	private int curNum = 0;// 当前取得数量
	private View foot;
	private String state = "0";

	/**
	 * Set to true just before a load starts and to false in every branch of handler, so a scroll
	 * to the bottom does not start a second load while one is pending.
	 */
	boolean connState = true;
	private SQLiteDatabase db;
	private AlertDialog dialogKey;
	private BsjCollectionManger cm = null;
	private View mFragmentView;
	/**
	 * Overwritten with "" and then with the bean's SHOP_DUODUO_ID when the view is first built, so
	 * requests only carry this value before that point.
	 */
	private String shopId = "268268";
	/**
	 * Replaced by ORDER_ID from any load or update response that has a non-empty one; used by the
	 * return and quantity dialogs and by printing.
	 */
	private String orderId = "";
	private String ddid = "123456";
	/**
	 * Kept equal to the latest non-empty ORDER_ID from the server; the collapsed row's "划菜" button
	 * sends this id rather than the line's own ORDER_ID.
	 */
	private String orderIdtemp = "";
	// 判断是否能退菜 11和10不能
	private String zixuan = "";
	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;// 刷新
	/**
	 * Set to "11" only while a single row is being unticked, so noticeAll unticks the select-all
	 * box without clearing the other selected lines; noticeAll resets it to "" each time.
	 */
	private String flag = "";
	/**
	 * Parsed from OFFLINE_PRICE on each load; -1 when the server value is missing or not a number.
	 */
	private float offAllPrice = -1.0f;

	public static FoodOderListFragment1 newInstance() {
		FoodOderListFragment1 fragment = new FoodOderListFragment1();
		return fragment;
	}

	/**
	 * Registers with the Otto bus here so onBeanChanged and onDataChanged can receive events
	 * before the view exists; onDestroy unregisters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (instance == null) {
			instance = BusProvider.getInstance();
		}
		instance.register(this);

	}

	/**
	 * The inflated view is cached in mFragmentView, so all setup below runs only the first time;
	 * later calls return the same view, which onDestroyView detaches from its old parent first.
	 */
	@Override
	public View onCreateView(LayoutInflater inflate,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflate.inflate(
					R.layout.food_bsj_cart_order_list_fragment, container,
					false);
			ViewUtils.inject(this, mFragmentView);
			// MODE is read once per view build; values "11" and "10" hide printing and disable the
			// quantity and return actions throughout this class.
			zixuan = Utils.getValue(getActivity(), "MODE");
			// Without a bean both shopId and orderId stay empty, and the first load is sent with
			// empty parameters.
			shopId = "";
			if (bean != null) {
				orderId = bean.ORDER_ID;
				shopId = bean.SHOP_DUODUO_ID;
			}

			// Hidden until the load handler decides from the mode and the list contents whether
			// printing is offered.
			food_print.setVisibility(View.GONE);

			// Must run before getOrderData, because the handler writes into the adapter and footer
			// created here.
			initViews();
			if (Utils.ischeckConnection(getActivity())) {
				cord_err_page.setVisibility(View.GONE);
				bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
				// No local data is shown before this response; the handler hides the loading
				// spinner whatever the result code.
				getOrderData();
			} else {
				cord_err_page.setVisibility(View.VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);

			}

			initData();

			// 提交
			food_cart_submit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The button stays disabled until hd handles the worker thread's result; with
					// no lines it is re-enabled at once.
					food_cart_submit.setEnabled(false);
					if (adapter.data != null && adapter.data.size() > 0) {
						new Thread(FoodOderListFragment1.this).start();
					} else {
						ToastUtil.toastMsg(context, "没有订单");
						food_cart_submit.setEnabled(true);
					}
				}
			});

			// 点击打印
			food_print.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if ("11".equals(zixuan) || "10".equals(zixuan)) {
						food_print.setVisibility(View.GONE);
						ToastUtil.toastMsg(getActivity(), "自点不可以打单");

					} else {
						food_print.setVisibility(View.VISIBLE);
						// typeFlag is "1" or "2" from the last response's IS_PRINT, or "2" after a
						// successful print; dlPrint uses it for the dialog title and printSend
						// sends it.
						if ("1".equals(typeFlag)) {
							dlPrint(typeFlag);
						} else if ("2".equals(typeFlag)) {
							dlPrint(typeFlag);
						}

					}
				}
			});

			// 弹出二次验证
			food_order_key.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is only shown here and the verification request runs later, so
					// the button is re-enabled immediately.
					food_order_key.setEnabled(false);

					dialog();
					food_order_key.setEnabled(true);
				}
			});

			// 全部选中
			food_order_all_checkBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// allSize is the count of state "0" lines. When the box is ticked
							// because single selections already reached allSize (see setCheckBox),
							// nothing more is done; otherwise allAdd selects every state "0" line.
							if (isChecked) {// 选中
								if (adapter != null && adapter.data != null
										&& adapter.data.size() > 0) {
									// 判断是否存在这样的数据

									if (allSize > 0) {

										int size = adapter.sparseArray.size();
										if (size >= allSize) {

										} else {

											allAdd();
										}

									} else {
										ToastUtil.toastMsg(getActivity(),
												"没有需要划的菜");
										food_order_all_checkBox
												.setChecked(false);
									}

								} else {
									ToastUtil.toastMsg(getActivity(), "没有需要划的菜");
									food_order_all_checkBox.setChecked(false);
								}

							} else {// 取消选中

								// Unticking by hand (flag "") makes noticeAll clear every
								// selection. When a single row was unticked, flag is "11" and
								// noticeAll only keeps the box unticked, so the remaining
								// selections survive.
								if (adapter != null
										&& adapter.sparseArray != null
										&& adapter.sparseArray.size() > 0) {

									noticeAll(flag);
								}
								food_order_all_checkBox.setEnabled(true);

							}

						}
					});

			// 去划菜

			food_order_all_go.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabled to block double taps; hcDialogs re-enables it as soon as the
					// confirm dialog opens, and hd1 re-enables it after a batch request finishes.
					food_order_all_go.setEnabled(false);
					if (adapter != null && adapter.sparseArray != null
							&& adapter.sparseArray.size() > 0) {

						hcDialogs();
					} else {
						food_order_all_go.setEnabled(true);

						ToastUtil.toastMsg(getActivity(), "还没有选择");
					}
				}
			});

			// isResume is cleared so that a DataChangedEvent received before the first display
			// does not trigger a second load in onResume.
			isFirst = false;
			isResume = false;

		}

		return mFragmentView;
	}

	private View titleView;
	private View footView;

	/**
	 * Configures pull-to-refresh and the list; a pull calls setRefreshFun, which cancels any
	 * running load and reloads the order.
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

		// 刷新
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {

				setRefreshFun();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Refreshing is only allowed when the list content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});

		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);

		if (foot != null) {
			foot.setVisibility(View.GONE);

		}
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		adapter = new SelectAdapter(new ArrayList<FoodOrderBean>());
		list.addFooterView(foot);
		list.setAdapter(adapter);
		//点击展开
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a row toggles its action panel; returned lines ("-1" or "-2") never
				// expand. temp remembers the expanded index so a second tap on the same row
				// collapses it (setSelectItem(-1)).
				FoodOrderBean bean = adapter.data.get(position);
				String state = bean.STATE;
				if("-1".equals(state)||"-2".equals(state)){
					return ;
				}
				if (temp == position) {
					adapter.setSelectItem(-1);
					adapter.notifyDataSetChanged();
					temp = -1;
				} else {
					adapter.setSelectItem(position);
					adapter.notifyDataSetChanged();
					temp = position;
				}
			
			}
		});

	}
	/**
	 * Index of the expanded row, or -1 when none is; kept in step with adapter.position.
	 */
	private int temp=-1;
	/**
	 * Resets the paging counters before a full reload, so the next response starts again from page
	 * 1.
	 */
	private void pageInit() {
		totalNum = 0;

		curPage = 1;
		curNum = 0;
	}

	/**
	 * Hides the footer but puts it back into spinner mode, undoing the "no more data" text shown
	 * by onScrollStateChanged.
	 */
	private void stateOne() {

		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	@ViewInject(R.id.food_order_all_checkBox)
	private CheckBox food_order_all_checkBox;
	@ViewInject(R.id.food_order_all_go)
	private Button food_order_all_go;

	/**
	 * Detaching the cached view lets onCreateView return it again later; a view that still has a
	 * parent cannot be added to a new container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mFragmentView != null) {
			((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
		}
	}

	private boolean isVisibale = false;
	private boolean isFirst = true;
	/**
	 * Set by onDataChanged and consumed by onResume, which then reloads the order once.
	 */
	private boolean isResume = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

	}

	@Override
	public void onResume() {

		super.onResume();
		if (isResume) {
			isResume = false;

			setRefreshFun();
		}
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	/**
	 * Unregisters from the bus and closes a loading dialog left open by a pending request.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance != null) {
			instance.unregister(this);
		}
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}

	/**
	 * Kept so setRefreshFun can cancel a load that is still running before it starts a new one.
	 */
	private HttpHandler<String> htpH;

	/**
	 * GET request for the order's room and lines using shopId and orderId; NetUtils parses the
	 * reply as FoodOrderList and posts it to handler.
	 */
	private void getOrderData() {
		String url = "http://www.food-order.example/mobile/new/foodorder_mobile.jsp?action=getRoomMsg&shop_duoduoId="
				+ shopId + "&orderId=" + orderId;

		htpH = NetUtils.getHttp(null, url, handler, FoodOrderList.class);

	}

	/**
	 * 展示订单数据
	 */
	private Handler handler = new Handler() {

		// msg.what is the result code posted by NetUtils (200, 400 or 500). Every branch ends by
		// clearing connState and closing the pull-to-refresh header, so a failed load also stops
		// the refresh animation.
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:

				FoodOrderList foList = (FoodOrderList) msg.obj;
				String state = foList.STATE;
				String s = foList.MESSAGE;
				// Only STATE "0002" replaces the list and header; any other state keeps the old
				// list and shows "还没有订单".
				if ("0002".equals(state)) {
					adapter.data.clear();
					totalNum = foList.TOTALNUM;

					// 订单号 订单状态需要改变
					String orderID = foList.ORDER_ID;
					// An empty ORDER_ID in the reply keeps the current orderId, so a later reload
					// still asks for the same order.
					if (orderID != null && !"".equals(orderID)) {
						orderIdtemp = orderID;
						orderId = orderID;
					}

					ArrayList<FoodOrderBean> listBean = foList.root;
					String allPrice = foList.TOTAL_PRICE;//订单总金额
					String onPrice = foList.ONLINE_PRICE;
					String offPrice = foList.OFFLINE_PRICE;
					String mark = foList.MARK;//整单备注
					String name = foList.CUS_NAME;
					String tele = foList.CUS_MOBILE;

					String is_print = foList.IS_PRINT;

					// 自点或者已结账不能打印

					if ("11".equals(zixuan) || "10".equals(zixuan)) {
						food_print.setVisibility(View.GONE);

					} else {
						if (listBean != null && listBean.size() > 0) {

							food_print.setVisibility(View.VISIBLE);

						} else {
							food_print.setVisibility(View.GONE);

						}

					}

					// IS_PRINT "0" selects a full-order print (typeFlag "1"); any other value,
					// including null, selects an add-on print (typeFlag "2").
					if ("0".equals(is_print)) {
						food_print.setText("全单打印");
						typeFlag = "1";
					} else {
						food_print.setText("追单打印");
						typeFlag = "2";
					}
					// Positions in the new list may differ from the old one, so selections and the
					// select-all box are reset before the data is swapped.
					allSize = 0;
					food_order_all_checkBox.setChecked(false);// 取消
					adapter.sparseArray.clear();

					try {
						offAllPrice = Float.valueOf(offPrice);
					} catch (Exception e) {
						offAllPrice = -1;
					}
					Spanned htlText = Html
							.fromHtml("<font color='#ff999999'>" + "账单号: "
									+ "</font>" + "<font color='red'>" + orderId
									+ "</font>");

					Spanned htlText1 = Html
							.fromHtml("<font color='#ff999999'>" + "总价: "
									+ "</font>" + "<font color='red'> ￥"
									+ allPrice + "</font>");
					Spanned htlText2 = Html
							.fromHtml("<font color='#ff999999'>" + "已缴额: "
									+ "</font>" + "<font color='red'> ￥"
									+ onPrice + "</font>");
					Spanned htlText3 = Html
							.fromHtml("<font color='#ff999999'>" + "应缴额: "
									+ "</font>" + "<font color='red'> ￥"
									+ offPrice + "</font>");

					// With name "A" and tele "138" the card line reads "A(138)"; without a name it
					// shows the phone number alone.
					String mobileStr = tele;
					if (name != null && !"".equals(name)) {
						mobileStr = name + "(" + tele + ")";
					}

					Spanned htlText4 = Html.fromHtml("<font color='#ff999999'>"
							+ "开卡信息: " + "</font>"
							+ "<font color='red'> " + mobileStr + "</font>");

					food_list_cart_code.setText(htlText);
					food_list_cart_price.setText(htlText1);
					food_list_order_finish.setText(htlText2);
					food_list_order_subprice.setText(htlText3);
					food_list_order_user_info.setText(htlText4);

					// A leading ';' is dropped from the whole-order note, so ";少辣" is shown as
					// "少辣".
					if (mark != null && !"".equals(mark)) {
						String markStr = mark;
						if (mark.startsWith(";")) {
							markStr = mark.substring(1);
						}
						food_cart_notice.setText(markStr);
					} else {
						food_cart_notice.setText("整单无备注");
					}

					adapter.data.addAll(foList.root);

					adapter.notifyDataSetChanged();

					// With pageNum 1000 and curPage 1, curNum becomes 1000 and curPage 2 after
					// this load.
					curNum = pageNum * curPage;
					curPage++;

					// getAllSize posts its count through hd3, so allSize only changes after this
					// message has been handled.
					getAllSize();
				} else {
					ToastUtil.toastMsg(context, "还没有订单");
				}

				connState = false;

                mPtrFrame.refreshComplete();
				break;
			case 400:
				ToastUtil.toastMsg(context, "网络异常");

				connState = false;

                mPtrFrame.refreshComplete();

				break;
			case 500:
				ToastUtil.toastMsg(context, "数据异常");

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
	 * "1" or "2" from the radio group in the return dialog; noDialog presets "2" and the submit
	 * button refuses an empty value.
	 */
	private String rgTag = "";

	/**
	 * 处理划菜消息
	 */
	private Handler hd1 = new Handler() {
		// Handles the reply to crud. The loading dialog and the batch button are reset before the
		// result code is checked, so they recover on every outcome.
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;

			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			food_order_all_go.setEnabled(true);

			switch (code) {
			case 200:
				// 刷新成功
				FoodOrderList list = (FoodOrderList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					// The adapter now uses the reply's list object itself; selections and the
					// all-box are cleared because indices may have shifted, and updata refreshes
					// the header totals.
					adapter.data = list.root;
					adapter.notifyDataSetChanged();
					allSize = 0;
					food_order_all_checkBox.setChecked(false);// 取消
					adapter.sparseArray.clear();
					getAllSize();
					updata(list);
					ToastUtil.toastMsg(context, "提交成功");
				} else if ("0004".equals(state)) {
					ToastUtil.toastMsg(context, "订单错误");
				} else if ("0005".equals(state)) {
					ToastUtil.toastMsg(context, "商品ID有错误");
				} else if ("0006".equals(state)) {
					ToastUtil.toastMsg(context, "线上购买的菜不能退");
				} else {
					ToastUtil.toastMsg(context, "系统错误");
				}
				break;

			case 400:
				ToastUtil.toastMsg(context, "网络异常");

				break;
			case 500:
				ToastUtil.toastMsg(context, "数据异常，重试");
				break;
			}

		}

	};

	class ViewHolder {
		TextView name;
		TextView price;
		TextView sum;
		TextView state;
		TextView yesState;
		TextView stateNo;
		TextView stateCheck;
		ImageView img;
		LinearLayout liner;
		CheckBox box;

	}

	/**
	 * Adapter for order lines. position is the expanded row (-1 for none); sparseArray maps a data
	 * index to the ticked line.
	 */
	class SelectAdapter extends BaseAdapter<FoodOrderBean> {

		public SelectAdapter(List<FoodOrderBean> data) {
			super(data);
		}

		public int position = -1;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_food_order_diancai, parent, false);
				
				holder.name = (TextView) convertView
						.findViewById(R.id.food_item_cart_shop_name);
				holder.price = (TextView) convertView
						.findViewById(R.id.food_item_cart_shop_price);
				holder.sum = (TextView) convertView
						.findViewById(R.id.food_item_order_count);
				holder.state = (TextView) convertView
						.findViewById(R.id.food_item_order_state);
				holder.yesState = (TextView) convertView
						.findViewById(R.id.food_item_order_ok);
				holder.stateCheck = (TextView) convertView
						.findViewById(R.id.food_item_order_check);
				holder.stateNo = (TextView) convertView
						.findViewById(R.id.food_item_order_no);
				holder.img = (ImageView) convertView
						.findViewById(R.id.orderArr);
				holder.liner = (LinearLayout) convertView
						.findViewById(R.id.food_state_show);
				holder.box = (CheckBox) convertView
						.findViewById(R.id.food_order_checkBox);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the expanded row shows the up arrow and its action panel; every other row is
			// collapsed when it is rebound.
			if (this.position == position) {
				holder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_arr_up_gray));
				holder.liner.setVisibility(View.VISIBLE);

			} else {
				holder.img.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_arr_down_gray));
				holder.liner.setVisibility(View.GONE);

			}

			final FoodOrderBean bean = data.get(position);
			String name = bean.NAME;
			String price = bean.PRICE;
			final String num = bean.AMOUNT;
			String state = bean.STATE;// -1退菜 -2退菜成功 0正常
			final String pid = bean.PRODUCT_ID;
			final String oid = bean.ORDER_ID;
			final String soRowid = bean.SO_ROWID;
			final String line = bean.ISLINE;
			holder.price.setText("￥ " + price);
			holder.sum.setText(num + "");

			// Returned lines are struck through and all their actions disabled; the name text gets
			// the "(网)" prefix when ISLINE is "1".
			if ("-1".equals(state) || "-2".equals(state)) {
				holder.box.setEnabled(false);
				// 删除线
				holder.name.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				if ("1".equals(line)) {
					holder.name.setText("(网)" + name);
				} else {
					holder.name.setText(name);
				}
				holder.state.setEnabled(false);

				holder.state.setText("已退");
				holder.yesState.setEnabled(false);

				holder.stateCheck.setEnabled(false);
				holder.stateNo.setEnabled(false);

			} else if ("3".equals(state)) {
				holder.box.setEnabled(false);
				holder.name.setTextColor(Color.RED);
				holder.name.getPaint().setFlags(0);

				if ("1".equals(line)) {
					holder.name.setText("(网)" + name);
				} else {
					holder.name.setText(name);
				}
				holder.state.setEnabled(false);

				holder.state.setText("已划");
				holder.yesState.setEnabled(false);
				holder.stateCheck.setEnabled(false);
				holder.stateNo.setEnabled(false);

			} else {
				// 重新启用
				holder.name.setTextColor(Color.BLACK);
				// Rebound views may carry a strike-through or disabled controls from another
				// state, so both are reset here.
				holder.name.getPaint().setFlags(0);
				holder.box.setEnabled(true);
				holder.state.setEnabled(true);

				if ("1".equals(line)) {
					holder.name.setText("(网)" + name);
				} else {
					holder.name.setText(name);
				}

				holder.state.setText("划菜");
				holder.yesState.setText("划菜");

				holder.state.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The line is sent as "PRODUCT_ID_SO_ROWID_AMOUNT", for example "p1_r9_2",
						// and hcDialog posts it with state "3".
						String msg = pid + "_" + soRowid + "_" + num;

						hcDialog(orderIdtemp, msg, "3", soRowid);

					}
				});

				holder.yesState.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String msg = pid + "_" + soRowid + "_" + num;

						hcDialog(oid, msg, "3", soRowid);

					}
				});

				// 判断可否退菜 自选不能退
				if ("11".equals(zixuan) || "10".equals(zixuan)) {
					holder.stateCheck.setEnabled(false);
					holder.stateNo.setEnabled(false);

				} else {
					// 能退
					holder.stateCheck.setEnabled(true);

					// Quantity correction calls crud with state "0", which also sends the old
					// amount as oldAmount.
					holder.stateCheck
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {

									checkDialog(orderId, pid, "0", num,
											soRowid);
								}
							});

					// 线上购买的菜不能退
					if ("1".equals(line)) {
						// This line is still in the enabled-row branch, so returning is only
						// refused for lines with ISLINE "1".
						holder.stateNo.setEnabled(false);

					} else {

						holder.stateNo.setEnabled(true);

						holder.stateNo.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {

								noDialog(orderId, pid, "-2", num, soRowid);
							}
						});

					}

				}

			}

			// 单项选中状态
			holder.box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {

					if (isChecked) {
						// Adds the line only if it is not yet selected, then setCheckBox ticks the
						// all-box once the selection count reaches allSize.
						FoodOrderBean bean2 = sparseArray.get(position);
						if (bean2 == null) {
							sparseArray.put(position, bean);
							setCheckBox();
						}
					} else {
						FoodOrderBean bean2 = sparseArray.get(position);
						// Setting flag to "11" first makes noticeAll only untick the all-box,
						// which fires its listener with flag still "11", so the other selections
						// are kept.
						if (bean2 != null) {
							sparseArray.remove(position);
							// 判断是全选 取消
							flag = "11";

							noticeAll(flag);
						}

					}

				}
			});

			// The checkbox is rebuilt from sparseArray on each bind, because the recycled view may
			// show another row's tick.
			FoodOrderBean commInfo = sparseArray.get(position);
			if (commInfo == null) {
				holder.box.setChecked(false);
			} else {
				holder.box.setChecked(true);
			}

			return convertView;
		}

		public void setSelectItem(int i) {
			this.position = i;
		}

		public int getPosition() {
			return position;
		}

		/**
		 * Keys are indices into data, so every path that replaces data also clears this map.
		 */
		private SparseArray<FoodOrderBean> sparseArray = new SparseArray<FoodOrderBean>();

		/**
		 * Empties the selection, or creates an empty map when none is set.
		 */
		public void cleanSelectData() {

			if (sparseArray != null) {
				sparseArray.clear();
			} else {
				sparseArray = new SparseArray<FoodOrderBean>();
			}
		}

		public SparseArray<FoodOrderBean> getSparseArray() {
			return sparseArray;
		}

		public void setSparseArray(
				SparseArray<FoodOrderBean> sparseArray) {
			this.sparseArray = sparseArray;
		}
	}

	/**
	 * Handles the verification reply: STATE "0002" resets paging, reloads the order and closes the
	 * key dialog; any other state shows the server's MESSAGE.
	 */
	private Handler hk = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (ld != null) {
				ld.dismiss();
			}
			int code = msg.what;
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:

				FoodOrderList foList = (FoodOrderList) msg.obj;
				String state = foList.STATE;
				String mess = foList.MESSAGE;
				if ("0002".equals(state)) {
					ToastUtil.toastMsg(context, "验证成功,开始更新数据");
					connState = true;
					pageInit();
					stateOne();
					getOrderData();

					if (dialogKey != null && dialogKey.isShowing()) {
						dialogKey.dismiss();

					}

				} else {
					ToastUtil.toastMsg(context, mess);
				}

				break;
			case 400:
				ToastUtil.toastMsg(context, "网络异常");

				break;
			case 500:
				ToastUtil.toastMsg(context, "数据异常");

				break;

			}
		}

	};

	/**
	 * Stores the room/order bean; onCreateView reads it only when the view is first built, while
	 * keySubmit, hd and hd4 read it each time they run.
	 */
	@Subscribe
	public void onBeanChanged(BeanChangedEvent event) {
		bean = event.bean;
	}

	private FoodRoomBean bean;

	/**
	 * When scrolling stops on the last row, the footer shows a spinner and a load starts if curNum
	 * < totalNum and none is running; otherwise it shows the end-of-list text. With totalNum 1200
	 * and curNum 1000 a load starts; with totalNum 800 and curNum 1000 the end text appears.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (curNum < totalNum) {

					foot.setVisibility(View.VISIBLE);

					if (!connState) {
						connState = true;

						getOrderData();

					}

				} else if (curNum >= totalNum && curNum > 0) {

					foot.setVisibility(View.VISIBLE);
					proView.setVisibility(View.GONE);
					proText.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// 退菜

	private ListView listview;
	private TCadapter tcAdapter;
	private ListDialog listDialog;
	/**
	 * Return reasons shown in the return dialog; initData fills it with five fixed entries, in
	 * display order.
	 */
	private ArrayList<BaseBean> tuiData = new ArrayList<BaseBean>();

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

	/**
	 * Resets the reason selection to the first entry and fills the adapter. It depends on
	 * listview, titleView, footView and listDialog, which noDialog sets just before calling it.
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
	 * Sums the reason rows measured with no size limits (measure(0, 0)), then adds the title, the
	 * footer and the status bar top. For example, five 100px rows, a 80px title, a 200px footer
	 * and a 50px top give 830, which stays WRAP_CONTENT when MyApplication.height is 1920; at or
	 * above that height the dialog is capped at height minus twice the footer.
	 */
	public void refreshHeight() {

		int totalHeight = 0;
		ListAdapter listAdapter = listview.getAdapter();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// 标题栏
		Rect rectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		int th = titleView.getMeasuredHeight();
		int th1 = footView.getMeasuredHeight();
		int height = totalHeight + th1 + th + rectangle.top;

		WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();

		int h = MyApplication.height;
		// 这个类似屏幕高
		if (height <= h && height != h) {
			p.height = LayoutParams.WRAP_CONTENT;
		} else {
			p.height = h - th1 * 2;
		}

		listDialog.getWindow().setAttributes(p);
	}

	/*
	 * 退菜原因列表
	 */
	class TCadapter extends BaseAdapter<BaseBean> {

		public TCadapter(List<BaseBean> data) {
			super(data);
		}

		/**
		 * Index of the chosen reason; it starts at 0, so one reason is always marked.
		 */
		public int position = 0;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodlert h = null;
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
			// The radio button mirrors position; taps in noDialog change position and refresh the
			// list.
			if (this.position == position) {
				h.butt.setChecked(true);
			} else {
				h.butt.setChecked(false);
			}

			return convertView;
		}

		public void setSelectItem(int i) {
			this.position = i;
		}

		public int getPosition() {
			return position;
		}

	}

	class ViewHodlert {
		TextView text;

		RadioButton butt;
	}

	/**
	 * 说明二次验证码
	 */
	private void dialog() {
		// Shows a bottom sheet with the verification-code field. The content view v is installed
		// through the window after show(), and its button posts the code through keySubmit. The
		// loading dialog is created on first use and reused.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_key_check, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		dialogKey = builder.create();
		dialogKey.setView(getActivity().getLayoutInflater().inflate(
				R.layout.dialog_food_key_check, null));
		dialogKey.show();

		food_online_key = (EditText) v.findViewById(R.id.food_online_key);
		food_online_button = (Button) v.findViewById(R.id.food_online_button);
		food_online_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				food_online_button.setEnabled(false);

				String key = food_online_key.getText().toString();
				// An empty code only shows a prompt; no request is sent.
				if (key != null && !"".equals(key)) {
					if (ld == null) {

						ld = new LoadingDialog(getActivity(),
								R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
					}
					ld.show();
					keySubmit(key);
				} else {
					ToastUtil.toastMsg(context, "请输入密码");
				}
				food_online_button.setEnabled(true);

			}
		});

		// The dialog fills the screen width, wraps its height and slides in from the bottom.
		Window win = dialogKey.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);

		win.setContentView(v);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.popUpAnimtation);

	}

	private void dialogkey() {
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
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.popUpAnimtation);

	}

	/**
	 * Shared loading dialog: some actions reuse it and others replace it with a new one; the reply
	 * handlers and onDestroy dismiss whichever instance it holds.
	 */
	private LoadingDialog ld;
	/**
	 * Refreshes only the header and print state after an update reply; the list itself is replaced
	 * in hd1. Unlike the load handler, print visibility here does not depend on the list being
	 * non-empty.
	 */
	private void updata(FoodOrderList foList) {
		curPage = 1;
		totalNum = foList.TOTALNUM;

		// 订单号 订单状态需要改变
		String oId = foList.ORDER_ID;
		if (oId != null && !"".equals(oId)) {
			orderIdtemp = oId;
			orderId = oId;
		}
		String allPrice = foList.TOTAL_PRICE;
		String onPrice = foList.ONLINE_PRICE;
		String offPrice = foList.OFFLINE_PRICE;
		String mark = foList.MARK+" "; // 整单备注
		String is_print = foList.IS_PRINT;

		// 自点或者已结账不能打印

		if ("11".equals(zixuan) || "10".equals(zixuan)) {

			food_print.setVisibility(View.GONE);
		} else {

			food_print.setVisibility(View.VISIBLE);

		}

		if ("0".equals(is_print)) {
			food_print.setText("全单打印");
			typeFlag = "1";
		} else {
			food_print.setText("追单打印");
			typeFlag = "2";
		}

		Spanned htlText = Html.fromHtml("<font color='#ff999999'>" + "账单号: "
				+ "</font>" + "<font color='red'>" + orderId + "</font>");

		Spanned htlText1 = Html.fromHtml("<font color='#ff999999'>" + "总价: "
				+ "</font>" + "<font color='red'> ￥" + allPrice + "</font>");
		Spanned htlText2 = Html.fromHtml("<font color='#ff999999'>" + "已缴额: "
				+ "</font>" + "<font color='red'> ￥" + onPrice + "</font>");
		Spanned htlText3 = Html.fromHtml("<font color='#ff999999'>" + "应缴额: "
				+ "</font>" + "<font color='red'> ￥" + offPrice + "</font>");

		food_list_cart_code.setText(htlText);
		food_list_cart_price.setText(htlText1);
		food_list_order_finish.setText(htlText2);
		food_list_order_subprice.setText(htlText3);

		if (mark != null && !"".equals(mark)) {
			String markStr = mark;
			if (mark.startsWith(";")) {
				markStr = mark.substring(1);
			}
			food_cart_notice.setText(markStr);
		} else {
			food_cart_notice.setText("整单无备注");
		}

	}

	/**
	 * 二次验证
	 * 
	 * @param yzm
	 */

	private void keySubmit(String yzm) {

		ddid = Utils.getdym(getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("duoduoId", ddid);
		params.addBodyParameter("orderId", bean.ORDER_ID);
		params.addBodyParameter("YZM", yzm);
		// 判断是否满足条件
		NetUtils.postHttp(null,
				"http://www.food-order.example/mobile/new/foodorder_mobile.jsp?action=YZM",
				params, hk, FoodOrderList.class);

	}

	/**
	 * 退菜 点击去划菜 状态置3 判断如果都是3 激活确认
	 * 
	 * 
	 */

	private Handler hd = new Handler() {

		// 200 means run() found every line returned or served, so the bill list opens with the
		// current bean; 400 asks staff to finish marking dishes. The submit button is re-enabled
		// either way.
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (200 == code) {

				FoodOrderBean bean = adapter.data.get(0);
				new FoodRoomBean();
				Intent itent = new Intent(getActivity(),
						FoodSystemBillListActivity.class);
				itent.putExtra("orderBean", FoodOderListFragment1.this.bean);
				startActivity(itent);

			} else if (400 == code) {
				ToastUtil.toastMsg(getActivity(), "请确认菜已划完");

			}

			food_cart_submit.setEnabled(true);
		};
	};

	@Override
	public void run() {
		Message msg = hd.obtainMessage();

		List<FoodOrderBean> data = adapter.data;
		if (data != null && data.size() > 0) {
			int size = data.size();
			int s = 200;
			for (int i = 0; i < size; i++) {
				FoodOrderBean foodOrderBean = data.get(i);
				String state = foodOrderBean.STATE;
				if ("-1".equals(state) || "-2".equals(state)
						|| "3".equals(state)) {

				} else {
					s = 400;
					break;
				}

			}
			msg.what = s;
			hd.sendMessage(msg);
		}

	}

	/**
	 * Handles allAdd's result: repaints the ticked rows, or unticks the all-box when no line had
	 * state "0".
	 */
	private Handler hd2 = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			int code = msg.what;

			if (200 == code) {

				// 添加全部
				int size = adapter.sparseArray.size();
				if (size > 0) {
					adapter.notifyDataSetChanged();

				} else {

					ToastUtil.toastMsg(getActivity(), "没有可划的菜");
					food_order_all_checkBox.setChecked(false);// 取消
				}

			}
		};

	};
	/**
	 * Stores the count of state "0" lines posted by getAllSize.
	 */
	private Handler hd3 = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			int code = msg.what;

			if (200 == code) {
				allSize = (Integer) msg.obj;

			}
		};

	};

	/**
	 * Count of lines still in state "0"; the all-box logic compares it with the selection size and
	 * treats 0 as nothing to select.
	 */
	private int allSize = 0;

	/**
	 * Replaces the selection with every state "0" line, keyed by its index in data, then lets hd2
	 * refresh the list or report that nothing could be selected.
	 */
	private void allAdd() {
		Message msg = hd2.obtainMessage();

		adapter.sparseArray.clear();

		if (adapter != null) {
			List<FoodOrderBean> data = adapter.data;
			int size = data.size();
			for (int i = 0; i < size; i++) {
				FoodOrderBean foodOrderBean = data.get(i);
				String state = foodOrderBean.STATE;
				if ("0".equals(state)) {

					adapter.sparseArray.put(i, foodOrderBean);
				}

			}
			msg.what = 200;
		}
		hd2.sendMessage(msg);
	}

	private int getSize() {
		List<FoodOrderBean> data = adapter.data;
		int size = data.size();
		int s = 0;
		for (int i = 0; i < size; i++) {
			FoodOrderBean foodOrderBean = data.get(i);
			String state = foodOrderBean.STATE;
			if ("0".equals(state)) {

				s++;
			}

		}
		return s;
	}

	/**
	 * Ticks the all-box once single selections cover every state "0" line; its listener then sees
	 * size >= allSize and changes nothing.
	 */
	private void setCheckBox() {
		int size = adapter.sparseArray.size();
		if (size >= allSize && allSize > 0) {
			food_order_all_checkBox.setChecked(true);
		}
	}

	/**
	 * Counts state "0" lines and posts the count to hd3 instead of setting allSize directly.
	 */
	private void getAllSize() {
		Message msg = hd3.obtainMessage();

		int s = 0;
		if (adapter != null) {
			List<FoodOrderBean> data = adapter.data;
			int size = data.size();
			for (int i = 0; i < size; i++) {
				FoodOrderBean foodOrderBean = data.get(i);
				String state = foodOrderBean.STATE;
				if ("0".equals(state)) {

					s++;
				}

			}
			msg.what = 200;
		}
		msg.obj = s;
		hd3.sendMessage(msg);
	}

	/**
	 * Confirm dialog for marking all selected lines. The button is re-enabled as the dialog opens
	 * so cancelling leaves it usable; confirming disables it again until hd1 answers.
	 */
	private void hcDialogs() {
		food_order_all_go.setEnabled(true);

		AlertCommDialog dialog = new AlertCommDialog(getActivity());
		dialog.setTitle("划菜提示");
		dialog.setContent("确定完成并已上桌得到客户确认,如果全划先确定是否存在退菜行为(如有先退菜)");
		dialog.setEventOk(new AlertCommDialog.OnclickOk() {

			@Override
			public void event() {
				food_order_all_go.setEnabled(false);
				ld = new LoadingDialog(getActivity(),
						R.layout.view_tips_loading2);
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				getMsg(hd4);

			}
		});
		dialog.show();
	}

	/**
	 * 获取划菜消息
	 * 
	 * @param handler
	 */
	private void getMsg(Handler handler) {

		Message msg = handler.obtainMessage();

		StringBuffer sb = new StringBuffer();
		int size = adapter.sparseArray.size();
		for (int i = 0; i < size; i++) {
			int key = adapter.sparseArray.keyAt(i);
			FoodOrderBean foodOrderBean = adapter.sparseArray.get(key);

			String proId = foodOrderBean.PRODUCT_ID;
			String soRowid = foodOrderBean.SO_ROWID;

			String sum = foodOrderBean.AMOUNT;

			sb.append(proId + "_" + soRowid + "_" + sum + ",");

		}
		msg.what = 200;
		msg.obj = sb.toString();

		handler.sendMessage(msg);
	}

	/**
	 * Sends the batch with state "3" for the bean's ORDER_ID. The "1" passed as count is not sent,
	 * since crud only adds oldAmount for state "0".
	 */
	private Handler hd4 = new Handler() {

		public void handleMessage(Message msg) {

			int code = msg.what;
			if (200 == code) {

				String mess = (String) msg.obj;
				crud(bean.ORDER_ID, mess, "3", "1", "");

			} else {
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
					ToastUtil.toastMsg(getActivity(), "没有可划的菜");
				}

				food_order_all_go.setEnabled(true);
			}
		};
	};

	/**
	 * 划单个菜
	 */
	private void hcDialog(final String orderId, final String msg,
			final String state, final String soRowid) {
		AlertCommDialog dialog = new AlertCommDialog(getActivity());
		dialog.setTitle("划菜提示");
		dialog.setContent("确定完成并已上桌得到客户确认");
		dialog.setEventOk(new AlertCommDialog.OnclickOk() {

			@Override
			public void event() {
				ld = new LoadingDialog(getActivity(),
						R.layout.view_tips_loading2);
				ld.setCanceledOnTouchOutside(false);
				ld.show();
				crud(orderId, msg, state, "", soRowid);
			}
		});
		dialog.show();
	}

	/**
	 * 去退菜
	 */
	private void noDialog(final String orderId, final String proId,
			final String state, final String count, final String soRowid) {

		ListDialog.Builder builder = new ListDialog.Builder(getActivity());
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_dialog, null);

		listview = (ListView) dialogView.findViewById(R.id.buildings_listview);
		titleView = dialogView.findViewById(R.id.title_view_text);
		footView = dialogView.findViewById(R.id.include_dialog_tuicai_item);
		final EditText evText = (EditText) dialogView
				.findViewById(R.id.food_tuicai_count);
		RadioGroup rgroup = (RadioGroup) dialogView
				.findViewById(R.id.foodtuicaigroup);
		final RadioButton rbone = (RadioButton) dialogView
				.findViewById(R.id.foodtuicairight);
		final RadioButton rbtwo = (RadioButton) dialogView
				.findViewById(R.id.foodtuicaino);
		final Button btsub = (Button) dialogView
				.findViewById(R.id.dialog_button_ok);
		final Button btno = (Button) dialogView
				.findViewById(R.id.dialog_button_no);

		// 初始化
		evText.setText(count);
		// rbtwo is checked before the group listener is attached, so the listener does not run
		// here and rgTag is set to "2" directly.
		rgTag = "";
		rbtwo.setChecked(true);
		rgTag = "2";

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
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tcAdapter.setSelectItem(position);
				tcAdapter.notifyDataSetChanged();

			}
		});

		btsub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				btsub.setEnabled(false);

				int i = tcAdapter.getPosition();
				BaseBean bean = tcAdapter.data.get(i);
				String numStr = evText.getText().toString();
				float f = -1;
				try {
					f = Float.valueOf(numStr);
				} catch (Exception e) {
					// 输入无法解析按错误数量处理
				}
				float c = Float.valueOf(count);
				// The entered amount must be above 0 and no more than the ordered amount: with
				// count "3", "2" is accepted while "0", "4" or unparsable text (f stays -1) are
				// rejected.
				if (f <= 0 || f > c) {

					ToastUtil.toastMsg(context, "数量输入错误");
					btsub.setEnabled(true);

				} else if (rgTag == null || "".equals(rgTag)) {
					ToastUtil.toastMsg(context, "请选择是否消耗原料");
					btsub.setEnabled(true);

					return;
				} else {

					ld = new LoadingDialog(getActivity(),
							R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
					ld.show();
					// The entered text, not the parsed float, goes into the message, so "2" is
					// sent as "p1_r9_2".
					crud(orderId, proId + "_" + soRowid + "_" + numStr, "-1",
							"", soRowid);

					if (listDialog != null && listDialog.isShowing()) {
						listDialog.disMiss();

					}
				}

			}
		});

		btno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listDialog != null && listDialog.isShowing()) {
					listDialog.disMiss();

				}

			}
		});

		// The dialog is created and shown before initBuilds, because refreshHeight changes the
		// attributes of listDialog's window.
		listDialog = builder.listDialog(dialogView);

		listDialog.show();

		initBuilds();
	}

	/**
	 * 仅仅改变数量
	 * 
	 * @param orderId
	 * @param proId
	 * @param state
	 * @param count
	 * @param soRowid
	 */
	private void checkDialog(final String orderId, final String proId,
			final String state, final String count, final String soRowid) {

		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_num_check, null);
		final TextView text = (TextView) dialogView
				.findViewById(R.id.dialog_first_two);
		final EditText edit = (EditText) dialogView
				.findViewById(R.id.dialog_two_two);

		text.setText(count);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("校正");
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 数量修改

				String sum = edit.getText().toString();

				float s = -1;
				try {
					s = Float.valueOf(sum);
				} catch (Exception e) {

				}

				// Only a positive number is accepted; text that does not parse leaves s at -1 and
				// is rejected.
				if (s <= 0) {
					ToastUtil.toastMsg(context, "输入数量有误");
				} else {

					dialog.dismiss();
					ld = new LoadingDialog(getActivity(),
							R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
					ld.show();
					// The parsed float is sent, so entering "2" produces the message "p1_r9_2.0".
					crud(orderId, proId + "_" + soRowid + "_" + s, state, count,
							soRowid);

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

	/**
	 * 提交订单修改（划菜、退菜、改数量）
	 * 
	 * @param orderId
	 *            账单号
	 * @param msg
	 *            提交的附加消息
	 * @param state
	 *            状态 3 是划
	 * @param count
	 *            原数量，改数量时提交
	 * @param soRowid
	 *            点菜行ID
	 */

	private void crud(String orderId, String msg, String state, String count,
			String soRowid) {

		String zix = Utils.getValue(getActivity(), "MODE");
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("msg", msg);
		params.addBodyParameter("state", state);
		// 改变数量
		if("0".equals(state)){
			params.addBodyParameter("oldAmount", count);
		}

		if ("11".equals(zix) || "10".equals(zix)) {

			params.addBodyParameter("oper_type", "1");

		} else {
			params.addBodyParameter("oper_type", "0");

		}
		NetUtils.postHttp(null,
				"http://www.food-order.example/mobile/new/foodorder_mobile.jsp?action=UpdateOrder_New",
				params, hd1, FoodOrderList.class);
	}

	/**
	 * Otto bus, taken from BusProvider in onCreate and unregistered in onDestroy.
	 */
	private Bus instance;

	/**
	 * With flag "11" only the all-box is unticked; any other flag clears all selections and
	 * repaints the list. flag is reset to "" in both cases.
	 */
	private void noticeAll(String flag) {

		if ("11".equals(flag)) {
			food_order_all_checkBox.setChecked(false);

		} else {
			adapter.sparseArray.clear();

			adapter.notifyDataSetChanged();
		}
		this.flag = "";
	}

	/**
	 * Online: cancels a load that has not yet reached FAILURE, SUCCESS or CANCELLED, resets paging
	 * and the footer, then reloads. Offline: shows a toast and closes the refresh header, since no
	 * handler will do it.
	 */
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getActivity())) {
			if (htpH != null && htpH.getState() != State.FAILURE
					&& htpH.getState() != State.SUCCESS
					&& htpH.getState() != State.CANCELLED) {

				htpH.cancel();

			}

			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);

			connState = true;
			pageInit();
			stateOne();
			getOrderData();
		} else {

			ToastUtil.toastMsg(context, "网络异常");

			closePtrClassicFrameLayout();

			bsj_food_kaitai_loading.setVisibility(View.GONE);

		}
	}

	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	/**
	 * Latches isResume: a true event stays pending until onResume consumes it, and a later false
	 * event does not clear it.
	 */
	@Subscribe
	public void onDataChanged(DataChangedEvent event) {
		if (!isResume) {
			isResume = event.flag;
		}

	}

	/**
	 * Posts the print request with the current typeFlag; the reply is parsed as BaseList and
	 * handled by hdPrint.
	 */
	private void printSend() {

		ddid = Utils.getdym(getActivity());
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("duoduoId", ddid);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("type", typeFlag);
		NetUtils.postHttp(null,
				"http://www.food-order.example/mobile/new/foodorder_mobile.jsp?action=ReqPrint",
				params, hdPrint, BaseList.class);
	}

	/**
	 * "1" asks for a full-order print and "2" for an add-on print.
	 */
	private String typeFlag = "1";

	/**
	 * After STATE "0002" later prints become add-on prints ("2") and the order is reloaded; other
	 * states show "没有全单可打" or "没有追单可打" depending on typeFlag. The print button is re-enabled for
	 * every result code.
	 */
	private Handler hdPrint = new Handler() {

		public void handleMessage(Message msg) {

			int code = msg.what;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			switch (code) {
			case 200:

				BaseList list = (BaseList) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				if ("0002".equals(state)) {
					typeFlag = "2";

					food_print.setText("追单打印");

					ToastUtil.toastMsg(context, "打印提交成功");

					setRefreshFun();
				} else {
					String msg1 = "";
					if ("1".equals(typeFlag)) {
						msg1 = "全";

					} else if ("2".equals(typeFlag)) {
						msg1 = "追";

					}
					ToastUtil.toastMsg(context, "没有" + msg1 + "单可打");
				}

				break;
			case 400:
				ToastUtil.toastMsg(context, "网络异常");

				break;
			case 500:
				ToastUtil.toastMsg(context, "数据异常");

				break;

			}
			food_print.setEnabled(true);
		}

	};

	/**
	 * 打印提示
	 * 
	 * @param type
	 */
	private void dlPrint(final String type) {

		String printStr = "打印提示";
		if ("1".equals(type)) {
			printStr = "全单" + printStr;

		} else if ("2".equals(type)) {
			printStr = "追单" + printStr;
		}

		AlertCommDialog dialog = new AlertCommDialog(getActivity());
		dialog.setTitle(printStr);
		dialog.setContent("确认发送打印指示吗?");
		dialog.setEventOk(new AlertCommDialog.OnclickOk() {

			@Override
			public void event() {
				food_print.setEnabled(false);
				if (ld == null) {
					ld = new LoadingDialog(getActivity(),
							R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);

				}
				ld.show();
				printSend();
			}
		});
		dialog.show();
	}
}
