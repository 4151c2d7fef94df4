// Stand-in for xUtils 2 (com.lidroid.xutils.http.HttpHandler): runs one request over
// HttpURLConnection (which honours http.proxyHost/http.proxyPort) and posts the outcome to the
// callback on the main thread, unless the request was cancelled first.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING, LOADING, FAILURE, CANCELLED, SUCCESS
    }

    private final String method;
    private final String url;
    private final RequestParams params;
    private final String responseCharset;
    private final RequestCallBack<T> callback;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile State state = State.WAITING;
    private volatile HttpURLConnection conn;

    public HttpHandler(String method, String url, RequestParams params, String responseCharset,
            RequestCallBack<T> callback) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.responseCharset = responseCharset;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    /**
     * Cancelling only marks the state and drops the open connection, and no callback is told of
     * it, whereas xUtils calls the callback's onCancelled.
     */
    public void cancel() {
        state = State.CANCELLED;
        HttpURLConnection c = conn;
        if (c != null) {
            c.disconnect();
        }
    }

    @Override
    public void run() {
        if (state == State.CANCELLED) {
            return;
        }
        state = State.LOADING;
        try {
            String charset = params == null ? "UTF-8" : params.charset;
            String target = encodeUrl(url, charset);
            String query = params == null ? "" : params.queryString();
            if (query.length() > 0) {
                target += (target.indexOf('?') < 0 ? "?" : "&") + query;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
            conn = c;
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method);
            if ("POST".equals(method)) {
                byte[] body = (params == null ? "" : params.bodyString()).getBytes("US-ASCII");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + charset);
                c.setFixedLengthStreamingMode(body.length);
                OutputStream out = c.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = c.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code, c.getResponseMessage());
            }
            InputStream in = c.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                data.write(buf, 0, n);
            }
            in.close();
            @SuppressWarnings("unchecked")
            T text = (T) new String(data.toByteArray(), responseCharset);
            deliver(new ResponseInfo<T>(text), null);
        } catch (HttpException e) {
            deliver(null, e);
        } catch (Exception e) {
            deliver(null, new HttpException(e));
        }
    }

    private void deliver(final ResponseInfo<T> info, final HttpException error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state == State.CANCELLED) {
                    return;
                }
                if (error == null) {
                    state = State.SUCCESS;
                    callback.onSuccess(info);
                } else {
                    state = State.FAILURE;
                    callback.onFailure(error, error.getMessage());
                }
            }
        });
    }

    // Characters a URL may not hold as they are (spaces, Chinese text) are percent-encoded in
    // the request's charset; what is already encoded stays.
    static String encodeUrl(String url, String charset) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); ) {
            int cp = url.codePointAt(i);
            i += Character.charCount(cp);
            if (cp > 0x20 && cp < 0x7f) {
                sb.append((char) cp);
            } else {
                for (byte b : new String(Character.toChars(cp)).getBytes(charset)) {
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            }
        }
        return sb.toString();
    }
}
