// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.commons.core.configs;

/**
 * Ad settings handed to the native-ad view factories. The stand-in has none.
 */
public class AdConfig {
}
