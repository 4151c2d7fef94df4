/*
 * Covers placing and paying orders. The flows are settling the cart on the order screen, keeping a
 * chosen delivery type when its row is bound again, and paying an unpaid order from account coins,
 * then checking the receipt and order details. A UnionPay round trip that the user cancels is
 * covered too. The cart is filled by inserting a CartGInfo row straight into the app's database.
 * Outcomes are read from server.data()'s users and orders after each flow.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dd369.doying.AppTest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.pay.PaySuccessList;
import com.example.doying.R;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirm an order, pay it, see the receipt. */
public class CheckoutTest extends AppTest {

    private JsonObject user() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * Looks orders up by ORDER_ID; returns null when none matches.
     */
    private JsonObject order(String id) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("orders")) {
            if (id.equals(e.getAsJsonObject().get("ORDER_ID").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private ShangchengOrderActivity unpaidOrders() {
        // Granted before the screen starts, so the permission is already held while it is created.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ShangchengOrderActivity a = start(ShangchengOrderActivity.class,
                new Intent(context(), ShangchengOrderActivity.class).putExtra("id", "1"));
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("智能电饭煲"));
        return a;
    }

    /** Puts white L shirts in the cart and settles: the order screen, once its shipping is loaded. */
    static ShopOrderActivity settleShirts(String num) {
        CartGInfo c = new CartGInfo();
        c.pro_id = "1001"; c.pro_name = "纯棉衬衫"; c.shopid = "1"; c.price = 99; c.num = num;
        c.pro_types = "0"; c.attr = "尺码:L;颜色:白"; c.ctl = "1"; c.isChoosed = true;
        // The line goes straight into the local cart table, so the cart screen finds it without
        // any shopping steps.
        new CartManger(((MyApplication) context()).getDBManagerInstance().getWritableDatabase()).insert(c);
        CartShopActivity cs = start(CartShopActivity.class);
        cs.findViewById(R.id.tv_cart1_settle_button).performClick();
        ShopOrderActivity a = start(ShopOrderActivity.class, shadowOf(cs).getNextStartedActivity());
        // The returned screen is ready to settle: callers can click its settle button directly.
        waitFor(() -> a.findViewById(R.id.tv_cart1_settle_button).isEnabled());
        return a;
    }

    @Test
    public void cartCheckoutPlacesOrderWithAttributesAndShipping() {
        login("test01", "123456");
        ShopOrderActivity a = settleShirts("2");
        assertTrue(texts(a.getWindow().getDecorView()).containsAll(java.util.List.of("张三", "尺码:L;颜色:白", "快递 ￥10", "￥218.0")));
        a.findViewById(R.id.tv_cart1_settle_button).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals(ShangchengOrderActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JsonObject placed = last("orders");
        assertEquals("尺码:L;颜色:白", placed.getAsJsonArray("lines").get(0).getAsJsonObject().get("ATTR").getAsString());
        assertEquals("228.00", placed.get("ORDER_PRICE").getAsString());
        // The settled line leaves the local cart: the table is empty afterwards.
        assertEquals(0, new CartManger(((MyApplication) context()).getDBManagerInstance().getWritableDatabase()).getCount());
    }

    @Test
    public void chosenShippingIsKeptWhenTheRowIsBoundAgain() {
        login("test01", "123456");
        ShopOrderActivity a = settleShirts("1");
        android.widget.ListView list = a.findViewById(R.id.lv_main);
        clickText(list, "自提");
        // the row is bound again, as when it scrolls back into view
        list.getAdapter().getView(0, list.getChildAt(0), list);
        a.findViewById(R.id.tv_cart1_settle_button).performClick();
        waitFor(() -> a.isFinishing());
        assertEquals("自提", last("orders").get("SEND_TYPE").getAsString());
    }

    @Test
    public void directPayFromCoinsPaysAndShowsReceipt() {
        login("test01", "123456");
        ShangchengOrderActivity a = unpaidOrders();
        assertTrue(texts(a.getWindow().getDecorView()).contains("￥199.00+100.0 e券"));
        a.findViewById(R.id.payingnow).performClick();
        // The latest dialog is the confirmation the pay button opens; OK pays from the coin
        // balances.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "支付成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("291.00", user().get("TOTAL_MONEY_A").getAsString());
        assertEquals("200.00", user().get("LPQ").getAsString());
        assertEquals("1", order("3001").get("STATE").getAsString());
        assertEquals("4", order("3001").get("PAY_WAY").getAsString()); // 全额币
        Activity r = start(PaySuccessList.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> texts(r.getWindow().getDecorView()).toString().contains("多赢A币:￥ 209.00"));
        ShangchengOrderActivity all = start(ShangchengOrderActivity.class,
                new Intent(context(), ShangchengOrderActivity.class).putExtra("id", "0"));
        waitFor(() -> texts(all.getWindow().getDecorView()).contains("智能电饭煲"));
        ((android.widget.ListView) all.findViewById(R.id.bsj_mybook_list)).getChildAt(0).performClick();
        Activity d = start(SCorderdriActivity.class, shadowOf(all).getNextStartedActivity());
        assertTrue(texts(d.getWindow().getDecorView()).toString().contains("实付:209.0A币+100.0e券"));
    }

    @Test
    public void unionPayAnswersUnpaid() {
        login("test01", "123456");
        // With both coin balances at zero, the pay button brings up a payment popup where UnionPay
        // is picked, instead of the confirmation dialog in the test above.
        user().addProperty("TOTAL_MONEY_A", "0.00");
        user().addProperty("TOTAL_MONEY_B", "0.00");
        ShangchengOrderActivity a = unpaidOrders();
        a.findViewById(R.id.payingnow).performClick();
        shadowOf((Application) context()).getLatestPopupWindow().getContentView().findViewById(R.id.pay_unionpay).performClick();
        // Waits until the startActivityForResult call to the payment plugin has been recorded.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(a).getNextStartedActivityForResult();
        Activity plugin = start(PayActivity.class, pay.intent);
        // The plugin's result is delivered as the reply to that request; afterwards the order
        // still has STATE 0.
        shadowOf(a).receiveResult(pay.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("用户取消了支付"));
        assertEquals("0", order("3001").get("STATE").getAsString());
    }
}
