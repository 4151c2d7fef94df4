/*
 * Exercises the red-packet flow of a drawn round and the screens that list packets. The grab
 * helper opens the round's packet dialog, opens one packet and checks the unit shown on the
 * result. Each test then checks the grab the fake server recorded and its effect on one balance
 * field of the first user. It then follows the record and hub links to screens that must list that
 * packet. The first test works on an e券 round and the second on an e点 round.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Grab a round's red packet and see who got one; my red packets. */
public class RedPacketTest extends AppTest {

    /** Opens the red-packet dialog of a drawn round and grabs once; returns the dialog's view. */
    private static View grab(Activity detail, String unit) {
        View d = detail.getWindow().getDecorView();
        // The chance counter must be shown before grabbing, and this text also marks the detail as
        // loaded.
        waitFor(() -> texts(d).contains("你共有 1次抢红包机会 "));
        clickText(d, "抢红包");
        // The dialog's decor view is taken before opening the packet, and the caller later clicks
        // inside it again.
        View tree = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(tree, "开红包");
        // The result is ready once the latest dialog holds the money text view.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.yy_pro_redp_money_text1) != null);
        // The first text of the result dialog has to end in the round's unit, such as e券 or e点.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0).endsWith(unit));
        return tree;
    }

    private double balance(String field) {
        return server.data().getAsJsonArray("users").get(0).getAsJsonObject().get(field).getAsDouble();
    }

    @Test
    public void grabPacketThenSeeWhoGotOneAndMyPackets() {
        login("test01", "123456");
        YiYuanProDirctivity d = start(YiYuanProDirctivity.class, new Intent(context(), YiYuanProDirctivity.class).putExtra("orderId", "Y1000"));
        View tree = grab(d, "e券");
        JsonObject got = server.data().getAsJsonArray("grabs").get(0).getAsJsonObject();
        double amount = got.get("PROD_E").getAsDouble();
        // The balance must rise by exactly the recorded amount: a grab of 2.5 needs LPQ at 302.5.
        assertEquals(300 + amount, balance("LPQ"), 0.001);

        // one share, one grab: the next try finds none left and offers the record
        clickText(tree, "开红包");
        // A second open of the same dialog must report that no chances are left.
        waitFor(() -> texts(tree).contains("没有抢红包机会了"));
        clickText(tree, "查看红包记录");
        // The record link starts its screen from the detail activity, so the intent is taken from
        // the detail's shadow.
        View r = start(RedPackRecodeActivity.class, shadowOf(d).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(r).contains("共1红包, 共20.0e券"));
        // The record must name the round, the member number and the grab time that the server
        // stored.
        assertTrue(texts(r).containsAll(java.util.List.of("期号:Y1000", "100001", got.get("GRAP_DATE").getAsString())));

        DuobaoActivity hub = start(DuobaoActivity.class, new Intent(context(), DuobaoActivity.class).putExtra("duobname", "yiyuan"));
        clickText(hub.getWindow().getDecorView(), "一元红包获奖纪录");
        View m = start(MeRedPackActivity.class, shadowOf(hub).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(m).contains("第1000期 纯棉衬衫"));
        // The amount is cast to float before formatting, so the expected text follows float
        // printing: 0.123456789 would be expected as 0.12345679.
        assertTrue(texts(m).contains((float) amount + "e券"));
    }

    /** The e-coupon lottery's packets pay e-points and show among my e packets. */
    @Test
    public void ePacketPaysEPoints() {
        login("test01", "123456");
        grab(start(YiYuanProDirEActivity.class, new Intent(context(), YiYuanProDirEActivity.class).putExtra("orderId", "E1000")), "e点");
        double amount = server.data().getAsJsonArray("grabs").get(0).getAsJsonObject().get("PROD_E").getAsDouble();
        // Here the e点 balance grows instead, so 1000 plus a 2.5 grab must read 1002.5.
        assertEquals(1000 + amount, balance("EJIFEN"), 0.001);
        DuobaoActivity hub = start(DuobaoActivity.class, new Intent(context(), DuobaoActivity.class).putExtra("duobname", "ebi"));
        clickText(hub.getWindow().getDecorView(), "W币红包获奖纪录");
        View m = start(MeRedPackEActivity.class, shadowOf(hub).getNextStartedActivity()).getWindow().getDecorView();
        waitFor(() -> texts(m).contains("第1000期 不锈钢保温杯"));
        assertTrue(texts(m).contains((float) amount + "e点"));
    }
}
