/*
 * Tests HomeMenuActivity after one-tap sign-in with a fixed SIM number: its feature tiles, bottom
 * navigation, notice and update dialogs, weather and warning tiles, badges, shared-farm links and
 * push notifications. Screens are opened through open(), which builds them with Robolectric and
 * keeps each controller in SCREENS so close() can later take the screen through to destroy.
 * assertOpens waits for the next screen the app starts, opens it and checks it reaches RESUMED.
 * Expected values are fetched from the same API with the parameters the app saved in its
 * preferences, and the server configs a test changes are set back in tearDown.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import api.MeasureApi;
import cn.jpush.android.api.NotificationMessage;
import cn.welbero.measurement_speed.drawvideo.DrawVideoActivity;
import cn.welbero.measurement_speed.receiver.JPushReceiver;
import cn.welbero.measurement_speed.util.ApiGetHomeWeatherForecast;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import stub.server.AccountBackend;
import stub.server.Accounts;
import stub.server.Host;

/** HomeMenuActivity, signed in by one-tap login: its tiles, navigation, dialogs, update, shared-farm links and push. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * One number for every test, passed to Jobs.oneTapSignIn by signIn() and used when a system
     * message is added for this account.
     */
    private static final String SIM = "13900139010";
    /**
     * Static, so it outlives each test instance; tearDown clears it so controllers of one test's
     * screens do not carry over to the next.
     */
    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before each test; used to fetch the values the screens are expected to show.
     */
    private MeasureApi api;

    @Before
    public void setUp() {
        api = Jobs.api();
    }

    @After
    public void tearDown() {
        // Resets the shared state each test may change: the open screens, the stub.sim.number
        // property and the server configs for version, update mode and notice, so a later test
        // starts from these values.
        SCREENS.clear();
        System.clearProperty("stub.sim.number");
        AccountBackend.setConfig("app_version", "1.0");
        AccountBackend.setConfig("app_update", "1");
        AccountBackend.setConfig("is_notice", "0");
        AccountBackend.setConfig("notice_value", "");
    }

    @Test
    public void featureGridOpensEachScreen() throws Exception {
        // Each pair is a tile's view id and the screen class its tap is expected to start.
        Object[][] tiles = {{R.id.home_my_farm, MyFarmActivity.class}, {R.id.home_add_plot, AddPlotActivity.class},
            {R.id.home_automatic_measure, AutomaticMobileActivity.class}, {R.id.home_airborne_measure, AirborneMobileNewActivity.class},
            {R.id.home_ranking, AutoRankingListActivity.class}, {R.id.home_share, ShareMyActivity.class},
            {R.id.home_machine_operation_real_point, RealPointActivity.class}, {R.id.home_common_conversion, ConversionToolActivity.class},
            {R.id.home_calculator, CalculatorActivity.class}, {R.id.home_theodolite, TheodoliteCameraActivity.class},
            {R.id.home_subsidy, SubsidyActivity.class}, {R.id.home_san_nong, SanNongActivity.class},
            {R.id.home_feedback, QAFeedbackActivity.class}, {R.id.home_draw_video, DrawVideoActivity.class},
            {R.id.home_insurance, InsuranceActivity.class}, {R.id.home_video_activity, VideoListActivity.class},
            {R.id.home_racing, CompetitionRegistrationPersonalActivity.class}, {R.id.home_icon_sailing, CompetitionDetailsActivity.class},
            {R.id.home_system_message_icon, SystemMessageActivity.class}};
        signIn();
        for (Object[] tile : tiles) {
            // A new home for each tile, so every tap starts from the same screen.
            Activity home = open(new Intent(app, HomeMenuActivity.class));
            home.findViewById((Integer) tile[0]).performClick();
            assertOpens((Class<?>) tile[1]);
        }
    }

    @Test
    public void bottomNavigationSwitchesScreens() throws Exception {
        Object[][] items = {{R.id.bottom_navigation_view_account_book, AccountBookListMenuActivity.class},
            {R.id.bottom_navigation_view_deal, DealListMenuActivity.class}, {R.id.bottom_navigation_view_vote, VoteActivity.class},
            {R.id.bottom_navigation_view_mine, PersonalInformationMenuNewActivity.class}};
        signIn();
        for (Object[] item : items) {
            Activity home = open(new Intent(app, HomeMenuActivity.class));
            home.findViewById((Integer) item[0]).performClick();
            // Switching to a tab finishes home, so home is expected to finish and the tab's screen
            // to open.
            assertTrue(home.isFinishing());
            assertOpens((Class<?>) item[1]);
        }
        // the user's details come after the tap: home doesn't open again over the tab
        Accounts.byToken(app.getSharedPreferences("measurement", 0).getString("api_token", "")).avatar = "avatar.jpg";
        // Built without open(), so this home is not kept in SCREENS and close() is never used on
        // it.
        Robolectric.buildActivity(HomeMenuActivity.class).setup().get()
                .findViewById(R.id.bottom_navigation_view_account_book).performClick();
        assertOpens(AccountBookListMenuActivity.class);
        // After a second with nothing else started, no home screen has been opened again on top of
        // the tab.
        Host.waitFor(() -> false, 1000);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void configsShowTheNoticeOncePerDay() throws Exception {
        // Turns the notice on with its text before sign-in, so the first home shows it.
        AccountBackend.setConfig("is_notice", "1");
        AccountBackend.setConfig("notice_value", "明日停机维护两小时");
        Activity home = open(signIn());
        Dialog notice = awaitDialog(R.id.notice_dialog_notice_content);
        // The notice flag from the configs is cached in preferences as "config_is_notice".
        assertEquals("1", prefs().getString("config_is_notice", ""));
        assertEquals("紧急通知", text(notice, R.id.notice_dialog_notice_title));
        assertEquals("明日停机维护两小时", text(notice, R.id.notice_dialog_notice_content));
        notice.findViewById(R.id.notice_dialog_button_confirm).performClick();
        assertFalse(notice.isShowing());
        // the same day it does not show again
        close(home);
        open(new Intent(app, HomeMenuActivity.class));
        Host.waitFor(() -> false, 1500);
        assertNull(dialogWith(R.id.notice_dialog_notice_content));
    }

    @Test
    public void weatherAndWarningTilesShowTheCachedForecastAndOpenTheirScreens() throws Exception {
        Intent login = signIn();
        SharedPreferences prefs = prefs();
        // what sign-in fetched in the background: the forecast, the farm-work tip and the warnings
        assertTrue(Host.waitFor(() -> prefs.contains("phenomena_cn") && prefs.contains("getEarlyWarning_calender")
                && prefs.contains("HomeMenuEarlyWarningActivity_getHomeServiceTip_code"), 8000));
        HomeMenuActivity home = (HomeMenuActivity) open(login);
        // isShown needs the view and all its parents to be visible, so both tiles must really be
        // on screen.
        assertTrue(Host.waitFor(() -> home.weatherLayout.isShown() && home.warningTipLayout.isShown(), 5000));
        String token = prefs.getString("api_token", "");
        ApiGetHomeWeatherForecast.DataBean weather =
                api.fetchHomeWeatherForecast(token, prefs.getString("map_address", "")).execute().body().getData();
        assertEquals(prefs.getString("city", "?"), home.cityView.getText().toString());
        // The temperature is shown as "max~min".
        assertEquals(weather.getMax_temperature() + "~" + weather.getMin_temperature(), home.temperatureView.getText().toString());
        assertEquals(weather.getPhenomena_cn(), home.weatherView.getText().toString());
        String tip = api.fetchHomeServiceTip(token, prefs.getString("current_lat", ""), prefs.getString("current_lng", ""))
                .execute().body().getData().getTitle();
        assertEquals(tip, home.warningTitleView.getText().toString());
        // At most three warning icons are shown: five warnings give three icons, two give two.
        int warnings = api.fetchEarlyWarning(token, prefs.getString("current_city", "")).execute().body().getData().size();
        int icons = 0;
        for (View icon : new View[]{home.warningIcon1, home.warningIcon2, home.warningIcon3}) {
            icons += icon.isShown() ? 1 : 0;
        }
        assertEquals(Math.min(3, warnings), icons);
        home.weatherLayout.performClick();
        assertOpens(WeatherActivity.class);
        HomeMenuActivity again = (HomeMenuActivity) open(new Intent(app, HomeMenuActivity.class));
        // The day-night part of the tile opens the early warning screen, unlike the weather part.
        again.dayNightLayout.performClick();
        assertOpens(HomeMenuEarlyWarningActivity.class);
    }

    @Test
    public void badgesCountUnreadMessagesAndOpenVotes() throws Exception {
        Intent login = signIn();
        // Added before home opens, so its first load of messages already counts it.
        AccountBackend.addSystemMessage(SIM, "作业提醒", "今日适宜深松作业");
        HomeMenuActivity home = (HomeMenuActivity) open(login);
        String token = prefs().getString("api_token", "");
        int messages = api.fetchSystemMessage(token).execute().body().getData().size();
        // The badge is expected to show the number of system messages the server lists for the
        // account.
        assertTrue(Host.waitFor(() -> home.messageBadge.isShown()
                && home.messageBadge.getText().toString().equals(String.valueOf(messages)), 5000));
        int open = 0;
        for (ApiGetVotes.DataBean vote : api.fetchVotes(token).execute().body().getData()) {
            // A vote with vote_option_id "0" is counted as not yet voted on; the vote tab's badge
            // is expected to show that count.
            open += vote.getVote_option_id().equals("0") ? 1 : 0;
        }
        String unvoted = String.valueOf(open);
        TextView votes = home.findViewById(R.id.bottom_navigation_view_vote_tv);
        assertTrue(Host.waitFor(() -> votes.isShown() && votes.getText().toString().equals(unvoted), 5000));
    }

    @Test
    public void updatePromptDownloadsTheApkAndStartsTheInstall() throws Exception {
        // The server reports version 1.1, which leads home to offer an update; tearDown sets it
        // back to 1.0.
        AccountBackend.setConfig("app_version", "1.1");
        Intent login = signIn();
        // optional: "later" closes the prompt
        Activity optional = open(login);
        // Awaited by the update button, since the prompt appears after home loads the configs.
        Dialog prompt = awaitDialog(R.id.v_update_dialog_button_update);
        View later = prompt.findViewById(R.id.update_dialog_button_later_layout);
        assertTrue(later.isShown());
        later.performClick();
        assertFalse(prompt.isShowing());
        close(optional);
        // forced: no "later"; updating downloads the APK and installs it once allowed to
        AccountBackend.setConfig("app_update", "2");
        HomeMenuActivity home = (HomeMenuActivity) open(new Intent(app, HomeMenuActivity.class));
        Dialog forced = awaitDialog(R.id.v_update_dialog_button_update);
        assertFalse(forced.findViewById(R.id.update_dialog_button_later_layout).isShown());
        forced.findViewById(R.id.v_update_dialog_button_update).performClick();
        // Plays the download service for the request the update button enqueued and returns the
        // written APK file.
        File apk = download(home);
        Activity permission = assertOpens(AndroidOPermissionActivity.class);
        Intent settings = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // Installs are allowed before the settings screen answers with CANCELED; the install
        // intent is expected even so.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(permission).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent carries the APK through FileProvider with this authority, as a
        // content Uri.
        assertEquals(FileProvider.getUriForFile(app, "cn.welbero.measurement", apk), install.getData());
        // The APK served carries its version in assets/version.txt, which must match the version
        // the server reported.
        assertEquals("1.1", versionIn(apk));
    }

    @Test
    public void sharedFarmLinkOpensHomeAndSavesTheShare() throws Exception {
        // The sharer is a separate account with its own token, signed in through Accounts rather
        // than by one-tap.
        String sharer = Accounts.signIn("13900139011");
        String farm = Jobs.plot(sharer, "东岗玉米地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        // The share code the server returns for the plot is what the link carries.
        String share = api.saveShare(sharer, farm).execute().body().getData().getShare();
        signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/wechat/share?share=" + share))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the browsable link through the package manager checks that it is handled by
        // HomeMenuActivity.
        String opens = app.getPackageManager().resolveActivity(link, 0).activityInfo.name;
        assertEquals(HomeMenuActivity.class.getName(), opens);
        // open() needs a component, so the resolved class is set on the link before it opens.
        open(link.setClassName(app, opens));
        String token = prefs().getString("api_token", "");
        // Polls until the share shows in this user's list; a failing request counts as not yet.
        assertTrue(Host.waitFor(() -> {
            try {
                return !api.fetchOtherShares(token).execute().body().getData().isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        assertEquals("东岗玉米地", api.fetchShareDetails(token, share).execute().body().getData().get(0).getName());
    }

    @Test
    public void openingAPushNotificationStartsHome() throws Exception {
        signIn();
        // An empty notification is enough: opening any push is expected to start home.
        new JPushReceiver().onNotifyMessageOpened(app, new NotificationMessage());
        assertOpens(HomeMenuActivity.class);
    }

    // ---- helpers ----

    private Intent signIn() {
        // Returns the intent the one-tap sign-in ends with, which opens home.
        return Jobs.oneTapSignIn(SIM);
    }

    /** Starts the screen as Android would and lets its first answers arrive. */
    private static Activity open(Intent intent) throws Exception {
        // The intent must name a component: implicit intents are given a class first, as the link
        // test does.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        SCREENS.put(screen.get(), screen);
        // A short pause so the screen's first server answers arrive before the caller looks at it.
        Host.waitFor(() -> false, 300);
        return screen.get();
    }

    /** The user leaves the screen for good. */
    private static void close(Activity activity) {
        // Only screens opened through open() are in SCREENS and can be closed this way.
        SCREENS.remove(activity).pause().stop().destroy();
    }

    /** The app's next screen is the given one, and it opens: resumed, not crashed. */
    private static Activity assertOpens(Class<?> screen) throws Exception {
        // Waits up to 5000 ms for the next screen the app starts; null means nothing was started
        // in time.
        Intent next = AppLauncher.nextScreen(5000);
        assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity activity = open(next);
        // The lifecycle state is only checked for screens that expose a Lifecycle.
        if (activity instanceof LifecycleOwner) {
            assertEquals(screen.getSimpleName(), Lifecycle.State.RESUMED,
                    ((LifecycleOwner) activity).getLifecycle().getCurrentState());
        }
        return activity;
    }

    /** Plays the system's download service: fetches the enqueued request from its server and reports it complete. */
    private File download(HomeMenuActivity home) throws Exception {
        // The id of the request home's downloader enqueued with DownloadManager.
        long id = home.downloader.downloadId;
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        byte[] apk;
        // The request's URI is fetched over a plain URL connection, as the system download would.
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            apk = in.readAllBytes();
        }
        File file = new File(shadowOf(request).getDestination().getPath());
        Files.write(file.toPath(), apk);
        // Marked successful so the download appears finished when the receiver looks it up by its
        // id.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // delivered as Android delivers to a receiver an Activity registered: with that Activity as its context
        home.downloader.completeReceiver.onReceive(home,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the receiver's follow-up, such as starting the permission screen, run before the
        // caller checks it.
        Host.waitFor(() -> false, 300);
        return file;
    }

    private static String versionIn(File apk) throws Exception {
        // Reads the zip entries in order; null when the APK has no assets/version.txt.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.getName().equals("assets/version.txt")) {
                    return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static Dialog awaitDialog(int id) {
        // Waits up to 5 s for the dialog; the assertion fails the test if it never shows.
        assertTrue(Host.waitFor(() -> dialogWith(id) != null, 5000));
        return dialogWith(id);
    }

    /**
     * Dialogs are told apart by a view only they contain; the first showing dialog with that id is
     * returned, or null.
     */
    private static Dialog dialogWith(int id) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The app's preferences file "measurement" in private mode (0), where sign-in keeps the token,
     * city and cached configs.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("measurement", 0);
    }

}
