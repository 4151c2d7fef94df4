/*
 * Drives a dine-in table that test01 already has open, order F5001 in 牡丹厅. reopen reaches it from
 * the Me tab's ongoing list and starts the ordering screen. The tests then leave a locked mode
 * with a password, call and cancel a waiter, tap during a pending call, and order dishes from the
 * menu and the search screen. The server data is checked for the call record and the new order
 * lines.
 */
package com.dd369.doying.bsj.food.foodsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.CheckBox;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DineInOrderTest extends AppTest {

    /** Logs in as test01, opens "消费中" from the Me tab and reopens the first open table. */
    static FoodSystemDianCaiListActivity reopen() {
        login("test01", "123456");
        IndexMainActivity main = start(IndexMainActivity.class);
        main.findViewById(R.id.tab_main_wrapper3).performClick();
        // The ongoing-bill entry exists only once the Me tab's content has been added, so the test
        // waits before tapping it.
        waitFor(() -> main.findViewById(R.id.person_ing_food_zd) != null);
        main.findViewById(R.id.person_ing_food_zd).performClick();
        FoodSystemZidianActivity zd = start(FoodSystemZidianActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = zd.findViewById(R.id.bsj_food_null_list);
        // More than one adapter entry means the open table's row has loaded.
        waitFor(() -> list.getAdapter().getCount() > 1);
        assertEquals("[多赢生活馆, 房/台:牡丹厅, 订单号:F5001]", texts(list.getAdapter().getView(0, null, list)).toString());
        list.performItemClick(null, 0, 0);
        // The RECEIVER_FLAGS property is set just before the ordering screen starts, so it is in
        // place when the screen starts.
        System.setProperty(RECEIVER_FLAGS, "true");
        return start(FoodSystemDianCaiListActivity.class, shadowOf(zd).getNextStartedActivity());
    }

    /** My open table reopens on its bill; in the locked mode only the right password leaves it. */
    @Test
    public void reopenOngoingBillAndLeaveLockedMode() {
        FoodSystemDianCaiListActivity a = reopen();
        assertEquals("牡丹厅", ((android.widget.TextView) a.findViewById(R.id.top_text_center)).getText().toString());
        waitFor(() -> texts(a.findViewById(R.id.food_list_order_code)).contains("账单号: F5001"));
        assertEquals("[应缴额: ￥38.00]", texts(a.findViewById(R.id.food_list_order_subprice)).toString());

        // MODE is stored as "11" so that back asks for a password instead of leaving.
        Utils.edit(a, "MODE", "11"); // the locked mode that the shop's own table screen sets
        a.findViewById(R.id.top_back).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.food_mode_login_key)).setText("000000");
        d.findViewById(R.id.food_mode_login_key_sub).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the screen open.
        assertFalse(a.isFinishing());
        ((EditText) d.findViewById(R.id.food_mode_login_key)).setText("123456");
        d.findViewById(R.id.food_mode_login_key_sub).performClick();
        waitFor(a::isFinishing);
        // The right password ends the screen and clears MODE to an empty string.
        assertEquals("", Utils.getValue(a, "MODE"));
    }

    /** The call toggle calls a waiter to the table and cancels the call. */
    @Test
    public void callWaiter() {
        FoodSystemDianCaiListActivity a = reopen();
        CheckBox call = a.findViewById(R.id.top_query);
        call.setChecked(true);
        waitFor(() -> "呼叫成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject c = server.data().getAsJsonArray("calls").get(0).getAsJsonObject();
        // The call record holds the room code A01, TYPE 1 and the caller's DUODUO_ID 100001.
        assertEquals("A01 1 100001", c.get("ROOMNO").getAsString() + " " + c.get("TYPE").getAsString() + " "
                + c.get("DUODUO_ID").getAsString());
        call.setChecked(false);
        waitFor(() -> "呼叫取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A second tap while the call is being sent is refused and the call stands. */
    @Test
    public void tapWhileCallingKeepsTheCall() {
        FoodSystemDianCaiListActivity a = reopen();
        CheckBox call = a.findViewById(R.id.top_query);
        call.setChecked(true);
        // The untick comes while the call request is still pending, so it is refused synchronously
        // with the busy toast.
        call.setChecked(false);
        assertEquals("网络忙", ShadowToast.getTextOfLatestToast());
        // The next toast is the pending call's answer, and the box stays checked because the
        // refused untick did not take.
        waitFor(() -> !"网络忙".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("呼叫成功", ShadowToast.getTextOfLatestToast());
        assertTrue(call.isChecked());
    }

    /** Dishes picked from the menu and by pinyin search are sent to the kitchen with the table's order. */
    @Test
    public void orderDishes() {
        FoodSystemDianCaiListActivity a = reopen();
        // the dish list comes with the menu fragment, once the categories have loaded
        waitFor(() -> a.findViewById(R.id.red_pack_me_record_list) != null
                && ((ListView) a.findViewById(R.id.red_pack_me_record_list)).getAdapter() != null
                && ((ListView) a.findViewById(R.id.red_pack_me_record_list)).getAdapter().getCount() > 1);
        ListView menu = a.findViewById(R.id.red_pack_me_record_list);
        // The row is built by getView outside the ListView; its plus buttons still act on the dish
        // at position 0.
        View row = menu.getAdapter().getView(0, null, menu);
        assertEquals("[宫保鸡丁 份, ￥38.00, 0, 库存:999]", texts(row).toString());
        row.findViewById(R.id.plus).performClick();
        // Two portions of 宫保鸡丁 at 38.00 come to 76.00.
        row.findViewById(R.id.plus).performClick();

        a.findViewById(R.id.top_search_dc).performClick();
        FoodSystemProSearchActivity search = start(FoodSystemProSearchActivity.class, shadowOf(a).getNextStartedActivity());
        EditText key = search.findViewById(R.id.bsj_food_cet_search);
        // "bmf" matches 白米饭 by the initials of its pinyin.
        key.setText("bmf");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.bsj_food_null_list);
        waitFor(() -> found.getAdapter().getCount() > 1);
        View rice = found.getAdapter().getView(0, null, found);
        assertEquals("白米饭 碗", ((TextView) rice.findViewById(R.id.goods_name)).getText().toString());
        rice.findViewById(R.id.plus).performClick();
        // Finishing the search screen returns to the ordering screen, and the picked rice stays in
        // the cart.
        search.finish();

        // Tab 2 is the cart, whose total includes the dish added from the search screen.
        a.setCuritem(2);
        // 78.0 is 2 × 38.00 plus 2.00 for the rice, and 3 is the total portion count.
        waitFor(() -> texts(a.findViewById(R.id.food_list_cart_price)).toString().contains("￥ 78.0(共 3 份)"));
        a.findViewById(R.id.food_cart_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        // back on the bill tab, which reloads the order from the server
        waitFor(() -> texts(a.findViewById(R.id.food_list_order_price)).toString().contains("￥116.00"));
        JsonArray lines = server.data().getAsJsonArray("foodorders").get(0).getAsJsonObject().getAsJsonArray("lines");
        assertEquals("2001x2 2002x1", line(lines, 1) + " " + line(lines, 2));
    }

    /**
     * Formats a line as PRODUCT_ID x AMOUNT so that both new lines can be compared in one string.
     */
    private static String line(JsonArray lines, int i) {
        JsonObject l = lines.get(i).getAsJsonObject();
        return l.get("PRODUCT_ID").getAsString() + "x" + l.get("AMOUNT").getAsString();
    }
}
