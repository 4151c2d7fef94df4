/*
 * Tests the consumption-order screens: unconsumed orders with their redemption code and QR image,
 * the Me tab's way into them, agreed consumption with a table booking, and an agreed order's lines
 * and detail. Lists load asynchronously, so each test waits for the redemption code 888888 to be
 * on screen before acting. The shown() helper turns all text under an activity into one string.
 * Bookings are checked on the server's newest record via last("bookings").
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.BsjFoodYdRoomActivity;
import com.example.doying.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Consumption orders and redemption QR, agreed consumption and table reservation. */
public class ConsumptionOrdersTest extends AppTest {

    /**
     * texts(...) returns a collection; its toString joins the pieces, so contains on the result
     * matches a substring anywhere, while contains on the collection itself needs an exact
     * element.
     */
    static String shown(Activity a) {
        return texts(a.getWindow().getDecorView()).toString();
    }

    @Test
    public void unconsumedOrdersShowCodeQrAndDetail() {
        login("test01", "123456");
        PayMiddleOrderActivity a = start(PayMiddleOrderActivity.class,
                new Intent(context(), PayMiddleOrderActivity.class).putExtra("id", "1")); // Me > 待消费
        waitFor(() -> shown(a).contains("888888"));
        assertTrue(shown(a).contains("未消费"));
        // A drawable on passwd_img shows that the QR image was built for the code.
        assertNotNull(((ImageView) a.findViewById(R.id.passwd_img)).getDrawable());
        a.findViewById(R.id.agree_yd_room).performClick();
        Activity x = start(XforderdriActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(shown(x).contains("宫保鸡丁"));
    }

    @Test
    public void meConsumptionOrdersRowOpensAllOrders() {
        openMe("test01", "123456");
        PayMiddleOrderActivity a = start(PayMiddleOrderActivity.class, clickOnMe(R.id.moddile_orders)); // Me > 消费订单
        waitFor(() -> shown(a).contains("888888"));
    }

    @Test
    public void agreedCodeReservesATable() {
        login("test01", "123456");
        AgreedConsumptionActivity a = start(AgreedConsumptionActivity.class);
        waitFor(() -> shown(a).contains("888888"));
        a.findViewById(R.id.agree_yd_room).performClick();
        BsjFoodYdRoomActivity r = start(BsjFoodYdRoomActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> shown(r).contains("牡丹厅"));
        // A click with no room ticked only toasts; ticking the first checkbox picks the room saved
        // as A01.
        r.findViewById(R.id.bt_agreed_go).performClick();
        assertEquals("请选择房台", ShadowToast.getTextOfLatestToast());
        ((CheckBox) r.findViewById(R.id.checkBox)).setChecked(true);
        r.findViewById(R.id.bt_agreed_go).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(texts(form.getWindow().getDecorView()).contains("13800000001")); // from the login
        form.findViewById(R.id.food_yu_sub).performClick();
        // Submitting before a time is chosen only toasts; the time picker's confirm dialog then
        // sets 21:30, the start of the period, which is saved as DD_TIME.
        assertEquals("请选择时间", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.food_yd_time_choose).performClick(); // late-night period, 21:30-02:00
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        form.findViewById(R.id.food_yu_sub).performClick();
        // The success dialog is awaited before reading the newest booking, so the record is
        // already written.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("约定成功"));
        JsonObject b = last("bookings");
        assertEquals("A01", b.get("ROOM_CODE").getAsString());
        assertEquals("21:30", b.get("DD_TIME").getAsString());
    }

    @Test
    public void agreedOrderOpensItsLinesAndDetail() {
        login("test01", "123456");
        AgreedConsumptionActivity a = start(AgreedConsumptionActivity.class);
        waitFor(() -> shown(a).contains("888888"));
        ((ListView) a.findViewById(R.id.bsj_mybook_list)).getChildAt(0).performClick();
        DYSmallOrderActivity s = start(DYSmallOrderActivity.class, shadowOf(a).getNextStartedActivity());
        waitFor(() -> shown(s).contains("宫保鸡丁"));
        ((ListView) s.findViewById(R.id.order_list)).performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity d = start(DYOrderRecodActivity.class, shadowOf(s).getNextStartedActivity());
        waitFor(() -> shown(d).contains("3003"));
        assertTrue(shown(d).contains("宫保鸡丁"));
    }
}
