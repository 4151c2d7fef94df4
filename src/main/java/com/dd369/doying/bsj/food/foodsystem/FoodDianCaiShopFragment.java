/*
 * Shows one product type of a shop as a paged list and lets staff put items into a local order
 * cart that sits behind a content provider. onCreateView reads the type and shop from the
 * arguments, opens the database and asks for page 1. The first Handler appends each page, and a
 * pull-to-refresh or scrolling to the bottom asks for more. Each row writes counts through the
 * ContentResolver, keyed by the order id of the FoodRoomBean that arrives on the event bus, the
 * product id and the shop id. A ContentObserver on the same URI redraws the list after every cart
 * change. Products with variants or attached attributes go through a selection dialog, set meals
 * through pop-ups, and in the "9999" type a row must be edited and submitted to the server before
 * it can be counted.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.dbhelper.DDSqliteHelper;
import com.dd369.doying.domain.AtrrBean;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.CommListInfo;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.MulAttrBean;
import com.dd369.doying.domain.MulBean;
import com.dd369.doying.domain.TaoCanBean;
import com.dd369.doying.interfaces.DBInterfaces;
import com.dd369.doying.manger.BsjOrderManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.FoodNumberPicker;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.ui.pop.CheckOptionPop;
import com.dd369.doying.ui.pop.MenuPop;
import com.dd369.doying.ui.pop.MenuPopRadio;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.duoying.sysuitils.ScreenUtils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Subscribe;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment is its own scroll listener, so reaching the bottom of the list can request the next
 * page. Cart, paging and dialog state live in fields that the inner adapters and the many
 * anonymous listeners share, so a change to any of them affects every open dialog and every drawn
 * row.
 */
public class FoodDianCaiShopFragment extends Fragment implements AbsListView.OnScrollListener {

    /**
     * Set each time the attribute dialog is inflated. It is only read to measure the dialog
     * height, so that the dialog can be capped at three quarters of the screen.
     */
    RelativeLayout choose_number_layout;

    private String dcm;



    private String longinddid;

    /**
     * Fixed to "10" in onCreateView. With that value, both the page handler and getView drop
     * products whose price text is exactly "0".
     */
    private String modex;

    /**
     * Latest FoodRoomBean received on the bus while the fragment is resumed. Its ORDER_ID is the
     * order key for the cart rows written here. While it is null, most cart writes are skipped or
     * end in the open-a-table-first toast.
     */
    private FoodRoomBean bean;

    /**
     * Registered in onCreateView and unregistered in onDestroyView. It is set to null there, so a
     * second teardown does not try to unregister it again.
     */
    private ContentObserver cartObserver;
    /**
     * 页面参数标识
     */
    @ViewInject(R.id.sj_me_loading)
    private ProgressBar core_loading;
    @ViewInject(R.id.listview_footer_text)
    private TextView proText;//底部

    @ViewInject(R.id.mycode_load)
    private LinearLayout page_err_linear;

    @ViewInject(R.id.iv_loading)
    private ProgressBar page_loading;

    @ViewInject(R.id.cord_err_page)
    private FrameLayout page_fram;

    @ViewInject(R.id.listview_footer_progressbar)
    private AVLoadingIndicatorView proView;

    /**
     * 布局相关的参数初始化
     */
    //界面显示LisView
    @ViewInject(R.id.red_pack_me_record_list)
    private ListView list;



    @ViewInject(R.id.red_pack_me_cus_ptrclass)
    private PtrClassicFrameLayout mPtrFrame;

    //list的底部
    private View foot;

    //是否需要加载更多
    private boolean loadBoolean = false;

    //数据总量
    private int totalNum = 0;

    //当前的请求页数
    private int curPage = 1;

    //请求的每页的数量
    private int pageNum = 50;

    //当前列表记录的数据总量
    private int curNum = 0;

    //请求网络的类
    private HttpUtils http;

    private LayoutInflater inflater;

    /**
     * Replaced by the ddid argument whenever arguments are present. It is the shop sent with every
     * request and stored with every cart row.
     */
    private String shopId= "268268";


    public static final String BUNDLE_FLAG = "tid";

    public static final String BUNDLE_DDID = "ddid";


    /**
     * Product type from the arguments. Besides being sent as product_type, the values "9999",
     * "9998" and "9997" switch rows into the edit-first mode and the two set-meal modes.
     */
    public String tid = "";

    /**
     * Reads cart counts and rows straight from the writable database. All writes go through the
     * ContentResolver instead, so that the observer is notified and the list redraws.
     */
    private BsjOrderManger cm = null;

