/*
 * Static helpers the adn 1 handlers share. setUp gives the client its context, options builds a
 * request from the placement id, and price wraps the ad's price. fail routes a load failure either
 * to the ad error path or, for a price load, to the price error path. error maps client codes to
 * NO_FILL or INTERNAL_ERROR, and downloadEvents forwards download callbacks as numbered ad events.
 */
package com.elravo.sdk.business.adn;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.api.RequestOptions;
import com.elravo.adn.huichuan.constant.AdErrorCode;
import com.elravo.adn.huichuan.constant.GlobalConfig2;
import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoDownloadListener;
import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.LogUtil;

/**
 * What the handlers of ad network 1 (the client com.elravo.adn.huichuan) share: the client's setup,
 * the request of the configured placement, its errors and its download events.
 */
final class HcAdns {

    private HcAdns() {
    }

    /**
     * The client reads its context from AdConfig (requests, views) and GlobalConfig2 (downloads).
     */
    static void setUp(@NonNull Context context) {
        AdConfig.setAppContext(context);
        GlobalConfig2.setContext(context);
    }

    @NonNull
    static RequestOptions options(@NonNull BaseAdnHandler handler) {
        RequestOptions.Builder builder = new RequestOptions.Builder();
        // Only the placement id is set; every other request option keeps the builder's default.
        builder.slotId = handler.adnInfo.getPlacementId();
        return builder.build();
    }

    /**
     * Bid type 1: the price comes with the ad, so asking for the price loads the ad.
     */
    static boolean priceFromAd(@NonNull BaseAdnHandler handler) {
        return handler.adnInfo.getBidType() == AdConstants.BidTypeDef.AD_PRICE;
    }

    @NonNull
    static PriceInfo price(@NonNull BaseAdnHandler handler, @NonNull AdData data) {
        // The price comes from the loaded AdData; the second field is empty and the third is the
        // adn's name.
        return new PriceInfo(data.price, "", handler.adnInfo.getAdnNameById());
    }

    /**
     * A failed load: logged, and reported to the load callback, or, when the load was for the
     * price, as no price.
     */
    static void fail(@NonNull BaseAdnHandler handler, @NonNull AdError error, boolean forPrice) {
        LogUtil.log("adn " + handler.adnInfo.getAdnNameById() + " failed: " + error.getErrorMessage()
                + ", slot = " + handler.getSlotKey());
        // For a price load the ad error is raised with its two flags first, then the price error,
        // so the bidding side also learns there is no price.
        if (forPrice) {
            handler.onAdError(error, true, false);
            handler.onPriceError();
        } else {
            handler.onAdError(error);
        }
    }

    /**
     * A slot without ads is a no fill; any other failure an internal error. Both carry the client's
     * code and message.
     */
    @NonNull
    static AdError error(int code, String message) {
        // Any of the three empty-result codes counts as a no fill; every other client code is an
        // internal error.
        boolean noFill = code == AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL.code
                || code == AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL.code
                || code == AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL.code;
        // For example client code 5 with message "net" becomes code 1004, message "internal error
        // (5 net)"; a no fill keeps sub-code 10008.
        return (noFill ? AdError.NO_FILL : AdError.INTERNAL_ERROR).appendMessage(" (" + code + " " + message + ")");
    }

    /**
     * Passes a click's app download on as the ad events 5 (started), 6 (failed) and 7 (finished).
     */
    @NonNull
    static RewardVideoDownloadListener downloadEvents(@NonNull final BaseAdnHandler handler,
                                                      @NonNull final AdnAdapterBase adapter) {
        return new RewardVideoDownloadListener() {
            @Override
            public void onIdle() {
                // The idle callback is treated as the download start.
                handler.sendAdEventCallBack(adapter, 5, null);
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                handler.sendAdEventCallBack(adapter, 6, fileName);
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                handler.sendAdEventCallBack(adapter, 7, fileName);
            }
        };
    }
}
