/*
 * Abstract adn handler for full-screen sources. buildProduct stores the ad's values on a new
 * AdProduct, binds it to this handler in a FullScreenAdAdapter and dispatches receipt; show,
 * pause, resume and destroy are implemented by the subclass.
 */
package com.elravo.sdk.business.adn;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.adapter.FullScreenAdAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

import org.json.JSONObject;

public abstract class FullScreenAdProduct extends BaseAdnHandler {

    public FullScreenAdProduct(AdnConfig adnConfig, AdTask adTask) {
        super(adnConfig, adTask);
    }

    /**
     * Unlike buildProduct, this sets no asset id, price or extras on the product and signals
     * through onAdReceive rather than dispatchAdReceive.
     */
    private void buildAdapter() {
        this.adapter = new FullScreenAdAdapter(createBaseAdnProduct(), this, engine);
        adapters.add(adapter);
        onAdReceive();
    }

    /**
     * Stores asset id, price, create type and optional extras on the product, then registers the
     * adapter. A fake product is still added but is dispatched with false.
     */
    public final void buildProduct(String assetId, double price, int createType, @Nullable JSONObject extras, boolean isFake) {
        AdProduct adnProduct = createBaseAdnProduct();
        adnProduct.setValue(AdProduct.ASSET_ID_KEY, assetId);
        adnProduct.setValue(AdProduct.PRICE_KEY, price);
        adnProduct.setValue(AdProduct.CREATE_TYPE_KEY, createType);
        if (extras != null) {
            adnProduct.setValue(AdProduct.EXTRA_JSON_KEY, extras);
        }
        // The field is replaced on each call while adapters keeps every earlier adapter.
        this.adapter = new FullScreenAdAdapter(adnProduct, this, engine);
        adapters.add(this.adapter);
        dispatchAdReceive(!isFake);
    }

    public abstract void show();

    public abstract void destroy();

    public abstract void resume();

    public abstract void pause();

}
