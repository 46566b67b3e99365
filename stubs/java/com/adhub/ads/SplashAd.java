// Stand-in for the AdHub SDK's splash ad: shows a plain "AD" placeholder in the container, ticks each
// second on the main looper and reports closed after its display time. No download, no network.
package com.adhub.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAd {
    private static final long DISPLAY_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;
    private static final int ERROR_INVALID_REQUEST = 1;
    private static final int ERROR_TIMEOUT = 2;

    private final Context context;
    private final ViewGroup container;
    private final View skipView;
    private final AdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView adView;
    private long remaining = DISPLAY_MILLIS;
    private boolean loaded;
    private boolean done;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!loaded) {
                fail(ERROR_TIMEOUT);
            }
        }
    };

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /** Starts loading at once; timeout is the wait limit for the ad to arrive. */
    public SplashAd(Context context, ViewGroup container, View skipView, String adId, AdListener listener,
                    long timeout) {
        this.context = context;
        this.container = container;
        this.skipView = skipView;
        this.listener = listener;
        if (context == null || container == null || adId == null || adId.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fail(ERROR_INVALID_REQUEST);
                }
            });
            return;
        }
        if (timeout > 0) {
            handler.postDelayed(timeoutTask, timeout);
        }
        // The placeholder needs nothing fetched, so it arrives on the next turn of the looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void cancel(Context context) {
        done = true;
        handler.removeCallbacksAndMessages(null);
        removeAdView();
    }

    private boolean hostGone() {
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }

    private void fail(int code) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onAdFailedToLoad(code);
        }
    }

    private void show() {
        if (done || hostGone()) {
            return;
        }
        loaded = true;
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdLoaded();
        }
        if (done) {
            return;
        }
        adView = new TextView(context);
        adView.setText("AD");
        adView.setTextColor(Color.WHITE);
        adView.setGravity(Gravity.CENTER);
        adView.setBackgroundColor(Color.rgb(0x60, 0x7d, 0x8b));
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!done && listener != null) {
                    listener.onAdClicked();
                }
            }
        });
        container.addView(adView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                }
            });
        }
        if (listener != null) {
            listener.onAdShown();
        }
        tick();
    }

    private void tick() {
        if (done) {
            return;
        }
        if (hostGone()) {
            cancel(context);
            return;
        }
        if (remaining <= 0) {
            close();
            return;
        }
        if (listener != null) {
            listener.onAdTick(remaining);
        }
        remaining -= TICK_MILLIS;
        handler.postDelayed(tickTask, TICK_MILLIS);
    }

    private void close() {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void removeAdView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = null;
    }
}
