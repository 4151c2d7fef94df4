/*
 * Shows the bill of one restaurant order and runs its payment and item-change flows. The
 * FoodRoomBean passed in the fragment arguments supplies the order id. onCreateView fetches the
 * order detail, and the main handler fills the header fields, chooses which payment buttons to
 * show and loads the line items into MyAdapter. Each payment button opens a dialog that checks the
 * customer's mobile numbers and then sends a request whose reply arrives at its own Handler or
 * OkGo callback. These flows share the isWork busy flag and the ld loading dialog. A successful
 * payment sets isUpdata and posts a DataChangedEvent on the Otto bus, which is registered from
 * onResume to onPause.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.Manifest;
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
import android.support.v4.app.ActivityCompat;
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
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.bsj.food.foodsystem.pay.ZbarPayCommAcitivity;
import com.dd369.doying.bsj.food.foodsystem.util.DataUtil;
import com.dd369.doying.domain.BaseBean;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.CZYEInfo;
import com.dd369.doying.domain.FoodOrderBean;
import com.dd369.doying.domain.FoodOrderList;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.MeCodeInfo;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.domain.PayObj;
import com.dd369.doying.domain.UnionList;
import com.dd369.doying.manger.BsjCollectionManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.CustomBanks;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.ui.pop.ShowTextPop;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Produce;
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
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 订单详情
 */
