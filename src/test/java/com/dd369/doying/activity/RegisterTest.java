/*
 * Tests sign-up from the login screen, with a code sent by SMS, and the VIP form. The helper opens
 * registration from the login link, asks for a code, checks that the fake server sent it to the
 * mobile number, and fills in the password and referrer fields. The success test then follows the
 * results back down the chain: the end screen returns to the register screen, which returns to
 * login, whose name field must then hold the new member code.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTest {
    private static final String MOBILE = "13912345678";
    /**
     * Kept from the login link so that login can later be handed its result against the same
     * intent.
     */
    private Intent reg;

    private RegisterNewActivity openFromLogin(LoginActivity login) {
        login.findViewById(R.id.register_link).performClick();
        reg = shadowOf(login).getNextStartedActivity();
        RegisterNewActivity a = start(RegisterNewActivity.class, reg);
        type(a, R.id.username_regist, MOBILE);
        a.findViewById(R.id.bt_yzm).performClick();
        // A label ending in seconds shows that the code countdown has started, and so that the
        // request was sent.
        waitFor(() -> ((TextView) a.findViewById(R.id.bt_yzm)).getText().toString().endsWith("秒"));
        assertEquals(MOBILE, server.data().getAsJsonArray("codes").get(0).getAsJsonObject().get("TO").getAsString());
        type(a, R.id.pwd_regist, "abc123");
        type(a, R.id.qpwd_regist, "abc123");
        type(a, R.id.ddid_regist, "100001");
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registerWithSmsCodeShowsNewMemberCode() {
        LoginActivity login = start(LoginActivity.class);
        RegisterNewActivity a = openFromLogin(login);
        type(a, R.id.yzm_regist, lastCode());
        a.findViewById(R.id.but_regist).performClick();
        // A new screen being requested marks a successful registration.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent end = shadowOf(a).getNextStartedActivity();
        JsonArray users = server.data().getAsJsonArray("users");
        // The new member is appended, so it is the last user.
        JsonObject u = users.get(users.size() - 1).getAsJsonObject();
        assertEquals(MOBILE + " abc123 100001", u.get("CUSTOMER_ID").getAsString() + " "
                + u.get("PASSWORD").getAsString() + " " + u.get("FATHER_ID").getAsString());
        // The member code is chosen by the server, so it is read back rather than expected as a
        // fixed value.
        String ddid = u.get("DUODUO_ID").getAsString();

        RegisterEndActivity e = start(RegisterEndActivity.class, end);
        String shown = ((TextView) e.findViewById(R.id.tv_duoduoid)).getText().toString();
        assertTrue(shown, shown.contains(ddid) && shown.contains(MOBILE));
        e.findViewById(R.id.but_login).performClick();
        // Results are handed back by hand, and in this order: the register screen must receive the
        // end screen's result first, so that it sets its own result for login.
        shadowOf(a).receiveResult(end, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        shadowOf(login).receiveResult(reg, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(ddid, ((EditText) login.findViewById(R.id.login_input_name)).getText().toString());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        RegisterNewActivity a = openFromLogin(start(LoginActivity.class));
        type(a, R.id.yzm_regist, "000000");
        a.findViewById(R.id.but_regist).performClick();
        waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        // Five users must remain, so a refused code adds no member.
        assertEquals(5, server.data().getAsJsonArray("users").size());
    }

    /** The VIP form sends the sex that the user picked. */
    @Test
    public void vipRegistrationKeepsTheSexPicked() {
        VIPRegistActivity a = start(VIPRegistActivity.class, new Intent(context(), VIPRegistActivity.class)
                .putExtra("username", "newvip").putExtra("duoduoId", "100001").putExtra("password", "abc123"));
        type(a, R.id.vipText01, "v@example.com");
        type(a, R.id.vipText02, "新会员");
        type(a, R.id.vipText03, "13911112222");
        type(a, R.id.vipText05, "12345");
        a.findViewById(R.id.radioButton01).performClick(); // 男
        a.findViewById(R.id.button01).performClick();
        // Waiting until the newest user is the VIP account shows that the form's request reached
        // the server.
        waitFor(() -> "newvip".equals(last("users").get("CUSTOMER_ID").getAsString()));
        // Picking radioButton01 must be stored as SEX 0.
        assertEquals("0", last("users").get("SEX").getAsString());
    }
}
