// Stand-in for the ADSuyi SDK's banner ad: loads the platform's banner view by class name and puts
// it in the app's container; the view loads and shows the ad and reports to the listener itself.
// No auto refresh, no ad config fetched.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import cn.zalretro.adsuyi.ad.entity.ADSuyiAdSize;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiBannerAdContainer;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;

public class ADSuyiBannerAd {
    private static final Class<?>[] ADAPTER_TYPES = {Context.class, String.class, boolean.class,
            boolean.class, String.class, long.class, ADSuyiAdSize.class, ADSuyiBannerAdListener.class};

    private final Activity activity;
    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADSuyiBannerAdListener listener;
    private ADSuyiBannerAdContainer bannerView;

    public ADSuyiBannerAd(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setListener(ADSuyiBannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String posId) {
        release();
        ADSuyiError error = PlatformAdapters.requestError(activity, container, posId);
        if (error == null) {
            bannerView = (ADSuyiBannerAdContainer) PlatformAdapters.create(".widget.BannerAdView", ADAPTER_TYPES,
                    activity, posId, false, false, null, 0L, null, listener);
            if (bannerView == null) {
                error = ADSuyiError.createErrorDesc(PlatformAdapters.SDK, posId, PlatformAdapters.ERROR_NO_ADAPTER,
                        "no " + PlatformAdapters.PLATFORM + " platform adapter");
            } else {
                ADSuyiViewUtil.addAdViewToAdContainer(container, bannerView);
                return;
            }
        }
        final ADSuyiError failure = error;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailed(failure);
                }
            }
        });
    }

    public void release() {
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
    }
}
