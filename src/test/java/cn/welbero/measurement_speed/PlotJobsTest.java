/*
 * Robolectric tests that drive the plot screens end to end against the stub server, then check
 * what was saved through the MeasureApi client. Each test signs in with its own phone number and
 * keeps the session in token. The helpers farms(), farm(), photos(), shares() and groupNames()
 * read that token, so they only work after signIn. Screens are opened from the home menu through
 * Jobs and AppLauncher. A screen opened for a result is finished by hand, and its result is passed
 * to the caller with receiveResult. The walk test feeds location fixes through the "amap.location"
 * system property, which tearDown clears.
 */
package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.MeasureApi;
import app.platform.MapUtils;
import cn.welbero.measurement_speed.service.LocationAutoService;
import cn.welbero.measurement_speed.util.ApiFarmDetails;
import cn.welbero.measurement_speed.util.ApiGetFarms;
import cn.welbero.measurement_speed.util.ApiGetMyShares;
import stub.server.Host;
import stub.server.StubServer;

/** The plot jobs, each started from its caller: add a plot on the map, walk a plot, my farm, groups, plot details. */
@RunWith(RobolectricTestRunner.class)
public class PlotJobsTest {

    /**
     * The Robolectric application; its shadow grants permissions and records the activities and
     * services that screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MeasureApi api;
    /**
     * Session of the signed-in user. Each test sets it and every server-side helper reads it.
     */
    private String token;

    @Before
    public void setUp() {
        api = Jobs.api();
    }

    @After
    public void tearDown() {
        // Drops the route set by the walk test so that no later test receives those fixes.
        System.clearProperty("amap.location");
    }

    @Test
    public void addTwoPlotsOnTheMap() throws Exception {
        // A number no other test here uses, so the plot and group counts below start from this
        // user's plots.
        token = Jobs.signIn("13900160001");
        // Location permissions are granted before the add-plot screen is built, since the screen
        // starts as soon as setup runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<AddPlotActivity> screen = addPlotFromHome();
        AddPlotActivity add = screen.get();
        // a place search moves the map there
        BlockSearchActivity search = (BlockSearchActivity) Jobs.openFrom(add, R.id.relativeLayout_addPlot_address);
        search.editSearch.setText("永丰村");
        search.findViewById(R.id.tv_search).performClick();
        assertTrue(Jobs.await(() -> search.recy.getChildCount() > 0));
        search.recy.getChildAt(0).performClick();
        // The search screen's result is handed back to the add-plot screen by hand; it then moves
        // the camera and fills the address.
        shadowOf(add).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(add.addressView.getText().toString().contains("永丰村"));
        // The tolerance of 1e-3 degrees allows the camera to land near the searched place, not
        // exactly on it.
        assertEquals(45.7712, add.map.getCameraPosition().target.latitude, 1e-3);
        // five corners, the third one selected and deleted, then one more corner
        for (int[] p : new int[][]{{60, 120}, {260, 120}, {260, 360}, {160, 420}, {60, 360}}) {
            tap(add, p[0], p[1]);
        }
        assertEquals(5, add.points.size());
        // Tapping an existing corner, here the third point (260,360), selects it so that delete
        // removes it: five points become four.
        tap(add, 260, 360);
        add.deleteButton.performClick();
        assertEquals(4, add.points.size());
        // The shown perimeter must follow the edit and equal the closed ring of the remaining
        // corners, to within 0.01 m.
        assertEquals(perimeter(add.points), shownPerimeter(add), 0.01);
        tap(add, 20, 240);
        assertEquals(5, add.points.size());
        assertEquals(perimeter(add.points), shownPerimeter(add), 0.01);
        // Kept to compare with the perimeter the server stores after saving.
        double drawn = perimeter(add.points);
        add.save.performClick();
        // The add screen is paused while the details form is in front and resumed once the form's
        // result is back, as on a device.
        screen.pause();
        details(add, "永丰一号地", Jobs.photo("plot1.jpg", Color.YELLOW));
        screen.resume();
        // After the form, the add screen opens my farm. The wait allows up to 8000 ms for it.
        assertEquals(MyFarmActivity.class.getName(), AppLauncher.nextScreen(8000).getComponent().getClassName());
        String first = farms().get(0).getId();
        assertEquals(drawn, Double.parseDouble(farm(first).getPerimeter()), 0.1);
        assertTrue(Jobs.await(() -> photos(first) == 1));
        // the second plot: the first one is on the map
        screen = addPlotFromHome();
        AddPlotActivity second = screen.get();
        // An add-plot screen opened for a user who already has a plot draws that plot as one
        // polygon before any tap.
        assertTrue(Jobs.await(() -> second.polygons.size() == 1));
        for (int[] p : new int[][]{{80, 150}, {240, 150}, {160, 330}}) {
            tap(second, p[0], p[1]);
        }
        // a corner deleted down to two: one line, no area
        tap(second, 160, 330);
        second.deleteButton.performClick();
        assertEquals(2, second.points.size());
        // With two corners the screen shows a single segment. perimeter() would count A→B and B→A,
        // giving twice this value.
        assertEquals(AMapUtils.calculateLineDistance(second.points.get(0), second.points.get(1)), shownPerimeter(second), 0.01);
        assertEquals("0", second.areaText.getText().toString());
        assertEquals("0平方米", second.squareMeterText.getText().toString());
        // The same point tapped again adds the third corner back before saving.
        tap(second, 160, 330);
        second.save.performClick();
        screen.pause();
        details(second, "永丰二号地");
        screen.resume();
        assertEquals(MyFarmActivity.class.getName(), AppLauncher.nextScreen(8000).getComponent().getClassName());
        assertEquals(2, farms().size());
    }

