/*
 * Shows the line items of one order in a paged list, fetched by POST with the customer id from the
 * "loginInfo" preferences and the order id from the launching intent. onCreate builds the list
 * with a load-more footer, shows a progress dialog and requests page 1. The response listener
 * appends rows, then either removes the footer when the result is complete or advances page and
 * sets flag so that another page can be requested. onScrollStateChanged starts that request once
 * the footer scrolls into view, comparing the adapter count with the position onScroll records.
 * Tapping a row opens a menu that leads to the order record or the product details screen.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.OrderInfo;
import com.dd369.doying.domain.SmallOrderInfo;
import com.dd369.doying.domain.SmallOrderListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

/**
 * Implements the scroll listener itself, so paging is driven by onScroll and onScrollStateChanged
 * on this instance.
 */
public class DYSmallOrderActivity extends Activity implements AbsListView.OnScrollListener {
    private ListView order_list;
    private String ddid = "0";
    /**
     * Rows of every page received so far; each successful response appends to it, and its size
     * modulo perPage decides whether another page may exist.
     */
    private ArrayList<SmallOrderInfo> data = new ArrayList<SmallOrderInfo>();
    /**
     * One-based page number sent in the next request; it is raised only after a full page arrives,
     * so a failed later load asks for the same page again.
     */
    private int page = 1;
    /**
     * Sent to the server as the page size and also used as the full-page test, 12 rows per page.
     */
    private int perPage = 12;
    private String duoid = "";
    /**
     * Adapter position of the last visible row, footer included, set on every onScroll call.
     */
    private int visibleLastIndex;
    /**
     * Load gate: 1 while a request is pending (also the starting value), 10 once the footer may
     * trigger another load; onScrollStateChanged loads only when it is neither 1 nor 2.
     */
    private int flag = 1;
    private View loadMoreView;
    private TextView more_edit;
    private ProgressBar progress_morebar;
    private ProgressDialog pd;

    private TextView person_title_text;
    private ImageView person_title_return;
    private TextView person_record_errmessage;// 错误信息提示
    private RelativeLayout person_record_error;

