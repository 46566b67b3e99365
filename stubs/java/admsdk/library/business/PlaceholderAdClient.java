// Stand-in for the AdMobile SDK's client: answers each load on the main looper with one placeholder
// ad (a reward video ad for reward ad types), or a failure for an empty position id. No network.
package admsdk.library.business;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import admsdk.library.ad.IAdmobileAdClient;
import admsdk.library.ad.listener.AdLoadListener;

final class PlaceholderAdClient implements IAdmobileAdClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private boolean released;

    @Override
    public void setAdSize(int width, int height) {
        this.width = Math.max(0, width);
        this.height = Math.max(0, height);
    }

    @Override
    // jumpDirectly and voiceControl steer landing pages and sound, which a placeholder has not.
    public void loadAd(boolean jumpDirectly, boolean voiceControl, String adType, final String posId,
                       String sceneId, final AdLoadListener listener) {
        if (released || listener == null) {
            return;
        }
        final boolean reward = adType != null && adType.toLowerCase(Locale.ROOT).contains("reward");
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (posId == null || posId.isEmpty()) {
                    listener.onFailed("position id is empty");
                } else if (reward) {
                    listener.onSuccess(new PlaceholderRewardAd(posId, width, height));
                } else {
                    listener.onSuccess(new PlaceholderNativeAd(posId));
                }
            }
        });
    }

    @Override
    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
    }
}