    @Test
    public void walkAPlotSavesTheWalkedArea() throws Exception {
        token = Jobs.signIn("13900160002");
        // a parallelogram walked from corner A with a point halfway along each side, paused at corner C
        String a = "45.7500,126.6300", m1 = "45.7502,126.6306", b = "45.7504,126.6312", m2 = "45.75085,126.63095";
        String c = "45.7513,126.6307", m3 = "45.7511,126.6301", d = "45.7509,126.6295", m4 = "45.75045,126.62975";
        // First leg: five fixes from A through B to C, joined with ';'.
        System.setProperty("amap.location", String.join(";", a, m1, b, m2, c));
        AutomaticMobileActivity walk = (AutomaticMobileActivity) Jobs.openFrom(
                Jobs.open(new Intent(app, HomeMenuActivity.class)), R.id.home_automatic_measure);
        walk.startLabel.performClick();
        ServiceController<LocationAutoService> service = walkOn(5);
        walk.pauseButton.performClick();
        // Pausing the walk stops the location service. The controller is destroyed here because
        // Robolectric does not tear it down by itself.
        assertEquals(LocationAutoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Second leg: it starts again at C and returns to A.
        System.setProperty("amap.location", String.join(";", c, m3, d, m4, a));
        walk.pauseButton.performClick();
        service = walkOn(5);
        // Ten fixes were reported but eight points are kept.
        assertEquals(8, walk.latLngList.size());
        // Pressing start again ends the walk and opens the details form.
        walk.startLabel.performClick();
        service.destroy();
        details(walk, "东坡地", Jobs.photo("walk.jpg", Color.GREEN));
        assertTrue(Jobs.await(() -> farms().size() == 1));
        List<LatLng> corners = Arrays.asList(latLng(a), latLng(b), latLng(c), latLng(d));
        // The area is checked against the four corners alone, because midpoints on the sides leave
        // the area unchanged. The tolerance is 2 m².
        assertEquals(AMapUtils.calculateArea(corners), Double.parseDouble(farms().get(0).getArea_num()), 2);
        assertTrue(Jobs.await(() -> photos(farms().get(0).getId()) == 1));
    }

    @Test
    public void myFarmMovesSharesFiltersMapsAndDeletes() throws Exception {
        token = Jobs.signIn("13900160003");
        // The user's one group; right after creation it is the only entry, so get(0) is its id.
        api.submitFarmGroup(token, "南坡", "", "#FF5722").execute();
        String group = api.fetchFarmGroupList(token).execute().body().getData().get(0).getId();
        // Jobs.plot takes the longitudes, then the latitudes. North is a four-corner plot and
        // south a triangle.
        String north = Jobs.plot(token, "北坡地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        String south = Jobs.plot(token, "南坡地", "126.640,126.643,126.643", "45.750,45.750,45.752");
        MyFarmActivity farm = (MyFarmActivity) Jobs.openFrom(Jobs.open(new Intent(app, HomeMenuActivity.class)), R.id.home_my_farm);
        assertTrue(Jobs.await(() -> rows(farm) == 2));
        // move the first plot into the group
        farm.findViewById(R.id.edit_layout).performClick();
        row(farm, 0).performClick();
        // with no groups kept on the phone they are loaded; when that fails the overlay goes and the user is told
        app.getSharedPreferences("measurement", 0).edit().remove("group_getFarmGroupList").commit();
        // Makes the next group-list request fail, so the screen must take its failure path.
        StubServer.failNext("api/measure/getFarmGroupList", 0);
        FilterSingleActivity offline = (FilterSingleActivity) Jobs.openFrom(farm, R.id.filter_button);
        assertTrue(Jobs.await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, offline.loadingLayout.getVisibility());
        FilterSingleActivity move = (FilterSingleActivity) Jobs.openFrom(farm, R.id.filter_button);
        RecyclerView groups = move.findViewById(R.id.groupRecyclerView);
        // One group gives two rows, with the created group at position 1.
        assertTrue(Jobs.await(() -> groups.getChildCount() == 2));
        groups.findViewHolderForAdapterPosition(1).itemView.performClick();
        move.findViewById(R.id.joinButton).performClick();
        dialogButton(R.id.dialog_002_ok).performClick();
        assertTrue(move.isFinishing());
        shadowOf(farm).receiveResult(move.getIntent(), shadowOf(move).getResultCode(), shadowOf(move).getResultIntent());
        // The group's plot list now starts with the north plot.
        assertEquals(north, api.fetchFarms(token, group).execute().body().getData().get(0).getId());
        // share the second plot once the reload after the move has ended
        assertTrue(Jobs.await(() -> rows(farm) == 2 && farm.findViewById(R.id.loading_icon).getVisibility() == View.GONE));
        farm.findViewById(R.id.edit_layout).performClick();
        row(farm, 1).performClick();
        farm.findViewById(R.id.share_button).performClick();
        assertTrue(Jobs.await(() -> shares().size() == 1));
        // The share carries the south plot's area as saved, so it is the second plot that was
        // shared.
        assertEquals(farm(south).getArea_num(), shares().get(0).getArea_num());
        // filter by the group: its one plot is listed and on the map page
        FilterActivity filter = (FilterActivity) Jobs.openFrom(farm, R.id.filter_layout);
        RecyclerView filterGroups = filter.findViewById(R.id.group_list);
        assertTrue(Jobs.await(() -> filterGroups.getChildCount() == 2));
        filterGroups.findViewHolderForAdapterPosition(1).itemView.performClick();
        MyFarmActivity filtered = (MyFarmActivity) Jobs.openFrom(filter, R.id.submit_button);
        assertTrue(Jobs.await(() -> rows(filtered) == 1));
        assertEquals("北坡地", Jobs.text(row(filtered, 0), R.id.item_existing_name));
        Activity map = Jobs.openFrom(filtered, R.id.map_button);
        // The map page counts the plots of the filtered list; only the north plot is in the group.
        assertTrue(Jobs.await(() -> "1".equals(Jobs.text(map.getWindow().getDecorView(), R.id.totalcounttext))));
        // delete it
        filtered.findViewById(R.id.select_mode_layout).performClick();
        row(filtered, 0).performClick();
        filtered.findViewById(R.id.delete_button).performClick();
        dialogButton(R.id.confirm_button).performClick();
        assertTrue(Jobs.await(() -> farms().size() == 1));
        assertEquals(south, farms().get(0).getId());
        // a user with no plots: sharing in select mode answers that none is chosen
        Jobs.signIn("13900160009");
        MyFarmActivity empty = (MyFarmActivity) Jobs.openFrom(Jobs.open(new Intent(app, HomeMenuActivity.class)), R.id.home_my_farm);
        assertTrue(Jobs.await(() -> empty.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE));
        empty.findViewById(R.id.edit_layout).performClick();
        empty.findViewById(R.id.share_button).performClick();
        assertEquals("请选择要分享的地块", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupsAreCreatedRenamedAndDeleted() throws Exception {
        token = Jobs.signIn("13900160004");
        Activity mine = Jobs.openFrom(Jobs.open(new Intent(app, HomeMenuActivity.class)), R.id.bottom_navigation_view_mine);
        GroupActivity groups = (GroupActivity) Jobs.openFrom(mine, R.id.group_layout);
        groups.createButton.performClick();
        // Confirming with an empty name is refused with a toast, and the dialog stays for the next
        // try.
        dialogButton(R.id.createButton_).performClick();
        assertEquals("请输入要添加的内容", ShadowToast.getTextOfLatestToast());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("东洼");
        dialogButton(R.id.createButton_).performClick();
        // One created group gives two rows; the new group is at position 1.
        assertTrue(Jobs.await(() -> groups.recyclerView.getChildCount() == 2));
        assertEquals("东洼", Jobs.text(row(groups.recyclerView, 1), R.id.group_item_name_text));
        // rename it
        row(groups.recyclerView, 1).findViewById(R.id.group_item_secondary_layout).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText)).setText("东洼地");
        dialogButton(R.id.createButton_).performClick();
        // The server must hold exactly the renamed group, not the old name and the new one.
        assertTrue(Jobs.await(() -> groupNames().equals(List.of("东洼地"))));
        assertTrue(Jobs.await(() -> Jobs.text(row(groups.recyclerView, 1), R.id.group_item_name_text).equals("东洼地")));
        // delete it
        row(groups.recyclerView, 1).findViewById(R.id.group_item_main_layout).performClick();
        dialogButton(R.id.confirmButton).performClick();
        assertTrue(Jobs.await(() -> groupNames().isEmpty()));
        assertTrue(Jobs.await(() -> groups.recyclerView.getChildCount() == 1));
    }

    @Test
    public void plotDetailsShowsUploadsEditsAndLinksTheWeather() throws Exception {
        token = Jobs.signIn("13900160005");
        // The permissions the camera screen asks for are granted ahead, so it opens without a
        // prompt.
        shadowOf(app).grantPermissions(CompetitionPhotoActivity.permissions);
        // what the app's start makes (SplashActivity): the folder of the uploaded photos' copies
        new File(MapUtils.getCameraDirectory(app) + "/take_photo/").mkdirs();
        String id = Jobs.plot(token, "北坡地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        MyFarmActivity farm = (MyFarmActivity) Jobs.openFrom(Jobs.open(new Intent(app, HomeMenuActivity.class)), R.id.home_my_farm);
        assertTrue(Jobs.await(() -> rows(farm) == 1));
        row(farm, 0).performClick();
        PlotDetailsActivity details = (PlotDetailsActivity) Jobs.open(AppLauncher.nextScreen(3000));
        assertTrue(Jobs.await(() -> details.plotNameText.getText().toString().equals("北坡地")));
        ApiFarmDetails.DataBean saved = farm(id);
        // The perimeter is shown with two decimals and the area with none: 1234.567 shows as
        // "1234.57" and "1235".
        assertEquals(new DecimalFormat("0.00").format(Double.parseDouble(saved.getPerimeter())), details.perimeterText.getText().toString());
        assertEquals(new DecimalFormat("0").format(Double.parseDouble(saved.getArea_num())), details.areaText.getText().toString());
        // a photo from the gallery
        details.findViewById(R.id.add_photo).performClick();
        Jobs.pickPhotos(details, Jobs.photo("gallery.jpg", Color.BLUE));
        // Drops the gallery launch recorded by the pick. Otherwise it would come before the
        // screens opened later.
        shadowOf(app).clearNextStartedActivities();
        dialogButton(R.id.submit).performClick();
        assertTrue(Jobs.await(() -> photos(id) == 1));
        // a photo from the camera
        details.findViewById(R.id.take_photo).performClick();
        Intent opened = AppLauncher.nextScreen(3000);
        CompetitionPhotoActivity camera = (CompetitionPhotoActivity) Jobs.open(opened);
        camera.findViewById(R.id.take_button).performClick();
        assertTrue(Jobs.await(() -> camera.imageView.isShown()));
        // a picture that can't be written is answered, and the camera stays
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File kept = new File(dcim.getPath() + ".kept");
        dcim.mkdirs();
        assertTrue(dcim.renameTo(kept) && dcim.createNewFile());
        camera.findViewById(R.id.not_save_button).performClick();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());
        // Puts the real DCIM folder back so the next picture can be saved.
        assertTrue(dcim.delete() && kept.renameTo(dcim));
        camera.findViewById(R.id.take_button).performClick();
        assertTrue(Jobs.await(() -> camera.imageView.isShown()));
        camera.findViewById(R.id.not_save_button).performClick();
        // The camera answers with result code 99, and the saved file's path is in the "fileName"
        // extra.
        assertEquals(99, shadowOf(camera).getResultCode());
        // The saved picture must carry the stamp that Jobs.stamped checks for.
        assertTrue(Jobs.stamped(BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getStringExtra("fileName"))));
        shadowOf(details).receiveResult(opened, 99, shadowOf(camera).getResultIntent());
        dialogButton(R.id.submit).performClick();
        assertTrue(Jobs.await(() -> photos(id) == 2));
        assertTrue(Jobs.await(() -> details.photoList.getAdapter() != null && details.photoList.getAdapter().getItemCount() == 2));
        // edit the information: a new name and one more photo
        details.findViewById(R.id.more).performClick();
        dialogButton(R.id.edit_option).performClick();
        ParcelsEditingActivity edit = (ParcelsEditingActivity) Jobs.open(AppLauncher.nextScreen(3000));
        RecyclerView crops = edit.findViewById(R.id.crops_layout);
        // More than one row means the crop list has loaded, so position 1 exists.
        assertTrue(Jobs.await(() -> crops.getChildCount() > 1));
        ((EditText) edit.findViewById(R.id.name_edit)).setText("北坡大豆地");
        row(crops, 1).findViewById(R.id.crops_name).performClick();
        edit.findViewById(R.id.photo).performClick();
        Jobs.pickPhotos(edit, Jobs.photo("edit.jpg", Color.RED));
        shadowOf(app).clearNextStartedActivities();
        edit.findViewById(R.id.submit_button).performClick();
        assertTrue(Jobs.await(edit::isFinishing));
        assertEquals("北坡大豆地", farm(id).getName());
        // Two photos were added on the details screen and one on the edit screen, so the plot has
        // three.
        assertEquals(3, photos(id));
        // the weather of the plot's place
        assertTrue(details.weatherLayout.isShown());
        details.weatherLayout.performClick();
        Intent weather = AppLauncher.nextScreen(3000);
        assertEquals(WeatherActivity.class.getName(), weather.getComponent().getClassName());
        // The plot's first latitude, 45.750, is passed to the weather screen as "45.75".
        assertEquals("45.75", weather.getStringExtra("latitude"));
    }

    // ---- helpers ----

    private static int rows(Activity farm) {
        // Counts laid-out children, not adapter items, so only rows the list has drawn are
        // counted.
        return ((RecyclerView) farm.findViewById(R.id.farm_list)).getChildCount();
    }

    private static View row(Activity farm, int position) {
        return row((RecyclerView) farm.findViewById(R.id.farm_list), position);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row not laid out, so the main looper is
     * advanced first.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays the list out
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The view of the dialog that shows it, once one does. */
    private static View dialogButton(int id) {
        // The dialog is shown after its click has been handled, so this waits until the latest
        // dialog holds the view.
        assertTrue(Jobs.await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(id) != null));
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private List<String> groupNames() {
        // Server failures are rethrown as AssertionError. This lets Jobs.await lambdas call the
        // helper without handling checked exceptions.
        try {
            List<String> names = new ArrayList<>();
            api.fetchFarmGroupList(token).execute().body().getData().forEach(g -> names.add(g.getName()));
            return names;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<ApiGetMyShares.DataBean> shares() {
        try {
            return api.fetchMyShares(token).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ActivityController<AddPlotActivity> addPlotFromHome() throws Exception {
        Jobs.open(new Intent(app, HomeMenuActivity.class)).findViewById(R.id.home_add_plot).performClick();
        Intent opened = AppLauncher.nextScreen(3000);
        ActivityController<AddPlotActivity> screen = Robolectric.buildActivity(AddPlotActivity.class, opened).setup();
        // The condition is never true, so this waits the full 300 ms for the screen's startup
        // work.
        Host.waitFor(() -> false, 300);
        return screen;
    }

    /** A tap on the add-plot map at a screen point. */
    private static void tap(AddPlotActivity add, int x, int y) {
        // Down and up at the same point 50 ms apart make a tap, not a drag.
        long now = SystemClock.uptimeMillis();
        add.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        add.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Jobs.idle();
    }

    private static double perimeter(List<LatLng> polygon) {
        double sum = 0;
        for (int i = 0; i < polygon.size(); i++) {
            // (i + 1) % size closes the ring: with five points, i = 4 pairs the last corner with
            // the first.
            sum += AMapUtils.calculateLineDistance(polygon.get(i), polygon.get((i + 1) % polygon.size()));
        }
        return sum;
    }

    private static double shownPerimeter(AddPlotActivity add) {
        // Strips the "周长 " prefix and the "米" suffix: "周长 123.45米" gives 123.45.
        return Double.parseDouble(add.perimeterText.getText().toString().replace("周长 ", "").replace("米", ""));
    }

    /**
     * Wrapped like farms() so it can run inside Jobs.await, because farm() throws checked
     * exceptions.
     */
    private int photos(String farmId) {
        try {
            return farm(farmId).getPhoto().size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the location service the screen asked for and lets it report the given number of fixes. */
    private ServiceController<LocationAutoService> walkOn(int fixes) {
        Intent started = startedService(LocationAutoService.class);
        ServiceController<LocationAutoService> service = Robolectric.buildService(LocationAutoService.class, started)
                .create().startCommand(0, 1);
        for (int i = 0; i < fixes; i++) {
            // The first fix is reported at once and each later one 3000 ms on, followed by 1200 ms
            // of real waiting for the service to handle it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 3000));
            Host.waitFor(() -> false, 1200);
        }
        return service;
    }

    private Intent startedService(Class<?> type) {
        // Drains the queue of started services until the wanted one is found. Services started
        // before it are skipped and removed.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** The plot form that the caller opened: a name, one crop, the photos; confirmed and handed back. */
    private MassifGroupActivity details(Activity caller, String name, File... photos) throws Exception {
        Intent opened = AppLauncher.nextScreen(3000);
        assertNotNull(opened);
        MassifGroupActivity form = (MassifGroupActivity) Jobs.open(opened);
        // The crop list loads asynchronously; the form cannot be filled before its adapter exists.
        assertTrue(Jobs.await(() -> form.cropsAdapter != null));
        form.nameEdit.setText(name);
        if (photos.length > 0) {
            form.findViewById(R.id.dialog_massgroup_pics_icon).performClick();
            Jobs.pickPhotos(form, photos);
            // The gallery launch is removed so the caller's next started screen is found.
            shadowOf(app).clearNextStartedActivities(); // the gallery, answered
        }
        form.btnOk.performClick();
        // Confirming with no crop is refused first, which checks the form's rule before the valid
        // submit.
        assertEquals("作物不能为空", ShadowToast.getTextOfLatestToast());
        RecyclerView crops = form.cropsRecycler;
        // Picks the first crop, the least the form accepts.
        crops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.crops_name).performClick();
        form.btnOk.performClick();
        assertTrue(form.isFinishing());
        // The form's result goes back to the caller, which then saves the plot and moves on.
        shadowOf(caller).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return form;
    }

    private List<ApiGetFarms.DataBean> farms() {
        try {
            // Called with an empty group id; the tests use this as the user's whole plot list.
            return api.fetchFarms(token, "").execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private ApiFarmDetails.DataBean farm(String id) throws Exception {
        return api.fetchFarmDetails(token, id).execute().body().getData();
    }

    private static LatLng latLng(String point) {
        String[] p = point.split(",");
        // Points are written as "lat,lng", the same form the walk routes use.
        return new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }
}
