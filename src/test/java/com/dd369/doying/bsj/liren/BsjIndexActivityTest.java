/*
 * Exercises the merchant store page BsjIndexActivity and the group pages it leads to, against the
 * test back end. shop builds the launch intent from a BSJShopinfo whose DUODUO_ID and IND_ID
 * differ between tests. inCart reads the local cart database to check what the add-to-cart buttons
 * stored. The first test follows a group head into ShopListActivity, the second follows a branch
 * into the group's JiudianProActivity, and the third rebuilds that activity to check that its
 * product fragment comes back.
 */
package com.dd369.doying.bsj.liren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.manger.CartManger;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A merchant's store page, its group's shops and the group's own page. */
public class BsjIndexActivityTest extends AppTest {

    static Intent shop(String ddid, String ind) {
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = ddid;
        s.SHOP_ID = "1";
        s.SHOP_NAME = "多赢生活馆";
        s.IND_ID = ind;
        // Only the "alltypes" extra is set. The last test reuses this intent for
        // JiudianProActivity by calling setClass.
        return new Intent(context(), BsjIndexActivity.class).putExtra("alltypes", s);
    }

    private static int[] inCart(String pid) {
        MyApplication app = (MyApplication) context();
        // queryOne looks up the product with empty attributes and type "0"; the tests only check
        // that element 0 of the result is above zero after adding.
        return new CartManger(app.getDBManagerInstance().getWritableDatabase()).queryOne(pid, "", "0");
    }

    @Test
    public void storePageShowsItsPartsAndAddsCheckedProductsToCart() {
        BsjIndexActivity a = start(BsjIndexActivity.class, shop("268268", "3"));
        GridView grid = a.findViewById(R.id.bsj_index_grid);
        // union merchants, categories, notice and products of the chosen category, each from its own answer
        waitFor(() -> texts(grid).contains("宫保鸡丁") && texts(a.getWindow().getDecorView()).containsAll(List.of(
                "多赢大酒店", "多赢美容院", "热菜", "主食", "欢迎光临多赢生活馆", "¥38.00", "时价海鲜")));
        GridView union = a.findViewById(R.id.shop_union_grid);
        // The first union merchant opens a web address rather than an activity of the app, and
        // that address ends in the merchant's id 268269.
        union.performItemClick(null, 0, 0);
        assertEquals("http://m.shop-portal.example/dybindex/268269", shadowOf(a).getNextStartedActivity().getDataString());

        // The product adapter and the popup are private fields of the activity, so they are read
        // with ReflectionHelpers.
        ListAdapter products = ReflectionHelpers.getField(a, "adapter");
        CheckBox check = products.getView(0, null, grid).findViewById(R.id.bsj_checkBox);
        // Ticking a product is what shows the popup; its add button then stores the ticked
        // product.
        check.setChecked(true);
        PopupWindow pop = ReflectionHelpers.getField(a, "pop");
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.pop_shop_addcart).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(inCart("2001")[0] > 0);

        // the "more" menu finds out that this shop heads a group
        a.findViewById(R.id.mypromore).performClick();
        TextView group = a.findViewById(R.id.shop_isgroup);
        // The label is filled only after the more menu's request answers, so the test waits. Shop
        // 268268 gets 集团旗下商家, while the branch 268269 in the next test gets 多赢集团旗下.
        waitFor(() -> "集团旗下商家".equals(group.getText().toString()));
        group.performClick();
        // The started intent is run as a real activity so that its list can be checked.
        ShopListActivity list = start(ShopListActivity.class, shadowOf(a).getNextStartedActivity());
        ListView shops = list.findViewById(R.id.product_list);
        waitFor(() -> shops.getAdapter().getCount() == 1);
        // texts gathers the row's texts in layout order: name, phone, address.
        assertEquals("[多赢大酒店, 13900000001, 广州市天河路8号]", texts(shops.getAdapter().getView(0, null, shops)).toString());
    }

    @Test
    public void branchLeadsToItsGroupPageWhoseProductsGoToCart() {
        BsjIndexActivity a = start(BsjIndexActivity.class, shop("268269", "4"));
        a.findViewById(R.id.mypromore).performClick();
        TextView group = a.findViewById(R.id.shop_isgroup);
        waitFor(() -> "多赢集团旗下".equals(group.getText().toString()));
        group.performClick();
        JiudianProActivity j = start(JiudianProActivity.class, shadowOf(a).getNextStartedActivity());
        // the grid is in a fragment that is only added once the categories have loaded
        waitFor(() -> j.findViewById(R.id.ying_gridview) != null && texts(j.findViewById(R.id.ying_gridview)).contains("宫保鸡丁")
                && texts(j.getWindow().getDecorView()).containsAll(List.of("多赢", "多赢大酒店", "热菜", "主食")));
        GridView grid = j.findViewById(R.id.ying_gridview);
        // 主食 adds its own product fragment; back on 热菜 the shared buttons act on 热菜's products
        GridView kinds = j.findViewById(R.id.ebq_title_gridview);
        // Choosing the second category adds a second fragment. Choosing the first again must bring
        // back the first fragment's grid, which the test holds as grid.
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        waitFor(() -> j.getSupportFragmentManager().getFragments().size() == 2);
        kinds.performItemClick(kinds.getChildAt(0), 0, 0);
        waitFor(grid::isShown);
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.bsj_checkBox)).setChecked(true);
        // The shared add-to-cart button must act on the visible 热菜 fragment, so product 2001 lands
        // in the cart.
        j.findViewById(R.id.addtocartcomm).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(inCart("2001")[0] > 0);

        // a ticked product's row reused for another product shows that one unticked
        View row = grid.getAdapter().getView(0, null, grid);
        ((CheckBox) row.findViewById(R.id.bsj_checkBox)).setChecked(true);
        // Passing the ticked row as convertView for position 1 checks that the adapter sets the
        // box from its own state instead of keeping the recycled one.
        assertFalse(((CheckBox) grid.getAdapter().getView(1, row, grid).findViewById(R.id.bsj_checkBox)).isChecked());

        // the hint loads the subcategories of 热菜, and one of them narrows the products
        j.findViewById(R.id.bsj_thrindtishi).performClick();
        GridView subs = j.findViewById(R.id.bsj_mainc);
        // Once the subcategories load, their grid is shown and bsj_showpro is hidden.
        waitFor(() -> texts(subs).contains("川菜") && !j.findViewById(R.id.bsj_showpro).isShown());
        clickText(subs, "川菜");
        // Filtering by 川菜 keeps 宫保鸡丁 and drops 时价海鲜 from the same grid.
        waitFor(() -> texts(grid).contains("宫保鸡丁") && !texts(grid).contains("时价海鲜"));
    }

    @Test
    public void groupPageBuiltAgainKeepsItsProducts() {
        ActivityController<JiudianProActivity> c = Robolectric.buildActivity(JiudianProActivity.class,
                shop("268268", "3").setClass(context(), JiudianProActivity.class)).setup();
        waitFor(() -> c.get().findViewById(R.id.ying_gridview) != null && texts(c.get().findViewById(R.id.ying_gridview)).contains("宫保鸡丁"));
        // a rotation builds the screen again; the system makes the product fragment anew
        c.recreate();
        // Index 0 is the fragment the fragment manager restored; its own view must show the
        // products again.
        View restored = c.get().getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> texts(restored.findViewById(R.id.ying_gridview)).contains("宫保鸡丁"));
    }
}
