// Stand-in for com.umeng.socialize.media.SmsShareContent of the Umeng share SDK (a share service;
// not served).
package com.umeng.socialize.media;

public class SmsShareContent extends BaseShareContent {
}
