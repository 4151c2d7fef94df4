/*
 * Shows the shipment tracking timeline for one order item passed to the activity under the intent
 * extra "bean". onCreate binds the views, then initViews sets up the pull-to-refresh frame and the
 * list header. If a connection is available, it calls getData with the item's WULIU_CODE and
 * WULIU_NUMBER. getData posts these as "com" and "nu" and tags the request with the activity, so
 * both a new refresh and onDestroy can cancel it. On status "1" it fills the header through
 * setView and swaps the returned entries into the adapter; the error page and the pull handler
 * retry along the same path.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.LogisticsInfo;
import com.dd369.doying.domain.LogisticsListInfo;
import com.dd369.doying.domain.MiddeOrderInfo_productlist;
import com.dd369.doying.okgo.JsonCommCallback;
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

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class LogisticsActivity extends Activity {
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.lv_logis)
    private ListView lv_logis;
    @ViewInject(R.id.rotate_header_logis)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;
    private LayoutInflater inflater;
    /**
     * Order item read from the intent. When it is null, every fetch path shows a toast instead of
     * sending a request, and setView draws nothing.
     */
    private MiddeOrderInfo_productlist info;
    /**
     * Header inflated in initViews and added to the list. It stays GONE until a successful
     * response arrives while info is non-null.
     */
    private View head;
    private ImageView iv_shopping;
    private TextView tv_state;
    /**
     * Shown before each request and hidden again in both onSuccess and onError, so it always spans
     * exactly one round trip.
     */
    @ViewInject(R.id.pb_logis)
    private ProgressBar pb_logis;
    private TextView tv_name;
    private TextView tv_moblie;
    private TextView tv_address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics);
        // Injection must follow setContentView so the annotated fields resolve against the
        // inflated layout; everything below dereferences them.
        ViewUtils.inject(this);
        inflater = LayoutInflater.from(this);

        info = (MiddeOrderInfo_productlist) getIntent().getSerializableExtra("bean");

        top_text_center.setText("查看物流");
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs before getData so the header views are looked up and the adapter is attached before
        // any response can reach setView.
        initViews();

        // When offline, the error page is shown with the loading row visible and its spinner
        // hidden, and the request is skipped; tapping the page retries.
        if (Utils.ischeckConnection(getApplicationContext())) {
            cord_err_page.setVisibility(View.GONE);
            pb_logis.setVisibility(View.VISIBLE);
            if (info!=null){
                getData(info.WULIU_CODE,info.WULIU_NUMBER);
            }else {
                ToastUtil.toastMsg(getApplicationContext(),"数据异常");
            }
        } else {
            cord_err_page.setVisibility(View.VISIBLE);
            mycode_load.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
        }

        cord_err_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is disabled only while this handler runs and is re-enabled at its end;
                // the request itself finishes later through the callback.
                cord_err_page.setEnabled(false);
                if (Utils.ischeckConnection(getApplicationContext())) {
                    cord_err_page.setVisibility(View.GONE);
                    pb_logis.setVisibility(View.VISIBLE);
                    if (info!=null){
                        getData(info.WULIU_CODE,info.WULIU_NUMBER);
                    }else {
                        ToastUtil.toastMsg(getApplicationContext(),"数据异常");
                    }
                } else {
                    cord_err_page.setVisibility(View.VISIBLE);
                    mycode_load.setVisibility(View.VISIBLE);
                    iv_loading.setVisibility(View.GONE);
                }
                cord_err_page.setEnabled(true);
            }
        });
    }

    private void initViews() {

        // With pull-to-refresh off, a refresh starts on release once the pull passes 1.2 times the
        // header height. The header is kept during refresh, so every branch below must reach
        // refreshComplete.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f); //阻力
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f); //触发刷新的高度，
        mPtrFrame.setDurationToClose(200); //从刷新位置回到原位的时间
        mPtrFrame.setDurationToCloseHeader(1000); //刷新完成后停留时间
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);//刷新时是否显示header
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A null info or a missing connection ends the refresh at once. The network branch
                // ends it later, inside getData's onSuccess or onError.
                if (info != null) {
                    if (!Utils.ischeckConnection(LogisticsActivity.this)) {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        if (mPtrFrame != null) {
                            mPtrFrame.refreshComplete();
                        }
                    } else {
                        //取消之前所有的请求
                        OkGo.getInstance().cancelTag(LogisticsActivity.this);
                        pb_logis.setVisibility(View.VISIBLE);
                        getData(info.WULIU_CODE,info.WULIU_NUMBER);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    if (mPtrFrame != null) {
                        mPtrFrame.refreshComplete();
                    }
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Delegates to the default check, which allows pulling only when the list content
                // is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        head = inflater.inflate(R.layout.logistics_head, null);
        iv_shopping = (ImageView) head.findViewById(R.id.iv_shopping);
        tv_state = (TextView) head.findViewById(R.id.tv_state);
        tv_name = (TextView) head.findViewById(R.id.tv_name);
        tv_moblie = (TextView) head.findViewById(R.id.tv_moblie);
        tv_address = (TextView) head.findViewById(R.id.tv_address);
        head.setVisibility(View.GONE);
        lv_logis.addHeaderView(head);
        lv_logis.setAdapter(adapter);
    }

    private void getData(String code, String num) {
        PostRequest post = OkGo.post("http://www.shop.example/shopmobile/new/logistics_info_mobile.jsp?action=getLogisticsInfo")
                .params("com", code)
                .params("nu", num);
        // This tag is what cancelTag(this) matches, both in onRefreshBegin and in onDestroy.
        post.tag(this);
        post.execute(new JsonCommCallback<LogisticsListInfo>() {
            @Override
            public void onSuccess(LogisticsListInfo logisticsListInfo, Call call, Response response) {
                // Both callbacks hide the progress bar and finish the refresh before looking at
                // the result, so neither spinner is left running on any outcome.
                if (pb_logis != null) {
                    pb_logis.setVisibility(View.GONE);
                }
                if (mPtrFrame != null) {
                    mPtrFrame.refreshComplete();
                }
                String status = logisticsListInfo.status;
                // Only the exact string "1" counts as success. Any other status, including null,
                // shows the server's message and leaves the current list unchanged.
                if ("1".equals(status)) {
                    setView(logisticsListInfo.com_name,logisticsListInfo.nu,logisticsListInfo.comcontact);
                    // The adapter's list is replaced by the response's list reference rather than
                    // appended to, so a refresh shows only the latest entries.
                    adapter.data = logisticsListInfo.data;
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.toastMsg(getApplicationContext(), logisticsListInfo.message);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (pb_logis != null) {
                    pb_logis.setVisibility(View.GONE);
                }
                if (mPtrFrame != null) {
                    mPtrFrame.refreshComplete();
                }
                // A null response means no HTTP reply was received. Otherwise 401–499 shows the
                // address message and codes above 500 show the service message. Anything else,
                // including exactly 400 and 500, gets the generic network message: 404 gives the
                // address message, 503 the service message and 500 the generic one.
                if (response == null) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                } else {
                    int code = response.code();
                    if (code > 400 && code < 500) {
                        ToastUtil.toastMsg(getApplicationContext(), "地址错误");
                    } else if (code > 500) {
                        ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                    } else {
                        ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    }
                }
            }
        });
    }

    /**
     * Fills the header with the courier name, tracking number and contact from the response, plus
     * the picture, state and address taken from info.
     */
    private void setView(String name, String num, String mobile) {
        if (info!=null){
            head.setVisibility(View.VISIBLE);
            String pic = info.PIC;
            // A picture path starting with "/" is treated as relative and prefixed with the shop
            // host. Absolute paths and null are passed to Glide unchanged.
            if (pic != null && pic.startsWith("/")) {
                pic = "http://www.shop.example" + pic;
            }
            System.out.println("pic:"+pic);
            Glide.with(this).load(pic).into(iv_shopping);

            // Starts empty, so any code missing from the tables below leaves the state label
            // blank.
            String statecode="";
            String ctl = info.CTL;
            // CTL "2" selects the NEWSTATE table, where 1 and 2 share one label, and any other CTL
            // selects the STATE table. For example, CTL "2" with NEWSTATE "3" gives the consumed
            // label, while CTL "1" with STATE "2" gives the shipped label.
            if ("2".equals(ctl)) {
                String newstate = info.NEWSTATE;
                if ("-3".equals(newstate)) {
                    statecode = "退款中";
                } else if ("-2".equals(newstate)) {
                    statecode = "退款完成";
                } else if ("-1".equals(newstate)) {
                    statecode = "取消订单";
                } else if ("0".equals(newstate)) {
                    statecode = "待支付";
                } else if ("1".equals(newstate)) {
                    statecode = "未消费";
                } else if ("2".equals(newstate)) {
                    statecode = "未消费";
                } else if ("3".equals(newstate)) {
                    statecode = "已消费";
                }
            } else {
                String state = info.STATE;
                if ("-3".equals(state)) {
                    statecode = "退款中";
                } else if ("-2".equals(state)) {
                    statecode = "退款完成";
                } else if ("-1".equals(state)) {
                    statecode = "取消订单";
                } else if ("0".equals(state)) {
                    statecode = "待支付";
                } else if ("1".equals(state)) {
                    statecode = "已付款";
                } else if ("2".equals(state)) {
                    statecode = "已发货";
                } else if ("3".equals(state)) {
                    statecode = "已收货";
                }
            }
            tv_state.setText(statecode);
            // Rendered as the name, a colon, then the number; a null part appears as the text
            // "null" through Java string concatenation.
            tv_name.setText(name+":"+num);
            tv_moblie.setText("官方电话:"+mobile);
            // Address parts are joined with single spaces, and any null field prints as "null".
            tv_address.setText("[收货地址] "+info.PROVINCE+" "+info.CITY+" "+info.DISTRICT+" "+info.ADDRESS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still tagged with this activity. The callbacks still null-check
        // their views before touching them.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Created at field initialisation, so the adapter already exists when onCreate reaches
     * initViews and setAdapter.
     */
    private BaseAdapter<LogisticsInfo> adapter = new BaseAdapter<LogisticsInfo>(new ArrayList<LogisticsInfo>()) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the layout and caches its child views in a holder stored as the
            // view tag. A recycled row reuses that holder instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_logistics, null);

                holder.rlTimeline = (RelativeLayout) convertView.findViewById(R.id.rlTimeline);
                holder.tvTopLine = (TextView) convertView.findViewById(R.id.tvTopLine);
                holder.tvDot = (TextView) convertView.findViewById(R.id.tvDot);
                holder.rlCenter = (RelativeLayout) convertView.findViewById(R.id.rlCenter);
                holder.tvAcceptTime = (TextView) convertView.findViewById(R.id.tvAcceptTime);
                holder.tvAcceptStation = (TextView) convertView.findViewById(R.id.tvAcceptStation);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            LogisticsInfo logisticsInfo = data.get(position);
            String time = logisticsInfo.time;
            String context = logisticsInfo.context;

            // Positions here exclude the list header, so position 0 is the first tracking entry;
            // its top connector is hidden so the timeline starts at a dot. Other rows set it
            // VISIBLE explicitly, because a recycled view may have been row 0 before.
            if (position == 0) {
                holder.tvTopLine.setVisibility(View.INVISIBLE);
            } else {
                holder.tvTopLine.setVisibility(View.VISIBLE);
            }

            holder.tvAcceptTime.setText(time);
            holder.tvAcceptStation.setText(context);


            return convertView;
        }
    };

    /**
     * Holds one row's child views, attached to the row as its tag in getView.
     */
    class ViewHolder {
        RelativeLayout rlTimeline;
        TextView tvTopLine;
        TextView tvDot;
        RelativeLayout rlCenter;
        TextView tvAcceptTime;
        TextView tvAcceptStation;
    }
}
