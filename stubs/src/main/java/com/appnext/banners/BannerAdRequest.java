// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.banners;

/**
 * A banner ad request with the default options.
 */
public class BannerAdRequest {
}
