/*
 * Abstract adn handler for banner sources. A subclass reports a loaded ad through buildProduct,
 * which fills a new AdProduct, wraps it in a BannerAdAdapter bound to this handler and dispatches
 * receipt; show(container) and destroy are left to the subclass.
 */
package com.elravo.sdk.business.adn;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.adapter.BannerAdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import org.json.JSONObject;

public abstract class BannerAdProduct extends BaseAdnHandler {

    public BannerAdProduct(AdnConfig adnConfig, AdTask adTask) {
        super(adnConfig, adTask);
    }

    /**
     * Bitmap shortcut for buildProduct that always passes a single group, stored as 0, and
     * showStyle -1.
     */
    private void buildBitmapProduct(String assetId, double price, int createType, Bitmap bitmap, @Nullable JSONObject extras, boolean isFake) {
        buildProduct(assetId, price, createType, extras, bitmap, false, -1, isFake);
    }

    /**
     * Each call makes a new product and adapter. The adapter field points at the latest one while
     * the adapters list keeps all of them, and a fake ad dispatches false.
     */
    public final void buildProduct(String assetId, double price, int createType, @Nullable JSONObject extras, Bitmap bitmap, boolean isMultiGroup, int showStyle, boolean isFake) {
        AdProduct adnProduct = createBaseAdnProduct();
        adnProduct.setValue(AdProduct.ASSET_ID_KEY, assetId);
        adnProduct.setValue(AdProduct.PRICE_KEY, price);
        adnProduct.setValue(AdProduct.CREATE_TYPE_KEY, createType);
        adnProduct.setValue(1014, isMultiGroup ? 1 : 0);
        adnProduct.setValue(1015, showStyle);
        adnProduct.setValue(1012, bitmap);
        if (extras != null) {
            adnProduct.setValue(AdProduct.EXTRA_JSON_KEY, extras);
        }
        this.adapter = new BannerAdAdapter(adnProduct, this, engine);
        adapters.add(this.adapter);
        dispatchAdReceive(!isFake);
    }

    private int getConfigCount() {
        return engine.priority;
    }

    public abstract void show(ViewGroup container);

    public abstract void destroy();
}
