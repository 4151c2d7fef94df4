/*
 * Shows one product category as a paged grid of products, with a header of up to eight
 * sub-category shortcuts, a sort bar and pull-to-refresh. onCreate reads the category passed
 * through arguments into kindId. onCreateView binds the views, attaches header and footer, then
 * fires getejlist for the sub-categories and getData for page 1. Scrolling to the end loads
 * further pages; a sort click or a refresh resets paging through pageInit and reloads. The
 * connState flag is shared by every load path so that only one product request runs at a time, and
 * each product callback clears it.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.ShopFlEjActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.AssortmentAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.dd369.doying.domain.OrderByInfo;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.GridViewWithHeaderAndFooter;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.ShopOrderView;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.Serializable;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 商城父类
 */
public class ShopFlFragment extends Fragment implements AbsListView.OnScrollListener, GridViewWithHeaderAndFooter.OnScrollChangedlis {

    /**
     * Argument key under which newInstance stores the category and onCreate reads it back; both
     * sides must use this same key.
     */
    public static final String BUNDLE_FLAG = "title";

    private AssortmentAdapter assAdapter;

    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;

    @ViewInject(R.id.sov_hear)
    private ShopOrderView sov_hear;

    @ViewInject(R.id.sov_hide)
    private ShopOrderView sov_hide;

    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;                  //错误提示

    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;

    @ViewInject(R.id.ecode_linear_root)
    private LinearLayout ecode_linear_root;

    /**
     * Product grid; initList attaches the category header and the loading footer to it.
     */
    @ViewInject(R.id.ecode_index_grid)
    private GridViewWithHeaderAndFooter ecode_index_grid;
    private View head;                                  //绑定头部
    private View foot;                                  //绑定尾部


    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    @ViewInject(R.id.ecode_index_loading)
    private ProgressBar ecode_index_loading;


    @ViewInject(R.id.ecode_index_ptr)
    private PtrClassicFrameLayout mPtrFrame;


    /**
     * proText and proView live inside the footer layout and are bound by the inject call in
     * initFootView; the footer shows either the spinner or the end-of-list text, never both.
     */
    @ViewInject(R.id.listview_footer_text)
    private TextView proText;

    @ViewInject(R.id.listview_footer_progressbar)
    private AVLoadingIndicatorView proView;

    @ViewInject(R.id.fab_up_slide)
    private FloatingActionButton fab_up_slide;          //滑动到顶部按钮

    private LayoutInflater inflater;

    private HttpUtils http;

    private ArrayList<ProductAllInfo> data = new ArrayList<>();
    /**
     * Paging state: curNum is curPage*20 after each successful page, so it is an upper bound
     * rather than an exact count; totalNum is the server's TOTALNUM; curPage is the next page to
     * request. With TOTALNUM 45, curNum goes 20, 40, 60, and loading stops once 60 >= 45.
     */
    private int curNum = 0;
    private int totalNum = 0;
    private int curPage = 1;

    /**
     * True while a product request is in flight; pull-to-refresh and end-of-list paging both skip
     * starting a new load while it is set.
     */
    private boolean connState = false;


    /**
     * Category id from the arguments, sent with both the product and the sub-category request;
     * stays empty if no category was passed.
     */
    private String kindId = "";


    /**
     * Null until a sort bar is clicked; getData appends it to the product URL.
     */
    private OrderByInfo orderByInfo;


    @ViewInject(R.id.index_assortment_list)
    private MyGridView index_assortment_list;            //分类列表
    /**
     * Sub-category list, replaced wholesale by the kind_list response; the shortcut adapter reads
     * it directly.
     */
    private ArrayList<FLInfo> fl2list = new ArrayList<FLInfo>();


    @ViewInject(R.id.person_title_text)
    private TextView person_title_text;

    @ViewInject(R.id.person_title_return)
    private ImageView person_title_return;

    @ViewInject(R.id.person_search)
    private ImageView person_search;


