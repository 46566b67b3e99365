/*
 * Measures a field's area by tracking a walk or drive around it on an AMap map view. Taps and key
 * presses start and stop LocationAutoService, and the SatelliteReceiver reacts to broadcasts
 * carrying satellite counts. Each update re-reads the auto_gps_area table to place a start marker,
 * draw the path and move an end marker. A session becomes active on a start-label tap; the first
 * broadcast reporting more than minSatellites satellites then saves start_time after a one-second
 * delay. Finishing with at least three points simplifies the path, converts the edge-corrected
 * area to mu, screenshots the map, uploads the plot and inserts a local operation record. The
 * SharedPreferences file "measurement" carries the shared state: start_time, workDistance,
 * per-date daily totals, and the traffic, price and edge-distance settings.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.MeasureApi;
import app.farmwork.database.AutoGpsAreaDbHelper;
import app.farmwork.database.OperationAreaDbHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;
import app.platform.StatsManager;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.fragment.FirstPlayFragment;
import cn.welbero.measurement_speed.service.LocationAutoService;
import cn.welbero.measurement_speed.service.uploadIntentService;
import cn.welbero.measurement_speed.util.ApiGetFarmAddress;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;
import cn.welbero.measurement_speed.util.ApiSaveFarm;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 绕地测量
 */
public class AutomaticMobileActivity extends AppCompatActivity implements AMapLocationListener, View.OnClickListener {
    /**
     * Result code passed to setResult whenever mode is "2": on submit, after a successful upload
     * and on abandon. The caller reads area, area_id and mode from the intent sent with it.
     */
    public int resultCodeDeal = 2;
     public TextView startLabel,areaText,perimeterText,pauseButton;
     public long startTime;
     public Long workHours;
    public ConstraintLayout saveLayout;
    public RelativeLayout timerLayout, bottomLayout;
    public TextView satelliteText;
    public ImageView trafficIcon, iconView;
    public AMap aMap;
    public MapView mapView = null;
    public Polyline polyline;
    public TextView statusText;
    /**
     * Working copy of the outline. loadPointsFromDb rebuilds it from the auto_gps_area table on
     * each update, and computeArea replaces it with the simplified path that uploadFarm sends as
     * JSON.
     */
    public List<LatLng> latLngList = new ArrayList<>();
    public Context context = this;
    public Activity activity = this;
    public SharedPreferences prefs;
    /**
     * Area in mu as text with two decimals, set by computeArea. It stays "0" until then, or
     * becomes "0" when the corrected area is negative. It is both displayed and multiplied by the
     * unit price.
     */
    public String areaFormatted = "0";
     /**
      * Holds the marker that showEndMarker places at the newest point; refreshMarkers removes it
      * before adding the next one, and drawPolygon hides it.
      */
     public Marker startMarker;
    public SharedPreferences.Editor editor;

     /**
      * Running daily total of square metres, read from workNum plus date and increased by
      * computeArea with the polygon area before the edge correction.
      */
     public int workCount;
     /**
      * yyyy-MM-dd text of the most recent start-label tap, used as the suffix of the daily keys
      * workState, workHour and workNum.
      */
     public String date;
    public Intent intent;

    /**
     * unitPrice and edgeDistance come from auto_jiage and auto_bianju and are kept as strings;
     * computeArea and showAreaDialog parse them. areaId is filled from the save response. mode
     * defaults to "1" in onCreate.
     */
    public String apiToken, price, name, mobile, mode, areaId, unitPrice = "0", address, edgeDistance = "0.0";
    /**
     * Holds the start-point marker added by showStartMarker. While it is null, loadPointsFromDb
     * treats the loaded list as new and also requests the farm address.
     */
    public Marker endMarker;
    public TextView addressText, startLabelView;
    public View tutorialView;
    /**
     * farmGroupId falls back to "0" when the plot form returns a blank group. broadcastAction is
     * the single action the SatelliteReceiver is registered for.
     */
    public String farmGroupId = "0", broadcastAction = "cn.welbero.measure.auto.BUNDLE_ACTION";
    /**
     * The receiver compares with a strict greater-than, so five or more satellites are needed
     * before the delayed start runs.
     */
    public int minSatellites = 4;
    /**
     * gpsReady is true until the first broadcast with enough satellites switches the receiver to
     * update mode; nothing in this class sets it back to true. idle is true while no measurement
     * runs and decides whether the start label starts or finishes and whether leaving needs
     * confirmation.
     */
    public boolean trafficOn, gpsReady = true, idle = true;
    public BroadcastReceiver satelliteReceiver;
    public String farmName, ownerName, ownerMobile, remarks,baseUrl="https://farm-api.example",launchSource = "",crop = "",year = "";
    /**
     * Whole square metres. It first holds the raw polygon area and is then overwritten with the
     * edge-corrected value, which is uploaded as area_num and stored in the local record.
     */
    public int areaSquareMeters;
    public DecimalFormat decimalFormat;
    public long lastFixSeconds; // 点击开始作业时的秒数
     public Bitmap bitmap;
     public String farmColor = "";
     /**
      * Photo paths returned by the plot form in onActivityResult; after a successful save they are
      * passed with the new plot id to PlotPhotos.attach.
      */
     public ArrayList<String> imageList;
     /**
      * Cleared by onLocationUpdate once more than three seconds have passed since lastFixSeconds
      * and at least one satellite is reported.
      */
     public boolean firstFix = true;

    // 创建后未使用的对象
    {
        new ArrayList<>();
        new Timer();
    }

    // 地图创建
    public void initMap(Bundle bundle) {
        mapView = findViewById(R.id.map);
        mapView.onCreate(bundle);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
        aMap = mapView.getMap();
        // setUpMap needs aMap, which is available only after mapView.onCreate has run on the bound
        // view.
        setUpMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 允许窗口外的触摸事件传递给后面的窗口
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        //应用运行时，保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_automatic);
        // Runs before any view is bound; it may show a toast or open the system location settings.
        checkLocationSettings();

        new StatusBarHelper(activity).setLightStatusBar();
        // Caller extras: price, name and mobile are passed on to the plot form and serve as owner
        // fields in mode "2". The intent extra, kept as launchSource, picks the return screen on
        // abandon.
        Intent i = getIntent();
        price = i.getStringExtra("price");
        name = i.getStringExtra("name");
        mobile = i.getStringExtra("mobile");
        launchSource = i.getStringExtra("intent");
        mode = i.getStringExtra("mode");
        // Any mode other than "2" follows the flow that opens the plot form and ends in
        // MyFarmActivity.
        if (mode == null) {
            mode = "1";
        }

        addressText = findViewById(R.id.photographing_automatic_address);

        decimalFormat = new DecimalFormat("0.00");
        ConstraintLayout rl = findViewById(R.id.root_layout);
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // apiToken is null when the key was never stored; it is sent as is with every request.
        apiToken = prefs.getString("api_token", null);
        unitPrice = prefs.getString("auto_jiage", "0");
        edgeDistance = prefs.getString("auto_bianju", "0.0");
        // A single editor is shared by all methods. Each batch of writes ends in commit, so later
        // reads in the same flow see the new values.
        editor = prefs.edit();

        // 获取地图控件引用
        initMap(savedInstanceState);
        //单价按钮
        ConstraintLayout priceButton = findViewById(R.id.auto_jiage);
        startLabelView = findViewById(R.id.activity_automatic_start_label);
        timerLayout = findViewById(R.id.activity_automatic_ll_double);
        // 保存的布局
        saveLayout = findViewById(R.id.activity_automatic_ll_save);
        // Hidden until the plot form returns result code 36, and hidden again after a successful
        // upload.
        saveLayout.setVisibility(View.GONE);
        iconView = findViewById(R.id.activity_automatic_iv_open);
        statusText = findViewById(R.id.activity_automatic_tv_state);
        bottomLayout = findViewById(R.id.auto_hone);
        bottomLayout.setVisibility(View.GONE);


        perimeterText = findViewById(R.id.chronometer);

        satelliteText = findViewById(R.id.photographing_automatic_tv_satellite);
        TextView pauseText = findViewById(R.id.photographing_automatic_tv_pause);
        areaText = findViewById(R.id.photographing_automatic_tv_area);
        ConstraintLayout layout = findViewById(R.id.cl_bian_di);
        layout.setOnClickListener(this);
        ConstraintLayout btnBack = findViewById(R.id.activity_automatic_header);
        btnBack.setOnClickListener(this);

        startLabel = findViewById(R.id.start_label);
        startLabel.setOnClickListener(this);
        priceButton.setOnClickListener(this);

        RelativeLayout tutorialButton = (RelativeLayout) findViewById(R.id.automatic_jiaochen);
        tutorialButton.setOnClickListener(this);
        tutorialView = findViewById(R.id.activity_automatic_tutorial_view);
        // The tutorial is fetched automatically only on the first visit. The flag is set before
        // the request completes, so a failed request is not retried on later visits unless the
        // tutorial button is tapped.
        if(prefs.getString("AutomaticMobileActivity_getVodTutorialList", "false").equals("false")) {
            fetchTutorialVideo("AutomaticMobileActivity", R.id.activity_automatic_tutorial_view, apiToken, "绕地测量教程");                       // 获取教程信息
            editor.putString("AutomaticMobileActivity_getVodTutorialList", "true");
            editor.commit();
        }
        // Registered for broadcastAction only. Unregistered in onDestroy.
        satelliteReceiver = new SatelliteReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(broadcastAction);
        registerReceiver(satelliteReceiver, filter);

        pauseButton = findViewById(R.id.photographing_automatic_tv_state_text);
        pauseButton.setOnClickListener(this);

        iconView.setImageResource(R.drawable.locat_land);
        statusText.setText(getResources().getText(R.string.automatic_placeholder));
        // restoreSession must run after timerLayout and startLabel are bound, because it may show
        // the timer and relabel the start button.
        restoreSession();
        initTrafficButton();

    }