public class FoodBillListFragment extends Fragment implements AbsListView.OnScrollListener, EasyPermissions.PermissionCallbacks {

    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.top_back)
    private ImageButton top_back;

    /**
     * Holds the order's line items; initViews adds a footer view to it before the adapter is set.
     */
    @ViewInject(R.id.bsj_food_cart_order_list)
    private ListView list; // 全部订单列表

    /**
     * Created in initViews with an empty list. The order handler clears and refills its data,
     * while hd1 replaces the list reference outright.
     */
    MyAdapter adapter; // 适配器

    @ViewInject(R.id.food_list_order_fujia)
    private TextView food_list_order_fujia; // 附加费用

    @ViewInject(R.id.food_list_order_servicemon)
    private TextView food_list_order_servicemon; // 服务费用

    @ViewInject(R.id.food_list_order_youhuimon)
    private TextView food_list_order_youhuimon; // 优惠费用

    @ViewInject(R.id.food_list_order_tuangou)
    private TextView food_list_order_tuangou; // 团购费用

    @ViewInject(R.id.food_bill_order_num)
    private TextView food_bill_order_num; // 账单号码

    @ViewInject(R.id.food_bill_room_num)
    private TextView food_bill_room_num; // 房间信息

    @ViewInject(R.id.food_bill_kaitai_time)
    private TextView food_bill_kaitai_time; // 开台时间

    @ViewInject(R.id.food_bill_kaitai_order_state)
    private TextView food_bill_kaitai_order_state; // 订单状态

    @ViewInject(R.id.food_bill_kaitai_info)
    private TextView food_bill_kaitai_info; // 开台人信息

    @ViewInject(R.id.food_bill_option_info)
    private TextView food_bill_option_info; // 操作员

    @ViewInject(R.id.food_bill_money_info)
    private TextView food_bill_money_info; // 收银员

    /**
     * Shows the offline amount due, labelled with the payment-way text that the order handler
     * picks from PAY_WAY.
     */
    @ViewInject(R.id.food_bill_pay_money)
    private TextView food_bill_pay_money; // 应支付金额

    /**
     * Visible only when ONLINE_PRICE is non-null and not exactly the string "0".
     */
    @ViewInject(R.id.food_bill_pay_online_money)
    private TextView food_bill_pay_online_money; // 网上消费

    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading; // 进度条

    /**
     * Shown together with the error page when onCreateView finds no network connection, so the
     * user has something to tap to reload.
     */
    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load; // 可以点击 返回加载错误页

    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page; // 错误页

    /**
     * Panel around the payment buttons; it is hidden once the order is paid or turns out to be a
     * pure online order.
     */
    @ViewInject(R.id.food_order_notice_dir)
    private LinearLayout food_order_notice_dir; // 账单提示语

    /**
     * Online payment; while zidian is "10" it opens the WeChat app-pay dialog.
     */
    @ViewInject(R.id.food_bill_but1)
    private Button food_bill_but1;

    /**
     * POS payment, offered only when Utils.isCash allows it.
     */
    @ViewInject(R.id.food_bill_but2)
    private Button food_bill_but2;

    /**
     * Cash payment, offered only when Utils.isCash allows it.
     */
    @ViewInject(R.id.food_bill_but3)
    private Button food_bill_but3;

    @ViewInject(R.id.food_bill_but4)
    private Button food_bill_but4;

    /**
     * Stored-value payment; it first needs the camera permission and then queries the account
     * balance.
     */
    @ViewInject(R.id.food_bill_but5)
    private Button food_bill_but5;

    /**
     * Confirms a pure online order; shown only for unpaid orders with an online amount and no
     * offline amount.
     */
    @ViewInject(R.id.food_bill_online_but)
    private Button food_bill_online_but;

    private static final int RC_SETTINGS_SCREEN = 0X007D;
    public static final int REQUEST_CAMERA_PERM = 101;
    /**
     * Shown while the order detail loads; the order handler hides it before it looks at the reply
     * code, so it goes away on success and failure alike.
     */
    @ViewInject(R.id.bsj_food_kaitai_loading)
    private ProgressBar bsj_food_kaitai_loading; // 进度条

    // 下拉刷新框架
    @ViewInject(R.id.rotate_header_grid_view_bsj_food)
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Title and footer of the return-dish dialog; refreshHeight reads their measured heights to
     * size that dialog.
     */
    private View titleView; // ListDialog 里面的view
    private View footView; // ListDialog 里面的view
    private TextView titleText;
    private TextView phoneText;
    private Button bsj_food_sendebi_submint;
    private Button bsj_food_sendebi_cancel;

    private LinearLayout telLinear;
    private LinearLayout lln;


    /**
     * Controls of the offline and online confirmation dialogs; popSendDialog and
     * popSendDialogOnLine rebind them to the views of each newly inflated dialog.
     */
    private RadioButton radioBut1;
    private RadioButton radioBut2;

    private ClearEditText editText;
    private ClearEditText etsendo;
    private ClearEditText etsendn;

    /**
     * Controls of the stored-value verification dialog built by showPayDYBDialog. The countdown
     * timer and the balance-check handler reach them through these fields.
     */
    private ClearEditText etPhone;
    private TextView tvWarn;
    private TextView tvAccept;
    private ClearEditText etYZM;

    private Button btSubmit;
    private Button btCancel;

    //微信支付
    private Button btSub_wx;
    /**
     * Phone inputs of the WeChat app-pay dialog, rebound on each showPayWXDialog call. etnew_wx
     * takes a single number, etnew_wxo feeds cusmobile and etnew_wxn feeds mobile when the order
     * has no phone.
     */
    private ClearEditText etnew_wx;
    private ClearEditText etnew_wxo;
    private ClearEditText etnew_wxn;


    private RadioGroup rgPerson_wx;
    private RadioButton rbPerson1_wx;
    private RadioButton rbPerson2_wx;

    /**
     * Phone inputs of the online-payment dialog in showPayDialog. etnew takes a single number.
     * When the order has no phone, etolo feeds cusmobile and etoln feeds mobile.
     */
    private ClearEditText etnew;
    private ClearEditText etolo;
    private ClearEditText etoln;

    private TextView tvold;
    private TextView tvold_wx;
    /**
     * Order passed in the arguments. Its ORDER_ID seeds orderId and is also read directly by
     * several payment callbacks and by onResume.
     */
    private FoodRoomBean bean;

    private RadioGroup rgPay;
    private RadioGroup rgPerson;

    private RadioButton rbPay1;
    private RadioButton rbPay2;
    private RadioButton rbPerson1;
    private RadioButton rbPerson2;

    private Button btSub;

    private LinearLayout llperson;
    private LinearLayout lloln;
    private LinearLayout llperson_wx;
    private LinearLayout lln_wx;

    /**
     * Paging state. totalNum comes from the reply, curNum is pageNum times the number of pages
     * loaded, and curPage is the next page to load; pageInit resets all three.
     */
    private int totalNum = 0; // 总条数
    private int curPage = 1; // 当前页
    /**
     * With 1000 rows per page, curNum reaches 1000 after the first reply, so a further load is
     * attempted only when TOTALNUM exceeds 1000.
     */
    private int pageNum = 1000; // 每页显示的条数
    private int curNum = 0; // 当前条数

    private View foot; // 加载等待
    private LoadingDialog ld; // 加载等待
    private LoadingDialog ld1; // 加载等待

    private AlertDialog dialog;  // 线下支付Dialog
    private ListDialog listDialog;  //列表Dialog
    private ListView listview;
    private LayoutInflater inflater;

    // xutils 任务
    private HttpHandler<String> htpH;
    private HttpUtils httpWx;
    private SQLiteDatabase db;

    private SharedPreferences sp;
    private BsjCollectionManger cm = null;
    private MyApplication app;

    private String state = "0";
    /**
     * Shop id sent with the order and payment requests; onCreateView assigns the same value again.
     */
    private String shopId = "268268";
    /**
     * Order id taken from bean. It is used in the request URLs and passed to the pay-code screen,
     * while orderIdtemp holds the id echoed back by the order reply for display.
     */
    private String orderId = ""; // 账单号
    private String orderIdtemp = ""; // 账单号
    /**
     * Offline payment kind ("POS", "XJ" or "5"), recorded just before an OffLinePay request; hd3
     * uses it to word its success message.
     */
    private String payOff = "";  // 支付状态
    /**
     * Offline amount due, copied from OFFLINE_PRICE by the order handler. hd3 shows it and
     * checkCZDYC compares it with the stored-value balance.
     */
    private String mallPrice = "";

    /**
     * Selects the payment-button layout. "10" shows WeChat online payment plus stored value, "11"
     * shows the same with plain online wording, and any other value defers to Utils.isCash.
     */
    private String zidian = "";

    /**
     * Signed-in account id read from the login preferences; it is appended to the offline payment
     * URLs and sent with the stored-value requests.
     */
    private String ddid;
    private String appName = "";
    /**
     * Set by excuseFun to whether the camera permission is held; the stored-value button goes
     * ahead only when it is true.
     */
    private boolean quanxian = false;
    private int temp = -1;

    private TCadapter tcAdapter;
    /**
     * Return-dish reasons. initData fills it with five entries and initBuilds copies them into the
     * dialog's adapter.
     */
    private ArrayList<BaseBean> tuiData = new ArrayList<>();

    /**
     * Customer mobile from the order reply (CUS_MOBILE). Whether it is empty decides which phone
     * fields each payment dialog shows and which numbers it sends.
     */
    private String mPhone = ""; // 手机号码

    /**
     * Receives the order-detail reply from getOrderData. msg.what 200 carries a parsed
     * FoodOrderList, and 400 and 500 are reported as network and data errors. Every branch clears
     * connState and ends the pull-to-refresh, so the next scroll or pull can load again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            // 隐藏加载更多
            foot.setVisibility(View.GONE);
            // Both the footer and the load spinner are hidden before the switch, whatever the
            // outcome of the request.
            bsj_food_kaitai_loading.setVisibility(View.GONE);
            switch (code) {
                case 200:
                    FoodOrderList foList = (FoodOrderList) msg.obj;
                    String state = foList.STATE;
                    String s = foList.MESSAGE;
                    String order_state = foList.ORDER_STATE;
                    // STATE "0002" is the success code; any other state is reported as no order,
                    // and the list is left unchanged.
                    if ("0002".equals(state)) { // 成功
                        // Only the first page clears the list, so later pages are appended.
                        // setRefreshFun resets curPage to 1 to rebuild the list from scratch.
                        if (1 == curPage) { // 第一页
                            adapter.data.clear();
                        }
                        // Cached for the payment dialogs, which show this number instead of asking
                        // for one.
                        mPhone = foList.CUS_MOBILE;
                        totalNum = foList.TOTALNUM;
                        orderIdtemp = foList.ORDER_ID; // 账单号
                        String allPrice = foList.TOTAL_PRICE; // 总价
                        String onPrice = foList.ONLINE_PRICE; // 网上已经支付
                        String offPrice = foList.OFFLINE_PRICE; // 要支付的价格
                        String roomNum = foList.ROOMNO; // 房间号
                        String s3 = foList.MARK; // 备注
                        String time = foList.IN_DATE; // 开台时间
                        String roomName = foList.ROOM_NAME;  // 房间名称
                        String oper = foList.OPERATOR;  // 操作员
                        String payoper = foList.PAY_OPERATOR;  // 收银员
                        String payWay = foList.PAY_WAY;  // 支付方式
                        String tuangou = foList.TUANGOU;  // 团购

                        // 账单是否已经支付过了。
                        if ("2".equals(order_state)) { // 已经支付完了，不能在支付
                            // A paid order ("2") offers no payment action, so the online confirm
                            // button and the notice panel are both removed.
                            food_bill_online_but.setVisibility(View.GONE);
                            food_order_notice_dir.setVisibility(View.GONE);
                        } else { // 账单没有支付，然后根据线上消费，线下消费的金额去确定投放什么按钮在屏幕上
                            try {
                                // Both amounts are parsed as floats. If either is null or not a
                                // number, the exception is swallowed and the button layout set in
                                // onCreateView stays. Example: online 58.00 and offline 0 make a
                                // pure online order, which shows only the confirm button.
                                float onPriceF = Float.valueOf(onPrice);
                                float offPriceF = Float.valueOf(offPrice);
                                if (onPriceF > 0 && offPriceF <= 0) { // 纯线上订单
                                    food_bill_online_but.setVisibility(View.VISIBLE);
                                    food_order_notice_dir.setVisibility(View.GONE);

                                } else { // 其他的大部分用户在线支付，同时也可以去线上支付，其他方式。
                                    food_bill_online_but.setVisibility(View.GONE);

                                    // zidian is "10" from onCreateView on, so this branch runs:
                                    // but1 becomes WeChat online payment and the stored-value
                                    // button sits beside it.
                                    if ("11".equals(zidian) || "10".equals(zidian)) {
                                        food_order_notice_dir.setVisibility(View.VISIBLE);
                                        food_bill_but1.setVisibility(View.VISIBLE);
                                        food_bill_but2.setVisibility(View.GONE);
                                        food_bill_but3.setVisibility(View.GONE);
                                        food_bill_but5.setVisibility(View.VISIBLE);
                                        if ("10".equals(zidian)) {
                                            food_bill_but1.setText("微信在线支付");
                                        } else {
                                            food_bill_but1.setText("在线支付");
                                        }
                                    } else {
                                        // 这个决定是否显示这4个按钮，
                                        food_order_notice_dir.setVisibility(View.VISIBLE);
                                        // Utils.isCash decides whether the POS and cash buttons
                                        // are offered. In the else branch but1 keeps whatever
                                        // visibility it already had.
                                        if (Utils.isCash(getActivity())) {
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

                        // order_state 订单状态：0 预定 1 已开台 2 已支付 3 已清台 -1 取消
                        String stateStr = "";
                        // Order states outside -1 to 3 leave the label empty.
                        if ("-1".equals(order_state)) {
                            stateStr = "取消";
                        } else if ("0".equals(order_state)) {
                            stateStr = "预订";
                        } else if ("1".equals(order_state)) {
                            stateStr = "已开台(待支付)";
                        } else if ("2".equals(order_state)) {
                            stateStr = "已结账";
                        } else if ("3".equals(order_state)) {
                            stateStr = "已清台";
                        }

                        // 订单状态
                        Spanned htlText = Html.fromHtml("<font color='#ff999999'>订单状态: </font><font color='red'> " + stateStr + "</font>");
                        food_bill_kaitai_order_state.setText(htlText);

                        // Operator and cashier lines appear only for paid orders. An empty or null
                        // name leaves that view's earlier text in place.
                        if ("2".equals(order_state)) {
                            if (oper != null && !"".equals(oper)) {
                                Spanned htlText5 = Html.fromHtml("<font color='#ff999999'>操作员: </font><font color='red'> " + oper + "</font>");
                                food_bill_option_info.setText(htlText5);
                            }
                            if (payoper != null && !"".equals(payoper)) {
                                Spanned htlText6 = Html.fromHtml("<font color='#ff999999'>收银员: </font><font color='red'> " + payoper + "</font>");
                                food_bill_money_info.setText(htlText6);
                            }
                            food_bill_option_info.setVisibility(View.VISIBLE);
                            food_bill_money_info.setVisibility(View.VISIBLE);
                        } else {
                            food_bill_option_info.setVisibility(View.GONE);
                            food_bill_money_info.setVisibility(View.GONE);
                        }


                        // 开卡信息
                        String name = foList.CUS_NAME;
                        String tele = foList.CUS_MOBILE;
                        String mobileStr = "";
                        // With a name the card line reads name(mobile); with an empty or null name
                        // it is just the mobile.
                        if (name != null && !"".equals(name)) {
                            mobileStr = name + "(" + tele + ")";
                        } else {
                            mobileStr = tele;
                        }


                        // 房台信息
                        roomName = roomName + "(" + roomNum + ")";
                        Spanned htlTextNum = Html.fromHtml("<font color='#ff999999'>房/台号:" + roomName + "</font>");
                        Spanned htlTextTime = Html.fromHtml("<font color='#ff999999'>入座时间:" + time + "</font>");
                        Spanned htlOrder = Html.fromHtml("<font color='#ff999999'>账单号:" + orderIdtemp + "</font>");
                        Html.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>" + orderIdtemp + "</font>");

                        // Labels the offline amount by the PAY_WAY codes "0" to "8". Any other
                        // code keeps the generic amount-due label.
                        String pwStr = "应支付";
                        if ("0".equals(payWay)) {
                            pwStr = "订单支付";
                        } else if ("1".equals(payWay)) {
                            pwStr = "POS机支付";
                        } else if ("2".equals(payWay)) {
                            pwStr = "现金支付";
                        } else if ("3".equals(payWay)) {
                            pwStr = "银联支付";
                        } else if ("4".equals(payWay)) {
                            pwStr = "微信支付";
                        } else if ("5".equals(payWay)) {
                            pwStr = "充值抵用";
                        } else if ("6".equals(payWay)) {
                            pwStr = "挂账";
                        } else if ("7".equals(payWay)) {
                            pwStr = "免单";
                        } else if ("8".equals(payWay)) {
                            pwStr = "团购";
                        }

                        Spanned htlBody = Html.fromHtml("<font color='#ff999999'>总价: </font><font color='red'> ￥" + allPrice + "</font>");
                        Spanned htlText2 = Html.fromHtml("<font color='#ff999999'>网上订单已支付: </font><font color='red'>  ￥" + onPrice + "</font>");
                        Spanned htlText3 = Html.fromHtml("<font color='#ff999999'>" + pwStr + ": </font><font color='red'> ￥" + offPrice + "</font>");
                        Spanned htlText4 = Html.fromHtml("<font color='#ff999999'>开卡信息: </font><font color='red'> " + mobileStr + "</font>");


                        String service_charge = foList.SERVICE_CHARGE; // 服务费
                        String youhui = foList.DISCOUNT; // 优惠
                        String fujiafei = foList.EXTRA_CHARGE; // 附加费

                        // Service charge, discount, extra charge and group-buy amounts are shown
                        // as sent, after the yuan sign; no arithmetic is done on them.
                        Spanned htlService_charge = Html.fromHtml("<font color='#ff999999'>服务费: </font><font color='red'> ￥" + service_charge + "</font>");
                        Spanned htlYouhui = Html.fromHtml("<font color='#ff999999'>优惠: </font><font color='red'> ￥" + youhui + "</font>");
                        Spanned htlFuwu = Html.fromHtml("<font color='#ff999999'>附加费: </font><font color='red'> ￥" + fujiafei + "</font>");
                        Spanned htlTuangou = Html.fromHtml("<font color='#ff999999'>团购: </font><font color='red'> ￥" + tuangou + "</font>");

                        food_bill_room_num.setText(htlTextNum);

                        food_bill_order_num.setText(htlOrder);
                        food_bill_kaitai_time.setText(htlTextTime);

                        // 额外消费
                        food_list_order_fujia.setText(htlFuwu);

                        // 团购
                        food_list_order_tuangou.setText(htlTuangou);

                        // 开卡信息
                        food_bill_kaitai_info.setText(htlText4);
                        food_bill_pay_money.setText(htlText3);

                        food_list_order_servicemon.setText(htlService_charge);
                        food_list_order_youhuimon.setText(htlYouhui);


                        // The online line is hidden only when ONLINE_PRICE is null or exactly "0";
                        // a value such as "0.00" is still shown.
                        if (onPrice != null && !"0".equals(onPrice)) {
                            food_bill_pay_online_money.setVisibility(View.VISIBLE);
                            food_bill_pay_online_money.setText(htlText2);
                        } else {
                            food_bill_pay_online_money.setVisibility(View.GONE);
                            food_bill_pay_online_money.setText("");
                        }

                        // Keeps the offline amount for hd3's message and for the balance check in
                        // checkCZDYC.
                        mallPrice = offPrice;

                        // DataUtil.dataTran converts the reply's root rows into FoodOrderBean
                        // items for the list.
                        adapter.data.addAll(DataUtil.dataTran(foList.root));
                        adapter.notifyDataSetChanged();

                        // Example: after the first page curNum is 1000 × 1 = 1000 and curPage
                        // becomes 2. onScrollStateChanged compares curNum with totalNum to decide
                        // whether to load again.
                        curNum = pageNum * curPage; // 加载完的数量
                        curPage++;
                    } else { // No order more
                        Toast.makeText(getActivity(), "还没有订单", Toast.LENGTH_SHORT).show();
                    }
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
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
     * Return-dish material choice, "1" or "2", taken from the radio group in noDialog. It is reset
     * to empty each time that dialog opens, and submitting needs it non-empty.
     */
    private String rgTag = "";

    /**
     * Starts true, so a scroll to the bottom cannot start a second load before the first reply
     * arrives. The order handler sets it false on every reply, and onScrollStateChanged and
     * setRefreshFun set it true before loading.
     */
    boolean connState = true; // 是否正在加载

    /**
     * Receives the UpdateOrder reply from crud. On success the list is replaced by the returned
     * rows rather than appended. States 0004, 0005 and 0006 get their own messages, and any other
     * state gets a generic system error.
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
                        // Swaps the adapter's list reference for the converted rows, then redraws
                        // the list.
                        adapter.data = DataUtil.dataTran(list.root);
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), "提交成功", Toast.LENGTH_SHORT).show();
                    } else if ("0004".equals(state)) {
                        Toast.makeText(getActivity(), "订单错误", Toast.LENGTH_SHORT).show();
                    } else if ("0005".equals(state)) {
                        Toast.makeText(getActivity(), "商品ID有错误", Toast.LENGTH_SHORT).show();
                    } else if ("0006".equals(state)) {
                        Toast.makeText(getActivity(), "线上购买的菜不能退", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "系统错误", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "数据异常，重试", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the UnionPay pay-code reply. On success the returned IMG goes to PayErWeiActivity
     * as payUrl with dir "upay", and an update event is posted. Whatever the outcome, isWork is
     * cleared and both ld and ld1 are dismissed, because either may have been shown before the
     * request.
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
                        Intent i = new Intent(getActivity(), PayErWeiActivity.class);
                        i.putExtra("payUrl", img);
                        i.putExtra("dir", "upay");
                        i.putExtra("order", orderId);
                        startActivity(i);

                        // isUpdata must be set before posting, because dataChangedEvent reads it
                        // when it builds the event.
                        isUpdata = true;
                        BusProvider.getInstance().post(dataChangedEvent());

                    } else {
                        Toast.makeText(getActivity(), "没有生成数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            isWork = false;
            if (ld1 != null && ld1.isShowing()) {
                ld1.dismiss();
            }
        }
    };


    /**
     * Receives the OffLinePay reply for POS, cash and stored-value payments. On success it locks
     * the payment buttons, shows a non-cancelable summary worded by payOff, and posts an update
     * event; a failure shows only a toast. isWork is cleared on every path.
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
                        // Disabling the four buttons stops the same bill from being paid a second
                        // time from this screen.
                        food_bill_but1.setEnabled(false);
                        food_bill_but2.setEnabled(false);
                        food_bill_but3.setEnabled(false);
                        food_bill_but5.setEnabled(false);

                        String str = "";
                        if ("POS".equals(payOff)) {
                            str = "POS机支付";
                        } else if ("XJ".equals(payOff)) {
                            str = "现金支付";
                        } else if ("5".equals(payOff)) {
                            str = "充值抵用";
                        }
                        StringBuffer sb = new StringBuffer();
                        // Stored-value payments ("5") name the paying mobile and the amount. POS
                        // and cash tell staff to collect mallPrice by that method. Example: payOff
                        // "XJ" with mallPrice "88" states cash payment and asks for ￥88.
                        if ("5".equals(payOff)) {
                            sb.append("<font color='red'>" + tele + "</font>");
                            sb.append("成功支付");
                            sb.append("<font color='red'>￥" + mallPrice + "</font>");
                        } else {
                            sb.append("订单状态已经确定为:");
                            sb.append("<font color='red'>" + str + "</font>");
                            sb.append("<br>");
                            sb.append("请尽快通过  ");
                            sb.append("<font color='red'>" + str + "</font>");
                            sb.append("支付 ");
                            sb.append("<font color='red'>￥" + mallPrice + "</font>");
                        }

                        AlertCommDialog dialog = new AlertCommDialog(getActivity());
                        dialog.setTitle("提交成功");
                        dialog.setContent(Html.fromHtml(sb.toString()));
                        dialog.setCanVisibale();
                        dialog.setCancelable(false);
                        dialog.setEventOk(new AlertCommDialog.OnclickOk() {
                            @Override
                            public void event() {
                                Intent itent = new Intent(getActivity(), FoodSystemDayBillListActivity.class);
                                // OK opens the day bill list for this order, marked as a bill,
                                // with the shop id.
                                itent.putExtra("orderId", bean.ORDER_ID);
                                itent.putExtra("bill", "bill");
                                itent.putExtra("shopddid", shopId);
                                startActivity(itent);
                            }
                        });
                        dialog.show();
                        isUpdata = true;
                        BusProvider.getInstance().post(dataChangedEvent());
                        // Clears the verification state and the paying mobile, so a later
                        // stored-value payment starts from scratch.
                        yzmState = "";
                        tele = "";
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
                default:
                    break;
            }
            isWork = false;
        }
    };

    /**
     * Receives the WeChat pay-code reply. A result of "00" is success, and reason is then passed
     * to PayErWeiActivity as payUrl with dir "wx". Like hd2, it always clears isWork and dismisses
     * both loading dialogs.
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
                        Intent i = new Intent(getActivity(), PayErWeiActivity.class);
                        i.putExtra("payUrl", img);
                        i.putExtra("dir", "wx");
                        i.putExtra("order", orderId);
                        startActivity(i);

                        isUpdata = true;
                        BusProvider.getInstance().post(dataChangedEvent());
                    } else {
                        Toast.makeText(getActivity(), "没有生成数据", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            isWork = false;
            if (ld1 != null && ld1.isShowing()) {
                ld1.dismiss();
            }
        }
    };

    /**
     * Busy flag shared by all payment flows. A flow checks it before sending, and that flow's
     * reply handler or callback clears it.
     */
    private boolean isWork = false;

    /**
     * Mobile format: 11 digits, starting with 1, with a second digit from 3 to 9. Example:
     * "15012345678" matches, while "12012345678" or a ten-digit number does not.
     */
    String splitMb = "^1[3-9][0-9]\\d{8}$";
    /**
     * The verification code must be exactly six digits.
     */
    String splitYZM = "^\\d{6}$";

    /**
     * Receives the OrderPay reply from the pure-online confirmation. On success the confirm button
     * is hidden, so the order cannot be submitted twice from this view.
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
                default:
                    break;
            }
            isWork = false;
        }
    };


    /**
     * Creates the fragment without arguments. The caller must attach a Bundle holding a
     * FoodRoomBean under "orderBean" before onCreate, which reads the arguments unconditionally.
     */
    public static FoodBillListFragment newInstance() {
        FoodBillListFragment fragment = new FoodBillListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. bean can still be null when the key is missing;
        // onCreateView then leaves orderId empty.
        bean = (FoodRoomBean) getArguments().getSerializable("orderBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.food_bsj_bill_list_fragment, container, false);
        // Fills every @ViewInject field from this view; all later view access depends on it.
        ViewUtils.inject(this, view);

        // 微信支付
        msgApi = WXAPIFactory.createWXAPI(getActivity(), null);

        // 收款
        zidian = "10";

        app = (MyApplication) getActivity().getApplication();
        // Clears the static WXZDPAY flag, so a value left over from an earlier screen cannot
        // trigger the redirect in onResume.
        MyApplication.WXZDPAY = false;

        sp = getActivity().getSharedPreferences("loginInfo", getActivity().MODE_PRIVATE);

        appName = getResources().getString(R.string.app_name);
        // ddid is empty when the preference is missing.
        ddid = sp.getString("DUODUO_ID", "");

        // 账单界面
        if ("11".equals(zidian) || "10".equals(zidian)) {
            // Initial button layout; the order handler repeats the same choice for unpaid orders.
            // With zidian "10" set above, but1 shows WeChat online payment next to stored value.
            food_order_notice_dir.setVisibility(View.VISIBLE);
            food_bill_but1.setVisibility(View.VISIBLE);
            food_bill_but2.setVisibility(View.GONE);
            food_bill_but3.setVisibility(View.GONE);
            food_bill_but5.setVisibility(View.VISIBLE);
            if ("10".equals(zidian)) {
                food_bill_but1.setText("微信在线支付");
            } else {
                food_bill_but1.setText("在线支付");
            }
        } else {
            // 这个决定是否显示这4个按钮，
            food_order_notice_dir.setVisibility(View.VISIBLE);
            if (Utils.isCash(getActivity())) {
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

        // Shop id used in the order request built by getOrderData.
        shopId = "268268";
        if (bean != null) {
            // orderId stays empty when no bean was passed.
            orderId = bean.ORDER_ID;
        }

        // initViews must run before the load below, because the order handler uses the footer, the
        // adapter and the refresh frame that it sets up.
        initViews();

        // 网络数据
        if (Utils.ischeckConnection(getActivity())) {
            stateOne(); // 加载中
            cord_err_page.setVisibility(View.GONE); // 否则不显示
            bsj_food_kaitai_loading.setVisibility(View.VISIBLE); // 否则不显示
            // 联网获取数据
            getOrderData();
        } else {
            // Without a connection no request is sent; the error page and its reload area are
            // shown instead, and the spinner is hidden.
            cord_err_page.setVisibility(View.VISIBLE); // 否则不显示
            mycode_load.setVisibility(View.VISIBLE); // 显示重新加载按钮
            iv_loading.setVisibility(View.GONE); // 进度条
        }


        // 在线支付
        food_bill_but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled only while this click handler runs and is enabled again
                // at its end, once the dialog has been shown.
                food_bill_but1.setEnabled(false);
                // Every payment button needs at least one loaded line item; otherwise it only
                // shows a no-data toast.
                if (adapter.data != null && adapter.data.size() > 0) {
                    if ("10".equals(zidian)) { // 直接微信支付
                        showPayWXDialog();

                    } else {
                        FoodOrderBean bean = adapter.data.get(0);
                        showPayDialog();
                    }
                } else {
                    Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
                }

                food_bill_but1.setEnabled(true);
            }
        });

        // POS支付
        food_bill_but2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                food_bill_but2.setEnabled(false);
                if (adapter.data != null && adapter.data.size() > 0) {
                    FoodOrderBean be = adapter.data.get(0);
                    // POS payment sends OffLinePay with type=1. The dialog appends the member-card
                    // mobile numbers before sending, and payOff "POS" words hd3's success message.
                    final String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OffLinePay&shop_duoduoId=" + shopId + "&orderId=" + be.ORDER_ID + "&type=1&duoduoId=" + ddid;
                    popSendDialog("POS支付", "确认pos机支付后,将无法线上支付", uri, "POS");
                } else {
                    Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
                }

                food_bill_but2.setEnabled(true);
            }
        });

        // 现金支付
        food_bill_but3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                food_bill_but3.setEnabled(false);
                if (adapter.data != null && adapter.data.size() > 0) {
                    FoodOrderBean be = adapter.data.get(0);
                    // Same flow as POS, but with type=2 and payOff "XJ" for cash.
                    final String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OffLinePay&shop_duoduoId=" + shopId + "&orderId=" + be.ORDER_ID + "&type=2&duoduoId=" + ddid;
                    popSendDialog("现金支付", "确认现金支付后,将无法线上支付", uri, "XJ");
                } else {
                    Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
                }
                food_bill_but3.setEnabled(true);

            }
        });


        // 充值抵用
        food_bill_but5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                food_bill_but5.setEnabled(false);
                if (adapter.data != null && adapter.data.size() > 0) {
                    // While another payment request is pending, a new balance query is refused.
                    if (isWork) {
                        ToastUtil.toastMsg(getActivity(), "正在支付...");
                    } else {
                        // 1. 动态申请摄像头的权限
                        excuseFun();
                        // excuseFun sets quanxian at once only when the permission is already
                        // held. When it has to ask, quanxian is false here and the balance query
                        // is skipped, so the user taps again after granting.
                        if (quanxian) {

                            // 2. 获取储值余额额度
                            if (ld == null) {
                                ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                                ld.setCanceledOnTouchOutside(false);
                            }
                            ld.show();
                            isWork = true;
                            // 获取参数
                            String ddid = Utils.getdym(getActivity());
                            HttpParams params = new HttpParams();
                            params.put("cus_duoduoId", ddid);
                            params.put("shop_duoduoId", "268268");
                            getCZYE(params);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
                }
                food_bill_but5.setEnabled(true);
            }
        });


        // 线上订单
        food_bill_online_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                food_bill_online_but.setEnabled(false);
                if (adapter.data != null && adapter.data.size() > 0) {
                    FoodOrderBean be = adapter.data.get(0);
                    // Pure online orders send OrderPay through popSendDialogOnLine, whose reply
                    // goes to hd5.
                    final String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OrderPay&shop_duoduoId=" + shopId + "&orderId=" + be.ORDER_ID + "&type=2&duoduoId=" + ddid;
                    popSendDialogOnLine("纯线上订单确认", "此订单为纯线上订单,提交后订单状态将改变,将无法继续下单", uri, "");

                } else {
                    Toast.makeText(getActivity(), "无数据", Toast.LENGTH_SHORT).show();
                }
                food_bill_online_but.setEnabled(true);
            }
        });

        return view;
    }

    /**
     * Sets up pull-to-refresh, the list footer and the adapter; called once from onCreateView
     * after injection.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getActivity());

        mPtrFrame.setLastUpdateTimeRelateObject(FoodBillListFragment.this);
        // Resistance 1.7 and a header ratio of 1.2 set how far the user must pull. With
        // setPullToRefresh(false) the refresh starts on release rather than mid-pull, and the
        // header stays shown until refreshComplete is called.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // A refresh can start only when the list content is at its top, as PtrDefaultHandler
        // checks, and it reloads through setRefreshFun.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshFun();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The footer holds a spinner (proView) and an end-of-list text (proText); stateOne and
        // onScrollStateChanged switch between them.
        foot = inflater.inflate(R.layout.listview_footer, null);
        proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);
        adapter = new MyAdapter(new ArrayList<FoodOrderBean>());
        // 滚动到最底部。显示“加载中……”
        list.addFooterView(foot);
        // The footer is added before setAdapter, which older Android versions require for
        // addFooterView to take effect.
        list.setAdapter(adapter);
        // This fragment's onScrollStateChanged drives the loading of further pages.
        list.setOnScrollListener(this);
    }

    /**
     * Resets paging, so the next reply is treated as page 1 and clears the list.
     */
    private void pageInit() {
        totalNum = 0; // 总条数
        curPage = 1; // 当前页
        curNum = 0; // 当前条数
    }

    /**
     * Hides the footer and sets it to show the spinner rather than the end text the next time it
     * appears. foot is null before initViews, hence the check.
     */
    private void stateOne() {
        if (foot != null) {
            // 隐藏加载更多
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        // When the static WXZDPAY flag is found set on return, the flag is cleared, the day bill
        // list for this order opens, and an update event is posted.
        if (MyApplication.WXZDPAY) {
            MyApplication.WXZDPAY = false;
            Intent itent = new Intent(getActivity(), FoodSystemDayBillListActivity.class);
            itent.putExtra("orderId", bean.ORDER_ID);
            itent.putExtra("bill", "bill");
            startActivity(itent);
            isUpdata = true;
            BusProvider.getInstance().post(dataChangedEvent());
        }
    }

    /**
     * Unregisters from the bus, so each onResume registration is paired with exactly one removal.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Dismisses the shared loading dialog ld if it is still visible; ld1 and the other dialogs are
     * not touched here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ld != null && ld.isShowing()) {
            ld.dismiss();
        }
    }

    /**
     * Requests the order detail (getRoomMsg) for shopId and orderId. NetUtils parses the reply
     * into a FoodOrderList and posts it to handler. The returned handle is kept in htpH, so
     * setRefreshFun can cancel an unfinished load.
     */
    private void getOrderData() {

        String url = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=getRoomMsg&shop_duoduoId=" + shopId + "&orderId=" + orderId;
        htpH = NetUtils.getHttp(null, url, handler, FoodOrderList.class);

    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * Only a permanent denial leads to a dialog with the ask-again rationale; an ordinary denial
     * passes silently.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Some permissions have been denied
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            DialogUtils.show(getActivity(), getString(R.string.rationale_ask_again));
        }
    }

    /**
     * Asks the user to confirm the dish has been served. It then shows a fresh loading dialog and
     * sends the update with the given message and state through crud, whose reply goes to hd1.
     */
    private void hcDialog(final String orderId, final String msg, final String state) {
        AlertCommDialog dialog = new AlertCommDialog(getActivity());
        dialog.setTitle("划菜提示");
        dialog.setContent("确定完成并已上桌得到客户确认");
        dialog.setEventOk(new AlertCommDialog.OnclickOk() {
            @Override
            public void event() {
                ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                ld.setCanceledOnTouchOutside(false);
                ld.show();
                crud(orderId, msg, state);
            }
        });
        dialog.show();
    }

    /**
     * Lets the user change an item's quantity. The entry must parse as a positive number; a parse
     * failure leaves s at -1 and is rejected like zero. Because the float itself is appended,
     * entering 2 sends msg proId_2.0, and 2.5 sends proId_2.5.
     */
    private void checkDialog(final String orderId, final String proId, final String state, String count) {

        // 获取Dialog布局
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_num_check, null);
        final TextView text = (TextView) dialogView.findViewById(R.id.dialog_first_two);
        final EditText edit = (EditText) dialogView.findViewById(R.id.dialog_two_two);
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
                    Toast.makeText(getActivity(), "输入数量有误", Toast.LENGTH_SHORT).show();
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

    private TextView msgText;
    private RadioGroup foodGroup;

    /**
     * WeChat API handle created in onCreateView; hdwx uses it to start the app payment.
     */
    private IWXAPI msgApi;


    /**
     * Card choice in the offline and online confirmation dialogs: 0 keeps the existing card and 1
     * opens a new card. It decides which phone fields are checked and appended to the URL.
     */
    private int foodPhone;

    /**
     * Builds the return-dish dialog: pick a reason, a quantity no larger than count, and whether
     * raw material was used. Submitting sends crud with state -1 and msg proId_quantity, using the
     * typed text as is. Example: count "3" with input "2" is accepted and sends proId_2, while "0"
     * or "4" is rejected.
     */
    private void noDialog(final String orderId, final String proId, final String state, final  String count) {

        ListDialog.Builder builder = new ListDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_dialog, null);
        listview = (ListView) dialogView.findViewById(R.id.buildings_listview);
        titleView = dialogView.findViewById(R.id.title_view_text);
        footView = dialogView.findViewById(R.id.include_dialog_tuicai_item);
        final EditText evText = (EditText) dialogView.findViewById(R.id.food_tuicai_count);
        RadioGroup rgroup = (RadioGroup) dialogView.findViewById(R.id.foodtuicaigroup);
        final RadioButton rbone = (RadioButton) dialogView.findViewById(R.id.foodtuicairight);
        final RadioButton rbtwo = (RadioButton) dialogView.findViewById(R.id.foodtuicaino);
        final Button btsub = (Button) dialogView.findViewById(R.id.dialog_button_ok);
        final Button btno = (Button) dialogView.findViewById(R.id.dialog_button_no);
        evText.setText(count);
        // rgTag is cleared each time, so a choice made in an earlier dialog does not count.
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
        // 选择退菜原因
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tcAdapter.setSelectItem(position);
                tcAdapter.notifyDataSetChanged();
            }
        });

        btsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btsub.setEnabled(false);
                // The chosen reason comes from tcAdapter's stored position, which initBuilds
                // resets to 0.
                int i = tcAdapter.getPosition();
                BaseBean bean = tcAdapter.data.get(i);
                String numStr = evText.getText().toString();

                // Both quantities are parsed as floats, so fractional amounts compare correctly
                // against the ordered count.
                float f = Float.valueOf(numStr);
                float c = Float.valueOf(count);

                if (f <= 0 || f > c) {
                    Toast.makeText(getActivity(), "数量输入错误", Toast.LENGTH_SHORT).show();
                    btsub.setEnabled(true);
                } else {
                    if (rgTag == null || "".equals(rgTag)) {
                        Toast.makeText(getActivity(), "请选择是否消耗原料", Toast.LENGTH_SHORT).show();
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
        // initBuilds runs after listDialog is assigned and shown, since refreshHeight resizes that
        // dialog's window.
        listDialog = builder.listDialog(dialogView);
        listDialog.show();
        initBuilds();

    }

    /**
     * Posts UpdateOrder with GBK-encoded body parameters: shop, order, msg (product id and
     * quantity joined by "_") and state. The reply is parsed into a FoodOrderList and handled by
     * hd1.
     */
    private void crud(String orderId, String msg, String state) {
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("shop_duoduoId", shopId);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("msg", msg);
        params.addBodyParameter("state", state);
        String url = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=UpdateOrder";
        NetUtils.postHttp(null, url, params, hd1, FoodOrderList.class);

    }


    //滚动状态改变时调用
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停止滚动时
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // 如果拉到最底部
            if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
                // Reached only when scrolling stops on the last row, and the footer counts as a
                // row. If fewer items are counted than totalNum, the spinner shows and a load
                // starts unless one is running. Example: with totalNum 1500 and curNum 1000 it
                // loads again; afterwards curNum is 2000, which is at least 1500, so the end text
                // shows.
                foot.setVisibility(View.VISIBLE);
                if (!connState) { // 如果不是在执行网络加载
                    connState = true;
                    getOrderData();
                }
            } else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
                // With everything loaded and at least one page counted, the footer switches from
                // the spinner to the end-of-list text.
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 滚动时调用
     *
     * @param view             当前滚动的view
     * @param firstVisibleItem 当前可见的第一项
     * @param visibleItemCount 当前可见的总条数
     * @param totalItemCount   总条数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Fills tuiData with the five return-dish reasons, clearing it first so repeated calls do not
     * add duplicates.
     */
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
     * Creates tcAdapter once, selects the first reason, and refills the adapter from tuiData.
     * refreshHeight reads the new rows through listview.getAdapter(), so it measures the current
     * count.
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
     * Sizes the return-dish dialog from its content. Each row is measured unconstrained and
     * summed, then the title and footer heights and the visible frame's top offset are added and
     * compared with MyApplication.height. Example: five 100px rows, title 80, footer 120 and top
     * 60 give 760, and against 1920 the dialog wraps its content; a total of 2000 caps it at 1920
     * − 2×120 = 1680.
     */
    public void refreshHeight() {
        int totalHeight = 0;
        //获取listview的adapter
        ListAdapter listAdapter = listview.getAdapter();
        //listItem 代表ListView的每一行
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            //测量每一行的高度
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        Rect rectangle = new Rect();
        Window window = getActivity().getWindow();
        //获取程序显示的区域，包括标题栏，但不包括状态栏
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        //获取自定义标题的高度
        int th = titleView.getMeasuredHeight();
        //footview的高度
        int th1 = footView.getMeasuredHeight();
        int height = totalHeight + th1 + th + rectangle.top;
        int h;

        //获取对话框的属性
        WindowManager.LayoutParams p = listDialog.getWindow().getAttributes();
        h = MyApplication.height;
        if (height <= h) {
            if (height == h) {
                p.height = h - th1 * 2;
            } else {
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        } else {
            p.height = h - th1 * 2;
        }
        listDialog.getWindow().setAttributes(p);
    }

    /**
     * Shows the pay-list layout as a full-width sheet at the bottom of the screen. The content is
     * set on the window after show(), which replaces the alert's default content, and clearing the
     * padding lets the view reach the screen edges.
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
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.popUpAnimtation);

    }


    /**
     * Bottom-sheet choice of payment channel for the given order. On submit the sheet closes, ld1
     * is shown, and the CustomBanks tag decides the request: "SKWX" asks for a WeChat pay code
     * (hd4), and any other tag asks for a UnionPay code via PayToShopPending (hd2). Both handlers
     * dismiss ld1.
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
                if ("SKWX".equals(payWay)) { // 微信支付
                    String payWxuri = "http://m.foodshop.example/payer/weixinpayFoodOrder.htm?shop_duoduoId=" + shopId + "&orderId=" + orderId;
                    getPayWxUrl(payWxuri);
                } else {
                    String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=PayToShopPending&shop_duoduoId=" + shopId + "&orderId=" + orderId;
                    getPayUrl(uri);
                }
            }
        });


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
     * Sends the UnionPay pay-code request; the parsed UnionList reaches hd2.
     */
    private void getPayUrl(String url) {
        NetUtils.getHttp(null, url, hd2, UnionList.class);
    }

    /**
     * Sends OffLinePay requests; the parsed BaseList reaches hd3, which relies on payOff having
     * been set beforehand.
     */
    private void getOffPayUrl(String url) {
        NetUtils.getHttp(null, url, hd3, BaseList.class);
    }

    /**
     * Sends the WeChat pay-code request; the parsed PayObj reaches hd4.
     */
    private void getPayWxUrl(String url) {
        NetUtils.getHttp(null, url, hd4, PayObj.class);
    }


    /**
     * Plain confirmation for an offline payment. On OK it records type in payOff and sends url
     * through getOffPayUrl, unless another request is already in flight.
     */
    private void popDialog(String title, String msg, final String url, final String type) {
        AlertCommDialog dialog = new AlertCommDialog(getActivity());
        dialog.setTitle(title);
        dialog.setContent(msg);
        dialog.setEventOk(new AlertCommDialog.OnclickOk() {
            @Override
            public void event() {
                ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                ld.setCanceledOnTouchOutside(false);
                ld.show();
                if (!isWork) {
                    isWork = true;
                    payOff = type;
                    getOffPayUrl(url);
                } else {
                    ToastUtil.toastMsg(getActivity(), "网络正在请求,请稍等");
                }
            }
        });
        dialog.show();
    }

    /**
     * POS and cash confirmation that also picks the member card. With the existing card (foodPhone
     * 0) nothing is appended if the order has a phone; otherwise the typed number goes as mobile.
     * With a new card, an order phone sends the typed number as mobile; without one, etsendo
     * becomes cusmobile and etsendn becomes mobile. The URL then goes to getOffPayUrl and hd3.
     */
    private void popSendDialog(String title, String msg, final String url, final String type) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_send_ebi_offline, null);
        radioBut1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_old);
        radioBut2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_new);
        foodGroup = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_group);
        telLinear = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear);

        lln = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_n);
        editText = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_phone);
        etsendo = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_kt_phone_o);
        etsendn = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_kt_phone_n);

        msgText = (TextView) view.findViewById(R.id.bsj_food_sendebi_msg);
        titleText = (TextView) view.findViewById(R.id.bsj_food_sendebi_title_text);
        phoneText = (TextView) view.findViewById(R.id.bsj_food_sendebi_phone_tv);
        bsj_food_sendebi_submint = (Button) view.findViewById(R.id.bsj_food_sendebi_submint);
        bsj_food_sendebi_cancel = (Button) view.findViewById(R.id.bsj_food_sendebi_cancel);


        // Each dialog starts on the existing-card option, and foodPhone is reset to match.
        radioBut1.setChecked(true);
        foodPhone = 0;
        // A known customer phone is shown as text; otherwise an input takes its place.
        if (mPhone != null && !"".equals(mPhone)) {
            phoneText.setText(mPhone);
            editText.setVisibility(View.GONE);
            telLinear.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);

            lln.setVisibility(View.GONE);


        } else {
            phoneText.setVisibility(View.GONE);
            editText.setVisibility(View.VISIBLE);
            telLinear.setVisibility(View.VISIBLE);
            lln.setVisibility(View.GONE);
        }

        titleText.setText("" + title);
        msgText.setText("" + msg);
        // radiogrp监听
        foodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioBut1.getId()) { // 原有会员卡
                    foodPhone = 0;
                    if (mPhone != null && !"".equals(mPhone)) {
                        phoneText.setText(mPhone);
                        editText.setVisibility(View.GONE);
                        telLinear.setVisibility(View.VISIBLE);
                        phoneText.setVisibility(View.VISIBLE);

                        lln.setVisibility(View.GONE);

                    } else {
                        phoneText.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        telLinear.setVisibility(View.VISIBLE);

                        lln.setVisibility(View.GONE);
                    }
                } else if (checkedId == radioBut2.getId()) { // 新会员卡
                    foodPhone = 1;
                    if (mPhone != null && !"".equals(mPhone)) {
                        lln.setVisibility(View.GONE);

                        phoneText.setVisibility(View.GONE);
                        editText.setVisibility(View.VISIBLE);
                        telLinear.setVisibility(View.VISIBLE);

                    } else {
                        // A new card for an order without a phone needs two numbers, so the
                        // single-number row is swapped for the two-field row lln.
                        telLinear.setVisibility(View.GONE);
                        lln.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // 提交
        bsj_food_sendebi_submint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check re-enables the button and returns, leaving the dialog open for
                // correction.
                bsj_food_sendebi_submint.setEnabled(false);
                String phone = "";
                String phone1 = "";
                String phone2 = "";

                String phone3 = "";
                if (foodPhone == 0) { // 原有会员卡
                    if (mPhone == null || "".equals(mPhone)) {
                        phone3 = editText.getText().toString();
                        if(phone3 == null || "".equals(phone3) || !phone3.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            bsj_food_sendebi_submint.setEnabled(true);
                            return ;
                        }
                    }
                } else { // 新会员卡
                    if (mPhone != null && !"".equals(mPhone)) {
                        phone = editText.getText().toString();
                        if (phone == null || "".equals(phone) || !phone.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            bsj_food_sendebi_submint.setEnabled(true);
                            return ;
                        }
                    } else {
                        phone1 = etsendo.getText().toString();
                        phone2 = etsendn.getText().toString();
                        if (phone1 == null || "".equals(phone1) || !phone1.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            bsj_food_sendebi_submint.setEnabled(true);
                            return ;
                        }

                        if (phone2 == null || "".equals(phone2) || !phone2.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            bsj_food_sendebi_submint.setEnabled(true);
                            return ;
                        }
                    }
                }

                ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                ld.setCanceledOnTouchOutside(false);
                ld.show();
                // payOff is set only when the request is actually sent, so hd3 words its message
                // for this payment.
                if (!isWork) {
                    isWork = true;
                    payOff = type;
                    String urlStr = url;
                    if (foodPhone != 0) {
                        if (mPhone != null && !"".equals(mPhone)) {
                            urlStr += "&mobile=" + phone;
                        } else {
                            urlStr += "&mobile=" + phone2 + "&cusmobile=" + phone1;
                        }
                    } else {
                        if (mPhone == null || "".equals(mPhone)) {
                            urlStr += "&mobile=" + phone3;
                        }
                    }

                    getOffPayUrl(urlStr);
                } else {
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
        // The listeners above read the dialog field when clicked; by then it holds the dialog
        // built here. popSendDialogOnLine shares the same field.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirmation for a pure online order. The existing card sends no phone; a new card needs one
     * valid typed number, sent as mobile. The OrderPay request goes through getOnPayUrl to hd5,
     * which hides the confirm button on success.
     */
    private void popSendDialogOnLine(String title, String msg, final String url, final String type) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_send_ebi, null);
        radioBut1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_old);
        radioBut2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_new);
        foodGroup = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_group);
        telLinear = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear);
        editText = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_phone);
        msgText = (TextView) view.findViewById(R.id.bsj_food_sendebi_msg);
        titleText = (TextView) view.findViewById(R.id.bsj_food_sendebi_title_text);
        bsj_food_sendebi_submint = (Button) view.findViewById(R.id.bsj_food_sendebi_submint);
        bsj_food_sendebi_cancel = (Button) view.findViewById(R.id.bsj_food_sendebi_cancel);
        phoneText = (TextView) view.findViewById(R.id.bsj_food_sendebi_phone_tv);


        radioBut1.setChecked(true);
        foodPhone = 0;

        titleText.setText("" + title);
        msgText.setText("" + msg);

        // 开卡信息
        if (mPhone != null && !"".equals(mPhone)) {
            phoneText.setText(mPhone);
            editText.setVisibility(View.GONE);
            telLinear.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);
        } else {
            // With no customer phone there is nothing to show for the existing card, so the phone
            // row is hidden.
            telLinear.setVisibility(View.GONE);
        }


        // radiogrp监听
        foodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == radioBut1.getId()) { // 原有会员卡
                    foodPhone = 0;
                    if (mPhone != null && !"".equals(mPhone)) {
                        phoneText.setText(mPhone);
                        editText.setVisibility(View.GONE);
                        telLinear.setVisibility(View.VISIBLE);
                        phoneText.setVisibility(View.VISIBLE);
                    } else {
                        telLinear.setVisibility(View.GONE);
                    }
                } else if (checkedId == radioBut2.getId()) { // 新会员卡
                    foodPhone = 1;
                    phoneText.setVisibility(View.GONE);
                    editText.setVisibility(View.VISIBLE);
                    telLinear.setVisibility(View.VISIBLE);
                }
            }
        });


        // 提交
        bsj_food_sendebi_submint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bsj_food_sendebi_submint.setEnabled(false);
                String phone = "";
                if (foodPhone != 0) { // 新会员卡
                    phone = editText.getText().toString();
                    if (phone == null || "".equals(phone) || !phone.matches(splitMb)) {
                        ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                        bsj_food_sendebi_submint.setEnabled(true);
                        return ;
                    }
                }

                ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                ld.setCanceledOnTouchOutside(false);
                ld.show();
                if (!isWork) {
                    isWork = true;
                    String urlStr = url;
                    if (foodPhone != 0) { // 新会员卡
                        urlStr += "&mobile=" + phone;
                    }

                    getOnPayUrl(urlStr);
                } else {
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
     * Sends the OrderPay confirmation; the parsed BaseList reaches hd5.
     */
    private void getOnPayUrl(String url) {
        NetUtils.getHttp(null, url, hd5, BaseList.class);
    }


    private AVLoadingIndicatorView proView;
    private TextView proText;

    /**
     * Dialogs and remembered choices of the two online-payment dialogs. personFlag, payWay and
     * personFlagWX persist between openings, so a reopened dialog restores the last card and
     * channel; tempPhone and tempPhoneWX prefill the new-card number.
     */
    private AlertDialog payDilog;
    private AlertDialog wxDialog;
    private int personFlag = 0;
    private String tempPhone = "";
    private int payWay = 0;
    private String selfmb = "";
    /**
     * Set true after a successful payment; dataChangedEvent wraps it, so it must be set before the
     * event is posted.
     */
    private boolean isUpdata = false;
    private int personFlagWX = 0;
    private String tempPhoneWX = "";

    /**
     * Online payment dialog with a card choice and a channel choice (WeChat or UnionPay). It
     * builds two query strings: params starts with "?" and adds a GBK-encoded body for the WeChat
     * page, while paramsU starts with "&" to follow the action parameter of the UnionPay request.
     * payWay 0 goes to getPayWxUrl and hd4, and 1 goes to getPayUrl and hd2.
     */
    private void showPayDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_send_ebi_online, null);
        rbPerson1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_old);
        rbPerson2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_new);
        rbPay1 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_online_pay_wx);
        rbPay2 = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_online_pay_union);
        rgPerson = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_person_group);
        rgPay = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_online_pay_group);
        llperson = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_online);
        lloln = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_ol);

        tvold = (TextView) view.findViewById(R.id.bsj_food_sendebi_online_phone_tv);
        etnew = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_online_phone);
        etolo = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_ol_phone_o);
        etoln = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_ol_phone_n);
        btSub = (Button) view.findViewById(R.id.bsj_food_sendebi_online_submint);

        // The initial state mirrors the listener below, so the dialog reopens as it was last left.
        if (personFlag == 0) { // 原卡
            rbPerson1.setChecked(true);
            if (mPhone != null && !"".equals(mPhone)) {
                tvold.setText(mPhone);
                etnew.setVisibility(View.GONE);
                llperson.setVisibility(View.VISIBLE);
                tvold.setVisibility(View.VISIBLE);
                lloln.setVisibility(View.GONE);
            } else {

                tvold.setVisibility(View.GONE);
                etnew.setVisibility(View.VISIBLE);
                llperson.setVisibility(View.VISIBLE);
                lloln.setVisibility(View.GONE);
            }

        } else { // 新卡
            rbPerson2.setChecked(true);
            if (mPhone != null && !"".equals(mPhone)) {
                llperson.setVisibility(View.VISIBLE);
                lloln.setVisibility(View.GONE);

                tvold.setVisibility(View.GONE);
                etnew.setVisibility(View.VISIBLE);
                etnew.setText(tempPhone);
            } else {
                llperson.setVisibility(View.GONE);
                lloln.setVisibility(View.VISIBLE);
            }
        }

        if (payWay == 0) { // 微信支付
            rbPay1.setChecked(true);
        } else { // 银联支付
            rbPay2.setChecked(true);
        }

        rgPerson.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbPerson1.getId()) { // 原有会员卡
                    personFlag = 0;
                    if (mPhone != null && !"".equals(mPhone)) {
                        tvold.setText(mPhone);
                        etnew.setVisibility(View.GONE);
                        llperson.setVisibility(View.VISIBLE);
                        tvold.setVisibility(View.VISIBLE);
                        lloln.setVisibility(View.GONE);
                    } else {

                        tvold.setVisibility(View.GONE);
                        etnew.setVisibility(View.VISIBLE);
                        llperson.setVisibility(View.VISIBLE);
                        lloln.setVisibility(View.GONE);
                    }

                } else if (checkedId == rbPerson2.getId()) { // 新会员卡
                    personFlag = 1;
                    if (mPhone != null && !"".equals(mPhone)) {
                        llperson.setVisibility(View.VISIBLE);
                        lloln.setVisibility(View.GONE);

                        tvold.setVisibility(View.GONE);
                        etnew.setVisibility(View.VISIBLE);
                        etnew.setText(tempPhone);
                    } else {
                        llperson.setVisibility(View.GONE);
                        lloln.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        rgPay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbPay1.getId()) { // 微信支付
                    payWay = 0;
                } else if (checkedId == rbPay2.getId()) { // 银联支付
                    payWay = 1;
                }
            }
        });

        // 提交
        btSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btSub.setEnabled(false);
                String mobileStr = "";
                String selfm = "";
                String phone1 = "";
                String phone2 = "";

                String phone3 = "";
                if (personFlag == 1) { // 新卡
                    if (mPhone != null && !"".equals(mPhone)) {
                        mobileStr = etnew.getText().toString();
                        if (mobileStr == null || "".equals(mobileStr) || !mobileStr.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub.setEnabled(true);
                            return ;
                        }
                    } else {
                        phone1 = etolo.getText().toString();
                        phone2 = etoln.getText().toString();
                        if (phone1 == null || "".equals(phone1) || !phone1.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub.setEnabled(true);
                            return ;
                        }

                        if (phone2 == null || "".equals(phone2) || !phone2.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub.setEnabled(true);
                            return ;
                        }
                    }
                } else {
                    if (personFlag == 0) {
                        if (mPhone == null || "".equals(mPhone)) {
                            phone3 = etnew.getText().toString();
                            if(phone3 == null || "".equals(phone3) || !phone3.matches(splitMb)) {
                                ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                                btSub.setEnabled(true);
                                return ;
                            }
                        }
                    }
                }

                // tempPhone is overwritten even when empty, so submitting with the existing card
                // clears the prefill.
                tempPhone = mobileStr;
                selfmb = selfm;

                if (isWork) {
                    ToastUtil.toastMsg(getActivity(), "网络忙,稍后重试");
                    btSub.setEnabled(true);
                } else {
                    if (ld == null) {
                        ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                        ld.setCanceledOnTouchOutside(false);
                    }
                    ld.show();
                    if (payDilog != null) {
                        payDilog.dismiss();
                    }
                    String tname = getResources().getString(R.string.app_name) + " 支付订单：" + orderId;
                    isWork = true;

                    // 账单号，手机号码，商户id。
                    String params = "?shop_duoduoId=" + shopId + "&orderId=" + orderId;
                    String paramsU = "&shop_duoduoId=" + shopId + "&orderId=" + orderId;
                    try {
                        // If GBK encoding is unavailable, the body is left out and the earlier
                        // params string is used.
                        params = "?shop_duoduoId=" + shopId + "&orderId=" + orderId + "&body=" + URLEncoder.encode(tname, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The phone parameters follow the card rules of popSendDialog. A new card with
                    // an order phone sends mobile, a new card without one sends mobile and
                    // cusmobile, and the existing card without an order phone sends the typed
                    // number.
                    if (personFlag == 1) {
                        if (mPhone != null && !"".equals(mPhone)) {
                            params += "&mobile=" + tempPhone;
                            paramsU += "&mobile=" + tempPhone;
                        } else {
                            params += "&mobile=" + phone2 + "&cusmobile=" + phone1;
                            paramsU += "&mobile=" + phone2 + "&cusmobile=" + phone1;
                        }
                    } else {
                        if (mPhone == null || "".equals(mPhone)) {
                            params += "&mobile=" + phone3;
                            paramsU += "&mobile=" + phone3;
                        }
                    }

                    if (payWay == 0) {
                        String uri = "http://m.foodshop.example/payer/weixinpayFoodOrder.htm" + params;
                        getPayWxUrl(uri);
                    } else if (payWay == 1) {
                        String uri = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=PayToShopPending" + paramsU;
                        getPayUrl(uri);
                    } else {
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

    /**
     * WeChat app-pay dialog with a card choice only. On submit it checks the numbers for the
     * chosen case and calls wxPay, whose reply goes to hdwx.
     */
    private void showPayWXDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_send_ebi_online_wxpay, null);
        rbPerson1_wx = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_old);
        rbPerson2_wx = (RadioButton) view.findViewById(R.id.bsj_food_sendebi_person_new);
        rgPerson_wx = (RadioGroup) view.findViewById(R.id.bsj_food_sendebi_person_group);
        llperson_wx = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_online);
        lln_wx = (LinearLayout) view.findViewById(R.id.bsj_food_sendebi_linear_wx);
        tvold_wx = (TextView) view.findViewById(R.id.bsj_food_sendebi_online_phone_tv);
        etnew_wx = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_online_phone);
        etnew_wxo = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_wx_phone_o);
        etnew_wxn = (ClearEditText) view.findViewById(R.id.bsj_food_sendebi_wx_phone_n);
        btSub_wx = (Button) view.findViewById(R.id.bsj_food_sendebi_online_submint);

        // 售卡类型
        if (personFlagWX == 0) { // 原卡
            rbPerson1_wx.setChecked(true);
            if (mPhone != null && !"".equals(mPhone)) {
                tvold_wx.setText(mPhone);
                etnew_wx.setVisibility(View.GONE); // 不显示输入框
                llperson_wx.setVisibility(View.VISIBLE);
                tvold_wx.setVisibility(View.VISIBLE); // 显示文本框
                lln_wx.setVisibility(View.GONE); //  隐藏输入框

            } else {
                llperson_wx.setVisibility(View.VISIBLE);
                lln_wx.setVisibility(View.GONE);

                tvold_wx.setVisibility(View.GONE);
                etnew_wx.setVisibility(View.VISIBLE);
            }
        } else { // 新卡
            rbPerson2_wx.setChecked(true);
            if (mPhone != null && !"".equals(mPhone)) {
                lln_wx.setVisibility(View.GONE);

                tvold_wx.setVisibility(View.GONE);
                tvold_wx.setVisibility(View.GONE);
                etnew_wx.setVisibility(View.VISIBLE); // 显示输入框
                llperson_wx.setVisibility(View.VISIBLE);

                etnew_wx.setText(tempPhoneWX);
            } else {
                lln_wx.setVisibility(View.VISIBLE);
                llperson_wx.setVisibility(View.GONE);
            }
        }

        // 售卡类型
        rgPerson_wx.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == rbPerson1_wx.getId()) { // 原有会员卡
                    personFlagWX = 0;
                    if (mPhone != null && !"".equals(mPhone)) {
                        tvold_wx.setText(mPhone);
                        etnew_wx.setVisibility(View.GONE); // 不显示输入框
                        llperson_wx.setVisibility(View.VISIBLE);
                        tvold_wx.setVisibility(View.VISIBLE); // 显示文本框
                        lln_wx.setVisibility(View.GONE); //  隐藏输入框

                    } else {
                        llperson_wx.setVisibility(View.VISIBLE);
                        lln_wx.setVisibility(View.GONE);

                        tvold_wx.setVisibility(View.GONE);
                        etnew_wx.setVisibility(View.VISIBLE);
                    }

                } else if (checkedId == rbPerson2_wx.getId()) { // 新会员卡
                    personFlagWX = 1;  // 1：card
                    if (mPhone != null && !"".equals(mPhone)) {
                        lln_wx.setVisibility(View.GONE);

                        tvold_wx.setVisibility(View.GONE);
                        tvold_wx.setVisibility(View.GONE);
                        etnew_wx.setVisibility(View.VISIBLE); // 显示输入框
                        llperson_wx.setVisibility(View.VISIBLE);

                        etnew_wx.setText(tempPhoneWX);
                    } else {
                        lln_wx.setVisibility(View.VISIBLE);
                        llperson_wx.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 提交
        btSub_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btSub_wx.setEnabled(false);
                String mobileStr = "";
                String phone3 = "";
                String phone1 = "";
                String phone2 = "";
                if (personFlagWX == 1) { // 新卡 手机号码
                    if (mPhone != null && !"".equals(mPhone)) {
                        mobileStr = etnew_wx.getText().toString();
                        if (mobileStr == null || "".equals(mobileStr) || !mobileStr.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub_wx.setEnabled(true);
                            return ;
                        }
                    } else {
                        phone1 = etnew_wxo.getText().toString();
                        phone2 = etnew_wxn.getText().toString();
                        if (phone1 == null || "".equals(phone1) || !phone1.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub_wx.setEnabled(true);
                            return ;
                        }

                        if (phone2 == null || "".equals(phone2) || !phone2.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub_wx.setEnabled(true);
                            return ;
                        }
                    }
                } else { // 原卡手机号码
                    if (mPhone == null || "".equals(mPhone)) {
                        phone3 = etnew_wx.getText().toString();
                        if(phone3 == null || "".equals(phone3) || !phone3.matches(splitMb)) {
                            ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                            btSub_wx.setEnabled(true);
                            return ;
                        }
                    }

                }

                // Cached even when empty, so choosing the existing card clears the prefill for
                // next time.
                tempPhoneWX = mobileStr;  // 缓存手机号码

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
                    // wxPay takes the number to charge, the card holder's number, the card type,
                    // and 0 or 1 for whether the order already had a phone. Example: a new card
                    // with an order phone passes the typed number and mPhone with 0, so only
                    // mobile is sent.
                    if (personFlagWX == 0) { // 原卡
                        if (mPhone != null && !"".equals(mPhone)) {
                            wxPay(mPhone, mPhone, personFlagWX, 0);
                        } else {
                            wxPay(phone3, phone3, personFlagWX, 1);
                        }
                    } else { // 新卡
                        if (mPhone != null && !"".equals(mPhone)) {
                            wxPay(mobileStr, mPhone, personFlagWX, 0);
                        } else {
                            wxPay(phone2, phone1, personFlagWX, 1);
                        }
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

    /**
     * Posts the app-pay request with UTF-8 body parameters through an HttpUtils created once, with
     * a 10-second cache expiry and a cache size of 0. The existing card sends mobile only when the
     * order had no phone; a new card always sends mobile and adds cusmobile when the order had no
     * phone. The raw reply string reaches hdwx.
     */
    private void wxPay(String mobile, String cmobile, int mtype, int type) {
        if (httpWx == null) {
            httpWx = new HttpUtils();
            httpWx.configCurrentHttpCacheExpiry(10 * 1000);
            httpWx.configHttpCacheSize(0);
            httpWx.configResponseTextCharset("utf-8");
        }

        RequestParams params = new RequestParams("utf-8");
        String ddid = Utils.getdym(getActivity());

        if (appName == null || "".equals(appName)) {
            appName = getResources().getString(R.string.app_name);
        }

        params.addBodyParameter("shop_duoduoId", "268268");
        params.addBodyParameter("duoduoId", ddid);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("body", appName + "订单：" + orderId);

        if (mtype == 0) { // 原卡
            if (type == 1) { // 没有开卡手机号码
                params.addBodyParameter("mobile", mobile);
            }
        } else { // 新卡
            params.addBodyParameter("mobile", mobile);
            if (type == 1) {
                params.addBodyParameter("cusmobile", cmobile);
            }
        }
        params.addBodyParameter("type", "");

        String urlWx = "http://m.foodshop.example/payer/weixinpayFoodOrderByApp.htm";
        // app 微信支付的
        NetUtils.postHttpWX(httpWx, urlWx, params, hdwx);
    }


    /**
     * Parses the app-pay reply as JSON. retcode "0" fills a PayReq from the appid, partnerid,
     * prepayid, noncestr, timestamp, package and sign fields and hands it to WeChat; the
     * application's order id is cleared and a PayBean is stored. Any other retcode shows retmsg,
     * and bad JSON or a missing field shows a service error. In every case the loading dialog is
     * dismissed and isWork is cleared.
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
                        if ("0".equals(res)) { // 返回状态成功
                            PayReq req = new PayReq();
                            req.appId = jsonObject.getString("appid");
                            req.partnerId = jsonObject.getString("partnerid");
                            req.prepayId = jsonObject.getString("prepayid");
                            req.nonceStr = jsonObject.getString("noncestr");
                            req.timeStamp = jsonObject.getString("timestamp");
                            req.packageValue = jsonObject.getString("package");
                            req.sign = jsonObject.getString("sign");
                            // sendReq only hands the request over to WeChat, so the payment result
                            // is not known here. onResume redirects once MyApplication.WXZDPAY is
                            // found set.
                            msgApi.sendReq(req);

                            MyApplication app = (MyApplication) getActivity().getApplication();
                            app.setOrder_id("");
                            PayBean payway = new PayBean();
                            payway.payWay = 888;
                            app.setPayBean(payway);

                        } else { // 微信返回的错误原因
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
                default:
                    break;
            }
            if (ld != null && ld.isShowing()) {
                ld.dismiss();
            }
            isWork = false;
        }
    };


    /**
     * Result of the stored-value check: "200" means the balance is enough, "300" means it is not
     * and blocks submit, and "400" follows a failed check. It is empty after the phone is edited
     * or after a payment.
     */
    private String yzmState = "";

    /**
     * Otto producer. Besides the explicit posts, the bus calls it when a DataChangedEvent
     * subscriber registers while this fragment is registered, passing the current isUpdata.
     */
    @Produce
    public DataChangedEvent dataChangedEvent() {
        return new DataChangedEvent(isUpdata);
    }

    /**
     * Entry point for pull-to-refresh. An unfinished order load is cancelled first, paging is
     * reset so the reply clears and refills the list, and connState is set to block a concurrent
     * scroll load. Without a connection the refresh ends at once.
     */
    public void setRefreshFun() {
        if (Utils.ischeckConnection(getActivity())) { // 有网络连接
            if (htpH != null) {
                if (htpH.getState() == HttpHandler.State.FAILURE || htpH.getState() == HttpHandler.State.SUCCESS || htpH.getState() == HttpHandler.State.CANCELLED) {
                } else {
                    htpH.cancel();
                }
            }

            bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
            connState = true;
            pageInit();
            stateOne();
            getOrderData();
        } else {
            ToastUtil.toastMsg(getActivity(), "网络异常");
            closePtrClassicFrameLayout();
            bsj_food_kaitai_loading.setVisibility(View.GONE);
        }
    }

    /**
     * Ends the pull-to-refresh header if the frame exists.
     */
    public void closePtrClassicFrameLayout() {
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Stored-value payment by verification code. Tapping the accept text checks the balance
     * (getPayState), which on success requests a code (subPayInfo); hd6 then starts a 180-second
     * countdown. Submitting needs a valid mobile, a state other than "300" and a six-digit code,
     * and sends OffLinePay type=5 with payOff "5" to hd3.
     */
    private void showPayDYBDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_send_ebi_offline_member, null);

        etPhone = (ClearEditText) view.findViewById(R.id.et_offline_ammount_phone);
        etYZM = (ClearEditText) view.findViewById(R.id.et_offline_ammount_yzm);
        tvWarn = (TextView) view.findViewById(R.id.tv_offline_ammount_warn);
        tvAccept = (TextView) view.findViewById(R.id.tv_offline_ammount_yzm_accept);
        btSubmit = (Button) view.findViewById(R.id.bt_offline_ammount_sub);
        btCancel = (Button) view.findViewById(R.id.bt_offline_ammount_no);


        // Prefilled with the order's mobile but left editable.
        etPhone.setText(mPhone);
        if (etPhone != null) {
            etPhone.setEnabled(true);
        }
        // A countdown from an earlier dialog is cancelled, so it does not write into the new
        // views.
        if (mTiemTimeCount != null) {
            mTiemTimeCount.cancel();
        }


        tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone field and the accept text are locked while the check runs; the failure
                // paths of getPayState and hd6 unlock them.
                tvAccept.setEnabled(false);
                String mobileStr = etPhone.getText().toString();
                if (mobileStr == null || "".equals(mobileStr) || !mobileStr.matches(splitMb)) {
                    ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                    tvAccept.setEnabled(true);
                    return ;
                } else {
                    if (isWork) {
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
            }
        });

        // Editing the number hides the warning and clears yzmState, so an earlier
        // insufficient-balance result no longer blocks submit.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (tvWarn != null) {
                    tvWarn.setVisibility(View.GONE);
                    yzmState = "";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                if (mobileStr == null || "".equals(mobileStr) || !mobileStr.matches(splitMb)) {
                    ToastUtil.toastMsg(getActivity(), "手机号码不正确");
                    btSubmit.setEnabled(true);
                    return ;
                } else {
                    // Only an explicit insufficient result blocks; an empty or "400" state still
                    // lets a code be submitted.
                    if ("300".equals(yzmState)) {
                        ToastUtil.toastMsg(getActivity(), "账号余额不足");
                        btSubmit.setEnabled(true);
                        return ;
                    } else {
                        String yzm = etYZM.getText().toString() + "".trim();
                        if (!yzm.matches(splitYZM)) {
                            ToastUtil.toastMsg(getActivity(), "请输入6位验证码");
                            btSubmit.setEnabled(true);
                        } else {
                            if (isWork) {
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
                                payOff = "5";

                                // 立即支付
                                String murl = "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=OffLinePay&shop_duoduoId=" + shopId + "&orderId=" + bean.ORDER_ID + "&type=5&yzm=" + yzm + "&duoduoId=" + ddid + "&mobile=" + mobileStr;
                                // The request carries the typed code, the account id and the
                                // paying mobile; hd3 then reports success with tele and mallPrice.
                                getOffPayUrl(murl);
                                btSubmit.setEnabled(true);
                            }
                        }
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
        // Touches outside do not close the dialog, so it ends only through cancel or a sent
        // payment.
        yzDialog.setCanceledOnTouchOutside(false);

    }

    private AlertDialog yzDialog;

    /**
     * Mobile whose stored value is being checked. getPayState sets it, subPayInfo reuses it to
     * request the code, hd3 shows it, and it is cleared after payment.
     */
    private String tele;

    /**
     * Posts isEnough with the shop, account, order and mobile as query parameters. A 0002 reply
     * marks the balance as enough and goes straight on to subPayInfo, keeping the loading dialog
     * and isWork until hd6 answers. Any other state shows the insufficient warning, sets "300" and
     * unlocks the inputs.
     */
    private void getPayState(String mobile) {

        // 查询余额是否足够
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("shop_duoduoId", "268268");
        params.addQueryStringParameter("duoduoId", ddid);
        params.addQueryStringParameter("orderId", bean.ORDER_ID);
        params.addQueryStringParameter("mobile", mobile);
        tele = mobile;
        NetUtils.postHttp(null, "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=isEnough", params, new Handler() {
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
                    default:
                        break;
                }


            }
        }, BaseList.class);
    }


    /**
     * Requests a verification code for tele via getVerCode; the reply goes to hd6.
     */
    private void subPayInfo() {
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("shop_duoduoId", "268268");
        params.addQueryStringParameter("duoduoId", ddid);
        params.addQueryStringParameter("orderId", bean.ORDER_ID);
        params.addQueryStringParameter("mobile", tele);
        NetUtils.postHttp(null, "http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=getVerCode", params, hd6, BaseList.class);
    }

    /**
     * On success it starts the countdown, which keeps the accept text unclickable until the
     * countdown ends. Failures unlock the phone field and the accept text, and isWork is cleared
     * in every case.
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
                        // Counts down about 180 seconds, updating once per second.
                        mTiemTimeCount = new TimeCount(180000, 1000);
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
                default:
                    break;
            }
            isWork = false;
        }
    };

    private TimeCount mTiemTimeCount;

    /**
     * Countdown before the verification code can be sent again. Each tick shows the whole seconds
     * left on tvAccept and keeps it unclickable; the finish restores the resend text and
     * re-enables the phone field.
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            if (tvAccept != null) {
                tvAccept.setClickable(false);
                // Example: 45300 ms left shows "45秒", because integer division drops the
                // remainder.
                tvAccept.setText(millisUntilFinished / 1000 + "秒");
            }
        }

        @Override
        public void onFinish() {//计时完毕时触发
            if (tvAccept != null) {
                tvAccept.setText("重新发送");
                tvAccept.setClickable(true);
                etPhone.setEnabled(true);
            }
        }
    }


    /**
     * Single-choice list of return-dish reasons. The selected index is kept in position, and each
     * row's radio button is checked only for that index.
     */
    class TCadapter extends BaseAdapter<BaseBean> {

        public int position = 0;


        public TCadapter(List<BaseBean> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodlert h = null;
            if (convertView == null) {
                h = new ViewHodlert();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_item_list, parent, false);
                h.text = (TextView) convertView.findViewById(R.id.dialog_item_text_dir);
                h.butt = (RadioButton) convertView.findViewById(R.id.dialog_item_radiob_dir);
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

        /**
         * Stores the selection only; the caller must call notifyDataSetChanged to redraw the radio
         * buttons.
         */
        public void setSelectItem(int i) {
            this.position = i;
        }

        public int getPosition() {
            return position;
        }


    }

    /**
     * Holds the text and radio button of one reason row.
     */
    class ViewHodlert {
        RadioButton butt;
        TextView text;
    }

    /**
     * Holds the four text columns of an order row: name, unit price, amount and line total.
     */
    class ViewHolder {
        TextView one, two, three, four;
    }

    /**
     * Renders the order's line items; tapping the name of a set meal pops up the names of its
     * components.
     */
    class MyAdapter extends BaseAdapter<FoodOrderBean> {

        public MyAdapter(List<FoodOrderBean> data) {
            super(data);
        }

        /**
         * One popup is shared by all rows and repositioned on each tap.
         */
        private ShowTextPop ttpop = new ShowTextPop(getActivity(), "");


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_food_comm4, null);
                holder.one = (TextView) convertView.findViewById(R.id.food_text_one);
                holder.two = (TextView) convertView.findViewById(R.id.food_text_two);
                holder.three = (TextView) convertView.findViewById(R.id.food_text_three);
                holder.four = (TextView) convertView.findViewById(R.id.food_text_four);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads from adapter.data, which is this adapter's own list once initViews has
            // assigned the field.
            final FoodOrderBean foodRoomBean = adapter.data.get(position);

            String name = foodRoomBean.NAME;
            String price = foodRoomBean.PRICE;
            String num = foodRoomBean.AMOUNT;
            String unprice = foodRoomBean.UNIT_PRICE;
            String line = foodRoomBean.ISLINE;
            final String pro_type = foodRoomBean.PRO_TYPE;
            String pro_attr = foodRoomBean.PRO_ATTR;
            String attach_name = foodRoomBean.ATTACH_NAME;
            String unit = foodRoomBean.UNIT;
            String is_free = foodRoomBean.IS_FREE;
            String discount = foodRoomBean.DISCOUNT;
            String is_tuangou = foodRoomBean.IS_TUANGOU;

            // DISCOUNT is a percentage, shown as a discount label only when strictly between 0 and
            // 100. Example: 85 becomes 8.5 followed by the discount character, while 0, 100 or an
            // unparsable value show nothing.
            String dzstr = "";
            double daz = 0;
            try {
                daz = Double.valueOf(discount);
            } catch (Exception e) {

            }
            if (daz > 0 && daz < 100) {
                dzstr = (daz / 10.0) + "折";
            }

            if (pro_attr == null) {
                pro_attr = "";
            }
            String sendGive = "";
            // The free and group-buy markers combine in that order; with both flags "1" the prefix
            // is "(赠)(团)".
            if ("1".equals(is_free) || "1".equals(is_tuangou)) { // 是否赠 1 赠送 0普通
                if ("1".equals(is_free)) {
                    sendGive = "(赠)";
                }
                if ("1".equals(is_tuangou)) {
                    if ("".equals(sendGive)) {
                        sendGive = "(团)";
                    } else {
                        sendGive = sendGive + "(团)";
                    }
                }
            }

            float n1 = Float.valueOf(price);
            float n2 = Float.valueOf(num);

            Spanned htlNet;
            // Online items ("1") get a red online marker instead of the free, group-buy and
            // discount prefix. Set meals ("2") drop the attribute and attachment text and gain a
            // set-meal marker.
            if ("1".equals(line)) {
                htlNet = Html.fromHtml("<font color='red'>(网)</font><font color='#ff999999'> " + name + " " + unit + " " + pro_attr + " " + attach_name + "</font>");
                if ("2".equals(pro_type)) {
                    htlNet = Html.fromHtml("<font color='red'>(网 套餐)</font><font color='#ff999999'> " + name + " " + unit + "</font>");
                }

                holder.one.setText(htlNet);
            } else {
                htlNet = Html.fromHtml("<font color='red'>" + sendGive + dzstr + "</font><font color='#ff999999'> " + name + " " + unit + " " + pro_attr + " " + attach_name + "</font>");
                if ("2".equals(pro_type)) {
                    htlNet = Html.fromHtml("<font color='red'>" + sendGive + dzstr + "(套餐)</font><font color='#ff999999'> " + name + " " + unit + "</font>");
                }
                holder.one.setText(htlNet);
            }
            holder.two.setText("￥" + unprice);
            holder.three.setText(num);
            holder.four.setText("￥" + price);

            // Example: a set meal with components A, B and C shows "A,B,C" in the popup at the
            // tapped row's vertical screen position, offset horizontally by MyApplication.PX50.
            // Other items, and set meals with no components, do nothing.
            holder.one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("2".equals(pro_type)) {
                        ArrayList<FoodOrderBean> tlist = foodRoomBean.tcList;
                        if (tlist != null && tlist.size() > 0) {
                            int size = tlist.size();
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
                            ttpop.showAtLocation(holder.one, Gravity.NO_GRAVITY, MyApplication.PX50, location[1]);
                        }
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Forwards results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * and re-runs excuseFun once the camera permission is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, FoodBillListFragment.this);
    }

    // 2. 摄像头权限
    @AfterPermissionGranted(REQUEST_CAMERA_PERM)
    public void excuseFun() {
        // Sets quanxian to the current permission state. When the permission is not yet granted,
        // it asks through the fragment's requestPermissions, so the result comes back to
        // onRequestPermissionsResult above.
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            quanxian = true;
        } else {
            // Request one permission
            quanxian = false;
            requestPermissions(perms, REQUEST_CAMERA_PERM);
        }
    }

    /**
     * Posts the stored-value balance query with OkGo. Success always opens checkCZDYC: a 0002
     * state passes the parsed REMAIN, or 0 if it cannot be parsed, and any other state opens the
     * dialog without the balance section. Errors map a missing response to a connection error, 4xx
     * to a wrong address, 500 and above to a service error, and the rest to a network error.
     */
    private void getCZYE(HttpParams params) {
        OkGo.post("http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=getCzRemainByddId")
                .params(params)
                .execute(new JsonCommCallback<CZYEInfo>() {

                    @Override
                    public void onSuccess(CZYEInfo meCodeInfo, Call call, Response response) {
                        isWork = false;
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        String state = meCodeInfo.STATE;
                        String s = meCodeInfo.MESSAGE;
                        if ("0002".equals(state)) {
                            String mon = meCodeInfo.REMAIN;  // 余额总数
                            double remain = 0;
                            try {
                                remain = Double.valueOf(mon);
                            } catch (Exception ex) {

                            }
                            checkCZDYC(remain, true);
                        } else {
                            checkCZDYC(null, false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        isWork = false;
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        if (response == null) {
                            ToastUtil.toastMsg(getActivity(), "网络连接异常");

                        } else {
                            int code = response.code();
                            if (code >= 400 && code < 500) {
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

    /**
     * Dialog offering stored-value payment or scanning someone else's code. With a balance, the
     * pay button works only when mallPrice does not exceed it; example: an amount due of 120.5
     * against 100.0 marks the balance insufficient and disables the button. Paying sends
     * CzPayByPass through payCZK, and scanning starts ZbarPayCommAcitivity with request code 600.
     */
    private void checkCZDYC(final Double mony, boolean flag) {

        // 获取Dialog布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_pay_check_item2, null);
        final LinearLayout zhiflinear = (LinearLayout) view.findViewById(R.id.item_pay_czdy_zh_liner);
        TextView yuer = (TextView) view.findViewById(R.id.item_pay_czdy_zh_yuer);
        final TextView sm_person = (TextView) view.findViewById(R.id.item_pay_czdy_sm_xaiofei);
        View item_line = (View) view.findViewById(R.id.item_line);
        final Button paybut = (Button) view.findViewById(R.id.item_pay_czdy_zh_yuer_but);

        sm_person.setText("扫码他人代付");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        if (flag) { // 查询余额成功
            zhiflinear.setVisibility(View.VISIBLE);
            item_line.setVisibility(View.VISIBLE);
            double malp = 0;
            try {
                malp = Double.valueOf(mallPrice);
            } catch (Exception e) {

            }
            // If mallPrice cannot be parsed, malp stays 0, so any non-negative balance allows
            // payment.
            if (malp <= mony) {
                yuer.setText("¥ " + mony);
                paybut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        paybut.setEnabled(false);
                        sm_person.setEnabled(false);
                        dialog.dismiss();

                        String cus_text = Utils.getValue(getActivity(), "CUS_TEXT");
                        String ddid = Utils.getdym(getActivity());

                        HttpParams params = new HttpParams();
                        params.put("shop_duoduoId", "268268");
                        params.put("cus_duoduoId", ddid);
                        params.put("cus_text", cus_text);
                        params.put("orderId", orderId);

                        if (ld == null) {
                            ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                            ld.setCanceledOnTouchOutside(false);
                        }
                        ld.show();
                        isWork = true;

                        payCZK(params);

                    }
                });
            } else {
                yuer.setText("¥ " + mony + "(余额不足)");
                paybut.setEnabled(false);
            }
        } else { // 否则不显示
            zhiflinear.setVisibility(View.GONE);
            item_line.setVisibility(View.GONE);
        }

        sm_person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sm_person.setEnabled(false);
                zhiflinear.setEnabled(false);
                dialog.dismiss();
                Intent intent = new Intent(getActivity(), ZbarPayCommAcitivity.class);
                startActivityForResult(intent, 600);
            }
        });

        dialog.show();
    }

    /**
     * Handles the scan started from checkCZDYC (request 600). The scanned text is sent as TEXT,
     * with the shop, the operator account and the order, to paySM. Any exception while reading the
     * result or building the request clears the busy state and reports a failed payment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (600 == requestCode) { // sao ma
            if (getActivity().RESULT_OK == resultCode) {
                try {
                    String result = data.getStringExtra("result");

                    HashMap<String, String> map = new HashMap<>();
                    String ddid = Utils.getdym(getActivity());
                    HttpParams params = new HttpParams();
                    map.put("shop_duoduoId", "268268");
                    map.put("operator", ddid);
                    map.put("orderId", orderId);
                    map.put("TEXT", result);
                    // HttpParams.put(map) adds each map entry as a form parameter.
                    params.put(map);

                    ToastUtil.toastMsg(getActivity().getApplicationContext(), "开始支付");

                    if (ld == null) {
                        ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                        ld.setCanceledOnTouchOutside(false);
                    }
                    ld.show();
                    isWork = true;

                    paySM(params);

                } catch (Exception e) {
                    isWork = false;
                    if (ld != null && ld.isShowing()) {
                        ld.dismiss();
                    }
                    ToastUtil.toastMsg(getActivity(), "支付失败");
                }

            }

        }
    }

    /**
     * Posts CzPayByEWM with the scanned code. Success opens the day bill list for this order and
     * posts an update event; any other state shows the server MESSAGE. Errors are handled as in
     * getCZYE.
     */
    private void paySM(HttpParams params) {
        OkGo.post("http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=CzPayByEWM")
                .params(params)
                .execute(new JsonCommCallback<MeCodeInfo>() {
                    @Override
                    public void onSuccess(MeCodeInfo meCodeInfo, Call call, Response response) {
                        isWork = false;
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        String state = meCodeInfo.STATE;
                        String msg = meCodeInfo.MESSAGE;
                        // 获取提示的信息
                        if ("0002".equals(state)) {
                            ToastUtil.toastCusMsg(getActivity(), "支付成功");
                            Intent itent = new Intent(getActivity(), FoodSystemDayBillListActivity.class);
                            itent.putExtra("orderId", bean.ORDER_ID);
                            itent.putExtra("bill", "bill");
                            startActivity(itent);
                            isUpdata = true;
                            BusProvider.getInstance().post(dataChangedEvent());
                        } else {
                            ToastUtil.toastCusMsg(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        isWork = false;
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        if (response == null) {
                            ToastUtil.toastMsg(getActivity(), "网络连接异常");

                        } else {
                            int code = response.code();
                            if (code >= 400 && code < 500) {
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

    /**
     * Posts CzPayByPass to pay from the account balance. Success and error handling are the same
     * as in paySM.
     */
    private void payCZK(HttpParams params) {
        OkGo.post("http://www.foodshop.example/shopmobile/new/foodorder_mobile.jsp?action=CzPayByPass")
                .params(params)
                .execute(new JsonCommCallback<MeCodeInfo>() {
                    @Override
                    public void onSuccess(MeCodeInfo meCodeInfo, Call call, Response response) {
                        isWork = false;
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        String state = meCodeInfo.STATE;
                        String msg = meCodeInfo.MESSAGE;
                        // 获取提示的信息
                        if ("0002".equals(state)) {
                            ToastUtil.toastCusMsg(getActivity(), "支付成功");
                            Intent itent = new Intent(getActivity(), FoodSystemDayBillListActivity.class);
                            itent.putExtra("orderId", bean.ORDER_ID);
                            itent.putExtra("bill", "bill");
                            startActivity(itent);
                            isUpdata = true;
                            BusProvider.getInstance().post(dataChangedEvent());
                        } else {
                            ToastUtil.toastCusMsg(getActivity(), msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        isWork = false;
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        if (response == null) {
                            ToastUtil.toastMsg(getActivity(), "网络连接异常");

                        } else {
                            int code = response.code();
                            if (code >= 400 && code < 500) {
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
