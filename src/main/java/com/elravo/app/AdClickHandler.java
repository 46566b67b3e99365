package com.elravo.app;

import android.content.Intent;
import android.net.Uri;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.util.CharsetUtil;
import com.elravo.sdk.util.ClickHandler;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.PackageInfoUtil;
import com.elravo.sdk.util.StringUtils;
import com.elravo.sdk.util.UrlOpener;

public final class AdClickHandler implements ClickHandler {

    private static final String TAG = "NoahClickHandler";

    /**
     * 处理广告点击
     *
     * @param url       广告链接
     * @param clickInfo 点击信息
     */
    @Override
    public final void handleClick(String url, String clickInfo) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A new-task flag is required when starting an activity from a non-activity context such
        // as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        boolean isMarketScheme = !CharsetUtil.isAbsoluteUrl(url)
                && url.toLowerCase().startsWith("market://");
        if (isMarketScheme && PackageInfoUtil.isPackageInstalled("com.android.vending")) {
            // 已安装 Google Play 时由其打开 market 链接
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setPackage("com.android.vending");
        }

        LogUtil.debug("AdClick noah", "handled by intent : Ad Click [%s]", intent.toString());

        // Any Throwable, such as there being no app to handle the intent, falls back to the
        // browser path.
        try {
            AdEngineBase.getApplicationContext().startActivity(intent);
        } catch (Throwable e) {
            new StringBuilder("handleClick noah error ").append(e.getMessage());
            UrlOpener.openInBrowser(StringUtils.isEmpty(clickInfo) ? url : clickInfo);
        }
    }
}
