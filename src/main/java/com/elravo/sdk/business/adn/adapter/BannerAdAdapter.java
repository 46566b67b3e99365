/*
 * Adapter tying a banner AdProduct to its BannerAdProduct handler. showBanner passes the host
 * container to the handler's show, and destroy forwards to the handler's destroy.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.BannerAdProduct;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

public final class BannerAdAdapter extends AdnAdapterBase {

    @NonNull
    public BannerAdProduct adnProduct;

    public BannerAdAdapter(@NonNull AdProduct adProduct, @NonNull BannerAdProduct adnProduct, @NonNull AdTask adContext) {
        super(adProduct, adContext);
        this.adnProduct = adnProduct;
    }

    /**
     * The container is handed over as given; placing the banner in it is up to the handler.
     */
    public void showBanner(ViewGroup container) {
        adnProduct.show(container);
    }

    @Override
    public void destroy() {
        adnProduct.destroy();
    }

    @Override
    @AdConstants.AdapterType
    public int getAdapterType() {
        return AdConstants.AdapterType.BANNER;
    }
}
