/*
 * Checks prepaid shop balances and credit accounts for test01 through their list screens. Each
 * test reads a shop's first row, clicks its detail cell and starts the statement screen from the
 * recorded intent, then checks the statement's first line and totals. The prepaid test goes on to
 * a top-up, checks the recharge order stored on the server, and feeds UnionPay's PayActivity
 * result back to the bank screen.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PrepaidTest extends AppTest {

    /** The first row of a list screen, as its adapter draws it. */
    private static View row(ListView list) {
        // Waits for more than one item, then draws position 0 with no recycled view, so the
        // returned row is a fresh view of the first entry.
        waitFor(() -> list.getAdapter().getCount() > 1);
        return list.getAdapter().getView(0, null, list);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Prepaid balances per shop, their statement, and a top-up that UnionPay (a stand-in) leaves unpaid. */
    @Test
    public void prepaidBalanceAndTopUpEndsUnpaid() {
        login("test01", "123456");
        RechargeActivity shops = start(RechargeActivity.class);
        View row = row(shops.findViewById(R.id.red_pack_me_record_list));
        // The shop row shows the 300.00 balance, and its third cell opens the statement.
        assertEquals("300.00", text(row, R.id.food_text_two));
        row.findViewById(R.id.food_text_three).performClick();

        RechargeDirActivity1 dir = start(RechargeDirActivity1.class, shadowOf(shops).getNextStartedActivity());
        View line = row(dir.findViewById(R.id.red_pack_me_record_list));
        // The single statement line is a top-up of 300.00 leaving 300.00, matching the screen's
        // total.
        assertEquals("+300.00", text(line, R.id.food_text_three));
        assertEquals("300.00", text(line, R.id.food_text_four));
        assertEquals("300.00", text(dir.getWindow().getDecorView(), R.id.tv_money_dir_one));
        dir.findViewById(R.id.action_edit).performClick();

        BsjWinWinBankActivity bank = start(BsjWinWinBankActivity.class, shadowOf(dir).getNextStartedActivity());
        // The permission is granted before submitting, because the payment start depends on it.
        shadowOf(bank.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        bank.findViewById(R.id.money3).performClick(); // 200 in this screen's picker
        // The default bank is chosen before submitting, along with the amount.
        bank.findViewById(R.id.defaultBank).performClick();
        bank.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult[] up = new ShadowActivity.IntentForResult[1];
        // Only a start for result with request code 10 ends the wait.
        waitFor(() -> (up[0] = shadowOf(bank).getNextStartedActivityForResult()) != null && up[0].requestCode == 10);
        JsonObject order = server.data().getAsJsonArray("recharges").get(0).getAsJsonObject();
        // The stored recharge order holds the 200.00 picked and the shop 268268 from the
        // statement.
        assertEquals("200.00", order.get("TOTAL_RMB").getAsString());
        assertEquals("268268", order.get("SHOP_DUODUO_ID").getAsString());

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, up[0].intent).setup().get();
        // PayActivity's result code and intent go back to the bank screen as the answer to that
        // request, and the screen shows the cancel toast.
        shadowOf(bank).receiveResult(up[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("支付取消(PAY CANCEL)", ShadowToast.getTextOfLatestToast());
    }

    /** Credit accounts per shop and the statement of one. */
    @Test
    public void creditAccountAndItsStatement() {
        login("test01", "123456");
        MyAccountActivity shops = start(MyAccountActivity.class);
        View row = row(shops.findViewById(R.id.red_pack_me_record_list));
        assertEquals("150.00", text(row, R.id.food_text_two));
        row.findViewById(R.id.food_text_three).performClick();
        Intent next = shadowOf(shops).getNextStartedActivity();
        // The row's detail cell passes the shop's id 268268 to the statement screen.
        assertEquals("268268", next.getStringExtra("shop_duoduoId"));

        MyAccountDetailedActivity dir = start(MyAccountDetailedActivity.class, next);
        View line = row(dir.findViewById(R.id.red_pack_me_record_list));
        assertEquals("挂账", text(line, R.id.food_text_three));
        // The credit line is listed as a charge of -150.00, and the screen's total shows 150.00.
        assertEquals("-150.00", text(line, R.id.food_text_four));
        assertEquals("150.00", text(dir.getWindow().getDecorView(), R.id.tv_money_dir_two));
    }
}
