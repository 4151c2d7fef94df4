/*
 * Follows the e点 mall from the home screen's category grid into ShopEdianActivity and down its
 * first and second category levels, and separately checks ECodeShopActivity. Each step clicks,
 * takes the started intent, and runs it as the next activity. first finds the first position
 * holding a product in a grid whose header positions give null items. assertProduct takes the next
 * started intent and checks that it opens ProductDetailsActivity for a given id.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.ECodeShopActivity;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.ShopEdFlActivity;
import com.dd369.doying.activity.ShopEdFlEjActivity;
import com.dd369.doying.activity.ShopEdianActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;

import org.junit.Test;

/** The e点 mall (home's e积分 entry) with its categories, and the e点 shop page. */
public class EdianFragmentTest extends AppTest {

    @Test
    public void ePointMallListsGoodsBannerAndCategories() {
        IndexMainActivity home = start(IndexMainActivity.class);
        ((GridView) home.findViewById(R.id.index_assortment_list)).performItemClick(null, 4, 0);
        // Position 4 of the home category grid starts this mall.
        ShopEdianActivity a = start(ShopEdianActivity.class, shadowOf(home).getNextStartedActivity());
        waitFor(() -> a.findViewById(R.id.buy_like_gridview) != null
                && ((GridView) a.findViewById(R.id.buy_like_gridview)).getCount() == 1);
        GridView like = a.findViewById(R.id.buy_like_gridview);
        // Goods with both prices show cash and e点 together on one line.
        assertEquals("[坚果礼盒, ￥ 30.00+50.0e点]", texts(like.getAdapter().getView(0, null, like)).toString());
        like.performItemClick(null, 0, 0);
        assertProduct(a, "1003");

        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner_ban)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null);
        ((View) pager.getAdapter().instantiateItem(new FrameLayout(context()), 0)).performClick();
        // The first banner leads to the same product, 1003.
        assertProduct(a, "1003");

        // 食品饮料 → its e点 goods → 休闲零食 with its third level as tabs
        GridView kinds = a.findViewById(R.id.gv_fl_list);
        waitFor(() -> kinds.getCount() == 4);
        // Position 3 of the four categories is 食品饮料.
        kinds.performItemClick(null, 3, 0);
        ShopEdFlActivity fl = start(ShopEdFlActivity.class, shadowOf(a).getNextStartedActivity());
        GridView sub = fl.findViewById(R.id.index_assortment_list);
        // The second-level page is ready once it has its one subcategory and a product in its own
        // grid.
        waitFor(() -> sub.getCount() == 1 && first(fl.findViewById(R.id.ecode_index_grid)) >= 0);
        sub.performItemClick(null, 0, 0);
        ShopEdFlEjActivity ej = start(ShopEdFlEjActivity.class, shadowOf(fl).getNextStartedActivity());
        assertEquals("休闲零食", ((TextView) ej.findViewById(R.id.top_text_center)).getText().toString());
        // The tab strip is built after its request answers, with 全部 ahead of the single
        // third-level category.
        waitFor(() -> texts(ej.findViewById(R.id.moretab_indicator)).size() == 2);
        assertEquals("[全部, 坚果炒货]", texts(ej.findViewById(R.id.moretab_indicator)).toString());
    }

    @Test
    public void eShopListsEPointGoods() {
        ECodeShopActivity a = start(ECodeShopActivity.class);
        GridView grid = a.findViewById(R.id.ecode_index_grid);
        waitFor(() -> first(grid) >= 0);
        assertEquals("[坚果礼盒, ￥ 30.00+50.0e点]", texts(grid.getAdapter().getView(first(grid), null, grid)).toString());
        // The click uses first(grid) because header positions hold no product.
        grid.performItemClick(null, first(grid), 0);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("1003", i.getStringExtra("productId"));
        assertEquals("4", i.getStringExtra("type"));
    }

    /** Grid position of the first product below the grid's header, or -1. */
    private static int first(GridView g) {
        // Checks each adapter position in order; header positions give a null item and are
        // skipped.
        for (int p = 0; p < g.getAdapter().getCount(); p++) {
            if (g.getAdapter().getItem(p) != null) {
                return p;
            }
        }
        // Returns -1 while the grid has no product, which the waits above test with >= 0.
        return -1;
    }

    private static void assertProduct(android.app.Activity a, String id) {
        // Pops the intent, so each call checks a separate start.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra("productId"));
    }
}
