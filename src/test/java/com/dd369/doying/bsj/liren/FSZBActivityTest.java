/*
 * Follows a featured merchant from the list for bsjtype 5 into its FSZBActivity portal, then into
 * a column's article list and finally an article. At each step the test clicks in one activity,
 * takes the intent that was started, and runs it as the next activity, so the extras passed
 * between screens are the ones the app sends.
 */
package com.dd369.doying.bsj.liren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.BSJListNActivity;
import com.example.doying.R;

import org.junit.Test;

import java.util.List;

/** The featured merchant opens its news portal, its columns and articles. */
public class FSZBActivityTest extends AppTest {

    @Test
    public void featuredMerchantOpensPortalColumnsAndArticles() {
        BSJListNActivity l = start(BSJListNActivity.class, new Intent(context(), BSJListNActivity.class)
                .putExtra("bsjtype", "5").putExtra("name", "休闲娱乐"));
        ListView shops = l.findViewById(R.id.bsj_food_null_list);
        // The list fills asynchronously, so the click waits until the featured shop is shown.
        waitFor(() -> texts(shops).contains("时尚周报"));
        shops.performItemClick(null, 0, 0);
        FSZBActivity a = start(FSZBActivity.class, shadowOf(l).getNextStartedActivity());
        View root = a.getWindow().getDecorView();
        waitFor(() -> texts(root).containsAll(List.of("办公服务", "招商加盟", "企业文化", "春季新品上市")));

        a.findViewById(R.id.text_title1).performClick();
        // text_title1 opens a column list that must contain the article already shown on the
        // portal.
        HomeNewMessageList list = start(HomeNewMessageList.class, shadowOf(a).getNextStartedActivity());
        ListView news = list.findViewById(R.id.homenewmessagelists);
        waitFor(() -> texts(news).contains("春季新品上市"));
        news.performItemClick(null, 0, 0);
        HomeNewMessage m = start(HomeNewMessage.class, shadowOf(list).getNextStartedActivity());
        View page = m.getWindow().getDecorView();
        waitFor(() -> texts(page).contains("春季新品上市"));
    }
}
