/*
 * Abstract adn handler for sources that show and destroy without a container. requestPriceOnly
 * wraps a base product in an AsyncAdapter, adds it to the shared adapters list and signals
 * receipt.
 */
package com.elravo.sdk.business.adn;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.adapter.AsyncAdapter;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

public abstract class AsyncAdnProduct extends BaseAdnHandler {

    private AsyncAdnProduct(AdnConfig adnConfig, AdTask adTask) {
        super(adnConfig, adTask);
    }

    private void requestPriceOnly() {
        AdProduct adnProduct = createBaseAdnProduct();
        adapter = new AsyncAdapter(adnProduct, this, engine);
        adapters.add(adapter);
        onAdReceive();
    }

    public abstract void show();

    public abstract void destroy();
}
