/*
 * Tests a shop's product grid, reached from the favourite-shops list and from a product page. The
 * first test opens the shop from its favourite row, checks how prices are shown, un-favours the
 * shop and then opens a shop list from a product of a shop that is no merchant member. The second
 * changes the server's products after the product page loads, so only the shop list sees the
 * change.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

/** One shop's products, reached from my favourite shops and a plain shop's product page, and the shop as a favourite. */
public class ShopProductListActivityTest extends AppTest {

    @Test
    public void favouriteShopListsItsGoodsAndCanBeUnfavoured() {
        login("test01", "123456");
        MyCollectionActivity c = start(MyCollectionActivity.class,
                new Intent(context(), MyCollectionActivity.class).putExtra("id", "1"));
        ListView shops = c.findViewById(R.id.bsj_mybook_list);
        waitFor(() -> shops.getAdapter().getCount() == 2); // one shop and the footer
        View row = shops.getAdapter().getView(0, null, shops);
        assertTrue(texts(row).contains("多赢生活馆"));
        row.performClick();

        ShopProductListActivity a = start(ShopProductListActivity.class, shadowOf(c).getNextStartedActivity());
        GridView grid = a.findViewById(R.id.ebi_more_content);
        View fav = a.findViewById(R.id.iv_goodsdetail_farvor);
        // Both must hold together: four goods loaded, and the favourite icon marked because the
        // shop is already a favourite.
        waitFor(() -> grid.getAdapter().getCount() == 4 && fav.isSelected());
        assertEquals(List.of("纯棉衬衫", "￥ 99.00"), texts(grid.getAdapter().getView(0, null, grid)));
        // A product priced in cash and e点 shows both parts joined by a plus sign.
        assertEquals(List.of("坚果礼盒", "￥ 30.00+50e点"), texts(grid.getAdapter().getView(2, null, grid)));
        // The item at position 1 must open product 1002.
        grid.performItemClick(null, 1, 1);
        assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("productId"));

        fav.performClick();
        waitFor(() -> !fav.isSelected());
        // After un-favouring, no favourite entry may still refer to a shop.
        assertFalse(server.data().getAsJsonArray("favorites").toString().contains("shop"));

        ProductDetailsActivity p = start(ProductDetailsActivity.class, // a product of a shop that is no merchant member
                new Intent(context(), ProductDetailsActivity.class).putExtra("productId", "1004"));
        // proFlag marks the product page as loaded, and the shop icon is used only after that.
        waitFor(() -> p.proFlag);
        p.iv_goodsdetail_shop.performClick();
        assertEquals(ShopProductListActivity.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
    }

    /** Goods whose e-coupon price is null: a cash product is listed by its price, an e-coupon product is left out. */
    @Test
    public void goodsWithoutECouponPriceAreListedByTheirOwnPrice() {
        ProductDetailsActivity p = start(ProductDetailsActivity.class,
                new Intent(context(), ProductDetailsActivity.class).putExtra("productId", "1004"));
        waitFor(() -> p.proFlag);
        JsonArray products = server.data().getAsJsonArray("products");
        // The shirt is copied into shop 3 with a null A_PRICE, and product 1004 loses its A_PRICE
        // too, after the product page has already loaded.
        JsonObject shirt = products.get(0).getAsJsonObject().deepCopy();
        shirt.addProperty("SHOP_ID", "3");
        shirt.add("A_PRICE", JsonNull.INSTANCE);
        products.add(shirt);
        products.get(3).getAsJsonObject().add("A_PRICE", JsonNull.INSTANCE); // 1004, the shop's e-coupon cup
        p.iv_goodsdetail_shop.performClick();

        ShopProductListActivity a = start(ShopProductListActivity.class, shadowOf(p).getNextStartedActivity());
        GridView grid = a.findViewById(R.id.ebi_more_content);
        // Only the copied shirt may be listed: the cash product is kept by its own price, and the
        // e-coupon product with a null price is dropped.
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(List.of("纯棉衬衫", "￥ 99.00"), texts(grid.getAdapter().getView(0, null, grid)));
    }
}
