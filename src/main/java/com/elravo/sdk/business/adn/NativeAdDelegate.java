/*
 * Contract a native adn source fulfils so that NativeAdAdapter can forward view registration,
 * asset view handling, video control and teardown to it; NativeAdProduct supplies defaults for
 * several of these methods.
 */
package com.elravo.sdk.business.adn;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.delegate.IVideoLifeCallback;
import com.elravo.sdk.business.ad.BaseMediaView;
import com.elravo.sdk.business.ad.NativeIconView;

import java.util.List;

/**
 * 原生广告ADN的接口
 */
public interface NativeAdDelegate {
    /**
     * 注册广告交互view
     */
    void registerViewForInteraction(ViewGroup adContainer, BaseMediaView mediaView, NativeIconView iconView, View... views);

    /**
     * Click views must be given; creative views may be null.
     */
    void registerViewForInteraction(ViewGroup adContainer, @NonNull List<View> clickViews, @Nullable List<View> creativeViews);

    void registerViewForInteraction(ViewGroup adContainer, View... views);

    /**
     * 设置广告view AdIconView
     */
    void setNativeAdToAdIconView(View adIconView);

    /**
     * 获取广告的AdIconView
     */
    View getAdIconView();

    /**
     * 销毁广告的AdIconView
     */
    void destroyAdIconView(View adIconView);

    /**
     * 设置广告view: AdChoiceView
     */
    void setNativeAdToChoiceView(View adChoiceView);

    /**
     * 获取广告的 AdChoiceView
     */
    View getAdChoicesView();

    /**
     * 设置广告view MediaView
     */
    void setNativeAdToMediaView(View mediaView);

    /**
     * 释放广告view MediaView
     */
    void destroyMediaView(View mediaView);

    /**
     * 获取广告的MediaView
     */
    View getMediaView();

    /**
     * NativeAdProduct returns null here unless a subclass overrides it.
     */
    ViewGroup getAdContainer(boolean isVideo);

    /**
     * 视频相关信息
     */
    void setVideoLifeCallback(@NonNull IVideoLifeCallback videoLifeCallback);

    /**
     * NativeAdAdapter.isReadyForShow returns this value directly.
     */
    boolean isReadyForShow();

    /**
     * Video controls act on the media view that is passed in.
     */
    void play(View mediaView);

    void pause(View mediaView);

    void replay(View mediaView);

    void setMute(View mediaView, boolean isMute);

    /**
     * 释放本地资源
     */
    void deleteLocal();

    /**
     * 注销交互事件
     */
    void unregister();

    void destroy();

    /**
     * NativeAdProduct implements this as a no-op.
     */
    void showFromSdk();

    /**
     * A true result makes NativeAdAdapter.updateFriendlyObstructions clear its registered flag, so
     * it stops calling here until views are registered again.
     */
    boolean calculateFriendlyObstructions(View view);
}
