/*
 * Hosts the icon view supplied by a NativeAdAdapter, in the same pattern as BaseMediaView.
 * setNativeAd replaces any held icon view, destroying it first, then adds the new one and reports
 * it back through setAdIconView. destroy returns the view through releaseAdIconView and detaches
 * it.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;

public class NativeIconView extends FrameLayout {

    private View mLastRealIconView;
    private NativeAdAdapter mNativeAdapter;

    public NativeIconView(Context context) {
        this(context, null);
    }

    public NativeIconView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() {
        // Acts only when both an adapter and a view are held. Afterwards both fields are null, so
        // repeated calls do nothing.
        if (mNativeAdapter != null && mLastRealIconView != null) {
            // The adapter gets its view back before the view is removed from this layout and
            // before either reference is cleared.
            mNativeAdapter.releaseAdIconView(mLastRealIconView);

            removeView(mLastRealIconView);

            mNativeAdapter = null;
            mLastRealIconView = null;
        }
    }

    public View getCurrentView() {
        return mLastRealIconView;
    }

    public void setDefaultBackGround(Drawable drawable) {
        // The drawable shows wherever the hosted icon view does not cover this layout, including
        // before any icon has been set.
        setBackgroundDrawable(drawable);
    }

    public void setNativeAd(NativeAdAdapter nativeAdapter, @Nullable ViewGroup.LayoutParams layoutParams) {
        if (nativeAdapter == null) {
            return;
        }

        final View iconView = nativeAdapter.getAdIconView();
        if (iconView == null) {
            // A null adapter or a null icon view returns early and leaves any existing icon
            // untouched.
            return;
        }

        if (mLastRealIconView != null) {
            // Releases and removes the old icon first, so its adapter gets that view back before
            // it is replaced.
            destroy();
        }

        mLastRealIconView = iconView;

        if (layoutParams == null) {
            // Without caller-supplied params the icon fills this layout. Caller params are applied
            // as given.
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mLastRealIconView.setLayoutParams(layoutParams);
        addView(mLastRealIconView);

        // The adapter is stored only after the view has been added, then told which view is being
        // hosted.
        mNativeAdapter = nativeAdapter;
        mNativeAdapter.setAdIconView(mLastRealIconView);
    }
}
