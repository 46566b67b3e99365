/*
 * Loads splash ads for one slot along the same path as the reward video loader. loadAd checks the
 * options and AdRequester fetches ads for them. The first SlotAd with a matching slotId is chosen,
 * and each non-null AdData becomes a SplashAd2 built from the stored Context and the options'
 * minIntervalMs. Results and errors reach the listener only through ThreadUtils2.post, as a
 * SplashAdNativeDelivery or an onError runnable. The options are never stored; they travel as a
 * parameter into the static handleResponse that the response callback calls.
 */
package com.elravo.adn.huichuan.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elravo.adn.huichuan.constant.AdErrorCode;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.data.AdResponse;
import com.elravo.adn.huichuan.data.SlotAd;
import com.elravo.adn.huichuan.net.AdRequester;
import com.elravo.adn.huichuan.net.ResponseCallback;
import com.elravo.adn.huichuan.utils.ThreadUtils2;
import com.elravo.adn.huichuan.utils.log.AdLog;
import com.elravo.adn.huichuan.view.splash.SplashAd2;
import com.elravo.adn.huichuan.view.splash.SplashAdListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native entry point for loading splash ads.
 */
public final class SplashAdNative {
    private static final String TAG = "HCSplashAd";

    private static final boolean DEBUG = AdConfig.debug;

    /**
     * Handed to every SplashAd2 built from a response. The annotation is the only guard, since the
     * constructor does not check for null.
     */
    @NonNull
    private Context context;
    /**
     * Set first in each loadAd call and read when each posted runnable runs, so a later loadAd
     * call receives callbacks still pending from an earlier one.
     */
    private SplashAdListener splashListener;

    public SplashAdNative(@NonNull Context context) {
        this.context = context;
    }

    /**
     * Lets SplashAdNativeDelivery read the private listener, which may be null.
     */
    public static SplashAdListener getSplashListener(SplashAdNative splashAdNative) {
        return splashAdNative.splashListener;
    }

    public static void reportError(SplashAdNative splashAdNative, int code, String msg) {
        splashAdNative.reportError(code, msg);
    }

    /**
     * Requests ads for the given slot.
     */
    public final void loadAd(final RequestOptions adSlot, SplashAdListener listener) {
        // Stored before validation so that the null-options and empty-slotId errors still reach
        // this listener.
        splashListener = listener;
        if (adSlot == null) {
            if (DEBUG) {
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_HCADSLOT_IS_NULL);
            return;
        }

        // Used here only for the empty check and the log. handleResponse reads adSlot.slotId again
        // when matching the response.
        final String slotId = adSlot.slotId;
        if (TextUtils.isEmpty(slotId)) {
            if (DEBUG) {
                AdLog.error(TAG);
            }
            reportError(AdErrorCode.AD_SLOTID_IS_EMPTY);
            return;
        }
        if (DEBUG) {
            "\u3010HC\u3011\u3010SplashAd\u3011starting loadAd, slotId=".concat(String.valueOf(slotId));
            AdLog.info(TAG);
        }

        // On success, this instance and the same options go to the static handleResponse. Failures
        // use the same timeout and protocol-error mapping as the reward video loader.
        AdRequester.loadAd(adSlot, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse adResponse) {
                SplashAdNative.handleResponse(SplashAdNative.this, adResponse, adSlot);
            }

            @Override
            public void onError(Throwable e, String message) {
                if (e instanceof SocketTimeoutException) {
                    reportError(AdErrorCode.AD_HTTP_PROTOCOL_TIMEOUT);
                } else {
                    reportError(AdErrorCode.AD_HTTP_PROTOCOL_ERROR.code, message);
                }
            }
        });
    }

    /**
     * Runs the same checks with the same codes as the static form below, with no debug logging on
     * any failure.
     */
    private void handleResponse(AdResponse adResponse, RequestOptions adSlot) {
        if (adResponse == null) {
            reportError(AdErrorCode.AD_RESPONSE_DATA_NULL);
            return;
        }

        List<SlotAd> slotAdList = adResponse.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL);
            return;
        }

        SlotAd destSlotAd = null;
        for (SlotAd slotAd : slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, adSlot.slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }
        if (destSlotAd == null) {
            reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL);
            return;
        }

        List<AdData> adDataList = destSlotAd.adList;
        if (adDataList == null || adDataList.isEmpty()) {
            reportError(AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL);
            return;
        }

        // If every AdData is null, this list stays empty and is still delivered through
        // onAdLoaded, with no error reported.
        List list = new ArrayList<>();
        for (AdData adData : adDataList) {
            if (adData != null) {
                SplashAd2 splashAd = new SplashAd2(context, adSlot.minIntervalMs,
                        adData);
                list.add(splashAd);
            }
        }
        ThreadUtils2.post(new SplashAdNativeDelivery(this, list));
    }

    private void reportError(AdErrorCode error) {
        reportError(error.code, error.message);
    }

    /**
     * Posted rather than called directly. The null check runs when the runnable runs, so the error
     * is dropped if no listener is set by then.
     */
    private void reportError(final int code, final String msg) {
        ThreadUtils2.post(new Runnable() {
            @Override
            public void run() {
                if (splashListener != null) {
                    splashListener.onError(code, msg);
                }
            }
        });
    }

    /**
     * Example: slotAds [{slotId x}, null, {slotId y}] with adSlot.slotId y skips the null and
     * picks y. A missing slotAds list, no matching slot or an empty adList each reports one code
     * and stops.
     */
    public static void handleResponse(SplashAdNative splashAdNative, AdResponse adResponse, RequestOptions adSlot) {
        if (adResponse == null) {
            splashAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_NULL);
            return;
        }

        List<SlotAd> slotAdList = adResponse.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            splashAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL);
            return;
        }

        SlotAd destSlotAd = null;
        for (SlotAd slotAd : slotAdList) {
            if (slotAd == null) {
                continue;
            }
            if (TextUtils.equals(slotAd.slotId, adSlot.slotId)) {
                destSlotAd = slotAd;
                break;
            }
        }
        if (destSlotAd == null) {
            splashAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL);
            return;
        }

        List<AdData> adDataList = destSlotAd.adList;
        if (adDataList == null || adDataList.isEmpty()) {
            splashAdNative.reportError(AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL);
            return;
        }

        List list = new ArrayList<>();
        for (AdData adData : adDataList) {
            if (adData != null) {
                SplashAd2 splashAd = new SplashAd2(splashAdNative.context, adSlot.minIntervalMs,
                        adData);
                list.add(splashAd);
            }
        }
        ThreadUtils2.post(new SplashAdNativeDelivery(splashAdNative, list));
    }

}