    private String cid = "";
    /**
     * Order whose items are listed; sent as the id parameter of every page request.
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_orderinfo);
        order_list = (ListView) findViewById(R.id.order_list);
        person_title_text = (TextView) findViewById(R.id.person_title_text);
        person_title_return = (ImageView) findViewById(R.id.person_title_return);
        person_record_errmessage = (TextView) findViewById(R.id.person_record_errmessage);
        person_record_error = (RelativeLayout) findViewById(R.id.person_record_error);

        // The footer's progress bar and label stay hidden until a full first page shows that more
        // may follow.
        loadMoreView = this.getLayoutInflater().inflate(R.layout.load_more1, null);
        more_edit = (TextView) loadMoreView.findViewById(R.id.more_edit);
        progress_morebar = (ProgressBar) loadMoreView.findViewById(R.id.progress_morebar);
        progress_morebar.setVisibility(View.GONE);
        more_edit.setVisibility(View.GONE);

        person_title_text.setText("订单列表");

        // The launching intent must carry an "orderId" string extra, since it is trimmed here
        // without a null check.
        orderId = getIntent().getStringExtra("orderId").trim();
        // 友盟推送开始
        PushAgent.getInstance(this).onAppStart();


        person_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The footer is added before setAdapter, which older Android versions require for list
        // footers.
        order_list.addFooterView(loadMoreView);
        order_list.setAdapter(adapter);
        order_list.setOnScrollListener(this);

        SharedPreferences sp = this.getSharedPreferences("loginInfo", MODE_PRIVATE);
        this.cid = sp.getString("CUSTOMER_ID", "");
        this.ddid = sp.getString("DUODUO_ID", "0");

        // This dialog covers only the first load; later pages show progress in the footer instead.
        pd = Utils.getPd(DYSmallOrderActivity.this, "正在加载中...", 3);
        pd.show();
        this.getAllOrder(cid, orderId);

        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Because of the footer, the list wraps this adapter, and the wrapper's getItem
                // returns null at the footer position, so a tap on the footer is ignored.
                Adapter adapter = parent.getAdapter();
                SmallOrderInfo info = (SmallOrderInfo) adapter.getItem(position);
                if (info == null) {
                    return;
                }
                menuDialog(info);
            }
        });
    }

    /**
     * Binds data to rows, caching the looked-up views in a ViewHoder stored in each row's tag so
     * recycled rows skip findViewById.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder;
            if (convertView == null) {
                convertView = View.inflate(DYSmallOrderActivity.this.getBaseContext(), R.layout.item_smalllistview, null);
                hoder = new ViewHoder();
                hoder.sorder_shopname = (TextView) convertView.findViewById(R.id.sorder_shopname);
                hoder.sorder_price = (TextView) convertView.findViewById(R.id.sorder_price);
                hoder.sorder_num = (TextView) convertView.findViewById(R.id.sorder_num);
                hoder.sorder_id = (TextView) convertView.findViewById(R.id.sorder_id);
                hoder.sorder_time = (TextView) convertView.findViewById(R.id.sorder_time);
                hoder.sorder_aprice = (TextView) convertView.findViewById(R.id.sorder_aprice);
                hoder.sorder_useebi = (TextView) convertView.findViewById(R.id.sorder_useebi);
                hoder.sorder_youfei = (TextView) convertView.findViewById(R.id.sorder_youfei);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            SmallOrderInfo info = data.get(position);

            // PROD_NAME, PRICE, AMOUNT, ORDER_ID, IN_DATE, SEND_MONEY and PV_PRICE are trimmed
            // without null checks, so each row must supply them; only DYB_A, DYB_B and ORDER_PRICE
            // may be null.
            String shopname = info.PROD_NAME.trim();
            String price = info.PRICE.trim();
            String num = info.AMOUNT.trim();
            String orderid = info.ORDER_ID.trim();
            String ordert = info.IN_DATE.trim();
            info.IN_DATE.trim();
            String sendm = info.SEND_MONEY.trim();
            String duoa = info.DYB_A == null ? null : info.DYB_A.trim();
            String duob = info.DYB_B == null ? null : info.DYB_B.trim();
            String oprice = info.ORDER_PRICE == null ? null : info.ORDER_PRICE.trim();
            String pvpr = info.PV_PRICE.trim();
            // The total is written only when all three parts are present and non-empty; for DYB_A
            // "1.5", DYB_B "2" and ORDER_PRICE "10" it shows "￥13.5".
            if (duoa != null && duob != null && oprice != null
                    && !duoa.isEmpty() && !duob.isEmpty() && !oprice.isEmpty()) {
                float a = Float.valueOf(duoa);
                float b = Float.valueOf(duob);
                float o = Float.valueOf(oprice);
                float allpr = a + b + o;
                hoder.sorder_aprice.setText("￥" + allpr);
            }

            hoder.sorder_shopname.setText(shopname);
            hoder.sorder_price.setText("￥" + price);
            hoder.sorder_num.setText(num);
            hoder.sorder_id.setText(orderid);
            hoder.sorder_time.setText(ordert);
            hoder.sorder_youfei.setText("￥" + sendm);
            hoder.sorder_useebi.setText(pvpr + " e券");

            return convertView;
        }

        class ViewHoder {
            public TextView sorder_shopname;
            public TextView sorder_price;
            public TextView sorder_num;
            public TextView sorder_id;
            public TextView sorder_time;
            public TextView sorder_aprice;
            public TextView sorder_useebi;
            public TextView sorder_youfei;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Posts one page request and wires the handlers that advance or stop paging; it is called from
     * onCreate for page 1 and from onScrollStateChanged for later pages.
     */
    public void getAllOrder(final String cId, final String orderId) {
        final Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    Gson gson = new Gson();
                    SmallOrderListInfo listInfo = gson.fromJson(json.trim(), SmallOrderListInfo.class);
                    String state = listInfo.STATE.trim();
                    // Any STATE other than "0002" is treated as a server-side failure, and its
                    // MESSAGE is shown in the error panel.
                    if (!"0002".equals(state)) {
                        person_record_error.setVisibility(View.VISIBLE);
                        person_record_errmessage.setText(listInfo.MESSAGE.trim());
                    } else {
                        ArrayList<SmallOrderInfo> data1 = listInfo.root;
                        // Rows are appended before the tests below, so these tests see the running
                        // total, not just this page.
                        DYSmallOrderActivity.this.data.addAll(data1);

                        // An empty total can only come from an empty first page, since later pages
                        // run only after a full one.
                        if (DYSmallOrderActivity.this.data.size() == 0) {
                            person_record_error.setVisibility(View.VISIBLE);
                            person_record_errmessage.setText("没有相关交易记录");
                        } else {

                            // Fewer than perPage rows in all means the first page was the only
                            // one; removing the footer means no later scroll can match the footer
                            // position and start another load.
                            if (DYSmallOrderActivity.this.data.size() < perPage) {
                                order_list.removeFooterView(loadMoreView);
                                pd.dismiss();
                                Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();
                                adapter.notifyDataSetChanged();
                                return;
                            } else if (DYSmallOrderActivity.this.data.size() % perPage != 0 || data1.size() == 0) {// 排除过之后返回数据长度不够
                                order_list.removeFooterView(loadMoreView);
                                pd.dismiss();
                                adapter.notifyDataSetChanged();// 更新Listview中的数据源
                                Toast.makeText(getBaseContext(), "数据已经加载完", Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // A full page arrived: the footer offers more, flag 10 unlocks the
                                // scroll trigger, and page moves on, so after 24 rows the next
                                // request asks for page 3.
                                progress_morebar.setVisibility(View.GONE);
                                more_edit.setVisibility(View.VISIBLE);
                                more_edit.setText("加载更多");
                                adapter.notifyDataSetChanged();
                                flag = 10;
                                page++;
                            }
                        }
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    // Parse or missing-field errors land here; on later pages flag 10 lets the
                    // next scroll retry the same page, because page was not advanced.
                    pd.dismiss();
                    if (page == 1) {
                        person_record_error.setVisibility(View.VISIBLE);
                        person_record_errmessage.setText("获取数据失败,请重试");
                    } else {
                        progress_morebar.setVisibility(View.GONE);
                        more_edit.setVisibility(View.VISIBLE);
                        more_edit.setText("加载失败");
                        flag = 10;
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // On page 1 the footer is also removed, so no scroll can start another load; on
                // later pages it stays and shows the failure so the user can retry by scrolling.
                if (page == 1) {
                    person_record_error.setVisibility(View.VISIBLE);
                    person_record_errmessage.setText("连接服务失败");
                    order_list.removeFooterView(loadMoreView);
                } else {
                    progress_morebar.setVisibility(View.GONE);
                    more_edit.setVisibility(View.VISIBLE);
                    more_edit.setText("连接服务失败");
                    flag = 10;
                }
            }
        };

        StringRequest request = new StringRequest(Request.Method.POST,
                "http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=middle_order", listener,
                errorListener) {

            // 在这里设置需要post的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls this when it builds the request body, so page is read at that
                // moment rather than when the request object was created.
                Map<String, String> map = new HashMap<String, String>();
                map.put("customerId", cId);
                map.put("page", "" + page);
                map.put("perPage", "" + perPage);
                map.put("id", orderId);
                return map;
            }
        };

        RequestManager.addRequest(request, this);
    }

