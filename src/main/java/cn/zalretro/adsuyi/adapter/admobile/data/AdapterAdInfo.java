/*
 * Generic holder that ties one native ad of type T to a listener of type L and a platform position
 * id; subclasses fix the two types. release marks the holder released and drops the ad and
 * listener references, so getAdapterAdInfo returns null afterwards, while platformPosId is kept.
 */
package cn.zalretro.adsuyi.adapter.admobile.data;

import admsdk.library.ad.model.IAdmNativeAd;

import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.listener.ADSuyiAdListener;

/**
 * The ad object handed to the ADSuyi listeners: wraps one AdMobile native ad and the listener it
 * reports to; release drops both.
 */
public class AdapterAdInfo<L extends ADSuyiAdListener, T extends IAdmNativeAd> implements ADSuyiAdInfo {
    public String platformPosId;
    public T adapterAdInfo;
    public L adListener;
    public boolean released;

    public AdapterAdInfo(String platformPosId) {
        this.platformPosId = platformPosId;
    }

    public T getAdapterAdInfo() {
        return adapterAdInfo;
    }

    public void setAdapterAdInfo(T adapterAdInfo) {
        this.adapterAdInfo = adapterAdInfo;
    }

    public void setAdListener(L adListener) {
        this.adListener = adListener;
    }

    @Override
    public boolean isReleased() {
        return released;
    }

    @Override
    public void release() {
        released = true;
        adapterAdInfo = null;
        adListener = null;
    }
}
