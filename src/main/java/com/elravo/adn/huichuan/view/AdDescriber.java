/*
 * Shared click path for the ad views: the click is always reported before anything opens, and the
 * ad's type then picks the download confirm or the browser.
 */
package com.elravo.adn.huichuan.view;

import android.content.Context;
import android.text.TextUtils;

import com.elravo.adn.huichuan.data.AdData;
import com.elravo.adn.huichuan.feedback.FeedbackInfo;
import com.elravo.adn.huichuan.feedback.FeedbackReporter;
import com.elravo.adn.huichuan.utils.BrowserLauncher;
import com.elravo.adn.huichuan.utils.HcDownloadFacade;
import com.elravo.adn.huichuan.view.rewardvideo.RewardVideoDownloadListener;

public final class AdDescriber {

    private AdDescriber() {
    }

    /**
     * Carries out a click on the ad: reports it (scene 1), then offers the app download of a
     * download ad (the listener hears its progress) or opens the landing page in the client's
     * browser. Returns where the click leads: the download or landing URL, "" when the ad has none.
     */
    public static String describe(Context context, AdData data, RewardVideoDownloadListener listener) {
        if (data == null) {
            return "";
        }
        FeedbackInfo.Builder builder = new FeedbackInfo.Builder();
        builder.data = data;
        // Marks the report as a click; source is not set here.
        builder.scene = 1;
        FeedbackReporter.report(builder.build());
        // The download path needs both the type and a nonempty URL, so a download ad without a URL
        // falls through to its landing page.
        if (data.adType == AdData.TYPE_DOWNLOAD && !TextUtils.isEmpty(data.downloadUrl)) {
            HcDownloadFacade.showDownloadConfirm(context, data.downloadUrl, data.appName, listener);
            return data.downloadUrl;
        }
        if (!TextUtils.isEmpty(data.landingUrl)) {
            BrowserLauncher.openBrowser(context, data.title, data.landingUrl);
            return data.landingUrl;
        }
        // Also reached when neither URL applies, after the click has already been reported.
        return "";
    }
}
