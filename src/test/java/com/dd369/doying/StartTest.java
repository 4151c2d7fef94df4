/*
 * Launches the app the way the launcher would and records what its first screen shows. The launch
 * intent comes from the package manager, the application object is checked to be MyApplication,
 * and RECEIVER_FLAGS is set before the activity starts. The test then waits until the home screen
 * is filled and the banner's first page has a picture. It prints the visible texts, draws the
 * whole decor view into a bitmap and saves it as target/start.png.
 */
package com.dd369.doying;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.example.doying.R;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: launches the app through the manifest's launcher intent against the back-end
 * stand-in, prints what the home screen shows and writes a PNG of it.
 */
public class StartTest extends AppTest {

    @Test
    public void launcherOpensHomeTabFilledFromBackend() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertTrue(context() instanceof MyApplication);
        // Set before start(...) so the property is already in place while the activity is created.
        System.setProperty(RECEIVER_FLAGS, "true");
        Activity a = start(IndexMainActivity.class, launch);
        View decor = a.getWindow().getDecorView();
        // More than fifteen texts is the threshold at which the home screen counts as filled.
        waitFor(() -> texts(decor).size() > 15);
        // The banner's pictures arrive through Glide after the texts.
        ViewGroup pager = (ViewGroup) ((ViewGroup) decor.findViewById(R.id.banner)).getChildAt(0);
        // Both checks are needed: the pager may have no pages yet, and a page can exist before its
        // drawable is set.
        waitFor(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        List<String> shown = texts(decor);
        System.out.println("Home screen shows: " + shown);
        // The bitmap takes the decor view's laid-out size, so it must come after the waits.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        // A relative path, resolved against the test's working directory; FileOutputStream throws
        // FileNotFoundException if target/ does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
