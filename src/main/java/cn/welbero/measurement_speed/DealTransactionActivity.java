/*
 * Shows one deal's details and its field outline on an AMap map. onCreate reads the deal id from
 * the Intent and the API token from the "measurement" preferences, centres the map on the user's
 * saved location, binds the text views, then requests the deal detail. The Retrofit callback fills
 * the text views and gathers every field point into latLngs. It then draws a start marker, a
 * polyline and an end marker from that shared list. The activity passes each of its lifecycle
 * calls on to the MapView.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetDealDetail;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DealTransactionActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;

    public SharedPreferences preferences;
    public String dealId;
    public String apiToken;

    /**
     * Retrofit base URL shared by every instance; loadDealDetail builds a new client from it on
     * each call.
     */
    public static String baseUrl = "https://service.example";

    public MapView mapView = null;
    public AMap aMap = null;
    public TileOverlay tileOverlay;

    /**
     * Filled only by the detail callback, in server order; the marker and polyline methods read it
     * and need it to hold at least one point.
     */
    public List<LatLng> latLngs = new ArrayList<>();

    public TextView ownerNameText;
    public TextView ownerMobileText;
    public TextView priceText;
    public TextView areaText;
    public TextView receivedText;
    public TextView totalText;
    public TextView dateText;
    public TextView addressText;
    public TextView remarksText;

    /**
     * Multiplier for the polyline width; it is left at 0 here, which addPolyline treats as the 20
     * px default.
     */
    public float lineWidthScale = 0;

    public DealTransactionActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_deal_transaction);
        new ActivityHelper(context, activity);

        StatusBarHelper statusBarHelper = new StatusBarHelper(DealTransactionActivity.this);
        statusBarHelper.setLightStatusBar();

        Intent intent = this.getIntent();
        dealId = intent.getStringExtra("id");

        // Must be assigned before initMap, which reads the saved user location from it.
        preferences = this.getSharedPreferences("measurement", MODE_PRIVATE);
        apiToken = preferences.getString("api_token", "");

        // 地图
        mapView = (MapView) findViewById(R.id.map_view);
        // The MapView needs the saved state before getMap is called in initMap, and the lifecycle
        // overrides below pass each later step on to it.
        mapView.onCreate(bundle);
        initMap();

        // 关闭按钮
        ConstraintLayout closeLayout = (ConstraintLayout) findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 承包人姓名
        ownerNameText = (TextView) findViewById(R.id.deal_transaction_owner_name);
        // 联系方式
        ownerMobileText = (TextView) findViewById(R.id.deal_transaction_owner_mobile);
        // 单价
        priceText = (TextView) findViewById(R.id.deal_transaction_price);
        // 面积
        areaText = (TextView) findViewById(R.id.deal_transaction_area);
        // 已付金额
        receivedText = (TextView) findViewById(R.id.deal_transaction_received);
        // 总金额
        totalText = (TextView) findViewById(R.id.deal_transaction_total);
        // 日期
        dateText = (TextView) findViewById(R.id.deal_transaction_date);
        // 地址
        addressText = (TextView) findViewById(R.id.deal_transaction_address);
        // 备注
        remarksText = (TextView) findViewById(R.id.deal_transaction_remarks);

        // Runs after every text view is bound, since the response callback writes to all of them.
        loadDealDetail();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing each lifecycle step on keeps the map view in step with the activity; this one
        // releases it.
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
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Lets the map restore its own state when the activity is recreated with this bundle.
        mapView.onSaveInstanceState(bundle);
    }

    /**
     * Pins the first point with the inflated view anchored at its bottom centre and pans there;
     * z-index 12 keeps the marker above the polyline at 11. Calls get(0), so latLngs must not be
     * empty.
     */
    public final void addStartMarker() {
        View startMarkerView = LayoutInflater.from(this).inflate(R.layout.map_marker_start, null, false);
        MarkerOptions startMarkerOptions = new MarkerOptions().anchor(0.5F, 1.0F).rotateAngle(0.0F).position(this.latLngs.get(0)).icon(BitmapDescriptorFactory.fromView(startMarkerView)).zIndex(12.0F);
        this.aMap.addMarker(startMarkerOptions);
        this.aMap.animateCamera(CameraUpdateFactory.newLatLng(this.latLngs.get(0)));
    }

    @SuppressLint("ResourceType")
    public final void addPolyline() {
        // Copies latLngs in order, so the line runs from the first point to the last.
        List points = new ArrayList<>();
        for (int i = 0; i < this.latLngs.size(); i++) {
            points.add(this.latLngs.get(i));
        }
        // Example: a scale of 1.5 gives round(30.0) = 30 px; the default scale 0 rounds to 0 and
        // falls back to 20 px.
        int lineWidth = Math.round(this.lineWidthScale * 20.0f);
        if (lineWidth == 0) {
            lineWidth = 20;
        }
        // The colour comes from a colour resource read through getString and then parsed, which is
        // why the ResourceType lint check is suppressed on this method.
        this.aMap.addPolyline(new PolylineOptions().color(Color.parseColor(getString(R.color.route_polyline))).addAll(points).useGradient(true).width(lineWidth).zIndex(11.0f));
    }

    /**
     * Marks the last point, then fits the camera to the bounds of every point with 100 px padding;
     * this replaces the pan started by addStartMarker.
     */
    public final void addEndMarker() {
        View endMarkerView = LayoutInflater.from(this).inflate(R.layout.map_marker_end_visual, null, false);
        MarkerOptions endMarkerOptions = new MarkerOptions().anchor(0.5F, 1.0F).rotateAngle(0.0F).position(this.latLngs.get(this.latLngs.size() - 1)).icon(BitmapDescriptorFactory.fromView(endMarkerView)).zIndex(12.0F);
        this.aMap.addMarker(endMarkerOptions);
        LatLngBounds.Builder boundsBuilder =LatLngBounds.builder();
        for (int i = 0; i < this.latLngs.size(); i++) {
            boundsBuilder.include(this.latLngs.get(i));
        }
        LatLngBounds bounds = boundsBuilder.build();
        this.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * Draws the line before the end marker, so the bounds animation in addEndMarker is the last
     * camera move.
     */
    public final void drawRoute() {
        addPolyline();
        addEndMarker();
    }

    public void loadDealDetail() {
        //实例化Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // Sends the token and deal id read in onCreate; a missing token is sent as the empty
        // default.
        Call<ApiGetDealDetail> call = measureApi.fetchDealDetail(apiToken, dealId);
        // Retrofit on Android delivers these callbacks on the main thread, so the text views are
        // set directly.
        call.enqueue(new Callback<ApiGetDealDetail>() {
            @Override
            public void onResponse(Call<ApiGetDealDetail> call, Response<ApiGetDealDetail> response) {
                // body() is null on HTTP errors, so a non-2xx reply is skipped here. Only code 1
                // counts as success; any other code leaves the fields blank.
                if (response.body() != null && response.body().getCode() == 1) {
                    DecimalFormat df = new DecimalFormat("0.00");

                    ownerNameText.setText(response.body().getData().getField_owner_name());
                    ownerMobileText.setText(response.body().getData().getField_owner_mobile());
                    priceText.setText(response.body().getData().getPrice());
                    areaText.setText(response.body().getData().getArea());
                    receivedText.setText(response.body().getData().getReceived());
                    // Total is area times price at two decimals, e.g. area "2.5" and price "120"
                    // give 300.00; both strings must parse as numbers for Double.valueOf.
                    double area = Double.valueOf(response.body().getData().getArea());
                    double price = Double.valueOf(response.body().getData().getPrice());
                    totalText.setText( df.format(area*price));
                    dateText.setText(response.body().getData().getDate());
                    addressText.setText(response.body().getData().getAddress());
                    remarksText.setText(response.body().getData().getRemarks());

                    // Map drawing is skipped when the deal has no fields.
                    if (response.body().getData().getField().size() > 0) {

                        // Points of all fields are appended one after another, so several fields
                        // form one continuous line from the first field's first point to the last
                        // field's last point.
                        for (int i = 0; i < response.body().getData().getField().size(); i++) {
                            for (int j = 0; j < response.body().getData().getField().get(i).getPoints().size(); j++) {
                                double pointLat = Double.valueOf(response.body().getData().getField().get(i).getPoints().get(j).getLatitude()); //获取纬度
                                double pointLng = Double.valueOf(response.body().getData().getField().get(i).getPoints().get(j).getLongitude()); //获取经度
                                latLngs.add(new LatLng(pointLat, pointLng));
                            }
                        }

                        addStartMarker(); // 显示开始标记
                        drawRoute(); // 显示路线
                    }
                }
            }
            @Override
            public void onFailure(Call<ApiGetDealDetail> call, Throwable t) {

            }
        });
    }

    /**
     * Needs preferences and mapView set, and mapView.onCreate already called.
     */
    public void initMap() {
        aMap = mapView.getMap();
        //控件
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScaleControlsEnabled(true);

        //获取本地经纬度
        String latitude = preferences.getString("user_lat","0");
        String longitude = preferences.getString("user_lng","0");

        LatLng currentLocation = new LatLng(Double.valueOf(latitude),Double.valueOf(longitude));
        MapMarkerHelper.initTileOverlay(this.context, tileOverlay, this.aMap, currentLocation.latitude, currentLocation.longitude);

        LatLngBounds latLngBounds = LatLngBounds.builder().include(currentLocation).build();
        this.aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
    }
}
