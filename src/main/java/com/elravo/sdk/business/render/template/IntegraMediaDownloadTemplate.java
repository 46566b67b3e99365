/*
 * Builds the integra media download native view. The constructor inflates the layout looked up by
 * resource name, fills the common assets through bindAssets, then sets the download source text.
 */
package com.elravo.sdk.business.render.template;

import android.content.Context;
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

public final class IntegraMediaDownloadTemplate extends BaseNativeTemplate {

    public IntegraMediaDownloadTemplate(BaseNativeAd baseNativeAd) {
        Context context = AdEngineBase.getApplicationContext();

        // Inflated with a null parent, so the view is not attached anywhere yet; rootView is left
        // for the caller to place.
        rootView = LayoutInflater.from(context)
                .inflate(ResourceUtils.getLayoutId(context, "sdk_native_integra_media_download_layout"), null);

        bindAssets(baseNativeAd.getAdAssets(), rootView);
        bindSource(baseNativeAd.getAdAssets(), rootView);
    }

    private static void bindSource(@Nullable SdkAssets assets, @NonNull View view) {
        // Null assets, or a layout without native_ad_download_source, leave the source view
        // untouched.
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
