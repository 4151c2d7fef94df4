/*
 * Checks the merchant list that the category screen opens: the category it starts on, changing
 * category, sort order and area through filter popups, and opening a shop. pick opens a filter tab
 * and clicks the popup row whose title matches, while names joins the shop names of every adapter
 * entry except the footer. Each state of the list can then be compared as one string, such as
 * "多赢大酒店;".
 */
package com.dd369.doying.bsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.ShopTypeClassifyActivity;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.ui.CategeroyPopupWindow;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Find merchants by category and area. */
public class MerchantListTest extends AppTest {

    /** Picks the row of the open filter popup that shows the given text. */
    private static void pick(BSJListNActivity a, int tab, String text) {
        // Tapping a tab fills the popup stored in the field cp, whose list is then read by
        // reflection.
        a.findViewById(tab).performClick();
        ListView l = ((CategeroyPopupWindow) ReflectionHelpers.getField(a, "cp")).list;
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            // getView builds a fresh row for each position, so rows that are not on screen are
            // still searched.
            TextView t = l.getAdapter().getView(i, null, l).findViewById(R.id.tv_titlename);
            if (t.getText().toString().equals(text)) {
                l.performItemClick(null, i, i);
                return;
            }
        }
        // The test fails at once if no row shows the wanted text, instead of clicking a wrong row.
        throw new AssertionError("no filter " + text);
    }

    private static String names(ListView l) {
        StringBuilder b = new StringBuilder();
        // The adapter's count includes the footer, which has no BSJShopinfo. With three shops and
        // one footer the count is 4, and the loop reads positions 0 to 2 only.
        for (int i = 0; i < l.getAdapter().getCount() - l.getFooterViewsCount(); i++) {
            b.append(((BSJShopinfo) l.getAdapter().getItem(i)).SHOP_NAME).append(';');
        }
        return b.toString();
    }

    @Test
    public void classifyListsMerchantsOfTheCategoryAndAreaAndOpensOne() {
        ShopTypeClassifyActivity c = start(ShopTypeClassifyActivity.class);
        c.findViewById(R.id.shop_type_two).performClick();
        Intent i = shadowOf(c).getNextStartedActivity();
        BSJListNActivity a = start(BSJListNActivity.class, i);
        ListView list = a.findViewById(R.id.bsj_food_null_list);
        // A count above 1 means at least one shop beside the footer has loaded.
        waitFor(() -> list.getAdapter().getCount() > 1); // a shop and the footer
        assertEquals("多赢生活馆;", names(list));
        assertEquals("餐饮美食", a.<TextView>findViewById(R.id.tv_category).getText().toString());
        pick(a, R.id.tv_category, "全部");
        waitFor(() -> names(list).equals("多赢生活馆;多赢大酒店;时尚周报;"));
        pick(a, R.id.sort, "好评优先");
        // The same three shops come back in a new order for each sort, so only the order of names
        // tells the sorts apart.
        waitFor(() -> names(list).equals("多赢大酒店;多赢生活馆;时尚周报;"));
        pick(a, R.id.sort, "人均最低");
        waitFor(() -> names(list).equals("时尚周报;多赢生活馆;多赢大酒店;"));

        pick(a, R.id.tv_category, "酒店旅游");
        waitFor(() -> names(list).equals("多赢大酒店;"));
        pick(a, R.id.tv_area, "越秀区");
        // A count of exactly 1 is the footer alone: the hotel category has no shop in that area.
        waitFor(() -> list.getAdapter().getCount() == 1); // only the footer
        pick(a, R.id.tv_area, "天河区");
        // Switching the area back gives one shop plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 2);

        // Position 0 is the only listed shop, whose DUODUO_ID is 268269.
        list.performItemClick(null, 0, 0);
        Intent shop = shadowOf(a).getNextStartedActivity();
        assertEquals(BsjIndexActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("268269", ((BSJShopinfo) shop.getSerializableExtra("alltypes")).DUODUO_ID);
    }
}
