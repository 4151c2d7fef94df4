// Stand-in for com.umeng.analytics.MobclickAgent of the Umeng analytics SDK (an analytics service;
// the served 6.1.4 lacks updateOnlineConfig): reports nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
