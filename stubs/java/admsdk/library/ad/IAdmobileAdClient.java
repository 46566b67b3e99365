// Stand-in for the AdMobile SDK's ad client: sizes and loads ads, then is released.
package admsdk.library.ad;

import admsdk.library.ad.listener.AdLoadListener;

public interface IAdmobileAdClient {
    void setAdSize(int width, int height);

    void loadAd(boolean jumpDirectly, boolean voiceControl, String adType, String posId, String sceneId,
                AdLoadListener listener);

    void release();
}
