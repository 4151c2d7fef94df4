/*
 * Searches a shop's dishes by keyword and adds results to the current table order, which is held
 * in a local cart table reached through a content provider. Typed text first filters a saved
 * keyword history. A search action or a history tap resets paging and posts a paged request, and
 * each page is appended to the results list as the user scrolls to its end. Each result row writes
 * cart counts straight to the provider, and opens set-meal pickers, spec/property dialogs or an
 * edit dialog when the row's flags call for one. A content observer redraws the rows whenever the
 * cart table changes.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.dd369.doying.domain.AtrrBean;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.CommListInfo;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.domain.MulAttrBean;
import com.dd369.doying.domain.MulBean;
import com.dd369.doying.domain.SearchNewInfo;
import com.dd369.doying.domain.TaoCanBean;
import com.dd369.doying.interfaces.DBInterfaces;
import com.dd369.doying.manger.BsjFoodSearchManger;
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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.math.BigDecimal;
import java.net.URLEncoder;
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
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements the scroll listener so that an idle stop at the bottom of the results list can load
 * the next page.
 */
public class FoodSystemProSearchActivity extends FragmentActivity implements AbsListView.OnScrollListener {

    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    /**
     * Holds this value only until onCreate replaces it with the order's SHOP_DUODUO_ID. It is the
     * shop key written into cart rows and sent with attribute and edit requests, while shop_id is
     * what the search request sends.
     */
    private String shopId = "268268";
    private String ddid = "123456";
    // 从服务器取到的数据的总数量
    private int totalNum = 0;
    private String dcm;
    private String longinddid;
    /**
     * Counts the result slots requested so far and is set to pageSize times the pages loaded. The
     * scroll handler compares it with totalNum to decide whether another page exists.
     */
    private int curNum = 0;
    private String state = "0";

    /**
     * Filled from the "loginInfo" preferences, with "0" as the default, just before an edit
     * request is posted.
     */
    private String duoduoId = "";
    /**
     * Page number for the next search request. The value 1 makes the next successful response
     * replace the list instead of appending to it.
     */
    private int curPage = 1;
    private int pageSize = 20;
    HttpUtils htp = null; // 用于请求数据
    /**
     * Manages the saved keyword history. Every call passes dataType.
     */
    private BsjFoodSearchManger cm = null;
    /**
     * Reads cart rows and counts for an order, shop and product, directly from the shared
     * database.
     */
    private BsjOrderManger cm1 = null;
    @ViewInject(R.id.bsj_food_kaitai_loading)
    private ProgressBar bsj_food_kaitai_loading;
    /**
     * True while an edit or attach-class request is pending. Handlers check it before starting
     * another request, and it is cleared when the reply or error arrives.
     */
    private boolean isWork = false;
    /**
     * Only read in this file. When it equals "1", special-price rows (IS_SPECIAL "1") hide their
     * quantity controls.
     */
    public String room_type = "";
    /**
     * True while a search page is in flight. onAfter sets it back to false, and the scroll handler
     * starts a new page only when it is false, so one page loads at a time.
     */
    boolean connState = true;
    /**
     * Search term reused for every page of the same search. refush clears it.
     */
    private String keywords = "";
    /**
     * Re-entry guard for the history item click. It is false only while one click is being
     * handled.
     */
    private boolean isOitem = true;
    /**
     * Category value passed with every history query, insert and delete made by this screen.
     */
    private final String dataType = "2";
    @ViewInject(R.id.bsj_food_cet_search)
    private ClearEditText serchet;

