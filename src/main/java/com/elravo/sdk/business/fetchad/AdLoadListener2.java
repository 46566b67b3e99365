/*
 * Receives the outcome of a load for an AdTask: success with a possibly null list of adapters, or
 * failure with a possibly null AdError.
 */
package com.elravo.sdk.business.fetchad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.engine.AdTask;

import java.util.List;

public interface AdLoadListener2 {

    void onLoadSucceeded(@NonNull AdTask request, @Nullable List<AdnAdapterBase> adnAdapterList);

    void onLoadFailed(@NonNull AdTask request, @Nullable AdError adError);
}
