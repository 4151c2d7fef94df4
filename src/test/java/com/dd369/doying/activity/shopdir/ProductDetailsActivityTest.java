/*
 * Covers the product detail screen. It checks the displayed fields, the HTML description, and
 * picking attributes in the dialog to add to the cart, including stock limits. It also covers
 * favouriting and the My Collection list with its paging, the chat button's QQ and web fallbacks,
 * share content, and moving a cart item to favourites. `open` starts the screen for a product id
 * and waits for `proFlag`. `info` returns the goods-info fragment's view. `tag` clicks one tag in
 * one attribute row of the dialog.
 */
package com.dd369.doying.activity.shopdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.CartShopActivity;
import com.dd369.doying.activity.MyCollectionActivity;
import com.example.doying.R;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** View a product, favourite it, chat with its shop, share it. */
public class ProductDetailsActivityTest extends AppTest {

    /**
     * Each call starts a new activity for the given `productId` extra.
     */
    private ProductDetailsActivity open(String id) {
        Intent i = new Intent(context(), ProductDetailsActivity.class).putExtra("productId", id);
        ProductDetailsActivity a = start(ProductDetailsActivity.class, i);
        waitFor(() -> a.proFlag);
        return a;
    }

    /**
     * Returns the view of the first `GoodsInfoFragment` found, and fails the test if there is
     * none.
     */
    private static View info(ProductDetailsActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsInfoFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no goods info");
    }

    /**
     * `row` selects an attribute row in `ll_content`, and `pos` selects a tag within that row's
     * flow layout.
     */
    private static void tag(View dialog, int row, int pos) {
        ViewGroup rows = dialog.findViewById(R.id.ll_content);
        TagFlowLayout f = rows.getChildAt(row).findViewById(R.id.id_flowlayout_one);
        f.getChildAt(pos).performClick();
    }

