/*
 * Pays the bill of table A01, order F5001 for 38.00, in three ways against the test server.
 * openBill logs in as test01, grants the camera, opens the bill screen with a room bean and waits
 * for the bill to load. One test pays from the prepaid card dialog, one goes through WeChat
 * payment, and one scans a member's pay code. The scanner takes its decoded text from a system
 * property that clearScan removes after each test. card() reads the first card in the server data,
 * whose balance the card tests check before and after payment.
 */
package com.dd369.doying.bsj.food.foodsystem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.domain.FoodRoomBean;
import com.example.doying.R;
import com.example.doying.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import com.dd369.doying.bsj.food.foodsystem.pay.ZbarPayCommAcitivity;

import org.junit.After;
import org.junit.Test;

import java.time.Duration;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BillPayTest extends AppTest {

    /** The bill screen of table A01 as the order tab opens it once every dish is served. */
    private FoodSystemBillListActivity openBill() {
        login("test01", "123456");
        // The camera permission is granted so that the scan test can open its scanner.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA);
        FoodRoomBean b = new FoodRoomBean();
        b.ORDER_ID = "F5001";
        b.ROOM_CODE = "A01";
        b.ROOM_NAME = "牡丹厅";
        b.SHOP_DUODUO_ID = "268268";
        b.SHOP_ID = "1";
        FoodSystemBillListActivity a = start(FoodSystemBillListActivity.class,
                new Intent(context(), FoodSystemBillListActivity.class).putExtra("orderBean", b));
        // More than one adapter entry means the order's lines have loaded, so the due amount can
        // be read.
        waitFor(() -> ((ListView) a.findViewById(R.id.bsj_food_cart_order_list)).getAdapter().getCount() > 1);
        return a;
    }

    @After
    public void clearScan() {
        // Clearing the scan text after each test stops one test's pay code from being scanned in
        // the next.
        System.clearProperty(QRCodeView.SCAN_TEXT_PROPERTY);
    }

    private JsonObject card() {
        // The balance checks read only the first card, so they assume that card is the one
        // charged.
        return server.data().getAsJsonArray("cards").get(0).getAsJsonObject();
    }

    /** The bill is paid from the prepaid card at the shop, then shown as paid and an invoice is asked for. */
    @Test
    public void payByPrepaidCardThenAskInvoice() {
        FoodSystemBillListActivity a = openBill();
        assertEquals("[应支付: ￥38.00]", texts(a.findViewById(R.id.food_bill_pay_money)).toString());
        a.findViewById(R.id.food_bill_but5).performClick();
        // The card dialog shows its balance button only after the card's balance has arrived,
        // hence the wait.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.item_pay_czdy_zh_yuer_but) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        // The balance is 300.0 before paying, and 300.00 - 38.00 gives the 262.00 checked
        // afterwards.
        assertEquals("¥ 300.0", ((TextView) d.findViewById(R.id.item_pay_czdy_zh_yuer)).getText().toString());
        d.findViewById(R.id.item_pay_czdy_zh_yuer_but).performClick();
        // Payment ends by starting the paid bill screen, so the balance is read only after that
        // intent appears.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("262.00", card().get("REMAIN").getAsString());

        FoodSystemDayBillListActivity bill = start(FoodSystemDayBillListActivity.class, shadowOf(a).getNextStartedActivity());
        TextView invoice = bill.findViewById(R.id.action_edit);
        waitFor(() -> invoice.getText().toString().equals("开发票"));
        assertEquals("[订单状态: 已结账]", texts(bill.findViewById(R.id.food_bill_kaitai_order_state)).toString());
        invoice.performClick();
        Dialog t = ShadowDialog.getLatestDialog();
        t.findViewById(R.id.comm_alert_ok).performClick();
        // Confirming with an empty invoice name is refused at once with a toast, and nothing is
        // sent.
        assertEquals("请填写发票名称", ShadowToast.getTextOfLatestToast());
        ((EditText) t.findViewById(R.id.cet_content)).setText("多赢科技有限公司");
        t.findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "发票信息已经提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The invoice name is stored on the first food order on the server.
        assertEquals("多赢科技有限公司", server.data().getAsJsonArray("foodorders").get(0).getAsJsonObject().get("INVOICE").getAsString());
    }

    /** WeChat in-app payment is a stand-in that answers unpaid: the bill stays open. */
    @Test
    public void weChatPaymentLeavesBillOpen() {
        FoodSystemBillListActivity a = openBill();
        a.findViewById(R.id.food_bill_but1).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bsj_food_sendebi_online_submint).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        start(WXPayEntryActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("支付取消(PAY CANCEL)", ShadowToast.getTextOfLatestToast());
        // ORDER_STATE stays "1", while a paid order shows "2" in the scan test.
        assertEquals("1", server.data().getAsJsonArray("foodorders").get(0).getAsJsonObject().get("ORDER_STATE").getAsString());
    }

    /** The bill is paid by scanning another member's pay code, from that member's prepaid card. */
    @Test
    public void payByScanningMemberCode() {
        // The pay code text is tied to member 100001 in the server data.
        server.data().add("paycodes", JsonParser.parseString("[{TEXT:'DYPAY100001123456',DUODUO_ID:'100001'}]")); // shown by the payer's phone
        // The scanner reports this property's value as the text it decoded.
        System.setProperty(QRCodeView.SCAN_TEXT_PROPERTY, "DYPAY100001123456");
        FoodSystemBillListActivity a = openBill();
        a.findViewById(R.id.food_bill_but5).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.item_pay_czdy_sm_xaiofei) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.item_pay_czdy_sm_xaiofei).performClick();
        // The scanner is started for a result, and its intent is kept so that the result can be
        // routed back to the bill screen.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        ZbarPayCommAcitivity z = start(ZbarPayCommAcitivity.class, scan);
        // Two seconds of main looper time are run so that the scanner's delayed handling finishes
        // before its result is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the scanner's spotting time
        // The scanner's result code and intent are handed to the bill screen, as if it had
        // returned from the scanner.
        shadowOf(a).receiveResult(scan, shadowOf(z).getResultCode(), shadowOf(z).getResultIntent());
        // The scanner's own intent stays on the started list: wait for the paid bill's screen.
        waitFor(() -> FoodSystemDayBillListActivity.class.getName().equals(
                shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
        // The first card ends at 262.00, the same 38.00 deduction as paying at the shop, and the
        // order is marked "2".
        assertEquals("262.00", card().get("REMAIN").getAsString());
        assertEquals("2", server.data().getAsJsonArray("foodorders").get(0).getAsJsonObject().get("ORDER_STATE").getAsString());
    }
}
