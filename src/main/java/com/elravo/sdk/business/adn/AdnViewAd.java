/*
 * Base for view-based ad sources, which build a ViewAdapter from the shared product, store it as
 * the current adapter and report the load through BaseAdnHandler. Size depends on adFormat: 2
 * gives 300x250, 3 gives 320x50, 4 gives 320x100, and any other format gives -1 for both. The
 * source counts as ready to show once an adapter exists; getExpressView returns null and resume
 * does nothing.
 */
package com.elravo.sdk.business.adn;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.adapter.ViewAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import org.json.JSONObject;

public abstract class AdnViewAd extends BaseAdnHandler implements AdnAdView {

    protected AdnViewAd(@NonNull AdnConfig adnInfo, @NonNull AdTask engine) {
        super(adnInfo, engine);
    }

    /**
     * Sends the error down the full error path, so it is both reported and passed to the listener.
     */
    private void appendError(AdError error) {
        onAdError(error);
    }

    /**
     * Uses the same width table as requestPriceOnly; formats other than 2, 3 and 4 return -1.
     */
    private static int getBannerWidth(@NonNull AdnConfig adnInfo) {
        int type = adnInfo.adFormat;
        if (type == 2) {
            return 300;
        } else if (type == 3) {
            return 320;
        } else if (type == 4) {
            return 320;
        }

        return -1;
    }

    /**
     * Stores the format's width and height under keys 1016 and 1017 (format 3 gives 320 and 50),
     * then reports the load with the listener notified. An adapter has just been added, so the
     * load always counts as LOADED.
     */
    private void requestPriceOnly() {
        AdProduct product = createBaseAdnProduct();


        int type = adnInfo.adFormat;
        int width = -1;
        int height = -1;
        if (type == 2) {
            width = 300;
        } else if (type == 3) {
            width = 320;
        } else if (type == 4) {
            width = 320;
        }
        product.setValue(1016, width);

        type = adnInfo.adFormat;
        if (type == 2) {
            height = 250;
        } else if (type == 3) {
            height = 50;
        } else if (type == 4) {
            height = 100;
        }
        product.setValue(1017, height);
        adapter = new ViewAdapter(product, this, engine);
        adapters.add(adapter);
        onAdReceive();
    }

    @Override
    public boolean isReadyForShowImpl() {
        return adapter != null;
    }

    /**
     * Fills a fresh product with asset id, price, create type, size and creative JSON. When
     * immediate is true the listener is not notified (dispatchAdReceive(false)), but status and
     * reports still update.
     */
    private void createAdapter(int createType, String assetId, double price, int width, int height, JSONObject creativeData, boolean immediate) {
        AdProduct product = createBaseAdnProduct();
        product.setValue(AdProduct.ASSET_ID_KEY, assetId);
        product.setValue(AdProduct.PRICE_KEY, price);
        product.setValue(AdProduct.CREATE_TYPE_KEY, createType);
        product.setValue(1016, width);
        product.setValue(1017, height);
        product.setValue(AdProduct.EXTRA_JSON_KEY, creativeData);
        adapter = new ViewAdapter(product, this, engine);
        adapters.add(adapter);
        dispatchAdReceive(!immediate);
    }

    private static int getBannerHeight(@NonNull AdnConfig adnInfo) {
        int type = adnInfo.adFormat;
        if (type == 2) {
            return 250;
        } else if (type == 3) {
            return 50;
        } else if (type == 4) {
            return 100;
        }

        return -1;
    }

    @Override
    @Nullable
    public final View getExpressView() {
        return null;
    }

    @Override
    public final void resume() {
    }


}
