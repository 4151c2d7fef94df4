/*
 * Shows the rooms or tables a restaurant can book for a chosen day, meal period, place type and
 * capacity tier, and submits a reservation for the one the user checks. Every filter change goes
 * through setRefreshFun, which cancels a running list request, resets paging and the checked row,
 * then calls getData. Replies arrive on handler, which fills the adapter page by page and advances
 * curPage for scroll loading. The adapter publishes the checked row into info, and the book button
 * passes it to popDialog. The dialog looks up a name by phone (getUser, hd2), picks an arrival
 * time inside the meal window loaded by getTimeArea, and posts the order through subData, with the
 * reply handled by hd1.
 */
package com.dd369.doying.bsj;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.BsjDirInfo;
import com.dd369.doying.domain.BsjDirListInfo;
import com.dd369.doying.domain.CheckGoodSubmitInfo;
import com.dd369.doying.domain.DDIDInfo;
import com.dd369.doying.domain.FoodRoomYDBean;
import com.dd369.doying.domain.FoodRoomYDList;
import com.dd369.doying.domain.MiddeOrderInfo;
import com.dd369.doying.domain.SaveTimeBean;
import com.dd369.doying.domain.SendEBInfo;
import com.dd369.doying.domain.TimeAreaBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.CustomerSpinner;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.TimePicker;
import com.dd369.doying.ui.TimePicker.NoButton;
import com.dd369.doying.ui.TimePicker.OkButton;
import com.dd369.doying.ui.TimePicker.UpData;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.FoodSplitUtil;
import com.dd369.doying.utils.TimeUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimeListener;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimePicker;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BsjFoodYdRoomActivity extends FragmentActivity implements
        AbsListView.OnScrollListener, OnClickListener,TextWatcher {

    // 是否正在请求数据
    private boolean connState = true;
    private LayoutInflater inflater;
    @ViewInject(R.id.bsj_agreed_list)
    private ListView bsj_mybook_list;

    /**
     * Footer row inflated in initViews; it is shown while the next page loads or with the "all
     * loaded" text, and each list reply hides it again.
     */
    private View foot;

    /**
     * proText and proView are the two states of the footer: the loaded-everything text and the
     * loading spinner, toggled by stateOne and onScrollStateChanged.
     */
    private TextView proText;

    private AVLoadingIndicatorView proView;

    @ViewInject(R.id.bsj_mybook_loading)
    private ProgressBar bsj_mybook_loading;

    // 总条数
    private int totalNum = 0;
    // 当前第几页
    private int curPage = 1;
    // 每页展示的数据
    private int pageNum = 20;

    // 当前条数
    private int curNum = 0;

    // 餐厅传过来的信息
    private MiddeOrderInfo bean;
    private int o_ctl = 1;
    private int o_state = 1;
    private int new_state = 1;

    /**
     * timespinner picks the meal period sent as busihours; fdspinner picks room or table, sent as
     * roomType.
     */
    @ViewInject(R.id.timespinner)
    private CustomerSpinner timespinner;
    @ViewInject(R.id.fdspinner)
    private CustomerSpinner fdspinner;

    private ArrayAdapter<String> timeAdapter;
    private ArrayAdapter<String> fdAdapter;

    // 时间段
    private String timechoose = "3";
    // 房间 或者桌子
    private String fzchoose = "1";

    /**
     * Labels for timespinner; their order decides which period the spinner selects first.
     */
    public ArrayList<String> timeList = new ArrayList<String>();

    public ArrayList<String> fdList = new ArrayList<String>();
    /**
     * Capacity tier "1" to "4", sent as roomCapacity; setCurPoint derives it from the selected tab
     * index 0 to 3.
     */
    private String roomCapacity = "1";

    /**
     * The four capacity tabs taken from fangjian_choice; the disabled one marks the current
     * selection.
     */
    private TextView[] mTextViews;
    // 标题中的ViewCount
    private int mViewCount = 4;
    /**
     * Index of the selected tab, set to 0 in onCreate before any tab can be tapped.
     */
    private int mCurSel = 4;

    private PopupWindow popupwindow;
    private ListView popu;

    /**
     * Loading dialog shown while an order is submitted; hd1 dismisses it whatever the outcome.
     */
    private LoadingDialog pd1;

    /**
     * Pull-down header around the list; its refresh gesture calls setRefreshFun.
     */
    @ViewInject(R.id.rotate_header_grid_view_bsj_mybook)
    private PtrClassicFrameLayout mPtrFrame;

    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.top_back)
    private ImageButton top_back;

    /**
     * date holds the chosen day as yyyy-MM-dd for display and the bookdate parameter; dateymd
     * holds the same day as yyyyMMdd and becomes the start of room_time in the order.
     */
    private String date;
    private String dateymd;
    @ViewInject(R.id.bsj_agreed_choose_data_tv)
    private TextView bsj_agreed_choose_data_tv;

    /**
     * The booking dialog currently open; hd1 dismisses it on a successful order and the cancel
     * button closes it.
     */
    AlertDialog create;

    // 包房
    @ViewInject(R.id.small_view)
    private TextView small_view;
    // 中包
    @ViewInject(R.id.middle_view)
    private TextView middle_view;
    // 大包
    @ViewInject(R.id.big_view)
    private TextView big_view;
    // 特大包
    @ViewInject(R.id.special_view)
    private TextView special_view;

    private ListView popu2;
    private ArrayList<String> list;
    private ArrayList<String> list2;
    private ArrayList<String> list3;
    private ArrayList<String> list4;
    private PopupWindow popupwindow2;

    @ViewInject(R.id.bt_agreed_go)
    private Button bt_agreed_go;
    /**
     * Row checked in the list, or null when none; the book button refuses to continue while it is
     * null, and MyAdapter.initPos clears it.
     */
    private FoodRoomYDBean info;

    @ViewInject(R.id.fangjian_choice)
    private LinearLayout fangjian_choice;

    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;

    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;

    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;

    /**
     * Receives list replies from getData through NetUtils, keyed by msg.what: 200 carries a parsed
     * FoodRoomYDList, 400 and 500 report network and data errors.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;
            // The footer and the centre spinner are hidden before the switch, so every outcome
            // ends the loading display.
            foot.setVisibility(View.GONE);
            bsj_mybook_loading.setVisibility(View.GONE);
            switch (code) {
                case 200:
                    FoodRoomYDList list = (FoodRoomYDList) msg.obj;
                    String state = list.STATE;
                    String message = list.MESSAGE;
                    // State "0002" means rows were returned. Page 1 replaces the rows and later
                    // pages append. curNum counts the rows assumed loaded: with pageNum 20, after
                    // page 2 it is 40, and onScrollStateChanged compares it with totalNum to
                    // decide whether to load more.
                    if ("0002".equals(state)) {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        totalNum = list.TOTALNUM;
                        adapter.data.addAll(list.root);
                        adapter.notifyDataSetChanged();
                        curNum = pageNum * curPage;
                        curPage++;
                    } else {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "没有数据列表",
                                Toast.LENGTH_SHORT).show();
                    }
                    // connState is cleared in every branch so the next scroll to the bottom can
                    // request another page, and refreshComplete closes the pull header if it is
                    // open.
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 400:
                    Toast.makeText(getApplicationContext(), "网络异常",
                            Toast.LENGTH_SHORT).show();
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 500:
                    Toast.makeText(BsjFoodYdRoomActivity.this, "数据异常",
                            Toast.LENGTH_SHORT).show();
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

    private Handler handler1 = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;
            foot.setVisibility(View.GONE);
            bsj_mybook_loading.setVisibility(View.GONE);
            switch (code) {
                case 200:
                    FoodRoomYDList list = (FoodRoomYDList) msg.obj;
                    String state = list.STATE;
                    String message = list.MESSAGE;
                    if ("0002".equals(state)) {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        totalNum = list.TOTALNUM;
                        adapter.data.addAll(list.root);
                        adapter.notifyDataSetChanged();
                        curNum = pageNum * curPage;
                        curPage++;
                    } else {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "没有已支付订单",
                                Toast.LENGTH_SHORT).show();
                    }
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 400:
                    Toast.makeText(getApplicationContext(), "网络异常",
                            Toast.LENGTH_SHORT).show();
                    connState = false;
                    mPtrFrame.refreshComplete();
                    break;
                case 500:
                    Toast.makeText(BsjFoodYdRoomActivity.this, "数据异常",
                            Toast.LENGTH_SHORT).show();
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
     * httpUtils serves the room list and httpUtil the name lookup; htpH is the handle of the
     * latest list request, kept so setRefreshFun can cancel it.
     */
    private HttpUtils httpUtils;
    private HttpUtils httpUtil;
    private HttpHandler<String> htpH;

    /**
     * Share service set up in onCreate with the chat and SMS platforms.
     */
    private UMSocialService mController;

    /**
     * Meal windows per period parsed from the getMealTime reply; null until getTimeArea succeeds,
     * and its state flag must be true before the time picker reads it.
     */
    private SaveTimeBean mSaveTimeBean;
    /**
     * Loading dialog shown while the meal windows are fetched on demand from the time chooser.
     */
    private LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreed_consumption_order);
        // 绑定控件
        ViewUtils.inject(this);

        // 配置分享平台
        mController = UMServiceFactory
                .getUMSocialService("com.umeng.share");
        SocializeConfig config = mController.getConfig();
        config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS);
        // Restaurant info passed by the caller; when it is null the shop parameters are left out
        // of every request.
        bean = (MiddeOrderInfo) getIntent().getSerializableExtra("bean");
        // The adapter must exist before initViews, which attaches it to the list.
        adapter = new MyAdapter(new ArrayList<FoodRoomYDBean>());
        MOBILE = "";
        mSaveTimeBean = null;
        // "4" matches the first label "夜市" of timeList, so when the spinner reports its initial
        // selection the codes are equal and no second refresh starts on top of the first getData.
        timechoose = "4";
        fzchoose = "1";
        // Both formats default to today and change only through slistener.
        date = TimeUtils.getTimeDir(new Date(), "yyyy-MM-dd");
        dateymd = TimeUtils.getTimeDir(new Date(),
                "yyyyMMdd");

        inflater = LayoutInflater.from(this);
        top_text_center.setText(getString(R.string.agree_bsjydroom_text));
        top_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bsj_agreed_choose_data_tv.setText(date);

        bsj_agreed_choose_data_tv.setOnClickListener(dateListener);

        // timeListInit fills fdList with the two place types and dtListInit fills timeList with
        // the four periods; both must run before the lists reach the spinners and adapters.
        timeListInit();
        dtListInit();

        timespinner.setList(timeList);
        fdspinner.setList(fdList);

        timeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, timeList);
        timespinner.setAdapter(timeAdapter);

        // 控件初始化
        initViews();

        // 第一次进入默认选中第一项
        mViewCount = 4;
        // Each tab stores its own index as tag so onClick can read it back; this needs
        // fangjian_choice to hold at least four TextView children.
        mTextViews = new TextView[mViewCount];
        for (int i = 0; i < mViewCount; i++) {
            mTextViews[i] = (TextView) fangjian_choice.getChildAt(i);
            mTextViews[i].setEnabled(true);
            mTextViews[i].setOnClickListener(this);
            mTextViews[i].setTag(i);
        }
        // Tab 0 starts selected: disabled, red label and capacity "1", matching what
        // setCurPoint(0, …) would set, so the first request agrees with the screen.
        mCurSel = 0;
        mTextViews[mCurSel].setEnabled(false);

        small_view.setTextColor(Color.RED);
        roomCapacity = "1";

        // Maps the period label to busihours code "1" to "4" and refreshes only when the code
        // changes, so selecting the current period again sends no request.
        timespinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        spinnerTime = parent.getItemAtPosition(position)
                                .toString();
                        if ("早上".equals(spinnerTime)) {
                            if (!"1".equals(timechoose)) {
                                timechoose = "1";
                                setRefreshFun();
                            }
                        } else if ("中午".equals(spinnerTime)) {
                            if (!"2".equals(timechoose)) {
                                timechoose = "2";
                                setRefreshFun();
                            }
                        } else if ("晚上".equals(spinnerTime)) {
                            if (!"3".equals(timechoose)) {
                                timechoose = "3";
                                setRefreshFun();
                            }
                        } else if ("夜市".equals(spinnerTime)) {
                            if (!"4".equals(timechoose)) {
                                timechoose = "4";
                                setRefreshFun();
                            }
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        fdAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, fdList);
        fdspinner.setAdapter(fdAdapter);

        // "房间" gives roomType "1" and any other label "0". On a change, setCurPoint(0, 1) forces
        // the first capacity tab even if it is already selected; for example with tab 2 selected,
        // picking "桌子" sets fzchoose "0", capacity "1" and reloads.
        fdspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                spinnerFd = parent.getItemAtPosition(position)
                        .toString();
                String temp = fzchoose;
                if ("房间".equals(spinnerFd)) {
                    fzchoose = "1";
                } else {
                    fzchoose = "0";
                }
                if (!fzchoose.equals(temp)) {
                    setCurPoint(0, 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // With a connection the centre spinner shows and page 1 is fetched; without one the error
        // page shows instead and nothing is requested.
        if (Utils.ischeckConnection(getApplicationContext())) {
            cord_err_page.setVisibility(View.GONE);
            foot.setVisibility(View.GONE);
            bsj_mybook_loading.setVisibility(View.VISIBLE);
            getData();
        } else {
            foot.setVisibility(View.GONE);
            cord_err_page.setVisibility(View.VISIBLE);
            mycode_load.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
        }


        // Opens the booking dialog for the checked row. Of the saved login values only MOBILE and
        // CUS_NAME are passed on, to prefill the form. The button is re-enabled as soon as
        // popDialog returns, since showing the dialog does not wait for it to close.
        bt_agreed_go.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (info == null) {
                    ToastUtil.toastMsg(getApplicationContext(),
                            "请选择房台");
                } else {
                    bt_agreed_go.setEnabled(false);
                    SharedPreferences sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
                    String CUSTOMER_ID = sp.getString("CUSTOMER_ID", "");
                    String STATE = sp.getString("STATE", "");
                    String DUODUO_ID = sp.getString("DUODUO_ID", "");
                    String MOBILE = sp.getString("MOBILE", "");
                    String CUS_NAME = sp.getString("CUS_NAME", "");
                    popDialog(info.ROOM_CODE,
                            MOBILE, CUS_NAME, dateymd,
                            timechoose, info.ROOM_NAME, info.MINI_CONSUME);

                    bt_agreed_go.setEnabled(true);
                }
            }
        });
        // stateBase is raised before the silent prefetch (id -1) so the time chooser answers
        // "请稍候重试" until the reply has set or failed to set mSaveTimeBean.
        stateBase = true;
        getTimeArea(-1);
    }

    /**
     * Builds the list request from the current filters and page. The single HttpUtils is created
     * once with GBK text and no cache. bookdate is the chosen day, two spaces, then the current
     * HH:mm:ss clock time. The reply is posted to handler and the handle kept in htpH.
     */
    private void getData() {
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configResponseTextCharset("GBK");
            httpUtils.configHttpCacheSize(0);
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        String timeNow = format.format(curDate);

        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("roomCapacity", roomCapacity);
        if (bean != null) {

            params.addQueryStringParameter("duoduoId", bean.SELLER_DUODUOID);
        }
        params.addQueryStringParameter("bookdate", date + "  " + timeNow);
        params.addQueryStringParameter("busihours", timechoose);
        params.addQueryStringParameter("roomType", fzchoose);
        params.addQueryStringParameter("page", "" + curPage);
        params.addQueryStringParameter("perPage", "" + pageNum);
        htpH = NetUtils.postHttp(httpUtils,
                "http://www.booking.example/mobile/dyb_mobile.jsp?action=mydyb&single=roomList",
                params, handler, FoodRoomYDList.class);
    }

    /**
     * Configures the pull header: with setPullToRefresh(false) the refresh starts on release
     * rather than while pulling, the header stays visible during the refresh, and a pull is
     * allowed only when the list content is scrolled to its top.
     */
    private void initViews() {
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
        // 更多数据展示视图
        foot = inflater.inflate(R.layout.listview_footer, null);
        // 进度条
        proView = (AVLoadingIndicatorView) foot
                .findViewById(R.id.listview_footer_progressbar);
        // 更多数据
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);
        // The footer is added before setAdapter, which older ListView versions require; it also
        // makes getCount one larger than the row count, which onScrollStateChanged relies on.
        bsj_mybook_list.addFooterView(foot);
        bsj_mybook_list.setAdapter(adapter);
        bsj_mybook_list.setOnScrollListener(this);
    }

    public void dtListInit() {
        timeList.add("夜市");
        timeList.add("晚上");
        timeList.add("中午");
        timeList.add("早上");
    }

    public void timeListInit() {

        fdList.add("房间");
        fdList.add("桌子");
    }

    /**
     * Resets paging so the next getData asks for page 1 and handler replaces the rows instead of
     * appending.
     */
    private void pageInit() {
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    /**
     * Date picker limited to today as the earliest day and TimeUtils.get2Date of now as the
     * latest.
     */
    private OnClickListener dateListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(slistener).setInitialDate(new Date())
                    .setMinDate(new Date())
                    .setMaxDate(TimeUtils.get2Date(new Date()))
                    .build().show();
        }
    };

    /**
     * Last picked day as yyyyMMdd, copied into dateymd.
     */
    public static String dates;

    /**
     * Updates both date formats and the label. date is compared before it is overwritten, so
     * picking the same day again does not reload the list.
     */
    private SlideDateTimeListener slistener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date selectedDate) {
            String dateStr = TimeUtils.getTimeDir(selectedDate,
                    "yyyy-MM-dd");
            String ymd = TimeUtils.getTimeDir(selectedDate,
                    "yyyyMMdd");
            dates = ymd;
            dateymd = dates;
            bsj_agreed_choose_data_tv.setText(dateStr);

            if (date != null && !date.equals(dateStr)) {
                setRefreshFun();
            }
            date = dateStr;
        }

        @Override
        public void onDateTimeCancel() {

        }
    };

    /**
     * listview条件切换刷新
     */
    private void stateOne() {
        // Hides the footer and puts it back into spinner mode, so after the "all loaded" text a
        // new load shows progress again.
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }



    /**
     * Single-choice adapter: pos holds the index of the checked row, -1 for none, and the checked
     * row is mirrored into the activity's info.
     */
    class MyAdapter extends BaseAdapter<FoodRoomYDBean> {
        private int pos = -1; // 初始化设置pos=-1,表示不选中列表中的任何一项

        public MyAdapter(List<FoodRoomYDBean> data) {
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a new row is inflated only when no recycled view is passed in.
            ViewHoder holder = null;
            if (convertView == null) {
                holder = new ViewHoder();
                convertView = View.inflate(BsjFoodYdRoomActivity.this,
                        R.layout.bsj_dingfang_room_show_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.roomname = (TextView) convertView.findViewById(R.id.roomname);
                holder.popnum = (TextView) convertView.findViewById(R.id.popnum);
                holder.payless = (TextView) convertView.findViewById(R.id.payless);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHoder) convertView.getTag();
            }
            final FoodRoomYDBean dingfangInfo = data.get(position);
            String roomname = dingfangInfo.ROOM_NAME;
            String miniconsume = dingfangInfo.MINI_CONSUME;
            String isWindow = dingfangInfo.IS_WINDOW;
            String isToilet = dingfangInfo.IS_TOILET;
            String room_cap = dingfangInfo.ROOM_CAPACITY;
            String remark = dingfangInfo.REMARK;

            holder.roomname.setText(roomname);
            // The capacity text is shown with the "人" character removed.
            holder.popnum.setText(room_cap.replace("人", ""));
            holder.payless.setText("￥" + miniconsume);
            if (remark != null) {
                holder.remark.setText(remark);
            }

            // 处理CheckBox的点击事件--记录被选中控件的点击位置
            holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checking a box records its position and row, then redraws the list so
                    // getView unchecks every other box. Unchecking is ignored, so pos and info
                    // keep the last checked row and the next redraw checks it again.
                    if (isChecked) {
                        pos = position;
                        info = dingfangInfo;
                        //注意刷新
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            //把pos和position对比，一样，则说明需要选中该CheckBox
            if (pos == position) {
                // The listener was attached just above, so setChecked here reaches it: true
                // reports the same position again, and false is ignored by the isChecked test.
                holder.checkBox.setChecked(true);
                info = dingfangInfo;
            } else {
                holder.checkBox.setChecked(false);
            }

            return convertView;
        }

        /**
         * 重置选中状态
         *
         */
        public void initPos() {
            // Clears the checked position and info together, so the book button asks for a new
            // choice.
            pos = -1;
            info = null;
        }
    }

    /**
     * Caches the row's child views so getView avoids findViewById on recycled rows.
     */
    class ViewHoder {
        CheckBox checkBox;
        TextView roomname;
        TextView popnum;
        TextView payless;
        TextView remark;
    }

    private MyAdapter adapter;

    /**
     * 更多数据的监听 方法
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //如果手指离开屏幕，并且当前位置最后一条可见条目的索引值 等于  ListView集合的总条目的个数-1（注：addFooterView会使getCount加1）
        if (scrollState == SCROLL_STATE_IDLE) {
            // 未加载完--加载下一页
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && curNum < totalNum) {
                // Bottom reached with rows still missing: the footer shows, and connState lets
                // only one page request run at a time. For example with totalNum 45 and pageNum
                // 20, pages 1 to 3 load and curNum becomes 60.
                foot.setVisibility(View.VISIBLE);
                if (!connState) {
                    connState = true;
                    getData();
                }
            } else if (view.getLastVisiblePosition() == view.getCount() - 1
                    && curNum >= totalNum && curNum > 0) {
                // Bottom reached with everything loaded: the footer switches to its text. curNum >
                // 0 keeps it hidden when no page has loaded yet.
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE); // 显示字样"--全部加载完毕--"
            }
        }
    }

    /**
     * Left empty; only the scroll-state callback is used.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * 刷新
     */
    public void setRefreshFun() {
        // The running list request is cancelled only while it is still in progress, so a reply for
        // the old filters cannot land in the new list. connState is raised to block scroll
        // loading, and paging, rows and the checked row are reset before page 1 is fetched.
        // Offline, only a toast is shown and the header closed.
        if (Utils.ischeckConnection(getApplicationContext())) {
            if (htpH != null && htpH.getState() != State.FAILURE
                    && htpH.getState() != State.SUCCESS && htpH.getState() != State.CANCELLED) {
                htpH.cancel();
            }
            bsj_mybook_loading.setVisibility(View.VISIBLE);
            connState = true;
            pageInit();
            stateOne();
            adapter.data.clear();
            adapter.initPos();
            adapter.notifyDataSetChanged();
            getData();
        } else {
            ToastUtil.toastMsg(getApplicationContext(), "网络异常");
            closePtrClassicFrameLayout();
            bsj_mybook_loading.setVisibility(View.GONE);
        }
    }

    /**
     * 关闭刷新的listview
     */
    public void closePtrClassicFrameLayout() {
        // Closes the pull header if it is showing.
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }

    public String MOBILE = "";
    /**
     * Labels last reported by the two spinners.
     */
    public String spinnerTime;
    public String spinnerFd;


    /**
     * Only the capacity tabs use the activity as click listener, so the tag is always a tab index.
     */
    @Override
    public void onClick(View v) {
        int pos = ((Integer) v.getTag()).intValue();
        setCurPoint(pos, 0);
    }

    /**
     * index must lie in 0 to mViewCount - 1. flag 0 comes from taps and ignores a tap on the
     * selected tab; flag 1 comes from fdspinner and reloads even then. The old tab is re-enabled
     * and the new one disabled to show the selection.
     */
    private void setCurPoint(int index, int flag) {

        if (index < 0 || index > mViewCount - 1 || (mCurSel == index && flag == 0)) {
            return;
        }
        if (mCurSel > 4) {
            mTextViews[index].setEnabled(false);
        } else {
            mTextViews[mCurSel].setEnabled(true);
            mTextViews[index].setEnabled(false);
        }
        mCurSel = index;

        // Tab index i turns its own label red and the rest black and sets roomCapacity to i + 1,
        // for example index 2 gives big_view red and "3", then reloads the list.
        if (index == 0) {

            small_view.setTextColor(Color.RED);
            middle_view.setTextColor(Color.BLACK);
            big_view.setTextColor(Color.BLACK);
            special_view.setTextColor(Color.BLACK);
            roomCapacity = "1";
            setRefreshFun();
        } else if (index == 1) {
            small_view.setTextColor(Color.BLACK);
            middle_view.setTextColor(Color.RED);
            big_view.setTextColor(Color.BLACK);
            special_view.setTextColor(Color.BLACK);
            roomCapacity = "2";
            setRefreshFun();
        } else if (index == 2) {
            small_view.setTextColor(Color.BLACK);
            middle_view.setTextColor(Color.BLACK);
            big_view.setTextColor(Color.RED);
            special_view.setTextColor(Color.BLACK);
            roomCapacity = "3";
            setRefreshFun();
        } else {
            small_view.setTextColor(Color.BLACK);
            middle_view.setTextColor(Color.BLACK);
            big_view.setTextColor(Color.BLACK);
            special_view.setTextColor(Color.RED);
            roomCapacity = "4";
            setRefreshFun();
        }

    }




    /**
     * Views of the booking dialog, reassigned each time popDialog builds one; hd2 and the time
     * picker write into the latest set.
     */
    TextView dir;
    Button food_yu_no;
    Button food_yu_sub;
    ClearEditText tele;
    ClearEditText name;
    TextView food_yd_time_choose;
    /**
     * mDir keeps the dialog summary for the success dialog; mTimeChoose keeps the last picked
     * arrival time as HH:mm.
     */
    private String mDir = "";
    private String mTimeChoose = "";
    /**
     * True while a getTimeArea request is outstanding; the time chooser refuses to act while it is
     * set.
     */
    private boolean stateBase = false;

    /**
     * Builds a new booking dialog on every call. roomTime is the yyyyMMdd day and type the period
     * code "1" to "4".
     */
    private void popDialog(final String RoomNo, final String mobile, final String cusName,
                           final String roomTime, final String type, final String roomName, final String minMoney) {

        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_bsj_food_yd_new, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        create = builder.create();

        create.setView(view);
        create.show();
        tele = (ClearEditText) view.findViewById(R.id.food_yd_phone);
        name = (ClearEditText) view.findViewById(R.id.food_yd_name);
        dir = (TextView) view.findViewById(R.id.food_yd_dir);
        food_yu_sub = (Button) view.findViewById(R.id.food_yu_sub);
        food_yu_no = (Button) view.findViewById(R.id.food_yu_no);
        food_yd_time_choose = (TextView) view.findViewById(R.id.food_yd_time_choose);
        // The watcher is attached before the phone is prefilled, so a valid prefilled number
        // starts a name lookup right away, and its reply through hd2 may later replace the
        // prefilled name.
        tele.addTextChangedListener(this);
        if (null != mobile) {
            // The phone is prefilled only when it is 11 digits starting with 1 whose second digit
            // is 3 to 9.
            if (mobile.matches("^1[3-9][0-9]\\d{8}$")) {
                tele.setText(mobile);
            }
        }

        if (cusName != null) {
            name.setText(cusName);
        }
        // Disabled while handling a tap to absorb double taps. With loaded windows it opens the
        // picker for the period: "1", "2", "3", or fourarea for any other code. Without them it
        // shows ld and fetches with flag 1 to 4; the picker does not open by itself, so the user
        // taps again once the reply has arrived.
        food_yd_time_choose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                food_yd_time_choose.setEnabled(false);
                if (stateBase) {
                    ToastUtil.toastMsg(getApplicationContext(), "请稍候重试");
                    food_yd_time_choose.setEnabled(true);
                } else {
                    if (mSaveTimeBean != null && mSaveTimeBean.state) {
                        try{
                            if ("1".equals(type)) {
                                timeShowDialog(mSaveTimeBean.farea);
                            } else if ("2".equals(type)) {
                                timeShowDialog(mSaveTimeBean.twoarea);
                            } else if ("3".equals(type)) {
                                timeShowDialog(mSaveTimeBean.threearea);
                            } else {
                                timeShowDialog(mSaveTimeBean.fourarea);
                            }
                        } catch (Exception e) {

                        }

                    } else {
                        if (ld == null) {
                            ld = new LoadingDialog(BsjFoodYdRoomActivity.this,
                                    R.layout.view_tips_loading2);
                            ld.setCanceledOnTouchOutside(false);
                        }
                        ld.show();
                        stateBase = true;
                        int flag = 0;
                        if ("1".equals(type)) {
                            flag = 1;
                        } else if ("2".equals(type)) {
                            flag = 2;
                        } else if ("3".equals(type)) {
                            flag = 3;
                        } else {
                            flag = 4;
                        }
                        getTimeArea(flag);
                    }
                    food_yd_time_choose.setEnabled(true);
                }
            }
        });

        // Period label for the summary; an unknown code keeps the default "早餐".
        String mealName = "早餐";
        if ("1".equals(type)) {
            mealName = "早餐";
        } else if ("2".equals(type)) {
            mealName = "午餐";
        } else if ("3".equals(type)) {
            mealName = "晚餐";
        } else if ("4".equals(type)) {
            mealName = "夜市";
        }
        // The minimum spend is appended only when it is set, not blank and not "0": "0" is
        // dropped, "200" adds the amount.
        String dirMsg = "房间名称:"+roomName+",约定时间: " + roomTime + " "
                + mealName;
        if (minMoney != null && !"0".equals(minMoney)
                && !"".equals(minMoney.trim())) {
            dirMsg += ",最低消费￥：" + minMoney;
        }
        mDir = dirMsg;
        dir.setText(dirMsg);

        // Checks phone, then a non-empty name, then a picked time; each failure re-enables the
        // button. When all pass, the button stays disabled until hd1 handles the reply. room_time
        // is the eight date digits followed by the period code, nine characters in all.
        food_yu_sub.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                food_yu_sub.setEnabled(false);
                String mobile = tele.getText().toString();
                if (!mobile.matches("^1[3-9][0-9]\\d{8}$")) {
                    ToastUtil.toastMsg(getApplicationContext(), "手机号码输入有误");
                    food_yu_sub.setEnabled(true);
                } else {
                    String nameStr = name.getText().toString();
                    if (nameStr == null || "".equals(nameStr)) {
                        ToastUtil.toastMsg(getApplicationContext(), "输入姓名");
                        food_yu_sub.setEnabled(true);
                    } else {
                        String timestr = food_yd_time_choose.getText().toString();
                        // Accepts 00:00 to 23:59: [0-1]\d gives hours 00 to 19 and the
                        // alternatives give 20 to 23. Any text left in the field before a time is
                        // picked fails this test.
                        if (!timestr.matches("^(20|21|22|23|[0-1]\\d):[0-5]\\d")) {
                            ToastUtil.toastMsg(getApplicationContext(), "请选择时间");
                            food_yu_sub.setEnabled(true);
                        } else {
                            if (pd1 == null) {
                                pd1 = new LoadingDialog(BsjFoodYdRoomActivity.this, R.layout.view_tips_loading2);
                                pd1.setCanceledOnTouchOutside(false);
                            }
                            pd1.show();
                            subData(RoomNo, mobile, nameStr, roomTime + type, timestr);
                        }

                    }
                }
            }
        });

        // Closes the booking dialog without submitting.
        food_yu_no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (create != null && create.isShowing()) {
                    create.dismiss();
                }
            }
        });


    }

    /**
     * Handle of the latest name lookup, cancelled by onTextChanged before a new one starts.
     */
    private HttpHandler<String> httpHandler;
    /**
     * Name lookup replies from getUser: "0002" puts the first root entry's text in the name field,
     * other states and 500 clear it, and 400 only shows a toast.
     */
    private Handler hd2 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;
            switch (code) {
                case 200:
                    DDIDInfo list = (DDIDInfo) msg.obj;
                    String state = list.getSTATE();
                    if ("0002".equals(state)) {
                        ArrayList<SendEBInfo> root = list.getRoot();
                        if (root.size() > 1) {
                            SendEBInfo bean = root.get(0);
                            if (name != null) {
                                name.setText(bean.getTEXT());
                            }
                        } else {
                            SendEBInfo bean = root.get(0);
                            if (name != null) {
                                name.setText(bean.getTEXT());
                            }
                        }
                    } else {
                        if (name != null) {
                            name.setText("");
                        }
                    }
                    break;
                case 400:
                    Toast.makeText(getApplicationContext(), "网络异常",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    if (name != null) {
                        name.setText("");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The TextWatcher methods other than onTextChanged are left empty.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    /**
     * 电话输入的监听，防重复
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start,
                              int before, int count) {
        // 手机输入改变--查询姓名
        String newText = charSequence.toString();

        // A lookup starts only when the text is exactly 11 characters and matches the phone
        // pattern; any lookup still running is cancelled first, so the name field gets the latest
        // number's reply. Eleven characters that fail the pattern only raise a toast.
        if (newText.length() == 11) {
            String splitMb = "^1[3-9][0-9]\\d{8}$";
            boolean matched = newText.matches(splitMb);
            if (matched) {
                if (httpHandler != null && httpHandler.getState() != State.FAILURE
                        && httpHandler.getState() != State.SUCCESS && httpHandler.getState() != State.CANCELLED) {
                    httpHandler.cancel();
                }
                getUser(newText);
            } else {
                ToastUtil.toastMsg(getApplicationContext(), "手机格式有误");
            }
        }
    }

    /**
     * 获取预注册人姓名
     *
     * @param values 手机或者姓名字符串
     */
    private void getUser(String values) {
        // Queries the name registered for the typed phone, sending the user id from Utils.getdym
        // and the phone in the query string; the separate HttpUtils is created once with no cache
        // and GBK text.
        String ddid = Utils.getdym(this
                .getApplicationContext());
        if (httpUtil == null) {
            httpUtil = new HttpUtils();
            httpUtil.configHttpCacheSize(0);
            httpUtil.configResponseTextCharset("GBK");
        }
        httpHandler = NetUtils.getHttp(
                httpUtil,
                "http://www.booking.example/mobile/new/dybadmin_mobile.jsp?action=e_duoduoId&duoduoId="
                        + ddid + "&inputValue=" + values, hd2,
                DDIDInfo.class);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Order replies from subData. pd1 is dismissed and the submit button re-enabled before the
     * switch, so every outcome lets the user try again.
     */
    private Handler hd1 = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int code = msg.what;
            if (pd1 != null && pd1.isShowing()) {
                pd1.dismiss();
            }
            if (food_yu_sub != null) {
                food_yu_sub.setEnabled(true);
            }
            switch (code) {
                case 200:
                    CheckGoodSubmitInfo list = (CheckGoodSubmitInfo) msg.obj;
                    String state = list.STATE;
                    // On "0002" the booking dialog closes, MyApplication.orderChange is raised,
                    // and a result dialog shows mDir; its OK button finishes the activity.
                    if ("0002".equals(state)) {
                        if (create != null) {
                            create.dismiss();
                        }
                        MyApplication.orderChange = true;
                        isRefrush = true;
                        AlertCommDialog dialog = new AlertCommDialog(
                                BsjFoodYdRoomActivity.this);
                        dialog.setTitle("约定成功");
                        dialog.setCanVisibale();
                        dialog.setContent(mDir);
                        dialog.setEventOk(new AlertCommDialog.OnclickOk() {
                            @Override
                            public void event() {
                                finish();
                            }
                        });
                        dialog.show();

                    } else {
                        Toast.makeText(getApplicationContext(), "预定失败 !",
                                Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 400:
                    Toast.makeText(getApplicationContext(), "网络异常",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getApplicationContext(), "数据异常，重试",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isRefrush = false;

    /**
     * Posts the order with the reply going to hd1. The shop id, shop user id and order code are
     * sent only when bean is set. dd_time is checked again; "" + timestr turns a null into "null",
     * which fails the pattern, so the field is then left out.
     */
    private void subData(String RoomNo, String mobile, String cusName,
                         String roomTime, String timestr) {
        String ddid = Utils.getdym(this
                .getApplicationContext());

        RequestParams params = new RequestParams("GBK");
        if (bean != null) {
            params.addBodyParameter("shop_duoduoId",
                    bean.SELLER_DUODUOID);
            params.addBodyParameter("shopId", bean.SELLER_ID);
            params.addBodyParameter("YZM", bean.ORDER_PWD);
        }
        params.addBodyParameter("duoduoId", ddid);
        params.addBodyParameter("RoomNo", RoomNo);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("cus_name", cusName);
        params.addBodyParameter("room_time", roomTime);

        if (("" + timestr).matches("^(20|21|22|23|[0-1]\\d):[0-5]\\d")) {
            params.addBodyParameter("dd_time", timestr);
        }
        NetUtils.postHttp(
                null,
                "http://www.booking.example/mobile/new/foodorder_mobile.jsp?action=YYDD",
                params, hd1, CheckGoodSubmitInfo.class);
    }

    /**
     * Runs delayed retries; onDestroy clears its queue.
     */
    private Handler handlerMsg = new Handler();

    private void getMobile() {
        String shopddid = "";
        if (bean != null) {
            shopddid = bean.SELLER_DUODUOID;
        }
        OkGo.get("http://www.booking.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=my&duoduoId="
                + shopddid)
                .tag("BsjFoodYdRoomActivity_getMobile")
                        // 请求的 tag, 主要用于取消对应的请求
                .execute(new JsonCommCallback<BsjDirListInfo>() {
                    @Override
                    public void onSuccess(BsjDirListInfo bsjDirListInfo, Call call,
                                          Response response) {
                        String state = bsjDirListInfo.STATE;
                        if ("0002".equals(state)) {
                            BsjDirInfo bean = bsjDirListInfo.root.get(0);
                            MOBILE = bean.MOBILE_DL;
                        } else {
                            handlerMsg.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getMobile();
                                }
                            }, 20 * 1000);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        handlerMsg.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getMobile();
                            }
                        }, 20 * 1000);
                    }

                });
    }

    @Override
    protected void onDestroy() {
        // Cancels the tagged OkGo requests so their callbacks are dropped after the activity ends,
        // and clears the queues of handlerMsg and handler.
        super.onDestroy();
        OkGo.getInstance().cancelTag("BsjFoodYdRoomActivity_getMobile");
        OkGo.getInstance().cancelTag("BsjFoodYdRoomActivity_time");
        if (handlerMsg != null) {
            handlerMsg.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * id -1 marks the silent prefetch from onCreate; 1 to 4 come from the time chooser and only
     * decide whether a failure toast appears. Each outcome dismisses ld and clears stateBase. On
     * success MEALTIME is split by FoodSplitUtil into per-period windows; on failure mSaveTimeBean
     * keeps its previous value.
     */
    private void getTimeArea(final int id) {
        String shopddid = "";
        if (bean != null) {
            shopddid = bean.SELLER_DUODUOID;
        }
        OkGo.get("http://www.booking.example/mobile/new/foodorder_mobile.jsp?action=getMealTime")
                .params("shop_duoduoId", shopddid)
                .tag("BsjFoodYdRoomActivity_time")
                        // 请求的 tag, 主要用于取消对应的请求
                .execute(new JsonCommCallback<TimeAreaBean>() {
                    @Override
                    public void onSuccess(TimeAreaBean timeAreaBean, Call call,
                                          Response response) {
                        String state = timeAreaBean.STATE;
                        if ("0002".equals(state)) {
                            String mealtime = timeAreaBean.MEALTIME;
                            String[] strs = FoodSplitUtil.areaSplit(mealtime);
                            mSaveTimeBean = FoodSplitUtil.saveArea(strs);
                            stateBase = false;
                            if (ld != null && ld.isShowing()) {
                                ld.dismiss();
                            }
                        } else {
                            if (ld != null && ld.isShowing()) {
                                ld.dismiss();
                            }
                            stateBase = false;
                            if (-1 != id) {
                                ToastUtil.toastMsg(getApplicationContext(), "初始化失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        if (-1 != id) {
                            ToastUtil.toastMsg(getApplicationContext(), "初始化失败");
                        }
                        stateBase = false;
                    }

                });
    }

    /**
     * Opens an hour and minute picker limited to one meal window. The window needs at least a
     * start and an end entry, and any part that FoodSplitUtil cannot parse (-1) closes the method
     * without a dialog.
     */
    private void timeShowDialog(String[] times) {
        if (times == null) {
            return;
        }
        String first;
        String two;
        try {
            first = times[0];
            two = times[1];
        } catch (Exception e) {
            return;
        }
        int firstH = FoodSplitUtil.getHour(first);
        int firstM = FoodSplitUtil.getMiu(first);
        int twoH1 = FoodSplitUtil.getHour(two);
        int twoM1 = FoodSplitUtil.getMiu(two);
        if (firstH == -1 || firstM == -1 || twoH1 == -1 || twoM1 == -1) {
            return;
        }

        String[] arr = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TimePicker picker = new TimePicker(this);
        picker.setTitle("到店时间选择");
        int twoH;
        int twoM;
        // An end on the full hour moves back one minute so that hour itself cannot be picked: an
        // end of 14:00 makes 13:59 the last choice.
        if (twoM1 == 0) {
            twoH = twoH1 - 1;
            twoM = 59;
        } else {
            twoH = twoH1;
            twoM = twoM1;
        }
        // 时间段跨越零点时，小时列按显示值排列
        if (twoH < firstH) {
            // When the window crosses midnight the hour column shows labels instead of numbers.
            // For start hour 22 and end hour 2, leng is (23 - 22 + 1) + 2 + 1 = 5 and arr becomes
            // "22", "23", "00", "01", "02", so the picker value is an index from 0 to 4.
            int leng = (23 - firstH + 1) + twoH + 1;
            arr = new String[leng];
            int index = 0;
            for (int i = firstH; i <= 23; i++) {
                String temp;
                if (i < 10) {
                    temp = "0" + i;
                } else {
                    temp = "" + i;
                }
                arr[index] = temp;
                index++;
            }
            for (int i = 0; i <= twoH; i++) {
                String temp;

                if (i < 10) {
                    temp = "0" + i;
                } else {
                    temp = "" + i;
                }
                arr[index] = temp;
                index++;
            }
            picker.setHourDisplayedValues(arr);
            picker.setHourMaxValue(arr.length - 1);
            picker.setHourMinValue(0);
            picker.setHourValue(0);

            picker.setMinuteMaxValue(59);
            picker.setMinuteMinValue(firstM);
            picker.setMinuteValue(firstM);
            picker.setmMinute(firstM);


        } else {
            // A window within one day uses real hours from firstH to twoH, and the minutes start
            // at firstM for the first hour.
            picker.setHourMaxValue(twoH);
            picker.setHourMinValue(firstH);
            picker.setHourValue(firstH);
            picker.setMinuteMaxValue(59);
            picker.setMinuteMinValue(firstM);
            picker.setMinuteValue(firstM);
            picker.setmMinute(firstM);
        }
        builder.setView(picker);
        AlertDialog dialog = builder.create();
        picker.setNoButton(new NoButton() {
            @Override
            public void event() {
                dialog.dismiss();
            }
        });
        // finalArr is non-null only for a window that crosses midnight; the OK handler uses it to
        // turn the picked index back into an hour label.
        final String[] finalArr = arr;
        picker.setOkButton(new OkButton() {
            @Override
            public void event() {
                dialog.dismiss();
                int h = picker.getmHour();

                int m = picker.getmMinute();
                String htemp = "" + h;
                // With labels, h is an index, so h 3 in the example above gives "01"; without
                // them, h is the hour itself, zero-padded below 10. The picked time lands in the
                // dialog's time field, where the submit check reads it.
                if (finalArr != null && finalArr.length > 0) {
                    try{
                        htemp = finalArr[h];
                    } catch (Exception e) {

                        return;
                    }

                } else if (h < 10) {
                    htemp = "0" + h;
                }
                String mtemp = "" + m;
                if (m < 10) {
                    mtemp = "0" + m;
                }
                mTimeChoose = htemp + ":" + mtemp;
                if (food_yd_time_choose != null) {
                    food_yd_time_choose.setText(mTimeChoose);
                }
            }
        });
        final int finalTwoM = twoM;
        final int finalTwoH = twoH;
        // When the hour changes, the minute range is narrowed at the window's edges: the first
        // hour starts at firstM, the last ends at twoM, and hours in between allow 0 to 59.
        // Out-of-range minutes jump to the new bound or to 0. With labels the edges are indices 0
        // and length - 1; otherwise the real hours.
        picker.setUpData(new UpData() {

            @Override
            public void event(int oldVal, int newVal) {
                if (finalArr != null) {
                    if (newVal == 0) {
                        picker.setMinuteMinValue(firstM);
                        picker.setMinuteMaxValue(59);
                        int minute = picker.getmMinute();
                        if (minute < firstM) {
                            picker.setMinuteValue(firstM);
                            picker.setmMinute(firstM);
                        }
                    } else if (newVal == finalArr.length - 1) {
                        picker.setMinuteMinValue(0);
                        picker.setMinuteMaxValue(finalTwoM);
                        int minute = picker.getmMinute();
                        if (minute > finalTwoM) {
                            picker.setMinuteValue(0);
                            picker.setmMinute(0);
                        }
                    } else {
                        picker.setMinuteMinValue(0);
                        picker.setMinuteMaxValue(59);
                    }
                } else {
                    if (newVal == firstH) {
                        picker.setMinuteMinValue(firstM);
                        picker.setMinuteMaxValue(59);
                        int minute = picker.getmMinute();
                        if (minute < firstM) {
                            picker.setMinuteValue(firstM);
                            picker.setmMinute(firstM);
                        }
                    } else if (newVal == finalTwoH) {
                        picker.setMinuteMinValue(0);
                        picker.setMinuteMaxValue(finalTwoM);
                        int minute = picker.getmMinute();
                        if (minute > finalTwoM) {
                            picker.setMinuteValue(0);
                            picker.setmMinute(0);
                        }
                    } else {
                        picker.setMinuteMinValue(0);
                        picker.setMinuteMaxValue(59);
                    }
                }


            }
        });
        // The picker dialog is created before its buttons are wired, and each button dismisses it.
        dialog.show();
    }

}
