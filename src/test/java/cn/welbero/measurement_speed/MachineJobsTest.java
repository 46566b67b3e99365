/*
 * Drives the app's screens under Robolectric against a local server (reached through MeasureApi
 * and FarmBackend), one test per workflow: deals, deal list, job records, the airborne
 * measurement, firmware update, farm work with a bound unit, and hardware management. Each test
 * signs in with its own phone number, seeds server data through the API, then opens a screen and
 * checks both the views and what the server ends up holding. Time-driven work runs by idling the
 * main looper, by waiting on background threads with await or Host.waitFor, and by having
 * followServices start and stop the services the app asks for. Bluetooth peers are played by
 * Robolectric shadows, and by the Unit class for firmware transfer.
 */
package cn.welbero.measurement_speed;

import static cn.welbero.measurement_speed.Jobs.await;
import static cn.welbero.measurement_speed.Jobs.open;
import static cn.welbero.measurement_speed.Jobs.openFrom;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.FarmWorkNetService;
import api.MeasureApi;
import cn.welbero.measurement_speed.service.AirLocationNewService;
import cn.welbero.measurement_speed.service.uploadIntentService;
import cn.welbero.measurement_speed.util.ApiGetDealList;
import cn.welbero.measurement_speed.util.ApiGetUserHardwareList;
import cn.welbero.measurement_speed.util.ApiOperationListDate;
import stub.server.FarmBackend;
import stub.server.Host;
import stub.server.StubServer;

