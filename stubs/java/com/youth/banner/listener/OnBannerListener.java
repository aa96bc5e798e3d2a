// Stand-in for youth banner's OnBannerListener (not served here): a tap on the page at position.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
