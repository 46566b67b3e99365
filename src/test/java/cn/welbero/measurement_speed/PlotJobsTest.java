package cn.welbero.measurement_speed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import api.MeasureApi;
import cn.welbero.measurement_speed.service.LocationAutoService;
import cn.welbero.measurement_speed.util.ApiFarmDetails;
import cn.welbero.measurement_speed.util.ApiGetFarms;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.server.Host;

/** The plot jobs, each started from its caller: add a plot on the map, walk a plot, my farm, groups, plot details. */
@RunWith(RobolectricTestRunner.class)
public class PlotJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MeasureApi api;
    private String token;

    @Before
    public void setUp() {
        Host.start();
        api = new Retrofit.Builder().baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create()).build().create(MeasureApi.class);
    }

    @After
    public void tearDown() {
        System.clearProperty("amap.location");
    }

    @Test
    public void walkAPlotSavesTheWalkedArea() throws Exception {
        token = Jobs.signIn("13900160002");
        // a parallelogram walked from corner A with a point halfway along each side, paused at corner C
        String a = "45.7500,126.6300", m1 = "45.7502,126.6306", b = "45.7504,126.6312", m2 = "45.75085,126.63095";
        String c = "45.7513,126.6307", m3 = "45.7511,126.6301", d = "45.7509,126.6295", m4 = "45.75045,126.62975";
        System.setProperty("amap.location", String.join(";", a, m1, b, m2, c));
        AutomaticMobileActivity walk = (AutomaticMobileActivity) Jobs.openFrom(
                Jobs.open(new Intent(app, HomeMenuActivity.class)), R.id.home_automatic_measure);
        walk.startLabel.performClick();
        ServiceController<LocationAutoService> service = walkOn(5);
        walk.pauseButton.performClick();
        assertEquals(LocationAutoService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        System.setProperty("amap.location", String.join(";", c, m3, d, m4, a));
        walk.pauseButton.performClick();
        service = walkOn(5);
        assertEquals(8, walk.latLngList.size());
        walk.startLabel.performClick();
        service.destroy();
        details(walk, "东坡地");
        assertTrue(Jobs.await(() -> farms().size() == 1));
        List<LatLng> corners = Arrays.asList(latLng(a), latLng(b), latLng(c), latLng(d));
        assertEquals(AMapUtils.calculateArea(corners), Double.parseDouble(farms().get(0).getArea_num()), 2);
    }

    // ---- helpers ----

    /** Starts the location service the screen asked for and lets it report the given number of fixes. */
    private ServiceController<LocationAutoService> walkOn(int fixes) {
        Intent started = startedService(LocationAutoService.class);
        ServiceController<LocationAutoService> service = Robolectric.buildService(LocationAutoService.class, started)
                .create().startCommand(0, 1);
        for (int i = 0; i < fixes; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(i == 0 ? 0 : 3000));
            Host.waitFor(() -> false, 1200);
        }
        return service;
    }

    private Intent startedService(Class<?> type) {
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
        assertTrue(Jobs.await(() -> form.cropsAdapter != null));
        form.nameEdit.setText(name);
        if (photos.length > 0) {
            form.findViewById(R.id.dialog_massgroup_pics_icon).performClick();
            Jobs.pickPhotos(form, photos);
        }
        RecyclerView crops = form.cropsRecycler;
        crops.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.crops_name).performClick();
        form.btnOk.performClick();
        assertTrue(form.isFinishing());
        shadowOf(caller).receiveResult(opened, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return form;
    }

    private List<ApiGetFarms.DataBean> farms() {
        try {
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
        return new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1]));
    }
}
