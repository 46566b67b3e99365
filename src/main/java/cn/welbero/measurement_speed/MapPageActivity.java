/*
 * Shows the farms of one farm group on an AMap map. It reads a group id from the launching Intent
 * and a token from shared preferences, fetches the farms with Retrofit, and draws each farm that
 * has points as a colored polygon with a name-and-area label. A summary panel shows how many farms
 * are outlined and the totals of area and perimeter, and tapping inside a polygon switches to a
 * detail panel for that farm. The farms and polygons lists are kept index-aligned so that a
 * polygon hit maps back to its farm, and selectedIndex carries that choice to the deal and
 * navigation buttons.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.navigation.MapNavigator;
import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiGetMapFarms;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MapPageActivity extends AppCompatActivity {
    // 地图
    private MapView mapView;
    private AMap aMap;
    /**
     * Holds one farm's points at a time: loadFarms rebuilds it for each farm to form that farm's
     * polygon, and showFarmDetail rebuilds it for the tapped farm.
     */
    private List<LatLng> currentPoints = new ArrayList<>();
    /**
     * Collects every point of every loaded farm across the whole load, so fitCameraToFarms can
     * frame all of them at once.
     */
    private List<LatLng> allPoints = new ArrayList<>();
    /**
     * Uses the same indices as farms, with a null entry for a farm that has no points; those nulls
     * are subtracted when the outlined farms are counted.
     */
    private List<Polygon> polygons = new ArrayList<>();
    // API
    private String baseUrl = "https://api-host.example";
    /**
     * Read from preferences in onCreate and sent with the farm request; it is null if no token was
     * stored.
     */
    private String apiToken;
    /**
     * Replaced in onCreate by the Intent extra farm_group_id, which must be supplied because
     * loadFarms calls toString on it.
     */
    private String farmGroupId = "";
    private TileOverlay tileOverlay;
    // store
    private SharedPreferences prefs;
    /**
     * Filled by loadFarms in response order, so that index i here matches index i in polygons.
     */
    private List<ApiGetMapFarms.DataBean> farms = new ArrayList<>();
    /**
     * Holds the point count of the farm loadFarms is processing; showFarmDetail declares a local
     * of the same name that hides it.
     */
    private int pointCount;
    private Context context = MapPageActivity.this;
    private Activity activity = MapPageActivity.this;
    /**
     * Formats mu values to two decimals for the map labels and for the area extra sent to the deal
     * screen.
     */
    private DecimalFormat areaFormat = new DecimalFormat("0.00");
    private TextView groupNameText;
    private TextView farmNameText;
    /**
     * Index into farms of the last tapped polygon. It starts at 0 and is read by the deal and
     * navigation buttons, which sit in the detail panel that only appears after a tap.
     */
    private int selectedIndex;
    private TextView totalAreaText;
    private TextView totalAreaKmText;
    private TextView totalHectareText;
    private TextView totalMuText;
    private TextView totalPerimeterText;
    private TextView areaText;
    private TextView areaKmText;
    private TextView areaHectareText;
    private TextView areaMuText;
    private TextView perimeterText;
    private LinearLayout listLayout;
    private LinearLayout detailLayout;
    private TextView countText;
    /**
     * An ARGB value of 0 is fully transparent, so the labels are drawn without a background box.
     */
    private int textBackgroundColor = 0;
    private int strokeWidth = 6;
    private TextView cropYearText;
    private TextView addressText;
    private TextView ownerNameText;
    private TextView ownerMobileText;
    private TextView photosTitleText;
    private RecyclerView photoRecycler;
    private TextView dealButton;
    private TextView navButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mappage);
        new ActivityHelper(context, activity);
        // get intent data
        Intent intent = getIntent();
        farmGroupId = intent.getStringExtra("farm_group_id");
        // 全局配置
        new StatusBarHelper(MapPageActivity.this).setLightStatusBar();
        // store
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = prefs.getString("api_token", null);
        // bind
        cropYearText = (TextView) findViewById(R.id.mappage_detail_cropyear);
        groupNameText = (TextView) findViewById(R.id.mappage_detail_area_group_text);
        farmNameText = (TextView) findViewById(R.id.mappage_detail_farm_name_text);
        ImageView navImage = (ImageView) findViewById(R.id.map_detail_nav);
        dealButton = (TextView) findViewById(R.id.mappage_detail_dealbutton);

        // Hands the selected farm to DealListMenuActivity and then closes this screen. The area
        // extra is in mu: an area_num of "2000" gives 2000 * 0.0015 = 3.00. The conversion
        // requires area_num to be a parsable number.
        dealButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiGetMapFarms.DataBean farm = farms.get(selectedIndex);

                Intent intent = new Intent(context, DealListMenuActivity.class);
                intent.putExtra("area_id", farm.getId());
                intent.putExtra("name", farm.getOwner_name());
                intent.putExtra("mobile", farm.getOwner_mobile());
                double area = Double.valueOf(farm.getArea_num());
                double mu = area * 0.0015;
                intent.putExtra("area", areaFormat.format(mu));
                intent.putExtra("mode", "5");

                startActivity(intent);
                finish();
            }
        });

        navButton = (TextView) findViewById(R.id.mappage_detail_navbutton);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiGetMapFarms.DataBean farm = farms.get(selectedIndex);
                // Only a farm with at least one point can be navigated to, and its first boundary
                // point is the destination.
                if (farm.getPoints().size() > 0) {
                    // The stored user location defaults to "0" when it is absent, which gives an
                    // origin of 0,0.
                    String orilat = prefs.getString("user_lat", "0");
                    String orilng = prefs.getString("user_lng", "0");
                    double deslng = farm.getPoints().get(0).getLongitude();
                    double deslat = farm.getPoints().get(0).getLatitude();
                    // The origin is passed as latitude then longitude, but the destination is
                    // passed as longitude then latitude.
                    MapNavigator mapNavigator = new MapNavigator(context, activity, Double.valueOf(orilat), Double.valueOf(orilng), deslng, deslat);
                }
            }
        });

        totalAreaText = (TextView) findViewById(R.id.total_size_mu);
        totalAreaKmText = (TextView) findViewById(R.id.total_size_km);
        totalHectareText = (TextView) findViewById(R.id.total_size_hectare);
        totalMuText = (TextView) findViewById(R.id.total_size_different);
        totalPerimeterText = (TextView) findViewById(R.id.total_perimeter);
        areaMuText = (TextView) findViewById(R.id.mappage_detail_area_different_text);
        areaText = (TextView) findViewById(R.id.mappage_detail_area_mu_text);
        areaKmText = (TextView) findViewById(R.id.mappage_detail_area_km_text);
        areaHectareText = (TextView) findViewById(R.id.mappage_detail_area_hectare_text);
        perimeterText = (TextView) findViewById(R.id.mappage_detail_area_text);
        addressText = (TextView) findViewById(R.id.mappage_detail_farm_address_text);
        ownerNameText = (TextView) findViewById(R.id.mappage_detail_name_text);
        ownerMobileText = (TextView) findViewById(R.id.mappage_detail_mobile_text);
        TextView ownerCertButton = (TextView) findViewById(R.id.mappage_detail_cert_text);
        photosTitleText = (TextView) findViewById(R.id.map_detail_photos);
        photoRecycler = (RecyclerView) findViewById(R.id.parcels_details_list);
        listLayout = (LinearLayout) findViewById(R.id.list_layout);
        // Both panels stay hidden until the farm data arrives and loadFarms shows the summary.
        listLayout.setVisibility(View.GONE);
        detailLayout = (LinearLayout) findViewById(R.id.detail_layout);
        detailLayout.setVisibility(View.GONE);
        countText = (TextView) findViewById(R.id.totalcounttext);
        LinearLayout nameLayout = (LinearLayout) findViewById(R.id.mappage_detail_name_layout);
        LinearLayout addressLayout = (LinearLayout) findViewById(R.id.mappage_detail_address_layout);
        LinearLayout areaLayout = (LinearLayout) findViewById(R.id.mappage_detail_area_mu_layout);
        LinearLayout mobileLayout = (LinearLayout) findViewById(R.id.mappage_detail_mobile_layout);
        LinearLayout certLayout = (LinearLayout) findViewById(R.id.mappage_detail_cert_layout);
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.show_photos);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MapPageActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The photo strip scrolls horizontally.
        photoRecycler.setLayoutManager(linearLayoutManager);

        // back listener
        ConstraintLayout backLayout = (ConstraintLayout) findViewById(R.id.title_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // bind map
        mapView = (MapView) findViewById(R.id.map_view);
        // MapView needs the activity lifecycle forwarded to it, starting here. The overrides at
        // the end of the class forward onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // 地图设置
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle;
        // 只显示定位点，不移动视角
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点
        // Alpha 0 for both the stroke and the fill makes the accuracy circle invisible, leaving
        // only the dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 地图交互
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                // Walks the farms in index order and stops at the first polygon that contains the
                // tapped point.
                for (int i = 0; i < farms.size(); i++) {
                    // An index past the end of polygons, or a null entry for a farm without
                    // points, counts as a miss.
                    Boolean isClicked = i < polygons.size() && polygons.get(i) != null && polygons.get(i).contains(latLng);
                    if (isClicked) {
                        selectedIndex = i;
                        showFarmDetail(farms.get(i));
                        break;
                    } else {
                        // Each miss shows the summary panel. If a later farm is hit,
                        // showFarmDetail swaps in the detail panel, so a hit ends on detail and a
                        // miss everywhere ends on summary. With no farms loaded, nothing changes.
                        listLayout.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 更新界面
        loadFarms();
    }

    /**
     * Passes the map and the tileOverlay field to MapMarkerHelper together with the target
     * coordinates, and lets it move the camera.
     */
    public void moveCameraToPoint(double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        MapMarkerHelper.moveCamera(context, tileOverlay, aMap, point.latitude, point.longitude);
    }

    private void fitCameraToFarms() {
        // Builds the bounds from every point in allPoints and animates to them with 100 pixels of
        // padding.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < allPoints.size(); i++) {
            builder.include(new LatLng(allPoints.get(i).latitude, allPoints.get(i).longitude));
        }
        LatLngBounds latLngBounds = builder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));
    }

    /**
     * Switches to the detail panel and fills it from one farm. area_num is converted the same way
     * as the totals: "2000" gives 2000 whole, 2000 / 1000 = 2.00, 0.0001 * 2000 = 0.20 hectare and
     * 2000 * 0.0015 = 3.00 mu.
     */
    public void showFarmDetail(ApiGetMapFarms.DataBean farm) {
        detailLayout.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);

        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormat intFormat = new DecimalFormat("0");
        double area = Double.valueOf(farm.getArea_num());
        double km = area / 1000;
        double hectare = 0.0001 * area;
        double mu = area * 0.0015;
        areaText.setText(intFormat.format(area));
        areaKmText.setText(df.format(km));
        areaHectareText.setText(df.format(hectare));
        areaMuText.setText(df.format(mu));
        addressText.setText(farm.getAddress());

        // The perimeter string must parse as a number, and it is shown to two decimals.
        double perimeter = Double.valueOf(farm.getPerimeter());
        perimeterText.setText(df.format(perimeter));
        farmNameText.setText(farm.getName());
        groupNameText.setText(farm.getFarm_group_name());

        ownerMobileText.setText(farm.getOwner_mobile());
        ownerNameText.setText(farm.getOwner_name());

        // Concatenating with "" turns a null into the text "null", which the checks below catch. A
        // missing crop shows 无, a missing year shows nothing, and the two parts are separated by
        // four spaces.
        String crop = farm.getCrop() + "";
        String cropYear = farm.getYear() + "";
        if (crop.equals("null") || crop.equals("")) {
            crop = "无";
        }
        if (cropYear.equals("null") || cropYear.equals("")) {
            cropYear = "";
        }
        String text = crop + "    " + cropYear;
        cropYearText.setText(text);

        //zhaopian
        int photosCount = farm.getPhoto().size();
        // With no photos, both the photo title and the photo strip are hidden.
        if(photosCount == 0){
            photosTitleText.setVisibility(View.GONE);
            photoRecycler.setVisibility(View.GONE);
        }else{
            photosTitleText.setVisibility(View.VISIBLE);
            photoRecycler.setVisibility(View.VISIBLE);
            // The photos are copied into an ArrayList because putStringArrayListExtra takes that
            // type. The list is final so the click listener can capture it.
            final ArrayList<String> photos = new ArrayList<String>();
            for (int i = 0; i < photosCount; i++) {
                photos.add(farm.getPhoto().get(i));
            }
            ParcelsEditingAdapter recyclerAdapter = new ParcelsEditingAdapter(activity, photos, context, baseUrl, false);
            photoRecycler.setAdapter(recyclerAdapter);
            // A tap on a photo opens ImageEnlargeActivity with the whole list and the tapped
            // position.
            recyclerAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(context, ImageEnlargeActivity.class);
                    intent.putStringArrayListExtra("list", photos);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
        }

        int pointCount = farm.getPoints().size();
        // Rebuilds currentPoints from the tapped farm's points. For each point it adds an
        // invisible flat marker centred on it, at zIndex 15, which is above the polygons and
        // labels at 12.
        currentPoints.clear();
        for (int i = 0; i < pointCount; i++) {
            View infoContents = LayoutInflater.from(context).inflate(R.layout.markerlabel_layout,null,false);
            currentPoints.add(new LatLng(farm.getPoints().get(i).getLatitude(), farm.getPoints().get(i).getLongitude()));
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).visible(false).zIndex(15).position(currentPoints.get(currentPoints.size() - 1)).setFlat(true));
            LatLng center = MapUtils.getCenter(currentPoints);
        }
    }

    private void loadFarms() {
        // A new Retrofit client is built for each call, with Gson converting the response body
        // into ApiGetMapFarms.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Log.e("map.getfarms", "init");
        Log.e("map.farm_group", farmGroupId.toString());
        Call<ApiGetMapFarms> call = api.fetchMapFarms(apiToken, farmGroupId);
        // On Android, Retrofit runs enqueue callbacks on the main thread, so the views can be
        // updated directly inside them.
        call.enqueue(new Callback<ApiGetMapFarms>() {
            @Override
            public void onResponse(retrofit2.Call<ApiGetMapFarms> call, Response<ApiGetMapFarms> response) {
                // A code of 1 is the only case handled. A null body or any other code leaves both
                // panels hidden.
                if (response.body() != null && response.body().getCode() == 1) {
                    Log.e("map.getfarms", "getcode");
                    Log.e("map.farm_group", farmGroupId);
                    // An empty farm list returns early, so the panels stay hidden and the camera
                    // is not moved.
                    if (response.body().getData().size() == 0) {
                        return;
                    } else {

                        double totalArea = 0; // 多边形总面积
                        double totalPerimeter = 0; // 多边形总周长
                        // farms is refilled from scratch, and each polygon is inserted at the same
                        // index as its farm.
                        farms.clear();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            // Cleared for each farm because the polygon and the label center are
                            // built from currentPoints.
                            currentPoints.clear();
                            farms.add(response.body().getData().get(i));
                            pointCount = response.body().getData().get(i).getPoints().size();
                            // A farm with no points gets only a null placeholder. It has no label,
                            // it adds nothing to the totals, and it is left out of the outlined
                            // count.
                            if (pointCount == 0) {
                                polygons.add(i, null);
                                continue;
                            } else {
                                List<LatLng> latLngs = new ArrayList<>();
                                for (int j = 0; j < pointCount; j++) {
                                    double lat = response.body().getData().get(i).getPoints().get(j).getLatitude();
                                    double lng = response.body().getData().get(i).getPoints().get(j).getLongitude();
                                    latLngs.add(new LatLng(lat, lng));
                                    currentPoints.add(new LatLng(lat, lng));
                                    allPoints.add(new LatLng(lat, lng));
                                }

                                // map farms
                                String name = response.body().getData().get(i).getName();
                                String areaStr = response.body().getData().get(i).getArea_num();
                                String perimeterStr = response.body().getData().get(i).getPerimeter();
                                LatLng center = MapUtils.getCenter(currentPoints);

                                // The totals include only farms with points, and both strings must
                                // parse as numbers.
                                totalArea = totalArea + Double.valueOf(areaStr);
                                totalPerimeter = totalPerimeter + Double.valueOf(perimeterStr);
                                // 将第i块地名称和亩数加入地图
                                aMap.addText(new TextOptions().backgroundColor(textBackgroundColor).fontSize(35).text(name + "\n" + areaFormat.format(Double.valueOf(areaStr) * 0.0015) + "亩").position(center).zIndex(12).fontColor(Color.WHITE));

                                // A null or empty farm color falls back to #5DFA60 for the
                                // outline.
                                String farmColor = response.body().getData().get(i).getFarm_color() + "";
                                if (farmColor.equals("null") || farmColor.equals("")) {
                                    farmColor = "#5DFA60";
                                }
                                // The fill uses the prefix from the resource in place of the farm
                                // color's own alpha. For "#FF5DFA60", split gives ["",
                                // "FF5DFA60"], and its 8 characters lose the first two to become
                                // the prefix plus "5DFA60". A 6-character color is used as it
                                // stands, and any other length keeps the default fill. farmColor
                                // must contain a # followed by hex digits.
                                String fillColorStr = getResources().getString(R.string.fill_color_alpha);
                                String fill_color = fillColorStr + "5DFA60";
                                String[] colorParts = farmColor.split("#");
                                if (colorParts[1].length() == 8) {
                                    fill_color = fillColorStr + colorParts[1].substring(2, colorParts[1].length());
                                } else if (colorParts[1].length() == 6) {
                                    fill_color = fillColorStr + colorParts[1];
                                }
                                // Each polygon is inserted at the farm's index i so a map click
                                // can look up the farm with the same index. A farm with no points
                                // gets a null entry at that index.
                                polygons.add(i, aMap.addPolygon(new PolygonOptions()
                                        .addAll(currentPoints)
                                        .fillColor(Color.parseColor(fill_color))
                                        .strokeColor(Color.parseColor(farmColor))
                                        .strokeWidth(strokeWidth)
                                        .zIndex(12)));
                                // The camera moves to each farm's center in turn, and
                                // fitCameraToFarms then replaces this by framing every farm.
                                moveCameraToPoint(center.latitude, center.longitude);
                            }
                        }
                        DecimalFormat df = new DecimalFormat("0.00");
                        DecimalFormat intFormat = new DecimalFormat("0");
                        // Counts only the farms that have an outline: three farms with one null
                        // entry show 3 - 1 = 2.
                        countText.setText((polygons.size() - Collections.frequency(polygons, null))+"");

                        listLayout.setVisibility(View.VISIBLE);
                        detailLayout.setVisibility(View.GONE);

                        // The totals use the same conversions as the detail panel: a total of 5000
                        // shows 5000, 5.00, 0.50 and 7.50.
                        totalAreaText.setText(intFormat.format(totalArea));
                        totalAreaKmText.setText(df.format(totalArea / 1000));
                        totalHectareText.setText(df.format(0.0001 * totalArea));
                        totalMuText.setText(df.format(totalArea * 0.0015));
                        totalPerimeterText.setText(df.format(totalPerimeter));
                        fitCameraToFarms();
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ApiGetMapFarms> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause()，实现地图生命周期管理
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState(outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

}
