// Stand-in for the Appnext ads SDK (com.appnext), not the real library. No ads are served.
package com.appnext.nativeads;

/**
 * What a native ad request asks for: which assets to cache and which creatives to accept.
 */
public class NativeAdRequest {
    public enum CachingPolicy {
        STATIC_ONLY
    }

    public enum CreativeType {
        STATIC_ONLY
    }

    private CachingPolicy mCachingPolicy = CachingPolicy.STATIC_ONLY;
    private CreativeType mCreativeType = CreativeType.STATIC_ONLY;

    public NativeAdRequest setCachingPolicy(CachingPolicy cachingPolicy) {
        mCachingPolicy = cachingPolicy;
        return this;
    }

    public NativeAdRequest setCreativeType(CreativeType creativeType) {
        mCreativeType = creativeType;
        return this;
    }
}
