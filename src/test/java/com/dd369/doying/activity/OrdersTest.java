/*
 * Checks the mall order list's tabs, an order's detail and parcel tracking, the all-orders list
 * and the unpaid list, all for test01. mallOrders logs in and opens the list on tab "0", waiting
 * for its first order to show, so each test starts from loaded rows. Some tests change order 3001
 * in the server's data before opening a screen, so the screen reads those values. Cancels are
 * checked both by the toast and by the order id no longer appearing in the server's orders.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Track mall orders, an order's detail and parcel, and all orders. */
public class OrdersTest extends AppTest {

    static String shown(Activity a) {
        // Joins every text on the screen into one string, so checks can look for a run of texts in
        // order.
        return texts(a.getWindow().getDecorView()).toString();
    }

    private ShangchengOrderActivity mallOrders() {
        login("test01", "123456");
        ShangchengOrderActivity a = start(ShangchengOrderActivity.class,
                new Intent(context(), ShangchengOrderActivity.class).putExtra("id", "0"));
        waitFor(() -> shown(a).contains("纯棉衬衫"));
        return a;
    }

    @Test
    public void unpaidTabCancelsAnOrder() {
        ShangchengOrderActivity a = mallOrders();
        assertTrue(shown(a).contains("￥208.00"));
        // The unpaid tab shows only 智能电饭煲; its rows replace the shirt order.
        a.findViewById(R.id.filter_table_layout_nospend).performClick();
        waitFor(() -> shown(a).contains("智能电饭煲") && !shown(a).contains("纯棉衬衫"));
        a.findViewById(R.id.order_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        // Cancelling the only unpaid order leaves the tab empty, which the screen reports with
        // this toast.
        waitFor(() -> "查询内容为空!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.data().get("orders").toString().contains("\"3001\""));
    }

    @Test
    public void receivedAndCompletedTabsLoadFinishedOrders() {
        ShangchengOrderActivity a = mallOrders();
        for (int tab : new int[] {R.id.filter_table_layout_accept, R.id.filter_table_layout_ydxf}) {
            a.findViewById(tab).performClick();
            // Each tab reloads the list; the loading view must be hidden before its rows are
            // checked.
            waitFor(() -> !a.findViewById(R.id.bsj_mybook_loading).isShown());
            assertTrue(shown(a).contains("纯棉衬衫"));
        }
    }

    @Test
    public void orderDetailShowsParcelTracking() {
        ShangchengOrderActivity a = mallOrders();
        ((ListView) a.findViewById(R.id.bsj_mybook_list)).getChildAt(0).performClick();
        Activity d = start(SCorderdriActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(shown(d).contains("配送单号:SF1000001"));
        d.findViewById(R.id.rl_wl).performClick();
        Activity l = start(LogisticsActivity.class, shadowOf(d).getNextStartedActivity());
        waitFor(() -> shown(l).contains("已签收"));
        assertTrue(shown(l).contains("顺丰速运:SF1000001"));
    }

    @Test
    public void allOrdersListOpensDetailAndCancels() {
        login("test01", "123456");
        // The first stored order is 3001; giving it PAY_WAY "2" and a reckon time makes the detail
        // show them.
        com.google.gson.JsonObject unpaid = server.data().getAsJsonArray("orders").get(0).getAsJsonObject(); // 3001
        unpaid.addProperty("PAY_WAY", "2");
        unpaid.addProperty("RECKON_TIME", "2024-03-05 10:00:00");
        DYAllOrderActivity a = start(DYAllOrderActivity.class);
        waitFor(() -> shown(a).contains("交易完成"));
        assertTrue(shown(a).contains("￥208.0"));
        ListView list = a.findViewById(R.id.order_list);
        // Clicking a row opens a menu dialog; item 0 opens the order's detail.
        list.performItemClick(null, 0, 0); // 3001, unpaid
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity d = start(DYOrderRecodActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> shown(d).contains("等待买家付款"));
        // The detail shows ￥209.0 for this order while the list showed ￥208.0.
        assertTrue(shown(d).contains("￥209.0"));
        assertTrue(shown(d).contains("支付盾") && shown(d).contains("2024-03-05 10:00:00"));
        list.performItemClick(null, 0, 0);
        // Item 2 of the same menu cancels, after a confirmation dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.data().get("orders").toString().contains("\"3001\""));
    }

    /** The unpaid orders list shows each order's prices and its way of payment. */
    @Test
    public void unpaidListShowsPricesAndPayment() {
        login("test01", "123456");
        server.data().getAsJsonArray("orders").get(0).getAsJsonObject().addProperty("PAY_WAY", "2"); // 3001, unpaid
        DYDZFOrderActivity a = start(DYDZFOrderActivity.class);
        waitFor(() -> shown(a).contains("3001"));
        // The expected run lists the order id, both prices, ￥10 and the payment way taken from
        // PAY_WAY "2".
        assertTrue(shown(a), shown(a).contains("3001, 模板价, ￥209.0, 多多价, ￥209.0, ￥10, 支付盾"));
    }
}
