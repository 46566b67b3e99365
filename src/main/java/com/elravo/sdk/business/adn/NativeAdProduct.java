/*
 * Base for native adn handlers that implements NativeAdDelegate with defaults. Readiness follows
 * whether an adapter is set, the video callback is stored, and the container, local release and
 * SDK show hooks do nothing.
 */
package com.elravo.sdk.business.adn;

import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.config.server.AdnConfig;
import com.elravo.sdk.business.engine.AdTask;

public abstract class NativeAdProduct extends BaseAdnHandler implements NativeAdDelegate {


    /**
     * Stays null until setVideoLifeCallback is called.
     */
    @Nullable
    public IVideoLifeCallback videoLifeCallback;

    public NativeAdProduct(AdnConfig adnConfig, AdTask adTask) {
        super(adnConfig, adTask);
    }

    @Override
    public boolean isReadyForShowImpl() {
        return adapter != null;
    }

    /**
     * Overrides must call super, or the field above is not stored.
     */
    @Override
    @CallSuper
    public void setVideoLifeCallback(@NonNull IVideoLifeCallback videoLifeCallback) {
        this.videoLifeCallback = videoLifeCallback;
    }

    @Nullable
    @Override
    public ViewGroup getAdContainer(boolean isVideo) {
        return null;
    }

    @Override
    public void deleteLocal() {

    }

    @Override
    public void showFromSdk() {

    }
}
