// Stand-in for the ADSuyi SDK's native feed ad: the fields and views the app reads from one.
package cn.zalretro.adsuyi.ad.data;

import android.view.View;
import android.view.ViewGroup;

public interface ADSuyiNativeFeedAdInfo extends ADSuyiAdInfo {
    String getImageUrl();

    int getPlatformIcon();

    View getMediaView(ViewGroup container);

    void registerViewForInteraction(ViewGroup container, View... clickViews);
}
