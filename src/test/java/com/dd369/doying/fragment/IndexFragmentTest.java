/*
 * Walks the home tab of IndexMainActivity once its back-end answers have arrived, and checks where
 * each part leads. The list mixes section rows with guess-you-like product rows, so positions are
 * counted from that layout. assertProduct takes the next started intent and checks that it is a
 * ProductDetailsActivity for the expected product.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.ShopCityActivity;
import com.dd369.doying.activity.WebActivity;
import com.dd369.doying.activity.WebViewActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;

import org.junit.Test;

/** The home tab, filled from the back end, and where its parts lead. */
public class IndexFragmentTest extends AppTest {

    @Test
    public void homeShowsSectionsAndOpensTheirPages() {
        IndexMainActivity a = start(IndexMainActivity.class);
        ListView list = a.findViewById(R.id.index_list);
        // The hot list and the deal pictures are inflated only after their data arrives, so the
        // test waits for the views themselves.
        waitFor(() -> list.getAdapter().getCount() > 2 && a.findViewById(R.id.index_hot_shopping_list) != null
                && a.findViewById(R.id.index_hot_one) != null);

        // guess-you-like rows: the mall's goods with the price form of each product type
        ListAdapter rows = list.getAdapter();
        // Five guess-you-like rows plus two more rows; row 1 is the first product.
        assertEquals(5 + 2, rows.getCount());
        assertEquals("[多赢生活馆, 广州市人民路1号, 纯棉衬衫, ¥99.00]", texts(rows.getView(1, null, list)).toString());
        // Element 3 of the second product row is its price: cash plus e券.
        assertEquals("￥199.00+100e券", texts(rows.getView(2, null, list)).get(3));
        // Row 3 holds product 1003.
        list.performItemClick(null, 3, 0);
        assertProduct(a, "1003");

        // notices: the first one opens in WebViewActivity
        assertEquals("五一物流放假通知", ((TextView) a.findViewById(R.id.index_flip_txt)).getText().toString());
        a.findViewById(R.id.intelli_click_bound).performClick();
        Intent notice = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        // Starting the intent lets the test check which URL WebViewActivity loads into its
        // WebView.
        WebViewActivity web = start(WebViewActivity.class, notice);
        assertEquals("http://www.mall.example/notice/1.html",
                shadowOf((WebView) web.findViewById(R.id.webview_action)).getLastLoadedUrl());

        // hot items and the three deal pictures open their products
        GridView hot = a.findViewById(R.id.index_hot_shopping_list);
        assertEquals(2, hot.getAdapter().getCount());
        // Position 1 of the two hot items is product 1003.
        hot.performItemClick(null, 1, 0);
        assertProduct(a, "1003");
        a.findViewById(R.id.index_hot_one).performClick();
        assertProduct(a, "1003");

        // 招商加盟 opens its page under its title
        a.findViewById(R.id.iv_jiameng).performClick();
        // The join page gets both its title and its URL through the intent.
        WebActivity join = start(WebActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("招商加盟", ((TextView) join.findViewById(R.id.title_name_set)).getText().toString());
        assertEquals("http://m.mall.example/ebi/league_wap.html",
                shadowOf((WebView) join.findViewById(R.id.webview_action)).getLastLoadedUrl());

        // the category pager's e币 opens the E-coin mall
        GridView cats = a.findViewById(R.id.index_assortment_list);
        assertTrue(texts(cats).contains("e币"));
        // Position 3 of the category grid is e币, and it starts ShopCityActivity.
        cats.performItemClick(null, 3, 0);
        assertEquals(ShopCityActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertProduct(IndexMainActivity a, String id) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(id, i.getStringExtra("productId"));
    }
}
