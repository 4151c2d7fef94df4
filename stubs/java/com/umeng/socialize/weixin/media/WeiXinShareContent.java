// Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent of the Umeng share SDK (a share
// service; not served).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
