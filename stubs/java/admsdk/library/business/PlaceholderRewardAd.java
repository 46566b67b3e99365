// Stand-in for the AdMobile SDK's reward video ad: its "video" is a plain "AD" placeholder view of
// the requested size; nothing is played or downloaded.
package admsdk.library.business;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import admsdk.library.ad.model.IAdmNativeRewardAd;
import admsdk.library.ad.model.IAdmNativeVideoAd;

final class PlaceholderRewardAd extends PlaceholderNativeAd implements IAdmNativeRewardAd, IAdmNativeVideoAd {
    private final int width;
    private final int height;
    private TextView adView;

    PlaceholderRewardAd(String posId, int width, int height) {
        super(posId);
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean isVideo() {
        return true;
    }

    @Override
    public View getAdView(Context context) {
        if (adView == null && context != null) {
            adView = new TextView(context);
            adView.setText("AD");
            adView.setTextColor(Color.WHITE);
            adView.setGravity(Gravity.CENTER);
            adView.setBackgroundColor(Color.rgb(0x60, 0x7d, 0x8b));
            adView.setMinWidth(width);
            adView.setMinHeight(height);
        }
        return adView;
    }
}
