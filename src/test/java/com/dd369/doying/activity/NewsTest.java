/*
 * Checks the news entries on the home page and in the e点 mall, and the merchant-join page. Each
 * test opens a list screen from an entry, waits for rows from the server, clicks a row and starts
 * the article screen from the recorded intent. The loaded helper waits for the page's web view to
 * get HTML through loadDataWithBaseURL and returns that HTML, so checks look at the content each
 * screen loads.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Mall news (home and e点 mall entries) and the merchant-join page. */
public class NewsTest extends AppTest {

    @Test
    public void homeNewsOpensTheArticle() {
        IndexMainActivity home = start(IndexMainActivity.class);
        home.findViewById(R.id.iv_sczx).performClick();
        ZixunActivity a = start(ZixunActivity.class, shadowOf(home).getNextStartedActivity());
        ListView list = a.findViewById(R.id.bsj_mybook_list);
        // More than one row means the server's articles have arrived; the first row's text is then
        // drawn straight from the adapter.
        waitFor(() -> list.getCount() > 1);
        assertEquals("[春季新品上市, 2024-03-01]", texts(list.getAdapter().getView(0, null, list)).toString());

        // Position 1 is the second article, whose page has the title checked below.
        list.performItemClick(null, 1, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(WebDataActivity.class.getName(), article.getComponent().getClassName());
        WebDataActivity page = start(WebDataActivity.class, article);
        assertEquals("会员日优惠", ((TextView) page.findViewById(R.id.title_name_set)).getText().toString());
        assertTrue(loaded(page).contains("每月8日会员享受双倍e券"));

        // an article that is gone shows the server's message
        start(WebDataActivity.class, new Intent().putExtra("tid", "999"));
        waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eShopEntriesOpenNewsListAndJoinPage() {
        ECodeShopActivity mall = start(ECodeShopActivity.class);
        GridView entries = mall.findViewById(R.id.index_assortment_list);
        // Grid position 3 opens the news list, and position 1, further down, opens the join page.
        entries.performItemClick(null, 3, 0);
        ZixunListActivity a = start(ZixunListActivity.class, shadowOf(mall).getNextStartedActivity());
        ListView list = a.findViewById(R.id.person_money_recordlist);
        waitFor(() -> list.getCount() >= 4);
        // The fourth article has id 504 and its page contains the join hotline.
        list.performItemClick(null, 3, 0);
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals("504", article.getStringExtra("tid"));
        assertTrue(loaded(start(ZiXunWebViewActivity.class, article)).contains("加盟热线"));

        entries.performItemClick(null, 1, 0);
        ZSWebViewActivity join = start(ZSWebViewActivity.class, shadowOf(mall).getNextStartedActivity());
        assertEquals("招商加盟", ((TextView) join.findViewById(R.id.title_name_set)).getText().toString());
        // The join page's HTML contains the register link.
        assertTrue(loaded(join).contains("http://www.shop.example/league/register.jsp"));
    }

    private static String loaded(android.app.Activity a) {
        ShadowWebView web = shadowOf((WebView) a.findViewById(R.id.webview_action));
        // Only content passed through loadDataWithBaseURL is returned; a page loaded by URL would
        // keep this wait from ending.
        waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
        return web.getLastLoadDataWithBaseURL().data;
    }
}
