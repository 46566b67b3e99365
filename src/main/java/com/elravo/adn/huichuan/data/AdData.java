/*
 * Plain record of one server-sent ad, with public mutable fields and no logic. Unset fields keep
 * Java defaults: a missing number reads 0, which matches none of the type or style constants, and
 * a missing string, map or list reads null.
 */
package com.elravo.adn.huichuan.data;

import java.util.List;
import java.util.Map;

/**
 * One ad as the server sends it.
 */
public final class AdData {

    /**
     * {@link #adType}: a click opens the landing page, or downloads the app.
     */
    public static final int TYPE_LANDING = 1;
    public static final int TYPE_DOWNLOAD = 2;
    /**
     * {@link #adStyle}: an image ad, or a video ad.
     */
    public static final int STYLE_IMAGE = 1;
    public static final int STYLE_VIDEO = 2;

    public String adId;
    public int adType;
    public int adStyle;
    public String title;
    public String description;
    public String source;
    public String buttonText;
    public String iconUrl;
    public String imageUrl;
    public String videoUrl;
    public String landingUrl;
    public String downloadUrl;
    public String appName;
    public String packageName;
    /**
     * The price the ad bids, for the mediation's price from the ad.
     */
    public double price;
    /**
     * Where impressions, clicks and video events of this ad are reported (FeedbackReporter).
     */
    public String feedbackUrl;
    public Map<String, String> extras;
    /**
     * Nested ads of the same shape, which can hold relatedAds of their own.
     */
    public List<AdData> relatedAds;
}
