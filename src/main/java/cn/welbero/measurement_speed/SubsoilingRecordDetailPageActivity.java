/*
 * Shows one subsoiling operation record: it requests the record named by the "id" intent extra
 * with the stored "api_token", fills the text fields with two-decimal figures, and draws the
 * recorded track on an AMap view. The response handler fills the shared positions list, then
 * drawStartMarker and drawTrack read it, so they rely on at least one point. The map button
 * reveals the map and clears detailVisible; the back area then hides the map instead of closing
 * the page. Every MapView lifecycle callback is forwarded to the map view after the matching
 * superclass call.
 */
package cn.welbero.measurement_speed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiOperationDetailsSubsoiling;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubsoilingRecordDetailPageActivity extends AppCompatActivity {
    public Activity activity = this;
    public Context context = this;
    /**
     * Static, so one root URL serves every instance; onCreate builds the Retrofit client from it.
     */
    public static String baseUrl = "https://api.example";

    public MapView mapView = null;
    public AMap map;
    public TileOverlay tileOverlay;
    /**
     * Points are appended in response order: index 0 gets the start marker and the last index the
     * end marker.
     */
    public List<LatLng> positions = new ArrayList<>();
    public ConstraintLayout backLayout;
    /**
     * Stays 0 until a response supplies a scale.
     */
    public float scale = 0;
    public TextView areaText, hourText, workDistanceText, speedText, efficiencyText, depthText, scaleText, standardAreaText;
    public ImageView modeIcon;
    /**
     * True while the figures are showing; false once the map button has revealed the map.
     */
    public boolean detailVisible = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.subsoiling_record_detail_page);

        ActivityHelper ah = new ActivityHelper(context, activity);

        StatusBarHelper sbh = new StatusBarHelper(activity);
        sbh.setLightStatusBar();

        mapView = (MapView) findViewById(R.id.subsoiling_detail_page_map);
        // The map view must receive onCreate with the saved state before initMap calls getMap on
        // it.
        mapView.onCreate(savedInstanceState);

        // The same "measurement" file is read by SystemMessageActivity; a missing token is sent as
        // an empty string.
        SharedPreferences sharedPreferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);


        initMap();

        modeIcon = (ImageView) findViewById(R.id.subsoiling_jiesuan_mode_icon);
        hourText = (TextView) findViewById(R.id.interval_flight_detail_hour_text);
        scaleText = (TextView) findViewById(R.id.interval_flight_detail_scale_text);
        areaText = (TextView) findViewById(R.id.interval_flight_detail_area_text);
        speedText = (TextView) findViewById(R.id.interval_flight_detail_speed_text);
        efficiencyText = (TextView) findViewById(R.id.interval_flight_detail_efficiency_text);
        workDistanceText = (TextView) findViewById(R.id.interval_flight_detail_workdistance_text);
        standardAreaText = (TextView) findViewById(R.id.interval_flight_detail_standardarea_text);
        depthText = (TextView) findViewById(R.id.interval_flight_detail_depth_text);

        Intent intent = getIntent();

        // Null when the launching intent has no "id" extra; it is passed on unchanged.
        String id = intent.getStringExtra("id");


        backLayout = (ConstraintLayout) findViewById(R.id.interval_record_detail_container);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap closes the page while the figures show; with the map open it hides the map
                // and sets detailVisible back to true, so the next tap closes.
                if (detailVisible) {
                    finish();
                } else {
                    if (!detailVisible) {
                        detailVisible = true;
                        mapView.setVisibility(View.INVISIBLE);
                    }
                }

            }
        });

        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // enqueue runs the request off the main thread, and Retrofit on Android delivers the
        // callbacks on the main thread, so the views can be updated directly.
        measureApi.fetchSubsoilingOperationDetails(id, sharedPreferences.getString("api_token", "")).enqueue(new Callback<ApiOperationDetailsSubsoiling>() {
            @Override
            public void onResponse(Call<ApiOperationDetailsSubsoiling> call, Response<ApiOperationDetailsSubsoiling> response) {
                try {
                // Only code "1" counts as success; a null body, as on an error status, leaves
                // every field as laid out.
                if (response.body() != null && response.body().getCode().toString().equals("1")) {
                    String mode = response.body().getData().getZuoyefangshi();
                    // Values other than "1", "2" and "3" keep the icon from the layout.
                    if (mode.equals("1")) {
                        modeIcon.setImageResource(R.drawable.jiesuan_mode_dg_icon);
                    } else if (mode.equals("2")) {
                        modeIcon.setImageResource(R.drawable.jiesuan_mode_hv2_icon);
                    } else if (mode.equals("3")) {
                        modeIcon.setImageResource(R.drawable.jiesuan_mode_hv_icon);
                    }

                    response.body().getData().getMode();
                    hourText.setText(response.body().getData().getHour());


                    // Two decimals with a leading zero, e.g. 12.5 shows as "12.50" and 0.5 as
                    // "0.50".
                    DecimalFormat df = new DecimalFormat("0.00");

                    // A non-numeric scale throws NumberFormatException, and the catch below then
                    // skips every later field.
                    scale = Float.valueOf(response.body().getData().getScale());
                    scaleText.setText(df.format(scale));

                    // Markers and the track are drawn only with at least one point, because both
                    // drawing methods read positions.get(0).
                    if (response.body().getData().getPositions().size() > 0) {
                        for (int i = 0; i < response.body().getData().getPositions().size(); i++) {
                            double lat = Double.valueOf(response.body().getData().getPositions().get(i).getLat());
                            double lng = Double.valueOf(response.body().getData().getPositions().get(i).getLng());

                            positions.add(new LatLng(lat, lng));
                        }
                        // drawStartMarker first pans to the start point; drawTrack then animates
                        // to the bounds of the whole track.
                        drawStartMarker();
                        drawTrack();
                    }

                    DecimalFormat df2 = new DecimalFormat("0.00");
                    double area = Double.valueOf(response.body().getData().getArea().toString());
                    // The same two-decimal format df is used for every figure shown.
                    areaText.setText(df.format(area));

                    double speed = Double.valueOf(response.body().getData().getSudu().toString());
                    speedText.setText(df.format(speed));


                    double efficiency = Double.valueOf(response.body().getData().getXiaolv().toString());
                    efficiencyText.setText(df.format(efficiency));


                    double danjia = Double.valueOf(response.body().getData().getDanjia().toString());
                    double xiaoji = Double.valueOf(response.body().getData().getXiaoji().toString());


                    double workDistance = Double.valueOf(response.body().getData().getWorkdistance().toString());
                    workDistanceText.setText(df.format(workDistance));

                    double depth = Double.valueOf(response.body().getData().getDepth());
                    depthText.setText(df.format(depth));

                    double standardArea = Double.valueOf(response.body().getData().getStandardarea());
                    // The shown value is the standard area times 0.0015, e.g. 10000 shows as
                    // "15.00".
                    standardAreaText.setText(df.format(standardArea * 0.0015));
                }
                } catch (NumberFormatException e) {
                    // A non-numeric figure ends the update here and keeps the fields set so far.
                }


            }

            @Override
            public void onFailure(Call<ApiOperationDetailsSubsoiling> call, Throwable t) {

            }
        });

        ConstraintLayout mapBtn = (ConstraintLayout) findViewById(R.id.common_flight_show_map_btn);

        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag makes the next back tap hide the map rather than close the
                // page.
                mapView.setVisibility(View.VISIBLE);
                detailVisible = false;
            }
        });
    }

    /**
     * The AMap MapView needs each lifecycle call forwarded to keep its rendering and resources in
     * step with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Hands the point to MapMarkerHelper together with this page's map and tileOverlay field.
     */
    public final void showLocation(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        MapMarkerHelper.showPosition(context,tileOverlay,map,latLng.latitude,latLng.longitude);
    }

    /**
     * Requires a non-empty positions list: it marks the last point with the general tag layout,
     * then fits the camera around every point.
     */
    public final void fitCameraToTrack() {
        showLocation(positions.get(0).latitude, positions.get(0).longitude);
        LayoutInflater factory = LayoutInflater.from(context);
        View generalMakerLayout = factory.inflate(R.layout.general_marker_dynamic_tag, null, false);
        map.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .rotateAngle(0)
                .position(positions.get(positions.size() - 1))
                .icon(BitmapDescriptorFactory.fromView(generalMakerLayout))
                .zIndex(12));

        // Including every point makes the bounds cover the whole track; with a single point they
        // shrink to that point.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < positions.size(); i++) {
            builder.include(positions.get(i));
        }

        LatLngBounds bounds = builder.build();

        // Blank border, in pixels, kept between the track and the map edges.
        int padding = 100;

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
    }

    @SuppressLint("ResourceType")
    public final void drawPolyline() {
        int weight = Math.round(scale * 20);
        map.addPolyline(new PolylineOptions()
                .color(Color.parseColor(getString(R.color.colorAccent)))
                .addAll(positions)
                .useGradient(true)
                .width(20)
                .zIndex(11));
    }

    public final void drawStartMarker() {
        LayoutInflater factory = LayoutInflater.from(context);
        View generalMakerLayout = factory.inflate(R.layout.map_marker_start, null, false);

        // Anchor (0.5, 1.0) puts the bottom centre of the inflated view on the start point.
        map.addMarker(new MarkerOptions()
                .anchor(0.5f, 1.0f)
                .rotateAngle(0)
                .position(positions.get(0))
                .icon(BitmapDescriptorFactory.fromView(generalMakerLayout))
                .zIndex(12));
        map.animateCamera(CameraUpdateFactory.newLatLng(positions.get(0)));
    }

    /**
     * The line is added before the end marker and the camera fit.
     */
    public final void drawTrack() {
        drawPolyline();
        fitCameraToTrack();
    }

    /**
     * Hides the zoom buttons, shows the scale bar and builds a 256x256 tile provider whose URL
     * takes zoom, x and y in that order.
     */
    public void initMap() {
        map = mapView.getMap();
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(true);
        UrlTileProvider urlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int zoom) {
                try {
                    return new URL(String.format("http://mt0.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=2&x=%d&y=%d&z=%d", zoom, x, y));
                } catch (MalformedURLException e) {
                    // Returning null gives no URL for that tile.
                    return null;
                }
            }
        };
    }


}
