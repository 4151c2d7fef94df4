/*
 * Checks the login password and the second password: finding a forgotten password by SMS, setting,
 * unlocking with, resetting and changing the second password, and changing the login password.
 * fillCodeForm asks for an SMS code and types it with the new password twice, and toastAfterClick
 * clears toasts before clicking so its wait matches only the toast that click produces. Results
 * are checked in the server's users array by index, where users 0 and 2 share the mobile
 * 13800000001.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PasswordTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String stored(int user, String key) {
        // The user index is the position in the server's users array, not a member id.
        return server.data().getAsJsonArray("users").get(user).getAsJsonObject().get(key).getAsString();
    }

    /** Asks for the SMS code and types it, the new password and its repeat. */
    private void fillCodeForm(Activity a, String pwd) {
        a.findViewById(R.id.bt_yzm).performClick();
        // The code button's text ends with "秒" once the countdown starts, which happens after the
        // code is sent, so lastCode is read only then.
        waitFor(() -> ((TextView) a.findViewById(R.id.bt_yzm)).getText().toString().endsWith("秒"));
        type(a, R.id.yzm_regist, lastCode());
        type(a, R.id.pwd_regist, pwd);
        type(a, R.id.qpwd_regist, pwd);
    }

    private void toastAfterClick(Activity a, int button, String toast) {
        // Without this reset, an equal toast from an earlier click could end the wait before this
        // click is answered.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void forgottenPasswordOfSharedMobileResetsChosenAccount() {
        LoginActivity login = start(LoginActivity.class);
        login.findViewById(R.id.login_page_find_password).performClick();
        Intent find = shadowOf(login).getNextStartedActivity();
        FindPwNewActivity a = start(FindPwNewActivity.class, find);
        type(a, R.id.username_regist, "13800000001");
        fillCodeForm(a, "newpw1");
        a.findViewById(R.id.but_regist).performClick();
        // A mobile shared by several accounts makes the screen ask which account to reset, in a
        // dialog holding a list.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buildings_listview) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ((ListView) d.findViewById(R.id.buildings_listview)).performItemClick(null, 1, 1);
        d.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(a::isFinishing);
        // User 0 keeps 123456 and only user 2 gets newpw1, so only the chosen account changed.
        assertEquals("123456 newpw1", stored(0, "PASSWORD") + " " + stored(2, "PASSWORD"));
        // The find screen's result goes back to the login screen, which fills in the reset
        // account's id.
        shadowOf(login).receiveResult(find, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("100003", ((EditText) login.findViewById(R.id.login_input_name)).getText().toString());
    }

    @Test
    public void setSecondPassword() {
        login("test03", "123456");
        Pwd2RegisterActivity a = start(Pwd2RegisterActivity.class);
        type(a, R.id.password, "222333");
        type(a, R.id.password1, "222334");
        // Two different entries are refused before any request is sent.
        toastAfterClick(a, R.id.confirm, "密码输入不一致");
        type(a, R.id.password1, "222333");
        toastAfterClick(a, R.id.confirm, "注册成功");
        // On success the screen finishes with result code 90 and stores PWD2 as "0210" in the
        // login info.
        assertEquals(90, shadowOf(a).getResultCode());
        assertEquals("0210", loginInfo().getString("PWD2", ""));
        // test03 is stored at index 2 in the users array.
        assertEquals("222333", stored(2, "PASSWORD2"));
    }

    @Test
    public void secondPasswordUnlocksAndWrongOneIsRefused() {
        login("test01", "123456");
        Pwd2LoginActivity a = start(Pwd2LoginActivity.class);
        type(a, R.id.me_erjimima, "111111");
        // 111111 is refused; 654321 is test01's second password and unlocks with result code 10.
        toastAfterClick(a, R.id.me_erjimimacomit, "密码错误");
        type(a, R.id.me_erjimima, "654321");
        a.findViewById(R.id.me_erjimimacomit).performClick();
        waitFor(a::isFinishing);
        assertEquals(10, shadowOf(a).getResultCode());
    }

    @Test
    public void resetSecondPasswordBySmsCode() {
        login("test01", "123456");
        Pwd2LoginActivity unlock = start(Pwd2LoginActivity.class);
        unlock.findViewById(R.id.me_finderjimima).performClick();
        FindPw2NewActivity a = start(FindPw2NewActivity.class, shadowOf(unlock).getNextStartedActivity());
        // The reset screen fills in the logged-in user's mobile and does not let it be typed.
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.username_regist_textview)).getText().toString());
        fillCodeForm(a, "777888");
        toastAfterClick(a, R.id.but_regist, "密码修改成功");
        assertEquals("777888", stored(0, "PASSWORD2"));
        // User 2 shares the mobile but keeps an empty PASSWORD2, so the reset changed only the
        // logged-in account.
        assertEquals("", stored(2, "PASSWORD2"));
    }

    @Test
    public void changeLoginPasswordChecksOldOne() {
        login("test01", "123456");
        Person_Info menu = start(Person_Info.class);
        menu.findViewById(R.id.password_change).performClick();
        PWDEditActivity a = start(PWDEditActivity.class, shadowOf(menu).getNextStartedActivity());
        type(a, R.id.pwd_password, "999999");
        type(a, R.id.pwd_password1, "abc999");
        type(a, R.id.pwd_password2, "abc999");
        // A wrong old password is refused, and the right one on the next click lets the change
        // through.
        toastAfterClick(a, R.id.pwd_confirm, "旧密码输入错误");
        type(a, R.id.pwd_password, "123456");
        toastAfterClick(a, R.id.pwd_confirm, "修改成功");
        assertEquals("abc999", stored(0, "PASSWORD"));
    }

    @Test
    public void changeSecondPassword() {
        login("test01", "123456");
        Person_Info menu = start(Person_Info.class);
        menu.findViewById(R.id.password2_change).performClick();
        PWD2EditActivity a = start(PWD2EditActivity.class, shadowOf(menu).getNextStartedActivity());
        // 654321 is test01's current second password, so the change is accepted.
        type(a, R.id.pwd2_password, "654321");
        type(a, R.id.pwd2_password1, "135790");
        type(a, R.id.pwd2_password2, "135790");
        toastAfterClick(a, R.id.pwd2_confirm, "修改成功");
        assertEquals("135790", stored(0, "PASSWORD2"));
    }
}
