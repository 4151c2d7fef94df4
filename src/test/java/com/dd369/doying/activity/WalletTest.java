/*
 * Checks that the Me tab header and the wallet screen show the balances held by the test server,
 * and that a banner opens its guide page. It also checks how the wallet retries when the server
 * cannot be reached. For that, a local socket accepts and closes every connection while counting
 * them. The test then moves the main looper's clock forward to let delayed retries run and
 * confirms that none arrive after the activity is destroyed. `pause` waits on wall-clock time so
 * the counting thread has real time to record connections.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

public class WalletTest extends AppTest {

    /** The Me tab's header and the wallet show the balances that the server holds; a banner opens its guide. */
    @Test
    public void meTabAndWalletShowBalances() {
        login("test01", "123456");
        IndexMainActivity main = start(IndexMainActivity.class);
        main.findViewById(R.id.tab_main_wrapper3).performClick();
        // `tv_e1` belongs to the Me tab's content and can be null until that tab is built, so the
        // condition checks for null before reading its text.
        waitFor(() -> main.findViewById(R.id.tv_e1) != null && ((TextView) main.findViewById(R.id.tv_e1)).getText().length() > 0);
        assertEquals("500.0", ((TextView) main.findViewById(R.id.tv_e1)).getText().toString());
        assertEquals("700.0", ((TextView) main.findViewById(R.id.Ayuenum)).getText().toString());
        assertEquals("300.00", ((TextView) main.findViewById(R.id.tv_e3)).getText().toString());

        main.findViewById(R.id.dysc_wallet_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MyWalletActivity wallet = start(MyWalletActivity.class, next);
        TextView ab = wallet.findViewById(R.id.tv_ab);
        waitFor(() -> ab.getText().length() > 0);
        assertEquals("500.00", ab.getText().toString());
        assertEquals("1000.00", ((TextView) wallet.findViewById(R.id.tv_edian)).getText().toString());

        // The banner's first child is taken to be its `ViewPager`, and the click goes to that
        // pager's first page.
        ViewPager pages = (ViewPager) ((ViewGroup) wallet.findViewById(R.id.banner_ban)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent guide = shadowOf(wallet).getNextStartedActivity();
        assertEquals(InfoWebActivity.class.getName(), guide.getComponent().getClassName());
        InfoWebActivity web = start(InfoWebActivity.class, guide);
        assertEquals("A币和B币使用说明", ((TextView) web.findViewById(R.id.info_web_title)).getText().toString());
    }

    /** Balances that fail to load are asked for again after a pause, and no more once the wallet is closed. */
    @Test
    public void failedLoadIsAskedAgainLaterNotAfterClose() throws Exception {
        // The count is atomic because the accept thread writes it while the test thread reads it.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, with a backlog of 50, bound to loopback only.
        ServerSocket down = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // takes each call and hangs up
        Thread t = new Thread(() -> {
            while (true) {
                // Try-with-resources closes each accepted socket at once, so every request is
                // counted and then fails.
                try (Socket s = down.accept()) {
                    asked.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if an assertion fails before the
        // socket is closed.
        t.setDaemon(true);
        t.start();
        System.setProperty("http.proxyPort", String.valueOf(down.getLocalPort()));
        ActivityController<MyWalletActivity> c = Robolectric.buildActivity(MyWalletActivity.class).setup();
        waitFor(() -> asked.get() > 0);
        // One real second lets any connections from the first load arrive before `first` is
        // recorded.
        pause(1000);
        int first = asked.get();
        pause(1000);
        // A further real second brings no new connection, so the retry waits for main-looper time
        // rather than running straight away.
        assertEquals(first, asked.get());
        // Moving the looper clock 3 s forward runs the delayed retry, which the next line sees as
        // a new connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> asked.get() > first);
        pause(1000);
        // The activity is paused, stopped and destroyed after in-flight calls have had a second to
        // land. `last` is recorded after that.
        c.pause().stop().destroy();
        int last = asked.get();
        // Even 10 s of looper time plus a real second must add no connection once the screen is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        pause(1000);
        assertEquals(last, asked.get());
        down.close();
    }

    /**
     * Waits until the wall clock passes `ms` milliseconds from now. This gives the socket thread
     * real time to run, whereas `idleFor` only moves the looper's clock.
     */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}
