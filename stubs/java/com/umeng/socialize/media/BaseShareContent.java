// Stand-in for com.umeng.socialize.media.BaseShareContent of the Umeng share SDK (a share service;
// not served): what one platform shares.
package com.umeng.socialize.media;

public abstract class BaseShareContent {

    private String title;
    private String shareContent;
    private String targetUrl;
    private UMImage shareImage;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }
}
