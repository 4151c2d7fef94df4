/*
 * Shows the logged-in user's e-code records as a paged list, fetched by POST with the stored user
 * id, page number and page size. Every load goes through initData1, whose callback parses the JSON
 * on a worker thread and posts a 200, 400 or 500 message to handler1. handler1 updates the
 * adapter, the paging counters and the bottom e-point total on the main thread. loadBoolean acts
 * as a one-request-at-a-time guard: pull-to-refresh, scroll-to-bottom and onResume clear it before
 * they request, and every handler1 branch except the default sets it again. curPage, curNum and
 * totalNum are shared by the scroll listener and the handler to decide whether another page
 * exists.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.ECodeBean;
import com.dd369.doying.domain.ECodeList;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

/** 
* 描述 e码记录
*/
public class MeECodeActivity extends Activity implements AbsListView.OnScrollListener {
    //主界面信息
    @ViewInject(R.id.person_title_return)
    private ImageView person_title_return;//返回
    @ViewInject(R.id.person_title_text)
    private TextView person_title_text;//标题

    @ViewInject(R.id.ecode_buttom_linear)
    private LinearLayout ecode_buttom_linear;//e码
    @ViewInject(R.id.ecode_buttom_rmb)
    private TextView ecode_buttom_rmb;//e点数
    @ViewInject(R.id.sanji_buttom_rmb)
    private TextView sanji_buttom_rmb;//转账e码
    @ViewInject(R.id.sanji_buttom_ebi)
    private TextView sanji_buttom_ebi;//转账e币

    @ViewInject(R.id.sj_me_loading)
    private ProgressBar core_loading;//初次进入加载数据

    @ViewInject(R.id.red_pack_me_cus_ptrclass)
    private PtrClassicFrameLayout mPtrFrame;//下拉刷新
    @ViewInject(R.id.red_pack_me_record_list)
    private ListView list;//主界面显示的数据

    @ViewInject(R.id.person_ejfen_zhuansong)
    private TextView person_ejfen_zhuansong;//e码转送

    @ViewInject(R.id.cord_err_page)
    private FrameLayout page_fram;//加载数据异常
    @ViewInject(R.id.mycode_load)
    private LinearLayout page_err_linear;//点击加载
    @ViewInject(R.id.iv_loading)
    private ProgressBar page_loading;

    //ListView底部加载信息
    private View foot;
    private LayoutInflater inflater;
    /**
     * Injected from the footer view by initFootView, not from the activity layout.
     */
    @ViewInject(R.id.listview_footer_progressbar)
    private AVLoadingIndicatorView proView;//上拉加载进度条
    @ViewInject(R.id.listview_footer_text)
    private TextView proText;//上拉加载数据

    /**
     * Must be true before a refresh, load-more or resume reload may start a request; handler1 sets
     * it back to true after each request ends.
     */
    private boolean loadBoolean = false;//数据在上拉下拉状态下是否加载完毕
    private ArrayList<ECodeBean> data1 = new ArrayList<>();//e码记录数据
    private int totalNum = 0;//总记录数
    private int curPage = 1;//当前页数
    private int pageNum = 20;//每页的数量条
    /**
     * Set to pageNum * curPage after each page, so it can pass totalNum on the last page: with 45
     * records, three pages give 60.
     */
    private int curNum = 0;//当前显示的记录数量
    /**
     * Stays empty when no login id is stored; the empty value is still sent as duoduoId.
     */
    private String ddid = "";//用户id

