/*
 * Tests LoginActivity through the login() helper and its own fields. A successful login writes
 * member fields into the loginInfo() preferences, sets result code 2 and finishes; a wrong
 * password shows the server's message and stores nothing. A mobile number shared by two accounts
 * opens a chooser that asks for the password again, and a first login forwards to ActiAccActivity,
 * which validates the phone and saves the profile both locally and on the server.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void loginStoresMemberAndFinishes() {
        LoginActivity a = login("test01", "123456");
        assertEquals("100001", loginInfo().getString("DUODUO_ID", ""));
        assertEquals("张三", loginInfo().getString("CUS_NAME", ""));
        // Result code 2 is the value the launcher's Me tab is answered with after a login.
        assertEquals(2, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity a = start(LoginActivity.class);
        ((EditText) a.findViewById(R.id.login_input_name)).setText("test01");
        ((EditText) a.findViewById(R.id.login_input_password)).setText("111111");
        a.findViewById(R.id.login_comfirm_button).performClick();
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // An empty STATE shows that no login was written to the preferences.
        assertTrue(loginInfo().getString("STATE", "").isEmpty());
    }

    @Test
    public void mobileOfTwoAccountsAsksWhichOne() {
        LoginActivity a = start(LoginActivity.class);
        ((EditText) a.findViewById(R.id.login_input_name)).setText("13800000001");
        ((EditText) a.findViewById(R.id.login_input_password)).setText("123456");
        a.findViewById(R.id.login_comfirm_button).performClick();
        // The chooser is the latest dialog once it holds the account list.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buildings_listview) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.buildings_listview);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 picks the second account, whose login stores DUODUO_ID 100003; the test waits
        // for STATE to become "0002" before reading it.
        list.performItemClick(null, 1, 1);
        ((EditText) d.findViewById(R.id.cet_login_pwd)).setText("123456");
        d.findViewById(R.id.dialog_button_ok).performClick();
        waitFor(() -> "0002".equals(loginInfo().getString("STATE", "")));
        assertEquals("100003", loginInfo().getString("DUODUO_ID", ""));
    }

    @Test
    public void firstLoginActivatesAccount() {
        LoginActivity login = login("test02", "123456");
        // test02's login does not end on the login screen alone; its next intent targets the
        // activation screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActiAccActivity.class.getName(), next.getComponent().getClassName());
        ActiAccActivity a = start(ActiAccActivity.class, next);
        ((EditText) a.findViewById(R.id.fnameet)).setText("李红");
        ((EditText) a.findViewById(R.id.fetph)).setText("1380000");
        a.findViewById(R.id.loginSave).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.fetph)).setText("13800000009");
        ((RadioButton) a.findViewById(R.id.fsex_female)).setChecked(true);
        a.findViewById(R.id.loginSave).performClick();
        waitFor(a::isFinishing);
        assertEquals("0052", loginInfo().getString("CUS_DYB", ""));
        // Entry 1 of users is test02's record; the female choice is saved there as SEX "1".
        JsonObject u = server.data().getAsJsonArray("users").get(1).getAsJsonObject();
        assertEquals("李红 13800000009 1 0052", u.get("CUS_NAME").getAsString() + " " + u.get("MOBILE").getAsString()
                + " " + u.get("SEX").getAsString() + " " + u.get("CUS_DYB").getAsString());
    }
}
