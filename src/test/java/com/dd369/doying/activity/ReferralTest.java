/*
 * Covers the referral pages and the expansion-business pages opened from the Me tab. Small helpers
 * read every text on a screen, click a view and start the screen it asked for, and find the detail
 * cell of a list's first row. Most tests compare the texts shown against the fake server's data.
 * The last two grow the server's users or shops lists first, so that paging can be checked.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The referral page and my expansion business, both from the Me tab. */
public class ReferralTest extends AppTest {

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Clicks the view and starts the screen that it opens. */
    private static <T extends Activity> T open(Activity from, View click, Class<T> cls) {
        click.performClick();
        // The next started activity is taken from the activity that owns the clicked view, which
        // for a list row is the list's screen.
        return start(cls, shadowOf(from).getNextStartedActivity());
    }

    /** The "详情" text of a list's first row. */
    private static View firstDetail(Activity a, int list) {
        // getChildAt(0) needs the list to have laid out at least one row, so callers wait for row
        // text before calling this.
        return ((ViewGroup) a.findViewById(list)).getChildAt(0).findViewById(R.id.sanji_fx_title_five);
    }

    @Test
    public void promoPageAndMyCustomers() {
        openMe("test01", "123456");
        SJPageActivity page = start(SJPageActivity.class, clickOnMe(R.id.sanji_recommend));
        WebViewActivity web = open(page, page.findViewById(R.id.sanji_page_one), WebViewActivity.class);
        assertEquals("http://eqxiu.com/s/0zkX7dE3",
                shadowOf((WebView) web.findViewById(R.id.webview_action)).getLastLoadedUrl());
        SJMyCustomer customers = open(page, page.findViewById(R.id.sanji_page_two), SJMyCustomer.class);
        waitFor(() -> shown(customers).contains("王五"));
        // The whole screen is compared in order: a title, two rows of five texts plus their row
        // number, and the filter label, so a change in row order fails here.
        assertEquals(List.of("我的客户", "100002", "李小红", "13800000002", "2024-02-10 09:30:00", "详情", "1",
                "100003", "王五", "13800000001", "2024-03-01 15:00:00", "详情", "2", "筛选"), shown(customers));
        // A member's details are that member's own referral rewards; test02 has none.
        SJMyReward his = open(customers, firstDetail(customers, R.id.sj_me_cus_list), SJMyReward.class);
        // The first text is the title, built from the member number of the chosen row.
        assertEquals("100002推广收益", shown(his).get(0));
        // With no rewards for that member, a toast must be shown instead of rows.
        waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myRewardsAndTheirDetail() {
        openMe("test01", "123456");
        SJPageActivity page = start(SJPageActivity.class, clickOnMe(R.id.sanji_recommend));
        SJMyReward rewards = open(page, page.findViewById(R.id.sanji_page_three), SJMyReward.class);
        // Waiting for the unspaced amount shows the rewards have loaded; the row itself shows the
        // amount with a space, as checked next.
        waitFor(() -> shown(rewards).contains("￥5.00"));
        // Index 0 is skipped, and the next six texts make up the first reward row.
        assertEquals(List.of("100002", "2024-03-20 10:02:00", "￥ 5.00", "多赢生活馆", "详情", "1"),
                shown(rewards).subList(1, 7));
        MySJRewardDirActivity detail = open(rewards, firstDetail(rewards, R.id.sj_me_reward_list),
                MySJRewardDirActivity.class);
        waitFor(() -> shown(detail).contains("消费订单号:3009"));
        String text = String.join("\n", shown(detail));
        assertTrue(text, text.contains("1级推荐人100001奖励比例5%,奖励5.00元"));
        // An absent second-level referrer must be shown as a placeholder with 0% and 0, never as
        // the word null.
        assertTrue(text, text.contains("2级推荐人(暂无)奖励比例0%,奖励0元") && !text.contains("null"));
    }

    @Test
    public void myAgentsAndSuppliers() {
        openMe("test01", "123456");
        PersonExpandActivity expand = start(PersonExpandActivity.class, clickOnMe(R.id.wodetuozhanyewu));
        PersonExpandAgentActivity agents = open(expand, expand.findViewById(R.id.rl_person_expand_agent),
                PersonExpandAgentActivity.class);
        waitFor(() -> shown(agents).contains("李小红"));
        assertEquals("代理商", shown(agents).get(0));
        PersonSupplierActivity suppliers = open(expand, expand.findViewById(R.id.rl_person_expand_supplier),
                PersonSupplierActivity.class);
        waitFor(() -> shown(suppliers).contains("多赢生活馆"));
    }

    /** More agents than a page: the list's end loads the next page, not the first one again. */
    @Test
    public void agentsLoadTheirNextPageAtTheEnd() {
        JsonArray users = server.data().getAsJsonArray("users");
        for (int i = 0; i < 20; i++) {
            // Index 1 is copied 20 times, so 21 users share its referrer.
            users.add(users.get(1).deepCopy()); // 21 agents of test01
        }
        login("test01", "123456");
        PersonExpandAgentActivity a = start(PersonExpandAgentActivity.class,
                new Intent(context(), PersonExpandAgentActivity.class).putExtra("type", "1"));
        ListView list = a.findViewById(R.id.bsj_food_null_list);
        // More than one item means the first page has arrived, since the footer alone counts as
        // one.
        waitFor(() -> list.getAdapter().getCount() > 1);
        loadNextPage(a, list);
        // If the first page were fetched again, the count would not settle at 22.
        assertEquals(22, list.getAdapter().getCount()); // the 21 and the footer
    }

    /** Scrolled to its end, the supplier list adds the next page, not the first one again. */
    @Test
    public void suppliersLoadNextPageOnScroll() {
        login("test01", "123456");
        JsonArray shops = server.data().getAsJsonArray("shops");
        for (int i = 0; i < 24; i++) {
            // 24 copies plus the original make 25 supplier shops, which is more than one page of
            // 20.
            shops.add(shops.get(0).deepCopy()); // the first shop is test01's supplier
        }
        ListView lv = start(PersonSupplierActivity.class).findViewById(R.id.bsj_food_null_list);
        waitFor(() -> lv.getAdapter().getCount() == 20 + 1); // rows and the footer
        // Position 20 is the footer after the 20 first-page rows, so scrolling there reaches the
        // list's end.
        lv.smoothScrollToPosition(20);
        // 25 rows plus the footer: the second page added 5 rows, while fetching page one again
        // would give 41.
        waitFor(() -> lv.getAdapter().getCount() == 25 + 1);
    }
}
