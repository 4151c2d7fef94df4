/*
 * Drives the one-yuan and e-coupon lottery screens end to end against the test server's data. The
 * order helper goes from a round's page through the share-count popup to the order screen, and the
 * pay helper confirms payment and waits for the result toast. Each test then checks the stored
 * balances in the server's users array and, where payment succeeds, the numbers on the record
 * screen that opens next. The order helper must run before the pay helper, because pay acts on the
 * order screen it returns.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dd369.doying.AppTest;
import com.dd369.doying.domain.BSJShopinfo;
import com.example.doying.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Buy shares with the wallet, and the e-coupon lottery. */
public class LotteryBuyTest extends AppTest {

    /** Picks a number of shares on the round's page and returns the order screen it opens. */
    private static <T extends Activity> T order(Activity detail, Class<T> cls, int shares) {
        View d = detail.getWindow().getDecorView();
        // The join button is clicked only after the page shows its label, so the round's data has
        // loaded before the popup opens.
        waitFor(() -> texts(d).contains("立即参与"));
        detail.findViewById(R.id.bt_joinNow).performClick();
        // The share count is read from the popup the click just showed, taken as the application's
        // latest popup window.
        PopupWindow pw = shadowOf((Application) context()).getLatestPopupWindow();
        ((EditText) pw.getContentView().findViewById(R.id.input)).setText(String.valueOf(shares));
        pw.getContentView().findViewById(R.id.good_detail_confirm_button).performClick();
        // The order screen is built from the intent the confirm button started, so it gets exactly
        // the extras the round page passed.
        T o = start(cls, shadowOf(detail).getNextStartedActivity());
        // The order screen is ready once its balance label appears; checks on its text before this
        // could see an unloaded screen.
        waitFor(() -> texts(o.getWindow().getDecorView()).toString().contains("(余额:"));
        return o;
    }

    /** Confirms "是否直接支付?" and waits for the answer. */
    private static void pay(Activity o) {
        o.findViewById(R.id.submityy).performClick();
        // Payment needs the positive answer in the confirm dialog; without it no request is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the success and the failure toast start with "支付", so this wait ends on either
        // outcome and the caller checks which one it was.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("支付"));
    }

    private JsonObject test01() {
        // Reads the first stored user fresh on each call, so balances reflect what the server
        // wrote after paying.
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject();
    }

    @Test
    public void buySharesWithCoinsAndSeeMyNumbers() {
        login("test01", "123456");
        Intent it = new Intent(context(), YiYuanProDirctivity.class).putExtra("orderId", "Y1001");
        YYOrderActivity o = order(start(YiYuanProDirctivity.class, it), YYOrderActivity.class, 3);
        // The 700.0 shown is the 200.00 in TOTAL_MONEY_B plus the 500.00 in TOTAL_MONEY_A that the
        // user holds before paying.
        assertTrue(texts(o.getWindow().getDecorView()).containsAll(java.util.List.of("3元", "(余额:700.0元)")));
        pay(o);
        assertEquals("支付成功(pay success)", ShadowToast.getTextOfLatestToast());
        // Three shares at 1 each take 200.00 down to 197.00 in TOTAL_MONEY_B, while TOTAL_MONEY_A
        // stays at 500.00.
        assertEquals("197.00", test01().get("TOTAL_MONEY_B").getAsString());
        assertEquals("500.00", test01().get("TOTAL_MONEY_A").getAsString());
        View c = start(MyCordActivity.class, shadowOf(o).getNextStartedActivity()).getWindow().getDecorView();
        // The third number is waited for first, so all three of the user's numbers are on screen
        // before the check that follows.
        waitFor(() -> texts(c).contains("10000003"));
        assertTrue(texts(c).containsAll(java.util.List.of("(每份1元)第1001期 智能电饭煲", "10000001", "10000002")));
    }

    /** Shares sold to others while paying: the server refuses and nothing is charged. */
    @Test
    public void soldOutRoundIsRefused() {
        login("test01", "123456");
        Intent it = new Intent(context(), YiYuanProDirctivity.class).putExtra("orderId", "Y1001");
        YYOrderActivity o = order(start(YiYuanProDirctivity.class, it), YYOrderActivity.class, 3);
        // Adds eight tickets held by another member for this round between opening the order and
        // paying, so the three requested shares are no longer available.
        for (int i = 0; i < 8; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("ORDER_ID", "Y1001");
            t.addProperty("DUODUO_ID", "100002");
            server.data().getAsJsonArray("tickets").add(t);
        }
        pay(o);
        assertEquals("支付失败(pay fail)", ShadowToast.getTextOfLatestToast());
        assertEquals("200.00", test01().get("TOTAL_MONEY_B").getAsString());
        // Four tickets exist before the test and eight are added, giving 12, so none of test01's
        // three shares were stored.
        assertEquals(12, server.data().getAsJsonArray("tickets").size());
    }

    /** The shop's e-coupon lottery: list, round page, payment in e-coupons, my numbers. */
    @Test
    public void eCouponLotteryPaysWithECoupons() {
        login("test01", "123456");
        BSJShopinfo shop = new BSJShopinfo();
        shop.SHOP_ID = "1";
        YYMainEActivity a = start(YYMainEActivity.class, new Intent(context(), YYMainEActivity.class).putExtra("bean", shop));
        View v = a.getWindow().getDecorView();
        waitFor(() -> texts(v).toString().contains("坚果礼盒"));
        clickText(v, "坚果礼盒");
        YYOrderEActivity o = order(start(YiYuanProDirEActivity.class, shadowOf(a).getNextStartedActivity()), YYOrderEActivity.class, 2);
        // Two shares cost 20 e-coupons, that is 10 each, shown against a balance of 300.
        assertTrue(texts(o.getWindow().getDecorView()).containsAll(java.util.List.of("20e券", "(余额:300.0e券)")));
        pay(o);
        // The 20 e-coupons come out of LPQ, 300 minus 20 giving 280.00.
        assertEquals("280.00", test01().get("LPQ").getAsString());
        View c = start(MyCordEActivity.class, shadowOf(o).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(c).contains("10000002"));
    }
}
