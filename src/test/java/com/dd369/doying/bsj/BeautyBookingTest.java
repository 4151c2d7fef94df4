/*
 * Tests beauty booking through three screens. The first books a project, beautician and time from
 * a shop's project list, finds it under my appointments, and sees the same slot refused a second
 * time. The second takes a room through quick booking from the group page and finds it again by
 * search. The third checks that rebuilding quick booking does not repeat its project choices.
 * `find` is a recursive search that locates picker widgets inside dialogs, which have no ids here.
 */
package com.dd369.doying.bsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.liren.JiudianProActivity;
import com.dd369.doying.bsj.liren.MyBoobeautyNewActivity;
import com.dd369.doying.bsj.liren.PersonProjectActivty;
import com.dd369.doying.bsj.liren.QuickDingFang;
import com.dd369.doying.bsj.liren.QuickDingFangSearching;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.ui.ShopMorePopupWindow;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

/** Book a beauty appointment (project, beautician, time), then see it among my appointments. */
public class BeautyBookingTest extends AppTest {

    /** The first view of the given class under v. */
    static <T extends View> T find(View v, Class<T> cls) {
        // The search is depth-first and checks a view before its children, so the first match in
        // child order wins. Any view that is not a `ViewGroup` ends the loop at once, and null
        // means no match.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), cls);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void appointmentIsBookedForTheChosenTimeAndListed() {
        login("test01", "123456");
        // The booking screen takes the shop from the `bean` extra. These values pick the seeded
        // beauty shop.
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = "268270";
        s.SHOP_ID = "3";
        s.SHOP_NAME = "多赢美容院";
        s.IND_ID = "2";
        PersonProjectActivty a = start(PersonProjectActivty.class,
                new Intent(context(), PersonProjectActivty.class).putExtra("bean", s));
        ListView projects = a.findViewById(R.id.mylv_pro);
        waitFor(() -> projects.getChildCount() > 0);
        assertTrue(texts(projects).containsAll(List.of("面部护理", "￥198.00", "全身SPA")));
        a.findViewById(R.id.bt_sub).performClick();
        // Read immediately without waiting, because the missing-project check happens on click.
        assertEquals("请选择项目", ShadowToast.getTextOfLatestToast());

        // the project, then its beautician
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        // Idling runs the main-thread work queued by the item click before the next submit.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.bt_sub).performClick();
        assertEquals("请选择美容师", ShadowToast.getTextOfLatestToast());
        // The chosen row's add button opens the beautician picker.
        projects.getChildAt(0).findViewById(R.id.iv_add).performClick();
        // the beauticians may still be loading: their dialog follows the answer
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.mygv_pro) != null);
        GridView staff = ShadowDialog.getLatestDialog().findViewById(R.id.mygv_pro);
        // Position 0 selects the first beautician. No item view is passed.
        staff.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(projects).contains("美容师:王美容师"));

        // tomorrow at 10:30
        Calendar c = Calendar.getInstance();
        // Tomorrow's date puts the time in the future, and `Calendar.add` rolls over month and
        // year ends.
        c.add(Calendar.DAY_OF_MONTH, 1);
        a.findViewById(R.id.tv_choosedate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // `Calendar.MONTH` is zero-based, as `updateDate` expects, so it is passed through
        // unchanged.
        find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker time = find(picker.getWindow().getDecorView(), TimePicker.class);
        time.setHour(10);
        time.setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // `%tF` gives year-month-day with zero padding, the form the date view and the server
        // record are expected to use.
        String day = String.format("%tF", c);
        assertEquals(day + " 10:30", ((TextView) a.findViewById(R.id.tv_choosedate)).getText().toString());

        a.findViewById(R.id.bt_sub).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation lists the contact's name and phone, the project and beautician, and the
        // price, separated by newlines.
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("张三:13800000001\n面部护理:王美容师\n￥198.00"));
        confirm.findViewById(R.id.comm_alert_ok).performClick();
        // Starting the next screen signals that the booking finished, and only then is the
        // server's `bookings` array checked.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(server.data().getAsJsonArray("bookings").toString().contains(
                "\"START_TIME\":\"" + day + " 10:30\""));

        // my appointments open on the booked day
        MyBoobeautyNewActivity m = start(MyBoobeautyNewActivity.class, shadowOf(a).getNextStartedActivity());
        ListView list = m.findViewById(R.id.bsj_mybook_list);
        waitFor(() -> list.getChildCount() > 1);
        assertTrue(texts(list).containsAll(List.of("约定时间:" + day + " 10:30", "项目:面部护理", "美容师:王美容师", "已预约")));

        // the same beautician at the same time is taken now
        a.findViewById(R.id.bt_sub).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "该美容师此时间已被预约".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void quickBookingFromTheGroupPageTakesOneRoomAndIsFoundInMyBookings() {
        login("test01", "123456");
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = "268270";
        s.SHOP_ID = "3";
        s.SHOP_NAME = "多赢美容院";
        s.IND_ID = "2";
        JiudianProActivity j = start(JiudianProActivity.class,
                new Intent(context(), JiudianProActivity.class).putExtra("alltypes", s));
        j.findViewById(R.id.mypromore).performClick();
        // `menuWindow` is a private field holding the popup created by the more button.
        // `shop_yuyue` is a public field of that popup.
        ShopMorePopupWindow menu = ReflectionHelpers.getField(j, "menuWindow");
        menu.shop_yuyue.performClick();
        QuickDingFang q = start(QuickDingFang.class, shadowOf(j).getNextStartedActivity());
        ListView rooms = q.findViewById(R.id.dingfang_listview);
        waitFor(() -> rooms.getChildCount() > 0);
        assertTrue(texts(q.getWindow().getDecorView()).containsAll(List.of("面部护理", "王美容师", "M1", "美容1室")));

        ((EditText) q.findViewById(R.id.humannum)).setText("2");
        q.findViewById(R.id.confirm).performClick();
        // With the headcount filled in but no room ticked, the refusal shows immediately.
        assertEquals("请选择房间", ShadowToast.getTextOfLatestToast());
        ((CheckBox) rooms.getChildAt(0).findViewById(R.id.checkBox)).setChecked(true);
        q.findViewById(R.id.confirm).performClick();
        // Confirming brings up an alert, and its positive button sends the booking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.data().getAsJsonArray("bookings").toString().contains("\"ROOM_CODE\":\"M1\""));

        q.findViewById(R.id.person_search).performClick();
        QuickDingFangSearching m = start(QuickDingFangSearching.class, shadowOf(q).getNextStartedActivity());
        // A search with the screen's default criteria finds the new booking.
        m.findViewById(R.id.searching).performClick();
        ListView list = m.findViewById(R.id.searchfang_listview);
        waitFor(() -> list.getChildCount() > 0);
        assertTrue(texts(list).containsAll(List.of("美容1室", "面部护理", "王美容师")));
    }

    @Test
    public void quickBookingScreenBuiltAgainOffersEachProjectOnce() {
        // No login and only a `duoduoId` extra: this screen loads its projects for that shop
        // alone.
        ActivityController<QuickDingFang> c = Robolectric.buildActivity(QuickDingFang.class,
                new Intent(context(), QuickDingFang.class).putExtra("duoduoId", "268270")).setup();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.dingfang_listview)).getChildCount() > 0);
        // a rotation builds the screen again
        c.recreate();
        waitFor(() -> ((ListView) c.get().findViewById(R.id.dingfang_listview)).getChildCount() > 0);
        Spinner projects = c.get().findViewById(R.id.projectspinner);
        // Exactly the two seeded projects are listed, so rebuilding must not append a second copy
        // of them.
        assertEquals(2, projects.getCount());
        projects.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The spinner's items are the project names as strings.
        assertEquals("全身SPA", projects.getSelectedItem());
    }
}
