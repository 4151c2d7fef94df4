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
import android.widget.EditText;
import android.widget.TextView;

import com.dd369.doying.activity.LoginActivity;
import com.example.doying.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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

    @Before
    public void startBackend() throws Exception {
        server = new BackendServer();
        server.start();
        server.useAsProxy();
    }

    @After
    public void stopBackend() throws Exception {
        server.stop();
    }

    /** Screens started through start(), closed after each test so none stays on the Otto bus. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        started.clear();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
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
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        return c.get();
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
}
