// Stand-in for the InMobi ads SDK (com.inmobi), not the real library. No ads are served.
package com.inmobi.media;

/**
 * One asset of a native ad (an image, a GIF, ...) that a view factory of {@link fu} binds to a
 * view. Ads never load in this stand-in, so an asset carries no content.
 */
class ca {
}
