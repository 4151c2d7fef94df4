package com.dd369.doying.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Locate a merchant on the map, hand it to a map app, or plan a bus, car or walking route to it. */
public class RouteTest extends AppTest {

    /** The map screen that the store page's map icon opens for the merchant 268268. */
    private static BsjMapActivity openMap() {
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = "268268";
        s.SHOP_ID = "1";
        s.SHOP_NAME = "多赢生活馆";
        s.IND_ID = "3";
        s.ADDRESS = "广州市人民路1号";
        s.CITY = "广州市";
        BsjIndexActivity shop = start(BsjIndexActivity.class,
                new Intent(context(), BsjIndexActivity.class).putExtra("alltypes", s));
        shop.findViewById(R.id.mymap_go).performClick();
        BsjMapActivity map = start(BsjMapActivity.class, shadowOf(shop).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return map;
    }

    /** Clicks the first plan of the list once the search has filled it; returns the plan's map screen. */
    private static Intent pickFirst(BsjRoutListActivity routes, int listId, String shown) {
        ListView list = routes.findViewById(listId);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(shown, texts(list).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        return shadowOf(routes).getNextStartedActivity();
    }

    @Test
    public void mapLocatesShopAndListsRoutesOfEachKind() {
        BsjMapActivity map = openMap();
        assertTrue(texts(map.getWindow().getDecorView()).containsAll(List.of("多赢生活馆", "广州市人民路1号")));

        // without the Gaode app the navigation falls back to its web page
        map.findViewById(R.id.tv_map_daohang).performClick();
        AlertDialog nav = ShadowAlertDialog.getLatestAlertDialog();
        TextView gd = nav.findViewById(R.id.tv_gdmap);
        assertEquals("高德地图(需下载安装)", gd.getText().toString());
        gd.performClick();
        assertEquals("http://wap.amap.com/", shadowOf(map).getNextStartedActivity().getDataString());

        map.findViewById(R.id.walk).performClick();
        BsjRoutListActivity routes = start(BsjRoutListActivity.class, shadowOf(map).getNextStartedActivity());
        // the geocoded shop lies 2.75 km north-east of the device position of the settings
        BsjRouteMapActivity walk = start(BsjRouteMapActivity.class,
                pickFirst(routes, R.id.bsj_map_list, "[1, 2.75千米, 约38分钟]"));
        assertTrue(texts(walk.getWindow().getDecorView()).containsAll(List.of("多赢生活馆", "向东北步行2745米")));

        // the running location client answers a new mode with its next fix, two seconds on
        routes.findViewById(R.id.bsj_map_bus).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BsjBRouteMapActivity bus = start(BsjBRouteMapActivity.class,
                pickFirst(routes, R.id.bsj_map_list2, "[1, 公交, 步行549.0002米, 约14分钟]"));
        assertTrue(texts(bus.getWindow().getDecorView()).contains("步行275米到起点站,起点站乘坐公交,在终点站下车"));

        routes.findViewById(R.id.bsj_map_car).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BsjDRouteMapActivity car = start(BsjDRouteMapActivity.class,
                pickFirst(routes, R.id.bsj_map_list1, "[1, 2.75千米, 约4分钟]"));
        assertTrue(texts(car.getWindow().getDecorView()).contains("向东北行驶2745米"));
        // the bar folds the steps away
        car.findViewById(R.id.walk_control1).performClick();
        assertTrue(!texts(car.getWindow().getDecorView()).contains("向东北行驶2745米"));
    }

    @Test
    public void failedFixSearchesNoRoute() {
        BsjMapActivity map = openMap();
        map.findViewById(R.id.driver).performClick();
        System.setProperty("amap.error", "12");
        try {
            BsjRoutListActivity routes = start(BsjRoutListActivity.class, shadowOf(map).getNextStartedActivity());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
            assertEquals(0, ((ListView) routes.findViewById(R.id.bsj_map_list1)).getCount());
        } finally {
            System.clearProperty("amap.error");
        }
    }
}
