/*
 * The public int and String fields are set directly by whatever code fills a banner list; only the
 * ad object goes through accessors.
 */
package cn.welbero.measurement_speed.util;

import java.io.Serializable;

/**
 * One banner page for ImageAdapter: viewType 0 shows imageRes, 1 and 2 a native feed ad, 3 a
 * native express ad. The ad object is kept untyped; the adapter casts it by viewType.
 */
public class DataBean implements Serializable {

    public int viewType;
    public int imageRes;
    public String imageUrl;
    /**
     * Object-typed, so a mismatch between viewType and the stored ad type fails only when the
     * adapter's cast runs.
     */
    private Object nativeAdInfo;

    public Object getNativeAdInfo() {
        return nativeAdInfo;
    }

    public void setNativeAdInfo(Object nativeAdInfo) {
        this.nativeAdInfo = nativeAdInfo;
    }
}
