/*
 * Runs a paged keyword search against two server endpoints and shows the results in one list that
 * can hold both shop entries and product entries. While the user types, a local search history is
 * shown above the results. A search can start from the search button, the keyboard's search
 * action, a history tap, a pull-down refresh or a tab tap, and each of these ends in
 * setRefreshFun. That method cancels pending requests, resets paging and calls getShopData or
 * getData according to tableTag. The paging counters and the connState flag are shared between the
 * request callbacks and onScrollStateChanged, which loads the next page once the list is scrolled
 * to its footer.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.bsj.liren.FSZBActivity;
import com.dd369.doying.domain.BSJListShopinfo;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.SearchInfo;
import com.dd369.doying.domain.SearchListInfo;
import com.dd369.doying.domain.SearchNewInfo;
import com.dd369.doying.manger.BsjFoodSearchManger;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.duoying.sysuitils.KeyBoardUtils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.PostRequest;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 *
 * 商家搜索
 *
 */
public class ShopSearchActivity extends FragmentActivity implements AbsListView.OnScrollListener{
    /**
     * Result list adapter; its data list is cleared on page 1 of each search and appended to on
     * later pages, and it may mix BSJShopinfo and SearchListInfo objects.
     */
    private GridAdapter adapter;
    private FoodRoomBean bean;
    @ViewInject(R.id.bsj_food_kaitai_loading)
    private ProgressBar bsj_food_kaitai_loading;
    @ViewInject(R.id.bsj_food_null_list)
    private ListView bsj_food_null_list;
    @ViewInject(R.id.bsj_food_null_room_search_img)
    private ImageView bsj_food_null_room_search_img;
    @ViewInject(R.id.bsj_food_null_search_list)
    private ListView bsj_food_null_search_list;
    private SQLiteDatabase db;
    @ViewInject(R.id.filter_order_all_bottom)
    private View filter_order_all_bottom;
    @ViewInject(R.id.filter_order_nospending_bottom)
    private View filter_order_nospending_bottom;
    @ViewInject(R.id.filter_table_layout_allorder)
    private RelativeLayout filter_table_layout_allorder;
    @ViewInject(R.id.filter_table_layout_nospend)
    private RelativeLayout filter_table_layout_nospend;
    private View foot;
    private LayoutInflater inflater;
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    private String longinddid;
    @ViewInject(R.id.rotate_header_grid_view_bsj_food)
    private PtrClassicFrameLayout mPtrFrame;
    private String modex;
    private TextView proText;
    private AVLoadingIndicatorView proView;
    @ViewInject(R.id.bsj_food_cet_search)
    private ClearEditText serchet;
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    /**
     * totalNum comes from the server's TOTALNUM, and curNum is pageSize times the last loaded
     * page; paging continues only while curNum < totalNum.
     */
    private int totalNum = 0;   //总数
    private int curNum = 0;     //当前
    private String state = "0";
    private String duoduoId = "";
    private int curPage = 1;     //第几页
    private int pageSize = 20;   //一次获取的数目
    HttpUtils htp = null;
    private BsjFoodSearchManger cm = null;
    private boolean isWork = false;
    public String room_type = "";
    /**
     * Works as an in-flight flag: it is true while a request is pending and is reset to false in
     * each callback's onAfter, so scrolling to the bottom cannot start a second page request
     * before the first has finished.
     */
    boolean connState = true;
    private String keywords = "";
    /**
     * Guards the history item click so that a second tap arriving during the synchronous handler
     * body is ignored; it is set back to true at the end of the handler.
     */
    private boolean isOitem = true;
    //标识记录是哪个表中的数据，默认为全部商品
    private int tableTag = 1;
    /**
     * Adapter for the search-history list; each row shows only SearchNewInfo.name, and its data
     * list is replaced wholesale by history queries rather than appended to.
     */
    private BaseAdapter<SearchNewInfo> recordAdapter = new BaseAdapter<SearchNewInfo>(new ArrayList<SearchNewInfo>()) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ShopSearchActivity.this).inflate(R.layout.item_food_recodedb_pro, null);
                holder.textView= (TextView) convertView.findViewById(R.id.item_tv_food_pro_flag);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            SearchNewInfo info = data.get(position);
            holder.textView.setText(info.name);
            return convertView;
        }
    };



    /**
     * Injects the annotated views first, because initViews and the listener setup below
     * dereference those fields and would hit null without the injection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsj_food_pro_search1);
        ViewUtils.inject(this);
        bean = (FoodRoomBean) getIntent().getSerializableExtra("orderBean");
        inflater = LayoutInflater.from(this);
        initViews();
        //初始化界面内容
        serchet.setHint(R.string.search_poi_hint);
        filter_order_all_bottom.setVisibility(View.VISIBLE);
        filter_order_nospending_bottom.setVisibility(View.INVISIBLE);
        tableTag = 1;


        // History uses the application's shared writable database; every history call in this
        // screen passes category "1", so these records stay separate from other uses of the same
        // manager.
        MyApplication m = (MyApplication) getApplication();
        db = m.getDBManagerInstance().getWritableDatabase();
        cm = new BsjFoodSearchManger(db);
        cm.delectAll("1");
        List<SearchNewInfo> slist = cm.queryAll("1");
        // The history list is shown only when at least one record exists; otherwise it is hidden
        // so the empty result area stays visible.
        if(slist!=null&&slist.size()>0){
            bsj_food_null_search_list.setVisibility(View.VISIBLE);
            recordAdapter.data = slist;
        }else{
            bsj_food_null_search_list.setVisibility(View.GONE);
        }


        //设置搜索记录
        bsj_food_null_search_list.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();
        // Tapping a history entry runs it as a new search: it fills the box, puts the cursor at
        // the end, hides the keyboard and sets keywords to the tapped name.
        bsj_food_null_search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isOitem) {
                    isOitem = false;
                    SearchNewInfo info = recordAdapter.data.get(position);
                    serchet.setText(info.name);
                    serchet.setSelection(info.name.length());
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keywords = info.name;
                    // setText above fires the text watcher, which can reopen the history list with
                    // matches for the same name; closeListView runs afterwards to hide and empty
                    // it again before the search starts.
                    closeListView();
                    setRefreshFun();
                    isOitem = true;
                }
            }
        });


        longinddid = Utils.getdym(getApplicationContext());
        modex = Utils.getValue(getApplicationContext(), "MODE");
        // The footer row is the paging indicator: a spinner while another page is loading, or an
        // end-of-list text once curNum reaches totalNum. It starts hidden.
        foot = inflater.inflate(R.layout.listview_footer ,null);
        proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);
        foot.setVisibility(View.GONE);
        adapter = new GridAdapter(new ArrayList<>());
        // The footer is added before setAdapter, because on older Android versions ListView
        // accepts footers only before an adapter is set.
        bsj_food_null_list.addFooterView(foot);
        bsj_food_null_list.setAdapter(adapter);
        bsj_food_null_list.setOnScrollListener(this);
        // The list position includes the footer, so a position equal to or beyond the data size is
        // the footer row and is ignored.
        bsj_food_null_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 点击的是底部加载栏
                if(position >= adapter.data.size()){
                    return;
                }
                Object dd = adapter.data.get(position);
                // Shop entries open the shop index page with the whole BSJShopinfo passed as the
                // "alltypes" extra, except for one fixed DUODUO_ID that opens a dedicated activity
                // instead.
                if(dd instanceof BSJShopinfo){
                    BSJShopinfo bsjShopinfo = (BSJShopinfo) dd;
                    bsjShopinfo.IND_NAME.trim();
                    String did = bsjShopinfo.DUODUO_ID.trim();
                    if("264425".equals(did)){
                        Intent i = new Intent(getApplicationContext() ,FSZBActivity.class);
                        startActivity(i);
                    }else{
                        Intent jiudian = new Intent(ShopSearchActivity.this, BsjIndexActivity.class);
                        jiudian.putExtra("alltypes", bsjShopinfo);
                        startActivity(jiudian);
                    }

                }else if(dd instanceof SearchListInfo){
                    // Product entries open the product details page with the trimmed PRODUCT_ID
                    // and the TYPES code, which the adapter also uses to choose the price format.
                    SearchListInfo inf = (SearchListInfo) dd;
                    String productId = inf.getPRODUCT_ID().trim();
                    String types = inf.getTYPES();

                    Intent intent = new Intent(ShopSearchActivity.this, ProductDetailsActivity.class);
                    intent.putExtra("type",types);
                    intent.putExtra("productId", productId);
                    startActivity(intent);

                }
            }
        });

        initlis();
        initStdin();
        initInter();
        initOnclick();
        //返回
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });


        // The search button saves only a non-blank keyword to history, but it calls setRefreshFun
        // in every case, so a blank box still runs a search.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keywords = serchet.getText().toString();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Trimmed before saving, so "tea " and "tea" are recorded as the same history
                // text.
                if(keywords!=null&&!"".equals(keywords.trim())){
                    cm.updatasimple(keywords.trim(), "1");
                }
                setRefreshFun();

            }
        });

    }


    /**
     * Configures the pull-down header: with setPullToRefresh(false) a refresh fires on release
     * rather than during the pull, and the header stays visible until refreshComplete is called by
     * a request callback or closePtrClassicFrameLayout.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // A pull-down refresh reruns the current search from page 1 on the current tab.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshFun();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list content is scrolled to its top, so pulling
                // mid-list scrolls instead.
                return  PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

    }


    /**
     * Cancels both request tags so that no pending search callback updates this activity's views
     * after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag("ShopSearchActivity_first");
        OkGo.getInstance().cancelTag("ShopSearchActivity_two");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only once scrolling stops, and only when the last visible position is the final row
        // (the footer), i.e. the list has been scrolled to its end.
        if(scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                // Example: with pageSize 20 and TOTALNUM 45, curNum is 20 after page 1 and 40
                // after page 2, so both trigger another load; after page 3 curNum is 60, which is
                // not below 45, so the end text is shown instead.
                if (curNum < totalNum) {
                    foot.setVisibility(View.VISIBLE);
                    proView.setVisibility(View.VISIBLE);
                    proText.setVisibility(View.GONE);
                    // Requests the next page only when no request is in flight. connState is set
                    // to true first so that further idle-scroll events are ignored until onAfter
                    // clears it. The next page comes from the same endpoint as the current tab.
                    if (!connState) {
                        connState = true;
                        if (1 == tableTag) {
                            getShopData(keywords);

                        } else if (2 == tableTag) {
                            getData(keywords);
                        }

                    }
                } else {
                    // The end-of-list text is shown only if something has been loaded; after an
                    // empty search curNum is 0 and the footer stays hidden.
                    if (curNum > 0) {
                        foot.setVisibility(View.VISIBLE);
                        proView.setVisibility(View.GONE);
                        proText.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Filters the history as the user types: non-blank text shows only matching history records,
     * and clearing the box restores the full history and empties the results through refush.
     */
    private void initlis() {
        serchet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // A non-blank query with no history matches hides the history list but leaves the
                // current results as they are.
                if(s != null && !"".equals(str.trim())){
                    List<SearchNewInfo> slist = cm.queryInfo(str, "1");
                    if(slist!=null&&slist.size()>0){
                        bsj_food_null_search_list.setVisibility(View.VISIBLE);

                        recordAdapter.data =slist;
                        recordAdapter.notifyDataSetChanged();
                    }else{
                        bsj_food_null_search_list.setVisibility(View.GONE);
                    }
                }else{
                    refush();
                }


            }
        });

    }

    /**
     * ClearEditText reports its own text-change event, and every such event resets the screen to
     * the full history with no keyword and no results.
     */
    private void initInter() {
        serchet.setTextChange(new ClearEditText.TextChange() {
            @Override
            public void onTextChangeAfetr(String str) {
                refush();
            }
        });
    }
    /**
     * Handles the keyboard's search key; unlike the search button, a blank query here neither
     * saves nor searches, yet the action still returns true so the keyboard does not perform its
     * default action.
     */
    private void initStdin() {
        serchet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    keywords = serchet.getText().toString();
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if(keywords!=null&&!"".equals(keywords.trim())){
                        cm.updatasimple(keywords.trim(), "1");
                        setRefreshFun();
                    }
                    return true;
                }

                return false;
            }
        });
    }


    //每次页码.
    private void pageInit(){
        // Resets paging to the first page; it must run before a new search, because the callbacks
        // clear the list only when curPage is 1.
        totalNum = 0;
        curPage=1;
        curNum=0;
    }

    //状态为1
    private void stateOne(){
        // Returns the footer to its loading look and hides it, so a new search starts with no
        // stale end-of-list text.
        if(foot != null){

                foot.setVisibility(View.GONE);
                proView.setVisibility(View.VISIBLE);
                proText.setVisibility(View.GONE);

        }
    }

    /**
     * Holds the views of one result row; the row layout has separate shop and product sections,
     * and the adapter shows one section per item.
     */
    class HolderView{
        public TextView bsj_addr;
        public TextView bsj_dname;
        public ImageView bsj_listimage;
        public FrameLayout bsj_root;
        public TextView bsj_type;
        public LinearLayout ll_item_root;
        public ImageView product_imagemore;
        public TextView product_market_price;
        public TextView product_namemore;
        public TextView product_pricemore;
        public TextView shop_title;
    }


    /**
     * Renders the mixed result list, choosing the shop section or the product section of the
     * shared row layout by the runtime type of each item.
     */
    class GridAdapter extends BaseAdapter<Object> {

        public GridAdapter(List<Object> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder =null;
            if(convertView == null){
                holder = new HolderView();
                convertView = LayoutInflater.from(ShopSearchActivity.this).inflate(R.layout.layout_item_search,null);
                holder.bsj_listimage = (ImageView) convertView.findViewById(R.id.bsj_listimage);
                holder.bsj_dname = (TextView) convertView.findViewById(R.id.bsj_dname);
                holder.bsj_addr = (TextView) convertView.findViewById(R.id.bsj_addr);
                holder.bsj_type = (TextView) convertView.findViewById(R.id.bsj_type);
                holder.bsj_root = (FrameLayout) convertView.findViewById(R.id.fl_item_root);

                //适用于商品
                holder.product_imagemore = (ImageView) convertView.findViewById(R.id.product_imagemore);
                holder.product_namemore = (TextView) convertView.findViewById(R.id.product_namemore);
                holder.shop_title = (TextView) convertView.findViewById(R.id.shop_title);
                holder.product_pricemore = (TextView) convertView.findViewById(R.id.product_pricemore);
                holder.product_market_price = (TextView) convertView.findViewById(R.id.product_market_price);
                holder.ll_item_root = (LinearLayout) convertView.findViewById(R.id.ll_item_root);
                convertView.setTag(holder);
            }else{
                holder = (HolderView) convertView.getTag();
            }
            Object info = data.get(position);
            // Both sections' visibility is set on every bind, because a recycled row may last have
            // shown the other item type.
            if(info instanceof BSJShopinfo){
                holder.bsj_root.setVisibility(View.VISIBLE);
                holder.ll_item_root.setVisibility(View.GONE);
                BSJShopinfo bsjShopinfo = (BSJShopinfo) info;
                String name =bsjShopinfo.SHOP_NAME;
                String addr = bsjShopinfo.ADDRESS;
                String indname = bsjShopinfo.IND_NAME;
                String pic = bsjShopinfo.FILEPATH;
                holder.bsj_dname.setText(name);
                holder.bsj_addr.setText(addr);
                holder.bsj_type.setText(indname);
                // A picture path that starts with "/" is relative to the site, so the host is
                // prepended before Glide loads it. Any other value is passed to Glide unchanged.
                if(pic != null && pic.startsWith("/")){
                    pic = "http://www.shop.example"+pic;
                }
                Glide.with(ShopSearchActivity.this).load(pic).into(holder.bsj_listimage);

            }else if(info instanceof SearchListInfo){
                holder.bsj_root.setVisibility(View.GONE);
                holder.ll_item_root.setVisibility(View.VISIBLE);
                SearchListInfo searchListInfo = (SearchListInfo) info;
                holder.product_namemore.setText(searchListInfo.getNAME().trim());
                holder.shop_title.setText(searchListInfo.getSHOP_TITLE().trim());
                String types = searchListInfo.getTYPES().trim();
                String price = searchListInfo.getPRODUCT_PRICE().trim();
                String a_price = searchListInfo.getA_PRICE().trim();

                String urlpic = searchListInfo.getPRODUCT_PIC().trim();
                String pv = searchListInfo.getPV().trim();
                String replay = searchListInfo.getREALPAY().trim();
                // The price label depends on TYPES. "0" shows the product price plus the market
                // price, "1" shows REALPAY+PV in e券, and "4" shows REALPAY+PV in e点. Any other
                // code shows A_PRICE in e券. For example, TYPES "1" with REALPAY "10" and PV "5"
                // shows "￥ 10+5 e券".
                if("0".equals(types)){
                    holder.product_pricemore.setText("￥ "+ price);
                    holder.product_market_price.setText("市场价: ￥"+searchListInfo.getPRODUCT_MARKET_PRICE());
                }else if("1".equals(types)){
                    holder.product_pricemore.setText("￥ "+ replay+"+"+pv+" e券");
                }else if("4".equals(types) ) {
                    holder.product_pricemore.setText("￥ "+ replay+"+"+pv+"e点");
                }else{
                    holder.product_pricemore.setText(a_price+" e券");
                }
                // For product rows the picture is loaded only when PRODUCT_PIC is non-null;
                // relative paths get the same host prefix as shop pictures.
                if(urlpic != null){
                    if(urlpic != null && urlpic.startsWith("/")){
                        urlpic = "http://www.shop.example"+urlpic;
                    }
                    Glide.with(ShopSearchActivity.this).load(urlpic).into(holder.product_imagemore);
                }

            }

            return  convertView;
        }
    }


    // 关键字按表单参数编码，避免特殊字符破坏请求参数
    private String encodeKeyword(String keywords) {
        // URL-encodes the keyword in gb2312 to match the charset declared on the request body; if
        // the JVM lacks that encoding, the raw keyword is sent instead, and null is passed through
        // unchanged.
        if(keywords == null){
            return null;
        }
        try{
            return URLEncoder.encode(keywords, "gb2312");
        }catch (UnsupportedEncodingException e){
            return keywords;
        }
    }

    /**
     * Fetches one page for tab 2 from the dyb endpoint, using curPage and pageSize; the request is
     * tagged "ShopSearchActivity_first" so that setRefreshFun, the tab clicks and onDestroy can
     * cancel it.
     */
    private void getData(String  keywords) {

        // The form body is built by hand, so only the keyword is encoded; page and perPage are
        // plain integers.
        String content ="action=searchDyb&keyword="+encodeKeyword(keywords)+"&page="+curPage+"&perPage="+pageSize;
        PostRequest postRequest = OkGo.post("http://www.shop.example/mobile/new/dyb_mobile.jsp").requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content)).tag("ShopSearchActivity_first");
        JsonCommCallback<BSJListShopinfo> stringCallback = new JsonCommCallback<BSJListShopinfo>(){
            private LoadingDialog loadingDialog;
                // Each call creates a new callback, so the dialog is created lazily once per
                // request; it cannot be dismissed by touching outside it and is closed in onAfter.
                @Override
                public void onBefore(BaseRequest request) {
                    if(loadingDialog == null){
                        loadingDialog = new LoadingDialog(ShopSearchActivity.this, R.layout.view_tips_loading2);
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                    loadingDialog.show();
                    super.onBefore(request);
                }
                @Override
                public void onSuccess(BSJListShopinfo foodInfoList, Call call, Response response) {
                    String state = foodInfoList.STATE;
                    String s = foodInfoList.MESSAGE;

                    // STATE "0002" marks a successful result. Page 1 replaces the list and later
                    // pages append to it. curNum then becomes pageSize * curPage before curPage
                    // advances; for example, finishing page 2 gives curNum 40 and curPage 3.
                    if("0002".equals(state)) {
                        if(1 == curPage){
                            adapter.data.clear();
                        }
                        totalNum = foodInfoList.TOTALNUM;
                        adapter.data.addAll(foodInfoList.root);
                        adapter.notifyDataSetChanged();
                        // curNum counts whole pages rather than rows actually returned, so a short
                        // last page still pushes curNum to or past totalNum and ends paging.
                        curNum = pageSize * curPage;
                        curPage++;
                    }else{           //没有数据
                        if(1 == curPage){
                            adapter.data.clear();
                        }
                        adapter.notifyDataSetChanged();
                        ToastUtil.toastMsg(getApplicationContext(), "没有数据");
                    }
                    mPtrFrame.refreshComplete();
                }
                // Maps failures to a toast: no response means a connection failure, 4xx an address
                // error, 5xx a service error, and anything else a general network error.
                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    if (response == null) {
                        ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                    } else {
                        int code = response.code();
                        if (code >= 400 && code < 500) {
                            ToastUtil.toastMsg(getApplicationContext(), "地址错误");
                        } else if (code >= 500) {
                            ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                        }
                    }
                }
                // Runs after both success and error, so the refresh header and the dialog always
                // close, and clearing connState re-enables scroll paging.
                @Override
                public void onAfter(BSJListShopinfo foodInfoList, Exception e) {
                    closePtrClassicFrameLayout();
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    connState = false;
                    super.onAfter(foodInfoList, e);
                }
            };
        postRequest.execute(stringCallback);
    }

    /**
     * 产品数据
     * @param keywords
     */
    private void getShopData(String  keywords) {
        // Fetches one page for tab 1 from the search endpoint; it differs from getData only in
        // URL, request tag ("ShopSearchActivity_two"), body without an action field, and response
        // type, and it shares the same paging counters.
        String content = "keyword="+encodeKeyword(keywords) + "&page=" + curPage + "&perPage=" + pageSize;
        PostRequest postRequest = OkGo.post("http://www.shop.example/mobile/search_mobile.jsp").requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content)).tag("ShopSearchActivity_two");
        JsonCommCallback<SearchInfo> stringCallback = new JsonCommCallback<SearchInfo>(){

            private LoadingDialog loadingDialog;
            @Override
            public void onBefore(BaseRequest request) {
                if(loadingDialog == null){
                    loadingDialog = new LoadingDialog(ShopSearchActivity.this, R.layout.view_tips_loading2);
                    loadingDialog.setCanceledOnTouchOutside(false);
                }
                loadingDialog.show();
                super.onBefore(request);
            }
            @Override
            public void onSuccess(SearchInfo foodInfoList, Call call, Response response) {
                String state = foodInfoList.STATE;
                String s = foodInfoList.MESSAGE;
                // Uses the same "0002" rule and page arithmetic as getData, so switching tabs
                // needs only the paging reset done in setRefreshFun.
                if("0002".equals(state)) {
                    if (1 == curPage) {
                        adapter.data.clear();
                    }
                    totalNum = foodInfoList.TOTALNUM;
                    adapter.data.addAll(foodInfoList.root);
                    adapter.notifyDataSetChanged();
                    curNum = pageSize * curPage;
                    curPage++;
                } else {           //没有数据
                    if (1 == curPage) {
                        adapter.data.clear();
                    }
                    adapter.notifyDataSetChanged();
                    ToastUtil.toastMsg(getApplicationContext(), "没有数据");
                }
                mPtrFrame.refreshComplete();
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (response == null) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                } else {
                    int code = response.code();
                    if (code >= 400 && code < 500) {
                        ToastUtil.toastMsg(getApplicationContext(), "地址错误");
                    } else if (code >= 500) {
                        ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                    } else {
                        ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    }
                }
            }

            @Override
            public void onAfter(SearchInfo foodInfoList, Exception e) {
                closePtrClassicFrameLayout();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                connState = false;
                super.onAfter(foodInfoList, e);
            }
        };
        postRequest.execute(stringCallback);

    }


    /**
     * Starts a fresh search on the current tab; every search entry point ends here.
     */
    public void setRefreshFun(){
        // Offline, it only closes the refresh header, leaving the list and paging as they were.
        if(Utils.ischeckConnection(getApplicationContext())){
            // Both tags are cancelled so that a late page from the previous query or tab cannot be
            // appended to the new list.
            OkGo.getInstance().cancelTag("ShopSearchActivity_first");
            OkGo.getInstance().cancelTag("ShopSearchActivity_two");
            connState = true;
            pageInit();
            stateOne();
            closeListView();
            // When the box text differs from the last searched keywords, the box text becomes the
            // keyword and is saved to history, so a pull-down refresh after editing searches the
            // edited text.
            if(!isyes()){
                excuseSave();
            }

            if(1 == tableTag){
                getShopData(keywords);

            }else if(2 == tableTag){
                getData(keywords);
            }
        }else{
            closePtrClassicFrameLayout();
        }

    }

    //取消下腊刷新
    public void closePtrClassicFrameLayout(){
        // Safe to call when no refresh is running; it just finishes the header if one is shown.
        if(mPtrFrame != null){
            mPtrFrame.refreshComplete();
        }
    }


    
    /**
     * Hides the history list and empties its data, so it does not cover the results while a search
     * runs.
     */
    private void closeListView() {
        //清空数据
        hideSeachListView();
        clearSearchData();

    }

    private void hideSeachListView() {
        if(bsj_food_null_search_list!=null){
            bsj_food_null_search_list.setVisibility(View.GONE);
        }
    }

    private void clearSearchData() {
        if(recordAdapter!=null){
            if(recordAdapter.data!=null){
                recordAdapter.data.clear();
                recordAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Restores the idle state: the full history list, an empty keyword and an empty result list.
     * Because keywords becomes "", a later isyes check is true only when the box is blank.
     */
    private void refush() {

        List<SearchNewInfo> slist = cm.queryAll("1");
        if(slist!=null&&slist.size()>0){
            bsj_food_null_search_list.setVisibility(View.VISIBLE);

            recordAdapter.data =slist;

        }else{
            bsj_food_null_search_list.setVisibility(View.GONE);
        }
        recordAdapter.notifyDataSetChanged();
        // Clearing keywords here makes the next setRefreshFun with non-blank text treat that text
        // as new and save it.
        keywords = "";
        adapter.data.clear();
        adapter.notifyDataSetChanged();

    }

    private void initOnclick() {
        // 全部商品
        filter_table_layout_allorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serchet.getText().toString();
                // Switching to the all-products tab does nothing when it is already selected and
                // the box still holds the last searched keyword. Otherwise it updates the tab
                // underline, cancels requests, clears the results and searches again.
                if(1 != tableTag || !isyes()){
                        tableTag = 1;
                        filter_order_all_bottom.setVisibility(View.VISIBLE);
                        filter_order_nospending_bottom.setVisibility(View.INVISIBLE);
                        OkGo.getInstance().cancelTag("ShopSearchActivity_first");
                        OkGo.getInstance().cancelTag("ShopSearchActivity_two");
                        closePtrClassicFrameLayout();
                        if(adapter !=null){
                            if(adapter.data != null){
                                adapter.data.clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                        setRefreshFun();
                }
            }

        });

        //随意消费
        filter_table_layout_nospend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for the second tab: it searches again when the tab changes or when the
                // box text differs from the last searched keyword.
                if(2 != tableTag || !isyes()){
                        tableTag = 2;
                        filter_order_all_bottom.setVisibility(View.INVISIBLE);
                        filter_order_nospending_bottom.setVisibility(View.VISIBLE);
                        OkGo.getInstance().cancelTag("ShopSearchActivity_first");
                        OkGo.getInstance().cancelTag("ShopSearchActivity_two");
                        closePtrClassicFrameLayout();
                        if(adapter !=null){
                            if(adapter.data != null){
                                adapter.data.clear();
                            }
                            adapter.notifyDataSetChanged();
                        }
                        setRefreshFun();
                }

            }

        });


    }

    /**
     * 保存 editText 中的字眼
     */
    private void excuseSave() {
        // Prefixing "" before trimming turns the box content into a non-null string, so keywords
        // always holds the trimmed box text after this line.
        keywords = (""+serchet.getText().toString()).trim();
        try{
            // Any exception from the keyboard helper is swallowed, so a keyboard-state failure
            // cannot stop the keyword from being saved.
            boolean isopen = KeyBoardUtils.keybordState(getApplicationContext());
            if(isopen){
                KeyBoardUtils.closeKeybord(serchet, getApplicationContext());
            }
        }catch (Exception e){

        }
        if(keywords != null && !"".equals(keywords.trim())){
            cm.updatasimple(keywords.trim(), "1");
        }
    }

    /**
     * Returns true when the trimmed box text equals the trimmed last searched keyword, so "tea "
     * and "tea" count as the same search.
     */
    private boolean isyes() {

        String temp = serchet.getText().toString();

        return (""+temp).trim().equals((""+keywords).trim());

    }

    //历史记录
    class ViewHolder{
        /**
         * The single label of a history row, filled with SearchNewInfo.name.
         */
        public TextView textView;


    }

}
