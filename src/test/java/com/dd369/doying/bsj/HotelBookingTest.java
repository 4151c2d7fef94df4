/*
 * Follows a bought hotel room order from the shop page to the room calendar, the booking calendar
 * and the bookings list, as test01, whose order holds two rooms. The shop page's more popup opens
 * the show calendar, whose book button opens the booking calendar. There three days are tapped,
 * the third is refused, and the two accepted days are submitted. Robolectric only records started
 * intents, so each next activity is started by hand from the intent the previous one recorded. The
 * last screen lists both booked days with their codes.
 */
package com.dd369.doying.bsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.HotelInfo;
import com.dd369.doying.showphoto.ImagePagerDFActivity;
import com.dd369.doying.ui.ShopMorePopupWindow;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Book days of a bought hotel room order on the room calendar, then see my bookings with their codes. */
public class HotelBookingTest extends AppTest {

    @Test
    public void roomOrderIsBookedDayByDayAndListedWithItsCode() {
        login("test01", "123456");
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = "268269";
        s.SHOP_ID = "2";
        s.SHOP_NAME = "多赢大酒店";
        s.IND_ID = "4";
        BsjIndexActivity shop = start(BsjIndexActivity.class,
                new Intent(context(), BsjIndexActivity.class).putExtra("alltypes", s));
        shop.findViewById(R.id.mypromore).performClick();
        // The popup is held only in the private field menuWindow, so it is read by reflection to
        // reach its hotel button.
        ShopMorePopupWindow menu = ReflectionHelpers.getField(shop, "menuWindow");
        menu.shop_hotel_show.performClick();
        // The show calendar is launched only after an asynchronous load, so the test waits until
        // an intent has been recorded.
        waitFor(() -> shadowOf(shop).peekNextStartedActivity() != null);
        JFShowActivity show = start(JFShowActivity.class, shadowOf(shop).getNextStartedActivity());
        waitFor(() -> ((GridView) show.findViewById(R.id.calendar_gridview)).getAdapter() != null);
        // The calendar's adapter is set only after the room data arrives, so these texts are read
        // after that wait.
        assertTrue(texts(show.getWindow().getDecorView()).containsAll(List.of("酒店标准间", "801房", "802房", "1/2")));

        // test01's order 3004 holds two rooms: a third day is refused
        show.findViewById(R.id.yuding_linear).performClick();
        waitFor(() -> shadowOf(show).peekNextStartedActivity() != null);
        JFActivity book = start(JFActivity.class, shadowOf(show).getNextStartedActivity());
        GridView days = book.findViewById(R.id.calendar_gridview);
        waitFor(() -> days.getAdapter() != null);
        assertTrue(texts(book.getWindow().getDecorView()).containsAll(List.of("张三", "13800000001")));
        ListAdapter cal = days.getAdapter();
        int first = 0;
        // Cells with a null RN are skipped, and the first cell with RN set is the first bookable
        // day. If no cell had RN set, getItem would run past the adapter's end.
        while (((HotelInfo) cal.getItem(first)).RN == null) {
            first++;
        }
        // Three consecutive cells from that first day are tapped; the order covers two rooms, so
        // the first two are accepted and the third draws the over-quantity toast.
        for (int i = first; i < first + 3; i++) {
            days.performItemClick(null, i, i);
        }
        assertEquals("选中的个数已超出订单数量", ShadowToast.getTextOfLatestToast());
        // Submitting keeps only the two accepted days.
        book.findViewById(R.id.dingf_submit).performClick();
        waitFor(() -> "预订成功".equals(ShadowToast.getTextOfLatestToast()));
        // The first bookable cell's THETIME is the date matched against the booking's START_TIME
        // on the server.
        String today = ((HotelInfo) cal.getItem(first)).THETIME;
        String booked = server.data().getAsJsonArray("bookings").toString();
        assertTrue(booked.contains("\"ROOM_CODE\":\"801\"") && booked.contains("\"START_TIME\":\"" + today + "\""));

        // the room's photos
        ImageView photo = book.findViewById(R.id.dingf_pic).findViewWithTag("http://www.hotelapp.example/images/room/801.jpg");
        photo.performClick();
        ImagePagerDFActivity photos = start(ImagePagerDFActivity.class, shadowOf(book).getNextStartedActivity());
        assertTrue(texts(photos.getWindow().getDecorView()).contains("801房  标准  1/2"));

        book.findViewById(R.id.yuding_linear).performClick();
        DingFRecodsActivity mine = start(DingFRecodsActivity.class, shadowOf(book).getNextStartedActivity());
        ListView list = mine.findViewById(R.id.bsj_listView);
        // Two rows are expected, one for each accepted day.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(texts(list.getChildAt(0)).containsAll(List.of("多赢大酒店", today, "801房  ", "张三  13800000001", "未使用")));
        // The code image must hold a BitmapDrawable with a bitmap; the cast throws if another
        // drawable type is set.
        assertNotNull(((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.passwd_img)).getDrawable()).getBitmap());
    }
}
