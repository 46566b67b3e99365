/*
 * Describes one ad network entry of a slot config. Its getters feed the mediation code that picks
 * and labels networks. Two static lookup tables turn the numeric network id from json, and the
 * locally set format field, into display names. Any id missing from a table reads as "none".
 * Defaults in the getters let an entry with missing keys still answer: it counts as active, with
 * bid type 2 and price -1.
 */
package com.elravo.sdk.business.config.server;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.fetchad.FetchNode;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.StringUtils;

import org.json.JSONObject;

/**
 * Wraps one ad network entry of a slot config; server fields are read from json on each call,
 * while format, fetch type, order, slot id and retry count are set locally.
 */
public class AdnConfig {

    private static final String TAG = "AdnInfo";

    /**
     * Filled once by the static block below; initAdnNames builds a fresh table with the same
     * entries and assigns it here.
     */
    @NonNull
    private static SparseArray<String> ADN_NAMES;
    private static SparseArray<String> AD_FORMAT_NAMES;

    private static final String STATE_KEY = "state";
    private static final String PLACEMENT_ID_KEY = "placement_id";
    private static final String ADN_ID_KEY = "adn_id";
    private static final String ADN_APP_KEY_KEY = "adn_app_key";

    private static final String PRIORITY_KEY = "priority";

    private static final String PRICE_KEY = "price";
    private static final String CACHE_TIME_KEY = "cache_time";

    private static final String APP_NAME_KEY = "app_name";

    private static final String ADN_BID_TYPE_KEY = "adn_bid_type";
    private static final String ADN_SECRET_KEY_KEY = "adn_secret_key";
    @NonNull
    public JSONObject json;

    static {
        // Runs at class load, so the name table is ready before any getter runs.
        ADN_NAMES = new SparseArray<String>();
        ADN_NAMES.put(10008, "UCAds");
        ADN_NAMES.put(10007, "Facebook");
        ADN_NAMES.put(10006, "Admob");
        ADN_NAMES.put(10000, "Vungle");
        ADN_NAMES.put(10005, "Tapjoy");
        ADN_NAMES.put(10002, "IronSource");
        ADN_NAMES.put(10003, "Adcolony");
        ADN_NAMES.put(10004, "Applovin");
        ADN_NAMES.put(10001, "Starapp");
        ADN_NAMES.put(10010, "Unity");

        ADN_NAMES.put(2, "Pangolin");
        ADN_NAMES.put(3, "Tencent");
        ADN_NAMES.put(1, "Huichuan");
        ADN_NAMES.put(4, "Hongshun");
    }

    static {
        // Keys match the AdTypeDef values stored in adFormat; 0, the field's initial value, has no
        // entry.
        AD_FORMAT_NAMES = new SparseArray<String>();
        AD_FORMAT_NAMES.put(1, "Native");
        AD_FORMAT_NAMES.put(2, "Banner_300_250");
        AD_FORMAT_NAMES.put(3, "Banner_320_50");
        AD_FORMAT_NAMES.put(4, "Banner_320_100");
        AD_FORMAT_NAMES.put(5, "Interstitial");
        AD_FORMAT_NAMES.put(6, "RewardedVideo");
        AD_FORMAT_NAMES.put(7, "Splash");
    }


    @AdConstants.AdTypeDef
    public int adFormat;

    @FetchNode.FetchNodeType
    public int fetchType;
    public int adnOrder;

    public String slotId;
    public int retryCount;


    public AdnConfig(@NonNull JSONObject adnJsonObj) {
        this.json = adnJsonObj;
    }

    public final String getPlacementId() {
        // An entry without placement_id yields an empty string, not null.
        return json.optString(PLACEMENT_ID_KEY, "");
    }

    public final int getAdnId() {
        // -1 for a missing adn_id has no entry in the name table, so getAdnNameById then gives
        // "none".
        return json.optInt(ADN_ID_KEY, -1);
    }

    /**
     * Example: adn_id 10006 maps to "Admob"; an id such as 99 has no entry, SparseArray.get
     * returns null, and the result falls back to "none".
     */
    public final String getAdnNameById() {
        String adnName = ADN_NAMES.get(getAdnId());
        return StringUtils.isEmpty(adnName) ? "none" : adnName;
    }

