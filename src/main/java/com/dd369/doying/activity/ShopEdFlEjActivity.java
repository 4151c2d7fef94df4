/*
 * Shows a second-level category pager that can be filled from two sources. If the Intent's "fl"
 * extra is a single FLInfo, its KIND_ID is posted with OkGo and the reply builds the list. If the
 * extra is already an ArrayList, that list is used as is. Either way, initViewpage binds the
 * indicator and pager to MyAdapter, which reads infoList for tab labels and ShopEdFlejFragment
 * pages. savePos is shared between the page listener and the grid dialog opened from fl_img_con.
 * This lets the dialog mark the current tab, and a pick in the grid moves the pager.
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
import com.dd369.doying.fragment.ShopEdFlejFragment;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.dialog.ListDialog;
import com.duoying.sysuitils.DensityUtils;
import com.duoying.sysuitils.ScreenUtils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.shizhefei.view.indicator.IndicatorKeepViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class ShopEdFlEjActivity extends FragmentActivity {

    @ViewInject(R.id.top_back)
    private ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    private TextView top_text_center;

    @ViewInject(R.id.moretab_viewPager)
    private ViewPager moretab_viewPager;

    @ViewInject(R.id.moretab_indicator)
    private ScrollIndicatorView scrollIndicatorView;
    private LayoutInflater inflate;
    private IndicatorKeepViewPager indicatorViewPager;

    private ArrayList<CateBean> titleDate;
    /**
     * The current tab index. It is written by the page listener and by dialog picks, and read when
     * the pager is built and when the dialog opens.
     */
    private int savePos = 0;
    @ViewInject(R.id.fl_img_con)
    private FrameLayout fl_img_con;
    @ViewInject(R.id.pb_fl)
    private ProgressBar pb_fl;
    @ViewInject(R.id.ll_tou)
    private LinearLayout ll_tou;

    /**
     * Holds the entries behind the tabs, pages and dialog grid. It can be replaced wholesale by
     * the server list, so the click listeners read this field at click time.
     */
    private ArrayList<FLInfo> infoList =new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_flej);

        ViewUtils.inject(this);
        // Header row and spinner start hidden; if "fl" is neither an FLInfo nor an ArrayList, both
        // stay hidden and no pager is built.
        ll_tou.setVisibility(View.GONE);
        pb_fl.setVisibility(View.GONE);
        inflate = LayoutInflater.from(getApplicationContext());

        Intent intent = getIntent();
        object = intent.getSerializableExtra("fl");
        if (object instanceof FLInfo) {
            FLInfo flInfo = (FLInfo) object;
            top_text_center.setText(flInfo.KIND_NAME);
            // The spinner is shown only on the network path and is hidden again in both the
            // success and error callbacks.
            pb_fl.setVisibility(View.VISIBLE);
            getlistData(flInfo.KIND_ID);
        } else if (object instanceof ArrayList) {
            String fatherName = intent.getStringExtra("name");
            top_text_center.setText("" + fatherName);
            infoList= (ArrayList<FLInfo>) object;
            ll_tou.setVisibility(View.VISIBLE);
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
     * Raw "fl" extra; its runtime type alone decides between the network path and the list path in
     * onCreate.
     */
    private Object object;

    /**
     * Builds a grid dialog of the given entries, anchored at the header row. Tapping the title row
     * closes it; tapping an item stores its index in savePos, scrolls the pager there, then
     * closes.
     */
    private void dialog(ArrayList<FLInfo> list) {
        ListDialog.Builder builder = new ListDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fl_group, null);
        RelativeLayout relativeLayout = (RelativeLayout) dialogView.findViewById(R.id.rl_title_group);
        MyGridView myGridView = (MyGridView) dialogView.findViewById(R.id.gv_fl_list);
        // The dialog is placed from the header's x and y within its parent.
        final ListDialog dialogg = builder.listDialog3(dialogView, (int) ll_tou.getX(), (int) ll_tou.getY());
        final DialogAdapter dialogAdapter = new DialogAdapter(list);
        myGridView.setAdapter(dialogAdapter);
        // The highlighted cell is savePos, which the page listener keeps equal to the visible tab.
        dialogAdapter.pos = savePos;
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogg.disMiss();
            }
        });
        myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FLInfo info = dialogAdapter.data.get(position);
                savePos=position;

                // A grid index maps straight to a tab index because the dialog is given infoList,
                // the same list the pager adapter reads.
                indicatorViewPager.setCurrentItem(savePos, true);
                dialogg.disMiss();
            }
        });
        dialogg.show();
        dialogg.getWindow().setWindowAnimations(R.style.dialog_fl);//添加动画
        // The window height is capped after show. If MyApplication.height is 1920, dh is 1440, so
        // a grid measuring 1600 is clipped to 1440 and one measuring 1200 keeps its own height.
        int h1 = ScreenUtils.getViewHeight(myGridView, true);
        int dh = MyApplication.height * 3 / 4;
        if (h1 > dh) {
            WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();
            p.height = dh;
            dialogg.getWindow().setAttributes(p);
        }
    }

    /**
     * Shows each entry's KIND_NAME and makes the marker view visible only on the cell at pos.
     */
    class DialogAdapter extends BaseAdapter<FLInfo> {

        public int pos = 0;

        public DialogAdapter(List<FLInfo> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodlert holder;
            if (convertView == null) {
                holder = new ViewHodlert();
                convertView = LayoutInflater.from(ShopEdFlEjActivity.this).inflate(R.layout.item_flsj, parent, false);
                holder.text = (TextView) convertView.findViewById(R.id.tv_title);
                holder.viewline = convertView.findViewById(R.id.view_show);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodlert) convertView.getTag();
            }

            FLInfo info = data.get(position);
            holder.text.setText(info.KIND_NAME);
            // Rows are recycled, so the GONE branch is needed to clear a marker left on a reused
            // view.
            if (pos == position) {
                holder.viewline.setVisibility(View.VISIBLE);
            } else {
                holder.viewline.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Cached in each row's tag so getView looks up the label and marker only once per inflated
     * row.
     */
    class ViewHodlert {
        TextView text;
        View viewline;
    }

    /**
     * Posts the category id with a fixed pid. Each callback that reaches its end inserts a
     * synthetic entry at index 0, carrying the parent KIND_ID and a fixed label, so tab 0 stands
     * for the parent category itself.
     */
    private void getlistData(final String KIND_ID) {
        OkGo.post("http://www.shop.example/shopmobile/new/product_index_mobile.jsp?action=kind_list")
                .params("id", KIND_ID)
                .params("pid", "2")

                .execute(new JsonCommCallback<FLListInfo>() {
                    @Override
                    public void onSuccess(FLListInfo flListInfo, Call call, Response response) {
                        String state=flListInfo.STATE;
                        // Only this state value shows the header and takes the server's root list.
                        // Other values prepend the synthetic entry to the current list, which
                        // starts empty on this path.
                        if ("0002".equals(state)){
                            ll_tou.setVisibility(View.VISIBLE);
                            infoList=flListInfo.root;

                            FLInfo info=new FLInfo();
                            info.KIND_NAME="全部";
                            info.KIND_ID=KIND_ID;
                            infoList.add(0,info);

                        }else{
                            FLInfo info=new FLInfo();
                            info.KIND_NAME="全部";
                            info.KIND_ID=KIND_ID;
                            infoList.add(0,info);
                        }
                        // The pager is built only after infoList is final, so the adapter's count
                        // and the pages match the list the dialog will later show.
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
                        // On failure the pager is still built, here from the synthetic entry
                        // alone, so the screen opens with a single tab.
                        pb_fl.setVisibility(View.GONE);
                        FLInfo info=new FLInfo();
                        info.KIND_NAME="全部";
                        info.KIND_ID=KIND_ID;
                        infoList.add(0,info);
                        initViewpage();
                    }
                });
    }

    /**
     * Creates a new IndicatorKeepViewPager, attaches MyAdapter, and jumps to savePos, which is
     * still 0 on both paths. It then caps off-screen pages and adds the listener that tracks
     * savePos.
     */
    private void initViewpage() {
        float unSelectSize = 14;
        float selectSize = unSelectSize * 1.1f;
        scrollIndicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.RED, Color.BLACK).setSize(selectSize, unSelectSize));
        scrollIndicatorView.setScrollBar(new ColorBar(this, Color.RED, 6));
        indicatorViewPager = new IndicatorKeepViewPager(scrollIndicatorView, moretab_viewPager);
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        indicatorViewPager.setCurrentItem(savePos, true);

        // 2 entries keep 2 neighbours alive; 5 or more keep 3.
        indicatorViewPager.setPageOffscreenLimit(infoList.size() <= 3 ? infoList.size() : 3);
        moretab_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping savePos in step with swipes lets the dialog highlight the visible tab.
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
            // Width is label × 1.3 plus 8 dp, e.g. 80 px text at density 3 gives 104 + 24 = 128
            // px.
            textView.setWidth((int) (witdh * 1.3f) + padding);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // A new ShopEdFlejFragment is made per call from the entry at this position.
            FLInfo flInfo = infoList.get(position);
            ShopEdFlejFragment fragment = ShopEdFlejFragment.newInstance(flInfo);
            return fragment;
        }

        /**
         * Adds the left offset to the bounds width so the label's side bearing counts toward the
         * measured width.
         */
        private int getTextWidth(TextView textView) {
            int iRet = 0;
            if (textView != null) {
                Rect bounds = new Rect();
                String str = textView.getText().toString();
                Paint paint = textView.getPaint();
                paint.getTextBounds(str, 0, str.length(), bounds);//str为要计算的字符串
                iRet = bounds.left + bounds.width();//iRet的值是所要求的字符串长度（像素为单位）
            }
            return iRet;
        }
    }
}
