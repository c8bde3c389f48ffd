// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.core;

/**
 * Kind of creative a loaded ad carries. Ads never load in this stand-in.
 */
public enum AppnextAdCreativeType {
    STATIC
}
