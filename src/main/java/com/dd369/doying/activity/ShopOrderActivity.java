/*
 * Builds and submits a confirm-order screen for either one directly purchased product or the
 * chosen rows of the local cart database. Unless the "ctl" extra is "2", it first fetches the
 * customer's default address, then posts the product string to a pricing endpoint. The reply is
 * grouped by SHOP_ID into per-shop sections with subtotals and a grand total, and each product can
 * offer freight options picked through tags. The settle button posts the order with the address
 * and the chosen freight pairs. The iswork flag is shared by every request path and blocks
 * settling while a request is running.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.AddressInfo;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.StateListInfo;
import com.dd369.doying.domain.YfInfo;
import com.dd369.doying.domain.YoufeiInfo;
import com.dd369.doying.domain.YoufeiListInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.utils.ShopAttrUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ShopOrderActivity extends FragmentActivity {
    /**
     * Value of the "ctl" extra; "2" means the order is placed without a delivery address, so the
     * address header and freight tags stay hidden and "CTL" is sent as the address id.
     */
    private String orderMode = "";
    private LinearLayout ll_foot_bar,ll_adress_head;
    private TextView tv_allprice, tv_cart1_settle_button, tv_order_dir,tv_list_empty;

    private RelativeLayout rl_sucess, rl_fail;
    private TextView tv_fail, tv_phone, tv_aname, tv_adresss;
    private ListView lv_main;
    private ProgressBar pb_load;
    private ImageButton top_back;
    private TextView top_text_center;
    private ListAdapter listAdapter;
    private AddressInfo addressInfo;
    private SQLiteDatabase db;
    private CartManger cartManager = null;

     /**
      * Reply items grouped by SHOP_ID, kept in first-seen shop order so the flattened list keeps
      * each shop's items together.
      */
     private LinkedHashMap<String, ArrayList<YoufeiInfo>>  linkedHashMap = new LinkedHashMap<>();
     /**
      * Per shop, the first reply item of that shop, which also holds the shop's running
      * allNum/allPrice/allDYB/allDYBE subtotals shown in that shop's footer row.
      */
     private LinkedHashMap<String, YoufeiInfo> titleMap = new LinkedHashMap<>();
     /**
      * Flattened, shop-grouped list handed to the adapter; after the first load it is the same
      * object as listAdapter.data.
      */
     private ArrayList<YoufeiInfo> youfeiInfoArrayList = new ArrayList<>();
     /**
      * Concatenated product description built by getdatafromcusor; it is sent with both the
      * pricing request and the order submission.
      */
     private String msg = "";

     /**
      * Busy flag, set when a network request starts and cleared when it ends; the settle button
      * refuses to submit while it is true.
      */
     private boolean iswork=false;
    /**商品直接订单*/
    private CartGInfo cartInfo = null;
    /**
     * Freight choices keyed by product ID plus "_sendMoney" or "_sendType"; each entry becomes an
     * extra form field on submission.
     */
    private HashMap<String,String> youfmap = new HashMap<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shoporder_sub);
        Intent intent = getIntent();
        orderMode = intent.getStringExtra("ctl");
        cartInfo = (CartGInfo)intent.getSerializableExtra("cartinfo");
        // Writable database shared through the application's DB manager; CartManger reads the
        // chosen cart rows from it and deletes them after a successful order.
        db = ((MyApplication)getApplication()).getDBManagerInstance().getWritableDatabase();
        cartManager = new CartManger(db);
        initView();
        top_text_center.setText("确认订单");

        // In mode "2" the header is removed from the layout entirely; otherwise INVISIBLE keeps
        // its space until setshow makes it visible once the address lookup ends.
        if ("2".equals(orderMode)) {
            ll_adress_head.setVisibility(View.GONE);
        } else {
            ll_adress_head.setVisibility(View.INVISIBLE);
        }
        pb_load.setVisibility(View.VISIBLE);
        iswork = true;
        if ("2".equals(orderMode)) {
            // Mode "2" skips the address lookup and requests pricing at once with the fixed "CTL"
            // address id.
            msg = getdatafromcusor();
            getProductInfo("CTL", msg);
        } else {
            // Other modes need an address id first; the pricing request is chained from the
            // address callback.
            getdefaultAdress();
        }
    }

    private void initView() {
        ll_adress_head = (LinearLayout) findViewById(R.id.ll_adress_head);
        rl_sucess = (RelativeLayout) findViewById(R.id.rl_sucess);
        rl_fail = (RelativeLayout) findViewById(R.id.rl_fail);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_aname = (TextView) findViewById(R.id.tv_aname);
        tv_adresss = (TextView) findViewById(R.id.tv_adresss);
        tv_fail = (TextView) findViewById(R.id.tv_fail);

        top_back = (ImageButton) findViewById(R.id.top_back);
        top_text_center = (TextView) findViewById(R.id.top_text_center);
        lv_main = (ListView) findViewById(R.id.lv_main);
        ll_foot_bar = (LinearLayout) findViewById(R.id.ll_foot_bar);
        tv_allprice = (TextView) findViewById(R.id.tv_allprice);
        tv_cart1_settle_button = (TextView) findViewById(R.id.tv_cart1_settle_button);
        tv_order_dir = (TextView) findViewById(R.id.tv_order_dir);
        tv_list_empty =(TextView)findViewById(R.id.tv_list_empty);
        // The total bar and the settle button stay off until showYoufeiList has prices to show.
        ll_foot_bar.setVisibility(View.GONE);
        if ("2".equals(orderMode)) {
            tv_order_dir.setText(getResources().getString(R.string.order_dir_empty));
        } else {
            tv_order_dir.setText(getResources().getString(R.string.order_dir));
        }

        tv_cart1_settle_button.setEnabled(false);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Starts with an empty list so the ListView has an adapter before any reply arrives.
        listAdapter = new ListAdapter(new ArrayList<>());
        lv_main.setAdapter(listAdapter);
    }

    /**
     * Fetches the default address for the stored customer id; on success it shows the address and
     * chains the pricing request, on any other state or error it ends the busy state and shows a
     * failure header.
     */
    private void getdefaultAdress() {
        String cid = Utils.getCustomer(getApplicationContext());
        OkGo.get("http://www.shop.example/mobile/new/address_index_mobile.jsp?action=getDefault&customerId=" + cid).execute(new JsonCommCallback<AddressInfo>() {
            @Override
            public void onSuccess(AddressInfo addressInfodd, Call call, Response response) {
                String state = addressInfodd.STATE;
                // Only STATE "0002" counts as success; any other value is treated as "no default
                // address" (state 3).
                if ("0002".equals(state)) {
                    addressInfo = addressInfodd;
                    setshow(2, addressInfo);

                    // The product string is built only here, after an address exists, because
                    // getProductInfo needs both values.
                    msg = getdatafromcusor();
                    getProductInfo(addressInfo.ID, msg);
                } else {
                    pb_load.setVisibility(View.GONE);
                    iswork = false;
                    setshow(3, null);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                pb_load.setVisibility(View.GONE);
                iswork = false;
                setshow(4, null);
            }
        });
    }

    /**
     * Shows the address header in one of three states: 2 shows the address, 3 shows the no-address
     * text, 4 shows a load error; any other value only makes the header visible.
     */
    private void setshow(int state, AddressInfo info) {
        ll_adress_head.setVisibility(View.VISIBLE);
        if (2 == state) {
            rl_sucess.setVisibility(View.VISIBLE);
            rl_fail.setVisibility(View.GONE);
            setAdressData(info);
            ll_adress_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopOrderActivity.this, AddressListActivity.class);
                    // In state 2 this passes the current address to the picker; the result comes
                    // back through onActivityResult with request code 66.
                    intent.putExtra("bean", info);
                    intent.putExtra("flag", 1);
                    startActivityForResult(intent, 66);
                }
            });
        } else if (3 == state) {
            rl_sucess.setVisibility(View.GONE);
            rl_fail.setVisibility(View.VISIBLE);
            tv_fail.setText(R.string.adress_no_set);
            ll_adress_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopOrderActivity.this, AddressListActivity.class);
                    // In state 3 info is null, so the picker is opened without a current address.
                    intent.putExtra("bean", info);
                    intent.putExtra("flag", 1);
                    startActivityForResult(intent, 66);
                }
            });
        } else if (4 == state) {
            rl_sucess.setVisibility(View.GONE);
            rl_fail.setVisibility(View.VISIBLE);
            tv_fail.setText(R.string.adress_fail_go);
            // The error state retries from the fail text, not the header, and restarts the busy
            // state before re-requesting the address.
            tv_fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pb_load.setVisibility(View.VISIBLE);
                    iswork = true;
                    getdefaultAdress();
                }
            });
        }
    }

    /**
     * Fills the address rows and joins PROVINCE, CITY and DISTRICT directly with a space before
     * ADDRESS; a null info leaves the views unchanged.
     */
    private void setAdressData(AddressInfo info) {
        if (info != null) {
            tv_aname.setText(info.CUS_NAME);
            tv_phone.setText(info.MOBILE);
            tv_adresss.setText(info.PROVINCE + info.CITY + info.DISTRICT + " " + info.ADDRESS);
        }
    }

    /**
     * Builds the product message: a direct purchase uses only cartInfo, otherwise each chosen cart
     * row from the database is turned into a CartGInfo and its ShopAttrUtils.productMsg text is
     * appended in cursor order.
     */
    private String getdatafromcusor(){
        StringBuffer sb = new StringBuffer();
        if (cartInfo!=null){
            sb.append(ShopAttrUtils.productMsg(cartInfo));
        }else {
            Cursor cursor = cartManager.getCooseListbyshopId();
            while (cursor.moveToNext()) {
                CartGInfo info = CartManger.cursorToObj(cursor);
                sb.append(ShopAttrUtils.productMsg(info));
            }
            // Closes the cursor once all chosen rows are read.
            cursor.close();
        }
        return sb.toString();
    }

    /**
     * Posts the address id, customer id, duoduo id and product message to the pricing endpoint;
     * the reply lists each product with prices and freight options.
     */
    private void getProductInfo(String addrid, String msg) {
        String cid = Utils.getCustomer(getApplicationContext());
        String duoduoId = Utils.getdym(getApplicationContext());

        // Fields are joined as raw text into a form body; msg goes last as given by
        // getdatafromcusor.
        String content = "addressId=" + addrid + "&customerId=" + cid + "&duoduoId=" + duoduoId + "&msg=" + msg;

        String url = "http://www.shop.example/mobile/new/cart_mail_mobile.jsp";
        // The body is declared as form-urlencoded in gb2312, which the server side reads for this
        // request.
        OkGo.post(url).requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"),content)).execute(new JsonCommCallback<YoufeiListInfo>() {
            @Override
            public void onSuccess(YoufeiListInfo youfeiListInfo, Call call, Response response) {
                String state = youfeiListInfo.STATE;
                // The spinner is hidden for both outcomes; on success iswork is cleared at the end
                // of showYoufeiList, not here.
                pb_load.setVisibility(View.GONE);
                if ("0002".equals(state)){
                    showYoufeiList(youfeiListInfo.root);
                }else {
                    tv_list_empty.setVisibility(View.VISIBLE);
                    // A non-"0002" reply shows the server's MESSAGE in place of the list, with no
                    // retry handler.
                    tv_list_empty.setText(youfeiListInfo.MESSAGE);
                    iswork = false;
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iswork = false;
                pb_load.setVisibility(View.GONE);
                tv_list_empty.setVisibility(View.VISIBLE);
                tv_list_empty.setText("加载异常,点我重试");
                // Turns the empty-list text into a retry button that rebuilds the product message
                // and repeats the pricing request.
                tv_list_empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view is disabled while the retry is being started so that nested
                        // taps are ignored, then enabled again once the request has been queued.
                        tv_list_empty.setEnabled(false);
                        tv_list_empty.setVisibility(View.GONE);
                        pb_load.setVisibility(View.VISIBLE);
                        String msg = getdatafromcusor();
                        // without an address the order is placed with "CTL"
                        String id = "2".equals(orderMode) ? "CTL" : addressInfo.ID;
                        getProductInfo(id,msg);
                        tv_list_empty.setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Groups the reply by shop, computes per-shop subtotals into titleMap and grand totals,
     * refreshes the list and wires the settle button.
     */
    private void showYoufeiList(ArrayList<YoufeiInfo> list){
        if (linkedHashMap ==null){
            linkedHashMap = new LinkedHashMap<>();
        }
        // Cleared so a reload after an address change does not append to the previous grouping.
        linkedHashMap.clear();

        double allprice = 0.0, alldyb = 0.0, alldybe=0.0;
        int allNum = 0;
        for (YoufeiInfo youfeiInfo : list){
            String types = "";
            int num = 0;
            String shopId = youfeiInfo.SHOP_ID;
            ArrayList<YoufeiInfo> arrayList = linkedHashMap.get(shopId);
            // First item of a shop: it starts the group and becomes that shop's subtotal holder,
            // so its totals are assigned rather than added.
            if (arrayList == null){
                arrayList = new ArrayList<>();
                arrayList.add(youfeiInfo);
                linkedHashMap.put(shopId,arrayList);
                titleMap.put(shopId,youfeiInfo);

                types = youfeiInfo.TYPES;
                try {
                    // A NUM that does not parse leaves num at 0, so that item adds nothing to
                    // counts or totals.
                    num = Integer.valueOf(youfeiInfo.NUM);
                }catch (Exception e){}
                youfeiInfo.allNum = num;
                allNum += num;

                // TYPES "0" adds PRICE*NUM to the cash total only, e.g. PRICE "5", NUM "2" gives
                // allPrice 10.0.
                if ("0".equals(types)){
                    try {
                        double price = Double.valueOf(youfeiInfo.PRICE);
                        double aprice = price*num;
                        youfeiInfo.allPrice = aprice;
                        allprice += aprice;
                    }catch (Exception e){}
                }else if ("1".equals(types)){
                    try {
                        double price = Double.valueOf(youfeiInfo.PRICE);
                        double aprice = price*num;
                        youfeiInfo.allPrice = aprice;
                        allprice += aprice;
                    }catch (Exception e){}
                    try {
                        double price = Double.valueOf(youfeiInfo.DYB);
                        double adyb = price*num;
                        youfeiInfo.allDYB = adyb;
                        alldyb +=adyb;
                    }catch (Exception e){}
                }else  if ("4".equals(types)){
                    try {
                        double price = Double.valueOf(youfeiInfo.PRICE);
                        double aprice = price*num;
                        youfeiInfo.allPrice = aprice;
                        allprice += aprice;
                    }catch (Exception e){}
                    try {
                        double price = Double.valueOf(youfeiInfo.DYB);
                        double aprice = price*num;
                        youfeiInfo.allDYBE = aprice;
                        alldybe += aprice;
                    }catch (Exception e){}
                }else {
                    try {
                        double price = Double.valueOf(youfeiInfo.A_PRICE);
                        double aprice = price*num;
                        youfeiInfo.allDYB = aprice;
                        alldyb +=aprice;
                    }catch (Exception e){}
                }
            }else {
                // Later items of a known shop add their amounts to the first item's totals, e.g.
                // S1 items of 2×5 then 1×4 under TYPES "0" leave the holder with allNum 3 and
                // allPrice 14.0.
                arrayList.add(youfeiInfo);
                YoufeiInfo youfeiInfo1 = titleMap.get(shopId);

                types = youfeiInfo.TYPES;
                try {
                    num = Integer.valueOf(youfeiInfo.NUM);
                }catch (Exception e){}
                youfeiInfo1.allNum += num;
                allNum += num;
                if ("0".equals(types)){
                    try {
                        double price = Double.valueOf(youfeiInfo.PRICE);
                        double aprice = price*num;
                        youfeiInfo1.allPrice += aprice;
                        allprice += aprice;
                    }catch (Exception e){}
                }else if ("1".equals(types)){
                    try {
                        double price = Double.valueOf(youfeiInfo.PRICE);
                        double aprice = price*num;
                        youfeiInfo1.allPrice += aprice;
                        allprice += aprice;
                    }catch (Exception e){}
                    try {
                        double price = Double.valueOf(youfeiInfo.DYB);
                        double adyb = price*num;
                        youfeiInfo1.allDYB += adyb;
                        alldyb +=adyb;
                    }catch (Exception e){}

                }else  if ("4".equals(types)){
                    try {
                        double price = Double.valueOf(youfeiInfo.PRICE);
                        double aprice = price*num;
                        youfeiInfo1.allPrice += aprice;
                        allprice += aprice;
                    }catch (Exception e){}
                    try {
                        double price = Double.valueOf(youfeiInfo.DYB);
                        double aprice = price*num;
                        youfeiInfo1.allDYBE += aprice;
                        alldybe += aprice;
                    }catch (Exception e){}
                }else {
                    try {
                        double price = Double.valueOf(youfeiInfo.A_PRICE);
                        double aprice = price*num;
                        youfeiInfo1.allDYB += aprice;
                        alldyb +=aprice;
                    }catch (Exception e){}
                }
            }

        }
        // Flattens the groups in first-seen shop order, so items of one shop are contiguous; the
        // adapter's header and footer checks depend on this.
        Set<Map.Entry<String, ArrayList<YoufeiInfo>>> set = linkedHashMap.entrySet();


        if (youfeiInfoArrayList ==null){
            youfeiInfoArrayList = new ArrayList<>();
        }
        youfeiInfoArrayList.clear();
        for (Map.Entry<String, ArrayList<YoufeiInfo>> entry:set){
            ArrayList<YoufeiInfo> values = entry.getValue();
            if (values !=null){
                youfeiInfoArrayList.addAll(values);
            }

        }
        // The adapter now holds a reference to youfeiInfoArrayList, and msize is refreshed from
        // it.
        listAdapter.setData(youfeiInfoArrayList);
        listAdapter.notifyDataSetChanged();

        ll_foot_bar.setVisibility(View.VISIBLE);
        // A temporary YoufeiInfo carries the grand totals so getPriceStr can format them the same
        // way as shop subtotals.
        YoufeiInfo youfeiInfo = new YoufeiInfo();
        youfeiInfo.allPrice = allprice;
        youfeiInfo.allDYB = alldyb;
        youfeiInfo.allDYBE = alldybe;
        youfeiInfo.allNum = allNum;
        String priceStr = getPriceStr(youfeiInfo);
        tv_allprice.setText(priceStr);
        // Settling is enabled only after prices have loaded; the listener is replaced on each
        // reload.
        tv_cart1_settle_button.setEnabled(true);
        tv_cart1_settle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While another request is running, only a toast is shown.
                if (iswork){
                    ToastUtil.toastMsg(getApplicationContext(),"网络忙");
                    return;
                }
                // Submission needs a non-blank product message; blank input shows a toast and does
                // not set the busy flag.
                if (msg !=null && !"".equals(msg.trim())){
                    iswork = true;
                    pb_load.setVisibility(View.VISIBLE);
                    if ("2".equals(orderMode)) {
                        subOrder(orderMode,"");
                    } else {
                        // Each freight choice becomes "&key=value", e.g.
                        // "&P1_sendMoney=8&P1_sendType=…", appended after the address id in
                        // subOrder.
                        StringBuffer sb =new StringBuffer();
                        Set<Map.Entry<String,String>> set = youfmap.entrySet();
                        for (Map.Entry<String,String> entry : set){
                            String key = entry.getKey();
                            String value = entry.getValue();
                            sb.append("&"+key+"="+value);
                        }
                        subOrder(orderMode,sb.toString());
                    }
                }else {
                    ToastUtil.toastMsg(getApplicationContext(),"数据异常");
                }
            }
        });

        // Clears the busy flag set by whichever path started the pricing request.
        iswork = false;
    }

    /**
     * Builds a footer line by filling the R.string.product_all format with the item count and
     * getPriceStr's price text.
     */
    private String getNum2Price(YoufeiInfo allYoufei){
        double allPrice = allYoufei.allPrice;
        double allDYB = allYoufei.allDYB;
        double allDYBE = allYoufei.allDYBE;
        int allNum = allYoufei.allNum;
        String pstr = getPriceStr(allYoufei);
        String dir = getResources().getString(R.string.product_all);
        return String.format(dir, ""+allNum, pstr);
    }

    /**
     * Rounds to two decimals via Math.round, e.g. 2.456 → 245.6 → 246 → "2.46"; whole values print
     * with ".0", e.g. "3.0".
     */
    private String formatAmount(double value) {
        return "" + Math.round(value * 100) / 100.0;
    }

    /**
     * Joins only positive amounts as "￥cash+", "DYBe券+" and "DYBEe点"; e.g. 12.5, 3, 0 gives
     * "￥12.5+3.0e券+", then the trailing "+" is removed to give "￥12.5+3.0e券". All-zero totals give
     * "".
     */
    private String getPriceStr(YoufeiInfo allYoufei){
        double allPrice = allYoufei.allPrice;
        double allDYB = allYoufei.allDYB;
        double allDYBE = allYoufei.allDYBE;
        StringBuffer sb = new StringBuffer();
        if (allPrice > 0) {
            sb.append("￥"+formatAmount(allPrice) + "+");
        }
        if (allDYB > 0) {
            sb.append(formatAmount(allDYB) + "e券+");
        }
        if (allDYBE > 0) {
            sb.append(formatAmount(allDYBE) + "e点");
        }
        String pstr = ""+sb.toString();
        if (pstr.endsWith("+")){
            pstr = pstr.substring(0,pstr.length()-1);
        }
        return pstr;
    }

    /**
     * Posts the order with the customer data, product message, address id and freight fields; on
     * success it opens the order list and closes this screen, and every outcome clears the busy
     * flag.
     */
    private void subOrder(String ctl,String yfmsg){
        String cid = Utils.getCustomer(getApplicationContext());
        String did = Utils.getdym(getApplicationContext());
        String custype = Utils.getcusTomertypes(getApplicationContext());
        String extrl = "";
        // Mode "2" always sends addressId=CTL and ignores yfmsg; other modes send the chosen
        // address id followed by the freight pairs.
        if ("2".equals(orderMode)) {
            extrl = "&addressId=CTL";
        } else {
            extrl = "&addressId=" + addressInfo.ID+yfmsg;
        }

        // The msg field here is the activity's stored product message, the same one used for
        // pricing.
        String content = "customerId=" + cid+"&duoduoId="+did+"&customerTypes="+custype +"&msg="+msg+extrl;

        OkGo.post("http://www.shop.example/mobile/new/cart_down_mobile.jsp")
                .requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"),content)).execute(new JsonCommCallback<StateListInfo>() {
            @Override
            public void onSuccess(StateListInfo CaptchaInfo, Call call, Response response) {
                String state = CaptchaInfo.STATE;
                pb_load.setVisibility(View.GONE);
                // Success opens ShangchengOrderActivity with id "1" before finishing this screen.
                if ("0002".equals(state)){

                    Intent itent = new Intent(ShopOrderActivity.this,ShangchengOrderActivity.class);
                    itent.putExtra("id","1");
                    startActivity(itent);
                    // Only a cart-based order removes the chosen cart rows and bumps the shared
                    // cart-change counter; a direct purchase leaves the cart alone.
                    if (cartInfo == null) {
                        MyApplication.CARTUPCOUNT++;
                        cartManager.delete1Choosed();
                    }
                    tv_cart1_settle_button.setEnabled(false);
                    finish();
                }else {
                    ToastUtil.toastMsg(getApplicationContext(),CaptchaInfo.MESSAGE);
                }
                // Reached after both success and server failure, so a failed submit can be
                // retried.
                iswork = false;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                pb_load.setVisibility(View.GONE);
                ToastUtil.toastMsg(getApplicationContext(),"网络异常");
                iswork = false;
            }
        });
    }



    /**
     * Renders one row per product; shop headers and subtotal footers are shown or hidden by
     * comparing SHOP_ID with the neighbouring rows.
     */
    private class ListAdapter extends BaseAdapter<YoufeiInfo> {
        /**
         * Cached list size used for the next-row bounds check in getView.
         */
        int msize = 0;
        public ListAdapter(List<YoufeiInfo> data) {
            super(data);
            msize = data.size();
        }

        /**
         * A null list is ignored and the previous data is kept; the list is kept by reference, not
         * copied.
         */
        public void setData(ArrayList<YoufeiInfo> data){
            if (data !=null) {
                this.data = data;
                msize = data.size();
            }
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HodlerView hodlerView = null;
            // The holder pattern: views are looked up once per inflated row and reused through the
            // tag.
            if (convertView == null) {
                hodlerView = new HodlerView();
                convertView = View.inflate(ShopOrderActivity.this, R.layout.item_order_product_list, null);//加载布局
                hodlerView.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);
                hodlerView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                hodlerView.iv_adapter_list_pic = (ImageView) convertView.findViewById(R.id.iv_adapter_list_pic);
                hodlerView.tv_intro = (TextView) convertView.findViewById(R.id.tv_intro);

                hodlerView.tv_color_size = (TextView) convertView.findViewById(R.id.tv_color_size);
                hodlerView.tv_buy_type = (TextView) convertView.findViewById(R.id.tv_buy_type);
                hodlerView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                hodlerView.tv_buy_num = (TextView) convertView.findViewById(R.id.tv_buy_num);
                hodlerView.ll_youfei = (LinearLayout) convertView.findViewById(R.id.ll_youfei);
                hodlerView.id_flowlayout = (TagFlowLayout) convertView.findViewById(R.id.id_flowlayout);
                hodlerView.tv_end = (TextView) convertView.findViewById(R.id.tv_end);
                hodlerView.view_line = convertView.findViewById(R.id.view_line);
                hodlerView.ll_count_con = (LinearLayout) convertView.findViewById(R.id.ll_count_con);

                convertView.setTag(hodlerView);
            } else {
                hodlerView = (HodlerView) convertView.getTag();
            }
            YoufeiInfo info = data.get(position);
            String name = info.NAME;//商品简介
            String attrs = info.ATTR;
            String num = info.NUM;
            String types = info.TYPES;
            String s = info.CTL;
            String pic = info.PIC;
            String shopid = info.SHOP_ID;
            String shopTitle = info.SHOP_TITLE;

            String proid = info.ID;
            ArrayList<YfInfo> yflist = info.PRICE_LIST;

            // A shop header is shown on the first row and wherever SHOP_ID differs from the
            // previous row; the "" prefix makes a null previous SHOP_ID compare as "null".
            if (position == 0) {
                hodlerView.ll_title.setVisibility(View.VISIBLE);
                hodlerView.tv_title.setText(shopTitle);
            } else {
                //上期数据
                int prepos = position - 1;
                YoufeiInfo preinfo = data.get(prepos);
                String preShopId = "" + preinfo.SHOP_ID;
                if (preShopId.equals(shopid)) {
                    hodlerView.ll_title.setVisibility(View.GONE);
                } else {
                    hodlerView.ll_title.setVisibility(View.VISIBLE);
                    hodlerView.tv_title.setText(shopTitle);
                }
            }

            // Unit price text follows TYPES as in showYoufeiList: cash only, cash+DYB e券, cash+DYB
            // e点, or A_PRICE e券 for every other value.
            String prc = "";
            if ("0".equals(types)) {
                prc = "￥" + info.PRICE.trim();
            } else if ("1".equals(types)) {
                prc = "￥" + info.PRICE.trim() + "+" + info.DYB + "e券";
            } else if ("4".equals(types)){
                prc = "￥" + info.PRICE + "+" + info.DYB + "e点";
            }else {
                prc = info.A_PRICE + "e券";
            }

            // Purchase-mode label by TYPES: "0" and any unlisted value keep the default label.
            String zffs = "普通购买";
            if ("1".equals(types)) {
                zffs = "e券购买";
            } else if ("2".equals(types)) {
                zffs = "e券礼品Ⅰ";
            } else if ("3".equals(types)) {
                zffs = "e券礼品Ⅱ";
            }else if ("4".equals(types)){
                zffs = "e点抵购";
            }

            hodlerView.tv_intro.setText(name);
            hodlerView.tv_color_size.setText(attrs);
            hodlerView.tv_price.setText(prc);
            hodlerView.tv_buy_num.setText("x" + num);
            hodlerView.tv_buy_type.setText(zffs);

            // Relative picture paths starting with "/" get the site host prefixed before Glide
            // loads them.
            if (pic != null && pic.startsWith("/")) {
                pic = "http://www.shop.example" + pic;
            }
            Glide.with(ShopOrderActivity.this).load(pic).into(hodlerView.iv_adapter_list_pic);

            // Freight tags appear only when the product has options and the order is not mode "2".
            if (yflist != null && yflist.size() > 0 && !"2".equals(orderMode)) {
                hodlerView.ll_youfei.setVisibility(View.VISIBLE);
                hodlerView.view_line.setVisibility(View.VISIBLE);
                final HodlerView currentHolder = hodlerView;
                hodlerView.id_flowlayout.setAdapter(new TagAdapter<YfInfo>(yflist) {
                    @Override
                    public View getView(FlowLayout parent, int position, YfInfo yfInfo) {
                        TextView tv = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tv_youfei,
                                currentHolder.id_flowlayout, false);
                        String name = yfInfo.NAME;
                        String send_prcie = yfInfo.SEND_PRCIE;
                        double yfprice = 0;
                        try {
                            yfprice = Double.valueOf(send_prcie);
                        }catch (Exception e){}
                        if (yfprice == 0) {
                            tv.setText(name);
                        } else {
                            tv.setText(name + " ￥"+send_prcie);
                        }
                        return tv;
                    }
                });
                // A tap replaces the selection with the tapped tag and records its price and name
                // for this product; returning false leaves TagFlowLayout's own click handling in
                // place.
                hodlerView.id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                        HashSet<Integer> set = new HashSet<Integer>();
                        set.add(position);
                        currentHolder.id_flowlayout.getAdapter().setSelectedList(set);

                        YfInfo yfInfo = yflist.get(position);
                        youfmap.put(proid+"_sendMoney",yfInfo.SEND_PRCIE);
                        youfmap.put(proid+"_sendType",yfInfo.NAME);
                        return false;
                    }
                });

                // On rebind, the stored choice is restored by matching both name and price against
                // the option list.
                String selType = youfmap.get(proid+"_sendType");
                String selMoney = youfmap.get(proid+"_sendMoney");
                int selected = -1;
                if (selType != null) {
                    for (int i = 0; i < yflist.size(); i++) {
                        YfInfo yf = yflist.get(i);
                        if (selType.equals(yf.NAME) && (selMoney == null ? yf.SEND_PRCIE == null : selMoney.equals(yf.SEND_PRCIE))) {
                            selected = i;
                            break;
                        }
                    }
                }
                if (selected >= 0){
                    hodlerView.id_flowlayout.getAdapter().setSelectedList(selected);
                }else {
                    // If there is no stored choice or it no longer matches, the first option is
                    // selected and recorded, so each bound row with options has a freight entry.
                    YfInfo yfInfo = yflist.get(0);
                    hodlerView.id_flowlayout.getAdapter().setSelectedList(0);
                    youfmap.put(proid+"_"+"sendMoney", yfInfo.SEND_PRCIE);
                    youfmap.put(proid+"_"+"sendType", yfInfo.NAME);

                }

            }else {
                hodlerView.ll_youfei.setVisibility(View.GONE);
                hodlerView.view_line.setVisibility(View.GONE);
            }
            // A subtotal footer is shown on the last row and wherever the next row belongs to
            // another shop; it shows that shop's titleMap totals.
            int nextPos = position + 1;
            if (msize > nextPos) {
                //下期数据
                YoufeiInfo nextInfo = data.get(nextPos);
                String shopID = "" + nextInfo.SHOP_ID;
                if (shopID.equals(shopid)) {
                    //相同不显示
                    hodlerView.ll_count_con.setVisibility(View.GONE);
                } else {
                    hodlerView.ll_count_con.setVisibility(View.VISIBLE);
                    hodlerView.tv_end.setVisibility(View.VISIBLE);

                    YoufeiInfo allYoufei = titleMap.get(shopid);
                    String alldir = getNum2Price(allYoufei);
                    hodlerView.tv_end.setText(alldir);
                }
            }else {
                hodlerView.ll_count_con.setVisibility(View.VISIBLE);
                hodlerView.tv_end.setVisibility(View.VISIBLE);

                YoufeiInfo allYoufei = titleMap.get(shopid);
                String alldir = getNum2Price(allYoufei);
                hodlerView.tv_end.setText(alldir);
            }

            return convertView;
        }

        /**
         * Cached child views of one list row.
         */
        class HodlerView {
            LinearLayout ll_title;
            TextView tv_title;
            ImageView iv_adapter_list_pic;
            TextView tv_intro;

            TextView tv_color_size;
            TextView tv_buy_type;
            TextView tv_price;
            TextView tv_buy_num;
            LinearLayout ll_youfei;
            TagFlowLayout id_flowlayout;
            TextView tv_end;
            View view_line;
            LinearLayout ll_count_con;
        }
    }

    /**
     * Handles the address picker's result: resultCode 2 with a "bean" address replaces the address
     * and reloads pricing for it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (66 == requestCode) {
            if (resultCode == 2) {
                addressInfo = (AddressInfo) data.getSerializableExtra("bean");
                if (addressInfo != null) {
                    pb_load.setVisibility(View.VISIBLE);
                    ll_foot_bar.setVisibility(View.GONE);
                    iswork = true;
                    setshow(2, addressInfo);
                    // Shop subtotals and the shown list are cleared before the new reply;
                    // listAdapter.data is the shared flattened list, so that list is emptied too.
                    titleMap.clear();
                    listAdapter.data.clear();
                    listAdapter.notifyDataSetChanged();
                    // The product message is rebuilt only if empty; otherwise the one built at
                    // load time is reused.
                    if (msg ==null || "".equals(msg.trim())){
                        msg = getdatafromcusor();
                    }
                    getProductInfo(addressInfo.ID,msg);
                }
            }
        }
    }
}
