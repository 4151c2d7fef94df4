/*
 * Tests the promotion pages with Robolectric. The main screen's find tab and the banner web screen
 * each load a page into a WebView. follow then hands a URL to that WebView's client and reports
 * which screen it started. Both tests use the start, waitFor and texts helpers inherited from
 * AppTest.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.AWebViewActivity;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.ProductDriActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** Promotion pages in a WebView; their product links open the product page. */
public class PromotionTest extends AppTest {

    /**
     * Each getNextStartedActivity call pops one queued intent, so draining the queue first makes
     * the returned intent come from this URL alone. The result is null if the client claims the
     * URL but starts nothing, and the assertTrue requires the client to claim every URL passed in.
     */
    private static Intent follow(Activity a, WebView w, String url) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drop what the screen started before (the main screen's permission request)
        }
        // Robolectric's shadow exposes the client the screen installed, so the test can call it
        // directly without loading any page.
        WebViewClient client = shadowOf(w).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(w, url));
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void findTabShowsPageAndOpensLinkedProduct() {
        IndexMainActivity a = start(IndexMainActivity.class);
        a.findViewById(R.id.tab_main_wrapper1).performClick();
        waitFor(() -> a.findViewById(R.id.webview_action) != null);
        WebView w = a.findViewById(R.id.webview_action);
        ShadowWebView sw = shadowOf(w);
        // The tab is expected to load its fixed start page, and the later tel: check compares
        // against this same URL.
        assertEquals("http://eqxiu.com/s/0zkX7dE3", sw.getLastLoadedUrl());
        assertTrue(texts(a.findViewById(R.id.action_bar_text)).contains("发现"));

        // The numeric tail of the productBrief path, 1002, must come through as the productId
        // extra of ProductDetailsActivity.
        Intent next = follow(a, w, "http://m.shop.example/productBrief/1002");
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("productId"));
        // A tel: link must also be claimed by the client, and the next check shows that the
        // WebView stayed on its start page.
        follow(a, w, "tel:13900000000");
        assertEquals("http://eqxiu.com/s/0zkX7dE3", sw.getLastLoadedUrl());
    }

    @Test
    public void bannerPageOpensLegacyProductPage() {
        AWebViewActivity a = start(AWebViewActivity.class, new Intent(context(), AWebViewActivity.class)
                .putExtra("urlData", "/ads/spring.html").putExtra("name", "春季促销"));
        WebView w = a.findViewById(R.id.webview_action);
        // The relative urlData path is expected to be prefixed with the mall host before loading,
        // so /ads/spring.html becomes the full address checked here.
        assertEquals("http://www.mall.example/ads/spring.html", shadowOf(w).getLastLoadedUrl());
        assertEquals("春季促销", ((TextView) a.findViewById(R.id.title_name_set)).getText().toString());
        Intent next = follow(a, w, "http://m.mall.example/productBrief/1004");
        // Links on this page lead to ProductDriActivity instead of the ProductDetailsActivity that
        // the find tab opens.
        assertEquals(ProductDriActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1004", next.getStringExtra("productId"));
    }
}
