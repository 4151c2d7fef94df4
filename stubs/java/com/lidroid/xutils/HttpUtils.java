// Stand-in for xUtils 2 (com.lidroid.xutils.HttpUtils): sends GET/POST requests over
// HttpURLConnection on worker threads; results reach the callback on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {

    // Three requests at a time, as xUtils did.
    private static final Executor POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });

    private String responseTextCharset = "UTF-8";

    public HttpUtils configResponseTextCharset(String charset) {
        responseTextCharset = charset;
        return this;
    }

    // No response cache is kept: these settings cost nothing.
    public HttpUtils configHttpCacheSize(int size) {
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params,
            RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(method.name(), url, params,
                responseTextCharset, callBack);
        POOL.execute(handler);
        return handler;
    }
}
