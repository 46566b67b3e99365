/*
 * Hosts the ad-choices view supplied by a NativeAdAdapter, replacing any view it already holds,
 * and tells the adapter which view it placed.
 */
package com.elravo.sdk.business.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;

public final class NativeAdView extends FrameLayout {

    @Nullable
    private View nativeView;

    public NativeAdView(Context context) {
        super(context);
    }

    public final void clearNativeAd() {
        // Detaches the view and forgets it. Unlike the media and icon hosts, it does not hand the
        // view back to an adapter.
        removeView(nativeView);
        nativeView = null;
    }

    public final void setNativeAd(NativeAdAdapter nativeAd) {
        if (nativeAd == null) {
            return;
        }

        final View view = nativeAd.getChoicesView();
        // A null adapter or a null choices view returns early and keeps the current view.
        if (view == null) {
            return;
        }
        if (nativeView != null) {
            clearNativeAd();
        }

        nativeView = view;

        // Keeps the view's own layout params when it already has them and fills only missing ones
        // with MATCH_PARENT.
        if (nativeView.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            nativeView.setLayoutParams(layoutParams);
        }

        addView(nativeView);
        nativeAd.setChoiceView(nativeView);
    }
}
