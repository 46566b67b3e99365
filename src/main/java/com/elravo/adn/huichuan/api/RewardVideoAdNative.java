/*
 * Loads reward video ads for one slot. loadAd checks the request options and passes them to
 * AdRequester. A successful response is narrowed to the first SlotAd whose slotId equals the
 * requested one, and each non-null AdData in it is wrapped in a RewardVideoAd. Every outcome
 * reaches the listener only through ThreadUtils2.post: failures as onError with an AdErrorCode
 * code and message, success as a RewardVideoAdNativeDelivery. Both the listener and the options
 * live in fields written by loadAd, so a later loadAd call redirects callbacks still pending from
 * an earlier one.
 */
package com.elravo.adn.huichuan.api;

import android.text.TextUtils;

import com.elravo.adn.huichuan.constant.AdErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.data.SlotAd;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.net.ResponseCallback;
import com.elravo.adn.huichuan.utils.ThreadUtils2;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAd;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoAdListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native entry point for loading reward video ads.
 */
public final class RewardVideoAdNative {
    private static final String TAG = "HCRewardVideoAdNative";

    /**
     * Copied once when the class is initialized, so changing AdConfig.debug later does not switch
     * logging on or off here.
     */
    private static final boolean DEBUG = AdConfig.debug;

    /**
     * Holds the options of the latest loadAd call that got past the null check. Every
     * RewardVideoAd built in handleResponse receives this field, not necessarily the options its
     * response was requested with.
     */
    private RequestOptions adSlot;
    /**
     * Written at the very start of each loadAd call, even for invalid input, and read again inside
     * each posted runnable; if it is null, callbacks are dropped.
     */
    private RewardVideoAdListener listener;

    /**
     * Lets RewardVideoAdNativeDelivery reach the private listener; returns null if loadAd has not
     * been called or was given a null listener.
     */
    public static RewardVideoAdListener getListener(RewardVideoAdNative rewardVideoAdNative) {
        return rewardVideoAdNative.listener;
    }

    /**
     * Static route into the private reportError(int, String), so the error is posted the same way
     * as internal failures.
     */
    public static void reportError(RewardVideoAdNative rewardVideoAdNative, int code, String msg) {
        rewardVideoAdNative.reportError(code, msg);
    }