/** Machine jobs, deals and hardware, each started from its caller and driven against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest {

    /**
     * Shared by every test, so screens, services and the "measurement" preferences all see one
     * application.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Direct client for the same server the app calls, used to seed data and to read back what the
     * app saved.
     */
    private MeasureApi api;
    /**
     * Session token of the current test's user, used by the read-back helpers records, units and
     * deals.
     */
    private String token;
    /**
     * Controller for the running location service, kept so followServices can destroy it when the
     * app stops it and start at most one at a time.
     */
    private ServiceController<AirLocationNewService> location;
    /**
     * Set only by the farm-work test; its running flag is cleared in tearDown so its loop ends
     * after the test.
     */
    private FarmWorkNetService farmFeed;

    @Before
    public void setUp() {
        api = Jobs.api();
    }

    @After
    public void tearDown() {
        // The track set through this property would otherwise feed fixes into the next test's
        // location service.
        System.clearProperty("amap.location");
        if (farmFeed != null) {
            farmFeed.running = false;
        }
    }

    @Test
    public void recordADealOfATypedAreaAndOfExistingPlots() throws Exception {
        // A fresh number per test keeps each test's plots, deals and units apart on the server.
        token = Jobs.signIn("13900171003");
        Jobs.plot(token, "东岗玉米地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        Jobs.plot(token, "南洼大豆地", "126.640,126.642,126.642,126.640", "45.750,45.750,45.752,45.752");
        DealListMenuActivity deal = (DealListMenuActivity) openFrom(open(new Intent(app, HomeMenuActivity.class)),
                R.id.bottom_navigation_view_deal);
        // With nothing typed, the first check to fail is the unit price.
        deal.submitButton.performClick();
        assertEquals("单价不能为空", ShadowToast.getTextOfLatestToast());
        // a typed area that is cleared again counts as none
        deal.unitPriceInput.setText("20");
        deal.areaInput.setText("3");
        deal.areaInput.setText("");
        deal.submitButton.performClick();
        // The dialog reads 0.00亩 because the field, set to 3 and then emptied, holds no area.
        assertEquals("0.00亩", dialogText(R.id.acreagevalue));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        deal.areaInput.setText("3.5");
        deal.ownerNameInput.setText("赵春雨");
        deal.submitButton.performClick();
        assertEquals("3.50亩", dialogText(R.id.acreagevalue));
        // 3.5 亩 at a unit price of 20 gives 70.00元.
        assertEquals("70.00元", dialogText(R.id.incomevalue));
        // Confirming sends the deal, so the server list grows to one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(await(() -> deals().size() == 1));
        assertEquals("3.5", deals().get(0).getArea());
        assertEquals("赵春雨", deals().get(0).getName());
        // the plots already measured
        deal.existingPlotButton.performClick();
        // The plot picker was started for a result, so its answer has to be handed back through
        // receiveResult below.
        Intent pick = shadowOf(deal).getNextStartedActivityForResult().intent;
        ExistingPlotActivity plots = (ExistingPlotActivity) open(pick);
        // Both plots seeded at the top of the test have to load before rows can be tapped.
        assertTrue(await(() -> plots.recyclerView.getChildCount() == 2));
        plots.recyclerView.getChildAt(0).performClick();
        plots.recyclerView.getChildAt(1).performClick();
        plots.findViewById(R.id.existing_plot_save).performClick();
        shadowOf(deal).receiveResult(pick, shadowOf(plots).getResultCode(), shadowOf(plots).getResultIntent());
        double area = Double.parseDouble(deal.areaInput.getText().toString());
        // Each farm's area_num scaled by 0.0015 gives the 亩 figure the screen uses, for example
        // 1000 becomes 1.50; the 0.011 slack allows for rounding each area to two decimals.
        assertEquals(api.fetchFarms(token, "").execute().body().getData().stream()
                .mapToDouble(farm -> Double.parseDouble(farm.getArea_num()) * 0.0015).sum(), area, 0.011);
        deal.submitButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(await(() -> deals().size() == 2));
        ApiGetDealList.DataBean last = deals().get(0);
        // A deal built from existing plots is stored with mode 5.
        assertEquals(5, last.getMode());
        assertEquals(area, Double.parseDouble(last.getArea()), 0.011);
        // no unit bound yet: the bind tab asks for one, and a scan binds the unit it hears
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        deal.findViewById(R.id.tab_bind).performClick();
        assertEquals("请先绑定硬件，才可以使用", dialogText(R.id.value));
        // The scan callback is set off the main thread, so the test waits for it before feeding a
        // device.
        assertTrue(await(() -> deal.scanCallback != null));
        deal.scanCallback.onLeScan(device("C8:47:8C:10:00:03", "WH-BLE 103"), -60, new byte[0]);
        // Hearing a device named WH-BLE 103 is enough for the app to register its MAC with the
        // server.
        assertTrue(await(() -> "C8:47:8C:10:00:03".equals(units().isEmpty() ? null : units().get(0).getMac())));
        // Two seconds of main-looper time let the delayed bind dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("绑定到新的硬件", dialogText(R.id.value));
        deal.findViewById(R.id.tab_bind).performClick();
        // With a unit now bound, the bind tab shows the farm-work button instead of asking again.
        assertEquals(View.VISIBLE, deal.farmWorkButton.getVisibility());
    }

    @Test
    public void myDealsShowTheQrCodeAndDetailsAndDelete() throws Exception {
        token = Jobs.signIn("13900171004");
        String plot = Jobs.plot(token, "西坡水稻田", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        // The typed deal, with no plot and mode 1.
        api.submitDeal(token, "25", "钱志刚", "", "80", "4", "1", "").execute();
        // The plot deal, which names the seeded plot and uses mode 5; it is the newer one, so it
        // sits first in the list.
        api.submitDeal(token, "30", "孙立军", "13912345678", "60", plot, "5", "秋收后付清").execute();
        DealListActivity list = (DealListActivity) openFrom(open(new Intent(app, DealListMenuActivity.class)),
                R.id.button_deal_list);
        assertTrue(await(() -> list.dealRecyclerView.getChildCount() == 2));
        list.dealRecyclerView.getChildAt(0).findViewById(R.id.add_receive_button_deal).performClick();
        ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.qr_code_image);
        // the server's code, drawn to the view's size (the placeholder is a 48 px icon)
        assertTrue(await(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth() == qr.getWidth() && qr.getWidth() > 48));
        // the plot deal's details
        list.dealRecyclerView.getChildAt(0).performClick();
        // The row tap starts the details screen, which is picked up once it has been launched,
        // waiting at most 3000 ms.
        DealPlotDetailsActivity details = (DealPlotDetailsActivity) open(AppLauncher.nextScreen(3000));
        assertTrue(await(() -> details.polygons.size() == 1));
        assertEquals("孙立军", details.ownerName.getText().toString());
        assertEquals(deals().get(0).getArea(), details.area.getText().toString());
        // delete the typed deal
        list.manageText.performClick();
        list.dealRecyclerView.getChildAt(1).performClick();
        list.manageText.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertTrue(await(() -> list.dealRecyclerView.getAdapter().getItemCount() == 1));
        // Only the mode-5 plot deal is left on the server.
        assertEquals(List.of(5), deals().stream().map(d -> d.getMode()).collect(Collectors.toList()));
    }

    @Test
    public void jobRecordsShowMonthTotalsADaysRecordsAndDetails() throws Exception {
        token = Jobs.signIn("13900171002");
        LocalDate today = LocalDate.now();
        // Yesterday, or tomorrow on the 1st, so both days always fall in the current month.
        LocalDate other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1);
        // Two jobs today with first areas 1000 and 2000 add up to 3000, which is 4.50 at 0.0015
        // per unit.
        job(at(today, 6, 0), at(today, 6, 30), "1000,900,0", "4,2,3,20,800");
        job(at(today, 8, 0), at(today, 9, 0), "2000,1800,0", "4,2,3,20,1600");
        long start = at(other, 10, 0);
        for (int i = 1; i <= 3; i++) {
            // Three device fixes ten minutes apart, stepping east by 0.002°; the third is at
            // 126.636.
            FarmBackend.recordDevicePoint(token, start + i * 600000L, 126.63 + i * 0.002, 45.75, 1.2, 12, 0, "2");
        }
        // The other day's single job, with first area 1000, shows as 1.50; its mode string ends in
        // 1500, the distance the details screen shows.
        job(start, at(other, 11, 0), "1000,900,0", "4,2,3,20,1500");
        RecordActivity records = (RecordActivity) openFrom(open(new Intent(app, AirborneMobileNewActivity.class)),
                R.id.constraint_jilu);
        // The month view holds one total per day with a job, and today's list opens with today's
        // two records.
        assertTrue(await(() -> records.priceMap.size() == 2 && records.recordList.getChildCount() == 2));
        // priceMap keys are year.month.day without zero padding, for example 2024.3.7.
        assertEquals("4.50", records.priceMap.get(today.getYear() + "." + today.getMonthValue() + "." + today.getDayOfMonth()));
        assertEquals("1.50", records.priceMap.get(other.getYear() + "." + other.getMonthValue() + "." + other.getDayOfMonth()));
        // the other day, tapped on the calendar
        View calendar = records.calendarView;
        // getValue runs from Monday 1 to Sunday 7, so % 7 puts Sunday in column 0; the cell is the
        // 1st's column plus the day's offset. For example, if the 1st is a Wednesday (3) and the
        // other day is the 10th, the cell is 3 + 9 = 12: row 1, column 5.
        int cell = today.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + other.getDayOfMonth() - 1;
        // The touch lands in the centre of that cell on a grid of 7 columns by 6 rows.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 0.5f) * calendar.getHeight() / 6;
        // A down then an up 50 ms later reads as a tap on the calendar.
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(await(() -> records.records.size() == 1));
        assertEquals("1.50亩", Jobs.text(records.recordList.getChildAt(0), R.id.area));
        records.recordList.getChildAt(0).performClick();
        RecordDetailPageActivity details = (RecordDetailPageActivity) open(AppLauncher.nextScreen(3000));
        assertTrue(await(() -> details.workDistanceText.getText().length() > 0));
        // The details screen loads the three device points recorded for the job's time range.
        assertEquals(3, details.points.size());
        assertEquals(126.636, details.points.get(2).longitude, 1e-9);
        assertEquals("1.50", details.areaText.getText().toString());
        assertEquals("1500.00", details.workDistanceText.getText().toString());
        // The expected 30.00 equals 1.50 × 20, 20 being the fourth field of the job's mode string.
        assertEquals("30.00", details.subtotalText.getText().toString());
    }

    @Test
    public void airborneJobMeasuresAcrossAPauseAndUploadsTheResult() throws Exception {
        token = Jobs.signIn("13900171001");
        // Location access must already be granted, or the measurement can't get fixes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity home = open(new Intent(app, HomeMenuActivity.class));
        // The home screen stores user_id once the user has loaded from the server; later steps
        // depend on it.
        assertTrue(await(() -> !prefs().getString("user_id", "").isEmpty()));
        AirborneMobileNewActivity air = (AirborneMobileNewActivity) openFrom(home, R.id.home_airborne_measure);
        // no width yet: the start asks for one, and a width over 8 m is refused
        air.tv_stop.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_qushezhi).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        ((TextView) settings.findViewById(R.id.edittext_breadth)).setText(".");
        settings.findViewById(R.id.confirm).performClick();
        assertEquals("宽幅不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) settings.findViewById(R.id.edittext_breadth)).setText("9");
        settings.findViewById(R.id.confirm).performClick();
        assertEquals("宽幅不能超过8米", ShadowToast.getTextOfLatestToast());
        ((TextView) settings.findViewById(R.id.edittext_breadth)).setText("3");
        ((TextView) settings.findViewById(R.id.edittext_money)).setText("20");
        settings.findViewById(R.id.confirm).performClick();
        assertEquals("3.00", air.tv_width.getText().toString());
        // a drive at 5 m/s, a fix each 3 s: the first fix starts the clock, each later one adds 15 m
        System.setProperty("amap.location", drive(0, 5));
        air.tv_stop.performClick();
        drive(4);
        // The timer shows a clock only once the first fix has started it.
        assertTrue(await(() -> air.timerText.getText().toString().contains(":")));
        air.tv_pause.performClick();
        // Pausing may stop the location service, so followServices applies that before the
        // distance is checked.
        followServices();
        // 45 m is three 15 m steps after the starting fix.
        assertTrue(await(() -> Math.abs(Double.parseDouble(air.tv_distance.getText().toString()) - 45) < 1));
        // on 继续 the drive goes on from where it stopped
        System.setProperty("amap.location", drive(4, 9));
        air.tv_pause.performClick();
        drive(5);
        // 120 m is the 45 m from before the pause plus five 15 m steps from step 4 to step 9.
        assertTrue(await(() -> Math.abs(Double.parseDouble(air.tv_distance.getText().toString()) - 120) < 1));
        air.tv_stop.performClick();
        // Stopping starts the upload services, and followServices runs them so the record and the
        // log reach the server.
        followServices();
        assertEquals(120, Double.parseDouble(dialogText(R.id.guijichangdu)), 1);
        String area = dialogText(R.id.zuoyemianji);
        assertTrue(Double.parseDouble(area) > 0);
        // the upload: the server's record of the day has the shown area, and the job's log came along
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(await(() -> records(today).size() == 1));
        // The server's area_num, scaled by 0.0015 and formatted to two decimals, has to match the
        // dialog's area text.
        assertEquals(area, new DecimalFormat("0.00").format(Double.parseDouble(records(today).get(0).getArea_num()) * 0.0015));
        assertTrue(await(() -> FarmBackend.uploadedLogs(token).stream()
                .anyMatch(log -> String.valueOf(log.get("value")).startsWith("机载，计算面积结果"))));
        // the result closed by its exit button: a run stopped before its first fix adds no working time
        long worked = prefs().getLong("workHour" + today, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();
        // Starting and at once stopping gives a run with no fix at all.
        air.tv_stop.performClick();
        air.tv_stop.performClick();
        assertEquals(worked, prefs().getLong("workHour" + today, 0));
        // the next run starts its clock at its first fix, and the back key doesn't leave it
        ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();
        // This run gets a single fix, enough to start it and hide the start label.
        air.tv_stop.performClick();
        drive(1);
        assertTrue(await(() -> air.tv_start.getVisibility() == View.GONE));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While a run is going, the back key is absorbed and the screen stays open.
        air.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(air.isFinishing());
        // once it is stopped, the back key leaves
        air.tv_stop.performClick();
        // Stopping ends the location service before the result dialog is closed.
        followServices();
        ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();
        air.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(air.isFinishing());
    }

    @Test
    public void firmwareUpdateSendsTheFileToTheUnit() throws Exception {
        token = Jobs.signIn("13900171007");
        // Binding the MAC on the server lets the home screen load it into the preferences.
        api.submitMac(token, "C8:47:8C:10:00:07").execute();
        Activity home = open(new Intent(app, HomeMenuActivity.class));
        assertTrue(await(() -> prefs().getString("mac", "").equals("C8:47:8C:10:00:07")));
        // the firmware file on the phone, and the unit in reach
        byte[] firmware = new byte[2148];
        // A fixed seed makes the 2148-byte file the same on every run.
        new Random(7).nextBytes(firmware);
        // The file is served at this URI through the content resolver, so the update screen reads
        // these bytes.
        shadowOf(app.getContentResolver()).registerInputStream(Uri.parse(
                "file:///storage/emulated/0/Android/data/cn.welbero.measurement/files/Download/firmware.sou"),
                new ByteArrayInputStream(firmware));
        Unit unit = new Unit();
        // The Unit object answers for this MAC in place of a real device.
        d.e.a.a_2.k().registerDevice("C8:47:8C:10:00:07", unit);
        UpdateActivity update = (UpdateActivity) openFrom(open(new Intent(app, PersonalInformationMenuNewActivity.class)),
                R.id.update_layout);
        // The log reports success only after the whole transfer and the end of the batch.
        assertTrue(await(() -> update.logTextView.getText().toString().contains("success:ok")));
        // All 2148 bytes were reported sent, counting progress by file bytes, not by padded
        // packets.
        assertTrue(update.logTextView.getText().toString().contains("progress,current:2148,total:2148"));
        // The YModem header carries the file name and size separated by a space.
        assertEquals("firmware.sou 2148", unit.header);
        // The unit's copy, with packet padding cut at the announced size, matches the file byte
        // for byte.
        assertArrayEquals(firmware, unit.file.toByteArray());
    }

    @Test
    public void farmWorkWithABoundUnitSavesTheAreaItShowed() throws Exception {
        token = Jobs.signIn("13900171005");
        api.submitMac(token, "C8:47:8C:10:00:05").execute();
        Activity home = open(new Intent(app, HomeMenuActivity.class));
        // The home screen copies the bound MAC into the preferences, and the deal screen needs it
        // before it will show farm work.
        assertTrue(await(() -> !prefs().getString("mac", "").isEmpty()));
        DealListMenuActivity deal = (DealListMenuActivity) openFrom(home, R.id.bottom_navigation_view_deal);
        deal.findViewById(R.id.tab_bind).performClick();
        deal.unitPriceInput.setText("20");
        deal.ownerNameInput.setText("周德胜");
        Activity work = openFrom(deal, R.id.button_farm_work);
        // The farm-work screen starts a service that feeds the unit's fixes from the server; the
        // test runs it itself.
        Intent feed = shadowOf(app).getNextStartedService();
        farmFeed = Robolectric.buildService(FarmWorkNetService.class, feed).create().startCommand(0, 1).get();
        work.findViewById(R.id.const_width).performClick();
        // a lone point is no width: answered, and the dialog stays
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_width)).setText(".");
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_width)).setText("3");
        ShadowDialog.getLatestDialog().findViewById(R.id.text_confirm).performClick();
        // Starting the job stores its start time under get_start_time, which marks where fixes are
        // read from.
        work.findViewById(R.id.id_init).performClick();
        // the unit's fixes reach the server while the job runs: a drive at 5 m/s, two fixes in each 3 s window
        assertTrue(Host.waitFor(() -> prefs().contains("get_start_time"), 8000));
        long window = Long.parseLong(prefs().getString("get_start_time", ""));
        // Each fix is "lat,lng", so fix[1] goes in as longitude and fix[0] as latitude.
        String[] fixes = drive(0, 7).split(";");
        for (int i = 0; i < fixes.length; i++) {
            String[] fix = fixes[i].split(",");
            // Fixes land 1500 ms apart, 100 ms past the window start, so two fall in each 3 s
            // window; eight fixes from steps 0 to 7.
            FarmBackend.recordDevicePoint(token, window + 1500L * i + 100, Double.parseDouble(fix[1]),
                    Double.parseDouble(fix[0]), 5, 12, 0, "2");
        }
        // The job has read the newest fix once the preferences hold the eighth fix's latitude.
        assertTrue(Host.waitFor(() -> prefs().getString("lat", "").equals(fixes[7].split(",")[0]), 20000));
        // the last figures reach the screen; the stop saves what it shows
        TextView live = work.findViewById(R.id.text_worknum);
        // Pauses 1500 ms so the screen can show its last figures before the text is compared.
        Host.waitFor(() -> false, 1500);
        // the area's upload fails once and is offered again
        StubServer.failNext("api/measure/setOperationArea", 0);
        work.findViewById(R.id.id_init).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnOk) != null));
        // Taking the retry brings up the save dialog with the area filled in.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvBtnOk).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_sure) != null));
        assertEquals(live.getText().toString(), dialogText(R.id.edit_area));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_sure).performClick();
        assertTrue(await(() -> deals().size() == 1));
        // A deal from a farm-work job is stored with mode 4.
        assertEquals(4, deals().get(0).getMode());
        assertEquals(live.getText().toString(), deals().get(0).getArea());
    }

    @Test
    public void myHardwareScansRegistersChoosesAndSwitchesTheMode() throws Exception {
        token = Jobs.signIn("13900171006");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // a list that can't load, or is refused, leaves the screen usable
        StubServer.failNext("api/measure/getUserHardwareList", 0);
        MyHardwareActivity offline = (MyHardwareActivity) open(new Intent(app, MyHardwareActivity.class));
        assertTrue(await(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast())));
        // The loading overlay is hidden even though the list never loaded.
        assertEquals(View.GONE, offline.loadingLayout.getVisibility());
        // A 401 answer on the next load; the screen has a second to react, and the test goes on
        // regardless.
        StubServer.failNext("api/measure/getUserHardwareList", 401);
        open(new Intent(app, MyHardwareActivity.class));
        Host.waitFor(() -> false, 1000);
        MyHardwareActivity hardware = (MyHardwareActivity) openFrom(open(new Intent(app, PersonalInformationMenuNewActivity.class)),
                R.id.my_hardware_layout);
        // the first scan waits until the user allows what it asks for; then it hears the field unit and a phone
        hardware.findViewById(R.id.layout_scan).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(hardware).getLastRequestedPermission();
        // The adapter is fetched only after permission is granted, so it is still null while the
        // request is open.
        assertEquals(null, hardware.bluetoothAdapter);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // An all-zero result array means each permission was granted, since PERMISSION_GRANTED is
        // 0.
        hardware.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        BluetoothAdapter.LeScanCallback scan = shadowOf(hardware.bluetoothAdapter).getSingleLeScanCallback();
        scan.onLeScan(device("C8:47:8C:10:00:06", "WH-BLE 103"), -60, new byte[0]);
        // A device not named WH-BLE 103 is heard too, and must not be registered.
        scan.onLeScan(device("5C:E8:83:00:00:01", "手机"), -70, new byte[0]);
        // Lets the delayed dialog for the new unit appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("搜索到新硬件", dialogText(R.id.text_dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_confirm).performClick();
        assertTrue(await(() -> hardware.recyclerView.getChildCount() == 1));
        // Only the field unit's MAC reaches the server.
        assertEquals(List.of("C8:47:8C:10:00:06"), units().stream().map(u -> u.getMac()).collect(Collectors.toList()));
        // no unit chosen yet: the mode switch asks for one
        hardware.recyclerView.getChildAt(0).findViewById(R.id.item_my_hardware_edit).performClick();
        assertEquals("请先选择硬件", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, hardware.loadingLayout.getVisibility());
        // chosen as the unit in use
        hardware.recyclerView.getChildAt(0).findViewById(R.id.item_my_hardware_select).performClick();
        assertTrue(await(() -> prefs().getString("mac", "").equals("C8:47:8C:10:00:06")));
        // The server marks the chosen unit with is_select "2".
        assertEquals("2", units().get(0).getIs_select());
        // out of reach: dialed three times more, then the overlay goes and the user is told
        hardware.recyclerView.getChildAt(0).findViewById(R.id.item_my_hardware_edit).performClick();
        // The first dial plus three retries, each ended by status 133 and a disconnect; each pass
        // reads bluetoothGatt afresh because every retry makes a new connection.
        for (int i = 0; i < 4; i++) {
            BluetoothGatt failed = hardware.bluetoothGatt;
            onBinderThread(() -> shadowOf(failed).getGattCallback().onConnectionStateChange(failed, 133,
                    BluetoothProfile.STATE_DISCONNECTED));
        }
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, hardware.loadingLayout.getVisibility());
        // standard mode: the unit answers the connection, reports its mode, takes the command and echoes it
        hardware.recyclerView.getChildAt(0).findViewById(R.id.item_my_hardware_edit).performClick();
        // The connection for this attempt, used by every callback below.
        BluetoothGatt gatt = hardware.bluetoothGatt;
        // the callbacks come on a binder thread: an MTU change before the unit's service is known is answered
        onBinderThread(() -> shadowOf(gatt).getGattCallback().onMtuChanged(gatt, 512, BluetoothGatt.GATT_SUCCESS));
        assertEquals("请等一下，正在搜索服务", ShadowToast.getTextOfLatestToast());
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0003cdd0-0000-1000-8000-00805f9b0131"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0003cdd2-0000-1000-8000-00805f9b0131"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0003cdd1-0000-1000-8000-00805f9b0131"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        // The service becomes discoverable before the connection is reported, so discovery finds
        // it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).notifyConnection("C8:47:8C:10:00:06");
        // On connecting, the app enables notifications by writing the descriptor value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
        notify.setValue("*#l,rtk#*");
        // The unit reports a mode other than the standard one, and the app answers by writing the
        // standard-mode command.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        assertEquals("*#l,std#*", new String(shadowOf(gatt).getLatestWrittenBytes()));
        notify.setValue("*#l,std#*");
        // The echo confirms the switch: the overlay goes and the connection is closed.
        onBinderThread(() -> shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify));
        assertEquals(View.GONE, hardware.loadingLayout.getVisibility());
        assertTrue(shadowOf(gatt).isClosed());
    }

    // ---- helpers ----

    /** A drive north-east in 15 m steps, from step first to step last. */
    private static String drive(int first, int last) {
        // Each step adds 10.6066 m north and 10.6066 m east; 10.6066² × 2 is 225, so a step is 15
        // m. Metres become degrees at 111195 m per degree of latitude and 77590 m per degree of
        // longitude, which is about 111195 × cos 45.75°.
        StringBuilder track = new StringBuilder();
        for (int i = first; i <= last; i++) {
            // Points are joined with ";" and written as "lat,lng".
            track.append(track.length() == 0 ? "" : ";").append(45.75 + i * 10.6066 / 111195)
                    .append(',').append(126.63 + i * 10.6066 / 77590);
        }
        return track.toString();
    }

    /** Lets the location run for that many more fixes (one each 3 s), each broadcast reaching the screen. */
    private void drive(int fixes) {
        // The loop runs fixes + 1 passes: the first runs pending services without advancing time,
        // and each later pass moves the main looper on by 3 s.
        for (int i = 0; i <= fixes; i++) {
            // Runs any service the last pass started, so the location service exists before its
            // first tick.
            followServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 3000));
            // Gives background threads 1.3 s of real time to deliver the fix's broadcast.
            Host.waitFor(() -> false, 1300);
        }
    }

    /** Runs a Bluetooth callback as the system does, on a binder thread, then lets the main looper run. */
    private static void onBinderThread(Runnable callback) throws InterruptedException {
        // A one-slot array carries any failure out of the lambda.
        Throwable[] thrown = new Throwable[1];
        Thread binder = new Thread(() -> {
            try {
                callback.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        binder.start();
        // Joining makes the callback finish before the main looper runs the work it posted.
        binder.join();
        if (thrown[0] != null) {
            // Rethrown on the test thread so a failure inside the callback fails the test.
            throw new AssertionError(thrown[0]);
        }
        // Runs the UI work the callback posted, such as toasts and dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system's part: runs the services the app starts and ends the one it stops. */
    private void followServices() {
        // Stops are handled before starts, so a stop followed by a restart in one batch ends with
        // a fresh location service.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            if (location != null && i.getComponent().getClassName().equals(AirLocationNewService.class.getName())) {
                location.destroy();
                location = null;
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            // A second start request while a location service is running is dropped.
            if (name.equals(AirLocationNewService.class.getName()) && location == null) {
                location = Robolectric.buildService(AirLocationNewService.class, i).create().startCommand(0, 1);
            } else if ("cn.welbero.measurement.action.UPLOAD_OPERATION_AREA".equals(i.getAction())
                    || "cn.welbero.measurement.action.UPLOAD_LOG".equals(i.getAction())) {
                // Upload intents are matched by action and run once through uploadIntentService;
                // intents for any other service are dropped.
                Robolectric.buildService(uploadIntentService.class, i).create().startCommand(0, 1);
            }
        }
    }

    private List<ApiOperationListDate.DataBean> records(String date) {
        try {
            // Any failure is wrapped in an AssertionError so the helper can be used inside await
            // lambdas.
            return api.fetchOperationListByDate(token, date).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the app's own "measurement" preferences.
        return app.getSharedPreferences("measurement", 0);
    }

    /** An operation record the app uploaded earlier. */
    private void job(long start, long end, String areas, String mode) throws Exception {
        // The first value of areas goes in as the job's area, the duration is end minus start, and
        // end also serves as the record's time.
        api.submitOperationArea(token, "", "126.63", "45.75", String.valueOf(end), areas, areas.split(",")[0],
                String.valueOf(end - start), String.valueOf(start), String.valueOf(end), mode).execute();
    }

    private static long at(LocalDate day, int hour, int minute) {
        // Epoch milliseconds of that local time in the device's time zone, matching how the app
        // groups records by day.
        return day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static BluetoothDevice device(String mac, String name) {
        // Builds a device with that MAC, then sets the advertised name that the app's scan checks.
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
        shadowOf(device).setName(name);
        return device;
    }

    private List<ApiGetUserHardwareList.DataBean> units() {
        try {
            // Unwraps the response body's data list of units bound to the current user.
            return api.fetchUserHardwareList(token).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<ApiGetDealList.DataBean> deals() {
        try {
            // The server returns deals newest first, so get(0) is the latest.
            return api.fetchDealList(token).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String dialogText(int id) {
        // Reads from whichever dialog was shown last, so the right one must be on top.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** The field unit's side of a firmware update: the "*#u#*" command, then a YModem receiver (CRC mode). */
    private static final class Unit implements d.e.a.a_2.Responder {
        /**
         * Received file bytes, cut at the size from the header.
         */
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        /**
         * Collects writes until one whole packet has arrived, since the app may split a packet
         * across writes.
         */
        final ByteArrayOutputStream packet = new ByteArrayOutputStream();
        String header;
        int size;

        @Override
        public void onConnect(BluetoothGatt gatt) {
            // Random UUIDs suffice: one writable and one notifying characteristic are all the unit
            // offers.
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(gatt).addDiscoverableService(service);
        }

        @Override
        public List<byte[]> onNotifyEnabled(String service, String characteristic) {
            // Sent once notifications are on, before any command.
            return List.of("*#r#*".getBytes());
        }

        @Override
        public List<byte[]> onWrite(String service, String characteristic, byte[] data) {
            packet.write(data, 0, data.length);
            byte[] p = packet.toByteArray();
            // SOH (0x01) packets are 3 header bytes + 128 data + 2 CRC = 133; STX (0x02) packets
            // are 3 + 1024 + 2 = 1029; any other first byte treats the buffer as complete.
            int length = p[0] == 0x01 ? 133 : p[0] == 0x02 ? 1029 : p.length;
            if (p.length < length) {
                // No reply until the packet is whole.
                return null;
            }
            packet.reset();
            if (new String(p).equals("*#u#*")) {
                // The start command is answered with 'C', asking for CRC mode.
                return List.of(new byte[]{'C'});
            }
            if (p[0] == 0x04) {
                // EOT is acknowledged, then 'C' asks for the next header, which closes the batch.
                return List.of(new byte[]{0x06}, new byte[]{'C'});
            }
            // Drops the start byte, block number and its complement at the front and the two CRC
            // bytes at the end.
            byte[] payload = Arrays.copyOfRange(p, 3, length - 2);
            if (p[1] != 0) {
                // A nonzero block number carries data; the last packet is padded, so only up to
                // the announced size is kept. For 2148 bytes: two 1024-byte packets, then 100 of
                // the third's bytes.
                file.write(payload, 0, Math.min(payload.length, size - file.size()));
                return List.of(new byte[]{0x06});
            }
            // Block 0 with an empty name ends the batch and needs only an ACK.
            if (payload[0] == 0) {
                return List.of(new byte[]{0x06});
            }
            // The header is name NUL size followed by NUL padding; the first NUL becomes a space
            // and trim drops the rest, giving "firmware.sou 2148".
            header = new String(payload, StandardCharsets.US_ASCII).replaceFirst("\\x00", " ").trim();
            // The size is the second field of the header.
            size = Integer.parseInt(header.split(" ")[1]);
            return List.of(new byte[]{0x06}, new byte[]{'C'});
        }
    }
}
