/*
 * A fragment that lists bookable rooms or tables for one capacity, lets the user tick one, and
 * books it through a form dialog. The list loads in pages through NetUtils.postHttp, with results
 * delivered to handler; the scroll listener asks for the next page, and pull-to-refresh or a
 * return after a successful booking reloads from page 1. The add button checks login and
 * permission in the "loginInfo" preferences and then opens popDialog. In that form, the phone
 * field's TextWatcher looks up a name (getUser to hd2), the time field opens timeShowDialog
 * limited by meal ranges that getTimeArea caches in Dingfang_Activity.mSaveTimeBean, and submit
 * posts through subData to hd1. connState, stateBase and info are shared flags and selection read
 * across these callbacks.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CheckGoodSubmitInfo;
import com.dd369.doying.domain.DDIDInfo;
import com.dd369.doying.domain.DingFGInfo;
import com.dd369.doying.domain.FoodRoomYDBean;
import com.dd369.doying.domain.FoodRoomYDList;
import com.dd369.doying.domain.SendEBInfo;
import com.dd369.doying.domain.TimeAreaBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.TimePicker;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.FoodSplitUtil;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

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

/**
 * Acts as the list's scroll listener for paging, and as the TextWatcher attached to the phone
 * field of the booking form.
 */
public class FoodRoom extends Fragment implements AbsListView.OnScrollListener, TextWatcher {

    /**
     * Key for the int argument written by newInstance and read back in onCreate.
     */
    public static final String BUNDLE_FLAG = "title";

