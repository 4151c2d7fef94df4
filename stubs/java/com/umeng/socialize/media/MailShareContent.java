// Stand-in for com.umeng.socialize.media.MailShareContent of the Umeng share SDK (a share service;
// not served).
package com.umeng.socialize.media;

public class MailShareContent extends BaseShareContent {
}
