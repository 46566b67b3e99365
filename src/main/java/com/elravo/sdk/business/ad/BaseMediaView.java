/*
 * Hosts the media view supplied by a NativeAdAdapter inside a FrameLayout and remembers both the
 * view and the adapter, so the view can be returned later. setNativeAd swaps in a new adapter's
 * view and tears down any previous one first. destroy hands the view back through releaseMediaView
 * and detaches it.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;

public class BaseMediaView extends FrameLayout {

    @Nullable
    private View mLastRealMediaView;
    @Nullable
    private NativeAdAdapter mNativeAdapter;

    public BaseMediaView(Context context) {
        this(context, null);
    }

    public BaseMediaView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void destroy() {
        // Acts only when both an adapter and a view are held. Afterwards both fields are null, so
        // a second call does nothing.
        if (mNativeAdapter != null && mLastRealMediaView != null) {
            // The adapter gets its view back before the adapter reference is dropped and before
            // the view is detached from this layout.
            mNativeAdapter.releaseMediaView(mLastRealMediaView);

            mNativeAdapter = null;

            removeView(mLastRealMediaView);
            mLastRealMediaView = null;
        }
    }

    public View getCurrentView() {
        return mLastRealMediaView;
    }

    public void setNativeAd(NativeAdAdapter nativeAdapter, @Nullable ViewGroup.LayoutParams layoutParams) {
        if (nativeAdapter == null) {
            return;
        }

        final View mediaView = nativeAdapter.getMediaView();
        // A null adapter or a null media view returns early and leaves the currently hosted view
        // in place.
        if (mediaView == null) {
            return;
        }

        // The previous adapter releases its view before the new one replaces it, so the old view
        // is never left attached.
        if (mLastRealMediaView != null) {
            destroy();
        }

        mLastRealMediaView = mediaView;

        // Without caller-supplied params the view fills this layout. Caller params are applied as
        // given.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        mLastRealMediaView.setLayoutParams(layoutParams);
        addView(mLastRealMediaView);

        // The adapter is stored only after the view has been added, then told which view is being
        // hosted.
        mNativeAdapter = nativeAdapter;
        mNativeAdapter.setMediaView(mLastRealMediaView);
    }
}
