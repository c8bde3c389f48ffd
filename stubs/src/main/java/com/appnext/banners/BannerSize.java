// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.banners;

/**
 * Banner formats.
 */
public enum BannerSize {
    BANNER
}
