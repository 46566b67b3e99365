/*
 * Shows one land plot on an AMap map with its measured figures, weather summary, owner and photos,
 * and lets the user edit, trade, navigate to it and change its photos. onCreate wires the map,
 * location tracking and the buttons' click handlers. onResume calls loadPlotDetails, whose
 * Retrofit callback fills the text views, rebuilds points and redraws the polygon and area label.
 * Photo changes come back through onActivityResult into showPhotoDialog; on submit, local files go
 * through compressAndCopyPhoto and uploadPhoto, and the returned paths and kept server paths
 * collect as a comma list in pictures, which submitPhotoUrls posts before reloading the details.
 * The refresh flag stops onResume from reloading while a photo change is pending, and the
 * uploadCount and uploadedCount counters decide when a batch of uploads is done.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.navigation.MapNavigator;
import api.MeasureApi;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.ImagePicker;
import app.platform.MapUtils;
import app.platform.WeatherIconMapper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.ParcelsEditingAdapter;
import cn.welbero.measurement_speed.util.ApiFarmDetails;
import cn.welbero.measurement_speed.util.ApiSetGroupByFarm;
import cn.welbero.measurement_speed.util.ApiSetImage;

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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fields are public, and many are read and written through the static accessors below, which take
 * the activity as an argument; the anonymous listeners call them with PlotDetailsActivity.this,
 * and each setter returns the value it stored.
 */
public class PlotDetailsActivity extends AppCompatActivity {

    /**
     * Base address for the details request; the url field copies it when the activity is
     * constructed, so reassigning this static later affects only activities created afterwards.
     */
    public static String serverUrl = "https://server.example";
    public Context context = this;
    public Activity activity = this;
    /**
     * Opened in onCreate on the private "measurement" file; the location listener writes user_lat,
     * user_lng and address into it, and setupMap and the navigation handler read them back.
     */
    public SharedPreferences preferences;
    /**
     * Read once in onCreate from the "api_token" preference, null when absent, and sent with the
     * details request, the photo list update and each upload.
     */
    public String apiToken;
    /**
     * Plot number from the launching intent's "id" extra; it keys the details fetch and the photo
     * list update and is forwarded to the edit and trade screens.
     */
    public String plotId;
    /**
     * Polygon vertices from the latest details response, cleared and rebuilt on every successful
     * load; the weather and navigation handlers use the first vertex, so they need at least one
     * point to have been loaded.
     */
    public List<LatLng> points = new ArrayList<>();
    public MapView mapView;
    public TextView plotNameText;
    public TextView groupNameText;
    public TextView estimatedOutputText;
    public TextView perimeterText;
    public TextView areaText;
    public TextView areaHectareText;
    public TextView areaKmText;
    public TextView remarksText;
    public ImageView addPhotoButton;
    public ImageView takePhotoButton;
    public RecyclerView photoList;
    public TextView ownerNameText;
    public TextView ownerMobileText;
    public TextView address;
    /**
     * String forms of the latest location fix, set by locationListener; they stay null until a fix
     * arrives, and in that case the edit option substitutes the saved core_lat and core_lng.
     */
    public String latitudeStr;
    public String longitudeStr;
    public TextView moreButton;
    public TextView cropYearText;
    public AMap aMap;
    public TileOverlay tileOverlay;
    public TextView temperatureText;
    public ImageView phenomenaIcon;
    public LinearLayout weatherLayout;
    /**
     * The previous label is removed before loadPlotDetails adds a new one, so reloads replace it
     * instead of stacking labels.
     */
    public Text areaLabel; // 面积标签
    /**
     * Plot outline drawn by loadPlotDetails; like areaLabel, it is removed before a reload draws a
     * new one.
     */
    public Polygon polygon;
    /**
     * Value 0 equals Color.TRANSPARENT, so the area label has no visible background.
     */
    public int backgroundColor = 0; // 文本的背景颜色
    /**
     * Outline width handed to PolygonOptions.strokeWidth for the plot polygon.
     */
    public int strokeWidth = 6; // 边框宽度
    /**
     * Server record id from the details response, distinct from plotId; it is sent to
     * ModifyPlotActivity and as the trade screen's area_id, and it stays empty until the first
     * load succeeds.
     */
    public String dataId = "";

    /**
     * The matching onActivityResult branch runs only when both the request code and the result
     * code equal this value, and it then replaces photoPaths with the returned "list" extra.
     */
    public int requestCode = 17;
    /**
     * Used as the request code when opening ImageEnlargeActivity and also passed there as the
     * "requestCode" extra; the deletion branch of onActivityResult runs only if that screen
     * returns this same value as its result code.
     */
    public int enlargeRequestCode = 36; // 查看大图请求码
    /**
     * Full photo list of the plot, mixing server paths from loadPlotDetails with absolute paths of
     * newly picked or taken local files; the upload thread tells them apart with File.isFile.
     */
    public ArrayList<String> photoPaths = new ArrayList<>();
    public String url = serverUrl; // 后台地址
    /**
     * Number of local files queued by the current upload; a rejected or failed upload decrements
     * it, and the uploads count as finished when it equals uploadedCount.
     */
    public int uploadCount = 0;
    /**
     * Comma-joined photo paths for setFarmImage; the builders append ",path" pieces, so the string
     * starts with a comma until submitPhotoUrls or loadPlotDetails strips the first character.
     */
    public String pictures = "";
    /**
     * Weather values from the details response, set to empty strings when the response has no
     * phenomenon, and handed to WeatherActivity as extras.
     */
    public String windDirection;
    public String windPower;
    public String phenomenaName;
    public String temperature;

    public static ArrayList<String> getPhotoPaths(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.photoPaths;
    }

    public static int getUploadCount(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.uploadCount;
    }

    public static int setUploadCount(PlotDetailsActivity plotDetailsActivity, int value) {
        plotDetailsActivity.uploadCount = value;
        return value;
    }

    public static LinearLayout getWeatherLayout(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.weatherLayout;
    }