    @ViewInject(R.id.food_table_ptrClassicFrameLayout)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.food_table_list)
    private ListView food_table_list;
    @ViewInject(R.id.addtocart)
    private Button addtocart;
    @ViewInject(R.id.tv_shop_moblie) private TextView tv_shop_moblie;
    protected MyAdapter adapter;
    protected View foot;
    private TextView proText;
    private AVLoadingIndicatorView proView;
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;
    private View mFragmentView;
    private boolean isVisibale = false;
    private String shopId = "268268";
    private String state = "1";
    /**
     * 1-based page number of the next list request; it is incremented only after a page returns
     * with state "0002".
     */
    private int curPage = 1;
    /**
     * Page size sent as perPage; with 50, a first page leaves curNum at 50.
     */
    private int pageNum = 50;
    /**
     * Total row count reported by the server; the scroll listener keeps loading while curNum is
     * below it.
     */
    private int totalNum = 0;
    private int curNum = 0;
    /**
     * True while a list request is outstanding, so the scroll listener will not start a second
     * one; handler clears it whatever the response code.
     */
    private boolean connState = false;
    /**
     * Stays 411 when no arguments are given; onCreate maps only 1 to 4 onto roomCapacity.
     */
    private int mTitle = 411;
    /**
     * Capacity filter sent with each list request.
     */
    private String roomCapacity = "1";
    private String book_date = null;
    private Integer book_type = null;
    private boolean isResume = false;
    private HttpUtils httpUitls;
    /**
     * Handle of the latest list request, kept so setRefreshFun can cancel it while it is still
     * running.
     */
    private HttpHandler<String> htpH;
    private String cid = "";
    /**
     * Row currently ticked in the list, or null when none is; the add button refuses to open the
     * form while it is null.
     */
    private FoodRoomYDBean info;
    private DingFGInfo dInfo;
    private HttpUtils httpUtil;
    /**
     * Handle of the latest name lookup, cancelled by onTextChanged before a new one starts.
     */
    private HttpHandler<String> httpHandler;
    /**
     * Booking form dialog; closed by its cancel button or by hd1 after a successful booking.
     */
    AlertDialog create;
    ClearEditText tele;
    ClearEditText name;
    /**
     * Runs the excuseMb polling loop; its callbacks are removed in onPause and onDestroy, and
     * onResume starts the loop again.
     */
    private Handler handlerMb = new Handler();

    TextView dir;

    /**
     * Set by hd1 after a successful booking so that the next onResume reloads the list.
     */
    private boolean isRefrush = false;
    private ArrayList<FoodRoomYDBean> selectdata = new ArrayList<>();


    /**
     * Stores title under BUNDLE_FLAG so onCreate can derive the capacity filter.
     */
    public static FoodRoom newInstance(int title) {
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_FLAG, title);
        FoodRoom fragment = new FoodRoom();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTitle = arguments.getInt(BUNDLE_FLAG);
            // Only titles 1 to 4 change the filter, e.g. title 3 gives "3"; title 5, or the
            // default 411, keeps "1".
            if(mTitle==1){
                roomCapacity="1";
            }else if(mTitle==2){
                roomCapacity="2";
            }else if(mTitle==3){
                roomCapacity="3";
            }else if(mTitle==4){
                roomCapacity="4";
            }
        }
        // Meal-time ranges are fetched in the background only if they have not yet been loaded
        // successfully. stateBase makes the time field answer "请稍候重试" until the fetch ends, and id
        // -1 means no picker opens when it arrives.
        if(Dingfang_Activity.mSaveTimeBean==null||!Dingfang_Activity.mSaveTimeBean.state){
            stateBase=true;
            getTimeArea(-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.food_room_activity, container, false);
        // Fills every @ViewInject field from the inflated view, so this must run before any of
        // those fields is touched.
        ViewUtils.inject(this, view);
        // Kept in the sp field because getResult reads the customer id from it later.
        sp = getActivity().getSharedPreferences("loginInfo", getActivity().MODE_PRIVATE);
        cid = sp.getString("CUSTOMER_ID", "");
        // The footer is added as non-selectable and hidden before setAdapter, since older Android
        // versions require footers to be added before the adapter is set.
        foot = setFootView();
        if (foot != null) {
            foot.setVisibility(View.GONE);
            food_table_list.addFooterView(foot, null, false);
        }
        // setAdaper builds a MyAdapter over an empty list, so this cast holds.
        adapter = (MyAdapter) setAdaper();
        if (adapter != null) {
            food_table_list.setAdapter(adapter);
        }
        // Item clicks do nothing; a row is selected only through its checkbox.
        food_table_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        addtocart.setOnClickListener(addListener);
        food_table_list.setOnScrollListener(this);
        // Pull-to-refresh tuning: setPullToRefresh(false) starts the refresh on release instead of
        // while pulling, and the header stays visible until closePtrClassicFrameLayout is called.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        // A refresh starts only when the list is scrolled to its top, which
        // checkContentCanBePulledDown decides, and runs setRefreshFun.
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshFun();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // Initial load of page 1.
        getData();

        return view;
    }

    /**
     * Disables the button for the duration of the checks to stop double taps; every branch
     * re-enables it. A missing CUSTOMER_ID or STATE opens login with request code 51, and a
     * DUODUO_ID that is empty or "0" means no booking permission.
     */
    View.OnClickListener addListener = new View.OnClickListener() {
        public void onClick(View v) {
            addtocart.setEnabled(false);
            if (!Utils.ischeckConnection(getActivity())) {
                Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
                addtocart.setEnabled(true);
                return;
            }
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",
                    getActivity().MODE_PRIVATE);
            String cid = sp.getString("CUSTOMER_ID", "");
            String state = sp.getString("STATE", "");
            String ddid = sp.getString("DUODUO_ID", "");
            String mobile = sp.getString("MOBILE", "");
            String name = sp.getString("CUS_NAME", "");
            if (cid == null || "".equals(cid) || state == null || "".equals(state)) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 51);
                addtocart.setEnabled(true);
            } else {
                if (ddid == null || "".equals(ddid.trim()) || "0".equals(ddid.trim())) {
                    ToastUtil.toastMsg(getActivity(), "没有预定权限");
                    addtocart.setEnabled(true);
                } else {

                    if (info == null) {
                        ToastUtil.toastMsg(getActivity(), "请选择房间或者桌子");
                        addtocart.setEnabled(true);
                    } else {


                        // Passes the shared date as the booking time and TIMECHOOSE as the meal
                        // type, which picks both the meal label and the time range inside the
                        // form.
                        popDialog(info.ROOM_CODE, mobile, name,
                                Dingfang_Activity.dateymd, Dingfang_Activity.TIMECHOOSE,
                                info.ROOM_NAME, info.MINI_CONSUME);
                        addtocart.setEnabled(true);
                    }
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Consumes the flag set by hd1, so the list reloads once after returning from a booking.
        if(isRefrush){
            isRefrush=false;
            setRefreshFun();
        }
        // Restarts polling for the shop phone, which onPause stopped.
        excuseMb();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the one-second phone polling while the fragment is not visible.
        if (handlerMb != null) {
            handlerMb.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        // Drops every queued message and callback on all four handlers, so no late network result
        // or poll runs against the destroyed fragment.
        super.onDestroy();
        if (handlerMb != null) {
            handlerMb.removeCallbacksAndMessages(null);
        }
        if(hd2!=null){
            hd2.removeCallbacksAndMessages(null);
        }
        if(hd1!=null){
            hd1.removeCallbacksAndMessages(null);
        }
        if(handler!=null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public View setTitleView() {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.food_bsj_title, null);
        return view;
    }

    /**
     * The footer holds a spinner (proView) and an end-of-list text (proText); stateOne and the
     * scroll listener switch between them.
     */
    public View setFootView() {
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.listview_footer, null);
        proView = (AVLoadingIndicatorView) v
                .findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) v.findViewById(R.id.listview_footer_text);
        return v;
    }

    /**
     * Ends the refresh header animation; it is called on each list response and when a refresh is
     * refused offline.
     */
    public void closePtrClassicFrameLayout() {
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }

    public BaseAdapter<FoodRoomYDBean> setAdaper() {
        return (BaseAdapter<FoodRoomYDBean>) new MyAdapter(
                new ArrayList<FoodRoomYDBean>());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        String newText = charSequence.toString();
        if (newText.length() == 11) {
            String splitMb = "^1[3-9][0-9]\\d{8}$";
            boolean b = newText.matches(splitMb);
            if (b) {
                // A lookup that has not yet finished, failed or been cancelled is cancelled, so
                // only the newest number's answer reaches hd2.
                if (httpHandler != null
                        && httpHandler.getState() != HttpHandler.State.FAILURE
                        && httpHandler.getState() != HttpHandler.State.SUCCESS
                        && httpHandler.getState() != HttpHandler.State.CANCELLED) {
                    httpHandler.cancel();
                }
                getUser(newText);
            } else {
                ToastUtil.toastMsg(getActivity(), "手机格式有误");
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Single-choice adapter: pos is the index of the ticked row, or -1 when no row is ticked.
     */
    class MyAdapter extends BaseAdapter<FoodRoomYDBean> {
        private int pos = -1;

        public MyAdapter(List<FoodRoomYDBean> data) {
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final FoodRoomYDBean dingfangInfo = data.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.fangjian_listview_detail, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.roomname = (TextView) convertView.findViewById(R.id.roomname);
                holder.popnum = (TextView) convertView.findViewById(R.id.popnum);
                holder.payless = (TextView) convertView.findViewById(R.id.payless);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            String roomname = dingfangInfo.ROOM_NAME;
            String miniconsume = dingfangInfo.MINI_CONSUME;
            String isWindow = dingfangInfo.IS_WINDOW;
            String isToilet = dingfangInfo.IS_TOILET;
            String room_cap = dingfangInfo.ROOM_CAPACITY;
            String remark = dingfangInfo.REMARK;
            holder.roomname.setText(roomname);
            // Strips the "人" suffix, e.g. "10人" shows as "10".
            holder.popnum.setText(room_cap.replace("人", ""));
            holder.payless.setText("￥" + miniconsume);
            if (remark != null) {
                holder.remark.setText(remark);
            }


            // The listener is replaced before setChecked below, so a programmatic change on a
            // recycled view reaches this row's listener. Suppose a view that showed ticked row 2
            // is reused for row 7: if row 2's old listener were still attached, setChecked(false)
            // would see pos == 2 and clear the selection.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Ticking records the row and redraws the list, and the redraw unticks the
                    // previously ticked row through the pos check in getView.
                    if (b) {
                        pos = position;
                        info = dingfangInfo;
                        adapter.notifyDataSetChanged();
                    } else if (pos == position) {
                        pos = -1;
                        info = null;
                    }
                }
            });

            // Reapplies the selection on every bind and refreshes info to this row's data.
            if (pos == position) {
                holder.checkBox.setChecked(true);
                info = dingfangInfo;
            } else {
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }

         /**
          * Clears the selection; setRefreshFun calls it because positions refer to rows that are
          * about to be discarded.
          */
         public  void initPos(){
             pos=-1;
             info=null;
         }
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView roomname;
        TextView popnum;
        TextView payless;
        TextView remark;
    }

    /**
     * Marks a list request as in flight and then requests the current curPage.
     */
    public void getData() {
        initFlag();
        httpRequst();
    }


    private void initFlag() {
        connState = true;
    }

    private void httpRequst() {
        // Created once with GBK response decoding and an HTTP cache size of 0, then reused for
        // every page.
        if (httpUitls == null) {
            httpUitls = new HttpUtils();
            httpUitls.configResponseTextCharset("GBK");
            httpUitls.configHttpCacheSize(0);
        }
        // bookdate is the shared date, two spaces, then the current time; at 14:05:09 it becomes
        // date + "  14:05:09".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String timeNow = sdf.format(curDate);


        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("roomCapacity", roomCapacity);
        params.addQueryStringParameter("duoduoId", Dingfang_Activity.DUID);
        params.addQueryStringParameter("bookdate", Dingfang_Activity.date+"  "+timeNow);
        params.addQueryStringParameter("busihours", Dingfang_Activity.TIMECHOOSE);
        params.addQueryStringParameter("roomType",Dingfang_Activity.FZCHOOSE);
        params.addQueryStringParameter("page", curPage + "");
        params.addQueryStringParameter("perPage", pageNum + "");
        // The response is parsed as FoodRoomYDList and delivered to handler; the handle is kept in
        // htpH for cancellation.
        htpH = NetUtils.postHttp(httpUitls, "http://www.shop.example/mobile/dyb_mobile.jsp?action=mydyb&single=roomList", params, handler, FoodRoomYDList.class);

    }

    /**
     * Receives list responses: 200 carries the parsed object, 400 means a network failure and 500
     * a data failure. For any code it closes the refresh header, hides the footer and clears
     * connState.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.what;
            closePtrClassicFrameLayout();
            if (foot != null) {
                foot.setVisibility(View.GONE);
            }
            switch (code) {
                case 200:
                    FoodRoomYDList list = (FoodRoomYDList) msg.obj;
                    String state = list.STATE;
                    if ("0002".equals(state)) {
                        // Page 1 replaces the old rows, while later pages append to them.
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        totalNum = list.TOTALNUM;
                        adapter.data.addAll(list.root);
                        adapter.notifyDataSetChanged();
                        // Counts requested capacity rather than received rows. With 50 per page,
                        // after page 2 curNum is 100 even if only 70 rows exist, and 100 >= 70
                        // stops further paging.
                        curNum = pageNum * curPage;
                        curPage++;
                    } else {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        Toast.makeText(getActivity(), "没有数据列表", Toast.LENGTH_SHORT).show();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "数据异常，重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            connState = false;
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
        if (i == SCROLL_STATE_IDLE) {
            if ((absListView.getLastVisiblePosition() == (absListView
                    .getCount() - 1)) && curNum < totalNum) {
                if (!connState) {
                    if (foot != null) {
                        foot.setVisibility(View.VISIBLE);
                    }
                    connState = true;
                    httpRequst();
                }
            } else if ((absListView.getLastVisiblePosition() == (absListView
                    .getCount() - 1)) && curNum >= totalNum && curNum > 0) {
                if (foot != null) {
                    foot.setVisibility(View.VISIBLE);
                    proView.setVisibility(View.GONE);
                    proText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }

    public void setRefreshFun() {
        // Offline, it only shows a toast and closes the refresh header, leaving the current list
        // untouched.
        if (Utils.ischeckConnection(getActivity())) {
            // An unfinished page request is cancelled so its rows cannot be appended to the fresh
            // list.
            if (htpH != null
                    && htpH.getState() != HttpHandler.State.FAILURE
                    && htpH.getState() != HttpHandler.State.SUCCESS
                    && htpH.getState() != HttpHandler.State.CANCELLED) {
                htpH.cancel();
            }
            // Set before the reset so the scroll listener cannot start a page request while page 1
            // is loading.
            connState = true;
            pageInit();
            stateOne();
            adapter.data.clear();
            adapter.initPos();
            adapter.notifyDataSetChanged();
            httpRequst();
        } else {
            ToastUtil.toastMsg(getActivity(), "网络异常");
            closePtrClassicFrameLayout();
        }
    }

    /**
     * Resets paging so the next request is page 1 and the scroll listener sees nothing left to
     * load until the response arrives.
     */
    private void pageInit() {
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    /**
     * Hides the footer and restores spinner mode, undoing the end-of-list text shown by the scroll
     * listener.
     */
    private void stateOne() {
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives booking results from subData and getResult. It dismisses the loading dialog and
     * re-enables submit before anything else, so the form can be retried after any outcome.
     */
    private Handler hd1 = new Handler() {
        public void handleMessage(Message msg) {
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
                    // On success it closes the form, opens the bookings screen for the shop and
                    // date, and sets isRefrush so the list reloads on return; on any other state
                    // the form stays open.
                    if ("0002".equals(state)) {
                        if (create != null) {
                            create.dismiss();
                        }
                        Toast.makeText(getActivity(), "预定成功 !", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(FoodRoom.this.getActivity(), MyBookFoodActivity.class);
                        intent.putExtra("duoduoId", Dingfang_Activity.DUID);
                        intent.putExtra("time", Dingfang_Activity.dateymd);
                        FoodRoom.this.startActivity(intent);
                        isRefrush = true;
                    } else {
                        Toast.makeText(getActivity(), "房间刚被预定!请重新预定 !", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 400:
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    Toast.makeText(getActivity(), "数据异常，重试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Posts a booking by room ID with the customer id re-read from sp, which onCreateView must
     * already have set; the result goes to hd1.
     */
    private void getResult(FoodRoomYDBean dInfo) {
        cid = sp.getString("CUSTOMER_ID", "");
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("duoduoId", Dingfang_Activity.DUID);
        params.addBodyParameter("roomId", dInfo.ID);
        params.addBodyParameter("bookdate", Dingfang_Activity.date);
        params.addBodyParameter("busihours", Dingfang_Activity.TIMECHOOSE);
        params.addBodyParameter("customerId", cid);
        NetUtils.postHttp(null, "http://www.shop.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=createRoom", params, hd1,
                CheckGoodSubmitInfo.class);

    }

    private LoadingDialog pd1;
    TextView food_yd_time_choose;
    Button food_yu_no,food_yu_sub;

    private SharedPreferences sp;

    /**
     * Builds and shows the booking form. RoomNo is the room code, and type is the meal period "1"
     * to "4" that picks both the label and the allowed time range.
     */
    private void popDialog(final String RoomNo, String mobile, String cusName, String roomTime, final String type, String roomName, String minMoney) {

        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.dialog_bsj_food_yd_new, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        create = builder.create();
        create.setView(view);
        create.show();

        tele = (ClearEditText) view
                .findViewById(R.id.food_yd_phone);
        name = (ClearEditText) view
                .findViewById(R.id.food_yd_name);
        dir = (TextView) view
                .findViewById(R.id.food_yd_dir);
         food_yu_sub = (Button) view
                .findViewById(R.id.food_yu_sub);
        food_yu_no = (Button) view
                .findViewById(R.id.food_yu_no);
        food_yd_time_choose = (TextView) view.findViewById(R.id.food_yd_time_choose);
        tele.addTextChangedListener(this);

        // The stored mobile is prefilled only when it passes the 11-digit phone pattern.
        if (mobile != null
                && mobile.matches("^1[3-9][0-9]\\d{8}$")) {
            tele.setText(mobile);
        }
        if (cusName != null) {
            name.setText(cusName);
        }

        // While a meal-time fetch is running (stateBase), it asks the user to retry. If the ranges
        // are cached, type "1", "2" or "3" opens the first, second or third range, and anything
        // else opens the fourth. Otherwise it shows ld, marks a fetch as running, and getTimeArea
        // opens the matching picker once the data arrives.
        food_yd_time_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                food_yd_time_choose.setEnabled(false);
                if (stateBase) {
                    ToastUtil.toastMsg(getActivity(), "请稍候重试");
                    food_yd_time_choose.setEnabled(true);
                } else {
                    if (Dingfang_Activity.mSaveTimeBean != null && Dingfang_Activity.mSaveTimeBean.state) {
                        try {
                            if ("1".equals(type)) {
                                timeShowDialog(Dingfang_Activity.mSaveTimeBean.farea);
                            } else if ("2".equals(type)) {
                                timeShowDialog(Dingfang_Activity.mSaveTimeBean.twoarea);
                            } else if ("3".equals(type)) {
                                timeShowDialog(Dingfang_Activity.mSaveTimeBean.threearea);
                            } else {
                                timeShowDialog(Dingfang_Activity.mSaveTimeBean.fourarea);
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        if (ld == null) {
                            ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                            ld.setCanceledOnTouchOutside(false);
                        }
                        ld.show();
                        stateBase=true;
                        int flag;
                        if ("1".equals(type)) {
                            flag=1;
                        } else if ("2".equals(type)) {
                            flag=2;
                        } else if ("3".equals(type)) {
                            flag=3;
                        } else {
                            flag=4;
                        }
                        getTimeArea(flag);
                    }
                    food_yd_time_choose.setEnabled(true);
                }
            }
        });


        String mealName="早餐";
        if ("1".equals(type)) {
            mealName="早餐";
        } else if ("2".equals(type)) {
            mealName="午餐";
        } else if ("3".equals(type)) {
            mealName="晚餐";
        } else if ("4".equals(type)) {
            mealName="夜市";
        }
        // E.g. room "A1", type "3" and minMoney "200" give "房间名称:A1,预定时间: <date> 晚餐,最低消费￥：200";
        // the minimum spend is left out when it is null, "0" or blank.
        String dirMsg="房间名称:"+roomName+",预定时间: "+roomTime+" "+mealName;
        if (minMoney !=null
                && !"0".equals(minMoney)&&!"".equals(minMoney.trim())){
            dirMsg=dirMsg+",最低消费￥："+minMoney;
        }
        dir.setText(dirMsg);

        // Checks run in order: phone pattern, non-empty name, then a time of two-digit hour 00 to
        // 23 and minute 00 to 59. "21:30" passes, while "9:30" or the initial label fails. On
        // success the button stays disabled until hd1 answers.
        food_yu_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                food_yu_sub.setEnabled(false);
                String mobile = tele.getText().toString();
                if (!mobile.matches("^1[3-9][0-9]\\d{8}$")) {
                    ToastUtil.toastMsg(getActivity(), "手机号码输入有误");
                    food_yu_sub.setEnabled(true);
                } else {

                    String nameStr = name.getText().toString();
                    if (nameStr != null && !"".equals(nameStr)) {
                        String timestr = food_yd_time_choose.getText().toString();
                        if (!timestr.matches("^(20|21|22|23|[0-1]\\d):[0-5]\\d")) {
                            ToastUtil.toastMsg(getActivity(), "请选择时间");
                            food_yu_sub.setEnabled(true);
                        } else {
                            if (pd1 == null) {
                                pd1 = new LoadingDialog(getActivity(),
                                        R.layout.view_tips_loading2);
                                pd1.setCanceledOnTouchOutside(false);
                            }
                            pd1.show();
                            // room_time joins date and meal type directly, e.g. date + "2".
                            subData(RoomNo, mobile, nameStr, roomTime + type, timestr);
                        }

                    } else {
                        ToastUtil.toastMsg(getActivity(), "输入姓名");
                        food_yu_sub.setEnabled(true);
                    }

                }
            }
        });
        // Cancel closes only the form; nothing has been sent.
        food_yu_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (create != null && create.isShowing()) {
                    create.dismiss();
                }
            }
        });
    }


    /**
     * Fills the name field from a phone lookup: with state "0002" it takes TEXT of the first root
     * entry, and another state or a data failure clears the field. The name != null checks cover a
     * lookup finishing when no form has been opened.
     */
    private Handler hd2 = new Handler() {
        public void handleMessage(Message msg) {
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
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500:
                    if (name != null) {
                        name.setText("");
                    }
                    break;
            }
        }
    };

    private void getUser(String values) {
        // Sends the user's id from Utils.getdym with the typed phone in the query string; the
        // handle is kept so onTextChanged can cancel it.
        String ddid = Utils.getdym(getActivity());
        if (httpUtil == null) {
            httpUtil = new HttpUtils();
            httpUtil.configHttpCacheSize(0);
            httpUtil.configResponseTextCharset("GBK");
        }
        httpHandler = NetUtils
                .getHttp(httpUtil,
                        "http://www.shop.example/mobile/new/dybadmin_mobile.jsp?action=e_duoduoId&duoduoId="
                                + ddid + "&inputValue=" + values, hd2,
                        DDIDInfo.class);
    }

    /**
     * Posts the booking form's values; hd1 handles the reply.
     */
    private void subData(String RoomNo, String mobile, String cusName, String roomTime, String timestr) {


        String ddid = Utils.getdym(getActivity());
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("shop_duoduoId", Dingfang_Activity.DUID);
        params.addBodyParameter("duoduoId", ddid);
        params.addBodyParameter("RoomNo", RoomNo);
        params.addBodyParameter("mobile", mobile);
        params.addBodyParameter("cus_name", cusName);
        params.addBodyParameter("room_time", roomTime);
        // ("" + timestr) turns null into "null", which fails the pattern, so dd_time is sent only
        // for a valid HH:mm.
        if (("" + timestr).matches("^(20|21|22|23|[0-1]\\d):[0-5]\\d")) {
            params.addBodyParameter("dd_time", timestr);
        }

        NetUtils.postHttp(null, "http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=AddBookRoom", params, hd1,
                CheckGoodSubmitInfo.class);
    }


    /**
     * Last time picked in the picker, formatted "HH:mm".
     */
    private String mTimeChoose = "";

    /**
     * Fetches meal-time ranges for the shop. On "0002", FoodSplitUtil splits MEALTIME and the
     * result is stored in the static Dingfang_Activity.mSaveTimeBean. Every outcome clears
     * stateBase and dismisses ld. With id -1 the fetch is silent; with ids 1 to 3 the matching
     * range opens, and any other id opens the fourth.
     */
    private void getTimeArea(final int id) {
        OkGo.get("http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=getMealTime")
                .params("shop_duoduoId", Dingfang_Activity.DUID)
                .tag("BsjFoodYdRoomActivity_time")
                .execute(new JsonCommCallback<TimeAreaBean>() {
                    @Override
                    public void onSuccess(TimeAreaBean timeAreaBean, Call call, Response response) {
                        String state = timeAreaBean.STATE;
                        if ("0002".equals(state)) {
                            String mealtime = timeAreaBean.MEALTIME;
                            String[] strs = FoodSplitUtil.areaSplit(mealtime);
                            Dingfang_Activity.mSaveTimeBean = FoodSplitUtil.saveArea(strs);
                            stateBase=false;
                            if (ld != null && ld.isShowing()) {
                                ld.dismiss();
                            }
                            if(-1!=id){
                                if (Dingfang_Activity.mSaveTimeBean != null && Dingfang_Activity.mSaveTimeBean.state) {
                                    try {
                                        if (id == 1) {
                                            timeShowDialog(Dingfang_Activity.mSaveTimeBean.farea);
                                        } else if (id == 2) {
                                            timeShowDialog(Dingfang_Activity.mSaveTimeBean.twoarea);
                                        } else if (id == 3) {
                                            timeShowDialog(Dingfang_Activity.mSaveTimeBean.threearea);
                                        } else {
                                            timeShowDialog(Dingfang_Activity.mSaveTimeBean.fourarea);
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    ToastUtil.toastMsg(getActivity(),"初始化失败");
                                }
                            }
                        } else {
                            if (ld != null && ld.isShowing()) {
                                ld.dismiss();
                            }
                            stateBase=false;
                            if(-1!=id){
                                ToastUtil.toastMsg(getActivity(),"初始化失败");
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        if(-1!=id){
                            ToastUtil.toastMsg(getActivity(),"初始化失败");
                        }
                        stateBase=false;
                    }
                });

    }

    /**
     * Loading dialog shown while the time field waits for meal ranges; it is created lazily and
     * reused.
     */
    private LoadingDialog ld;

    /**
     * True from the start of a meal-time fetch until its callback runs.
     */
    private boolean stateBase = false;

    /**
     * times[0] is the start and times[1] the end of a range; a missing entry, or a part
     * FoodSplitUtil cannot parse (returned as -1), makes it return without showing anything.
     */
    private void timeShowDialog(final String[] times) {
        if (times == null) {
            return;
        }
        final String first;
        final String two;
        try {
            first = times[0];
            two = times[1];
        } catch (Exception e) {
            return;
        }
        final int firstH = FoodSplitUtil.getHour(first);
        final int firstM = FoodSplitUtil.getMiu(first);

        final int twoH1 = FoodSplitUtil.getHour(two);
        final int twoM1 = FoodSplitUtil.getMiu(two);
        if (firstH == -1 || firstM == -1 || twoH1 == -1 || twoM1 == -1) {
            return;
        }
        int twoM=twoM1;
        int twoH=twoH1;
        // An end minute of 0 moves the limit back to the previous hour's :59, e.g. an end of 14:00
        // gives a last choice of 13:59.
        if (twoM1 == 0) {
            twoH = twoH1 - 1;
            twoM = 59;
        }
        String[] arr = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final TimePicker picker = new TimePicker(getActivity());
        picker.setTitle("到店时间选择");
        // the range crosses midnight: list hours explicitly
        if (twoH < firstH) {
            // E.g. 22:30 to 02:00 gives an end of 01:59, so twoH = 1 < 22 and leng = 23 - 22 + 1 +
            // 1 + 1 = 4, listing "22", "23", "00", "01". The picker then works with indices 0 to 3
            // and starts at index 0.
            int leng = 23 - firstH + 1 + twoH + 1;
            arr = new String[leng];
            int index = 0;
            for (int i = firstH; i <= 23; i++) {
                if (i < 10) {
                    arr[index] = "0" + i;
                } else {
                    arr[index] = i + "";
                }
                index++;
            }
            for (int i = 0; i <= twoH; i++) {
                if (i < 10) {
                    arr[index] = "0" + i;
                } else {
                    arr[index] = i + "";
                }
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

            // In a same-day range the picker values are the real hours firstH to twoH, and arr
            // stays null.
            picker.setHourMaxValue(twoH);
            picker.setHourMinValue(firstH);
            picker.setHourValue(firstH);


            picker.setMinuteMaxValue(59);
            picker.setMinuteMinValue(firstM);
            picker.setMinuteValue(firstM);
            picker.setmMinute(firstM);
        }

        builder.setView(picker);
        final AlertDialog dialog = builder.create();
        // Cancel only closes the picker; the time field keeps its value.
        picker.setNoButton(new TimePicker.NoButton() {
            @Override
            public void event() {
                dialog.dismiss();
            }
        });

        final String[] finalArr = arr;
        // h is an index into finalArr when the range crosses midnight (index 2 in the example
        // above gives "00"); otherwise it is the hour itself, zero-padded. Both hour 9 and minute
        // 5 are padded, giving "09:05", which is the format the submit check expects.
        picker.setOkButton(new TimePicker.OkButton() {
            @Override
            public void event() {
                dialog.dismiss();
                int h = picker.getmHour();
                int m = picker.getmMinute();
                String htemp = "" + h;
                if (finalArr != null && finalArr.length > 0) {
                    try {
                        htemp = finalArr[h];
                    } catch (Exception e) {
                        return;
                    }
                } else {
                    if (h < 10) {
                        htemp = "0" + h;
                    }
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


        // Final copies of the adjusted end, because the listener below needs them.
        final int maxMinute = twoM;
        final int maxHour = twoH;

        // After an hour change, the first hour allows minutes firstM to 59, the last hour allows 0
        // to maxMinute, and other hours allow 0 to 59. A minute outside the new range snaps to
        // firstM or to 0. E.g. in 11:30 to 13:45, moving to 13 with minute 50 resets it to 0. In
        // crossing mode newVal is an index, so the bounds are 0 and finalArr.length - 1.
        picker.setUpData(new TimePicker.UpData() {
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
                        picker.setMinuteMaxValue(maxMinute);
                        int minute = picker.getmMinute();
                        if (minute > maxMinute) {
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
                    } else if (newVal == maxHour) {
                        picker.setMinuteMinValue(0);
                        picker.setMinuteMaxValue(maxMinute);
                        int minute = picker.getmMinute();
                        if (minute > maxMinute) {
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

        dialog.show();
    }

    // polls every second until the shop's phone number has been loaded
    private void excuseMb() {
        // Reads the static phone from Dingfang_Activity. Once it is non-empty, the number is shown
        // and a tap opens the dialer with "tel:" + the trimmed number, which does not place the
        // call by itself; an error starting the dialer is ignored.
        final String mb = Dingfang_Activity.MOBILE;
        if (mb == null || "".equals(mb)) {
            handlerMb.postDelayed(new Runnable() {
                @Override
                public void run() {
                    excuseMb();
                }
            }, 1000);
        } else {
            tv_shop_moblie.setVisibility(View.VISIBLE);
            tv_shop_moblie.setText(mb);
            tv_shop_moblie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + mb.trim()));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

}
