/*
 * Checks a launch with a token already stored. SplashActivity must load the weather, area id,
 * messages, the list kept as string_gson, the top ad picture and the early warnings into the
 * measurement prefs. It must then show the ad source named by config_splash_ad_weight and only
 * afterwards open Home. Expected values are fetched again from the same server through a separate
 * Retrofit MeasureApi and compared with what the app stored. One test walks the sources "1", "3",
 * "2" and empty in turn, rewriting the weight and relaunching the splash each time. homeAfterAd
 * advances the looper past each ad and checks that the server recorded the source shown.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.MeasureApi;
import app.platform.MapUtils;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.server.AccountBackend;
import stub.server.Accounts;
import stub.server.Host;

/** Launching with a stored token: the background data, the splash ad the config names, then Home. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Signs in on the server and later selects that account's ad records, so both uses must share
     * this number.
     */
    private static final String MOBILE = "13900139101";
    /**
     * Assigned inside the test and read by launch and the wait lambdas, so launch must not run
     * before it is set.
     */
    private SharedPreferences prefs;

    @Test
    public void storedTokenLoadsDataShowsConfiguredAdThenHome() throws Exception {
        Host.start();
        // Fixes the position property to the same coordinates as current_lat and current_lng
        // below, so the address the app resolves is stable.
        System.setProperty("amap.location", "45.75,126.63");
        // Creates the account on the server and returns a valid token, so no sign-in screens are
        // needed.
        String token = Accounts.signIn(MOBILE);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("measurement", 0);
        // Today's date is built as year, month and day joined by dashes, with no zero padding.
        // Calendar months are 0-based, hence the +1, so the fifth of March ends in -3-5.
        Calendar now = Calendar.getInstance();
        // what an earlier sign-in left: the token and the last position
        prefs.edit().putString("api_token", token).putString("current_city", "黑龙江省哈尔滨市道里区新农镇红星村二组")
                .putString("current_lat", "45.75").putString("current_lng", "126.63")
                // messages are fetched by the hour of day; a visit earlier today that recorded no window fetches now
                .putString("getSystemMessage_date",
                        now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE))
                .commit();

        // "1": AdHub's placeholder covers the splash while the background data comes in
        SplashActivity splash = launch("1");
        // Waits up to eight seconds for every key the background loads write; they finish in no
        // set order, so all six are polled together.
        assertTrue(Host.waitFor(() -> prefs.contains("phenomena_cn") && prefs.contains("getSystemMessage_gson_list")
                && prefs.contains("string_gson") && prefs.contains("DetailedForecastLinear_areaid")
                && prefs.contains("HomeMenuEarlyWarningActivity_getEarlyWarning_EarlyWarning")
                && prefs.contains("HomeMenuEarlyWarningActivity_getHomeServiceTip_title"), 8000));
        // The address the app resolved is reused as the query for the direct API calls, so each
        // comparison uses the app's own input.
        String address = prefs.getString("map_address", "");
        assertTrue(address, address.contains("红星村"));
        // Each MeasureApi method is called against the host it belongs to, so the base URL changes
        // from call to call.
        var weather = api("https://app-server.example").fetchHomeWeatherForecast(token, address).execute().body();
        assertEquals(weather.getData().getPhenomena_cn(), prefs.getString("phenomena_cn", ""));
        assertEquals(weather.getData().getMax_temperature(), prefs.getString("max_temperature", ""));
        assertEquals(weather.getData().getWind_direction(), prefs.getString("wind_direction", ""));
        assertEquals(api("https://api.example").fetchWeatherArea(token, address).execute().body().getData().getId(),
                prefs.getString("DetailedForecastLinear_areaid", ""));
        assertTrue(prefs.getString("getSystemMessage_gson_list", "").contains("欢迎加入"));
        // The message count is stored as a string, here "1".
        assertEquals("1", prefs.getString("getSystemMessage_data_size", ""));
        // string_gson must hold a JSON array of exactly three entries.
        assertEquals(3, new JsonParser().parse(prefs.getString("string_gson", "")).getAsJsonArray().size());
        // The top ad picture is saved as take_photo/top_ad_1.png in the camera directory; the
        // download finishes on its own time, hence the separate five-second wait.
        File picture = new File(MapUtils.getCameraDirectory(splash) + "/take_photo/top_ad_1.png");
        assertTrue("top ad picture kept", Host.waitFor(picture::isFile, 5000));
        var warnings = api("https://service.example").fetchEarlyWarning(token, prefs.getString("current_city", ""))
                .execute().body();
        // Only the number of warnings is compared, not their content.
        assertEquals(warnings.getData().size(), new JsonParser().parse(
                prefs.getString("HomeMenuEarlyWarningActivity_getEarlyWarning_EarlyWarning", "")).getAsJsonArray().size());
        assertEquals("哈尔滨市农事作业提醒", prefs.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_title", ""));
        // For source "1", the placeholder is a TextView reading AD as the container's first child,
        // and the container must be visible.
        ViewGroup adHub = splash.findViewById(R.id.splash_ad_container);
        assertTrue(adHub.isShown());
        assertEquals("AD", ((TextView) adHub.getChildAt(0)).getText().toString());
        homeAfterAd(splash, "1");

        // "3": ADSuyi's splash through the AdMobile adapter, with its skip countdown
        splash = launch("3");
        // Source "3" shows a skip label that starts at five seconds once the ad is in place.
        TextView skip = splash.findViewById(R.id.third_ad_text_view);
        assertTrue(Host.waitFor(skip::isShown, 3000));
        assertEquals("跳过5s", skip.getText().toString());
        assertTrue(((ViewGroup) splash.findViewById(R.id.third_ad_view)).getChildCount() > 0);
        homeAfterAd(splash, "3");

        // "2": the ad SDK of com.elravo: its ad network 1 puts its splash into the banner container
        splash = launch("2");
        ViewGroup banner = splash.findViewById(R.id.banner_container_layout);
        // Source "2" fills the banner container, so the test checks that container's children and
        // visibility.
        assertTrue(Host.waitFor(() -> banner.getChildCount() > 0 && banner.isShown(), 8000));
        homeAfterAd(splash, "2");

        // no ad source named: Home at once
        splash = launch("");
        // With an empty weight no ad runs, so Home opens within three seconds without advancing
        // the looper.
        assertEquals(HomeMenuActivity.class.getName(), AppLauncher.nextScreen(3000).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    private SplashActivity launch(String adWeight) {
        // commit writes synchronously, so the new weight is stored before the next SplashActivity
        // is built.
        prefs.edit().putString("config_splash_ad_weight", adWeight).commit();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /** The splash stays while the ad runs; once its time is up the app opens Home. */
    private static void homeAfterAd(SplashActivity splash, String adWeight) {
        // A 300 ms look must find no next screen, because the ad still holds the splash.
        assertNull(AppLauncher.nextScreen(300));
        // Six seconds of main-looper time covers the ad's run; the skip label of source "3" starts
        // at five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertHome(AppLauncher.nextScreen(3000), adWeight);
        assertTrue(splash.isFinishing());
    }

    /** Home opened, and the server counted the ad source shown. */
    private static void assertHome(Intent next, String adWeight) {
        assertNotNull("Home opened", next);
        assertEquals(HomeMenuActivity.class.getName(), next.getComponent().getClassName());
        // Only the newest ad record is read. Earlier launches in this test left older records, so
        // the last one must carry the id of the source just shown.
        assertTrue(Host.waitFor(() -> {
            List<Map<String, String>> ads = AccountBackend.records(MOBILE, "ad");
            return !ads.isEmpty() && ads.get(ads.size() - 1).get("id").equals(adWeight);
        }, 3000));
    }

    /**
     * A new Retrofit with Gson per call, separate from the app's client, so the checks read the
     * server directly.
     */
    private static MeasureApi api(String url) {
        return new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build()
                .create(MeasureApi.class);
    }
}
