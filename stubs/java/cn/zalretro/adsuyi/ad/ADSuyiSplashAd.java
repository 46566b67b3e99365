// Stand-in for the ADSuyi SDK's splash ad: loads the platform's splash adapter by class name into
// its own frame in the container (the adapter shows the ad and reports receive, expose and click),
// counts the skip time down each second on the main looper, then reports close (after skip too)
// and destroys the adapter. No ad config is fetched.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSingleClickListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiSplashAdContainer;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class ADSuyiSplashAd {
    private static final long DEFAULT_SKIP_MILLIS = 5000;
    private static final long TICK_MILLIS = 1000;
    private static final Class<?>[] ADAPTER_TYPES = {ADSuyiSplashAdContainer.class, boolean.class, String.class,
            boolean.class, boolean.class, String.class, ADSuyiSplashAdListener.class};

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
    private ADSuyiAdInfo adInfo;
    private ADSuyiSplashAdContainer host;
    private Object adapter;

    private final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            tick();
        }
    };

    /** What the platform adapter reports to: passed on to the app's listener while the ad runs. */
    private final ADSuyiSplashAdListener platformListener = new ADSuyiSplashAdListener() {
        @Override
        public void onAdReceive(ADSuyiAdInfo info) {
            if (done) {
                return;
            }
            adInfo = info;
            if (skipView != null) {
                skipView.setOnClickListener(new ADSuyiSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        skip();
                    }
                });
            }
            if (listener != null) {
                listener.onAdReceive(info);
            }
            remaining = skipMillis;
            tick();
        }

        @Override
        public void onAdExpose(ADSuyiAdInfo info) {
            if (!done && listener != null) {
                listener.onAdExpose(info);
            }
        }

        @Override
        public void onAdClick(ADSuyiAdInfo info) {
            if (!done && listener != null) {
                listener.onAdClick(info);
            }
        }

        @Override
        public void onAdClose(ADSuyiAdInfo info) {
            finish();
        }

        @Override
        public void onAdFailed(ADSuyiError error) {
            fail(error);
        }

        @Override
        public void onADTick(long seconds) {
            // The countdown is this class's own.
        }

        @Override
        public void onAdSkip(ADSuyiAdInfo info) {
            skip();
        }
    };

    public ADSuyiSplashAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    /** Immersive: the ad also covers the status bar area. */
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
        final ADSuyiError error = PlatformAdapters.requestError(activity, container, posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    fail(error);
                } else {
                    load(posId);
                }
            }
        });
    }

    private void load(String posId) {
        if (done || hostGone()) {
            return;
        }
        host = new ADSuyiSplashAdContainer(activity);
        host.setFitsSystemWindows(!immersive);
        // Below any skip view the app placed in the same container.
        container.addView(host, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        adapter = PlatformAdapters.create(".loader.SplashAdapter", ADAPTER_TYPES,
                host, true, posId, false, false, null, platformListener);
        if (adapter == null) {
            fail(ADSuyiError.createErrorDesc(PlatformAdapters.SDK, posId, PlatformAdapters.ERROR_NO_ADAPTER,
                    "no " + PlatformAdapters.PLATFORM + " platform adapter"));
            return;
        }
        PlatformAdapters.call(adapter, "loadAd");
    }

    private void stop() {
        done = true;
        handler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            PlatformAdapters.call(adapter, "destroy");
            adapter = null;
        }
        ADSuyiViewUtil.removeSelfFromParent(host);
        host = null;
    }

    private boolean hostGone() {
        return activity.isFinishing() || activity.isDestroyed();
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
        if (adInfo != null) {
            adInfo.release();
        }
    }

    private void fail(ADSuyiError error) {
        if (done) {
            return;
        }
        stop();
        if (listener != null) {
            listener.onAdFailed(error);
        }
    }
}
