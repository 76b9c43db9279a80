/*
 * Stand-in for Banner 1.4 (com.youth.banner): told the 0-based index of the image tapped.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
