/*
 * Banner ad wrapper that turns the adapter's view into a displayable BannerAdContainer and reports
 * the first time it is seen. getView moves the network view into a new container sized from the
 * product's data store, registers this object as the container's show listener, and adds an empty
 * ad-choices holder in a corner chosen by the product. onBannerShow then forwards only the first
 * show to the adapter.
 */
package com.elravo.sdk.business.ad;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.util.DimensionUtils;

public class BaseBannerAd extends BaseAd implements BannerAdContainer.BannerShowListener {

    private static final String TAG = "BaseBannerAd";
    /**
     * Set on the first show, so repeated visibility changes, even across containers from several
     * getView calls, call onShowStart only once per ad.
     */
    public boolean mShownLogged;

    public BaseBannerAd(@NonNull AdnAdapterBase adapter) {
        super(adapter);
    }

    @Nullable
    public View getView() {
        com.elravo.sdk.business.adn.adapter.ViewAdapter viewAdapter = (com.elravo.sdk.business.adn.adapter.ViewAdapter) this.mAdapter;
        View adView = viewAdapter.getView();
        // Returns null when the adapter has no view; otherwise each call builds a fresh container.
        if (adView != null) {
            ViewParent parent = adView.getParent();
            // A view may have only one parent and addView throws otherwise, so the network view is
            // detached from any earlier container first.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            BannerAdContainer bannerAdContainer = new BannerAdContainer(com.elravo.sdk.business.engine.AdEngineBase.getApplicationContext());
            bannerAdContainer.addView(adView,
                    DimensionUtils.dip2px(com.elravo.sdk.business.engine.AdEngineBase.getApplicationContext(), viewAdapter.getProduct().dataStore.get(1016, -1)),
                    DimensionUtils.dip2px(com.elravo.sdk.business.engine.AdEngineBase.getApplicationContext(), viewAdapter.getProduct().dataStore.get(1017, -1)));
            bannerAdContainer.setViewShowListener(this);
            int adPosition = viewAdapter.getProduct().getAdChoicesPosition();
            FrameLayout.LayoutParams choiceParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            choiceParams.gravity = getAdChoiceGravity(adPosition);
            // An express view carries no ad-choices view of its own, so the corner gets an empty
            // holder, as the native ad's does when its adapter has none.
            bannerAdContainer.addView(new NativeAdView(bannerAdContainer.getContext()), choiceParams);

            return bannerAdContainer;
        }
        return null;
    }

    @Override
    public void onBannerShow() {
        if (!mShownLogged) {
            mShownLogged = true;
            mAdapter.onShowStart();
        }
    }

    @SuppressLint("RtlHardcoded")
    private int getAdChoiceGravity(int adPosition) {
        // Maps position 0 to top-left, 2 to bottom-right and 3 to bottom-left; any other value,
        // including 1, lands top-right.
        switch (adPosition) {
            case 3:
                return Gravity.LEFT | Gravity.BOTTOM;
            case 2:
                return Gravity.RIGHT | Gravity.BOTTOM;
            case 0:
                return Gravity.LEFT | Gravity.TOP;
            default:
                return Gravity.RIGHT | Gravity.TOP;
        }
    }
}
