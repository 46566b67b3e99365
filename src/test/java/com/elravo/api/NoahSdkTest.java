/*
 * Tests NoahSdk's core against the local backends: init's common params, splash loading through
 * SplashAdHelper, preloading, the fetch strategy a slot's fet_type selects, stats upload, click
 * routing and the saved-log screen. setUp starts Host and waits for init, since every test reads
 * NoahAdContext's ad context. Slot behaviour is set on AdSdkBackend before each load. Most slots
 * end with no fill, so those tests wait for the AdError that ends the load and compare its codes.
 * Helpers scan the sessions and wa lines the backend recorded.
 */
package com.elravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import app.map.ui.SplashAdHelper;
import cn.welbero.measurement_speed.HomeMenuActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stub.server.AdSdkBackend;
import stub.server.Host;

@RunWith(RobolectricTestRunner.class)
public class NoahSdkTest {

    /**
     * The id init receives; the tests later expect it as app_key both in the common params and in
     * slot requests.
     */
    private static final String APP_ID = "YOUR_NOAH_APP_ID";
    private Activity activity;

    @Before
    public void setUp() {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoahSdk.init(activity.getApplication(), APP_ID);
        assertTrue(NoahSdk.waitForInitFinish());
    }

    /** Asks for a splash ad as SplashAdHelper does and returns the error the load ends with. */
    private AdError splashError(String slot) {
        final AdError[] error = new AdError[1];
        // Only onAdError records anything. A load that succeeds leaves error null, and the wait
        // below then fails after 10 s.
        SplashAd.getAd(activity, new FrameLayout(activity), slot, new SplashAd.AdListener() {
            @Override
            public void onAdLoaded(SplashAd splashAd) {
            }

            @Override
            public void onAdError(AdError adError) {
                error[0] = adError;
            }

            @Override
            public void onAdShown(SplashAd splashAd) {
            }

            @Override
            public void onAdClicked(SplashAd splashAd) {
            }

            @Override
            public void onAdSkip(SplashAd splashAd) {
            }

            @Override
            public void onAdTimeOver(SplashAd splashAd) {
            }
        });
        assertTrue(Host.waitFor(() -> error[0] != null, 10000));
        return error[0];
    }

    @Test
    public void initCollectsTheDeviceParamsUnderTheAppKey() {
        // Read straight from the context after setUp, with no ad request made first.
        Map<String, String> params = NoahAdContext.getAdContext().getCommonParamsModel().getParams();
        assertEquals(APP_ID, params.get("app_key"));
        assertEquals(activity.getPackageName(), params.get("pkg_name"));
    }

    @Test
    public void splashHelperLoadsTheSlotConfigAndGoesHomeOnSkip() {
        // Ad network 1 serves the slot: its splash shows, and its skip button leads SplashAdHelper home.
        FrameLayout container = new FrameLayout(activity);
        new SplashAdHelper(activity, activity).showAd(container, "YOUR_AD_SLOT_ID");
        assertTrue(Host.waitFor(() -> container.getChildCount() > 0, 10000));
        // The skip view is expected as the second child of the splash's root view. Its text must
        // still show 5, since the clock has not moved.
        TextView skip = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(1);
        assertEquals("跳过 5", skip.getText().toString());
        skip.performClick();
        // Skipping finishes the Activity asynchronously, hence the wait before the started
        // Activity is read.
        assertTrue(Host.waitFor(activity::isFinishing, 3000));
        assertEquals(HomeMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<JsonObject> requests = AdSdkBackend.slotRequests();
        // The most recent slot request is the one checked, so any earlier entries in the log do
        // not matter.
        JsonObject request = requests.get(requests.size() - 1);
        assertEquals("YOUR_AD_SLOT_ID", request.get("slot_key").getAsString());
        assertEquals(APP_ID, request.get("app_key").getAsString());
        // The config filled in from the slot response maps this slot to ad type 7.
        assertEquals(7, NoahAdContext.getAdContext().getConfig().getAdTypeBySlot("YOUR_AD_SLOT_ID"));
    }

    @Test
    public void preloadFailsAndLeavesTheSlotNotReady() {
        final AdError[] error = new AdError[1];
        // Passes a null drive policy. The same 5 is used for every preload in
        // fetTypeChoosesTheFetchStrategy.
        SplashAd.preloadAd(activity, NoahAdContext.getAdContext(), 5, "preload_slot", null, new IAdPreloadListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdError(AdError adError) {
                error[0] = adError;
            }
        });
        assertTrue(Host.waitFor(() -> error[0] != null, 10000));
        assertEquals(AdError.NO_FILL.getErrorCode(), error[0].getErrorCode());
        assertFalse(SplashAd.isReady("preload_slot", NoahAdContext.getAdContext()));
    }

