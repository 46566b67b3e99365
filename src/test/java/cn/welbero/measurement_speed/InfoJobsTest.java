package cn.welbero.measurement_speed;

import static cn.welbero.measurement_speed.Jobs.await;
import static cn.welbero.measurement_speed.Jobs.idle;
import static cn.welbero.measurement_speed.Jobs.open;
import static cn.welbero.measurement_speed.Jobs.openFrom;
import static cn.welbero.measurement_speed.Jobs.pick;
import static cn.welbero.measurement_speed.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import api.MeasureApi;
import cn.welbero.measurement_speed.util.ApiGetAutoRankingList;
import cn.welbero.measurement_speed.util.ApiGetEarlyWarning;
import cn.welbero.measurement_speed.util.ApiGetHomeServiceTip;
import cn.welbero.measurement_speed.util.ApiGetHomeWeatherForecast;
import cn.welbero.measurement_speed.util.ApiGetInsuranceAd;
import cn.welbero.measurement_speed.util.ApiGetSystemMessage;
import cn.welbero.measurement_speed.util.ApiGetWeatherAlarm;
import cn.welbero.measurement_speed.util.ApiGetWeatherForecast;
import stub.server.AccountBackend;
import stub.server.Accounts;
import stub.server.CommunityBackend;
import stub.server.Host;

