// Stand-in for com.youth.banner.listener.OnBannerListener of the Banner library (not served).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
