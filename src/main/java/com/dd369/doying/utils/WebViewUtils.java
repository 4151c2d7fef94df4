package com.dd369.doying.utils;

/**
 * Wraps an HTML fragment (a product's description) in a page that fits a phone's width.
 */
public class WebViewUtils {

    public static String getHtml(String body) {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<meta charset=\"utf-8\">"
                + "<style>body{margin:0;padding:8px;word-wrap:break-word;}"
                + "img{max-width:100%;height:auto;}</style>"
                + "</head><body>" + body + "</body></html>";
    }
}
