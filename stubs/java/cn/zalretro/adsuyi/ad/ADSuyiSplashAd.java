// Stand-in for the ADSuyi SDK's splash ad: puts a plain "AD" placeholder in the container, reports
// receive, expose and click, counts the skip time down each second on the main looper, then
// reports close (after skip too). No download, no network.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebView;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

public class ADSuyiSplashAd {
    private static final String PLATFORM = "adsuyi";
    private static final long DEFAULT_SKIP_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;
    private static final int ERROR_NOT_INIT = -1001;
    private static final int ERROR_NO_PRIVACY_AGREEMENT = -1002;
    private static final int ERROR_BAD_REQUEST = -1003;

    private final Activity activity;
    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiSplashAdListener listener;
    private View skipView;
    private long skipMillis = DEFAULT_SKIP_MILLIS;
    private long remaining;
    private boolean immersive;
    private boolean loading;
    private boolean done;
    private SplashAdInfo adInfo;
    private ADSuyiExposeChecker exposeChecker;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    public ADSuyiSplashAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /** Immersive: the placeholder also covers the status bar area. */
    public void setImmersive(boolean immersive) {
        this.immersive = immersive;
    }

    /** skipView gets the skip click; countdownMillis is how long the ad stays on. */
    public void setSkipView(View skipView, long countdownMillis) {
        this.skipView = skipView;
        this.skipMillis = countdownMillis > 0 ? countdownMillis : DEFAULT_SKIP_MILLIS;
    }

    public void setListener(ADSuyiSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String posId) {
        if (loading || done) {
            return;
        }
        loading = true;
        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
        final ADSuyiError error;
        if (config == null) {
            error = ADSuyiError.createErrorDesc(PLATFORM, posId, ERROR_NOT_INIT, "SDK not initialised");
        } else if (!config.isAgreePrivacyStrategy()) {
            error = ADSuyiError.createErrorDesc(PLATFORM, posId, ERROR_NO_PRIVACY_AGREEMENT,
                    "privacy strategy not agreed");
        } else if (activity == null || container == null || posId == null || posId.isEmpty()) {
            error = ADSuyiError.createErrorDesc(PLATFORM, posId, ERROR_BAD_REQUEST,
                    "activity, container and position id are required");
        } else {
            error = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    done = true;
                    if (listener != null) {
                        listener.onAdFailed(error);
                    }
                } else {
                    show();
                }
            }
        });
    }

    private void stop() {
        done = true;
        handler.removeCallbacksAndMessages(null);
        if (exposeChecker != null) {
            exposeChecker.releaseExposeCheck();
            exposeChecker = null;
        }
    }

    private boolean hostGone() {
        return activity.isFinishing() || activity.isDestroyed();
    }

    private void show() {
        if (done || hostGone()) {
            return;
        }
        adInfo = new SplashAdInfo();
        ADSuyiSplashAdContainer host = new ADSuyiSplashAdContainer(activity);
        host.setFitsSystemWindows(!immersive);
        ADSuyiWebView placeholder = new ADSuyiWebView(activity);
        placeholder.setOnClickListener(new ADSuyiSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!done && listener != null) {
                    listener.onAdClick(adInfo);
                }
            }
        });
        host.addView(placeholder, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Below any skip view the app placed in the same container.
        container.addView(host, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setOnClickListener(new ADSuyiSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    skip();
                }
            });
        }
        exposeChecker = new ADSuyiExposeChecker(new ADSuyiExposeListener() {
            @Override
            public void onExpose() {
                if (!done && listener != null) {
                    listener.onAdExpose(adInfo);
                }
            }
        });
        exposeChecker.startExposeCheck(placeholder);
        if (listener != null) {
            listener.onAdReceive(adInfo);
        }
        remaining = skipMillis;
        tick();
    }

    private void tick() {
        if (done) {
            return;
        }
        if (hostGone()) {
            stop();
            return;
        }
        if (remaining <= 0) {
            finish();
            return;
        }
        if (listener != null) {
            // Whole seconds left, rounded up.
            listener.onADTick((remaining + TICK_MILLIS - 1) / TICK_MILLIS);
        }
        long step = Math.min(TICK_MILLIS, remaining);
        remaining -= step;
        handler.postDelayed(tickTask, step);
    }

    private void skip() {
        if (done) {
            return;
        }
        if (listener != null) {
            listener.onAdSkip(adInfo);
        }
        finish();
    }

    private void finish() {
        if (done) {
            return;
        }
        stop();
        if (listener != null) {
            listener.onAdClose(adInfo);
        }
        adInfo.release();
    }

    /** The ad object handed to the listener. */
    private static final class SplashAdInfo implements ADSuyiAdInfo {
        private boolean released;

        @Override
        public boolean isReleased() {
            return released;
        }

        @Override
        public void release() {
            released = true;
        }
    }
}