    /**
     * Product grid adapter; its data list starts empty and getData clears it on page 1 and appends
     * every later page.
     */
    private BaseAdapter<ProductAllInfo> adapter1 = new BaseAdapter<ProductAllInfo>(new ArrayList<ProductAllInfo>()) {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            if (convertView == null) {
                holder = new HolderView();
                convertView = View.inflate(getActivity(), R.layout.item_buy_like, null);
                holder.ebq_infoname = (TextView) convertView.findViewById(R.id.ebq_infoname);
                holder.ebq_infoprice = (TextView) convertView.findViewById(R.id.ebq_infoprice);
                holder.ebq_image = (ImageView) convertView.findViewById(R.id.buy_like_image);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            ProductAllInfo info = this.data.get(position);
            String types = info.TYPES.trim();
            String price = info.PRODUCT_PRICE.trim();
            String eb = info.A_PRICE.trim();
            String urlpic = info.PRODUCT_PIC.trim();

            String pv = info.PV.trim();
            String replay = info.REALPAY.trim();
            holder.ebq_infoname.setText(info.NAME.trim());
            // Price label depends on TYPES: "0" shows the plain price, "1" cash plus PV in e券, "4"
            // cash plus PV in e点, and any other value shows A_PRICE in e券.
            if ("0".equals(types)) {
                holder.ebq_infoprice.setText("¥" + price);
            } else if ("1".equals(types)) {
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
            } else if ("4".equals(types)) {
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + "e点");
            } else {
                holder.ebq_infoprice.setText(eb + " e券");
            }
            // A picture path starting with "/" is relative to the shop host, so the host is
            // prefixed; absolute URLs are left unchanged.
            if (urlpic != null) {
                if (urlpic.startsWith("/")) {
                    urlpic = "http://www.shop.example" + urlpic;
                }
            }

            ViewGroup.LayoutParams params = holder.ebq_image.getLayoutParams();
            // When MyApplication.with2 is positive the image is forced square with that side
            // length; otherwise the layout's own size is kept.
            int w = MyApplication.with2;
            if (w > 0) {
                params.width = w;
                params.height = w;
                holder.ebq_image.setLayoutParams(params);
            }
            // Glide is bound to the fragment so image loads follow the fragment's lifecycle.
            Glide.with(ShopFlFragment.this).load(urlpic).into(holder.ebq_image);
            return convertView;
        }
    };

    /**
     * 新建fragment实例
     *
     * @param flinfo
     * @return
     */
    public synchronized static ShopFlFragment newInstance(Serializable flinfo) {
        // Storing the category in the arguments Bundle lets the system restore it when the
        // fragment is recreated.
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_FLAG, flinfo);
        ShopFlFragment fl = new ShopFlFragment();
        fl.setArguments(bundle);
        return fl;
    }

    private FLInfo mFLInfo;

    /**
     * 获取接收数据
     *
     * @param savedInstanceState
     */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or with a null category, kindId stays empty and both requests are
        // sent without a category id.
        Bundle args = getArguments();
        if (args != null) {
            mFLInfo = (FLInfo) args.getSerializable(BUNDLE_FLAG);
            if (mFLInfo != null) kindId = mFLInfo.KIND_ID;
        }
    }

    //-----------------------------------------View内容-----------------------------------------------

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shopfl, container, false);
        ViewUtils.inject(this, view);
        this.inflater = inflater;
        // Order matters: ViewUtils.inject must run first because the init methods use bound
        // fields, and head and foot must be inflated before initList attaches them to the grid.
        initCoreView(view);
        initHeadView();
        initFootView();
        initList();
        fab_up_slide.hide();
        ecode_index_loading.setVisibility(View.VISIBLE);
        // Both requests start together; getData asks for page 1 because curPage begins at 1.
        getejlist();
        getData();

        // sov_hear scrolls with the header while sov_hide is a pinned copy; a click on either
        // syncs the other through synfun, then reloads from page 1.
        sov_hear.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo info) {
                ecode_index_loading.setVisibility(View.VISIBLE);
                orderByInfo = info;
                sov_hide.synfun(orderByInfo);
                oderbyFun();
            }
        });

        sov_hide.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo info) {
                ecode_index_loading.setVisibility(View.VISIBLE);
                orderByInfo = info;
                sov_hear.synfun(orderByInfo);
                oderbyFun();
            }
        });
        // Posting waits until layout is done, so the measured window Y of the root is real; it is
        // stored in viewY for onChangedlis.
        ecode_linear_root.post(new Runnable() {
            @Override
            public void run() {
                int[] viewLocation = new int[2];
                ecode_linear_root.getLocationInWindow(viewLocation);
                int viewX = viewLocation[0];
                viewY = viewLocation[1];
            }
        });


        // Scrolls the grid back to the first item and hides the button immediately, rather than
        // waiting for onScroll.
        fab_up_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_up_slide.hide();
                ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
            }
        });
        return view;
    }


    /**
     * 初始化核心控件
     */

    private void initCoreView(View view) {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, the refresh starts when the user releases the pull, not while
        // still pulling; the header stays visible until refreshComplete.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When a load is already running nothing is started here; that load's callback
                // closes the header through closePtrClassicFrameLayout. Offline, the header is
                // closed at once.
                if (Utils.ischeckConnection(getActivity())) {
                    if (!connState) {
                        connState = true;
                        setRefreshFun();
                    }
                } else {
                    Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                    mPtrFrame.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only allowed when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }


    private void initHeadView() {
        // Inflated without a parent; the inject call binds the header's own views, including the
        // sub-category grid and the header sort bar.
        head = inflater.inflate(R.layout.fragment_shopfl_listheader, null);
        ViewUtils.inject(this, head);
    }


    private void initList() {
        if (head != null) head.setVisibility(View.VISIBLE);
        ecode_index_grid.addHeaderView(head);
        // Footer is attached as non-selectable, so taps on the loading row do nothing.
        ecode_index_grid.addFooterView(foot, null, false);
        ecode_index_grid.setAdapter(adapter1);
        ecode_index_grid.setOnScrollListener(this);
        ecode_index_grid.setOnScrollChangedlis(this);
        ecode_index_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProductAllInfo info = adapter1.data.get(position);
                String proid = info.PRODUCT_ID;
                String type = info.TYPES;
                // The detail screen receives the product id and its TYPES value as "productId" and
                // "type".
                Intent itent = new Intent(getActivity(), ProductDetailsActivity.class);
                itent.putExtra("productId", proid);
                itent.putExtra("type", type);
                startActivity(itent);
            }
        });
    }


    private void initFootView() {
        // Footer starts hidden and is only shown when paging reaches the end of the grid.
        foot = inflater.inflate(R.layout.listview_footer, null);
        foot.setVisibility(View.GONE);
        ViewUtils.inject(this, foot);
    }


    //---------------------------------------监听器和构造器---------------------------------------------

    /**
     * 页面初始化
     */
    private void pageInit() {
        // Resets paging so the next getData asks for page 1, whose success clears the old list
        // before adding new items.
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    private void stateOne() {
        // Hides the footer and preselects the spinner over the end text for the next time the
        // footer appears.
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    /**
     * Window Y of the root layout, set once after the first layout pass; it is 0 until then.
     */
    private int viewY;

    @Override
    public void onChangedlis(int scrollY) {
        // The pinned sort bar appears once the header's sort bar has scrolled above the root's
        // top; with viewY 200 and sov_hear at 150 it is shown, at 250 it is hidden.
        int[] viewLocation = new int[2];
        sov_hear.getLocationInWindow(viewLocation);
        int viewX = viewLocation[0];
        int sov_hearY = viewLocation[1];
        if (viewY > sov_hearY) {
            sov_hide.setVisibility(View.VISIBLE);
        } else {
            sov_hide.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging runs only when scrolling stops on the last row, footer included. If more items
        // remain, the footer spinner shows and the next page is fetched unless a load is running;
        // if all pages are in, the footer shows the end text instead. The curNum > 0 check keeps
        // the end text from appearing before the first page has loaded.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum < totalNum) {
                foot.setVisibility(View.VISIBLE);
                if (!connState) {
                    connState = true;
                    getData();
                }
            } else if (view.getLastVisiblePosition() == (view.getCount() - 1) && curNum >= totalNum && curNum > 0) {
                foot.setVisibility(View.VISIBLE);
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The back-to-top button appears once the first visible index passes 20 and hides again
        // below that.
        if (firstVisibleItem > 20) {
            fab_up_slide.show();
        } else {
            fab_up_slide.hide();
        }
    }


    //------------------------------------------业务逻辑区域----------------------------------------------


    /**
     * 获取数据
     */
    private void getData() {
        // Page size is fixed at 20, matching the curPage * 20 count in onSuccess. The type
        // parameter stays empty unless a sort is chosen: a "price" sort is sent as "ebi" plus a
        // desc flag, and any other sort type is sent as is.
        String url = "http://www.shop.example" + "/dd369mobile/new/product_index_mobile.jsp?action=prod_list&id=" + kindId + "&page=" + curPage + "&perPage=20" + "&type=";
        if (orderByInfo != null) {
            String type = orderByInfo.type;
            if ("price".equals(type)) {
                url += "ebi&desc=" + orderByInfo.flag;
            } else {
                url += type;
            }
        }
        OkGo.get(url).tag(this).execute(new JsonCommCallback<ProductAllListInfo>() {
            @Override
            public void onSuccess(ProductAllListInfo shopProListInfo, Call call, Response response) {
                String state = shopProListInfo.STATE;
                // Only STATE "0002" is treated as a page of products.
                if ("0002".equals(state)) {
                    // Clearing on page 1 makes a refresh or a new sort replace the list rather
                    // than append to it.
                    if (curPage == 1) {
                        adapter1.data.clear();
                        sov_hear.setVisibility(View.VISIBLE);
                    }
                    totalNum = shopProListInfo.TOTALNUM;
                    curNum = curPage * 20;
                    adapter1.data.addAll(shopProListInfo.root);
                    adapter1.notifyDataSetChanged();
                    if (curPage == 1) {
                        ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
                    }
                    // curPage only advances on a successful page, so a failed page is requested
                    // again on the next scroll to the end.
                    ++curPage;
                } else {
                    // Any other STATE on page 1 empties the grid and shows the no-products text;
                    // on later pages the list already loaded is kept.
                    if (curPage == 1) {
                        adapter1.data.clear();
                        adapter1.notifyDataSetChanged();
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("抱歉,还没有商品");
                        sov_hear.setVisibility(View.GONE);
                    }
                }
                // Cleanup shared by both branches: hides the spinners and footer, clears connState
                // so paging can resume, and closes the refresh header.
                ecode_index_loading.setVisibility(View.GONE);
                foot.setVisibility(View.GONE);
                connState = false;
                closePtrClassicFrameLayout();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (curPage == 1)
                    sov_hear.setVisibility(View.GONE);
                ecode_index_loading.setVisibility(View.GONE);
                foot.setVisibility(View.GONE);
                connState = false;
                closePtrClassicFrameLayout();
                // A null response means no HTTP reply came back; otherwise the status code picks
                // the message: 4xx, 5xx, or anything else.
                if (response == null) {
                    ToastUtil.toastMsg(getContext(), "网络连接异常");
                } else {
                    int code = response.code();
                    if (code >= 400 && code < 500) {

                        ToastUtil.toastMsg(getContext(), "地址错误");
                    } else if (code >= 500) {
                        ToastUtil.toastMsg(getContext(), "服务异常");
                    } else ToastUtil.toastMsg(getContext(), "网络异常");
                }
            }
        });
    }


    /**
     * Parent category name from the kind_list response; it is only passed on when the full
     * sub-category list is opened.
     */
    private String fatherName = "";

    /**
     * 获取二级分类
     */
    private void getejlist() {
        // Tagged with its own string so refresh and onDestroy can cancel it separately from
        // product loads, which are tagged with the fragment.
        OkGo.post("http://www.shop.example" + "/dd369mobile/new/product_index_mobile.jsp?action=kind_list")
                .params("id", kindId)
                .tag("ShopFlFragment_gettitle")
                .execute(new JsonCommCallback<FLListInfo>() {
                    @Override
                    public void onSuccess(FLListInfo flListInfo, Call call, Response response) {
                        String state = flListInfo.STATE;
                        // Only a "0002" reply replaces the sub-categories and redraws them; errors
                        // are ignored and the header keeps its previous state.
                        if ("0002".equals(state)) {
                            fatherName = flListInfo.KIND_NAME;
                            fl2list = flListInfo.root;
                            showFl();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                    }
                });
    }

    private void showFl() {
        // Columns are min(size, 4), and the adapter caps the grid at eight cells, so at most two
        // rows of four are shown.
        if (fl2list != null && fl2list.size() > 0) {
            if (head != null) head.setVisibility(View.VISIBLE);
            int size = fl2list.size();
            if (size < 4) {
                index_assortment_list.setNumColumns(size);
            } else {
                index_assortment_list.setNumColumns(4);
            }
            index_assortment_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            index_assortment_list.requestLayout();
            index_assortment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FLInfo app = fl2list.get(position);
                    // Cells 0 to 6 open the clicked sub-category. Cell 7 opens the clicked
                    // sub-category only when there are exactly eight; with more it is a "more"
                    // cell that opens the whole list. For example, 12 sub-categories give 8 cells,
                    // and tapping the eighth sends 13 entries: a "全部" entry for the parent kindId
                    // followed by all 12.
                    if (position < 7) {
                        Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
                        intent.putExtra("fl", app);
                        startActivity(intent);
                    } else if (fl2list.size() > 8) {
                        ArrayList<FLInfo> temp = new ArrayList<FLInfo>();
                        // Works on a copy so inserting the "全部" entry leaves fl2list itself
                        // unchanged.
                        temp.addAll(fl2list);
                        FLInfo info = new FLInfo();
                        info.KIND_NAME = "全部";
                        info.KIND_ID = kindId;
                        temp.add(0, info);
                        Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
                        intent.putExtra("fl", temp);

                        intent.putExtra("name", fatherName);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ShopFlEjActivity.class);
                        intent.putExtra("fl", app);
                        startActivity(intent);
                    }
                }
            });

        } else {
            // With no sub-categories the shortcut grid is hidden.
            if (head != null) index_assortment_list.setVisibility(View.GONE);
        }
    }


    /**
     * Cancels both in-flight requests so late replies cannot land in the reset list, resets paging
     * and the footer, then reloads products and sub-categories. Setting connState first blocks
     * end-of-list paging until the reload finishes. Offline, it only closes the refresh header.
     */
    public void setRefreshFun() {
        if (Utils.ischeckConnection(getContext())) {
            OkGo.getInstance().cancelTag(this);
            OkGo.getInstance().cancelTag("ShopFlFragment_gettitle");
            connState = true;
            tv_empty.setVisibility(View.GONE);
            pageInit();
            stateOne();
            clearSearchData();
            getData();
            getejlist();

        } else {
            closePtrClassicFrameLayout();
        }
    }


    /**
     * Same reset as a refresh, but it reloads only the products and skips the connectivity check;
     * the sub-category header is left as it is.
     */
    public void oderbyFun() {
        OkGo.getInstance().cancelTag(this);
        connState = true;
        tv_empty.setVisibility(View.GONE);
        pageInit();
        stateOne();
        clearSearchData();
        getData();
    }

    /**
     * Ends the pull-to-refresh animation; every product-request outcome and an offline refresh
     * call it.
     */
    public void closePtrClassicFrameLayout() {
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }


    private void clearSearchData() {

    }


    @Override
    public void onDestroy() {
        // Cancelling both tags stops their callbacks from touching this fragment's views after it
        // is destroyed.
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        OkGo.getInstance().cancelTag("ShopFlFragment_gettitle");
    }


    /**
     * Caches the views of one product cell so recycled cells skip findViewById.
     */
    class HolderView {
        TextView ebq_infoname;
        TextView ebq_infoprice;
        ImageView ebq_image;
    }


    /**
     * Adapter for the sub-category shortcut grid, reading fl2list directly.
     */
    private android.widget.BaseAdapter adapter = new android.widget.BaseAdapter() {

        @Override
        public int getCount() {
            // Shows at most eight cells: 3 sub-categories give 3 cells, 12 give 8.
            return fl2list.size() <= 8 ? fl2list.size() : 8;
        }

        @Override
        public Object getItem(int position) {
            return fl2list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView1 holder;
            if (convertView == null) {
                holder = new HolderView1();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tv_fl, null);
                holder.more = (ImageView) convertView.findViewById(R.id.iv_more);

                holder.text = (TextView) convertView.findViewById(R.id.tv_fl);
                holder.fl_img_lay = (FrameLayout) convertView.findViewById(R.id.fl_img_lay);
                convertView.setTag(holder);
            } else {
                holder = (HolderView1) convertView.getTag();
            }
            // Cells 0 to 6 always show a name; cell 7 shows the "more" image layout when there are
            // more than eight sub-categories, otherwise it shows the eighth name. Both views are
            // set every time because cells are recycled.
            if (position < 7) {

                holder.fl_img_lay.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);

                FLInfo flInfo = fl2list.get(position);
                String name = flInfo.KIND_NAME;

                holder.text.setText(name);
            } else if (fl2list.size() > 8) {
                holder.fl_img_lay.setVisibility(View.VISIBLE);
                holder.text.setVisibility(View.GONE);
            } else {
                holder.text.setVisibility(View.VISIBLE);
                holder.fl_img_lay.setVisibility(View.GONE);
                FLInfo flInfo = fl2list.get(position);
                String name = flInfo.KIND_NAME;
                holder.text.setText(name);
            }
            return convertView;
        }
    };

    /**
     * Caches the views of one sub-category cell; more is bound but never set here.
     */
    public class HolderView1 {
        public ImageView more;
        public TextView text;
        public FrameLayout fl_img_lay;
    }


}
