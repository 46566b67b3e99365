/*
 * Exercises ad network 1's client against the local backends started by Host. It covers reward
 * video and feed ads loaded through the SDK's AdEngine, and a feed ad's app download. setUp starts
 * Host, builds the Activity and waits for NoahSdk to finish initialising before any test runs.
 * Tests poll with Host.waitFor, or with advancing when view or downloader timers must fire, and
 * check both UI effects and what the backend recorded. The backend records feedback events per ad
 * id and an APK request log whose entries read as a byte range followed by the response status,
 * such as "bytes=0- 206".
 */
package com.elravo.adn.huichuan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.download.segment.SegmentManager;
import app.download.task.DownloadState;
import app.download.task.DownloadTask;

import com.elravo.adn.huichuan.api.AdConfig;
import com.elravo.adn.huichuan.api.FeedAdLoader;
import com.elravo.adn.huichuan.api.RequestOptions;
import com.elravo.adn.huichuan.constant.GlobalConfig2;
import com.elravo.adn.huichuan.download.DownloadFacade;
import com.elravo.adn.huichuan.download.notification.NotificationConstants;
import com.elravo.adn.huichuan.view.feed.FeedAdItem;
import com.elravo.adn.huichuan.view.feed.FeedAdListener;
import com.elravo.adn.huichuan.view.feed.FeedVideoView;
import com.elravo.api.AdError;
import com.elravo.api.NoahAdContext;
import com.elravo.api.NoahSdk;
import com.elravo.sdk.business.ad.AdEventListener;
import com.elravo.sdk.business.ad.BaseNativeAd;
import com.elravo.sdk.business.ad.BaseNativeAdView;
import com.elravo.sdk.business.ad.BaseRewardAd;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.adn.adapter.NativeAdAdapter;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import stub.server.AdNetworkBackend;
import stub.server.AdSdkBackend;
import stub.server.Host;

