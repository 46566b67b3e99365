/*
 * Builds the small image download native view. It inflates its layout by resource name, fills the
 * common assets through bindAssets, then shows the ad source, or the default source when that is
 * empty.
 */
package com.elravo.sdk.business.render.template;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.ad.SdkAssets;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.render.BaseNativeTemplate;
import com.elravo.sdk.util.ResourceUtils;
import com.elravo.sdk.util.StringUtils;

public final class SmallImageDownloadTemplate extends BaseNativeTemplate {

    public SmallImageDownloadTemplate(BaseNativeAd baseNativeAd) {
        // Inflated with a null parent, so rootView is detached until the caller adds it to a
        // container.
        rootView = LayoutInflater.from(AdEngineBase.getApplicationContext())
                .inflate(ResourceUtils.getLayoutId(AdEngineBase.getApplicationContext(), "sdk_native_small_image_download_layout"), null);
        bindAssets(baseNativeAd.getAdAssets(), rootView);
        bindSource(baseNativeAd.getAdAssets(), rootView);
    }

    private static void bindSource(@Nullable SdkAssets assets, @NonNull View view) {
        // Null assets, or a layout without native_ad_download_source, leave the source text unset.
        if (assets == null) {
            return;
        }
        TextView sourceView = (TextView) view.findViewById(ResourceUtils.getViewId(AdEngineBase.getApplicationContext(),
                "native_ad_download_source"));
        if (sourceView != null) {
            // 来源为空时显示默认来源
            sourceView.setText(StringUtils.isNotEmpty(assets.getSource()) ? assets.getSource() : BaseNativeTemplate.DEFAULT_SOURCE);
        }
    }
}
