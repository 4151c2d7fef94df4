/*
 * Tests the one-yuan lottery screens YYMainActivity, YiYuanProDirctivity and YiYuanHelpActivity
 * against the rounds and tickets in server.data(). The tests change that JSON before starting a
 * screen so the screen loads the altered records, with round Y1001 as the shared fixture. The draw
 * test recomputes the winning code from ticket times and the index, following the rule stated in
 * the help page. The paging test drives the list fragment directly to check that a late failure
 * after destroy is handled.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.domain.YiYuanUserBean;
import com.dd369.doying.fragment.YYHomeFragment;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Browse rounds, follow a round, read the rules. */
public class LotteryBrowseTest extends AppTest {

    /** Opened from the Me tab (no shop): rounds on sale, drawn rounds with their winner, then a round's progress. */
    @Test
    public void roundsListedAndRoundProgressShown() {
        login("test01", "123456");
        YYMainActivity a = start(YYMainActivity.class);
        View v = a.getWindow().getDecorView();
        // The winner row of a drawn round and the round on sale both come from asynchronous loads,
        // so the test waits for both.
        waitFor(() -> texts(v).contains("获奖者:张三") && texts(v).toString().contains("智能电饭煲"));
        assertTrue(texts(v).contains("幸运号码:10000001"));
        clickText(v, "智能电饭煲");
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals("Y1001", it.getStringExtra("orderId"));
        // With no tickets bought, Y1001 has all 10 of its 10 places left.
        View d = start(YiYuanProDirctivity.class, it).getWindow().getDecorView();
        waitFor(() -> texts(d).contains("剩余 10"));
        assertTrue(texts(d).containsAll(java.util.List.of("进行中", "总需要 10 人次", "没有购买记录 ", "立即参与")));
    }

    /** A sold-out round counts down in the announce tab and on its page, then shows its winner and buyers. */
    @Test
    public void soldOutRoundCountsDownThenShowsWinner() {
        JsonArray tickets = server.data().getAsJsonArray("tickets");
        // Ten tickets fill all ten places, so the round is sold out; ticket i gets codes from
        // 10000001 upward and times whose seconds are i and milliseconds 36i, e.g. i = 8 gives
        // 08.368.
        for (int i = 0; i < 10; i++) {
            JsonObject t = new JsonObject();
            t.addProperty("ORDER_ID", "Y1001");
            t.addProperty("DUODUO_ID", "100002");
            t.addProperty("NICKNAME", "李小红");
            t.addProperty("LOTTERY_CODE", String.valueOf(10000001 + i));
            t.addProperty("ORDER_TIME", "2024-05-01 19:50:0" + i + ".36" + i);
            tickets.add(t);
        }
        View v = start(YYMainActivity.class).getWindow().getDecorView();
        waitFor(() -> texts(v).contains("倒计时:"));
        // The countdown may read 09 or 10 minutes, depending on how much time passes before the
        // check.
        assertTrue(texts(v).toString().matches(".*倒计时:, 00:(09|10):\\d\\d.*"));
        Intent it = new Intent(context(), YiYuanProDirctivity.class).putExtra("orderId", "Y1001");
        View d = start(YiYuanProDirctivity.class, it).getWindow().getDecorView();
        waitFor(() -> texts(d).contains("即将揭晓"));
        assertTrue(texts(d).toString().matches(".*0天0小时(9|10)分\\d+秒.*"));

        // Giving the round a LOTTERY_TIME marks it drawn; a fresh page start then loads the
        // result.
        JsonObject round = server.data().getAsJsonArray("rounds").get(0).getAsJsonObject();
        round.addProperty("LOTTERY_TIME", "2024-05-01 20:00:00");
        YiYuanProDirctivity drawn = start(YiYuanProDirctivity.class, it);
        View dd = drawn.getWindow().getDecorView();
        waitFor(() -> texts(dd).contains("已揭晓"));
        assertTrue(texts(dd).containsAll(java.util.List.of("获奖者：李小红", "上证指数:" + round.get("SSE").getAsString())));
        // the rule of the help page: the last 20% of the times (19:50:08.368, 19:50:09.369) + the index's last five digits
        long index = Long.parseLong(round.get("SSE").getAsString().replace(".", "")) % 100000;
        assertEquals(String.valueOf(10000001 + (195008368L + 195009369L + index) % 10), round.get("LOTTERY_CODE").getAsString());
        ListView buyers = drawn.findViewById(R.id.lv_joinList);
        // The buyers adapter reaches 12 items for the 10 tickets, and item 1 is a buyer entry
        // carrying the tickets' nickname.
        waitFor(() -> buyers.getAdapter().getCount() == 12);
        assertEquals("李小红", ((YiYuanUserBean) buyers.getAdapter().getItem(1)).NICKNAME);
    }

    /** Leaving the rounds while their next page is loading offline: the failure that arrives later is dropped. */
    @Test
    public void leavingWhileNextPageFailsDoesNotCrash() {
        JsonArray rounds = server.data().getAsJsonArray("rounds");
        // Twenty copies with distinct ORDER_IDs give more than 20 rounds, so a second page exists
        // to load.
        for (int i = 0; i < 20; i++) {
            JsonObject r = rounds.get(0).getAsJsonObject().deepCopy();
            r.addProperty("ORDER_ID", "Y2" + i);
            rounds.add(r);
        }
        ActivityController<YYMainActivity> c = Robolectric.buildActivity(YYMainActivity.class).setup();
        YYHomeFragment home = (YYHomeFragment) c.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof YYHomeFragment).findFirst().get();
        ListView list = home.getView().findViewById(R.id.lv_joinList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 20);
        // Selecting the last row and waiting until it is visible brings the footer on screen; it
        // is captured before the request starts.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View foot = list.getChildAt(list.getChildCount() - 1);
        // With http.proxyPort set to 1, the next-page request cannot get through.
        System.setProperty("http.proxyPort", "1");
        // The scroll callback is called directly with SCROLL_STATE_IDLE to start the load; the
        // footer showing confirms a load is pending.
        home.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, foot.getVisibility());
        // The screen is destroyed before the failure arrives; the footer hiding later shows the
        // failure was handled without a crash.
        c.pause().stop().destroy();
        waitFor(() -> foot.getVisibility() == View.GONE);
    }

    /** The more tab opens the rules, whose answers unfold under their questions. */
    @Test
    public void rulesOpenFromMoreTab() {
        YYMainActivity a = start(YYMainActivity.class);
        // The help entry of the more tab opens the rules screen.
        clickText(a.getWindow().getDecorView(), "帮助");
        YiYuanHelpActivity h = start(YiYuanHelpActivity.class, shadowOf(a).getNextStartedActivity());
        ((ExpandableListView) h.findViewById(R.id.yy_help_explist)).expandGroup(0);
        waitFor(() -> texts(h.getWindow().getDecorView()).toString().contains("参与方式"));
        assertTrue(texts(h.getWindow().getDecorView()).contains("2.暂不开放是怎么计算幸运号码的?"));
    }
}
