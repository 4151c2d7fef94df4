/*
 * Shows the paged reviews of one product inside ProductDetailsActivity, with five filter tabs:
 * all, good, medium, bad, and with pictures. onCreateView builds the views and sets up
 * pull-to-refresh, then fetches page one if the device is online, or shows an error page that
 * retries on tap. getRateData asks for 20 reviews for the current filter and page; a success
 * appends rows and advances curPage and curNum. Scrolling to the last row loads the next page
 * while curNum is below totalNum, and connState blocks overlapping loads. A tab click changes
 * filter and restarts from page one through setRefreshFun.
 */
package com.dd369.doying.activity.shopdir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.RatedInfo;
import com.dd369.doying.domain.RatedList;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.LazyFragmentPagerAdapter;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class GoodsInfoRateFragment extends Fragment implements LazyFragmentPagerAdapter.Laziable, AbsListView.OnScrollListener, View.OnClickListener {

    private LinearLayout                                        ll_all; //全部

    private TextView                                            tv_all_name;

    private TextView                                            tv_all_num;

    private LinearLayout                                        ll_good;//好评

    private TextView                                            tv_good_name;

    private TextView                                            tv_good_num;

    private LinearLayout                                        ll_comm;//中评

    private TextView                                            tv_comm_name;

    private TextView                                            tv_comm_num;

    private LinearLayout                                        ll_bad; //差评

    private TextView                                            tv_bad_name;

    private TextView                                            tv_bad_num;

    private LinearLayout                                        ll_pic; //有图

    private TextView                                            tv_pic_name;

    private TextView                                            tv_pic_num;

    private LinearLayout                                        ll_rate_title;//隐藏标题

    private FrameLayout                                         cord_err_page;

    private PtrClassicFrameLayout                               mPtrFrame;

    private ProgressBar                                         ecode_index_loading;

    private TextView                                            tv_empty;

    /**
     * Id of the selected tab. It starts as the all tab, which initView colours red, and onClick
     * ignores taps on the tab already selected.
     */
    private int                                                 oid=R.id.ll_all;

    private ListView                                            listView;

    private RatedAdapter                                        adapter;

    private String                                              filter="0";     //筛选类型 0=全部，1=好评，2=中评，3=差评，4=有图

    /**
     * Set to curPage * 20 after each page, not to the real row count. For example, after page 2 it
     * is 40 even if only 35 rows arrived.
     */
    private int                                                 curNum = 0;     //当前一共加载了多少数据

    private int                                                 totalNum = 0;   //服务器返回的返回的总数量

    private int                                                 curPage = 1;    //当前页

    /**
     * Set to true before loads started by scrolling or refreshing, and cleared in both network
     * callbacks. The first load from onCreateView does not set it.
     */
    private boolean                                             connState = false;   //避免重复加载数据

    /**
     * Assigned in onAttach by casting the host context, so the fragment can only live in a
     * ProductDetailsActivity; getRateData reads its proId.
     */
    public ProductDetailsActivity                                        activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity= (ProductDetailsActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the fragment container are not applied to
        // the root.
        View rootView = inflater.inflate(R.layout.fragment_goods_comment, null);
        initView(rootView);
        // Must run after initView, because it configures mPtrFrame, which initView assigns.
        initCoreView();

        if (Utils.ischeckConnection(getContext())) {
            cord_err_page.setVisibility(View.GONE);
            ecode_index_loading.setVisibility(View.VISIBLE);
            getRateData();
        } else {
            cord_err_page.setVisibility(View.VISIBLE);
            // The retry listener only re-checks connectivity; if the device is still offline, the
            // error page stays and nothing is requested.
            cord_err_page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.ischeckConnection(getContext())) {
                        cord_err_page.setVisibility(View.GONE);
                        ecode_index_loading.setVisibility(View.VISIBLE);
                        getRateData();
                    }
                }
            });
        }
        // The tab listeners are registered whether or not the first load started, so an offline
        // user can still switch filters.
        ll_all.setOnClickListener(this);
        ll_good.setOnClickListener(this);
        ll_comm.setOnClickListener(this);
        ll_bad.setOnClickListener(this);
        ll_pic.setOnClickListener(this);
        return rootView;
    }

    private void initView(View rootView) {

        ll_all = (LinearLayout) rootView.findViewById(R.id.ll_all);
        tv_all_name = (TextView) rootView.findViewById(R.id.tv_all_name);
        tv_all_num = (TextView) rootView.findViewById(R.id.tv_all_num);

        ll_good = (LinearLayout) rootView.findViewById(R.id.ll_good);
        tv_good_name = (TextView) rootView.findViewById(R.id.tv_good_name);
        tv_good_num = (TextView) rootView.findViewById(R.id.tv_good_num);

        ll_comm = (LinearLayout) rootView.findViewById(R.id.ll_comm);
        tv_comm_name = (TextView) rootView.findViewById(R.id.tv_comm_name);
        tv_comm_num = (TextView) rootView.findViewById(R.id.tv_comm_num);

        ll_bad = (LinearLayout) rootView.findViewById(R.id.ll_bad);
        tv_bad_name = (TextView) rootView.findViewById(R.id.tv_bad_name);
        tv_bad_num = (TextView) rootView.findViewById(R.id.tv_bad_num);

        ll_pic = (LinearLayout) rootView.findViewById(R.id.ll_pic);
        tv_pic_name = (TextView) rootView.findViewById(R.id.tv_pic_name);
        tv_pic_num = (TextView) rootView.findViewById(R.id.tv_pic_num);


        ll_rate_title = (LinearLayout) rootView.findViewById(R.id.ll_rate_title);
        // Hidden until the first successful response makes it visible, so the counts are never
        // shown empty.
        ll_rate_title.setVisibility(View.GONE);

        // The all tab starts red to match the starting value of oid and filter "0".
        tv_all_name.setTextColor(Color.RED);
        tv_all_num.setTextColor(Color.RED);

        cord_err_page = (FrameLayout) rootView.findViewById(R.id.cord_err_page);
        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.ecode_index_ptr);
        ecode_index_loading= (ProgressBar) rootView.findViewById(R.id.ecode_index_loading);
        tv_empty= (TextView) rootView.findViewById(R.id.tv_empty);

        listView = (ListView) rootView.findViewById(R.id.bsj_mybook_list);

        // Starts empty; getRateData fills adapter.data directly and then calls
        // notifyDataSetChanged.
        adapter   = new RatedAdapter(new ArrayList<RatedInfo>());
        listView.setAdapter(adapter);
        // The fragment itself is the scroll listener, and onScrollStateChanged drives paging.
        listView.setOnScrollListener(this);

    }

    private void initCoreView(){
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        // Together with the handler below, a pull only starts setRefreshFun once the gesture is
        // complete, not while the header is still being dragged.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the content cannot scroll further up, so dragging
                // down in a scrolled list scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshFun();
            }
        });
    }

    /**
     * 刷新动作执行方法
     */
    public void setRefreshFun() {

        if(Utils.ischeckConnection(getActivity())){
            // Cancels every request tagged with this fragment, so a late page from the previous
            // filter or page cannot be appended after the reset.
            OkGo.getInstance().cancelTag(this);
            ecode_index_loading.setVisibility(View.VISIBLE);
            // Blocks scroll paging until the page-one response or error clears it.
            connState=true;
            // Resetting the counters makes the coming response count as page one, which clears the
            // old rows before adding new ones.
            pageInit();
            getRateData();
        }else{
            ToastUtil.toastMsg(getContext(), "网络异常");
            // When offline, the header is closed at once so the refresh spinner does not hang.
            closePtrClassicFrameLayout();
            ecode_index_loading.setVisibility(View.GONE);
        }
    }


    public void closePtrClassicFrameLayout() {
        // Guards calls made before initView has assigned mPtrFrame.
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }


    private void pageInit(){
        totalNum=0;
        curPage=1;
        curNum=0;
    }

    private void initTitle(){
        // Resets every tab to black; onClick then colours only the chosen tab red.
        tv_all_name.setTextColor(Color.BLACK);
        tv_all_num.setTextColor(Color.BLACK);
        tv_good_name.setTextColor(Color.BLACK);
        tv_good_num.setTextColor(Color.BLACK);
        tv_comm_name.setTextColor(Color.BLACK);
        tv_comm_num.setTextColor(Color.BLACK);
        tv_bad_name.setTextColor(Color.BLACK);
        tv_bad_num.setTextColor(Color.BLACK);
        tv_pic_name.setTextColor(Color.BLACK);
        tv_pic_num.setTextColor(Color.BLACK);
    }

    private void setView(RatedList ratedList){
        // The five counts are rewritten on every successful page, not only the first, so they
        // follow the server's latest figures.
        tv_all_num.setText(ratedList.RECORD_COUNT);
        tv_good_num.setText(ratedList.GOOD_COUNT);
        tv_comm_num.setText(ratedList.MEDIUM_COUNT);
        tv_bad_num.setText(ratedList.BAD_COUNT);
        tv_pic_num.setText(ratedList.PIC_COUNT);
    }

    private void getRateData() {
        int perPage = 20;//每页显示数量
        // Sends the product id, filter, page and page size as query parameters; the tag lets
        // setRefreshFun cancel the call.
        OkGo.get("http://www.mall.example/mallmobile/new/product_comment_mobile.jsp?action=getProductComment")
                .params("id",activity.proId)
                .params("filter",filter)
                .params("page", curPage)
                .params("perPage", perPage)
                .tag(this)
                .execute(new JsonCommCallback<RatedList>() {
                    @Override
                    public void onSuccess(RatedList ratedList, Call call, Response response) {
                        ecode_index_loading.setVisibility(View.GONE);
                        String state = ratedList.STATE;
                        // Only this state value takes the data branch; any other value is treated
                        // as having no rows to show.
                        if ("0002".equals(state)) {
                            ll_rate_title.setVisibility(View.VISIBLE);
                            // Rows are cleared only for page one, so later pages append to the
                            // list.
                            if (1 == curPage) {
                                adapter.data.clear();
                            }

                            tv_empty.setVisibility(View.GONE);
                            setView(ratedList);

                            adapter.data.addAll(ratedList.root);
                            adapter.notifyDataSetChanged();
                            totalNum= ratedList.TOTALNUM;
                            // Example: with TOTALNUM 45, page 1 gives curNum 20 and curPage 2;
                            // page 2 gives 40 and 3; page 3 gives 60, and since 60 ≥ 45 paging
                            // stops.
                            curNum= curPage *20;
                            curPage++;
                        } else {//没有数据
                            // An empty first page shows the placeholder and clears the rows left
                            // from the previous filter. An empty later page leaves the loaded rows
                            // in place.
                            if (curPage == 1) {
                                tv_empty.setVisibility(View.VISIBLE);
                                tv_empty.setText("暂无评价");
                                adapter.data.clear();
                                adapter.notifyDataSetChanged();
                            } else {//到底啦
                                tv_empty.setVisibility(View.GONE);
                            }
                        }

                        // Both branches clear the guard and close the header, so later scrolls and
                        // pulls can start new loads.
                        connState = false;
                        mPtrFrame.refreshComplete();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        // On error the rows and curPage stay as they were, so the next scroll to
                        // the bottom asks for the same page again.
                        ecode_index_loading.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.GONE);
                        connState = false;
                        mPtrFrame.refreshComplete();
                    }
                });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only checked when scrolling stops, so one fling starts at most one load.
        if(scrollState == SCROLL_STATE_IDLE) {
            // The last row must be visible and more rows must remain. Example: totalNum 45 and
            // curNum 40 fetch page 3.
            if (view.getLastVisiblePosition() == view.getCount() - 1&&curNum<totalNum) {
                if(!connState){
                    connState=true;
                    ecode_index_loading.setVisibility(View.VISIBLE);
                    getRateData();
                }
            } else if(view.getLastVisiblePosition() == view.getCount() - 1&&curNum>=totalNum&&curNum>0){
                ToastUtil.toastMsg(getContext(), "加载完了");
            }
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // A tap on the tab that is already selected does nothing, which avoids reloading the same
        // list.
        if(vid!=oid){
            oid=vid;
            initTitle();
            switch (vid) {
                case R.id.ll_all:
                    filter="0";
                    tv_all_name.setTextColor(Color.RED);
                    tv_all_num.setTextColor(Color.RED);
                    // If the device is offline, the filter and colours still change but the list
                    // keeps the rows of the old filter.
                    setRefreshFun();
                    break;
                case R.id.ll_good:
                    filter="1";
                    tv_good_name.setTextColor(Color.RED);
                    tv_good_num.setTextColor(Color.RED);
                    setRefreshFun();
                    break;
                case R.id.ll_comm:
                    filter="2";
                    tv_comm_name.setTextColor(Color.RED);
                    tv_comm_num.setTextColor(Color.RED);
                    setRefreshFun();
                    break;
                case R.id.ll_bad:
                    filter="3";
                    tv_bad_name.setTextColor(Color.RED);
                    tv_bad_num.setTextColor(Color.RED);
                    setRefreshFun();
                    break;
                case R.id.ll_pic:
                    filter="4";
                    tv_pic_name.setTextColor(Color.RED);
                    tv_pic_num.setTextColor(Color.RED);
                    setRefreshFun();
                    break;
            }
        }
    }

    /**
     * Binds one review per row, using a HolderView stored in the row's tag to reuse looked-up
     * child views.
     */
    class RatedAdapter extends BaseAdapter<RatedInfo> {
        /**
         * Replaced each time a row with pictures is bound, so it only ever refers to the last row
         * bound; each grid keeps its own instance.
         */
        GridViewAdapter gridViewAdapter;
        public RatedAdapter(List<RatedInfo> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            HolderView holderView;

            // A new row is inflated only when there is no recycled view; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_rate_all, null);
                holderView.iv_info = (ImageView) convertView.findViewById(R.id.iv_info);
                holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holderView.rb_o2o_scoler = (RatingBar) convertView.findViewById(R.id.rb_o2o_scoler);
                holderView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holderView.tv_shipattr = (TextView) convertView.findViewById(R.id.tv_shipattr);
                holderView.mgv_list = (MyGridView) convertView.findViewById(R.id.mgv_list);
                holderView.tv_radit_data = (TextView) convertView.findViewById(R.id.tv_radit_data);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }

            final RatedInfo info = data.get(position);

            String img = info.IMG;//头像
            final String cus_name= info.CUS_NAME;//用户名
            String pro_level= info.PRO_LEVEL;//总体评分
            String content= info.CONTENT;//评价内容
            String attr= info.ATTR;//类别（商品类型）
            final String comment_pic= info.COMMENT_PIC;//晒单图片
            String indate= info.INDATE;//时间

            // Relative avatar paths starting with "/" get the site host prepended before loading.
            if (img != null && img.startsWith("/")) {
                img = "http://www.mall.example" + img;
            }
            holderView.tv_name.setText(cus_name);
            // A null or non-numeric PRO_LEVEL shows a rating of zero for that
            // row.
            try {
                float stepsize = Float.valueOf(pro_level);
                holderView.rb_o2o_scoler.setRating(stepsize);
            } catch (Exception e) {
                holderView.rb_o2o_scoler.setRating(0f);
            }
            holderView.tv_content.setText(content);
            holderView.tv_shipattr.setText(attr);
            // Keeps the text before the first space; a null date shows empty text, and a value
            // with no space shows in full.
            holderView.tv_radit_data.setText(indate == null ? "" : indate.indexOf(" ") < 0 ? indate : indate.substring(0, indate.indexOf(" ")));//只显示日期部分

            if (comment_pic != null && !"".equals(comment_pic)) {
                // The picture field is a comma-separated list of paths, one grid cell per entry.
                String[] strs = comment_pic.split(",");
                if (strs != null) {
                    holderView.mgv_list.setVisibility(View.VISIBLE);
                    final ArrayList<String> lists=new ArrayList<>();
                    // Copied into an ArrayList so it can be passed whole as an Intent extra to the
                    // image viewer.
                    lists.addAll(Arrays.asList(strs));
                    // 每一行使用自己的图片适配器
                    gridViewAdapter = new GridViewAdapter(lists);
                    holderView.mgv_list.setAdapter(gridViewAdapter);
                    // The listener captures this row's list and info, so a tap opens
                    // ShopImgSeeActivity at the tapped picture of this review.
                    holderView.mgv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent=new Intent(getActivity(), ShopImgSeeActivity.class);
                            intent.putExtra("index",position);
                            intent.putExtra("data",lists);
                            intent.putExtra("info",info);

                            startActivity(intent);
                        }
                    });
                } else {
                    // Hiding the grid stops a recycled row from showing the previous row's
                    // pictures.
                    holderView.mgv_list.setVisibility(View.GONE);
                }
            } else {
                holderView.mgv_list.setVisibility(View.GONE);
            }

            if (img != null) {
                if (img.startsWith("/")) {
                    img = "http://www.mall.example" + img;
                }


                // A final copy of the holder lets the anonymous Glide target reach the row's
                // avatar view.
                final HolderView holder=holderView;
                Glide.with(getActivity())
                        .load(img)
                        .asBitmap()
                        .error(R.drawable.personhead1)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(holderView.iv_info){
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Turns the loaded bitmap into a circular drawable, so avatars
                                // show as circles rather than the square centre crop.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.iv_info.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                // Clearing any pending Glide load stops an earlier request from filling this
                // recycled row, and the default head image is shown instead.
                Glide.clear(holderView.iv_info);
                holderView.iv_info.setImageResource(R.drawable.personhead1);
            }

            return convertView;
        }

        class HolderView {
            ImageView iv_info;
            TextView tv_name;
            RatingBar rb_o2o_scoler;
            TextView tv_content;
            TextView tv_shipattr;
            MyGridView mgv_list;
            TextView tv_radit_data;
        }


        /**
         * Fills one review's picture grid, one square thumbnail per path.
         */
        class GridViewAdapter extends BaseAdapter<String> {
            public GridViewAdapter(List<String> data) {
                super(data);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderVeiw holder;

                if (convertView == null) {
                    holder = new HolderVeiw();
                    convertView = View.inflate(getActivity(), R.layout.item_radit_img, null);
                    holder.imgView= (ImageView) convertView.findViewById(R.id.iv_ratdit_img);
                    convertView.setTag(holder);

                } else {
                    holder = (HolderVeiw) convertView.getTag();
                }
                // Every thumbnail is forced to a RADITIMG by RADITIMG square, whatever size the
                // item layout declares.
                ViewGroup.LayoutParams params = holder.imgView.getLayoutParams();
                params.width =  MyApplication.RADITIMG;
                params.height = MyApplication.RADITIMG;
                holder.imgView.setLayoutParams(params);

                String pic = data.get(position);
                // Null or empty entries, such as those from ",," in the list, are not loaded, so
                // the cell keeps whatever image its recycled view last held.
                if (pic != null && !"".equals(pic)) {
                    if (pic.startsWith("/")) {
                        pic = "http://www.mall.example" + pic;
                    }
                    // Glide is tied to the fragment's lifecycle, so thumbnail loads follow the
                    // fragment rather than the activity.
                    Glide.with(GoodsInfoRateFragment.this).load(pic).into(holder.imgView);
                }
                return convertView;
            }


            class HolderVeiw {
                public ImageView imgView;
            }
        }
    }
}
