/*
 * Loads feed ads for one slot and reports the outcome through a FeedAdListener. load records the
 * listener, rejects missing options or an empty slot id, and hands the request to AdRequester with
 * a callback. On success, the callback picks the response's first slot whose id matches the
 * requested one and wraps each non-null ad in a FeedAdItem. It then posts a ListDispatcher through
 * ThreadUtils2, and every failure posts an error runnable the same way. Both delivery paths read
 * the listener field only when they run, so the listener set by the latest load call is the one
 * that hears results.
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
import com.elravo.adn.huichuan.view.feed.FeedAdItem;
import com.elravo.adn.huichuan.view.feed.FeedAdListener;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FeedAdLoader {
    /**
     * Replaced on each load call; if a second load starts before the first finishes, any of the
     * first call's results that run after the swap go to the second listener.
     */
    public FeedAdListener listener;

    private static FeedAdListener getListener(FeedAdLoader feedAdLoader) {
        return feedAdLoader.listener;
    }

    public final void load(final RequestOptions options, final FeedAdListener listener) {
        // Stored before validation so the early errors below still reach this listener.
        this.listener = listener;
        if (options == null) {
            AdErrorCode errorCode = AdErrorCode.AD_HCADSLOT_IS_NULL;
            notifyError(errorCode.code, errorCode.message);
            return;
        }
        // Rejects null and zero-length ids; an id made only of spaces still passes.
        if (TextUtils.isEmpty(options.slotId)) {
            AdErrorCode errorCode = AdErrorCode.AD_SLOTID_IS_EMPTY;
            notifyError(errorCode.code, errorCode.message);
            return;
        }
        // Each callback path ends in a posted runnable rather than a direct listener call.
        AdRequester.loadAd(options, new ResponseCallback<AdResponse>() {
            // Applies the same checks, in the same order, as onSuccess below.
            private void handleResponse(final AdResponse response) {
                if (response == null) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }
                final List<SlotAd> slotAdList = response.slotAds;
                if (slotAdList == null || slotAdList.isEmpty()) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }

                SlotAd targetSlotAd = null;
                for (final SlotAd slotAd : slotAdList) {
                    if (slotAd != null && TextUtils.equals(slotAd.slotId, options.slotId)) {
                        targetSlotAd = slotAd;
                        break;
                    }
                }

                if (targetSlotAd == null) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }
                final List<AdData> adList = targetSlotAd.adList;
                if (adList == null || adList.isEmpty()) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }
                final List list = new ArrayList();
                final Iterator<AdData> iterator = adList.iterator();
                while (iterator.hasNext()) {
                    final AdData adData = iterator.next();
                    if (adData != null) {
                        list.add(new FeedAdItem(adData));
                    }
                }
                ThreadUtils2.post(new ListDispatcher(FeedAdLoader.this, list));
            }

            @Override
            public final void onError(final Throwable error, final String msg) {
                // Only a SocketTimeoutException gets the timeout code; any other throwable,
                // including null, falls to the generic protocol error, and msg is not passed on.
                if (error instanceof SocketTimeoutException) {
                    AdErrorCode timeout = AdErrorCode.AD_HTTP_PROTOCOL_TIMEOUT;
                    notifyError(timeout.code, timeout.message);
                    return;
                }
                AdErrorCode failed = AdErrorCode.AD_HTTP_PROTOCOL_ERROR;
                notifyError(failed.code, failed.message);
            }

            @Override
            public final void onSuccess(AdResponse response) {
                // Checks run from the outside in, and the first failure ends processing with its
                // own error code: null response, then no slots, then no matching slot, then no
                // ads.
                if (response == null) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }
                final List<SlotAd> slotAdList = response.slotAds;
                if (slotAdList == null || slotAdList.isEmpty()) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }

                SlotAd targetSlotAd = null;
                for (final SlotAd slotAd : slotAdList) {
                    // Example: slots [null, "a", "b"] with requested id "b" skip the null entry
                    // and "a" and stop at "b". TextUtils.equals would also match two nulls, but
                    // the requested id was checked non-empty, so a slot with a null id never
                    // matches. Among duplicate ids, the first wins.
                    if (slotAd != null && TextUtils.equals(slotAd.slotId, options.slotId)) {
                        targetSlotAd = slotAd;
                        break;
                    }
                }

                if (targetSlotAd == null) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }
                final List<AdData> adList = targetSlotAd.adList;
                if (adList == null || adList.isEmpty()) {
                    AdErrorCode noAd = AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL;
                    notifyError(noAd.code, noAd.message);
                    return;
                }
                // A raw List, because it holds FeedAdItem objects handed straight to onAdLoaded.
                // Null entries are dropped, so an adList of [ad1, null, ad2] yields two items, and
                // a list of only nulls yields an empty list that is still delivered as a success,
                // not an error.
                final List list = new ArrayList();
                final Iterator<AdData> iterator = adList.iterator();
                while (iterator.hasNext()) {
                    final AdData adData = iterator.next();
                    if (adData != null) {
                        list.add(new FeedAdItem(adData));
                    }
                }
                // Posted instead of calling the listener here, matching how notifyError delivers
                // failures.
                ThreadUtils2.post(new ListDispatcher(FeedAdLoader.this, list));
            }
        });
    }

    /**
     * Same checks as the callback's onSuccess, but it takes the requested options as a parameter
     * instead of capturing them.
     */
    private void handleResponse(final AdResponse response, final RequestOptions options) {
        if (response == null) {
            AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_NULL;
            notifyError(errorCode.code, errorCode.message);
            return;
        }
        List<SlotAd> slotAdList = response.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL;
            notifyError(errorCode.code, errorCode.message);
            return;
        }
        SlotAd targetSlotAd = null;
        for (final SlotAd slotAd : slotAdList) {
            if (slotAd != null && TextUtils.equals(slotAd.slotId, options.slotId)) {
                targetSlotAd = slotAd;
                break;
            }
        }
        if (targetSlotAd == null) {
            AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL;
            notifyError(errorCode.code, errorCode.message);
            return;
        }
        List<AdData> adList = targetSlotAd.adList;
        if (adList == null || adList.isEmpty()) {
            AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL;
            notifyError(errorCode.code, errorCode.message);
            return;
        }
        List feedAdItems = new ArrayList();
        for (final AdData adData : adList) {
            if (adData != null) {
                feedAdItems.add(new FeedAdItem(adData));
            }
        }
        ThreadUtils2.post(new ListDispatcher(this, feedAdItems));
    }

    /**
     * Static route to notifyError, used by the static handleResponse below.
     */
    private static void reportError(FeedAdLoader feedAdLoader, int code, String message) {
        feedAdLoader.notifyError(code, message);
    }

    /**
     * Tests for a matching slot the other way round from the instance version, but the error codes
     * and their order come out the same.
     */
    private static void handleResponse(FeedAdLoader feedAdLoader, final AdResponse response, final RequestOptions options) {
        if (response == null) {
            AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_NULL;
            reportError(feedAdLoader, errorCode.code, errorCode.message);
            return;
        }
        List<SlotAd> slotAdList = response.slotAds;
        if (slotAdList == null || slotAdList.isEmpty()) {
            AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_SLOTADLIST_NULL;
            reportError(feedAdLoader, errorCode.code, errorCode.message);
            return;
        }
        SlotAd targetSlotAd = null;
        for (final SlotAd slotAd : slotAdList) {
            if (slotAd != null && TextUtils.equals(slotAd.slotId, options.slotId)) {
                targetSlotAd = slotAd;
                break;
            }
        }
        if (targetSlotAd != null) {
            List<AdData> adList = targetSlotAd.adList;
            if (adList == null || adList.isEmpty()) {
                AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_ADLIST_NULL;
                reportError(feedAdLoader, errorCode.code, errorCode.message);
                return;
            }
            List feedAdItems = new ArrayList();
            for (final AdData adData : adList) {
                if (adData != null) {
                    feedAdItems.add(new FeedAdItem(adData));
                }
            }
            ThreadUtils2.post(new ListDispatcher(feedAdLoader, feedAdItems));
            return;
        }
        AdErrorCode errorCode = AdErrorCode.AD_RESPONSE_DATA_SLOTAD_NULL;
        reportError(feedAdLoader, errorCode.code, errorCode.message);
    }

    /**
     * Public, so outside code can also push an error to the current listener. The code and message
     * are captured now, while the listener is picked when the runnable runs, and nothing happens
     * if it is null by then.
     */
    public final void notifyError(final int code, final String message) {
        ThreadUtils2.post(new Runnable() {
            @Override
            public final void run() {
                FeedAdListener currentListener = listener;
                if (currentListener != null) {
                    currentListener.onError(code, message);
                }
            }
        });
    }
}
