/*
 * Tests the mall's product search. A keyword typed into the box and the search button fill the
 * result list from the fake server. A row click must open the product. A keyword with no match
 * must show the no-result view, re-enable the button and clear rows left from an earlier search.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;

import org.junit.Test;

/** Quick product search from the mall's search bar. */
public class SearchActivityTest extends AppTest {

    @Test
    public void keywordListsMatchesAndOpensTheProduct() {
        SearchActivity a = start(SearchActivity.class);
        ListView list = a.findViewById(R.id.search_list);
        ((EditText) a.findViewById(R.id.sousuo)).setText("衬衫");
        a.findViewById(R.id.searchq).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Only one product matches this keyword.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).toString(), texts(row).contains("纯棉衬衫"));
        assertTrue(texts(row).contains("￥ 99.00"));

        // The row click passes the product id as the productId extra.
        list.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("productId"));
    }

    @Test
    public void noMatchShowsTheNoResultText() {
        SearchActivity a = start(SearchActivity.class);
        ((EditText) a.findViewById(R.id.sousuo)).setText("飞机");
        a.findViewById(R.id.searchq).performClick();
        waitFor(() -> a.findViewById(R.id.search_ct).getVisibility() == View.VISIBLE);
        // The button must be usable again after a search that found nothing.
        assertTrue(a.findViewById(R.id.searchq).isEnabled());
    }

    @Test
    public void noMatchAfterAMatchClearsTheOldRows() {
        SearchActivity a = start(SearchActivity.class);
        ListView list = a.findViewById(R.id.search_list);
        ((EditText) a.findViewById(R.id.sousuo)).setText("衬衫");
        a.findViewById(R.id.searchq).performClick();
        waitFor(() -> list.getAdapter().getCount() > 0);
        ((EditText) a.findViewById(R.id.sousuo)).setText("飞机");
        a.findViewById(R.id.searchq).performClick();
        waitFor(() -> a.findViewById(R.id.search_ct).getVisibility() == View.VISIBLE);
        // Rows from the earlier match must not remain under the no-result view.
        assertEquals(0, list.getAdapter().getCount());
    }
}
