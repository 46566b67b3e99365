/*
 * Shows one work record fetched by the id passed in the intent: its figures in text views and,
 * when it has positions, its route on an AMap map. onCreate sets up the MapView, finds the views
 * and starts one asynchronous fetchOperationDetails call. The response fills the labels, appends
 * each position to points, then adds the start marker, polyline and end marker in that order, all
 * reading points. The map is shown by tapping layout_map, and the back button hides a shown map
 * before it will finish the activity. MapView lifecycle calls are forwarded from the activity's
 * own.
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

import cn.welbero.measurement_speed.util.ApiOperationDetails;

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
import com.amap.api.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecordDetailPageActivity extends AppCompatActivity {
    public ConstraintLayout backButton;
    public MapView mapView =null;
    public AMap map;
    public TileOverlay tileOverlay;
    /**
     * Route in response order: index 0 is the start and the last entry the end. Only the details
     * response fills it.
     */
    public List<LatLng> points= new ArrayList<>();
    /**
     * Parsed from the response's scale string and shown with two decimals.
     */
    public float scale =0;

    public ImageView workModeIcon,modeIcon;
    public TextView hourText,scaleText,areaText,speedText,efficiencyText,unitPriceText,subtotalText,workDistanceText;
    //服务器接口地址
    public static String baseUrl = "https://measure.e-agri.cn";

    /**
     * Starts true; the layout_map click sets it false and the back button sets it true again.
     */
    public boolean mapHidden = true;

    public Context context = this;
    public Activity activity = this;;

    /**
     * Only called after addStartMarker with points non-empty; the end marker's bounds animation
     * follows the start marker's recentring.
     */
    public final void showRoute() {
        //绘制路径
        drawPolyline();
        addEndMarkerAndFitBounds();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorddetailpage);
        new ActivityHelper(context,activity);
        new StatusBarHelper(this).setLightStatusBar();
        mapView = findViewById(R.id.map1);
        // MapView needs its own onCreate with the saved state before initMap calls getMap.
        mapView.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        initMap();
        workModeIcon  = findViewById(R.id.workModeIcon);
        hourText = findViewById(R.id.hourText);
        scaleText = findViewById(R.id.scaleText);
        areaText = findViewById(R.id.areaText);
        speedText = findViewById(R.id.speedText);
        efficiencyText = findViewById(R.id.efficiencyText);
        unitPriceText = findViewById(R.id.unitPriceText);
        subtotalText = findViewById(R.id.subtotalText);
        workDistanceText = findViewById(R.id.workDistanceText);
        modeIcon = findViewById(R.id.modeIcon);

        Intent intent = getIntent();
        // getStringExtra finds the id only when the caller put a String; it is passed to
        // fetchOperationDetails as is.
        String id = intent.getStringExtra("id");

        backButton = findViewById(R.id.layout_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The else-if test is the exact negation of the first, so one back tap hides a
                // shown map and the next one finishes.
                if (mapHidden) {
                    finish();
                } else if (!mapHidden){
                    mapHidden =true;
                    mapView.setVisibility(View.INVISIBLE);
                }
            }
        });

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // The token defaults to an empty string here, where RecordActivity passes null.
        measureApi.fetchOperationDetails(id, prefs.getString("api_token", "")).enqueue(new retrofit2.Callback<ApiOperationDetails>() {
            @Override
            public void onResponse(Call<ApiOperationDetails> call, Response<ApiOperationDetails> response) {
                // A null body is skipped. Failures in onFailure are ignored.
                if (response.body() != null && response.body().getCode().toString().equals("1")) {

                    // Only "1", "2" and "3" change workModeIcon; any other value leaves the
                    // layout's icon.
                    String fangshi = response.body().getData().getZuoyefangshi();
                    if(fangshi.equals("1")){
                        workModeIcon.setImageResource(R.drawable.outline_swap_vert_black_24t);
                    }else if(fangshi.equals("2")){
                        workModeIcon.setImageResource(R.drawable.outline_graphic_eq_black_24);
                    }else if(fangshi.equals("3")){
                        workModeIcon.setImageResource(R.drawable.outline_all_out_black_24);
                    }

                    // Only "4" and "5" change modeIcon.
                    String workMode = response.body().getData().getMode();
                    if(workMode.equals("4")){
                        modeIcon.setImageResource(R.mipmap.record_mode_four);
                    }else if(workMode.equals("5")){
                        modeIcon.setImageResource(R.mipmap.record_mode_five);
                    }

                    hourText.setText(response.body().getData().getHour()); //作业小时
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    // Float.valueOf throws NumberFormatException inside the callback if the scale
                    // string is not a number.
                    scale = Float.valueOf(response.body().getData().getScale());
                    scaleText.setText(decimalFormat.format(scale));//尺度
                    // Lat and lng arrive as strings and are parsed to doubles; with no positions,
                    // no marker or line is drawn and the camera stays put.
                    if(response.body().getData().getPositions().size()>0){
                        for (int i=0;i<response.body().getData().getPositions().size();i++){
                            Double mapLat = Double.valueOf(response.body().getData().getPositions().get(i).getLat());
                            Double mapLng =Double.valueOf(response.body().getData().getPositions().get(i).getLng());
                            points.add(new LatLng(mapLat,mapLng));
                        }
                        addStartMarker();
                        showRoute(); //显示地图路径
                    }
                    DecimalFormat df = new DecimalFormat("0.00");

                    // Each figure is parsed from its toString and shown with two decimals, e.g.
                    // 3.456 becomes "3.46".
                    Double area =Double.valueOf(response.body().getData().getArea().toString());
                    areaText.setText(decimalFormat.format(area)); //面积

                    Double speed =Double.valueOf(response.body().getData().getSudu().toString());
                    speedText.setText(decimalFormat.format(speed)); //速度

                    Double Efficiency =Double.valueOf(response.body().getData().getXiaolv().toString());
                    efficiencyText.setText(decimalFormat.format(Efficiency)); //效率

                    Double unitPrice =Double.valueOf(response.body().getData().getDanjia().toString());
                    unitPriceText.setText(decimalFormat.format(unitPrice)); //单价

                    Double Subtotal =Double.valueOf(response.body().getData().getXiaoji().toString());
                    subtotalText.setText(decimalFormat.format(Subtotal)); //小计

                    Double workDistance =Double.valueOf(response.body().getData().getWorkdistance().toString());
                    workDistanceText.setText(decimalFormat.format(workDistance)); //作业距离

                }
            }
            @Override
            public void onFailure(Call<ApiOperationDetails> call, Throwable t) {
            }
        });

        // Showing the map clears mapHidden, so the next back tap hides it instead of finishing.
        ConstraintLayout layout_map = (ConstraintLayout) findViewById(R.id.layout_map);
        layout_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mapView.setVisibility(View.VISIBLE);
                mapHidden =false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Forwarding each lifecycle call keeps the MapView in step with the activity; onDestroy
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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Moves to the first point through MapMarkerHelper, adds the end marker at the last point,
     * then animates to the bounds of all points with 100-pixel padding. With one point, start and
     * end markers share a position.
     */
    public final void addEndMarkerAndFitBounds() {
        moveLocationMarker(points.get(0).latitude,points.get(0).longitude);
        View view = LayoutInflater.from(this).inflate(R.layout.marker_end, null, false);
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5f, 1f)
                .rotateAngle(0f)
                .position((points.get(points.size()-1)))
                .icon(BitmapDescriptorFactory.fromView(view))
                .zIndex(12);
        map.addMarker(markerOptions);

        // use LatLngBounds set view
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i =0;i<points.size();i++) {
            boundsBuilder.include(points.get(i));
        }
        LatLngBounds bounds = boundsBuilder.build();
        // This bounds animation replaces the plain recentring started in addStartMarker.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));

    }

    /**
     * 绘制路径
     */
    @SuppressLint("ResourceType")
    public final void drawPolyline() {
        // The line is drawn with width 5, coloured by parsing R.color.blue's string with
        // Color.parseColor, at zIndex 11 so markers at zIndex 12 sit above it.
        int width_ = Math.round(5*scale);
        map.addPolyline(new PolylineOptions()
                .color(Color.parseColor(getString(R.color.blue)))
                .addAll(points)
                .useGradient(true)
                .width(5)
                .zIndex(11));
    }

    /**
     * 绘制开始位置
     */
    public final void addStartMarker() {
        //绘制开始点
        View view = LayoutInflater.from(this).inflate(R.layout.marker_start, null, false);
        // Anchor (0.5, 1) puts the bottom centre of the inflated view on the point.
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5f, 1f)
                .rotateAngle(0f)
                .position(points.get(0))
                .icon(BitmapDescriptorFactory.fromView(view))
                .zIndex(12);
        map.addMarker(markerOptions);

        // Recentres on the start without changing zoom.
        map.animateCamera(CameraUpdateFactory.newLatLng(points.get(0)));
    }
    /**
     * 移动位置
     * @param lat 纬度
     * @param lng 经度
     */
    public final void moveLocationMarker(double lat,double lng) {
        LatLng latLng = new LatLng(lat,lng);
        // Passes the tileOverlay field with the map and coordinates to
        // MapMarkerHelper.moveToLocation.
        MapMarkerHelper.moveToLocation(context, tileOverlay, map, latLng.latitude, latLng.longitude);
    }


    /**
     * Takes the AMap from the MapView, hides the zoom buttons and shows the scale bar.
     */
    public void initMap() {
        map = mapView.getMap();
        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//关闭缩放按钮
        uiSettings.setScaleControlsEnabled(true);//打开比例尺
        // The provider formats x, y and z into a 256×256 tile URL and returns null when the URL is
        // malformed.
        UrlTileProvider mUrlTileProvider = new UrlTileProvider(256, 256) {
            @Override
            public URL getTileUrl(int x, int y, int z) {
                try {
                    String mapUrl = String.format("http://mt0.google.cn/vt/lyrs=y&hl=zh-CN&gl=cn&scale=2&x=%d&y=%d&z=%d", x, y, z);
                    return new URL(mapUrl);
                } catch (MalformedURLException e) {
                    return null;
                }
            }
        };

    }
}
