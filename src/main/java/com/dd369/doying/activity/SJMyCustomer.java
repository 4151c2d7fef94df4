/*
 * Displays a paged, pull-to-refresh list of customer records fetched for the login ID stored in
 * shared preferences. Each row has a button that opens SJMyReward for its record, and a title
 * action opens SJScreenActivity to pick filter parameters. initData1 requests curPage, parses the
 * reply on a worker thread and passes the result to handler1, which appends rows and advances the
 * paging counters. loadBoolean holds back new loads until the previous one ends, and requestSeq
 * lets handler1 drop replies to superseded requests. Refresh and filter changes reset paging and
 * clear the rows before reloading page one.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.SanJiCount;
import com.dd369.doying.domain.SanJiList;
import com.dd369.doying.ui.TitledListView;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 三级用户
 */
public class SJMyCustomer extends Activity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.sj_me_cus_list)
    private TitledListView list;

    @ViewInject(R.id.sj_me_loading)
    private ProgressBar core_loading;

    /**
     * This field and proText live in the footer layout, so they are bound by the injection against
     * foot in initFootView.
     */
    @ViewInject(R.id.listview_footer_progressbar)
    private com.dd369.doying.ui.progress.AVLoadingIndicatorView proView;

    @ViewInject(R.id.listview_footer_text)
    private TextView proText;

    @ViewInject(R.id.person_title_return)
    private ImageView title_back;

    @ViewInject(R.id.person_title_text)
    private TextView title_text;

    private LayoutInflater inflater;

    /**
     * True while no load is outstanding. handler1 sets it on success, network failure and parse
     * failure. Scroll, pull-to-refresh and filter changes clear it before calling initData1, so a
     * second load cannot start in the meantime.
     */
    private boolean loadBoolean = false;

    /** Incremented for each request; only the response of the latest request is applied. */
    private int requestSeq = 0;

    private View foot;// 底部显示

    /**
     * Backing list handed to the adapter; later code changes the rows through adapter.data.
     */
    private ArrayList<SanJiCount> data1 = new ArrayList<SanJiCount>();// 适配

    /**
     * Total record count reported by the server (TOTALNUM), compared with curNum to decide whether
     * another page exists.
     */
    private int totalNum = 0;// 总条数

    /**
     * Page number sent with the next request; it starts at 1 and goes up after each page is
     * accepted.
     */
    private int curPage = 1;// 当前页面

    private int pageNum = 20;// 每页20条

    /**
     * Upper bound of rows loaded so far, computed as pageNum times the last loaded page rather
     * than counted. After page 1 it is 20 even if the server returned fewer rows.
     */
    private int curNum = 0;

    /**
     * Sent as duoduoId; it falls back to "0" when no ID is stored.
     */
    private String ddid = "";

    @ViewInject(R.id.cord_err_page)
    private FrameLayout page_fram;
    @ViewInject(R.id.iv_loading)
    private ProgressBar page_loading;
    @ViewInject(R.id.mycode_load)
    private LinearLayout page_err_linear;

    @ViewInject(R.id.sj_me_cus_ptrclass)
    private PtrClassicFrameLayout mPtrFrame;

    @ViewInject(R.id.actionbar_sj_me_screen)
    private FrameLayout title_screen;

    /**
     * Binds each record to a row reused through the HolderView tag. Its data list is what handler1
     * appends to and what refresh clears.
     */
    private BaseAdapter<SanJiCount> adapter = new BaseAdapter<SanJiCount>(data1) {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder = null;
            // Inflating only when no recycled view is offered keeps the findViewById calls to once
            // per row view; recycled views carry their holder as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_title_thrid_fx_item, null);
                holder = new HolderView();
                holder.one = (TextView) convertView.findViewById(R.id.sanji_fx_title_one);
                holder.two = (TextView) convertView.findViewById(R.id.sanji_fx_title_two);
                holder.three = (TextView) convertView.findViewById(R.id.sanji_fx_title_three);
                holder.four = (TextView) convertView.findViewById(R.id.sanji_fx_title_four);
                holder.five = (TextView) convertView.findViewById(R.id.sanji_fx_title_five);
                holder.title = (LinearLayout) convertView.findViewById(R.id.sj_me_title);
                holder.content = (LinearLayout) convertView.findViewById(R.id.sj_me_content_linear);
                holder.level = (TextView) convertView.findViewById(R.id.sanji_fx_title_level);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            // Only the first row shows the column header, so a recycled view that was once row 0
            // must have the header hidden again.
            if (position == 0) {
                holder.title.setVisibility(View.VISIBLE);
            } else {
                holder.title.setVisibility(View.GONE);
            }
            // Even positions get a white background and odd ones light gray. Both branches are
            // needed because recycled views keep their old color.
            if (position % 2 == 0) {
                holder.content.setBackgroundColor(Color.WHITE);
            } else {
                holder.content.setBackgroundColor(0xfff0f0f0);
            }
            final SanJiCount bean = data.get(position);
            String curs_ddid = bean.DUODUO_ID;
            String cus_name = bean.CUS_NAME;
            String moble = bean.MOBILE;
            String reg_tiem = bean.REG_DATE;
            String lev = bean.LEV;//等级
            holder.one.setText(curs_ddid);
            holder.two.setText(cus_name);
            holder.three.setText(moble);
            holder.four.setText(reg_tiem);
            holder.level.setText(lev);
            holder.five.setText("详情");
            // The record is captured as final so the click opens SJMyReward with the record this
            // row showed when it was bound. Passing it through putExtra requires SanJiCount to be
            // Parcelable or Serializable.
            holder.five.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent itent = new Intent(SJMyCustomer.this, SJMyReward.class);
                    itent.putExtra("rewardbean", bean);
                    startActivity(itent);
                }
            });
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sj_me_customer);
        ViewUtils.inject(this);
        //设置基本View
        getWindow().getAttributes().gravity = Gravity.RIGHT;
        title_text.setText(getResources().getString(R.string.sj_me_page_two));
        ddid = getSharedPreferences("loginInfo", Context.MODE_PRIVATE).getString("DUODUO_ID", "0");
        inflater = LayoutInflater.from(this);
        title_screen.setVisibility(View.GONE);
        initCoreView();
        initFootView();
        // The footer is added before setAdapter, which older ListView versions require for it to
        // appear; it is not selectable.
        list.addFooterView(foot, null, false);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);
        // Without a connection the error frame is shown. Tapping it retries only if the connection
        // has come back; otherwise the tap does nothing.
        if (Utils.ischeckConnection(getApplicationContext())) {
            page_fram.setVisibility(View.GONE);
            foot.setVisibility(View.GONE);
            core_loading.setVisibility(View.VISIBLE);
            initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
        } else {
            page_fram.setVisibility(View.VISIBLE);
            page_err_linear.setVisibility(View.VISIBLE);
            page_loading.setVisibility(View.GONE);
            page_err_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.ischeckConnection(getApplicationContext())) {
                        foot.setVisibility(View.GONE);
                        page_fram.setVisibility(View.GONE);
                        core_loading.setVisibility(View.VISIBLE);
                        initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
                    }
                }
            });
        }
        setTitleClick();
    }

    //初始化底部
    private void initFootView() {
        foot = inflater.inflate(R.layout.listview_footer, null);
        // Binds the footer's annotated fields, proView and proText, against the inflated footer
        // view.
        ViewUtils.inject(this, foot);
    }

    private void setTitleClick() {
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SJMyCustomer.this.finish();
            }
        });
        title_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(SJMyCustomer.this, SJScreenActivity.class);
                // Passes the current filter map so the filter screen can start from it. The result
                // comes back in onActivityResult under request code 111.
                it.putExtra("value", map);
                startActivityForResult(it, 111);
            }
        });
    }

    /**
     * Resets paging so that the next initData1 fetches page 1. handler1 then clears the rows and
     * shows the filter action again.
     */
    private void pageInit() {
        totalNum = 0;// 总条数
        curPage = 1;// 当前页面
        curNum = 0;
    }

    /**
     * Hides the footer and puts it back in spinner mode, undoing the end-of-list text set by
     * onScrollStateChanged.
     */
    private void stateOne() {
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    // 初始核心view
    private void initCoreView() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, a refresh starts on release after pulling 1.2 times the header
        // height, not while still pulling.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (Utils.ischeckConnection(getApplicationContext())) {
                    // A refresh goes ahead only when no other load is outstanding. It resets
                    // paging and empties the list before requesting page 1.
                    if (SJMyCustomer.this.loadBoolean) {
                        SJMyCustomer.this.loadBoolean = false;
                        pageInit();
                        stateOne();
                        adapter.data.clear();
                        adapter.notifyDataSetChanged();
                        initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    // Without a connection the header closes at once, so the refresh indicator
                    // does not stay open.
                    mPtrFrame.refreshComplete();
                }
            }
        });

    }

    // 数据获取
    public void initData1(String urlStr) {
        String url = urlStr;
        // Each call takes a new sequence number, and the callbacks carry it in arg1. If request 3
        // is still pending when a filter change sends request 4, request 3's reply is dropped by
        // handler1.
        final int seq = ++requestSeq;
        HttpUtils htp = new HttpUtils();
        htp.configCurrentHttpCacheExpiry(10000);
        htp.configHttpCacheSize(0);
        // The reply text is decoded as GBK before it reaches Gson; caching is effectively disabled
        // by the zero cache size.
        htp.configResponseTextCharset("GBK");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("duoduoId", ddid);
        params.addQueryStringParameter("page", curPage + "");
        params.addQueryStringParameter("perPage", pageNum + "");
        // Filter entries from SJScreenActivity are added as extra query parameters; an empty map
        // adds none.
        if(map!=null) {
            int size = map.size();
            if(size>0) {
                Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    params.addQueryStringParameter(key, value);//可选参数
                }
            }
        }
        htp.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failures are tagged 400, so handler1 shows the network-error toast and
                // re-enables loading.
                Message message = handler1.obtainMessage();
                message.what = 400;
                message.arg1 = seq;
                handler1.sendMessage(message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                final String r = arg0.result;
                // Gson parsing runs off the handler's thread. The result travels back as a
                // message, so views are touched only in handleMessage.
                new Thread() {

                    @Override
                    public void run() {
                        Message message = handler1.obtainMessage();
                        message.arg1 = seq;
                        try {
                            Gson gson = new Gson();
                            SanJiList list = gson.fromJson(r, SanJiList.class);
                            // A null parse result, which Gson returns for empty input, is tagged
                            // 500 like a syntax error, so case 200 only receives a non-null list.
                            message.what = list == null ? 500 : 200;
                            message.obj = list;
                        } catch (JsonSyntaxException e) {
                            message.what = 500;
                            e.printStackTrace();
                        } finally {
                            handler1.sendMessage(message);
                        }

                    }
                }.start();
            }
        });
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The last position is the footer, since getCount includes it. Stopping at the bottom
            // with curNum below totalNum requests another page. With totalNum 45, page 2 loads at
            // curNum 20 and page 3 at 40; curNum then becomes 60 and paging stops.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum < totalNum) {
                foot.setVisibility(View.VISIBLE);
                if (loadBoolean) {
                    loadBoolean = false;
                    initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
                }

            } else if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum >= totalNum && curNum > 0) {

                // All pages are loaded, so the footer switches from the spinner to its text. The
                // curNum > 0 check keeps this from showing before anything has loaded.
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
            }
        }
    }

    Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Replies to superseded requests are discarded here, before any view or flag changes.
            if (msg.arg1 != requestSeq) {
                return;
            }
            int me = msg.what;
            // Hides the first-load spinner whatever the outcome.
            core_loading.setVisibility(View.GONE);
            switch (me) {
                case 200:
                    SanJiList list = (SanJiList) msg.obj;
                    String state = list.STATE;
                    String s = list.MESSAGE;
                    // Rows are applied only when STATE equals "0002". Other states still end the
                    // refresh and re-enable loading, but leave the list unchanged.
                    if ("0002".equals(state)) {
                        // On page 1 the old rows are dropped and the filter action becomes
                        // visible. It stays hidden until a first page has been accepted.
                        if (1 == curPage) {
                            adapter.data.clear();
                            title_screen.setVisibility(View.VISIBLE);
                        }
                        totalNum = list.TOTALNUM;
                        adapter.data.addAll(list.root);
                        adapter.notifyDataSetChanged();
                        // With pageNum 20 and curPage 2, curNum becomes 40 and curPage becomes 3
                        // for the next request.
                        curNum = pageNum * curPage;
                        curPage++;
                    }
                    SJMyCustomer.this.loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    break;
                case 400:
                    SJMyCustomer.this.loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    SJMyCustomer.this.loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    Toast.makeText(getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


    class HolderView {
        public TextView one;
        public TextView two;
        public TextView three;
        public TextView four;
        public TextView five;
        public LinearLayout title;
        public LinearLayout content;
        public TextView level;
    }
    /**
     * Filter parameters from SJScreenActivity, sent as extra query parameters on every request;
     * the map starts empty.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 200 from the filter screen applies new filters. Other results,
        // including a back press, which returns RESULT_CANCELED, leave the list as it is.
        if(resultCode==200) {
            map = (HashMap<String, String>) data.getSerializableExtra("value");
            // Clearing loadBoolean blocks scroll and pull loads until the filtered page 1 arrives.
            // The new requestSeq in initData1 also invalidates any load still pending.
            loadBoolean = false;
            pageInit();
            stateOne();
            adapter.data.clear();
            adapter.notifyDataSetChanged();
            core_loading.setVisibility(View.VISIBLE);
            initData1("http://www.shop.example/mobile/new/distribution_mobile.jsp?action=getMyXiaXianList");
        }
    }
}
