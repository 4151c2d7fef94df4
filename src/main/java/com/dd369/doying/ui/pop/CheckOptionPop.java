/*
 * Shows a popup that lists entries for one product, with the product name as its title; each row
 * shows the names of the entry's chosen options, its line total and its quantity. Rows come only
 * from setData. Row minus and plus taps change nothing here: they pass the row's CommInfo to the
 * OptionCart callback. The caller is expected to change counts itself and then call notifyChanged
 * or removeBean to redraw. Building the popup dims the host Activity window, and dismissing it
 * restores the window.
 */
package com.dd369.doying.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.domain.TaoCanBean;
import com.example.doying.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CheckOptionPop extends PopupWindow {
    private View mView;
    private Context mContext;
    private CommInfo info;

    private ListView listView;
    private TextView title_menu_content;
    private ImageView img_close;
    private LinearLayout linear_pop_food; //隐藏的布局

    private ArrayList<CommInfo> proList = new ArrayList<>();
    /**
     * Starts bound to the empty proList, so the list shows no rows until setData swaps in another
     * list.
     */
    private BaseAdapter<CommInfo> adapter = new BaseAdapter<CommInfo>(proList) {


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are recycled: the item layout is inflated and its views looked up once, then
            // cached as the row's tag. Spec, price and count are rewritten on every bind, so a
            // reused row keeps no old values; txt_food_name is looked up but never set.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_pop_meun_show_item, null, false);
                holder.img_foodCount_dec = (ImageView) convertView.findViewById(R.id.img_foodCount_dec);
                holder.img_foodCount_add = (ImageView) convertView.findViewById(R.id.img_foodCount_add);
                holder.txt_foodCount_number = (TextView) convertView.findViewById(R.id.txt_foodCount_number);
                holder.txt_food_spec = (TextView) convertView.findViewById(R.id.txt_food_spec);
                holder.txt_food_name = (TextView) convertView.findViewById(R.id.txt_food_name);
                holder.txt_food_price = (TextView) convertView.findViewById(R.id.txt_food_price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CommInfo commInfo = data.get(position);

            ArrayList<TaoCanBean> tclist = commInfo.CHECK_LIST;
            int size = tclist.size();
            StringBuilder sb = new StringBuilder();

            // Joins the option names with commas and no trailing separator; for example, options
            // named A and B give "A,B", and an empty CHECK_LIST gives "".
            for (int i = 0; i < size; i++) {

                TaoCanBean tc = tclist.get(i);
                sb.append(tc.NAME);
                if (i != size - 1) {
                    sb.append(",");
                }
            }


            // A PRODUCT_PRICE that does not parse as a number throws NumberFormatException here
            // and fails the whole bind.
            double price = Double.valueOf(commInfo.PRODUCT_PRICE);

            int count = commInfo.sum;

            // Multiplies in BigDecimal to avoid binary rounding in the product; for example, price
            // 0.1 and count 3 give 0.3 rather than 0.30000000000000004, and price 12.5 with count
            // 3 shows "￥37.5".
            double sumPrice = BigDecimal.valueOf(price).multiply(BigDecimal.valueOf(count)).doubleValue();
            holder.txt_food_spec.setText(sb.toString());
            holder.txt_food_price.setText("￥" + sumPrice);
            holder.txt_foodCount_number.setText("" + count);

            // Listeners are set again on every bind so that a recycled row reports the entry it
            // currently shows, not the one it was first built for.
            holder.img_foodCount_dec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    if (optionCart != null) {
                        // Type 1 means the minus button and type 2 the plus button; with no
                        // OptionCart set, a tap does nothing.
                        optionCart.event(1, commInfo);
                    }
                }
            });

            holder.img_foodCount_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (optionCart != null) {
                        optionCart.event(2, commInfo);
                    }

                }
            });
            return convertView;
        }
    };

    /**
     * The context must be an Activity, because its window is cast and dimmed below, and info must
     * be non-null, because initView reads its PRODUCT_NAME.
     */
    public CheckOptionPop(Context context, CommInfo info) {
        this.mContext = context;
        this.info = info;
        mView = LayoutInflater.from(mContext).inflate(R.layout.listview_pop_meun, null);
        // Must run after mView is inflated and info is assigned, since it looks up views in mView
        // and sets the title from info.
        initView();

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
        // Alpha on the Activity's window attributes fades the whole screen behind the popup; the
        // dismiss listener below puts it back to 1.0.
        lp.alpha = 0.7f;
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity) mContext).getWindow().setAttributes(lp);
        this.setBackgroundDrawable(new BitmapDrawable());

        /* 设置弹出窗口消失监听 */
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                // 当popupWindow消失时，恢复其为原来的颜色
                WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
                lp.alpha = 1.0f;
                ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                ((Activity) mContext).getWindow().setAttributes(lp);
            }
        });
    }


    private void initView() {
        listView = (ListView) mView.findViewById(R.id.buildings_listview);
        title_menu_content = (TextView) mView.findViewById(R.id.title_menu_content);
        img_close = (ImageView) mView.findViewById(R.id.img_close);
        linear_pop_food = (LinearLayout) mView.findViewById(R.id.linear_pop_food);
        // This popup shares its layout with MenuPop, so the block that layout carries is hidden
        // here.
        linear_pop_food.setVisibility(View.GONE);
        title_menu_content.setText(info.PRODUCT_NAME);
        setCloseLis();

        listView.setAdapter(adapter);

    }

    public void setCloseLis() {
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePop();    //关闭弹窗

            }
        });
    }

    public void closePop() {
        this.dismiss();
    }

    private void setTitle() {
        if (this.info != null) {
            title_menu_content.setText("" + info.PRODUCT_NAME);
        }
    }

    /**
     * Adopts the caller's list by reference rather than copying it, so later removeBean calls also
     * remove items from the caller's list.
     */
    public void setData(ArrayList<CommInfo> commInfoList) {
        adapter.data = commInfoList;
        adapter.notifyDataSetChanged();
    }


    public synchronized void removeBean(CommInfo info) {
        // Removes the first element equal to info by equals and does nothing if none matches; the
        // list then redraws without that row.
        adapter.data.remove(info);
        adapter.notifyDataSetChanged();
    }

    public synchronized int getDataSize() {
        return adapter.data.size();
    }

    public void notifyChanged() {
        adapter.notifyDataSetChanged();
    }

    private OptionCart optionCart;

    public void setOptionCart(OptionCart optionCart) {
        this.optionCart = optionCart;
    }



    /**
     * Receives row taps: type 1 for minus and type 2 for plus, with the row's CommInfo.
     */
    public interface OptionCart {
        public void event(int type, CommInfo commInfo);
    }


    /*********************************************
     *
     * 内部类
     *
     *********************************************/
    class ViewHolder {
        ImageView img_foodCount_dec;
        ImageView img_foodCount_add;
        TextView txt_foodCount_number;
        TextView txt_food_name;
        TextView txt_food_price;
        TextView txt_food_spec;

    }


}