    /**
     * 绘制系统默认的地图
     */
    public final void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);  /* 缩放按钮*/
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The location layer is enabled with a hidden dot and a transparent accuracy circle, so it
        // only feeds myLocationChangeListener. The built-in location and zoom buttons, compass,
        // rotation and tilt are off; the scale bar is on.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.showMyLocation(false);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
        // 设置定位监听 定位监听的OnMyLocationChangeListener接口中提供Location类型的参数来获取定位信息
        aMap.setOnMyLocationChangeListener(myLocationChangeListener);
        aMap.getUiSettings().setScaleControlsEnabled(true);  /*比例尺*/
        UiSettings uiSettings = aMap.getUiSettings();//地图的ui设置
        uiSettings.setCompassEnabled(false);//指南针
        uiSettings.setRotateGesturesEnabled(false);//旋转手势
        uiSettings.setTiltGesturesEnabled(false);//倾斜手势
    }

    /**
     * 获取当前坐标的定位
     */
    public AMap.OnMyLocationChangeListener myLocationChangeListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (location != null) {
                final double lat = location.getLatitude();
                final double lng = location.getLongitude();
                GeocodeSearch geocoderSearch = new GeocodeSearch(getApplicationContext());
                // Each fix starts a reverse-geocode query around the point with a 200-metre radius
                // using AMap coordinates. The listener is attached just after the asynchronous
                // request is issued.
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                        // 1000 is the geocoder's success code. Only then is the formatted address
                        // saved under address and shown; other codes leave the previous text.
                        if (rCode == 1000) {
                            String address = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                            editor.putString("address", address);
                            editor.commit();
                            addressText.setText(address);
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                // Stored as strings in user_lat and user_lng so updateTrafficOverlayFromPrefs,
                // called next, can place or toggle the traffic overlay.
                editor.putString("user_lat", String.valueOf(lat));
                editor.putString("user_lng", String.valueOf(lng));
                editor.commit();

                // 调整实时路况位置
                updateTrafficOverlayFromPrefs();

                // animateStep starts at 1, so only the first fix centres the camera at zoom 17.
                // The increment keeps later fixes from moving the view.
                if (animateStep == 1) {
                    LatLng mapCenter = new LatLng(Double.valueOf(lat), Double.valueOf(lng)); //设置要显示的点
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    builder.include(mapCenter);
                    LatLngBounds latLngBounds = builder.build();
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenter, 17));
                    animateStep++;
                }

            }
        }
    };


    public int animateStep = 1;

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Replaces the address text with the location's own address whenever this activity
        // receives an AMapLocation callback.
        address = aMapLocation.getAddress();
        addressText.setText(address);


    }


    /**
     * Created lazily on the first request with traffic on; afterwards it is only shown or hidden,
     * never recreated.
     */
    public TileOverlay trafficOverlay;

    /**
     * 获取实时路况并添加图层
     */
    public final void updateTrafficOverlay(double lat, double lng) {
        LatLng center = new LatLng(lat, lng);

        // Only creates or shows the overlay and never hides it. redrawBoundary passes the newest
        // path point, so the first creation happens at that point.
        if (trafficOn) {
            if (trafficOverlay == null) {
                trafficOverlay = MapMarkerHelper.addTrafficOverlay(context, aMap, lat, lng);
            } else {
                trafficOverlay.setVisible(true);
            }
        }
    }

    /**
     * 按保存的用户坐标显示或隐藏实时路况图层
     */
    public final void updateTrafficOverlayFromPrefs() {
        // The coordinates are read from what the location listener last stored. The defaults are
        // empty strings, so the overlay is not created until a location has been stored.
        String strLat = prefs.getString("user_lat", "");
        String strLng = prefs.getString("user_lng", "");
        boolean hasFix = !strLat.equals("") && !strLng.equals("");
        double lat = hasFix ? Double.valueOf(strLat) : 0;
        double lng = hasFix ? Double.valueOf(strLng) : 0;
        // With traffic on, an existing overlay is reused and shown; with traffic off it is hidden
        // but kept, so switching back on does not rebuild it.
        if (trafficOn) {
            if (trafficOverlay == null) {
                if (hasFix) {
                    // 添加实时路况图层
                    trafficOverlay = MapMarkerHelper.addTrafficOverlay(context, aMap, lat, lng);
                }
            } else {
                trafficOverlay.setVisible(true);
            }
        } else {
            if (trafficOverlay != null) {
                trafficOverlay.setVisible(false);
            }
        }
    }

    /**
     * 控制实时路况按钮
     */
    public final void initTrafficButton() {
        ImageView traffic = findViewById(R.id.activity_automatic_rpk_root_add);
        traffic.setOnClickListener(this);
        ImageView trafficRemove = findViewById(R.id.activity_automatic_rpk_root_remove);
        trafficRemove.setOnClickListener(this);
        trafficIcon = findViewById(R.id.activity_automatic_rpk_traffic);
        trafficIcon.setOnClickListener(this);


        // Defaults to on when the key has never been written.
        trafficOn = prefs.getBoolean("automatic_mobile_boolean_transformation", true);
        if (trafficOn) {
            trafficIcon.setImageResource(R.drawable.traffic_on);
        } else {
            if (!trafficOn) {
                trafficIcon.setImageResource(R.drawable.traffic_off);
            }
        }


        ImageView imageView = findViewById(R.id.activity_automatic_rpk_location);
        imageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.auto_jiage:
                showPriceDialog();
                break;
            case R.id.cl_bian_di:
                confirmAbandon();
                break;
            case R.id.start_label:
                // startTime and date are refreshed on every tap. On a finishing tap, startTime is
                // therefore the end time from which finishWork subtracts start_time, and the daily
                // keys use the date of that tap.
                startTime = System.currentTimeMillis();//毫秒
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = simpleDateFormat.format(new Date(startTime));
                if (idle == true) {
                    // Start time in whole seconds for the three-second first-fix window in
                    // onLocationUpdate.
                    lastFixSeconds = System.currentTimeMillis() / 1000;
                    startWork();
                } else {
                    finishWork();
                }
                break;
            case R.id.activity_automatic_header:
                confirmAbandon();

                break;

            case R.id.photographing_automatic_tv_state_text:
                // The label text is the pause state, so both branches depend on the exact texts
                // set here. Pausing only stops the service; resuming restarts it.
                if(!idle){
                    if(pauseButton.getText().toString().equals("暂停")){
                        pauseTracking();
                        pauseButton.setText("继续");
                    }else if(pauseButton.getText().toString().equals("继续")){
                        startLocationService();
                        pauseButton.setText("暂停");

                    }
                }else{
                    Toast.makeText(context, "请先开始", Toast.LENGTH_SHORT).show();

                }
                break;


            case R.id.activity_automatic_rpk_root_add:
                //放大
                if (aMap != null) {
                    CameraPosition camera = aMap.getCameraPosition();
                    float zoom = camera.zoom;
                    LatLng latng = camera.target;
                    // Zooms in one level around the current camera target; the next case zooms out
                    // the same way.
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latng, zoom + 1);
                    aMap.animateCamera(update);
                }
                break;
            case R.id.activity_automatic_rpk_root_remove:
                //缩小
                if (aMap != null) {
                    CameraPosition camera = aMap.getCameraPosition();
                    float zoom = camera.zoom;
                    LatLng latng = camera.target;
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latng, zoom - 1);
                    aMap.animateCamera(update);
                }

                break;
            case R.id.activity_automatic_rpk_location:
                if (aMap != null) {
                    // A separate one-shot, high-accuracy client is created per tap. Its listener
                    // moves the camera to the fix, fitted with 100 px padding, and then stops and
                    // destroys that client.
                    AMapLocationClient mLocationClient = new AMapLocationClient(context);
                    AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
                    //异步获取定位结果
                    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation) {
                            final double lat = amapLocation.getLatitude();
                            final double lng = amapLocation.getLongitude();
                            LatLng mCenterLatLng = new LatLng(lat, lng); //设置要显示的点
                            LatLngBounds.Builder builder = LatLngBounds.builder();
                            builder.include(mCenterLatLng);
                            LatLngBounds latLngBounds = builder.build();
                            aMap.animateCamera(
                                    CameraUpdateFactory.newLatLngBounds(
                                            latLngBounds, 100));
                            if (mLocationClient != null) {
                                mLocationClient.stopLocation();
                                mLocationClient.onDestroy();
                            }
                        }
                    };
                    //设置定位回调监听
                    mLocationClient.setLocationListener(mAMapLocationListener);
                    //设置定位模式为高精度
                    mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    //是否只定位一次
                    mLocationOption.setOnceLocation(true);
                    //给定位客户端对象设置定位参数
                    mLocationClient.setLocationOption(mLocationOption);
                    //启动定位
                    mLocationClient.startLocation();
                }


                break;
            case R.id.activity_automatic_rpk_traffic:
                final DialogHelper helper = new DialogHelper(context);
                // The traffic dialog is built from its own layout. The header closes it without
                // changing anything.
                View dialog = helper.showDialog(R.layout.activity_automatic_dialog_traffic, R.style.dialogTitle, Gravity.CENTER, R.string.dialog_message_default, false);
                final ConstraintLayout bl = dialog.findViewById(R.id.dialog_header);
                bl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        helper.dismiss();
                    }
                });
                ImageView switchOff = dialog.findViewById(R.id.dialog_switch_off);
                ImageView switchOn = dialog.findViewById(R.id.dialog_switch_on);
                // Both switch images are reset to the same drawable first, then the one matching
                // trafficOn is marked as selected.
                switchOff.setImageResource(R.drawable.map_online);
                switchOn.setImageResource(R.drawable.map_online);
                if (trafficOn) {
                    switchOn.setImageResource(R.drawable.map_offline_isdown);
                } else {
                    switchOff.setImageResource(R.drawable.map_offline_isdown);
                }
                View buttonOff = dialog.findViewById(R.id.dialog_button_off);
                buttonOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The choice is committed and read back, so trafficOn, the map's built-in
                        // traffic layer, the icon and the overlay all follow the saved value. The
                        // on button below does the same with true.
                        trafficOn = false;

                        editor.putBoolean("automatic_mobile_boolean_transformation", trafficOn);
                        editor.commit();

                        trafficOn = prefs.getBoolean("automatic_mobile_boolean_transformation", true);
                        aMap.setTrafficEnabled(trafficOn);
                        trafficIcon.setImageResource(R.drawable.traffic_off);
                        updateTrafficOverlayFromPrefs();
                        helper.dismiss();

                    }
                });
                View buttonOn = dialog.findViewById(R.id.dialog_button_on);
                buttonOn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        trafficOn = true;


                        editor.putBoolean("automatic_mobile_boolean_transformation", trafficOn);
                        editor.commit();


                        trafficOn = prefs.getBoolean("automatic_mobile_boolean_transformation", true);
                        aMap.setTrafficEnabled(trafficOn);
                        trafficIcon.setImageResource(R.drawable.traffic_on);
                        updateTrafficOverlayFromPrefs();
                        helper.dismiss();

                    }
                });
                break;

            case R.id.automatic_jiaochen:
                // The button shows the container and fetches the tutorial again on every tap,
                // regardless of the first-visit flag.
                tutorialView.setVisibility(View.VISIBLE);
                fetchTutorialVideo("AutomaticMobileActivity", R.id.activity_automatic_tutorial_view, apiToken, "绕地测量教程");                       // 获取教程信息
                editor.putString("AutomaticMobileActivity_getVodTutorialList", "true");
                editor.commit();

                break;

        }

    }


    /**
     * 如果有上次未完成的作业，恢复开始时间并继续定位
     */
    public void restoreSession() {
        AutoGpsAreaDbHelper helper = new AutoGpsAreaDbHelper(context, "DataAutoGpsArea.db3", null, 1);
        SQLiteDatabase database = helper.getReadableDatabase();

        // Rows plus a non-empty start_time mean a session was left running: startTime is restored,
        // the service restarted, the label switched to finishing and idle cleared. Rows without
        // start_time come from a start that never reached StartRunnable, so they are deleted.
        Cursor cursor = database.rawQuery("SELECT id,lat,lng FROM auto_gps_area", null);
        int count = cursor.getCount();
        if (count > 0) {

            // 当开始绕地作业时设置的开始时间
            // 如果不为空,可视为作业未完成。
            String storedStartTime = prefs.getString("start_time", "");
            if (!storedStartTime.equals("")) {
                // gpsReady is untouched here. If the receiver is still waiting, StartRunnable
                // re-saves this restored startTime when enough satellites appear.
                startTime = Long.valueOf(storedStartTime);
                startLocationService();  //启动定位服务
                timerLayout.setVisibility(View.VISIBLE); // 如果定时器是隐藏的，显示

                startLabel.setText("结束");
                idle = false;
            } else {
                try {
                    // start_time未能设置，不显示作业，清空定位点数据
                    database.execSQL("DELETE FROM auto_gps_area");
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * 暂停定位服务
     */
    public final void pauseTracking() {
        // 暂停服务
        intent = new Intent(context, LocationAutoService.class);
        context.stopService(intent);


    }


    /**
     * 结束本次绕地作业
     * 点位不少于3个时保存作业，否则继续定位
     */
    public void finishWork() {
        //  停止服务
        stopLocationService();

        // start_time is saved by StartRunnable and is empty until then. At this point startTime
        // holds the time of the finishing click, so the difference is the duration in milliseconds.
        String storedStartTime = prefs.getString("start_time", "");
        // workHour plus date is the day's total in milliseconds; this session is added only when
        // start_time was saved. Example: a start_time of 1,000,000 and a finishing tap at
        // 1,600,000 add 600,000 ms.
        workHours = prefs.getLong("workHour" + date, 0);
        if (!storedStartTime.equals("")) workHours += startTime - Long.valueOf(storedStartTime);  // 总计作业的时间
        // 如果绕地采集的点位不少于3个则执行保存
        if (latLngList.size() >= 3) {
            // Stays disabled until an upload callback or result code 39 enables it again, so a
            // second tap cannot finish while saving.
            startLabel.setEnabled(false);
            // In mode "2" the plot is saved at once, with the caller's name and mobile as owner
            // and blank name and remarks. Otherwise MassifGroupActivity collects those details and
            // onActivityResult continues on result code 36.
            if (mode.equals("2")) {
                // 绘制多边形
                drawPolygon();
                remarks = "";
                farmName = "";
                farmGroupId = "0";
                ownerName = name;
                ownerMobile = mobile;
                // 计算面积
                computeArea();
                // The screenshot arrives later in screenShotListener, which crops it and uploads
                // on a worker thread. The fields and area must be set before this call because the
                // upload reads them.
                aMap.getMapScreenShot(screenShotListener);

                // workState 1 marks the day's work as finished, as opposed to 2, which startWork
                // writes.
                editor.putInt("workState" + date, 1);      // 作业状态
                editor.putString("end_time", startTime + "");
                editor.putInt("CleanArea", 0);
                editor.putFloat("workDistance", 0);
                editor.putLong("workHour" + date, workHours);   // 总计作业的时间
                editor.putInt("workNum" + date, workCount);     // 作业的面积
                editor.commit();
                // Runs while start_time is still stored, because saveOperationRecord reads it to
                // compute the duration.
                saveOperationRecord();
                AutoGpsAreaDbHelper helper = new AutoGpsAreaDbHelper(context, "DataAutoGpsArea.db3", null, 1);
                SQLiteDatabase database = helper.getReadableDatabase();
                try {
                    // Emptying the table keeps restoreSession from resuming this finished session.
                    database.execSQL("DELETE FROM auto_gps_area");
                } catch (Exception e) {
                }
            } else {
                // 打开地块信息填写
                Intent intent = new Intent(context, MassifGroupActivity.class);
                intent.putExtra("price", price);
                intent.putExtra("name", name);
                intent.putExtra("mobile", mobile);
                // The request code is not checked; onActivityResult branches on the result code
                // alone.
                startActivityForResult(intent, 0);
            }
        } else {
            //  重新启动服务
            startLocationService();
            Toast.makeText(context, "请走出一个地块", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 开始绕地测量作业
     */
    public void startWork() {

        // Resets per-session state: workState 2 for the day, zero distance and clean area,
        // calibration lat and lng of "0", and an empty start_time that StartRunnable fills once
        // enough satellites are seen.
        editor.putInt("workState" + date, 2);  // 作业准备
        // 置零清隐患区
        editor.putInt("CleanArea", 0);

        // 清零作业距离
        editor.putFloat("workDistance", 0);

        // 清校准坐标
        editor.putString("lat", "0");
        editor.putString("lng", "0");

        // 清除上次作业的开始时间
        editor.putString("start_time", "");

        editor.commit();
        AutoGpsAreaDbHelper helper = new AutoGpsAreaDbHelper(context, "DataAutoGpsArea.db3", null, 1);
        // Old points are deleted so loadPointsFromDb sees only this session's path.
        SQLiteDatabase database = helper.getReadableDatabase();
        try {
            // 清除之前的定位点
            database.execSQL("DELETE FROM auto_gps_area");
        } catch (Exception e) {
        }

        // 显示计时
        timerLayout.setVisibility(View.VISIBLE);
        //设置文本
        startLabel.setText("结束");
        idle = false;

        // The service starts last, after the table is empty and idle is false.
        startLocationService();
    }


    /**
     * 确认放弃本次绕地作业
     * 作业放弃，保存的定位点数据要清除
     */
    public void confirmAbandon() {
        // While a session runs, a dialog guards abandoning; when idle the screen is left at once.
        // Both paths choose the destination the same way. With extra jump equal to "jump", only a
        // HomeMenuActivity launch source reopens that screen. Otherwise mode "2" returns
        // resultCodeDeal with empty area fields and mode "1", and other modes open MyFarmActivity.
        if (idle == false) {
            final DialogHelper helper = new DialogHelper(context);
            View dialog = helper.showDialog(R.layout.activity_dialog_titlcancel, R.style.dialogTitle, Gravity.CENTER, R.string.dialog_message_confirm, false);

            TextView message = dialog.findViewById(R.id.photographing_dialog_message);
            TextView cancel = dialog.findViewById(R.id.photographing_dialog_cancel);
            View separator = dialog.findViewById(R.id.photographing_dialog_separator);
            TextView confirm = dialog.findViewById(R.id.photographing_dialog_confirm);

            message.setText("是否放弃此次绕地测量，如果放弃不保存面积");

            cancel.setText("否");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.dismiss();
                }
            });
            confirm.setText("是");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.dismiss();



                    Intent intent = getIntent();
                    if (intent.getStringExtra("jump") != null && intent.getStringExtra("jump").equals("jump")) {
                        Intent homeIntent = null;
                        // homeIntent stays null unless the launch source is HomeMenuActivity.
                        if ("HomeMenuActivity".equals(launchSource)) homeIntent = new Intent(context, HomeMenuActivity.class);
                        if (homeIntent != null) startActivity(homeIntent);
                    } else {
                        if (mode.equals("2")) {
                            intent = new Intent(context, DealListMenuActivity.class);
                            intent.putExtra("area", "");
                            intent.putExtra("area_id", "");
                            intent.putExtra("mode", "1");
                            setResult(resultCodeDeal, intent);
                        } else {
                            intent = new Intent(context, MyFarmActivity.class);
                            startActivity(intent);
                        }
                    }

                    //  停止服务
                    stopLocationService();

                    // start_time becomes "0" rather than empty and the table is emptied.
                    // restoreSession then finds no rows and does not resume.
                    editor.putString("start_time", "0");
                    editor.putString("get_start_time", "0");
                    editor.commit();

                    AutoGpsAreaDbHelper helper = new AutoGpsAreaDbHelper(context, "DataAutoGpsArea.db3", null, 1);
                    SQLiteDatabase database = helper.getReadableDatabase();
                    try {
                        database.execSQL("DELETE FROM auto_gps_area");
                    } catch (Exception e) {
                    }

                    finish();
                }
            });
        } else {
            if (idle) {
                Intent intent = getIntent();
                if (intent.getStringExtra("jump") != null && intent.getStringExtra("jump").equals("jump")) {
                    Intent homeIntent = null;
                    if ("HomeMenuActivity".equals(launchSource)) homeIntent = new Intent(context, HomeMenuActivity.class);
                    if (homeIntent != null) startActivity(homeIntent);
                } else {
                    if (mode.equals("2")) {
                        intent = new Intent(context, DealListMenuActivity.class);
                        intent.putExtra("area", "");
                        intent.putExtra("area_id", "");
                        intent.putExtra("mode", "1");
                        setResult(resultCodeDeal, intent);
                    } else {
                        intent = new Intent(context, MyFarmActivity.class);
                        startActivity(intent);
                    }
                }
                //  停止服务
                stopLocationService();

                editor.putString("start_time", "0");
                editor.putString("get_start_time", "0");
                editor.commit();

                // finish only asks for the activity to close, so the deletion below still runs in
                // this call.
                finish();
                AutoGpsAreaDbHelper helper = new AutoGpsAreaDbHelper(context, "DataAutoGpsArea.db3", null, 1);
                SQLiteDatabase database = helper.getReadableDatabase();
                try {
                    database.execSQL("DELETE FROM auto_gps_area");
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * 判断GPS是否开启，以及是否有定位权限
     */
    public final void checkLocationSettings() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // With GPS on, a missing fine-location permission only shows a toast and nothing is
        // requested. With GPS off, the system location settings open with request code 200.
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent settingsIntent = new Intent();
            settingsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(settingsIntent, 200);

        }
    }

    /**
     * 隐藏起点终点标记并移除连接线
     * 绘制用于计算和显示的多边形
     */
    public void drawPolygon() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // endMarker holds the start icon and startMarker the end icon. Both are hidden and the
        // live polyline removed, so only the filled polygon remains on screen.
        if (endMarker != null) {
            endMarker.setVisible(false);
        }
        if (startMarker != null) {
            startMarker.setVisible(false);
        }
        if (polyline != null) {
            polyline.remove();
        }

        // finishWork calls this only with at least three points, so the bounds built here are
        // never empty.
        List<LatLng> points = latLngList;
        for (int i = 0, size = points.size(); i < size; i++) {
            builder.include(points.get(i));
        }
        LatLngBounds latLngBounds = builder.build();

        aMap.addPolygon(new PolygonOptions().
                addAll(latLngList).
                fillColor(Color.argb(120, 93, 245, 96)).
                strokeColor(Color.argb(255, 93, 250, 96)).
                strokeWidth(10).
                zIndex(12));

        // Fits the outline into a 700 by 700 pixel area with 100 px padding.
        aMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                        latLngBounds, 700, 700, 100));
    }

    /**
     * 计算地块面积（平方米），加上周长乘车载边距
     * 换算为亩，保留两位小数
     */
    public final void computeArea() {

        // The path is simplified first, so the area, the uploaded points and the stored record all
        // use the reduced list.
        latLngList = MapUtils.simplifyPath(latLngList);
        areaSquareMeters = (int) AMapUtils.calculateArea(latLngList);
        workCount = prefs.getInt("workNum" + date, 0);
        // The daily total grows by the raw polygon area, before the edge correction below.
        workCount += areaSquareMeters;

        prefs.getFloat("workDistance", 0);
        // The perimeter in metres is parsed back from the text that onLocationUpdate formatted
        // with two decimals.
        double perimeter =  Double.valueOf(perimeterText.getText().toString());

        // Adds a strip of perimeter times edge distance. Example: a 2000 m² polygon with a 180 m
        // perimeter and an edge of 1.2 m gives 2216 m². A negative edge shrinks the area: 100 m²,
        // 40 m perimeter and -3 m give -20.
        areaSquareMeters = (int) (perimeter * Double.valueOf(edgeDistance) + Double.valueOf(areaSquareMeters));
        if (areaSquareMeters < 0) {
            areaFormatted = "0";
        } else {
            // 0.0015 converts square metres to mu (1 mu is about 666.7 m²). Example: 2216 m² gives
            // 3.324, shown as "3.32".
            double mu = areaSquareMeters * 0.0015;
            areaFormatted = decimalFormat.format(mu);
        }

    }

    /**
     * 输入作业单价和车载边距
     */
    public void showPriceDialog() {
        final DialogHelper dialogHelper = new DialogHelper(context);
        View root = dialogHelper.showDialog(R.layout.activity_automatic_dialog_jiagekuan, R.style.dialogTitle, Gravity.TOP, R.string.automatic_price_message, true);
        final EditText priceEditText = root.findViewById(R.id.item_edittext);
        // Digits with a decimal point only; the edge field below also accepts a sign, since the
        // edge may be negative.
        priceEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        if (unitPrice.equals("")) {
            priceEditText.setText("0");
        } else {
            priceEditText.setText(unitPrice);
        }
        final EditText border = root.findViewById(R.id.item_edittext_two);
        border.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        if (edgeDistance.equals("")) {
            border.setText("0.0");
        } else {
            border.setText(edgeDistance);
        }
        ConstraintLayout cancel = root.findViewById(R.id.element_map_resource_dialog_button_cancel_ConstraintLayout);
        ConstraintLayout cancelConstraintLayout = root.findViewById(R.id.element_map_resource_edittext_dialog_cancel_ConstraintLayout);
        TextView clear = root.findViewById(R.id.auto_clear);
        TextView sure = root.findViewById(R.id.element_map_resource_dialog_button_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
        cancelConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceEditText.setText(null);
                border.setText("0.0");
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty price is stored as "0" and an empty edge as "0.0". An edge outside -8
                // to 8 metres shows a toast and leaves the dialog open without committing to
                // preferences.
                if (!priceEditText.getText().toString().trim().equals("")) {
                    unitPrice = priceEditText.getText().toString().trim();
                } else {
                    unitPrice = "0";
                }

                double numBorder = 0.0;
                if (!border.getText().toString().trim().equals("")) {
                    edgeDistance = border.getText().toString().trim();
                    numBorder = Double.valueOf(edgeDistance);
                } else {
                    edgeDistance = "0.0";
                }
                if (!(numBorder <= 8 && numBorder >= -8)) {
                    Toast.makeText(context, "车载边距不能超过8米", Toast.LENGTH_SHORT).show();
                } else {
                    editor.putString("auto_jiage", unitPrice);

                    editor.putString("auto_bianju", edgeDistance);

                    editor.commit();
                    dialogHelper.dismiss();
                }
            }
        });
    }

    /**
     * 展示作业周长、面积与金额的结果界面
     */
    public void showAreaDialog() {

        final DialogHelper helper = new DialogHelper(context);
        // Shows the perimeter text, the area in mu and the total price. Example: unit price "50"
        // and area "3.32" give "166.00".
        View dialog = helper.showDialog(R.layout.activity_dialog_pop, R.style.dialogTitle, Gravity.CENTER, R.string.automatic_area_message, false);

        final TextView area = dialog.findViewById(R.id.photographing_dialog_area);
        String line = perimeterText.getText().toString();
        TextView rectangularWidth = dialog.findViewById(R.id.photographing_dialog_width);
        rectangularWidth.setText(line);
        area.setText(areaFormatted);
        final TextView total = dialog.findViewById(R.id.photographing_dialog_total);
        if (unitPrice.equals("")) {
            total.setText("0");
        } else {
            double totalPrice = Double.parseDouble(unitPrice) * Double.parseDouble(areaFormatted);

            total.setText("" + decimalFormat.format(totalPrice));
        }
        TextView submit = dialog.findViewById(R.id.photographing_dialog_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks the screen idle. Mode "2" returns the shown area with the plot id and
                // owner to the caller; other modes open MyFarmActivity.
                idle = true;
                if (mode.equals("2")) {
                    Intent intent = new Intent();
                    intent.putExtra("area", area.getText().toString().trim());
                    intent.putExtra("area_id", areaId);
                    intent.putExtra("mode", mode);
                    intent.putExtra("owner_name", ownerName);
                    intent.putExtra("owner_mobile", ownerMobile);
                    setResult(resultCodeDeal, intent);
                    finish();
                } else {
                    // 跳转到我的地块
                    Intent intent = new Intent(context, MyFarmActivity.class);
                    overridePendingTransition(0, 0);
                    startActivity(intent);
                    finish();
                }
                helper.dismiss();
            }
        });
    }

    /**
     * 收到两件事时更新界面：
     * 收到卫星数时
     * 收到定位点时
     */
    public void onLocationUpdate(Intent i) {

        // Each broadcast carries the satellite count and the accuracy as a string. The count is
        // shown as is.
        int satellites = i.getIntExtra("satellites", 0);
        String strAccuracy = i.getStringExtra("currentAccuracy");
        satelliteText.setText(satellites + "");

        // 开始作业超过3秒且有卫星信号时，结束首次定位状态
        if (firstFix) {
            // Example: if lastFixSeconds is 100, a broadcast at second 104 with one satellite
            // clears firstFix; one at second 103 does not.
            long currentSeconds = System.currentTimeMillis() / 1000;
            if (currentSeconds - lastFixSeconds > 3 && satellites > 0) {
                if (firstFix) {
                    firstFix = false;
                }
            }
        }
        Double.valueOf(strAccuracy).doubleValue();

        // startWork zeroes workDistance, so while it stays zero the perimeter and area labels keep
        // their text. The area uses latLngList as it stands before loadPointsFromDb refreshes it
        // at the end of this call.
        float workDistance = prefs.getFloat("workDistance", 0);
        if (workDistance != 0) {
            perimeterText.setText("" + decimalFormat.format(workDistance));
            float area = AMapUtils.calculateArea(latLngList);
            // Converts square metres to mu with two decimals, the same factor computeArea uses.
            areaText.setText(decimalFormat.format(area * 0.0015));
        }
        loadPointsFromDb();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The switch tests the result code, not the request code. 36 means the plot form was
        // filled in; 39 enables the start label again and restarts the service so the session
        // continues.
        switch (resultCode) {
            case 36:

                saveLayout.setVisibility(View.VISIBLE);

                // 绘制多边形
                drawPolygon();
                // Plot details from the form are copied into the fields that uploadFarm sends.
                remarks = data.getStringExtra("stringEdittextRemarks");
                farmName = data.getStringExtra("stringEitetextName");
                farmGroupId = data.getStringExtra("stringGroupID");
                ownerName = data.getStringExtra("owner_name");
                ownerMobile = data.getStringExtra("owner_mobile");
                crop = data.getStringExtra("crop");
                year = data.getStringExtra("year");
                farmColor = data.getStringExtra("farm_color");
                imageList = data.getStringArrayListExtra("image_list");

                // 计算面积
                computeArea();

                // 截取地图视图
                aMap.getMapScreenShot(screenShotListener);

                // A blank group from the form is sent as group "0".
                if (farmGroupId.trim().equals("")) {
                    farmGroupId = "0";

                }

                // Runs before the workHour write below, so here the stored daily total is the
                // value saveOperationRecord computes. In mode "2", finishWork writes its own value
                // first.
                saveOperationRecord();

                editor.putInt("workState" + date, 1);
                editor.putString("end_time", startTime + "");
                editor.putInt("CleanArea", 0);
                editor.putFloat("workDistance", 0);
                editor.putLong("workHour" + date, workHours);
                editor.putInt("workNum" + date, workCount);
                editor.commit();

                AutoGpsAreaDbHelper helper = new AutoGpsAreaDbHelper(context, "DataAutoGpsArea.db3", null, 1);
                SQLiteDatabase database = helper.getReadableDatabase();
                try {
                    database.execSQL("DELETE FROM auto_gps_area");
                } catch (Exception e) {
                }

                break;
            case 39:
                startLabel.setEnabled(true);
                startLocationService();

                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // MapView keeps its camera and drawing state only if this is forwarded.
        mapView.onSaveInstanceState(outState);//保存地图当前的状态
    }

    /**
     * 卫星定位事件
     * 当收到定位点的广播，可视为本次地域作业可能已经开始。
     */
    public class SatelliteReceiver extends BroadcastReceiver {
        /**
         * Holds the activity so DelayedStartTask and StartRunnable can reach its views, editor and
         * startTime.
         */
        private final AutomaticMobileActivity activity;

        public SatelliteReceiver(AutomaticMobileActivity activity) {
            this.activity = activity;
        }

        /**
         * 接收广播事件
         * 有开始和正常工作中两个状态是由它进行切换
         * 开始时，在等待1秒后，开始作业
         * 之后就是正常的接收数据的点串，并显示面积、周长
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int satellites = intent.getIntExtra("satellites", 0);
            // 工作前置位-开始作业

            if (activity.gpsReady) {

                // Example: with minSatellites 4, a broadcast with 4 satellites keeps waiting and
                // one with 5 starts the delayed switch.
                if (satellites > activity.minSatellites) {

                    activity.startLabelView.setText("开始");
                    activity.startLabelView.setTextSize(50);
                    activity.gpsReady = false;
                    if (activity.idle) {
                        activity.idle = false;
                    }

                    // The Timer runs the task on its own thread after 1000 ms and carries only
                    // this intent forward. Broadcasts arriving during that second already reach
                    // onLocationUpdate because gpsReady is false.
                    DelayedStartTask task = new DelayedStartTask(this, intent);
                    new java.util.Timer().schedule(task, 1000);
                }
            } else {
                // 正式开始
                activity.onLocationUpdate(intent);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StatsManager.shutdown();
        mapView.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(satelliteReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume keys return false so the system still handles them. Back is consumed and routed
        // to confirmAbandon.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // 音量减
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // 音量加
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // 静音健
            return false;

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmAbandon();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    // 启动服务
    public final void startLocationService() {
        // 启动服务
        intent = new Intent(context, LocationAutoService.class);
        // From Android O a background app must use startForegroundService; older versions use
        // startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    // 停止服务
    public final void stopLocationService() {
        // 停止服务
        intent = new Intent(context, LocationAutoService.class);
        context.stopService(intent);
    }

    /**
     * 退出时的提示
     */
    @Override
    public void onBackPressed() {
        // While a session runs, the dialog only informs. Cancel and separator are hidden and
        // confirm just dismisses, so back does not leave mid-session. When idle, the service is
        // stopped and the default back handling runs.
        if (idle == false) {
            final DialogHelper helper = new DialogHelper(context);
            View dialog = helper.showDialog(R.layout.activity_dialog_titlcancel, R.style.dialogTitle, Gravity.CENTER, R.string.dialog_message_confirm, false);

            TextView message = dialog.findViewById(R.id.photographing_dialog_message);
            TextView cancel = dialog.findViewById(R.id.photographing_dialog_cancel);
            View separator = dialog.findViewById(R.id.photographing_dialog_separator);
            TextView confirm = dialog.findViewById(R.id.photographing_dialog_confirm);

            message.setText("是否放弃此次绕地测量，如果放弃不保存面积");

            cancel.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.dismiss();
                }
            });
        } else {
            if (idle) {
                //  停止服务
                stopLocationService();
                super.onBackPressed();
            }
        }
    }

    /**
     * Called from loadPointsFromDb when the start marker is first placed, with the first point's
     * longitude and latitude. A code 1 answer overwrites the geocoded address text; a missing body
     * or a failure leaves it.
     */
    public final void fetchFarmAddress(String apiToken, String strLng, String strLat) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetFarmAddress> apiCall = api.fetchFarmAddress(apiToken, strLng, strLat);
        apiCall.enqueue(new Callback<ApiGetFarmAddress>() {
            @Override
            public void onResponse(Call<ApiGetFarmAddress> call, Response<ApiGetFarmAddress> response) {
                ApiGetFarmAddress bean = response.body();
                if (bean == null) return;
                int code = bean.getCode();
                if (code == 1) {

                    address = response.body().getData().getAddress();
                    addressText.setText(address);


                }
            }

            @Override
            public void onFailure(Call<ApiGetFarmAddress> call, Throwable t) {
            }
        });
    }

    /**
     * 取得当前定位点串，
     */
    public final void loadPointsFromDb() {
        AutoGpsAreaDbHelper dbHelper = new AutoGpsAreaDbHelper(this, "DataAutoGpsArea.db3", null, 1);
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // Rows are read in insertion order, so the first row is the start point.
        Cursor cursor = database.rawQuery("SELECT id,lat,lng,distance FROM auto_gps_area ORDER BY id ASC ", null);
        if (cursor.getCount() > 0) {
            latLngList.clear();
            double dist = 0;
            while (cursor.moveToNext()) {
                LatLng point = new LatLng(cursor.getDouble(cursor.getColumnIndex("lat")), cursor.getDouble(cursor.getColumnIndex("lng")));
                dist = cursor.getDouble(cursor.getColumnIndex("distance"));
                // The first row is always kept; later rows only when their distance is positive.
                // Example: distances 0, 0, 3.2, 0, 1.5 keep rows one, three and five.
                if (latLngList.size() == 0) {
                    latLngList.add(point);
                } else if (dist > 0) {
                    latLngList.add(point);
                }
            }
            if (latLngList.size() > 0) {
                // A null endMarker means the start icon has not been placed yet. The first point
                // gets it and triggers the address lookup.
                if (endMarker == null) {
                    showStartMarker();

                    String farmAddressRequestToken = prefs.getString("api_token", null);
                    fetchFarmAddress(farmAddressRequestToken, String.valueOf(latLngList.get(0).longitude), String.valueOf(latLngList.get(0).latitude));

                }
                // dist holds only the last row's distance, so markers and the line are redrawn
                // only when the newest row has a positive distance.
                if (dist > 0 && latLngList.size() > 1) {
                    refreshMarkers();
                }
            }
        }
        // Cursor and helper are closed on every update, since this runs once per broadcast.
        cursor.close();
        dbHelper.close();


    }

    /**
     * 在始点处显示起始图标
     */
    public final void showStartMarker() {
        View startMarkerLayout = LayoutInflater.from(context).inflate(R.layout.activity_automatic_start_unification, null, false);

        // Anchored at the bottom centre so the pin tip sits on the first point. The result goes
        // into endMarker, which drawPolygon later hides.
        MarkerOptions markerOptions = new MarkerOptions()
                .anchor(0.5f, 1)
                .rotateAngle(0)
                .position(latLngList.get(0))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_poits))
                .zIndex(12);

        endMarker = aMap.addMarker(markerOptions);
        aMap.animateCamera(
                CameraUpdateFactory.newLatLng(latLngList.get(0)));


    }

    /**
     * 刷新最终位置图标和所有的线
     */
    public final void refreshMarkers() {

        // The previous end icon is removed before a new one is added, so one end icon is on the
        // map at a time.
        if (startMarker != null) {
            startMarker.remove();
        }
        // 显示连接线
        redrawBoundary();
        // 显示最终位置图标
        showEndMarker();
    }

    /**
     * 显示连接线
     */
        public final void redrawBoundary() {
            // Needs at least one point; refreshMarkers runs only with two or more. The traffic
            // overlay follows the newest point.
            int pointCount = latLngList.size();
            updateTrafficOverlay(latLngList.get(pointCount- 1).latitude, latLngList.get(pointCount- 1).longitude);

            // The polyline is replaced rather than extended. It is drawn at z-index 11, below the
            // markers at 12.
            if (polyline != null) {
                polyline.remove();
            }
            View boundaryLineLayout = LayoutInflater.from(context).inflate(R.layout.activity_automatic_pathway, null, false);
            polyline = aMap.addPolyline(new PolylineOptions()
                    .setCustomTexture(BitmapDescriptorFactory.fromView(boundaryLineLayout)) // 纹理
                    .addAll(latLngList)
                    .useGradient(true)
                    .width(10)
                    .zIndex(11));
        }

    /**
     * 在终点处显示最终位置图标
     */
        public final void showEndMarker() {
            LayoutInflater.from(context).inflate(R.layout.activity_automatic_stop_unification, null, false);

            // The end icon is centred on the newest point. The camera then fits the whole path
            // with 100 px padding on every refresh.
            MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .rotateAngle(0)
                    .position(latLngList.get(latLngList.size() - 1))

                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_poits))
                    .zIndex(12);

            startMarker = aMap.addMarker(markerOptions);

            // 使整个面积置于可视范围中
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (int i = 0; i < latLngList.size(); i++) {
                builder.include(latLngList.get(i));
            }
            LatLngBounds latLngBounds = builder.build();
            aMap.animateCamera(
                    CameraUpdateFactory.newLatLngBounds(
                            latLngBounds, 100));
        }


    /**
     * Runs once per start, one second after the receiver sees enough satellites, and hands the
     * work to StartRunnable.
     */
    public class DelayedStartTask extends TimerTask {
        private final Intent intent;
        private final SatelliteReceiver receiver;

        public DelayedStartTask(SatelliteReceiver receiver, Intent intent) {
            this.receiver = receiver;
            this.intent = intent;
        }

        /**
         * 在1秒延时后，切换到正常模式工作。
         */
        @Override
        public void run() {
            //定时执行的操作
            receiver.activity.runOnUiThread(new StartRunnable(this));
        }
    }

    public class StartRunnable implements Runnable {

        private final DelayedStartTask task;

        public StartRunnable(DelayedStartTask task) {
            this.task = task;
        }

        /**
         * Saves the startTime set by the start-label tap, or restored by restoreSession, as
         * start_time. From then on, restoreSession and finishWork treat the session as started.
         * The first qualifying broadcast is then processed like any later one.
         */
        @Override
        public void run() {
            // 隐藏计时布局
            task.receiver.activity.timerLayout.setVisibility(View.GONE);

            // 保存开始时间
            task.receiver.activity.editor.putString("start_time", "" + task.receiver.activity.startTime);
            task.receiver.activity.editor.putString("end_time", "0");
            task.receiver.activity.editor.commit();


            task.receiver.activity.onLocationUpdate(task.intent);
        }
    }

    /**
     * Only the bitmap-only callback acts; a null bitmap is ignored and nothing is uploaded.
     */
    public AMap.OnMapScreenShotListener screenShotListener = new AMap.OnMapScreenShotListener() {
        @Override
        public void onMapScreenShot(Bitmap bitmap, int status) {

        }

        @Override
        public void onMapScreenShot(Bitmap bitmap) {
            if (bitmap == null)
                return;
            AutomaticMobileActivity.this.bitmap = bitmap;
            cropAndUpload(AutomaticMobileActivity.this.bitmap);
        }
    };

    public final void cropAndUpload(Bitmap bitmap) {
        // Crops an 800 by 800 square from the screenshot's centre. Example: for 1080 by 1920, x is
        // 140 and y is 560, so source pixels 140 to 939 across and 560 to 1359 down land on the
        // canvas. A smaller screenshot leaves white borders.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int desiredWidth = 800; // 想要的子区域宽度
        int desiredHeight = 800; // 想要的子区域高度

        // 计算子区域的位置
        int x = (bitmapWidth / 2) - (desiredWidth / 2);
        int y = (bitmapHeight / 2) - (desiredHeight / 2);

        // 创建一个Bitmap对象来保存修改后的图像
        final Bitmap modifiedBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        // 获得Canvas对象以进行绘制
        Canvas canvas = new Canvas(modifiedBitmap);
        // 创建一个Paint对象
        Paint paint = new Paint();

        canvas.drawColor(Color.WHITE);

        // 将原始Bitmap绘制到修改后的Bitmap上
        canvas.drawBitmap(bitmap, -x, -y, paint);
        canvas.save();
        canvas.restore();
        // 在子线程中上传
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFarm(modifiedBitmap);
            }
        }).start();

    }

    public void uploadFarm(Bitmap image) {
        File file = new MapUtils().saveBitmapToFile(context, image);// 保存Bitmap到文件

        // 创建描述符
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // 创建Part
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestBody);

        MultipartBody.Part _apiToken = MultipartBody.Part.createFormData("api_token", apiToken);
        // The plot is always sent with mode "3", whatever the screen's own mode.
        MultipartBody.Part _mode = MultipartBody.Part.createFormData("mode", "3");
        // The edge-corrected square metres from computeArea, not the mu value.
        MultipartBody.Part _area_num = MultipartBody.Part.createFormData("area_num", "" + areaSquareMeters);

        Gson gson = new Gson();
        // The simplified outline from computeArea, serialised by Gson as a JSON array.
        MultipartBody.Part _points = MultipartBody.Part.createFormData("points", gson.toJson(latLngList));  // 上传坐标点
        MultipartBody.Part _perimete = MultipartBody.Part.createFormData("perimeter", perimeterText.getText().toString());
        // A null address is sent as an empty string.
        if (address == null) {
            address = "";
        }
        MultipartBody.Part _address = MultipartBody.Part.createFormData("address", address);
        MultipartBody.Part _name = MultipartBody.Part.createFormData("name", farmName);
        MultipartBody.Part _farm_group_id = MultipartBody.Part.createFormData("farm_group_id", farmGroupId);
        MultipartBody.Part _remarks = MultipartBody.Part.createFormData("remarks", remarks);
        MultipartBody.Part _owner_name = MultipartBody.Part.createFormData("owner_name", ownerName);
        MultipartBody.Part _owner_mobile = MultipartBody.Part.createFormData("owner_mobile", ownerMobile);
        MultipartBody.Part _crop = MultipartBody.Part.createFormData("crop", crop);
        MultipartBody.Part _year = MultipartBody.Part.createFormData("year", year);
        MultipartBody.Part _farm_color = MultipartBody.Part.createFormData("farm_color", farmColor);


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiSaveFarm> apiCall = api.saveFarm(_apiToken, _mode, _area_num, _points, _perimete, body, _address, _name, _farm_group_id, _remarks, _owner_name, _owner_mobile, _crop, _year, _farm_color);
        apiCall.enqueue(new Callback<ApiSaveFarm>() {
            @Override
            public void onFailure(Call<ApiSaveFarm> call, Throwable t) {
                // A failed request only enables the start label again; the session's points are
                // already deleted and nothing is retried.
                startLabel.setEnabled(true);
            }

            @Override
            public void onResponse(Call<ApiSaveFarm> call, Response<ApiSaveFarm> response) {
                startLabel.setEnabled(true);
                ApiSaveFarm bean = response.body();
                if (bean == null) return;
                int code = bean.getCode();
                // On code 1 the new plot id is kept and the photos are attached. Mode "2" returns
                // the result to the caller; other modes show the result dialog.
                if (code == 1) {
                    StatsManager.showToast(context, "保存成功");
                    saveLayout.setVisibility(View.GONE);
                    // 返回测量完成的地块ID
                    areaId = bean.getData().getId();
                    PlotPhotos.attach(apiToken, areaId, imageList);

                    if (mode.equals("2")) {
                        Intent intent = new Intent();
                        intent.putExtra("area", areaFormatted);
                        intent.putExtra("area_id", areaId);
                        intent.putExtra("mode", mode);
                        intent.putExtra("owner_name", ownerName);
                        intent.putExtra("owner_mobile", ownerMobile);
                        setResult(resultCodeDeal, intent);
                        finish();
                    } else {
                        showAreaDialog();
                    }
                }
            }
        });
    }

    public final void saveOperationRecord() {

        // The end time here is the moment of saving, not the finishing tap.
        long end_time = System.currentTimeMillis();
        String user_id = prefs.getString("user_id", "");
        String user_lng1 = prefs.getString("lng", "");
        String user_lat1 = prefs.getString("lat", "");
        String storedStartTime = prefs.getString("start_time", "");
        workHours = prefs.getLong("workHour" + date, 0);
        // Recomputes the daily total from the stored start_time and the current time, replacing
        // the value finishWork computed.
        workHours += end_time - Long.valueOf(storedStartTime);  // 总计作业的时间

        float dist = prefs.getFloat("workDistance", 0);

        OperationAreaDbHelper helper = new OperationAreaDbHelper(context, "DataOperationArea.db3", null, 1);
        SQLiteDatabase database = helper.getReadableDatabase();
        // Ten values after the auto id: user id, stored lng and lat, area, end time, daily hours,
        // daily square metres, start_time, end time again, and the text "8," followed by
        // workDistance.
        database.execSQL("insert into operationArea values(null,?,?,?,?,?,?,?,?,?,?)",
                new String[]{"" + user_id, "" + user_lng1, "" + user_lat1, "" + areaSquareMeters,
                        "" + end_time, "" + workHours, "" + workCount, storedStartTime, "" + end_time, "8," + dist});

        //在本地绕地测量结束保存，测亩面积上传

        Intent intent = new Intent(context, uploadIntentService.class);
        // Starts uploadIntentService with this action after the local insert, using a foreground
        // start from Android O.
        intent.setAction("cn.welbero.measurement.action.UPLOAD_OPERATION_AREA");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
    /**
     * 获取教程视频并播放
     */
    public void fetchTutorialVideo(String key, int id, String apiToken, String item) {
        // Writes through its own editor for the same "measurement" preferences as the activity's
        // editor.
        SharedPreferences pre = activity.getSharedPreferences("measurement", Context.MODE_PRIVATE);  // 私有数据
        SharedPreferences.Editor editor;                                                                                                     // 定义编辑器
        editor = pre.edit();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://farm-api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetVodTutorialList> apiCall = api.fetchVodTutorialList(apiToken, "1");
        apiCall.enqueue(new Callback<ApiGetVodTutorialList>() {
            @Override
            public void onFailure(Call<ApiGetVodTutorialList> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ApiGetVodTutorialList> call, Response<ApiGetVodTutorialList> response) {
                ApiGetVodTutorialList bean = response.body();
                int code = bean.getCode();
                if (code == 1) {
                    // Scans the video list for the first title equal to item, stores its metadata
                    // and playback credentials for FirstPlayFragment, and replaces the container
                    // with the player.
                    int dataLength = response.body().getData().getVideoList().size();
                    for (int i = 0; i < dataLength; i++) {
                        ApiGetVodTutorialList.DataBean.VideoListBean tutorialVIdeoBean = response.body().getData().getVideoList().get(i);
                        if (tutorialVIdeoBean.getTitle().equals(item)) {
                            ApiGetVodTutorialList.DataBean.VideoListBean videoListBean = response.body().getData().getVideoList().get(i);
                            ApiGetVodTutorialList.DataBean.VodStsBean vodStsBean = response.body().getData().getVodSts();
                            editor.putString("Frag_Fragment", key);                                                                                          // 来源页面
                            editor.putString("videoListBean_getDuration", videoListBean.getDuration());                                               // 教程总时长
                            editor.putString("videoListBean_getCoverURL", videoListBean.getCoverURL());                                               // 教程封面
                            editor.putString("videoListBean_getTitle", videoListBean.getTitle());                                                     // 教程标题
                            editor.putString("videoListBean_getVideoId", videoListBean.getVideoId());                                                 // 教程视频ID
                            editor.putString("videoListBean_getId", videoListBean.getId());                                                           // 教程ID
                            editor.putString("vodStsBean_getAccessKeyId", vodStsBean.getAccessKeyId());                                                // 教程播放 AccessKeyId
                            editor.putString("vodStsBean_getAccessKeySecret", vodStsBean.getAccessKeySecret());                                         // 教程播放 AccessKeySecret
                            editor.putString("vodStsBean_getSecurityToken", vodStsBean.getSecurityToken());                                             // 教程播放SecurityToken
                            editor.commit();
                            FirstPlayFragment fragment = new FirstPlayFragment();   // 播放Fragment.
                            FragmentManager fragmentManager = getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(id, fragment);
                            fragmentTransaction.commit();
                            //                                    监听释放的回调
                            fragment.setReleaseCallback(new FirstPlayFragment.ReleaseCallback() {
                                @Override
                                public void onRelease() {
                                    tutorialView.setVisibility(View.GONE);
                                    new StatusBarHelper(activity).setLightStatusBar();

                                }
                            });


                            break;
                        }
                    }
                }
            }
        });
    }}
