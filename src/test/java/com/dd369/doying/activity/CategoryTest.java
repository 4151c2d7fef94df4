/*
 * Walks through category browsing. A test goes from the E-coin mall tab's category grid to a
 * category's products, its sort header and subcategory tabs. Others go through the category tree
 * into both goods lists and check the e点 list's two price sorts. The category and subcategory
 * product grids hold header and footer entries, so at() and items() find product positions by
 * skipping adapter entries whose item is null. Some tests change server.data()'s products before
 * or during a screen, to force an empty result or a price order.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.FLInfo;
import com.example.doying.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

/** Products of a category (from the E-coin mall's grid) and the category tree. */
public class CategoryTest extends AppTest {

    @Test
    public void categoryProductsSortAndOpenSubcategories() {
        IndexMainActivity home = start(IndexMainActivity.class);
        home.findViewById(R.id.tab_main_wrapper5).performClick();
        waitFor(() -> home.findViewById(R.id.gv_fl_list) != null
                && ((GridView) home.findViewById(R.id.gv_fl_list)).getCount() > 0);
        ((GridView) home.findViewById(R.id.gv_fl_list)).performItemClick(null, 0, 0);
        ShopFlActivity a = start(ShopFlActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("服装", ((TextView) a.findViewById(R.id.top_text_center)).getText().toString());

        GridView goods = a.findViewById(R.id.ecode_index_grid);
        waitFor(() -> items(goods) == 2);
        assertEquals("纯棉衬衫", first(goods));
        ((ViewGroup) a.findViewById(R.id.sov_hear)).getChildAt(0).performClick();
        waitFor(() -> "休闲T恤".equals(first(goods)));

        GridView kinds = a.findViewById(R.id.index_assortment_list);
        waitFor(() -> kinds.getCount() == 1);
        kinds.performItemClick(null, 0, 0);
        ShopFlEjActivity ej = start(ShopFlEjActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("男装", ((TextView) ej.findViewById(R.id.top_text_center)).getText().toString());
        waitFor(() -> texts(ej.findViewById(R.id.moretab_indicator)).size() == 2);
        assertEquals("[全部, 衬衫]", texts(ej.findViewById(R.id.moretab_indicator)).toString());
        GridView sub = ej.findViewById(R.id.ecode_index_grid);
        waitFor(() -> items(sub) == 2);
        // at(sub, 1) turns the second product into its grid position past the header entries; that
        // product is 1007.
        sub.performItemClick(null, at(sub, 1), 0);
        Intent product = shadowOf(ej).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("1007", product.getStringExtra("productId"));
    }

    /** A new sort that finds the subcategory emptied shows its empty note without the old products. */
    @Test
    public void resortOfEmptiedSubcategoryDropsOldProducts() {
        FLInfo men = new FLInfo();
        men.KIND_ID = "11";
        men.KIND_NAME = "男装";
        // Starting from an FLInfo extra skips the grid and opens 男装 (KIND_ID 11) directly.
        ShopFlEjActivity ej = start(ShopFlEjActivity.class, new Intent(context(), ShopFlEjActivity.class).putExtra("fl", men));
        // the grid is in the first tab's page, built when the subcategories arrive
        waitFor(() -> ej.findViewById(R.id.ecode_index_grid) != null);
        GridView sub = ej.findViewById(R.id.ecode_index_grid);
        waitFor(() -> items(sub) == 2);
        // Moving every product to kind 857 leaves 男装 with nothing, so the next sort's request
        // finds no products.
        for (JsonElement p : server.data().getAsJsonArray("products")) {
            p.getAsJsonObject().addProperty("KIND_ID", "857");
        }
        ((ViewGroup) ej.findViewById(R.id.sov_hide)).getChildAt(0).performClick();
        waitFor(() -> texts(ej.getWindow().getDecorView()).contains("抱歉,还没有商品"));
        // The note alone is not enough; the grid must also drop to 0 products, showing the old
        // ones were cleared.
        assertEquals(0, items(sub));
    }

    @Test
    public void categoryTreeLeadsToMallAndEPointGoods() {
        // the e点 mall's 分类 entry: e点 goods
        ECodeShopActivity mall = start(ECodeShopActivity.class);
        ((GridView) mall.findViewById(R.id.index_assortment_list)).performItemClick(null, 0, 0);
        // The mall's category entry starts the tree with an intent that leads to the e点 list; the
        // bare Intent below leads to the mall list.
        Intent scsp = shadowOf(mall).getNextStartedActivity();
        assertEquals("坚果礼盒", leaf(scsp, R.id.shop_type_seven, ProductEListActivity.class));

        // without the flag: mall goods
        assertEquals("智能电饭煲", leaf(new Intent(), R.id.shop_type_three, ProductListActivity.class));
    }

    /** The e点 goods' two price sorts differ: the e点 price puts the fewer e点 first, the money price the cheaper. */
    @Test
    public void ePointGoodsSortByEPointOrMoneyPrice() {
        // Adds 1099, a copy of 1003 priced 100.00 with PV 10: it comes first in the e点 sort, while
        // 坚果礼盒 comes first by money price.
        for (JsonElement p : server.data().getAsJsonArray("products")) {
            if ("1003".equals(p.getAsJsonObject().get("PRODUCT_ID").getAsString())) {
                JsonObject dear = p.getAsJsonObject().deepCopy();
                dear.addProperty("PRODUCT_ID", "1099");
                dear.addProperty("NAME", "果干礼盒");
                dear.addProperty("PRODUCT_PRICE", "100.00");
                dear.addProperty("PV", "10");
                server.data().getAsJsonArray("products").add(dear);
                break;
            }
        }
        ProductEListActivity a = start(ProductEListActivity.class,
                new Intent(context(), ProductEListActivity.class).putExtra("catgrayId", "86111"));
        GridView grid = a.findViewById(R.id.ebi_more_content);
        waitFor(() -> grid.getCount() == 2);
        a.findViewById(R.id.sort_alleb_linear).performClick();
        // The count is 2 before and after, so the sort button being enabled again is the sign that
        // the new order has loaded.
        waitFor(() -> grid.getCount() == 2 && a.findViewById(R.id.sort_monery_linear).isEnabled());
        assertEquals("果干礼盒", texts(grid.getAdapter().getView(0, null, grid)).get(0));
        a.findViewById(R.id.sort_monery_linear).performClick();
        waitFor(() -> grid.getCount() == 2 && a.findViewById(R.id.sort_monery_linear).isEnabled());
        assertEquals("坚果礼盒", texts(grid.getAdapter().getView(0, null, grid)).get(0));
    }

    /** Opens a group of the tree, then the third-level kind under its first second-level kind. */
    private static String leaf(Intent scspIntent, int group, Class<? extends Activity> list) {
        // group is the id of the tree group's button; list is the goods screen the third-level
        // click must start, and the class name is checked before starting it.
        ScspActivity_new scsp = start(ScspActivity_new.class, scspIntent);
        scsp.findViewById(group).performClick();
        EJFLActivity tree = start(EJFLActivity.class, shadowOf(scsp).getNextStartedActivity());
        ListView third = tree.findViewById(R.id.thirdCateList);
        waitFor(() -> third.getCount() == 1);
        third.performItemClick(null, 0, 0);
        Intent next = shadowOf(tree).getNextStartedActivity();
        assertEquals(list.getName(), next.getComponent().getClassName());
        Activity goods = start(list, next);
        GridView grid = goods.findViewById(R.id.ebi_more_content);
        waitFor(() -> grid.getCount() == 1);
        // getView builds a fresh row for position 0 instead of reading a laid-out child.
        return texts(grid.getAdapter().getView(0, null, grid)).get(0);
    }

    /** Grid position of the i-th product in a grid with a header and footer, or -1. */
    private static int at(GridView g, int i) {
        // Counts down i over entries whose item is not null. Example: entries [null, A, B, null]
        // with i = 1 pass A (i becomes 0) and return 2 for B; a null adapter or too few products
        // give -1.
        for (int p = 0; g.getAdapter() != null && p < g.getAdapter().getCount(); p++) {
            if (g.getAdapter().getItem(p) != null && i-- == 0) {
                return p;
            }
        }
        return -1;
    }

    private static int items(GridView g) {
        int n = 0;
        // Counts products by asking for successive indexes until at() returns -1.
        while (at(g, n) >= 0) {
            n++;
        }
        return n;
    }

    private static String first(GridView g) {
        return texts(g.getAdapter().getView(at(g, 0), null, g)).get(0);
    }
}