    public final String getAdFormatName() {
        // Reads the local adFormat field, not json, so the name is "none" until a format from 1 to
        // 7 has been assigned.
        String adFormatName = AD_FORMAT_NAMES.get(adFormat);
        return StringUtils.isEmpty(adFormatName) ? "none" : adFormatName;
    }

    private String getAdnAppKey() {
        return json.optString(ADN_APP_KEY_KEY, "");
    }

    public final String getAppName() {
        return json.optString(APP_NAME_KEY, "");
    }

    private long getCacheTimeMillis() {
        // cache_time is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms. A missing key gives -1 *
        // 60000 = -60000, a negative value.
        long min = json.optLong(CACHE_TIME_KEY, -1L);
        return min * 60L * 1000L;
    }

    public final double getPrice() {
        // -1 when the entry has no price.
        return json.optDouble(PRICE_KEY, -1);
    }

    public final boolean isActive() {
        // A missing state counts as active; any value other than 1, such as 0, marks the network
        // inactive.
        int state = json.optInt(STATE_KEY, 1);
        return state == 1;
    }

    @AdConstants.BidTypeDef
    public final int getBidType() {
        // A missing adn_bid_type is treated as bid type 2.
        return json.optInt(ADN_BID_TYPE_KEY, 2);
    }

    @AdConstants.AdTypeDef
    private int getAdFormat() {
        return adFormat;
    }

    @FetchNode.FetchNodeType
    private int getFetchType() {
        return fetchType;
    }

    private int getAdnOrder() {
        return adnOrder;
    }

    public final String getSlotId() {
        return slotId;
    }

    private int getRetryCount() {
        return retryCount;
    }

    private static void initAdnNames() {
        ADN_NAMES = new SparseArray<String>();
        ADN_NAMES.put(10008, "UCAds");
        ADN_NAMES.put(10007, "Facebook");
        ADN_NAMES.put(10006, "Admob");
        ADN_NAMES.put(10000, "Vungle");
        ADN_NAMES.put(10005, "Tapjoy");
        ADN_NAMES.put(10002, "IronSource");
        ADN_NAMES.put(10003, "Adcolony");
        ADN_NAMES.put(10004, "Applovin");
        ADN_NAMES.put(10001, "Starapp");
        ADN_NAMES.put(10010, "Unity");

        ADN_NAMES.put(2, "Pangolin");
        ADN_NAMES.put(3, "Tencent");
        ADN_NAMES.put(1, "Huichuan");
        ADN_NAMES.put(4, "Hongshun");
    }

    private static void initAdFormatNames() {
        AD_FORMAT_NAMES = new SparseArray<String>();
        AD_FORMAT_NAMES.put(1, "Native");
        AD_FORMAT_NAMES.put(2, "Banner_300_250");
        AD_FORMAT_NAMES.put(3, "Banner_320_50");
        AD_FORMAT_NAMES.put(4, "Banner_320_100");
        AD_FORMAT_NAMES.put(5, "Interstitial");
        AD_FORMAT_NAMES.put(6, "RewardedVideo");
        AD_FORMAT_NAMES.put(7, "Splash");
    }

    public final boolean hasRetries() {
        // Zero and negative counts both mean no retries left.
        return retryCount > 0;
    }

    private boolean isCachedFetch() {
        // Only fetch types 2 and 4 count here; every other type returns false.
        return fetchType == 2 || fetchType == 4;
    }

    public final boolean isThirdBidType() {
        // Compares against the json bid type, so an entry without adn_bid_type (default 2) never
        // matches.
        return getBidType() == 3;
    }

    private boolean isSpecialBidType() {
        return getBidType() == 4;
    }

    private void setAdFormat(@AdConstants.AdTypeDef int format) {
        this.adFormat = format;
    }

    private void setFetchType(@FetchNode.FetchNodeType int fetchType) {
        this.fetchType = fetchType;
    }

    private void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    private void setAdnOrder(int order) {
        this.adnOrder = order;
    }

    private void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
