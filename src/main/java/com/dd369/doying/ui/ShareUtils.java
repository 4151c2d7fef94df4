/*
 * Each share method builds a new platform content object and fills it through put with the title,
 * text, link and image its overload takes, passing null for the rest. put then registers the
 * object on the given UMSocialService. setPlatforms and setPlatforms1 pick which platforms that
 * service's share panel lists. These methods only configure the service and open nothing
 * themselves.
 */
package com.dd369.doying.ui;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.MailShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Puts what each platform shares (text, title, link, picture) into the Umeng share service;
 * the service's openShare then offers the platforms chosen by setPlatforms.
 * The names end in FX (分享, share): WX WeChat, WXQ WeChat moments, QQ, QQQ QQ zone,
 * TXWB Tencent weibo, XLWB Sina weibo, SMS and EMAIL.
 */
public class ShareUtils {

    /** All eight platforms. */
    public static void setPlatforms(UMSocialService mController) {
        // Sets the whole list in one call; the argument order is the order given to the config.
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
    }

    /** WeChat and SMS only, for sharing a code and its picture. */
    public static void setPlatforms1(UMSocialService mController) {
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SMS);
    }

    /**
     * Image-only WeChat share: the bitmap is wrapped in a UMImage with the activity as context,
     * and title and link stay null.
     */
    public static void WXFX(UMSocialService mController, Activity activity, String text, Bitmap bitmap) {
        put(mController, new WeiXinShareContent(), null, text, null, new UMImage(activity, bitmap));
    }

    /**
     * Text and link only; title and image stay null.
     */
    public static void WXFX(UMSocialService mController, Activity activity, String content, String url) {
        put(mController, new WeiXinShareContent(), null, content, url, null);
    }

    /**
     * Card form: picUrl is a string wrapped in a UMImage, shown with the title, text and link.
     */
    public static void WXFX(UMSocialService mController, Activity activity, String title, String content,
                            String url, String picUrl) {
        put(mController, new WeiXinShareContent(), title, content, url, new UMImage(activity, picUrl));
    }

    /**
     * Same pairings as the WXFX overloads, but the content goes to the WeChat moments entry.
     */
    public static void WXFXQ(UMSocialService mController, Activity activity, String content, String url) {
        put(mController, new CircleShareContent(), null, content, url, null);
    }

    public static void WXFXQ(UMSocialService mController, Activity activity, String title, String content,
                             String url, String picUrl) {
        put(mController, new CircleShareContent(), title, content, url, new UMImage(activity, picUrl));
    }

    /**
     * The QQ and QZone overloads mirror the WeChat ones: either text with a link, or title, text,
     * link and picture.
     */
    public static void QQFX(UMSocialService mController, Activity activity, String content, String url) {
        put(mController, new QQShareContent(), null, content, url, null);
    }

    public static void QQFX(UMSocialService mController, Activity activity, String title, String content,
                            String url, String picUrl) {
        put(mController, new QQShareContent(), title, content, url, new UMImage(activity, picUrl));
    }

    public static void QQQFX(UMSocialService mController, Activity activity, String content, String url) {
        put(mController, new QZoneShareContent(), null, content, url, null);
    }

    public static void QQQFX(UMSocialService mController, Activity activity, String title, String content,
                             String url, String picUrl) {
        put(mController, new QZoneShareContent(), title, content, url, new UMImage(activity, picUrl));
    }

    /**
     * The weibo methods never set a link: url is passed as null in both forms, so any link must be
     * part of content.
     */
    public static void TXWB(UMSocialService mController, String content) {
        put(mController, new TencentWbShareContent(), null, content, null, null);
    }

    public static void TXWB(UMSocialService mController, Activity activity, String title, String content,
                            String picUrl) {
        put(mController, new TencentWbShareContent(), title, content, null, new UMImage(activity, picUrl));
    }

    /**
     * The same two forms as TXWB, for Sina weibo.
     */
    public static void XLWB(UMSocialService mController, String content) {
        put(mController, new SinaShareContent(), null, content, null, null);
    }

    public static void XLWB(UMSocialService mController, Activity activity, String title, String content,
                            String picUrl) {
        put(mController, new SinaShareContent(), title, content, null, new UMImage(activity, picUrl));
    }

    /**
     * SMS and email carry text only.
     */
    public static void SMSFX(UMSocialService mController, String content) {
        put(mController, new SmsShareContent(), null, content, null, null);
    }

    public static void EMAILFX(UMSocialService mController, String content) {
        put(mController, new MailShareContent(), null, content, null, null);
    }

    /**
     * Calls all four setters every time, with null for whatever an overload lacks, then hands the
     * object to the service with setShareMedia.
     */
    private static void put(UMSocialService mController, BaseShareContent media, String title, String text,
                            String url, UMImage image) {
        media.setTitle(title);
        media.setShareContent(text);
        media.setTargetUrl(url);
        media.setShareImage(image);
        mController.setShareMedia(media);
    }
}
