/*
 * Drives the staff order screen for one table against the test back end. openTable logs in, starts
 * FoodSystemDianCaiListActivity with a FoodRoomBean for table A01, and waits until the order list
 * has more than one row; both tests then act on that screen. row builds a fresh view for one list
 * position, and lines reads the first food order's lines from the server data, so the tests check
 * both what the screen shows and what reached the back end.
 */
package com.dd369.doying.bsj.food.foodsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.domain.FoodRoomBean;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TableOrderTest extends AppTest {

    /** Staff (no self-order MODE) open table A01's order on the bill tab, as the shop's table screen does. */
    static FoodSystemDianCaiListActivity openTable(String user) {
        login(user, "123456");
        FoodRoomBean b = new FoodRoomBean();
        b.ORDER_ID = "F5001";
        b.ROOM_CODE = "A01";
        b.ROOM_NAME = "牡丹厅";
        b.SHOP_DUODUO_ID = "268268";
        b.SHOP_ID = "1";
        // The bean travels as an intent extra, so FoodRoomBean has to be Serializable or
        // Parcelable for this putExtra call to compile.
        Intent i = new Intent(context(), FoodSystemDianCaiListActivity.class).putExtra("orderBean", b).putExtra("type", "1");
        FoodSystemDianCaiListActivity a = start(FoodSystemDianCaiListActivity.class, i);
        // Waiting for more than one row lets the tests use rows 0 and 1 without racing the load.
        waitFor(() -> ((ListView) a.findViewById(R.id.bsj_food_cart_order_list)).getAdapter().getCount() > 1);
        return a;
    }

    private static View row(FoodSystemDianCaiListActivity a, int i) {
        ListView l = a.findViewById(R.id.bsj_food_cart_order_list);
        // A null convertView makes the adapter inflate a new row, so the result reflects the
        // adapter's current data rather than whatever the ListView last laid out.
        return l.getAdapter().getView(i, null, l);
    }

    private JsonArray lines() {
        // Takes the first entry of foodorders, which the tests treat as this table's order;
        // changes the screen sends are checked here.
        return server.data().getAsJsonArray("foodorders").get(0).getAsJsonObject().getAsJsonArray("lines");
    }

    /** The bill is settled only once every dish is marked served. */
    @Test
    public void serveDishesBeforeCheckout() {
        FoodSystemDianCaiListActivity a = openTable("test01");
        // While a dish is still unserved, submitting is refused with the toast awaited below.
        a.findViewById(R.id.food_order_submit).performClick();
        waitFor(() -> "请确认菜已划完".equals(ShadowToast.getTextOfLatestToast()));

        // Marking row 0 served asks for confirmation first, so the dialog's OK button must be
        // pressed before anything is sent.
        row(a, 0).findViewById(R.id.food_item_order_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "已划".equals(((TextView) row(a, 0).findViewById(R.id.food_item_order_state)).getText().toString()));
        // After the click the back end holds STATE "3" for that line, which the screen shows as
        // 已划.
        assertEquals("3", lines().get(0).getAsJsonObject().get("STATE").getAsString());
        a.findViewById(R.id.food_order_submit).performClick();
        // Once every dish is served, the same button opens the bill list instead of showing the
        // toast. peek leaves the intent in place for the assertion to take.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(FoodSystemBillListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The full ticket is printed, then only additions; a customer's online order joins the bill by its code. */
    @Test
    public void printAndVerifyOnlineOrder() {
        // Logs in as the shop account, whose print button reads 全单打印 before anything is printed.
        FoodSystemDianCaiListActivity a = openTable("shop268268");
        TextView print = a.findViewById(R.id.food_print);
        assertEquals("全单打印", print.getText().toString());
        print.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        // After a successful full print the label changes to 追单打印, and the first recorded call is
        // ReqPrint with TYPE 1.
        waitFor(() -> "打印提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("追单打印", print.getText().toString());
        JsonObject call = server.data().getAsJsonArray("calls").get(0).getAsJsonObject();
        assertEquals("ReqPrint 1", call.get("ACTION").getAsString() + " " + call.get("TYPE").getAsString());

        a.findViewById(R.id.food_order_key_yanzheng).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.food_online_key)).setText("123123");
        // A wrong code gets 验证码错误 and leaves the dialog open, so the same dialog is reused for the
        // second try.
        d.findViewById(R.id.food_online_button).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.food_online_key)).setText("888888");
        d.findViewById(R.id.food_online_button).performClick();
        // The right code merges the online order: the finish area shows ￥38.00, and row 1 carries
        // the (网) prefix.
        waitFor(() -> texts(a.findViewById(R.id.food_list_order_finish)).toString().contains("￥38.00"));
        assertEquals("(网)宫保鸡丁份", ((TextView) row(a, 1).findViewById(R.id.food_item_cart_shop_name)).getText().toString().trim());
    }
}
