// Stand-in for the AdMobile SDK's native ad: image, video flag and the touch/expose/click reports.
package admsdk.library.ad.model;

import android.view.View;

public interface IAdmNativeAd {
    String getImageUrl();

    boolean isVideo();

    void readyTouch(View view);

    void adExposure(View view);

    void adClick(View view);
}
