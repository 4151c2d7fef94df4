/*
 * Drives the restaurant room booking screen for shop 268268 against the test server, then the
 * user's own booking list. The book helper ticks the first room row, opens the booking form from
 * the cart button, accepts the time picker's first offered time and submits. The first test books
 * the same room twice, so the second attempt meets a room that is already taken. It then opens the
 * booking list from the intent the first success started and cancels there. The second test shows
 * that a box ticked and then unticked counts as no room chosen.
 */
package com.dd369.doying.bsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.jiudian.Dingfang_Activity;
import com.dd369.doying.bsj.jiudian.MyBookFoodActivity;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a restaurant room, a beauty appointment and a hotel room. */
public class BookingTest extends AppTest {

    /** Picks the room, fills the booking dialog with the time picker's first time and sends it. */
    private static void book(Dingfang_Activity a, ListView rooms) {
        ((CheckBox) rooms.getChildAt(0).findViewById(R.id.checkBox)).setChecked(true);
        a.findViewById(R.id.addtocart).performClick();
        // The form is taken here, before the time field is tapped, because after that tap the
        // latest alert dialog is the time picker and no longer the form.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        TextView time = form.findViewById(R.id.food_yd_time_choose);
        time.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.comm_alert_ok).performClick();
        // Confirming the picker without scrolling keeps its first entry, so the field reads 21:30;
        // the booking list later shows the same time as "(夜21:30)".
        assertEquals("21:30", time.getText().toString());
        form.findViewById(R.id.food_yu_sub).performClick();
    }

    @Test
    public void restaurantRoomIsBookedOnceAndListedInMyBookings() {
        login("test01", "123456");
        Dingfang_Activity a = start(Dingfang_Activity.class,
                new Intent(context(), Dingfang_Activity.class).putExtra("duoduoId", "268268"));
        ListView rooms = a.findViewById(R.id.food_table_list);
        // Booking needs both the room rows and the static time data, since the time picker is
        // built from mSaveTimeBean; waiting only for the rows could leave it null.
        waitFor(() -> texts(rooms).contains("牡丹厅") && Dingfang_Activity.mSaveTimeBean != null);
        book(a, rooms);
        waitFor(() -> "预定成功 !".equals(ShadowToast.getTextOfLatestToast()));
        // The successful booking starts the booking list activity; its intent is kept here and
        // only started after the second attempt.
        Intent mine = shadowOf(a).getNextStartedActivity();
        assertTrue(server.data().getAsJsonArray("bookings").toString().contains("\"ROOM_CODE\":\"A01\""));

        // The same first room (A01) is booked again, so the server answers with the room-taken
        // toast rather than a second success.
        book(a, rooms);
        waitFor(() -> "房间刚被预定!请重新预定 !".equals(ShadowToast.getTextOfLatestToast()));

        MyBookFoodActivity m = start(MyBookFoodActivity.class, mine);
        ListView list = m.findViewById(R.id.bsj_mybook_list);
        waitFor(() -> texts(list).contains("牡丹厅"));
        assertTrue(texts(list).toString().contains("(夜21:30)"));
        list.getChildAt(0).findViewById(R.id.ll_food_yd).performClick();
        // The cancel row opens a confirm dialog; only its OK button sends the cancellation.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // After cancelling, the bookings still hold A01's entry and one entry carries MO_STATE
        // "2"; the cancelled entry is not removed from the server data.
        assertTrue(server.data().getAsJsonArray("bookings").toString().contains("\"ROOM_CODE\":\"A01\",\"ROOM_NAME\":\"牡丹厅\""));
        assertTrue(server.data().getAsJsonArray("bookings").toString().contains("\"MO_STATE\":\"2\""));
    }

    @Test
    public void roomCheckedThenUncheckedIsNotBooked() {
        login("test01", "123456");
        Dingfang_Activity a = start(Dingfang_Activity.class,
                new Intent(context(), Dingfang_Activity.class).putExtra("duoduoId", "268268"));
        ListView rooms = a.findViewById(R.id.food_table_list);
        waitFor(() -> texts(rooms).contains("牡丹厅"));
        CheckBox box = rooms.getChildAt(0).findViewById(R.id.checkBox);
        box.setChecked(true);
        box.setChecked(false);
        a.findViewById(R.id.addtocart).performClick();
        // The toast is checked at once, with no waiting, so the refusal must be shown
        // synchronously by the cart button when no box is checked.
        assertEquals("请选择房间或者桌子", ShadowToast.getTextOfLatestToast());
    }
}
