/*
 * Opens product 1001's detail screen and switches to its reviews tab. It checks the review list
 * and the count strip under each filter tab, then opens a review photo in the image viewer.
 * `rates` finds the review fragment only once it has a view, which lets it be polled. The expected
 * counts rely on the seeded reviews: three in all, one each of good, medium, bad and with-photos.
 */
package com.dd369.doying.activity.shopdir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;

import java.util.List;

/** The product's reviews, filtered by tab; a review's photo opens the big picture. */
public class GoodsInfoRateFragmentTest extends AppTest {

    @Test
    public void filtersReviewsAndOpensAPhoto() {
        ProductDetailsActivity a = start(ProductDetailsActivity.class,
                new Intent(context(), ProductDetailsActivity.class).putExtra("productId", "1001"));
        // `proFlag` is the activity's own field, read directly, and it marks the product as
        // loaded.
        waitFor(() -> a.proFlag);
        a.tv_evel_title.performClick();
        // The review fragment exists with a view only after the tab click has been handled, so
        // `rates` returns null until then.
        waitFor(() -> rates(a) != null);
        View v = rates(a).getView();
        ListView list = v.findViewById(R.id.bsj_mybook_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // The strip's texts come in label-then-count pairs, in tab order.
        assertEquals(List.of("全部", "3", "好评", "1", "中评", "1", "差评", "1", "有图", "1"), texts(v.findViewById(R.id.ll_rate_title)));

        v.findViewById(R.id.ll_bad).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        // `getView(0, null, list)` builds the row straight from the adapter, so the check does not
        // depend on the list having been laid out.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).containsAll(List.of("王五", "颜色不对", "2024-03-09")));

        v.findViewById(R.id.ll_pic).performClick();
        // The count is 1 under both 差评 and 有图, so the name 张三 is needed to tell that the photo
        // filter has replaced the bad review.
        waitFor(() -> list.getAdapter().getCount() == 1
                && texts(list.getAdapter().getView(0, null, list)).contains("张三"));
        GridView pics = list.getAdapter().getView(0, null, list).findViewById(R.id.mgv_list);
        // Position 1 is the second photo. The viewer's title 2/2 shows that 1-based index out of
        // two photos.
        pics.performItemClick(pics, 1, 1);
        Intent big = shadowOf(a).getNextStartedActivity();
        ShopImgSeeActivity see = start(ShopImgSeeActivity.class, big);
        assertEquals("2/2", ((TextView) see.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("面料舒服，尺码标准", ((TextView) see.findViewById(R.id.tv_content)).getText().toString());
    }

    /**
     * Returns null instead of throwing so that it can be used inside a wait condition. A review
     * fragment without a view is skipped.
     */
    private static Fragment rates(ProductDetailsActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsInfoRateFragment && f.getView() != null) {
                return f;
            }
        }
        return null;
    }
}
