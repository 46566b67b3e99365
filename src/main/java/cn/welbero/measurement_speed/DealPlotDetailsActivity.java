/*
 * Shows one land deal: it fetches the deal's detail from MeasureApi, fills the text views, and
 * draws each of the deal's fields as a labelled polygon on an AMap map. The deal id comes from the
 * launching intent, and the API token comes from the "measurement" preferences. The fields and
 * polygons lists stay parallel by index, so a map tap can find which field's outline contains it.
 * The location listener saves the user's coordinates into the same preferences, and the navigation
 * button and showUserLocation read them back. onCreate must bind views and prefs before onResume
 * removes the old overlays and calls loadDealDetail.
 */
package cn.welbero.measurement_speed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.navigation.MapNavigator;
import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetDealDetail;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 交易地块详情活动，展示地块在地图上多边形
 */
public class DealPlotDetailsActivity extends AppCompatActivity {
    /**
     * Both fields point to this activity itself and are handed to the helper classes and
     * MapNavigator as context and activity.
     */
    public Context mContext = DealPlotDetailsActivity.this;
    public Activity mActivity = DealPlotDetailsActivity.this;
    /**
     * Static, so every instance shares it; loadDealDetail builds a new Retrofit client on this
     * base URL on each call.
     */
    public static String baseUrl = "https://api.example";
    /**
     * Assigned in onCreate; loadDealDetail, the location listener and the navigation button all
     * read it, so none of them may run before onCreate.
     */
    public SharedPreferences prefs;
    /**
     * Passed as it stands to MapMarkerHelper.setupMap in showUserLocation.
     */
    public TileOverlay tileOverlay;
    /**
     * Holds the most recently added label and polygon; each one is also kept in areaLabels or
     * polygons.
     */
    public Text areaLabel;
    public Polygon highlightPolygon;
    //高德
    public AMap map;
    public MapView mapView;
    /**
     * Scratch buffer for one field's vertices; it is cleared at the start of each field in
     * loadDealDetail and reused.
     */
    public List<LatLng> currentPoints = new ArrayList<>();
    /**
     * Collects every vertex of every field, across all fields, so fitCameraToPoints can frame them
     * all at once.
     */
    public List<LatLng> allPoints = new ArrayList<>();
    public int textBackgroundColor = Color.TRANSPARENT;
    /**
     * Outline width for each field polygon.
     */
    public int strokeWidth = 6;
    //接口参数
    public String dealId;
    //布局
    public TextView ownerName;
    public TextView ownerMobile;
    public TextView area;
    public TextView price;
    public TextView total;
    public TextView received;
    public TextView date;
    public TextView remarks;
    public TextView address;
    public TextView navButton;
    public TextView cropYear;

    /**
     * Map taps toggle these two panels so that one of them is visible and the other is gone.
     */
    public LinearLayout noFieldLayout, fieldInfoLayout;
    public TextView fieldName, fieldArea;
    /**
     * Both hold the first vertex of the last tapped field and serve as the navigation destination;
     * they stay 0.0 until a field is tapped.
     */
    public double selectedLat;
    public double selectedLng;
    /**
     * Index i here matches polygons.get(i); onMapClick reads a field's details through the index
     * of the polygon that contains the tap.
     */
    public List<ApiGetDealDetail.DataBean.FieldBean> fields = new ArrayList<>();
    public List<Polygon> polygons = new ArrayList<>();
    /**
     * Keeps every area label so that onResume can remove them before the reload draws them again.
     */
    private List<Text> areaLabels = new ArrayList<>();

