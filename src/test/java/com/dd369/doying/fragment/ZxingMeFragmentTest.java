/*
 * Checks the pay-code tab end to end. After logging in, it opens the fourth tab and waits until
 * the image view holds a bitmap. It then decodes that bitmap with zxing's QRCodeReader and
 * compares the text with the first pay code in the test server's data.
 */
package com.dd369.doying.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dd369.doying.AppTest;
import com.dd369.doying.activity.IndexMainActivity;
import com.example.doying.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.Collections;

public class ZxingMeFragmentTest extends AppTest {

    /** The pay-code tab shows my member pay code as a QR code that reads back as the code the server issued. */
    @Test
    public void payCodeTabShowsQrOfIssuedCode() throws Exception {
        login("test01", "123456");
        IndexMainActivity main = start(IndexMainActivity.class);
        main.findViewById(R.id.tab_main_wrapper4).performClick();
        // Both conditions are needed because the view can exist before its bitmap is set, and the
        // cast below only works on a BitmapDrawable.
        waitFor(() -> main.findViewById(R.id.bsj_pay_info_img) != null
                && ((ImageView) main.findViewById(R.id.bsj_pay_info_img)).getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.bsj_pay_info_img)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // The pixels are copied row by row with a stride equal to the width, which is the layout
        // RGBLuminanceSource expects.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // PURE_BARCODE tells the reader that the image holds only the code, unrotated and without
        // surroundings, which suits a rendered bitmap.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        assertEquals(server.data().getAsJsonArray("paycodes").get(0).getAsJsonObject().get("TEXT").getAsString(), text);
    }
}
