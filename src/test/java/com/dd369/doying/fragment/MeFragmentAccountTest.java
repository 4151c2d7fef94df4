/*
 * Tests the Me tab of IndexMainActivity for a logged-in user: logging out, the invitation QR code,
 * and changing the profile photo. openMe builds the main activity through an ActivityController
 * kept in ctl, so closeMain can pause, stop and destroy it after each test. The QR test reads the
 * dialog's bitmap back with ZXing. The photo test feeds a picker result into the activity, then
 * checks the back end and the stored login data.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.activity.LoginActivity;
import com.example.doying.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class MeFragmentAccountTest extends AppTest {
    /**
     * Null until openMe runs, which closeMain checks before ending the lifecycle.
     */
    private ActivityController<IndexMainActivity> ctl;

    @After
    public void closeMain() {
        if (ctl != null) {
            // Runs the rest of the lifecycle so the activity is torn down before the next test.
            ctl.pause().stop().destroy();
        }
    }

    /** Logs in as test01 and opens the Me tab of the main screen. */
    private IndexMainActivity openMe() {
        login("test01", "123456");
        ctl = Robolectric.buildActivity(IndexMainActivity.class).setup();
        IndexMainActivity main = ctl.get();
        main.findViewById(R.id.tab_main_wrapper3).performClick();
        // The log-out button is looked up only after the Me fragment has shown it.
        waitFor(() -> main.findViewById(R.id.outlogin) != null && main.findViewById(R.id.outlogin).isShown());
        return main;
    }

    @Test
    public void logOutClearsLoginAndOpensLogin() {
        IndexMainActivity main = openMe();
        main.findViewById(R.id.outlogin).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("是否要退出 ?"));
        d.findViewById(R.id.comm_alert_ok).performClick();
        // Confirming empties the stored login data and starts LoginActivity.
        assertTrue(loginInfo().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void invitationQrCodeHoldsRegisterLinkWithMyCode() throws Exception {
        IndexMainActivity main = openMe();
        main.findViewById(R.id.me_code).performClick();
        ImageView img = ShadowDialog.getLatestDialog().findViewById(R.id.erweicode_me_img);
        Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // getPixels fills one int per pixel in row order, which is the form RGBLuminanceSource
        // takes.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // HybridBinarizer turns the luminance into black and white. decode throws
        // NotFoundException when it finds no code, which fails the test.
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
        // The link must end with the invite code 100001; the decoded text is the failure message.
        assertTrue(text, text.endsWith("/member/register/?fd=100001"));
    }

    @Test
    public void newProfilePhotoIsUploadedAndStored() throws Exception {
        IndexMainActivity main = openMe();
        main.findViewById(R.id.image_me_photo).performClick();
        // Tapping the photo starts the ImagePicker grid, and its answer is delivered back through
        // receiveResult.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
        // what the picker hands back: one cropped picture
        File f = new File(context().getCacheDir(), "crop_1.jpg");
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(f)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        ImageItem item = new ImageItem();
        item.path = f.getAbsolutePath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        // ImagePicker hands back the chosen images under RESULT_CODE_ITEMS with
        // EXTRA_RESULT_ITEMS, and the activity then shows a dialog for the picture.
        shadowOf(main).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));

        Dialog d = ShadowDialog.getLatestDialog();
        // civ_pross starts the upload.
        d.findViewById(R.id.civ_pross).performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        String img = server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("IMG").getAsString();
        // IMG must differ from the default head path, and the login data must hold the same new
        // path.
        assertNotEquals("/images/head/100001.jpg", img);
        assertEquals(img, loginInfo().getString("IMG", ""));
        // Fetching the image from the app host by that path and comparing lengths shows that a
        // file of the same size was stored.
        try (java.io.InputStream in = new java.net.URL("http://www.app-host.example" + img).openStream()) {
            assertEquals(f.length(), in.readAllBytes().length);
        }
    }
}
