// Stand-in for the ADSuyi SDK's splash host view: the frame a splash ad is placed in.
package cn.zalretro.adsuyi.ad.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ADSuyiSplashAdContainer extends FrameLayout {
    public ADSuyiSplashAdContainer(Context context) {
        super(context);
    }
}
