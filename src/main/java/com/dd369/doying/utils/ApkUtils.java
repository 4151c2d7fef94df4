package com.dd369.doying.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.dd369.doying.app.MyApplication;

import java.io.File;

/**
 * Installing a downloaded APK, and asking whether an app is installed.
 */
public class ApkUtils {

    /**
     * Hands the file to the system installer.
     */
    public static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(installUri(MyApplication.getInstance(), file), "application/vnd.android.package-archive");
        MyApplication.getInstance().startActivity(intent);
    }

    /**
     * From Android 7 a file:// uri may not leave the app, so the file goes through the app's
     * FileProvider (res/xml/file_paths.xml); older installers read only file:// uris.
     */
    public static Uri installUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "com.example.doying.fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
