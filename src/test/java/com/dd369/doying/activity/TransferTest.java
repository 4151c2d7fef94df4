/*
 * Drives the e-coupon and e-point transfer screens against the test server's stored data. Each
 * test logs in as a seeded account, opens a balance list and follows its transfer button into the
 * send screen. It then fills in the recipient and amount and reads back the resulting toasts,
 * dialogs, on-screen balances and the user records in `server.data()`. `sendEbi` runs one whole
 * e-coupon attempt through the second-password dialog and returns the toast text. `user` reads a
 * user record by its position in the seeded array, so the indexes used here depend on that seed
 * order.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.AppTest;
import com.dd369.doying.ui.dialog.ListDialog;
import com.example.doying.R;
import com.google.gson.JsonObject;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends AppTest {

    /** E-coupons go to a member after the second password; overdrafts and unknown members are refused. */
    @Test
    public void sendECouponsWithSecondPassword() {
        login("test01", "123456");
        DYEBIRecods1Activity list = start(DYEBIRecods1Activity.class);
        TextView own = list.findViewById(R.id.person_money_own);
        // The balance view stays blank until the balance arrives, so asserting first would compare
        // against an empty string.
        waitFor(() -> own.getText().length() > 0);
        assertEquals("300.00", own.getText().toString());
        list.findViewById(R.id.person_abi_zhuansong2).performClick();
        // `getNextStartedActivity` returns the intent that the click queued, so the send screen
        // starts with whatever extras the list put into it.
        SendEbiActivity1 send = start(SendEbiActivity1.class, shadowOf(list).getNextStartedActivity());
        TextView left = send.findViewById(R.id.ebyuer);
        waitFor(() -> left.getText().length() > 0);
        assertEquals("余额:300.00", left.getText().toString());

        assertEquals("余额不足", sendEbi(send, "100002", "400"));
        assertEquals("该会员不存在", sendEbi(send, "999999", "100"));
        assertEquals("转账成功", sendEbi(send, "100002", "100"));
        waitFor(() -> "余额:200.00".equals(left.getText().toString()));
        // The user record at index 1 holds LPQ 100.00 after the one successful 100 transfer.
        assertEquals("100.00", user(1).get("LPQ").getAsString());
    }

    /**
     * Fills the recipient and amount, submits, and types 654321 into the second-password dialog.
     * It then waits for a Toast object different from the one shown before confirming, and returns
     * that toast's text.
     */
    private static String sendEbi(Activity a, String to, String amount) {
        ((TextView) a.findViewById(R.id.eb_duoyingma)).setText(to);
        ((TextView) a.findViewById(R.id.eb_sendm)).setText(amount);
        a.findViewById(R.id.eb_submit).performClick();
        // The latest dialog is taken to be the password dialog, so submit must show it
        // synchronously.
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.et_cus_erji_pwd)).setText("654321");
        Toast before = ShadowToast.getLatestToast();
        pwd.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != before);
        // The message is read from the `toast_text` view inside the toast's own layout.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** E-points go to one of the members that share a phone number, picked in the list dialog. */
    @Test
    public void sendEPointsToMemberPickedByPhone() {
        login("shop268268", "123456");
        MeECode1Activity list = start(MeECode1Activity.class);
        TextView own = list.findViewById(R.id.ecode_buttom_rmb);
        waitFor(() -> own.getText().length() > 0);
        assertEquals("5000.00", own.getText().toString());
        list.findViewById(R.id.person_abi_zhuansong2).performClick();
        SendEjfenActivity1 send = start(SendEjfenActivity1.class, shadowOf(list).getNextStartedActivity());
        TextView left = send.findViewById(R.id.Ebiyue);
        waitFor(() -> left.getText().length() > 0);

        ((TextView) send.findViewById(R.id.eb_send_person)).setText("13800000001");
        ((TextView) send.findViewById(R.id.eb_send_person_num)).setText("100");
        send.findViewById(R.id.submitted).performClick();
        // The phone number matches more than one member, so a `ListDialog` to pick one appears
        // before any confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ListDialog);
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView members = pick.findViewById(R.id.buildings_listview);
        // Exactly two members share 13800000001.
        assertEquals(2, members.getAdapter().getCount());
        shadowOf(members).performItemClick(1);
        pick.findViewById(R.id.dialog_button_ok).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("转送100e点到13800000001(100003)",
                ((TextView) confirm.findViewById(R.id.comm_alert_content)).getText().toString());
        confirm.findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "转送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The record at index 2 is the picked member, and it holds the 100 e点 received.
        assertEquals("100.00", user(2).get("EJIFEN").getAsString());
        // 5000.00 - 100 = 4900.00.
        waitFor(() -> "余额:4900.00 e点".equals(left.getText().toString()));
        // A fresh statement screen is started so that the statement loads again and includes the
        // new entry.
        MeECode1Activity again = start(MeECode1Activity.class);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("-100.00"));
        // The new entry shows today's date followed by 前使用.
        assertTrue(texts(again.getWindow().getDecorView()).contains(java.time.LocalDate.now() + "前使用"));
    }

    /** Pulling the e点 statement down reloads it. */
    @Test
    public void ePointStatementReloadsOnPull() throws Exception {
        login("shop268268", "123456");
        MeECode1Activity list = start(MeECode1Activity.class);
        TextView own = list.findViewById(R.id.ecode_buttom_rmb);
        waitFor(() -> own.getText().length() > 0);
        user(4).addProperty("EJIFEN", "4000.00");
        // what the frame calls when a pull is released (its scroll animation never ends under the paused looper)
        PtrFrameLayout pull = list.findViewById(R.id.red_pack_me_cus_ptrclass);
        // `mPtrHandler` is the frame's private handler field. Reflection reads it so
        // `onRefreshBegin` can be called directly.
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(pull)).onRefreshBegin(pull);
        waitFor(() -> "4000.00".equals(own.getText().toString()));
    }

    /** An amount that is not a number is refused with the screen's message. */
    @Test
    public void ePointAmountThatIsNotANumberIsRefused() {
        login("shop268268", "123456");
        SendEjfenActivity1 send = start(SendEjfenActivity1.class);
        waitFor(() -> ((TextView) send.findViewById(R.id.Ebiyue)).getText().length() > 0);
        ((TextView) send.findViewById(R.id.eb_send_person)).setText("100002");
        ((TextView) send.findViewById(R.id.eb_send_person_num)).setText("一百");
        send.findViewById(R.id.submitted).performClick();
        // This is asserted with no wait, because the refusal happens on submit without waiting for
        // any answer.
        assertEquals("请确认e点数量填写是否正确", ShadowToast.getTextOfLatestToast());
        // The submit button remains enabled, so the amount can be corrected and sent again.
        assertTrue(send.findViewById(R.id.submitted).isEnabled());
    }

    /**
     * Index `i` is a position in the server's `users` array. An index past its end throws instead
     * of returning null.
     */
    private JsonObject user(int i) {
        return server.data().getAsJsonArray("users").get(i).getAsJsonObject();
    }
}
