/*
 * Covers three ways goods reach or leave the local cart: the cart tab of IndexMainActivity,
 * ProductDetailsActivity, and the merchant page's popup. cart opens a CartManger on the app's
 * writable database on each call. put inserts a selected one-piece line, so a test can fill the
 * cart before any screen starts and read it back after the screen acts. Assertions check both the
 * views and the database.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.manger.CartManger;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Manage the cart, add to the cart. */
public class CartNewFragmentTest extends AppTest {

    static CartManger cart() {
        return new CartManger(((MyApplication) context()).getDBManagerInstance().getWritableDatabase());
    }

    static void put(String pid, String shopid, String shop, double price) {
        CartGInfo c = new CartGInfo();
        // num is a string and price a double. isChoosed starts each line selected, so both lines
        // count toward the total shown later.
        c.pro_id = pid; c.pro_name = "P" + pid; c.shopid = shopid; c.shopname = shop; c.price = price; c.num = "1";
        c.pro_types = "0"; c.attr = ""; c.ctl = "1"; c.isChoosed = true;
        cart().insert(c);
    }

    @Test
    public void cartTabCountsChangesFavouritesAndDeletes() {
        login("test01", "123456");
        put("1001", "1", "多赢生活馆", 99);
        put("1004", "3", "多赢美容院", 0);
        IndexMainActivity a = start(IndexMainActivity.class);
        a.findViewById(R.id.tab_main_wrapper6).performClick();
        // Waiting on a condition that is already true just gives queued work a chance to run
        // before the assertions.
        waitFor(() -> true);
        TextView badge = a.findViewById(R.id.tv_goodsdetail_goods_num_shopcart);
        TextView total = a.findViewById(R.id.tv_cart1_settle_total_price);
        // The badge counts pieces: two one-piece lines give 2, and after the plus on 1001 it shows
        // 3.
        assertEquals("2", badge.getText().toString());
        assertTrue(texts(a.findViewById(R.id.exlistview)).contains("多赢生活馆"));
        ExpandableListView list = a.findViewById(R.id.exlistview);
        // Child view 0 is the first shop's header and child view 1 is its product line.
        list.getChildAt(0).findViewById(R.id.to_coupon).performClick(); // the shop's "编辑"
        waitFor(() -> list.getChildAt(1).findViewById(R.id.imb_plus).isShown());
        list.getChildAt(1).findViewById(R.id.imb_plus).performClick();
        waitFor(() -> true);
        // Two pieces of 1001 at 99 give 198.0, and 1004 at price 0 adds nothing.
        assertEquals("合计:￥198.0", total.getText().toString());
        assertEquals("3", badge.getText().toString());
        // Unchecking select all clears the chosen mark in the database, not only on screen.
        a.findViewById(R.id.cb_cart1_settle).performClick(); // clears "select all"
        assertEquals(0, cart().getChooseCount());
        waitFor(() -> true);
        // Ticking row 1 again chooses only 1001, so the favourite and delete actions act on that
        // line alone.
        list.getChildAt(1).findViewById(R.id.check_box).performClick();
        a.findViewById(R.id.tv_subtitle).performClick();
        a.findViewById(R.id.tv_cart1_save_button).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite reaches the back end's favorites data with ID 1001.
        assertTrue(server.data().get("favorites").toString().contains("\"ID\":\"1001\""));
        a.findViewById(R.id.tv_cart1_delete_button_one).performClick();
        waitFor(() -> true);
        // Deleting the chosen line leaves only the 1004 line, and the badge drops to its one
        // piece.
        assertEquals(1, cart().getCount());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void productDetailAddsToCartAndAsksForAttributes() {
        ProductDetailsActivity a = start(ProductDetailsActivity.class, new Intent(context(), ProductDetailsActivity.class)
                .putExtra("productId", "1002").putExtra("type", "1"));
        View add = a.findViewById(R.id.btn_goodsdetail_add_shopcart);
        // The add button stays disabled until the product has loaded.
        waitFor(add::isEnabled);
        add.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // Product 1002 opened with type 1 is added at once as one piece.
        assertEquals(1, cart().getNumALL());
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_goodsdetail_goods_num_shopcart)).getText().toString());

        ProductDetailsActivity m = start(ProductDetailsActivity.class, new Intent(context(), ProductDetailsActivity.class)
                .putExtra("productId", "1001").putExtra("type", "0"));
        View madd = m.findViewById(R.id.btn_goodsdetail_add_shopcart);
        waitFor(madd::isEnabled);
        madd.performClick();
        // Product 1001 asks for attributes in a dialog. Pressing its add button without choosing
        // shows 请选择属性 and stores nothing, so the cart still has one line.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_goodsdetail_add_shopcart).performClick();
        assertEquals("请选择属性", ShadowToast.getTextOfLatestToast());
        assertEquals(1, cart().getCount());
    }

    @Test
    public void merchantPageAddsCheckedItemsThroughPopup() {
        BSJShopinfo info = new BSJShopinfo();
        info.DUODUO_ID = "268268"; info.SHOP_ID = "1"; info.SHOP_NAME = "多赢生活馆";
        BsjIndexActivity a = start(BsjIndexActivity.class, new Intent(context(), BsjIndexActivity.class).putExtra("alltypes", info));
        AbsListView grid = a.findViewById(R.id.bsj_index_grid);
        // The checkbox exists only after the products load; findViewById returns the first row's
        // box.
        waitFor(() -> grid.findViewById(R.id.bsj_checkBox) != null);
        ((CheckBox) grid.findViewById(R.id.bsj_checkBox)).setChecked(true);
        // The popup is taken from the application shadow, so no reflection on the activity is
        // needed here.
        shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_shop_addcart).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The ticked first product, 2001, is stored as the first cart line.
        assertEquals("2001", cart().query().get(0).pro_id);
    }
}
