/*
 * Runs the app's profile, insurance, subsidy, weather, plot-editing, GPS-measuring and video
 * screens end to end under Robolectric, and checks both what each screen shows and what the server
 * returns through the shared MeasureApi. Each test first calls signIn with its own mobile number,
 * which stores the token in this class and in the "measurement" preferences that the screens read.
 * Screens are reached through the caller's own buttons via the Jobs helpers. Results between
 * activities are captured and handed back by hand with receiveResult. Checks on asynchronous work
 * go through await, and its boolean is asserted.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static cn.welbero.measurement_speed.Jobs.await;
import static cn.welbero.measurement_speed.Jobs.idle;
import static cn.welbero.measurement_speed.Jobs.open;
import static cn.welbero.measurement_speed.Jobs.openFrom;
import static cn.welbero.measurement_speed.Jobs.pick;
import static cn.welbero.measurement_speed.Jobs.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import api.MeasureApi;
import cn.welbero.measurement_speed.drawvideo.DrawVideoActivity;
import cn.welbero.measurement_speed.service.LocationRealService;
import cn.welbero.measurement_speed.util.ApiFarmDetails;
import cn.welbero.measurement_speed.util.ApiGetFarms;
import cn.welbero.measurement_speed.util.ApiGetSubsidyInfo;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;
import stub.server.AccountBackend;
import stub.server.Accounts;

/**
 * The image viewer, bank card, reward, settings, insurance, subsidies, weather page, plot edit, real-time points and
 * the video screens, each opened from its caller and driven against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class NewScreensTest {

    /**
     * The application context used to build intents, hold the cache files and open preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched again before every test. Calls that pass token need signIn to have run first.
     */
    private MeasureApi api;
    private String token;

    @Before
    public void setUp() {
        api = Jobs.api();
    }

    @After
    public void tearDown() {
        // Removes the JVM-wide amap.location property that
        // realPointMarksCornersFromFixesAndShowsTheArea sets, so it does not leak into tests that
        // run later in the same process.
        System.clearProperty("amap.location");
    }

    @Test
    public void imageViewerSwipesDeletesAndHandsBackTheRest() throws Exception {
        signIn("13900170001");
        MassifGroupActivity caller = (MassifGroupActivity) open(new Intent(app, MassifGroupActivity.class));
        // The icon starts a picker for a result. The captured intent is the key that routes the
        // picked media back to this caller.
        caller.findViewById(R.id.dialog_massgroup_pics_icon).performClick();
        Intent gallery = shadowOf(caller).getNextStartedActivityForResult().intent;
        List<LocalMedia> picked = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Real empty files are created in the cache directory, so the paths handed over point at
        // existing files. If a file is already there, createNewFile just returns false.
        for (String name : new String[]{"a.png", "b.png", "c.png"}) {
            File file = new File(app.getCacheDir(), name);
            file.createNewFile();
            LocalMedia media = new LocalMedia();
            // The final check compares caller.imagePaths with these file paths, so the caller has
            // to take each path from the value set here.
            media.setAndroidQToPath(file.getPath());
            picked.add(media);
            paths.add(file.getPath());
        }
        shadowOf(caller).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        idle();
        // Opens the second image (adapter position 1), so the viewer starts on "2/3".
        caller.imagesRecycler.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.item_parcels_pic_image).performClick();
        Intent opened = shadowOf(caller).getNextStartedActivityForResult().intent;
        // A started activity is only recorded, never launched, so the viewer is built from the
        // captured intent.
        ImageEnlargeActivity viewer = Robolectric.buildActivity(ImageEnlargeActivity.class, opened).setup().get();
        idle();
        assertEquals("2/3", viewer.indexText.getText().toString());
        viewer.viewPager.beginFakeDrag();
        // Dragging left by 80% of the page width goes past half a page, so the pager settles on
        // the next page: "2/3" becomes "3/3".
        viewer.viewPager.fakeDragBy(-viewer.viewPager.getWidth() * 0.8f);
        viewer.viewPager.endFakeDrag();
        idle();
        assertEquals("3/3", viewer.indexText.getText().toString());
        // Deleting the third of three images leaves two, and the viewer then shows the new last
        // one, "2/2".
        viewer.deleteButton.performClick();
        idle();
        assertEquals("2/2", viewer.indexText.getText().toString());
        viewer.findViewById(R.id.image_enlarge_back).performClick();
        assertTrue(viewer.isFinishing());
        ShadowActivity shadow = shadowOf(viewer);
        // The viewer's result is passed back by hand. With c.png deleted, the caller should keep
        // the paths of a.png and b.png, which is subList(0, 2).
        shadowOf(caller).receiveResult(opened, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals(paths.subList(0, 2), caller.imagePaths);
    }

    @Test
    public void bankCardBindsShowsAndUnbinds() throws Exception {
        signIn("13900170002");
        BankCardActivity card = (BankCardActivity) openFrom(open(new Intent(app, PersonalInformationMenuNewActivity.class)),
                R.id.bank_card);
        // A fresh account has no card yet, so the input form is what shows first.
        assertTrue(await(() -> card.editLayout.isShown()));
        card.realNameEdit.setText("王立新");
        card.bankNoEdit.setText("6228480123456789012");
        card.bankNameEdit.setText("中国农业银行");
        card.findViewById(R.id.bank_card_binding).performClick();
        assertTrue(await(() -> card.contentLayout.isShown()));
        assertEquals("6228480123456789012", card.bankNoView.getText().toString());
        // Checks the server side as well: the bank name the form sent is what the API now returns.
        assertEquals("中国农业银行", api.getUserBankInfo(token).execute().body().getData().getBank_name());
        card.findViewById(R.id.bank_card_unbundling).performClick();
        assertTrue(await(() -> card.editLayout.isShown()));
        // Once the card is unbound, the test expects the bank-info call to answer with code 3.
        assertEquals(3, api.getUserBankInfo(token).execute().body().getCode());
    }

    @Test
    public void rewardSendsAPickedOrTypedAmount() throws Exception {
        String mobile = "13900170003";
        signIn(mobile);
        RewardActivity reward = (RewardActivity) openFrom(open(new Intent(app, PersonalInformationMenuNewActivity.class)),
                R.id.rewardLayout);
        // Choosing the preset 30 and pressing send should record "30.00" and go back to the
        // personal menu, found within 5000 ms.
        reward.findViewById(R.id.reward_30).performClick();
        reward.findViewById(R.id.reward_dashang).performClick();
        assertOpened(PersonalInformationMenuNewActivity.class, AppLauncher.nextScreen(5000));
        // A second reward screen is opened directly for the typed amount.
        RewardActivity typed = (RewardActivity) open(new Intent(app, RewardActivity.class));
        typed.findViewById(R.id.reward_zidingyi).performClick();
        typed.customEdit.setText("8.8");
        typed.findViewById(R.id.reward_dashang).performClick();
        assertOpened(PersonalInformationMenuNewActivity.class, AppLauncher.nextScreen(5000));
        List<String> prices = new ArrayList<>();
        AccountBackend.records(mobile, "reward").forEach(r -> prices.add(r.get("price")));
        // Records come back in the order they were sent, each price with two decimals, so the
        // typed "8.8" is stored as "8.80".
        assertEquals(List.of("30.00", "8.80"), prices);
    }

    @Test
    public void setUpOpensTheAgreementAndSignsOut() throws Exception {
        signIn("13900170004");
        Activity setUp = openFrom(open(new Intent(app, PersonalInformationMenuNewActivity.class)), R.id.set_up_layout);
        assertTrue(openFrom(setUp, R.id.sign_out_user_agreement) instanceof UserAgreementActivity);
        setUp.findViewById(R.id.sign_out_button).performClick();
        Intent login = AppLauncher.nextScreen(3000);
        assertOpened(QuickLoginActivity.class, login);
        // The sign-out intent must carry FLAG_ACTIVITY_CLEAR_TASK, tested as a bit in the flags.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Signing out must also remove the stored token, not only change screens.
        assertFalse(prefs().contains("api_token"));
        assertTrue(setUp.isFinishing());
    }

    @Test
    public void insurancePolicyListsTheServersProducts() throws Exception {
        signIn("13900170005");
        InsurancePolicyActivity policy = (InsurancePolicyActivity) openFrom(open(new Intent(app, InsuranceActivity.class)),
                R.id.my_insurance_btn);
        // The expected list is read from the server with the same token the screen uses.
        List<?> products = api.getInsurance(token).execute().body().getData();
        // Waits until at least one row has been laid out before counting items and reading the
        // first row.
        assertTrue(await(() -> policy.recyclerView.getChildCount() > 0));
        assertEquals(products.size(), policy.recyclerView.getAdapter().getItemCount());
        View first = policy.recyclerView.getChildAt(0);
        assertEquals("玉米种植保险", text(first, R.id.item_insurance_biaoti));
        assertEquals("9.6元/亩起", text(first, R.id.item_insurance_jiage));
    }

    @Test
    public void subsidyDetailsListsTheRecordsForRegionYearAndName() throws Exception {
        signIn("13900170006");
        SubsidyActivity query = (SubsidyActivity) open(new Intent(app, SubsidyActivity.class));
        // A non-null yearList shows that the year options have loaded, so the pickers can be used.
        assertTrue(await(() -> query.yearList != null));
        String region = pick(query, R.id.btn_select_region);
        String year = pick(query, R.id.btn_select_year);
        List<ApiGetSubsidyInfo.DataBean> records = List.of();
        String name = null;
        // Tries three-character slices of the name string until the server returns records for
        // this region and year. At i=0 it takes characters 0–2, at i=1 characters 3–5, and so on.
        // At i=4, substring(12, 15) runs past the 12-character string and throws.
        for (int i = 0; records.isEmpty(); i++) {
            name = "刘长海王立新张国庆李春生".substring(3 * i, 3 * i + 3);
            records = api.getSubsidyInfo(token, region, year, name).execute().body().getData();
        }
        // Types the name that produced records, so the details screen asks for the same region,
        // year and name as the direct query.
        query.nameEditText.setText(name);
        SubsidyDetailsActivity details = (SubsidyDetailsActivity) openFrom(query, R.id.next_step_button);
        assertTrue(await(() -> details.sizeLayout.isShown()));
        // The header embeds the record count. With three records it reads "共查询到3条补贴记录".
        assertEquals("共查询到" + records.size() + "条补贴记录", details.sizeView.getText().toString());
        assertEquals(records.size(), details.recyclerView.getAdapter().getItemCount());
        View first = details.recyclerView.getChildAt(0);
        assertEquals(records.get(0).getProduct_name(), text(first, R.id.product_name));
        assertEquals(records.get(0).getSubsidy(), text(first, R.id.subsidy));
    }

    @Test
    public void weatherWebLoadsTheForecastPageOfThePlace() throws Exception {
        signIn("13900170007");
        // Latitude and longitude go in as strings, and the page URL is expected to carry them
        // unchanged.
        Activity weather = open(new Intent(app, WeatherActivity.class).putExtra("latitude", "45.7612")
                .putExtra("longitude", "126.6423").putExtra("address", "哈尔滨市南岗区"));
        WeatherWebActivity page = (WeatherWebActivity) openFrom(weather, R.id.weather_web);
        String url = shadowOf(page.webView).getLastLoadedUrl();
        // The URL must end with lat, then lon, in that order.
        assertTrue(url, url.endsWith("lat=45.7612&lon=126.6423"));
    }

    @Test
    public void modifyPlotMovesAndInsertsPointsAndSavesThem() throws Exception {
        signIn("13900170008");
        // Longitudes and latitudes are paired by position, giving corners (126.630,45.750),
        // (126.634,45.750), (126.634,45.753) and (126.630,45.753). The plot id is returned.
        String plot = Jobs.plot(token, "北坡大豆地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        Activity details = open(new Intent(app, PlotDetailsActivity.class).putExtra("id", plot));
        details.findViewById(R.id.more).performClick();
        // The "more" button opens a dialog, and its modify option starts the edit screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.modify_option).performClick();
        ModifyPlotActivity modify = (ModifyPlotActivity) open(AppLauncher.nextScreen(3000));
        // loaded turns true once the plot's points have been read in. Tapping before that would
        // hit an empty map.
        assertTrue(await(() -> modify.loaded));
        assertEquals(4, modify.points.size());
        // select the third corner and move it east; then insert a point on the first edge
        tap(modify.mapView, modify.points.get(2));
        // With the third corner selected, this tap moves it from longitude 126.634 to 126.636.
        tap(modify.mapView, new LatLng(45.753, 126.636));
        // This point lies halfway along the edge from corner 0 to corner 1, so a new point is
        // inserted between them and the count goes from 4 to 5.
        tap(modify.mapView, new LatLng(45.750, 126.632));
        assertEquals(5, modify.points.size());
        modify.saveButton.performClick();
        assertTrue(await(modify::isFinishing));
        List<ApiFarmDetails.DataBean.PointsBean> saved = api.fetchFarmDetails(token, plot).execute().body().getData().getPoints();
        assertEquals(5, saved.size());
        // The inserted point sits at index 1.
        assertEquals(45.750, saved.get(1).getLatitude(), 1e-5);
        assertEquals(126.632, saved.get(1).getLongitude(), 1e-5);
        // The moved corner was index 2 before the insert and is now index 3. Its longitude is
        // checked with a looser tolerance.
        assertEquals(126.636, saved.get(3).getLongitude(), 2e-5);
    }

    @Test
    public void realPointMarksCornersFromFixesAndShowsTheArea() throws Exception {
        signIn("13900170009");
        // a walk round a 100 m x 100 m square, one fix a second
        System.setProperty("amap.location", "45.75,126.63;45.75,126.63128;45.7509,126.63128;45.7509,126.63");
        RealPointActivity real = (RealPointActivity) open(new Intent(app, RealPointActivity.class).putExtra("jump", "jump"));
        // The activity starts the location service. Robolectric only records that start, so the
        // service is built and started by hand from the same intent.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationRealService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(LocationRealService.class, service).create().startCommand(0, 1);
        for (int corner = 0; corner < 4; corner++) {
            // The first corner is marked at once. Each later corner waits for the clock to move
            // 1000 ms, so the next fix in the list has arrived.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(corner == 0 ? 0 : 1000));
            // A corner is marked only after a fix with 10 satellites is current.
            assertTrue(await(() -> real.satellites == 10 && real.currentFix() != null));
            real.findViewById(R.id.real_point_dingwei).performClick();
        }
        assertEquals(4, real.points.size());
        // The area label is the area rounded to whole square metres, followed by the unit.
        assertEquals(String.valueOf(Math.round(real.area)) + "平方米", real.squareMeterText.getText().toString());
        // About 100 m by 100 m gives 10000 m² (±200) and a perimeter of 400 m (±4).
        assertEquals(10000, real.area, 200);
        assertEquals(400, real.perimeter, 4);
        assertTrue(real.edgeText.getText().toString().startsWith("边长 "));
        // save: the plot form answers, the plot goes to the server and "my farm" opens
        real.saveButton.performClick();
        Intent form = AppLauncher.nextScreen(2000);
        assertOpened(MassifGroupActivity.class, form);
        // Result code 36 with these extras stands for the filled-in plot form: name, crop, year
        // and colour.
        shadowOf(real).receiveResult(form, 36, new Intent().putExtra("stringEitetextName", "西岗玉米地")
                .putExtra("crop", "玉米").putExtra("year", "2024").putExtra("farm_color", "#5DFA60"));
        // Saving should send the plot and then open "my farm", found within 8000 ms.
        assertOpened(MyFarmActivity.class, AppLauncher.nextScreen(8000));
        // The new plot is expected to be the first one the server lists, and its area string to
        // match the measured area within 1 m².
        ApiGetFarms.DataBean farm = api.fetchFarms(token, "0").execute().body().getData().get(0);
        assertEquals("西岗玉米地", farm.getName());
        assertEquals(real.area, Double.parseDouble(farm.getArea_num()), 1);
    }

    @Test
    public void videoPlaysThePickedVideoAndSendsLikeAndComment() throws Exception {
        signIn("13900170010");
        VideoListActivity list = (VideoListActivity) open(new Intent(app, VideoListActivity.class));
        RecyclerView items = list.findViewById(R.id.activity_video_list_xrecyclerview);
        assertTrue(await(() -> items.getChildCount() > 0));
        // Tapping the first row should open the player for the first video on the server's first
        // page.
        items.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = AppLauncher.nextScreen(3000);
        VideoActivity video = (VideoActivity) open(opened);
        ApiGetVodVideoList.DataBean.VideoListBean first = firstVideo();
        assertEquals(first.getTitle(), video.nameText.getText().toString());
        // The cover image is expected to hide once playback is under way.
        assertTrue(await(() -> !video.coverImage.isShown()));
        video.likeLayout.performClick();
        // likedAndShown asks the server again on every poll, so the wait ends only when both the
        // server and the label agree.
        assertTrue(await(() -> likedAndShown(video.likeText)));
        video.commentInput.setText("讲得很清楚");
        video.sendButton.performClick();
        // The newest comment is expected at index 0 on the screen and on the server alike.
        assertTrue(await(() -> !video.comments.isEmpty() && video.comments.get(0).getValue().equals("讲得很清楚")));
        assertEquals("讲得很清楚", api.fetchVideoCommentList(token, first.getId()).execute().body().getData().get(0).getValue());
        // the list hears of the like
        video.backButton.performClick();
        // The list only learns of the like through this result, which is passed back by hand.
        shadowOf(list).receiveResult(opened, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
        assertEquals("1", list.videoList.get(0).getIs_like());
    }

    @Test
    public void drawVideoFeedPlaysTheServersVideosAndSendsLikeAndComment() throws Exception {
        signIn("13900170011");
        DrawVideoActivity feed = (DrawVideoActivity) open(new Intent(app, DrawVideoActivity.class));
        // playingPosition becomes 0 once the feed starts the first item.
        assertTrue(await(() -> feed.playingPosition == 0));
        assertEquals(firstVideo().getId(), feed.videoList.get(0).getId());
        // The slice view over the player is expected to hide once the video plays.
        assertTrue(await(() -> !feed.playingView.findViewById(R.id.video_slice).isShown()));
        feed.playingView.findViewById(R.id.video_like_container).performClick();
        TextView likes = feed.playingView.findViewById(R.id.like_count);
        assertTrue(await(() -> likedAndShown(likes)));
        feed.playingView.findViewById(R.id.comment_container).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        ((TextView) comments.findViewById(R.id.comment_input)).setText("这个视频很实用");
        comments.findViewById(R.id.comment_submit).performClick();
        String id = firstVideo().getId();
        // Waits until the latest dialog is some other object than the comment dialog.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != comments));
        assertEquals("这个视频很实用", api.fetchVideoCommentList(token, id).execute().body().getData().get(0).getValue());
        // swiping up plays the next video
        feed.recyclerView.smoothScrollToPosition(1);
        for (int i = 0; i < 40 && feed.playingPosition != 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1, feed.playingPosition);
    }

    // ---- helpers ----

    private void signIn(String mobile) {
        // The token comes from Accounts.signIn. It feeds both the direct API calls and, through
        // the preferences, the screens.
        token = Accounts.signIn(mobile);
        // commit writes synchronously, so the next screen opened already finds the token.
        prefs().edit().putString("api_token", token).commit();
    }

    private ApiGetVodVideoList.DataBean.VideoListBean firstVideo() {
        try {
            // Page "1" of the server's list. Its first item is the video that both video tests
            // play.
            return api.fetchVodVideoList(token, "1").execute().body().getData().getVideoList().get(0);
        } catch (Exception e) {
            // Wraps the checked exception so this can be called inside the lambdas passed to
            // await.
            throw new AssertionError(e);
        }
    }

    /** The server has the user's like of the first video, and the screen shows its like count. */
    private boolean likedAndShown(TextView count) {
        ApiGetVodVideoList.DataBean.VideoListBean video = firstVideo();
        // An is_like of "1" marks the video as liked, and the server's like count must equal the
        // label text exactly.
        return "1".equals(video.getIs_like()) && video.getLike().equals(count.getText().toString());
    }

    private static void assertOpened(Class<?> screen, Intent intent) {
        assertNotNull(intent);
        // Compares class names only. Extras and flags are checked by the callers where they
        // matter.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** A tap on the map view at the screen point of the given place. */
    private static void tap(MapView view, LatLng place) {
        AMap map = view.getMap();
        // Turns the place into the screen pixel where the map currently draws it.
        Point p = map.getProjection().toScreenLocation(place);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same pixel, 50 ms apart and with no move in between, make a tap
        // rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
    }

    private SharedPreferences prefs() {
        // The same preference file and key the app reads the token from. Mode 0 is private mode.
        return app.getSharedPreferences("measurement", 0);
    }

}
