/*
 * Tests buying through the legacy product page ProductDriActivity and the old cart, each ending at
 * ShangchengOrderActivity. Buy-now runs product page, CheakAddress1Activity, AccountsActivity; the
 * cart runs CartFragActivity, CheakAddressActivity, AccountsListActivity; the service item goes
 * straight to Accounts1Activity with no address step. open() waits until the product has loaded,
 * next() takes and checks the next started screen, and throughAddress() ticks the single saved
 * address and moves on. Each buying test checks the order the server recorded last.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Buying through the legacy product page or the old cart, its address check and order confirmation. */
public class LegacyBuyTest extends AppTest {

    /**
     * The purchase button turning enabled is the sign that the product has loaded.
     */
    private static ProductDriActivity open(String id) {
        ProductDriActivity a = start(ProductDriActivity.class,
                new Intent(context(), ProductDriActivity.class).putExtra("productId", id));
        waitFor(() -> a.findViewById(R.id.purchase).isEnabled());
        return a;
    }

    /**
     * peek waits without consuming, so the get that follows takes that same intent; the class
     * check fails the test if some other screen started first.
     */
    private static Intent next(Activity a, Class<?> cls) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Ticks the one saved address on an address screen and opens the order screen it leads to. */
    private static <T extends Activity> T throughAddress(Activity address, Class<T> cls) {
        ListView list = address.findViewById(R.id.address_list);
        // Exactly one saved address is expected; the row must be laid out before getChildAt can
        // reach its checkbox.
        waitFor(() -> list.getChildCount() == 1);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.addr_prochoise)).setChecked(true);
        address.findViewById(R.id.order_next).performClick();
        return start(cls, next(address, cls));
    }

    @Test
    public void buyNowChecksAddressAndPlacesTheOrder() {
        login("test01", "123456");
        ProductDriActivity p = open("1002");
        assertEquals("智能电饭煲", ((TextView) p.findViewById(R.id.pro_name)).getText().toString());
        assertEquals("￥199.00+100e券", ((TextView) p.findViewById(R.id.pro_makprice)).getText().toString());
        // One press raises the quantity from 1 to 2, which the confirmation shows as "2"; the
        // e-coupon total becomes 2 × 100 = 200.00.
        p.findViewById(R.id.pro_item_add).performClick();
        p.findViewById(R.id.purchase).performClick();

        CheakAddress1Activity c = start(CheakAddress1Activity.class, next(p, CheakAddress1Activity.class));
        ListView list = c.findViewById(R.id.address_list);
        waitFor(() -> list.getChildCount() == 1);
        // Going on with no address ticked only toasts and opens nothing.
        c.findViewById(R.id.order_next).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        ((CheckBox) list.getChildAt(0).findViewById(R.id.addr_prochoise)).setChecked(true);
        c.findViewById(R.id.order_next).performClick();

        AccountsActivity o = start(AccountsActivity.class, next(c, AccountsActivity.class));
        // The two shipping options load asynchronously; express at ￥10 is the default and is added
        // to the price.
        waitFor(() -> texts(o.findViewById(R.id.youfei_c)).size() == 2);
        assertTrue(texts(o.getWindow().getDecorView()).containsAll(List.of("智能电饭煲", "2", "e券购买", "快递(￥10)")));
        o.findViewById(R.id.js_go).performClick();
        // The started order screen receives the new order's id as "1".
        assertEquals("1", next(o, ShangchengOrderActivity.class).getStringExtra("id"));
        // Takes the last entry of the orders array, the same record last("orders") returns.
        JsonObject order = server.data().getAsJsonArray("orders").asList().get(server.data().getAsJsonArray("orders").size() - 1)
                .getAsJsonObject();
        assertEquals("test01", order.get("CUSTOMER_ID").getAsString());
        assertEquals("408.00", order.get("ORDER_PRICE").getAsString()); // 2 x 199 + 10 postage
        assertEquals("200.00", order.get("PROD_E").getAsString());
    }

    @Test
    public void chosenShippingIsTheOneOrdered() {
        login("test01", "123456");
        ProductDriActivity p = open("1002");
        p.findViewById(R.id.purchase).performClick();
        AccountsActivity o = throughAddress(start(CheakAddress1Activity.class, next(p, CheakAddress1Activity.class)),
                AccountsActivity.class);
        waitFor(() -> texts(o.findViewById(R.id.youfei_c)).size() == 2);
        // Choosing pick-up at ￥0 drops the postage: one item at 199.00 and nothing added.
        clickText(o.findViewById(R.id.youfei_c), "自提(￥0)");
        o.findViewById(R.id.js_go).performClick();
        next(o, ShangchengOrderActivity.class);
        assertEquals("自提 199.00", last("orders").get("SEND_TYPE").getAsString() + " " + last("orders").get("ORDER_PRICE").getAsString());
    }

    @Test
    public void cartChecksOutTheTickedGoodsOnly() {
        openMe("test01", "123456");
        // Waiting for addtocart to be enabled again lets each add request finish before the next
        // product opens.
        for (String id : new String[] {"1002", "1007"}) {
            ProductDriActivity p = open(id);
            p.findViewById(R.id.addtocart).performClick();
            waitFor(() -> p.findViewById(R.id.addtocart).isEnabled());
        }
        CartFragActivity cart = start(CartFragActivity.class, clickOnMe(R.id.my_cart));
        shadowOf(cart).clearNextStartedActivities(); // the main screen's permission request
        ListView rows = cart.findViewById(R.id.cart_listview);
        // Both the item count and laid-out rows are needed, because getChildAt only returns rows
        // already drawn.
        waitFor(() -> rows.getCount() == 2 && rows.getChildCount() > 0);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.cart_prochoise)).setChecked(true);
        clickText(cart.getWindow().getDecorView(), "结算");

        AccountsListActivity o = throughAddress(start(CheakAddressActivity.class, next(cart, CheakAddressActivity.class)),
                AccountsListActivity.class);
        ListView lines = o.findViewById(R.id.ordermore_item);
        waitFor(() -> lines.getChildCount() == 1);
        assertEquals("智能电饭煲", ((TextView) lines.getChildAt(0).findViewById(R.id.pro_namemore)).getText().toString());
        o.findViewById(R.id.js_go).performClick();
        next(o, ShangchengOrderActivity.class);
        JsonArray ordered = last("orders").getAsJsonArray("lines");
        assertEquals(1, ordered.size());
        assertEquals("1002", ordered.get(0).getAsJsonObject().get("PRODUCT_ID").getAsString());
    }

    @Test
    public void cartOrdersTheShippingPickedForTheLine() {
        openMe("test01", "123456");
        ProductDriActivity p = open("1002");
        p.findViewById(R.id.addtocart).performClick();
        waitFor(() -> p.findViewById(R.id.addtocart).isEnabled());
        CartFragActivity cart = start(CartFragActivity.class, clickOnMe(R.id.my_cart));
        shadowOf(cart).clearNextStartedActivities();
        ListView rows = cart.findViewById(R.id.cart_listview);
        waitFor(() -> rows.getChildCount() == 1);
        ((CheckBox) rows.getChildAt(0).findViewById(R.id.cart_prochoise)).setChecked(true);
        clickText(cart.getWindow().getDecorView(), "结算");
        AccountsListActivity o = throughAddress(start(CheakAddressActivity.class, next(cart, CheakAddressActivity.class)),
                AccountsListActivity.class);
        ListView lines = o.findViewById(R.id.ordermore_item);
        waitFor(() -> lines.getChildCount() == 1);
        // The line price is shown with one decimal on both parts, unlike the product page's
        // "￥199.00+100e券".
        assertTrue(texts(lines).contains("￥199.0+100.0e券"));
        // Here the shipping is chosen inside the line, and pick-up again leaves the price at
        // 199.00.
        clickText(lines.getChildAt(0), "自提");
        o.findViewById(R.id.js_go).performClick();
        next(o, ShangchengOrderActivity.class);
        assertEquals("自提 199.00", last("orders").get("SEND_TYPE").getAsString() + " " + last("orders").get("ORDER_PRICE").getAsString());
    }

    @Test
    public void serviceItemGoesToCartAndIsOrderedWithoutAddress() {
        login("test01", "123456");
        // Product 1005 is a service item: add-to-cart confirms with a toast, purchase opens
        // Accounts1Activity with no address step, and the order is stored with CTL "2" and no
        // postage.
        ProductDriActivity p = open("1005");
        p.findViewById(R.id.addtocart).performClick();
        waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        p.findViewById(R.id.tocart).performClick();
        CartFragActivity cart = start(CartFragActivity.class, next(p, CartFragActivity.class));
        waitFor(() -> texts(cart.getWindow().getDecorView()).toString().contains("酒店标准间"));

        p.findViewById(R.id.purchase).performClick();
        Accounts1Activity o = start(Accounts1Activity.class, next(p, Accounts1Activity.class));
        waitFor(() -> texts(o.getWindow().getDecorView()).contains("酒店标准间"));
        o.findViewById(R.id.js_go).performClick();
        next(o, ShangchengOrderActivity.class);
        JsonObject order = server.data().getAsJsonArray("orders").asList().get(server.data().getAsJsonArray("orders").size() - 1)
                .getAsJsonObject();
        assertEquals("2", order.get("CTL").getAsString());
        assertEquals("199.00", order.get("ORDER_PRICE").getAsString());
    }
}
