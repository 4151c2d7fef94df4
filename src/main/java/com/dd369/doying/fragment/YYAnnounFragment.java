/*
 * Shows a paged, pull-to-refresh list of orders fetched as JSON over HTTP, with each row showing
 * either a countdown or winner details. initData1 sends the request through xUtils HttpUtils,
 * parses the body with Gson on a worker thread, and posts the result to handler1 as code 200, 400
 * or 500. On the main thread, handler1 then updates the adapter, the loading overlay, the footer
 * and the paging counters. The fields curPage, curNum and totalNum drive paging, and connState
 * keeps scroll and pull-to-refresh from starting a second request while one is pending.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.YiYuanProDirctivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.YiYuanBean;
import com.dd369.doying.domain.YiYuanList;
import com.dd369.doying.domain.YiYuanProBean;
import com.dd369.doying.ui.CustomDigitalClock;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements OnScrollListener so that stopping the scroll at the list bottom can trigger loading
 * of the next page.
 */
public class YYAnnounFragment extends Fragment implements
        AbsListView.OnScrollListener {

    public static final String BUNDLE_FLAG = "title";
    private int mTitle = 111;

    @ViewInject(R.id.animation_wrapper)
    private RelativeLayout animation_wrapper;
    @ViewInject(R.id.action_bar_logo)
    private ImageView action_bar_logo;
    @ViewInject(R.id.action_bar_text)
    private TextView action_bar_text;

    @ViewInject(R.id.tv_loading)
    private TextView tv_loading;
    @ViewInject(R.id.load_error_icon)
    private ImageView load_error_icon;
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    @ViewInject(R.id.layout_loading)
    private RelativeLayout layout_loading;

    @ViewInject(R.id.rotate_header_grid_view_frame)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.lv_joinList)
    private ListView lv_joinList;

    private TextView proText;
    private AVLoadingIndicatorView proView;

    @ViewInject(R.id.sanji_buttom_linear)
    private LinearLayout sanji_buttom_linear;
    @ViewInject(R.id.sanji_buttom_rmb)
    private TextView sanji_buttom_rmb;
    @ViewInject(R.id.sanji_buttom_ebi)
    private TextView sanji_buttom_ebi;

    /**
     * Default texts for messages. initResources overwrites these static fields with string
     * resources, so every instance of the fragment shares the last values written.
     */
    public static String errNet = "erro";
    public static String load = "loading";
    public static String dataErr = "data err";
    public static String noData = "NO DATA";
    public static String ebi = "e币";
    /**
     * Screen height in pixels, filled by initResources and static, so it is shared across
     * instances.
     */
    private static int disHeight;

    private View foot;

    public BitmapUtils bitUtil;
    private LayoutInflater inflater;
    private SharedPreferences sp;

    private SJAdapter1 adapter1;
    private ArrayList<YiYuanBean> data1 = new ArrayList<>();

    /**
     * totalNum is the server's total row count. curNum is how many rows the loaded pages cover
     * (pageNum times pages loaded). curPage is the next page to request, starting at 1.
     */
    private int totalNum = 0;
    private int curPage = 1;
    /**
     * Sent as the type query parameter on every request.
     */
    private final String type = "2";
    private int pageNum = 20;
    private int curNum = 0;

    private String ddid = "";
    /**
     * True from the moment a request starts until handler1 handles its result, when every case
     * resets it to false. The scroll listener only starts a request when it is false.
     * Pull-to-refresh only starts one when it is false and a network is available.
     */
    boolean connState = true;
    /**
     * Login id read from the loginInfo preferences under DUODUO_ID, defaulting to "0" when absent.
     */
    private String duoduoId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.fragment_yiyuan_list, container, false);
        ViewUtils.inject(this, view);
        action_bar_logo.setVisibility(View.GONE);
        action_bar_text.setText(getActivity().getResources().getString(R.string.tab_result));
        action_bar_text.setVisibility(View.VISIBLE);

        sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        duoduoId = sp.getString("DUODUO_ID", "0").trim();

        bitUtil = new BitmapUtils(getActivity());

        initResources();
        initViews();
        firstInit();
        return view;
    }

    /**
     * Stores title in the argument bundle under BUNDLE_FLAG, so the value survives the fragment
     * being recreated by the system.
     */
    public static YYAnnounFragment newInstance(int title) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_FLAG, title);
        YYAnnounFragment mainContent = new YYAnnounFragment();
        mainContent.setArguments(bundle);
        return mainContent;
    }

    /**
     * Replaces the default message texts with localized resources and records the screen height in
     * disHeight.
     */
    private void initResources() {
        YYAnnounFragment.errNet = getResources().getString(R.string.errnet);
        YYAnnounFragment.load = getResources().getString(R.string.loading);
        YYAnnounFragment.dataErr = getResources().getString(R.string.data_err);
        YYAnnounFragment.noData = getResources().getString(R.string.data_no);
        YYAnnounFragment.ebi = getResources().getString(R.string.ebi);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int mScreenWidth = metric.widthPixels;
        disHeight = metric.heightPixels;
        float mDensity = metric.density;
        int mDensityDpi = metric.densityDpi;
    }

    /**
     * Sets up pull-to-refresh, the list footer and adapter, the scroll listener and the retry
     * icon. setPullToRefresh(false) makes the refresh fire on release rather than while pulling. A
     * ratio of 1.2 means the pull must pass 1.2 header heights to trigger it.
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
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // Allows a pull only when the default handler finds the content scrolled to its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!connState) {
                    if (!Utils.ischeckConnection(getActivity())) {
                        Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
                        mPtrFrame.refreshComplete();
                    } else {
                        // This check runs before pageInit, so the full-screen loading overlay
                        // appears only when page 1 was never loaded successfully. After a
                        // successful load, the old rows stay visible until handler1 clears them on
                        // the new page-1 result.
                        if (1 == curPage) {
                            layout_loading.setVisibility(View.VISIBLE);
                            load_error_icon.setVisibility(View.GONE);
                            iv_loading.setVisibility(View.VISIBLE);
                            tv_loading.setText(load);
                        }
                        connState = true;
                        pageInit();
                        stateOne();
                        initData1("http://www.mall.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
                    }
                } else {
                    mPtrFrame.refreshComplete();
                }
            }
        });

        // The footer shows either a spinner or an end-of-list text. It is hidden except while the
        // list rests at the bottom.
        foot = inflater.inflate(R.layout.listview_footer, null);
        proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);
        lv_joinList.addFooterView(foot);
        adapter1 = new SJAdapter1(data1);
        lv_joinList.setAdapter(adapter1);
        sanji_buttom_linear.setVisibility(View.GONE);
        lv_joinList.setOnScrollListener(this);
        // Tapping the error icon retries the first load.
        load_error_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstInit();
            }
        });
    }

    /**
     * Starts the first load, or shows the network-error state with the retry icon when no
     * connection is available. It does not reset the paging counters.
     */
    public void firstInit() {
        foot.setVisibility(View.GONE);
        if (!Utils.ischeckConnection(getActivity())) {
            load_error_icon.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
            tv_loading.setText(errNet);
            connState = false;
        } else {
            load_error_icon.setVisibility(View.GONE);
            iv_loading.setVisibility(View.VISIBLE);
            tv_loading.setText(load);
            connState = true;
            initData1("http://www.mall.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
        }
    }

    /**
     * Hides the footer and resets it to spinner mode, undoing the end-of-list text set by
     * onScrollStateChanged.
     */
    private void stateOne() {
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    /**
     * Resets paging to the first page, so the next result replaces the list instead of appending
     * to it.
     */
    private void pageInit() {
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment. It receives 200 with a
     * parsed YiYuanList, 400 on HTTP failure, and 500 when parsing fails or yields null. Every
     * case hides the footer, clears connState and ends any running refresh.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    layout_loading.setVisibility(View.GONE);
                    YiYuanList list = (YiYuanList) msg.obj;
                    String state = list.STATE;
                    String mess = list.MESSAGE;
                    // Only STATE "0002" is treated as success. Any other state shows the
                    // empty-data text on page 1, or the server MESSAGE as a toast on later pages.
                    if ("0002".equals(state)) {
                        // The list is cleared here rather than when the refresh starts, so a
                        // failed refresh leaves the old rows in place.
                        if (1 == curPage) {
                            adapter1.data.clear();
                        }
                        totalNum = list.TOTALNUM;
                        adapter1.data.addAll(list.root);
                        adapter1.notifyDataSetChanged();
                        // For example, with pageNum 20 and a TOTALNUM of 45, page 1 gives curNum
                        // 20 and curPage 2, and page 2 gives curNum 40 and curPage 3. Page 3 gives
                        // curNum 60, which is at least 45, so no further page is requested.
                        curNum = pageNum * curPage;
                        curPage += 1;
                    } else {
                        if (1 == curPage) {
                            stateTwo(noData);
                        } else {
                            Toast.makeText(getActivity(), mess, Toast.LENGTH_SHORT).show();
                        }
                    }

                    foot.setVisibility(View.GONE);
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 400:
                    // On page 1, the overlay shows the error text and the retry icon, which calls
                    // firstInit. On later pages, the rows already loaded stay and only a toast
                    // appears, guarded in case the fragment is detached.
                    if (1 == curPage) {
                        layout_loading.setVisibility(View.VISIBLE);
                        load_error_icon.setVisibility(View.VISIBLE);
                        iv_loading.setVisibility(View.GONE);
                        tv_loading.setText(errNet);
                    } else {
                        layout_loading.setVisibility(View.GONE);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), errNet, Toast.LENGTH_SHORT).show();
                        }
                    }
                    foot.setVisibility(View.GONE);
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                // Parse failure: on page 1 the overlay shows the data-error text without the retry
                // icon, and on later pages only a toast appears.
                case 500:
                    if (1 == curPage) {
                        stateTwo(dataErr);
                    } else {
                        Toast.makeText(getActivity(), dataErr, Toast.LENGTH_SHORT).show();
                    }
                    foot.setVisibility(View.GONE);
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                default:
                    foot.setVisibility(View.GONE);
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
            }
        }
    };

    /**
     * Builds the paged GET URL and sends it asynchronously. curPage is read when the request is
     * built, so callers must set paging state before calling. With curPage 2, the query ends in
     * "&type=2&page=2&perPage=20".
     */
    public void initData1(String urlStr) {
        // While the id is still the default "0", it is re-read from preferences on each request,
        // so a login made after the fragment was created is picked up.
        if ("0".equals(duoduoId)) {
            duoduoId = sp.getString("DUODUO_ID", "0").trim();
        }
        String url = urlStr + "&duoduoId=" + duoduoId + "&type=" + type + "&page=" + curPage + "&perPage=" + pageNum;
        HttpUtils htp = new HttpUtils();
        // Cached responses expire after 10 seconds, the cache size is set to zero, and the
        // response body is decoded as GBK.
        htp.configCurrentHttpCacheExpiry(10 * 1000);
        htp.configHttpCacheSize(0);
        htp.configResponseTextCharset("GBK");

        htp.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Network or HTTP errors become code 400 for handler1.
                        Message message = handler1.obtainMessage();
                        message.what = 400;
                        handler1.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        final String r = responseInfo.result;
                        // Gson parsing runs off the main thread, and only the resulting Message
                        // goes back through handler1 to touch views.
                        new Thread() {
                            @Override
                            public void run() {
                                Message message = handler1.obtainMessage();
                                try {
                                    Gson gson = new Gson();
                                    YiYuanList list = gson.fromJson(r, YiYuanList.class);
                                    // A null result, for example from an empty body, is reported
                                    // as a data error rather than passed on as a list.
                                    message.what = null == list ? 500 : 200;
                                    message.obj = list;
                                } catch (JsonSyntaxException e) {
                                    message.what = 500;
                                    e.printStackTrace();
                                } finally {
                                    // Because the message is sent in finally, handler1 always
                                    // hears back and connState is always reset, even after a
                                    // syntax error.
                                    handler1.sendMessage(message);
                                }
                            }
                        }.start();
                    }
                });
    }

    /**
     * Shows the full-screen overlay with a plain message, without the spinner or the retry icon.
     */
    private void stateTwo(String notice) {
        layout_loading.setVisibility(View.VISIBLE);
        load_error_icon.setVisibility(View.GONE);
        iv_loading.setVisibility(View.GONE);
        tv_loading.setText(notice);
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Acts only when scrolling stops with the last position visible. getCount includes the footer,
     * so with 20 rows the check is last position 20 equal to count 21 minus 1. More rows (curNum
     * below totalNum) start the next page unless a request is pending. Otherwise, once something
     * has loaded, the footer switches to its end text.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if ((view.getLastVisiblePosition() == view.getCount() - 1) && (curNum < totalNum)) {
                foot.setVisibility(View.VISIBLE);
                if (!connState) {
                    connState = true;
                    initData1("http://www.mall.example/mobile/new/yiyuan_mobile.jsp?action=getYiYuanProductList");
                }
            } else if ((view.getLastVisiblePosition() == view.getCount() - 1) && (curNum >= totalNum) && (curNum > 0)) {
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes any pending callback of the adapter's runnable from its handler. This does nothing
     * when the adapter or runnable is null.
     */
    public void canThread() {
        if (adapter1 != null) {
            if (adapter1.runnable != null) {
                adapter1.handlerTime.removeCallbacks(adapter1.runnable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Renders YiYuanBean rows, reusing recycled views through HolderView. dfs parses LOTTERY_TIME
     * values. handlerTime and runnable are public so canThread can cancel a posted callback.
     */
    public class SJAdapter1 extends BaseAdapter<YiYuanBean> {
        NumberFormat formatter = NumberFormat.getPercentInstance();
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public Runnable runnable;
        public Handler handlerTime = new Handler();

        public SJAdapter1(List<YiYuanBean> data) {
            super(data);
        }

        /**
         * Because rows are recycled, each branch below sets the visibility of every toggled
         * sub-view. This keeps countdown or winner views from a previous row from showing through.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yy_order_list_item, null);
                holder.order_list_item_logo = (ImageView) convertView
                        .findViewById(R.id.order_list_item_logo);
                holder.order_list_item_name = (TextView) convertView
                        .findViewById(R.id.order_list_item_name);
                holder.order_list_item_datecode = (TextView) convertView
                        .findViewById(R.id.order_list_item_datecode);
                holder.order_list_item_finishqty = (TextView) convertView
                        .findViewById(R.id.order_list_item_finishqty);
                holder.order_list_item_win_user_nickname = (TextView) convertView
                        .findViewById(R.id.order_list_item_win_user_nickname);
                holder.duobao_record_owner_ddid = (TextView) convertView
                        .findViewById(R.id.duobao_record_owner_ddid);
                holder.duobao_record_owner_code = (TextView) convertView
                        .findViewById(R.id.duobao_record_owner_code);

                holder.order_list_item_latest_win_state = (TextView) convertView
                        .findViewById(R.id.order_list_item_latest_win_state);
                holder.order_list_item_win_user_layout = (LinearLayout) convertView
                        .findViewById(R.id.order_list_item_win_user_layout);
                holder.order_list_item_latest_win_linear = (LinearLayout) convertView
                        .findViewById(R.id.order_list_item_latest_win_linear);
                holder.order_list_item_latest_win_timer = (CustomDigitalClock) convertView
                        .findViewById(R.id.order_list_item_latest_win_timer);

                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            final YiYuanBean bean = data.get(position);
            int state = bean.ORDER_STATE;
            int price = bean.UNIT_PRICE;
            int totalNum = bean.TOTAL_NUM;
            String name = "" + bean.ORDER_NAME;
            String order_id = "" + bean.ORDER_ID;
            ArrayList<YiYuanProBean> list = bean.PRODUCT_LIST;
            String pic = "";
            if (list.size() > 0) {
                pic = list.get(0).PIC;
                if (pic != null && !pic.startsWith("http://www")) {
                    pic = "http://www.mall.example" + pic;
                }
            }
            // The name is HTML-escaped before being put into the markup, so markup characters in
            // names display literally instead of being parsed. The integer price is inserted as
            // is.
            Spanned htlText = Html.fromHtml("<font color='#ff999999'>(每份 </font><font color='red'>" + price + "</font><font color='#ff999999'>元) </font><font color='#333333'>" + TextUtils.htmlEncode(name) + " </font>");
            holder.order_list_item_name.setText(htlText, TextView.BufferType.SPANNABLE);


            holder.order_list_item_datecode.setText("期号:" + order_id);
            holder.order_list_item_finishqty.setText("总需:" + totalNum);

            // ORDER_STATE 1 shows a countdown to LOTTERY_TIME. Every other value shows the
            // winner's name, id and winning code.
            if (1 == state) {
                holder.order_list_item_win_user_layout.setVisibility(View.GONE);
                holder.order_list_item_latest_win_linear.setVisibility(View.VISIBLE);
                holder.order_list_item_latest_win_state.setVisibility(View.VISIBLE);
                // The timer is made visible again because a recycled view may have hidden it for
                // an earlier row.
                holder.order_list_item_latest_win_timer.setVisibility(View.VISIBLE);
                holder.order_list_item_latest_win_state.setText("倒计时:");
                String creat_time = bean.LOTTERY_TIME;
                Date end = new Date();
                try {
                    // LOTTERY_TIME must match "yyyy-MM-dd HH:mm:ss" and is read in the device time
                    // zone. If it fails to parse, the row keeps the countdown label and the timer
                    // is hidden.
                    Date begin = dfs.parse(creat_time);
                    long sumTime = begin.getTime();
                    // If the draw time is now or already past, the label is switched to the
                    // drawing-in-progress text and no countdown starts.
                    if ((begin.getTime() - end.getTime()) <= 0) {
                        holder.order_list_item_latest_win_state.setText("开奖中");
                        holder.order_list_item_latest_win_timer.setVisibility(View.GONE);
                    } else {
                        // The clock receives the draw time in epoch milliseconds. Its listener
                        // swaps the timer for the in-progress label when the countdown ends.
                        holder.order_list_item_latest_win_timer
                                .setEndTime(sumTime);
                        holder.order_list_item_latest_win_timer
                                .setClockListener(new CustomDigitalClock.ClockListener() {

                                    @Override
                                    public void timeEnd() {
                                        holder.order_list_item_latest_win_timer
                                                .setVisibility(View.GONE);
                                        holder.order_list_item_latest_win_state
                                                .setVisibility(View.VISIBLE);
                                        holder.order_list_item_latest_win_state
                                                .setText("开奖中");
                                    }

                                    @Override
                                    public void remainFiveMinutes() {
                                    }
                                });
                    }
                } catch (Exception e) {
                    holder.order_list_item_latest_win_timer.setVisibility(View.GONE);
                }
            } else {
                holder.order_list_item_win_user_layout.setVisibility(View.VISIBLE);
                holder.order_list_item_latest_win_linear.setVisibility(View.GONE);
                holder.order_list_item_latest_win_state.setVisibility(View.GONE);
                String luyNum = "" + bean.LOTTERY_CODE;
                String lottery_cus_name = "" + bean.LOTTERY_CUS_NAME;
                String lottery_ddid = "" + bean.LOTTERY_DUODUO_ID;
                Spanned user_nickname = Html
                        .fromHtml("<font color='#ff999999'>获奖者:</font><font color='blue'>" + TextUtils.htmlEncode(lottery_cus_name) + "</font>");
                Spanned user_ddid = Html
                        .fromHtml("<font color='#ff999999'>多赢码:</font><font color='red'>" + TextUtils.htmlEncode(lottery_ddid) + "</font>");
                Spanned user_num = Html
                        .fromHtml("<font color='#ff999999'>幸运号码:</font><font color='red'>" + TextUtils.htmlEncode(luyNum) + "</font>");
                holder.order_list_item_win_user_nickname.setText(user_nickname,
                        TextView.BufferType.SPANNABLE);
                holder.duobao_record_owner_ddid.setText(user_ddid,
                        TextView.BufferType.SPANNABLE);
                holder.duobao_record_owner_code.setText(user_num,
                        TextView.BufferType.SPANNABLE);

            }

            // A new listener is set on each bind, so a recycled view opens the order it currently
            // shows, passing ORDER_ID as the "orderId" extra.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getActivity(), YiYuanProDirctivity.class);
                    i.putExtra("orderId", order_id);
                    startActivity(i);
                }
            });

            // The image is loaded asynchronously by BitmapUtils into the recycled logo view.
            if (pic != null) {
                bitUtil.display(holder.order_list_item_logo, pic);
            }
            return convertView;
        }

        /**
         * Caches the row's sub-views in the view tag so getView skips findViewById on recycled
         * rows.
         */
        public class HolderView {
            public ImageView order_list_item_logo;
            public TextView order_list_item_name;
            public TextView order_list_item_datecode;
            public TextView order_list_item_finishqty;
            public TextView order_list_item_win_user_nickname;
            public TextView duobao_record_owner_ddid;
            public TextView duobao_record_owner_code;
            public TextView order_list_item_latest_win_state;
            public LinearLayout order_list_item_win_user_layout;
            public LinearLayout order_list_item_latest_win_linear;
            public CustomDigitalClock order_list_item_latest_win_timer;
        }
    }
}
