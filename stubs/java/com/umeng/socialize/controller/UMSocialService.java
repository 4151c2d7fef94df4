// Stand-in for com.umeng.socialize.controller.UMSocialService of the Umeng share SDK (a share
// service; not served): keeps the platforms and, for each kind of share content, the last one
// given; opening the share panel sends nothing anywhere.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

    private final SocializeConfig config = new SocializeConfig();
    private final Map<Class<?>, BaseShareContent> shareMedia = new HashMap<>();

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(BaseShareContent media) {
        shareMedia.put(media.getClass(), media);
    }

    public void openShare(Activity activity, boolean forceLogin) {
    }
}
