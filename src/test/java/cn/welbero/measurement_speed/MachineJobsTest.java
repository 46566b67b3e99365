package cn.welbero.measurement_speed;

import static cn.welbero.measurement_speed.Jobs.await;
import static cn.welbero.measurement_speed.Jobs.open;
import static cn.welbero.measurement_speed.Jobs.openFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.MeasureApi;
import cn.welbero.measurement_speed.util.ApiGetDealList;
import okhttp3.MultipartBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import stub.server.Host;

/** Machine jobs, deals and hardware, each started from its caller and driven against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MachineJobsTest {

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
    public void recordADealOfATypedAreaAndOfExistingPlots() throws Exception {
        token = Jobs.signIn("13900171003");
        plot("东岗玉米地", "126.630,126.634,126.634,126.630", "45.750,45.750,45.753,45.753");
        plot("南洼大豆地", "126.640,126.642,126.642,126.640", "45.750,45.750,45.752,45.752");
        DealListMenuActivity deal = (DealListMenuActivity) openFrom(open(new Intent(app, HomeMenuActivity.class)),
                R.id.bottom_navigation_view_deal);
        deal.submitButton.performClick();
        assertEquals("单价不能为空", ShadowToast.getTextOfLatestToast());
        // a typed area that is cleared again counts as none
        deal.unitPriceInput.setText("20");
        deal.areaInput.setText("3");
        deal.areaInput.setText("");
        deal.submitButton.performClick();
        assertEquals("0.00亩", dialogText(R.id.acreagevalue));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        deal.areaInput.setText("3.5");
        deal.ownerNameInput.setText("赵春雨");
        deal.submitButton.performClick();
        assertEquals("3.50亩", dialogText(R.id.acreagevalue));
        assertEquals("70.00元", dialogText(R.id.incomevalue));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(await(() -> deals().size() == 1));
        assertEquals("3.5", deals().get(0).getArea());
        assertEquals("赵春雨", deals().get(0).getName());
        // the plots already measured
        deal.existingPlotButton.performClick();
        Intent pick = shadowOf(deal).getNextStartedActivityForResult().intent;
        ExistingPlotActivity plots = (ExistingPlotActivity) open(pick);
        assertTrue(await(() -> plots.recyclerView.getChildCount() == 2));
        plots.recyclerView.getChildAt(0).performClick();
        plots.recyclerView.getChildAt(1).performClick();
        plots.findViewById(R.id.existing_plot_save).performClick();
        shadowOf(deal).receiveResult(pick, shadowOf(plots).getResultCode(), shadowOf(plots).getResultIntent());
        String area = deal.areaInput.getText().toString();
        deal.submitButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(await(() -> deals().size() == 2));
        ApiGetDealList.DataBean last = deals().get(0);
        assertEquals(5, last.getMode());
        assertEquals(Double.parseDouble(area), Double.parseDouble(last.getArea()), 0.011);
    }

    // ---- helpers ----

    private void plot(String name, String lngs, String lats) throws Exception {
        MultipartBody.Part nil = null;
        api.saveFarm(part("api_token", token), nil, part("farm_name", name), part("lngs", lngs), part("lats", lats),
                nil, nil, nil, nil, nil, nil, nil, nil, nil, nil).execute();
    }

    private List<ApiGetDealList.DataBean> deals() {
        try {
            return api.fetchDealList(token).execute().body().getData();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static MultipartBody.Part part(String name, String value) {
        return MultipartBody.Part.createFormData(name, value);
    }
}
