// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA of the Umeng share SDK (a share service; not
// served): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, RENREN, DOUBAN, SMS, EMAIL
}
