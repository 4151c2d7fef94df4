/*
 * Shows the bill for one dining order. onCreate reads the order and shop ids from the Intent, and
 * getOrderData requests the order's room message. The Handler then fills the header text views
 * with room, time, state, payment and fee lines, and appends the ordered items to MyAdapter for
 * the ListView. Pull-to-refresh and an idle-scroll check can start further requests; both are
 * gated by connState, which is set before a request and cleared on every Handler outcome. Settled
 * orders expose an invoice button whose dialog posts a gb2312 form-encoded title. isPay, set while
 * rendering, decides whether leaving returns to IndexMainActivity or just finishes.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.food.foodsystem.util.DataUtil;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.FoodOrderBean;
import com.dd369.doying.domain.FoodOrderList;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 一日结账单列表
 *
 */
public class FoodSystemDayBillListActivity extends FragmentActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.bsj_food_cart_order_list)
    private ListView list;

    @ViewInject(R.id.rotate_header_grid_view_bsj_food)
    private PtrClassicFrameLayout mPtrFrame;

    MyAdapter adapter;

    /**
     * Paging counters: totalNum comes from the server, curNum is how many rows the pages loaded so
     * far cover, and curPage is the next page number; onScrollStateChanged compares curNum with
     * totalNum to decide whether to fetch more.
     */
    private int totalNum = 0;
    private int curPage = 1;
    /**
     * Page size used only to compute curNum, so one page is taken to cover up to 1000 rows.
     */
    private int pageNum = 1000;
    private int curNum = 0;

    private View foot;
    private TextView proText;
    private AVLoadingIndicatorView proView;
    private LayoutInflater inflater;
    private String state = "0";

    /**
     * True while a fetch is allowed to be in flight; the Handler clears it on every outcome, and
     * pull-to-refresh and scroll loading only start a request when it is false.
     */
    boolean connState = true;

    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;

    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;

    @ViewInject(R.id.bsj_food_kaitai_loading)
    private ProgressBar bsj_food_kaitai_loading;

    /**
     * Replaced in onCreate by the "shopddid" extra, which becomes null if the Intent lacks it.
     */
    private String shopId = "268268";
    private String orderId = "";
    /**
     * Bill id from the last successful response, shown in the header; orderId is what requests are
     * made with.
     */
    private String orderIdtemp = "";

    private String mallPrice = "";//线下消费

    @ViewInject(R.id.top_back)
    private ImageButton top_back;

    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.action_edit)
    private TextView action_edit;

    @ViewInject(R.id.food_bill_room_num)
    private TextView food_bill_room_num;

    @ViewInject(R.id.food_bill_kaitai_time)
    private TextView food_bill_kaitai_time;
    @ViewInject(R.id.food_bill_order_num)
    private TextView food_bill_order_num;

    @ViewInject(R.id.food_bill_kaitai_order_state)
    private TextView food_bill_kaitai_order_state;
    @ViewInject(R.id.food_bill_kaitai_info)
    private TextView food_bill_kaitai_info;
    @ViewInject(R.id.food_bill_pay_money)
    private TextView food_bill_pay_money;

    @ViewInject(R.id.food_bill_option_info)
    private TextView food_bill_option_info;
    @ViewInject(R.id.food_bill_money_info)
    private TextView food_bill_money_info;
    @ViewInject(R.id.food_bill_pay_online_money)
    private TextView food_bill_pay_online_money;

    @ViewInject(R.id.food_list_order_servicemon)
    private TextView food_list_order_servicemon;
    @ViewInject(R.id.food_list_order_youhuimon)
    private TextView food_list_order_youhuimon;
    @ViewInject(R.id.food_list_order_fujia)
    private TextView food_list_order_fujia;
    @ViewInject(R.id.food_list_order_tuangou)
    private TextView food_list_order_tuangou;
    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;
    @ViewInject(R.id.food_bsj_frag_content)
    private FrameLayout food_bsj_frag_content;

    /**
     * billPage values "bill" and "online" steer back navigation, and from equal to "yes" hides the
     * invoice button.
     */
    private String billPage = "";
    private String zdtag = "";
    private String roomno = "";
    private String from = ""; // 财务查询过来

    /**
     * Injects the annotated views, reads the Intent extras, and either starts the first fetch or
     * shows the error page.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.food_bsj_bill_list_activity);
        ViewUtils.inject(this);

        // getStringExtra returns null for any missing extra, so every string read here may be
        // null.
        Intent itent = getIntent();
        orderId = itent.getStringExtra("orderId");
        billPage = itent.getStringExtra("bill");
        zdtag = itent.getStringExtra("zdtag");
        shopId = itent.getStringExtra("shopddid");

        from = itent.getStringExtra("financial");

        top_text_center.setText(getResources().getString(R.string.bsj_food_bill_title));
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as onKeyDown: a "bill" page, or an "online" page whose order is paid,
                // goes back to the main screen with the room tag and number; otherwise the
                // activity just closes.
                if ("bill".equals(billPage) || ("online".equals(billPage) && isPay)) {
                    Intent intent = new Intent(FoodSystemDayBillListActivity.this, IndexMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("zdtag", zdtag);
                    intent.putExtra("roomno", roomno);
                    startActivity(intent);
                } else {
                    finish();
                }

            }
        });
        // Must run before getOrderData because the Handler touches foot and adapter, which
        // initViews creates.
        initViews();

        // When offline at start, only the error page is shown and connState is cleared so a pull
        // can retry.
        if (Utils.ischeckConnection(getApplicationContext())) {
            cord_err_page.setVisibility(View.GONE);
            bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
            getOrderData();
        } else {
            cord_err_page.setVisibility(View.VISIBLE);
            mycode_load.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
            connState = false;
        }
    }

    /**
     * Configures the pull-to-refresh frame, builds the list footer and attaches an empty adapter
     * plus this activity as scroll listener.
     */
    private void initViews() {
        inflater = LayoutInflater.from(getApplicationContext());
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh begins when the user releases the header rather
        // than while pulling.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh only starts when no request is marked in flight. When offline, it is
                // closed at once with a toast. Otherwise paging resets to page 1 so the Handler
                // clears the old rows before adding new ones.
                if (!connState) {
                    if (!Utils.ischeckConnection(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        mPtrFrame.refreshComplete();
                    } else {
                        connState = true;
                        pageInit();
                        stateOne();
                        getOrderData();
                    }
                }

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The footer shows either a loading spinner or an end-of-list text; which one is visible
        // is switched by stateOne and onScrollStateChanged.
        foot = inflater.inflate(R.layout.listview_footer, null);
        proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);

        adapter = new MyAdapter(new ArrayList<FoodOrderBean>());
        // Adding the footer makes it count in getCount(), which the last-position check in
        // onScrollStateChanged relies on.
        list.addFooterView(foot);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);

    }

    /**
     * Expects what to hold 200 with a FoodOrderList in obj, or 400 or 500 for failures, as
     * dispatched from NetUtils.getHttp. Every branch clears connState and closes the refresh
     * header.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            int code = message.what;
            // Hidden for every outcome, so a spinner never stays visible after a response.
            foot.setVisibility(View.GONE);
            bsj_food_kaitai_loading.setVisibility(View.GONE);
            switch (code) {
                case 200:
                    FoodOrderList foList = (FoodOrderList) message.obj;
                    String state = foList.STATE;
                    String message1 = foList.MESSAGE;
                    // "0002" is the success state; any other state shows the "no orders yet" toast
                    // and leaves the list untouched.
                    if ("0002".equals(state)) {
                        // On page 1 old rows are dropped so a refresh replaces the list instead of
                        // appending a duplicate copy.
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        totalNum = foList.TOTALNUM;
                        orderIdtemp = foList.ORDER_ID;
                        String allPrice = foList.TOTAL_PRICE;
                        String onPrice = foList.ONLINE_PRICE;
                        String offPrice = foList.OFFLINE_PRICE;

                        String roomNum = foList.ROOMNO;
                        roomno = foList.ROOMNO;
                        String mark = foList.MARK;
                        String time = foList.IN_DATE;
                        String stateorder = foList.ORDER_STATE;
                        String roomName = foList.ROOM_NAME;
                        String name = foList.CUS_NAME;
                        String tele = foList.CUS_MOBILE;
                        String payWay = foList.PAY_WAY;
                        String oper = foList.OPERATOR;
                        String payoper = foList.PAY_OPERATOR;

                        String service_charge = foList.SERVICE_CHARGE;
                        String youhui = foList.DISCOUNT;
                        String fujiafei = foList.EXTRA_CHARGE;
                        String tuangou = foList.TUANGOU;

                        // With name "Li" and tele "138" this gives "Li(138)"; with an empty or
                        // null name only the phone string is shown.
                        String mobileStr = tele;
                        if (name != null && !"".equals(name)) {
                            mobileStr = name + "(" + tele + ")";
                        }

                        // Room name and number, e.g. "Hall(A3)"; a null part prints as "null".
                        String room_name = roomName + "(" + roomNum + ")";

                        Spanned htlTextNum = Html.fromHtml("<font color='#ff999999'>房/台号:"
                                + htmlText(room_name) + "</font>");
                        Spanned htlTextTime = Html.fromHtml("<font color='#ff999999'>入座时间:"
                                + htmlText(time) + "</font>");
                        Spanned htlTextOrder = Html
                                .fromHtml("<font color='#ff999999'>账单号:" + htmlText(orderIdtemp)
                                        + "</font>");

                        Html.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>"
                                + htmlText(orderIdtemp) + "</font>");

                        Html.fromHtml("<font color='#ff999999'>总价: </font><font color='red'> ￥"
                                + htmlText(allPrice) + "</font>");

                        Spanned htlText2 = Html
                                .fromHtml("<font color='#ff999999'>网上订单已支付: </font><font color='red'> ￥"
                                        + htmlText(onPrice) + "</font>");

                        // Maps the order state code to its label; any other code leaves the label
                        // empty. States 2 and 3 also mark the order as paid.
                        String stateStr = "";
                        if ("-1".equals(stateorder)) {
                            stateStr = "取消";

                        } else if ("0".equals(stateorder)) {
                            stateStr = "预订";
                        } else if ("1".equals(stateorder)) {
                            stateStr = "已开台(待支付)";
                        } else if ("2".equals(stateorder)) {
                            stateStr = "已结账";
                            isPay = true;
                        } else if ("3".equals(stateorder)) {
                            stateStr = "已清台";
                            isPay = true;
                        }

                        // The invoice button only appears for settled or cleared orders and not
                        // when opened from the financial query. For other states its visibility is
                        // left unchanged.
                        if ("2".equals(stateorder)
                                || "3".equals(stateorder)) {
                            if (!"yes".equals(from)) {
                                action_edit.setText("开发票");
                                action_edit.setVisibility(View.VISIBLE);
                                action_edit.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // The button is re-enabled right after subTitleDialog
                                        // returns, since the dialog is shown without blocking.
                                        action_edit.setEnabled(false);
                                        subTitleDialog("发票信息");
                                        action_edit.setEnabled(true);
                                    }
                                });

                            } else {
                                action_edit.setVisibility(View.GONE);
                            }
                        }

                        // Maps the payment way code to a label and marks the order paid for codes
                        // 0 to 8. Other codes keep "其他支付" and leave isPay as it was.
                        String pwStr = "其他支付";
                        if ("0".equals(payWay)) {
                            pwStr = "订单支付";
                            isPay = true;
                        } else if ("1".equals(payWay)) {
                            pwStr = "POS机支付";
                            isPay = true;
                        } else if ("2".equals(payWay)) {
                            pwStr = "现金支付";
                            isPay = true;
                        } else if ("3".equals(payWay)) {
                            pwStr = "银联支付";
                            isPay = true;
                        } else if ("4".equals(payWay)) {
                            pwStr = "微信支付";
                            isPay = true;
                        } else if ("5".equals(payWay)) {
                            pwStr = "充值抵用";
                            isPay = true;
                        } else if ("6".equals(payWay)) {
                            pwStr = "挂账";
                            isPay = true;
                        } else if ("7".equals(payWay)) {
                            pwStr = "免单";
                            isPay = true;
                        } else if ("8".equals(payWay)) {
                            pwStr = "团购";
                            isPay = true;
                        }
                        // Offline amount, labelled with the payment way, e.g. "现金支付: ￥120".
                        Spanned htlText3 = Html
                                .fromHtml("<font color='#ff999999'>" + pwStr
                                        + ":</font><font color='red'> ￥" + htmlText(offPrice) + "</font>");

                        Spanned stateHtl = Html
                                .fromHtml("<font color='#ff999999'>订单状态: </font><font color='red'> "
                                        + stateStr + "</font>");
                        Spanned htlText4 = Html
                                .fromHtml("<font color='#ff999999'>开卡信息: </font><font color='red'> "
                                        + htmlText(mobileStr) + "</font>");

                        // Operator and cashier lines are only set when present; otherwise the
                        // views keep whatever text they had before.
                        if (oper != null && !"".equals(oper)) {
                            Spanned htlText5 = Html
                                    .fromHtml("<font color='#ff999999'>操作员: </font><font color='red'> "
                                            + htmlText(oper) + "</font>");
                            food_bill_option_info.setText(htlText5);
                        }

                        if (payoper != null && !"".equals(payoper)) {
                            Spanned htlText6 = Html
                                    .fromHtml("<font color='#ff999999'>收银员: </font><font color='red'> "
                                            + htmlText(payoper) + "</font>");
                            food_bill_money_info.setText(htlText6);
                        }

                        Spanned htlTextservice_charge = Html
                                .fromHtml("<font color='#ff999999'>服务费: </font><font color='red'> ￥"
                                        + htmlText(service_charge) + "</font>");
                        Spanned htlTextyouhui = Html
                                .fromHtml("<font color='#ff999999'>优惠: </font><font color='red'> ￥"
                                        + htmlText(youhui) + "</font>");
                        Spanned htlTextfuwu = Html
                                .fromHtml("<font color='#ff999999'>附加费: </font><font color='red'> ￥"
                                        + htmlText(fujiafei) + "</font>");
                        Spanned htlTexttuangou = Html
                                .fromHtml("<font color='#ff999999'>团购: </font><font color='red'> ￥"
                                        + htmlText(tuangou) + "</font>");

                        food_bill_kaitai_info.setText(htlText4);

                        food_bill_room_num.setText(htlTextNum);
                        food_bill_order_num.setText(htlTextOrder);
                        food_bill_kaitai_time.setText(htlTextTime);
                        food_bill_pay_money.setText(htlText3);
                        food_bill_kaitai_order_state.setText(stateHtl);
                        food_list_order_servicemon.setText(htlTextservice_charge);
                        food_list_order_youhuimon.setText(htlTextyouhui);
                        food_list_order_tuangou.setText(htlTexttuangou);
                        food_list_order_fujia.setText(htlTextfuwu);

                        /**
                         * offline_price//线下消费 online_price//线上支付
                         */

                        if (onPrice == null || "0".equals(onPrice)) {
                            food_bill_pay_online_money.setVisibility(View.GONE);
                            food_bill_pay_online_money.setText("");
                        } else {

                            food_bill_pay_online_money.setVisibility(View.VISIBLE);
                            food_bill_pay_online_money.setText(htlText2);
                        }

                        mallPrice = offPrice;

                        // Row data arrives in foList.root and is converted to FoodOrderBean items
                        // by DataUtil.dataTran before being appended.
                        adapter.data.addAll(DataUtil.dataTran(foList.root));

                        adapter.notifyDataSetChanged();
                        // After page 1, curNum becomes 1000 and curPage becomes 2. With totalNum
                        // 1500, reaching the list end would fetch again.
                        curNum = pageNum * curPage;
                        curPage++;

                    } else {
                        Toast.makeText(getApplicationContext(), "还没有订单", Toast.LENGTH_SHORT).show();
                    }
                    // Cleared here so pull-to-refresh and scroll loading can start a new request.
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;

                // 400 and 500 only toast. The current list and header stay as they were.
                case 400:
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 500:
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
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
     * Renders one ordered item per row: a coloured name line with tags, then unit price, amount
     * and line price.
     */
    class MyAdapter extends
            com.dd369.doying.base.BaseAdapter<FoodOrderBean> {

        public MyAdapter(List<FoodOrderBean> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new view is inflated only when convertView is null, and the
            // found TextViews are cached in its tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.item_food_comm4, null);

                holder.one = (TextView) convertView.findViewById(R.id.food_text_one);
                holder.two = (TextView) convertView.findViewById(R.id.food_text_two);
                holder.three = (TextView) convertView.findViewById(R.id.food_text_three);
                holder.four = (TextView) convertView.findViewById(R.id.food_text_four);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Reads the outer adapter's data list, which is the list this adapter was built with.
            FoodOrderBean foodRoomBean = adapter.data.get(position);
            String name = foodRoomBean.NAME;
            String price = foodRoomBean.PRICE;
            String num = foodRoomBean.AMOUNT;
            String unprice = foodRoomBean.UNIT_PRICE;
            String line = foodRoomBean.ISLINE;
            String pro_attr = foodRoomBean.PRO_ATTR;
            String attach_name = foodRoomBean.ATTACH_NAME;
            String unit = foodRoomBean.UNIT;
            String is_free = foodRoomBean.IS_FREE;
            String pro_type = foodRoomBean.PRO_TYPE;
            String discount = foodRoomBean.DISCOUNT;
            String is_tuangou = foodRoomBean.IS_TUANGOU;

            Spanned htlTextName = null;

            // Needed because htmlText turns null into the text "null".
            if (pro_attr == null) {
                pro_attr = "";
            }

            try {
                Float.valueOf(price);

                Float.valueOf(num);
            } catch (Exception e) {
            }

            // Free and group-buy flags become tags. Both set gives "(赠)(团)", and only one gives
            // that single tag.
            String sendGive = "";
            if ("1".equals(is_free) || "1".equals(is_tuangou)) {
                if ("1".equals(is_free)) {
                    sendGive = "(赠)";
                }

                if ("1".equals(is_tuangou)) {
                    if ("".equals(sendGive)) {
                        sendGive = "(团)";

                    } else {
                        sendGive += "(团)";

                    }
                }
            }


            // The discount is read as a number out of 100 and shown in tenths: 85 gives "8.5折". A
            // missing or non-numeric value, 0, or 100 and above shows no discount.
            String dzstr = "";
            double daz = 0;
            try {
                daz = Double.valueOf(discount);
            } catch (Exception e) {
            }

            if (daz > 0 && daz < 100) {
                dzstr = (daz / 10) + "折";
            }

            // Online items get a "(网)" tag. Package items (pro_type "2") drop the attribute and
            // attachment and show only name and unit.
            if ("1".equals(line)) {

                htlTextName = Html.fromHtml("<font color='red'>(网)</font><font color='#ff999999'> "
                        + htmlText(name) + " " + htmlText(unit) + " " + htmlText(pro_attr) + " "
                        + htmlText(attach_name) + "</font>");
                if ("2".equals(pro_type)) {
                    htlTextName = Html
                            .fromHtml("<font color='red'>(网 套餐)</font><font color='#ff999999'> "
                                    + htmlText(name) + " " + htmlText(unit) + "</font>");

                }
                holder.one.setText(htlTextName);

            } else {
                // Offline items show the free/group tags and the discount in red before the grey
                // name, unit, attribute and attachment.
                htlTextName = Html.fromHtml("<font color='red'>" + sendGive
                        + dzstr
                        + "</font><font color='#ff999999'> " + htmlText(name) + " " + htmlText(unit) + " "
                        + htmlText(pro_attr) + " "
                        + htmlText(attach_name) + "</font>");

                if ("2".equals(pro_type)) {
                    htlTextName = Html.fromHtml("<font color='red'>"
                            + sendGive
                            + dzstr
                            + "(套餐)</font><font color='#ff999999'> " + htmlText(name) + " "
                            + htmlText(unit) + "</font>");

                }
                holder.one.setText(htlTextName);

            }

            // Unit price, amount and line price are shown as received; a null value prints as
            // "null".
            holder.two.setText("￥" + unprice);
            holder.three.setText(num);
            holder.four.setText("￥" + price);

            return convertView;
        }

    }

    class ViewHolder {
        TextView one;
        TextView two;
        TextView three;
        TextView four;
    }

    /**
     * Requests the room message for shopId and orderId; the result returns through handler as
     * FoodOrderList.
     */
    private void  getOrderData() {
        String url = "http://api.foodshop.example/mobile/new/foodorder_mobile.jsp?"
                + "action=getRoomMsg" + "&shop_duoduoId=" + shopId + "&orderId=" + orderId;

        NetUtils.getHttp(null, url, handler, FoodOrderList.class);

    }

    /**
     * String.valueOf turns null into "null", then the value is HTML-escaped so <, > and & in
     * server text cannot alter the surrounding font markup.
     */
    private static String htmlText(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Resets paging so the next 200 response is treated as page 1 and clears the list.
     */
    private void pageInit() {

        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    /**
     * Puts the footer back into loading mode and hides it until a scroll reaches the end.
     */
    private void stateOne() {
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    /**
     * Acts only when scrolling stops with the footer as the last visible row.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == 0) {
            // If rows remain, the footer spinner is shown and a fetch starts unless one is marked
            // in flight.
            if ((view.getLastVisiblePosition() == view.getCount() - 1) && (curNum < totalNum)) {
                foot.setVisibility(View.VISIBLE);

                if (!connState) {
                    connState = true;
                    getOrderData();
                }

            } else if ((view.getLastVisiblePosition() == view.getCount() - 1) && (curNum >= totalNum)
                    && (curNum > 0)) {
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

    }

    /**
     * Back on a "bill" page, or on a paid "online" page, first opens the main screen with the room
     * data. The default handling that follows still processes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 账单页或已支付的线上订单，返回时回到首页
            if ("bill".equals(billPage) || ("online".equals(billPage) && isPay)) {
                Intent intent = new Intent(this, IndexMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("zdtag", zdtag);
                intent.putExtra("roomno", roomno);
                startActivity(intent);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set while rendering when the order state or payment way shows payment. Read by back
     * navigation.
     */
    private boolean isPay = false;

    private ClearEditText cet_content;

    private AlertDialog dialog;
    private TextView comm_alert_title_text;
    private Button comm_alert_ok;
    private Button comm_alert_cancel;

    /**
     * Builds a new invoice-title dialog on each call and rebinds the dialog fields to it, so
     * cancel and success dismiss only the latest one.
     */
    private void subTitleDialog(String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_comm_arlert_edit, null);

        comm_alert_title_text = (TextView) view.findViewById(R.id.comm_alert_title_text);
        cet_content = (ClearEditText) view.findViewById(R.id.cet_content);

        comm_alert_ok = (Button) view.findViewById(R.id.comm_alert_ok);
        comm_alert_cancel = (Button) view.findViewById(R.id.comm_alert_cancel);
        comm_alert_title_text.setText(str);
        comm_alert_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });

        comm_alert_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty title is rejected with a toast and keeps the dialog open.
                String text = cet_content.getText().toString();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.toastMsg(getApplicationContext(), "请填写发票名称");
                } else {

                    // isWork blocks a second submit until the current request's success or error
                    // callback resets it.
                    if (isWork) {
                        ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                    } else {
                        isWork = true;
                        // The loading dialog is created once and reused for later submits.
                        if (ld == null) {
                            ld = new LoadingDialog(FoodSystemDayBillListActivity.this,
                                    R.layout.view_tips_loading2);
                            ld.setCanceledOnTouchOutside(false); // 屏幕外是否可以点击取消
                        }
                        ld.show();
                        subTitleInfo(orderId, text);
                    }
                }

            }
        });

        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    private boolean isWork = false;

    private LoadingDialog ld;

    /**
     * Posts the invoice title for the given order. Both callbacks hide the loading dialog and
     * release isWork.
     */
    private void subTitleInfo(String orid, String tt) {

        String url = "http://api.foodshop.example/mobile/new/foodorder_mobile.jsp";

        // 发票抬头按表单编码，避免其中的 & 或 = 破坏参数
        String title = tt;
        try {
            // If gb2312 is unsupported, the raw title is sent instead.
            title = URLEncoder.encode(tt, "gb2312");
        } catch (UnsupportedEncodingException e) {
        }

        // Only the title is encoded; orid is placed into the body as it is.
        String content = "action=invoice&orderId=" + orid + "&title=" + title;

        // The content type declares gb2312 so the server decodes the title with the same charset
        // it was encoded in.
        PostRequest request = OkGo.post(url).requestBody(
                RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content));

        request.execute(new JsonCommCallback<BaseList>() {

            @Override
            public void onSuccess(BaseList baseList, Call call, Response response) {

                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }

                isWork = false;

                String state = baseList.STATE;

                // On "0002" the invoice dialog closes; any other state shows the server's message
                // and leaves it open for another try.
                if ("0002".equals(state)) {
                    ToastUtil.toastMsg(getApplicationContext(), "发票信息已经提交成功");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    ToastUtil.toastMsg(getApplicationContext(), baseList.MESSAGE);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);

                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }

                isWork = false;

                // A null response means no HTTP reply came back. Otherwise 4xx is reported as an
                // address error, 5xx as a service error, and other codes as a network error.
                if (response == null) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");

                } else {
                    int code = response.code();
                    if ((code >= 400) && (code < 500)) {
                        ToastUtil.toastMsg(getApplicationContext(), "地址错误");
                    } else if (code >= 500) {
                        ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                    } else {
                        ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    }
                }

            }
        });
    }

}
