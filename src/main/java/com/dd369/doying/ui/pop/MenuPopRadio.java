/*
 * Shows a pop-up whose products come in rows of two, lets the user pick one product per row, and
 * hands the picks back to the caller. The constructor inflates the layout and finds its views. It
 * turns the product list of the given CommInfo into two-product rows through DataUtil.dataTran2,
 * fills the title, wires the buttons and dims the host Activity until the pop-up is dismissed. Row
 * clicks write into checkMap keyed by row position and then fire MenuPopCheck. The add-to-cart
 * label fires MenuPopAddToCart, and the img_desc and img_add icons fire Add2DescToCart with 1 or
 * 2. Callers read the picks back through the size, pid, pid-string and JSON getters.
 */
package com.dd369.doying.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.food.foodsystem.util.DataUtil;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.TaoCanBean;
import com.dd369.doying.domain.TaoCanBeanS;
import com.example.doying.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 必选套餐
 */
public class MenuPopRadio extends PopupWindow {

    // 上下文对象
    private Context mContext;
    private View mView;
    private ListView listView;
    // title
    private TextView title_menu_content;
    private ImageView img_close;
    private TextView tv_takeout_food_info_discount_price;
    private TextView tv_takeout_food_info_sell_status;
    private LinearLayout ll_takeout_food_info_num;
    private ImageView img_desc;
    private ImageView img_add;
    private TextView number;
    private TextView tv_takeout_goods_detail_add;

    // 初始化变量
    private ArrayList<TaoCanBean> proList = new ArrayList<TaoCanBean>();
    /**
     * Rows built from proList by DataUtil.dataTran2; each row's taoCanBeens list supplies the two
     * products shown side by side.
     */
    private ArrayList<TaoCanBeanS> proListradio = new ArrayList<>();
    /**
     * Holds picks gathered through add1 and remove1; the adapter never writes here, so it stays
     * empty unless a caller uses those methods.
     */
    private ArrayList<TaoCanBean> checkList = new ArrayList<TaoCanBean>();
    /**
     * Chosen product per row. The adapter keys it by the row position as a string ("0", "1", ...),
     * while add and remove key it by PRODUCT_ID. There is one entry per row, so picking the second
     * product of row 0 after the first replaces the entry rather than adding one.
     */
    private HashMap<String, TaoCanBean> checkMap = new HashMap<>();
    private CommInfo info;
    private MenuPopCheck intfPop;
    private MenuPopAddToCart popToCart;
    /**
     * Receives 1 from a click on img_desc and 2 from a click on img_add.
     */
    private Add2DescToCart adCaryt;// 1desc 2add