    /**
     * Stores the type and the shop id in the arguments Bundle, which the system keeps when the
     * fragment is recreated; onCreateView reads both back.
     */
    public static FoodDianCaiShopFragment newInstance(String tid,String ddid) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_FLAG, tid);
        bundle.putString(BUNDLE_DDID, ddid);
        FoodDianCaiShopFragment fragment = new FoodDianCaiShopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflate, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 加载首页的布局
        View view = inflate.inflate(R.layout.food_bsj_fl_list_fragment, container, false);

        // Binds the @ViewInject fields from the inflated layout. Everything below that touches
        // list, mPtrFrame or the loading views depends on this running first.
        ViewUtils.inject(this, view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            tid = arguments.getString(BUNDLE_FLAG);
            shopId = arguments.getString(BUNDLE_DDID);
        }
        // BsjOrderManger queries the same database handle, so it must be open before getView reads
        // cart counts.
        db = DDSqliteHelper.getDBManagerInstance(getActivity()).getWritableDatabase();

        cm = new BsjOrderManger(db);
        dcm = Utils.getSZ(getActivity());
        longinddid = Utils.getdym(getActivity());
        modex = "10";
        inflater = LayoutInflater.from(getActivity());
        // duoduoId is the logged-in account id, "0" when none is stored; editCai reads it again
        // before each submit.
        sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
        duoduoId = sp.getString("DUODUO_ID","0");

        initCoreView();

        // initFootView also injects proText and proView from the footer, so it must run before the
        // footer is attached or stateOne is called.
        initFootView();
        adapter = new GridAdapter(new ArrayList<CommInfo>());
        // The footer is added before setAdapter and is not selectable. It counts as a list item,
        // which is why the scroll check compares against getCount() minus one.
        list.addFooterView(foot, null, false);
        list.setAdapter(adapter);
        list.setOnScrollListener(this);

        // With a connection, the error frame is hidden and page 1 is fetched at once. Without one,
        // the error area is shown and tapping it retries only once the connection is back.
        boolean is = Utils.ischeckConnection(getActivity());
        if (is) {
            page_fram.setVisibility(View.GONE);
            foot.setVisibility(View.GONE);
            core_loading.setVisibility(View.VISIBLE);
            getData();
        } else {
            page_fram.setVisibility(View.VISIBLE);
            page_err_linear.setVisibility(View.VISIBLE);
            page_loading.setVisibility(View.GONE);

            // Taps made while still offline do nothing, so the error view stays for another try.
            page_err_linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checkCon = Utils.ischeckConnection(getActivity());
                    if (checkCon) {
                        foot.setVisibility(View.GONE);
                        page_fram.setVisibility(View.GONE);
                        core_loading.setVisibility(View.VISIBLE);

                        getData();
                    }
                }
            });
        }





        // This is the same cart URI the adapter writes to, so every insert, update or delete made
        // from a row triggers a redraw that re-reads the counts in getView.
        Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        // The Handler is created on the thread running onCreateView, so onChange is delivered
        // there and may touch the adapter directly.
        cartObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // notifyForDescendants is true, so changes reported on URIs below this path also refresh
        // the list.
        getActivity().getContentResolver().registerContentObserver(uri, true, cartObserver);


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops cart changes from redrawing the adapter of a list whose view is
        // gone.
        if (cartObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(cartObserver);
            cartObserver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus registration only spans onResume to onPause. A room change posted while the fragment
        // is paused never reaches onBeanChanged, so bean keeps its older value.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }


    private void initCoreView() {
        // A resistance of 1.7 and a header ratio of 1.2 mean the header must be pulled to 1.2
        // times its height. With pull-to-refresh off, the refresh starts on release rather than
        // during the pull.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        //绑定数据
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list content is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull runs the same path as an external refresh: any request in flight is
                // cancelled and loading restarts at page 1.
                setRefreshFun();
            }
        });
    }



    /**
     * Cached row views for GridAdapter. One holder is made per inflated row and reused through the
     * view tag.
     */
    public class ViewHolder {
        public ImageView goodPrice;

        public ImageButton attr_imgbt_show_dialog;//属性对话框

        public TextView tv_attr_num;//属性数量

        public CheckBox six;

        public TextView one;
        public TextView goods_pro_price;//改价
        public ImageView two;
        public TextView three;
        public FoodNumberPicker four;
        public FrameLayout fl_two;
        public LinearLayout ll_jidong;
        public LinearLayout attr_ll_two;
        public TextView goods_pro_edit;//编辑
        public TextView goods_pnum;//库存
    }


    private GridAdapter adapter;
    /**
     * Built lazily for the first chosen-variants dialog and reused after that; its data is
     * replaced each time getData(CommInfo) finds rows.
     */
    private AttrAdapter attradapter;

    //开始一页请求前初始化几个参数类
    private void pageInit() {
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    /**
     * Prepares the footer for loading (spinner on, end text off) but leaves it hidden until the
     * scroll listener reaches the bottom.
     */
    private void stateOne() {
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }


    /**
     * Injecting into this with the footer as root fills proText and proView, which exist only in
     * the footer layout.
     */
    private void initFootView() {
        foot = inflater.inflate(R.layout.listview_footer, null);
        ViewUtils.inject(this, foot);

    }

    /**
     * Only acts when scrolling stops. With 50 products plus the footer, getCount() is 51, so the
     * bottom is reached when the last visible position is 50.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {//状态闲置的时候
            // More rows exist on the server, so the footer is shown. A request starts only if no
            // other page load is running.
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum < totalNum) {
                foot.setVisibility(View.VISIBLE);


                // loadBoolean is the gate against overlapping page loads. It is cleared here and
                // set back to true by the page handler on success, failure and exception alike,
                // and by setRefreshFun.
                if (loadBoolean) {
                    loadBoolean = false;

                    getData();

                }

            } else if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum >= totalNum
                    && curNum > 0) {
                // Everything is loaded and at least one page came back, so the footer switches
                // from the spinner to the end-of-list text.
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);

            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
    /**
     * Kept so that setRefreshFun can cancel a page request that has not finished.
     */
    private HttpHandler<String> htpH;

    /**
     * Message codes the page handler switches on; on success msg.obj carries a CommListInfo.
     */
    private static final int SUCCESS = 200;
    private static final int FAILED = 400;
    private static final int EXCEPTION = 500;
    /**
     * Row being edited. After the server accepts an edit, hd5 writes the submitted name, price,
     * unit and mark into it.
     */
    private CommInfo tempInfo;

    /**
     * Receives page results. Every outcome hides the centre spinner, closes the pull-to-refresh
     * header and reopens loadBoolean, so paging can continue after an error.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            int me = msg.what;
            core_loading.setVisibility(View.GONE);
            switch (me) {
                case SUCCESS:
                    CommListInfo list = (CommListInfo) msg.obj;
                    String state = list.STATE;
                    String s = list.MESSAGE;
                    // "0002" is the success state. Any other state on page 1 empties the list and
                    // shows a no-data toast, while on later pages the rows already loaded are
                    // kept.
                    if ("0002".equals(state)) {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }

                        totalNum = list.TOTALNUM;
                        for (CommInfo c : list.root) {
                            // The zero-price filter compares text. A price shown as "0" is dropped
                            // while modex is "10" or "11", but "0.0" or "0.00" still pass.
                            if (!"0".equals(c.PRODUCT_PRICE + "") || !("11".equals(modex) || "10".equals(modex))) {
                                adapter.data.add(c);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // curNum counts pages, not shown rows. With pageNum 50 and curPage 2 it
                        // becomes 100, even if the server sent fewer, and curPage becomes 3 for
                        // the next request; paging stops once curNum reaches totalNum.
                        curNum = pageNum * curPage;
                        curPage++;
                    } else {
                        if (1 == curPage) {
                            adapter.data.clear();
                        }
                        adapter.notifyDataSetChanged();
                        ToastUtil.toastMsg(getActivity(), "没有数据");
                    }
                    // The header is closed on every reply, because a page request can come from a
                    // pull.
                    mPtrFrame.refreshComplete();
                    loadBoolean = true;
                    break;
                case FAILED:
                    loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    ToastUtil.toastMsg(getActivity(), "网络异常");
                    break;
                case EXCEPTION:
                    loadBoolean = true;
                    mPtrFrame.refreshComplete();
                    ToastUtil.toastMsg(getActivity(), "数据异常");
                    break;
            }

        }
    };

    private SharedPreferences sp;
    private String duoduoId = "";
    private String url = "";
    public String room_type="";
    /**
     * Creates the HTTP client once, with GBK response decoding and no response cache. It then
     * requests page curPage of pageNum rows for tid and shopId, and the reply goes to handler.
     */
    private void getData() {

        if (http == null) {
            http = new HttpUtils();
            // 设置当前的编码格式
            http.configResponseTextCharset("GBK");
            // 设置缓存时间
            http.configHttpCacheSize(0);
        }
        // Request parameters are encoded as GBK, matching the decoding set above.
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("single", "product_type");
        params.addQueryStringParameter("product_type", tid);
        params.addQueryStringParameter("duoduoId", shopId);
        params.addQueryStringParameter("page", "" + curPage);
        params.addQueryStringParameter("perPage", "" + pageNum);
        // The handle is saved so that a refresh can cancel this request if it is still running.
        htpH = NetUtils.postHttp(http, "http://www.shop.example/mobile/new/dyb_mobile.jsp?action=mydyb",
                params, handler, CommListInfo.class);
    }


    /**
     * Bus event handler. It keeps the posted bean even when that is null, but copies ROOM_TYPE
     * only when a bean is present; getView reads both later.
     */
    @Subscribe
    public void onBeanChanged(BeanChangedEvent event){
        bean = event.bean;
        if(bean!=null){
            room_type = bean.ROOM_TYPE;
        }
    }

    /**
     * 刷新加载函数,外部统一调用此方法加载数据即可
     */
    public void setRefreshFun() {
        // 先检查网路是否顺畅
        boolean is = Utils.ischeckConnection(getActivity());
        // With a connection, an unfinished page request is cancelled, paging is reset and page 1
        // is requested. Without one, a network toast is shown and the header is closed.
        if (is) {
            if (htpH != null) {
                HttpHandler.State state = htpH.getState();
                // Only a request that is still pending or loading is cancelled. One that has
                // already finished, failed or been cancelled is left alone.
                if (state != HttpHandler.State.FAILURE && state != HttpHandler.State.SUCCESS
                        && state != HttpHandler.State.CANCELLED) {
                    htpH.cancel();
                }
            }

            core_loading.setVisibility(View.VISIBLE);
            // Set to true so that a later scroll can load again once this page has arrived.
            loadBoolean = true;
            pageInit();
            // 菊花开启效果
            stateOne();
            // 调用网络请求接口,请求网络数据
            getData();
        } else {
            // 如果网路有问题提示信息,关闭刷新效果
            ToastUtil.toastMsg(getActivity(), "网络异常");
            // Closing the header here stops the refresh spinner, because no page message will
            // arrive to close it.
            closePtrClassicFrameLayout();
            core_loading.setVisibility(View.GONE);
        }
    }


    /**
     * 关闭刷新控件
     */
    public void closePtrClassicFrameLayout() {
        // The null check lets outside callers close the header before the view has been injected.
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }


    /**
     * Binds CommInfo rows to the product item layout and turns picker, checkbox and image taps
     * into cart writes through the content resolver.
     */
    class GridAdapter extends BaseAdapter<CommInfo> {

        Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        /**
         * The resolver is taken when the adapter is built, so the adapter must be created while
         * the fragment is attached to an activity.
         */
        ContentResolver resolver = getActivity().getContentResolver();

        public GridAdapter(List<CommInfo> data) {
            super(data);
        }


        //显示
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Views are looked up once per inflated row and kept in the tag. Every listener is set
            // again below, because recycled rows show other products.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.food_bsj_fenllei_item_new, null);
                holder.one = (TextView) convertView.findViewById(R.id.goods_name);
                holder.two = (ImageView) convertView.findViewById(R.id.goods_img);
                holder.three = (TextView) convertView.findViewById(R.id.goods_total_name);
                holder.four = (FoodNumberPicker) convertView.findViewById(R.id.goodDetailNumberPicker);
                holder.six = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.goodPrice = (ImageView) convertView.findViewById(R.id.goods_flag_ic);
                holder.ll_jidong = (LinearLayout) convertView.findViewById(R.id.ll_jidong);
                holder.goods_pro_edit = (TextView) convertView.findViewById(R.id.goods_pro_edit);
                holder.goods_pro_price = (TextView) convertView.findViewById(R.id.goods_pro_price);
                holder.fl_two = (FrameLayout) convertView.findViewById(R.id.fl_two);
                holder.attr_ll_two = (LinearLayout) convertView.findViewById(R.id.attr_ll_two);
                holder.tv_attr_num = (TextView) convertView.findViewById(R.id.tv_attr_num);
                holder.attr_imgbt_show_dialog = (ImageButton) convertView.findViewById(R.id.attr_imgbt_show_dialog);
                holder.goods_pnum = (TextView) convertView.findViewById(R.id.goods_pnum);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final copy of the holder, so the anonymous listeners below can reach this row's
            // views.
            final ViewHolder holder1 = holder;
            final CommInfo Info = data.get(position);
            String s = Info.TYPES + "";//
            String product_pic = Info.PRODUCT_PIC + "";//
            String checkCount = Info.PV + "";
            String s3 = Info.A_PRICE + "";
            final String product_price = Info.PRODUCT_PRICE + "";//商品单价
            String s1 = Info.REALPAY + "";
            String name = Info.PRODUCT_NAME + "";
            final String pro_id = Info.PRODUCT_ID + "";
            String urlStr = product_pic;
            String priceGood = Info.IS_SPECIAL;
            final String edit_flag = Info.editFlag;

            final String is_multiattr = Info.IS_MULTIATTR;//是否是多属性1是0否
            final ArrayList<MulBean> mulArr = Info.MULTI_ATTR_PROPERTY;//多属性的集合
            final String has_attach_class = Info.HAS_ATTACH_CLASS;//是否有属性1是0否，加入购物车时用
            final String un = Info.UNIT;//单位
            final ArrayList<AtrrBean> attchs = Info.ATTACH_CLASS_PROPERTY;//属性list，单属性时
            final String pnum = Info.PNUM;
            // Shows the raw PNUM text as the stock. The same text is parsed each time stock limits
            // a plus.
            holder.goods_pnum.setText("库存:"+pnum);
            // Products with variants hide the number picker. Their count is shown in tv_attr_num
            // and changed only through the attribute dialog.
            if("1".equals(is_multiattr)){
                holder.four.setVisibility(View.GONE);
                holder.attr_ll_two.setVisibility(View.VISIBLE);
                //显示加减号
                holder.attr_imgbt_show_dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Stock of zero or less, or text that is not a whole number, stops the
                            // dialog from opening, each case with its own toast.
                            int cou = Integer.valueOf(pnum);
                            if (cou <= 0) {
                                ToastUtil.toastMsg(getActivity(), "没有库存了");
                                return;
                            } else {

                            }
                        } catch (Exception e) {
                            ToastUtil.toastMsg(getActivity(), "请设置库存数量");
                            return;
                        }

                        // With attached attributes, the dialog needs the attribute list. If the
                        // row has none yet, getBeanMsg fetches the product and opens the dialog
                        // itself when the reply arrives.
                        if ("1".equals(has_attach_class)) {
                            if (attchs != null && attchs.size() > 0) {
                                // 进行显示
                                showAttrDialog(mulArr, Info, true, true, attchs);
                            } else {
                                //组装数据获取详情
                                if (isWork) {//判断网络是否在忙
                                    // isWork is shared by every attribute fetch and by the edit
                                    // submit, so a tap during any of them only shows this busy
                                    // toast.
                                    ToastUtil.toastMsg(getActivity(), "网络忙");

                                } else {
                                    // The loading dialog is built once and reused. getBeanMsg
                                    // dismisses it and clears isWork on both success and error.
                                    if (ld == null) {
                                        ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                                    }
                                    ld.show();
                                    isWork = true;
                                    //获取数据
                                    HttpParams params = new HttpParams();
                                    params.put("shop_duoduoId", shopId);
                                    params.put("productId", pro_id);
                                    getBeanMsg(params, Info);
                                }

                            }
                        } else {
                            showAttrDialog(mulArr, Info, true, false, attchs);
                        }

                    }
                });

                // Reset for recycled rows; the real cart count is written near the end of getView
                // when it is above zero.
                String sum = "";
                holder.tv_attr_num.setText(sum);
                holder.tv_attr_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Blank text fails to parse and the exception is swallowed, so the list of
                        // chosen variants opens only when a count above zero is shown.
                        String numstr = holder1.tv_attr_num.getText().toString();
                        try {
                            int num = Integer.valueOf(numstr);
                            if (num > 0) {
                                //弹出对话框
                               FoodDianCaiShopFragment.this.getData(Info);
                            }
                        } catch (Exception e) {

                        }
                    }
                });

            }else{
                holder.attr_ll_two.setVisibility(View.GONE);
                holder.four.setVisibility(View.VISIBLE);
            }

            // In the "9999" type the price line is hidden. The picker can be used only after the
            // row has been edited; otherwise the whole count area is hidden.
            if ("9999".equals(tid)) {//如果是极动类型，隐藏底部价格
                holder.ll_jidong.setVisibility(View.VISIBLE);
                holder.three.setVisibility(View.GONE);
                if ("yes".equals(edit_flag)) {
                    holder.four.setVisibility(View.VISIBLE);
                    holder.fl_two.setVisibility(View.VISIBLE);
                    holder.attr_ll_two.setVisibility(View.GONE);
                } else {
                    holder.fl_two.setVisibility(View.GONE);
                    holder.four.setVisibility(View.GONE);

                }
            } else {
                // Other types always show the price and the count area, with the attribute counter
                // taking the picker's place for products with variants.
                holder.three.setVisibility(View.VISIBLE);
                holder.ll_jidong.setVisibility(View.GONE);
                holder.fl_two.setVisibility(View.VISIBLE);
                if("1".equals(is_multiattr)){
                    holder.four.setVisibility(View.GONE);
                    holder.attr_ll_two.setVisibility(View.VISIBLE);
                }else{
                    holder.four.setVisibility(View.VISIBLE);
                    holder.attr_ll_two.setVisibility(View.GONE);
                }
            }
            // A path starting with "/" is made absolute against the site host before Glide loads
            // it; other values are used as they are.
            if (urlStr != null) {
                if (urlStr.startsWith("/")) {
                    urlStr = "http://www.shop.example" + urlStr;
                }
            }




            // The edit label shows edited (red, with the price) or waiting for edit (grey, with an
            // empty price), chosen from the row's editFlag.
            if ("9999".equals(tid)) {
                if ("yes".equals(edit_flag)) {
                    holder.goods_pro_price.setText("￥" + product_price);
                    holder.goods_pro_edit.setText("已修改");
                    holder.goods_pro_edit.setTextColor(Color.RED);
                    holder.goods_pro_edit.setBackgroundResource(R.drawable.red_state_bg);
                } else {
                    holder.goods_pro_edit.setText("待修改");
                    holder.goods_pro_edit.setTextColor(Color.BLACK);
                    holder.goods_pro_edit.setBackgroundResource(R.drawable.gray_state_bg);
                    holder.goods_pro_price.setText("");
                }

                holder.goods_pro_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // showEditDialog returns right after showing the dialog, so the label is
                        // disabled only while the dialog is being built.
                        holder1.goods_pro_edit.setEnabled(false);
                        showEditDialog(Info);
                        holder1.goods_pro_edit.setEnabled(true);
                    }
                });


            }


            // Special-price products show a marker. In a room whose type is "1", their count
            // controls are hidden, so they cannot be ordered there.
            if (!"9999".equals(tid)) {
                if ("1".equals(priceGood)) {
                    holder.goodPrice.setVisibility(View.VISIBLE);
                    if ("1".equals(room_type)) {
                        holder.four.setVisibility(View.GONE);
                        holder.fl_two.setVisibility(View.GONE);
                    } else {
                        holder.fl_two.setVisibility(View.VISIBLE);
                        if("1".equals(is_multiattr)){
                            holder.four.setVisibility(View.GONE);
                            holder.attr_ll_two.setVisibility(View.VISIBLE);
                        }else{
                            holder.four.setVisibility(View.VISIBLE);
                            holder.attr_ll_two.setVisibility(View.GONE);
                        }

                    }

                } else {
                    holder.goodPrice.setVisibility(View.GONE);
                    holder.fl_two.setVisibility(View.VISIBLE);
                    if("1".equals(is_multiattr)){
                        holder.four.setVisibility(View.GONE);
                        holder.attr_ll_two.setVisibility(View.VISIBLE);
                    }else{
                        holder.four.setVisibility(View.VISIBLE);
                        holder.attr_ll_two.setVisibility(View.GONE);
                    }

                }
            }



            if (!"9999".equals(tid)) {
                holder.three.setText("￥" + product_price);
            }


            if ("0".equals(product_price)) {
                if ("11".equals(modex) || "10".equals(modex)) {
                    convertView.setVisibility(View.GONE);
                    data.remove(position);
                    adapter.notifyDataSetChanged();
                    return convertView;
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }

            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            holder.one.setText(name + " " + un);

            // Glide is tied to the fragment, so image loads follow its lifecycle.
            Glide.with(FoodDianCaiShopFragment.this)
                    .load(urlStr)
                    .into(holder.two);

            // The old listener is removed before the checked state is restored. Otherwise
            // setChecked on a recycled row would run the cart write below for the wrong product.
            holder.six.setOnCheckedChangeListener(null);
            // The checked state comes from sparseArray by position, not from the cart table.
            CommInfo commInfo = sparseArray.get(position);
            if (commInfo == null) {
                holder.six.setChecked(false);
            } else {
                holder.six.setChecked(true);
            }
            holder.six.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking adds one of the product. An existing row for this product id has
                    // its COUNT raised by one; otherwise a new row is inserted with count 1 under
                    // the fixed order id passed to getContentValues here.
                    if (isChecked) {//如果cb勾上了
                                /*
                                第一步，查询该对象是否在数据库里面
                                第二步：如果不在数据库里面，接着加到数据库
                                第三步：如果在数据库里面，进行修改，修改数量
                                             */
                        String where = " PRODUCT_ID= ?";
                        // The query matches the product id alone, across every order and shop, and
                        // reads COUNT from the first match.
                        Cursor cursor = resolver.query(uri, new String[]{"COUNT"}, where, new String[]{pro_id}, null);
                        int count = 0;
                        if (cursor.moveToFirst()) {
                            count = cursor.getInt(cursor.getColumnIndex("COUNT"));
                        }
                        cursor.close();
                        if (count > 0) {
                            ContentValues values = new ContentValues();
                            values.put("COUNT", count + 1);
                            resolver.update(uri, values, where, new String[]{pro_id});
                        } else {
                            ContentValues values = Utils.getContentValues(Info, "123456", 1, shopId);
                            resolver.insert(uri, values);
                        }
                        // sparseArray is keyed by list position, not by product id, and drives the
                        // checked state restored above.
                        sparseArray.put(position, Info);
                    } else {

                        // Unchecking deletes every cart row with this product id, whatever order
                        // or shop it belongs to.
                        String where = " PRODUCT_ID= ?";
                        resolver.delete(uri, where, new String[]{pro_id});
                        sparseArray.remove(position);
                        int size = sparseArray.size();


                    }
                }
            });

            //数量
            holder.four.setMinValue(0);

            // The maximum is the parsed stock. If PNUM is not a number, the call is skipped and
            // the picker keeps the maximum it had before, which on a recycled row may come from
            // another product.
            try{
                int cou = Integer.valueOf(pnum);
                holder.four.setMaxValue(cou);
            } catch (Exception e) {

            }



            // Tag 1 is a minus tap and tag 2 a plus tap. Each branch calls excuseMinusBefore or
            // excusePlusBefore only after its checks pass, and an early return leaves the count
            // unchanged.
            holder.four.eventHandle(new DBInterfaces() {
                @Override
                public void updata(int tag) {//1是减2是加

                    // Every plus first needs parseable stock above zero. This is checked before
                    // any type-specific branch.
                    if (2 == tag) {
                        try {
                            int cou = Integer.valueOf(pnum);
                            if (cou <= 0) {
                                ToastUtil.toastMsg(getActivity(), "没有库存了");
                                return;
                            } else {
                            }
                        } catch (Exception e) {
                            ToastUtil.toastMsg(getActivity(), "请设置库存数量");
                            return;
                        }
                    }

                    // In the set-meal types a product can be in the cart several times with
                    // different choices, so the picker opens pop-ups instead of counting directly.
                    if ("9998".equals(tid) || "9997".equals(tid)) {
                        // A minus while the count is above zero lists this product's cart rows for
                        // the current order, so one combination can be lowered or removed.
                        if (tag == 1) {
                            int num = holder1.four.getCheckValue();
                            if (num == 0) {

                            } else {
                                String order_id = "";
                                if (bean != null) {
                                    order_id = bean.ORDER_ID;
                                }
                                // The order id must be non-null, not blank and not the text "null"
                                // before the cart is read.
                                if (order_id != null && !"".equals(order_id.trim()) && !"null".equals(order_id)) {
                                    ArrayList<CommInfo> commInfoList = getCartData(order_id, Info);
                                    if (commInfoList != null && commInfoList.size() > 0) {
                                        final CheckOptionPop checkPop = new CheckOptionPop(getActivity(),Info);
                                        checkPop.setData(commInfoList);
                                        checkPop.setOptionCart(new CheckOptionPop.OptionCart() {
                                            @Override
                                            public synchronized void event(int flag, CommInfo info) {

                                                // Flag 1 lowers one combination. At 1 its row is
                                                // deleted, and the pop-up closes once its list is
                                                // empty; above 1 the COUNT drops by one, and the
                                                // pop-up redraws only if the update touched a row.
                                                if (flag == 1) {
                                                    int count = info.sum;
                                                    if (count == 1) {
                                                        try {
                                                            String where = " _id= ? ";
                                                            resolver.delete(uri, where, new String[]{info._id + ""});
                                                            checkPop.removeBean(info);
                                                            int size = checkPop.getDataSize();
                                                            if (size <= 0) {
                                                                checkPop.dismiss();
                                                            }
                                                        } catch (Exception e) {

                                                        }
                                                    } else if (count > 1) {
                                                        int temp = count - 1;
                                                        String where = " _id= ? ";
                                                        ContentValues values = new ContentValues();
                                                        values.put("COUNT", temp + "");
                                                        int rows = resolver.update(uri, values, where, new String[]{info._id + ""});
                                                        if (rows > 0) {
                                                            info.sum = temp;
                                                            checkPop.notifyChanged();
                                                        }
                                                    }
                                                } else if (flag == 2) {
                                                    // Flag 2 adds one to a combination already in the
                                                    // cart; a count of zero is left unchanged.
                                                    int count = info.sum;
                                                    if (count > 0) {
                                                        int temp = count + 1;
                                                        String where = " _id= ? ";
                                                        ContentValues values = new ContentValues();
                                                        values.put("COUNT", temp + "");
                                                        int rows = resolver.update(uri, values, where, new String[]{info._id + ""});
                                                        if (rows > 0) {
                                                            info.sum = temp;
                                                            checkPop.notifyChanged();
                                                        }
                                                    }
                                                }

                                            }
                                        });

                                        // Centred over the product list.
                                        checkPop.showAtLocation(list, Gravity.CENTER, 0, 0);
                                    }
                                }
                            }
                        } else if (tag == 2) {
                            // A plus while the count is above zero raises this product's row for
                            // the order by one. The picker advances only if a row was actually
                            // updated.
                            int num = holder1.four.getCheckValue();
                            if (num > 0) {

                                try {
                                    int cou = Integer.valueOf(pnum);
                                    // The picker cannot pass the stock: with PNUM "5" and a count
                                    // of 5, the tap is ignored.
                                    if (num >= cou) {
                                        return;
                                    } else {

                                    }
                                } catch (Exception e) {
                                    return;
                                }
                                String order_id = "";
                                if (bean != null) {
                                    order_id = bean.ORDER_ID;
                                }
                                if (!order_id.isEmpty()) {
                                    String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                                    ContentValues values = new ContentValues();
                                    values.put("COUNT", (num + 1) + "");
                                    int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId});
                                    if (rows > 0) {
                                        holder1.four.excusePlusBefore();
                                    }
                                }
                            } else {
                                // A plus from zero opens the choice pop-up: MenuPopRadio for type
                                // "9997", and MenuPop with checkboxes otherwise.
                                if ("9997".equals(tid)) {
                                    final MenuPopRadio menuPopRadio = new MenuPopRadio(getActivity(), Info);
                                    // TC_K is the number of choices the set meal needs; text that
                                    // is not a number leaves it at 0.
                                    String cnum = menuPopRadio.getInfo().TC_K;
                                    int checkNum = 0;
                                    try {
                                        checkNum = Integer.valueOf(cnum);
                                    } catch (Exception e) {

                                    }
                                    final int finalCheckNum = checkNum;

                                    // Called as the choices change. Once exactly finalCheckNum
                                    // items are chosen, the cart is searched for the same
                                    // combination; if it is found, the pop-up switches to the
                                    // plus/minus view with that row's count.
                                    menuPopRadio.setMenuPopCheck(new MenuPopRadio.MenuPopCheck() {
                                        @Override
                                        public void event() {
                                            int size = menuPopRadio.getSize();
                                            if (size == finalCheckNum) {
                                                //判断购物车里该套餐是否存在并处理数据
                                                String order_id = "";
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }

                                                ArrayList<String> tclist = menuPopRadio.getCheckMapPid();
                                                CommInfo haveInfo = getCartData(order_id, Info, tclist);
                                                if (haveInfo != null) {
                                                    menuPopRadio.hideOrShowCart(View.GONE);
                                                    menuPopRadio.hideOrShowAM(View.VISIBLE);
                                                    menuPopRadio.showNum(haveInfo.sum + "");
                                                }
                                            } else {
                                                menuPopRadio.hideOrShowCart(View.VISIBLE);
                                                menuPopRadio.hideOrShowAM(View.GONE);
                                            }
                                        }
                                    });

                                    // Adds a new cart row with count 1 that holds the chosen
                                    // product ids and their JSON, then closes the pop-up. An
                                    // incomplete choice only shows a toast with the required
                                    // number.
                                    menuPopRadio.setMenuPopAddToCart(new MenuPopRadio.MenuPopAddToCart() {
                                        @Override
                                        public void event() {
                                            int size = menuPopRadio.getSize();
                                            if (size == finalCheckNum) {
                                                //添加购物车
                                                String order_id = "";
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                //获取选中的商品列表
                                                String beanJson = menuPopRadio.getCheckBeanJson();
                                                String pidStrs = menuPopRadio.getPidStrs();
                                                ContentValues values = Utils.getContentValues(Info, order_id, 1, shopId, pidStrs, beanJson);
                                                try {
                                                    resolver.insert(uri, values);
                                                    menuPopRadio.dismiss();
                                                    menuPopRadio.hideOrShowCart(View.GONE);
                                                    menuPopRadio.hideOrShowAM(View.VISIBLE);
                                                    menuPopRadio.showNum("1");
                                                } catch (Exception e) {
                                                    //此处数据库插入异常
                                                }
                                            } else {
                                                ToastUtil.toastMsg(getActivity(), "请选择：" + finalCheckNum);
                                            }

                                        }
                                    });

                                    // Plus and minus inside the pop-up, applied to the cart row
                                    // whose stored choices equal the current ones. Nothing happens
                                    // until the choice is complete and an order id exists.
                                    menuPopRadio.setAdd2DescToCart(new MenuPopRadio.Add2DescToCart() {
                                        @Override
                                        public synchronized void event(int flag) {

                                            int size = menuPopRadio.getSize();
                                            if (size == finalCheckNum) {
                                                //添加购物车
                                                String order_id = "";
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                if (order_id == null || "".equals(order_id)) {

                                                } else {

                                                    int count = 0;
                                                    // The count comes from the number the pop-up
                                                    // displays, not from the database; text that is not
                                                    // a number counts as 0.
                                                    String num = menuPopRadio.getNum();
                                                    try {
                                                        count = Integer.valueOf(num);

                                                    } catch (Exception e) {

                                                    }
                                                    ArrayList<String> tclist = menuPopRadio.getCheckMapPid();
                                                    CommInfo haveInfo = getCartData(order_id, Info, tclist);
                                                    if (1 == flag) {
                                                        if (count == 0) {


                                                        } else if (1 == count) {
                                                            // Minus at 1 deletes the matching row and puts the
                                                            // pop-up back in its add-to-cart state.
                                                            if (haveInfo != null) {
                                                                //删除
                                                                try {
                                                                    String where = " _id= ? ";
                                                                    resolver.delete(uri, where, new String[]{haveInfo._id + ""});
                                                                    menuPopRadio.hideOrShowCart(View.VISIBLE);
                                                                    menuPopRadio.hideOrShowAM(View.GONE);
                                                                    menuPopRadio.showNum("0");
                                                                } catch (Exception e) {
                                                                }
                                                            } else {
                                                                menuPopRadio.showNum("0");
                                                                menuPopRadio.hideOrShowCart(View.VISIBLE);
                                                                menuPopRadio.hideOrShowAM(View.GONE);
                                                            }

                                                        } else if (count > 1) {
                                                            // Minus above 1 sets an existing row to the count
                                                            // minus one. If no row matches, a new row is
                                                            // inserted with that lowered count.
                                                            int temp = count - 1;
                                                            if (haveInfo != null) {
                                                                String where = " _id= ? ";
                                                                ContentValues values = new ContentValues();
                                                                values.put("COUNT", temp + "");
                                                                int rows = resolver.update(uri, values, where, new String[]{haveInfo._id + ""});
                                                                if (rows > 0) {
                                                                    menuPopRadio.showNum(temp + "");
                                                                }
                                                            } else {
                                                                String beanJson = menuPopRadio.getCheckBeanJson();
                                                                String pidStrs = menuPopRadio.getPidStrs();

                                                                try {
                                                                    ContentValues values = Utils.getContentValues(Info, order_id, temp, shopId, pidStrs, beanJson);
                                                                    resolver.insert(uri, values);
                                                                    menuPopRadio.showNum(temp + "");
                                                                } catch (Exception e) {
                                                                    //此处数据库插入异常
                                                                }
                                                            }
                                                        }
                                                    } else if (2 == flag) {
                                                        //数量加1
                                                        if (count >= 0) {
                                                            // Plus gives the matching row, or a newly inserted
                                                            // one, the displayed count plus one; a shown 2
                                                            // becomes 3.
                                                            int temp = count + 1;
                                                            if (haveInfo != null) {
                                                                String where = " _id= ? ";
                                                                ContentValues values = new ContentValues();
                                                                values.put("COUNT", temp + "");
                                                                int rows = resolver.update(uri, values, where, new String[]{haveInfo._id + ""});
                                                                if (rows > 0) {
                                                                    menuPopRadio.showNum(temp + "");
                                                                }
                                                            } else {
                                                                String beanJson = menuPopRadio.getCheckBeanJson();
                                                                String pidStrs = menuPopRadio.getPidStrs();

                                                                try {
                                                                    ContentValues values = Utils.getContentValues(Info, order_id, temp, shopId, pidStrs, beanJson);
                                                                    resolver.insert(uri, values);
                                                                    menuPopRadio.showNum(temp + "");
                                                                } catch (Exception e) {
                                                                    //此处数据库插入异常
                                                                }
                                                            }
                                                        }

                                                    }
                                                }
                                            }


                                        }
                                    });
                                    // Pop-ups open in the add-to-cart state. The plus/minus area
                                    // appears once a complete choice is found in the cart or has
                                    // been added.
                                    menuPopRadio.hideOrShowAM(View.GONE);
                                    menuPopRadio.hideOrShowCart(View.VISIBLE);
                                    // Anchored to the bottom and raised by MyApplication.PX50
                                    // pixels.
                                    menuPopRadio.showAtLocation(list, Gravity.BOTTOM, 0, MyApplication.PX50);
                                } else {//弹出加入购物车开关

                                    // Checkbox version of the set-meal pop-up. Unlike the radio
                                    // version, this code keeps its chosen items in step through
                                    // add and remove.
                                    final MenuPop menuPop = new MenuPop(getActivity(), Info);

                                    // 在获取套餐数据时校验他的所在在容器中的数量
                                    String cnum = menuPop.getInfo().TC_K;
                                    int checkNum = 0;
                                    try {
                                        checkNum = Integer.valueOf(cnum);
                                    } catch (Exception e) {

                                    }
                                    final int finalCheckNum = checkNum;
                                    //套餐，个数进行绑定校验处理
                                    menuPop.setMenuPopCheck(new MenuPop.MenuPopCheck() {
                                        @Override
                                        public synchronized void event(CompoundButton compoundButton, boolean b, CheckBox checkBox, TaoCanBean tcbean) {
                                            // Caps the choices. With TC_K "3" and three items
                                            // already chosen, checking a fourth gives size plus
                                            // one of 4, so the check is undone with a toast.
                                            int size = menuPop.getSize();
                                            if (b) {//打勾事件
                                                //先校验数量
                                                if (size + 1 > finalCheckNum) {
                                                    ToastUtil.toastMsg(getActivity(), "只能选:" + finalCheckNum);
                                                    compoundButton.setChecked(false);
                                                } else {
                                                    menuPop.add(tcbean);
                                                    //完成事件
                                                    int nowsize = menuPop.getSize();
                                                    // Reaching exactly the required count triggers the
                                                    // same cart lookup as in the radio pop-up.
                                                    if (nowsize == finalCheckNum) {
                                                        //判断购物车里该套餐是否存在
                                                        String order_id = "";
                                                        if (bean != null) {
                                                            order_id = bean.ORDER_ID;
                                                        }
                                                        ArrayList<String> tclist = menuPop.getCheckMapPid();
                                                        CommInfo haveInfo = getCartData(order_id, Info, tclist);
                                                        if (haveInfo != null) {
                                                            menuPop.hideOrShowCart(View.GONE);
                                                            menuPop.hideOrShowAM(View.VISIBLE);
                                                            menuPop.showNum(haveInfo.sum + "");
                                                        }
                                                    }


                                                }
                                            } else {//去除事件
                                                // Removing a choice makes the combination
                                                // incomplete, so the pop-up goes back to the
                                                // add-to-cart state.
                                                menuPop.remove(tcbean);
                                                //重置显示
                                                menuPop.hideOrShowCart(View.VISIBLE);
                                                menuPop.hideOrShowAM(View.GONE);
                                            }
                                        }
                                    });

                                    // Same add-to-cart rule as the radio pop-up: exactly
                                    // finalCheckNum choices, stored with count 1.
                                    menuPop.setMenuPopAddToCart(new MenuPop.MenuPopAddToCart() {
                                        @Override
                                        public void event() {
                                            int size = menuPop.getSize();
                                            if (size == finalCheckNum) {
                                                //添加购物车
                                                String order_id = "";
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                String beanJson = menuPop.getCheckBeanJson();
                                                String pidStrs = menuPop.getPidStrs();

                                                ContentValues values = Utils.getContentValues(Info, order_id, 1, shopId, pidStrs, beanJson);
                                                try {
                                                    resolver.insert(uri, values);
                                                    menuPop.dismiss();
                                                    menuPop.hideOrShowCart(View.GONE);
                                                    menuPop.hideOrShowAM(View.VISIBLE);
                                                    menuPop.showNum("1");
                                                } catch (Exception e) {
                                                    //此处数据库插入异常
                                                }
                                            } else {
                                                ToastUtil.toastMsg(getActivity(), "请选择：" + finalCheckNum);
                                            }

                                        }
                                    });

                                    // Same plus/minus handling as the radio pop-up, keyed on this
                                    // pop-up's chosen product ids.
                                    menuPop.setAdd2DescToCart(new MenuPop.Add2DescToCart() {
                                        @Override
                                        public synchronized void event(int flag) {

                                            int size = menuPop.getSize();
                                            if (size == finalCheckNum) {
                                                //添加购物车
                                                String order_id = "";
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                if (order_id == null || "".equals(order_id)) {

                                                } else {

                                                    int count = 0;
                                                    String num = menuPop.getNum();
                                                    try {
                                                        count = Integer.valueOf(num);

                                                    } catch (Exception e) {

                                                    }
                                                    ArrayList<String> tclist = menuPop.getCheckMapPid();
                                                    CommInfo haveInfo = getCartData(order_id, Info, tclist);
                                                    if (1 == flag) {
                                                        if (count == 0) {


                                                        } else if (1 == count) {
                                                            if (haveInfo != null) {
                                                                //删除
                                                                try {
                                                                    String where = " _id= ? ";
                                                                    resolver.delete(uri, where, new String[]{haveInfo._id + ""});
                                                                    menuPop.hideOrShowCart(View.VISIBLE);
                                                                    menuPop.hideOrShowAM(View.GONE);
                                                                    menuPop.showNum("0");
                                                                } catch (Exception e) {
                                                                }
                                                            } else {
                                                                menuPop.showNum("0");
                                                                menuPop.hideOrShowCart(View.VISIBLE);
                                                                menuPop.hideOrShowAM(View.GONE);
                                                            }

                                                        } else if (count > 1) {
                                                            int temp = count - 1;
                                                            if (haveInfo != null) {
                                                                String where = " _id= ? ";
                                                                ContentValues values = new ContentValues();
                                                                values.put("COUNT", temp + "");
                                                                int rows = resolver.update(uri, values, where, new String[]{haveInfo._id + ""});
                                                                if (rows > 0) {
                                                                    menuPop.showNum(temp + "");
                                                                }
                                                            } else {
                                                                String beanJson = menuPop.getCheckBeanJson();
                                                                String pidStrs = menuPop.getPidStrs();

                                                                try {
                                                                    ContentValues values = Utils.getContentValues(Info, order_id, temp, shopId, pidStrs, beanJson);
                                                                    resolver.insert(uri, values);
                                                                    menuPop.showNum(temp + "");
                                                                } catch (Exception e) {
                                                                    //此处数据库插入异常
                                                                }
                                                            }
                                                        }
                                                    } else if (2 == flag) {
                                                        //数量加1
                                                        if (count >= 0) {
                                                            int temp = count + 1;
                                                            if (haveInfo != null) {
                                                                String where = " _id= ? ";
                                                                ContentValues values = new ContentValues();
                                                                values.put("COUNT", temp + "");
                                                                int rows = resolver.update(uri, values, where, new String[]{haveInfo._id + ""});
                                                                if (rows > 0) {
                                                                    menuPop.showNum(temp + "");
                                                                }
                                                            } else {
                                                                String beanJson = menuPop.getCheckBeanJson();
                                                                String pidStrs = menuPop.getPidStrs();

                                                                try {
                                                                    ContentValues values = Utils.getContentValues(Info, order_id, temp, shopId, pidStrs, beanJson);
                                                                    resolver.insert(uri, values);
                                                                    menuPop.showNum(temp + "");
                                                                } catch (Exception e) {
                                                                    //此处数据库插入异常
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }


                                        }
                                    });

                                    menuPop.hideOrShowAM(View.GONE);
                                    menuPop.hideOrShowCart(View.VISIBLE);
                                    menuPop.showAtLocation(list, Gravity.BOTTOM, 0, MyApplication.PX50);
                                }
                            }
                        }
                    } else {
                        // Types that are not set meals count the product directly on the picker.
                        if (tag == 1) {
                            // This value is read before the step is applied, so 1 means this tap
                            // would bring the count to 0.
                            int sumNum = holder1.four.getCheckValue();//判断减是减到1还是0
                            //判断是否显示属性,只有减的时候和加的时候提示此方法，默认加1个
                            if (!"9999".equals(tid)) {//不是极动菜谱
                                // Outside the "9999" type, a product with attached attributes can
                                // have several cart rows, so minus shows the chosen-variants list
                                // instead of changing a count.
                                if ("1".equals(has_attach_class)) {
                                    //有属性时弹出已选列表
                                    if (sumNum > 0) {
                                        FoodDianCaiShopFragment.this.getData(Info);
                                    }
                                    return;
                                }
                            }
                        } else if (tag == 2) {

                            // A plus is capped by the stock as above; stock that cannot be parsed
                            // makes the tap do nothing.
                            int num = holder1.four.getCheckValue();
                            try {
                                int cou = Integer.valueOf(pnum);
                                if (num >= cou) {
                                    return;
                                } else {

                                }
                            } catch (Exception e) {
                                return;
                            }

                            if (!"9999".equals(tid)) {
                                // Attached attributes go through the dialog, which writes the row
                                // itself; the picker is never stepped here.
                                if ("1".equals(has_attach_class)) {//如果有属性
                                    if (attchs != null && attchs.size() > 0) {
                                        showAttrDialog(mulArr, Info, false, true, attchs);
                                        return;
                                    } else {
                                        //组装数据获取详情
                                        if (isWork) {//判断网络是否在忙
                                            ToastUtil.toastMsg(getActivity(), "网络忙");

                                        } else {
                                            if (ld == null) {
                                                ld = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);

                                            }
                                            ld.show();
                                            isWork = true;
                                            //获取数据
                                            HttpParams params = new HttpParams();
                                            params.put("shop_duoduoId", shopId);
                                            params.put("productId", pro_id);
                                            getBeanMsg(params, Info);
                                        }
                                    }
                                    return;
                                }
                            }
                        }

                        // The step is applied before the database is written, so num below is
                        // already the new count.
                        if (tag == 1) {
                            holder1.four.excuseMinusBefore();
                        } else if (tag == 2) {
                            holder1.four.excusePlusBefore();
                        }
                        // 是否是极动菜谱，是否已经修改过价格
                        if ("9999".equals(tid)) {//等于极动类别
                            if (!"yes".equals(edit_flag)) {
                                //如果没有编辑过，不进行操作
                                holder1.four.setCheckValue(0);
                                ToastUtil.toastMsg(getActivity(), "请先修改机动菜");
                                return;
                            }
                        }


                        // A missing bean or ORDER_ID leaves the order id empty, which ends in the
                        // open-a-table-first toast instead of a write.
                        String order_id = "";
                        int num = holder1.four.getCheckValue();
                        if (bean != null) {
                            order_id = bean.ORDER_ID != null ? bean.ORDER_ID : "";
                        }
                        // A count of 0 deletes this product's row for the order and shop.
                        if (num == 0) {//数据库没有该对象，删除重复操作
                            if (!order_id.isEmpty()) {
                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                                resolver.delete(uri, where, new String[]{order_id, pro_id, shopId});

                            } else {
                                ToastUtil.toastMsg(getActivity(), "请先开台");
                            }


                        } else {

                            // Upsert: COUNT is set to the picker value, and a new row is inserted
                            // only when the update matched nothing.
                            if (!order_id.isEmpty()) {
                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                                ContentValues values = new ContentValues();
                                values.put("COUNT", num + "");
                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId});
                                if (rows <= 0) {
                                    ContentValues values1 = Utils.getContentValues(Info, order_id, num, shopId);
                                    resolver.insert(uri, values1);

                                }

                            } else {
                                ToastUtil.toastMsg(getActivity(), "请先开台");
                            }
                        }
                    }


                }

                @Override
                public void insert() {
                }

                @Override
                public void delect() {
                }

                @Override
                public void query() {

                }
            });

            FoodNumberPicker four = holder.four;
            // Tapping the image acts as a plus tap for products without variants.
            holder.two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!"1".equals(is_multiattr)) {
                        holder1.four.plus();//进入加加减减事件
                    }

                }
            });

            // For products with variants, this listener replaces the one just set, so the image
            // opens the attribute dialog.
            if("1".equals(is_multiattr)){
                holder.two.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if("1".equals(is_multiattr)){
                            if("1".equals(has_attach_class)){
                                if(attchs!=null && attchs.size()>0){
                                    //进行显示
                                    showAttrDialog(mulArr,Info,true,true,attchs);
                                }else{
                                    //组装数据获取详情
                                    if(isWork){//判断网络是否在忙
                                        ToastUtil.toastMsg(getActivity(),"网络忙");

                                    }else{
                                        if(ld==null){
                                            ld = new LoadingDialog(getActivity(),R.layout.view_tips_loading2);
                                        }
                                        ld.show();
                                        isWork = true;
                                        //获取数据
                                        HttpParams params = new HttpParams();
                                        params.put("shop_duoduoId",shopId);
                                        params.put("productId",pro_id);
                                        getBeanMsg(params, Info);
                                    }

                                }
                            }else{
                                //进行显示
                                showAttrDialog(mulArr,Info,true,false,attchs);
                            }

                        } else {

                        }
                    }
                });
            }




            // Restores the displayed count from the cart for this order, shop and product. With no
            // bean the query is skipped and the count stays 0.
            String order_id = "";
            if (bean != null) {
                order_id = bean.ORDER_ID + "";
            }
            int count = 0;
            if (order_id != null && !"".equals(order_id)) {
                count = cm.queryNum(order_id, shopId, pro_id);
            }


            if (count > 0) {
                // Rows left in the cart for an unedited "9999" product are deleted while drawing.
                // The delete notifies the observer, which redraws the list.
                if ("9999".equals(tid)) {//等于极动类别
                    if (!"yes".equals(edit_flag)) {
                        //没有编辑过的机动菜从数据库删除
                        String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                        resolver.delete(uri, where, new String[]{order_id, pro_id, shopId});
                    } else {
                        holder.four.setCheckValue(count);
                    }
                } else {
                    // Products with variants show the count as text; others set it on the picker.
                    if("1".equals(is_multiattr)){
                        holder.tv_attr_num.setText(count+"");
                    }else{
                        holder.four.setCheckValue(count);
                    }

                }

            }




            return convertView;
        }


        /**
         * Map from list position to the product of each checked row, read back in getView to
         * restore the checkboxes.
         */
        private SparseArray<CommInfo> sparseArray = new SparseArray<>();


        /**
         * Empties the checked set in place. It is recreated only if setSparseArray had put null
         * there.
         */
        public void cleanSelectData() {
            if (sparseArray != null) {
                sparseArray.clear();
            } else {
                sparseArray = new SparseArray<>();
            }
        }

        public SparseArray<CommInfo> getSparseArray() {
            return sparseArray;
        }

        public void setSparseArray(SparseArray<CommInfo> sparseArray) {
            this.sparseArray = sparseArray;
        }


        /**
         * Finds the cart row of this set meal whose stored choice equals tclist. TC_CHECK holds
         * ids joined by "_", so "12_7_3" matches ["3","7","12"], since order is ignored and the
         * sizes match; a single id "12" matches only ["12"]. Returns null when nothing matches.
         */
        public CommInfo getCartData(String order_id, CommInfo commInfo, ArrayList<String> tclist) {
            ArrayList<CommInfo> curList = new ArrayList<>();
            // The candidate rows share order, shop, product id and PRODUCT_TYPE1; the choice
            // comparison below narrows them to one.
            Cursor cursor = cm.queryList(order_id, shopId, commInfo.PRODUCT_ID, commInfo.PRODUCT_TYPE1);
            while (cursor.moveToNext()) {
                CommInfo info = Utils.getDBdata(cursor);
                curList.add(info);
            }
            if (cursor != null) {
                cursor.close();
            }

            CommInfo haveInfo = null;
            ArrayList<String> cList;
            if (curList != null && curList.size() > 0) {
                cList = new ArrayList<>();
                for (CommInfo info : curList) {
                    String msg = info.TC_CHECK;
                    if (msg != null && !"".equals(msg)) {
                        if (msg.contains("_")) {
                            String[] arr = msg.split("_");
                            ArrayList<String> asl = new ArrayList<String>(Arrays.asList(arr));
                            if (tclist.containsAll(asl) && asl.size() == tclist.size()) {
                                //数据库中的集合包含传递过来的集合，并且长度一致，即为同一套餐
                                haveInfo = info;
                                break;
                            }
                        } else {
                            if (tclist.size() == 1 && tclist.contains(msg)) {
                                haveInfo = info;
                                break;
                            } else {

                            }
                        }


                    }
                }
                return haveInfo;
            }
            return haveInfo;
        }

        /**
         * Lists every cart row of this set meal for the order, each with its choices decoded from
         * TC_CHECK_MSG, for the minus pop-up.
         */
        public ArrayList<CommInfo> getCartData(String order_id, CommInfo commInfo) {
            ArrayList<CommInfo> infos = new ArrayList<>();
            Cursor cursor = cm.queryList(order_id, shopId, commInfo.PRODUCT_ID, commInfo.PRODUCT_TYPE1);
            while (cursor.moveToNext()) {
                CommInfo info = Utils.getDBdataOne(cursor);
                String msg = info.TC_CHECK_MSG;
                info.CHECK_LIST = jsonToArray(msg);
                infos.add(info);

            }
            if (cursor != null) {
                cursor.close();
            }

            return infos;
        }



        /**
         * Decodes a JSON array of TaoCanBean. Gson returns null for null input, so rows without a
         * stored message get a null CHECK_LIST.
         */
        public  ArrayList<TaoCanBean> jsonToArray(String msg){
            Gson gson = new Gson();
            ArrayList<TaoCanBean> tclist = (ArrayList<TaoCanBean>) gson.fromJson(msg,new TypeToken<List<TaoCanBean>>(){}.getType());

            return tclist;
        }

    }




    /**
     * Loads every cart row of this product for the current order and shows them in the
     * chosen-variants dialog. Each column goes into the Hashtable as text, so a SQL NULL becomes
     * the string "null".
     */
    private void getData(CommInfo info){
        if(info!=null){
            //弹出属性窗口，根据订单、商家和产品的id查询数据库
            try {
                ArrayList<Hashtable> listData = new ArrayList<>();
                String order_id = bean.ORDER_ID;
                // Needs a bean with an order id. Any exception in here, including one from a
                // missing bean, is caught, and then the dialog is not shown.
                if (!order_id.isEmpty()) {
                    Cursor cursor = cm.queryAll(order_id,shopId,info.PRODUCT_ID);
                    while (cursor.moveToNext()){
                        Hashtable table = new Hashtable();
                        for(int n=0;n<cursor.getColumnCount();n++){
                            table.put(cursor.getColumnName(n),""+cursor.getString(n));
                        }
                        listData.add(table);
                    }
                    cursor.close();
                    int size = listData.size();

                    // With no rows, nothing is shown.
                    if (size > 0) {
                        if (attradapter == null) {
                            attradapter = new AttrAdapter(new ArrayList<Hashtable>());
                        }
                        attradapter.data.clear();
                        attradapter.data.addAll(listData);
                        showAttrDialog(attradapter);
                        attradapter.notifyDataSetChanged();


                    }

                }
            }catch (Exception e){

            }
        }


    }


    /**
     * Attribute selection dialog. It is dismissed by its close button or after a successful add.
     */
    ListDialog dialogg;
    /**
     * Chosen-variants dialog; AttrAdapter closes it when its last row is removed.
     */
    private ListDialog listDialog;

    /**
     * Wraps the given adapter in a list dialog with a title and a close button. The dialog is kept
     * in listDialog, so row edits can close it later.
     */
    private void showAttrDialog(AttrAdapter tc) {

        ListDialog.Builder builder = new ListDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_dialog_attr, null);
        final ListView listview = (ListView) dialogView.findViewById(R.id.buildings_listview);//listview
        TextView sumView = (TextView) dialogView.findViewById(R.id.tea_title_all_sum);//已点云
        ImageButton bclose = (ImageButton) dialogView.findViewById(R.id.imagebt_close);//关闭
        sumView.setText("已选择");

        listview.setAdapter(tc);
        listDialog = builder.listDialog1(dialogView);
        bclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.dismiss();
                }
            }
        });


        listDialog.show();
    }


    // 点击属性，进行查询显示
    private void showAttrDialog(final ArrayList<MulBean> mullist, final CommInfo info, final boolean isMul, final boolean isAttr,
                                final ArrayList<AtrrBean> attrs) {



        //在这个值存在的时候记得清空
        selectedMap = null;



        // Per-dialog state: attrNum restarts at 1 and the chosen variant is cleared, while
        // selectedMap was set to null just above so that showFlowLayout creates a fresh map. isMul
        // shows the single-choice variant row and isAttr shows the attached attribute groups.
        attrNum = 1;

        attrMulBean = null;
        // A local URI and resolver for the add button below, so the dialog does not depend on the
        // adapters.
        final Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        final ContentResolver resolver = getActivity().getContentResolver();
        ListDialog.Builder builder = new ListDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_attr_food_new, null);
        ImageButton imageb_attr_close = (ImageButton) view.findViewById(R.id.imageb_attr_close);

        final TextView tv_attr_price = (TextView) view.findViewById(R.id.tv_attr_price);
        TextView view1 = (TextView) view.findViewById(R.id.tv_attr_proid);
        final TextView tv_attr_showcheck = (TextView) view.findViewById(R.id.tv_attr_showcheck);
        final TextView tv_cluster_color_name = (TextView) view.findViewById(R.id.tv_cluster_color_name);//选择

        //实例化滑动布局，和全部布局
        scrollView = (ScrollView) view.findViewById(R.id.sv_product_cluster_foot);
        LinearLayout ll_product_cluster_color = (LinearLayout) view.findViewById(R.id.ll_product_cluster_color);

        // These views are stored in fields because showFlowLayout and its click handlers use them
        // after this method returns.
        ll_content_attr = (LinearLayout) view.findViewById(R.id.ll_content_attr); //加入弹出式多属性布局
        ll_dialog_content = (LinearLayout) view.findViewById(R.id.ll_dialog_content);//dialog下面全部布局
        rl_title_group = (RelativeLayout) view.findViewById(R.id.rl_title_group);//选择布局
        choose_number_layout = (RelativeLayout) view.findViewById(R.id.choose_number_layout);//数量布局


        //流布局
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);

        if(isMul){
            mFlowLayout.setVisibility(View.VISIBLE);
            ll_product_cluster_color.setVisibility(View.VISIBLE);
        }else{
            mFlowLayout.setVisibility(View.GONE);
            ll_product_cluster_color.setVisibility(View.GONE);
        }

        if(isAttr){
            ll_content_attr.setVisibility(View.VISIBLE);
        }else{
            ll_content_attr.setVisibility(View.GONE);
        }

        TextView view2 = (TextView) view.findViewById(R.id.tv_choose_number_name);
        final FoodNumberPicker goodDetailNumberPicker = (FoodNumberPicker) view.findViewById(R.id.goodDetailNumberPicker);
        final Button button = (Button) view.findViewById(R.id.attr_bt_cart);
        // A dialog with variants needs at least one variant. With none, or with no names, it
        // returns before anything is shown.
        if(isMul){
            if(mullist!=null && mullist.size()>0){

            }else{
                return;
            }
            tv_cluster_color_name.setText("选择");
            // The first variant is chosen by default, matching the selected tag set just below.
            attrMulBean = mullist.get(0);
            String name = attrMulBean.NAME;
            String price = attrMulBean.PRICE;
            tv_attr_price.setText("¥"+price);
            tv_attr_showcheck.setText("已选:"+name+" "+attrNum);

        //设置默认选中0.
            String[] mstrarr = getAttrs(mullist);
            if(mstrarr!=null && mstrarr.length>0){

            }else{
                return;
            }

            mFlowLayout.setAdapter(new TagAdapter<String>(mstrarr) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {

                    TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.tv, mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
            // Marks tag 0 as selected, so the flow layout agrees with attrMulBean.
            mFlowLayout.getAdapter().setSelectedList(new int[]{0});

        //流布局多属性点击事件
            mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                // Replacing the whole selected set keeps exactly one variant chosen. The price and
                // the summary switch to the tapped variant.
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    HashSet<Integer> set = new HashSet<>();
                    //向布局中填充集合
                    set.add(position);
                    mFlowLayout.getAdapter().setSelectedList(set);
                    attrMulBean = mullist.get(position);
                    String price = attrMulBean.PRICE;
                    String attrname = attrMulBean.NAME;

                    tv_attr_price.setText("¥"+price);
                    tv_attr_showcheck.setText("已选:"+attrname+" "+attrNum);
                    return true;
                }
            });
        }


        // Without variants, the product's own price and name head the dialog.
        if(!isMul && isAttr){

            tv_attr_price.setText("¥"+info.PRODUCT_PRICE);
            tv_attr_showcheck.setText("已选:"+info.PRODUCT_NAME+" "+attrNum);
        }



        dialogg = builder.listDialog2(view);

        // 返回按钮
        imageb_attr_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogg.dismiss();
            }
        });

        // The dialog count runs from 1 up to the stock. Stock text that is not a number leaves the
        // maximum unset.
        goodDetailNumberPicker.setMinValue(1);


        goodDetailNumberPicker.setCheckValue(1);

        try{
            int cou = Integer.valueOf( info.PNUM);
            goodDetailNumberPicker.setMaxValue(cou);
        } catch (Exception e) {

        }
        goodDetailNumberPicker.eventHandle(new DBInterfaces() {
            @Override
            public void delect() {
            }

            @Override
            public synchronized void updata(int tag) {

                // Minus is applied directly, plus only below the stock. attrNum then follows the
                // picker, so the add button stores the count on screen.
                if (tag == 1) {
                    goodDetailNumberPicker.excuseMinusBefore();

                } else if(tag==2){

                    try{
                        int cou = Integer.valueOf( info.PNUM);
                        int nowsize = goodDetailNumberPicker.getCheckValue();
                        if (nowsize >= cou) {
                            return;
                        }else{

                        }
                    } catch (Exception e) {
                        return;
                    }
                    goodDetailNumberPicker.excusePlusBefore();

                }

                attrNum = goodDetailNumberPicker.getCheckValue();
                if(isMul){
                    String aname = attrMulBean.NAME;
                    tv_attr_showcheck.setText("已选:"+aname+" "+attrNum);
                }else{
                    if(!isMul && isAttr){
                        tv_attr_showcheck.setText("已选:"+info.PRODUCT_NAME+" "+attrNum);
                    }
                }

            }

            @Override
            public void insert() {
            }

            @Override
            public void query() {

            }
        });
        // Disables itself against double taps. Each early return enables it again, while the paths
        // that write the cart dismiss the dialog.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    /*
                    1，前期判断不能为空，特别是主键
                    2，二期根据，参数判断已有选项和无选项的插入
                     */
                button.setEnabled(false);
                // A missing bean or ORDER_ID gives an empty order id, which ends in the
                // open-a-table toast.
                String order_id = (bean != null && bean.ORDER_ID != null) ? bean.ORDER_ID : "";
                if(isMul && attrMulBean==null){
                    button.setEnabled(true);
                    return;
                }else{
                    if(info==null){
                        button.setEnabled(true);
                        return;
                    }else{
                        String pro_id = info.PRODUCT_ID;
                        if(!order_id.isEmpty()){
                            if(isMul){
                                String attr_id = attrMulBean.ATTR_ID;
                                String attrName = attrMulBean.NAME;
                                String attrPrice = attrMulBean.PRICE;
                                // Variant plus attached attributes. Rows are matched on order,
                                // product, shop, variant id and the sorted attribute-id key, and
                                // COUNT is replaced by attrNum rather than added to.
                                if(isAttr){
                                    //如果有选择，修改
                                    if(selectedMap!=null && selectedMap.size()>0){
                                        StringBuffer sb = new StringBuffer();
                                        StringBuffer sb1 = new StringBuffer();
                                        StringBuffer sb2 = new StringBuffer();
                                        double aPrice=0;
                                        if(selectedMap!=null && selectedMap.size()>0){
                                            ArrayList<String> attrLists = new ArrayList<>();
                                            Set<Map.Entry<Integer,Set<Integer>>> entries = selectedMap.entrySet();
                                            // Builds three strings from the chosen values. Group
                                            // "g1" with values "a" and "b" plus group "g2" with
                                            // "c" give "g1:a-b;g2:c" for the ids, the same shape
                                            // with names, and "a-b-c" as the sorted key; aPrice
                                            // sums the value prices.
                                            for(Map.Entry<Integer,Set<Integer>> entry:entries){
                                                Integer key = entry.getKey();
                                                Set<Integer> value = entry.getValue();
                                                if(value!=null && value.size()>0){
                                                    // This local bean is an AtrrBean and hides the
                                                    // FoodRoomBean field for the rest of the loop.
                                                    AtrrBean bean = attrs.get(key);
                                                    String bId = bean.ID;
                                                    String bname = bean.NAME;
                                                    sb.append(bId+":");
                                                    sb1.append(bname+":");
                                                    Iterator<Integer> it = value.iterator();
                                                    while (it.hasNext()){
                                                        Integer integer = it.next();
                                                        if(integer!=null){
                                                            MulAttrBean mulAttrBean = bean.VALUE.get(integer);
                                                            String mId = mulAttrBean.ID;
                                                            String mName = mulAttrBean.NAME;
                                                            String pr = mulAttrBean.PRICE;
                                                            try{
                                                                // Value prices that are not numbers add nothing to
                                                                // aPrice.
                                                                double p = Double.valueOf(pr);
                                                                aPrice+=p;
                                                            }catch (Exception e){

                                                            }

                                                            sb.append(mId);
                                                            sb.append("-");
                                                            sb1.append(mName+"-");//显示下面属性
                                                            attrLists.add(mId);//保持原属性id数值
                                                        }
                                                    }
                                                    if(sb.toString().endsWith("-")){
                                                        sb.deleteCharAt(sb.toString().length()-1);
                                                    }
                                                    if(sb1.toString().endsWith("-")){
                                                        sb1.deleteCharAt(sb1.toString().length()-1);
                                                    }
                                                    sb.append(";");
                                                    sb1.append(";");
                                                }
                                            }
                                            // Sorting makes the key independent of tap order, so
                                            // the same choice always finds the same row.
                                            Collections.sort(attrLists);
                                            int size = attrLists.size();
                                            int len = size-1;

                                            for (int i = 0; i < size; i++) {
                                                String attId = attrLists.get(i);
                                                sb2.append(attId);
                                                if(i!=len){
                                                    sb2.append("-");
                                                }
                                            }
                                            String sbstr1 = sb.toString();
                                            String sbstr2 = sb1.toString();
                                            String sbstr3 = sb2.toString();
                                            if(sbstr3.endsWith("-")){
                                                sbstr3 = sbstr3.substring(0,sbstr3.length()-1);
                                            }
                                            if(sbstr1.endsWith(";")){
                                                sbstr1 = sbstr1.substring(0,sbstr1.length()-1);
                                            }
                                            if(sbstr2.endsWith(";")){
                                                sbstr2 = sbstr2.substring(0,sbstr2.length()-1);
                                            }


                                            // aPrice adds the variant price to the attribute
                                            // prices before a new row is inserted with
                                            // PROATTRISHAVE "1".
                                            if(attrLists.size()>0){
                                                //找到多属性
                                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRIDS=? ";
                                                ContentValues values = new ContentValues();
                                                values.put("COUNT",""+attrNum);
                                                try {
                                                    double ap = Double.valueOf(attrPrice);
                                                    aPrice+=ap;
                                                } catch (Exception e) {

                                                }
                                                // An existing row with COUNT 2 and a dialog count of
                                                // 3 ends with COUNT 3.
                                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,attr_id,sbstr3});
                                                if(rows>0){
                                                    //修改成功
                                                }else{
                                                    //插入新的
                                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName,
                                                            attr_id, attrPrice,aPrice+"",sbstr1,sbstr2,"1",sbstr3);
                                                    resolver.insert(uri, values1);
                                                }
                                                dialogg.dismiss();
                                            }else{
                                                // Groups were touched but nothing is left selected,
                                                // so the attribute-free row of this variant is
                                                // updated or inserted.
                                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRISHAVE !=? ";
                                                ContentValues values = new ContentValues();
                                                values.put("COUNT",""+attrNum);
                                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,attr_id,"1"});
                                                if(rows>0){

                                                }else{
                                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName,
                                                            attr_id, attrPrice);
                                                    resolver.insert(uri, values1);
                                                }
                                                dialogg.dismiss();
                                            }

                                        }

                                    }else{
                                        //如果没有选择，默认只加入多属性对象
                                        String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRISHAVE !=? ";
                                        // No group was touched, so only the row of this variant
                                        // without attributes is written.
                                        ContentValues values = new ContentValues();
                                        values.put("COUNT",""+attrNum);
                                        int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,attr_id,"1"});
                                        if(rows>0){

                                        }else{
                                            //插入新的
                                            ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName,
                                                    attr_id, attrPrice);
                                            resolver.insert(uri, values1);
                                        }

                                        dialogg.dismiss();
                                    }

                                }else{

                                    // Variant only: the row of this variant without attributes is
                                    // updated or inserted.
                                    String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=?  and PROATTRISHAVE !=? ";
                                    ContentValues values = new ContentValues();
                                    values.put("COUNT",""+attrNum);
                                    int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,attr_id,"1"});
                                    if(rows>0){

                                    }else{
                                        //插入新的
                                        ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName,
                                                attr_id, attrPrice);
                                        resolver.insert(uri, values1);
                                    }

                                    dialogg.dismiss();
                                }

                            }else{
                                //没有多属性
                                if(isAttr){
                                    // No variants, attributes only: the same strings are built as
                                    // above, but keyed without MULATTR_ID.
                                    if(selectedMap!=null && selectedMap.size()>0){

                                        StringBuffer sb = new StringBuffer();
                                        StringBuffer sb1 = new StringBuffer();
                                        StringBuffer sb2 = new StringBuffer();
                                        double aPrice=0;
                                        if(selectedMap!=null && selectedMap.size()>0){
                                            ArrayList<String> attrLists = new ArrayList<>();
                                            Set<Map.Entry<Integer,Set<Integer>>> entries = selectedMap.entrySet();
                                            for(Map.Entry<Integer,Set<Integer>> entry:entries){
                                                Integer key = entry.getKey();
                                                Set<Integer> value = entry.getValue();
                                                if(value!=null && value.size()>0){
                                                    AtrrBean bean = attrs.get(key);
                                                    String bId = bean.ID;
                                                    String bname = bean.NAME;
                                                    sb.append(bId+":");
                                                    sb1.append(bname+":");
                                                    Iterator<Integer> it = value.iterator();
                                                    while (it.hasNext()){
                                                        Integer integer = it.next();
                                                        if(integer!=null){
                                                            MulAttrBean mulAttrBean = bean.VALUE.get(integer);
                                                            String mId = mulAttrBean.ID;
                                                            String mName = mulAttrBean.NAME;
                                                            String pr = mulAttrBean.PRICE;
                                                            try{
                                                                double p = Double.valueOf(pr);
                                                                aPrice+=p;
                                                            }catch (Exception e){

                                                            }

                                                            sb.append(mId);
                                                            sb.append("-");
                                                            sb1.append(mName+"-");
                                                            attrLists.add(mId);
                                                        }
                                                    }
                                                    if(sb.toString().endsWith("-")){
                                                        sb.deleteCharAt(sb.toString().length()-1);
                                                    }
                                                    if(sb1.toString().endsWith("-")){
                                                        sb1.deleteCharAt(sb1.toString().length()-1);
                                                    }
                                                    sb.append(";");
                                                    sb1.append(";");
                                                }
                                            }
                                            Collections.sort(attrLists);
                                            int size = attrLists.size();
                                            int len = size-1;

                                            for (int i = 0; i < size; i++) {
                                                String attId = attrLists.get(i);
                                                sb2.append(attId);
                                                if(i!=len){
                                                    sb2.append("-");
                                                }
                                            }
                                            String sbstr1 = sb.toString();
                                            String sbstr2 = sb1.toString();
                                            String sbstr3 = sb2.toString();
                                            if(sbstr3.endsWith("-")){
                                                sbstr3 = sbstr3.substring(0,sbstr3.length()-1);
                                            }
                                            if(sbstr1.endsWith(";")){
                                                sbstr1 = sbstr1.substring(0,sbstr1.length()-1);
                                            }
                                            if(sbstr2.endsWith(";")){
                                                sbstr2 = sbstr2.substring(0,sbstr2.length()-1);
                                            }



                                            if(attrLists.size()>0){
                                                //找到属性
                                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and PROATTRIDS=? ";
                                                ContentValues values = new ContentValues();
                                                values.put("COUNT",""+attrNum);
                                                try {
                                                    // Here the base is the product's own price instead
                                                    // of a variant price.
                                                    double ap = Double.valueOf(info.PRODUCT_PRICE);
                                                    aPrice+=ap;
                                                } catch (Exception e) {

                                                }
                                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,sbstr3});
                                                if(rows>0){
                                                    //修改成功
                                                }else{
                                                    //插入新的
                                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId,
                                                            aPrice+"",sbstr1,sbstr2,"1",sbstr3);
                                                    resolver.insert(uri, values1);
                                                }
                                                dialogg.dismiss();
                                            }else{
                                                // Nothing is left selected, so the plain product row
                                                // is updated or inserted.
                                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and PROATTRISHAVE !=? ";
                                                ContentValues values = new ContentValues();
                                                values.put("COUNT",""+attrNum);
                                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,"1"});
                                                if(rows>0){

                                                }else{
                                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId);
                                                    resolver.insert(uri, values1);
                                                }
                                                dialogg.dismiss();
                                            }

                                        }

                                    }else{
                                        String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and PROATTRISHAVE !=? ";
                                        ContentValues values = new ContentValues();
                                        values.put("COUNT",""+attrNum);
                                        int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId,"1"});
                                        if(rows>0){

                                        }else{
                                            ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId);
                                            resolver.insert(uri, values1);
                                        }
                                        dialogg.dismiss();
                                    }

                                }

                            }
                        }else{
                            // Writes need an open order; the button is enabled again for a retry.
                            ToastUtil.toastMsg(getActivity(),"请先开台");
                            button.setEnabled(true);
                            return;
                        }
                    }
                }

            }
        });
        // The dialog is shown before the attribute groups are added and the heights are measured.
        dialogg.show();
        if(isAttr){
            showFlowLayout(attrs);
        }
        int h1 = ScreenUtils.getViewHeight(scrollView,true);
        int h2 = ScreenUtils.getViewHeight(rl_title_group,true);
        int h3= ScreenUtils.getViewHeight(choose_number_layout,true);
        int h = h1+h2+h3;
        // The dialog height is capped at three quarters of MyApplication.height; with 1920 the cap
        // is 1440.
        int dh = MyApplication.height*3/4;
        if(h>dh){
            WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();
            p.height = dh;
            dialogg.getWindow().setAttributes(p);
        }

        // The dialog starts scrolled to the top.
        scrollView.smoothScrollTo(0,0);//默认指针指向0

    }

    /**
     * Variant and count picked in the open attribute dialog; the dialog's listeners read them when
     * adding to the cart.
     */
    private MulBean attrMulBean;
    private int attrNum = 1;

    /**
     * Variant names in list order for the flow layout; null when the list is null or empty.
     */
    private String[] getAttrs(ArrayList<MulBean> mullist){
        String[] temp = null;
        if(mullist!=null && mullist.size()>0){
            int size = mullist.size();
            temp = new String[size];
            for(int i=0;i<size;i++){
                MulBean bean = mullist.get(i);
                String name = bean.NAME;

                temp[i] = name;
            }
        }
        return temp;
    }

    private SQLiteDatabase db;
    /**
     * Fetches one product's attributes. On success the attached attributes are copied onto the
     * row's CommInfo, so the next tap opens the dialog without a request, and the dialog opens
     * with the product the server returned.
     */
    private void getBeanMsg(HttpParams params,final CommInfo info) {

        OkGo.get("http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=getAttach")
                .params(params)
                .tag("FoodDianCaiShopFragment_ATTR")
                .execute(new JsonCommCallback<CommListInfo>() {
                    @Override
                    public void onSuccess(CommListInfo commListInfo, Call call, Response response) {

                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        isWork = false;
                        String state = commListInfo.STATE;
                        if ("0002".equals(state)) {
                            CommInfo commInfo = commListInfo.root.get(0);
                            info.ATTACH_CLASS_PROPERTY = commInfo.ATTACH_CLASS_PROPERTY;
                            String is_multiattr = commInfo.IS_MULTIATTR;//是否有多属性，1是，0否
                            ArrayList<MulBean> mulArr = commInfo.MULTI_ATTR_PROPERTY;//获取集合
                            ArrayList<AtrrBean> attchs = commInfo.ATTACH_CLASS_PROPERTY;//获取集合1
                            adapter.notifyDataSetChanged();
                            //true 显示多属性，显示属性1
                            if("1".equals(is_multiattr)){
                                showAttrDialog(mulArr,commInfo,true,true,attchs);
                            }else{
                                showAttrDialog(mulArr,commInfo,false,true,attchs);
                            }
                        } else {

                            ToastUtil.toastMsg(getActivity(), "获取数据失败");
                        }


                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Maps the failure to a toast: no response means no connection, 4xx a bad
                        // address, 5xx a server error, and anything else a general network error.
                        super.onError(call, response, e);

                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        isWork = false;
                        if (response == null) {
                            ToastUtil.toastMsg(getActivity(), "网络连接异常");
                        } else {
                            int code = response.code();
                            if (code >= 400 && code < 500) {
                                ToastUtil.toastMsg(getActivity(), "地址错误");
                            } else if (code >= 500) {
                                ToastUtil.toastMsg(getActivity(), "服务异常");
                            } else {
                                ToastUtil.toastMsg(getActivity(), "网络异常");
                            }
                        }

                    }
                });

    }


    /**
     * Cached views for one chosen-variant row in AttrAdapter.
     */
    class ViewHodler {
        FoodNumberPicker picker;
        TextView markContent;
        TextView markDir;
        TextView name;
        TextView price;

    }


    /**
     * Lists the cart rows read by getData(CommInfo), each a Hashtable of column text, and lets
     * each count be changed or removed.
     */
    class AttrAdapter extends BaseAdapter<Hashtable> {

        final Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        final ContentResolver resolver = getActivity().getContentResolver();
        private int selectPos;

        public AttrAdapter(List<Hashtable> data) {
            super(data);
        }

        public void setSelectPos(int pos) {
            this.selectPos = pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler = null;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_food_fl_cart_attr, null, false);
                hodler.name = (TextView) convertView.findViewById(R.id.food_item_cart_shop_name);
                hodler.price = (TextView) convertView.findViewById(R.id.food_item_cart_shop_price);
                hodler.picker = (FoodNumberPicker) convertView.findViewById(R.id.food_item_cart_shop_num);
                hodler.markDir = (TextView) convertView.findViewById(R.id.tv_bsj_food_cart_item_dir);
                hodler.markContent = (TextView) convertView.findViewById(R.id.tv_bsj_food_cart_item_content);
                convertView.setTag(hodler);
            } else {
                hodler = (ViewHodler) convertView.getTag();
            }
            final Hashtable table = data.get(position);


            String countStr = (String)table.get("COUNT");
            String priceStr = (String)table.get("PRODUCT_PRICE");

            String name =  (String)table.get("PRODUCT_NAME");
            String s =(String) table.get("PRODUCT_ID");
            String s1 = (String)table.get("MARK");
            String is_multiattr = (String)table.get("IS_MULTIATTR");
            // _id identifies the exact cart row, so each change touches only this variant.
            final String cursorId = (String)table.get("_id");
            String proattrishave = (String)table.get("PROATTRISHAVE");
            final int count = Integer.valueOf(countStr);
            float price = Float.valueOf(priceStr);
            // The name gets the variant in brackets and the attribute text in parentheses, for
            // example "Tea[Large](Sugar:Less)".
            if("1".equals(is_multiattr)){
                String mulname = (String)table.get("MULNAME");
                name = name+"["+mulname+"]";
            }
            if("1".equals(proattrishave)){
                String proattrdir = (String)table.get("PROATTRDIR");
                name = name+"("+proattrdir+")";
            }


            hodler.name.setText(name);
            // Line total is COUNT times PRODUCT_PRICE through BigDecimal; a count of 3 at 12.5
            // shows 37.5.
            hodler.price.setText("￥" + BigDecimal.valueOf(count).multiply(new BigDecimal("" + price)).doubleValue());


            hodler.picker.setCheckValue(count);
            final ViewHodler hodler1 = hodler;
            // The step is applied first. A result of 0 deletes the row and drops it from the list;
            // any other value updates the row and the cached COUNT.
            hodler.picker.eventHandle(new DBInterfaces() {
                @Override
                public void updata(int tag) {
                    if (tag == 1) {
                        hodler1.picker.excuseMinusBefore();
                    } else if (tag == 2) {
                        hodler1.picker.excusePlusBefore();
                    }
                    int num = hodler1.picker.getCheckValue();
                    if (num == 0) {
                        String where = " _id= ? ";
                        resolver.delete(uri, where, new String[]{cursorId});
                        data.remove(table);
                        if (attradapter != null) {
                            attradapter.notifyDataSetChanged();
                        }

                    } else {
                        //更新
                        String where = " _id= ? ";
                        ContentValues values = new ContentValues();
                        values.put("COUNT", "" + num);
                        int rows = resolver.update(uri, values, where, new String[]{cursorId});
                        if (rows > 0) {
                            table.put("COUNT", "" + num);
                            if (attradapter != null) {
                                attradapter.notifyDataSetChanged();
                            }
                        }
                    }

                    // Closes the dialog once the last row is gone.
                    if (data.size() <= 0 && listDialog != null) {
                        listDialog.disMiss();
                    }

                }

                @Override
                public void insert() {
                }

                @Override
                public void delect() {
                }

                @Override
                public void query() {

                }
            });

            return convertView;
        }
    }


    /**
     * Views of the open attribute dialog, replaced each time the dialog is built.
     */
    ScrollView scrollView;
    LinearLayout ll_content_attr;
    LinearLayout ll_dialog_content;
    RelativeLayout rl_title_group;
    TagFlowLayout mFlowLayout;


    /**
     * Maps each group index to the selected value positions of the open dialog; the add button
     * reads it to build the attribute strings.
     */
    Map<Integer,Set<Integer>> selectedMap = new HashMap<>();
    /**
     * Builds one collapsible multi-select tag group per attached attribute. It does nothing
     * without the content view or a list.
     */
    private void showFlowLayout(final ArrayList<AtrrBean> atrrBeens) {
        if(ll_content_attr==null || atrrBeens==null){
            return;
        }
        if(selectedMap==null){
            selectedMap = new HashMap<>();
        }else{

        }
        // Cleared together with the old views, so choices made for an earlier product do not carry
        // over.
        selectedMap.clear();
        ll_content_attr.removeAllViews();//每一次都清空

        int size = atrrBeens.size();
        for(int i=0;i<size;i++){
            AtrrBean atrrBean = atrrBeens.get(i);
            String attrName = atrrBean.NAME;
            View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_attr_new_item2, null);
            final TagFlowLayout tagFlowLayouts = (TagFlowLayout) convertView.findViewById(R.id.id_flowlayout);
            TextView tv_cluster_color_name =  (TextView)convertView.findViewById(R.id.tv_cluster_color_name);//选择
            LinearLayout ll_title_view = (LinearLayout) convertView.findViewById(R.id.ll_title_view);
            final TextView tv_attr_check = (TextView)convertView.findViewById(R.id.tv_attr_check);
            final ImageView orderArr = (ImageView)convertView.findViewById(R.id.orderArr);


            tv_cluster_color_name.setText(attrName);

            final ArrayList<MulAttrBean> mulAttrBeens = atrrBean.VALUE;


            final int musize = mulAttrBeens.size();

            // Any number of values in a group may be chosen, up to all of them.
            tagFlowLayouts.setMaxSelectCount(musize);




            tagFlowLayouts.setAdapter(new TagAdapter<MulAttrBean>(mulAttrBeens) {
                @Override
                public View getView(FlowLayout parent, int position, MulAttrBean mulAttrBean) {

                    TextView tv = (TextView) LayoutInflater.from(getActivity())
                            .inflate(R.layout.tv, tagFlowLayouts, false);
                    String attrName = mulAttrBean.NAME;
                    String price = mulAttrBean.PRICE;

                    tv.setText(attrName+" ￥"+price);

                    return tv;
                }
            });

            final int finalI = i;


            tagFlowLayouts.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

                @Override
                public synchronized void onSelected(Set<Integer> selectPosSet) {
                    // Stores the whole selection for this group and shows it as names with prices
                    // joined by "+". An empty selection clears the summary but still stays in the
                    // map.
                    selectedMap.put(finalI,selectPosSet);
                    if(selectPosSet!=null && selectPosSet.size()>0){
                        StringBuffer sb = new StringBuffer();
                        for (Integer integer:selectPosSet){
                            try{
                                MulAttrBean bean = mulAttrBeens.get(integer);
                                if(bean!=null){
                                    String name = bean.NAME;
                                    String price = bean.PRICE;
                                    sb.append(name+"￥"+price);
                                    sb.append("+");
                                }

                            }catch (Exception e){

                            }
                            String checkStr = sb.toString();
                            if(checkStr.endsWith("+")){
                                checkStr = checkStr.substring(0,checkStr.length()-1);
                            }
                            if(checkStr!=null && !"".equals(checkStr.trim())){
                                tv_attr_check.setText("已选:"+checkStr);
                            }
                        }


                    }else{
                        tv_attr_check.setText("");
                    }
                }
            });



            // A one-element array, so the click handler can change the flag; each group starts
            // counted as hidden.
            final boolean[] isVis = {false};
            ll_title_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //切换属性列表的显示和隐藏
                    System.out.println("isVis[0]:"+isVis[0]);

                    if(isVis[0]){//如果是显示隐藏
                        isVis[0]=false;
                        tagFlowLayouts.setVisibility(View.GONE);
                        orderArr.setImageDrawable(getResources().getDrawable(R.drawable.ic_arr_down_gray));
                    }else{
                        isVis[0]=true;
                        tagFlowLayouts.setVisibility(View.VISIBLE);
                        orderArr.setImageDrawable(getResources().getDrawable(R.drawable.ic_arr_up_gray));
                    }

                    //每次都重新统计，再跟屏幕进行坐比较
                    int h = ScreenUtils.getViewHeight(ll_dialog_content, true);
                    // After each toggle the content is measured again. Above three quarters of the
                    // screen the dialog is capped; otherwise it goes back to wrap content (-2).
                    int dh = MyApplication.height*3/4;


                    WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();

                    if(h>dh){
                        p.height = dh;
                        dialogg.getWindow().setAttributes(p);

                    }else{
                        p.height = -2;
                        dialogg.getWindow().setAttributes(p);

                    }

                }
            });



            ll_content_attr.addView(convertView);//进行添加



        }


    }



    private static final int SUCCESS2 = 200;
    private static final int FAILED2 = 400;
    private static final int EXCEPTION2 = 500;
    /**
     * Handles the edit submit. It closes the loading dialog for every outcome and clears isWork at
     * the end.
     */
    private Handler hd5 = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code){
                case SUCCESS2:
                    BaseList list = (BaseList)msg.obj;
                    String state = list.STATE;
                    if(ld!=null && ld.isShowing()){
                        ld.dismiss();
                    }
                    if ("0002".equals(state)) {
                        //更新UI
                        if(dialog!=null && dialog.isShowing()){
                            dialog.dismiss();
                        }
                        // The server accepted the edit, so the row takes the submitted values and
                        // editFlag "yes". On redraw it shows the price and enables its picker.
                        tempInfo.PRODUCT_PRICE = price;
                        tempInfo.PRODUCT_NAME = pro_name;
                        tempInfo.mark = mark;
                        tempInfo.unit = unit;
                        tempInfo.editFlag="yes";

                        adapter.notifyDataSetChanged();
                        ToastUtil.toastMsg(getActivity(), "提交成功");
                    } else {
                        ToastUtil.toastMsg(getActivity(), "提交失败");
                    }
                    break;
                case FAILED2:
                    if(ld!=null && ld.isShowing()){
                        ld.dismiss();
                    }
                    ToastUtil.toastMsg(getActivity(),"网络异常");
                    break;
                case EXCEPTION2:
                    if(ld!=null && ld.isShowing()){
                        ld.dismiss();
                    }
                    ToastUtil.toastMsg(getActivity(),"数据异常");
                    break;
            }
            isWork = false;
        }
    };
    private ClearEditText et_name;
    private ClearEditText et_price;
    private ClearEditText et_flag;
    private ClearEditText et_mark;
    private Button bt_sub;

    /**
     * Reads the account id again and posts the staged fields with the shop id; the result arrives
     * in hd5.
     */
    private void editCai(){
        sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
        duoduoId = sp.getString("DUODUO_ID","0");
        //请求网络

        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("shop_duoduoId",shopId);//前台切换的
        params.addBodyParameter("duoduoId",duoduoId);
        params.addBodyParameter("pId",pId);
        params.addBodyParameter("pro_name",pro_name);
        params.addBodyParameter("price",price);
        params.addBodyParameter("unit",unit);
        params.addBodyParameter("mark",mark);
        NetUtils.postHttp(null, "http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=updateCustomPro",
                params, hd5, BaseList.class);

    }




    /**
     * Values staged by the submit button and sent by editCai.
     */
    private String pId;
    private String pro_name;
    private String price;
    private String unit;
    private String mark;
    private AlertDialog dialog;
    /**
     * One busy flag for attribute fetches and the edit submit; each result path clears it.
     */
    private boolean isWork = false;
    private LoadingDialog ld;

    /**
     * Opens the edit form for a "9999" row. It is prefilled with all the row's values if the row
     * was edited before, or with only its name if not.
     */
    private void showEditDialog(final CommInfo info) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_food_jd_edit, null);

        et_name = (ClearEditText) view.findViewById(R.id.et_jd_name);
        et_price = (ClearEditText) view.findViewById(R.id.et_jd_price);
        et_flag = (ClearEditText) view.findViewById(R.id.et_jd_flag);
        et_mark = (ClearEditText) view.findViewById(R.id.et_jd_mark);
        bt_sub = (Button) view.findViewById(R.id.bt_jd_sub);
        String ef = info.editFlag;
        if("yes".equals(ef)){
            et_name.setText(info.PRODUCT_NAME);
            et_price.setText(info.PRODUCT_PRICE);
            et_flag.setText(info.unit);
            et_mark.setText(info.mark);
        }else{
            et_name.setText(info.PRODUCT_NAME);
        }


        bt_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //提交
                String name = et_name.getText().toString();
                // Name, price, unit and method are each required, checked in that order; the first
                // empty one stops the submit with its own toast.
                if(name ==null || "".equals(name)){

                    ToastUtil.toastMsg(getActivity(),"标题不能为空");
                    return;
                }
                String priceStr = et_price.getText().toString();
                if(priceStr ==null || "".equals(priceStr)){
                    ToastUtil.toastMsg(getActivity(),"价格必填");
                    return;
                }
                // The price must parse as a number.
                try{
                    float price = Float.valueOf(priceStr);
                }catch (Exception e){
                    ToastUtil.toastMsg(getActivity(),"价格有误");
                    return;
                }
                // At most one decimal place: "12.5" passes and "12.55" does not, while "12."
                // passes because split drops the empty trailing part.
                String[] strArray = priceStr.split("\\.");
                int length = strArray.length;
                if(length>1){
                    String str = strArray[1];
                    int len = str.length();
                    if(len>1){
                        ToastUtil.toastMsg(getActivity(),"小数点只能是1位");
                        return;
                    }
                }

                String flag = et_flag.getText().toString();
                if(flag ==null || "".equals(flag)){
                    ToastUtil.toastMsg(getActivity(),"单位不能为空");
                    return;
                }
                String markStr = et_mark.getText().toString();
                if(markStr ==null || "".equals(markStr)){
                    ToastUtil.toastMsg(getActivity(),"做法不能为空");
                    return;
                }
                if(isWork){
                    ToastUtil.toastMsg(getActivity(),"网络忙,稍后重试");
                }else{
                    if(ld==null){
                        ld = new LoadingDialog(getActivity(),R.layout.view_tips_loading2);
                        ld.setCanceledOnTouchOutside(false);
                    }
                    ld.show();
                    isWork = true;
                    // Values are staged in fields because editCai and hd5 read them after this
                    // handler returns.
                    tempInfo = info;
                    pId = info.PRODUCT_ID;
                    pro_name = name;
                    price = priceStr;
                    unit = flag;
                    mark = markStr;
                    editCai();
                }


            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        dialog = builder.create();
        dialog.show();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Pending results are dropped, so neither handler runs after the fragment is gone.
            handler.removeCallbacksAndMessages(null);

        }
        if(hd5!=null){
            hd5.removeCallbacksAndMessages(null);

        }
    }

}
