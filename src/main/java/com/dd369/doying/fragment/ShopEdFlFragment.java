/*
 * Shows one product category as a screen: a header grid of its subcategories, a sort bar, and a
 * paged grid of products fetched over HTTP with OkGo. onCreate reads the category id from the
 * arguments, and onCreateView starts both requests: getejlist fills the subcategory grid through
 * showFl, and getData appends pages of 20 products to adapter1. Pull-to-refresh, a sort change and
 * scrolling to the bottom all reset or advance the shared paging fields (curPage, curNum,
 * totalNum) before calling getData again. connState is a busy flag that keeps those triggers from
 * starting a second product request while one is in flight; each getData callback clears it.
 * Requests are tagged so that refresh, re-sorting and onDestroy can cancel them.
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
import com.dd369.doying.activity.ShopEdFlEjActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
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
 *
 * 分类
 *
 */
public class ShopEdFlFragment extends Fragment implements AbsListView.OnScrollListener, GridViewWithHeaderAndFooter.OnScrollChangedlis  {

    /**
     * Fields marked with ViewInject are filled by ViewUtils.inject. Some ids live in the main
     * layout, others in the header or footer layouts, so each one is only bound once the layout
     * holding it has been injected.
     */
    @ViewInject(R.id.ecode_linear_root)
    private LinearLayout ecode_linear_root;
    @ViewInject(R.id.ecode_index_ptr)
    private PtrClassicFrameLayout mPtrFrame;
    @ViewInject(R.id.ecode_index_loading)
    private ProgressBar ecode_index_loading;
    @ViewInject(R.id.fab_up_slide)
    private FloatingActionButton fab_up_slide;
    @ViewInject(R.id.ecode_index_grid)
    private GridViewWithHeaderAndFooter ecode_index_grid;
    @ViewInject(R.id.sov_hide)
    private ShopOrderView sov_hide;//顶部排序隐藏插件
    @ViewInject(R.id.sov_hear)
    private ShopOrderView sov_hear;//中间排序插件
    @ViewInject(R.id.listview_footer_progressbar)
    private AVLoadingIndicatorView proView;
    @ViewInject(R.id.listview_footer_text)
    private TextView proText;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;
    //1常规风格title
    @ViewInject(R.id.person_title_text)
    private TextView person_title_text;//文字
    @ViewInject(R.id.person_title_return)
    private ImageView person_title_return;//返回
    @ViewInject(R.id.person_search)
    private ImageView person_search;//选项
    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;//无网络
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;
    private View head;//表头
    private View foot;//表尾
    private LayoutInflater inflater;

    /**
     * Window Y of the root layout, measured after the first layout pass. onChangedlis compares the
     * in-header sort bar against it.
     */
    private int viewY;
    private ArrayList<ProductAllInfo> data = new ArrayList<>();
    /**
     * Products counted as loaded so far, set to curPage * 20 on each successful page. Compared
     * with totalNum to decide whether another page exists.
     */
    private int curNum = 0;
    /**
     * Total product count reported by the server for the current category and sort. Zero until the
     * first page returns.
     */
    private int totalNum = 0;
    /**
     * Next page to request, starting at 1. Page 1 replaces the list; later pages append to it.
     */
    private int curPage = 1;
    /**
     * True while a product load started by refresh, scroll or sort is running. Cleared in both
     * getData callbacks.
     */
    private boolean connState = false;
    public static final String BUNDLE_FLAG = "title";
    private FLInfo mFLInfo;
    private OrderByInfo orderByInfo;
    private HttpUtils http;
    /**
     * Category id sent to both endpoints. It stays empty when no FLInfo argument was supplied.
     */
    private String kindId = "";
    @ViewInject(R.id.index_assortment_list)
    private MyGridView index_assortment_list;
    /**
     * Subcategories from the kind_list response. The subcategory adapter and the click handler
     * both index into this list.
     */
    private ArrayList<FLInfo> fl2list = new ArrayList<>();

