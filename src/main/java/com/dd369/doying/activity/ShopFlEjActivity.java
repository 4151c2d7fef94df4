/*
 * Shows the subcategories of one category as tabs over a ViewPager, each page a ShopFlejFragment,
 * plus a grid dialog for jumping between them. The type of the "fl" extra decides the start: a
 * single FLInfo makes it fetch the child list from the server, while an ArrayList is used directly
 * with the "name" extra as title. Either way infoList becomes the source for the tab adapter and
 * the dialog, so initViewpage runs only once infoList is ready. savePos is shared between the
 * pager listener and the dialog, so the dialog marks the current page and a pick in it moves the
 * pager.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CateBean;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.dd369.doying.fragment.ShopFlejFragment;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.dialog.ListDialog;
import com.duoying.sysuitils.DensityUtils;
import com.duoying.sysuitils.ScreenUtils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.shizhefei.view.indicator.IndicatorKeepViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopFlEjActivity extends FragmentActivity {

    @ViewInject(R.id.moretab_viewPager)
    private ViewPager moretab_viewPager;
    @ViewInject(R.id.moretab_indicator)
    private ScrollIndicatorView scrollIndicatorView;

    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.ll_tou)
    private LinearLayout ll_tou;

    @ViewInject(R.id.pb_fl)
    private ProgressBar pb_fl;


    @ViewInject(R.id.fl_img_con)
    private FrameLayout fl_img_con;

    private LayoutInflater inflate;
    private ArrayList<CateBean> titleDate;
    private IndicatorKeepViewPager indicatorViewPager;
    /**
     * Raw "fl" extra, kept as Object because its runtime type picks the entry path.
     */
    private Object object;
    /**
     * Index of the current page; written by the pager listener and by dialog picks, read when the
     * dialog opens and when initViewpage builds the pager.
     */
    private int savePos = 0;
    /**
     * Starts empty so the fetch error path can still prepend the "全部" entry and show a single tab.
     */
    private ArrayList<FLInfo> infoList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_flej);
        ViewUtils.inject(this);
        // The header row holding the dialog trigger and the progress bar start hidden; each entry
        // path turns on what it needs.
        ll_tou.setVisibility(View.GONE);
        pb_fl.setVisibility(View.GONE);
        inflate = LayoutInflater.from(this.getApplicationContext());
        //获取点击的那个商家分类
        Intent intent = getIntent();
        object =  intent.getSerializableExtra("fl");
        if (object instanceof FLInfo){
            FLInfo flInfo = (FLInfo) object;
            top_text_center.setText(flInfo.KIND_NAME);
            pb_fl.setVisibility(View.VISIBLE);
            // The progress bar stays visible until the request callback hides it.
            getlistData(flInfo.KIND_ID);
        }else if(object instanceof ArrayList){
            //根据fl 判断是那种情况进来
            String fatherName = intent.getStringExtra("name");
            top_text_center.setText(""+fatherName);

            // Unchecked cast: this branch relies on the list holding FLInfo elements, since the
            // adapters read KIND_NAME from each.
            infoList = (ArrayList<FLInfo>) object;
            ll_tou.setVisibility(View.VISIBLE);
            // In this path the pager is built at once, with no network request.
            initViewpage();
            fl_img_con.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog(infoList);
                }
            });
        }

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * dialog 分类列表
     */
    private void dialog(ArrayList<FLInfo> list){
        // Builds a ListDialog placed at ll_tou's position, holding a grid of every entry in the
        // given list.
        ListDialog.Builder builder = new ListDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fl_group,null);
        RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_title_group);
        MyGridView myGridView = (MyGridView) dialogView.findViewById(R.id.gv_fl_list);
        // ll_tou's float coordinates are truncated to ints before being passed to listDialog3.
        final ListDialog dialogg =  builder.listDialog3(dialogView, (int) ll_tou.getX(), (int) ll_tou.getY());
        final DialogAdapter dialogAdapter = new DialogAdapter(list);
        myGridView.setAdapter(dialogAdapter);

        // Set before the dialog is shown so the grid's first layout already marks the page last
        // viewed.
        dialogAdapter.pos = savePos;//每次都要默认到上次展示的位置
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title area closes the dialog without changing the page.
                dialogg.disMiss();
            }
        });
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FLInfo info = dialogAdapter.data.get(position);
                // Stores the pick before moving the pager; the pager's onPageSelected then writes
                // the same index again.
                savePos = position;
                indicatorViewPager.setCurrentItem(savePos,true);
                dialogg.disMiss();
            }
        });
        dialogg.show();
        // The window animation is applied after show(), once the dialog's window is in use.
        dialogg.getWindow().setWindowAnimations(R.style.dialog_fl);
        //对 myGridView 供应高度适配处理
        int h1 = ScreenUtils.getViewHeight(myGridView,true);
        // Cap is three quarters of MyApplication.height in integer maths: 1920 gives 1920*3/4 =
        // 1440.
        int dh = MyApplication.height*3/4;
        if(h1>dh){
            WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();  //获取对话框当前的参数值
            // Only the height is overridden; a grid no taller than the cap keeps the dialog's own
            // height.
            p.height = dh;
            dialogg.getWindow().setAttributes(p);

        }

    }

    /**
     * Holder stored in each row view's tag so findViewById runs once per row view, not on every
     * bind.
     */
    class ViewHodlert{
        TextView text;
        View viewline;
    }
    class DialogAdapter extends BaseAdapter<FLInfo> {
        /**
         * Index whose view_show marker is visible; every other row hides it.
         */
        public int pos = 0;
        public DialogAdapter(List<FLInfo> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodlert holder = null;
            if (convertView == null) {
                holder = new ViewHodlert();
                convertView = LayoutInflater.from(ShopFlEjActivity.this).inflate(R.layout.item_flsj,
                        parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.tv_title);
                holder.viewline = convertView.findViewById(R.id.view_show);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodlert) convertView.getTag();
            }
            FLInfo info = data.get(position);
            holder.text.setText(info.KIND_NAME);
            // Both branches set visibility because a recycled row may carry the marker state of
            // another position.
            if(pos==position){
                holder.viewline.setVisibility(View.VISIBLE);
            }else{
                holder.viewline.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
    //获取商家分类数据
    private void getlistData(final String kindId) {
        // Posts the category id and a fixed pid of "2"; JsonCommCallback hands the parsed
        // FLListInfo to onSuccess.
        PostRequest postRequest = OkGo
                .<FLListInfo>post("http://www.mall.example/mobile/new/product_index_mobile.jsp?action=kind_list")
                .params("id", kindId)
                .params("pid","2");
        postRequest.execute(new JsonCommCallback<FLListInfo>() {
            @Override
            public void onSuccess(FLListInfo flListInfo, Call call, Response response) {
                String state = flListInfo.STATE;
                // Only when STATE equals "0002" is the server's root list taken and the header row
                // shown; otherwise infoList keeps its earlier contents and ll_tou stays hidden.
                if("0002".equals(state)){
                    ll_tou.setVisibility(View.VISIBLE);
                    // infoList now refers to the response's own list, so the insert below changes
                    // that list.
                    infoList = flListInfo.root;
                    // The "全部" entry reuses the parent kindId, so the first tab covers the whole
                    // parent category; inserting at 0 shifts every server entry up by one.
                    FLInfo info = new FLInfo();
                    info.KIND_NAME = "全部";
                        info.KIND_ID = kindId;
                    infoList.add(0,info);
                }else{
                    FLInfo info = new FLInfo();
                    info.KIND_NAME = "全部";
                    info.KIND_ID = kindId;
                    infoList.add(0,info);
                }
                // The pager is built only after infoList is final for this response, followed by
                // the dialog trigger and hiding the progress bar.
                initViewpage();
                fl_img_con.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog(infoList);
                    }
                });
                pb_fl.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                pb_fl.setVisibility(View.GONE);
                FLInfo info = new FLInfo();
                info.KIND_NAME = "全部";
                info.KIND_ID = kindId;
                infoList.add(0,info);
                initViewpage();
            }
        });

    }

    private void initViewpage() {
        float unSelectSize = 14;
        float selectSize = unSelectSize * 1.1f;
        int selectTextColor = Color.RED;
        int color = Color.BLACK;
        scrollIndicatorView.setOnTransitionListener(
                new OnTransitionTextListener().setColor(selectTextColor, color).setSize(selectSize, unSelectSize));
        scrollIndicatorView
                .setScrollBar(new ColorBar(this, selectTextColor, 6));
        indicatorViewPager = new IndicatorKeepViewPager(scrollIndicatorView,
                moretab_viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // Opens on savePos, which is 0 on the first build.
        indicatorViewPager.setCurrentItem(savePos,true);
        // Offscreen limit capped at three: 2 entries give 2, 7 entries give 3.
        int leftNum = infoList.size() <=3 ? infoList.size() : 3;
        indicatorViewPager.setPageOffscreenLimit(leftNum);
        moretab_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the page so the next dialog opens with it marked.
                savePos = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private class MyAdapter extends IndicatorKeepViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return infoList == null ? 0 : infoList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            FLInfo bean = infoList.get(position);
            TextView textView = (TextView) convertView;
            textView.setText(bean.KIND_NAME);
            int witdh = getTextWidth(textView);
            int padding = DensityUtils.dp2px(getApplicationContext(), 8);
            // Same sizing as the tab text: a 50 px label with 16 px padding gives (int)(50 * 1.3)
            // + 16 = 81 px.
            textView.setWidth(((int) (witdh * 1.3f))+ padding);
            return convertView;
        }

        @Override
        public  Fragment getFragmentForPage(int position) {
            FLInfo flInfo = infoList.get(position);
            // Each page gets a fragment built from that index's FLInfo; index 0 carries the "全部"
            // entry.
            ShopFlejFragment fragment = ShopFlejFragment.newInstance(flInfo);
            return fragment;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // Left plus width is the right edge of the text bounds, so any leading offset is
            // included.
            int width = bounds.left + bounds.width();
            return width;
        }
    }
}
