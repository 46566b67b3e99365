/*
 * Adapter for view-based adn handlers. getView returns the AdnAdView's express view, destroy does
 * nothing, and the adapter type is VIEW.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.View;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.AdnAdView;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

public final class ViewAdapter extends AdnAdapterBase {

    public AdnAdView adnProduct;

    public ViewAdapter(AdProduct adProduct, AdnAdView adnProduct, @NonNull AdTask adContext) {
        super(adProduct, adContext);
        this.adnProduct = adnProduct;
    }

    /**
     * Destroy leaves the AdnAdView untouched, unlike the banner and full-screen adapters.
     */
    @Override
    public void destroy() {

    }

    /**
     * Asks the handler each time rather than caching the view.
     */
    public View getView() {
        return adnProduct.getExpressView();
    }

    @Override
    @AdConstants.AdapterType
    public int getAdapterType() {
        return AdConstants.AdapterType.VIEW;
    }

    private static View getDefaultView() {
        return null;
    }
}
