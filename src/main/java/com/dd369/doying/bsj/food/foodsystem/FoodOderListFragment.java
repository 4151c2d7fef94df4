/*
 * Shows one table order's dish lines and bill totals, and lets staff act on those lines. The
 * available actions are crossing dishes off, correcting a quantity, returning a dish,
 * batch-crossing selected rows, requesting a print, verifying a key and settling the bill. The
 * order comes from the getRoomMsg request into handler, which fills the header texts and
 * adapter.data. Each row action posts UpdateOrder_New through crud, and hd1 replaces the list and
 * header from the reply. The row selection lives in adapter.sparseArray, keyed by list position,
 * and the master checkbox compares it with allSize, the count of state "0" rows. The room bean
 * arrives through the Otto bus in onBeanChanged and must be set before onCreateView reads
 * ORDER_ID, SHOP_DUODUO_ID and ROOM_CODE.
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
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.bsj.food.foodsystem.util.DataUtil;
import com.dd369.doying.domain.BaseBean;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.FoodOrderBean;
import com.dd369.doying.domain.FoodOrderList;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.manger.BsjCollectionManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.ui.pop.ShowTextPop;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.squareup.otto.Bus;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements Runnable so that run() can scan every row's STATE on a worker thread when the settle
 * button is pressed; the result comes back through hd.
 */