    /**
     * Offers two actions for a tapped row: choice 0 opens DYOrderRecodActivity with its ORDER_ID,
     * and choice 1 opens ProductDetailsActivity with its TYPES and PRODUCT_ID; any other index
     * does nothing.
     */
    private void menuDialog(final SmallOrderInfo info) {
        getResources().getStringArray(R.array.dingdan);

        new AlertDialog.Builder(DYSmallOrderActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle("请选择操作")
                .setItems(R.array.dingdan, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent itent1 = new Intent(DYSmallOrderActivity.this,DYOrderRecodActivity.class);
                                itent1.putExtra("orderId", info.ORDER_ID.trim());
                                startActivity(itent1);
                                break;
                            case 1:
                                Intent itent2 = new Intent(DYSmallOrderActivity.this, ProductDetailsActivity.class);
                                itent2.putExtra("type", info.TYPES);
                                itent2.putExtra("productId", info.PRODUCT_ID.trim());
                                startActivity(itent2);
                                break;
                        }
                    }
                }).create().show();
    }

    /**
     * Asks for confirmation and, only on the positive button, posts a del_order request with the
     * order id and the customer id read again from preferences.
     */
    public void deleteOrder(final OrderInfo info) {
        SharedPreferences sp = this.getSharedPreferences("loginInfo", MODE_PRIVATE);
        final String cid = sp.getString("CUSTOMER_ID", "").trim();
        final AlertDialog.Builder builder = new AlertDialog.Builder(DYSmallOrderActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("提示");
        builder.setMessage("确认取消订单吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog pdi = new ProgressDialog(DYSmallOrderActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                pdi.setMessage("正在处理中...");
                pdi.show();
                final Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String json) {
                        try {
                            String s = json.toString().trim();
                            // This endpoint's reply is compared as plain text, not parsed as JSON:
                            // only a trimmed body of exactly "0002" counts as success.
                            if ("0002".equals(s)) {

                                Toast.makeText(getBaseContext(), "订单已取消", Toast.LENGTH_LONG).show();
                                data.remove(info);
                                adapter.notifyDataSetChanged();

                            } else {
                                Toast.makeText(getBaseContext(), "取消失败,请重试", Toast.LENGTH_LONG).show();
                            }
                            pdi.dismiss();
                        } catch (Exception e) {
                            pdi.dismiss();
                            Toast.makeText(getBaseContext(), "请求失败,请重试", Toast.LENGTH_LONG).show();
                        }
                    }
                };

                // 创建errlistener对象，该对象用于监听Volley请求失败内容
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pdi.dismiss();
                        Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();
                    }
                };

                StringRequest request = new StringRequest(Request.Method.POST,
                        "http://www.shop.example/shopmobile/new/order_index_mobile.jsp?action=del_order", listener,
                        errorListener) {

                    // 在这里设置需要post的参数
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("orderId", info.ORDER_ID.trim());
                        map.put("customerId", cid);
                        return map;
                    }
                };

                RequestManager.addRequest(request, this);
            }
        });
        // A null listener makes the negative button simply close the dialog without sending
        // anything.
        builder.setNegativeButton("取消", null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the footer in view, the loaded rows
        // fill whole pages, at least one page has already advanced, and no load is pending.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == adapter.getCount() && data.size() % perPage == 0 && page != 1 && flag != 1
                && flag != 2) {
            // When offline, flag stays unchanged, so a later scroll stop can try again.
            if (!Utils.ischeckConnection(this)) {
                Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
            } else {
                // flag becomes 1 before the request, so further scroll stops cannot queue a
                // duplicate load while this one runs.
                flag = 1;
                progress_morebar.setVisibility(View.VISIBLE);
                more_edit.setVisibility(View.VISIBLE);
                more_edit.setText("正在加载");
                this.getAllOrder(cid, orderId);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // For example, a first visible position of 3 with 10 rows visible gives 12, which with 12
        // rows loaded is the footer's position.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
}
