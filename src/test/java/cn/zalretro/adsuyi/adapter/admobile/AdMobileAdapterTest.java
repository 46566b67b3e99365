/*
 * Drives the AdMobile adapter's splash and banner ads end to end under Robolectric, recording each
 * listener callback as a string in events and asserting the exact sequence. setUp builds a started
 * Activity whose content is a FrameLayout holding the skip TextView, then initialises ADSuyiSdk,
 * which both tests need before they load. Each test loads an ad into the container and idles the
 * main looper so the posted load and render work runs. It then clicks into the rendered view tree
 * by child position and compares the recorded events.
 */
package cn.zalretro.adsuyi.adapter.admobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.ADSuyiBannerAd;
import cn.zalretro.adsuyi.ad.ADSuyiSplashAd;
import cn.zalretro.adsuyi.ad.data.ADSuyiAdInfo;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.ad.listener.ADSuyiBannerAdListener;
import cn.zalretro.adsuyi.ad.listener.ADSuyiSplashAdListener;
import cn.zalretro.adsuyi.ad.widget.ADSuyiWebClickView;
import cn.zalretro.adsuyi.adapter.admobile.widget.BannerAdView;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdMobileAdapterTest {
    /**
     * Both listener roles of Recorder write here. JUnit makes a new test instance for each test
     * method, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private FrameLayout container;
    /**
     * Added to the container before any ad loads. The splash test expects exactly one container
     * child to remain once the ad has closed.
     */
    private TextView skipView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        skipView = new TextView(activity);
        container.addView(skipView);
        activity.setContentView(container);
        // as SplashAdManager initialises the SDK
        ADSuyiSdk.getInstance().init(activity, new ADSuyiInitConfig.Builder().appId("YOUR_APP_ID")
                .agreePrivacyStrategy(true).build());
    }

    @Test
    public void splashShowsTheAdMobileAdThenCloses() {
        ADSuyiSplashAd splashAd = new ADSuyiSplashAd(activity, container);
        // The 5000 ms countdown pairs with the 5-second idleFor below. The splash is expected to
        // close on its own when the countdown ends, which is why "close" follows "click" with no
        // "skip" entry.
        splashAd.setSkipView(skipView, 5000);
        splashAd.setListener(new Recorder());
        splashAd.loadAd("YOUR_SPLASH_POS_ID");
        // Runs everything queued on the main looper, so the load callbacks and the view insertion
        // finish before the view tree is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        // The test expects the ad's frame at index 0, and inside it an ADSuyiWebClickView whose
        // click view takes the tap.
        ViewGroup frame = (ViewGroup) container.getChildAt(0);
        ((ADSuyiWebClickView) frame.getChildAt(0)).getClickView().performClick();
        // Moves the main looper's clock on by 5 s, which covers the 5000 ms countdown. Ticks only
        // change skipView's text, so the close is the only event this adds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // onAdReceive records the simple class name of the info, so the first entry also checks
        // which concrete ADSuyiAdInfo type was delivered.
        assertEquals(Arrays.asList("receive AdapterAdInfo", "expose", "click", "close"), events);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void bannerShowsTheAdMobileAdUntilClosed() {
        ADSuyiBannerAd bannerAd = new ADSuyiBannerAd(activity, container);
        bannerAd.setListener(new Recorder());
        bannerAd.loadAd("banner-pos");
        shadowOf(Looper.getMainLooper()).idle();
        BannerAdView bannerView = (BannerAdView) container.getChildAt(0);
        bannerView.clickView.getClickView().performClick();
        bannerView.closeView.performClick();
        // The banner must report two exposures before the click, where the splash reports one.
        // Clicking closeView ends it with a single close.
        assertEquals(Arrays.asList("receive AdapterAdInfo", "expose", "expose", "click", "close"), events);
    }

    /**
     * Implements both listener interfaces so one recorder serves either ad. onADTick writes to
     * skipView rather than to events, so countdown ticks never show up in the asserted lists.
     */
    private class Recorder implements ADSuyiSplashAdListener, ADSuyiBannerAdListener {
        @Override
        public void onAdReceive(ADSuyiAdInfo adInfo) {
            events.add("receive " + adInfo.getClass().getSimpleName());
        }

        @Override
        public void onAdExpose(ADSuyiAdInfo adInfo) {
            events.add("expose");
        }

        @Override
        public void onAdClick(ADSuyiAdInfo adInfo) {
            events.add("click");
        }

        @Override
        public void onAdClose(ADSuyiAdInfo adInfo) {
            events.add("close");
        }

        @Override
        public void onAdFailed(ADSuyiError error) {
            // A failure adds an entry holding the error's string form, so any failure breaks the
            // sequence assertions and the error shows in their message.
            events.add("failed " + error);
        }

        @Override
        public void onADTick(long seconds) {
            skipView.setText("跳过" + seconds + "s");
        }

        @Override
        public void onAdSkip(ADSuyiAdInfo adInfo) {
            events.add("skip");
        }
    }
}