    /**
     * Rows come from the adapter's data list, built around data1; handler1 clears it and appends
     * to it.
     */
    private BaseAdapter<ECodeBean> adapter = new BaseAdapter<ECodeBean>(data1) {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holder;
            if (convertView == null) {
                // Inflated with no parent and tagged with a HolderView, so recycled rows skip the
                // findViewById lookups.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_ecode_item, null);
                holder = new HolderView();
                holder.one = (TextView) convertView.findViewById(R.id.ecode_item_one);//订单号
                holder.two = (TextView) convertView.findViewById(R.id.ecode_item_two);//过期
                holder.three = (TextView) convertView.findViewById(R.id.ecode_item_three);//金额
                holder.content = (LinearLayout) convertView.findViewById(R.id.me_red_pack_item_linear);//内容

                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            // Alternates row backgrounds: even positions white, odd positions light grey.
            if (position % 2 == 0) {
                holder.content.setBackgroundColor(Color.WHITE);
            } else {
                holder.content.setBackgroundColor(0xfff0f0f0);
            }

            ECodeBean bean = data.get(position);
            String order_id = bean.ORDER_ID;
            String time = bean.END_TIME;
            String pv = bean.ADD_PV;

            // Each text is set only when its field is non-null.
            if (pv != null) {

                holder.three.setText(pv);
            }
            if (order_id != null) {
                holder.one.setText(order_id);
            }
            if (time != null) {
                // Appends a suffix meaning "use before" to the expiry time.
                holder.two.setText(time + "前使用");
            }
            return convertView;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecode_me_record);
        ViewUtils.inject(this);
        // Stays disabled until handler1 receives a response with state "0002".
        person_ejfen_zhuansong.setEnabled(false);
        person_title_text.setText(getResources().getString(R.string.me_redp_text_one));



        //取出用户ID
        SharedPreferences sharedPreferences = getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        ddid = sharedPreferences.getString("DUODUO_ID", "");
        //初始化inflater
        inflater = LayoutInflater.from(this);
        //初始化界面上控件
        initCoreView();
        //初始化底部加载布局加载
        initFootView();
        // Added before setAdapter and marked not selectable; the footer then counts in getCount,
        // which the scroll listener relies on.
        list.addFooterView(foot, null, false);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);

