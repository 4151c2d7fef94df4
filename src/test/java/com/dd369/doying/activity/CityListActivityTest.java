/*
 * Checks the city picker opened from the home page's city button: searching by Chinese name or
 * pinyin, and picking a district of the current city. Each pick is stored in the curcity shared
 * preferences. The result is handed back to the home activity, whose city button then shows the
 * new choice. The home activity is built with a controller, so it can be torn down after each
 * test.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Picking a city or a district by hand from the home page's city button. */
public class CityListActivityTest extends AppTest {
    private ActivityController<IndexMainActivity> main;
    private Intent toList;

    @After
    public void leave() {
        // main is set by openFromHome, which each test calls, so it is never null here.
        main.pause().stop().destroy();
    }

    /** Opens the city list from the home tab's city button, as the home page does. */
    private CityListActivity openFromHome() {
        main = Robolectric.buildActivity(IndexMainActivity.class).setup();
        TextView button = main.get().findViewById(R.id.city_button);
        // 广州 is the starting city expected before any pick.
        assertEquals("广州", button.getText().toString());
        button.performClick();
        toList = shadowOf(main.get()).getNextStartedActivity();
        // toList is kept so backHome can deliver the result as the reply to this exact intent.
        return start(CityListActivity.class, toList);
    }

    /** Hands the list's result back to the home page and returns its city button's text. */
    private String backHome(CityListActivity list) {
        // A pick finishes the list, so a pick that did not register fails here.
        assertTrue(list.isFinishing());
        shadowOf(main.get()).receiveResult(toList, shadowOf(list).getResultCode(), null);
        return ((TextView) main.get().findViewById(R.id.city_button)).getText().toString();
    }

    private static SharedPreferences city() {
        return context().getSharedPreferences("curcity", Context.MODE_PRIVATE);
    }

    @Test
    public void searchesByNameAndPinyinAndStoresTheChoice() {
        CityListActivity list = openFromHome();
        EditText search = list.findViewById(R.id.citylist_search);
        ListView results = list.findViewById(R.id.search_result);
        search.setText("纽约");
        // 纽约 matches no city, so the no-result note is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_noresult).getVisibility());
        search.setText("深");
        assertEquals(1, results.getAdapter().getCount());
        // Partial pinyin matches as well, and shenz finds only 深圳.
        search.setText("shenz");
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        assertEquals("深圳", city().getString("name", ""));
        // The pick stores both the name and the id of the city.
        assertEquals(4, city().getInt("id", 0));
        assertEquals("深圳", backHome(list));
    }

    @Test
    public void picksADistrictOfTheCurrentCity() {
        CityListActivity list = openFromHome();
        View areaRow = ((ListView) list.findViewById(R.id.list_city_view)).getChildAt(0);
        // The first row holds the current city's districts; its button opens the district grid
        // read below from the same row.
        areaRow.findViewById(R.id.city_select_area).performClick();
        GridView areas = areaRow.findViewById(R.id.recent_city);
        // Position 3 of the grid is 天河区, whose id 1004 is then stored as areaid.
        assertEquals("[天河区]", texts(areas.getAdapter().getView(3, null, areas)).toString());
        areas.performItemClick(null, 3, 0);
        assertEquals("天河区", city().getString("areaname", ""));
        assertEquals(1004, city().getInt("areaid", 0));
        assertEquals("天河区", backHome(list));
    }
}
