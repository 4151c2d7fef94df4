/*
 * Exercises two merchant pages against the test server. The first test, logged in as test01, opens
 * shop 268268's profile. Its introduction opens a full-text screen, the phone row dials, and the
 * heart first removes and then restores test01's favourite on the server. The app download goes
 * through a WIFI warning to an install intent whose file is read back through the content
 * resolver. The second test makes no login call; it goes from the hotel branch's more menu to the
 * group page and its introduction, then checks the group head's details, the group shop link and
 * the map.
 */
package com.dd369.doying.bsj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.bsj.liren.JiudianProActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.map.BsjMapActivity;
import com.example.doying.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A merchant's profile (store page and group page): introduction, call, favourite, group and the merchant's own app. */
public class MerchantProfileTest extends AppTest {

    @Test
    public void profileShowsMerchantAndKeepsFavourite() throws Exception {
        login("test01", "123456");
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = "268268";
        s.SHOP_ID = "1";
        s.SHOP_NAME = "多赢生活馆";
        s.IND_ID = "3";
        BsjDirActivity a = start(BsjDirActivity.class, new Intent(context(), BsjDirActivity.class).putExtra("bean", s));
        TextView intro = a.findViewById(R.id.shangjia_personintroduce);
        java.util.List<String> shown = java.util.List.of("13900000000", "多赢生活馆", "广州市人民路1号", "多赢生活馆：餐饮、商品与会员服务。", "集团旗下商家");
        // The page's texts and the introduction fill in after server answers, so the test waits
        // until all of them are shown and the introduction has text.
        waitFor(() -> texts(a.getWindow().getDecorView()).containsAll(shown) && intro.length() > 0);

        intro.performClick();
        Intent full = shadowOf(a).getNextStartedActivity();
        ShopnItroduceActivity i = start(ShopnItroduceActivity.class, full);
        assertTrue(texts(i.getWindow().getDecorView()).contains("多赢生活馆：餐饮、商品与会员服务。"));

        a.findViewById(R.id.shangjia_personphone_lin).performClick();
        // The phone row starts an intent whose data is a tel: URI built from the shop's phone
        // number.
        assertEquals("tel:13900000000", shadowOf(a).getNextStartedActivity().getDataString());

        // test01 keeps this shop among the favourites: the heart takes it out, then puts it back
        String mine = "\"CUSTOMER_ID\":\"test01\",\"TYPE\":\"shop\",\"ID\":\"1\"";
        // test01 starts with this shop already saved, so the first heart tap removes it and the
        // second adds it back.
        assertTrue(server.data().getAsJsonArray("favorites").toString().contains(mine));
        a.findViewById(R.id.iv_goodsdetail_farvor).performClick();
        waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(server.data().getAsJsonArray("favorites").toString().contains(mine));
        a.findViewById(R.id.iv_goodsdetail_farvor).performClick();
        waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(server.data().getAsJsonArray("favorites").toString().contains(mine));

        Application app = (Application) context();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted and storage permissions are granted so that the download
        // path is not stopped by a storage check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.findViewById(R.id.bsj_appdown).performClick();
        // The download button first shows a dialog advising WIFI; the download starts only from
        // its positive button.
        AlertDialog notOnWifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("建议WIFI下下载,数据包比较大", shadowOf(notOnWifi).getMessage().toString());
        StrictMode.enableDeathOnFileUriExposure(); // as on a device for an app targeting Android 7 or later
        try {
            notOnWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            // The policy is turned off in finally so that it cannot carry over into later tests.
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is the shop's DUODUO_ID followed by DYB.apk, here 268268DYB.apk.
        assertTrue(install.getData().getPath().endsWith("268268DYB.apk"));
        // the installer gets the downloaded file through the app's file provider
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (ParcelFileDescriptor apk = app.getContentResolver().openFileDescriptor(install.getData(), "r")) {
            // Opening the intent's URI through the content resolver and matching its size to the
            // file in the app's download folder shows that the URI resolves to that downloaded
            // file.
            assertEquals(new File(app.getExternalFilesDir("download"), "268268DYB.apk").length(), apk.getStatSize());
        }
    }

    @Test
    public void groupPageIntroductionShowsTheGroupHeadAndItsShops() {
        BSJShopinfo s = new BSJShopinfo();
        s.DUODUO_ID = "268269";
        s.SHOP_ID = "2";
        s.SHOP_NAME = "多赢大酒店";
        s.IND_ID = "4";
        BsjIndexActivity branch = start(BsjIndexActivity.class,
                new Intent(context(), BsjIndexActivity.class).putExtra("alltypes", s));
        branch.findViewById(R.id.mypromore).performClick();
        TextView group = branch.findViewById(R.id.shop_isgroup);
        // The group label is filled only after the more menu has been opened, and the test waits
        // for the group's answer.
        waitFor(() -> "多赢集团旗下".equals(group.getText().toString()));
        group.performClick();
        // Tapping the group label opens the group page, started from the branch's recorded intent.
        JiudianProActivity j = start(JiudianProActivity.class, shadowOf(branch).getNextStartedActivity());
        j.findViewById(R.id.myjieshao).performClick();
        BsjInfoActivity a = start(BsjInfoActivity.class, shadowOf(j).getNextStartedActivity());
        TextView shops = a.findViewById(R.id.shop_group_text);
        waitFor(() -> texts(a.getWindow().getDecorView()).containsAll(java.util.List.of(
                "13900000000", "广州市人民路1号", "多赢生活馆：餐饮、商品与会员服务。")));
        // isShown needs the view and all of its parents to be visible, not just the text to be
        // set.
        waitFor(() -> shops.isShown() && "集团旗下商家".equals(shops.getText().toString())); // the group answer comes on its own
        a.findViewById(R.id.shop_isgroup_js).performClick();
        Intent list = shadowOf(a).getNextStartedActivity();
        // The group's shop list is opened for the head's DUODUO_ID.
        assertEquals("268268", list.getStringExtra("duoduoId"));
        a.findViewById(R.id.shop_map).performClick();
        assertEquals(BsjMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
