// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.ads;

/**
 * Details of a loaded ad. Ads never load in this stand-in.
 */
public class AdMetaInfo {
}
