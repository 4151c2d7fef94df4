/*
 * Shows a popup for a bundled product whose rows are the bundle's component items, each with a
 * picture, a name and a checkbox. Row tick changes are forwarded to a MenuPopCheck callback, which
 * receives the item and the checkbox. The popup keeps two separate selection stores: a list, used
 * by the methods whose names end in 1, and a map keyed by PRODUCT_ID, used by the others. It turns
 * the current selection into id lists, "_"-joined id strings or JSON for the caller. Plus, minus
 * and add-to-cart buttons only notify callbacks, while setters let the caller drive the price,
 * count and visibility of those controls. Building the popup dims the host Activity window, and
 * dismissing it restores the window.
 */
package com.dd369.doying.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.TaoCanBean;
import com.example.doying.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MenuPop extends PopupWindow {
    private View mView;
    private Context mContext;
    private CommInfo info;

    private ListView listView;
    private TextView title_menu_content;
    private ImageView img_close;

    private TextView tv_takeout_food_info_discount_price;   //单件商品总价布局
    private TextView tv_takeout_food_info_sell_status;      //月销量布局
    private LinearLayout ll_takeout_food_info_num;//加减布局
    private ImageView img_desc;//减号
    private ImageView img_add;//加号
    private TextView number;//个数
    private TextView tv_takeout_goods_detail_add; //加入购物车



    /**
     * Replaced in the constructor by the product's own PRODUCT_LIST, so this initial empty list is
     * never shown.
     */
    private ArrayList<TaoCanBean> proList = new ArrayList<>();
    /**
     * Ordered selection store; it allows the same bean more than once.
     */
    private ArrayList<TaoCanBean> checkList = new ArrayList<>();
    /**
     * Selection store keyed by PRODUCT_ID; it holds at most one bean per id, iterates in no set
     * order, and is the store the row checkboxes read.
     */
    private HashMap<String, TaoCanBean> checkMap = new HashMap<>();
    private BaseAdapter<TaoCanBean> adapter = new BaseAdapter<TaoCanBean>(proList) {


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Every call inflates a new row without reusing convertView, so each bind starts from
            // a fresh checkbox and fresh listeners.
            View view = LayoutInflater.from(mContext).inflate(R.layout.food_tc_fenllei_item, null, false);
            ImageView goods_img = (ImageView) view.findViewById(R.id.goods_img);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox);
            TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
            TextView goods_pro_price = (TextView) view.findViewById(R.id.goods_pro_price);


            final TaoCanBean taoCanBean = data.get(position);
            String icon = taoCanBean.PRODUCT_PIC;
            String name = taoCanBean.PRODUCT_NAME;
            final String pid = taoCanBean.PRODUCT_ID;

            // Picture paths that start with "/" are made absolute by prefixing a fixed site
            // origin; any other value is passed to Glide unchanged.
            if (icon != null && icon.startsWith("/")) {
                icon = "http://www.shop.example" + icon;
            }

            // Tapping the picture flips the checkbox, which goes through the same change listener
            // as a direct tick.
            goods_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            });

            checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(android.widget.CompoundButton compoundButton, boolean b) {
                    // Ticking an item whose id is already in checkMap is swallowed, while any
                    // untick is forwarded. This is what keeps the restore step below from
                    // reporting already-selected items again when rows are rebuilt.
                    if (b && checkMap.containsKey(pid)) {
                        return;

                    } else {
                        if (intfPop != null) {
                            intfPop.event(compoundButton, b, checkBox, taoCanBean);
                        }
                    }
                }
            });


            if (icon != null) {
                Glide
                        .with(mContext)
                        .load(icon)
                        .into(goods_img);
            }

            goods_name.setText("" + name);
            // Restores the tick from checkMap after the listener is attached. For a selected item,
            // the listener sees b true with the id present and returns, so no callback fires.
            TaoCanBean tcb = checkMap.get(pid);
            if (tcb != null) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            return view;
        }
    };


    /**
     * info must be non-null, because PRODUCT_LIST is read from it before setTitle's null check.
     * The context must be an Activity, because its window is cast and dimmed below.
     */
    public MenuPop(Context context, CommInfo info) {
        mContext = context;
        mView = LayoutInflater.from(mContext).inflate(R.layout.listview_pop_meun, null);

        listView = (ListView) mView.findViewById(R.id.buildings_listview);
        title_menu_content = (TextView) mView.findViewById(R.id.title_menu_content);
        img_close = (ImageView) mView.findViewById(R.id.img_close);

        tv_takeout_food_info_discount_price= (TextView) mView.findViewById(R.id.tv_takeout_food_info_discount_price);
        tv_takeout_food_info_sell_status=(TextView) mView.findViewById(R.id.tv_takeout_food_info_sell_status);
        ll_takeout_food_info_num= (LinearLayout) mView.findViewById(R.id.ll_takeout_food_info_num);
        img_desc= (ImageView) mView.findViewById(R.id.img_desc);
        img_add= (ImageView) mView.findViewById(R.id.img_add);
        number= (TextView) mView.findViewById(R.id.number);//个数
        tv_takeout_goods_detail_add= (TextView) mView.findViewById(R.id.tv_takeout_goods_detail_add); //加入购物车

        this.info = info;
        // The adapter shows the product's own list object, so getProList returns the same list the
        // rows are drawn from.
        proList = info.PRODUCT_LIST;
        adapter.data = proList;
        listView.setAdapter(adapter);


        setCloseLis();
        setTitle();

        addToCartLis();//加入购物车
        add2CartLis();//加号
        desc2CartLis();//减号

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(this.mView);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);

        /* 设置弹出窗口的背景 */
        WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
        lp.alpha = 0.7f;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
        this.setBackgroundDrawable(new BitmapDrawable());

        /* 设置弹出窗口消失监听 */
        this.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
                // 当popupWindow消失时，恢复其为原来的颜色
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });
    }

    private void setTitle() {
        if (this.info != null) {
            title_menu_content.setText("" + info.PRODUCT_NAME);
        }
    }

    public void setCloseLis() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePop();//关闭弹窗
            }
        });
    }

    public void closePop() {
        this.dismiss();

    }

    private MenuPopCheck intfPop;

    public void setMenuPopCheck(MenuPopCheck intfPop) {
        this.intfPop = intfPop;
    }

    public void addToCartLis() {
        tv_takeout_goods_detail_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popToCart != null) {
                    popToCart.event();
                }
            }
        });
    }

    private MenuPopAddToCart popToCart;

    public void setMenuPopAddToCart(MenuPopAddToCart popAddToCart) {
        this.popToCart = popAddToCart;
    }

    private Add2DescToCart adCaryt;

    public void setAdd2DescToCart(Add2DescToCart adcart) {
        this.adCaryt = adcart;
    }

    /**
     * Size of the list store, so duplicates count; getSize counts distinct ids in the map.
     */
    public synchronized int getSize1() {
        return checkList == null ? 0 : checkList.size();
    }

    public synchronized int getSize() {
        return checkMap == null ? 0 : checkMap.size();
    }

    public synchronized void add1(TaoCanBean bean) {
        if (checkList == null) {
            checkList = new ArrayList<>();
        }
        checkList.add(bean);
    }

    /**
     * A second bean with the same PRODUCT_ID replaces the first, so the map size does not grow.
     */
    public synchronized void add(TaoCanBean bean) {
        if (checkMap == null) {
            checkMap = new HashMap<>();
        }
        checkMap.put(bean.PRODUCT_ID, bean);
    }

    public synchronized void remove1(TaoCanBean bean) {
        if (checkList != null) {
            // List.remove drops only the first element equal to bean; the map version removes by
            // PRODUCT_ID instead.
            checkList.remove(bean);
        }
    }

    public synchronized void remove(TaoCanBean bean) {
        if (checkMap != null) {
            checkMap.remove(bean.PRODUCT_ID);
        }
    }

    public synchronized ArrayList<TaoCanBean> getCheckList() {
        return checkList;
    }

    public synchronized HashMap<String, TaoCanBean> getCheckMap() {
        return checkMap;
    }

    public synchronized ArrayList<String> getCheckListPid() {
        ArrayList<String> strList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Keeps the list's order and any duplicates.
        for (TaoCanBean tc : checkList) {
            strList.add(tc.PRODUCT_ID);
            sb.append(tc.PRODUCT_ID);
        }
        return strList;
    }

    public synchronized ArrayList<String> getCheckMapPid() {
        ArrayList<String> strList = new ArrayList<>();
        Set<Map.Entry<String, TaoCanBean>> set = checkMap.entrySet();
        // Null values are skipped, and the order follows HashMap iteration.
        for (Map.Entry<String, TaoCanBean> tc : set) {
            TaoCanBean bean = tc.getValue();
            if (bean != null) {
                String pid = bean.PRODUCT_ID;
                strList.add(pid);
            }
        }
        return strList;
    }

    public synchronized String getCheckBeanJson1() {
        Gson gson = new Gson();
        String msg = gson.toJson(checkList);
        return msg;
    }

    /**
     * Returns a JSON array of the non-null beans in the map; an empty map gives "[]".
     */
    public synchronized String getCheckBeanJson() {
        Set<Map.Entry<String, TaoCanBean>> set = checkMap.entrySet();
        Iterator<Map.Entry<String, TaoCanBean>> iterator = set.iterator();
        ArrayList<TaoCanBean> tlist = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, TaoCanBean> entry = iterator.next();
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
     * Joins the list's ids with "_" in list order; for example, ids p1, p2, p3 give "p1_p2_p3",
     * and an empty list gives "".
     */
    public synchronized String getPidStrs1() {
        StringBuilder sb = new StringBuilder();
        int size = checkList.size();
        int end = size - 1;
        for (int i = 0; i < size; i++) {
            TaoCanBean tc = checkList.get(i);
            sb.append(tc.PRODUCT_ID);
            if (i != end) {
                sb.append("_");
            }
        }
        return sb.toString();
    }

    /**
     * Appends "_" after each non-null value and then strips the final one; for example, a map
     * holding a and b gives "a_b" or "b_a", depending on HashMap order.
     */
    public synchronized String getPidStrs() {
        StringBuilder sb = new StringBuilder();
        Set<Map.Entry<String, TaoCanBean>> set = checkMap.entrySet();
        Iterator<Map.Entry<String, TaoCanBean>> iterator = set.iterator();
        int size = set.size();
        int i = size - 1;
        while (iterator.hasNext()) {
            Map.Entry<String, TaoCanBean> entry = iterator.next();
            String str = entry.getKey();

            TaoCanBean value = entry.getValue();
            if (value != null) {
                sb.append(value.PRODUCT_ID);

                sb.append("_");
            }


        }
        // 去掉末尾多余的分隔符
        String temp = sb.toString();
        if (temp.endsWith("_")) {
            temp = temp.substring(0, temp.length() - 1);
        }
        return temp;
    }


    /**
     * 商品减号
     */
    private void desc2CartLis() {
        img_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adCaryt != null) {
                    // Minus sends 1 and plus sends 2, the same codes CheckOptionPop uses; with no
                    // Add2DescToCart set, a tap does nothing.
                    adCaryt.event(1);
                }
            }
        });
    }

    /**
     * 商品加号
     */
    private void add2CartLis() {
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (adCaryt != null) {
                    adCaryt.event(2);
                }
            }
        });
    }



    public interface MenuPopCheck {
        public void event(android.widget.CompoundButton compoundButton, boolean checked, CheckBox checkBox, TaoCanBean bean);

    }

    public interface MenuPopAddToCart {
        void event();
    }

    public interface Add2DescToCart {
        void event(int opType);
    }


    public ArrayList<TaoCanBean> getProList() {
        return proList;
    }

    public CommInfo getInfo() {
        return info;
    }


    //单件商品总价布局
    public void setPrice(String priceText) {
        tv_takeout_food_info_discount_price.setText(priceText);
    }


    //加入购物车布局
    public void hideOrShowCart(int tag) {
        // tag is passed straight to setVisibility, so it must be a View visibility constant such
        // as View.VISIBLE or View.GONE.
        tv_takeout_goods_detail_add.setVisibility(tag);

    }

    //加减布局
    public void hideOrShowAM(int tag) {
        ll_takeout_food_info_num.setVisibility(tag);
    }

    //个数
    public void showNum(String num) {
        number.setText(num);

    }


    /**
     * Returns whatever text showNum last set, so the caller must parse it to get a number.
     */
    public synchronized String getNum() {
        return number.getText().toString();
    }

}
