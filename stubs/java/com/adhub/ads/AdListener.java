// Stand-in for the AdHub SDK's splash ad callbacks.
package com.adhub.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdTick(long millisUntilFinished);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdClosed();
}
