// Stand-in for the AdMobile SDK's load callback.
package admsdk.library.ad.listener;

import admsdk.library.ad.model.IAdmNativeAd;

public interface AdLoadListener {
    void onFailed(String msg);

    void onSuccess(IAdmNativeAd ad);
}
