// Stand-in for OkGo 2 (com.lzy.okgo.request.PostRequest): sends the given body, or the
// parameters as a form (multipart when asked), and reports upload progress on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.SystemClock;

import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest extends BaseRequest<PostRequest> {

    private RequestBody requestBody;
    private boolean isMultipart;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public PostRequest isMultipart(boolean isMultipart) {
        this.isMultipart = isMultipart;
        return this;
    }

    @Override
    protected Request generateRequest(Handler main, AbsCallback<?> callback) {
        RequestBody body = requestBody;
        // This stub sends parameters only as text fields. OkGo's PostRequest also takes file
        // parameters, which force a multipart body, and can take bodies set by upString or upJson.
        if (body == null && isMultipart) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    form.addFormDataPart(e.getKey(), value);
                }
            }
            body = form.build();
        } else if (body == null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> e : params.urlParamsMap.entrySet()) {
                for (String value : e.getValue()) {
                    form.add(e.getKey(), value);
                }
            }
            body = form.build();
        }
        return new Request.Builder().url(url).headers(headers.build()).tag(tag)
                .post(new ProgressBody(body, main, callback)).build();
    }

    // Counts the bytes written and calls upProgress once per whole percent.
    private static class ProgressBody extends RequestBody {

        private final RequestBody body;
        private final Handler main;
        private final AbsCallback<?> callback;

        ProgressBody(RequestBody body, Handler main, AbsCallback<?> callback) {
            this.body = body;
            this.main = main;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            final long start = SystemClock.elapsedRealtime();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long current;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    current += byteCount;
                    final long size = current;
                    final float progress = total > 0 ? size * 1f / total : 0;
                    if ((int) (progress * 100) != lastPercent) {
                        lastPercent = (int) (progress * 100);
                        final long speed = size * 1000 / Math.max(1, SystemClock.elapsedRealtime() - start);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.upProgress(size, total, progress, speed);
                            }
                        });
                    }
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