/** Ad network 1's client: its reward video and feed ads through the SDK, and a download ad's APK. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkTest {

    private Activity activity;

    @Before
    public void setUp() {
        Host.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoahSdk.init(activity.getApplication(), "YOUR_NOAH_APP_ID");
        // Setup fails unless init reports finished. Both tests load through the SDK's context only
        // after this point.
        assertTrue(NoahSdk.waitForInitFinish());
    }

    @Test
    public void rewardVideoAndFeedAdsReportImpressionsAndClicks() {
        // the reward video covers the screen; a tap on it opens the landing page
        List<String> rewardEvents = new ArrayList<>();
        // The reward slot is served with format 6 on the SDK backend and loaded with adType 4. The
        // feed load below uses 1 and 1 for the same two values.
        AdnAdapterBase reward = load(AdNetworkBackend.REWARD_SLOT, 6, 4, rewardEvents);
        new BaseRewardAd(reward).show();
        // The reward video runs in a dialog, so its FeedVideoView is looked up in the latest
        // dialog's decor view rather than in the Activity.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), FeedVideoView.class).performClick();
        // hc-reward-1 must report both feedback events "2" and "1". Each is checked separately, so
        // the order in which they reach the backend does not matter.
        assertTrue(Host.waitFor(() -> reported("hc-reward-1", "2") && reported("hc-reward-1", "1"), 5000));
        // The tap starts an Activity whose class name must end with BrowserActivity; only that
        // suffix is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getComponent().getClassName().endsWith("BrowserActivity"));
        // closing it before its end asks first
        Dialog rewardDialog = ShadowDialog.getLatestDialog();
        withText(rewardDialog, "关闭").performClick();
        // The confirmation is a newer dialog, and its button is found by resource id name.
        // Confirming there is what produces the single "closed" event and dismisses the reward
        // dialog.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog_rewardvideo_btn_close").performClick();
        assertEquals(List.of("shown", "clicked", "closed"), rewardEvents);
        assertFalse(rewardDialog.isShowing());

        // the feed ad in the app's own view: shown once on screen; a tap offers its app download
        List<String> feedEvents = new ArrayList<>();
        // The cast requires the feed slot's adapter to be a NativeAdAdapter so it can expose
        // getProduct and be bound. If the slot serves another kind of ad, the test fails here with
        // a ClassCastException.
        NativeAdAdapter feed = (NativeAdAdapter) load(AdNetworkBackend.NATIVE_SLOT, 1, 1, feedEvents);
        BaseNativeAdView adView = new BaseNativeAdView(activity);
        TextView title = new TextView(activity);
        title.setText(feed.getProduct().getTitle());
        adView.bindAdView(feed, title);
        activity.setContentView(adView);
        new BaseNativeAd(activity, feed).registerViewForInteraction(adView, title);
        // the window manager shows the Activity's window; Robolectric leaves that to the test
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // Uses advancing rather than plain Host.waitFor, because the impression waits on the ad
        // view's timer, and that timer only fires as the clock moves.
        assertTrue(advancing(() -> reported("hc-feed-1", "2"), 5000));
        title.performClick();
        // The click report needs no clock movement, so a plain wait is enough.
        assertTrue(Host.waitFor(() -> reported("hc-feed-1", "1"), 5000));
        assertEquals(List.of("shown", "clicked"), feedEvents);
        // withText returns null when nothing matches, so this asserts that the download offer
        // dialog appeared.
        assertNotNull(withText(ShadowDialog.getLatestDialog(), "去下载"));
    }

    @Test
    public void downloadAdClickFetchesTheApkInSegmentsPausesResumesAndInstalls() throws Exception {
        // Both static contexts are set here because this test loads through FeedAdLoader directly
        // rather than through the engine.
        AdConfig.setAppContext(activity.getApplication());
        GlobalConfig2.setContext(activity.getApplication());
        // A one-element array lets the anonymous listener store the ad. onError does nothing, so a
        // failed load only shows up as the 5 s wait below timing out.
        FeedAdItem[] ad = new FeedAdItem[1];
        RequestOptions.Builder options = new RequestOptions.Builder();
        options.slotId = AdNetworkBackend.NATIVE_SLOT;
        new FeedAdLoader().load(options.build(), new FeedAdListener() {
            @Override
            public void onAdLoaded(List<FeedAdItem> ads) {
                ad[0] = ads.get(0);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        assertTrue(Host.waitFor(() -> ad[0] != null, 5000));
        FrameLayout container = new FrameLayout(activity);
        Button install = new Button(activity);
        container.addView(install);
        activity.setContentView(container);
        ad[0].registerViewForInteraction(container, Collections.singletonList(install), null, null);

        // the first ranged request fails once: its worker retries it, then the download is paused
        AdNetworkBackend.failRangedRequests(1);
        install.performClick();
        withText(ShadowDialog.getLatestDialog(), "去下载").performClick();
        // Tasks are keyed by the ad's download URL, and the cast expects the facade to hold a
        // DownloadTask.
        DownloadTask task = (DownloadTask) DownloadFacade.getTasks().get(ad[0].data.downloadUrl);
        // Waits until a retry has happened, more than a quarter of the content is written (over
        // 250 of 1000 bytes, for example) and the task is still receiving. This makes the pause
        // land mid-download.
        assertTrue(advancing(() -> retried() && task.segmentManager.wroteLength > task.segmentManager.contentLength / 4
                && task.state == DownloadState.RECEIVING, 10000));
        // the notification's pause button
        activity.sendBroadcast(new Intent(NotificationConstants.ACTION_BROADCAST).setPackage(activity.getPackageName())
                .putExtra(NotificationConstants.KEY_TASK_ID, task.taskId)
                .putExtra(NotificationConstants.KEY_CONTROL_BUTTON, NotificationConstants.BUTTON_CONTROL_PAUSE));
        // The broadcast is made explicit with setPackage. The receiver changes the task state
        // asynchronously, hence the wait.
        assertTrue(Host.waitFor(() -> task.state == DownloadState.PAUSE, 5000));
        // The segment record lies beside the download under SegmentManager's config file name. It
        // must be non-empty, because the resume below starts from it.
        File record = new File(task.request.path, SegmentManager.configFileName(task.request.fileName));
        assertTrue(record.length() > 0);
        // Inflates the notification's RemoteViews into real views so their text and progress can
        // be read. The container serves only as the parent for inflation.
        View bar = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(task.taskId).contentView.apply(activity, container);
        assertEquals("已暂停", ((TextView) find(bar, "download_service_info")).getText().toString());
        assertTrue(((ProgressBar) find(bar, "download_service_pb_paused_for_intl")).getProgress() > 250);

        // a second click resumes from the record, and the finished APK goes to the installer
        int before = AdNetworkBackend.apkRequests().size();
        // before marks where the resumed run's requests start in the log, so the checks below can
        // tell them apart from the first run's.
        install.performClick();
        withText(ShadowDialog.getLatestDialog(), "去下载").performClick();
        // advancing lets the downloader's timers run until the task reaches SUCCESS.
        assertTrue(advancing(() -> task.state == DownloadState.SUCCESS, 10000));
        // The installer is started from the Application context, so it is read from the
        // application's shadow, not the Activity's.
        Intent installer = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The finished file's name is the temporary name with ".tmp" removed. Its bytes must equal
        // the APK the backend serves.
        File apk = new File(task.request.path, task.request.fileName.replace(".tmp", ""));
        assertArrayEquals(stub.server.Files.get(AdNetworkBackend.APK_PATH), Files.readAllBytes(apk.toPath()));
        List<String> requests = AdNetworkBackend.apkRequests();
        // The very first request must ask from byte 0. Each of these assertions passes the whole
        // log as its message.
        assertTrue(requests.toString(), requests.get(0).startsWith("bytes=0- "));
        // No request made after the resume may restart at byte 0, which shows the download
        // continued from the record.
        assertTrue(requests.toString(), requests.subList(before, requests.size()).stream().noneMatch(r -> r.startsWith("bytes=0-")));
        // At least four 206 partial responses are required across both runs.
        assertTrue(requests.toString(), requests.stream().filter(r -> r.endsWith(" 206")).count() >= 4);
    }

    /** Loads a slot's ad through the SDK's engine as SplashAd.getAd does, its events recorded. */
    private AdnAdapterBase load(String slot, int adFormat, int adType, List<String> events) {
        // Sets which format the SDK backend serves for this slot before the request goes out.
        AdSdkBackend.setAdType(slot, adFormat);
        AdnAdapterBase[] loaded = new AdnAdapterBase[1];
        AdError[] error = new AdError[1];
        AdTask.Builder builder = new AdTask.Builder();
        builder.slotId = slot;
        builder.loadType = 1;
        builder.adType = adType;
        builder.engine = NoahAdContext.getAdContext();
        builder.activity(activity).listener = new AdTask.TaskListener() {
            @Override
            public void onAdLoaded(AdnAdapterBase adapter) {
                loaded[0] = adapter;
            }

            @Override
            public void onAdError(AdError adError) {
                error[0] = adError;
            }
        };
        // The load completes asynchronously; its callbacks fill the one-element arrays that the
        // wait below reads.
        AdEngine.EngineHolder.INSTANCE.load(builder.build());
        // On timeout the failure message is the recorded AdError, or "null" when neither callback
        // arrived.
        assertTrue(String.valueOf(error[0]), Host.waitFor(() -> loaded[0] != null, 10000));
        // The listener is attached after loading, so only events from this point on are recorded,
        // and onAdEvent is ignored.
        loaded[0].setListener(new AdEventListener() {
            @Override
            public void onAdShown() {
                events.add("shown");
            }

            @Override
            public void onAdClicked() {
                events.add("clicked");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdEvent(int type, @Nullable Object ext) {
            }
        });
        return loaded[0];
    }

    /** Waits for the condition while the clock moves on, for the timers of the ad views and the downloader. */
    private static boolean advancing(BooleanSupplier condition, long millis) {
        return Host.waitFor(() -> {
            // Each poll moves the system clock on by 200 ms before checking the condition, so due
            // timers can fire between checks.
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
            return condition.getAsBoolean();
        }, millis);
    }

    /** A ranged request of the APK failed (503), and a later one for the same range got its bytes. */
    private static boolean retried() {
        List<String> requests = AdNetworkBackend.apkRequests();
        for (int i = 0; i < requests.size(); i++) {
            // For a 503 entry at i, searches from i onward for the same entry with " 206" in place
            // of " 503", for example "bytes=100-199 503" followed later by "bytes=100-199 206".
            if (requests.get(i).endsWith(" 503")
                    && requests.subList(i, requests.size()).contains(requests.get(i).replace(" 503", " 206"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean reported(String ad, String event) {
        // Each feedback entry is a map. An entry matches when both its "ad" and "event" values
        // equal the arguments.
        return AdNetworkBackend.feedback().stream().anyMatch(f -> ad.equals(f.get("ad")) && event.equals(f.get("event")));
    }

    private static TextView withText(Dialog dialog, String text) {
        // Searches the dialog's whole window and returns the first TextView whose text matches
        // exactly, or null if none does. Buttons count too, since they are TextViews.
        for (TextView view : findAll(dialog.getWindow().getDecorView(), TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static View find(View root, String idName) {
        // Resolves the id by name within the view's package; getIdentifier returns 0 for an
        // unknown name.
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    private static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        // Returns the first match in depth-first pre-order, or null if there is none.
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Pre-order depth-first walk: the root is checked first, then each child's subtree in index
     * order.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