    /**
     * Requests ads for the given slot.
     */
    public final void loadAd(final RequestOptions adSlot, RewardVideoAdListener listener) {
        // Stored before any check so that the null-options and empty-slotId errors below still
        // reach this listener.
        this.listener = listener;
        if (adSlot == null) {
            if (DEBUG) {
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_HCADSLOT_IS_NULL);
            return;
        }
        this.adSlot = adSlot;
        // Read once and captured by the response callback, so the response is matched against the
        // id of this request.
        final String slotId = adSlot.slotId;
        // Null and empty ids are treated alike, and both report AD_SLOTID_IS_EMPTY.
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_SLOTID_IS_EMPTY);
            return;
        }
        if (DEBUG) {
            "\u3010HC\u3011\u3010RewardVideo\u3011starting loadAd, slotId=".concat(String.valueOf(slotId));
            AdLog.info(TAG);
        }

        // On success the response goes to the instance handleResponse together with the captured
        // slotId; on failure the kind of throwable decides the error code.
        AdRequester.loadAd(adSlot, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                RewardVideoAdNative.this.handleResponse(slotId, adResponse);
            }

            @Override
            public void onError(Throwable e, String message) {
                // A timeout reports both the code and the message of AD_HTTP_PROTOCOL_TIMEOUT. Any
                // other throwable keeps AD_HTTP_PROTOCOL_ERROR's code but passes the requester's
                // message instead of the enum's.
                if (e instanceof SocketTimeoutException) {
                    reportError(AdErrorCode.AD_HTTP_PROTOCOL_TIMEOUT);
                } else {
                    reportError(AdErrorCode.AD_HTTP_PROTOCOL_ERROR.code, message);
                }
            }
        });
    }

    private void reportError(AdErrorCode error) {
        reportError(error.code, error.message);
    }

    /**
     * The listener is not called directly: the runnable is posted through ThreadUtils2, and the
     * null check happens when it runs, so errors are dropped if no listener is set by then.
     */
    private void reportError(final int code, final String msg) {
        ThreadUtils2.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(code, msg);
                }
            }
        });
    }

    /**
     * Checks run in a fixed order, and each failure reports its own code and returns, so one
     * response yields exactly one callback. Example: slotAds of [null, {slotId a}, {slotId b},
     * {slotId b}] with slotId b skips the null, rejects a and picks the first b; the later
     * duplicate is ignored.
     */
    private void handleResponse(String slotId, AdResponse adResponse) {
        if (adResponse == null) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011response data is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_RESPONSE_DATA_NULL);
            return;
        }

        List<SlotAd> slotAdList = adResponse.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011response data slotAdList is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL);
            return;
        }

        SlotAd destSlotAd = null;
        for (SlotAd slotAd : slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }
        if (destSlotAd == null) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011destSlotAd is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL);
            return;
        }

        List<AdData> adDataList = destSlotAd.adList;
        if (adDataList == null || adDataList.isEmpty()) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011destSlotAd adList is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL);
            return;
        }

        // Null AdData entries are dropped, so this list can be shorter than adDataList. If every
        // entry is null, it stays empty and is reported with the same code as an empty adList.
        List list = new ArrayList<>();
        for (AdData adData : adDataList) {
            if (adData != null) {
                RewardVideoAd rewardVideoAd = new RewardVideoAd(this.adSlot, adData);
                list.add(rewardVideoAd);
            }
        }
        if (list.isEmpty()) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011hcRewardVideoAdList is null, slotId="
                        .concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL);
            return;
        }
        if (DEBUG) {
            "\u3010HC\u3011\u3010RewardVideo\u3011hcRewardVideoAdList is success, slotId="
                    .concat(String.valueOf(slotId));
            AdLog.info(TAG);
        }
        ThreadUtils2.post(new RewardVideoAdNativeDelivery(RewardVideoAdNative.this, list));
    }

    /**
     * Static form of the same checks, with the instance passed in. The error codes, their order
     * and the ads built from that instance's adSlot field match the private method.
     */
    public static void handleResponse(RewardVideoAdNative rewardVideoAdNative, String slotId, AdResponse adResponse) {
        if (adResponse == null) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011response data is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            rewardVideoAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_NULL);
            return;
        }

        List<SlotAd> slotAdList = adResponse.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011response data slotAdList is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            rewardVideoAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL);
            return;
        }

        SlotAd destSlotAd = null;
        for (SlotAd slotAd : slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }
        if (destSlotAd == null) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011destSlotAd is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            rewardVideoAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL);
            return;
        }

        List<AdData> adDataList = destSlotAd.adList;
        if (adDataList == null || adDataList.isEmpty()) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011destSlotAd adList is null, slotId=".concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            rewardVideoAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL);
            return;
        }

        List list = new ArrayList<>();
        for (AdData adData : adDataList) {
            if (adData != null) {
                RewardVideoAd rewardVideoAd = new RewardVideoAd(rewardVideoAdNative.adSlot, adData);
                list.add(rewardVideoAd);
            }
        }
        if (list.isEmpty()) {
            if (DEBUG) {
                "\u3010HC\u3011\u3010RewardVideo\u3011hcRewardVideoAdList is null, slotId="
                        .concat(String.valueOf(slotId));
                AdLog.error(TAG);
            }
            rewardVideoAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL);
            return;
        }
        if (DEBUG) {
            "\u3010HC\u3011\u3010RewardVideo\u3011hcRewardVideoAdList is success, slotId="
                    .concat(String.valueOf(slotId));
            AdLog.info(TAG);
        }
        ThreadUtils2.post(new RewardVideoAdNativeDelivery(rewardVideoAdNative, list));
    }
}