/** The information jobs started from Home: weather, warnings and tips, messages, insurance, subsidies, ranking. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest {

    /**
     * One application instance per test; both the screens and the prefs() helper read the same
     * "measurement" preferences from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MeasureApi api;
    /**
     * Empty until the signIn helper runs; every api call in a test depends on that order.
     */
    private String token;

    @Before
    public void setUp() {
        api = Jobs.api();
    }

    @After
    public void tearDown() {
        // oneTapSignIn sets this property, so clearing it here keeps the SIM number from carrying
        // over into the next test.
        System.clearProperty("stub.sim.number");
    }

    @Test
    public void weatherShowsNowTheWeekAndThePlacesAlarms() throws Exception {
        // The warning issued here is the one the test later expects at the end of the place's
        // alarm list.
        AccountBackend.issueWarning("哈尔滨市", 4, 2);
        Activity home = open(signIn("13900200001"));
        WeatherActivity weather = (WeatherActivity) openFrom(home, R.id.home_weather);
        // The expected place and address are read from the prefs the app filled after sign-in, so
        // the screen and the test ask the server about the same place.
        String place = prefs().getString("current_city", "");
        ApiGetHomeWeatherForecast.DataBean now =
                api.fetchHomeWeatherForecast(token, prefs().getString("map_address", "")).execute().body().getData();
        assertEquals(place, weather.addressText.getText().toString());
        assertEquals(now.getPhenomena_cn(), weather.phenomenaText.getText().toString());
        // The screen joins the range as max then min, with "~" between them and no spaces.
        assertEquals(now.getMax_temperature() + "~" + now.getMin_temperature(), weather.temperatureText.getText().toString());
        // Two spaces separate wind power and direction.
        assertEquals(now.getWind_power() + "  " + now.getWind_direction(), weather.windText.getText().toString());
        List<ApiGetWeatherForecast.DataBean.AllBean> days = api.getWeatherForecast(token, place).execute().body().getData().getAll();
        // The forecast list fills asynchronously, so both the count label and at least one
        // laid-out row must be there before rows are read.
        assertTrue(await(() -> weather.forecastCountText.isShown() && weather.dayRecyclerView.getChildCount() > 0));
        // With a seven-day answer, for example, the label reads "7天预报".
        assertEquals(days.size() + "天预报", weather.forecastCountText.getText().toString());
        View today = weather.dayRecyclerView.getChildAt(0);
        assertEquals(days.get(0).getDate(), text(today, R.id.date));
        assertEquals(days.get(0).getDay_phenomena_cn(), text(today, R.id.day_weather));
        assertEquals(days.get(0).getMax_temperature() + "~" + days.get(0).getMin_temperature(), text(today, R.id.temperature_range));
        // the place's alarms: the first on the banner, all of them on the list it opens
        List<ApiGetWeatherAlarm.DataBean> alarms = api.getWeatherAlarm(token, place).execute().body().getData();
        // The banner is hidden until the alarm answer arrives.
        assertTrue(await(() -> weather.alarmLayout.isShown()));
        // The banner joins the first alarm's type name and level name with no separator.
        assertEquals(alarms.get(0).getType_name() + alarms.get(0).getLevel_name(), weather.alarmText.getText().toString());
        Activity list = openFrom(weather, R.id.weather_alarmLayout);
        List<String> expected = new ArrayList<>();
        for (ApiGetWeatherAlarm.DataBean alarm : alarms) {
            // A list row pairs the same type-and-level title with the published content.
            expected.add(alarm.getType_name() + alarm.getLevel_name() + "|" + alarm.getPublish_content());
        }
        // This checks that the issued warning reached the list, so the equality below cannot pass
        // on a list that lacks it.
        assertTrue(expected.get(expected.size() - 1).startsWith("寒潮黄色预警|"));
        assertEquals(expected, rows(list.findViewById(R.id.warningTips_recycler_view), R.id.warning_tips_title, R.id.warning_tips_content));
    }

    @Test
    public void earlyWarningsShowTheDaysTipsAndThePlacesWarnings() throws Exception {
        // A warning for the same city, expected last among the early warnings below.
        AccountBackend.issueWarning("哈尔滨市", 12, 2);
        Activity home = open(signIn("13900200002"));
        HomeMenuEarlyWarningActivity screen = (HomeMenuEarlyWarningActivity) openFrom(home, R.id.home_tip_bottom);
        SharedPreferences prefs = prefs();
        // The tip is asked for by the latitude and longitude the app stored, the same pair the
        // screen used.
        ApiGetHomeServiceTip.DataBean tip = api.fetchHomeServiceTip(token, prefs.getString("current_lat", ""),
                prefs.getString("current_lng", "")).execute().body().getData();
        assertEquals(tip.getTitle(), screen.titleView.getText().toString());
        // Date and time are separated by four spaces.
        assertEquals(tip.getDate() + "    " + tip.getTime(), screen.dateView.getText().toString());
        // both lists are laid out whole in the screen's scroll view
        assertEquals(screen.rvService.getAdapter().getItemCount(), screen.rvService.getChildCount());
        assertEquals(screen.rvRemind.getAdapter().getItemCount(), screen.rvRemind.getChildCount());
        List<String> tips = new ArrayList<>();
        for (ApiGetHomeServiceTip.DataBean.TipBean t : tip.getTip()) {
            // Each tip row shows its time, then the weather and the reminder behind their fixed
            // labels.
            tips.add(t.getTime() + "|天气：" + t.getWeather() + "|提醒：" + t.getTip());
        }
        assertEquals(tips, rows(screen.rvService, R.id.home_menu_early_warning_remind_time_text,
                R.id.home_menu_early_warning_remind_weather_text, R.id.home_menu_early_warning_remind_tip_text));
        List<String> warnings = new ArrayList<>();
        for (ApiGetEarlyWarning.DataBean w : api.fetchEarlyWarning(token, prefs.getString("current_city", "")).execute().body().getData()) {
            warnings.add(w.getTitle() + "|发布时间：" + w.getEffective());
        }
        // This confirms the issued warning is present before the whole list is compared.
        assertTrue(warnings.get(warnings.size() - 1).startsWith("哈尔滨市气象台发布大雾黄色预警信号|"));
        assertEquals(warnings, rows(screen.rvRemind, R.id.home_menu_early_warning_explain_title_text,
                R.id.home_menu_early_warning_explain_time_text));
    }

    @Test
    public void systemMessagesAreListedAndNoLongerCountAsUnread() throws Exception {
        // Sign-in comes first, so the message added next is new to this user and must appear as
        // unread.
        Intent login = signIn("13900200003");
        // The added message is the newest, so the server lists it first, as the assertion on
        // sent.get(0) expects.
        AccountBackend.addSystemMessage("13900200003", "补贴公示", "本年度农机购置补贴名单已公示");
        // A controller rather than a bare activity, so Home can later be stopped and resumed like
        // a screen left in the background.
        ActivityController<HomeMenuActivity> home = Robolectric.buildActivity(HomeMenuActivity.class, login).setup();
        // The badge appears only once the unread messages have been fetched.
        assertTrue(await(() -> home.get().messageBadge.isShown()));
        SystemMessageActivity messages = (SystemMessageActivity) openFrom(home.get(), R.id.home_system_message_icon);
        // Home goes to the background while the message list is on top, as it would on a device.
        home.pause().stop();
        List<String> sent = new ArrayList<>();
        for (ApiGetSystemMessage.DataBean m : api.fetchSystemMessage(token).execute().body().getData()) {
            sent.add(m.getName() + "|" + m.getValue() + "|" + m.getDate());
        }
        // The server lists the newest message first, so the one just added leads the list.
        assertTrue(sent.get(0).startsWith("补贴公示|本年度农机购置补贴名单已公示|"));
        assertEquals(sent, rows(messages.messageList, R.id.name, R.id.value, R.id.date));
        messages.findViewById(R.id.system_message_page_back_icon).performClick();
        // The back icon finishes the message screen rather than starting another one.
        assertTrue(messages.isFinishing());
        // Restarting Home makes it refresh its badge; the badge now stays hidden, so opening the
        // list marked the messages as read.
        home.restart().resume();
        assertFalse(home.get().messageBadge.isShown());
    }

    @Test
    public void insuranceListsTheOffersAndOpensAnOffersPage() throws Exception {
        Activity home = open(signIn("13900200004"));
        InsuranceActivity insurance = (InsuranceActivity) openFrom(home, R.id.home_insurance);
        List<ApiGetInsuranceAd.DataBean> offers = api.fetchInsuranceAd(token).execute().body().getData();
        // Offers load asynchronously; the empty layout is judged only after rows exist.
        assertTrue(await(() -> insurance.adsRecycler.getChildCount() > 0));
        assertFalse(insurance.emptyLayout.isShown());
        List<String> expected = new ArrayList<>();
        for (ApiGetInsuranceAd.DataBean offer : offers) {
            expected.add(offer.getTitle() + "|" + offer.getIntroduce() + "|" + offer.getPrice());
        }
        assertEquals(expected, rows(insurance.adsRecycler, R.id.item_insurance_biaoti, R.id.item_insurance_jeishao,
                R.id.item_insurance_jiage));
        // The last offer is tapped to show that a tap maps to the right position, not just to the
        // first row.
        int last = offers.size() - 1;
        // rows() last scrolled to the final position, so a view holder for the last offer exists
        // here.
        insurance.adsRecycler.findViewHolderForAdapterPosition(last).itemView.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        // The offer opens in an external viewer through ACTION_VIEW carrying the offer's URL as
        // data.
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(offers.get(last).getUrl(), page.getDataString());
    }

    @Test
    public void subsidyLookupAnswersAnEmptyName() throws Exception {
        Activity home = open(signIn("13900200005"));
        SubsidyActivity query = (SubsidyActivity) openFrom(home, R.id.home_subsidy);
        // The pickers need the year list, which arrives from the server after the screen opens.
        assertTrue(await(() -> query.yearList != null));
        // The first region and the first year are chosen, so the name is the only field still
        // missing.
        pick(query, R.id.btn_select_region);
        pick(query, R.id.btn_select_year);
        // Only spaces: the screen treats the name as empty, as the toast shows.
        query.nameEditText.setText("  ");
        query.findViewById(R.id.next_step_button).performClick();
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // No next screen within 500 ms means the lookup stopped at the toast.
        assertNull(AppLauncher.nextScreen(500));
    }

    @Test
    public void rankingShowsTheUsersWorkAndTheRankedEntries() throws Exception {
        Intent login = signIn("13900200006");
        // Work recorded before the ranking opens, so the user's own row has a known total.
        CommunityBackend.recordWork(Accounts.byToken(token), 2000, "黑龙江省哈尔滨市道里区");
        AutoRankingListActivity ranking = (AutoRankingListActivity) openFrom(open(login), R.id.home_ranking);
        ApiGetAutoRankingList answer = api.getAutoRankingList(token).execute().body();
        assertTrue(await(() -> ranking.recyclerView.getChildCount() > 0));
        // The first row is the user's own summary, laid out above the ranked entries.
        View first = ranking.recyclerView.getChildAt(0);
        assertEquals(answer.getUser_name(), text(first, R.id.auto_point_list_name));
        // The recorded 2000 gives 2000 × 0.0015 = 3.00, the same factor the machine tests apply to
        // area_num.
        assertEquals("3.00(1)", text(first, R.id.auto_point_list_total));
        // user_ranking is a string field, read directly rather than through a getter.
        int rank = Integer.parseInt(answer.user_ranking);
        // The test expects the rank number to show only beyond third place; ranks 1 to 3 leave the
        // label empty.
        assertEquals(rank <= 3 ? "" : String.valueOf(rank), text(first, R.id.auto_point_list_ranking));
        List<String> expected = new ArrayList<>();
        for (ApiGetAutoRankingList row : answer.data) {
            expected.add(row.getSubDataBean().getName() + "|" + row.getSubDataBean().getAddress());
        }
        assertEquals(expected, rows(ranking.recyclerView, R.id.item_auto_ranking_list_name, R.id.item_auto_ranking_list_address));
    }

    // ---- helpers ----

    /**
     * One-tap sign-in on a fresh install (agree, allow, tap) and what it fetches in the background; returns the
     * Intent that opens Home.
     */
    private Intent signIn(String sim) {
        // The flow runs a fresh install through to the Home intent; the waits below cover what it
        // fetches afterwards.
        Intent home = Jobs.oneTapSignIn(sim);
        SharedPreferences prefs = prefs();
        // The three keys come from the weather, early-warning and service-tip fetches. Waiting up
        // to 8 s for all of them means later screens open with their cached data in place.
        assertTrue(Host.waitFor(() -> prefs.contains("wind_direction") && prefs.contains("getEarlyWarning_calender")
                && prefs.contains("HomeMenuEarlyWarningActivity_getHomeServiceTip_code"), 8000));
        // The token is read only after the fetches, from the same prefs the app uses.
        token = prefs.getString("api_token", "");
        return home;
    }

    /** Each row of the list the screen shows (scrolled to it), its texts joined by "|". */
    private static List<String> rows(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        // The loop runs over the adapter's item count, not the laid-out children, so rows outside
        // the visible area are included.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling and then idling the main looper lays out the row, so a view holder exists
            // for position i.
            list.scrollToPosition(i);
            idle();
            View item = list.findViewHolderForAdapterPosition(i).itemView;
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                // The first text is appended without a separator; each later one gets "|", giving
                // for example "title|content".
                row.append(row.length() == 0 ? "" : "|").append(((TextView) item.findViewById(id)).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private SharedPreferences prefs() {
        // Mode 0 is the private mode; "measurement" is the preferences file the app itself reads
        // and writes.
        return app.getSharedPreferences("measurement", 0);
    }
}
