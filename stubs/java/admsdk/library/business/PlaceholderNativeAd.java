// Stand-in for the AdMobile SDK's native image ad: no image (empty url); touch, exposure and click
// reports go to the log, not to the vendor service. Exposure is reported once.
package admsdk.library.business;

import android.util.Log;
import android.view.View;

import admsdk.library.ad.model.IAdmNativeAd;

class PlaceholderNativeAd implements IAdmNativeAd {
    private static final String TAG = "AdmobileAd";
    private final String posId;
    private View touchView;
    private boolean exposed;

    PlaceholderNativeAd(String posId) {
        this.posId = posId;
    }

    @Override
    public String getImageUrl() {
        return "";
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public void readyTouch(View view) {
        touchView = view;
    }

    @Override
    public void adExposure(View view) {
        if (!exposed && view != null) {
            exposed = true;
            Log.d(TAG, "exposure " + posId);
        }
    }

    @Override
    public void adClick(View view) {
        // A click counts only on the view made ready for touch.
        if (view != null && view == touchView) {
            Log.d(TAG, "click " + posId);
        }
    }
}
