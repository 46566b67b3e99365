/*
 * Polls a view on its handler's thread to decide when an ad has really been on screen. A
 * VisibilityCheckTask checks attachment, window and view visibility, measured size, alpha and
 * on-screen position. After two visible checks in a row it reports an impression through the
 * callback; otherwise it reposts itself every second. The caller starts polling by assigning
 * checkTask and posting it, and cancelCheck removes the pending task.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.config.local.LocalConfig;

public final class ViewImpressionTracker {
    private static final long CHECK_INTERVAL_MS = 1000;

    @NonNull
    public View view;
    @NonNull
    public Context context;
    @Nullable
    public ImpressionCallback callback;
    @Nullable
    public VisibilityCheckTask checkTask;
    @NonNull
    public Handler handler;

    /**
     * A callback to be notified when a view is on-screen.
     */
    public interface ImpressionCallback {
        void onImpression();
    }

    public ViewImpressionTracker(@NonNull final Context context,
                                 @NonNull final View view, @Nullable final ImpressionCallback callback) {
        this.callback = callback;
        // new Handler() binds to the constructing thread's Looper, so this must be built on a
        // thread that has one, such as the UI thread; the checks then run there.
        handler = new Handler();
        this.context = context;
        this.view = view;
    }

    private void restartCheck() {
        cancelCheck();
        checkTask = new VisibilityCheckTask();
        handler.post(checkTask);
    }

    /**
     * Removes only the task stored in checkTask and leaves the field set.
     */
    public final void cancelCheck() {
        if (checkTask != null) {
            handler.removeCallbacks(checkTask);
        }
    }

    public final class VisibilityCheckTask implements Runnable {
        /**
         * Result of the previous run; a single visible check never reports, so an impression needs
         * at least about one second of visibility.
         */
        private boolean wasVisible;

        @Override
        public void run() {
            final Context context = ViewImpressionTracker.this.context;
            final View adView = ViewImpressionTracker.this.view;
            boolean isVisible = false;

            if (adView == null) {
                if (LocalConfig.DEBUG) {
                }
            } else if (adView.getParent() == null) {
                if (LocalConfig.DEBUG) {
                }
            } else if (adView.getWindowVisibility() != View.VISIBLE) {
                if (LocalConfig.DEBUG) {
                }
            } else if (adView.getVisibility() != View.VISIBLE) {
                if (LocalConfig.DEBUG) {
                }
            } else if (adView.getMeasuredHeight() <= 0 || adView.getMeasuredWidth() <= 0) {
                if (LocalConfig.DEBUG) {
                    new StringBuilder("adView has invisible dimensions (w=").append(adView.getMeasuredWidth()).append(", h=")
                            .append(adView.getMeasuredHeight());
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                    && adView.getAlpha() < .9f) {
                if (LocalConfig.DEBUG) {
                }
            } else {

                final int height = adView.getHeight();
                final int width = adView.getWidth();

                int[] leftTopLocation = new int[2];
                adView.getLocationOnScreen(leftTopLocation);

                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

                // Allows one extra pixel past the right screen edge.
                boolean hasValidVisibleBounds = (leftTopLocation[0] >= 0)
                        && (leftTopLocation[0] + width <= displayMetrics.widthPixels + 1);
                // Example: with a 1080-pixel-wide screen, a 981-pixel-wide view at x=100 ends at
                // 1081 and still passes, while any negative x fails.
                if (!hasValidVisibleBounds) {
                    if (LocalConfig.DEBUG) {
                    }
                } else if ((leftTopLocation[1] < 0) && Math.abs(leftTopLocation[1]) > height) {
                    if (LocalConfig.DEBUG) {
                    }
                } else if ((leftTopLocation[1]) > displayMetrics.heightPixels) {
                    if (LocalConfig.DEBUG) {
                    }
                } else {
                    // Vertically, a view whose top is above the screen still counts while its
                    // bottom edge is not above it: top -50 with height 200 passes, top -250 fails,
                    // and a top below the screen height fails.
                    isVisible = true;
                }

            }

            // Report once the view has been visible on two consecutive checks
            if (isVisible && wasVisible) {
                if (callback != null) {
                    callback.onImpression();
                }
                // After reporting, the task is not reposted, so checks stop until a new task is
                // posted.
                return;
            }
            wasVisible = isVisible;
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    }
}