    /**
     * Stores the argument under BUNDLE_FLAG. onCreate later casts it to FLInfo, so callers must
     * pass an FLInfo or the cast fails.
     */
    public static synchronized ShopEdFlFragment newInstance(
            Serializable mFLInfo) {
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_FLAG, mFLInfo);
        ShopEdFlFragment sFragment = new ShopEdFlFragment();
        sFragment.setArguments(args);
        return sFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // kindId is taken here, before onCreateView, so both requests started there already
            // carry the right id.
            mFLInfo = (FLInfo) args.getSerializable(BUNDLE_FLAG);
            if (mFLInfo != null) {
                kindId = mFLInfo.KIND_ID;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order of the steps below matters. Header and footer are inflated and injected before
        // initList adds them to the grid, and the footer's proView and proText must be bound
        // before stateOne or the scroll handlers use them.
        View view = inflater.inflate(R.layout.fragment_shopfl, container, false);
        ViewUtils.inject(this, view);
        this.inflater = inflater;
        initCoreView(view);
        initHeadView();
        initFootView();
        initList();
        fab_up_slide.hide();
        ecode_index_loading.setVisibility(View.VISIBLE);
        // The first load runs without setting connState. A scroll-to-bottom during it can
        // therefore start another getData.
        getejlist();
        getData();
        // The two sort bars mirror each other. Whichever one the user clicks updates the shared
        // orderByInfo, syncs the other bar with synfun, and reloads from page 1.
        sov_hear.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo orderByInfo) {
                ecode_index_loading.setVisibility(View.VISIBLE);
                ShopEdFlFragment.this.orderByInfo = orderByInfo;
                sov_hide.synfun(ShopEdFlFragment.this.orderByInfo);
                oderbyFun();
            }
        });
        sov_hide.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo orderByInfo) {
                ecode_index_loading.setVisibility(View.VISIBLE);
                ShopEdFlFragment.this.orderByInfo = orderByInfo;
                sov_hear.synfun(ShopEdFlFragment.this.orderByInfo);
                oderbyFun();

            }
        });
        // Posted so that it runs after layout, when getLocationInWindow returns real coordinates.
        // Only the Y value is kept, in viewY.
        ecode_linear_root.post(new Runnable() {
            @Override
            public void run() {
                int left;
                int[] viewLocation = new int[2];
                ecode_linear_root.getLocationInWindow(viewLocation);
                left = viewLocation[0];
                viewY = viewLocation[1];
            }
        });
        fab_up_slide.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Scrolling to the top also takes firstVisibleItem to 20 or below, so onScroll
                // would hide the button as well.
                fab_up_slide.hide();
                ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
            }
        });
        return view;
    }

    //1 初始化控件
    private void initCoreView(View view) {
        // With pull-to-refresh off, the refresh fires when the user releases past 1.2 times the
        // header height. The header stays visible until refreshComplete is called.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the grid is already scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // If a load is already running, nothing new starts. The header then stays open
                // until that load's callback calls closePtrClassicFrameLayout.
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
        });
    }

    //2 初始化表头
    private void initHeadView() {
        // Injecting the header binds the fields whose views live in the header layout, such as the
        // subcategory grid that showFl fills.
        head = inflater.inflate(R.layout.fragment_shopfl_listheader, null);
        ViewUtils.inject(this, head);
    }

    //3 初始化gridview
    private void initList() {
        // The header starts hidden and is shown only when showFl has at least one subcategory. The
        // footer is added as not selectable, so taps on it do not reach the item click listener.
        if (head != null) {
            head.setVisibility(View.GONE);
        }
        ecode_index_grid.addHeaderView(head);
        ecode_index_grid.addFooterView(foot, null, false);
        ecode_index_grid.setAdapter(adapter1);
        ecode_index_grid.setOnScrollListener(this);
        ecode_index_grid.setOnScrollChangedlis(this);
        ecode_index_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped product's PRODUCT_ID and TYPES are passed to the detail screen as
                // "productId" and "type".
                ProductAllInfo info = adapter1.data.get(position);
                String proid = info.PRODUCT_ID ;
                String type = info.TYPES ;
                Intent itent = new Intent(getActivity(), ProductDetailsActivity.class);
                itent.putExtra("productId", proid);
                itent.putExtra("type", type);
                startActivity(itent);
            }
        });
    }

    //4 初始化表尾
    private void initFootView() {
        // The footer holds the loading spinner (proView) and the "no more" text (proText). It
        // stays hidden until a bottom scroll needs it.
        foot = inflater.inflate(R.layout.listview_footer, null);
        foot.setVisibility(View.GONE);
        ViewUtils.inject(this, foot);
    }

    //4 初始化页数据
    private void pageInit() {
        // Resets paging so that the next getData asks for page 1. The success callback then clears
        // the old list.
        totalNum = 0;
        curPage = 1;
        curNum = 0;
    }

    //5 初始化表位置状态1
    private void stateOne() {
        // Puts the footer back into spinner mode (spinner shown, text hidden) and hides it, ready
        // for the next bottom-of-list load.
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    //6 滑动隐藏
    @Override
    public void onChangedlis(int y) {
        // The in-header sort bar scrolls with the grid. Once its window Y rises above the root's Y
        // (viewY), it has left the screen, so the pinned copy sov_hide is shown. When the bar
        // comes back into view, the copy is hidden again.
        int[] viewLocation = new int[2];
        sov_hear.getLocationInWindow(viewLocation);
        int left = viewLocation[0];
        int y2 = viewLocation[1];
        if (viewY > y2) {
            sov_hide.setVisibility(View.VISIBLE);
        } else {
            sov_hide.setVisibility(View.GONE);
        }
    }

    //7 滑动到底部
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling stops with the last item visible. If more items exist it shows
        // the spinner footer and loads the next page. Otherwise it switches the footer to the
        // end-of-list text, but only when something was loaded. Example: TOTALNUM 45 gives curNum
        // 20 and 40 after two pages, so a third load runs; after it curNum is 60, which is at
        // least 45, and the text appears.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 停止滚动
            if (view.getLastVisiblePosition() == view.getCount() - 1
                    && curNum < totalNum) {// 滚动到底部
                foot.setVisibility(View.VISIBLE);
                if (!connState) {
                    connState = true;
                    getData();
                }
            } else if (view.getLastVisiblePosition() == view.getCount() - 1
                    && curNum >= totalNum) {
                if (curNum > 0) {
                    foot.setVisibility(View.VISIBLE);
                    proView.setVisibility(View.GONE);
                    proText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //8 滑到某位置点击向上
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The back-to-top button shows once the first visible item index passes 20, which is just
        // past the first page of 20 products.
        if (firstVisibleItem > 20) {
            fab_up_slide.show();
        } else {
            fab_up_slide.hide();
        }
    }

    //9 加载数据

    private void getData() {
        // 获取分类商品列表
        String url = "http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=getEjfProductList&id="
                + kindId + "&page=" + curPage + "&perPage=" + 20
                + "&type=";
        // The sort type is appended to the trailing "type=" parameter. A desc flag is added only
        // for the "price" sort; without a sort, type is sent empty.
        if (orderByInfo != null) {
            String type = orderByInfo.type;
            url += type;
            if ("price".equals(type)) {
                url += "&desc=" + orderByInfo.flag;
            }
        }

        OkGo.<ProductAllListInfo>get(url).tag(this).execute(new JsonCommCallback<ProductAllListInfo>() {
            @Override
            public void onSuccess(ProductAllListInfo commBackzInfos, Call call, Response response) {
                ProductAllListInfo mallListBeen = commBackzInfos;
                String state = mallListBeen.STATE;
                // "0002" is the only state treated as success. On page 1 the old items are cleared
                // only now, when the reply arrives, so the grid keeps its contents if the request
                // fails.
                if ("0002".equals(state)) {
                    if (curPage == 1) {
                        adapter1.data.clear();
                        sov_hear.setVisibility(View.VISIBLE);
                    }
                    totalNum = mallListBeen.TOTALNUM;
                    // This counts whole pages, not items received. A last page of 5 items on page
                    // 3 still sets curNum to 60, which the scroll check only compares with
                    // totalNum.
                    curNum = (curPage) * 20;
                    adapter1.data.addAll(mallListBeen.root);
                    adapter1.notifyDataSetChanged();

                    if (curPage == 1) {
                        ecode_index_grid.smoothScrollToPositionFromTop(0, 0);
                    }
                    // The page counter advances only on success, so a failed or non-success page
                    // is requested again on the next bottom scroll.
                    curPage++;
                } else {
                    // A non-success reply on page 1 empties the grid and shows the empty message.
                    // On later pages the loaded items stay as they are.
                    if (curPage == 1) {
                        adapter1.data.clear();
                        adapter1.notifyDataSetChanged();
                        tv_empty.setVisibility(View.VISIBLE);
                        tv_empty.setText("抱歉,还没有商品");
                        sov_hear.setVisibility(View.GONE);
                    }
                }
                // These steps run on every success path. They release connState so that new loads
                // can start and close any open pull-to-refresh header.
                ecode_index_loading.setVisibility(View.GONE);
                foot.setVisibility(View.GONE);
                connState = false;
                closePtrClassicFrameLayout();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // The error path also releases connState and closes the header, then picks a toast
                // by HTTP status. No response means a connection failure, 4xx gives the address
                // message, 5xx the service message, and anything else the general network message.
                if (curPage == 1) {
                    sov_hear.setVisibility(View.GONE);
                }
                ecode_index_loading.setVisibility(View.GONE);
                foot.setVisibility(View.GONE);
                connState = false;
                closePtrClassicFrameLayout();

                if (response == null){
                    ToastUtil.toastMsg(getContext(),"网络连接异常");
                }else {
                    int code = response.code();
                    if (code >= 400 && code < 500){
                        ToastUtil.toastMsg(getContext(),"地址错误");
                    }else if (code >= 500){
                        ToastUtil.toastMsg(getContext(),"服务异常");
                    }else {
                        ToastUtil.toastMsg(getContext(),"网络异常");
                    }
                }
            }
        });
    }

    //10 分类列表
    private void getejlist() {
        // Uses a string tag, separate from the fragment tag used by getData. Re-sorting can
        // therefore cancel product loads without cancelling this request.
        OkGo.<FLListInfo>post("http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=kind_list")
                .params("id" , kindId)
                .tag("ShopEdFlFragment_gettitle")
                .execute(new JsonCommCallback<FLListInfo>() {
                    @Override
                    public void onSuccess(FLListInfo fLListInfo, Call call, Response response) {
                        String state = fLListInfo.STATE;
                        // Only a "0002" reply replaces fatherName and fl2list. On failure the
                        // header keeps its earlier state.
                        if ("0002".equals(state)) {
                            fatherName = fLListInfo.KIND_NAME;
                            fl2list = fLListInfo.root;
                            showFl();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                    }
                });
    }



    //11 显示分类

    private void showFl() {
        // Uses up to 4 columns, and the adapter shows at most 8 cells. Example: 12 subcategories
        // give two rows of 4, with 7 names and a "more" image in the 8th cell. With 3
        // subcategories there is one row of 3 columns.
        if (fl2list != null && fl2list.size() > 0) {
            int size = fl2list.size();
            if (head != null)
                head.setVisibility(View.VISIBLE);
            if (size < 4) {
                index_assortment_list.setNumColumns(size);
            } else {
                index_assortment_list.setNumColumns(4);
            }
            index_assortment_list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            index_assortment_list.requestLayout();
            index_assortment_list
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            FLInfo f = fl2list.get(position);
                            // Cells 0 to 6 always open their own subcategory. Cell 7 opens the
                            // full list only when there are more than 8 entries, because only then
                            // does it show the "more" image; otherwise it is an ordinary
                            // subcategory.
                            if (position < 7) {
                                Intent intent = new Intent(getActivity(), ShopEdFlEjActivity.class);
                                intent.putExtra("fl", f);
                                startActivity(intent);
                            } else {
                                if (fl2list.size() > 8) {
                                    // The full list is copied before an "全部" entry carrying the
                                    // parent kindId is put first. The receiving screen gets the
                                    // whole list plus the parent name under "name".
                                    ArrayList<FLInfo> temp = new ArrayList<>();
                                    temp.addAll(fl2list);
                                    FLInfo info = new FLInfo();
                                    info.KIND_NAME = "全部";
                                    info.KIND_ID = kindId;
                                    temp.add(0, info);
                                    Intent intent = new Intent(
                                            getActivity(), ShopEdFlEjActivity.class);
                                    intent.putExtra("fl",
                                            temp);
                                    intent.putExtra("name", fatherName);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(
                                            getActivity(), ShopEdFlEjActivity.class);
                                    intent.putExtra("fl", f);
                                    startActivity(intent);
                                }
                            }
                        }
                    });

        } else {
            // With no subcategories the inner grid is hidden. The header itself stays hidden, as
            // initList left it.
            if (head != null)
                index_assortment_list.setVisibility(View.GONE);
        }
    }

    //12 setRefreshFun - - - - - - -
    public void setRefreshFun() {
        // A full refresh: it cancels both pending requests, resets paging and the footer, and
        // reloads both the products and the subcategory header. Without a connection it only
        // closes the pull header.
        if (Utils.ischeckConnection(getContext())) {
            OkGo.getInstance().cancelTag(this);
            OkGo.getInstance().cancelTag("ShopEdFlFragment_gettitle");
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

    //13 关闭刷新
    public void closePtrClassicFrameLayout() {
        // Null-checked because this is public and may be reached before the views have been
        // injected.
        if (null != mPtrFrame) {
            mPtrFrame.refreshComplete();
        }
    }

    //14 clearSearchData - - - - - - -清空搜索结果
    private void clearSearchData() {

    }

    //15 onDestroy：结束
    @Override
    public void onDestroy() {
        // Cancels both tags so that no callback reaches the views after the fragment is gone.
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        OkGo.getInstance().cancelTag("ShopEdFlFragment_gettitle");
    }

    //16 顶部排序插件
    public void oderbyFun() {
        // Like setRefreshFun, but only the product list is reloaded. The subcategory header does
        // not depend on the sort order.
        OkGo.getInstance().cancelTag(this);
        connState = true;
        tv_empty.setVisibility(View.GONE);
        pageInit();
        stateOne();
        clearSearchData();
        getData();
    }
//*************************************adapter****************************************************************************************
    /**父分类名称**/
    private String fatherName = "";
    /**内嵌适配器**/
    private BaseAdapter<ProductAllInfo> adapter1 = new BaseAdapter<ProductAllInfo>(
            new ArrayList<ProductAllInfo>()) {

        // Recycles rows through the holder stored in the view tag. Here data resolves to the
        // adapter's own inherited list, which is the one getData fills, and not to the fragment
        // field with the same name.
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            HolderView holder = null;
            if (view == null) {
                holder = new HolderView();
                view = View.inflate(getActivity(), R.layout.item_buy_like, null);
                holder.ebq_infoname = (TextView) view.findViewById(R.id.ebq_infoname);
                holder.ebq_infoprice = (TextView) view.findViewById(R.id.ebq_infoprice);
                holder.ebq_image = (ImageView) view.findViewById(R.id.buy_like_image);
                view.setTag(holder);
            } else {
                holder = (HolderView) view.getTag();
            }
            ProductAllInfo spInfo = data.get(position);
            // Every field is trimmed without a null check, so each product must carry all six
            // fields.
            String types = spInfo.TYPES.trim();
            String price = spInfo.PRODUCT_PRICE.trim();
            String eb = spInfo.A_PRICE.trim();
            String urlpic = spInfo.PRODUCT_PIC.trim();//商品图片
            String pv = spInfo.PV.trim();
            String replay = spInfo.REALPAY.trim();
            holder.ebq_infoname.setText(spInfo.NAME.trim());
            // The price text depends on TYPES: "0" shows the plain price, "1" shows real pay plus
            // PV in e券, "4" shows real pay plus PV in e点, and any other value shows A_PRICE in e券.
            if ("0".equals(types)) {
                holder.ebq_infoprice.setText("¥" + price);
            } else if ("1".equals(types)) {
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
            } else if ("4".equals(types)) {
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + "e点");
            } else {
                holder.ebq_infoprice.setText(eb + " e券");
            }
            // A relative image path starting with "/" is made absolute against the shop host
            // before Glide loads it.
            if (urlpic != null && urlpic.startsWith("/")) {
                urlpic = "http://www.shop.example" + urlpic;
            }
            ViewGroup.LayoutParams params =  holder.ebq_image.getLayoutParams();
            // When the shared width is positive, the image is made a square of that size;
            // otherwise the layout's own size is kept.
            int w = MyApplication.with2;
            if(w>0){
                params.width = w;
                params.height = w;
                holder.ebq_image.setLayoutParams(params);
            }
            Glide.with(ShopEdFlFragment.this).load(urlpic)
                    .into(holder.ebq_image);
            return view;
        }

    };

    /**分类适配器**/
    private android.widget.BaseAdapter adapter = new android.widget.BaseAdapter() {

        // Caps the grid at 8 cells. Entries after the 8th are reached only through the "more"
        // cell.
        @Override
        public int getCount() {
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
        public View getView(int position, View view, ViewGroup parent) {
            HolderView1 holder = null;
            if (view == null) {
                holder = new HolderView1();
                view = LayoutInflater.from(ShopEdFlFragment.this.getActivity()).inflate(R.layout.tv_fl, null);
                holder.more = (ImageView) view.findViewById(R.id.iv_more);
                holder.text = (TextView) view.findViewById(R.id.tv_fl);
                holder.fl_img_lay = (FrameLayout) view.findViewById(R.id.fl_img_lay);
                view.setTag(holder);
            } else {
                holder = (HolderView1) view.getTag();
            }
            // Must match the click rules in showFl. Cells 0 to 6 show names, and cell 7 shows the
            // "more" image only when the list has more than 8 entries. Both views are set on every
            // call because the row may be recycled from the other state.
            if (position < 7) {
                holder.fl_img_lay.setVisibility(View.GONE);
                holder.text.setVisibility(View.VISIBLE);
                FLInfo fl = fl2list.get(position);
                String name = fl.KIND_NAME;
                holder.text.setText(name);
            } else {
                // 超过8个分类时第8格显示“更多”
                if (fl2list.size() > 8) {
                    holder.fl_img_lay.setVisibility(View.VISIBLE);
                    holder.text.setVisibility(View.GONE);
                } else {
                    holder.text.setVisibility(View.VISIBLE);
                    holder.fl_img_lay.setVisibility(View.GONE);
                    FLInfo fl = fl2list.get(position);
                    String name = fl.KIND_NAME;
                    holder.text.setText(name);
                }
            }
            return view;
        }

    };





    /**商品列表项**/
    class HolderView {
        /**
         * Views of one product cell, cached in the row's tag so findViewById runs only once per
         * inflated row.
         */
        ImageView ebq_image;
        TextView ebq_infoname;
        TextView ebq_infoprice;
    }

    /**
     * Views of one subcategory cell: the name text, and the frame that holds the "more" image.
     */
    public class HolderView1 {

        public TextView text;

        public ImageView more;

        public FrameLayout fl_img_lay;

    }


}
