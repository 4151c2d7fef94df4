/*
 * Robolectric tests drive the A-coin and B-coin statement screens against the in-test server,
 * whose JSON records are read and changed through server.data(). Each test logs in first, then
 * opens the next screen from the intent captured by shadowOf(...).getNextStartedActivity(). Loads
 * are asynchronous, so the tests use waitFor on view text before asserting on views, toasts and
 * the server's records. The user() helper reads the first users entry, which the balance
 * assertions treat as test01's row.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.example.doying.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CoinRecordsTest extends AppTest {

    /** The A-coin statement shows the balance; cash-out takes multiples of 100 and the statement reloads. */
    @Test
    public void cashOutACoinsInHundreds() {
        login("test01", "123456");
        ActivityController<DYABIRecods1Activity> c = Robolectric.buildActivity(DYABIRecods1Activity.class).setup();
        DYABIRecods1Activity list = c.get();
        TextView own = list.findViewById(R.id.person_money_own);
        // The balance text fills in only after the statement's request returns, so the test waits
        // for it to be non-empty before comparing.
        waitFor(() -> own.getText().length() > 0);
        assertEquals("500.00", own.getText().toString());

        list.findViewById(R.id.person_abi_duihuan1).performClick();
        DuiXianActivity1 cash = start(DuiXianActivity1.class, shadowOf(list).getNextStartedActivity());
        assertEquals("可兑换:500", ((TextView) cash.findViewById(R.id.tv_yue)).getText().toString());
        EditText amount = cash.findViewById(R.id.et_jine);
        // 150 leaves a remainder of 50 against 100, so the click only raises the rule toast and
        // the screen stays open.
        amount.setText("150");
        cash.findViewById(R.id.tv_duixian).performClick();
        assertEquals("兑现金额必须是100的倍数", ShadowToast.getTextOfLatestToast());

        // 200 passes the rule; the screen finishes, and the member's stored A balance drops from
        // 500.00 to 300.00.
        amount.setText("200");
        cash.findViewById(R.id.tv_duixian).performClick();
        waitFor(cash::isFinishing);
        assertEquals("兑现申请已提交", ShadowToast.getTextOfLatestToast());
        assertEquals("300.00", user().get("TOTAL_MONEY_A").getAsString());

        // Pausing and resuming the controller makes the statement reload, which is how the new
        // balance and the cash-out row become visible; the list then holds two rows.
        c.pause().resume();
        waitFor(() -> "300.00".equals(own.getText().toString()));
        assertEquals(2, ((ListView) list.findViewById(R.id.lv_shouzhi)).getAdapter().getCount());
    }

    /** Scrolled to its end, the A-coin statement loads the next page. */
    @Test
    public void aCoinStatementLoadsNextPageOnScroll() {
        login("test01", "123456");
        // The test expects 25 matching rows in all: a first page of 20, then 5 more once row 19,
        // the last row of that page, is scrolled to.
        com.google.gson.JsonArray ledger = server.data().getAsJsonArray("ledger");
        for (int i = 0; i < 24; i++) {
            ledger.add(ledger.get(0).deepCopy()); // the first row is an A-coin row of test01
        }
        ListView lv = start(DYABIRecods1Activity.class).findViewById(R.id.lv_shouzhi);
        waitFor(() -> lv.getAdapter().getCount() == 20);
        lv.smoothScrollToPosition(19);
        waitFor(() -> lv.getAdapter().getCount() == 25);
    }

    /** The B-coin statement opens the top-up; the order is stored and WeChat (a stand-in) answers unpaid. */
    @Test
    public void topUpBCoinsEndsUnpaid() {
        login("test01", "123456");
        DYBBIRecods1Activity list = start(DYBBIRecods1Activity.class);
        TextView own = list.findViewById(R.id.person_money_own);
        waitFor(() -> own.getText().length() > 0);
        // The B screen shows one decimal ("200.0"), while the server record at the end of the test
        // holds "200.00".
        assertEquals("200.0", own.getText().toString());

        list.findViewById(R.id.person_abi_zhuansong1).performClick();
        WinWinBankActivity1 bank = start(WinWinBankActivity1.class, shadowOf(list).getNextStartedActivity());
        shadowOf(bank.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With no amount the click only toasts; 50.5 is refused with the button left enabled, and
        // only the whole amount 50 goes on to payment.
        bank.findViewById(R.id.submit).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.et_jine)).setText("50.5");
        bank.findViewById(R.id.submit).performClick();
        assertTrue(bank.findViewById(R.id.submit).isEnabled());

        ((EditText) bank.findViewById(R.id.et_jine)).setText("50");
        bank.findViewById(R.id.submit).performClick();
        // A one-element array lets the lambda store the started intent, because a lambda can only
        // capture effectively final locals.
        Intent[] wx = new Intent[1];
        waitFor(() -> (wx[0] = shadowOf(bank.getApplication()).getNextStartedActivity()) != null);
        // The top-up order is stored on the server with two decimals before any payment answer
        // arrives.
        JsonObject order = server.data().getAsJsonArray("recharges").get(0).getAsJsonObject();
        assertEquals("50.00", order.get("TOTAL_RMB").getAsString());
        // Starting the payment result screen with the captured intent plays back the cancelled
        // answer; the B balance stays at 200.00 because nothing was paid.
        WXPayEntryActivity back = start(WXPayEntryActivity.class, wx[0]);
        assertEquals("支付取消(PAY CANCEL)", ShadowToast.getTextOfLatestToast());
        assertTrue(back.isFinishing());
        assertEquals("200.00", user().get("TOTAL_MONEY_B").getAsString());
    }

    /**
     * Returns the first users record, the one the A and B balance assertions read.
     */
    private JsonObject user() {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /** The B-coin statement's search lists B-coin rows, not A-coin ones. */
    @Test
    public void bCoinSearchListsBCoinRows() {
        login("test01", "123456");
        BBEFindActivity a = start(BBEFindActivity.class);
        a.findViewById(R.id.abe_findgo).performClick();
        // The search runs with its default criteria; the B-coin row 3009 must appear and the
        // A-coin row CZ4001 must not.
        waitFor(() -> texts(a.getWindow().getDecorView()).toString().contains("3009"));
        assertFalse(texts(a.getWindow().getDecorView()).toString().contains("CZ4001"));
    }
}
