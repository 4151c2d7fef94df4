/*
 * Lists the dishes in the cart for the current order and shop, reads them from a local SQLite
 * table through a content provider URI, and submits them as one order over HTTP. The order bean
 * arrives as an Otto bus event. onResume and setUserVisibleHint reload the rows on a background
 * thread, and a main-thread Handler fills the adapter and syncs the "all" checkbox. Row edits
 * (count, mark, per-row checkbox) are written straight back through the ContentResolver, and a
 * ContentObserver refreshes the totals and sets datachange. Submitting runs popDialog, then
 * getMsgT builds the order strings off the main thread, hdl hands them to subData, and a
 * successful reply deletes the order's cart rows.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.bsj.event.DataChangedEvent;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.TaoCanBean;
import com.dd369.doying.interfaces.DBInterfaces;
import com.dd369.doying.manger.BsjOrderManger;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.FoodNumberPicker;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.pop.ShowTextPop;
import com.dd369.doying.utils.DateUtil;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.Bus;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FoodDianCaiListFragment extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.food_list_cart_roomnum)
    private TextView food_list_cart_roomnum;
    @ViewInject(R.id.food_list_cart_code)
    private TextView food_list_cart_code;
    @ViewInject(R.id.food_list_cart_price)
    private TextView food_list_cart_price;
    @ViewInject(R.id.food_cart_listview)
    private ListView list;
    @ViewInject(R.id.food_cart_notice)
    private TextView food_cart_notice;
    @ViewInject(R.id.food_cart_submit)
    private Button food_cart_submit;
    @ViewInject(R.id.food_no_order_check)
    private CheckBox food_no_order_check;
    private MyBaseAdapter adapter;
    private Context context;
    private BsjOrderManger cm = null;
    /**
     * onCreate resets this to the empty string, and it takes the bean's SHOP_DUODUO_ID once a bean
     * is present; every provider query and update is filtered by it together with the order id.
     */
    private String shopId = "268268";
    /**
     * Loading dialog shown while a submit runs; the failure callback, the success callback, a 500
     * result in hdl and onDestroy all dismiss it.
     */
    private LoadingDialog ld;
    private Bus instance = null;
    /**
     * Current order, assigned only in onBeanChanged; while it is null the reads fall back to an
     * empty order id, and code that dereferences it directly throws.
     */
    private FoodRoomBean bean;
    /**
     * 1 when the "all" checkbox is on, else 0; it is sent as isWait on submit, and
     * setUserVisibleHint reapplies it to the rows.
     */
    private int checked = 0;
    /**
     * Stays true until the first onResume has loaded data; setUserVisibleHint does nothing while
     * it is set.
     */
    private boolean isFirst = true;
    // set while the "all" checkbox is updated from code, so its listener does not write to the database
    private boolean checkboxSub = false;
    /**
     * Set by the content observer so that the next onResume reloads the header and the list, then
     * cleared there.
     */
    private boolean datachange = false;
    /**
     * Holds the most recent dialog built by popMark, so its two buttons can dismiss it.
     */
    private AlertDialog markDialog;
    private TextView tv_bsj_show_num;
    private ClearEditText et_bsj_food_mark_content;
    private Button bt_food_sub_new_content;
    private Button bt_food_close_content;
    /**
     * Provider URI for the cart rows; every update and delete in this class goes through it, while
     * reads use BsjOrderManger on db directly.
     */
    private Uri uri;
    /**
     * Writable database from the application's manager, used only to build cm for counts, sums and
     * cursors.
     */
    private SQLiteDatabase db;
    /**
     * Returns a fragment with no arguments; the order reaches it later through the bus, not
     * through a Bundle.
     */
    public static FoodDianCaiListFragment newInstance() {
        FoodDianCaiListFragment fragment = new FoodDianCaiListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // bean is only assigned in onBeanChanged, whose subscription starts in onResume, so on a
        // first creation shopId stays empty here.
        shopId = "";
        if (bean != null) {
            shopId = "" + bean.SHOP_DUODUO_ID;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.food_bsj_cart_fl_list_fragment, container, false);
        // Binds the @ViewInject fields from the inflated view; it must run before any of those
        // fields is used below.
        ViewUtils.inject(this, view);
        MyApplication app=(MyApplication)getActivity().getApplication();
        db= app.getDBManagerInstance().getWritableDatabase();
        cm = new BsjOrderManger(db);
        uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        resolver = getActivity().getContentResolver();
        // The Handler is created on the main thread, so onChange runs there and may touch views
        // directly.
        observer = new BsjContentdObserver(new Handler());
        // Passing true also reports changes made to URIs below this one.
        resolver.registerContentObserver(uri, true, observer);
        isFirst = true;
        adapter = new MyBaseAdapter(new ArrayList<Hashtable>());
        list.setAdapter(adapter);
        food_cart_submit.setOnClickListener(this);
        // Set before the listener is attached, so this initial state writes nothing to the
        // database.
        food_no_order_check.setChecked(false);
        food_no_order_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // checkboxSub is true only while the handler or a row listener syncs this box from
                // the row states, so only the flag and checked are updated then.
                if (checkboxSub) {
                    if (isChecked) {
                        checked = 1;
                    } else {
                        checked = 0;
                    }
                    checkboxSub = false;
                } else {
                    // User toggle: every row of this order and shop gets CHECKBOX set to match,
                    // then getData reloads the list so the row boxes follow.
                    String orderid = "";
                    if (bean != null) {
                        orderid = bean.ORDER_ID + "";
                    }
                    if (isChecked) {
                        checked = 1;
                        String where = " ORDERID=? and SHOPID=? ";
                        ContentValues values = new ContentValues();
                        values.put("CHECKBOX", "1");
                        resolver.update(uri, values, where, new String[]{orderid, shopId});
                    } else {
                        checked = 0;
                        String where = " ORDERID=? and SHOPID=? ";
                        ContentValues values = new ContentValues();
                        values.put("CHECKBOX", "0");
                        resolver.update(uri, values, where, new String[]{orderid, shopId});
                    }
                    if (adapter != null) {
                        getData();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With Otto, registering also hands this subscriber the value of any existing
        // BeanChangedEvent producer, so bean can be set before the code below runs; the post then
        // tells other subscribers the current isUpdata value.
        BusProvider.getInstance().register(this);
        BusProvider.getInstance().post(dataChangedEvent());
        String order = "";
        // Header and list are rebuilt only on the first resume or after the observer saw a
        // provider change.
        if (isFirst || datachange) {
            if (bean != null) {
                shopId = "" + bean.SHOP_DUODUO_ID;
            }
            isFirst = false;
            datachange = false;
            if (bean != null) {
                order = bean.ORDER_ID + "";
                food_list_cart_roomnum.setText("" + bean.ROOM_NAME);
            }
            // Header line with the order number in red; it is empty while there is no bean.
            Spanned htlText = Html.fromHtml("<font color='#ff999999'>账单号: </font><font color='red'>" + order + "</font>");
            food_list_cart_code.setText(htlText);
            // Count and total price come from cm for this order and shop; without an order a toast
            // is shown instead of totals.
            if (!order.isEmpty()) {
                int count = cm.queryCount(order, shopId);
                float price = cm.querySumPrice(order, shopId);
                Spanned htlText1 = Html.fromHtml("<font color='#ff999999'>总价：</font><font color='red'>￥ " + price + "</font><font color='#ff999999'>" + "(共 </font><font color='red'>" + count + " </font><font color='#ff999999'>" + "份)</font>");
                food_list_cart_price.setText(htlText1);
            } else {
                ToastUtil.toastMsg(context, "请先开台");
            }
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause, so bean does not change while the page is not resumed.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView; clearing the field keeps a second call
        // from unregistering again.
        if (observer != null) {
            resolver.unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs when a pager shows or hides this page; it is skipped before the first onResume
        // (isFirst) and before the view exists (cm null). If the "all" box is on, every row of the
        // order is marked again with CHECKBOX=1, which also covers rows added while the page was
        // hidden, and then the list is reloaded.
        if (isVisibleToUser && !isFirst && cm != null) {
            if (checked == 1) {
                String orderid = "";
                if (bean != null) {
                    orderid = bean.ORDER_ID;
                }
                String where = " ORDERID=? and SHOPID=? ";
                ContentValues values = new ContentValues();
                values.put("CHECKBOX", "1");
                resolver.update(uri, values, where, new String[]{orderid, shopId});
            }
            getData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads the cart off the main thread and reports to handler with one code: 200 plus the row
     * list, 300 when there is no order id, 500 on any exception. Each row becomes a Hashtable from
     * column name to string value, plus a CHECK_LIST entry when TC_CHECK_MSG holds JSON.
     */
    private void getData() {
        new Thread() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    ArrayList<Hashtable> listData = new ArrayList<Hashtable>();
                    String order_id = "";
                    if (bean != null) {
                        order_id = bean.ORDER_ID + "";
                    }
                    if (!order_id.isEmpty()) {
                        Cursor cursor = cm.queryAll(order_id, shopId);
                        while (cursor.moveToNext()) {
                            Hashtable table = new Hashtable();
                            int n = 0;
                            // Copies every column by its name, so the adapter can look up any
                            // column the query returns.
                            for (n = 0; n < cursor.getColumnCount(); n++) {
                                String columName = cursor.getColumnName(n);
                                // A SQL NULL concatenated with "" becomes the text "null", so
                                // msgInfo is never null; a null MARK is stored as "" and other
                                // null columns as "null".
                                String msgInfo = cursor.getString(n) + "";
                                table.put(columName, cursor.isNull(n) && "MARK".equals(columName) ? "" : msgInfo);
                                // If the JSON does not parse, CHECK_LIST is left out and the row
                                // is still listed.
                                if ("TC_CHECK_MSG".equals(columName)) {
                                    if (msgInfo != null && !"".equals(msgInfo.trim())) {
                                        try {
                                            ArrayList<TaoCanBean> tclist = jsonToArray(msgInfo);
                                            table.put("CHECK_LIST", tclist);
                                        } catch (Exception e) {

                                        }
                                    }
                                }
                            }
                            listData.add(table);
                        }
                        cursor.close();
                        msg.what = 200;
                        msg.obj = listData;
                        handler.sendMessage(msg);
                    } else {
                        msg.what = 300;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg.what = 500;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Uses Gson to parse a JSON array into TaoCanBean objects; for example "[]" gives an empty
     * list.
     */
    public ArrayList<TaoCanBean> jsonToArray(String msg) {
        Gson gson = new Gson();
        ArrayList<TaoCanBean> tclist = gson.fromJson(msg, new TypeToken<List<TaoCanBean>>() {
        }.getType());
        return tclist;
    }
    /**
     * Created on the main thread, so it can update views. The adapter is cleared for every code,
     * which leaves the list empty after a 300 or 500.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int me = msg.what;
            if (adapter != null) {
                try {
                    adapter.data.clear();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
            if (200 == me) {
                // Keeps the last loaded list in data1 before copying it into the adapter.
                data1 = (ArrayList<Hashtable>) msg.obj;
                int size = data1.size();
                // An empty cart disables submit; the adapter was already emptied above.
                if (size <= 0) {
                    food_cart_submit.setEnabled(false);
                } else {
                    // Counts the rows whose CHECKBOX is "1"; with 3 rows and 3 counted the "all"
                    // box turns on, and with 2 counted it turns off. checkboxSub keeps that
                    // listener from writing back.
                    int countcheck = cm.queryCount(bean.ORDER_ID, shopId, "1");
                    checkboxSub = true;
                    if (size == countcheck) {
                        food_no_order_check.setChecked(true);
                        checked = 1;
                    } else {
                        food_no_order_check.setChecked(false);
                        checked = 0;
                    }
                    // Cleared here as well, because setChecked fires no listener when the state
                    // does not change, which would otherwise leave the flag set.
                    checkboxSub = false;
                    adapter.data.clear();
                    adapter.data.addAll(data1);
                    adapter.notifyDataSetChanged();
                }
            } else if (300 == me) {
                ToastUtil.toastMsg(context, "请先开台");
            } else if (500 == me) {
                ToastUtil.toastMsg(context, "请重试");
            }
        }
    };

    @Subscribe
    public void onBeanChanged(BeanChangedEvent event) {
        bean = event.bean;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit is disabled to stop a double tap while the confirmation opens; popDialog enables
        // it again right after showing the dialog.
        if (R.id.food_cart_submit == id) {
            food_cart_submit.setEnabled(false);
            popDialog();
        }
    }

    /**
     * True only while a successful submit is being handled, so the DataChangedEvent posted there
     * carries true, while the producer and onResume send false.
     */
    private boolean isUpdata = false;
    private ContentResolver resolver;
    private BsjContentdObserver observer;

    /**
     * Posts the order as GBK-encoded form data. msg holds the item string from getMsg, mark holds
     * the order notice, waitMsg holds the per-row flags in the same order, and isWait holds
     * checked. Each map entry (key "TC" plus a product id) becomes its own parameter. A reply
     * whose STATE equals the expected code counts as success: the cart rows for the order are
     * deleted and the host activity goes back to page 0.
     */
    private void subData(String shopId, String orderId, String msg, String message, HashMap<String, String> map, String waitmsg) {
        HttpUtils htp = new HttpUtils();
        // Sets the HTTP cache size to zero for this request.
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");
        Utils.getValue(getActivity(), "MODE");
        String dym = Utils.getdym(getActivity());
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("shop_duoduoId", shopId);
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("msg", msg);
        params.addBodyParameter("mark", message);
        params.addBodyParameter("isWait", checked + "");
        params.addBodyParameter("waitMsg", waitmsg);
        params.addBodyParameter("duoduoId", dym);
        if(map!=null&&map.size()>0){
            Set<Map.Entry<String, String>> set = map.entrySet();
            for(Map.Entry<String,String> entry : set){
                String key = entry.getKey();
                String values = entry.getValue();
                params.addBodyParameter(key,values);
            }
        }
        params.addBodyParameter("oper_type", "1");
        htp.send(HttpRequest.HttpMethod.POST, "http://www.order-host.example/ordermobile/new/foodorder_mobile.jsp?action=AddOrder", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String errorMsg) {
                // Failure: submit is enabled again, the loading dialog is closed, and the cart
                // rows stay as they were.
                food_cart_submit.setEnabled(true);
                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }
                ToastUtil.toastMsg(context, "网络异常");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }
                try {
                    JSONObject json = new JSONObject(result);
                    String state = json.getString("STATE");
                    // Any other STATE value shows a failure toast and keeps the cart; a reply that
                    // is not JSON falls into the catch below.
                    if ("0002".equals(state)) {
                        String pro_message = "";
                        try {
                            // PRO_MESSAGE is optional; a missing key leaves the text empty and the
                            // plain success toast is shown.
                            pro_message = json.getString("PRO_MESSAGE");
                        } catch (Exception e) {
                        }
                        if (pro_message != null && !"".equals(pro_message.trim())) {
                            ToastUtil.toastMsg(context, pro_message);
                            // Broadcasts the message with the current time on the line above it.
                            Intent intent = new Intent("com.example.doying.notice.food.xiadan");
                            String ctime = DateUtil.curTime();
                            intent.putExtra("text", ctime + "\n" + pro_message);
                            getActivity().sendBroadcast(intent);
                        } else {
                            ToastUtil.toastMsg(context, "下单成功");
                        }
                        isUpdata = true;
                        BusProvider.getInstance().post(dataChangedEvent());
                        String where = " ORDERID=? and SHOPID=?";
                        // Deleting the rows goes through the provider, so the observer then
                        // updates the totals and the submit state.
                        resolver.delete(uri, where, new String[]{bean.ORDER_ID, shopId});
                        ((FoodSystemDianCaiListActivity) getActivity()).setCuritem(0);
                        isUpdata = false;
                    } else {
                        ToastUtil.toastMsg(context, "提交失败");
                    }
                } catch (Exception e) {
                    ToastUtil.toastMsg(context, "数据异常");
                } finally {
                    // Runs after every success-callback outcome, including a failure state and a
                    // parse error.
                    food_cart_submit.setEnabled(true);
                }
            }
        });
    }

    /**
     * getMsg reads the database, so it runs on a worker thread, and hdl receives its result on the
     * main thread.
     */
    private void getMsgT() {
        new Thread() {
            @Override
            public void run() {
                getMsg(hdl);
            }
        }.start();
    }

    /**
     * Builds one comma-separated item list and a matching flag list from the cart cursor. Rows
     * (101, count 2, no mark) and (205, count 1, mark "less", multi-attr id 7, CHECKBOX "1") give
     * "101_2_,205_1_less_7" and "0,1". A message is always sent from finally: 200 with a Bundle,
     * or 500 if anything throws, including a null bean.
     */
    private void getMsg(Handler handle) {
        Message msg = handle.obtainMessage();
        try {
            String order = bean.ORDER_ID;
            StringBuffer sb = new StringBuffer();
            StringBuffer waitsb = new StringBuffer();
            HashMap<String,String> tcmap = new HashMap<String, String>();
            Cursor cursor = cm.queryCartList(order, shopId);
            while (cursor.moveToNext()) {
                String pId = cursor.getString(cursor.getColumnIndex("PRODUCT_ID"));
                String count = cursor.getString(cursor.getColumnIndex("COUNT"));
                String mark = cursor.getString(cursor.getColumnIndex("MARK"));
                String ptype = cursor.getString(cursor.getColumnIndex("PRODUCT_TYPE1"));
                String tc_check = cursor.getString(cursor.getColumnIndex("TC_CHECK"));
                String is_multiattr = cursor.getString(cursor.getColumnIndex("IS_MULTIATTR"));
                String mulattr_id = cursor.getString(cursor.getColumnIndex("MULATTR_ID"));
                String proattrishave = cursor.getString(cursor.getColumnIndex("PROATTRISHAVE"));
                String checkboxstr =  cursor.getString(cursor.getColumnIndex("CHECKBOX"));
                // A NULL mark becomes empty, so the text "null" never goes into the item string.
                if (mark == null) {
                    mark = "";
                }
                // For these two product types the TC_CHECK value is kept under "TC" plus the
                // product id; a product id seen twice keeps only its last value.
                if("9997".equals(ptype)||"9998".equals(ptype)){
                    String key = "TC"+pId;
                    tcmap.put(key,tc_check);
                }
                sb.append(pId + "_" + count + "_" + mark);
                if("1".equals(is_multiattr)){
                    sb.append("_"+mulattr_id);
                }
                if("1".equals(proattrishave)){
                    String proattrids = cursor.getString(cursor.getColumnIndex("PROATTRIDS"));
                    sb.append("_ATTACH"+proattrids);
                }
                sb.append(",");
                if("1".equals(checkboxstr)){
                    waitsb.append("1");
                }else{
                    waitsb.append("0");
                }
                waitsb.append(",");
            }
            cursor.close();
            String msgDir = sb.toString();
            String temp = msgDir;
            // Drops the trailing comma; an empty cart gives "".
            if (msgDir.endsWith(",")) {
                temp = msgDir.substring(0, msgDir.length() - 1);
            }
            String wstr = waitsb.toString();
            if(wstr.endsWith(",")){
                wstr = wstr.substring(0,wstr.length()-1);
            }
            msg.what = 200;
            Bundle bundle = new Bundle();
            bundle.putSerializable("map",tcmap);
            bundle.putString("allmsg",temp);
            bundle.putString("waitmsg",wstr);
            msg.setData(bundle);
        } catch (Exception e) {
            msg.what = 500;
        } finally {
            handle.sendMessage(msg);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog and drops queued messages on both handlers, so no result is
        // handled after the fragment is destroyed.
        super.onDestroy();
        if (ld != null && ld.isShowing()) {
            ld.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (hdl != null) {
            hdl.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Shows the confirmation dialog. Its OK button shows the loading dialog, which a touch outside
     * cannot close, and starts getMsgT. The submit button is enabled again as soon as the dialog
     * is shown, not after OK is pressed.
     */
    private void popDialog() {
        AlertCommDialog dialog = new AlertCommDialog(getActivity());
        dialog.setContent("菜品一经下单确认，恕不退换，请确保无误");
        dialog.setEventOk(new AlertCommDialog.OnclickOk() {
            @Override
            public void event() {
                if (ld == null) {
                    // Created once on first use and reused on later submits.
                    ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                }
                ld.setCanceledOnTouchOutside(false);
                ld.show();
                getMsgT();
            }
        });
        dialog.show();
        food_cart_submit.setEnabled(true);
    }

    @Produce
    public DataChangedEvent dataChangedEvent() {
        return new DataChangedEvent(isUpdata);
    }

    /**
     * Last row list delivered with code 200 to handler.
     */
    private ArrayList<Hashtable> data1 = new ArrayList<Hashtable>();
    /**
     * Main-thread receiver for getMsg. On 200 it submits the built strings, with the notice text
     * as the order-level mark; on 500 it closes the loading dialog and enables submit again.
     */
    private Handler hdl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == 200) {
                Bundle bundle = msg.getData();
                HashMap<String,String> map = (HashMap<String,String>)bundle.getSerializable("map");
                String allmsg = bundle.getString("allmsg");
                String wmsg  = bundle.getString("waitmsg");
                String instr = food_cart_notice.getText().toString();
                subData(shopId, bean.ORDER_ID, allmsg, instr,map,wmsg);
            } else if (code == 500) {
                if (ld != null && ld.isShowing()) {
                    ld.dismiss();
                }
                food_cart_submit.setEnabled(true);
                ToastUtil.toastMsg(context, "数据异常,重新提交");
            }
        }
    };

    /**
     * Binds each cart row (a Hashtable of column strings plus CHECK_LIST) to a row view, and
     * writes count, mark and checkbox changes back through the resolver by the row's _id.
     */
    class MyBaseAdapter extends BaseAdapter<Hashtable> {
        private int selectPos;
        /**
         * One popup shared by every row, showing the item names of a package row.
         */
        private ShowTextPop ttpop = new ShowTextPop(getActivity(),"");

        public MyBaseAdapter(List<Hashtable> data) {
            super(data);
        }

        public void setSelectPos(int pos) {
            selectPos = pos;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodler hodler = null;
            // Inflates and caches the child views on first use; a recycled view reuses its
            // ViewHodler from the tag.
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_food_fl_cart, null, false);
                hodler.name = (TextView) convertView.findViewById(R.id.food_item_cart_shop_name);
                hodler.price = (TextView) convertView.findViewById(R.id.food_item_cart_shop_price);
                hodler.picker = (FoodNumberPicker) convertView.findViewById(R.id.food_item_cart_shop_num);
                hodler.markDir = (TextView) convertView.findViewById(R.id.tv_bsj_food_cart_item_dir);
                hodler.markContent = (TextView) convertView.findViewById(R.id.tv_bsj_food_cart_item_content);
                hodler.rl_food_fl_item_cart = (RelativeLayout) convertView.findViewById(R.id.rl_food_fl_item_cart);
                hodler.food_no_order_check_item = (CheckBox) convertView.findViewById(R.id.food_no_order_check_item);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            // All values are strings stored by getData. COUNT and PRODUCT_PRICE must hold numeric
            // text, because valueOf throws on anything else, including the text "null".
            final Hashtable table = data.get(position);
            final String unId = (String) table.get("_id");
            final String countStr = (String) table.get("COUNT");
            final String priceStr = (String) table.get("PRODUCT_PRICE");
            String name = (String) table.get("PRODUCT_NAME");
            final String productId = (String) table.get("PRODUCT_ID");
            final String markone = (String) table.get("MARK");
            final String ptype = (String) table.get("PRODUCT_TYPE1");
            final String tcCheckMsg = (String) table.get("TC_CHECK_MSG");
            final ArrayList<TaoCanBean> tclist = (ArrayList<TaoCanBean>) table.get("CHECK_LIST");
            final String is_multiattr = (String)table.get("IS_MULTIATTR");
            final String proattrishave = (String)table.get("PROATTRISHAVE");
            final String checkbox_pro = (String)table.get("CHECKBOX");
            int count = Integer.valueOf(countStr);
            float price = Float.valueOf(priceStr);
            // Names grow as name[MULNAME] and then (PROATTRDIR), for example "A[B](C)".
            if("1".equals(is_multiattr)){
                String mulname = (String)table.get("MULNAME");
                name = name+"["+mulname+"]";
            }
            if("1".equals(proattrishave)){
                String proattrdir = (String)table.get("PROATTRDIR");
                name = name+"("+proattrdir+")";
            }
            hodler.name.setText(name);
            // Line total, for example 3 × 12.5 shows "￥37.5".
            hodler.price.setText("￥" + BigDecimal.valueOf(count).multiply(new BigDecimal("" + price)).doubleValue());
            hodler.picker.setCheckValue(count);
            // A non-blank mark shows the marked label in red and the mark text under it; otherwise
            // the grey label is shown and the content is cleared.
            if (markone != null && !"".equals(markone.trim())) {
                hodler.markDir.setText("已备注");
                hodler.markDir.setTextColor(0xffff0000);
                hodler.markContent.setText(markone);
            } else {
                hodler.markDir.setText("无备注");
                hodler.markDir.setTextColor(0xff888888);
                hodler.markContent.setText("");
            }
            // Tapping the label opens popMark to edit this row's mark.
            hodler.markDir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMark(markone, table);
                }
            });
            final ViewHodler finalHodler = hodler;
            // Tag 1 means minus and tag 2 means plus; the picker adjusts its value first. A result
            // of 0 deletes the row by _id and removes it from the list; any other value updates
            // COUNT and copies it into the table only when a row changed. Both writes go through
            // the provider, so the observer refreshes the totals.
            hodler.picker.eventHandle(new DBInterfaces() {
                @Override
                public void updata(int tag) {
                    if (tag == 1) {
                        finalHodler.picker.excuseMinusBefore();
                    } else if (tag == 2) {
                        finalHodler.picker.excusePlusBefore();
                    }
                    int num = finalHodler.picker.getCheckValue();
                    if (num == 0) {
                        String where = " _id=? ";
                        resolver.delete(uri, where, new String[]{unId + ""});
                        data.remove(table);
                        adapter.notifyDataSetChanged();
                    } else {
                        String where = " _id=? ";
                        ContentValues values = new ContentValues();
                        values.put("COUNT", num + "");
                        int rows = resolver.update(uri, values, where, new String[]{unId + ""});
                        if (rows > 0) {
                            table.put("COUNT", num + "");
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void query() {

                }

                @Override
                public void insert() {

                }

                @Override
                public void delect() {

                }
            });
            // Only rows of these two product types get the popup on touch-down. Returning false
            // lets the touch go on to the other handlers.
            if ("9997".equals(ptype) || "9998".equals(ptype)) {
                hodler.rl_food_fl_item_cart.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            if (tclist != null && tclist.size() > 0) {
                                int size = tclist.size();
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < size; i++) {
                                    TaoCanBean tcb = tclist.get(i);
                                    String name = tcb.NAME;
                                    sb.append(name);
                                    if (i != size - 1) {
                                        sb.append(",");
                                    }
                                }
                                ttpop.setTextContent(sb.toString());
                                int []location = new int[2];
                                view.getLocationOnScreen(location);
                                // Places the popup at x offset MyApplication.PX50 and at the row's
                                // on-screen y position.
                                ttpop.showAtLocation(finalHodler.rl_food_fl_item_cart,0, MyApplication.PX50, location[1]);
                            }
                        }
                        return false;
                    }
                });
            }
            // skips the listener while the row's stored state is being bound
            final boolean[] bl = {false};
            // On a user toggle, CHECKBOX is written for this row by _id and copied into the table
            // only when a row changed. The rows are then counted again to sync the "all" box; with
            // 4 rows and 4 checked it turns on, guarded by checkboxSub.
            hodler.food_no_order_check_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // bl is cleared here only when the binding call changed the state; the
                    // assignment after binding clears it in every case.
                    if(bl[0]){
                        bl[0] = false;
                    }else{
                        if (isChecked) {
                            String where = " _id=? ";
                            ContentValues values = new ContentValues();
                            values.put("CHECKBOX", "1");
                            int rows = resolver.update(uri, values, where, new String[]{unId + ""});
                            if (rows > 0) {
                                table.put("CHECKBOX", "1");
                            }
                        } else {
                            String where = " _id=? ";
                            ContentValues values = new ContentValues();
                            values.put("CHECKBOX", "0");
                            int rows = resolver.update(uri, values, where, new String[]{unId + ""});
                            if (rows > 0) {
                                table.put("CHECKBOX", "0");
                            }
                        }
                        int size = data.size();
                        int countcheck = cm.queryCount(bean.ORDER_ID, shopId, "1");
                        checkboxSub = true;
                        if (size == countcheck) {
                            food_no_order_check.setChecked(true);
                            checked = 1;
                        } else {
                            food_no_order_check.setChecked(false);
                            checked = 0;
                        }
                        checkboxSub = false;
                    }
                }
            });
            // The listener is replaced before binding, so on a recycled view the old listener (for
            // another _id) is never fired. bl makes this stored-state setChecked skip the database
            // write.
            bl[0] = true;
            if("1".equals(checkbox_pro)){
                hodler.food_no_order_check_item.setChecked(true);
            }else{
                hodler.food_no_order_check_item.setChecked(false);
            }
            bl[0] = false;
            return convertView;
        }
    }

    /**
     * Caches a row view's children so getView does not look them up again.
     */
    class ViewHodler {
        TextView name;
        TextView price;
        TextView markDir;
        TextView markContent;
        FoodNumberPicker picker;
        RelativeLayout rl_food_fl_item_cart;
        CheckBox food_no_order_check_item;
    }

    /**
     * Runs on the main thread after any change under uri. It recalculates the header total and
     * count, enables submit when either is positive, and sets datachange; it does not reload the
     * list itself.
     */
    private class BsjContentdObserver extends ContentObserver {
        public BsjContentdObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            String order_id = "";
            if (bean != null) {
                order_id = bean.ORDER_ID + "";
            }
            if (!order_id.isEmpty()) {
                int count = cm.queryCount(order_id, shopId);
                float price = cm.querySumPrice(order_id, shopId);
                Spanned htlText1 = Html.fromHtml("<font color='#ff999999'>总价：</font><font color='red'>￥ " + price + "</font><font color='#ff999999'>" + "(共 </font><font color='red'>" + count + " </font><font color='#ff999999'>" + "份)</font>");
                food_list_cart_price.setText(htlText1);
                if (price > 0 || count > 0) {
                    food_cart_submit.setEnabled(true);
                } else {
                    food_cart_submit.setEnabled(false);
                }
            }
            datachange = true;
            super.onChange(selfChange);
        }
    }

    /**
     * Edits one row's mark in a dialog with an "n/15" counter. The counter starts from the trimmed
     * length and then follows the raw length, so " ab " shows 2/15 on open and 4/15 after the next
     * edit.
     */
    private void popMark(String markInfo, final Hashtable table) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_mark_item, null);
        et_bsj_food_mark_content = (ClearEditText) view.findViewById(R.id.et_bsj_food_mark_content);
        tv_bsj_show_num = (TextView) view.findViewById(R.id.tv_bsj_show_num);
        bt_food_sub_new_content = (Button) view.findViewById(R.id.bt_food_sub_new_content);
        bt_food_close_content = (Button) view.findViewById(R.id.bt_food_close_content);
        String info = "" + markInfo;
        int len = info.trim().length();
        if (len > 0) {
            tv_bsj_show_num.setText(len + "/15");
            et_bsj_food_mark_content.setText(info);
        } else {
            tv_bsj_show_num.setText("0/15");
        }
        et_bsj_food_mark_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int len = s.length();
                // Only the label is capped at 15; this code sets no limit on the text itself.
                if (len >= 15) {
                    tv_bsj_show_num.setText("15/15");
                } else {
                    tv_bsj_show_num.setText(len + "/15");
                }
            }
        });
        bt_food_sub_new_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save: closes the dialog, then stores the edit in the row and the provider and
                // redraws the list.
                if (markDialog != null) {
                    markDialog.dismiss();
                }
                String text = "" + et_bsj_food_mark_content.getText().toString();
                // The row keeps the untrimmed text while the database gets it trimmed; the update
                // is keyed by the row's _id.
                table.put("MARK", text);
                String rowId = (String) table.get("_id");
                ContentValues values = new ContentValues();
                values.put("MARK", text.trim());
                resolver.update(uri, values, " _id=? ", new String[]{rowId + ""});
                adapter.notifyDataSetChanged();
            }
        });
        // Close only dismisses the dialog; the mark is left unchanged.
        bt_food_close_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markDialog != null) {
                    markDialog.dismiss();
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // A new dialog is built on every call, and the field is pointed at it so the buttons
        // dismiss this one.
        markDialog = builder.create();
        markDialog.show();
    }
}
