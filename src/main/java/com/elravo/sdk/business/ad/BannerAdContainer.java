/*
 * Frame that hosts a banner ad view and reports when it appears: each window-visibility change
 * schedules a task through TaskScheduler, and that task calls the registered BannerShowListener
 * when the window is visible and the frame has a non-zero width and height.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elravo.sdk.util.TaskScheduler;

public final class BannerAdContainer extends FrameLayout {
    private BannerShowListener viewShowListener;

    public interface BannerShowListener {
        void onBannerShow();
    }

    public BannerAdContainer(Context context) {
        super(context);
    }

    private BannerAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BannerAdContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void onWindowVisibilityChanged(final int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The size is read when the scheduled task runs, not when the callback fires; a zero width
        // or height means no show is reported for that change.
        TaskScheduler.execute(2, new Runnable() {
            @Override
            public final void run() {
                if (visibility == View.VISIBLE && getHeight() > 0 && getWidth() > 0) {
                    if (viewShowListener != null) {
                        viewShowListener.onBannerShow();
                    }
                }
            }
        });
    }

    public final void setViewShowListener(BannerShowListener viewShowListener) {
        this.viewShowListener = viewShowListener;
    }
}
