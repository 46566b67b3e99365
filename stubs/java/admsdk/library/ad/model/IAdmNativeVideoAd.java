// Stand-in for the AdMobile SDK's native video ad: gives the view that plays it.
package admsdk.library.ad.model;

import android.content.Context;
import android.view.View;

public interface IAdmNativeVideoAd extends IAdmNativeAd {
    View getAdView(Context context);
}
