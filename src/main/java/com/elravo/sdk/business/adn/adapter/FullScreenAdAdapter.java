/*
 * Adapter tying a full-screen AdProduct to its FullScreenAdProduct handler, forwarding show and
 * destroy to it.
 */
package com.elravo.sdk.business.adn.adapter;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.FullScreenAdProduct;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

public final class FullScreenAdAdapter extends AdnAdapterBase {

    @NonNull
    public FullScreenAdProduct adnProduct;

    public FullScreenAdAdapter(@NonNull AdProduct adProduct, @NonNull FullScreenAdProduct adnProduct, @NonNull AdTask adContext) {
        super(adProduct, adContext);

        this.adnProduct = adnProduct;
    }

    /**
     * Shows through the handler without checking readiness or expiry first.
     */
    public void show() {
        adnProduct.show();
    }

    @Override
    public void destroy() {
        adnProduct.destroy();
    }

    /**
     * Always available whether or not the product is a video, unlike the base check.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    @AdConstants.AdapterType
    public int getAdapterType() {
        return AdConstants.AdapterType.FULL_SCREEN;
    }
}
