package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.manger.CartManger;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CartNewFragmentTest extends AppTest {

    static CartManger cart() {
        return new CartManger(((MyApplication) context()).getDBManagerInstance().getWritableDatabase());
    }

    static void put(String pid, String name, String shopid, String shop, double price, String types) {
        CartGInfo c = new CartGInfo();
        c.pro_id = pid; c.pro_name = name; c.shopid = shopid; c.shopname = shop; c.price = price; c.num = "1";
        c.pro_types = types; c.attr = ""; c.ctl = "1"; c.isChoosed = true;
        cart().insert(c);
    }

    @Test
    public void manageCart() {
        login("test01", "123456");
        put("1001", "纯棉衬衫", "1", "多赢生活馆", 99, "0");
        put("1004", "不锈钢保温杯", "3", "多赢美容院", 0, "2");
        IndexMainActivity a = start(IndexMainActivity.class);
        a.findViewById(R.id.tab_main_wrapper6).performClick();
        waitFor(() -> true);
        View decor = a.getWindow().getDecorView();
        System.out.println("SHOWN " + texts(decor));
        ExpandableListView l = a.findViewById(R.id.exlistview);
        System.out.println("children " + l.getChildCount());
        View plus = l.getChildAt(1).findViewById(R.id.imb_plus);
        plus.performClick();
        waitFor(() -> true);
        System.out.println("SHOWN " + texts(decor) + " total " + cart().getNumALL());
        a.findViewById(R.id.cb_cart1_settle).performClick();
        waitFor(() -> true);
        System.out.println("SHOWN " + texts(decor) + " chosen " + cart().getChooseCount());
        l.getChildAt(1).findViewById(R.id.check_box).performClick();
        a.findViewById(R.id.tv_subtitle).performClick();
        a.findViewById(R.id.tv_cart1_save_button).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + server.data().get("favorites"));
        a.findViewById(R.id.tv_cart1_delete_button_one).performClick();
        waitFor(() -> true);
        System.out.println("SHOWN " + texts(decor) + " total " + cart().getNumALL());
    }

    @Test
    public void merchantAdd() {
        com.dd369.doying.domain.BSJShopinfo info = new com.dd369.doying.domain.BSJShopinfo();
        info.DUODUO_ID = "268268"; info.SHOP_ID = "1"; info.SHOP_NAME = "多赢生活馆";
        com.dd369.doying.bsj.liren.BsjIndexActivity a = start(com.dd369.doying.bsj.liren.BsjIndexActivity.class,
            new Intent(context(), com.dd369.doying.bsj.liren.BsjIndexActivity.class).putExtra("alltypes", info));
        android.widget.AbsListView g = a.findViewById(R.id.bsj_index_grid);
        waitFor(() -> g.findViewById(R.id.bsj_checkBox) != null);
        System.out.println("GRID " + g.getAdapter().getCount() + " " + g.getChildCount() + texts(a.getWindow().getDecorView()));
        ((android.widget.CheckBox) g.findViewById(R.id.bsj_checkBox)).setChecked(true);
        android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf((android.app.Application) context()).getLatestPopupWindow();
        System.out.println("POP " + pw);
        pw.getContentView().findViewById(R.id.pop_shop_addcart).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " cart " + cart().getNumALL());
    }
}
