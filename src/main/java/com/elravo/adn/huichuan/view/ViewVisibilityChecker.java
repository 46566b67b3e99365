/*
 * Decides whether an ad view counts as seen. Cheap checks on the view's shown state and window
 * come first, then the area getGlobalVisibleRect reports on screen is compared with the view's
 * full area.
 */
package com.elravo.adn.huichuan.view;

import android.graphics.Rect;
import android.view.View;

public final class ViewVisibilityChecker {

    /**
     * adType 1, a feed ad: half of the view must be on screen.
     */
    private static final int FEED_VISIBLE_PERCENT = 50;

    private ViewVisibilityChecker() {
    }

    /**
     * True when the view is shown in a visible window and enough of it is on screen: half of a feed
     * ad, any part of other ads.
     */
    public static boolean isVisible(View view, int adType) {
        if (view == null || !view.isShown() || view.getWindowVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        // Long products keep large views from overflowing int, and the later times 100 stays in
        // long as well.
        long total = (long) view.getWidth() * view.getHeight();
        long visible = (long) rect.width() * rect.height();
        // A zero-size view or an empty visible rectangle counts as not visible.
        if (total <= 0 || visible <= 0) {
            return false;
        }
        // For example, a 1000x400 feed view with 1000x200 on screen gives 200000*100 = 20000000 >=
        // 400000*50 = 20000000, so exactly half passes.
        return adType != 1 || visible * 100 >= total * FEED_VISIBLE_PERCENT;
    }
}
