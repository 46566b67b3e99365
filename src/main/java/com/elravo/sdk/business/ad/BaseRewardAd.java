/*
 * Rewarded ad wrapper whose show casts the held adapter to FullScreenAdAdapter and delegates
 * display to it, so the adapter must be that type.
 */
package com.elravo.sdk.business.ad;

import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.adn.adapter.FullScreenAdAdapter;

public class BaseRewardAd extends BaseAd {

    private static final String TAG = "BaseRewardAd";

    public BaseRewardAd(AdnAdapterBase adapter) {
        super(adapter);
    }

    /**
     * 展示激励视频
     */
    public void show() {
        ((FullScreenAdAdapter) mAdapter).show();
    }
}
