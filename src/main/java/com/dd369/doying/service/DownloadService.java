/*
 * Downloads a new APK when the service is created, saves it as duoying.apk in the external storage
 * root and shows progress in notification 0. Only whole-percent increases repaint the
 * notification, and reaching 100 percent triggers installation: installApk checks that the file is
 * signed like the running app, opens the system installer if so and stops the service either way.
 * The final notification also gets a tap-to-install intent, under the same signature check.
 */
package com.dd369.doying.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.dd369.doying.utils.ApkUtils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 功能描述：更新下载安装APK文件
 */
public class DownloadService extends Service {
    /**
     * Highest whole percent already posted; a callback is shown only when its percent is larger,
     * e.g. progress 0.456 gives 45 and posts once, while a later 0.459 also gives 45 and is
     * skipped.
     */
    private int currentProgress = 0;
    private NotificationManager manager;
    private static final String APK_NAME = "duoying.apk";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downApk();
    }

    /**
     *下载apk
     */
    private void downApk() {
        // The identity Accept-Encoding header asks the server not to compress the body; the file
        // lands at the same external-storage path that the install code rebuilds.
        OkGo.get("http://www.app-server.example/download/?info=DOYING.apk")
                .headers("Accept-Encoding", "identity")
                .execute(new FileCallback(Environment.getExternalStorageDirectory().getAbsolutePath(), APK_NAME) {
                    @Override
                    public void onSuccess(File file, Call call, Response response) {
                    }

                    @Override
                    public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        int pro = (int) (progress * 100);
                        if (currentProgress < pro && pro <= 100) {
                            currentProgress = pro;
                            showNotificationProgress(currentProgress);
                        }
                    }
                });
    }

    /**
     * 下载进度图标的工具
     *
     * @param progress
     */
    private void showNotificationProgress(int progress) {
        String message = "当前下载进度: " + progress + "%";
        int AllProgress = 100;
        PendingIntent pendingIntent;
        Intent intent = null;
        // At 100 percent the installer is launched first, then the progress notification is
        // cancelled and a new one is posted under the same id 0 below.
        if (progress == 100) {
            message = "下载完毕，点击安装";
            installApk();
            if (manager != null) {
                manager.cancel(0);
            }
            // 安装APK
            File fileLocation = new File(Environment.getExternalStorageDirectory(), APK_NAME);
            // A tap intent is attached only when the signature matches; otherwise pendingIntent
            // stays null and tapping does nothing.
            if (hasSameSignature(fileLocation)) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(ApkUtils.installUri(this, fileLocation), "application/vnd.android.package-archive");
            }
        }
        pendingIntent = intent == null ? null : PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        Notification notification = builder
                .setSmallIcon(R.drawable.appicon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.appicon))
                .setContentTitle("下载")
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setContentText(message)
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(true)
                .setProgress(AllProgress, progress, false)
                .build();
        // Assignment replaces every flag the builder set, so the posted notification carries
        // auto-cancel but not the ongoing flag from setOngoing(true).
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(0, notification);
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        File fileLocation = new File(Environment.getExternalStorageDirectory(), APK_NAME);
        // A file that cannot be read, is unsigned or is signed differently is not offered to the
        // installer; the service just stops.
        if (!hasSameSignature(fileLocation)) {
            stopSelf();
            return;
        }
        //执行的数据类型
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the URI, and NEW_TASK is needed
        // to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(ApkUtils.installUri(this, fileLocation), "application/vnd.android.package-archive");
        startActivity(intent);
        stopSelf();
    }

    /**
     * 校验APK签名与当前应用一致
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = getPackageManager();
        // Reads the signing certificates straight from the archive without installing it; a null
        // result, null field or empty array counts as a mismatch.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, each equal to
            // its counterpart.
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