    public static ImageView getPhenomenaIcon(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.phenomenaIcon;
    }

    public static TextView getTemperatureText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.temperatureText;
    }

    public static ImageView getWeatherIcon(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.weatherIcon;
    }

    public ImageView weatherIcon;

    public static TextView getAreaText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.areaText;
    }

    public static String getWindDirection(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.windDirection;
    }

    public static TextView getAreaKmText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.areaKmText;
    }

    public static String setWindDirection(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.windDirection = value;
        return value;
    }

    public static TextView getAreaHectareText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.areaHectareText;
    }

    public static TextView getRemarksText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.remarksText;
    }

    public static TextView getPerimeterText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.perimeterText;
    }

    public static TextView getPlotNameText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.plotNameText;
    }

    public static TextView getGroupNameText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.groupNameText;
    }

    public static TextView getCropYearText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.cropYearText;
    }

    public static RecyclerView getPhotoList(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.photoList;
    }

    public static AMap getAMap(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.aMap;
    }

    public static Text setAreaLabel(PlotDetailsActivity plotDetailsActivity, Text text) {
        plotDetailsActivity.areaLabel = text;
        return text;
    }

    public static String getTemperature(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.temperature;
    }

    public static int getTextBackgroundColor(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.backgroundColor;
    }

    public static String setTemperature(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.temperature = value;
        return value;
    }

    public static Polygon setPolygon(PlotDetailsActivity plotDetailsActivity, Polygon polygon) {
        plotDetailsActivity.polygon = polygon;
        return polygon;
    }

    public static int getStrokeWidth(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.strokeWidth;
    }

    public static void zoomToFitPoints(PlotDetailsActivity plotDetailsActivity) {
        plotDetailsActivity.fitCameraToPoints();
    }

    public static int getEnlargeRequestCode(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.enlargeRequestCode;
    }

    public static int getUploadedCount(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.uploadedCount;
    }

    public static int setUploadedCount(PlotDetailsActivity plotDetailsActivity, int value) {
        plotDetailsActivity.uploadedCount = value;
        return value;
    }

    public static String getPhenomenaName(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.phenomenaName;
    }

    public static String setPhenomenaName(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.phenomenaName = value;
        return value;
    }

    public static Context getHostContext(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.context;
    }

    public static List<LatLng> getPoints(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.points;
    }

    public static TextView getAddressText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.address;
    }

    public static String getCoreAddress(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.coreAddress;
    }

    public static String getLatitudeStr(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.latitudeStr;
    }

    public static String setCoreAddress(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.coreAddress = value;
        return value;
    }

    public static String setLatitudeStr(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.latitudeStr = value;
        return value;
    }

    public static String getPlotId(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.plotId;
    }

    public static String getLongitudeStr(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.longitudeStr;
    }

    public static String getDataId(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.dataId;
    }

    public static String setLongitudeStr(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.longitudeStr = value;
        return value;
    }

    public static String setDataId(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.dataId = value;
        return value;
    }

    public static SharedPreferences getPreferences(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.preferences;
    }

    public static Activity getActivity(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.activity;
    }

    public static int getRemainingPhotoSlots(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.remainingPhotoSlots;
    }

    /**
     * Photos still allowed under the nine-photo limit, and the cap passed to the gallery picker;
     * setupPhotoList recomputes it only when fewer than nine photos are listed, so for example 4
     * photos leave 5.
     */
    public int remainingPhotoSlots = 9;

    public static TextView getOwnerNameText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.ownerNameText;
    }

    public static TextView getOwnerMobileText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.ownerMobileText;
    }

    public static TextView getEstimatedOutputText(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.estimatedOutputText;
    }

    public static double getUserLatitude(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.userLatitude;
    }

    public static double setUserLatitude(PlotDetailsActivity plotDetailsActivity, double value) {
        plotDetailsActivity.userLatitude = value;
        return value;
    }

    public static double getUserLongitude(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.userLongitude;
    }

    public static double setUserLongitude(PlotDetailsActivity plotDetailsActivity, double value) {
        plotDetailsActivity.userLongitude = value;
        return value;
    }

    public static String getWindPower(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.windPower;
    }

    public static String setLocationAddress(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.locationAddress = value;
        return value;
    }

    public static String setWindPower(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.windPower = value;
        return value;
    }

    public static DialogHelper getDialog(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.dialog;
    }

    public static String getPhotoUrls(PlotDetailsActivity plotDetailsActivity) {
        return plotDetailsActivity.pictures;
    }

    public static String setPhotoUrls(PlotDetailsActivity plotDetailsActivity, String value) {
        plotDetailsActivity.pictures = value;
        return value;
    }

    /**
     * Address sent to the edit screen; only the edit option's fallback assigns it, from the saved
     * core_address, so it stays null until that fallback has run.
     */
    public String coreAddress;
    /**
     * Latest fix from locationListener; both coordinates are 0.0 before the first fix.
     */
    public double userLatitude;
    public double userLongitude;
    public String locationAddress; // 位置地址
    /**
     * Most recent photo dialog from showPhotoDialog; the upload callbacks post the photo list only
     * while it is non-null, and a successful details load dismisses it.
     */
    public DialogHelper dialog;
    /**
     * Successful uploads in the current batch; it is compared with uploadCount to detect the end
     * of the batch.
     */
    public int uploadedCount = 0;


    /**
     * Runs on each location update from the map. It stores the fix in the coordinate fields,
     * starts an asynchronous reverse geocode for the city, and commits user_lat and user_lng right
     * away, so setupMap and navigation can use them later, even in a later session.
     */
    public AMap.OnMyLocationChangeListener locationListener = new AMap.OnMyLocationChangeListener() {

        @Override
        public void onMyLocationChange(Location location) {
            // One editor serves both the immediate commit and the later geocode callback, which
            // commits again with the city added.
            SharedPreferences.Editor editor = getPreferences(PlotDetailsActivity.this).edit();

            if (location != null) {
                Bundle bundle = location.getExtras();
                //获取位置信息
                setUserLatitude(PlotDetailsActivity.this, location.getLatitude());
                setUserLongitude(PlotDetailsActivity.this, location.getLongitude());
                setLatitudeStr(PlotDetailsActivity.this, String.valueOf(getUserLatitude(PlotDetailsActivity.this)));
                setLongitudeStr(PlotDetailsActivity.this, String.valueOf(getUserLongitude(PlotDetailsActivity.this)));
                setLocationAddress(PlotDetailsActivity.this, bundle.getString("Address"));
                GeocodeSearch geocodeSearch = new GeocodeSearch(getApplicationContext());
                // 得到地址信息
                LatLonPoint latLonPoint = new LatLonPoint(getUserLatitude(PlotDetailsActivity.this), getUserLongitude(PlotDetailsActivity.this));
                // Reverse geocode around the fix with a 200 m search radius, treating the point as
                // AMap coordinates.
                RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocodeSearch.getFromLocationAsyn(regeocodeQuery);
                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                        // Only the city is stored as "address", and only on a successful result; a
                        // failed search leaves the earlier value in place.
                        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                            //解析result获取地址描述信息
                            String address = regeocodeResult.getRegeocodeAddress().getCity();
                            editor.putString("address", address);
                            editor.commit();
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {

                    }
                });
                editor.putString("user_lat", String.valueOf(getUserLatitude(PlotDetailsActivity.this)));
                editor.putString("user_lng", String.valueOf(getUserLongitude(PlotDetailsActivity.this)));
                editor.commit();
            }
        }
    };


    /**
     * Reloads on resume except right after a photo change. onActivityResult runs before onResume
     * and clears refresh, so the pending photoPaths and dialog survive. refresh is then set back
     * to true, so the next resume reloads, and the old label and polygon are removed first so the
     * reload draws fresh ones.
     */
    @Override
    public void onResume() {
        super.onResume();
        // MapView needs each lifecycle call forwarded to it; onPause, onSaveInstanceState and
        // onDestroy below do the same.
        mapView.onResume();
        if (refresh && areaLabel != null) {
            areaLabel.remove();
        }
        if (refresh && polygon != null) {
            polygon.remove();
        }

        if (refresh) {
            loadPlotDetails();
        }
        refresh = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * Order matters here: mapView.onCreate must run before getMap, and aMap must exist before the
     * location listener, setupMap and the UI settings use it.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_land_detail);
        ActivityHelper activityHelper = new ActivityHelper(context, activity);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒E", Locale.getDefault());

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        // 初始化地图
        mapView = findViewById(R.id.mapView);
        mapView.onCreate(bundle);
        aMap = mapView.getMap();

        aMap.setOnMyLocationChangeListener(locationListener);

        preferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        apiToken = preferences.getString("api_token", null);
        plotId = getIntent().getStringExtra("id"); // 获取地号
        // Draws the base layer around the last stored location; before any fix has been stored,
        // both defaults parse to 0.0.
        setupMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示，非必需设置。
        // 显示定位蓝点
        aMap.setMyLocationEnabled(true);
        // 设置自定义定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);

        myLocationStyle.showMyLocation(true);

        // Zero alpha on the border and fill of the accuracy circle leaves only the location dot
        // visible.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));

        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));

        aMap.setMyLocationStyle(myLocationStyle);

        ConstraintLayout back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });

        plotNameText = findViewById(R.id.name); // 获取地块名称
        groupNameText = findViewById(R.id.group_name);
        estimatedOutputText = findViewById(R.id.estimated_output);
        perimeterText = findViewById(R.id.perimeter); // 获取周长
        cropYearText = findViewById(R.id.crop_year);
        areaText = findViewById(R.id.area_text); // 获取面积
        areaKmText = findViewById(R.id.area_km);
        areaHectareText = findViewById(R.id.area_hectare); // 获取公顷
        address = findViewById(R.id.address);
        remarksText = findViewById(R.id.remarks); // 获取备注
        temperatureText = findViewById(R.id.temperature); // 获取温度
        phenomenaIcon = findViewById(R.id.phenomena_icon);
        weatherLayout = findViewById(R.id.weather_layout);

        // 先隐藏，再显示
        weatherLayout.setVisibility(View.GONE);
        // The layout stays hidden until a details load succeeds, and that load also fills points,
        // which this click handler reads through points.get(0).
        weatherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getHostContext(PlotDetailsActivity.this), WeatherActivity.class);
                // The first polygon vertex, not the centre, stands for the plot's position.
                intent.putExtra("latitude", String.valueOf(getPoints(PlotDetailsActivity.this).get(0).latitude));
                intent.putExtra("longitude", String.valueOf(getPoints(PlotDetailsActivity.this).get(0).longitude));
                intent.putExtra("wind_power", getWindPower(PlotDetailsActivity.this));
                intent.putExtra("wind_direction", getWindDirection(PlotDetailsActivity.this));
                intent.putExtra("temperature", getTemperature(PlotDetailsActivity.this));
                intent.putExtra("phenomena_cn", getPhenomenaName(PlotDetailsActivity.this));
                // The address comes from the text view, so it is the server address from the last
                // load, not the device location.
                intent.putExtra("address", getAddressText(PlotDetailsActivity.this).getText().toString());
                startActivity(intent);
            }
        });

        ownerNameText = findViewById(R.id.owner_name);
        ownerMobileText = findViewById(R.id.owner_mobile);
        weatherIcon = findViewById(R.id.weather_icon);

        // 点击显示更多操作（编辑）
        moreButton = findViewById(R.id.more); // 获取更多按钮
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap, offering the edit, modify and close options.
                DialogHelper dialog = new DialogHelper(getHostContext(PlotDetailsActivity.this));
                View dialogView = dialog.showDialog(R.layout.dialog_land_more, R.style.DialogTheme, Gravity.CENTER, R.string.dialog_message_default, false);

                View editOption = dialogView.findViewById(R.id.edit_option);
                editOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // When no fix has arrived yet (both strings null or both empty), the saved
                        // core location and address are used instead; otherwise the fix is sent
                        // together with whatever coreAddress already held.
                        Intent intent = new Intent(getHostContext(PlotDetailsActivity.this), ParcelsEditingActivity.class);
                        // 当前位置为空时，使用保存的核心位置
                        if ((latitudeStr == null && longitudeStr == null) || (latitudeStr.equals("") && longitudeStr.equals(""))) {
                            setLatitudeStr(PlotDetailsActivity.this, getPreferences(PlotDetailsActivity.this).getString("core_lat", ""));
                            setLongitudeStr(PlotDetailsActivity.this, getPreferences(PlotDetailsActivity.this).getString("core_lng", ""));
                            setCoreAddress(PlotDetailsActivity.this, getPreferences(PlotDetailsActivity.this).getString("core_address", ""));
                        }
                        intent.putExtra("lat", latitudeStr);
                        intent.putExtra("lng", longitudeStr);
                        intent.putExtra("address", coreAddress);
                        intent.putExtra("id", plotId);
                        startActivity(intent);
                    }
                });
                View modifyOption = dialogView.findViewById(R.id.modify_option);
                modifyOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss(); // 关闭对话框
                        Intent intent = new Intent(getHostContext(PlotDetailsActivity.this), ModifyPlotActivity.class);
                        // Modify sends the server record id, while edit sends plotId.
                        intent.putExtra("id", getDataId(PlotDetailsActivity.this));
                        startActivity(intent);
                    }
                });

                // 点击后关闭
                View close = dialogView.findViewById(R.id.close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss(); // 关闭对话框
                    }
                });
            }
        });

        TextView trajectory = findViewById(R.id.trajectory);
        photoList = findViewById(R.id.photo_list); // 获取照片列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        // 设置RecyclerView方向为水平
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoList.setLayoutManager(linearLayoutManager);

        takePhotoButton = findViewById(R.id.take_photo); // 拍照按钮
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(PlotDetailsActivity.this), CompetitionPhotoActivity.class);
                intent.putExtra("Rotation_angle", 0);
                // Request code 11; the camera screen's result is handled in onActivityResult when
                // it comes back with result code 99 and a "fileName" extra.
                startActivityForResult(intent, 11);
            }
        });
        addPhotoButton = findViewById(R.id.add_photo); // 从相册获取照片按钮
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImagePicker imagePicker = new ImagePicker();
                // Selection is capped at remainingPhotoSlots so the total stays within nine; the
                // CHOOSE_REQUEST branch of onActivityResult handles picked images.
                imagePicker.pickImages(getActivity(PlotDetailsActivity.this), getRemainingPhotoSlots(PlotDetailsActivity.this));
            }
        });
        TextView clinchDeal = findViewById(R.id.clinch_deal); // 发布交易
        clinchDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the record id, the owner's name and mobile, and the mu figure from
                // estimatedOutputText as "area", then finishes this screen.
                Intent intent = new Intent(getHostContext(PlotDetailsActivity.this), DealListMenuActivity.class);
                intent.putExtra("area_id", getDataId(PlotDetailsActivity.this));
                intent.putExtra("name", getOwnerNameText(PlotDetailsActivity.this).getText().toString());
                intent.putExtra("mobile", getOwnerMobileText(PlotDetailsActivity.this).getText().toString());
                intent.putExtra("area", getEstimatedOutputText(PlotDetailsActivity.this).getText().toString());
                intent.putExtra("mode", "5");
                intent.putExtra("intent", "PlotDetailsActivity");
                intent.putExtra("id", getPlotId(PlotDetailsActivity.this));
                startActivity(intent);
                finish();
            }
        });
        TextView navigation = findViewById(R.id.navigation);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes from the stored device location to the first vertex, using 0,0 when
                // nothing is stored; the origin is passed latitude first, but the destination is
                // passed longitude first.
                double latitudeTo = getPoints(PlotDetailsActivity.this).get(0).latitude;
                double longitudeTo = getPoints(PlotDetailsActivity.this).get(0).longitude;
                String localLatStr = getPreferences(PlotDetailsActivity.this).getString("user_lat", "0");
                String localLngStr = getPreferences(PlotDetailsActivity.this).getString("user_lng", "0");
                MapNavigator navigatorHelper = new MapNavigator(getHostContext(PlotDetailsActivity.this), getActivity(PlotDetailsActivity.this), Double.valueOf(localLatStr), Double.valueOf(localLngStr), longitudeTo, latitudeTo);

            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through goBack and is consumed by returning true; other keys keep their
        // default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        goBack();
        return true;
    }

    public void goBack() {
        // When the stored "intent" preference names DealListMenuActivity, that screen is reopened
        // before this one closes.
        if (preferences.getString("intent", "").equals("DealListMenuActivity")) {
            startActivity(new Intent(context, DealListMenuActivity.class));
        }
        finish();
    }
    public void setupMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        SharedPreferences preferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String latStr = preferences.getString("user_lat", "0"); // 获取当前纬度
        String lngStr = preferences.getString("user_lng", "0"); // 获取当前经度
        // Double.valueOf on the stored strings; the "0" defaults give 0.0, 0.0 when no fix was
        // ever saved.
        LatLng userLocation = new LatLng(Double.valueOf(latStr), Double.valueOf(lngStr));
        MapMarkerHelper.loadMapLayer(context, tileOverlay, aMap, userLocation.latitude, userLocation.longitude);
    }
    public boolean refresh = true; // 恢复界面时是否重新加载地块详情

    // 地号详情
    public void loadPlotDetails() {
        // A fresh Retrofit client is built on each call, based on url.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiFarmDetails> call = api.fetchFarmDetails(apiToken, plotId);
        call.enqueue(new Callback<ApiFarmDetails>() {
            @Override
            public void onResponse(Call<ApiFarmDetails> call, Response<ApiFarmDetails> response) {
                // Only a body with code 1 updates the screen; other responses, and onFailure,
                // leave the previous content as it was.
                if (response.body() != null && response.body().getCode() == 1) {
                    // 关闭对话框
                    if (getDialog(PlotDetailsActivity.this) != null) {
                        // After a photo submit, this reload is what closes the photo dialog.
                        getDialog(PlotDetailsActivity.this).dismiss();
                    }

                    getWeatherLayout(PlotDetailsActivity.this).setVisibility(View.VISIBLE);

                    // 显示天气象形图
                    WeatherIconMapper weatherMapping = new WeatherIconMapper();
                    weatherMapping.setDayWeatherIcon(response.body().getData().getPhenomena_sn(), getPhenomenaIcon(PlotDetailsActivity.this));

                    // Shown as "max~min"; for example, 30 and 18 give "30~18".
                    setTemperature(PlotDetailsActivity.this, response.body().getData().getMax_temperature() + "~" + response.body().getData().getMin_temperature());
                    getTemperatureText(PlotDetailsActivity.this).setText(getTemperature(PlotDetailsActivity.this));
                    DecimalFormat df = new DecimalFormat("0.00");
                    DecimalFormat intFormat = new DecimalFormat("0");

                    setDataId(PlotDetailsActivity.this, response.body().getData().getId()); // 获取地号 ID

                    // area_num is parsed as a double; the hectare factor 0.0001 and the mu factor
                    // 0.0015 treat it as square metres. For example, 2000 shows "2000", "2.00" in
                    // area_km, "0.20" hectares and "3.00" mu.
                    double area = Double.valueOf(response.body().getData().getArea_num()); // 获取面积
                    String mode = response.body().getData().getMode();
                    if (mode.equals("3")) {
                        getWeatherIcon(PlotDetailsActivity.this).setImageResource(R.mipmap.icon_luotuo);
                    } else if (mode.equals("4")) {
                        getWeatherIcon(PlotDetailsActivity.this).setImageResource(R.mipmap.icon_taoyuan);
                    }
                    // The "0" pattern rounds half-even, so 2000.5 shows "2000" and 2001.5 shows
                    // "2002".
                    getAreaText(PlotDetailsActivity.this).setText(intFormat.format(area)); // 设置面积
                    getAreaKmText(PlotDetailsActivity.this).setText(df.format(area / 1000));
                    getAreaHectareText(PlotDetailsActivity.this).setText(df.format(area * 0.0001));
                    // 面积换算为亩
                    double areaMu = area * 0.0015;
                    getEstimatedOutputText(PlotDetailsActivity.this).setText(df.format(areaMu));
                    getAddressText(PlotDetailsActivity.this).setText(response.body().getData().getAddress());
                    getRemarksText(PlotDetailsActivity.this).setText(response.body().getData().getRemarks());
                    double perimeter = Double.valueOf(response.body().getData().getPerimeter());
                    getPerimeterText(PlotDetailsActivity.this).setText(df.format(perimeter));
                    getPlotNameText(PlotDetailsActivity.this).setText(response.body().getData().getName());
                    getGroupNameText(PlotDetailsActivity.this).setText(response.body().getData().getFarm_group_name());
                    // Concatenating with "" turns a null colour into the text "null", which is why
                    // both "null" and empty are checked; a set colour must be accepted by
                    // Color.parseColor, as #RRGGBB or #AARRGGBB.
                    String farm_color = response.body().getData().getFarm_color() + "";
                    if (!farm_color.equals("null") && !farm_color.equals("")) {
                        getGroupNameText(PlotDetailsActivity.this).setBackgroundColor(Color.parseColor(farm_color));
                    } else {
                        getGroupNameText(PlotDetailsActivity.this).setBackgroundColor(getHostContext(PlotDetailsActivity.this).getColor(R.color.color_main_theme));
                    }
                    // The same null-to-"null" check applies here: a missing crop shows "无", a
                    // missing year shows nothing, and the two are joined by four spaces.
                    String crop = response.body().getData().getCrop() + "";
                    String year = response.body().getData().getYear() + "";
                    if (crop.equals("null") || crop.equals("")) {
                        crop = "无";
                    }
                    if (year.equals("null") || year.equals("")) {
                        year = "";
                    }
                    getCropYearText(PlotDetailsActivity.this).setText(crop + "    " + year);
                    getOwnerMobileText(PlotDetailsActivity.this).setText(response.body().getData().getOwner_mobile());
                    getOwnerNameText(PlotDetailsActivity.this).setText(response.body().getData().getOwner_name());
                    // With no photos, the list is hidden and photoPaths is left as it was.
                    int photoSize = response.body().getData().getPhoto().size();
                    if (photoSize == 0) {
                        getPhotoList(PlotDetailsActivity.this).setVisibility(View.GONE);
                    } else {
                        getPhotoList(PlotDetailsActivity.this).setVisibility(View.VISIBLE);
                        getPhotoPaths(PlotDetailsActivity.this).clear();
                        for (int i = 0; i < photoSize; i++) {
                            getPhotoPaths(PlotDetailsActivity.this).add(response.body().getData().getPhoto().get(i));
                            // Each photo adds ",path", and the first character is then dropped;
                            // starting from an empty field, photos a and b give ",a,b" and then
                            // "a,b".
                            setPhotoUrls(PlotDetailsActivity.this, getPhotoUrls(PlotDetailsActivity.this) + "," + response.body().getData().getPhoto().get(i));
                        }
                        setPhotoUrls(PlotDetailsActivity.this, getPhotoUrls(PlotDetailsActivity.this).substring(1, getPhotoUrls(PlotDetailsActivity.this).length()));
                        // 显示照片列表
                        setupPhotoList(getPhotoPaths(PlotDetailsActivity.this), getPhotoList(PlotDetailsActivity.this));
                    }
                    // When there is no weather phenomenon, empty strings rather than nulls go to
                    // WeatherActivity.
                    if (response.body().getData().getPhenomena_cn() != null) {
                        setPhenomenaName(PlotDetailsActivity.this, response.body().getData().getPhenomena_cn());
                        setWindPower(PlotDetailsActivity.this, response.body().getData().getWind_power());
                        setWindDirection(PlotDetailsActivity.this, response.body().getData().getWind_direction());
                    } else {
                        setPhenomenaName(PlotDetailsActivity.this, "");
                        setWindPower(PlotDetailsActivity.this, "");
                        setWindDirection(PlotDetailsActivity.this, "");
                    }

                    // 显示土地面积，绘制多边形
                    int pointsSize = response.body().getData().getPoints().size();
                    // Each vertex also gets an invisible flat marker at zIndex 15, above the
                    // polygon and the label, which both sit at 12.
                    getPoints(PlotDetailsActivity.this).clear();
                    for (int i = 0; i < pointsSize; i++) {
                        LayoutInflater inflater = LayoutInflater.from(getHostContext(PlotDetailsActivity.this));
                        View markerView = inflater.inflate(R.layout.layout_map_maker_view, null, false);
                        getPoints(PlotDetailsActivity.this).add(new LatLng(response.body().getData().getPoints().get(i).getLatitude(), response.body().getData().getPoints().get(i).getLongitude()));
                        getAMap(PlotDetailsActivity.this)
                                .addMarker(new MarkerOptions()
                                        .anchor(0.5f, 0.5f)
                                        .visible(false)
                                        .zIndex(15)
                                        .position(getPoints(PlotDetailsActivity.this).get(getPoints(PlotDetailsActivity.this).size()-1))
                                        .setFlat(true));
                    }
                    // 动态获取中心点坐标
                    LatLng center = MapUtils.getCenter(getPoints(PlotDetailsActivity.this));
                    // Removing the old label and polygon here also covers reloads that do not come
                    // through onResume, such as the one after a photo submit.
                    if (areaLabel != null) {
                        areaLabel.remove();
                    }
                    if (polygon != null) {
                        polygon.remove();
                    }
                    // The label shows the mu figure at the centre in white, e.g. "3.00亩" for an
                    // area of 2000.
                    setAreaLabel(PlotDetailsActivity.this, getAMap(PlotDetailsActivity.this).addText(new TextOptions().backgroundColor(getTextBackgroundColor(PlotDetailsActivity.this))
                            .fontSize(35).text(df.format(areaMu) + "亩").position(center)
                            .zIndex(12).fontColor(Color.WHITE)));

                    // Without a group colour, the outline falls back to #5DFA60.
                    String strokeColor = farm_color;
                    if (strokeColor.equals("null") || strokeColor.equals("")) {
                        strokeColor = "#5DFA60";
                    }
                    // The fill colour is the perimeter_pixel string resource followed by six RGB
                    // digits taken from the outline colour, and the length of the text after "#"
                    // decides the case. For example, "#FF112233" splits to "FF112233", whose first
                    // pair is dropped to leave "112233"; "#112233" is used whole, and any other
                    // length keeps 5DFA60. The outline colour must contain "#" for colorParts[1]
                    // to exist.
                    String border = getResources().getString(R.string.perimeter_pixel);
                    String fillColor = border + "5DFA60";
                    String[] colorParts = strokeColor.split("#");
                    if (colorParts[1].length() == 8) {
                        fillColor = border + colorParts[1].substring(2, colorParts[1].length());

                    } else if (colorParts[1].length() == 6) {
                        fillColor = border + colorParts[1];
                    }
                    setPolygon(PlotDetailsActivity.this, getAMap(PlotDetailsActivity.this).addPolygon(
                            new PolygonOptions().addAll(getPoints(PlotDetailsActivity.this))
                                    .fillColor(Color.parseColor(fillColor))
                                    .strokeColor(Color.parseColor(strokeColor))
                                    .strokeWidth(getStrokeWidth(PlotDetailsActivity.this))
                                    .zIndex(12)
                    ));
                    // The camera is fitted to the freshly loaded vertices.
                    zoomToFitPoints(PlotDetailsActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ApiFarmDetails> call, Throwable throwable) {
            }
        });
    }


    /**
     * Builds bounds over every loaded vertex and animates the camera to show them all with 100 px
     * padding; points must be filled first.
     */
    public final void fitCameraToPoints() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        for (int i = 0; i < points.size(); i++) {
            LatLng latLng = new LatLng(points.get(i).latitude, points.get(i).longitude);
            boundsBuilder.include(latLng);
        }
        LatLngBounds latLngBounds = boundsBuilder.build();
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 100));

    }


    /**
     * There are four outcomes. Gallery picks (CHOOSE_REQUEST) and camera shots (result 99, request
     * 11) open the upload dialog; code 17 replaces the list; code 36 with deletions opens the
     * delete dialog. Each path that opens a dialog clears refresh, so onResume keeps the unsent
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            if (localMedias.size() > 0) {
                refresh = false;
                ArrayList<String> pathList = new ArrayList<>();
                pathList.clear();
                for (int i = 0; i < localMedias.size(); i++) {
                    // 判断当前版本
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        // Above API 28, getAndroidQToPath is used instead of getPath. Each new
                        // path joins photoPaths, which the upload walks, and pathList, which the
                        // dialog previews.
                        photoPaths.add(localMedias.get(i).getAndroidQToPath());
                        pathList.add(localMedias.get(i).getAndroidQToPath());
                    } else {
                        photoPaths.add(localMedias.get(i).getPath());
                        pathList.add(localMedias.get(i).getPath());
                    }
                }
                showPhotoDialog("上传图片时间较长", pathList, 1);
            }

        } else if (resultCode == this.requestCode && requestCode == this.requestCode) {
            // 获取编辑的图片
            photoPaths.clear();
            photoPaths = data.getStringArrayListExtra("list");
            setupPhotoList(photoPaths, photoList); // 显示照片列表
        } else if (resultCode == enlargeRequestCode && requestCode == enlargeRequestCode) {
            // pathList_delete_image lists the removed photos and "list" the kept ones; an empty
            // deletion list changes nothing.
            ArrayList<String> pathList = data.getStringArrayListExtra("pathList_delete_image");
            // 确认删除选中的图片
            if (pathList.size() > 0) {
                refresh = false;
                photoPaths.clear();
                photoPaths = data.getStringArrayListExtra("list");
                showPhotoDialog("是否删除这些图片", pathList, 2);
            }
        } else if (resultCode == 99) {
            final String fileName = data.getStringExtra("fileName");
            if (requestCode == 11) {
                refresh = false;
                ArrayList<String> newPhotos = new ArrayList<>();
                newPhotos.clear();

                // The camera file is appended like a picked image and previewed on its own.
                photoPaths.add(fileName);
                newPhotos.add(fileName);
                showPhotoDialog("上传图片时间较长", newPhotos, 1);
            }

        }
    }

    // 显示上传照片对话框
    public final void showPhotoDialog(String headline, ArrayList<String> pictureList, int imageCount) {
        // imageCount picks the action: 1 uploads local files, 2 posts the kept list after
        // deletions. The dialog is stored in the field so the upload callbacks and loadPlotDetails
        // can find and close it. The dialog previews pictureList, and the screen's list is redrawn
        // from photoPaths; that second setupPhotoList call runs last, so the add buttons and
        // remainingPhotoSlots follow the full list.
        dialog = new DialogHelper(context);
        View view = dialog.showDialog(R.layout.dialog_show_competion_photo, R.style.DialogTheme, Gravity.CENTER, R.string.dialog_message_default, false);
        RelativeLayout uploadStatus = view.findViewById(R.id.upload_status);
        TextView title = view.findViewById(R.id.status);
        title.setText(headline); // 设置提示文字
        RecyclerView recyclerView = view.findViewById(R.id.list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        setupPhotoList(pictureList, recyclerView);
        setupPhotoList(photoPaths, photoList);
        TextView text = view.findViewById(R.id.text);

        TextView close = view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog(PlotDetailsActivity.this).dismiss();
            }
        });

        TextView submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upload mode walks photoPaths on a background thread, so compression and the
                // queueing of uploads run off the main thread.
                if (imageCount == 1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // pictures is reset, server paths are appended directly, and each
                            // local file raises uploadCount by one and goes to uploadPhoto, whose
                            // callbacks append the returned paths. For example, [server a, local
                            // x, local y] gives ",a" and uploadCount 2, and the list is posted
                            // once the counters meet.
                            setPhotoUrls(PlotDetailsActivity.this, ""); // 重置照片链接
                            File file;
                            for (int i = 0; i < getPhotoPaths(PlotDetailsActivity.this).size(); i++) {
                                file = new File(getPhotoPaths(PlotDetailsActivity.this).get(i));
                                // 本地文件需要上传，其余为已有的图片地址
                                if (file.isFile()) {
                                    setUploadCount(PlotDetailsActivity.this, getUploadCount(PlotDetailsActivity.this) + 1);
                                    uploadPhoto(file);
                                } else {
                                    setPhotoUrls(PlotDetailsActivity.this, getPhotoUrls(PlotDetailsActivity.this) + "," + getPhotoPaths(PlotDetailsActivity.this).get(i));
                                }
                            }

                        }
                    }).start();

                    // The button is disabled after one tap so the batch is not sent twice, and
                    // uploadStatus shows progress.
                    submit.setClickable(false);
                    uploadStatus.setVisibility(View.VISIBLE);
                } else if (imageCount == 2) {
                    submit.setClickable(false);
                    uploadStatus.setVisibility(View.VISIBLE);
                    // Deletion needs no uploads: the kept paths are joined and posted right away.
                    setPhotoUrls(PlotDetailsActivity.this, ""); // 重置照片链接
                    for (int i = 0; i < getPhotoPaths(PlotDetailsActivity.this).size(); i++) {
                        setPhotoUrls(PlotDetailsActivity.this, getPhotoUrls(PlotDetailsActivity.this) + "," + getPhotoPaths(PlotDetailsActivity.this).get(i));
                    }
                    text.setText("正在删除");
                    submitPhotoUrls();
                }
            }
        });
    }

    /**
     * A new adapter is built on every call. Nine or more photos hide both add buttons; fewer show
     * them and set remainingPhotoSlots, e.g. 4 photos leave 5. It changes the screen's buttons
     * even when called for the dialog's preview list.
     */
    public void setupPhotoList(ArrayList<String> pathList, RecyclerView recyclerView) {
        ParcelsEditingAdapter photoListAdapter = new ParcelsEditingAdapter(activity, pathList, context, url, true);
        recyclerView.setAdapter(photoListAdapter);
        if (pathList.size() >= 9) {
            addPhotoButton.setVisibility(View.GONE); // 隐藏添加按钮
            takePhotoButton.setVisibility(View.GONE); // 隐藏拍照按钮
        } else {
            addPhotoButton.setVisibility(View.VISIBLE); // 显示添加按钮
            takePhotoButton.setVisibility(View.VISIBLE); // 显示拍照按钮
            remainingPhotoSlots = 9 - pathList.size(); // 还可添加的图片数量
        }

        photoListAdapter.setListener(new ParcelsEditingAdapter.PhotoClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opens the viewer on the tapped item, passing the whole list, and 36 both as the
                // request code and as the "requestCode" extra.
                Intent intent = new Intent(getHostContext(PlotDetailsActivity.this), ImageEnlargeActivity.class);
                intent.putStringArrayListExtra("list", pathList); // 传递图片路径列表
                intent.putExtra("position", position); // 传递点击的位置
                intent.putExtra("boolean", true);
                intent.putExtra("requestCode", getEnlargeRequestCode(PlotDetailsActivity.this));
                startActivityForResult(intent, getEnlargeRequestCode(PlotDetailsActivity.this));
            }
        });
    }

    // 提交地块的图片路径
    public void submitPhotoUrls() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://server.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        // Drops one leading comma, e.g. ",a,b" becomes "a,b"; an empty string is sent as it is.
        if (pictures.length() > 0 && pictures.substring(0, 1).equals(",")) {
            pictures = pictures.substring(1, pictures.length());
        }
        Call<ApiSetGroupByFarm> call = api.setFarmImage(apiToken, plotId, pictures);
        call.enqueue(new Callback<ApiSetGroupByFarm>() {
            @Override
            public void onResponse(Call<ApiSetGroupByFarm> call, Response<ApiSetGroupByFarm> response) {
                // On code 1 the details reload, which also dismisses the photo dialog.
                if (response.body().getCode() == 1) {
                    loadPlotDetails();
                }
            }

            @Override
            public void onFailure(Call<ApiSetGroupByFarm> call, Throwable throwable) {

            }
        });
    }

    // 图片上传
    public void uploadPhoto(final File file) {
        // 文件存在
        if (file.isFile()) {
            // Uploads one file, called only from the submit thread, as multipart with an api_token
            // field and an "image" part named after the compressed copy. On success the server
            // path is appended to pictures, the image is saved again under the server's file name,
            // and uploadedCount rises. A rejected or failed upload lowers uploadCount instead, so
            // each callback can still bring the counters together and trigger submitPhotoUrls.
            final File newFile = compressAndCopyPhoto(file);
            // 创建 RequestBody，用于封装请求输入流
            MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("api_token", apiToken); // 键值对
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), newFile);
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", newFile.getName(), requestBody);
            // 通过Retrofit的方式上传到服务器
            MeasureApi uploadApi = new Retrofit.Builder()
                    .baseUrl("https://server.example")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build().create(MeasureApi.class);
            Call<ApiSetImage> uploadCall = uploadApi.uploadImage(tokenPart, imagePart);
            uploadCall.enqueue(new Callback<ApiSetImage>() {
                @Override
                public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                    // Here the code is a string compared with "1", unlike the numeric code of the
                    // details response.
                    if (response.body() != null && response.body().getCode().equals("1")) {
                        setPhotoUrls(PlotDetailsActivity.this, getPhotoUrls(PlotDetailsActivity.this) + "," + response.body().getData().getImage());

                        // 同时，也把上传的图片备份到本地文件夹中
                        Bitmap bmp = BitmapFactory.decodeFile(newFile.toString());
                        // The compressed copy is decoded and re-encoded at quality 100 into
                        // take_photo, named after the last segment of the server path; for
                        // example, "img/abc.jpg" gives "abc.jpg".
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                        // 获取图片名称
                        String[] newImageArr = response.body().getData().getImage().split("/");
                        String newImageName = newImageArr[newImageArr.length - 1];
                        File localCopy = new File(MapUtils.getCameraDirectory(getHostContext(PlotDetailsActivity.this)) + "/take_photo/", newImageName);

                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(localCopy);
                            fos.write(bos.toByteArray());
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        setUploadedCount(PlotDetailsActivity.this, getUploadedCount(PlotDetailsActivity.this) + 1);
                        if (getUploadCount(PlotDetailsActivity.this) == getUploadedCount(PlotDetailsActivity.this)) {
                            if (getDialog(PlotDetailsActivity.this) != null) {
                                submitPhotoUrls();
                            }
                        }
                    } else {
                        // For example, with 3 files queued, 2 succeeding and 1 rejected,
                        // uploadCount drops to 2, matching uploadedCount 2, so the two new paths
                        // are posted.
                        setUploadCount(PlotDetailsActivity.this, getUploadCount(PlotDetailsActivity.this) - 1);
                        if (getUploadCount(PlotDetailsActivity.this) == getUploadedCount(PlotDetailsActivity.this)) {
                            if (getDialog(PlotDetailsActivity.this) != null) {
                                submitPhotoUrls();
                            }
                        }
                    }
                }

                // 失败的回调方法
                @Override
                public void onFailure(Call<ApiSetImage> call, Throwable t) {
                    setUploadCount(PlotDetailsActivity.this, getUploadCount(PlotDetailsActivity.this) - 1);
                    if (getUploadCount(PlotDetailsActivity.this) == getUploadedCount(PlotDetailsActivity.this)) {
                        if (getDialog(PlotDetailsActivity.this) != null) {
                            submitPhotoUrls();
                        }
                    }
                }
            });
        }
    }

    // 压缩并复制照片到本地缓存中
    public final File compressAndCopyPhoto(File file) {
        // 压缩图片
        Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        //图片压缩的核心方法，将bitmap对象尽可能压缩成1000KB以内
        int quality = 100;     //设置压缩的初始比率为100 （不压缩）
        // The size test below divides bytes by 1024 with integer division: 1,024,500 bytes gives
        // 1000 and counts as within the limit, while 1,025,024 gives 1001 and triggers another
        // pass.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // The quality goes down in steps of 10 while the output is over 1000 KB. Because the check
        // is quality >= 10, the last pass can reach quality 0. Example: 100, 90, and so on down to
        // 0, so at most 11 encodes.
        while (bos.toByteArray().length / 1024 > 1000 && quality >= 10) {
            //检查大小，如果比阈值大，压缩质量，否则跳出循环
            bos.reset(); // 重置baos即清空baos
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos); // 这里压缩quality%，把压缩后的数据存放到baos中
            int length = bos.toByteArray().length;
        }
        // 保存图片新名称
        String[] newImageArr;
        // The copy keeps the source file's name inside the take_photo folder of the camera
        // directory, so a file of the same name there is overwritten.
        newImageArr = file.toString().split("/");
        String newImageName = newImageArr[newImageArr.length - 1];
        File newFile = new File(MapUtils.getCameraDirectory(context) + "/take_photo/", newImageName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(newFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the target cannot be opened, the File is returned with nothing written to it.
            return newFile;
        }
        try {
            // The bytes written are from the last encode, at whatever quality the loop stopped.
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newFile;
    }

}
