// Stand-in for xUtils 2 (com.lidroid.xutils.http.RequestParams): query and form parameters,
// URL-encoded in the charset given to the constructor (UTF-8 by default).
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final String charset;
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public RequestParams() {
        this("UTF-8");
    }

    public RequestParams(String charset) {
        this.charset = charset;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    /**
     * Only text values are taken; xUtils also accepts a File here and then sends the body as
     * multipart.
     */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    String queryString() throws UnsupportedEncodingException {
        return format(queryParams);
    }

    String bodyString() throws UnsupportedEncodingException {
        return format(bodyParams);
    }

    // name=value pairs joined by '&'; a null value leaves the name alone.
    private String format(List<String[]> pairs) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : pairs) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], charset));
            if (p[1] != null) {
                sb.append('=').append(URLEncoder.encode(p[1], charset));
            }
        }
        return sb.toString();
    }
}
