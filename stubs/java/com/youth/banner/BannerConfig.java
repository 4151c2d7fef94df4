// Stand-in for com.youth.banner.BannerConfig of the Banner library (not served): the indicator
// styles that Banner.setBannerStyle takes.
package com.youth.banner;

public class BannerConfig {
    public static final int NOT_INDICATOR = 0;
    public static final int CIRCLE_INDICATOR = 1;
    public static final int NUM_INDICATOR = 2;
}
