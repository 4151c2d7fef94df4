/*
 * Exercises the merchant admin centre logged in as the merchant account, opening each tool from
 * the centre's entry buttons. The e-coupon gift tests type into the gift form, confirm, wait for
 * the success toast and read the server's users array to see who was credited. The counter payment
 * test checks the form's empty-name refusal and the QR screen it opens. The recharge test follows
 * the top-up order through to UnionPay's PayActivity and feeds its result back to the waiting
 * screen. Toast and dialog shadows are reset before waits that could otherwise match an earlier
 * toast or dialog.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonObject;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MerchantAdminTest extends AppTest {

    /** Logs the merchant in and opens the admin centre's entry with the given id. */
    private static Intent openFromAdminCentre(int entry) {
        // Every test calls this first, so each starts with the merchant logged in before the
        // centre is built.
        login("shop268268", "123456");
        Dybadmincenter_Info centre = start(Dybadmincenter_Info.class);
        centre.findViewById(entry).performClick();
        // The caller starts the screen from this intent itself, so it can pick the expected
        // activity class.
        return shadowOf(centre).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Scans the users array in order and returns the first user whose field equals the value, or
     * null when no user matches.
     */
    private JsonObject user(String field, String value) {
        for (com.google.gson.JsonElement e : server.data().getAsJsonArray("users")) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The merchant gives e-coupons to a member, and to an unknown phone, which gets registered. */
    @Test
    public void giveECouponsToMemberAndNewPhone() {
        SaveEbi give = start(SaveEbi.class, openFromAdminCentre(R.id.e_change));
        TextView left = give.findViewById(R.id.Ebiyue);
        // The remaining balance is filled by an answer from the server, so its text is empty until
        // that answer arrives.
        waitFor(() -> left.getText().length() > 0);
        assertEquals("5000.00", left.getText().toString());

        // An empty hint means the member code was recognised and the hint was hidden.
        assertEquals("", giveTo(give, "100001", "100"));
        // Member 100001 holds 300.00 before this, as the next test shows, so a gift of 100 gives
        // 400.00.
        assertEquals("400.00", user("DUODUO_ID", "100001").get("LPQ").getAsString());
        // The merchant's balance reloads after the gift: 5000.00 minus 100 gives 4900.00.
        waitFor(() -> "4900.00".equals(left.getText().toString()));

        // An unknown phone gets this hint; the gift still goes through and creates a user with
        // that mobile holding the 50.00.
        assertEquals("该手机号码没有注册。系统会自动注册并赠送e券", giveTo(give, "13812345678", "50"));
        assertEquals("50.00", user("MOBILE", "13812345678").get("LPQ").getAsString());
    }

    /** A member code typed over a checked one is checked again, so the gift goes to the code now shown. */
    @Test
    public void giftGoesToTheMemberTypedLast() {
        SaveEbi give = start(SaveEbi.class, openFromAdminCentre(R.id.e_change));
        waitFor(() -> ((TextView) give.findViewById(R.id.Ebiyue)).getText().length() > 0);
        TextView hint = give.findViewById(R.id.ddid_ifsend);
        // Forcing the hint visible lets the wait below tell when the check of 100001 has finished
        // and hidden it.
        hint.setVisibility(View.VISIBLE);
        type(give, R.id.orderduoduoid, "100001");
        waitFor(() -> hint.getVisibility() == View.GONE);
        // The second code replaces the checked one without waiting for its own check to finish.
        type(give, R.id.orderduoduoid, "100002");
        type(give, R.id.savemoney, "100");
        type(give, R.id.remark, "开业酬宾");
        // Clears any earlier dialog so the loop below stops only on a dialog this submit opens.
        ShadowAlertDialog.reset();
        // taps submit at once, before the new code's check answers, and again until asked to confirm
        waitFor(() -> {
            give.findViewById(R.id.submitted).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "转送成功".equals(ShadowToast.getTextOfLatestToast()));
        // 100001 keeps its 300.00 and 100002 receives the 100.00, so the gift used the code typed
        // last.
        assertEquals("300.00 100.00", user("DUODUO_ID", "100001").get("LPQ").getAsString() + " "
                + user("DUODUO_ID", "100002").get("LPQ").getAsString());
    }

    /** Gives e-coupons through the form and its confirmation; returns the hint shown for the member field. */
    private static String giveTo(SaveEbi give, String who, String amount) {
        TextView hint = give.findViewById(R.id.ddid_ifsend);
        // The hint is emptied and shown so the wait can tell the two outcomes apart: it is hidden
        // for a known member and filled with a message otherwise.
        hint.setText("");
        hint.setVisibility(View.VISIBLE);
        type(give, R.id.orderduoduoid, who);
        waitFor(() -> hint.getVisibility() == View.GONE || hint.getText().length() > 0);
        // The hint is read before the other fields are typed, while it still shows the check's
        // result.
        String shown = hint.getVisibility() == View.GONE ? "" : hint.getText().toString();
        type(give, R.id.savemoney, amount);
        type(give, R.id.remark, "开业酬宾");
        give.findViewById(R.id.submitted).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "转送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the success toast, so a second call's wait cannot end on this call's toast.
        ShadowToast.reset();
        return shown;
    }

    /** A counter payment's QR code is made from name, amount and phone; an empty name is refused. */
    @Test
    public void counterPaymentShowsQrCode() {
        OrderErWeiMaActivity order = start(OrderErWeiMaActivity.class, openFromAdminCentre(R.id.bsj_erwei_pay));
        order.findViewById(R.id.submityy).performClick();
        // Submitting with no name is refused at once with a toast, before any request.
        assertEquals("请输入一个名称", ShadowToast.getTextOfLatestToast());

        type(order, R.id.me_order_erwei_id_roomnum, "A01");
        type(order, R.id.me_order_erwei_money, "88");
        type(order, R.id.me_order_erwei_phone, "13800000001");
        order.findViewById(R.id.submityy).performClick();
        // The form closes itself after a valid submit, so the wait ends once the QR screen has
        // been started.
        waitFor(order::isFinishing);
        PayErWeiActivity qr = start(PayErWeiActivity.class, shadowOf(order).getNextStartedActivity());
        // The QR screen is opened with "wx" in its dir extra.
        assertEquals("wx", qr.getIntent().getStringExtra("dir"));
        ImageView pic = qr.findViewById(R.id.pay_erwei_pic);
        // The QR image is set once it has been made, so the screen has no drawable until then.
        waitFor(() -> pic.getDrawable() != null);
    }

    /** A W-coin top-up order is placed and paid through UnionPay, whose stand-in answers unpaid. */
    @Test
    public void rechargeWCoinsEndsUnpaid() {
        RechargeEbi recharge = start(RechargeEbi.class, openFromAdminCentre(R.id.save_ebi_bsj));
        assertEquals("充值W币", ((TextView) recharge.findViewById(R.id.recharge_ebi_title)).getText().toString());
        TextView left = recharge.findViewById(R.id.recharge_ebi_yue);
        waitFor(() -> left.getText().length() > 0);
        assertEquals("5000.00", left.getText().toString());
        recharge.findViewById(R.id.recharge_ebi_submit).performClick();
        // An empty amount is refused with a toast before any order is placed.
        assertEquals("请填写要充值的金额!", ShadowToast.getTextOfLatestToast());

        type(recharge, R.id.recharge_ebi_money, "300");
        recharge.findViewById(R.id.recharge_ebi_submit).performClick();
        Intent[] next = new Intent[1];
        // The order screen starts only after the server answers, so the intent is polled until one
        // is recorded.
        waitFor(() -> (next[0] = shadowOf(recharge).getNextStartedActivity()) != null);
        WaitRechargeBbi wait = start(WaitRechargeBbi.class, next[0]);
        assertEquals("￥300.00", ((TextView) wait.findViewById(R.id.wait_recharge_money)).getText().toString());
        // The top-up order is read from the server's recharges array, and the waiting screen must
        // show its ORDER_ID.
        JsonObject ord = server.data().getAsJsonArray("recharges").get(0).getAsJsonObject();
        assertEquals(ord.get("ORDER_ID").getAsString(), ((TextView) wait.findViewById(R.id.wait_recharge_order)).getText().toString());

        wait.findViewById(R.id.wait_recharge_pay).performClick();
        ShadowActivity.IntentForResult[] up = new ShadowActivity.IntentForResult[1];
        // Only a start for result with request code 10 ends the wait.
        waitFor(() -> (up[0] = shadowOf(wait).getNextStartedActivityForResult()) != null && up[0].requestCode == 10);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, up[0].intent).setup().get();
        // PayActivity's result code and intent are delivered back to the waiting screen as the
        // answer to that request.
        shadowOf(wait).receiveResult(up[0].intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(result);
        // The waiting screen answers that result with a dialog saying the user cancelled payment.
        assertEquals("用户取消了支付", ((TextView) result.findViewById(R.id.comm_alert_content)).getText().toString());
    }
}
