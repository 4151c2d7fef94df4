/*
 * Tests scanning from the home title bar and the nearby-shops list of the e点 mall. The scanner and
 * the location lookup read their input from system properties that each test sets. The @After
 * method clears those properties, so no test sees another's values. Main-looper time is advanced
 * by hand so that the scanner can deliver its results.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.dd369.doying.AppTest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Scan a code from the home title bar; nearby shops from the e点 mall's entries. */
public class ScanAndNearbyTest extends AppTest {

    @After
    public void clearSettings() {
        // Clearing all three properties after each test keeps a scan text or district from leaking
        // into later tests.
        System.clearProperty(QRCodeView.SCAN_TEXT_PROPERTY);
        System.clearProperty("amap.city");
        System.clearProperty("amap.district");
    }

    @Test
    public void scanAfterLoginOpensTheScannedProduct() {
        IndexMainActivity home = start(IndexMainActivity.class);
        home.findViewById(R.id.actionbar_shard).performClick();
        // Before login, the scan button must send the user to log in.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        login("test01", "123456");
        home.findViewById(R.id.actionbar_shard).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(ErWeiMaActivity.class.getName(), scan.getComponent().getClassName());

        // The property is set before the scanner starts, so the first scan reads it.
        System.setProperty(QRCodeView.SCAN_TEXT_PROPERTY, "扫到的文字");
        ErWeiMaActivity a = start(ErWeiMaActivity.class, scan);
        // Two seconds of looper time lets the scan deliver and show its toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("扫到的文字", ShadowToast.getTextOfLatestToast());

        // scanning goes on, and a product link opens that product
        System.setProperty(QRCodeView.SCAN_TEXT_PROPERTY, "http://m.mall.example/productBrief/1002/");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent product = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), product.getComponent().getClassName());
        // The product id is the path segment after productBrief in the scanned link.
        assertEquals("1002", product.getStringExtra("productId"));
    }

    @Test
    public void nearbyListsTheShopsOfMyDistrict() {
        ECodeShopActivity mall = start(ECodeShopActivity.class);
        GridView entries = mall.findViewById(R.id.index_assortment_list);
        assertEquals("近寻", texts(entries).get(2));
        // Entry 2 is the nearby entry, as the check above confirms.
        entries.performItemClick(null, 2, 0);
        Intent near = shadowOf(mall).getNextStartedActivity();

        JinXunActivity a = start(JinXunActivity.class, near);
        ListView list = a.findViewById(R.id.jinxun_list);
        waitFor(() -> list.getCount() > 0);
        assertEquals("广州市越秀区", ((TextView) a.findViewById(R.id.jinxun_place)).getText().toString());
        assertEquals("[多赢生活馆, 广州市人民路1号, 餐饮美食]", texts(list.getAdapter().getView(0, null, list)).toString());
        assertEquals(2, list.getCount());

        // a district without shops says so
        System.setProperty("amap.district", "荔湾区");
        start(JinXunActivity.class, near);
        waitFor(() -> "附近没有商家".equals(ShadowToast.getTextOfLatestToast()));
    }
}