        //网络判断是否连接
        if (Utils.ischeckConnection(getApplicationContext())) {
            page_fram.setVisibility(View.GONE);
            foot.setVisibility(View.GONE);
            core_loading.setVisibility(View.VISIBLE);
            initData1("http://www.mall.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
        } else {
            page_fram.setVisibility(View.VISIBLE);
            page_err_linear.setVisibility(View.VISIBLE);
            page_loading.setVisibility(View.GONE);
            loadBoolean = true;
            page_err_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.ischeckConnection(getApplicationContext())) {

                        foot.setVisibility(View.GONE);
                        page_fram.setVisibility(View.GONE);
                        core_loading.setVisibility(View.VISIBLE);
                        initData1("http://www.mall.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
                    }
                }
            });

        }
        // Clears the shared flag, so onResume reloads only if the flag is set again afterwards.
        MyApplication.EJFFLAG = false;

        person_title_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MeECodeActivity.this.finish();
            }
        });
        person_ejfen_zhuansong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the transfer screen is started, then enabled again.
                person_ejfen_zhuansong.setEnabled(false);
                Intent intent = new Intent(MeECodeActivity.this, SendEjfenActivity.class);
                startActivity(intent);
                person_ejfen_zhuansong.setEnabled(true);
            }
        });
    }

    //初始化底部布局
    private void initFootView() {
        // Inflated without a parent; inject binds proView and proText found inside this footer.
        foot = inflater.inflate(R.layout.listview_footer, null);
        ViewUtils.inject(this, foot);

    }

    //分页数据初始化
    private void pageInit() {
        // Resetting curPage to 1 makes handler1 clear the list before adding the next response, so
        // a refresh replaces the records instead of appending.
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    //上拉加载点击完成后，底部布局初始化
    private void stateOne() {
        // Hides the footer and restores the spinner in place of the end-of-data text, ready for
        // the next load-more.
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    //判断返回时是否转换成功
    @Override
    protected void onResume() {
        super.onResume();

        // Reloads from page 1 only when the shared flag is set and no request is in flight.
        if (MyApplication.EJFFLAG) {

            MyApplication.EJFFLAG = false;
            if (loadBoolean) {
                core_loading.setVisibility(View.VISIBLE);
                loadBoolean = false;
                pageInit();
                stateOne();
                initData1("http://www.mall.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
            }
        }
    }

    private void initCoreView() {

        // 下拉刷新模块
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pull resistance 1.7, and release triggers a refresh at 1.2 times the header height. With
        // setPullToRefresh(false) the refresh starts on release, not while pulling.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        // 在刷新的时候是否保持头视图
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            //这里监听刷新视图
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //判断网络是否连接
                if (Utils.ischeckConnection(getApplicationContext())) {
                    // If a request is already running, the refresh starts none; the header closes
                    // when that request's handler1 branch calls refreshComplete.
                    if (loadBoolean) {
                        loadBoolean = false;
                        pageInit();
                        stateOne();
                        //加载数据
                        initData1("http://www.mall.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    // Closes the header at once, since no request will arrive to close it.
                    mPtrFrame.refreshComplete();
                }
            }
        });
    }


    /**
     * @explain e码记录
     */

    public void initData1(String urlStr) {

        final String url = urlStr;

        HttpUtils htp = new HttpUtils();
        //缓存参数
        htp.configCurrentHttpCacheExpiry(1000 * 10);
        htp.configHttpCacheSize(0);

        // Both the response text and the request parameters use GBK encoding.
        htp.configResponseTextCharset("GBK");

        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("duoduoId", ddid);
        params.addQueryStringParameter("page", "" + curPage);
        params.addQueryStringParameter("perPage", "" + pageNum);
        // POST, with all values sent as query-string parameters.
        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // Any transport failure becomes code 400, which handler1 reports as a network
                // error.
                android.os.Message message = handler1.obtainMessage();
                message.what = 400;
                handler1.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String r = responseInfo.result;
                // Gson parsing runs off the main thread; only the Message crosses back to
                // handler1.
                new Thread() {
                    @Override
                    public void run() {
                        android.os.Message message = handler1.obtainMessage();
                        try {
                            Gson gson = new Gson();
                            ECodeList list = gson.fromJson(r, ECodeList.class);
                            // A null parse result, such as from an empty body, is treated like
                            // malformed JSON and reported as code 500.
                            message.what = list == null ? 500 : 200;
                            message.obj = list;
                        } catch (JsonSyntaxException e) {
                            message.what = 500;
                            e.printStackTrace();
                        } finally {

                            // Sent in finally, so the message goes out after both success and
                            // JsonSyntaxException.
                            handler1.sendMessage(message);
                        }
                    }
                }.start();
            }
        });


    }

    /**
     * Created without an explicit Looper while the activity is constructed, so it handles messages
     * on that thread's looper.
     */
    Handler handler1 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int me = msg.what;
            // Hides the first-load spinner whatever the outcome.
            core_loading.setVisibility(View.GONE);
            switch (me) {
                case 200:
                    ECodeList list = (ECodeList) msg.obj;
                    String state = list.STATE;
                    String s = list.MESSAGE;
                    // Only state "0002" counts as success; any other state shows the no-data toast
                    // and leaves the list unchanged.
                    if ("0002".equals(state)) {
                        person_ejfen_zhuansong.setEnabled(true);
                        // Page 1 replaces the list; later pages append.
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        totalNum = list.TOTALNUM;
                        adapter.data.addAll(list.root);
                        adapter.notifyDataSetChanged();

                        // The page just loaded sets curNum, then curPage advances. With a page
                        // size of 20, after page 2 curNum is 40 and curPage is 3.
                        curNum = pageNum * curPage;
                        curPage += 1;
                        String lpq = list.LPQ_RECORD;
                        // A null or "0" value keeps the e-point text already shown.
                        if (lpq != null && !"0".equals(lpq)) {

                            ecode_buttom_rmb.setText(lpq + " e点");
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
                    }
                    // Re-arms the guard and closes the refresh header on success and on
                    // non-success states alike.
                    loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    break;
                case 400:
                    loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops with the last position visible; because the footer is
        // counted, this means the footer row is reached. Example with 45 records: after page 1,
        // curNum 20 < 45, so page 2 is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            //上拉加载
            if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
                foot.setVisibility(View.VISIBLE);
                // The footer is shown even while a request is running; the guard keeps it to one
                // request.
                if (loadBoolean) {
                    loadBoolean = false;
                    initData1("http://www.mall.example/mobile/new/my_index_mobile.jsp?action=ejf_list");
                }

            } else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds the three text views and the row container of one recycled row, stored as the row
     * view's tag.
     */
    class HolderView {
        public TextView one;
        public TextView two;
        public TextView three;
        public LinearLayout content;
    }
}
