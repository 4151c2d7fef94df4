/*
 * Drives the address screens end to end. It covers the current list and add/edit form reached from
 * the profile menu, the older address list with its chain of region screens, and adding an address
 * during checkout. Each test logs in and starts every screen itself. Because Robolectric only
 * records started activities, results are handed back by hand with receiveResult. Assertions check
 * both what the rows show and the records that end up in server.data()'s "addresses" array, which
 * field reads by position.
 */
package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AddressTest extends AppTest {

    /**
     * The list screen set by openList or by the checkout test; lv() and row() read from it, so it
     * must be set before they are called.
     */
    private AddressListActivity list;

    private JsonArray addresses() {
        // Read again on each call, so it reflects whatever the screens have since added, changed
        // or removed.
        return server.data().getAsJsonArray("addresses");
    }

    private String field(int i, String key) {
        // i is the record's position in the array, not its ID; after a delete the positions shift.
        return addresses().get(i).getAsJsonObject().get(key).getAsString();
    }

    /** Me > 个人资料 > 地址管理, waits until the rows are shown. */
    private void openList(int rows) {
        login("test01", "123456");
        Person_Info menu = start(Person_Info.class);
        menu.findViewById(R.id.address_manger).performClick();
        // The menu's click is only recorded, so its recorded intent is used to start the list for
        // real.
        list = start(AddressListActivity.class, shadowOf(menu).getNextStartedActivity());
        // The wait only passes when exactly rows children are laid out.
        waitFor(() -> lv().getChildCount() == rows);
    }

    private ListView lv() {
        return list.findViewById(R.id.lv_main);
    }

    private View row(int i) {
        return lv().getChildAt(i);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Runs the add/edit screen that the list started, then hands its result back to the list. */
    private void finishForm(AddressAddActivity a, Intent started, String toast) {
        a.findViewById(R.id.bt_add).performClick();
        // Waits for this exact toast, so a validation message shown instead of the success toast
        // never satisfies it.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        // Delivers the form's result code and intent to the list as the reply to the intent the
        // list started.
        shadowOf(list).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private void pickRegion(AddressAddActivity a, String... names) {
        a.findViewById(R.id.tv_area).performClick();
        for (String n : names) {
            // Each name is one level of the region picker; the latest showing dialog is looked up
            // again for every level.
            waitFor(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.lv_data) != null
                        && texts(d.findViewById(R.id.lv_data)).contains(n);
            });
            ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lv_data);
            // The position is found by text, so a name shown twice picks its first occurrence.
            lv.performItemClick(null, texts(lv).indexOf(n), 0);
        }
        // A non-empty area text marks that the last level was picked and written back to the form.
        waitFor(() -> ((TextView) a.findViewById(R.id.tv_area)).getText().length() > 0);
    }

    @Test
    public void listShowsAddressesAndAddsOne() {
        openList(1);
        // A row shows the name and phone, then the full address with the street, the default mark
        // and the edit and delete actions.
        assertEquals("[张三    13800000001, 广东省广州市天河区 天河路100号, 默认地址, 编辑, 删除]", texts(row(0)).toString());
        list.findViewById(R.id.bt_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AddressAddActivity a = start(AddressAddActivity.class, started);
        type(a, R.id.et_name, "郑母");
        type(a, R.id.et_phone, "13911112222");
        pickRegion(a, "广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", ((TextView) a.findViewById(R.id.tv_area)).getText().toString());
        type(a, R.id.cet_address, "科技园");
        type(a, R.id.et_ybcode, "518000");
        // 科技园 is only three characters, so the save is refused by the six-character rule and
        // nothing is added yet.
        a.findViewById(R.id.bt_add).performClick();
        assertEquals("详细地址不少于6个字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.cet_address, "科技园南路88号");
        type(a, R.id.et_callphone, "0755-26660000");
        finishForm(a, started, "添加成功");
        waitFor(() -> lv().getChildCount() == 2);
        assertEquals("郑母    13911112222", texts(row(1)).get(0));
        // CODE holds 440305 rather than the typed 518000, and the new record is not default
        // (IS_DEFAULT 0) because one already exists.
        assertEquals("广东省 深圳市 南山区 440305 0755-26660000 0", field(1, "PROVINCE") + " " + field(1, "CITY") + " "
                + field(1, "DISTRICT") + " " + field(1, "CODE") + " " + field(1, "PHONE") + " " + field(1, "IS_DEFAULT"));
    }

    @Test
    public void editSetDefaultAndDelete() {
        // A copy of the first record with its own ID, not default and with another street, gives
        // the list two rows to work with.
        JsonObject second = addresses().get(0).getAsJsonObject().deepCopy();
        second.addProperty("ID", "2");
        second.addProperty("IS_DEFAULT", "0");
        second.addProperty("ADDRESS", "体育西路1号");
        addresses().add(second);
        openList(2);

        row(1).findViewById(R.id.tv_edit).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AddressAddActivity a = start(AddressAddActivity.class, started);
        // The edit form is filled in from the chosen row, landline included.
        assertEquals("体育西路1号 020-88880000", ((EditText) a.findViewById(R.id.cet_address)).getText() + " "
                + ((EditText) a.findViewById(R.id.et_callphone)).getText());
        type(a, R.id.et_name, "张小三");
        finishForm(a, started, "修改成功");
        waitFor(() -> lv().getChildCount() == 2 && texts(row(1)).get(0).startsWith("张小三"));
        // CODE is still 440106 after the edit, so changing the name keeps the record's region.
        assertEquals("张小三 440106 020-88880000", field(1, "CUS_NAME") + " " + field(1, "CODE") + " " + field(1, "PHONE"));

        // Ticking the second row's checkbox makes it the default; the wait also needs the reloaded
        // list to mark row 1.
        row(1).findViewById(R.id.cb_cart1_shop).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()) && lv().getChildCount() == 2
                && texts(row(1)).contains("默认地址"));
        // Only one record stays default: the first drops to 0 as the second becomes 1.
        assertEquals("0 1", field(0, "IS_DEFAULT") + " " + field(1, "IS_DEFAULT"));

        // Deletes the first record (ID 1) through the confirmation dialog, leaving the record with
        // ID 2.
        row(0).findViewById(R.id.tv_del).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定删除地址吗?"));
        confirm.findViewById(R.id.comm_alert_ok).performClick();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && lv().getChildCount() == 1);
        assertEquals(1, addresses().size());
        assertEquals("2", field(0, "ID"));
    }

    /** Walks the old region screens from the first one, picking the named rows, and hands the result to the form. */
    private void pickOldRegion(Activity form, Intent next, String... names) throws Exception {
        // Each region level is its own activity; screens and intents keep every screen with the
        // intent that started it, so results can later be sent back along the same chain.
        List<Activity> screens = new ArrayList<>();
        List<Intent> intents = new ArrayList<>();
        // The loop ends when a screen finishes, either at once with nothing to pick or right after
        // the click on the last level; names[i] must be on each list shown.
        for (int i = 0; ; i++) {
            Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            screens.add(a);
            intents.add(next);
            ListView lv = a.findViewById(R.id.p_check);
            // A screen may finish on its own instead of showing rows, so either condition ends the
            // wait.
            waitFor(() -> a.isFinishing() || lv.getChildCount() > 0);
            if (a.isFinishing()) {
                break;
            }
            lv.performItemClick(null, texts(lv).indexOf(names[i]), 0);
            if (a.isFinishing()) { // the last level hands back what was picked
                break;
            }
            next = shadowOf(a).getNextStartedActivity();
        }
        // Results go back from the deepest screen to the first, each to the screen that started it
        // and the first to the form, so every level can pass on what the level below returned.
        for (int k = screens.size() - 1; k >= 0; k--) {
            shadowOf(k == 0 ? form : screens.get(k - 1)).receiveResult(intents.get(k),
                    shadowOf(screens.get(k)).getResultCode(), shadowOf(screens.get(k)).getResultIntent());
        }
    }

    @Test
    public void oldAddressScreensAddEditAndDelete() throws Exception {
        login("test01", "123456");
        AddressActivity old = start(AddressActivity.class);
        ListView lv = old.findViewById(R.id.addlist);
        waitFor(() -> lv.getChildCount() == 1);
        old.findViewById(R.id.address_add).performClick();
        Intent addIntent = shadowOf(old).getNextStartedActivity();
        AddAddressActivity add = start(AddAddressActivity.class, addIntent);
        add.findViewById(R.id.addnew_adrp).performClick();
        pickOldRegion(add, shadowOf(add).getNextStartedActivity(), "北京市", "北京市", "东城区");
        assertEquals("北京市北京市东城区", ((TextView) add.findViewById(R.id.addnew_adrp)).getText().toString());
        type(add, R.id.addnew_name, "王五");
        type(add, R.id.addnew_adrxx, "东长安街1号院");
        type(add, R.id.addnew_adryx, "100010");
        type(add, R.id.addnew_mob, "13600000000");
        add.findViewById(R.id.address_add).performClick();
        waitFor(add::isFinishing);
        // Only the result code is handed back; the result data is null.
        shadowOf(old).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        // Both counts must be 2: the adapter must hold the new entry and both rows must be laid
        // out.
        waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2); // the reloaded list
        assertEquals("[王五, 北京市北京市东城区, 东长安街1号院]", texts(lv.getChildAt(1)).toString());

        // The row view is passed with position 1 and id 1 to act as a tap on the new address.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent dirIntent = shadowOf(old).getNextStartedActivity();
        AddressDirActivity dir = start(AddressDirActivity.class, dirIntent);
        type(dir, R.id.addnew_name, "王小五");
        dir.findViewById(R.id.address_edit).performClick();
        waitFor(dir::isFinishing);
        // The region fields come from the picked region: CITY 北京市, DISTRICT 东城区 and its CODE
        // 110101.
        assertEquals("王小五 北京市 东城区 110101", field(1, "CUS_NAME") + " " + field(1, "CITY") + " "
                + field(1, "DISTRICT") + " " + field(1, "CODE"));
        shadowOf(old).receiveResult(dirIntent, shadowOf(dir).getResultCode(), null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        waitFor(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2); // the reloaded list
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        dir = start(AddressDirActivity.class, shadowOf(old).getNextStartedActivity());
        dir.findViewById(R.id.address_delete).performClick();
        waitFor(dir::isFinishing);
        // Unlike the edit, the delete result is not handed back to the list; only the code and the
        // stored records are checked.
        assertEquals(150, shadowOf(dir).getResultCode());
        assertEquals(1, addresses().size());
    }

    /** A township picked on the old region screens keeps its county in the address. */
    @Test
    public void oldRegionScreensKeepTheCountyOfATownship() throws Exception {
        login("test01", "123456");
        AddAddressActivity add = start(AddAddressActivity.class);
        add.findViewById(R.id.addnew_adrp).performClick();
        // Four names: a township sits one level below a district, so the walk runs one more screen
        // than above.
        pickOldRegion(add, shadowOf(add).getNextStartedActivity(), "广东省", "广州市", "天河区", "石牌街道");
        assertEquals("广东省广州市天河区石牌街道", ((TextView) add.findViewById(R.id.addnew_adrp)).getText().toString());
    }

    /** At checkout, 保存并使用 on a new address makes it the order's address. */
    @Test
    public void addressAddedAtCheckoutIsTheOrdersAddress() {
        login("test01", "123456");
        // Opens the order screen for one shirt; its address header leads to the list.
        ShopOrderActivity order = CheckoutTest.settleShirts("1");
        order.findViewById(R.id.ll_adress_head).performClick();
        Intent toList = shadowOf(order).getNextStartedActivity();
        list = start(AddressListActivity.class, toList);
        waitFor(() -> lv().getChildCount() == 1);
        list.findViewById(R.id.bt_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        AddressAddActivity a = start(AddressAddActivity.class, started);
        type(a, R.id.et_name, "郑母");
        type(a, R.id.et_phone, "13911112222");
        pickRegion(a, "广东省", "深圳市", "南山区");
        type(a, R.id.cet_address, "科技园南路88号");
        type(a, R.id.et_ybcode, "518000");
        finishForm(a, started, "添加成功");
        // The list, started from the order screen, finishes with the new address as its result,
        // which is handed back to the order screen.
        shadowOf(order).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The foot bar being shown is the sign that the order screen has taken up the result.
        waitFor(() -> order.findViewById(R.id.ll_foot_bar).isShown());
        assertTrue(texts(order.getWindow().getDecorView()).toString().contains("郑母"));
        order.findViewById(R.id.tv_cart1_settle_button).performClick();
        waitFor(order::isFinishing);
        // last("orders") is the order placed by the settle click, so its address is the one just
        // added.
        assertEquals("科技园南路88号", last("orders").get("ADDRESS").getAsString());
    }
}
