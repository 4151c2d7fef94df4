/*
 * Simulates coming back from the payment SDK. pay stores a PayBean with an order id and payWay in
 * MyApplication, sends a PayReq, and opens WXPayEntryActivity with the intent the SDK starts. The
 * payWay and the success code decide which follow-up screen, if any, the entry activity starts,
 * and next reads that screen's class name. DAIZHIFU and WXZDPAY are static, so two tests set them
 * to false first, letting the later assertion show what this payment did.
 */
package com.example.doying.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.MyCordActivity;
import com.dd369.doying.activity.OrderPayResultActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.PayBean;
import com.dd369.doying.pay.PaySuccessList;
import com.example.doying.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Coming back from WeChat Pay, by what the payer stored in MyApplication's PayBean. */
public class WXPayEntryActivityTest extends AppTest {

    /** Pays through the WeChat stand-in as the payers do, and returns the screen WeChat opens. */
    private static WXPayEntryActivity pay(int payWay, boolean paid) {
        PayBean bean = new PayBean();
        bean.order_id = "3002";
        bean.payWay = payWay;
        MyApplication app = (MyApplication) context();
        app.setPayBean(bean);
        WXAPIFactory.createWXAPI(app, null).sendReq(new PayReq());
        // sendReq was issued with the application, so the returning intent is taken from the
        // application's started-activity queue.
        Intent back = shadowOf(app).getNextStartedActivity();
        if (paid) {
            // The stand-in answers unpaid; only a test may make it paid.
            back.putExtra("_wxapi_baseresp_errcode", 0);
        }
        return start(WXPayEntryActivity.class, back);
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns null when the entry screen started nothing after handling the result.
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void cancelledPayOnlySaysSo() {
        MyApplication.DAIZHIFU = false;
        // payWay 999 without a success code takes the cancel path: it shows a toast, finishes,
        // starts nothing and leaves DAIZHIFU false.
        WXPayEntryActivity a = pay(999, false);
        assertEquals("支付取消(PAY CANCEL)", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(null, next(a));
        assertFalse(MyApplication.DAIZHIFU);
    }

    @Test
    public void paidMallOrderShowsItsResult() {
        login("test01", "123456");
        WXPayEntryActivity a = pay(999, true);
        assertEquals("支付成功(PAY SUCCESS)", ShadowToast.getTextOfLatestToast());
        Intent shown = shadowOf(a).getNextStartedActivity();
        assertEquals("3002", shown.getStringExtra("orderid"));
        // A successful mall payment must set DAIZHIFU.
        assertTrue(MyApplication.DAIZHIFU);
        PaySuccessList result = start(PaySuccessList.class, shown);
        TextView info = result.findViewById(R.id.pay_info_dir);
        // The result screen loads its details from the test server, so the test waits for the
        // payment time text.
        waitFor(() -> info.getText().toString().startsWith("付款时间:2024-03-01"));
    }

    @Test
    public void otherPayersGoTheirWays() {
        MyApplication.WXZDPAY = false;
        // payWay 112 opens MyCordActivity while 888 starts nothing. WXZDPAY was false beforehand,
        // so the final check shows that these payments set it.
        assertEquals(MyCordActivity.class.getName(), next(pay(112, true)));
        assertEquals(null, next(pay(888, true)));
        assertTrue(MyApplication.WXZDPAY);
    }

    /** Any other payer's success shows the order kept in MyApplication, as the back end stores it. */
    @Test
    public void paidOtherOrderShowsItsReceipt() {
        login("test01", "123456");
        ((MyApplication) context()).setOrder_id("3002");
        // payWay 111 with a success code must start OrderPayResultActivity.
        Intent shown = shadowOf(pay(111, true)).getNextStartedActivity();
        assertEquals(OrderPayResultActivity.class.getName(), shown.getComponent().getClassName());
        OrderPayResultActivity r = start(OrderPayResultActivity.class, shown);
        // The receipt fills in from the test server, so the test waits until both the payment time
        // and the amount appear.
        waitFor(() -> texts(r.getWindow().getDecorView()).containsAll(java.util.List.of("2024-03-01 09:00:00", "￥208.00")));
    }
}
