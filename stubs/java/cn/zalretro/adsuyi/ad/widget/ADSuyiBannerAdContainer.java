// Stand-in for the ADSuyi SDK's banner base view: shows the ad view with its close button, starts
// its exposure check, and asks for a new ad every refresh interval while attached.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.expose.ADSuyiExposeChecker;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public abstract class ADSuyiBannerAdContainer extends RelativeLayout {
    private final long refreshIntervalMillis;
    private final ADSuyiAdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiExposeChecker exposeChecker;
    private boolean shown;
    private boolean released;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!released) {
                onRefresh();
            }
        }
    };

    public ADSuyiBannerAdContainer(Context context, long refreshIntervalSeconds, ADSuyiAdSize adSize) {
        super(context);
        this.refreshIntervalMillis = Math.max(0, refreshIntervalSeconds) * 1000;
        this.adSize = adSize;
    }

    /** Loads the next ad; subclasses call refreshView when it arrives. */
    public abstract void onRefresh();

    public void refreshView(View adView, View closeView, ADSuyiExposeChecker checker) {
        if (released || adView == null) {
            return;
        }
        if (adView.getParent() != this) {
            ADSuyiViewUtil.removeSelfFromParent(adView);
            addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (closeView != null && closeView.getParent() != this) {
            ADSuyiViewUtil.addDefaultCloseIcon(closeView, this);
        } else if (closeView != null) {
            closeView.bringToFront();
        }
        releaseExposeChecker();
        exposeChecker = checker;
        if (checker != null) {
            checker.startExposeCheck(adView);
        }
        shown = true;
        scheduleRefresh();
    }

    public void release() {
        released = true;
        handler.removeCallbacks(refreshTask);
        releaseExposeChecker();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a requested size, the height follows the width at the ad's aspect ratio.
        if (adSize != null && adSize.getWidth() > 0 && adSize.getHeight() > 0
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) ((long) width * adSize.getHeight() / adSize.getWidth());
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shown) {
            scheduleRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(refreshTask);
        super.onDetachedFromWindow();
    }

    private void scheduleRefresh() {
        handler.removeCallbacks(refreshTask);
        if (!released && refreshIntervalMillis > 0 && isAttachedToWindow()) {
            handler.postDelayed(refreshTask, refreshIntervalMillis);
        }
    }

    private void releaseExposeChecker() {
        if (exposeChecker != null) {
            exposeChecker.releaseExposeCheck();
            exposeChecker = null;
        }
    }
}
