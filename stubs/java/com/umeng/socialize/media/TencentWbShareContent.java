// Stand-in for com.umeng.socialize.media.TencentWbShareContent of the Umeng share SDK (a share service;
// not served).
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}
