// Stand-in for the ADSuyi SDK's view helpers: detach, place an ad view, and add the default close
// button and ad mark.
package cn.zalretro.adsuyi.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public final class ADSuyiViewUtil {
    private static final int CLOSE_SIZE_DP = 24;
    private static final int TARGET_SIZE_DP = 16;

    private ADSuyiViewUtil() {
    }

    public static void removeSelfFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Makes adView the only child of container. */
    public static void addAdViewToAdContainer(ViewGroup container, View adView) {
        if (container == null || adView == null) {
            return;
        }
        if (container.getChildCount() == 1 && container.getChildAt(0) == adView) {
            return;
        }
        removeSelfFromParent(adView);
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static ImageView getDefaultCloseView(Context context) {
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setScaleType(ImageView.ScaleType.FIT_CENTER);
        close.setContentDescription("close");
        return close;
    }

    /** Puts closeView in the top right corner of parent. */
    public static void addDefaultCloseIcon(View closeView, ViewGroup parent) {
        if (parent == null) {
            return;
        }
        addToCorner(closeView, parent, dp(parent.getContext(), CLOSE_SIZE_DP), true);
    }

    /** Puts the platform's ad mark in the bottom right corner of parent. */
    public static void addDefaultAdTargetView(int iconRes, ViewGroup parent) {
        if (parent == null) {
            return;
        }
        ImageView target = new ImageView(parent.getContext());
        if (iconRes != 0) {
            target.setImageResource(iconRes);
        }
        target.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addToCorner(target, parent, dp(parent.getContext(), TARGET_SIZE_DP), false);
    }

    private static void addToCorner(View view, ViewGroup parent, int size, boolean top) {
        if (view == null || parent == null) {
            return;
        }
        removeSelfFromParent(view);
        ViewGroup.LayoutParams params;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(size, size);
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            params = rl;
        } else if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(size, size, Gravity.END | (top ? Gravity.TOP : Gravity.BOTTOM));
        } else {
            params = new ViewGroup.LayoutParams(size, size);
        }
        parent.addView(view, params);
    }

    private static int dp(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