    /**
     * Built while the fields initialise, so at first it wraps the empty proListradio; the
     * constructor later points its data at the converted list.
     */
    private BaseAdapter<TaoCanBeanS> adapter = new BaseAdapter<TaoCanBeanS>(proListradio) {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so the selection
            // marks are rebuilt from checkMap each time instead of surviving in a recycled view.
            View view = LayoutInflater.from(mContext).inflate(R.layout.food_tc_fenllei_item_radio, null, false);
            ImageView goods_img = (ImageView) view.findViewById(R.id.goods_img);
            final ImageView checkBox_radio1 = (ImageView) view.findViewById(R.id.checkBox_radio1);

            TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
            TextView goods_pro_price = (TextView) view.findViewById(R.id.goods_pro_price);
            FrameLayout food_fl_item_fram = (FrameLayout) view.findViewById(R.id.food_fl_item_fram);

            ImageView goods_img_radio2 = (ImageView) view.findViewById(R.id.goods_img_radio2);
            final ImageView checkBox_radio2 = (ImageView) view.findViewById(R.id.checkBox_radio2);

            TextView goods_name_radio2 = (TextView) view.findViewById(R.id.goods_name_radio2);
            TextView goods_pro_price_radio2 = (TextView) view.findViewById(R.id.goods_pro_price_radio2);
            FrameLayout food_fl_item_fram_radio2 = (FrameLayout) view.findViewById(R.id.food_fl_item_fram_radio2);

            TaoCanBeanS taoCanBean = data.get(position);

            ArrayList<TaoCanBean> beans = taoCanBean.taoCanBeens;
            int size = beans.size();
            // Rows with fewer than two products are returned as inflated, with no images, names or
            // click handlers.
            if (size >= 2) {

                final TaoCanBean tc1 = beans.get(0);
                final TaoCanBean tc2 = beans.get(1);

                String pic = tc1.PRODUCT_PIC;
                String name = tc1.PRODUCT_NAME;
                String pid = tc1.PRODUCT_ID;

                // A relative picture path such as "/img/a.jpg" gets the shop host prefixed, and an
                // absolute URL passes through unchanged. A null picture skips loading, which
                // leaves the image view empty.
                if (pic != null && pic.startsWith("/"))
                    pic = "http://www.shop.example" + pic;
                if (pic != null) {
                    Glide.with(mContext).load(pic).into(goods_img);

                }
                // The empty-string prefix turns a null name into the text "null".
                goods_name.setText("" + name);

                String pic1 = tc2.PRODUCT_PIC;
                String name1 = tc2.PRODUCT_NAME;
                String pid2 = tc2.PRODUCT_ID;

                if (pic1 != null && pic1.startsWith("/"))
                    pic1 = "http://www.shop.example" + pic1;
                if (pic1 != null) {
                    Glide.with(mContext).load(pic1).into(goods_img_radio2);

                }
                goods_name_radio2.setText("" + name1);

                // Restores the mark when a row is drawn again. The comparison is by reference, so
                // it matches only when the stored bean is the same object as this row's. With no
                // pick yet, neither branch runs and both boxes keep the layout's default images.
                TaoCanBean chosen = checkMap.get("" + position);
                if (chosen == tc1) {
                    checkBox_radio1.setImageResource(R.drawable.checkbox_selected);
                    checkBox_radio2.setImageResource(R.drawable.checkbox_unselected);
                } else if (chosen == tc2) {
                    checkBox_radio2.setImageResource(R.drawable.checkbox_selected);
                    checkBox_radio1.setImageResource(R.drawable.checkbox_unselected);
                }

                food_fl_item_fram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Marks the first product as chosen and records it for this row, replacing
                        // any earlier pick. It then notifies MenuPopCheck if one is set.
                        checkBox_radio1.setImageResource(R.drawable.checkbox_selected);
                        checkBox_radio2.setImageResource(R.drawable.checkbox_unselected);
                        // 做个hashMap操作
                        checkMap.put("" + position, tc1);

                        if (intfPop != null) {
                            intfPop.event();
                        }
                    }// end of onClick
                });
                food_fl_item_fram_radio2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same steps as the first handler, for the second product of the row.
                        checkBox_radio2.setImageResource(R.drawable.checkbox_selected);
                        checkBox_radio1.setImageResource(R.drawable.checkbox_unselected);
                        // 做个hashMap操作
                        checkMap.put("" + position, tc2);

                        if (intfPop != null) {
                            intfPop.event();
                        }
                    }// end of onClick
                });

            }

            return view;
        }
    };// end of adapter

    /**
     * Fired after every pick made in a row.
     */
    public interface MenuPopCheck {
        void event();

    }

    /**
     * Fired when the add-to-cart label is tapped.
     */
    public interface MenuPopAddToCart {
        void event();
    }

    public interface Add2DescToCart {
        void event(int opType);
    }

    /**
     * context is cast to Activity for dimming, so any other Context throws ClassCastException.
     * info must not be null here, because its fields are read directly.
     */
    public MenuPopRadio(Context context, CommInfo info) {
        this.mContext = context;
        // 初始化界面
        mView = LayoutInflater.from(mContext).inflate(R.layout.listview_pop_meun, null);
        listView = (ListView) mView.findViewById(R.id.buildings_listview);
        title_menu_content = (TextView) mView.findViewById((R.id.title_menu_content));
        img_close = (ImageView) mView.findViewById(R.id.img_close);
        tv_takeout_food_info_discount_price = (TextView) mView.findViewById(R.id.tv_takeout_food_info_discount_price);
        tv_takeout_food_info_sell_status = (TextView) mView.findViewById(R.id.tv_takeout_food_info_sell_status);
        ll_takeout_food_info_num = (LinearLayout) mView.findViewById(R.id.ll_takeout_food_info_num);
        img_desc = (ImageView) mView.findViewById(R.id.img_desc);
        img_add = (ImageView) mView.findViewById(R.id.img_add);
        number = (TextView) mView.findViewById(R.id.number);
        tv_takeout_goods_detail_add = (TextView) mView.findViewById(R.id.tv_takeout_goods_detail_add);

        this.info = info;
        proList = info.PRODUCT_LIST;

        // The adapter still holds the list it was built with, so its data is reassigned before
        // setAdapter. Without this step it would keep showing the original empty list.
        proListradio = DataUtil.dataTran2(proList, info.TC_PIDS);
        adapter.data = proListradio;

        listView.setAdapter(adapter);
        // These listener setups run only after the views above are found, because each one
        // dereferences one of them.
        setCloseLis();
        setTitle();
        addToCartLis();
        add2CartLis();
        desc2CartLis();
        // 窗体的布局
        this.setContentView(mView);
        // 窗体的宽度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 窗体的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        // 背景变灰
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        // The whole Activity window is set to 70% opacity while the pop-up is open. The dismiss
        // listener below restores 1.0 and clears the dim flag; without it the screen would stay
        // faded.
        lp.alpha = 0.7f;// 0.0-1.0
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);

        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1.0f;// 0.0-1.0
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });

    }

    /**
     * 设置头部的标签
     */
    private void setTitle() {
        if (info != null) {
            title_menu_content.setText("" + info.PRODUCT_NAME);
        }
    }

    public void setCloseLis() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePop();
            }
        });
    }

    public void closePop() {
        dismiss();
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null stops
     * notifications.
     */
    public void setMenuPopCheck(MenuPopCheck checkLis) {
        this.intfPop = checkLis;
    }

    public void addToCartLis() {
        tv_takeout_goods_detail_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popToCart != null)
                    popToCart.event();

            }
        });
    }

    public void setMenuPopAddToCart(MenuPopAddToCart popAddLis) {
        this.popToCart = popAddLis;
    }

    // 设置加减监听
    public void setAdd2DescToCart(Add2DescToCart adcart) {
        this.adCaryt = adcart;

    }

    // 选出单选个数
    public synchronized int getSize1() {
        // Counts entries added through add1; since the list allows repeats, a bean added twice
        // counts twice.
        return checkList == null ? 0 : checkList.size();
    }

    // 选出双选个数
    public synchronized int getSize() {
        // Counts the rows with a pick, plus any entries added through add under a PRODUCT_ID key.
        return checkMap == null ? 0 : checkMap.size();
    }

    // 添加选出的Bean
    public synchronized void add1(TaoCanBean bean) {
        if (checkList == null)
            checkList = new ArrayList<TaoCanBean>();
        checkList.add(bean);
    }

    // 添加选出的Bean
    public synchronized void add(TaoCanBean bean) {
        if (checkMap == null)
            checkMap = new HashMap<String, TaoCanBean>();
        // Keyed by PRODUCT_ID, so adding a second bean with the same id replaces the first.
        checkMap.put(bean.PRODUCT_ID, bean);
    }

    // 删除选出的bean
    public synchronized void remove1(TaoCanBean bean) {
        if (checkList != null) {
            // ArrayList.remove drops only the first element equal to bean, as judged by
            // TaoCanBean's equals.
            checkList.remove(bean);
        }
    }

    // 删除选出的bean
    public synchronized void remove(TaoCanBean bean) {
        if (checkMap != null) {
            // Removes by PRODUCT_ID, so it does not clear a pick that the adapter stored under a
            // row position.
            checkMap.remove(bean.PRODUCT_ID);
        }
    }

    /**
     * 获取选出的所有单选Bean列表
     */
    public synchronized ArrayList<TaoCanBean> getCheckList() {
        // Returns the live list, not a copy: the caller's later changes show up here, and the lock
        // covers only this call.
        return checkList;
    }

    /**
     * 获取选出的所有Bean映射
     */
    public synchronized HashMap<String, TaoCanBean> getCheckMap() {
        return checkMap;
    }


    // 获得pid列表
    public synchronized ArrayList<String> getCheckListPid() {
        ArrayList<String> strList = new ArrayList<>();
        StringBuilder sb=new StringBuilder();
        // Ids come out in the order the beans were added to checkList.
        for (TaoCanBean tc : checkList) {
            strList.add(tc.PRODUCT_ID);
            sb.append(tc.PRODUCT_ID);
        }
        return strList;
    }

    // 获得pid列表
    public synchronized ArrayList<String> getCheckMapPid() {
        ArrayList<String> strList = new ArrayList<>();
        // Order follows HashMap iteration, not row order, and null values are skipped.
        Set<Map.Entry<String, TaoCanBean>> set = checkMap.entrySet();
        for (Map.Entry<String, TaoCanBean> tc : set) {
            TaoCanBean bean = tc.getValue();
            if (bean != null) {
                String pid = bean.PRODUCT_ID;
                strList.add(pid);
            }
        }
        return strList;
    }


    // 获得bean的josn
    public synchronized String getCheckBeanJson1() {
        Gson gson = new Gson();
        // Serialises the beans with Gson's default field mapping; an empty list gives "[]".
        String msg = gson.toJson(checkList);
        return msg;
    }

    // 获得bean的josn
    public synchronized String getCheckBeanJson() {
        // Copies the non-null values into a list first, so Gson emits a JSON array rather than an
        // object keyed by row.
        Set<Map.Entry<String, TaoCanBean>> set = checkMap.entrySet();
        ArrayList<TaoCanBean> tlist = new ArrayList<>();
        for (Map.Entry<String, TaoCanBean> entry : set) {
            TaoCanBean tc = entry.getValue();
            if (tc != null) {
                tlist.add(tc);
            }
        }
        Gson gson = new Gson();
        String msg = gson.toJson(tlist);
        return msg;
    }

    /**
     * 获得以"_"连接的pid字符串
     */
    public synchronized String getPidStrs1() {
        // Puts "_" between ids but not after the last: ids "11", "12" and "13" give "11_12_13", a
        // single id gives "11", and an empty list gives "".
        StringBuilder sb = new StringBuilder();

        int size = checkList.size();
        int end = size-1;
        for (int i = 0; i <size; i++) {
            TaoCanBean tc = checkList.get(i);
            sb.append(tc.PRODUCT_ID);
            if(i!=end){
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * 获得以"_"连接的pid字符串
     */
    public synchronized String getPidStrs() {
        // Appends "_" after every id, then strips one trailing "_". Values "11" and "12" give
        // "11_12" in HashMap order, and an empty map gives "".
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, TaoCanBean>> set = checkMap.entrySet();

        int size = set.size();
        int end = size-1;
        for (Map.Entry<String, TaoCanBean> entry : set) {
            String key = entry.getKey();
            TaoCanBean value = entry.getValue();
            if (value != null) {
                sb.append(value.PRODUCT_ID);
                sb.append("_");

            }
        }
        // 去除最后的分隔符
        String temp = sb.toString();
        if (temp.endsWith("_")) {
            temp = temp.substring(0, temp.length() - 1);
        }

        return temp;
    }

    /**
     * Reports 1 for the img_desc icon. The number on screen changes only when showNum is called.
     */
    private void desc2CartLis() {
        img_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adCaryt != null)
                    adCaryt.event(1);

            }
        });
    }

    private void add2CartLis() {
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adCaryt != null)
                    adCaryt.event(2);
            }
        });
    }

    /**
     * 获取数据商品列表
     */
    public ArrayList<TaoCanBean> getProList() {
        return proList;
    }

    public CommInfo getInfo() {
        return info;
    }

    /**
     * Shows the text exactly as given; this class applies no formatting.
     */
    public void setPrice(String priceText) {
        tv_takeout_food_info_discount_price.setText(priceText);
    }

    /**
     * 显示隐藏购买按钮
     */
    public void hideOrShowCart(int tag) {
        // tag goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
        // View.GONE.
        tv_takeout_goods_detail_add.setVisibility(tag);
    }

    /**
     * 显示隐藏数量按钮
     */
    public void hideOrShowAM(int tag) {
        ll_takeout_food_info_num.setVisibility(tag);
    }

    public void showNum(String num){
        number.setText(num);
    }
    /**
     * Returns whatever text the number view shows, whether set by showNum or by the layout.
     */
    public synchronized String getNum(){
       return number.getText().toString();
    }
}
