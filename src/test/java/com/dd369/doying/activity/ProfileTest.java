/*
 * Drives the profile screens reached from the Person_Info menu under Robolectric. Each test logs
 * in as test01, taps a menu row, starts the activity that tap requested, and then types into that
 * screen. Each save is tried first with a malformed value, which must be refused by a toast, and
 * then with a valid one. The stored result is read back from the first entry of the fake server's
 * users array.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    /**
     * Casting to TextView also covers EditText inputs, since EditText extends TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void clickAndWaitToast(Activity a, int button, String toast) {
        // Resetting first stops an older toast with the same text, such as one from an earlier
        // save click, from meeting the wait before this click's own toast is shown.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private <T extends Activity> T openFromMenu(int row, Class<T> cls) {
        login("test01", "123456");
        Person_Info menu = start(Person_Info.class);
        menu.findViewById(row).performClick();
        // The menu only requests the screen through an intent, so it is taken off the menu's
        // shadow and started from there, keeping whatever extras the menu put on it.
        return start(cls, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void editPersonalDetailsShowsAndSavesThem() {
        SelfinfoActivity a = openFromMenu(R.id.info_change, SelfinfoActivity.class);
        // The fields fill in after the screen opens, so the customer id appearing is the sign that
        // the profile has loaded.
        waitFor(() -> text(a, R.id.customerId).equals("test01"));
        // Joining five fields with spaces lets one assertion show every mismatch at once.
        assertEquals("张三 导购师 小张 zhangsan@example.com 13800000001", text(a, R.id.info_name) + " "
                + text(a, R.id.grade) + " " + text(a, R.id.netname) + " " + text(a, R.id.mailbox) + " " + text(a, R.id.mobile));
        assertTrue(((RadioButton) a.findViewById(R.id.sexnan)).isChecked());

        ((EditText) a.findViewById(R.id.phone)).setText("020-1234");
        // A phone number with a dash must be rejected before any save, with the format hint as the
        // toast.
        clickAndWaitToast(a, R.id.saveinfo_sub, "请输入区号和电话号码\n格式:0208888888");
        ((EditText) a.findViewById(R.id.phone)).setText("02087654321");
        ((EditText) a.findViewById(R.id.netname)).setText("小郑");
        ((RadioButton) a.findViewById(R.id.sexnv)).setChecked(true);
        clickAndWaitToast(a, R.id.saveinfo_sub, "修改成功");
        JsonObject u = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // Picking sexnv is expected to be stored as SEX 1, and CUS_NAME, which was never edited,
        // must keep its value.
        assertEquals("小郑 1 02087654321 张三", u.get("NICKNAME").getAsString() + " " + u.get("SEX").getAsString()
                + " " + u.get("PHONE").getAsString() + " " + u.get("CUS_NAME").getAsString());
    }

    @Test
    public void changeEmail() {
        EmailEditActivity a = openFromMenu(R.id.email_change, EmailEditActivity.class);
        ((EditText) a.findViewById(R.id.email_total)).setText("zhang@");
        clickAndWaitToast(a, R.id.emailedit, "邮箱不合法");
        ((EditText) a.findViewById(R.id.email_total)).setText("zhang3@example.org");
        clickAndWaitToast(a, R.id.emailedit, "邮箱修改成功");
        // A successful change must reach the server record, not just the screen.
        assertEquals("zhang3@example.org",
                server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("EMAIL").getAsString());
    }
}
