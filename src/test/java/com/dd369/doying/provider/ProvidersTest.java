/*
 * Tests the app process with Robolectric. It checks the display width MyApplication caches at
 * start-up. It writes, updates, reads and deletes rows in the balance and basket providers through
 * the ContentResolver, using their content URIs, so those authorities must match the ones the app
 * registers. It also creates the two services and checks their effects on the providers, the
 * notification manager and external storage.
 */
package com.dd369.doying.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.dd369.doying.AppTest;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CommInfo;
import com.dd369.doying.service.DownloadService;
import com.dd369.doying.service.QueryMoneyService;
import com.dd369.doying.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

/** The app's start-up state, its two providers reached by URI, and its two services. */
public class ProvidersTest extends AppTest {
    private static final Uri EBISUM = Uri.parse("content://com.dd369.provider.ebpsumprovider/ebisum");
    private static final Uri BASKET = Uri.parse("content://com.example.doying.bsjsystemprovider/bsjorder");

    /**
     * Reads the row count and closes the cursor, so a test can count a query in one expression.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void startUpAndCachedBalancesEmptiedByQueryMoneyService() {
        // MyApplication.width must already equal the display width in pixels, so the application's
        // start-up code has run before any test body.
        assertEquals(MyApplication.getInstance().getResources().getDisplayMetrics().widthPixels, MyApplication.width);
        ContentResolver r = context().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("abi", "500");
        v.put("bbi", "200");
        v.put("ebi", "300");
        r.insert(EBISUM, v);
        Cursor c = r.query(EBISUM, null, null, null, null);
        c.moveToFirst();
        assertEquals("300", c.getString(c.getColumnIndex("ebi")));
        c.close();
        // Both services are registered; QueryMoneyService empties the cache when it is created.
        assertNotNull(context().getPackageManager().resolveService(new Intent(context(), DownloadService.class), 0));
        assertNotNull(context().getPackageManager().resolveService(new Intent(context(), QueryMoneyService.class), 0));
        // create() runs only the service's creation step, and that alone must empty the balance
        // cache inserted above.
        Robolectric.buildService(QueryMoneyService.class).create();
        assertEquals(0, count(r.query(EBISUM, null, null, null, null)));
    }

    @Test
    public void dishBasketCountsUpAndRowsGoById() {
        ContentResolver r = context().getContentResolver();
        CommInfo dish = new CommInfo();
        dish.PRODUCT_ID = "2001";
        dish.PRODUCT_NAME = "白切鸡";
        // As the dish list does: a first tick inserts the dish, the next one raises its COUNT.
        Uri row = r.insert(BASKET, Utils.getContentValues(dish, "123456", 1, "268268"));
        ContentValues more = new ContentValues();
        more.put("COUNT", 2);
        // Exactly one row matches product 2001, so update reports 1 while COUNT goes from 1 to 2.
        assertEquals(1, r.update(BASKET, more, " PRODUCT_ID= ?", new String[]{"2001"}));
        Cursor c = r.query(BASKET, new String[]{"COUNT"}, " PRODUCT_ID= ?", new String[]{"2001"}, null);
        c.moveToFirst();
        assertEquals(2, c.getInt(0));
        c.close();
        // An id one past the inserted row matches nothing, so delete returns 0. For example, if
        // the inserted row has id 5, this URI ends in 6.
        assertEquals(0, r.delete(ContentUris.withAppendedId(BASKET, ContentUris.parseId(row) + 1), null, null));
        // The row URI combined with the shop selection removes just the inserted dish, after which
        // the basket query counts 0.
        assertEquals(1, r.delete(row, "SHOPID=?", new String[]{"268268"}));
        assertEquals(0, count(r.query(BASKET, null, null, null, null)));
    }

    @Test
    public void updateDownloadIsSavedWhereTheInstallerLooks() {
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildService(DownloadService.class).create();
        // The stand-in's file is unsigned, so it is kept but not installed; the notice says it is done.
        waitFor(() -> shadowOf(nm).getNotification(0) != null);
        assertEquals("下载完毕，点击安装", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // A nonzero length of duoying.apk in the external storage root shows that the download
        // wrote bytes there.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "duoying.apk").length() > 0);
    }
}
