package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dd369.doying.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My lottery entries and wins, for the one-yuan and the e-coupon lottery. */
public class LotteryRecordsTest extends AppTest {

    /** Clicks an entry of the records hub and starts the screen it opens. */
    @SuppressWarnings("unchecked")
    private static View open(Activity hub, String entry) throws Exception {
        clickText(hub.getWindow().getDecorView(), entry);
        Intent it = shadowOf(hub).getNextStartedActivity();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
        return Robolectric.buildActivity(cls, it).setup().get().getWindow().getDecorView();
    }

    @Test
    public void myEntriesAndWins() throws Exception {
        login("test01", "123456");
        String[][] sides = {{"yiyuan", "一元夺宝", "Y1000", "10000001"}, {"ebi", "W币夺宝", "E1000", "10000002"}};
        for (String[] side : sides) {
            Activity hub = start(DuobaoActivity.class, new Intent(context(), DuobaoActivity.class).putExtra("duobname", side[0]));
            assertEquals(side[1] + "记录", texts(hub.getWindow().getDecorView()).get(0));
            View entries = open(hub, side[0].equals("ebi") ? "W币参与记录" : "一元夺宝参与记录");
            waitFor(() -> texts(entries).contains("参与期号:" + side[2]));
            assertTrue(texts(entries).containsAll(java.util.List.of("全部(1)", "获奖者:", "张三", side[3])));
            // the announced tab: one row per number of mine, with its red packet still to grab
            clickText(entries, "已揭晓");
            waitFor(() -> texts(entries).toString().endsWith(side[3] + ", 抢, 详情]"));

            View wins = open(hub, side[0].equals("ebi") ? "W币获奖记录" : "一元夺宝获奖记录");
            waitFor(() -> texts(wins).contains("参与期号:" + side[2]));
            assertTrue(texts(wins).contains(side[3]));
        }
    }
}