    @ViewInject(R.id.bsj_food_null_search_list)
    private ListView bsj_food_null_search_list;

    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    private View foot;
    private AVLoadingIndicatorView proView;
    private TextView proText;
    @ViewInject(R.id.rotate_header_grid_view_bsj_food)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.bsj_food_null_list)
    private ListView bsj_food_null_list;// 摆放菜品结果的listview
    @ViewInject(R.id.bsj_food_null_room_search_img)
    //搜索图片
    private ImageView bsj_food_null_room_search_img;

    /**
     * Table/order passed in the intent. Its ORDER_ID ties cart writes to an order, and an empty
     * ORDER_ID blocks most cart writes with the open-table toast.
     */
    private FoodRoomBean bean;
    private AlertDialog dialog;
    private ClearEditText et_name;
    private ClearEditText et_price;
    private ClearEditText et_flag;
    private ClearEditText et_mark;
    private Button bt_sub;

    private SharedPreferences sp;
    private LayoutInflater inflater;
    private String shop_id;
    private SQLiteDatabase db;
    private LoadingDialog ld;
    private GridAdapter adapter;
    private ContentObserver cartObserver;

    /**
     * Pending edit state. The edit dialog's submit handler sets these fields together, and editCai
     * and hd5 read them after the request returns. isWork keeps a second submit from overwriting
     * them meanwhile.
     */
    private CommInfo tempInfo;
    private String pId;
    private String mark;

    private String unit;
    private String price;
    private String pro_name;


    /**
     * Caches the single text view of a history row so recycled rows skip findViewById.
     */
    class ViewHolder {
        public TextView textView;
    }

    /**
     * Shows saved search keywords. onCreate, the text watcher and refush replace its data list
     * wholesale, and the click listener reads entries by position from the same list.
     */
    private BaseAdapter<SearchNewInfo> recordAdapter = new BaseAdapter<SearchNewInfo>(new ArrayList<>()) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.item_food_recodedb_pro, null);
                holder.textView = (TextView) convertView.findViewById(R.id.item_tv_food_pro_flag);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SearchNewInfo info = data.get(position);
            holder.textView.setText(info.name);
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bsj_food_pro_search);
        ViewUtils.inject(this);
        // The intent must carry a FoodRoomBean under "orderBean". The next lines read its fields
        // directly.
        bean = (FoodRoomBean) getIntent().getSerializableExtra("orderBean");
        this.shopId = bean.SHOP_DUODUO_ID;
        this.shop_id = bean.SHOP_ID;
        inflater = LayoutInflater.from(this);
        initViews();
        // 创建SQLite
        MyApplication m = (MyApplication) this.getApplication();
        // The history manager and the cart manager share the application's writable database.
        db = m.getDBManagerInstance().getWritableDatabase();
        // 实例化数据库处理类
        cm = new BsjFoodSearchManger(db);
        cm1 = new BsjOrderManger(db);
        // History rows of this data type are deleted before the list is first read, so the list
        // shows only what the query returns after that delete.
        cm.delectAll(dataType);
        List<SearchNewInfo> slist = cm.queryAll(dataType);
        // The history list is shown only when there is at least one stored keyword. A null or
        // empty result hides it.
        if (slist != null && slist.size() > 0) {
            bsj_food_null_search_list.setVisibility(View.VISIBLE);
            recordAdapter.data = slist;
        } else {
            bsj_food_null_search_list.setVisibility(View.GONE);
        }
        bsj_food_null_search_list.setAdapter(recordAdapter);
        recordAdapter.notifyDataSetChanged();
        bsj_food_null_search_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isOitem drops a second click that arrives while the first one is still being
                // handled.
                if (isOitem) {
                    isOitem = false;
                    SearchNewInfo info = recordAdapter.data.get(position);
                    serchet.setText(info.name);
                    // Places the cursor after the chosen text so further typing appends to it.
                    serchet.setSelection(info.name.length());
                    InputMethodManager imm = (InputMethodManager) FoodSystemProSearchActivity.this.getSystemService(FoodSystemProSearchActivity.this.INPUT_METHOD_SERVICE);
                    // Hides the keyboard using the window token of whichever view currently has
                    // focus.
                    imm.hideSoftInputFromWindow(FoodSystemProSearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    keywords = info.name;
                    // Hides and empties the history list before searching, so it does not cover
                    // the results. setRefreshFun also calls closeListView.
                    closeListView();
                    setRefreshFun();
                    isOitem = true;
                }
            }
        });

        dcm = Utils.getSZ(getApplicationContext());
        longinddid = Utils.getdym(getApplicationContext());
        // Makes each loaded page drop zero-priced and "9999" items from the results.
        modex = "10";
        // The footer shows a spinner while a page loads and a text once all pages are in. It
        // starts hidden, and stateOne hides it again on each new search.
        foot = inflater.inflate(R.layout.listview_footer, null);
        proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);
        foot.setVisibility(View.GONE);
        adapter = new GridAdapter(new ArrayList<>());

        // The footer is added before setAdapter, which older ListView versions require.
        bsj_food_null_list.addFooterView(foot);
        bsj_food_null_list.setAdapter(adapter);
        bsj_food_null_list.setOnScrollListener(this);
        initlis();
        initStdin();
        initInter();
        top_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //添加数据库变化监听
        Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        // The observer is built with a main-thread Handler, so onChange runs on the UI thread. Any
        // change under the cart URI, including this screen's own inserts and updates, triggers a
        // redraw that re-reads each row's count from the cart.
        cartObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Passing true also reports changes to URIs below the cart path. onDestroy unregisters the
        // observer.
        getContentResolver().registerContentObserver(uri, true, cartObserver);
    }

    /**
     * Configures the pull-to-refresh frame. Releasing a pull restarts the current keyword search
     * from page 1 through setRefreshFun.
     */
    private void initViews() {
        inflater = LayoutInflater.from(this);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // 阻尼系数
        mPtrFrame.setResistance(1.7f);
        // 触发刷新时移动的位置比例
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        // 回弹时间
        mPtrFrame.setDurationToClose(200);
        // 头部回弹时间
        mPtrFrame.setDurationToCloseHeader(1000);
        // With false, the refresh starts when the user releases the pull, not as soon as the pull
        // distance is reached.
        mPtrFrame.setPullToRefresh(false);
        // 刷新时保持头部
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        // 监听刷新事件
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshFun();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh is allowed only when the list is scrolled to its top, so pulling
                // mid-list scrolls normally.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels pending attach-class requests by their tag and detaches the cart observer, so
        // neither calls back into a destroyed activity.
        super.onDestroy();
        // 取消网络连接
        OkGo.getInstance().cancelTag("FoodSystemProSearchActivity_ATTR");
        if (cartObserver != null) {
            getContentResolver().unregisterContentObserver(cartObserver);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 滚动到底部
        if (scrollState == SCROLL_STATE_IDLE) {
            // Worked example with pageSize 20 and totalNum 45. After pages 1 and 2, curNum is 40,
            // which is below 45, so reaching the bottom loads page 3. After page 3, curNum is 60,
            // which is at least 45, so the next bottom stop shows the footer's end text instead.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.VISIBLE);
                proText.setVisibility(View.GONE);
                // connState false means no page is in flight. Setting it to true first stops
                // further idle events from starting a duplicate request before this one ends.
                if (!connState) {
                    connState = true;
                    getData(keywords);
                }
            } else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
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
     * Filters history as the user types. Non-blank text shows matching keywords, and clearing the
     * field falls back to refush, which restores the full history and empties the results.
     */
    private void initlis() {
        // 关键字查询匹配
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
                // trim makes whitespace-only input count as empty, so it also triggers refush.
                if (s != null && !"".equals(str.trim())) {
                    // Matches the typed text against stored keywords of this data type. No match
                    // hides the history list but leaves the previous entries in the adapter.
                    List<SearchNewInfo> slist = cm.queryInfo(str, dataType);
                    if (slist != null && slist.size() > 0) {
                        bsj_food_null_search_list.setVisibility(View.VISIBLE);
                        recordAdapter.data = slist;
                        recordAdapter.notifyDataSetChanged();

                    } else {
                        bsj_food_null_search_list.setVisibility(View.GONE);
                    }
                } else {
                    refush();
                }
            }
        });
    }

    /**
     * Registers ClearEditText's own text-change callback. Whenever that callback fires, the screen
     * drops back to the history view through refush, which also clears the keyword and results.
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
     * Handles the keyboard's search action, which is the normal way a typed keyword starts a
     * search.
     */
    private void initStdin() {// 设置soft键盘的监听
        serchet.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywords = serchet.getText().toString();
                    InputMethodManager imm = (InputMethodManager) FoodSystemProSearchActivity.this.getSystemService(FoodSystemProSearchActivity.this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏键盘
                    // An empty term is neither saved nor searched, but the action is still
                    // consumed because true is returned.
                    if (keywords != null && !"".equals(keywords)) {
                        // Stores the keyword in history first, then starts a fresh search from
                        // page 1.
                        cm.updatasimple(keywords, dataType);
                        setRefreshFun();//开始搜索
                    }
                    return true;
                }
                // Other editor actions return false so the default handling still runs.
                return false;
            }
        });
    }

    /**
     * Resets paging so the next response replaces the results from page 1. totalNum 0 also makes
     * the scroll handler treat the list as complete until the first reply sets it.
     */
    private void pageInit() {
        this.totalNum = 0;
        this.curPage = 1;
        this.curNum = 0;

    }

    /**
     * Hides the footer and sets it up to show the spinner, not the end text, the next time it
     * appears.
     */
    private void stateOne() {
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }

    }

    /**
     * 获取数据
     */
    private void getData(String keywords) {
        // 关键字编码后再拼接，避免特殊字符破坏参数
        String keyword = keywords;
        // Encodes the keyword with GB2312 to match the form charset declared on the request body.
        // If encoding throws, the raw text is sent unchanged.
        try {
            keyword = URLEncoder.encode(keywords, "gb2312");
        } catch (Exception e) {
        }
        // The form body is built by hand, so only the keyword is URL-encoded. The shop is
        // identified by SHOP_ID, and the page fields come from curPage and pageSize at the moment
        // of the call.
        String content = "action=getProBySearchPY&shopId=" + shop_id + "&keyword=" + keyword + "&page=" + curPage + "&perPage=" + pageSize;
        // The request is tagged "first" so that setRefreshFun can cancel an older search before
        // starting a new one.
        OkGo.post("http://www.foodshop.example/mobile/new/foodorder_mobile.jsp").tag("first")
                .requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content))
                .execute(new JsonCommCallback<CommListInfo>() {
                    // Each request has its own loading dialog. onBefore creates it lazily and
                    // shows it, and onAfter dismisses it.
                    private LoadingDialog loadingDialog;

                    @Override
                    public void onBefore(BaseRequest request) {
                        if (loadingDialog == null) {
                            loadingDialog = new LoadingDialog(FoodSystemProSearchActivity.this, R.layout.view_tips_loading2);
                            loadingDialog.setCanceledOnTouchOutside(false);
                        }
                        loadingDialog.show();
                        super.onBefore(request);
                    }

                    @Override
                    public void onSuccess(CommListInfo foodInfoList, Call call, Response response) {

                        String state = foodInfoList.STATE;
                        String message = foodInfoList.MESSAGE;
                        // "0002" is the only state treated as success. Any other state is handled
                        // as "no data".
                        if ("0002".equals(state)) {
                            // Page 1 replaces earlier results, and later pages append to them.
                            if (1 == curPage) {
                                adapter.data.clear();
                            }
                            // The server's total is stored on every page. The scroll handler
                            // compares it with curNum.
                            totalNum = foodInfoList.TOTALNUM;
                            for (CommInfo c : foodInfoList.root) {
                                // Appending "" turns a null price into the text "null", so an item
                                // with a null price passes the zero-price test and is kept.
                                if (!("0".equals(c.PRODUCT_PRICE + "") || "9999".equals(c.PRODUCT_TYPE1)) || !("11".equals(modex) || "10".equals(modex))) {
                                    adapter.data.add(c);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // curNum counts requested slots, not rows kept. After page 2 it is 40
                            // even if the filter dropped some rows.
                            curNum = pageSize * curPage;
                            curPage++;
                        } else {
                            // A non-success reply clears the list only when it was for page 1. On
                            // later pages the shown rows stay and curPage does not advance, so the
                            // next bottom scroll asks for the same page again.
                            if (1 == curPage) {
                                adapter.data.clear();
                            }
                            adapter.notifyDataSetChanged();
                            ToastUtil.toastMsg(getApplicationContext(), "没有数据");
                        }
                        // Ends the pull-to-refresh animation whether or not data came back.
                        mPtrFrame.refreshComplete();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // A null response means no HTTP reply arrived at all. Otherwise 4xx and
                        // 5xx codes get separate toasts, and any other code gets a generic network
                        // toast.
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
                    public void onAfter(CommListInfo commListInfo, Exception e) {
                        closePtrClassicFrameLayout();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        connState = false;
                        super.onAfter(commListInfo, e);
                    }
                });
    }

    /**
     * Builds a new edit dialog for a type-"9999" dish each time. All fields are prefilled from an
     * earlier edit only when editFlag is "yes". Otherwise only the name is filled in.
     */
    private void showEditDialog(CommInfo info) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_food_jd_edit, null);
        et_name = (ClearEditText) view.findViewById(R.id.et_jd_name);
        et_price = (ClearEditText) view.findViewById(R.id.et_jd_price);
        et_flag = (ClearEditText) view.findViewById(R.id.et_jd_flag);
        et_mark = (ClearEditText) view.findViewById(R.id.et_jd_mark);
        bt_sub = (Button) view.findViewById(R.id.bt_jd_sub);
        String ef = info.editFlag;
        if ("yes".equals(ef)) {
            et_name.setText(info.PRODUCT_NAME);
            et_price.setText(info.PRODUCT_PRICE);
            et_flag.setText(info.unit);
            et_mark.setText(info.mark);
        } else {
            et_name.setText(info.PRODUCT_NAME);
        }
        // Checks are made in this order: title, price present, price parses, at most one decimal
        // place, unit, and preparation note. The first failure shows its toast and stops the
        // submit.
        bt_sub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                if (name != null && !"".equals(name)) {
                    String priceStr = et_price.getText().toString();
                    if (priceStr != null && !"".equals(priceStr)) {
                        try {
                            // Float.valueOf only checks that the text parses. The parsed value is
                            // discarded, and the text itself is what gets sent and stored.
                            Float.valueOf(priceStr);
                        } catch (Exception e) {
                            ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "价格有误");
                            return;
                        }
                        // Example: "12.5" splits into ["12", "5"] and passes. "12.55" has two
                        // fraction digits and is rejected. "12." splits into ["12"] and passes.
                        String[] strArray = priceStr.split("\\.");
                        int length = strArray.length;
                        if (length > 1) {
                            String str = strArray[1];
                            int len = str.length();
                            if (len > 1) {
                                ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "小数点只能是1位");
                                return;
                            }
                        }
                        String flag = et_flag.getText().toString();
                        if (flag != null && !"".equals(flag)) {
                            String markStr = et_mark.getText().toString();
                            if (markStr != null && !"".equals(markStr)) {
                                // If a previous submit or attach-class fetch is still pending,
                                // this submit is refused with a busy toast.
                                if (isWork) {
                                    ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "网络忙,稍后重试");
                                } else {
                                    if (ld == null) {
                                        ld = new LoadingDialog(FoodSystemProSearchActivity.this, R.layout.view_tips_loading2);
                                        ld.setCanceledOnTouchOutside(false);
                                    }
                                    ld.show();
                                    isWork = true;
                                    // The submitted values are copied into fields because editCai
                                    // builds the request from them and hd5 applies them to the row
                                    // after the reply.
                                    tempInfo = info;
                                    pId = info.PRODUCT_ID;
                                    pro_name = name;
                                    price = priceStr;
                                    unit = flag;
                                    mark = markStr;
                                    editCai();

                                }
                            } else {
                                ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "做法不能为空");
                            }

                        } else {
                            ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "单位不能为空");
                        }


                    } else {
                        ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "价格必填");
                    }
                } else {
                    ToastUtil.toastMsg(FoodSystemProSearchActivity.this.getApplicationContext(), "标题不能为空");
                }

            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The dialog is kept in a field so hd5 can dismiss it once the server accepts the edit.
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Posts the edited dish as a GBK form. hd5 receives the result and handles the codes 200, 500
     * and 400.
     */
    private void editCai() {
        sp = getSharedPreferences("loginInfo", MODE_PRIVATE);
        // The logged-in id comes from the "loginInfo" preferences. "0" is sent when none is
        // stored.
        duoduoId = sp.getString("DUODUO_ID", "0");
        RequestParams params = new RequestParams("GBK");
        params.addBodyParameter("shop_duoduoId", shopId);
        params.addBodyParameter("duoduoId", duoduoId);
        params.addBodyParameter("pId", pId);
        params.addBodyParameter("pro_name", pro_name);
        params.addBodyParameter("price", price);
        params.addBodyParameter("unit", unit);
        params.addBodyParameter("mark", mark);
        NetUtils.postHttp(null, "http://www.foodshop.example/mobile/new/foodorder_mobile.jsp?action=updateCustomPro", params, hd5, BaseList.class);
    }

    // 更新对应的Bean
    private Handler hd5 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 200 carries a parsed BaseList, while 500 and 400 only show a toast. Whatever
            // the code, isWork is cleared at the end so another edit or fetch can start.
            int code = msg.what;
            switch (code) {
                case 200:
                    BaseList list = (BaseList) msg.obj;
                    String state = list.STATE;
                    if (ld != null && ld.isShowing()) {
                        ld.dismiss();
                    }
                    // On success, the row's own CommInfo is updated in place and its editFlag is
                    // set to "yes". This is what makes getView show its price and quantity
                    // controls.
                    if ("0002".equals(state)) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        tempInfo.PRODUCT_PRICE = price;
                        tempInfo.PRODUCT_NAME = pro_name;
                        tempInfo.mark = mark;
                        tempInfo.unit = unit;
                        tempInfo.editFlag = "yes";
                        adapter.notifyDataSetChanged();// 对数据进行刷新
                        ToastUtil.toastMsg(getApplicationContext(), "提交成功");
                    } else {
                        ToastUtil.toastMsg(getApplicationContext(), "提交失败");
                    }
                    break;
                case 500:
                    if (ld != null && ld.isShowing()) {
                        ld.dismiss();
                    }
                    ToastUtil.toastMsg(getApplicationContext(), "数据异常");
                    break;
                case 400:
                    if (ld != null && ld.isShowing()) {
                        ld.dismiss();
                    }
                    ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    break;
            }
            isWork = false;
        }
    };

    /**
     * The steps run in this order: cancel the previous search by tag, reset paging, reset the
     * footer, hide the history list, then request page 1. Without a connection, only the pull
     * animation is ended.
     */
    public void setRefreshFun() {
        if (Utils.ischeckConnection(getApplicationContext())) {
            OkGo.getInstance().cancelTag("first");// 停止之前的请求，开始最新的请求
            connState = true;
            pageInit();
            stateOne();
            closeListView();
            getData(keywords);
        } else {
            closePtrClassicFrameLayout();
        }
    }

    /**
     * Safe to call before the views are injected, because a null frame is skipped.
     */
    public void closePtrClassicFrameLayout() {
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Hides the history list and empties its adapter so it does not show over the results.
     */
    private void closeListView() {
        hideSeachListView();
        clearSearchData();
    }

    /**
     * 隐藏搜索结果listview
     */
    private void hideSeachListView() {
        if (bsj_food_null_search_list != null) {
            bsj_food_null_search_list.setVisibility(View.GONE);
        }
    }

    /**
     * 清空搜索的数据
     */
    private void clearSearchData() {
        if ((recordAdapter != null) && (recordAdapter.data != null)) {
            recordAdapter.data.clear();
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Restores the full history list, clears the keyword and empties the results. The paging
     * counters are left as they are until the next setRefreshFun resets them.
     */
    private void refush() {
        List<SearchNewInfo> slist = cm.queryAll(dataType);
        if (slist != null && slist.size() > 0) {
            bsj_food_null_search_list.setVisibility(View.VISIBLE);
            recordAdapter.data = slist;
        } else {
            bsj_food_null_search_list.setVisibility(View.GONE);
        }
        recordAdapter.notifyDataSetChanged();
        keywords = "";
        adapter.data.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the views of one result row. getView binds one as the name, two as the picture, three
     * as the price text, four as the quantity picker and six as the checkbox.
     */
    class HolderView {

        public LinearLayout attr_ll_two;
        public ImageButton attr_imgbt_show_dialog;
        public TextView tv_attr_num;


        public FrameLayout fl_two;
        public LinearLayout ll_jidong;
        public TextView goods_pro_edit;
        public TextView goods_pro_price;
        public TextView one;
        public ImageView two;
        public TextView three;
        public FoodNumberPicker four;
        public CheckBox six;
        public ImageView goodPrice;
        public TextView goods_pnum;
    }

    /**
     * Holds the views of one cart row in the cart-row dialog that AttrAdapter fills.
     */
    class ViewHodler {
        TextView name;
        TextView markDir;
        TextView markContent;
        FoodNumberPicker picker;
        TextView price;
    }

    // 添加加入购物车 gridview的适配器
    class GridAdapter extends BaseAdapter<CommInfo> {
        /**
         * Every cart read and write in this adapter goes through the provider at this URI. Each
         * write also triggers the activity's observer, which redraws the list.
         */
        Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        ContentResolver resolver = FoodSystemProSearchActivity.this.getContentResolver();
        /**
         * Maps a list position to the item whose checkbox was ticked at that position. getView
         * uses it to restore checkbox state on recycled rows.
         */
        private SparseArray<CommInfo> sparseArray = new SparseArray<>();

        public GridAdapter(List<CommInfo> data) {
            super(data);
        }

        /**
         * Binds one result row and wires all of its cart actions. Each call ends by re-reading the
         * stored count, so the picker matches the cart after any write.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder = null;
            if (convertView == null) {
                holder = new HolderView();
                convertView = LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.food_bsj_fenllei_item_new, null);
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
                holder = (HolderView) convertView.getTag();
            }
            CommInfo Info = data.get(position);
            // Most fields are prefixed with "" so that nulls become the text "null" instead of
            // throwing in the string checks below.
            String typesStr = "" + Info.TYPES;
            final String product_pic = "" + Info.PRODUCT_PIC;
            String pvStr = "" + Info.PV;
            String aPriceStr = "" + Info.A_PRICE;
            String product_price = "" + Info.PRODUCT_PRICE;
            String realPayStr = "" + Info.REALPAY;
            final String name = "" + Info.PRODUCT_NAME;
            final String pro_id = "" + Info.PRODUCT_ID;
            String urlStr = product_pic;
            String priceGood = Info.IS_SPECIAL;
            String edit_flag = Info.editFlag;
            final String tid = Info.PRODUCT_TYPE1;

            final String is_multiattr = Info.IS_MULTIATTR;
            final String has_attach_class = Info.HAS_ATTACH_CLASS;
            final ArrayList<AtrrBean> attchs = Info.ATTACH_CLASS_PROPERTY;
            String un = Info.UNIT;
            final String pnum = Info.PNUM;
            holder.goods_pnum.setText("库存:" + pnum);
            final ArrayList<MulBean> mullist = Info.MULTI_ATTR_PROPERTY;
            // modex is only ever set to "10", so this branch always applies. Items whose price
            // text is "0" or whose PRODUCT_TYPE1 is "9999" are already left out when a page
            // loads, so data never shrinks here.
            if ("0".equals(product_price) || "9999".equals(tid)) {
                // Removing an item here and notifying the adapter makes the list redraw without
                // it, and the view returned for this call is hidden.
                if ("11".equals(modex) || "10".equals(modex)) {
                    convertView.setVisibility(View.GONE);
                    data.remove(position);
                    adapter.notifyDataSetChanged();// 对数据进行刷新
                    return convertView;
                } else {
                    convertView.setVisibility(View.VISIBLE);
                }
            } else {
                convertView.setVisibility(View.VISIBLE);
            }
            // Multi-spec dishes ("1") swap the quantity picker for a button and count label that
            // open the spec dialog.
            if ("1".equals(is_multiattr)) {
                holder.four.setVisibility(View.GONE);
                holder.attr_ll_two.setVisibility(View.VISIBLE);

                final HolderView view = holder;
                holder.attr_imgbt_show_dialog.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // PNUM must parse to a positive number. Zero or negative stock and
                            // unparsable stock each stop the dialog with their own toast.
                            int cou = Integer.valueOf(pnum);
                            if (cou <= 0) {
                                ToastUtil.toastMsg(getApplicationContext(), "没有库存了");
                                return;
                            }
                        } catch (Exception e) {
                            ToastUtil.toastMsg(getApplicationContext(), "请设置库存数量");
                            return;
                        }

                        // The button is disabled while the dialog or request is set up, then
                        // re-enabled on every exit path.
                        view.attr_imgbt_show_dialog.setEnabled(false);
                        // For dishes with attach classes, the dialog opens with the classes
                        // already on the item if there are any. Otherwise they are fetched through
                        // getBeanMsg, which opens the dialog itself when the reply arrives.
                        if ("1".equals(has_attach_class)) {
                            if (attchs != null && attchs.size() > 0) {
                                showAttrDialog(mullist, Info, true, true, attchs);
                                view.attr_imgbt_show_dialog.setEnabled(true);
                            } else {
                                if (isWork) {
                                    ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                                    view.attr_imgbt_show_dialog.setEnabled(true);
                                    return;
                                }
                                if (ld == null) {
                                    ld = new LoadingDialog(FoodSystemProSearchActivity.this, R.layout.view_tips_loading2);
                                }
                                ld.show();
                                isWork = true;
                                view.attr_imgbt_show_dialog.setEnabled(true);
                                HttpParams params = new HttpParams();
                                params.put("shop_duoduoId", shopId);
                                params.put("productId", pro_id);
                                getBeanMsg(params, Info);
                            }
                            view.attr_imgbt_show_dialog.setEnabled(true);
                        } else {
                            // Without attach classes, only the spec choices are shown.
                            showAttrDialog(mullist, Info, true, false, attchs);
                            view.attr_imgbt_show_dialog.setEnabled(true);
                        }
                        view.attr_imgbt_show_dialog.setEnabled(true);
                    }
                });

                // The count label is cleared on every bind and filled again at the end of getView
                // from the cart.
                holder.tv_attr_num.setText("");
                holder.tv_attr_num.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a non-zero count opens the list of this dish's cart rows, where
                        // each spec line can be changed separately. Non-numeric text is ignored.
                        String numstr = view.tv_attr_num.getText().toString();
                        try {
                            int num = Integer.valueOf(numstr);
                            if (num > 0) {
                                getData(Info);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            } else {
                holder.attr_ll_two.setVisibility(View.GONE);
                holder.four.setVisibility(View.VISIBLE);
            }

            // Type-"9999" dishes show an edit badge instead of the price text. Their picker and
            // frame stay hidden until editFlag is "yes".
            if ("9999".equals(tid)) {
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
                holder.three.setVisibility(View.VISIBLE);
                holder.ll_jidong.setVisibility(View.GONE);
                holder.fl_two.setVisibility(View.VISIBLE);
                if ("1".equals(is_multiattr)) {
                    holder.four.setVisibility(View.GONE);
                    holder.attr_ll_two.setVisibility(View.VISIBLE);
                } else {
                    holder.four.setVisibility(View.VISIBLE);
                    holder.attr_ll_two.setVisibility(View.GONE);
                }
            }
            // Paths beginning with "/" are made absolute by prefixing the site host. Other values
            // go to Glide unchanged.
            if (urlStr != null && urlStr.startsWith("/")) {
                urlStr = "http://www.foodshop.example" + urlStr;
            }
            // The badge reads "modified" in red with the price, or "to modify" in grey without a
            // price. Tapping it opens the edit dialog.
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
                final HolderView view = holder;
                holder.goods_pro_edit.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        view.goods_pro_edit.setEnabled(false);
                        showEditDialog(Info);
                        view.goods_pro_edit.setEnabled(true);
                    }
                });

            }
            // For ordinary dishes, IS_SPECIAL "1" shows a marker icon. With room_type "1", it also
            // hides the quantity controls entirely.
            if (!"9999".equals(tid)) {
                if ("1".equals(priceGood)) {
                    holder.goodPrice.setVisibility(View.VISIBLE);
                    if ("1".equals(room_type)) {
                        holder.four.setVisibility(View.GONE);
                        holder.fl_two.setVisibility(View.GONE);
                    } else {
                        holder.fl_two.setVisibility(View.VISIBLE);

                        if ("1".equals(is_multiattr)) {
                            holder.four.setVisibility(View.GONE);
                            holder.attr_ll_two.setVisibility(View.VISIBLE);
                        } else {
                            holder.four.setVisibility(View.VISIBLE);
                            holder.attr_ll_two.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.goodPrice.setVisibility(View.GONE);
                    holder.fl_two.setVisibility(View.VISIBLE);
                    if ("1".equals(is_multiattr)) {
                        holder.four.setVisibility(View.GONE);
                        holder.attr_ll_two.setVisibility(View.VISIBLE);
                    } else {
                        holder.four.setVisibility(View.VISIBLE);
                        holder.attr_ll_two.setVisibility(View.GONE);
                    }
                }
            }
            if (!"9999".equals(tid)) {
                holder.three.setText("￥" + product_price);
            }
            // The row title joins the name and the unit with a space. A null unit shows as "null".
            holder.one.setText(name + " " + un);
            Glide.with(FoodSystemProSearchActivity.this).load(urlStr).into(holder.two);

            // The listener is removed before setChecked, so restoring a recycled row's state does
            // not write to the cart.
            holder.six.setOnCheckedChangeListener(null);
            CommInfo commInfo = sparseArray.get(position);
            if (commInfo == null) {
                holder.six.setChecked(false);
            } else {
                holder.six.setChecked(true);
            }
            holder.six.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking reads COUNT for this product across all orders, because the where
                    // clause filters by PRODUCT_ID only. A positive count is incremented;
                    // otherwise a new row is inserted.
                    if (isChecked) {//选中
                        int count = 0;
                        String where = " PRODUCT_ID= ?";
                        Cursor cursor = resolver.query(uri, new String[]{"COUNT"}, where, new String[]{pro_id}, null);
                        if (cursor.moveToFirst()) {
                            count = cursor.getInt(cursor.getColumnIndex("COUNT"));
                        }
                        cursor.close();
                        if (count > 0) {//更新
                            ContentValues values = new ContentValues();
                            values.put("COUNT", count + 1);
                            resolver.update(uri, values, where, new String[]{pro_id});
                        } else {//添加
                            // New rows are created with quantity 1 and the literal order value
                            // shown as the order argument, not the table's ORDER_ID.
                            ContentValues values = Utils.getContentValues(Info, "123456", 1, shopId);
                            resolver.insert(uri, values);
                        }
                        // Checked state is remembered by list position, and the state is restored
                        // above from that map.
                        sparseArray.put(position, Info);
                    } else {//没有选中
                        // Unticking deletes every cart row of this product, whatever its count or
                        // order.
                        String where = " PRODUCT_ID= ?";
                        resolver.delete(uri, where, new String[]{pro_id});
                        sparseArray.remove(position);
                        int size = sparseArray.size();
                    }
                }
            });
            // The picker runs from 0 up to the stock in PNUM. If PNUM does not parse, the maximum
            // is left unchanged.
            holder.four.setMinValue(0);
            try {
                int cou = Integer.valueOf(pnum);
                holder.four.setMaxValue(cou);
            } catch (Exception e) {
            }
            final HolderView view = holder;
            // Picker callback: tag 1 is minus and tag 2 is plus. The picker's shown value changes
            // only when excuseMinusBefore or excusePlusBefore is called, so the checks before
            // those calls see the old value.
            holder.four.eventHandle(new DBInterfaces() {
                @Override
                public void updata(int tag) {
                    // Plus is refused when stock is zero or below, or when PNUM does not parse.
                    if (2 == tag) {
                        try {
                            int cou = Integer.valueOf(pnum);
                            if (cou <= 0) {
                                ToastUtil.toastMsg(getApplicationContext(), "没有库存了");
                                return;
                            }
                        } catch (Exception e) {
                            ToastUtil.toastMsg(getApplicationContext(), "请设置库存数量");
                            return;
                        }
                    }
                    // Types "9998" and "9997" are set meals. Their cart rows carry the chosen
                    // dishes, so they bypass the plain picker logic below.
                    if ("9998".equals(tid) || "9997".equals(tid)) {
                        if (tag == 1) {
                            // Minus on a set meal does not lower the picker directly. The user
                            // picks which stored combination to reduce in CheckOptionPop, and
                            // nothing happens at a count of 0.
                            final int num = view.four.getCheckValue();
                            if (num == 0) {
                                return;
                            }
                            String order_id = "";
                            if (bean != null) {
                                order_id = bean.ORDER_ID;
                            }
                            // The order id must be non-blank and must not be the text "null"
                            // before the cart is read.
                            if (order_id != null && !"".equals(order_id.trim()) && !"null".equals(order_id)) {
                                ArrayList<CommInfo> commInfoList = getCartData(order_id, Info);
                                if (commInfoList != null && commInfoList.size() > 0) {
                                    final CheckOptionPop checkPop = new CheckOptionPop(FoodSystemProSearchActivity.this, Info);
                                    checkPop.setData(commInfoList);
                                    checkPop.setOptionCart(new CheckOptionPop.OptionCart() {


                                        @Override
                                        public synchronized void event(int flag, final CommInfo info) {
                                            if (flag == 1) {//减
                                                // A row with count 1 is deleted, and the popup
                                                // closes once it has no rows left. Larger counts are
                                                // lowered by one in place.
                                                int count = info.sum;
                                                if (count == 1) {//直接删除这条数据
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
                                                } else if (count > 1) {//更新数量
                                                    int temp = count - 1;
                                                    String where = " _id= ? ";
                                                    ContentValues values = new ContentValues();
                                                    values.put("COUNT", temp + "");
                                                    // info.sum changes only when the provider reports an
                                                    // updated row, which keeps the popup in step with
                                                    // the cart.
                                                    int rows = resolver.update(uri, values, where, new String[]{info._id + ""});
                                                    if (rows > 0) {
                                                        info.sum = temp;
                                                        checkPop.notifyChanged();
                                                    }
                                                }
                                            } else if (flag == 2) {//加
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
                                    checkPop.showAtLocation(bsj_food_null_list, Gravity.CENTER, 0, 0);
                                }
                            }
                        } else if (tag == 2) {//套餐+1
                            int num = view.four.getCheckValue();
                            // Plus on a set meal that is already in the cart raises the count for
                            // this order, product and shop by one, capped by stock.
                            if (num > 0) {//已经加入了购物车
                                try {
                                    int cou = Integer.valueOf(pnum);
                                    // Example: with stock 5, a picker at 5 stops here, while 4
                                    // becomes 5.
                                    if (num >= cou) {
                                        return;
                                    }
                                } catch (Exception e) {
                                    return;
                                }
                                String order_id = "";//查询订单号
                                if (bean != null) {
                                    order_id = bean.ORDER_ID;
                                }
                                if (!order_id.isEmpty()) {
                                    String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                                    ContentValues values = new ContentValues();
                                    values.put("COUNT", "" + (num + 1));
                                    int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId});
                                    if (rows > 0) {
                                        view.four.excusePlusBefore();
                                    }
                                }
                            } else {//还没加入购物车
                                // When the set meal is not in the cart yet, "9997" opens the
                                // single-choice popup and "9998" opens the multi-choice one. Both
                                // require exactly TC_K dishes to be picked.
                                if ("9997".equals(tid)) {
                                    final MenuPopRadio menuPopRadio = new MenuPopRadio(FoodSystemProSearchActivity.this, Info);
                                    // TC_K is the number of dishes to pick. Unparsable text leaves
                                    // 0.
                                    String cnum = menuPopRadio.getInfo().TC_K;
                                    int checkNum = 0;
                                    try {
                                        checkNum = Integer.valueOf(cnum);
                                    } catch (Exception e) {
                                    }
                                    final int finalCheckNum = checkNum;
                                    menuPopRadio.setMenuPopCheck(new MenuPopRadio.MenuPopCheck() {
                                        @Override
                                        public void event() {//套餐变化
                                            // When the picked dishes match a stored combination,
                                            // the popup switches to its plus/minus controls and
                                            // shows that row's count. Otherwise it shows the add
                                            // button.
                                            int size = menuPopRadio.getSize();
                                            if (size == finalCheckNum) {
                                                String order_id = "";//查询订单号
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

                                    //选择完毕
                                    menuPopRadio.setMenuPopAddToCart(new MenuPopRadio.MenuPopAddToCart() {
                                        @Override
                                        public void event() {
                                            int size = menuPopRadio.getSize();
                                            // Adding to the cart inserts one row with count 1 that
                                            // holds the chosen ids and their JSON, then closes the
                                            // popup. Too few picks shows the required number
                                            // instead.
                                            if (size == finalCheckNum) {
                                                String order_id = "";//查询订单号
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                String beanJson = menuPopRadio.getCheckBeanJson();
                                                String pidStrs = menuPopRadio.getPidStrs();
                                                final ContentValues values1 = Utils.getContentValues(Info, order_id, 1, shopId, pidStrs, beanJson);
                                                try {
                                                    resolver.insert(uri, values1);
                                                    menuPopRadio.dismiss();
                                                    menuPopRadio.hideOrShowCart(View.GONE);
                                                    menuPopRadio.hideOrShowAM(View.VISIBLE);
                                                    menuPopRadio.showNum("1");
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                ToastUtil.toastMsg(getApplicationContext(), "请选择：" + finalCheckNum);
                                            }
                                        }
                                    });

                                    menuPopRadio.setAdd2DescToCart(new MenuPopRadio.Add2DescToCart() {
                                        @Override
                                        public synchronized void event(int flag) {
                                            // Plus/minus inside the popup works only with a full
                                            // pick and an order id. The combination's row is
                                            // looked up first, then deleted, updated or inserted
                                            // with the new count.
                                            int size = menuPopRadio.getSize();
                                            if (size == finalCheckNum) {
                                                String order_id = "";//查询订单号
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                if (order_id == null || "".equals(order_id)) {
                                                    return;
                                                }
                                                int count = 0;
                                                String num = menuPopRadio.getNum();
                                                try {
                                                    count = Integer.valueOf(num);
                                                } catch (Exception e) {
                                                }
                                                // Example: count 1 with minus deletes the row and
                                                // shows 0. Count 3 with minus writes 2. Count 2 with
                                                // plus writes 3, inserting a new row if no
                                                // combination matches.
                                                ArrayList<String> tclist = menuPopRadio.getCheckMapPid();
                                                CommInfo haveInfo = getCartData(order_id, Info, tclist);
                                                if (1 == flag) {//-
                                                    if (count == 0) {//不做处理
                                                        return;
                                                    } else if (1 == count) {
                                                        if (haveInfo != null) {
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
                                                                final ContentValues values1 = Utils.getContentValues(Info, order_id, temp, shopId, pidStrs, beanJson);
                                                                resolver.insert(uri, values1);
                                                                menuPopRadio.showNum(temp + "");
                                                            } catch (Exception e) {
                                                            }

                                                        }
                                                    }
                                                } else if (2 == flag) {//+
                                                    if (count >= 0) {
                                                        int addtemp = count + 1;
                                                        if (haveInfo != null) {
                                                            String where = " _id= ? ";
                                                            ContentValues values = new ContentValues();
                                                            values.put("COUNT", addtemp + "");
                                                            int rows = resolver.update(uri, values, where, new String[]{haveInfo._id + ""});
                                                            if (rows > 0) {
                                                                menuPopRadio.showNum(addtemp + "");
                                                            }
                                                        } else {
                                                            String beanJson = menuPopRadio.getCheckBeanJson();
                                                            String pidStrs = menuPopRadio.getPidStrs();
                                                            try {
                                                                final ContentValues values1 = Utils.getContentValues(Info, order_id, addtemp, shopId, pidStrs, beanJson);
                                                                resolver.insert(uri, values1);
                                                                menuPopRadio.showNum(addtemp + "");
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    menuPopRadio.hideOrShowAM(View.GONE);
                                    menuPopRadio.hideOrShowCart(View.VISIBLE);
                                    menuPopRadio.showAtLocation(bsj_food_null_list, Gravity.BOTTOM, 0, MyApplication.PX50);
                                } else {
                                    MenuPop menuPop = new MenuPop(FoodSystemProSearchActivity.this, Info);
                                    String cnum = menuPop.getInfo().TC_K;
                                    int checkNum = 0;
                                    try {
                                        checkNum = Integer.valueOf(cnum);
                                    } catch (Exception e) {
                                    }
                                    final int finalCheckNum = checkNum;
                                    menuPop.setMenuPopCheck(new MenuPop.MenuPopCheck() {
                                        @Override
                                        public synchronized void event(CompoundButton compoundButton, boolean b, CheckBox checkBox, TaoCanBean tcbean) {
                                            int size = menuPop.getSize();
                                            if (b) {//选择
                                                // Example with TC_K 3: ticking a fourth dish is
                                                // undone and the limit toast is shown. The third
                                                // tick triggers the cart lookup.
                                                if ((size + 1) > finalCheckNum) {
                                                    ToastUtil.toastMsg(getApplicationContext(), "只能选:" + finalCheckNum);
                                                    compoundButton.setChecked(false);
                                                    return;//不进行添加
                                                } else {
                                                    menuPop.add(tcbean);
                                                    int nowsize = menuPop.getSize();
                                                    if (nowsize == finalCheckNum) {
                                                        String order_id = "";//查询订单号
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
                                            } else {//取消选择
                                                // Unticking removes the dish from the selection and
                                                // returns the popup to its add button.
                                                menuPop.remove(tcbean);
                                                menuPop.hideOrShowCart(View.VISIBLE);
                                                menuPop.hideOrShowAM(View.GONE);
                                            }
                                        }
                                    });
                                    //选择完毕
                                    menuPop.setMenuPopAddToCart(new MenuPop.MenuPopAddToCart() {
                                        @Override
                                        public void event() {
                                            int size = menuPop.getSize();
                                            if (size == finalCheckNum) {
                                                String order_id = "";//查询订单号
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                String beanJson = menuPop.getCheckBeanJson();
                                                String pidStrs = menuPop.getPidStrs();
                                                final ContentValues values1 = Utils.getContentValues(Info, order_id, 1, shopId, pidStrs, beanJson);
                                                try {
                                                    resolver.insert(uri, values1);
                                                    menuPop.dismiss();
                                                    menuPop.hideOrShowCart(View.GONE);
                                                    menuPop.hideOrShowAM(View.VISIBLE);
                                                    menuPop.showNum("1");
                                                } catch (Exception e) {
                                                }
                                            } else {
                                                ToastUtil.toastMsg(getApplicationContext(), "请选择：" + finalCheckNum);
                                            }
                                        }
                                    });

                                    menuPop.setAdd2DescToCart(new MenuPop.Add2DescToCart() {
                                        @Override
                                        public synchronized void event(int flag) {
                                            int size = menuPop.getSize();
                                            if (size == finalCheckNum) {
                                                String order_id = "";//查询订单号
                                                if (bean != null) {
                                                    order_id = bean.ORDER_ID;
                                                }
                                                if (order_id == null || "".equals(order_id)) {
                                                    return;
                                                }
                                                // Uses the same count rules as the single-choice
                                                // popup above: 0 does nothing, 1 with minus deletes,
                                                // and anything else is updated or inserted.
                                                int count = 0;
                                                String num = menuPop.getNum();
                                                try {
                                                    count = Integer.valueOf(num);
                                                } catch (Exception e) {
                                                }
                                                ArrayList<String> tclist = menuPop.getCheckMapPid();
                                                CommInfo haveInfo = getCartData(order_id, Info, tclist);
                                                if (1 == flag) {//-
                                                    if (count == 0) {//不做处理
                                                        return;
                                                    } else if (1 == count) {
                                                        if (haveInfo != null) {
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
                                                                final ContentValues values1 = Utils.getContentValues(Info, order_id, temp, shopId, pidStrs, beanJson);
                                                                resolver.insert(uri, values1);
                                                                menuPop.showNum(temp + "");
                                                            } catch (Exception e) {
                                                            }

                                                        }
                                                    }
                                                } else if (2 == flag) {//+
                                                    if (count >= 0) {
                                                        int addtemp = count + 1;
                                                        if (haveInfo != null) {
                                                            String where = " _id= ? ";
                                                            ContentValues values = new ContentValues();
                                                            values.put("COUNT", addtemp + "");
                                                            int rows = resolver.update(uri, values, where, new String[]{haveInfo._id + ""});
                                                            if (rows > 0) {
                                                                menuPop.showNum(addtemp + "");
                                                            }
                                                        } else {
                                                            String beanJson = menuPop.getCheckBeanJson();
                                                            String pidStrs = menuPop.getPidStrs();
                                                            try {
                                                                final ContentValues values1 = Utils.getContentValues(Info, order_id, addtemp, shopId, pidStrs, beanJson);
                                                                resolver.insert(uri, values1);
                                                                menuPop.showNum(addtemp + "");
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    menuPop.hideOrShowAM(View.GONE);
                                    menuPop.hideOrShowCart(View.VISIBLE);
                                    menuPop.showAtLocation(bsj_food_null_list, Gravity.BOTTOM, 0, MyApplication.PX50);
                                }
                            }

                        }
                    } else {
                        // Ordinary dishes and type "9999".
                        if (tag == 1) {
                            int sumNum = view.four.getCheckValue();
                            // Minus on an attach-class dish that has items opens its cart rows
                            // instead of lowering one count, because each property combination is
                            // stored as its own row.
                            if (!"9999".equals(tid) && "1".equals(has_attach_class) && sumNum > 0) {
                                getData(Info);
                                return;
                            }
                        } else if (tag == 2) {
                            int num = view.four.getCheckValue();
                            try {
                                int cou = Integer.valueOf(pnum);
                                if (num >= cou) {
                                    return;
                                }
                            } catch (Exception e) {
                                return;
                            }
                            // Plus on an attach-class dish opens the property dialog instead of
                            // adding directly. If the item has no attach classes yet, they are
                            // fetched first, unless another request is pending.
                            if (!"9999".equals(tid) && "1".equals(has_attach_class)) {
                                if (attchs != null && attchs.size() > 0) {
                                    showAttrDialog(mullist, Info, false, true, attchs);
                                    return;
                                }
                                if (!isWork) {
                                    if (ld == null) {
                                        ld = new LoadingDialog(FoodSystemProSearchActivity.this, R.layout.view_tips_loading2);
                                    }
                                    ld.show();
                                    isWork = true;
                                    HttpParams params = new HttpParams();
                                    params.put("shop_duoduoId", shopId);
                                    params.put("productId", pro_id);
                                    getBeanMsg(params, Info);
                                    return;
                                }
                                ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                                return;
                            }
                        }
                        // Only now does the picker value change. Everything below reads the new
                        // value.
                        if (tag == 1) {
                            view.four.excuseMinusBefore();
                        } else if (tag == 2) {
                            view.four.excusePlusBefore();

                        }
                        // A custom dish that has not been edited is forced back to 0 and nothing
                        // is written to the cart.
                        if ("9999".equals(tid) && !"yes".equals(edit_flag)) {
                            view.four.setCheckValue(0);
                            ToastUtil.toastMsg(getApplicationContext(), "请先修改机动菜");
                        } else {
                            int num = view.four.getCheckValue();
                            String order_id = "";
                            if (bean != null) {
                                // A null ORDER_ID is treated as "", which routes the write to the
                                // open-table toast.
                                order_id = bean.ORDER_ID != null ? bean.ORDER_ID : "";
                            }
                            // Count 0 deletes the dish's rows for this order and shop. A positive
                            // count is written with update, and a row is inserted only when no
                            // existing row was updated.
                            if (num == 0) {
                                if (!order_id.isEmpty()) {
                                    String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                                    resolver.delete(uri, where, new String[]{order_id, pro_id, shopId});
                                } else {
                                    ToastUtil.toastMsg(getApplicationContext(), "请先开台");
                                }

                            } else {
                                if (!order_id.isEmpty()) {
                                    String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                                    ContentValues values = new ContentValues();
                                    values.put("COUNT", "" + num);
                                    int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId});
                                    if (rows <= 0) {
                                        final ContentValues values1 = Utils.getContentValues(Info, order_id, num, shopId);
                                        resolver.insert(uri, values1);
                                    }
                                } else {
                                    ToastUtil.toastMsg(getApplicationContext(), "请先开台");
                                }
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
            final FoodNumberPicker four = holder.four;
            // Tapping the picture adds one through the picker, which raises the same callback as
            // its plus button. Multi-spec dishes are excluded.
            holder.two.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!"1".equals(is_multiattr)) {
                        view.four.plus();
                    }
                }
            });
            // Multi-spec rows replace that listener with one that opens the spec dialog, using the
            // same branches as the spec button.
            if ("1".equals(is_multiattr)) {
                holder.two.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if ("1".equals(is_multiattr)) {

                            view.two.setEnabled(false);

                            if ("1".equals(has_attach_class)) {
                                if (attchs != null && attchs.size() > 0) {
                                    showAttrDialog(mullist, Info, true, true, attchs);
                                    view.two.setEnabled(true);
                                } else {
                                    if (isWork) {
                                        ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                                        view.two.setEnabled(true);
                                        return;
                                    }
                                    if (ld == null) {
                                        ld = new LoadingDialog(FoodSystemProSearchActivity.this, R.layout.view_tips_loading2);
                                    }
                                    ld.show();
                                    isWork = true;
                                    view.two.setEnabled(true);
                                    HttpParams params = new HttpParams();
                                    params.put("shop_duoduoId", shopId);
                                    params.put("productId", pro_id);
                                    getBeanMsg(params, Info);
                                }
                                view.two.setEnabled(true);
                            } else {
                                showAttrDialog(mullist, Info, true, false, attchs);
                                view.two.setEnabled(true);
                            }
                            view.two.setEnabled(true);
                        }

                    }
                });
            }

            // Final step: the stored count for this order, shop and product is pushed into the
            // picker or the count label. Unedited type-"9999" dishes have their cart rows deleted
            // here instead.
            int count = 0;
            String order_id = "";//查询订单号
            if (bean != null) {
                // Prefixing "" turns a null ORDER_ID into "null", which passes the emptiness test
                // below.
                order_id = "" + bean.ORDER_ID;
            }
            if (order_id != null && !"".equals(order_id)) {
                count = cm1.queryNum(order_id, shopId, pro_id);
            }
            if (count > 0) {
                if ("9999".equals(tid)) {
                    if (!"yes".equals(edit_flag)) {
                        String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=?";
                        resolver.delete(uri, where, new String[]{order_id, pro_id, shopId});
                    } else {
                        holder.four.setCheckValue(count);
                    }
                } else {
                    if ("1".equals(is_multiattr)) {
                        holder.tv_attr_num.setText(count + "");
                    } else {
                        holder.four.setCheckValue(count);
                    }
                }
            }
            return convertView;
        }

        /**
         * Parses a JSON array of TaoCanBean with Gson. A null or empty string yields null.
         */
        public ArrayList<TaoCanBean> jsonToArray(String msg) {
            Gson gson = new Gson();
            ArrayList<TaoCanBean> tclist = gson.fromJson(msg, new TypeToken<List<TaoCanBean>>() {
            }.getType());
            return tclist;
        }

        /**
         * Returns every cart row for this order, shop, product and type, and parses each row's
         * TC_CHECK_MSG into CHECK_LIST for the option popup.
         */
        public ArrayList<CommInfo> getCartData(String order_id, CommInfo commInfo) {
            ArrayList<CommInfo> infos = new ArrayList<>();
            Cursor cursor = cm1.queryList(order_id, shopId, commInfo.PRODUCT_ID, commInfo.PRODUCT_TYPE1);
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
         * Finds the cart row whose stored dish ids form the same set as tclist. Returns null when
         * none matches.
         */
        public CommInfo getCartData(String order_id, CommInfo commInfo, ArrayList<String> tclist) {
            ArrayList<CommInfo> curList = new ArrayList<>();
            Cursor cursor = cm1.queryList(order_id, shopId, commInfo.PRODUCT_ID, commInfo.PRODUCT_TYPE1);
            while (cursor.moveToNext()) {
                CommInfo info = Utils.getDBdata(cursor);
                curList.add(info);
            }
            if (cursor != null) {
                cursor.close();
            }
            CommInfo haveInfo = null;
            if (curList != null && curList.size() > 0) {
                ArrayList<String> asl = new ArrayList<>();
                for (CommInfo info : curList) {
                    String msg = info.TC_CHECK;
                    if (msg != null && !"".equals(msg)) {
                        if (msg.contains("_")) {
                            String[] arr = msg.split("_");
                            asl = new ArrayList<>(Arrays.asList(arr));
                            // Example: TC_CHECK "12_7" and chosen ids [7, 12] have equal sizes and
                            // full containment, so they match regardless of order.
                            if (tclist.containsAll(asl) && asl.size() == tclist.size()) {//找对了
                                haveInfo = info;
                                break;
                            }
                        } else {//套餐中的只有一个菜
                            // A TC_CHECK without "_" holds a single dish, so it matches only when
                            // exactly that one id was chosen.
                            if (tclist.size() == 1 && tclist.contains(msg)) {
                                haveInfo = info;
                                break;
                            }
                        }
                    }
                }
            }
            return haveInfo;
        }
    }

    /**
     * 对字典序排序
     *
     * @param map
     * @return
     */
    private Object[] sort(Map map) {
        // Returns the map's keys in natural order. The keys must be mutually comparable, or
        // Arrays.sort throws.
        Object[] key = map.keySet().toArray();
        Arrays.sort(key);
        return key;
    }

    /**
     * Fetches a product's attach classes and opens the property dialog from the reply. It is
     * tagged so onDestroy can cancel it, and callers set isWork and show ld before calling.
     */
    private void getBeanMsg(HttpParams params, final CommInfo p) {
        OkGo.get("http://www.foodshop.example/mobile/new/foodorder_mobile.jsp?action=getAttach").params(params).tag("FoodSystemProSearchActivity_ATTR").
                execute(new JsonCommCallback<CommListInfo>() {
                    @Override
                    public void onSuccess(CommListInfo commListInfo, Call call, Response response) {
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        // The loading dialog and isWork are cleared before the reply is inspected,
                        // so a failed state still allows a retry.
                        isWork = false;
                        String state = commListInfo.STATE;
                        if ("0002".equals(state)) {
                            // Only the first entry of root is used.
                            CommInfo commInfo = commListInfo.root.get(0);
                            // Stores the attach classes on the tapped item, so the next tap opens
                            // the dialog without another request.
                            p.ATTACH_CLASS_PROPERTY = commInfo.ATTACH_CLASS_PROPERTY;
                            String is_multiattr = commInfo.IS_MULTIATTR;
                            ArrayList<MulBean> mulArr = commInfo.MULTI_ATTR_PROPERTY;
                            ArrayList<AtrrBean> attchs = commInfo.ATTACH_CLASS_PROPERTY;
                            adapter.notifyDataSetChanged();
                            // The dialog receives the freshly returned item rather than p. Its
                            // IS_MULTIATTR decides whether specs are shown.
                            if ("1".equals(is_multiattr)) {
                                showAttrDialog(mulArr, commInfo, true, true, attchs);
                            } else {
                                showAttrDialog(mulArr, commInfo, false, true, attchs);
                            }
                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), "获取数据失败");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        isWork = false;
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
                });
    }

    /**
     * Loads every cart row of this product for the current order as string tables and shows them
     * in the cart-row dialog. Any exception, including a missing bean, ends the method silently.
     */
    private void getData(CommInfo info) {
        if (info != null) {
            try {
                ArrayList<Hashtable> listData = new ArrayList<>();
                String order_id = bean.ORDER_ID;
                if (!order_id.isEmpty()) {
                    Cursor cursor = cm1.queryAll(order_id, shopId, info.PRODUCT_ID);
                    while (cursor.moveToNext()) {
                        Hashtable<String, String> table = new Hashtable<>();
                        for (int n = 0; n < cursor.getColumnCount(); n++) {
                            // Each column value is stored as text. A null value becomes "null".
                            table.put(cursor.getColumnName(n), "" + cursor.getString(n));
                        }
                        listData.add(table);
                    }
                    cursor.close();
                    int size = listData.size();
                    if (size > 0) {
                        // The adapter is created once and reused. Each call replaces its rows with
                        // the freshly read ones.
                        if (attradapter == null) {
                            attradapter = new AttrAdapter(new ArrayList<Hashtable>());
                        }
                        attradapter.data.clear();
                        attradapter.data.addAll(listData);
                        showAttrDialog(attradapter);
                        attradapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    private AttrAdapter attradapter;

    /**
     * Lists the cart rows of one dish, one per spec or property combination, each with its own
     * picker. Picker changes write straight to the cart by row _id.
     */
    class AttrAdapter extends BaseAdapter<Hashtable> {
        final Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        final ContentResolver resolver = FoodSystemProSearchActivity.this.getContentResolver();

        public AttrAdapter(List<Hashtable> data) {
            super(data);
        }

        private int selectPos;

        public void setSelectPos(int pos) {
            this.selectPos = pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodler hodler = null;
            if (convertView == null) {
                hodler = new ViewHodler();
                convertView = LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.item_food_fl_cart_attr, null, false);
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
            String countStr = (String) table.get("COUNT");
            String priceStr = (String) table.get("PRODUCT_PRICE");
            String name = (String) table.get("PRODUCT_NAME");
            String proId = (String) table.get("PRODUCT_ID");
            String mark = (String) table.get("MARK");
            String is_multiattr = (String) table.get("IS_MULTIATTR");
            final String cursorId = (String) table.get("_id");
            final String proattrishave = (String) table.get("PROATTRISHAVE");
            // COUNT and PRODUCT_PRICE must parse as numbers, or getView throws.
            int count = Integer.valueOf(countStr);
            float price = Float.valueOf(priceStr);
            // A multi-spec row adds its spec name in square brackets. A row with properties adds
            // its property text in parentheses.
            if ("1".equals(is_multiattr)) {
                String mulname = (String) table.get("MULNAME");
                name += "[" + mulname + "]";
            }
            if ("1".equals(proattrishave)) {
                String proattrdir = (String) table.get("PROATTRDIR");
                name += "(" + proattrdir + ")";
            }
            hodler.name.setText(name);
            // Multiplies through BigDecimal built from the price's text. Example: count 3 at price
            // 0.1 shows 0.3, whereas plain double multiplication gives 0.30000000000000004.
            hodler.price.setText("￥" + BigDecimal.valueOf(count).multiply(new BigDecimal("" + price)).doubleValue());
            hodler.picker.setCheckValue(count);
            final ViewHodler hodler1 = hodler;
            hodler.picker.eventHandle(new DBInterfaces() {
                @Override
                public void updata(int tag) {
                    if (tag == 1) {
                        hodler1.picker.excuseMinusBefore();
                    } else if (tag == 2) {
                        hodler1.picker.excusePlusBefore();
                    }
                    // A value of 0 deletes the row and drops it from the list. Otherwise COUNT is
                    // updated, and the cached table entry changes only if the provider updated a
                    // row.
                    int num = hodler1.picker.getCheckValue();
                    if (num == 0) {
                        String where = " _id= ? ";
                        resolver.delete(uri, where, new String[]{cursorId});
                        data.remove(table);
                        if (attradapter != null) {
                            attradapter.notifyDataSetChanged();
                        }

                    } else {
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
                    // The dialog closes once its last row has been removed.
                    if (data.size() <= 0) {
                        if (listDialog != null) {
                            listDialog.disMiss();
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
            return convertView;
        }
    }

    private ListDialog listDialog;

    /**
     * Shows the cart-row dialog for the given adapter. It is stored in listDialog so the adapter
     * can close the dialog when it empties.
     */
    private void showAttrDialog(AttrAdapter attrAdapter) {
        ListDialog.Builder builder = new ListDialog.Builder(this);
        View view = LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.listview_dialog_attr, null);
        ListView listview = (ListView) view.findViewById(R.id.buildings_listview);
        TextView sumView = (TextView) view.findViewById(R.id.tea_title_all_sum);
        ImageButton bclose = (ImageButton) view.findViewById(R.id.imagebt_close);
        sumView.setText("已选择");
        listview.setAdapter(attrAdapter);
        listDialog = builder.listDialog1(view);
        bclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listDialog != null && listDialog.isShowing()) {
                    listDialog.dismiss();
                }
            }
        });
        listDialog.show();
    }

    /**
     * The current spec/property dialog. showFlowLayout resizes it, and the add button dismisses
     * it.
     */
    ListDialog dialogg;

    LinearLayout ll_content_attr;

    /**
     * Maps a property group's index to the value positions selected in that group.
     * showFlowLayout's listeners fill it, and the add button reads it.
     */
    Map<Integer, Set<Integer>> selectedMap = new HashMap<Integer, Set<Integer>>();

    LinearLayout ll_dialog_content;

    /**
     * Filter mode compared with "10" and "11" by the result filter and by getView. onCreate sets
     * it.
     */
    private String modex;

    /**
     * Builds the spec/property dialog for one dish. isMul shows the spec tags, isAttr shows the
     * property groups, and the button writes one cart row keyed by the chosen spec and properties.
     */
    private void showAttrDialog(ArrayList<MulBean> mullist, CommInfo info, boolean isMul, boolean isAttr, ArrayList<AtrrBean> attrs) {
        // Resets the previous dialog's choices. selectedMap is rebuilt by showFlowLayout, and
        // attrNum starts at 1.
        selectedMap = null;
        attrNum = 1;
        attrMulBean = null;
        final Uri uri = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");
        final ContentResolver resolver = this.getContentResolver();

        ListDialog.Builder builder = new ListDialog.Builder(this);
        View view = LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.dialog_attr_food_new, null);
        ImageButton imageb_attr_close = (ImageButton) view.findViewById(R.id.imageb_attr_close);
        final TextView tv_attr_price = (TextView) view.findViewById(R.id.tv_attr_price);
        TextView proIdView = (TextView) view.findViewById(R.id.tv_attr_proid);
        final TextView tv_attr_showcheck = (TextView) view.findViewById(R.id.tv_attr_showcheck);
        final TextView tv_cluster_color_name = (TextView) view.findViewById(R.id.tv_cluster_color_name);
        mFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
        scrollView = (ScrollView) view.findViewById(R.id.sv_product_cluster_foot);
        TextView chooseNumberNameView = (TextView) view.findViewById(R.id.tv_choose_number_name);
        final FoodNumberPicker goodDetailNumberPicker = (FoodNumberPicker) view.findViewById(R.id.goodDetailNumberPicker);
        Button button = (Button) view.findViewById(R.id.attr_bt_cart);
        LinearLayout ll_product_cluster_color = (LinearLayout) view.findViewById(R.id.ll_product_cluster_color);
        ll_content_attr = (LinearLayout) view.findViewById(R.id.ll_content_attr);
        ll_dialog_content = (LinearLayout) view.findViewById(R.id.ll_dialog_content);
        rl_title_group = (RelativeLayout) view.findViewById(R.id.rl_title_group);
        choose_number_layout = (RelativeLayout) view.findViewById(R.id.choose_number_layout);

        if (isMul) {
            mFlowLayout.setVisibility(View.VISIBLE);
            ll_product_cluster_color.setVisibility(View.VISIBLE);
        } else {
            mFlowLayout.setVisibility(View.GONE);
            ll_product_cluster_color.setVisibility(View.GONE);
        }

        if (isAttr) {
            ll_content_attr.setVisibility(View.VISIBLE);
        } else {
            ll_content_attr.setVisibility(View.GONE);
        }

        if (isMul) {
            // With isMul set but no specs, the dialog is not built at all.
            if (mullist == null || mullist.size() <= 0) {
                return;
            }
            tv_cluster_color_name.setText("选择");
            // The first spec is chosen by default, and its price and name appear before any tap.
            attrMulBean = mullist.get(0);
            String name = attrMulBean.NAME;
            String price = attrMulBean.PRICE;
            tv_attr_price.setText("¥" + price);
            tv_attr_showcheck.setText("已选:" + name + " " + attrNum);
            String[] mstrarr = getAttrs(mullist);
            if (mstrarr == null || mstrarr.length <= 0) {
                return;
            }
            mFlowLayout.setAdapter(new TagAdapter<String>(mstrarr) {
                @Override
                public View getView(FlowLayout parent, int position, String s) {
                    TextView tv = (TextView) LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.tv,
                            mFlowLayout, false);
                    tv.setText(s);
                    return tv;
                }
            });
            mFlowLayout.getAdapter().setSelectedList(0);
            mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    // Spec tags are single-choice: each tap replaces the selection with that one
                    // position.
                    Set<Integer> set = new HashSet<Integer>();
                    set.add(position);
                    mFlowLayout.getAdapter().setSelectedList(set);
                    attrMulBean = mullist.get(position);

                    String price = attrMulBean.PRICE;
                    String attrname = attrMulBean.NAME;
                    tv_attr_price.setText("¥" + price);
                    tv_attr_showcheck.setText("已选:" + attrname + " " + attrNum);
                    return true;
                }
            });
        }

        // Property-only dialogs show the dish's own price and name.
        if (!isMul && isAttr) {
            tv_attr_price.setText("¥" + info.PRODUCT_PRICE);
            tv_attr_showcheck.setText("已选:" + info.PRODUCT_NAME + " " + attrNum);
        }
        dialogg = builder.listDialog2(view);
        imageb_attr_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogg.dismiss();
            }
        });
        // The quantity runs from 1 up to PNUM. If PNUM does not parse, the maximum is left
        // unchanged.
        goodDetailNumberPicker.setMinValue(1);
        goodDetailNumberPicker.setCheckValue(1);
        try {
            int cou = Integer.valueOf(info.PNUM);
            goodDetailNumberPicker.setMaxValue(cou);
        } catch (Exception e) {
        }
        goodDetailNumberPicker.eventHandle(new DBInterfaces() {
            @Override
            public synchronized void updata(int tag) {
                if (tag == 1) {
                    goodDetailNumberPicker.excuseMinusBefore();
                } else if (tag == 2) {

                    // Plus stops at the stock. An unparsable PNUM blocks plus entirely.
                    try {
                        int cou = Integer.valueOf(info.PNUM);
                        int nowsize = goodDetailNumberPicker.getCheckValue();
                        if (nowsize >= cou) {
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }

                    goodDetailNumberPicker.excusePlusBefore();
                }
                // attrNum follows every step, and the add button uses it as the row's COUNT.
                attrNum = goodDetailNumberPicker.getCheckValue();
                if (isMul) {
                    String aname = attrMulBean.NAME;
                    tv_attr_showcheck.setText("已选:" + aname + " " + attrNum);
                } else if (!isMul && isAttr) {
                    tv_attr_showcheck.setText("已选:" + info.PRODUCT_NAME + " " + attrNum);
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
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is re-enabled only on the early exits and the no-order path. The
                // other paths dismiss the dialog instead.
                button.setEnabled(false);
                String order_id = (bean != null && bean.ORDER_ID != null) ? bean.ORDER_ID : "";
                if (isMul && attrMulBean == null) {
                    button.setEnabled(true);
                    return;
                }
                if (info == null) {
                    button.setEnabled(true);
                    return;
                }
                final String pro_id = info.PRODUCT_ID;
                if (!order_id.isEmpty()) {
                    if (isMul) {
                        final String attr_id = attrMulBean.ATTR_ID;
                        final String attrName = attrMulBean.NAME;
                        final String attrPrice = attrMulBean.PRICE;
                        if (isAttr) {
                            // 有子属性

                            if (selectedMap != null && selectedMap.size() > 0) {
                                // Builds three texts from the selection. sbstr1 has the form
                                // "groupId:valId-valId;groupId:valId", sbstr2 is the same with
                                // names, and sbstr3 is the sorted value ids joined with "-".
                                StringBuffer sb = new StringBuffer();
                                StringBuffer sb1 = new StringBuffer();
                                StringBuffer sb2 = new StringBuffer();
                                Set<Map.Entry<Integer, Set<Integer>>> entrySet = selectedMap.entrySet();
                                Iterator<Map.Entry<Integer, Set<Integer>>> iterator = entrySet.iterator();
                                double aPrice = 0;
                                ArrayList<String> attrLists = new ArrayList<>();
                                while (iterator.hasNext()) {
                                    Map.Entry<Integer, Set<Integer>> next = iterator.next();
                                    Integer key = next.getKey();
                                    Set<Integer> value = next.getValue();
                                    // Groups whose selection is empty are skipped, so they add
                                    // nothing to the texts or the price.
                                    if (value != null && value.size() > 0) {
                                        AtrrBean bean = attrs.get(key);
                                        String bId = bean.ID;
                                        String bname = bean.NAME;
                                        sb.append(bId + ":");
                                        sb1.append(bname + ":");
                                        for (Integer integer : value) {
                                            if (integer != null) {
                                                MulAttrBean mulAttrBean = bean.VALUE.get(integer);
                                                String mId = mulAttrBean.ID;
                                                String mName = mulAttrBean.NAME;
                                                String pr = mulAttrBean.PRICE;
                                                try {
                                                    double p = Double.valueOf(pr);
                                                    aPrice = aPrice + p;
                                                } catch (Exception e) {
                                                }
                                                sb.append(mId);
                                                sb.append("-");
                                                sb1.append(mName + "-");
                                                attrLists.add(mId);
                                            }
                                        }
                                        if (sb.toString().endsWith("-")) {
                                            sb.deleteCharAt(sb.toString().length() - 1);
                                        }
                                        if (sb1.toString().endsWith("-")) {
                                            sb1.deleteCharAt(sb1.toString().length() - 1);
                                        }
                                        sb.append(";");
                                        sb1.append(";");
                                    }
                                }
                                // Sorting makes sbstr3 independent of map and set iteration order,
                                // so the same choice matches the same cart row. The sort is by
                                // text, so "12" comes before "3".
                                Collections.sort(attrLists);
                                int size = attrLists.size();
                                int len = size - 1;
                                // Example: values 9, 3 and 5 give "3-5-9". A "-" is added after
                                // every id but the last.
                                for (int i = 0; i < size; i++) {
                                    String attId = attrLists.get(i);
                                    sb2.append(attId);
                                    if (i != len) {
                                        sb2.append("-");
                                    }
                                }
                                String sbstr3 = sb2.toString();
                                if (sbstr3.endsWith("-")) {
                                    sbstr3 = sbstr3.substring(0, sbstr3.length() - 1);
                                }
                                String sbstr1 = sb.toString();
                                String sbstr2 = sb1.toString();
                                if (sbstr1.endsWith(";")) {
                                    sbstr1 = sbstr1.substring(0, sbstr1.length() - 1);
                                }
                                if (sbstr2.endsWith(";")) {
                                    sbstr2 = sbstr2.substring(0, sbstr2.length() - 1);
                                }
                                String where = "";
                                // aPrice is the sum of the selected value prices plus the spec
                                // price. Example: values priced 2 and 3.5 with spec price 20 give
                                // 25.5. Unparsable prices add nothing.
                                if (attrLists.size() > 0) {
                                    where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRIDS=? ";
                                    ContentValues values = new ContentValues();
                                    values.put("COUNT", attrNum + "");
                                    try {
                                        double ap = Double.valueOf(attrPrice);
                                        aPrice = aPrice + ap;
                                    } catch (Exception e) {
                                    }
                                    // The update replaces COUNT with the dialog's number rather
                                    // than adding to it. A new row is inserted only when no row
                                    // has this spec and property key.
                                    int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, attr_id, sbstr3});
                                    if (rows <= 0) {
                                        ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName, attr_id, attrPrice, aPrice + "", sbstr1, sbstr2, "1", sbstr3);
                                        resolver.insert(uri, values1);
                                    }
                                    dialogg.dismiss();

                                } else {
                                    where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRISHAVE !=? ";
                                    // If every group's selection is empty, the row is stored as
                                    // spec-only and is matched by PROATTRISHAVE other than "1".
                                    ContentValues values = new ContentValues();
                                    values.put("COUNT", attrNum + "");
                                    int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, attr_id, "1"});
                                    if (rows <= 0) {
                                        ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName, attr_id, attrPrice);
                                        resolver.insert(uri, values1);
                                    }
                                    dialogg.dismiss();
                                }


                            } else {
                                // No property was touched, so the row is keyed by spec alone.
                                String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRISHAVE !=? ";
                                ContentValues values = new ContentValues();
                                values.put("COUNT", attrNum + "");
                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, attr_id, "1"});
                                if (rows <= 0) {
                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName, attr_id, attrPrice);
                                    resolver.insert(uri, values1);
                                }
                                dialogg.dismiss();
                            }
                        } else {
                            // Spec dialog without properties: one row per spec id, and its count
                            // is replaced by attrNum.
                            String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and MULATTR_ID=? and PROATTRISHAVE !=? ";
                            ContentValues values = new ContentValues();
                            values.put("COUNT", attrNum + "");
                            int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, attr_id, "1"});
                            if (rows <= 0) {
                                ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, attrName, attr_id, attrPrice);
                                resolver.insert(uri, values1);
                            }
                            dialogg.dismiss();
                        }
                    } else if (isAttr) {
                        // Property-only dialog: the same key building as above, but the base price
                        // is PRODUCT_PRICE and there is no spec id.
                        if (selectedMap != null && selectedMap.size() > 0) {
                            StringBuffer sb = new StringBuffer();
                            StringBuffer sb1 = new StringBuffer();
                            StringBuffer sb2 = new StringBuffer();
                            Set<Map.Entry<Integer, Set<Integer>>> entrySet = selectedMap.entrySet();
                            Iterator<Map.Entry<Integer, Set<Integer>>> iterator = entrySet.iterator();
                            double aPrice = 0;
                            ArrayList<String> attrLists = new ArrayList<>();
                            while (iterator.hasNext()) {
                                Map.Entry<Integer, Set<Integer>> next = iterator.next();
                                Integer key = next.getKey();
                                Set<Integer> value = next.getValue();
                                if (value != null && value.size() > 0) {
                                    AtrrBean bean = attrs.get(key);
                                    String bId = bean.ID;
                                    String bname = bean.NAME;
                                    sb.append(bId + ":");
                                    sb1.append(bname + ":");

                                    for (Integer integer : value) {
                                        if (integer != null) {
                                            MulAttrBean mulAttrBean = bean.VALUE.get(integer);
                                            String mId = mulAttrBean.ID;
                                            String mName = mulAttrBean.NAME;
                                            String pr = mulAttrBean.PRICE;
                                            try {
                                                double p = Double.valueOf(pr);
                                                aPrice = aPrice + p;
                                            } catch (Exception e) {
                                            }
                                            sb.append(mId);
                                            sb.append("-");
                                            sb1.append(mName + "-");
                                            attrLists.add(mId);
                                        }
                                    }
                                    if (sb.toString().endsWith("-")) {
                                        sb.deleteCharAt(sb.toString().length() - 1);
                                    }
                                    if (sb1.toString().endsWith("-")) {
                                        sb1.deleteCharAt(sb1.toString().length() - 1);
                                    }
                                    sb.append(";");
                                    sb1.append(";");
                                }
                            }
                            Collections.sort(attrLists);
                            int size = attrLists.size();
                            int len = size - 1;
                            for (int i = 0; i < size; i++) {
                                String attId = attrLists.get(i);
                                sb2.append(attId);
                                if (i != len) {
                                    sb2.append("-");
                                }
                            }
                            String sbstr3 = sb2.toString();
                            if (sbstr3.endsWith("-")) {
                                sbstr3 = sbstr3.substring(0, sbstr3.length() - 1);
                            }
                            String sbstr1 = sb.toString();
                            String sbstr2 = sb1.toString();
                            if (sbstr1.endsWith(";")) {
                                sbstr1 = sbstr1.substring(0, sbstr1.length() - 1);
                            }
                            if (sbstr2.endsWith(";")) {
                                sbstr2 = sbstr2.substring(0, sbstr2.length() - 1);
                            }
                            String where = "";
                            if (attrLists.size() > 0) {
                                where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and PROATTRIDS=? ";
                                ContentValues values = new ContentValues();
                                values.put("COUNT", attrNum + "");
                                try {
                                    double ap = Double.valueOf(info.PRODUCT_PRICE);
                                    aPrice = aPrice + ap;
                                } catch (Exception e) {
                                }
                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, sbstr3});
                                if (rows <= 0) {
                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId, aPrice + "", sbstr1, sbstr2, "1", sbstr3);
                                    resolver.insert(uri, values1);
                                }
                                dialogg.dismiss();
                            } else {
                                where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and PROATTRISHAVE !=? ";
                                // Properties were offered but none was chosen, so the plain
                                // product row is updated or inserted.
                                ContentValues values = new ContentValues();
                                values.put("COUNT", attrNum + "");
                                int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, "1"});
                                if (rows <= 0) {
                                    ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId);
                                    resolver.insert(uri, values1);
                                }
                                dialogg.dismiss();
                            }

                        } else {
                            String where = " ORDERID= ? and PRODUCT_ID= ? and SHOPID=? and PROATTRISHAVE !=? ";
                            ContentValues values = new ContentValues();
                            values.put("COUNT", attrNum + "");
                            int rows = resolver.update(uri, values, where, new String[]{order_id, pro_id, shopId, "1"});
                            if (rows <= 0) {
                                ContentValues values1 = Utils.getContentValues(info, order_id, attrNum, shopId);
                                resolver.insert(uri, values1);
                            }
                            dialogg.dismiss();
                        }
                    }
                } else {
                    // Without an order id nothing is written, and the user is asked to open the
                    // table first.
                    ToastUtil.toastMsg(getApplicationContext(), "请先开台");
                    button.setEnabled(true);
                }

            }
        });


        // The dialog is shown before the property groups are added and the heights are measured.
        dialogg.show();

        if (isAttr) {
            showFlowLayout(attrs);
        }
        // If the title, scroll area and picker together exceed three quarters of the screen
        // height, the dialog height is capped there. Example: a 1920-pixel screen gives 1440.
        int h1 = ScreenUtils.getViewHeight(scrollView, true);
        int h2 = ScreenUtils.getViewHeight(rl_title_group, true);
        int h3 = ScreenUtils.getViewHeight(choose_number_layout, true);
        int h = h1 + h2 + h3;
        int dh = MyApplication.height * 3 / 4;

        if (h > dh) {
            WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();
            p.height = dh;
            dialogg.getWindow().setAttributes(p);
        }

        // Scrolls the content back to its top after the height change.
        scrollView.smoothScrollTo(0, 0);

    }

    private MulBean attrMulBean;
    private int attrNum = 1;
    TagFlowLayout mFlowLayout;
    ScrollView scrollView;
    RelativeLayout rl_title_group;
    RelativeLayout choose_number_layout;

    /**
     * Returns the spec names in list order. A null or empty list gives null, which the caller
     * checks.
     */
    private String[] getAttrs(ArrayList<MulBean> mullist) {
        String[] temp = null;
        if (mullist != null && mullist.size() > 0) {
            int size = mullist.size();
            temp = new String[size];
            for (int i = 0; i < size; i++) {
                MulBean bean = mullist.get(i);
                String name = bean.NAME;
                temp[i] = name;
            }
        }
        return temp;
    }

    /**
     * Adds one collapsible tag group per property and resets selectedMap so no choice from an
     * earlier dialog remains.
     */
    private void showFlowLayout(ArrayList<AtrrBean> attrs) {
        if (ll_content_attr != null && attrs != null) {
            if (selectedMap == null) {
                selectedMap = new HashMap<Integer, Set<Integer>>();
            }
            selectedMap.clear();
            ll_content_attr.removeAllViews();

            int size = attrs.size();
            for (int i = 0; i < size; i++) {
                final int finalI = i;
                final AtrrBean atrrBean = attrs.get(i);
                final String attrName = atrrBean.NAME;

                View convertView = LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.layout_attr_new_item2, null);
                TagFlowLayout tagFlowLayouts = (TagFlowLayout) convertView.findViewById(R.id.id_flowlayout);
                TextView tv_cluster_color_name = (TextView) convertView.findViewById(R.id.tv_cluster_color_name);
                LinearLayout ll_title_view = (LinearLayout) convertView.findViewById(R.id.ll_title_view);
                final TextView tv_attr_check = (TextView) convertView.findViewById(R.id.tv_attr_check);
                final ImageView orderArr = (ImageView) convertView.findViewById(R.id.orderArr);

                tv_cluster_color_name.setText(attrName);
                final ArrayList<MulAttrBean> mulAttrBeens = atrrBean.VALUE;
                int musize = mulAttrBeens.size();
                // Any number of values in a group may be chosen, up to all of them.
                tagFlowLayouts.setMaxSelectCount(musize);
                tagFlowLayouts.setAdapter(new TagAdapter<MulAttrBean>(mulAttrBeens) {

                    @Override
                    public View getView(FlowLayout parent, int position, MulAttrBean mulAttrBean) {
                        TextView tv = (TextView) LayoutInflater.from(FoodSystemProSearchActivity.this).inflate(R.layout.tv,
                                tagFlowLayouts, false);
                        String attrName = mulAttrBean.NAME;
                        String price = mulAttrBean.PRICE;
                        tv.setText(attrName + " ￥" + price);
                        return tv;
                    }
                });
                tagFlowLayouts.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
                    @Override
                    synchronized public void onSelected(Set<Integer> selectPosSet) {
                        // The listener's set is stored as given and replaces the group's earlier
                        // selection. Empty sets stay in the map and are skipped when keys are
                        // built.
                        selectedMap.put(finalI, selectPosSet);
                        if (selectPosSet != null && selectPosSet.size() > 0) {
                            // Example: values A at 2 and B at 3 show "A￥2+B￥3". The text is set
                            // after each value, so it ends with the full list.
                            StringBuffer sb = new StringBuffer();
                            for (Integer integer : selectPosSet) {
                                try {
                                    MulAttrBean bean = mulAttrBeens.get(integer);
                                    if (bean != null) {
                                        String name = bean.NAME;
                                        String price = bean.PRICE;
                                        sb.append(name + "￥" + price);
                                        sb.append("+");
                                    }
                                } catch (Exception e) {
                                }

                                String checkStr = sb.toString();
                                if (checkStr.endsWith("+")) {
                                    checkStr = checkStr.substring(0, checkStr.length() - 1);
                                }
                                if (checkStr != null && !"".equals(checkStr.trim())) {
                                    tv_attr_check.setText("已选:" + checkStr);
                                }
                            }
                        } else {
                            tv_attr_check.setText("");
                        }
                    }
                });

                // A one-element array holds the expanded state, because the anonymous listener
                // cannot reassign a captured local.
                final boolean[] isVis = {false};
                ll_title_view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isVis[0]) {
                            isVis[0] = false;
                            tagFlowLayouts.setVisibility(View.GONE);
                            orderArr.setImageDrawable(getResources().getDrawable(R.drawable.ic_arr_down_gray));
                        } else {
                            isVis[0] = true;
                            tagFlowLayouts.setVisibility(View.VISIBLE);
                            orderArr.setImageDrawable(getResources().getDrawable(R.drawable.ic_arr_up_gray));
                        }
                        // After the group is toggled, the content is measured again. The dialog is
                        // capped at three quarters of the screen, or returns to wrap-content when
                        // it fits.
                        int h = ScreenUtils.getViewHeight(ll_dialog_content, true);
                        int dh = MyApplication.height * 3 / 4;
                        WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();
                        if (h > dh) {
                            p.height = dh;
                            dialogg.getWindow().setAttributes(p);
                        } else {
                            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialogg.getWindow().setAttributes(p);
                        }
                    }
                });
                ll_content_attr.addView(convertView);
            }
        }
    }

}
