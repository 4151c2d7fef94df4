/*
 * Shows the current user's supplier list in a paged ListView, with pull-to-refresh and load-more
 * on scroll. onCreate checks connectivity and then either starts the first getData call or shows
 * the error page. getData requests page curPage of size pageNum, then replaces or appends the rows
 * in MyAdapter and advances the paging counters. The refresh handler resets the counters through
 * pageInit before reloading, and onScrollStateChanged fetches the next page when the footer row is
 * reached while curNum is below totalNum. The flag connState is shared by all three paths, so at
 * most one request runs at a time.
 */
package com.dd369.doying.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.ExpandSupperInfo;
import com.dd369.doying.domain.ExpandSupperListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.progress.AVLoadingIndicatorView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 供应商
 */

public class PersonSupplierActivity extends FragmentActivity implements OnScrollListener {
    @ViewInject(R.id.bsj_food_null_list)
    private ListView bsj_food_null_list;
    @ViewInject(R.id.mycode_load)
    private LinearLayout mycode_load;
    @ViewInject(R.id.iv_loading)
    private ProgressBar iv_loading;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;
    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.bsj_food_null_search_list)
    private ListView bsj_food_null_search_list;
    @ViewInject(R.id.bsj_food_null_room_text)
    private ClearEditText bsj_food_null_room_text;//输入框搜索
    @ViewInject(R.id.bsj_food_kaitai_loading)
    private ProgressBar bsj_food_kaitai_loading;
    @ViewInject(R.id.cord_err_page)
    private FrameLayout cord_err_page;

    /**
     * Backed by a list that the activity changes directly through adapter.data; every change is
     * followed by notifyDataSetChanged.
     */
    private MyAdapter adapter;
    /**
     * Row count the server reported in the last successful response; it is compared with curNum to
     * decide whether more pages exist.
     */
    private int totalNum = 0;
    /**
     * One-based page number sent with the next request. It advances only after a successful
     * response, so a failed page is requested again on the next load.
     */
    private int curPage = 1;
    private int pageNum = 20;
    /**
     * Rows assumed loaded so far. It is computed as pageNum times the last loaded page rather than
     * counted, so it can exceed totalNum on the final page.
     */
    private int curNum = 0;
    private String state = "";
    /**
     * True while a request is in flight. Starts true because onCreate fires the first load; getData's
     * callbacks or an offline start clear it, and refresh or scroll loads start only when it is false.
     */
    boolean connState = true;
    private HttpHandler<String> htpH;

    @ViewInject(R.id.rotate_header_grid_view_bsj_food)
    private PtrClassicFrameLayout mPtrFrame;
    private LayoutInflater inflater;

    /**
     * Footer row appended to the list. It shows either the spinner proView while more rows load or
     * the text proText once all rows are loaded.
     */
    private View foot;
    private AVLoadingIndicatorView proView;
    private TextView proText;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personexpand_supp);
        // Must run after setContentView, because it resolves the @ViewInject fields from the
        // inflated layout; until then those fields are null.
        ViewUtils.inject(this);
        top_text_center.setText("供应商");
        top_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must come before the connectivity check, because both branches touch foot, which
        // initViews creates.
        initViews();//初始化列表

        // Offline: show the error page and send no request. connState is cleared so a later pull can load.
        if (Utils.ischeckConnection(getApplicationContext())) {
            cord_err_page.setVisibility(View.GONE);
            foot.setVisibility(View.GONE);
            bsj_food_kaitai_loading.setVisibility(View.VISIBLE);
            getData();//数据加载
        } else {
            foot.setVisibility(View.GONE);
            connState = false;
            cord_err_page.setVisibility(View.VISIBLE);
            mycode_load.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
        }

    }

    private void initViews() {
        inflater = LayoutInflater.from(this);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // With pull-to-refresh off, refreshing starts when the pull is released rather than as
        // soon as it passes the threshold. The header then stays until refreshComplete is called
        // from getData's callbacks or from the offline branch below.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull while a request is in flight does nothing here; that request's callback
                // later calls refreshComplete and closes the header.
                if (!connState) {
                    if (!Utils.ischeckConnection(PersonSupplierActivity.this)) {
                        Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                        mPtrFrame.refreshComplete();
                    } else {
                        connState = true;
                        // Resetting to page 1 makes the next successful response clear the old
                        // rows instead of appending to them.
                        pageInit();
                        stateOne();
                        getData();
                    }

                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is allowed only when the list is scrolled to its top, as decided by the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }


        });

        foot = inflater.inflate(R.layout.listview_footer, null);
        proView = (AVLoadingIndicatorView) foot.findViewById(R.id.listview_footer_progressbar);
        proText = (TextView) foot.findViewById(R.id.listview_footer_text);
        //listview添加listview_footer
        bsj_food_null_list.addFooterView(foot);

        adapter = new MyAdapter(new ArrayList<ExpandSupperInfo>());
        bsj_food_null_list.setAdapter(adapter);
        bsj_food_null_list.setOnScrollListener(this);
    }

    //数据全局参数重置
    private void pageInit() {
        this.totalNum = 0;
        this.curPage = 1;
        this.curNum = 0;
    }


    //判断数据开始加载
    private void stateOne() {
        // Returns the footer to its loading look. The end-of-list branch in onScrollStateChanged
        // hides the spinner and shows the text, so without this the next load would show the
        // finished state.
        if (foot != null) {
            foot.setVisibility(View.GONE);
            proView.setVisibility(View.VISIBLE);
            proText.setVisibility(View.GONE);
        }
    }

    /**
     * Requests one page for the id returned by Utils.getdym, using the current curPage and
     * pageNum. Callers set connState to true first. Both callbacks set it back to false and close
     * the refresh header, so the next pull or scroll can load again.
     */
    public void getData() {
        String ddid = Utils.getdym(getApplicationContext());
        OkGo.get("http://www.shop.example/mobile/new/mybusiness_mobile.jsp?action=mysupplier")
                .params("duoduoId", ddid)
                .params("page", curPage)
                .params("perPage", pageNum)
                .execute(new JsonCommCallback<ExpandSupperListInfo>() {
                    public void onSuccess(ExpandSupperListInfo expandListInfo, Call call, Response response) {
                        String state = expandListInfo.STATE;
                        foot.setVisibility(View.GONE); /*隐藏底部布局*/

                        bsj_food_kaitai_loading.setVisibility(View.GONE);
                        // Only STATE "0002" is treated as success; any other state shows the
                        // server's MESSAGE instead.
                        if ("0002".equals(state)) {
                            if (1 == curPage) {
                                // Page 1 replaces the list, so a refresh does not duplicate rows;
                                // later pages append.
                                adapter.data.clear();
                            }
                            totalNum = expandListInfo.TOTALNUM;
                            adapter.data.addAll(expandListInfo.root);
                            adapter.notifyDataSetChanged();

                            // Example: with pageNum 20 and totalNum 35, page 1 gives curNum 20,
                            // which is below 35, so scrolling loads more. Page 2 gives curNum 40,
                            // which ends paging although only 35 rows exist.
                            curNum = pageNum * curPage;
                            curPage++;
                        } else {
                            // On failure curPage stays the same, so the same page is requested
                            // again. Existing rows are kept unless the failed page was page 1.
                            if (1 == curPage) {
                                adapter.data.clear();
                            }
                            adapter.notifyDataSetChanged();
                            ToastUtil.toastMsg(getApplicationContext(), expandListInfo.MESSAGE);
                        }
                        connState = false;
                        mPtrFrame.refreshComplete();
                    }

                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        foot.setVisibility(View.GONE); /*隐藏底部布局*/
                        bsj_food_kaitai_loading.setVisibility(View.GONE);
                        connState = false;
                        mPtrFrame.refreshComplete();
                        //当响应出错的,比如404错误，500错误的时候判断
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

    //滑动listview时实现的接口
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    /**
     * Loading is checked only when scrolling stops, not on every scroll frame. getCount includes
     * the footer, so a last visible position of getCount - 1 means the footer row is on screen.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 当不滚动时
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // 判断是否滚动到底部
            //加载判断条件，当listview滚到底着判断
            if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum < totalNum) {
                //开始显示foot布局
                foot.setVisibility(View.VISIBLE);
                //开始加载数据
                //尾部列表显示并且数据未加载完，开始获取数据
                if (!connState) {
                    // Set before getData, so a second idle event at the bottom cannot start a
                    // duplicate request.
                    connState = true;
                    getData();
                }

            } else if (view.getLastVisiblePosition() == view.getCount() - 1 && curNum >= totalNum && curNum > 0) {
                //开始显示foot布局隐藏旋转框，只显示数据加载完成状态
                foot.setVisibility(View.VISIBLE);
                // Reached only once something has loaded (curNum > 0), so an empty result never
                // shows the end text. The spinner stays hidden until stateOne restores it.
                proView.setVisibility(View.GONE);
                proText.setVisibility(View.VISIBLE);
                //显示没有更多数据
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds each ExpandSupperInfo to a three-column row, using the data list inherited from
     * BaseAdapter that getData fills.
     */
    class MyAdapter extends BaseAdapter<ExpandSupperInfo> {

        public MyAdapter(List<ExpandSupperInfo> data) {
            super(data);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            // A row is inflated only when the list offers no recycled view. Recycled rows reuse
            // the ViewHolder stored in their tag, which avoids repeated findViewById calls.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_expand_public_supp, null);

                holder.one = (TextView) convertView.findViewById(R.id.tv_expand_pulic_one);

                holder.two = (TextView) convertView.findViewById(R.id.tv_expand_pulic_two);

                holder.three = (TextView) convertView.findViewById(R.id.tv_expand_pulic_three);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // position always refers to a data row, because the list handles its own footer and
            // never passes it to this adapter.
            ExpandSupperInfo info = data.get(position);

            // Column one shows COMPANYID, column two SHOP_TITLE and column three REG_DATE. All
            // three are set on every call, so a recycled row never keeps old text.
            String shopname = info.COMPANYID;
            String shop_title = info.SHOP_TITLE;
            String reg_date = info.REG_DATE;


            holder.one.setText(shopname);

            holder.two.setText(shop_title);

            holder.three.setText(reg_date);


            return convertView;
        }


    }

    /**
     * Caches a row's three TextViews, so getView can fill recycled rows without looking them up
     * again.
     */
    class ViewHolder {
        TextView one;
        TextView two;
        TextView three;
    }
}
