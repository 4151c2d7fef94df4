/*
 * Checks the user's bookings screen: a table booking is placed by a direct request to the test
 * server, then listed, cancelled and filtered out by type. The cancel reloads the list, and the
 * test waits for that reload to finish before it opens the type filter.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.GridView;

import com.dd369.doying.AppTest;
import com.dd369.doying.utils.TimeUtils;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

/** My bookings: list, filter by type, cancel. */
public class MyBookActivityTest extends AppTest {

    @Test
    public void listsFiltersAndCancelsATableBooking() throws Exception {
        login("test01", "123456");
        // The booking is dated from today's date so that it falls in the range the list shows.
        String day = TimeUtils.getCurDate();
        // The booking is made through the server's request URL rather than the app's booking form;
        // the stream must be read for the request to be answered.
        try (InputStream in = new URL("http://www.shop.example/mobile/new/foodorder_mobile.jsp?action=AddBookRoom&shop_duoduoId=268268"
                + "&duoduoId=100001&RoomNo=A01&mobile=13800000001&cus_name=zs&room_time=" + day + "3&dd_time=18:30").openStream()) {
            in.readAllBytes();
        }
        MyBookActivity a = start(MyBookActivity.class);
        // The list is filled asynchronously; this room name appears only once the server's
        // bookings are shown.
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("房/台名:牡丹厅"));
        assertTrue(texts(a.getWindow().getDecorView()).contains("时段:晚餐18:30"));
        a.findViewById(R.id.bsj_yd_clear).performClick();
        // The cancel asks for confirmation in a dialog, and only its OK button sends the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
        // The cancelled booking is the last one stored, and its MO_STATE becomes "2".
        assertEquals("2", last("bookings").get("MO_STATE").getAsString());
        // the cancel reloads the list: let that answer land before the filter asks again
        waitFor(() -> a.findViewById(R.id.bsj_mybook_loading).getVisibility() == android.view.View.GONE);
        a.findViewById(R.id.tv_more).performClick();
        android.widget.PopupWindow pw = shadowOf((Application) context()).getLatestPopupWindow();
        GridView types = pw.getContentView().findViewById(R.id.bsj_yd_type_gridview);
        types.performItemClick(null, 3, 3); // 酒店旅游: test01 has no hotel booking from today on
        pw.getContentView().findViewById(R.id.bsj_yd_submint).performClick();
        // The wait needs both the empty-result toast and a screen left with only the chosen type's
        // label.
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("没有预定记录") && texts(a.getWindow().getDecorView()).size() == 1);
        assertEquals("[酒店旅游]", texts(a.getWindow().getDecorView()).toString());
    }
}