public class FoodOderListFragment extends Fragment implements
		AbsListView.OnScrollListener, Runnable {
	@ViewInject(R.id.food_order_all_go)
	private Button food_order_all_go;
	@ViewInject(R.id.food_order_all_checkBox)
	private CheckBox food_order_all_checkBox;
	@ViewInject(R.id.food_order_submit)
	private Button food_cart_submit;
	@ViewInject(R.id.food_order_notice_dir)
	private TextView food_cart_notice;
	@ViewInject(R.id.food_list_order_code)
	private TextView food_list_cart_code;
	@ViewInject(R.id.food_list_order_price)
	private TextView food_list_cart_price;
	@ViewInject(R.id.food_order_key_yanzheng)
	private Button food_order_key;
	@ViewInject(R.id.food_list_order_finish)
	private TextView food_list_order_finish;
	@ViewInject(R.id.food_list_order_subprice)
	private TextView food_list_order_subprice;
	@ViewInject(R.id.food_list_order_fujia)
	private TextView food_list_order_fujia;
	@ViewInject(R.id.food_list_order_youhuimon)
	private TextView food_list_order_youhuimon;
	@ViewInject(R.id.food_list_order_servicemon)
	private TextView food_list_order_servicemon;
	@ViewInject(R.id.food_list_order_tuangou)
	private TextView food_list_order_tuangou;
	@ViewInject(R.id.food_list_order_user_info)
	private TextView food_list_order_user_info;
	@ViewInject(R.id.food_print)
	private Button food_print;
	@ViewInject(R.id.iv_loading)
	private ProgressBar iv_loading;

	/**
	 * Copied from the room bean; null, "", "000" and the text "null" are all treated as having no
	 * room, and in that case the print button is hidden.
	 */
	private String roomCode;
	/**
	 * Shared loading dialog. hcDialog, checkDialog, noDialog and hcDialogs replace it with a new
	 * instance, while the key, print and settle flows create it only when it is null; response
	 * handlers and onDestroy dismiss whichever instance is current.
	 */
	private LoadingDialog ld;
	/**
	 * Cached root view, so onCreateView inflates and wires the layout only once for this fragment
	 * instance.
	 */
	private View mFragmentView;
	/**
	 * The pending order-load request, which setRefreshFun cancels when it is not already in
	 * FAILURE, SUCCESS or CANCELLED.
	 */
	private HttpHandler<String> htpH;
	SelectAdapter adapter;
	private LayoutInflater inflater;
	private View foot;
	private TextView proText;
	private AVLoadingIndicatorView proView;
	@ViewInject(R.id.bsj_food_cart_order_list)
	private ListView list;
	/**
	 * Paging counters: totalNum comes from the server's TOTALNUM, and after each load curNum
	 * becomes pageNum * curPage, so with pageNum 1000 the first load sets curNum to 1000 and
	 * curPage to 2.
	 */
	private int totalNum = 0;
	private int curPage = 1;
	private int pageNum = 1000;
	private int curNum = 0;
	private Context context;
	private String state = "0";
	/**
	 * True while an order load is expected; onScrollStateChanged starts a new load only when it is
	 * false, and every branch of handler sets it back to false.
	 */
	boolean connState = true;
	private BsjCollectionManger cm = null;
	/**
	 * onCreateView overwrites this to "" and then to the bean's SHOP_DUODUO_ID when a bean is
	 * present.
	 */
	private String shopId = "268268";
	/**
	 * Both orderId and orderIdtemp take the server's ORDER_ID whenever it is non-empty; orderId
	 * also starts from the bean, and orderIdtemp is used only by the per-row cross button.
	 */
	private String orderId = "";
	/**
	 * Replaced by Utils.getdym before each key or print request.
	 */
	private String ddid = "123456";
	private String orderIdtemp = "";
	private AlertDialog dialog1;
	private Button comm_alert_ok1;
	private Button comm_alert_cancel1;
	private TextView comm_alert_title_text1;
	private ClearEditText cet_content1;
	/**
	 * The customer mobile from the last load; it pre-fills the settle dialog only when it matches
	 * the mobile pattern.
	 */
	private String mtelephone = "";
	/**
	 * Set to "10" in onCreateView; that value selects print mode 2 and disables each row's correct
	 * and return buttons.
	 */
	private String zixuan = "";
	/**
	 * "11" tells noticeAll that a single row was unchecked, so the master box is cleared without
	 * dropping the other selected rows.
	 */
	private String flag = "";
	/**
	 * OFFLINE_PRICE as a string, parsed by the settle button to choose between the crossed-check
	 * and the payment dialog.
	 */
	private String mAllPrice = "";
	private boolean isVisibale = false;
	private boolean isFirst = true;
	/**
	 * Set by a DataChangedEvent and used once by onResume to trigger a reload.
	 */
	private boolean isResume = false;
	/**
	 * Guards the payment request: set before subOnLine and cleared in both of its callbacks, so a
	 * second tap while the request runs only shows a busy toast.
	 */
	private boolean isWork = false;

	/**
	 * Room and order bean delivered by onBeanChanged; keySubmit, hd4 and subOnLine dereference it,
	 * so it must be set before those run.
	 */
	private FoodRoomBean bean;
	/**
	 * Position of the expanded row, or -1 when none is expanded; the item click handler compares
	 * it to toggle.
	 */
	private int temp = -1;
	/**
	 * OFFLINE_PRICE parsed as a float, or -1 when parsing fails.
	 */
	private float offAllPrice = -1;
	private SQLiteDatabase db;
	private AlertDialog dialogKey;
	Button food_online_button;
	EditText food_online_key;
	private TCadapter tcAdapter;
	private ListView listview;
	private View footView;
	private ListDialog listDialog;
	private View titleView;
	@ViewInject(R.id.rotate_header_grid_view_bsj_food)
	private PtrClassicFrameLayout mPtrFrame;
	@ViewInject(R.id.top_back)
	private ImageButton top_back;
	@ViewInject(R.id.top_text_center)
	private TextView top_text_center;
	@ViewInject(R.id.mycode_load)
	private LinearLayout mycode_load;
	@ViewInject(R.id.cord_err_page)
	private FrameLayout cord_err_page;
	@ViewInject(R.id.bsj_food_kaitai_loading)
	private ProgressBar bsj_food_kaitai_loading;

	/**
	 * Otto bus, registered in onCreate and unregistered in onDestroy.
	 */
	private Bus instance;

	/**
	 * Takes no arguments; the room bean arrives later through onBeanChanged.
	 */
	public static FoodOderListFragment newInstance() {
		FoodOderListFragment fragment = new FoodOderListFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration here, paired with unregister in onDestroy, keeps both subscriptions active
		// for the fragment's whole lifetime, including while its view is destroyed.
		super.onCreate(savedInstanceState);
		context = getActivity();
		if (instance == null) {
			instance = BusProvider.getInstance();
		}
		instance.register(this);// 一定要注册
	}

	@Override
	public View onCreateView(LayoutInflater inflate,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Only the first call builds the view; later calls return the cached one, which
		// onDestroyView has already detached from its old parent.
		if (mFragmentView == null) {
			mFragmentView = inflate.inflate(
					R.layout.food_bsj_cart_order_list_fragment, container,
					false);
			ViewUtils.inject(this, mFragmentView);

			// Fixed here, so every check of zixuan against "10" or "11" in this class takes the
			// true branch afterwards.
			zixuan = "10";
			shopId = "";
			// Without a bean, shopId and orderId stay "" and the first load is sent with empty
			// ids.
			if (bean != null) {
				orderId = bean.ORDER_ID;
				shopId = bean.SHOP_DUODUO_ID;
				roomCode = bean.ROOM_CODE;
			}
			food_print.setVisibility(View.GONE);

			initViews();
			if (roomCode == null || "".equals(roomCode)
					|| "000".equals(roomCode) || "null".equals(roomCode)) {
				food_print.setVisibility(View.GONE);
			}
			// The load starts only when a connection exists; otherwise the error page is shown and
			// the user must pull to refresh later.
			if (Utils.ischeckConnection(getActivity())) {
				cord_err_page.setVisibility(View.GONE);
				bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
				getOrderData();
			} else {
				cord_err_page.setVisibility(View.VISIBLE);
				mycode_load.setVisibility(View.VISIBLE);
				iv_loading.setVisibility(View.GONE);
			}
			// Fills the return-reason list used by noDialog.
			initData();
			food_cart_submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled first to block double taps; each early exit enables it again, and
					// on the thread path hd enables it after the check.
					food_cart_submit.setEnabled(false);
					if (adapter.data != null && adapter.data.size() > 0) {
						if (isWork) {
							ToastUtil.toastMsg(getActivity(), "网络忙");
							food_cart_submit.setEnabled(true);
						} else {
							try {
								// For example, "12.5" starts the crossed-check thread and "0"
								// opens the payment dialog directly; null or non-numeric text
								// throws and shows the data-error toast.
								if (Double.valueOf(mAllPrice) > 0) {
									new Thread(FoodOderListFragment.this)
											.start();
								} else {
									subDialog("订单结账确认");
									food_cart_submit.setEnabled(true);
								}
							} catch (Exception e) {
								ToastUtil.toastMsg(getActivity(), "数据异常");
								food_cart_submit.setEnabled(true);
							}
						}
					} else {
						ToastUtil.toastMsg(context, "没有订单");
						food_cart_submit.setEnabled(true);
					}
				}
			});

			food_print.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both branches do the same thing: typeFlag comes from IS_PRINT ("1" full
					// order, "2" follow-up), and mode is 2 whenever zixuan is "10" or "11", which
					// picks the longer warning text in dlPrint.
					if ("1".equals(typeFlag)) {// 全单
						int mode = 1;
						if ("11".equals(zixuan) || "10".equals(zixuan)) {
							mode = 2;
						}
						dlPrint(typeFlag, mode);
					} else if ("2".equals(typeFlag)) {// 追单
						int mode = 1;
						if ("11".equals(zixuan) || "10".equals(zixuan)) {
							mode = 2;
						}
						dlPrint(typeFlag, mode);
					}
				}
			});

			food_order_key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					food_order_key.setEnabled(false);
					// dialog() returns as soon as the key dialog is shown, so re-enabling right
					// after it only guards against double taps during setup.
					dialog();
					food_order_key.setEnabled(true);
				}
			});

			// Checking the master box fills the selection on the main thread, and hd2 redraws
			// the list. Unchecking runs noticeAll, which either clears everything or keeps the
			// rows, depending on flag.
			food_order_all_checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (adapter != null && adapter.data != null
										&& adapter.data.size() > 0) {
									if (allSize > 0) {
										if (adapter.sparseArray.size() < allSize) {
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
							} else {
								if (adapter != null
										&& adapter.sparseArray != null
										&& adapter.sparseArray.size() > 0) {
									noticeAll(flag);
								}
								food_order_all_checkBox.setEnabled(true);
							}
						}
					});

			food_order_all_go.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					food_order_all_go.setEnabled(false);
					// Batch crossing needs at least one selected row; the confirmation dialog
					// handles the rest.
					if (adapter != null && adapter.sparseArray != null
							&& adapter.sparseArray.size() > 0) {
						hcDialogs();
					} else {
						food_order_all_go.setEnabled(true);
						ToastUtil.toastMsg(getActivity(), "还没有选择");
					}
				}
			});

			// Cleared so that onResume right after creation does not start a second load.
			isFirst = false;
			isResume = false;
		}
		return mFragmentView;
	}

	/**
	 * The pull-to-refresh frame calls setRefreshFun; with setPullToRefresh(false) the refresh
	 * starts on release rather than while pulling.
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
		// The footer view carries the load-more spinner and the end text; it starts hidden and is
		// toggled by stateOne and onScrollStateChanged.
		foot = inflater.inflate(R.layout.listview_footer, null);
		proView = (AVLoadingIndicatorView) foot
				.findViewById(R.id.listview_footer_progressbar);
		proText = (TextView) foot.findViewById(R.id.listview_footer_text);
		if (foot != null) {
			foot.setVisibility(View.GONE);
		}
		// The adapter starts empty; handler fills it after the first load.
		adapter = new SelectAdapter(new ArrayList<FoodOrderBean>());
		list.addFooterView(foot);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returned rows (STATE "-1" or "-2") and PRODUCT_TYPE1 "9995" rows cannot be
				// expanded.
				FoodOrderBean bean = adapter.data.get(position);
				String state = bean.STATE;
				String pro_typ1 = bean.PRODUCT_TYPE1;
				if (("-1".equals(state)) || ("-2".equals(state))
						|| ("9995".equals(pro_typ1))) {
					return;
				}

				// Tapping the expanded row again collapses it; tapping another row moves the
				// expansion there, so at most one row is expanded.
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
	 * Resets paging before a full reload, so the next load's curNum is computed from page 1.
	 */
	private void pageInit() {
		totalNum = 0;
		curPage = 1;
		curNum = 0;
	}

	// 状态提示
	private void stateOne() {
		// Hides the footer but leaves the spinner, not the end text, ready for the next time it is
		// shown.
		if (foot != null) {
			foot.setVisibility(View.GONE);
			proView.setVisibility(View.VISIBLE);
			proText.setVisibility(View.GONE);
		}
	}

	// 反注册Handler，避免Handler内存泄漏
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached view is removed from its parent so that the next onCreateView can return it
		// and attach it to a new container.
		if (mFragmentView != null) {
			((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
		}
		// Drops messages already queued on each handler, so none is handled against the detached
		// view.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		if (hd1 != null)
			hd1.removeCallbacksAndMessages(null);
		if (hk != null)
			hk.removeCallbacksAndMessages(null);
		if (hd2 != null)
			hd2.removeCallbacksAndMessages(null);
		if (hd3 != null)
			hd3.removeCallbacksAndMessages(null);
		if (hd4 != null)
			hd4.removeCallbacksAndMessages(null);
		if (hdPrint != null)
			hdPrint.removeCallbacksAndMessages(null);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads once per DataChangedEvent that set the flag, then clears it.
		if (isResume) {
			isResume = false;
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
			instance.unregister(this);// 记得反注册
		}
		// Dismissing here keeps a loading dialog from outliving the fragment.
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}

	private void getOrderData() {
		// GET request with the shop and order ids in the query; the reply is parsed into
		// FoodOrderList and delivered to handler.
		String url = "https://www.foodorder.example/mobile/new/foodorder_mobile.jsp?action=getRoomMsg&shop_duoduoId="
				+ shopId + "&orderId=" + orderId;
		htpH = NetUtils.getHttp(null, url, handler, FoodOrderList.class);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Applies an order load: code 200 with STATE "0002" replaces the rows and header, and
			// every code hides the spinners, clears connState and closes the refresh header.
			String message = "";
			int code = msg.what;
			FoodOrderList foList;
			String state = "";
			String s = "";
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				foList = (FoodOrderList) msg.obj;
				state = foList.STATE;
				s = foList.MESSAGE;
				if ("0002".equals(state)) {
					// The list is cleared before the new rows are added, so each load replaces the
					// rows instead of appending to them.
					adapter.data.clear();
					totalNum = foList.TOTALNUM;
					String orderID = foList.ORDER_ID;
					// The server's ORDER_ID wins only when non-empty; otherwise the id from the
					// bean stays.
					if (orderID != null && !"".equals(orderID)) {
						orderIdtemp = orderID;
						orderId = orderID;
					}
					ArrayList<FoodOrderBean> listBean = foList.root;

					String allPrice = foList.TOTAL_PRICE;
					String onPrice = foList.ONLINE_PRICE;
					String offPrice = foList.OFFLINE_PRICE;
					String mark = foList.MARK;
					String name = foList.CUS_NAME;
					String tele = foList.CUS_MOBILE;
					String is_print = foList.IS_PRINT;
					String roomn = foList.ROOM_NAME;
					String service_charge = foList.SERVICE_CHARGE;
					String youhui = foList.DISCOUNT;
					String fujiafei = foList.EXTRA_CHARGE;
					String tuangou = foList.TUANGOU;
					mtelephone = tele;
					mAllPrice = offPrice;
					if (listBean != null && listBean.size() > 0) {

						if (roomCode == null || "".equals(roomCode)
								|| "000".equals(roomCode)
								|| "null".equals(roomCode)) {
							food_print.setVisibility(View.GONE);

						}

					} else {
						food_print.setVisibility(View.GONE);
					}

					// IS_PRINT "0" means the next print is a full-order print, typeFlag "1"; any
					// other value, null included, gives a follow-up print, typeFlag "2".
					if ("0".equals(is_print)) {
						food_print.setText("全单打印");
						typeFlag = "1";
					} else {
						food_print.setText("追单打印");
						typeFlag = "2";
					}

					// allSize is zeroed until getAllSize's message arrives. Unchecking the master
					// box runs its listener; flag is "" at this point, so noticeAll clears any old
					// selection before the explicit clear below.
					allSize = 0;
					food_order_all_checkBox.setChecked(false);
					adapter.sparseArray.clear();

					try {
						// A null or non-numeric OFFLINE_PRICE throws, and the catch keeps -1.
						offAllPrice = Float.valueOf(offPrice);
					} catch (Exception e) {
						offAllPrice = -1;
					}

					Spanned htlText = Html
							.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>"
									+ orderId + "</font>");
					Spanned htlText1 = Html
							.fromHtml("<font color='#ff999999'>总价: </font><font color='red'> ￥"
									+ allPrice + "</font>");
					Spanned htlText2 = Html
							.fromHtml("<font color='#ff999999'>已缴额: </font><font color='red'> ￥"
									+ onPrice + "</font>");
					Spanned htlText3 = Html
							.fromHtml("<font color='#ff999999'>应缴额: </font><font color='red'> ￥"
									+ offPrice + "</font>");

					String mobileStr = "";
					// With name "A", mobile "T" and room "R" this gives "A(T)(R)"; without a name
					// it gives "T(R)".
					if (name != null && !"".equals(name)) {
						mobileStr = name + "(" + tele + ")" + "(" + roomn + ")";
					} else {
						mobileStr = tele + "(" + roomn + ")";
					}

					Spanned htlText4 = Html
							.fromHtml("<font color='#ff999999'>开卡信息: </font><font color='red'> "
									+ mobileStr + "</font>");
					Spanned htlTextservice_charge = Html
							.fromHtml("<font color='#ff999999'>服务费: </font><font color='red'> ￥"
									+ service_charge + "</font>");
					Spanned htlTextyouhui = Html
							.fromHtml("<font color='#ff999999'>优惠: </font><font color='red'> ￥"
									+ youhui + "</font>");
					Spanned htlTextfuwu = Html
							.fromHtml("<font color='#ff999999'>附加费: </font><font color='red'> ￥"
									+ fujiafei + "</font>");
					Spanned htlTexttuangou = Html
							.fromHtml("<font color='#ff999999'>团购: </font><font color='red'> ￥"
									+ tuangou + "</font>");

					food_list_cart_code.setText(htlText);
					food_list_cart_price.setText(htlText1);
					food_list_order_finish.setText(htlText2);
					food_list_order_subprice.setText(htlText3);
					food_list_order_user_info.setText(htlText4);
					food_list_order_servicemon.setText(htlTextservice_charge);// 服务费
					food_list_order_youhuimon.setText(htlTextyouhui);// 优惠
					food_list_order_fujia.setText(htlTextfuwu);// 附加费
					food_list_order_tuangou.setText(htlTexttuangou);// 团购

					if (mark != null && !"".equals(mark)) {
						String markStr = mark;
						// Only one leading semicolon is removed: ";;x" is shown as ";x".
						if (mark.startsWith(";")) {
							markStr = mark.substring(1);
						}
						food_cart_notice.setText(markStr);
					} else {
						food_cart_notice.setText("整单无备注");
					}

					ArrayList<FoodOrderBean> root = foList.root;
					// The rows displayed are DataUtil.dataTran's result built from root, not root
					// itself.
					adapter.data.addAll(DataUtil.dataTran(foList.root));
					adapter.notifyDataSetChanged();
					
					// Example: curPage 1 gives curNum 1000 and then curPage 2;
					// onScrollStateChanged compares curNum with totalNum.
					curNum = pageNum * curPage;

					curPage++;
					// allSize is filled asynchronously through hd3, after this message has been
					// handled.
					getAllSize();

				} else {
					ToastUtil.toastMsg(context, "还没有订单");
				}

				bsj_food_kaitai_loading.setVisibility(View.GONE);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 500:
				message = "数据异常";
				ToastUtil.toastMsg(context, message);
				connState = false;
				mPtrFrame.refreshComplete();
				break;
			case 400:
				message = "网络异常";
				ToastUtil.toastMsg(context, message);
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

	// 划单
	private String rgTag = "";

	private Handler hd1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Applies a cross, correct or return reply: on STATE "0002" it replaces the rows,
			// resets selection and recomputes the header; other states map to specific toasts.
			int code = msg.what;
			String message = "";
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			food_order_all_go.setEnabled(true);
			switch (code) {
			case 200:
				FoodOrderList list = (FoodOrderList) msg.obj;
				String state = list.STATE;
				if ("0002".equals(state)) {
					if (adapter != null) {
						// The expanded row is cleared because the list positions may now point at
						// different dishes.
						adapter.setSelectItem(-1);// 清除之前所有选择行为
						temp = -1;
					}
					// 成功后重新刷新界面
					adapter.data = DataUtil.dataTran(list.root);
					adapter.notifyDataSetChanged();

					allSize = 0;
					food_order_all_checkBox.setChecked(false);
					adapter.sparseArray.clear();
					getAllSize();
					// The reply carries the same totals as a load, so the header is refreshed
					// without a new request.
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
				message = "网络异常";
				ToastUtil.toastMsg(context, message);
				break;
			case 500:
				message = "数据异常，重试";
				ToastUtil.toastMsg(context, message);
				break;
			}
		};
	};

	// 退菜原因
	private ArrayList<BaseBean> tuiData = new ArrayList<BaseBean>();

	private Handler hk = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Handles the key check reply; on STATE "0002" it resets paging and reloads the order,
			// and on any other state it shows the server's MESSAGE.
			int code = msg.what;
			String message = "";
			if (ld != null) {
				ld.dismiss();
			}
			foot.setVisibility(View.GONE);
			bsj_food_kaitai_loading.setVisibility(View.GONE);
			switch (code) {
			case 200:
				FoodOrderList list = (FoodOrderList) msg.obj;
				String state = list.STATE;
				String mess = list.MESSAGE;
				if ("0002".equals(state)) {
					ToastUtil.toastMsg(context, "验证成功,开始更新数据");

					// Paging and the footer are reset so the reload starts from page one.
					pageInit();// 分页重置
					stateOne();// 重新开始菜单初始化

					connState = true;
					
					getOrderData();
					// The key dialog stays open on failure so the key can be entered again.
					if (dialogKey != null && dialogKey.isShowing()) {
						dialogKey.dismiss();
					}
				} else {
					ToastUtil.toastMsg(context, mess);
				}
				break;
			case 400:
				message = "网络异常";
				ToastUtil.toastMsg(context, message);
				break;
			case 500:
				message = "数据异常";
				ToastUtil.toastMsg(context, message);
				break;
			}
		};
	};

	/**
	 * List adapter for order rows. position is the expanded row, and sparseArray maps list
	 * positions to the selected beans for batch crossing.
	 */
	class SelectAdapter extends BaseAdapter<FoodOrderBean> {
		private ShowTextPop ttpop;
		public int position = -1;

		private SparseArray<FoodOrderBean> sparseArray = new SparseArray<FoodOrderBean>();

		public SelectAdapter(List<FoodOrderBean> data) {
			super(data);
			// One popup per adapter, reused to list a package's component dishes.
			ttpop = new ShowTextPop(getActivity(), "");
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Standard holder pattern: views are looked up once per inflated row and then reused
			// from the tag.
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
				holder.img = (ImageView) convertView
						.findViewById(R.id.orderArr);
				holder.liner = (LinearLayout) convertView
						.findViewById(R.id.food_state_show);
				holder.tv_bsj_order_mark = (TextView) convertView
						.findViewById(R.id.tv_bsj_order_mark);
				holder.yesState = (TextView) convertView
						.findViewById(R.id.food_item_order_ok);
				holder.stateCheck = (TextView) convertView
						.findViewById(R.id.food_item_order_check);
				holder.stateNo = (TextView) convertView
						.findViewById(R.id.food_item_order_no);
				holder.box = (CheckBox) convertView
						.findViewById(R.id.food_order_checkBox);
				holder.bjs_food_rel = (RelativeLayout) convertView
						.findViewById(R.id.bjs_food_rel);
				holder.tv_give = (TextView) convertView
						.findViewById(R.id.tv_shop_give);
				holder.tv_dazhe = (TextView) convertView
						.findViewById(R.id.food_item_order_dazhe);
				holder.tv_dzdir = (TextView) convertView
						.findViewById(R.id.tv_shop_give_dz);
				holder.tv_shop_jq = (TextView) convertView
						.findViewById(R.id.tv_shop_jq);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the expanded row shows the action bar and the up arrow; every other row gets
			// the collapsed look, which matters because row views are recycled.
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
			String state = bean.STATE;
			final String pid = bean.PRODUCT_ID;
			final String oid = bean.ORDER_ID;
			final String pro_type = bean.PRO_TYPE;
			String s = bean.PRODUCT_TYPE1;
			String is_free = bean.IS_FREE;
			String attach_name = bean.ATTACH_NAME;
			String unit = bean.UNIT;
			String dz = bean.DISCOUNT;
			String iswait = bean.IS_WAIT;
			String is_tuangou = bean.IS_TUANGOU;
			String s1 = bean.NEED_WEIGHT;
			String pro_attr = bean.PRO_ATTR;
			if (pro_attr == null) {
				pro_attr = "";
			}
			// IS_WAIT "1" rows show the waiting tag, and below they cannot be selected or crossed.
			if ("1".equals(iswait)) {
				holder.tv_shop_jq.setVisibility(View.VISIBLE);
				holder.tv_shop_jq.setText("叫起");
			} else {
				holder.tv_shop_jq.setVisibility(View.GONE);
				holder.tv_shop_jq.setText("");
			}
			final String soRowid = bean.SO_ROWID;
			String jd = bean.IS_CUSTOM;
			String line = bean.ISLINE;
			String mark_order = bean.MARK;
			if (mark_order != null && !"".equals(mark_order.trim())) {
				holder.tv_bsj_order_mark.setText(mark_order);
			} else {
				holder.tv_bsj_order_mark.setText("无备注");
			}
			try {
				// DISCOUNT is a percentage: 100 means full price and is hidden, 85 is shown as 8.5
				// followed by the discount mark, and 0, negative or non-numeric values hide the
				// tag.
				double dzd = Double.valueOf(dz);
				if (dzd == 100) {// 100表示不打折
					holder.tv_dzdir.setVisibility(View.GONE);
					holder.tv_dzdir.setText("");
				} else if (dzd > 0) {
					holder.tv_dzdir.setVisibility(View.VISIBLE);
					dzd = dzd / 10;
					holder.tv_dzdir.setText(dzd + "折");
				} else {
					holder.tv_dzdir.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.tv_dzdir.setVisibility(View.GONE);
			}

			holder.name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Only PRO_TYPE "2" rows with a non-empty tcList open the popup; components
					// ["A","B","C"] become "A,B,C".
					if ("2".equals(pro_type)) {
						ArrayList<FoodOrderBean> tlist = bean.tcList;
						if (tlist != null && tlist.size() > 0) {
							final int size = tlist.size();
							StringBuilder sb = new StringBuilder();
							for (int i = 0; i < size; i++) {
								FoodOrderBean tcb = tlist.get(i);
								String name = tcb.NAME;
								sb.append(name);
								if (i != size - 1) {
									sb.append(",");
								}
							}
							ttpop.setTextContent(sb.toString());
							int[] location = new int[2];
							view.getLocationOnScreen(location);
							// The popup is placed at the fixed x of MyApplication.PX50 and at the
							// tapped name's screen y.
							ttpop.showAtLocation(holder.bjs_food_rel,
									Gravity.NO_GRAVITY, MyApplication.PX50,
									location[1]);
						}
					}
				}
			});

			holder.price.setText("￥ " + price);
			holder.sum.setText("" + num);
			// Returned lines are struck through. setFlags replaces every
			// paint flag. The other branches reset the flags to 0 because row views are recycled.
			if ("-1".equals(state) || "-2".equals(state)) {
				// Returned rows cannot be selected, and all four action buttons are disabled.
				holder.box.setEnabled(false);
				holder.name.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				if ("1".equals(line)) {// 线上
					if ("2".equals(pro_type)) {
						holder.name.setText("(网 套餐)" + name + " " + unit);
					} else {
						holder.name.setText("(网) " + unit + " " + name + " "+ pro_attr);
					}
				} else if ("1".equals(jd)) {
					if ("2".equals(pro_type)) {
						holder.name.setText("(客 套餐)" + name + " " + unit);
					} else {
						holder.name.setText("(客)" + name + unit + " "+ pro_attr + " " + attach_name);
					}
				} else {
					if ("2".equals(pro_type)) {
						holder.name.setText("(套餐)" + name + unit);
					} else {
						holder.name.setText(name + unit + " " + pro_attr
								+ " " + attach_name);
					}

				}
				holder.state.setEnabled(false);
				holder.state.setText("已退");
				holder.yesState.setEnabled(false);
				holder.stateCheck.setEnabled(false);
				holder.stateNo.setEnabled(false);

			} else if ("3".equals(state)) {
				// State "3" rows are shown in red and, like returned rows, cannot be selected or
				// acted on.
				holder.box.setEnabled(false);// 复选框不可用
				holder.name.setTextColor(Color.RED);
				holder.name.getPaint().setFlags(0);
				if ("1".equals(line)) {// 线上
					if ("2".equals(pro_type)) {
						holder.name.setText("(网 套餐)" + name + unit);
					} else {
						holder.name.setText("(网)" + name + unit + " " + pro_attr + " " + attach_name);
					}
				} else if ("1".equals(jd)) {
					if ("2".equals(pro_type)) {
						holder.name.setText("(客 套餐)" + name);
					} else {
						holder.name.setText("(客)" + name + unit + " " + pro_attr + " " + attach_name);
					}
				} else {
					if ("2".equals(pro_type)) {
						holder.name.setText("(套餐)" + name + unit);
					} else {
						holder.name.setText(name + unit + " " + pro_attr + " "+ attach_name);
					}

				}
				holder.state.setEnabled(false);
				holder.state.setText("已划");// 显示
				holder.yesState.setEnabled(false);
				holder.stateCheck.setEnabled(false);
				holder.stateNo.setEnabled(false);
			} else {
				// Active rows: the text colour and paint flags are reset because this view may
				// have shown a returned or crossed row before.
				holder.name.setTextColor(Color.BLACK);
				holder.name.getPaint().setFlags(0);
				// A waiting row keeps its checkbox disabled, so allAdd and manual selection both
				// skip it.
				if ("1".equals(iswait)) {
					holder.box.setEnabled(false);// 复选框不可用
				} else {
					holder.box.setEnabled(true);
				}
				if ("1".equals(line)) {// 线上
					if ("2".equals(pro_type)) {
						holder.name.setText("(网 套餐)" + name);
					} else {
						holder.name.setText("(网)" + name + unit + " " + pro_attr + " " + attach_name);
					}
				} else if ("1".equals(jd)) {
					if ("2".equals(pro_type)) {
						holder.name.setText("(客 套餐)" + name + unit);
					} else {
						holder.name.setText("(客)" + name + unit + " "+ pro_attr + " " + attach_name);
					}
				} else {
					if ("2".equals(pro_type)) {
						holder.name.setText("(套餐)" + name + unit);
					} else {
						holder.name.setText(name + unit + pro_attr + " " + attach_name);
					}

				}
				if ("1".equals(iswait)) {
					holder.state.setEnabled(false);// 按钮的控制
					holder.yesState.setEnabled(false);
				} else {
					holder.state.setEnabled(true);// 按钮的控制
					holder.yesState.setEnabled(true);
					// Listeners are attached only in this non-waiting branch; a waiting row
					// instead has its buttons disabled.
					holder.state.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The msg is PRODUCT_ID_SO_ROWID_AMOUNT, for example "P_R_2" for two
							// portions, and it crosses the whole amount.
							String msg = pid + "_" + soRowid + "_" + num;
							hcDialog(orderIdtemp, msg, "3", soRowid);
						}
					});

					holder.yesState.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unlike the state button, which uses orderIdtemp, this one sends the
							// row's own ORDER_ID.
							String msg = pid + "_" + soRowid + "_" + num;
							hcDialog(oid, msg, "3", soRowid);
						}
					});
				}

				holder.state.setText("划菜");
				holder.yesState.setText("划菜");
				// With zixuan set to "10" in onCreateView, this branch disables the correct and
				// return buttons.
				if (("11".equals(zixuan)) || ("10".equals(zixuan))) {
					holder.stateCheck.setEnabled(false);
					holder.stateNo.setEnabled(false);
				} else {
					holder.stateCheck.setEnabled(true);
					// Rows with ISLINE "1" may be corrected but not returned.
					if ("1".equals(line)) {// 线上
						holder.stateNo.setEnabled(false);
					} else {
						holder.stateNo.setEnabled(true);
						holder.stateCheck
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										checkDialog(orderId, pid, "0", num,
												soRowid);
									}
								});
						holder.stateNo
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										noDialog(orderId, pid, "-2", num,
												soRowid);
									}
								});
					}

				}
			}
			// A row that is both free and group-buy shows both tags, joined with a space.
			if (("1".equals(is_free)) || ("1".equals(is_tuangou))) {
				String temp = "";
				if ("1".equals(is_free)) {
					temp = "赠";
				}
				if ("1".equals(is_tuangou)) {
					if ("".equals(temp)) {
						temp = "团";
					} else {
						temp = temp + " " + "团";
					}
				}
				holder.tv_give.setText(temp);
				holder.tv_give.setVisibility(View.VISIBLE);
			} else {
				holder.tv_give.setText("");
				holder.tv_give.setVisibility(View.GONE);
			}

			// The listener is replaced before setChecked below, so when a recycled view's box is
			// re-checked it acts on this position's bean. Because the box then matches
			// sparseArray, that setChecked call adds and removes nothing.
			holder.box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// The put happens only when the position is absent, so repeated check
						// events do not re-run setCheckBox with a duplicate.
						if (sparseArray.get(position) == null) {
							sparseArray.put(position, bean);
							setCheckBox();// 是否全选
						}
					} else {// 删除
						if (sparseArray.get(position) != null) {
							sparseArray.remove(position);
							// The flag "11" tells noticeAll to uncheck the master box while
							// keeping the remaining selected rows.
							flag = "11";
							noticeAll(flag);
						}
					}
				}
			});
			// The box state is always taken from sparseArray, not from the recycled view.
			FoodOrderBean commInfo = sparseArray.get(position);
			if (commInfo == null) {// 没选中的状态
				holder.box.setChecked(false);
			} else {// 选中的状态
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

		public void cleanSelectData() {
			// Clears the map in place when it exists, so references held elsewhere see the empty
			// selection.
			if (sparseArray != null) {
				sparseArray.clear();
			} else {
				sparseArray = new SparseArray<FoodOrderBean>();
			}
		}

		public SparseArray<FoodOrderBean> getSparseArray() {
			return sparseArray;
		}

		public void setSparseArray(SparseArray<FoodOrderBean> sparseArray) {
			this.sparseArray = sparseArray;
		}

	}

	class ViewHolder {
		TextView name;
		TextView price;
		TextView sum;
		TextView state;
		RelativeLayout bjs_food_rel;
		TextView yesState, stateCheck, stateNo;
		TextView tv_bsj_order_mark;
		CheckBox box;
		ImageView img;
		LinearLayout liner;
		TextView tv_give;
		TextView tv_shop_jq;// 叫起
		TextView tv_dazhe;
		TextView tv_dzdir;// 菜项打折
	}

	class ViewHodlert {
		TextView text;
		RadioButton butt;
	}

	/**
	 * Single-choice adapter for the return reasons: the row at position shows a checked radio
	 * button, and every other row shows an unchecked one.
	 */
	class TCadapter extends BaseAdapter<BaseBean> {

		public TCadapter(List<BaseBean> data) {
			super(data);
		}

		/**
		 * Defaults to the first reason; initBuilds also sets it to 0 each time the dialog opens.
		 */
		public int position = 0;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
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
			this.position = i;
		}

		public int getPosition() {
			return position;
		}
	}

	// 划菜确认
	private void hcDialog(final String orderId, final String msg,
			final String state, final String soRowid) {
		// Asks for confirmation before crossing one row; on OK it shows a fresh loading dialog,
		// which hd1 dismisses when the reply arrives.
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
				// count is "", which crud does not send because oldAmount is added only for state
				// "0".
				crud(orderId, msg, state, "", soRowid);
			}
		});
		dialog.show();
	}

	// 校正数量
	private void checkDialog(final String orderId, final String proId,
			final String state, final String count, final String soRowid) {
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_num_check, null);
		TextView text = (TextView) dialogView
				.findViewById(R.id.dialog_first_two);
		final EditText edit = (EditText) dialogView
				.findViewById(R.id.dialog_two_two);
		// The current amount is shown as a reference next to the input field.
		text.setText(count);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("校正");
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sum = edit.getText().toString();
				// Empty or non-numeric input leaves s at -1, so it is rejected together with zero
				// and negative values.
				float s = -1;
				try {
					s = Float.valueOf(sum);
				} catch (Exception e) {
				}
				if (s <= 0) {
					ToastUtil.toastMsg(context, "输入数量有误");
				} else {
					dialog.dismiss();
					ld = new LoadingDialog(getActivity(),
							R.layout.view_tips_loading2);
					ld.setCanceledOnTouchOutside(false);
					ld.show();
					// The new amount is a float, so the input "2" is sent as "P_R_2.0"; the old
					// count goes as oldAmount because the state is "0".
					crud(orderId, proId + "_" + soRowid + "_" + s, state,
							count, soRowid);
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

	// 退菜
	private void noDialog(final String orderId, final String proId,
			String state, final String count, final String soRowid) {
		// Return dialog: a reason list, an amount field pre-filled with the row's count, and a
		// consume choice held in rgTag, which defaults to "2" to match the checked rbtwo.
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
		Button btno = (Button) dialogView.findViewById(R.id.dialog_button_no);
		evText.setText(count);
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
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tcAdapter.setSelectItem(position);
				tcAdapter.notifyDataSetChanged();
			}
		});
		btsub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled on tap; each validation failure enables it again.
				btsub.setEnabled(false);
				int i = tcAdapter.getPosition();
				BaseBean bean = tcAdapter.data.get(i);
				String numStr = evText.getText().toString();
				float f = -1;
				try {
					f = Float.valueOf(numStr);
				} catch (Exception e) {
				}
				// The entered amount must be above 0 and at most the row's count: with count "3",
				// "2" passes, while "4", "0" and "abc" (parsed as -1) are rejected.
				float c = Float.valueOf(count);
				if (!(f <= 0) && !(f > c)) {
					if (rgTag != null && !"".equals(rgTag)) {
						ld = new LoadingDialog(getActivity(),
								R.layout.view_tips_loading2);
						ld.setCanceledOnTouchOutside(false);
						ld.show();
						// The request is sent with state "-1" and the entered amount text as
						// typed.
						crud(orderId, proId + "_" + soRowid + "_" + numStr,
								"-1", "", soRowid);
						if (listDialog != null && listDialog.isShowing()) {
							listDialog.disMiss();
						}
					} else {
						ToastUtil.toastMsg(context, "请选择是否消耗原料");
						btsub.setEnabled(true);
					}
				} else {
					ToastUtil.toastMsg(context, "数量输入错误");
					btsub.setEnabled(true);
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
		// listDialog must be assigned before initBuilds, because refreshHeight resizes
		// listDialog's window.
		listDialog = builder.listDialog(dialogView);
		listDialog.show();
		initBuilds();
	}

	// 划菜、校正、退菜请求
	private void crud(String orderId, final String msg, String state,
			final String count, final String soRowid) {
		// zix is always "10", so oper_type is always sent as "1".
		String zix = "10";
		String dym = Utils.getdym(getActivity());
		// Request body encoded as GBK.
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("msg", msg);
		params.addBodyParameter("state", state);
		params.addBodyParameter("duoduoId", dym);
		// Only a quantity correction (state "0") sends the previous amount.
		if ("0".equals(state)) {
			params.addBodyParameter("oldAmount", count);
		}

		if (("11".equals(zix)) || ("10".equals(zix))) {
			params.addBodyParameter("oper_type", "1");
		} else {
			params.addBodyParameter("oper_type", "0");
		}

		// Every row action reply is handled by hd1.
		NetUtils.postHttp(
				null,
				"https://www.foodorder.example/mobile/new/foodorder_mobile.jsp?action=UpdateOrder_New",
				params, hd1, FoodOrderList.class);
	}

	@Subscribe
	public void onBeanChanged(BeanChangedEvent event) {
		// Replaces the bean; onCreateView reads it only the first time it builds the view.
		bean = event.bean;
	}

	/**
	 * listview 上拉翻页 监听事件
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 当不滚动时
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// 判断是否滚动到底部
			if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum < totalNum) {
				// At rest with the last item, the footer included, visible: load more while curNum
				// < totalNum, for example 1000 < 1500. The request starts only when no load is
				// pending.
				foot.setVisibility(View.VISIBLE);
				if (!connState) {
					connState = true;
					getOrderData();
				}
			} else if (view.getLastVisiblePosition() == view.getCount() - 1
					&& curNum >= totalNum && curNum > 0) {
				// All rows are loaded, for example curNum 1000 and totalNum 800, so the footer
				// shows the end text instead of the spinner.
				foot.setVisibility(View.VISIBLE);
				proView.setVisibility(View.GONE);
				proText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	// 退菜原因数据
	private void initData() {

		// Five reasons are rebuilt on every call, so the list never holds duplicates.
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

	// 初始化退菜原因列表
	private void initBuilds() {
		// One adapter is created and then reused by every return dialog, and the first reason is
		// preselected each time.
		if (tcAdapter == null) {
			tcAdapter = new TCadapter(new ArrayList<BaseBean>());
		}
		tcAdapter.setSelectItem(0);

		listview.setAdapter(tcAdapter);

		// The reasons are copied in before refreshHeight, which measures each row through the
		// adapter.
		tcAdapter.data.clear();
		tcAdapter.data.addAll(tuiData);
		refreshHeight();
	}

	public void refreshHeight() {
		// Sizes the return dialog: it adds up every reason row measured with unspecified size, the
		// title and footer heights, and the status bar top offset.
		int totalHeight = 0;

		ListAdapter listAdapter = listview.getAdapter();
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listview);
			listItem.measure(0, 0); // 计算子项view 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		// 测量屏幕高度
		Rect rectangle = new Rect();
		Window window = getActivity().getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		int th = titleView.getMeasuredHeight();
		int th1 = footView.getMeasuredHeight();

		// Example: rows 500, title 100, footer 200 and top offset 50 give 850; with screen height
		// 1920 the dialog wraps its content.
		int height = totalHeight + th1 + th + rectangle.top;

		WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();
		int h = MyApplication.height;
		// The condition holds only when height < h; otherwise the dialog height is h - 2 * th1,
		// which would be 1920 - 400 = 1520 for the example.
		if ((height <= h) && (height != h)) {

			p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			p.height = h - 2 * th1;
		}
		listDialog.getWindow().setAttributes(p);
	}

	private void dialog() {
		// Key dialog shown at the bottom of the screen. After show(), win.setContentView(v)
		// replaces its content with v, so the field and button taken from v are the ones on
		// screen.
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_food_key_check, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		dialogKey = builder.create();
		dialogKey.setView(getActivity().getLayoutInflater().inflate(
				R.layout.dialog_food_key_check, null));
		dialogKey.show();
		food_online_key = (EditText) v.findViewById(R.id.food_online_key);
		food_online_button = (Button) v.findViewById(R.id.food_online_button);
		food_online_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				food_online_button.setEnabled(false);
				String key = food_online_key.getText().toString();
				if (key != null && !"".equals(key)) {
					// The loading dialog is reused when it exists; hk dismisses it after the
					// reply.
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
		final AlertDialog dialog = builder.create();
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

	// 更新账单信息
	private void updata(FoodOrderList foList) {
		// Updates paging and the header from a row action reply; it does not touch the rows, which
		// hd1 has already replaced.
		curPage = 1;
		totalNum = foList.TOTALNUM;
		String oId = foList.ORDER_ID;
		if (oId != null && !"".equals(oId)) {
			orderIdtemp = oId;
			orderId = oId;
		}

		String allPrice = foList.TOTAL_PRICE;
		String onPrice = foList.ONLINE_PRICE;
		String offPrice = foList.OFFLINE_PRICE;
		String mark = foList.MARK + " ";
		String service_charge = foList.SERVICE_CHARGE;
		String youhui = foList.DISCOUNT;
		mAllPrice = offPrice;
		String fujiafei = foList.EXTRA_CHARGE;
		String tuangou = foList.TUANGOU;
		String is_print = foList.IS_PRINT;

		if (roomCode == null || "".equals(roomCode) || "000".equals(roomCode)
				|| "null".equals(roomCode)) {
			food_print.setVisibility(View.GONE);

		}

		// The print type is taken again from IS_PRINT, so a reply can switch between full-order
		// and follow-up printing.
		if ("0".equals(is_print)) {
			food_print.setText("全单打印");
			typeFlag = "1";
		} else {
			food_print.setText("追单打印");
			typeFlag = "2";
		}

		Spanned htlText = Html
				.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>"
						+ orderId + "</font>");
		Spanned htlText1 = Html
				.fromHtml("<font color='#ff999999'>总价: </font><font color='red'> ￥"
						+ allPrice + "</font>");
		Spanned htlText2 = Html
				.fromHtml("<font color='#ff999999'>已缴额: </font><font color='red'> ￥"
						+ onPrice + "</font>");
		Spanned htlText3 = Html
				.fromHtml("<font color='#ff999999'>应缴额: </font><font color='red'> ￥"
						+ offPrice + "</font>");

		Spanned htlTextservice_charge = Html
				.fromHtml("<font color='#ff999999'>服务费: </font><font color='red'> ￥"
						+ service_charge + "</font>");
		Spanned htlTextyouhui = Html
				.fromHtml("<font color='#ff999999'>优惠: </font><font color='red'> ￥"
						+ youhui + "</font>");
		Spanned htlTextfuwu = Html
				.fromHtml("<font color='#ff999999'>附加费: </font><font color='red'> ￥"
						+ fujiafei + "</font>");
		Spanned htlTexttuangou = Html
				.fromHtml("<font color='#ff999999'>团购: </font><font color='red'> ￥"
						+ tuangou + "</font>");

		food_list_cart_code.setText(htlText);// 账单号
		food_list_cart_price.setText(htlText1);// 顾客需要总共付款
		food_list_order_finish.setText(htlText2);// 已经付款
		food_list_order_subprice.setText(htlText3);// 差价，应该

		food_list_order_servicemon.setText(htlTextservice_charge);// 服务费
		food_list_order_youhuimon.setText(htlTextyouhui);// 优惠
		food_list_order_fujia.setText(htlTextfuwu);// 附加费
		food_list_order_tuangou.setText(htlTexttuangou);// 团购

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

	// 秘钥提交
	private void keySubmit(String yzm) {
		// Sends the key with the shop, user and bean order ids; the reply goes to hk, which
		// reloads the order on success.
		ddid = Utils.getdym(getActivity());
		RequestParams params = new RequestParams();
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("duoduoId", ddid);
		params.addBodyParameter("orderId", bean.ORDER_ID);
		params.addBodyParameter("YZM", yzm);
		params.addBodyParameter("shopId", shopId);
		NetUtils.postHttp(null,
				"https://www.foodorder.example/mobile/new/foodorder_mobile.jsp?action=YZM",
				params, hk, FoodOrderList.class);
	}

	// 结账提交
	private Handler hd = new Handler() {
		// Result of run(): 200 opens the bill list for the room bean, 400 asks the user to finish
		// crossing first, and either way the settle button is enabled again.
		@Override
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if (200 == code) {
				FoodOrderBean bean = adapter.data.get(0);
				FoodRoomBean ro = new FoodRoomBean();
				Intent itent = new Intent(getActivity(),
						FoodSystemBillListActivity.class);
				itent.putExtra("orderBean", FoodOderListFragment.this.bean);
				startActivity(itent);
			} else if (400 == code) {
				ToastUtil.toastMsg(getActivity(), "请确认菜已划完");

			}
			food_cart_submit.setEnabled(true);
		};
	};

	@Override
	public void run() {
		// Runs on the worker thread started by the settle button, which starts it only when the
		// list is non-empty.
		Message msg = hd.obtainMessage();
		int code = 400;
		List<FoodOrderBean> data = adapter.data;
		if (data != null && data.size() > 0) {
			int size = data.size();
			code = 200;
			for (int i = 0; i < size; i++) {
				FoodOrderBean foodOrderBean = data.get(i);
				String state = foodOrderBean.STATE;
				// code stays 200 only if every row is returned ("-1" or "-2") or crossed ("3");
				// for example, rows "3", "-1", "0" stop at the "0" row with 400.
				if (("-1".equals(state)) || ("-2".equals(state))
						|| ("3".equals(state))) {
				} else {
					code = 400;
					break;
				}
			}
			msg.what = code;
			hd.sendMessage(msg);
		}
	}

	private int allSize = 0;// 总数，即选择的最大值
	private Handler hd2 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// A selection that is still empty after allAdd means no row qualified, so the master
			// box is unchecked again.
			int code = msg.what;
			if (200 == code) {
				int size = adapter.sparseArray.size();
				if (size > 0) {
					adapter.notifyDataSetChanged();
				} else {
					ToastUtil.toastMsg(getActivity(), "没有可划的菜");
					food_order_all_checkBox.setChecked(false);
				}

			}
		}

	};

	// 选中所有状态为0且未叫起的菜
	private void allAdd() {
		// Selects every row with STATE "0" that is not waiting. Example: three state "0" rows, one
		// of them waiting, select two, while allSize counts all three.
		Message obtainMessage = hd2.obtainMessage();
		adapter.sparseArray.clear();
		if (adapter != null) {
			List<FoodOrderBean> data = adapter.data;
			int size = data.size();
			for (int i = 0; i < size; i++) {
				FoodOrderBean foodOrderBean = data.get(i);
				String state = foodOrderBean.STATE;
				String iswait = foodOrderBean.IS_WAIT;
				if("0".equals(state) && !"1".equals(iswait)){
					adapter.sparseArray.put(i, foodOrderBean);
				}
			}
			obtainMessage.what = 200;
		}
		hd2.sendMessage(obtainMessage);
	}

	private int getSize() {
		List<FoodOrderBean> data = adapter.data;
		int size = data.size();
		int count = 0;
		for (int i = 0; i < size; i++) {
			FoodOrderBean foodOrderBean = data.get(i);
			String state = foodOrderBean.STATE;
			if ("0".equals(state)) {
				count++;
			}
		}
		return count;
	}

	private void setCheckBox() {
		// Checks the master box once the selection reaches allSize. Its listener then skips
		// allAdd, because sparseArray.size() is not below allSize.
		int size = adapter.sparseArray.size();
		if ((size >= allSize) && (allSize > 0)) {
			food_order_all_checkBox.setChecked(true);
		}
	}

	// 全选判断
	private Handler hd3 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int code = msg.what;
			if (200 == code) {
				allSize = (int) msg.obj;
			}
		}

	};

	private void getAllSize() {
		// Counts state "0" rows, waiting ones included, and posts the count to hd3, so allSize
		// changes only after the current message completes.
		Message obtainMessage = hd3.obtainMessage();
		int count = 0;
		if (adapter != null) {
			List<FoodOrderBean> data = adapter.data;
			int size = data.size();
			for (int i = 0; i < size; i++) {
				FoodOrderBean foodOrderBean = data.get(i);
				String state = foodOrderBean.STATE;
				if ("0".equals(state)) {
					count++;
				}
			}
			obtainMessage.what = 200;
		}
		obtainMessage.obj = count;
		hd3.sendMessage(obtainMessage);
	}

	/**
	 * A batch cross: the msg is built on the main thread, and hd4 then sends it as state "3". The
	 * button is enabled again before this returns, and event() disables it only while the request
	 * runs.
	 */
	private void hcDialogs() {
		// Enabled here and again after show(), so only event() keeps the button disabled while the
		// request runs.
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

		food_order_all_go.setEnabled(true);
	}

	
	private Handler hd4 = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// A 200 sends the built msg as a state "3" cross for the bean's order; any other code
			// only clears the loading dialog and enables the button.
			int code = msg.what;
			if (200 == code) {
				String mess = (String) msg.obj;
				// count "1" is not sent because the state is not "0".
				crud(bean.ORDER_ID,mess,"3","1","");
			} else {
				if (ld != null && ld.isShowing()) {
					ld.dismiss();
					ToastUtil.toastMsg(getActivity(),
							"没有可划的菜");
				}
				food_order_all_go.setEnabled(true);
			}
		}
	};
	
	// 批量划请求
	private void getMsg(Handler handler) {
		// SparseArray keys are sorted ascending, so rows go in list order; two rows give
		// "A_1_2,B_5_1," with a trailing comma, and each row is crossed for its full AMOUNT.
		Message msg = handler.obtainMessage();
		StringBuffer sb = new StringBuffer();
		int size = adapter.sparseArray.size();
		for (int i = 0; i < size; i++) {
			int key = adapter.sparseArray.keyAt(i);
			FoodOrderBean foodOrderBean = adapter.sparseArray
					.get(key);
			String proId = foodOrderBean.PRODUCT_ID;
			String soRowid = foodOrderBean.SO_ROWID;
			String sum = foodOrderBean.AMOUNT;// 划全部
			sb.append(proId + "_" + soRowid + "_" + sum + ",");
		}
		msg.what = 200;
		msg.obj = sb.toString();
		handler.sendMessage(msg);
	}

	/**
	 * Print type: "1" is a full-order print and "2" a follow-up print; it is reset from IS_PRINT
	 * after each load.
	 */
	private String typeFlag = "1";//1全单，2追单

	/**
	 * Trace for a row uncheck: flag "11" unchecks the master box, whose listener calls
	 * noticeAll("11") again before this.flag is reset, so the rows stay selected. An uncheck by
	 * the user has flag "", which clears the whole selection.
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

	// 刷新数据请求
	public void setRefreshFun() {
		if (Utils.ischeckConnection(getActivity())) {// 判断网络的可行性
			// A still-running load is cancelled before the new one starts.
			if (htpH != null
					&& htpH.getState() != HttpHandler.State.FAILURE
					&& htpH.getState() != HttpHandler.State.SUCCESS
					&& htpH.getState() != HttpHandler.State.CANCELLED) {
				htpH.cancel();
			}
			// The spinner, paging, footer and expanded row are reset before the request, so the
			// reply starts from a clean list state.
			bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
			connState = true;
			pageInit();
			stateOne();
			if (adapter != null) {
				adapter.setSelectItem(-1);// 清除之前所有选择行为
				temp = -1;
			}
			getOrderData();
		} else {
			ToastUtil.toastMsg(context, "网络异常");

			// Without a connection the pull header must be closed here, since handler will not
			// run.
			closePtrClassicFrameLayout();// 关闭刷新
			bsj_food_kaitai_loading.setVisibility(View.GONE);
		}
	}

	// 关闭mPtrFrame 下拉刷新控件
	public void closePtrClassicFrameLayout() {
		if (mPtrFrame != null) {
			mPtrFrame.refreshComplete();
		}
	}

	@Subscribe
	public void onDataChanged(DataChangedEvent event) {
		// Once set, isResume stays true until onResume consumes it, so a later false event cannot
		// cancel a pending reload.
		if (!isResume)
			isResume = event.flag;
	}

	// 请求打印
	private void printSend() {
		// Asks the server to print the order using the current typeFlag; the reply goes to
		// hdPrint.
		ddid = Utils.getdym(getActivity());
		RequestParams params = new RequestParams("GBK");
		params.addBodyParameter("shop_duoduoId", shopId);
		params.addBodyParameter("duoduoId", ddid);
		params.addBodyParameter("orderId", orderId);
		params.addBodyParameter("type", typeFlag);
		NetUtils.postHttp(null,
				"https://www.foodorder.example/mobile/new/foodorder_mobile.jsp?action=ReqPrint",
				params, hdPrint, BaseList.class);
	}

	private Handler hdPrint = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// The loading dialog is dismissed and the print button enabled for every code.
			int code = msg.what;
			if (ld != null && ld.isShowing()) {
				ld.dismiss();
			}
			BaseList list = null;
			switch (code) {
			case 200:
				list = (BaseList) msg.obj;
				String state = list.STATE;
				String s = list.MESSAGE;
				if ("0002".equals(state)) {
					// After a successful print, later prints are follow-ups; the refresh then
					// takes the type from IS_PRINT again.
					typeFlag = "2";
					food_print.setText("追单打印");
					ToastUtil.toastMsg(context, "打印提交成功");
					setRefreshFun();// 数据
				} else {
					String msg1 = "";
					// The failure toast names the full or follow-up type that was requested.
					if ("1".equals(typeFlag)) {
						msg1 = "全";
					} else if ("2".equals(typeFlag)) {
						msg1 = "追";
					}
					ToastUtil.toastMsg(context, "没有" + msg1 + "单可打");
				}

				break;
			case 500:
				ToastUtil.toastMsg(context, "数据异常");
				break;

			case 400:
				ToastUtil.toastMsg(context, "网络异常");
				break;
			}

			food_print.setEnabled(true);
		}
	};

	private void dlPrint(String type, int mode) {
		new AlertDialog.Builder(getActivity());
		// The title is prefixed with the print type; mode 2 shows the longer warning and any other
		// mode shows a plain confirmation.
		String printStr = "打印提示";// 打印提示
		if ("1".equals(type)) {
			printStr = "全单" + printStr;
		} else if ("2".equals(type)) {
			printStr = "追单" + printStr;
		}

		String msg = "";
		if (2 == mode) {
			msg = "尊敬的客户，为了保证您的用餐质量，请勿多次使用打印按钮，菜品尽量一次点完。多谢合作！！！";
		} else {
			msg = "确认发送打印指示吗?";
		}
		AlertCommDialog dialog = new AlertCommDialog(getActivity());
		dialog.setTitle(printStr);
		dialog.setContent(msg);
		dialog.setEventOk(new AlertCommDialog.OnclickOk() {
			@Override
			public void event() {
				// Disabled until hdPrint handles the reply.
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

	private void subDialog(String title) {
		// Payment dialog: the mobile number is optional, but a non-empty value must match the
		// pattern before subOnLine is called.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_comm_arlert_edit_phone, null);
		comm_alert_title_text1 = (TextView) view
				.findViewById(R.id.comm_alert_title_text);
		cet_content1 = (ClearEditText) view.findViewById(R.id.cet_content);
		comm_alert_ok1 = (Button) view.findViewById(R.id.comm_alert_ok);
		comm_alert_cancel1 = (Button) view.findViewById(R.id.comm_alert_cancel);

		comm_alert_title_text1.setText(title);

		// The pattern needs 11 digits starting with 1 and then 3 to 9: a number starting with 13
		// passes, one starting with 12 fails.
		if (mtelephone != null
				&& mtelephone.matches("^1[3-9][0-9]\\d{8}$")) {
			cet_content1.setText(mtelephone);
		}
		comm_alert_cancel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((dialog1 != null) && (dialog1.isShowing())) {
					dialog1.dismiss();
				}
			}
		});
		comm_alert_ok1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = cet_content1.getText().toString();
				if (!TextUtils.isEmpty(text)
						&& !text.matches("^1[3-9][0-9]\\d{8}$")) {
					ToastUtil.toastMsg(getActivity(), "请确认手机号码");
				} else {
					if (isWork) {
						ToastUtil.toastMsg(getActivity(), "网络忙");
					} else {
						// isWork is set before the request so a second tap is refused until a
						// callback clears it.
						isWork = true;
						if (ld == null) {
							ld = new LoadingDialog(getActivity(),
									R.layout.view_tips_loading2);
							ld.setCanceledOnTouchOutside(false);
						}
						ld.show();
						subOnLine(text);
					}
				}
			}
		});
		builder.setView(view);
		dialog1 = builder.create();
		dialog1.show();
	}

	private void subOnLine(final String mobile) {
		// Posts the payment through OkGo; on STATE "0002" it closes the dialog and opens the day
		// bill list for the bean's order, and on other states it shows the server's MESSAGE.
		String loginddid = Utils.getdym(getActivity());
		OkGo.<BaseList> post(
				"https://www.foodorder.example/mobile/new/foodorder_mobile.jsp?action=OrderPay")
				.params("shop_duoduoId", shopId)
				.params("duoduoId", loginddid).params("orderId", orderId)
				.params("mobile", mobile)
				.execute(new JsonCommCallback<BaseList>() {
					@Override
					public void onSuccess(BaseList baseList, Call call,
							Response response) {
						if (ld != null && ld.isShowing()){
							ld.dismiss();
						}
						// Cleared before the state is checked, so a failed payment can be retried.
						isWork = false;
						String state = baseList.STATE;
						if ("0002".equals(state)) {
							ToastUtil.toastCusMsg(getActivity(), "结账成功");
							if ((dialog1 != null) && (dialog1.isShowing())) {
								dialog1.dismiss();
							}
							Intent itent = new Intent(getActivity(),
									FoodSystemDayBillListActivity.class);
							itent.putExtra("orderId", bean.ORDER_ID);
							itent.putExtra("bill", "bill");
							startActivity(itent);
						} else {
							ToastUtil.toastMsg(getActivity(),
									baseList.MESSAGE);
						}
					}

					@Override
					public void onError(Call call, Response response,
							Exception e) {
						super.onError(call, response, e);
						if (ld != null && ld.isShowing()){
							ld.dismiss();
						}
						isWork = false;
						// A null response means no HTTP reply arrived; otherwise 4xx and 5xx codes
						// get separate toasts, and other codes get a generic network toast.
						if (response == null) {
							ToastUtil.toastMsg(getActivity(), "网络连接异常");
						} else {
							int code = response.code();
							if ((code >= 400) && (code < 500)) {
								ToastUtil.toastMsg(getActivity(), "地址错误");
							} else if (code >= 500) {
								ToastUtil.toastMsg(getActivity(), "服务异常");
							} else {
								ToastUtil.toastMsg(getActivity(), "网络异常");
							}
						}

					}
				});

	}
}
