// Stand-in for the ADSuyi SDK's native express (template) ad: gives its view and renders it.
package cn.zalretro.adsuyi.ad.data;

import android.view.View;
import android.view.ViewGroup;

public interface ADSuyiNativeExpressAdInfo extends ADSuyiAdInfo {
    View getNativeExpressAdView(ViewGroup container);

    void render(ViewGroup container);
}
