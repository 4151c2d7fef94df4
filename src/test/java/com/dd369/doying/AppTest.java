package com.dd369.doying;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.LoginActivity;
import com.example.doying.R;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.BackendServer;

/**
 * Base of the app's tests: a fresh back-end stand-in for each test, reached through the JVM proxy
 * setting, and helpers to start screens and wait for the answers they load.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected BackendServer server;
    /** Set, a receiver of the app's own broadcasts must say whether it is exported, as on Android 14 for an app
     *  that targets it. Not set for all tests: Robolectric makes no exception for system broadcasts (Picasso's). */
    protected static final String RECEIVER_FLAGS = "robolectric.validateReceiverExportFlags";

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        server.start();
        server.useAsProxy();
        System.clearProperty(RECEIVER_FLAGS);
        // Glide keeps the last test's application; this test gets its own. Set up here, not after a
        // test, so that a screen left from the last test never finds Glide without one.
        java.lang.reflect.Method glide = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
        glide.setAccessible(true);
        glide.invoke(null);
        com.bumptech.glide.Glide.get(context());
    }

    @After
    public void stopBackend() throws Exception {
        // Pauses the screens left resumed, so that they leave the one Otto bus as the app does.
        for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
        server.stop();
        // The app's one Bus outlives a test's activities in the sandbox: start each test with a new one.
        java.lang.reflect.Field bus = com.squareup.otto.BusProvider.class.getDeclaredField("BUS");
        bus.setAccessible(true);
        bus.set(null, new com.squareup.otto.Bus());
    }


    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    /** Scrolls a paged list to its end, as a user does, and waits until the next page has come and the footer is hidden. */
    protected static void loadNextPage(AbsListView.OnScrollListener screen, ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        View foot = list.getChildAt(list.getChildCount() - 1);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> foot.getVisibility() == View.GONE);
    }

    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(context(), cls));
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through LoginActivity as a user would and waits until the login is stored. */
    protected static LoginActivity login(String user, String password) {
        LoginActivity a = start(LoginActivity.class);
        ((EditText) a.findViewById(R.id.login_input_name)).setText(user);
        ((EditText) a.findViewById(R.id.login_input_password)).setText(password);
        a.findViewById(R.id.login_comfirm_button).performClick();
        waitFor(() -> "0002".equals(loginInfo().getString("STATE", "")));
        return a;
    }

    /** The last verification code that the back end sent (SMS/e-mail), or null. */
    protected String lastCode() {
        JsonArray codes = server.data().getAsJsonArray("codes");
        return codes == null || codes.isEmpty() ? null
                : codes.get(codes.size() - 1).getAsJsonObject().get("CODE").getAsString();
    }

    private IndexMainActivity meScreen;

    /** Logs in, starts the main screen and opens its Me tab. */
    protected View openMe(String user, String password) {
        login(user, password);
        meScreen = start(IndexMainActivity.class);
        meScreen.findViewById(R.id.tab_main_wrapper3).performClick();
        View content = meScreen.findViewById(R.id.main_content);
        waitFor(() -> content.findViewById(R.id.dysc_update) != null && content.findViewById(R.id.dysc_update).isShown());
        return content;
    }

    /** The screen that a click on the Me tab's view id starts. */
    protected Intent clickOnMe(int id) {
        meScreen.findViewById(id).performClick();
        return shadowOf(meScreen).getNextStartedActivity();
    }

    /** The newest row of a back-end table. */
    protected com.google.gson.JsonObject last(String table) {
        com.google.gson.JsonArray rows = server.data().getAsJsonArray(table);
        return rows.get(rows.size() - 1).getAsJsonObject();
    }

    protected static SharedPreferences loginInfo() {
        return context().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
    }

    /** The texts of the shown TextViews under v, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Clicks the nearest clickable view around the first shown text that contains the given text. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        assertTrue("no text " + text, v != null);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