    @Test
    public void fetTypeChoosesTheFetchStrategy() {
        // The slots' mediation layer has no adn_node_type: only the layered executor (fet_type 2)
        // rejects that; adn 1 has no ads for these slots. Only the serial strategy (3) asks the drive
        // policy how to time its adns, and it and the bidding strategy (4) report each adn's fetch to it.
        final List<String> policyCalls = Collections.synchronizedList(new ArrayList<>());
        // Sized 5 so each fet_type from 1 to 4 is its own index.
        final AdError[] errors = new AdError[5];
        for (int fetType = 1; fetType <= 4; fetType++) {
            final int fet = fetType;
            // Each strategy gets its own slot name, fet_1 to fet_4, with node type 0.
            AdSdkBackend.setSlotConfig("fet_" + fet, "fet_type", String.valueOf(fet));
            AdSdkBackend.setNodeType("fet_" + fet, 0);
            SplashAd.preloadAd(activity, NoahAdContext.getAdContext(), 5, "fet_" + fet, new RecordingPolicy(fet, policyCalls),
                    new IAdPreloadListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdError(AdError adError) {
                            errors[fet] = adError;
                        }
                    });
            // Waits inside the loop so each preload ends before the next begins. This keeps
            // policyCalls grouped by strategy, in the order the list assertion requires.
            assertTrue(Host.waitFor(() -> errors[fet] != null, 10000));
        }
        assertEquals(AdError.NO_FILL.getErrorSubCode(), errors[1].getErrorSubCode());
        // Only the layered strategy ends with 1002 and sub code 10018; the others end with
        // NO_FILL's sub code.
        assertEquals(1002, errors[2].getErrorCode());
        assertEquals(10018, errors[2].getErrorSubCode());
        assertEquals(AdError.NO_FILL.getErrorSubCode(), errors[3].getErrorSubCode());
        assertEquals(AdError.NO_FILL.getErrorSubCode(), errors[4].getErrorSubCode());
        // Order matters here. Strategy 3 calls distributeAdnTimeout, reports two fetches, then
        // calls distributeAdnTimeout again. Strategy 4 reports two fetches and then one bid
        // result.
        assertEquals(List.of("3:distributeAdnTimeout", "3:onFetchAdn", "3:onFetchAdn", "3:distributeAdnTimeout",
                "4:onFetchAdn", "4:onFetchAdn", "4:onBidResult"), policyCalls);
        // the serial strategy without a drive policy answers as well
        AdSdkBackend.setSlotConfig("fet_3_plain", "fet_type", "3");
        AdSdkBackend.setNodeType("fet_3_plain", 0);
        // Loaded through splashError rather than preloadAd, so no RecordingPolicy is involved.
        assertEquals(AdError.NO_FILL.getErrorSubCode(), splashError("fet_3_plain").getErrorSubCode());
    }

    @Test
    public void statsOfALoadAreUploadedToTheSessionAndWaSinks() {
        // The returned error is ignored; only the load's effect on the stats managers matters
        // here.
        splashError("stats_slot");
        // The managers save and upload on their intervals (seconds to a minute): move the clock on.
        assertTrue(Host.waitFor(() -> {
            // Each poll advances the clock 5 s, however little real time the wait spends.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
            return hasSession("stats_slot") && hasWaEvent("ad_fetch_res", "stats_slot");
        }, 20000));
    }

    private static boolean hasSession(String slot) {
        for (JsonObject session : AdSdkBackend.sessions()) {
            JsonObject pub = session.getAsJsonObject("pub_param");
            // Sessions without pub_param are skipped. A match also needs the text phase_ad_loaded
            // somewhere in the session's data.
            if (pub != null && slot.equals(pub.get("slot_key").getAsString())
                    && session.get("data").toString().contains("phase_ad_loaded")) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasWaEvent(String action, String slot) {
        for (String line : AdSdkBackend.waLines()) {
            // Both the action field and the slot field, each wrapped in backquotes, must appear in
            // the same line.
            if (line.contains("`ev_ac=" + action + "`") && line.contains("`ad_slot=" + slot + "`")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clickOpensTheLinkAndMarketLinksInTheStoreApp() {
        // A plain https link must open as an ACTION_VIEW intent on that exact URI.
        NoahAdContext.getAdContext().getClickHandler().handleClick("https://ads.example/landing/1", null);
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://ads.example/landing/1"), intent.getData());

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Installing a package named com.android.vending makes the store app present, so the
        // market link that follows must be sent to that package.
        shadowOf(activity.getPackageManager()).installPackage(store);
        NoahAdContext.getAdContext().getClickHandler().handleClick("market://details?id=cn.example.app", null);
        assertEquals("com.android.vending", shadowOf(activity.getApplication()).getNextStartedActivity().getPackage());
    }

    @Test
    public void savedLogOpensInTheLogScreen() throws Exception {
        // Logging is switched on before the load so its failure line ends up in the saved log.
        NoahTest.openAllLog();
        splashError("log_slot");
        NoahTest.saveLog();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        String path = intent.getStringExtra("log_filepath");
        // The expected line names the adn, the no-fill reason with code 3004, and the slot.
        assertTrue(new String(Files.readAllBytes(new File(path).toPath())).contains("adn Huichuan failed: no fill (3004 slot ad list is empty), slot = log_slot"));
        // The log screen is built from the same intent, so it receives the same log_filepath
        // extra.
        OpenLogFileActivity screen = Robolectric.buildActivity(OpenLogFileActivity.class, intent).setup().get();
        // The screen's WebView must have loaded the file URI of that path.
        assertEquals(Uri.fromFile(new File(path)).toString(), shadowOf(findWebView(screen)).getLastLoadedUrl());
    }

    private static WebView findWebView(Activity screen) {
        return screen.findViewById(screen.getResources().getIdentifier("open_logfile_webview", "id", screen.getPackageName()));
    }

    /** A drive policy that only records which fetch strategy asked it what. */
    private static final class RecordingPolicy implements ISdkDrivePolicy {
        private final int fetType;
        private final List<String> calls;

        RecordingPolicy(int fetType, List<String> calls) {
            this.fetType = fetType;
            this.calls = calls;
        }

        /**
         * The getters return only null or 0. Only the three callbacks record, each prefixed with
         * the strategy's fet_type.
         */
        @Override
        public JSONObject getProviderConfig() {
            return null;
        }

        @Override
        public int getTaskMaxTime() {
            return 0;
        }

        @Override
        public boolean distributeAdnTimeout() {
            calls.add(fetType + ":distributeAdnTimeout");
            // Answers false to every strategy that asks.
            return false;
        }

        @Override
        public int getAdnTimeout(int adnId, String placementId) {
            return 0;
        }

        @Override
        public int getAdnFloorPrice(int adnId, String placementId) {
            return 0;
        }

        @Override
        public void onFetchAdn(int state, int adnId, String placementId, int errorCode, String errorMessage,
                               boolean isTimeout, boolean isBidding, int ecpm) {
            calls.add(fetType + ":onFetchAdn");
        }

        @Override
        public void onBidResult(int state, int adnId, String placementId, boolean isWin, int price, boolean belowFloor) {
            calls.add(fetType + ":onBidResult");
        }
    }
}
