/*
 * Checks the E-coin mall fragment in two hosts: the tab_main_wrapper5 tab of IndexMainActivity and
 * ShopCityActivity. The tests run against the test back end; one test edits its ads before the
 * screen starts. name reads the first text of a freshly built grid row, and banner builds a banner
 * page straight from the pager's adapter and clicks it without scrolling the pager.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.AWebViewActivity;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.ScspActivity_new;
import com.dd369.doying.activity.ShopCityActivity;
import com.dd369.doying.activity.ShopSearchActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;
import com.google.gson.JsonElement;

import org.junit.Test;

/** The E-coin mall as a tab of the main screen (with its title entry 分类) and inside ShopCityActivity. */
public class BuyFragmentTest extends AppTest {

    @Test
    public void eCoinMallTabShowsSortsAndOpensBanners() {
        IndexMainActivity a = start(IndexMainActivity.class);
        a.findViewById(R.id.tab_main_wrapper5).performClick();
        // The fragment's views exist only after the tab is chosen, so the grids are looked up
        // after this wait.
        waitFor(() -> a.findViewById(R.id.buy_like_gridview) != null);
        GridView like = a.findViewById(R.id.buy_like_gridview);
        GridView kinds = a.findViewById(R.id.gv_fl_list);
        // Four liked products and a category adapter show that both answers have arrived.
        waitFor(() -> like.getCount() == 4 && kinds.getAdapter() != null);
        assertEquals("E币商城", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("服装", texts(kinds.getAdapter().getView(0, null, kinds)).get(0));

        // price sort: first ascending, then descending
        ViewGroup sort = a.findViewById(R.id.sov_hear);
        // The first child of the sort header is the price sort; a second click reverses the order.
        sort.getChildAt(0).performClick();
        waitFor(() -> "不锈钢保温杯".equals(name(like, 0)));
        sort.getChildAt(0).performClick();
        waitFor(() -> "智能电饭煲".equals(name(like, 0)));
        // In descending order, position 0 is product 1002, and the detail intent carries that id.
        like.performItemClick(null, 0, 0);
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1002", product.getStringExtra("productId"));

        // banners: a product id opens the product, PID 0 opens the ad's page
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner_ban)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Banner 0 leads to product 1002. Banner 2 passes its path and title as urlData and name.
        banner(pager, 0);
        assertEquals("1002", shadowOf(a).getNextStartedActivity().getStringExtra("productId"));
        banner(pager, 2);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(AWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("/sale/spring.html", web.getStringExtra("urlData"));
        assertEquals("春季专题", web.getStringExtra("name"));

        // title entry 分类: the category tree of cash goods (no e点 flag)
        clickText(a.findViewById(R.id.main_content), "分类");
        Intent tree = shadowOf(a).getNextStartedActivity();
        assertEquals(ScspActivity_new.class.getName(), tree.getComponent().getClassName());
        // assertNull fails for any flag value passed, even an empty one.
        assertNull(tree.getStringExtra("flag"));
    }

    @Test
    public void bannerWithoutProductIdDoesNothing() {
        // Removing PID from the 换季上新 ad before the screen starts gives the pager an ad at position
        // 1 with no product id.
        for (JsonElement ad : server.data().getAsJsonArray("ads")) {
            if ("换季上新".equals(ad.getAsJsonObject().get("INTRO").getAsString())) {
                ad.getAsJsonObject().remove("PID");
            }
        }
        IndexMainActivity a = start(IndexMainActivity.class);
        a.findViewById(R.id.tab_main_wrapper5).performClick();
        waitFor(() -> a.findViewById(R.id.banner_ban) != null);
        ViewPager pager = (ViewPager) ((ViewGroup) a.findViewById(R.id.banner_ban)).getChildAt(0);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        // Each call pops one intent, so the loop empties the queue and the final assertNull sees
        // only what the banner started.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop what the main screen started before
        }
        banner(pager, 1);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shopCityHostsTheMallWithSearch() {
        ShopCityActivity a = start(ShopCityActivity.class);
        // The grid lives in the hosted fragment, so it stays null until the fragment is attached.
        waitFor(() -> a.findViewById(R.id.buy_like_gridview) != null
                && ((GridView) a.findViewById(R.id.buy_like_gridview)).getCount() == 4);
        // Here the title reads e币 rather than E币商城.
        assertEquals("e币", ((TextView) a.findViewById(R.id.top_text_center)).getText().toString());
        a.findViewById(R.id.imgb_top_search).performClick();
        assertEquals(ShopSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static String name(GridView g, int i) {
        // A null convertView forces a new row, and element 0 of its texts is the product name.
        return texts(g.getAdapter().getView(i, null, g)).get(0);
    }

    /**
     * The cast relies on the banner adapter returning the page view itself from instantiateItem. A
     * new FrameLayout serves as the container, so the real pager is left untouched.
     */
    private static void banner(ViewPager pager, int i) {
        ((android.view.View) pager.getAdapter().instantiateItem(new FrameLayout(context()), i)).performClick();
    }
}
