// Stand-in for me.storm.volley.data.RequestManager: one Volley request queue, with requests
// added and cancelled by tag. A response whose Content-Type names no charset is read in CHAR_CODE.
package me.storm.volley.data;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

public class RequestManager {

    public static String CHAR_CODE = "UTF-8";

    private static RequestQueue mRequestQueue;

    public static void init(Context context) {
        BasicNetwork network = new BasicNetwork(new HurlStack()) {
            @Override
            public NetworkResponse performRequest(Request<?> request) throws VolleyError {
                NetworkResponse response = super.performRequest(request);
                String type = response.headers.get("Content-Type");
                // Volley's own response parsing falls back to ISO-8859-1 when the Content-Type
                // names no charset. Adding charset=CHAR_CODE here makes a StringRequest decode
                // such a body in CHAR_CODE instead.
                if (type != null && type.contains("charset=")) {
                    return response;
                }
                Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                headers.putAll(response.headers);
                headers.put("Content-Type", (type == null ? "text/html" : type) + ";charset=" + CHAR_CODE);
                return new NetworkResponse(response.statusCode, response.data, headers,
                        response.notModified, response.networkTimeMs);
            }
        };
        if (mRequestQueue != null) {
            mRequestQueue.stop(); // one queue: a new start replaces the old one
        }
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), network);
        mRequestQueue.start();
    }

    public static void addRequest(Request<?> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        mRequestQueue.add(request);
    }

    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
