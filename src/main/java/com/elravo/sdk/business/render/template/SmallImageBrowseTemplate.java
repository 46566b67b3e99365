/*
 * Builds the small image browse native view by inflating its layout, looked up by resource name,
 * and filling the common assets through bindAssets; unlike the download templates it sets no
 * source text.
 */
package com.elravo.sdk.business.render.template;

import android.view.LayoutInflater;

import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.render.BaseNativeTemplate;
import com.elravo.sdk.util.ResourceUtils;

public final class SmallImageBrowseTemplate extends BaseNativeTemplate {
    public SmallImageBrowseTemplate(BaseNativeAd baseNativeAd) {
        rootView = LayoutInflater.from(AdEngineBase.getApplicationContext())
                .inflate(ResourceUtils.getLayoutId(AdEngineBase.getApplicationContext(), "sdk_native_small_image_browser_layout"), null);
        bindAssets(baseNativeAd.getAdAssets(), rootView);
    }
}
