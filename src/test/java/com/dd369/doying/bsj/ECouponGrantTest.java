package com.dd369.doying.bsj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/** A merchant gives e-coupons by phone to a customer picked from the members with that phone. */
public class ECouponGrantTest extends AppTest {

    /** A grant whose answer never comes is sent once: after the 20 s timeout it fails, and is not sent again. */
    @Test
    public void grantThatTimesOutIsNotSentAgain() throws Exception {
        SaveNoCardebiHaveActivity a = start(SaveNoCardebiHaveActivity.class, new Intent(context(),
                SaveNoCardebiHaveActivity.class).putExtra("ed_phone", "13800000001").putExtra("ed_ebinum", "100"));
        ListView members = a.findViewById(R.id.address_list);
        waitFor(() -> members.getChildCount() > 0);
        members.getChildAt(0).findViewById(R.id.choise_duoduoid).performClick();

        // a back end that takes the grant and never answers
        List<Socket> sent = new ArrayList<>();
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) {
                        Socket s = silent.accept();
                        synchronized (sent) {
                            sent.add(s);
                        }
                    }
                } catch (Exception e) {
                    // closed
                }
            }).start();
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            a.findViewById(R.id.confirmpayment).performClick();
            long end = System.currentTimeMillis() + 45000;
            while (!"网络连接失败,请重试".equals(ShadowToast.getTextOfLatestToast()) && sent.size() < 2
                    && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertEquals(1, sent.size());
            assertEquals("网络连接失败,请重试", ShadowToast.getTextOfLatestToast());
            for (Socket s : sent) {
                s.close();
            }
        }
    }
}
