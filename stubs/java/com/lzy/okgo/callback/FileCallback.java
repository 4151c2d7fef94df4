// Stand-in for OkGo 2 (com.lzy.okgo.callback.FileCallback): saves the body to a file and
// reports the progress on the main thread.
package com.lzy.okgo.callback;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    // Into the "download" folder of external storage, named after the URL.
    public FileCallback() {
        this(null, null);
    }

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertSuccess(Response response) throws Exception {
        String dir = destFileDir != null ? destFileDir
                : new File(Environment.getExternalStorageDirectory(), "download").getPath();
        String name = destFileName;
        if (name == null) {
            String url = response.request().url().toString();
            // This stub names the file only from the URL text after its last '/' or '='. OkGo's
            // FileCallback first looks for a file name in the response's Content-Disposition
            // header.
            name = url.substring(Math.max(url.lastIndexOf('/'), url.lastIndexOf('=')) + 1);
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        Handler main = new Handler(Looper.getMainLooper());
        final long total = response.body().contentLength();
        long start = SystemClock.elapsedRealtime();
        long current = 0;
        int lastPercent = -1;
        InputStream in = response.body().byteStream();
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                current += n;
                final long size = current;
                final float progress = total > 0 ? size * 1f / total : 0;
                // Reported once per whole percent.
                if ((int) (progress * 100) != lastPercent) {
                    lastPercent = (int) (progress * 100);
                    final long speed = size * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            downloadProgress(size, total, progress, speed);
                        }
                    });
                }
            }
        } finally {
            out.close();
            response.close();
        }
        return file;
    }
}
