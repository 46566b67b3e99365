// Stand-in for the ADSuyi SDK's exposure check: calls onExpose once when at least half of the
// watched view is on screen, re-checking on layout and scroll of its window.
package cn.zalretro.adsuyi.ad.expose;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ADSuyiExposeChecker {
    private final ADSuyiExposeListener listener;
    private View target;
    private ViewTreeObserver observer;
    private boolean exposed;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    check();
                }
            };

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    check();
                }
            };

    private final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            watch();
            v.post(checkTask);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            unwatch();
        }
    };

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    public ADSuyiExposeChecker(ADSuyiExposeListener listener) {
        this.listener = listener;
    }

    public void startExposeCheck(View view) {
        releaseExposeCheck();
        if (view == null) {
            return;
        }
        target = view;
        exposed = false;
        view.addOnAttachStateChangeListener(attachListener);
        if (view.isAttachedToWindow()) {
            watch();
        }
        // View.post runs once the view is attached, so a detached view is checked on attach.
        view.post(checkTask);
    }

    public void releaseExposeCheck() {
        unwatch();
        if (target != null) {
            target.removeCallbacks(checkTask);
            target.removeOnAttachStateChangeListener(attachListener);
            target = null;
        }
    }

    private void watch() {
        unwatch();
        if (target == null || exposed) {
            return;
        }
        observer = target.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener);
        observer.addOnScrollChangedListener(scrollListener);
    }

    private void unwatch() {
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(layoutListener);
            observer.removeOnScrollChangedListener(scrollListener);
        }
        observer = null;
    }

    private void check() {
        View view = target;
        if (view == null || exposed || !view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            return;
        }
        long shown = (long) visible.width() * visible.height();
        long total = (long) view.getWidth() * view.getHeight();
        if (shown * 2 < total) {
            return;
        }
        exposed = true;
        releaseExposeCheck();
        if (listener != null) {
            listener.onExpose();
        }
    }
}
