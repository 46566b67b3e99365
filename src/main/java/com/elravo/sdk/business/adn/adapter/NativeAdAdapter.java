/*
 * Adapter that fronts a NativeAdDelegate for a native ad. Callers register interaction views, set,
 * read and release icon, choice and media views, control video and unregister through it, and each
 * such call is forwarded to the delegate. hasRegister is set by any register call and cleared once
 * the delegate reports friendly obstructions handled, which stops further obstruction calls until
 * views are registered again.
 */
package com.elravo.sdk.business.adn.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.AdProduct;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.NativeIconView;
import com.elravo.sdk.business.adn.NativeAdDelegate;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;

import java.util.List;

public final class NativeAdAdapter extends AdnAdapterBase {

    public @Nullable
    IVideoLifeCallback videoCallback;
    public NativeAdDelegate nativeProduct;
    /**
     * True after any register call until updateFriendlyObstructions sees the delegate return true.
     */
    public boolean hasRegister = false;

    public NativeAdAdapter(@NonNull AdProduct adProduct, NativeAdDelegate adnProduct, @NonNull AdTask adContext) {
        super(adProduct, adContext);
        this.nativeProduct = adnProduct;
    }

    /**
     * Destroy goes to the delegate; the listener and hasRegister are left as they are.
     */
    @Override
    public void destroy() {
        nativeProduct.destroy();
    }

    private static void resetStateA() {
    }

    /**
     * 注册广告交互view
     */
    public void registerViews(ViewGroup adContainer, View... views) {
        // The flag is set before forwarding, so it stays true even if the delegate's registration
        // throws.
        hasRegister = true;
        nativeProduct.registerViewForInteraction(adContainer, views);
    }

    /**
     * 注册广告交互view
     */
    private void registerViewsWithMedia(ViewGroup adContainer,  BaseMediaView mediaView, NativeIconView iconView, View... views) {
        hasRegister = true;
        nativeProduct.registerViewForInteraction(adContainer, mediaView, iconView, views);
    }

    /**
     * 注册广告交互view
     */
    public void registerViewsWithLists(ViewGroup adContainer, @NonNull List<View> clickViews, @Nullable List<View> creativeViews) {
        hasRegister = true;
        nativeProduct.registerViewForInteraction(adContainer, clickViews, creativeViews);
    }

    /**
     * 设置广告view AdIconView
     */
    public void setAdIconView(View adIconView) {
        nativeProduct.setNativeAdToAdIconView(adIconView);
    }

    public View getAdIconView(){
        return nativeProduct.getAdIconView();
    }

    /**
     * 销毁广告的AdIconView
     */
    public void releaseAdIconView(View adIconView) {
        nativeProduct.destroyAdIconView(adIconView);
    }

    /**
     * 设置广告view: AdChoiceView
     */
    public void setChoiceView(View adChoiceView) {
        nativeProduct.setNativeAdToChoiceView(adChoiceView);
    }

    /**
     * 获取广告的 AdChoiceView
     */
    public View getChoicesView() {
        return nativeProduct.getAdChoicesView();
    }

    /**
     * 设置广告view MediaView
     */
    public void setMediaView(View mediaView) {
        nativeProduct.setNativeAdToMediaView(mediaView);
    }
    /**
     * 释放广告view MediaView
     */
    public void releaseMediaView(View mediaView){
        nativeProduct.destroyMediaView(mediaView);
    }

    /**
     * 获取广告的MediaView
     */
    public View getMediaView() {
        return nativeProduct.getMediaView();
    }

    /**
     * 设置广告视频是否静音
     */
    private void setMute(View view, boolean isMute) {
        nativeProduct.setMute(view, isMute);
    }

    /**
     * 释放本地资源
     */
    private void releaseLocal() {
        nativeProduct.deleteLocal();
    }

    /**
     * 注销交互事件
     */
    public void unregister() {
        nativeProduct.unregister();
    }

    /**
     * Only notifies the listener; unlike onAdClose in the base class, no close report is sent.
     */
    public void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    /**
     * 视频相关信息
     */
    @CallSuper
    public void setVideoLifeCallback(@NonNull IVideoLifeCallback videoLifeCallback) {
        // Keeps its own reference and also hands the callback to the delegate, which
        // NativeAdProduct stores as well.
        this.videoCallback = videoLifeCallback;
        nativeProduct.setVideoLifeCallback(videoLifeCallback);
    }

    /**
     * Readiness comes straight from the delegate instead of from the product's adn source used by
     * the base class.
     */
    @Override
    public boolean isReadyForShow() {
        return nativeProduct.isReadyForShow();
    }

    @Nullable
    private static ViewGroup getDefaultGroup() {
        return null;
    }

    private static void resetStateB() {
    }

    /**
     * The private video controls pass the media view straight to the delegate's play, pause and
     * replay.
     */
    private void playVideo(View mediaView) {
        nativeProduct.play(mediaView);
    }

    private void pauseVideo(View mediaView) {
        nativeProduct.pause(mediaView);
    }

    private void replayVideo(View mediaView) {
        nativeProduct.replay(mediaView);
    }

    /**
     * Example: after registerViews, a true return from the delegate clears hasRegister and later
     * calls do nothing; a false return keeps it true, so the next call asks the delegate again.
     */
    public void updateFriendlyObstructions(View adInteractionView) {
        if (hasRegister) {
            hasRegister = !nativeProduct.calculateFriendlyObstructions(adInteractionView);
        }
    }

    @Override
    @AdConstants.AdapterType
    public int getAdapterType() {
        return AdConstants.AdapterType.NATIVE;
    }

}