    @Test
    public void showsProductAndAddsChosenAttributesToCart() {
        ProductDetailsActivity a = open("1001");
        View v = info(a);
        assertEquals("纯棉衬衫", ((TextView) v.findViewById(R.id.tv_goods_title)).getText().toString());
        assertEquals("￥99.00", ((TextView) v.findViewById(R.id.tv_new_price)).getText().toString());
        assertEquals("多赢生活馆", ((TextView) v.findViewById(R.id.tv_shop_name)).getText().toString());
        a.tv_detail_title.performClick();
        waitFor(() -> a.findViewById(R.id.wv_goods_detail) != null);
        // The description reaches the `WebView` through `loadDataWithBaseURL`, and the HTML is
        // passed as the assertion message so a mismatch shows it.
        String html = shadowOf((WebView) a.findViewById(R.id.wv_goods_detail)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("纯棉面料<img src='http://www.shop.example/images/product/1001d.jpg'/>"));
        v.findViewById(R.id.ll_current_goods).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView price = d.findViewById(R.id.tv_price);
        // Row 0 tag 0 and row 1 tag 1 form the 白, L combination. Its price of ￥109.0 differs from
        // the ￥99.00 list price and has one decimal.
        tag(d, 0, 0);
        tag(d, 1, 1);
        waitFor(() -> price.getText().toString().equals("￥109.0"));
        d.findViewById(R.id.btn_goodsdetail_add_shopcart).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cart badge now counts the one added item.
        assertEquals("1", ((TextView) a.findViewById(R.id.tv_goodsdetail_goods_num_shopcart)).getText().toString());
        for (int i = 0; i < 5; i++) {
            d.findViewById(R.id.imb_plus).performClick(); // 6 of 白,L, which has 5 in stock
        }
        d.findViewById(R.id.btn_goodsdetail_add_shopcart).performClick();
        waitFor(() -> "此商品暂时缺货".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void soldOutAttributesShowOutOfStock() {
        ProductDetailsActivity a = open("1001");
        info(a).findViewById(R.id.ll_current_goods).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Row 0 tag 1 with row 1 tag 0 is a sold-out combination, so 缺货 replaces the price.
        tag(d, 0, 1);
        tag(d, 1, 0);
        waitFor(() -> ((TextView) d.findViewById(R.id.tv_price)).getText().toString().equals("缺货"));
    }

    @Test
    public void plusAfterEmptyingTheQuantityGivesTwo() {
        ProductDetailsActivity a = open("1001");
        info(a).findViewById(R.id.ll_current_goods).performClick();
        View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView num = d.findViewById(R.id.et_num);
        num.setText("");
        d.findViewById(R.id.imb_plus).performClick();
        // The expected 2 pins that plus treats a blank quantity as 1.
        assertEquals("2", num.getText().toString());
    }

    @Test
    public void favouriteShowsInMyCollectionAndCanBeRemoved() {
        login("test01", "123456");
        ProductDetailsActivity a = open("1001");
        a.iv_goodsdetail_farvor.performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite icon's selected state reflects the favourite.
        assertTrue(a.iv_goodsdetail_farvor.isSelected());

        MyCollectionActivity c = start(MyCollectionActivity.class,
                new Intent(context(), MyCollectionActivity.class).putExtra("id", "0"));
        ListView list = c.findViewById(R.id.bsj_mybook_list);
        waitFor(() -> list.getAdapter().getCount() == 3); // the seeded 1002, then 1001, then the footer
        View row = list.getAdapter().getView(1, null, list);
        // The list shows the price as "￥ 99.00", with a space, unlike the detail screen. The row
        // texts are passed as the message.
        assertTrue(texts(row).toString(), texts(row).containsAll(List.of("纯棉衬衫", "多赢生活馆", "￥ 99.00")));
        row.performClick();
        // Clicking a row opens the detail screen for that row's product id.
        assertEquals("1001", shadowOf(c).getNextStartedActivity().getStringExtra("productId"));

        a.iv_goodsdetail_farvor.performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        // Splitting on "product" gives one more piece than there are occurrences. After removing
        // 1001, one product favourite is left, so the result is 2 - 1 = 1.
        assertEquals(1, server.data().getAsJsonArray("favorites").toString().split("product").length - 1);
    }

    /** A favourites list longer than a page loads the next page at its end, not the first one again. */
    @Test
    public void myCollectionLoadsItsNextPageAtTheEnd() {
        login("test01", "123456");
        com.google.gson.JsonArray favs = server.data().getAsJsonArray("favorites");
        for (int i = 0; i < 30; i++) {
            // `deepCopy` adds 30 separate elements, which with the original makes 31.
            favs.add(favs.get(0).deepCopy()); // 31 product favourites
        }
        MyCollectionActivity c = start(MyCollectionActivity.class,
                new Intent(context(), MyCollectionActivity.class).putExtra("id", "0"));
        ListView list = c.findViewById(R.id.bsj_mybook_list);
        waitFor(() -> list.getAdapter().getCount() > 1);
        loadNextPage(c, list);
        // 31 favourites plus the footer gives 32.
        assertEquals(32, list.getAdapter().getCount()); // the 31 and the footer
    }

    @Test
    public void chatOpensTheShopsQqOrElseWebChat() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Registers a package named `com.tencent.mobileqq` so the app finds QQ installed.
        shadowOf(context().getPackageManager()).installPackage(qq);
        ProductDetailsActivity a = open("1001");
        a.iv_goodsdetail_customer_service.performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The `uin` parameter is the shop's QQ number.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345678", shadowOf(a).getNextStartedActivity().getDataString());

        // With QQ still installed, removing the shop's `QQ` field is what switches the chat to the
        // web page.
        server.data().getAsJsonArray("shops").get(0).getAsJsonObject().remove("QQ");
        a.iv_goodsdetail_customer_service.performClick();
        // `peekNextStartedActivity` leaves the intent in place, and the `getNextStartedActivity`
        // call after it consumes it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().endsWith("/chat/livezilla.php"));
    }

    @Test
    public void shareCarriesProductLinkAndReferrerCode() throws Exception {
        login("test01", "123456");
        ProductDetailsActivity a = open("1002");
        // Reflection reads the private `shareMedia` map inside the share service, keyed by
        // share-content class.
        Field f = UMSocialService.class.getDeclaredField("shareMedia");
        f.setAccessible(true);
        Map<?, ?> media = (Map<?, ?>) f.get(a.mController);
        assertEquals(8, media.size());
        Field text = BaseShareContent.class.getDeclaredField("shareContent");
        text.setAccessible(true);
        // The SMS text joins the title, the shop in brackets, the product link and the referrer
        // code. 100001 appears both at the end of the link and as the code, for the `test01`
        // login.
        assertEquals("智能电饭煲【多赢生活馆】|http://m.shop.example/productBrief/1002/.tjm100001|注册邀请码(介绍人多赢码)：100001",
                text.get(media.get(SmsShareContent.class)));
    }

    @Test
    public void cartMovesChosenItemsToFavourites() {
        login("test01", "123456");
        ProductDetailsActivity a = open("1003");
        a.btn_goodsdetail_add_shopcart.performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        CartShopActivity cart = start(CartShopActivity.class);
        cart.findViewById(R.id.tv_cart1_save_button).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The favourites array must now hold an entry with ID 1003.
        assertTrue(server.data().getAsJsonArray("favorites").toString().contains("\"ID\":\"1003\""));
    }
}