    /**
     * Builds bounds that enclose every point in allPoints and animates the camera to them with 100
     * px of padding, so all fields fit on screen.
     */
    public final void fitCameraToPoints() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < allPoints.size(); i++) {
            builder.include(new LatLng(allPoints.get(i).latitude, allPoints.get(i).longitude));
        }
        LatLngBounds bounds = builder.build();
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
    }

    /**
     * Sends the saved token and dealId to fetchDealDetail asynchronously, then fills the views and
     * draws the fields inside the callback.
     */
    public void loadDealDetail() {
        String apiToken = prefs.getString("api_token", "");
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetDealDetail> call = measureApi.fetchDealDetail(apiToken, dealId);
        call.enqueue(new Callback<ApiGetDealDetail>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<ApiGetDealDetail> call, Response<ApiGetDealDetail> response) {
                // Only a non-null body with code 1 is used; any other code leaves the screen as it
                // was.
                if (response.body() != null && response.body().getCode() == 1) {
                    DecimalFormat df = new DecimalFormat("0.00");
                    DecimalFormat dfInt = new DecimalFormat("0");
                    ownerName.setText(response.body().getData().getField_owner_name());
                    ownerMobile.setText(response.body().getData().getField_owner_mobile());
                    area.setText(response.body().getData().getArea());
                    price.setText(response.body().getData().getPrice());
                    received.setText(response.body().getData().getReceived());
                    date.setText(response.body().getData().getDate());
                    remarks.setText(response.body().getData().getRemarks());
                    address.setText(response.body().getData().getAddress());
                    //总金额 = 面积*亩单价
                    double areaValue = Double.valueOf(response.body().getData().getArea());
                    double priceValue =Double.valueOf(response.body().getData().getPrice());
                    total.setText(df.format(areaValue * priceValue));

                    int sizePolygon = response.body().getData().getField().size(); // 地块数量
                    // With no fields, nothing is drawn and the camera stays where showUserLocation
                    // put it.
                    if(response.body().getData().getField().size()!=0){
                        // Fields are re-added in response order, which keeps them aligned with the
                        // polygons added below.
                        fields.clear();
                        for (int j = 0; j < response.body().getData().getField().size(); j++) {
                            fields.add(response.body().getData().getField().get(j));
                        }
                        for (int i = 0; i < sizePolygon; i++) {
                            // Clearing the buffer keeps each polygon to its own field's vertices,
                            // while allPoints keeps adding them up.
                            currentPoints.clear();
                            for (int j = 0; j < response.body().getData().getField().get(i).getPoints().size(); j++) {
                                @SuppressLint("InflateParams") View view = LayoutInflater.from(mContext).inflate(R.layout.layout_lable_annotation, null, false);
                                currentPoints.add(new LatLng(
                                        response.body().getData().getField().get(i).getPoints().get(j).getLatitude(),
                                        response.body().getData().getField().get(i).getPoints().get(j).getLongitude()
                                ));
                                allPoints.add(new LatLng(
                                        response.body().getData().getField().get(i).getPoints().get(j).getLatitude(),
                                        response.body().getData().getField().get(i).getPoints().get(j).getLongitude()
                                ));
                            }

                            // Adds a hidden, flat marker at the field's last vertex, so it draws
                            // nothing on the map.
                            map.addMarker(new MarkerOptions()
                                    .anchor(0.5f, 0.5f)
                                    .visible(false)
                                    .zIndex(15)
                                    .position(currentPoints.get(currentPoints.size() - 1)).setFlat(true));
                            //设置标签内容
                            LatLng latLng = MapUtils.getCenter(currentPoints);
                            //同时添加面积标签及面积数值
                            areaLabel = map.addText(new TextOptions().backgroundColor(textBackgroundColor).fontSize(35)
                                    .text(response.body().getData().getField().get(i).getName() + ":" + response.body().getData().getField().get(i).getArea() + "亩").position(latLng).zIndex(12).fontColor(Color.WHITE));
                            areaLabels.add(areaLabel);
                            //添加多边形
                            highlightPolygon = map.addPolygon(new PolygonOptions()
                                    .addAll(currentPoints)
                                    .fillColor(Color.argb(120, 93, 245, 96))
                                    .strokeColor(Color.argb(255, 93, 250, 96))
                                    .strokeWidth(strokeWidth)
                                    .zIndex(12));
                            // Appending in loop order keeps polygons.get(i) paired with
                            // fields.get(i).
                            polygons.add(highlightPolygon);
                        }
                        // Runs once after all fields are drawn, so the bounds cover every field's
                        // vertices.
                        fitCameraToPoints();
                    }
                }
            }

            // Network failures are ignored; the views keep whatever they showed before.
            @Override
            public void onFailure(Call<ApiGetDealDetail> call, Throwable t) {
            }
        });
    }

    /**
     * 定位更新，保存经纬度及城市
     */
    public AMap.OnMyLocationChangeListener locationChangeListener = new AMap.OnMyLocationChangeListener() {
        // Each location fix writes the coordinates right away and starts a reverse geocode that
        // saves the city later, through the same editor.
        @Override
        public void onMyLocationChange(Location location) {
            SharedPreferences.Editor edit = prefs.edit();
            // 定位回调监听
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                //地址
                GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
                // The reverse geocode looks up addresses within 200 m of the fix.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(
                        new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(regeocodeQuery);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int code) {
                        // Only on result code 1000 is the city stored under "address"; any other
                        // code leaves the old value.
                        if (code == 1000) {

                            edit.putString("address", result.getRegeocodeAddress().getCity());
                            edit.commit();
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                // Coordinates are stored as strings, and showUserLocation and the navigation
                // button parse them back with Double.valueOf.
                edit.putString("user_lat", String.valueOf(latitude));
                edit.putString("user_lng", String.valueOf(longitude));
                edit.commit();
            }
        }
    };

    /**
     * 按保存的用户位置初始化地图
     */
    public void showUserLocation() {
        // Centers the map on the last saved user position with zoom buttons hidden; before any fix
        // has been saved, the "0" defaults put it at 0,0.
        map.getUiSettings().setZoomControlsEnabled(false);
        // Opens the same "measurement" file as the prefs field, under a local name that hides it.
        SharedPreferences prefs = mContext.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String lat = prefs.getString("user_lat", "0");
        String lng = prefs.getString("user_lng", "0");
        LatLng latLng = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        // MapMarkerHelper.setupMap receives the parsed coordinates along with the map and tile
        // overlay.
        MapMarkerHelper.setupMap(mContext, tileOverlay, map, latLng.latitude, latLng.longitude);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_plot_details);
        new ActivityHelper(mContext, mActivity);
        new StatusBarHelper(mActivity).setLightStatusBar();
        mapView = findViewById(R.id.map);
        // The MapView must get onCreate before getMap is called; the lifecycle overrides below
        // forward the other callbacks the same way.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        //添加定位回调监听
        map.setOnMyLocationChangeListener(locationChangeListener);
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);

        //接收传递过来的参数
        Intent intent= getIntent();
        // The deal id sent with the detail request.
        dealId = intent.getStringExtra("id");

        // When a "data" extra is present the map view is hidden, although polygons are still
        // loaded into it.
        if(intent.getSerializableExtra("data")!=null){
            mapView.setVisibility(View.GONE);
        }

        // Sets the starting camera on the saved user position; loadDealDetail later moves it to
        // the fields.
        showUserLocation();

        UiSettings uiSettings = map.getUiSettings();
        // Compass and rotate/tilt gestures are turned off, and the my-location button is shown.
        uiSettings.setCompassEnabled(false);//地图罗盘指南针
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);//倾斜手势
        uiSettings.setMyLocationButtonEnabled(true);
        //设置定位
        map.setMyLocationEnabled(true);
        //定位设置
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        //只定位一次。
        myLocationStyle.showMyLocation(true);
        // Transparent stroke and fill hide the accuracy circle around the location dot.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        map.setMyLocationStyle(myLocationStyle);


        /**
         * 地图点击事件监听
         */
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onMapClick(LatLng latLng) {
                // Walks fields in order; each polygon that misses the tap shows "no field", and
                // the first one that contains it shows its details and stops the loop, so the
                // first match wins when outlines overlap.
                for (int i = 0; i < fields.size(); i++) {
                    Boolean containsPoint = polygons.get(i).contains(latLng);
                    if (!containsPoint) {
                        noFieldLayout.setVisibility(View.VISIBLE);
                        fieldInfoLayout.setVisibility(View.GONE);
                    } else {
                        noFieldLayout.setVisibility(View.GONE);
                        fieldInfoLayout.setVisibility(View.VISIBLE);
                        // Appending "" turns a null value into "null", which is why the checks
                        // below test for that text.
                        String crop = fields.get(i).getCrop() + "";
                        String year = fields.get(i).getYear() + "";
                        // A missing crop shows as 无 (none), and a missing year shows as blank.
                        if (crop.equals("null") || crop.equals("")) {
                            crop = "无";
                        }
                        if (year.equals("null") || year.equals("")) {
                            year = "";
                        }
                        // Crop and year are separated by four spaces.
                        cropYear.setText(crop + "    " + year);
                        fieldName.setText(fields.get(i).getName());
                        fieldArea.setText(fields.get(i).getArea() + "亩");
                        // The field's first vertex becomes the destination that the navigation
                        // button uses.
                        selectedLat = fields.get(i).getPoints().get(0).getLatitude();
                        selectedLng = fields.get(i).getPoints().get(0).getLongitude();
                        break;
                    }
                }

            }
        });

        // Tapping the toolbar closes the activity.
        ConstraintLayout back = findViewById(R.id.toolbar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // These views are bound here in onCreate, so they exist before onResume triggers the first
        // loadDealDetail callback.
        price=findViewById(R.id.price);
        received=findViewById(R.id.received);
        date=findViewById(R.id.date);
        area=findViewById(R.id.area);
        remarks=findViewById(R.id.remarks);
        ownerName=findViewById(R.id.ownerName);
        ownerMobile=findViewById(R.id.ownerMobile);
        total=findViewById(R.id.total);
        address=findViewById(R.id.address);
        cropYear=findViewById(R.id.cropYear);

        fieldName = (TextView) findViewById(R.id.fieldName);
        fieldArea = (TextView) findViewById(R.id.fieldArea);
        noFieldLayout = (LinearLayout) findViewById(R.id.noFieldLayout);
        // The screen starts in the "no field selected" state until a tap hits a polygon.
        noFieldLayout.setVisibility(View.VISIBLE);
        fieldInfoLayout = (LinearLayout) findViewById(R.id.fieldInfoLayout);
        fieldInfoLayout.setVisibility(View.GONE);
        /**
         * 调用地图
         */
        navButton = findViewById(R.id.nav_button);
        navButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The origin is the last position saved by the location listener, with "0" if none
                // has been saved.
                String lat = prefs.getString("user_lat", "0");
                String lng = prefs.getString("user_lng", "0");
                // Arguments go in this order: origin latitude and longitude, then destination
                // longitude and latitude.
                new MapNavigator(mContext, mActivity, Double.valueOf(lat), Double.valueOf(lng), selectedLng, selectedLat);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The activity lifecycle calls are forwarded to the MapView, as the map library requires.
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
        // All previously added labels and polygons are removed before the detail is reloaded on
        // each resume.
        if(areaLabel!=null){
            areaLabel.remove();
        }
        if(highlightPolygon!=null){
            highlightPolygon.remove();
        }
        for (Text label : areaLabels) {
            label.remove();
        }
        areaLabels.clear();
        for (Polygon polygon : polygons) {
            polygon.remove();
        }
        polygons.clear();
        // Emptied here and refilled by the reload, so that the tap lookup only sees the current
        // response.
        fields.clear();
        // Runs on every resume, including the first one after onCreate.
        loadDealDetail();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the MapView save its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }
}
