/*
 * Adapter for asynchronous adn handlers. It keeps the AsyncAdnProduct that created it and reports
 * the ASYNC type, and its destroy does not call the handler's destroy.
 */
package com.elravo.sdk.business.adn.adapter;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.adn.AsyncAdnProduct;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

public final class AsyncAdapter extends AdnAdapterBase {

    @NonNull
    public AsyncAdnProduct adnProduct;

    public AsyncAdapter(@NonNull AdProduct adProduct, @NonNull AsyncAdnProduct adnProduct, @NonNull AdTask adContext) {
        super(adProduct, adContext);
        this.adnProduct = adnProduct;
    }

    private static void noOp() {
    }

    @Override
    public void destroy() {

    }

    @Override
    @AdConstants.AdapterType
    public int getAdapterType() {
        return AdConstants.AdapterType.ASYNC;
    }
}
