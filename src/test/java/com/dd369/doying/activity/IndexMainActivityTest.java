/*
 * Tests the launcher IndexMainActivity: its tabs, the push switch, the login gate on the Me and
 * pay-code tabs, the located-city offer and the version update. startMain grants the needed
 * permissions and builds the screen through a controller held in main, which leave() tears down
 * after each test. Every test here calls startMain, since leave() pauses main and would fail on a
 * null controller. tab() clicks a tab and reports which activity, if any, it started. The amap.*
 * system properties set by the city tests are cleared in leave() so they cannot reach later tests.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher screen: its seven tabs, push, the city check and the update. */
public class IndexMainActivityTest extends AppTest {
    /**
     * Set by startMain and destroyed in leave(); it lives only for one test.
     */
    private ActivityController<IndexMainActivity> main;

    @After
    public void leave() {
        System.clearProperty("amap.city");
        System.clearProperty("amap.provider");
        // The Otto bus outlives the test: take the screen off it.
        main.pause().stop().destroy();
    }

    private IndexMainActivity startMain() {
        // The permissions are granted before setup() runs create, start and resume, so the screen
        // finds them already held.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(IndexMainActivity.class).setup();
        return main.get();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String tab(IndexMainActivity a, int id) {
        a.findViewById(id).performClick();
        waitFor(() -> true);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Null means the tab switched content in place rather than starting another screen.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void tabsOpenAndMeAsksForLoginFirst() {
        IndexMainActivity a = startMain();
        View content = a.findViewById(R.id.main_content);
        waitFor(() -> texts(content).contains("五一物流放假通知"));
        assertTrue(PushAgent.getInstance(a).isEnabled());
        tab(a, R.id.tab_main_wrapper1);
        WebView find = a.findViewById(R.id.webview_action);
        assertEquals("http://eqxiu.com/s/0zkX7dE3", shadowOf(find).getLastLoadedUrl());
        tab(a, R.id.tab_main_wrapper2);
        assertTrue(texts(content).contains("夺宝"));
        tab(a, R.id.tab_main_wrapper5);
        waitFor(() -> texts(content).contains("纯棉衬衫"));
        tab(a, R.id.tab_main_wrapper6);
        waitFor(() -> texts(content).contains("购物车是空的"));
        // Logged out, both the pay-code tab and the Me tab start LoginActivity; the test answers
        // the Me request with result code 2, the code a successful login sets, and the Me page
        // then shows the member's name.
        assertEquals(LoginActivity.class.getName(), tab(a, R.id.tab_main_wrapper4));
        a.findViewById(R.id.tab_main_wrapper3).performClick();
        Intent toLogin = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        login("test01", "123456");
        shadowOf(a).receiveResult(toLogin, 2, null);
        waitFor(() -> texts(content).contains("姓名：张三"));
        // The Me tab's update check: the stand-in holds this very version.
        a.findViewById(R.id.dysc_update).performClick();
        waitFor(() -> "当前版本是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Logged in, the pay code opens at once and shows the member's QR code.
        assertEquals(null, tab(a, R.id.tab_main_wrapper4));
        ImageView code = a.findViewById(R.id.bsj_pay_info_img);
        // The wait holds until the server has a paycodes record and the image has a drawable.
        waitFor(() -> server.data().has("paycodes") && code.getDrawable() != null);
    }

    @Test
    public void locatedCityIsOfferedAndShownOnHome() {
        // The stored city differs from the located one, so a dialog offers the located city with
        // its 市 suffix dropped; OK writes it to curcity and to the city button.
        context().getSharedPreferences("curcity", Context.MODE_PRIVATE).edit().putString("name", "广州").commit();
        System.setProperty("amap.provider", "gps");
        System.setProperty("amap.city", "深圳市");
        IndexMainActivity a = startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("检测到当前城市为 深圳", text(d, R.id.comm_alert_content));
        d.findViewById(R.id.comm_alert_ok).performClick();
        assertEquals("深圳", context().getSharedPreferences("curcity", Context.MODE_PRIVATE).getString("name", ""));
        assertEquals("深圳", ((TextView) a.findViewById(R.id.city_button)).getText().toString());
    }

    @Test
    public void fixWithoutCityKeepsTheStoredCity() {
        context().getSharedPreferences("curcity", Context.MODE_PRIVATE).edit().putString("name", "广州").commit();
        // An empty located city raises no offer, and the stored city stays on the button.
        System.setProperty("amap.city", "");
        IndexMainActivity a = startMain();
        waitFor(() -> texts(a.findViewById(R.id.main_content)).contains("五一物流放假通知"));
        assertEquals("广州", ((TextView) a.findViewById(R.id.city_button)).getText().toString());
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        // VERSIONCODE 400 is above the installed 376 shown in the dialog, so the update is offered
        // at launch.
        server.data().getAsJsonObject("version").addProperty("VERSIONCODE", "400");
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("当前版本:376\n更新版本:400\n", text(offer, R.id.umeng_update_content));
        offer.findViewById(R.id.umeng_update_id_ok).performClick();
        // Not on Wi-Fi: the code asks once more.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("当前网络不是WIFI环境,是否继续下载?", text(ask, R.id.comm_alert_content));
        ask.findViewById(R.id.comm_alert_ok).performClick();
        // A toast marks the end of the download; the progress reading 100.0% shows the whole file
        // arrived before the check refused it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("100.0%", text(ShadowDialog.getLatestDialog(), R.id.tv_filedown_progress));
        // The stand-in's download is no APK signed like the app: the signer check refuses it.
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
