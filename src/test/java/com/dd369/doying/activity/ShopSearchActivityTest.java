/*
 * Tests search from the home search box. The helper types a word and presses search, first on the
 * products tab and then, after a switch, on the merchants tab. A result click must open a product
 * or a shop. A second visit must list the words searched before and narrow them as the user types.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Search products and merchants from the home search box, with the history kept in SQLite. */
public class ShopSearchActivityTest extends AppTest {

    @Test
    public void searchesProductsAndShopsAndKeepsHistory() {
        IndexMainActivity home = start(IndexMainActivity.class);
        home.findViewById(R.id.search_edit).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        ShopSearchActivity a = start(ShopSearchActivity.class, intent);
        ListView results = a.findViewById(R.id.bsj_food_null_list);

        search(a, "衬衫");
        waitFor(() -> results.getCount() > 1);
        // One product row plus one more item, the footer.
        assertEquals(1 + 1, results.getCount());
        assertEquals("[纯棉衬衫, 多赢生活馆, ￥ 99.00, 市场价: ￥199.00]", texts(results.getAdapter().getView(0, null, results)).toString());
        results.performItemClick(null, 0, 0);
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1001", product.getStringExtra("productId"));

        // the merchants tab searches shops with the same word
        search(a, "酒店");
        // Only the footer remains and the no-data toast is shown, because the products tab has
        // nothing for this word.
        waitFor(() -> results.getCount() == 1 && "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        // Switching to the merchants tab searches shops again with the word already typed.
        a.findViewById(R.id.filter_table_layout_nospend).performClick();
        waitFor(() -> results.getCount() == 2);
        assertEquals("多赢大酒店", texts(results.getAdapter().getView(0, null, results)).get(0));
        results.performItemClick(null, 0, 0);
        assertEquals(BsjIndexActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // the next visit offers both words from the history, narrowed as one types
        ShopSearchActivity again = start(ShopSearchActivity.class, intent);
        // A fresh screen started from the same intent must offer the history from the earlier
        // searches.
        ListView history = again.findViewById(R.id.bsj_food_null_search_list);
        assertEquals(2, history.getCount());
        ((EditText) again.findViewById(R.id.bsj_food_cet_search)).setText("衬");
        // Typing a prefix narrows the history to the words that match it.
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("[衬衫]", texts(history.getAdapter().getView(0, null, history)).toString());
    }

    /**
     * The word is set before the click, because the search reads the box at click time.
     */
    private static void search(ShopSearchActivity a, String word) {
        ((EditText) a.findViewById(R.id.bsj_food_cet_search)).setText(word);
        a.findViewById(R.id.tv_search).performClick();
    }
}
