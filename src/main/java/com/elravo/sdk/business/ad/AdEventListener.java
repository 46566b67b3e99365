/*
 * Callbacks an adapter sends to the ad object that wraps it: show, click, close, and typed events
 * with an optional extra.
 */
package com.elravo.sdk.business.ad;

import androidx.annotation.Nullable;

/**
 * What an adapter tells the ad object wrapping it.
 */
public interface AdEventListener {

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    /**
     * Type 1 video start, 3 rewarded, 4 play end, 5 to 7 download start, fail and success, 8 pause,
     * 9 resume.
     */
    void onAdEvent(int type, @Nullable Object ext);
}
