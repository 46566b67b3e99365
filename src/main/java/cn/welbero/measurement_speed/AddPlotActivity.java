/*
 * Lets the user outline a land plot on an AMap map. The user taps to add vertices, then drags
 * vertices, drags edge midpoints to insert new vertices, undoes and deletes, while area, perimeter
 * and edge lengths stay current. Map taps reach onMapClicked, raw touches reach onMapTouch, and
 * finished camera moves rebuild the hit boxes that decide which marker a touch picks. Vertex data
 * lives in lists indexed by vertex, and edge data in lists indexed by edge, where edge i joins
 * vertex i to i+1 and the last edge closes back to vertex 0. Saving hides the editing overlays,
 * then captures, crops and uploads the map with the points and plot details.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import api.MeasureApi;
import app.farmwork.database.ManualAreaDbHelper;
import app.farmwork.database.PositionDbHelper;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;
import app.platform.StatsManager;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.fragment.FirstPlayFragment;
import cn.welbero.measurement_speed.util.ApiGetFarmAddress;
import cn.welbero.measurement_speed.util.ApiGetMapFarms;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;
import cn.welbero.measurement_speed.util.ApiSaveFarm;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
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

public class AddPlotActivity extends AppCompatActivity {

    /**
     * Base address for the Retrofit clients built in uploadScreenshot and fetchFarmAddress;
     * showTutorialVideo and loadFarmPolygons pass the same literal directly instead of reading
     * this field.
     */
    public static String BASE_URL = "https://api.example";

    /**
     * Both refer to the "measurement" preferences file opened in onCreate; every write through the
     * editor in this class is followed by commit, so values are stored synchronously before the
     * next step runs.
     */
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;
    /**
     * The MapView needs its lifecycle forwarded from this activity: onCreate in initMap, then
     * onResume, onPause, onSaveInstanceState and onDestroy in the matching overrides; map is the
     * AMap it hosts.
     */
    public MapView mapView;
    public AMap map;

    /**
     * Made visible only when a vertex (non-negative selectedIndex) is selected or dragged; tapping
     * it calls removeSelectedPoint.
     */
    public TextView deleteButton;
    /**
     * Area summary labels (hectares, perimeter, square metres, large mu, and areaText in mu); the
     * area branches of the editing methods and updateTotalLength rewrite them together.
     */
    public TextView hectareText;
    public TextView perimeterText;
    public TextView squareMeterText;
    public TextView largeMu;
    public TextView areaText;
    public TextView save;
    /**
     * The loading row is hidden once fetchFarmAddress succeeds; tapping the address layout opens
     * the address search screen.
     */
    public LinearLayout addressLoadingLayout;
    public RelativeLayout addressLayout;
    /**
     * Overlay shown while a save is in flight; the upload callbacks hide it again on success or
     * failure.
     */
    public ConstraintLayout progressLayout;

    /**
     * References to this activity for use inside anonymous listeners, where this would mean the
     * listener.
     */
    public Context context = this;
    public Activity activity = this;
    //用户选择的位置点集合
    public List<LatLng> points = new ArrayList<>();
    /**
     * Collects every vertex of every farm drawn by loadFarmPolygons, across all farms in the
     * response.
     */
    public List<LatLng> farmPoints = new ArrayList<>();
    /**
     * Polygons of the user's saved farms; updateFarmPolygonsVisible shows or hides them all, and
     * redrawPolygon hides them before a capture.
     */
    public List<Polygon> polygons = new ArrayList<>();
    /**
     * One marker per vertex in the same order as points; each marker's object holds its vertex
     * index and is renumbered after insertions and deletions.
     */
    public List<Marker> pointMarkers = new ArrayList<>();
    /**
     * Both local databases are opened for reading in onCreate.
     */
    public PositionDbHelper positionDb;
    public ManualAreaDbHelper manualAreaDb;
    /**
     * Also the pixel distance by which updateLengthLabel shifts each label off its edge midpoint.
     */
    public int textSize = 35;// 长度标注文字大小
    public int textBackgroundColor = Color.TRANSPARENT;// 长度标注背景色
    public int lineWidth = 6;// 正在绘制的测量线段宽度
    public int polygonStrokeWidth = 6;// 多边形描边宽度

    /**
     * Any other value comes from the tapped marker's object: a non-negative value is a vertex
     * index, -k is the midpoint between vertex k-1 and k, and -99999 is the closing midpoint.
     */
    public int selectedIndex = 99999;// 选中点序号，99999表示未选中

    /**
     * While true, onMapClicked clears the selection but adds no vertex.
     */
    public boolean pointsLocked = false;
    public double totalLength = 0;// 周长
    /**
     * Square metres from AMapUtils.calculateArea; only positive areas are stored, so a zero result
     * keeps the previous value. This value is sent as area_num.
     */
    public double area = 0;// 土地面积
    /**
     * An empty group id returned by the group screen is turned back into "0" in onActivityResult.
     */
    public String groupId = "0";//地块分组id
    /**
     * While true, updateTotalLength writes zeros into the hectare, square metre and large mu
     * labels; the area branches clear it before calling it.
     */
    public boolean areaEmpty = true;// 地块面积是否为0
    /**
     * Stays 1 until the first location fix. The location listener writes the address view only
     * while stage is 1, then advances it.
     */
    public int stage = 1;
    /**
     * Result code handed back to the caller in mode "3", both after a successful upload and when
     * leaving without saving.
     */
    public int resultCodeValue = 3;
    public String remarks;
    public String plotName;//地块名称
    public String ownerName;//拥有者姓名
    public String ownerMobile;//拥有者手机号
    public String intentName;// 传入的姓名和手机号
    public String intentMobile;
    /**
     * Read from the intent and defaulting to "1". The value "3" makes saving upload directly and
     * return a result instead of opening the group screen.
     */
    public String mode;
    public String price;// 价格
    /**
     * Raw map capture kept from the screenshot callback before it is cropped.
     */
    public Bitmap screenshot;// 地图截图
    /**
     * Address sent with the upload: set by fetchFarmAddress, or taken from addressView when still
     * null at upload time.
     */
    public String address;

    public String crop = "";
    public String year = "";
    /**
     * Hit boxes are stored as the map positions of a screen square's corners: Min is the top-left
     * corner (higher latitude, lower longitude) and Max is the bottom-right. The vertex lists run
     * parallel to pointMarkers and the mid lists parallel to midMarkers.
     */
    public List<LatLng> vertexMinPoints = new ArrayList<>();
    public List<LatLng> midMinPoints = new ArrayList<>();
    public List<LatLng> vertexMaxPoints = new ArrayList<>();
    public List<LatLng> midMaxPoints = new ArrayList<>();
    /**
     * Index i sits on edge i; objects hold -(i+1), and the last one holds -99999.
     */
    public List<Marker> midMarkers = new ArrayList<>();// 中点标记点
    /**
     * In metres, in edge order; updateTotalLength sums them into the perimeter.
     */
    public List<Float> segmentLengths = new ArrayList<>();// 各边线段长度
    /**
     * Pixel offset from the selected marker's screen point to the finger at ACTION_DOWN, so the
     * marker keeps its place under the finger while dragging; dragOffsetY of 0 means no drag is
     * active.
     */
    public int dragOffsetX = 0, dragOffsetY = 0;
    /**
     * Text overlays for each edge length, kept parallel to segmentLengths and midMarkers.
     */
    public List<Text> lengthLabels = new ArrayList<>();
    /**
     * Stroke colour for the saved plot as "#RRGGBB" or "#AARRGGBB", set from the group screen
     * result; redrawPolygon falls back to the default green when it is empty.
     */
    public String farmColor = "";

    /**
     * Latest position from the my-location layer, forwarded to the group screen when saving.
     */
    public double latitude;
    public double longitude;
    public Polygon polygon;// 绘制的多边形
    public Polyline drawingLine;// 绘制的连线
    /**
     * Set up in onCreate: integerFormat prints whole numbers and decimalFormat prints two
     * decimals, e.g. 1234.567 becomes "1235" and "1234.57".
     */
    public DecimalFormat integerFormat;
    public DecimalFormat decimalFormat;// 格式化小数
    /**
     * Created on the first location update or farm load while trafficEnabled is true; after that
     * it is only shown or hidden.
     */
    public TileOverlay tileOverlay;// 路况图层
    /**
     * Persisted under add_plot_boolean_transformation with a default of true, and changed from the
     * layer dialog.
     */
    public boolean trafficEnabled;
    /**
     * Whether saved farm polygons are shown; persisted under add_plot_boolean_polygon with a
     * default of true.
     */
    public boolean polygonVisible;
    /**
     * Toggled by the display-details button, applied through map.showMapText and written to
     * preferences.
     */
    public boolean showMapText = true;
    /**
     * Photo list returned by the group screen; once it is non-null, onResume schedules the capture
     * that starts the upload.
     */
    public ArrayList<String> imageList;
    /**
     * Loaded from preferences in onCreate and passed to every server call.
     */
    public String apiToken = "";
    /**
     * Sent unchanged as the photo form field of the upload.
     */
    public String photoPath = "";

    public TextView addressView;

    public String currentAddress = "";
    public String searchAddressName;

    /**
     * Container for the tutorial fragment; it is hidden when playback is released.
     */
    public View tutorialView;

    /**
     * Hollow marker drawn over the selected vertex or midpoint, with object 99999. It is kept in
     * neither marker list and has no hit box, so hitTestPoint never returns it.
     */
    public Marker selectedMarker;

    public TextView tipText;

    /**
     * 触摸事件监听
     */
    public AMap.OnMapTouchListener touchListener = new AMap.OnMapTouchListener() {
        // Every raw touch on the map goes to onMapTouch, which runs alongside the map's own
        // gestures and disables scrolling only while a drag is in progress.
        @Override
        public void onTouch(MotionEvent event) {
            // 触摸时交给自定义处理
            onMapTouch(event);
        }
    };

    /**
     * 相机事件监听
     */
    public AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        // Hit boxes are map positions derived from fixed pixel sizes, so a zoom or pan changes the
        // area they cover on screen. They are rebuilt once each movement finishes.
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // 地图缩放或平移结束后，重建所有碰撞箱
            rebuildHitBoxes();
        }
    };

    /**
     * 点标记点击监听
     */
    public AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        // Returning true consumes marker taps so the map's default marker handling does not run;
        // selection comes from the raw touch in onMapTouch instead.
        @Override
        public boolean onMarkerClick(Marker marker) {
            return true;
        }
    };

    /**
     * 地图点击事件监听
     */
    public AMap.OnMapClickListener mapClickListener = new AMap.OnMapClickListener() {
        // A tap on the map adds a vertex through onMapClicked, unless pointsLocked is set.
        @Override
        public void onMapClick(LatLng latLng) {
            onMapClicked(latLng);
        }
    };

    /**
     * 我的位置变化事件监听
     */
    public AMap.OnMyLocationChangeListener myLocationListener = new AMap.OnMyLocationChangeListener() {
        // Runs for each my-location update at the interval set in enableMyLocation, and keeps
        // latitude, longitude and currentAddress current.
        @Override
        public void onMyLocationChange(Location location) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (stage == 1) {
                    // Only the first fix writes the address view, so later location updates leave
                    // a searched or server-supplied address in place.
                    addressView.setText(location.getExtras().getString("Address"));
                }
                currentAddress = location.getExtras().getString("Address");
                // Reverse geocodes within 200 metres and, when the result code is 1000, stores the
                // city under "address".
                GeocodeSearch search = new GeocodeSearch(getApplicationContext());

                //异步查询
                search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP));
                search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        if (rCode == 1000) {
                            //解析result获取位置描述信息
                            String addressName = result.getRegeocodeAddress().getCity();
                            editor.putString("address", addressName);
                            editor.commit();
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
                    }
                });

                //路况开关
                if (trafficEnabled) {
                    // Creates the traffic tile overlay at the current position on the first update
                    // while traffic is on; afterwards the overlay is only shown or hidden.
                    if (tileOverlay == null) {
                        tileOverlay = MapMarkerHelper.addTileOverlay(context, map, latitude, longitude);
                    } else {
                        tileOverlay.setVisible(true);
                    }
                } else {
                    if (tileOverlay != null)
                        tileOverlay.setVisible(false);
                }

                // Moving stage past 1 ends the first-fix handling, including the address text
                // update above.
                if (stage == 1) {
                    LatLng lat = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    builder.include(lat);
                    builder.build();
                    stage++;
                }
            }
        }
    };

    /**
     * 截图监听
     */
    public AMap.OnMapScreenShotListener screenShotListener = new AMap.OnMapScreenShotListener() {
        // Receives the capture requested after a save. A null bitmap returns without uploading;
        // otherwise the flow continues into cropScreenshot and uploadScreenshot.
        @Override
        public void onMapScreenShot(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            } else {
                StatsManager.showMessage(context, "保存成功");

                // 保存点集合Points
                String result = new Gson().toJson(points);
                // The current points are stored as a JSON array under add_plot_pointlist before
                // the upload starts.
                editor.putString("add_plot_pointlist", result);
                editor.commit();

                // 截取中间800*800的像素区域
                screenshot = bitmap;
                // cropScreenshot passes its result straight to uploadScreenshot, so this call
                // starts the upload.
                cropScreenshot(screenshot);
            }
        }

        @Override
        public void onMapScreenShot(Bitmap bitmap, int i) {

        }
    };

    /**
     * 初始化地图
     */
    public void initMap(Bundle savedInstanceState) {
        // restoreAddressText needs addressView and preferences, which onCreate sets up before
        // calling initMap.
        restoreAddressText();
        mapView = findViewById(R.id.mapview);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        // The location layer is configured as soon as map exists; its listener is attached further
        // down.
        enableMyLocation();

        // Zoom controls are enabled here and disabled a few lines below; the later call decides,
        // leaving zoom to the custom buttons wired in setupMapButtons.
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setZoomGesturesEnabled(true);
        map.setOnMapClickListener(mapClickListener);
        map.setOnMarkerClickListener(markerClickListener);

        // Raw touches and camera-finish events drive dragging and hit-box rebuilding.
        map.setOnMapTouchListener(touchListener);
        map.setOnCameraChangeListener(cameraChangeListener);
        map.showMapText(showMapText);

        map.getUiSettings().setScaleControlsEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);

        UiSettings uiSettings = map.getUiSettings();
        uiSettings.setCompassEnabled(false);
        // With rotation and tilt off, screen up stays north and screen right stays east. The hit
        // boxes and label offsets rely on this when they compare latitude and longitude as screen
        // directions.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        map.setOnMyLocationChangeListener(myLocationListener);
        setupMapButtons();
    }

    /**
     * The display-details icon reflects showMapText: the open image while map text is hidden, and
     * the close image while it is shown.
     */
    public final void setupMapButtons() {
        ImageView zoomPlus = findViewById(R.id.imageView_addPlot_plus);
        ImageView zoomPlot = findViewById(R.id.imageView_addPlot_zonePlot);
        ImageView reset = findViewById(R.id.btnHome);
        ImageView zoomDecrease = findViewById(R.id.imageView_addPlot_zone);
        if (!showMapText) {
            zoomPlot.setImageResource(R.drawable.display_details_open);
        } else if (showMapText) {
            zoomPlot.setImageResource(R.drawable.display_details_close);
        }

        // This button takes one high-accuracy location fix and animates the camera to bounds built
        // from that single position with 100 px padding.
        zoomPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    AMapLocationClient myLocationClient = new AMapLocationClient(context);
                    AMapLocationClientOption myLocationOption = new AMapLocationClientOption();
                    //设置定位监听
                    myLocationClient.setLocationListener(new AMapLocationListener() {
                        @Override
                        public void onLocationChanged(AMapLocation amapLocation) {
                            // Each fix also clears the saved add_plot_pointlist preference.
                            editor.putString("add_plot_pointlist", "");
                            editor.commit();

                            double latitude = amapLocation.getLatitude();
                            double longitude = amapLocation.getLongitude();
                            LatLng lat = new LatLng(latitude, longitude);
                            LatLngBounds.Builder builder = LatLngBounds.builder();
                            builder.include(lat);
                            LatLngBounds bounds = builder.build();
                            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
                            // The client is stopped and destroyed after its result;
                            // setOnceLocation(true) already limits it to a single fix.
                            if (null != myLocationClient) {
                                myLocationClient.stopLocation();
                                myLocationClient.onDestroy();
                            }
                        }
                    });
                    //设置定位参数
                    myLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                    // Asks for a single high-accuracy result, so the listener above runs once per
                    // button press.
                    myLocationOption.setOnceLocation(true);
                    myLocationClient.setLocationOption(myLocationOption);
                    myLocationClient.startLocation();
                }
            }
        });
        // Flips whether map text labels are shown, swaps the icon to match, persists the choice
        // and applies it to the map.
        zoomPlot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (showMapText) {
                    showMapText = false;
                    zoomPlot.setImageResource(R.drawable.display_details_open);
                } else if (!showMapText) {
                    showMapText = true;
                    zoomPlot.setImageResource(R.drawable.display_details_close);
                }
                editor.putBoolean("bool_addplot_showMapText", showMapText);
                editor.commit();
                map.showMapText(showMapText);
            }
        });
        // Zooms in one level around the current camera centre, keeping the target.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    CameraPosition nowCameraPosition = map.getCameraPosition();
                    float nowZoomLevel = nowCameraPosition.zoom;
                    LatLng nowMapCenter = nowCameraPosition.target;
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(nowMapCenter, nowZoomLevel + 1));
                }
            }
        });
        // Zooms out one level around the current camera centre, keeping the target.
        zoomDecrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map != null) {
                    CameraPosition nowCameraPosition = map.getCameraPosition();
                    float nowZoomLevel = nowCameraPosition.zoom;
                    LatLng nowMapCenter = nowCameraPosition.target;
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(nowMapCenter, nowZoomLevel - 1));
                }
            }
        });
    }

    /**
     * showTutorialVideo的视频Title集合 教程
     */
    public void showTutorialVideo(final String string, final int tutorialLayout, String apiToken, final String title) {
        // Fetches the tutorial list, takes the first video whose title equals title, and stores
        // its details and playback credentials in the measurement preferences. It then places a
        // FirstPlayFragment into tutorialLayout. The string argument is stored under
        // Frag_Fragment.
        final SharedPreferences fragEditor = activity.getSharedPreferences("measurement", MODE_PRIVATE);
        final SharedPreferences.Editor speedEditor = fragEditor.edit();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetVodTutorialList> call = measureApi.fetchVodTutorialList(apiToken, "1");
        call.enqueue(new Callback<ApiGetVodTutorialList>() {
            @Override
            public void onResponse(Call<ApiGetVodTutorialList> call, Response<ApiGetVodTutorialList> response) {
                // Only a response code of 1 is acted on; other codes and network failures leave
                // the tutorial container as it is.
                if (response.body().getCode() == 1) {
                    for (int videoListNumber = 0; videoListNumber < response.body().getData().getVideoList().size(); videoListNumber++) {
                        if (response.body().getData().getVideoList().get(videoListNumber).getTitle().equals(title)) {
                            ApiGetVodTutorialList.DataBean.VideoListBean videoListBean = response.body().getData().getVideoList().get(videoListNumber);
                            ApiGetVodTutorialList.DataBean.VodStsBean vodStsBean = response.body().getData().getVodSts();
                            // All values are committed synchronously before the fragment
                            // transaction is committed.
                            speedEditor.putString("Frag_Fragment", string);
                            speedEditor.putString("videoListBean_getDuration", videoListBean.getDuration());
                            speedEditor.putString("videoListBean_getCoverURL", videoListBean.getCoverURL());
                            speedEditor.putString("videoListBean_getTitle", videoListBean.getTitle());
                            speedEditor.putString("videoListBean_getVideoId", videoListBean.getVideoId());
                            speedEditor.putString("videoListBean_getId", videoListBean.getId());
                            speedEditor.putString("vodStsBean_getAccessKeyId", vodStsBean.getAccessKeyId());
                            speedEditor.putString("vodStsBean_getAccessKeySecret", vodStsBean.getAccessKeySecret());
                            speedEditor.putString("vodStsBean_getSecurityToken", vodStsBean.getSecurityToken());
                            speedEditor.commit();
                            FirstPlayFragment firstPlayFragment = new FirstPlayFragment();
                            FragmentTransaction fragFt = getSupportFragmentManager().beginTransaction();
                            fragFt.replace(tutorialLayout, firstPlayFragment);
                            fragFt.commit();

                            // When playback is released, the tutorial container is hidden and the
                            // light status bar is restored.
                            firstPlayFragment.setReleaseCallback(new FirstPlayFragment.ReleaseCallback() {
                                @Override
                                public void onRelease() {
                                    tutorialView.setVisibility(View.GONE);
                                    new StatusBarHelper(activity).setLightStatusBar();
                                }
                            });
                            // Stops at the first matching title, so duplicate titles resolve to
                            // the earliest entry.
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetVodTutorialList> call, Throwable t) {
            }
        });

    }

    /**
     * Undoes the last vertex. The three size checks run in sequence, but each branch leaves fewer
     * points than the next check needs, so at most one branch runs per call.
     */
    public void removeLastPoint() {
        // 撤回时移除选中标记
        if (selectedMarker != null) {
            selectedMarker.destroy();
            // Resetting to 99999 marks nothing as selected.
            selectedIndex = 99999;
        }

        // One vertex: remove its marker, hit box and point, and reset the address and tip texts to
        // their empty-plot state.
        if (points.size() == 1) {
            pointMarkers.get(0).remove();
            pointMarkers.remove(0);
            removeHitBox(2, 0);
            points.remove(0);
            addressView.setText("无");
            tipText.setText("操作提示：请在地图上打点");
        }

        // Two vertices: remove the second vertex, the line and the only edge (length, midpoint
        // marker, hit box, label), leaving a single point.
        if (points.size() == 2) {
            pointMarkers.get(1).remove();
            pointMarkers.remove(1);
            removeHitBox(2, 1);
            points.remove(1);
            drawingLine.remove(); // 移除绘制的连线

            segmentLengths.remove(0);
            midMarkers.get(0).remove();
            midMarkers.remove(0);
            removeHitBox(1, 0);
            lengthLabels.get(0).remove();
            lengthLabels.remove(0);
            tipText.setText("操作提示：拖动点可调整边界,打点完成后可点击保存");
        }

        // Three or more: the last vertex touches the last two edges, the one from the previous
        // vertex and the closing one, which are the last entries of each edge list. With four
        // points, edges [01,12,23,30] lose 23 and 30, and then 20 is added back, giving
        // [01,12,20].
        if (points.size() >= 3) {
            tipText.setText("操作提示：拖动点可调整边界,打点完成后可点击保存");
            pointMarkers.get(pointMarkers.size() - 1).remove();
            pointMarkers.remove(pointMarkers.size() - 1);
            // The vertex box lists still have the old length at this point, so size minus one is
            // the removed vertex's box.
            removeHitBox(2, vertexMinPoints.size() - 1);
            points.remove(points.size() - 1);
            // 移除最后一个点相邻的两条线段
            segmentLengths.remove(segmentLengths.size() - 1);
            // Drops the closing edge and then the edge leading into the removed vertex.
            segmentLengths.remove(segmentLengths.size() - 1);
            midMarkers.get(midMarkers.size() - 1).remove();
            midMarkers.remove(midMarkers.size() - 1);
            removeHitBox(1, midMinPoints.size() - 1);

            midMarkers.get(midMarkers.size() - 1).remove();
            midMarkers.remove(midMarkers.size() - 1);
            removeHitBox(1, midMinPoints.size() - 1);

            lengthLabels.get(lengthLabels.size() - 1).remove();
            lengthLabels.remove(lengthLabels.size() - 1);

            lengthLabels.get(lengthLabels.size() - 1).remove();
            lengthLabels.remove(lengthLabels.size() - 1);
            polygon.remove();

            // If two points remain, an open line replaces the polygon; their single edge is edge
            // 0, which was kept.
            if (points.size() == 2) {
                drawingLine = map.addPolyline(new PolylineOptions()
                        .addAll(points)
                        .width(lineWidth)
                        .color(Color.argb(255, 93, 250, 96))
                        .zIndex(11));

            } else {
                // If three or more remain, a new closing edge from the new last vertex to vertex 0
                // is appended, with object -99999 and label event 9.
                float distance = AMapUtils.calculateLineDistance(points.get(points.size() - 1), points.get(0)); // 计算距离
                double[] getMidPoint = computeMidpoint(points.get(points.size() - 1), points.get(0));
                segmentLengths.add(distance);
                View markermidViewTwo = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                MarkerOptions markermidTwo = new MarkerOptions()
                        .anchor(0.5f, 0.5f)//设置锚点
                        .zIndex(15)
                        .icon(BitmapDescriptorFactory.fromView(markermidViewTwo))
                        .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                        .setFlat(true);
                Marker midPointOne = map.addMarker(markermidTwo);
                midPointOne.setObject(-99999);
                midMarkers.add(midPointOne);
                updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);
                updateLengthLabel(getMidPoint, distance, 9, -1); // 更新线段长度标签

                // 绘制多边形
                polygon = map.addPolygon(new PolygonOptions()
                        .addAll(points)
                        .fillColor(Color.argb(120, 93, 245, 96))
                        .strokeColor(Color.argb(255, 93, 250, 96))
                        .strokeWidth(polygonStrokeWidth)
                        .zIndex(12));

            }
        }

        // A selection on the removed vertex had an index equal to the new size; it is replaced by
        // -1.
        if (points.size() == selectedIndex) {
            selectedIndex = -1;
        }

        // Unit conversions from square metres: mu = m² × 0.0015, hectares = m² × 0.0001, large mu
        // = m² / 1000. For example, 2000 m² shows 3.00 mu, 0.20公顷, 2000平方米 and 2.00大亩.
        float area = AMapUtils.calculateArea(points);
        float mu = (float) (area * 0.0015);
        float hectare = (float) (area * 0.0001);

        // A zero or negative area shows 0 and lets updateTotalLength write the zero placeholders;
        // this.area keeps its previous value.
        if (area == 0 || area < 0) {
            areaText.setText("0");
            areaEmpty = true;
            updateTotalLength(segmentLengths);
        } else {
            areaText.setText(decimalFormat.format(mu));
            areaEmpty = false;
            // updateTotalLength runs before perimeterText is set because it refreshes the
            // perimeter string used on the next lines.
            updateTotalLength(segmentLengths);
            hectareText.setText(decimalFormat.format(hectare) + "公顷");
            perimeterText.setText("周长 " + perimeter + "米");
            squareMeterText.setText(integerFormat.format(area) + "平方米");
            largeMu.setText(decimalFormat.format(area / 1000) + "大亩");
            this.area = area;
        }
    }

    /**
     * 更新总长度
     */
    public final void updateTotalLength(List<Float> segmentLengths) {
        // Sums the edge lengths in metres, e.g. [30.5, 40.25] gives 70.75. The result is stored as
        // totalLength and as the two-decimal perimeter string, and persisted as
        // manual_workDistance.
        float length = 0;
        for (int r = 0; r < segmentLengths.size(); r++) {
            length = length + segmentLengths.get(r);
        }
        totalLength = Double.valueOf(length);
        perimeter = decimalFormat.format(length);
        // When the area is empty, this method writes the zero placeholders itself; otherwise the
        // caller writes the real values after it returns.
        if (areaEmpty) {
            hectareText.setText("0公顷");
            perimeterText.setText("周长 " + perimeter + "米");
            squareMeterText.setText("0平方米");
            largeMu.setText("0大亩");
        }
        editor.putFloat("manual_workDistance", length);
        editor.commit();
    }

    /**
     * Two-decimal perimeter text written by updateTotalLength and read by the area display code
     * after each call.
     */
    public String perimeter;

    /**
     * 退出界面
     */
    public void showDiscardDialog() {
        // Asks whether to discard the current work; the "no" button only dismisses the dialog.
        DialogHelper dialogHelper = new DialogHelper(context);
        View alertDialog = dialogHelper.showDialog(R.layout.layout_item, R.style.dialog, Gravity.CENTER, R.string.dialog_message_default, false);
        TextView message = alertDialog.findViewById(R.id.textView_dialog_title);
        message.setText("是否放弃当前操作");

        TextView no = alertDialog.findViewById(R.id.textView_dialog_no);
        no.setText("否");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });

        TextView yes = alertDialog.findViewById(R.id.textView_dialog_yes);
        yes.setText("是");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On confirm, a "jump" extra equal to "jump" opens the home menu. Otherwise, mode
                // "3" returns an empty result with mode "1" through resultCodeValue, and any other
                // mode opens the farm list. The activity finishes in all three cases.
                Intent intent = getIntent();
                // 确认退出后，根据传入进来的值分别跳回“首页”或者“我的地块”
                if (intent.getStringExtra("jump") != null && intent.getStringExtra("jump").equals("jump")) {
                    Intent intentHomePage = new Intent(AddPlotActivity.this, HomeMenuActivity.class);
                    startActivity(intentHomePage);
                } else if (mode.equals("3")) {
                    Intent intent_dealList = new Intent(AddPlotActivity.this, DealListMenuActivity.class);
                    intent_dealList.putExtra("area", "");
                    intent_dealList.putExtra("area_id", "");
                    intent_dealList.putExtra("mode", "1");
                    setResult(resultCodeValue, intent_dealList);
                } else {
                    Intent intentMyFarm = new Intent(AddPlotActivity.this, MyFarmActivity.class);
                    startActivity(intentMyFarm);
                }
                dialogHelper.dismiss();
                finish();
            }
        });
    }

    public void onSaveClicked() {
        // Saving needs at least three vertices; with fewer, only a toast is shown.
        if (points.size() >= 3) {
            // The button is re-enabled only by a failed upload or by result code 39 from the group
            // screen.
            save.setEnabled(false);
            // Mode 3 skips the group screen: name and remarks are empty, the group is 0 and the
            // owner comes from the intent extras.
            if (mode.equals("3")) {
                //地块交易，默认点集分组为0
                redrawPolygon();
                remarks = "";
                plotName = "";
                groupId = "0";
                ownerName = intentName;
                ownerMobile = intentMobile;
                progressLayout.setVisibility(View.VISIBLE);
                // The capture is requested from a background thread after a two-second sleep,
                // which runs after redrawPolygon has hidden the editing overlays and started the
                // camera animation.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            sleep(2000);
                            map.getMapScreenShot(screenShotListener);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                // 跳转到地块分组界面
                Intent intent = new Intent(this, MassifGroupActivity.class);
                // Other modes collect plot details on the group screen first. Its result (code 36)
                // arrives in onActivityResult, and the upload continues from the onResume that
                // follows.
                intent.putExtra("price", price);
                intent.putExtra("name", intentName);
                intent.putExtra("mobile", intentMobile);
                intent.putExtra("api_token", apiToken);
                intent.putExtra("add_plot_lat", latitude);
                intent.putExtra("add_plot_lng", longitude);
                intent.putExtra("address", currentAddress);
                startActivityForResult(intent, 0);
            }
        } else {
            Toast.makeText(this, "画好地块才能上传", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 隐藏编辑用的标记，按地块颜色重绘多边形并移动镜头，用于截图
     */
    public void redrawPolygon() {
        // The capture bounds come from the vertex markers' positions, which match points, so the
        // camera frames exactly the plot being saved.
        Marker marker;
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < pointMarkers.size(); i++) {
            marker = pointMarkers.get(i);
            builder.include(marker.getPosition());
            marker.setVisible(false);
        }
        // The selection marker is removed as well, so the capture shows only the styled plot.
        if (selectedMarker != null) {
            selectedMarker.destroy();
        }

        for (int i = 0; i < lengthLabels.size(); i++) {
            lengthLabels.get(i).setVisible(false);
        }

        for (int i = 0; i < midMarkers.size(); i++) {
            midMarkers.get(i).setVisible(false);
        }

        for (int i = 0; i < polygons.size(); i++) {
            polygons.get(i).setVisible(false);
        }

        LatLngBounds latlngbounds = builder.build();
        // Callers reach this only with three or more vertices, when the editing polygon has been
        // drawn.
        polygon.remove(); // 移除绘制的多边形

        // An empty or null colour falls back to the default green.
        if (farmColor == null || farmColor.equals("")) {
            farmColor = "#5DFA60";
        }
        // The fill is the alpha-prefix resource followed by six RGB hex digits from farmColor.
        // "#5DFA60" uses 5DFA60 as is, and eight-digit "#805DFA60" drops its first two digits to
        // give 5DFA60. Other lengths keep the default green fill. farmColor must contain "#" for
        // index 1 to exist.
        String fillColor = getResources().getString(R.string.plot_fill_alpha_prefix) + "5DFA60";
        String[] colorParts = farmColor.split("#");
        if (colorParts[1].length() == 8) {
            String tempColor = colorParts[1].substring(2, colorParts[1].length());
            tempColor = getResources().getString(R.string.plot_fill_alpha_prefix) + tempColor;
            fillColor = tempColor;
        } else if (colorParts[1].length() == 6) {
            String tempColor = colorParts[1];
            tempColor = getResources().getString(R.string.plot_fill_alpha_prefix) + tempColor;
            fillColor = tempColor;
        }

        polygon = map.addPolygon(new PolygonOptions()
                .addAll(points)
                .fillColor(Color.parseColor(fillColor))
                .strokeColor(Color.parseColor(farmColor))
                .strokeWidth(10)
                .zIndex(12));
        // Fits the plot bounds into a 700 by 700 pixel area with 100 px padding.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 700, 700, 100));
        // Turns off the my-location layer so the location indicator is left out of the capture.
        map.setMyLocationEnabled(false);
    }

    /**
     * 截取截图中间800*800的区域并上传
     */
    public final void cropScreenshot(Bitmap screenShot) {
        // Copies the central 800 by 800 pixels onto a white canvas: drawing at minus (width/2 -
        // 400, height/2 - 400) puts the screen centre at (400, 400). A 1080 by 1920 capture gives
        // offsets -140 and -560; a capture smaller than 800 on a side leaves white borders.
        int bitmapWidth = screenShot.getWidth();
        int bitmapHeight = screenShot.getHeight();
        int edge = 400;
        int width_half = bitmapWidth / 2 - edge;
        int height_half = bitmapHeight / 2 - edge;
        int resultBitmapLength = 800;
        Bitmap bitmap = Bitmap.createBitmap(resultBitmapLength, resultBitmapLength, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(screenShot, -width_half, -height_half, paint);
        canvas.save();
        canvas.restore();
        uploadScreenshot(bitmap);
    }

    /**
     * 上传至服务器
     */
    public void uploadScreenshot(Bitmap screenshot) {
        // Writes the bitmap to a file through MapUtils and posts it with the plot fields as one
        // multipart request. The mode form field here is the literal "1", independent of the
        // activity's mode.
        MapUtils toFile = new MapUtils();
        File image_data = toFile.saveBitmapToFile(context, screenshot);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), image_data);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", image_data.getName(), requestBody);
        MultipartBody.Part api_token = MultipartBody.Part.createFormData("api_token", apiToken);
        MultipartBody.Part mode = MultipartBody.Part.createFormData("mode", "1");
        // area_num is in square metres and perimeter in metres, both as Java double strings.
        MultipartBody.Part area_num = MultipartBody.Part.createFormData("area_num", String.valueOf(area));
        String jsonGson = new Gson().toJson(points);
        MultipartBody.Part points_ = MultipartBody.Part.createFormData("points", jsonGson);
        MultipartBody.Part perimeter = MultipartBody.Part.createFormData("perimeter", String.valueOf(totalLength));
        // If fetchFarmAddress never succeeded, the text currently shown in the address view is
        // sent instead.
        if (address == null) {
            address = addressView.getText().toString();
        }
        MultipartBody.Part address_ = MultipartBody.Part.createFormData("address", address);
        MultipartBody.Part name = MultipartBody.Part.createFormData("name", plotName);
        MultipartBody.Part farm_group_id = MultipartBody.Part.createFormData("farm_group_id", groupId);
        MultipartBody.Part remarks_ = MultipartBody.Part.createFormData("remarks", remarks);
        MultipartBody.Part owner_name = MultipartBody.Part.createFormData("owner_name", ownerName);
        MultipartBody.Part owner_mobile = MultipartBody.Part.createFormData("owner_mobile", ownerMobile);
        MultipartBody.Part crop_ = MultipartBody.Part.createFormData("crop", crop);
        MultipartBody.Part year_ = MultipartBody.Part.createFormData("year", year);
        MultipartBody.Part farm_color = MultipartBody.Part.createFormData("farm_color", farmColor);// 农场颜色
        MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", photoPath);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSaveFarm> call = measureApi.saveFarmWithExtras(api_token, mode, area_num, points_, perimeter, body, address_, name, farm_group_id,
                remarks_, owner_name, owner_mobile, crop_, year_, farm_color, photo);

        call.enqueue(new Callback<ApiSaveFarm>() {
            @Override
            public void onResponse(Call<ApiSaveFarm> call, Response<ApiSaveFarm> response) {
                // Success needs a body with code 1. The local groupId is the saved plot's id from
                // the response, and it shadows the group field for the rest of this block.
                if (response.body() != null && response.body().getCode() == 1) {
                    String groupId = response.body().getData().getId();
                    // The saved plot's id is passed with the photo list from the group screen,
                    // which may be null in mode 3.
                    PlotPhotos.attach(apiToken, groupId, imageList);
                    progressLayout.setVisibility(View.GONE);

                    // Mode 3 returns the mu text, the new id, the mode and the owner to the caller
                    // and finishes; other modes open the farm list and finish.
                    if (AddPlotActivity.this.mode.equals("3")) {
                        //交易
                        Intent intent_results = new Intent();
                        intent_results.putExtra("area", areaText.getText().toString().trim());
                        intent_results.putExtra("area_id", groupId);
                        intent_results.putExtra("mode", AddPlotActivity.this.mode);
                        intent_results.putExtra("owner_name", ownerName);
                        intent_results.putExtra("owner_mobile", ownerMobile);
                        setResult(resultCodeValue, intent_results);
                        finish();
                    } else {
                        Intent intent = new Intent(AddPlotActivity.this, MyFarmActivity.class);
                        AddPlotActivity.this.overridePendingTransition(0, 0);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A null body or any other code hides the overlay and re-enables save so the
                    // user can retry.
                    progressLayout.setVisibility(View.GONE);
                    save.setEnabled(true);
                    Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiSaveFarm> call, Throwable t) {
                progressLayout.setVisibility(View.GONE);
                save.setEnabled(true);
                Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The result code alone selects the branch: 33 from the address search, 36 with plot
        // details from the group screen, and 39 to re-enable saving; requestCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        // 搜索地址返回
        if (resultCode == 33) {
            // The searched coordinates arrive as strings. The camera is moved to them, and the
            // address, name and coordinates are stored for restoreAddressText.
            addressView.setText(data.getStringExtra("address"));

            // While traffic is on, another tile overlay is added at the searched position; it is
            // not kept in tileOverlay.
            if (trafficEnabled) {
                MapMarkerHelper.addTileOverlay(context, map, Double.valueOf(data.getStringExtra("search_lat")), Double.valueOf(data.getStringExtra("search_lng")));
            }

            LatLng lat = new LatLng(Double.valueOf(data.getStringExtra("search_lat")), Double.valueOf(data.getStringExtra("search_lng")));
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(lat);
            LatLngBounds bounds = builder.build();
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            editor.putString("fAddress", data.getStringExtra("address"));
            editor.putString("search_addressName", data.getStringExtra("search_addressName"));
            editor.putString("search_lat", data.getStringExtra("search_lat"));
            editor.putString("search_lng", data.getStringExtra("search_lng"));
            editor.commit();
        } else if (resultCode == 36) {
            // 接收地块信息
            remarks = data.getStringExtra("stringEdittextRemarks");
            plotName = data.getStringExtra("stringEitetextName");
            groupId = data.getStringExtra("stringGroupID");
            ownerName = data.getStringExtra("owner_name");
            ownerMobile = data.getStringExtra("owner_mobile");
            crop = data.getStringExtra("crop");
            year = data.getStringExtra("year");
            farmColor = data.getStringExtra("farm_color");
            // imageList becoming non-null is what makes the following onResume take the capture
            // and start the upload.
            imageList = data.getStringArrayListExtra("image_list");

            // The editing overlays are hidden now, so the capture scheduled from onResume shows
            // only the styled plot.
            redrawPolygon();
            // An empty or blank group id is sent as group "0".
            if (groupId.trim().equals("")) {
                groupId = "0";
            }
            progressLayout.setVisibility(View.VISIBLE);
        } else if (resultCode == 39) {
            save.setEnabled(true);
        }
    }

    /**
     * 检查GPS是否打开及定位权限
     **/
    public final void checkLocationService() {
        // The GPS provider is checked first; if it is off, the location settings screen is opened
        // with request code 200. The fine location permission is checked only when GPS is on, and
        // a missing permission only produces a toast.
        LocationManager locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        // 判断GPS是否正常启动
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 200);
        } else if (ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_plot);
        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分ss秒E", Locale.getDefault());
        Intent intent = getIntent();
        // Intent extras: price, owner name and mobile (used for mode 3 and forwarded to the group
        // screen), and mode.
        price = intent.getStringExtra("price");
        intentName = intent.getStringExtra("name");
        intentMobile = intent.getStringExtra("mobile");
        mode = intent.getStringExtra("mode");
        if (null == mode) {
            mode = "1";
        }
        // Both formats must exist before any length or area text is written, which happens from
        // map callbacks and loadFarmPolygons later on.
        decimalFormat = new DecimalFormat("0.00");//保留两位小数
        integerFormat = new DecimalFormat("0");//整数显示

        // Preferences, editor and token are set up before initMap and any listener that writes
        // through the editor.
        preferences = getSharedPreferences("measurement", MODE_PRIVATE);
        editor = preferences.edit();
        apiToken = preferences.getString("api_token", "");

        checkLocationService();

        tutorialView = findViewById(R.id.view_tutorial_addPlot);
        tipText = findViewById(R.id.textView_tips_occur);

        addressLoadingLayout = findViewById(R.id.linearLayout_addPlot_address);
        addressLayout = findViewById(R.id.relativeLayout_addPlot_address);
        // Opens BlockSearchActivity; its result code 33 is handled in onActivityResult.
        addressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddPlotActivity.this, BlockSearchActivity.class);
                intent.putExtra("Boolean", true);
                startActivityForResult(intent, 0);
            }
        });

        // The tutorial plays automatically only while the flag under
        // AddPlotActivity_getVodTutorialList is the string "false" (the default); the flag is then
        // set to "true".
        if (preferences.getString("AddPlotActivity_getVodTutorialList", "false").equals("false")) {
            showTutorialVideo("AddPlotActivity", R.id.view_tutorial_addPlot, apiToken, "点测教程");
            editor.putString("AddPlotActivity_getVodTutorialList", "true");
            editor.commit();
        }

        // The replay button makes the container visible and starts the tutorial again on each
        // press.
        RelativeLayout showTutorialVideoDialog = findViewById(R.id.rl_addPlot_tutorialLayout);
        showTutorialVideoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tutorialView.setVisibility(View.VISIBLE);
                showTutorialVideo("AddPlotActivity", R.id.view_tutorial_addPlot, apiToken, "点测教程");
                editor.putString("AddPlotActivity_getVodTutorialList", "true");
                editor.commit();
            }
        });

        //地块面积汇总部分
        areaText = findViewById(R.id.textview_addPlot_area);//单位亩
        hectareText = findViewById(R.id.textview_addPlot_hectare);
        perimeterText = findViewById(R.id.textview_addplot_perimeter);
        squareMeterText = findViewById(R.id.textview_addplot_squareMeter);
        largeMu = findViewById(R.id.textview_addplot_squareMu);
        // addressView must be found before initMap, because restoreAddressText and the location
        // listener write to it.
        addressView = findViewById(R.id.textview_addPlot_address);//地址

        // Both databases are opened with schema version 1 and then opened for reading.
        positionDb = new PositionDbHelper(this, "DataPosition.db3", null, 1);
        positionDb.getReadableDatabase();
        manualAreaDb = new ManualAreaDbHelper(context, "DataManualArea.db3", null, 1);
        manualAreaDb.getReadableDatabase();

        LinearLayout linearLayout_addPlot_addPlotBubble = findViewById(R.id.linearLayout_addPlot_addPlotBubble);
        LinearLayout linearLayout_addPlot_gpsBubble = findViewById(R.id.linearLayout_addPlot_activePoint);
        linearLayout_addPlot_gpsBubble.setVisibility(View.VISIBLE);

        deleteButton = findViewById(R.id.textview_addPlot_delete);
        // Starts hidden; onMapTouch shows it when a vertex is selected.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectedPoint();
            }
        });
        deleteButton.setVisibility(View.GONE);

        // Map setup runs after the views it touches are found. progressLayout and save are found
        // later but are used only from user actions and callbacks.
        initMap(savedInstanceState);

        //返回按钮
        ConstraintLayout returnLayout = findViewById(R.id.rl_addPlot_returnLayout);
        // While points exist, leaving asks for confirmation; otherwise it navigates exactly as the
        // dialog's confirm button does.
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (points.size() > 0) {
                    showDiscardDialog();
                } else {
                    Intent intent_ = getIntent();
                    // 确认退出后，根据传入进来的值分别跳回“首页”或者“我的地块”
                    if (intent_.getStringExtra("jump") != null && intent_.getStringExtra("jump").equals("jump")) {
                        Intent intentHomePage = new Intent(AddPlotActivity.this, HomeMenuActivity.class);
                        startActivity(intentHomePage);
                    } else if (mode.equals("3")) {
                        Intent intent_dealList = new Intent(AddPlotActivity.this, DealListMenuActivity.class);
                        intent_dealList.putExtra("area", "");
                        intent_dealList.putExtra("area_id", "");
                        intent_dealList.putExtra("mode", "1");
                        setResult(resultCodeValue, intent_dealList);
                    } else {
                        Intent intentMyFarm = new Intent(AddPlotActivity.this, MyFarmActivity.class);
                        startActivity(intentMyFarm);
                    }
                    finish();
                }
            }
        });

        //撤回按钮
        ImageView regression = findViewById(R.id.imageView_addPlot_revoke);
        // The undo button removes the last vertex through removeLastPoint.
        regression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeLastPoint();
            }
        });

        progressLayout = findViewById(R.id.constraintLayout_addPlot_progress);
        save = findViewById(R.id.textview_addPlot_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClicked();
            }
        });

        // 渲染所有点测地块
        loadFarmPolygons();
        // loadFarmPolygons reads trafficEnabled only inside its response callback, which Retrofit
        // delivers on the main thread after onCreate returns, so it sees the value set here.
        trafficEnabled = preferences.getBoolean("add_plot_boolean_transformation", true);
        ImageView imageViewTransformation = findViewById(R.id.imageView_addPlot_transformation);

        if (trafficEnabled) {
            imageViewTransformation.setImageResource(R.drawable.map_open);
        } else if (!trafficEnabled) {
            imageViewTransformation.setImageResource(R.drawable.map_close);
        }

        // Applied to each farm polygon as loadFarmPolygons draws it.
        polygonVisible = preferences.getBoolean("add_plot_boolean_polygon", true);
        // 调起图层设置对话框
        imageViewTransformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the layer dialog, the first pair of options picks the normal or traffic map
                // and the second pair shows or hides the saved farms. The option matching the
                // current state gets the check_visibility_close image.
                DialogHelper dialogHelper = new DialogHelper(context);
                View alertDialog = dialogHelper.showDialog(R.layout.layout_item2, R.style.dialog, Gravity.CENTER, R.string.dialog_message_default, false);

                ConstraintLayout constraintLayout = alertDialog.findViewById(R.id.constraintLayout_addPlot_Dialog_cancelLayout);
                constraintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogHelper.dismiss();
                    }
                });
                ImageView imageView_farmPlot_normal = alertDialog.findViewById(R.id.imageView_addPlot_normal);
                ImageView imageView_farmPlot_traffic = alertDialog.findViewById(R.id.imageView_addPlot_traffic);
                imageView_farmPlot_normal.setImageResource(R.drawable.check_visibility_open);
                imageView_farmPlot_traffic.setImageResource(R.drawable.check_visibility_open);
                if (trafficEnabled) {
                    imageView_farmPlot_traffic.setImageResource(R.drawable.check_visibility_close);
                } else {
                    imageView_farmPlot_normal.setImageResource(R.drawable.check_visibility_close);
                }

                // 常规视图
                View relativeLayout_addPlot_dialog_normal = alertDialog.findViewById(R.id.relativeLayout_addPlot_dialog_normal);
                relativeLayout_addPlot_dialog_normal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new value is written, committed and read back from preferences
                        // before it is applied to the map and the icon.
                        trafficEnabled = false;
                        editor.putBoolean("add_plot_boolean_transformation", trafficEnabled);
                        editor.commit();
                        trafficEnabled = preferences.getBoolean("add_plot_boolean_transformation", true);
                        map.setTrafficEnabled(trafficEnabled);
                        imageViewTransformation.setImageResource(R.drawable.map_close);
                        dialogHelper.dismiss();
                    }
                });

                // 路况视图
                View relativeLayout_addPlot_dialog_traffic = alertDialog.findViewById(R.id.relativeLayout_addPlot_dialog_traffic);
                relativeLayout_addPlot_dialog_traffic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trafficEnabled = true;
                        editor.putBoolean("add_plot_boolean_transformation", trafficEnabled);
                        editor.commit();
                        trafficEnabled = preferences.getBoolean("add_plot_boolean_transformation", true);
                        map.setTrafficEnabled(trafficEnabled);
                        imageViewTransformation.setImageResource(R.drawable.map_open);
                        dialogHelper.dismiss();
                    }
                });

                // Edit farm polygons visible
                ImageView polygon_normal = alertDialog.findViewById(R.id.imageView_Dialog_PolygonNormal);
                ImageView polygon_traffic = alertDialog.findViewById(R.id.imageView_Dialog_PolygonTraffic);
                polygon_normal.setImageResource(R.drawable.check_visibility_open);
                polygon_traffic.setImageResource(R.drawable.check_visibility_open);
                if (polygonVisible) {
                    polygon_normal.setImageResource(R.drawable.check_visibility_close);
                } else {
                    polygon_traffic.setImageResource(R.drawable.check_visibility_close);
                }

                // Edit farm polygons visible
                View relativeLayout_addPlot_Dialog_PolygonNormal = alertDialog.findViewById(R.id.relativeLayout_Dialog_PolygonNormal);
                relativeLayout_addPlot_Dialog_PolygonNormal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Showing farms updates every saved farm polygon at once and persists the
                        // choice.
                        polygonVisible = true;
                        editor.putBoolean("add_plot_boolean_polygon", polygonVisible);
                        editor.commit();
                        updateFarmPolygonsVisible(polygonVisible);
                        dialogHelper.dismiss();
                    }
                });

                View relativeLayout_addPlot_Dialog_PolygonTraffic =
                        alertDialog.findViewById(R.id.relativeLayout_addPlot_Dialog_PolygonTraffic);
                relativeLayout_addPlot_Dialog_PolygonTraffic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        polygonVisible = false;
                        editor.putBoolean("add_plot_boolean_polygon", polygonVisible);
                        editor.commit();
                        updateFarmPolygonsVisible(polygonVisible);
                        dialogHelper.dismiss();
                    }
                });
            }
        });
    }

    /**
     * 更新农场多边形显示状态
     */
    public void updateFarmPolygonsVisible(boolean show) {
        // Affects only the saved farm polygons, not the polygon being drawn.
        for (int i = 0; i < polygons.size(); i++) {
            polygons.get(i).setVisible(show);
        }
    }

    /**
     * 从地址偏好设置恢复地址文字
     */
    public void restoreAddressText() {
        // With no saved search name (empty or a single space), the saved "Address" value is shown.
        // Otherwise the saved search address under fAddress is shown, but only while no points
        // exist.
        preferences.getString("search_lng", "");
        preferences.getString("search_lat", "");
        searchAddressName = preferences.getString("search_addressName", "");
        if (searchAddressName.equals("") | searchAddressName.equals(" ")) {
            addressView.setText(preferences.getString("Address", ""));
        } else if (points.size() == 0) {
            addressView.setText(preferences.getString("fAddress", ""));
        }
    }

    /**
     * 加载并绘制已有的农场地块
     */
    public final void loadFarmPolygons() {
        MeasureApi measureApi = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(MeasureApi.class);
        preferences = getSharedPreferences("measurement", MODE_PRIVATE);
        // Draws the user's saved farms once the response arrives; a failed call draws nothing.
        measureApi.fetchMapFarms(apiToken, null).enqueue(new Callback<ApiGetMapFarms>() {
            @Override
            public void onResponse(Call<ApiGetMapFarms> call, Response<ApiGetMapFarms> response) {
                // Drawing needs code 1 and at least one farm.
                if (response.body().getCode() == 1 && response.body().getData().size() != 0) {
                    // points is reused as a buffer for each farm's vertices, so the user's current
                    // points are copied first and restored after the loop.
                    List<LatLng> drawnPoints = new ArrayList<>(points);
                    for (int farmIndex = 0; farmIndex < response.body().getData().size(); farmIndex++) {
                        points.clear();
                        int pointSize = response.body().getData().get(farmIndex).getPoints().size();
                        // Only the first farm fits the camera and sets up the traffic overlay from
                        // its first vertex.
                        if (farmIndex == 0) {
                            // 镜头移动到第一块地
                            List<LatLng> firstFarm = new ArrayList<>();
                            for (int p = 0; p < pointSize; p++) {
                                double pointLat = response.body().getData().get(farmIndex).getPoints().get(p).getLatitude();
                                double pointLng = response.body().getData().get(farmIndex).getPoints().get(p).getLongitude();
                                firstFarm.add(new LatLng(pointLat, pointLng));
                            }
                            fitCameraToPoints(firstFarm);
                            if (trafficEnabled) {
                                if (tileOverlay == null) {
                                    if (firstFarm.size() > 0) {
                                        double firstLat = firstFarm.get(0).latitude;
                                        double firstLng = firstFarm.get(0).longitude;
                                        tileOverlay = MapMarkerHelper.addTileOverlay(context, map, firstLat, firstLng);
                                    }
                                } else {
                                    tileOverlay.setVisible(true);
                                }
                            } else if (tileOverlay != null) {
                                tileOverlay.setVisible(false);
                            }
                        }
                        // Farms without points get no polygon.
                        if (pointSize != 0) {
                            List<LatLng> farmLatLngs = new ArrayList<>();
                            for (int p = 0; p < pointSize; p++) {
                                double pointLat = response.body().getData().get(farmIndex).getPoints().get(p).getLatitude();
                                double pointLng = response.body().getData().get(farmIndex).getPoints().get(p).getLongitude();
                                farmLatLngs.add(new LatLng(pointLat, pointLng));
                                points.add(new LatLng(pointLat, pointLng));
                                // farmPoints grows with every vertex of every farm and is never
                                // cleared here.
                                farmPoints.add(new LatLng(pointLat, pointLng));
                            }
                            MapUtils.getCenter(points);
                            // A missing colour becomes the string "null" through concatenation and
                            // falls back to the default green.
                            String strokeColor = "" + response.body().getData().get(farmIndex).getFarm_color();
                            if (strokeColor.equals("null") || strokeColor.equals("")) {
                                strokeColor = "#5DFA60";
                            }
                            // Same fill rule as redrawPolygon: the prefix plus six RGB digits,
                            // with the alpha digits of an eight-digit colour dropped.
                            String alphaPrefix = getResources().getString(R.string.plot_fill_alpha_prefix);
                            String fillColor = alphaPrefix + "5DFA60";
                            String[] colorParts = strokeColor.split("#");
                            if (colorParts[1].length() == 8) {
                                fillColor = alphaPrefix + colorParts[1].substring(2, colorParts[1].length());
                            } else if (colorParts[1].length() == 6) {
                                fillColor = alphaPrefix + colorParts[1];
                            }
                            polygons.add(map.addPolygon(new PolygonOptions()
                                    .addAll(points)
                                    .fillColor(Color.parseColor(fillColor))
                                    .strokeColor(Color.parseColor(strokeColor))
                                    .strokeWidth(polygonStrokeWidth)
                                    .zIndex(12)));
                            // Visibility is reapplied after each addition, so new polygons follow
                            // the saved setting.
                            updateFarmPolygonsVisible(polygonVisible);
                        }
                        points.clear();
                    }
                    points.clear();
                    points.addAll(drawnPoints);
                }
            }

            @Override
            public void onFailure(Call<ApiGetMapFarms> call, Throwable t) {
            }
        });
    }

    /**
     * 移动镜头以显示全部点位，四周各留出屏幕三分之一的边距
     */
    public final void fitCameraToPoints(List<LatLng> list) {
        // Padding is a third of the screen size on each side, so the bounds fill the central
        // third. For example, 1080 by 2340 pixels gives 360 px left and right and 780 px top and
        // bottom.
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (int i = 0; i < list.size(); i++) {
            builder.include(new LatLng(list.get(i).latitude, list.get(i).longitude));
        }
        LatLngBounds bounds = builder.build();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;
        int paddingX = (int) (screenWidth / 3);
        int paddingY = (int) (screenHeight / 3);
        map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, paddingX, paddingX, paddingY, paddingY));
    }

    @Override
    public void onDestroy() {
        // Shuts down StatsManager and destroys the MapView along with the activity.
        super.onDestroy();
        StatsManager.shutdown();
        mapView.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        //音量减
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Volume and mute keys return false, so this method does not consume them.
            return false;
        }
        //音量加
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            return false;
        }
        //静音
        if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return false;
        }
        //返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on key-up behaves like the on-screen back arrow and returns true to consume the
            // key.
            if (points.size() > 0) {
                showDiscardDialog();
            } else {
                Intent intent_ = getIntent();
                // 确认退出后，根据传入进来的值分别跳回“首页”或者“我的地块”
                if (intent_.getStringExtra("jump") != null && intent_.getStringExtra("jump").equals("jump")) {
                    Intent intentHomePage = new Intent(AddPlotActivity.this, HomeMenuActivity.class);
                    startActivity(intentHomePage);
                } else if (mode.equals("3")) {
                    Intent intent_dealList = new Intent(AddPlotActivity.this, DealListMenuActivity.class);
                    intent_dealList.putExtra("area", "");
                    intent_dealList.putExtra("area_id", "");
                    intent_dealList.putExtra("mode", "1");
                    setResult(resultCodeValue, intent_dealList);
                } else {
                    Intent intentMyFarm = new Intent(AddPlotActivity.this, MyFarmActivity.class);
                    startActivity(intentMyFarm);
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause to the MapView as its lifecycle requires.
        mapView.onPause();
    }

    // 在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        // imageList is set only by the group screen result, so the first capture runs on the
        // resume after it. Each later resume with imageList still set schedules another capture
        // and upload.
        if (imageList != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(2000);
                        map.getMapScreenShot(screenShotListener);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

    }

    // 在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView saves its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 地图点击事件 添加标记 画线 画多边形 计算面积
     */
    public void onMapClicked(LatLng latlng) {

        // A map tap removes the selection marker and hides the delete button. selectedIndex keeps
        // its value, so the previously selected vertex's icon can be reset further down.
        if (selectedMarker != null) {
            selectedMarker.destroy();
            deleteButton.setVisibility(View.GONE);
        }

        // Distance from the previous vertex to the tap; it stays 0 for the first point and for a
        // tap equal to the last point.
        float distance = 0; // 计算距离
        if (points.size() != 0) {
            if (!points.get(points.size() - 1).equals(latlng)) {
                // 必须保证此点和上次点不相同
                distance = AMapUtils.calculateLineDistance(points.get(points.size() - 1), latlng); // 计算距离
            }
        }

        // While locked, nothing below adds a vertex; only the address request at the end can still
        // run.
        if (!pointsLocked) {
            View markerPointsView = LayoutInflater.from(context).inflate(R.layout.layout_marker, null, false);
            // The point is added first, so the new marker's object, points.size() - 1, is its
            // vertex index.
            points.add(latlng);
            MarkerOptions markerOptions = new MarkerOptions()
                    .anchor(0.5f, 0.5f)//设置锚点
                    .zIndex(15)//图层层级
                    .icon(BitmapDescriptorFactory.fromView(markerPointsView))//图标
                    .position(points.get(points.size() - 1))
                    .setFlat(true);
            Marker newMarker = map.addMarker(markerOptions);
            newMarker.setObject(points.size() - 1);
            pointMarkers.add(newMarker);
            // Appends the new vertex's hit box, keeping the vertex boxes parallel to pointMarkers.
            updateHitBox(points.get(points.size() - 1), 2, -1, 1);

            // Restores the normal icon and centred anchor on a previously selected vertex.
            if (selectedIndex >= 0 && selectedIndex < 99999) {
                pointMarkers.get(selectedIndex).setIcon(BitmapDescriptorFactory.fromView(markerPointsView));
                pointMarkers.get(selectedIndex).setAnchor(0.5f, 0.5f);//设置锚点
            }

            if (points.size() > 0) {
                tipText.setText("操作提示：拖动点可调整边界,打点完成后可点击保存");
            } else {
                tipText.setText("操作提示：请在地图上打点");
            }

            // The first point stores the current time in milliseconds as the start_time string.
            if (points.size() == 1) {
                // 记录开始绘制时候的时间戳
                long timeNow = System.currentTimeMillis();
                String startTime = "" + timeNow;
                editor.putString("start_time", startTime);
                editor.commit();
            }

            // Two points: edge 0 is created with its length, a midpoint marker with object -1, its
            // hit box, its label (event 10) and an open line.
            if (points.size() == 2) {
                // 先自定义中点mark
                View markerPointsViewmid = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                double[] getMidPoint = computeMidpoint(points.get(points.size() - 1), points.get(points.size() - 2));
                segmentLengths.add(distance);//标注两点长度
                updateTotalLength(segmentLengths);
                MarkerOptions markermid = new MarkerOptions()
                        .anchor(0.5f, 0.5f)//设置锚点
                        .zIndex(15)
                        .icon(BitmapDescriptorFactory.fromView(markerPointsViewmid))
                        .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                        .setFlat(true);
                Marker midPointOne = map.addMarker(markermid);
                midPointOne.setObject(-1);
                midMarkers.add(midPointOne);
                updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);
                updateLengthLabel(getMidPoint, distance, 10, -1);

                // 绘制线条
                drawingLine = map.addPolyline(new PolylineOptions()
                        .addAll(points)
                        .width(lineWidth)
                        .color(Color.argb(255, 93, 250, 96))
                        .zIndex(11));

            }

            // Three or more: the old closing edge is replaced by the edge from the previous vertex
            // to the new one plus a new closing edge. For the fourth point, edges [01,12,20] lose
            // 20 at index 2, then 23 and 30 are added, giving [01,12,23,30].
            if (points.size() > 2) {

                View markerPointsViewMidot = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                int currentPointSize = points.size();

                if (polygon != null) {
                    polygon.remove();
                    // With exactly three points, the two-point state had only edge 0, so there is
                    // no closing edge to remove.
                    if (currentPointSize > 3) {
                        segmentLengths.remove(currentPointSize - 2);
                        midMarkers.get(currentPointSize - 2).remove();
                        midMarkers.remove(currentPointSize - 2);
                        removeHitBox(1, currentPointSize - 2);
                        lengthLabels.get(currentPointSize - 2).remove();
                        lengthLabels.remove(currentPointSize - 2);
                    }
                }

                // 清除最后一次绘制的线条
                if (drawingLine != null) {
                    drawingLine.remove();
                }

                // 先自定义中点mark
                double[] getMidPoint = computeMidpoint(points.get(points.size() - 1), points.get(points.size() - 2));
                // Index n-2 is the end of the list at this point, matching the appends to
                // midMarkers and the hit boxes.
                segmentLengths.add(currentPointSize - 2, distance);//标注两点长度
                MarkerOptions markermid = new MarkerOptions()
                        .anchor(0.5f, 0.5f)//设置锚点
                        .zIndex(15)
                        .icon(BitmapDescriptorFactory.fromView(markerPointsViewMidot))
                        .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                        .setFlat(true);
                Marker midPointTwo = map.addMarker(markermid);
                // Object -(n-1) marks the midpoint between vertex n-2 and n-1; the closing
                // midpoint below gets -99999.
                midPointTwo.setObject(-(currentPointSize - 1));
                midMarkers.add(midPointTwo);
                updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);

                LatLng centerPoint = MapUtils.getCenter(points);
                updateLengthLabel(getMidPoint, distance, 11, -1);

                // Reuses distance for the new closing edge from the new vertex back to vertex 0.
                distance = AMapUtils.calculateLineDistance(points.get(points.size() - 1), points.get(0)); // 计算距离
                View markermidViewOne = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                double[] getMidPointTwo = computeMidpoint(points.get(points.size() - 1), points.get(0));
                segmentLengths.add(currentPointSize - 1, distance);//标注两点长度
                MarkerOptions markermidTwo = new MarkerOptions()
                        .anchor(0.5f, 0.5f)//设置锚点
                        .zIndex(15)
                        .icon(BitmapDescriptorFactory.fromView(markermidViewOne))
                        .position(new LatLng(getMidPointTwo[0], getMidPointTwo[1]))
                        .setFlat(true);
                Marker midPointOne = map.addMarker(markermidTwo);
                midPointOne.setObject(-99999);
                midMarkers.add(midPointOne);
                updateHitBox(new LatLng(getMidPointTwo[0], getMidPointTwo[1]), 1, -1, 1);
                updateLengthLabel(getMidPointTwo, distance, 12, -1); // 更新线段长度标签

                // 绘制多边形
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions
                        .fillColor(Color.argb(120, 93, 245, 96))//底色
                        .strokeColor(Color.argb(255, 93, 250, 96))
                        .strokeWidth(polygonStrokeWidth)
                        .zIndex(12);

                for (int p = 0; p < points.size(); p++) {
                    polygonOptions.add(points.get(p));
                }

                polygon = map.addPolygon(polygonOptions);
                // areaEmpty is cleared before updateTotalLength, so that method writes no zero
                // placeholders; the branch below writes every label itself.
                float area = AMapUtils.calculateArea(points);
                float mu = (float) (area * 0.0015);
                float hectare = (float) (area * 0.0001);
                areaEmpty = false;
                updateTotalLength(segmentLengths);
                // A zero or negative area shows zeros, including the perimeter, and leaves
                // this.area unchanged.
                if (area == 0 || area < 0) {
                    areaText.setText("0");
                    hectareText.setText("0公顷");
                    perimeterText.setText("周长 0米");
                    squareMeterText.setText("0平方米");
                    largeMu.setText("0大亩");
                } else {
                    this.area = Double.valueOf(area);
                    areaText.setText(decimalFormat.format(mu));
                    hectareText.setText(decimalFormat.format(hectare) + "公顷");
                    perimeterText.setText("周长 " + perimeter + "米");
                    squareMeterText.setText(integerFormat.format(area) + "平方米");
                    largeMu.setText(decimalFormat.format(area / 1000) + "大亩");
                }
            }
        }

        // 仅在第一个点时请求地址
        if (points.size() == 1) {
            // Only the first vertex requests an address; longitude is passed before latitude,
            // matching fetchFarmAddress's parameter order.
            String longitudeText = String.valueOf(latlng.longitude);
            String latitudeText = String.valueOf(latlng.latitude);
            fetchFarmAddress(apiToken, longitudeText, latitudeText);
        }
    }

    /**
     * 地图触摸事件：选中标记点，拖动顶点或中点
     */
    public void onMapTouch(MotionEvent event) {
        // Screen pixel coordinates of the touch, compared against marker screen positions below.
        int action = event.getAction();
        int evX = (int) event.getX();
        int evY = (int) event.getY();
        // ACTION_DOWN hit-tests the vertex and midpoint boxes; a hit selects that marker by
        // drawing a hollow marker on it.
        if (action == MotionEvent.ACTION_DOWN) {
            int[] hitValue = hitTestPoint(new Point(evX, evY));
            if (hitValue[0] > 0) {
                Marker tappedMarker = null;
                if (hitValue[0] == 1) {
                    tappedMarker = midMarkers.get(hitValue[1]);
                } else if (hitValue[0] == 2) {
                    tappedMarker = pointMarkers.get(hitValue[1]);
                }
                // The object encodes the role: a vertex index, -k for the midpoint between vertex
                // k-1 and k, or -99999 for the closing midpoint.
                int markerIndex = (Integer) tappedMarker.getObject();
                // 点击新点时移除旧标记点
                if (selectedMarker != null) {
                    selectedMarker.destroy();
                }
                // Markers in the two lists carry values below 99999, so any hit passes this check.
                if (markerIndex < 99999) {
                    View markerPointsHollow = LayoutInflater.from(context).inflate(R.layout.layout_marker_hollow, null, false);
                    View markerPointsView = LayoutInflater.from(context).inflate(R.layout.layout_marker, null, false);
                    // When a different vertex was selected before, its normal icon and centred
                    // anchor are restored.
                    if (selectedIndex >= 0 && selectedIndex < 99999) {
                        if (selectedIndex != markerIndex) {
                            pointMarkers.get(selectedIndex).setIcon(BitmapDescriptorFactory.fromView(markerPointsView));
                            pointMarkers.get(selectedIndex).setAnchor(0.5f, 0.5f);//设置锚点
                        }
                    }
                    // The hollow marker is rotated away from the polygon's centre, and anchor
                    // (0.5, 0) pins its top edge to the point.
                    LatLng centerPoint = MapUtils.getCenter(points);
                    float bearing = computeBearing(centerPoint, tappedMarker.getPosition(), false);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .anchor(0.5f, 0f)//设置锚点
                            .zIndex(30)
                            .icon(BitmapDescriptorFactory.fromView(markerPointsHollow))
                            .position(tappedMarker.getPosition())
                            .rotateAngle(bearing)
                            .setFlat(true);
                    selectedMarker = map.addMarker(markerOptions);
                    selectedMarker.setObject(99999);
                    selectedMarker.setToTop();
                    selectedIndex = markerIndex;
                    // Only vertices can be deleted, so the button is hidden for midpoint
                    // selections.
                    if (selectedIndex >= 0) {
                        deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The same ACTION_DOWN that selected a marker is also checked here, so one touch can
        // select a marker and start dragging it.
        if (selectedMarker != null) {
            Point screenLoc = map.getProjection().toScreenLocation(selectedMarker.getPosition());
            int hitBoxSize = MapUtils.dpToPx(60, context);
            int hitBoxSizeTwo = MapUtils.dpToPx(60, context);
            if (screenLoc != null) {
                int hitMinX = 0, hitMinY = 0, hitMaxX = 0, hitMaxY = 0;
                // 标记点旋转后，重建标记点位置的碰撞箱
                float markerRotation = selectedMarker.getRotateAngle() - 90;

                // Subtracting 90 removes the offset computeBearing adds for markers, giving
                // degrees counter-clockwise from east. The 60 dp box sits on one side of the point
                // by that angle; for 225 to 315 it is 120 dp wide and reaches 60 dp below the
                // point on screen.
                if (markerRotation > 225 && markerRotation <= 315) {
                    hitMinX = screenLoc.x - hitBoxSize;
                    hitMinY = screenLoc.y;
                    hitMaxX = screenLoc.x + hitBoxSize;
                    hitMaxY = screenLoc.y + hitBoxSizeTwo;
                    // 上
                } else if (markerRotation > 315 && markerRotation <= 360 || markerRotation >= 0 && markerRotation <= 45) {
                    hitMinX = screenLoc.x;
                    hitMinY = screenLoc.y - hitBoxSize;
                    hitMaxX = screenLoc.x + hitBoxSizeTwo;
                    hitMaxY = screenLoc.y + hitBoxSize;
                    // 右
                } else if (markerRotation > 45 && markerRotation <= 135) {
                    hitMinX = screenLoc.x - hitBoxSize;
                    hitMinY = screenLoc.y - hitBoxSizeTwo;
                    hitMaxX = screenLoc.x + hitBoxSize;
                    hitMaxY = screenLoc.y;
                    // 下
                } else if (markerRotation > 135 && markerRotation <= 225) {
                    hitMinX = screenLoc.x - hitBoxSizeTwo;
                    hitMinY = screenLoc.y - hitBoxSize;
                    hitMaxX = screenLoc.x;
                    hitMaxY = screenLoc.y + hitBoxSize;// 左
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    // 手指首次触碰，检查是否触碰到选中标记点
                    if (isInsideRect(new Point(hitMinX, hitMinY), new Point(hitMaxX, hitMaxY), new Point(evX, evY))) {
                        // Map scrolling is disabled while the finger drags the marker and turned
                        // back on at ACTION_UP.
                        map.getUiSettings().setScrollGesturesEnabled(false);
                        dragOffsetX = evX - screenLoc.x;// 记录手指位置与选中点位的偏移
                        dragOffsetY = evY - screenLoc.y;
                    } else {
                        // A touch outside the handle box clears dragOffsetY, which ACTION_MOVE
                        // treats as no active drag.
                        dragOffsetY = 0;
                    }
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (dragOffsetY != 0) {
                        Point targetPoint = new Point(evX - dragOffsetX, evY - dragOffsetY);// 减去偏移量，确保标记点不跳动
                        // The offset-corrected pixel is converted back to a map position on every
                        // move event.
                        LatLng targetLatLng = map.getProjection().fromScreenLocation(targetPoint);
                        selectedMarker.setPosition(targetLatLng);

                        // selectedIndex>=0意味着选中点是顶点
                        if (selectedIndex >= 0 && selectedIndex < 99999) {
                            deleteButton.setVisibility(View.VISIBLE);
                        }

                        // 在两点、多点时有不同的处理
                        if (points.size() == 1) {

                            // With a single point, only that vertex, its hit box and its entry in
                            // points move.
                            pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                            updateHitBox(targetLatLng, 2, selectedIndex, 2);
                            points.set(selectedIndex, targetLatLng);

                        } else if (points.size() == 2) {

                            // Two points with a vertex selected: the vertex moves and edge 0 is
                            // rebuilt from scratch, with a new midpoint (object -1), hit box,
                            // label (event 1), length and line.
                            if (selectedIndex >= 0) { // 点位集合只有两个点的情况

                                // 更新顶点
                                pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                                updateHitBox(targetLatLng, 2, selectedIndex, 2);
                                points.set(selectedIndex, targetLatLng);

                                // 更新中点
                                if (midMarkers != null) {
                                    midMarkers.get(0).remove();
                                    midMarkers.remove(0);
                                    removeHitBox(1, 0);
                                }

                                // 更新长度
                                if (lengthLabels != null) {
                                    lengthLabels.get(0).remove();
                                    lengthLabels.remove(0);
                                }

                                if (segmentLengths != null) {
                                    segmentLengths.remove(0);
                                }

                                // 重画
                                if (drawingLine != null) {
                                    drawingLine.remove();
                                }

                                float distance = AMapUtils.calculateLineDistance(points.get(0), points.get(1)); // 计算距离
                                double[] getMidPoint = computeMidpoint(points.get(0), points.get(1));
                                View markermidViewOne = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                                MarkerOptions markermid = new MarkerOptions()
                                        .anchor(0.5f, 0.5f)//设置锚点
                                        .zIndex(15)
                                        .icon(BitmapDescriptorFactory.fromView(markermidViewOne))
                                        .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                                        .setFlat(true);
                                Marker midPointOne = map.addMarker(markermid);
                                midPointOne.setObject(-1);
                                midMarkers.add(midPointOne);
                                updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);
                                updateLengthLabel(getMidPoint, distance, 1, -1); // 更新线段长度标签
                                segmentLengths.add(distance);

                                // 绘制线条
                                drawingLine = map.addPolyline(new PolylineOptions()
                                        .addAll(points)
                                        .width(lineWidth)
                                        .color(Color.argb(255, 93, 250, 96))
                                        .zIndex(11));

                            } else { // 意味着插点

                                View markerPointsView = LayoutInflater.from(context).inflate(R.layout.layout_marker, null, false);
                                // A midpoint is selected: -1 becomes 1, and -99999 becomes 99999,
                                // which is also mapped to 1, so the new vertex goes between the
                                // two existing ones.
                                selectedIndex = Math.abs(selectedIndex);
                                if (selectedIndex == 99999) {
                                    selectedIndex = 1;
                                }

                                // 创建顶点Marker
                                pointMarkers.add(selectedIndex, midMarkers.get(selectedIndex - 1));
                                // The dragged midpoint marker itself becomes the new vertex
                                // marker, taking the vertex icon and following the finger.
                                pointMarkers.get(selectedIndex).setIcon(BitmapDescriptorFactory.fromView(markerPointsView));
                                pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                                // The vertex box is inserted at the same index, keeping the vertex
                                // boxes parallel to pointMarkers.
                                updateHitBox(targetLatLng, 2, selectedIndex, 1);
                                points.add(selectedIndex, targetLatLng);

                                // All edge state is rebuilt for the three new edges. The old
                                // midpoint marker stays on the map because it now serves as a
                                // vertex; the one old label is removed.
                                segmentLengths.clear();
                                midMarkers.clear();
                                lengthLabels.get(0).remove();
                                lengthLabels.clear();
                                midMinPoints.clear();
                                midMaxPoints.clear();
                                // Edge p runs from vertex p to p+1 and the last from vertex 2 back
                                // to 0; objects are -(p+1), and -99999 for the last.
                                for (int p = 0; p < points.size(); p++) {

                                    float distance;
                                    double[] getMidPoint;
                                    int marid;

                                    if (p == points.size() - 1) {
                                        distance = AMapUtils.calculateLineDistance(points.get(p), points.get(0)); // 计算距离
                                        getMidPoint = computeMidpoint(points.get(p), points.get(0));
                                        marid = -99999;
                                    } else {
                                        distance = AMapUtils.calculateLineDistance(points.get(p), points.get(p + 1)); // 计算距离
                                        getMidPoint = computeMidpoint(points.get(p), points.get(p + 1));
                                        marid = -(p + 1);
                                    }
                                    segmentLengths.add(p, distance);//标注两点长度
                                    View markermidViewTwo = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                                    MarkerOptions markermid = new MarkerOptions()
                                            .anchor(0.5f, 0.5f)//设置锚点
                                            .zIndex(15)
                                            .icon(BitmapDescriptorFactory.fromView(markermidViewTwo))
                                            .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                                            .setFlat(true);
                                    Marker midPoint = map.addMarker(markermid);
                                    midPoint.setObject(marid);
                                    midMarkers.add(p, midPoint);
                                    updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);
                                    // Event 2 appends a label, angled along the edge or along the
                                    // closing edge for the last p.
                                    updateLengthLabel(getMidPoint, distance, 2, p); // 更新线段长度标签
                                }

                                polygon = map.addPolygon(new PolygonOptions()
                                        .addAll(points)
                                        .fillColor(Color.argb(120, 93, 245, 96))
                                        .strokeColor(Color.argb(255, 93, 250, 96))
                                        .strokeWidth(polygonStrokeWidth)
                                        .zIndex(12));
                            }
                            // selectedIndex is now 1, so later move events take the vertex path of
                            // the branch for more than two points.
                            updateTotalLength(segmentLengths);
                        } else if (points.size() > 2) {

                            // More than two points: the polygon and any line are removed here and
                            // redrawn after the edge lists are updated.
                            if (polygon != null) {
                                polygon.remove();
                            }
                            if (drawingLine != null) {
                                drawingLine.remove();
                            }
                            int currentPointSize = points.size();
                            // Vertex 0 touches edge 0 (to vertex 1) and the closing edge n-1 (to
                            // the last vertex); both are updated in place with replace-mode hit
                            // boxes and label events 3 and 4.
                            if (selectedIndex == 0) { // 第一顶点

                                // 更新顶点
                                pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                                updateHitBox(targetLatLng, 2, selectedIndex, 2);
                                points.set(selectedIndex, targetLatLng);
                                //-----------------------------第一线段----------------------------------
                                float distance = AMapUtils.calculateLineDistance(points.get(0), points.get(1)); // 计算距离
                                double[] getMidPointNext = computeMidpoint(points.get(0), points.get(1));
                                segmentLengths.set(0, distance);//标注两点长度
                                midMarkers.get(0).setPosition(new LatLng(getMidPointNext[0], getMidPointNext[1]));
                                updateHitBox(new LatLng(getMidPointNext[0], getMidPointNext[1]), 1, 0, 2);
                                updateLengthLabel(getMidPointNext, distance, 3, -1); // 更新线段长度标签
                                //-----------------------------第二线段----------------------------------
                                float distanceTwo = AMapUtils.calculateLineDistance(points.get(0), points.get(currentPointSize - 1)); // 计算距离
                                double[] getMidPointEnd = computeMidpoint(points.get(0), points.get(currentPointSize - 1));
                                segmentLengths.set(currentPointSize - 1, distanceTwo);//标注两点长度
                                midMarkers.get(currentPointSize - 1).setPosition(new LatLng(getMidPointEnd[0], getMidPointEnd[1]));
                                updateHitBox(new LatLng(getMidPointEnd[0], getMidPointEnd[1]), 1, currentPointSize - 1, 2);
                                // Event 4 with n updates label n-1, the closing edge's label.
                                updateLengthLabel(getMidPointEnd, distanceTwo, 4, currentPointSize); // 更新线段长度标签

                            } else if (selectedIndex == -99999) {//闭环处理

                                //创建顶点Marker
                                View markerPointsView = LayoutInflater.from(context).inflate(R.layout.layout_marker, null, false);
                                // Dragging the closing midpoint appends a vertex after the current
                                // last one. The closing midpoint marker becomes the new vertex at
                                // index n.
                                int sizeIntercept = pointMarkers.size();
                                selectedIndex = sizeIntercept;
                                // The closing edge n-1 is replaced by two appended edges. With
                                // four points, [01,12,23,30] loses 30 and gains 34 and 40, giving
                                // [01,12,23,34,40].
                                pointMarkers.add(selectedIndex, midMarkers.get(midMarkers.size() - 1));
                                // 更新中点
                                midMarkers.remove(selectedIndex - 1);
                                // 更新线长标签
                                lengthLabels.get(selectedIndex - 1).remove();
                                lengthLabels.remove(selectedIndex - 1);
                                removeHitBox(1, selectedIndex - 1);
                                segmentLengths.remove(selectedIndex - 1);// 将要修改的线段从集合中移除

                                pointMarkers.get(selectedIndex).setIcon(BitmapDescriptorFactory.fromView(markerPointsView));
                                pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                                pointMarkers.get(selectedIndex).setObject(selectedIndex);
                                updateHitBox(targetLatLng, 2, selectedIndex, 1);
                                points.add(selectedIndex, targetLatLng);

                                // p 0 builds the edge from the old last vertex to the new one; p 1
                                // builds the closing edge to vertex 0, with object -99999.
                                for (int p = 0; p < 2; p++) {

                                    float distance;
                                    double[] getMidPoint;
                                    int marid;

                                    if (p == 1) {
                                        distance = AMapUtils.calculateLineDistance(points.get(selectedIndex), points.get(0)); // 计算距离
                                        getMidPoint = computeMidpoint(points.get(selectedIndex), points.get(0));
                                        marid = -99999;
                                    } else {
                                        distance = AMapUtils.calculateLineDistance(points.get(selectedIndex), points.get(selectedIndex - 1)); // 计算距离
                                        getMidPoint = computeMidpoint(points.get(selectedIndex), points.get(selectedIndex - 1));
                                        marid = -selectedIndex;
                                    }
                                    segmentLengths.add(distance);//标注两点长度
                                    View markermidViewTwo = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                                    MarkerOptions markermid = new MarkerOptions()
                                            .anchor(0.5f, 0.5f)//设置锚点
                                            .zIndex(15)
                                            .icon(BitmapDescriptorFactory.fromView(markermidViewTwo))
                                            .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                                            .setFlat(true);
                                    Marker midPoint = map.addMarker(markermid);
                                    midPoint.setObject(marid);
                                    midMarkers.add(midPoint);
                                    updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);
                                    updateLengthLabel(getMidPoint, distance, 5, p); // 更新线段长度标签
                                }

                            } else if (selectedIndex < 0) {//中点插入顶点

                                // 创建顶点Marker
                                View markerPointsView = LayoutInflater.from(context).inflate(R.layout.layout_marker, null, false);
                                // Midpoint -k sits on edge k-1. The new vertex is inserted at
                                // index k using that midpoint's marker, and edge k-1 is removed
                                // and replaced by two edges; with four points and -2, edge 12 at
                                // index 1 goes.
                                selectedIndex = Math.abs(selectedIndex);
                                pointMarkers.add(selectedIndex, midMarkers.get(selectedIndex - 1));
                                // 更新中点
                                midMarkers.remove(selectedIndex - 1);
                                removeHitBox(1, selectedIndex - 1);
                                // 更新线长标签
                                lengthLabels.get(selectedIndex - 1).remove();
                                lengthLabels.remove(selectedIndex - 1);
                                segmentLengths.remove(selectedIndex - 1);// 将要修改的线段从集合中移除

                                pointMarkers.get(selectedIndex).setIcon(BitmapDescriptorFactory.fromView(markerPointsView));
                                pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                                pointMarkers.get(selectedIndex).setObject(selectedIndex);
                                updateHitBox(targetLatLng, 2, selectedIndex, 1);
                                points.add(selectedIndex, targetLatLng);

                                // p runs 1 then 0, inserting lengths, markers, boxes and labels
                                // (event 6) at selectedIndex - 1 and then selectedIndex.
                                for (int p = 1; p >= 0; p--) {
                                    float distance = AMapUtils.calculateLineDistance(points.get(selectedIndex), points.get(selectedIndex - 1)); // 计算距离
                                    double[] getMidPoint = computeMidpoint(points.get(selectedIndex), points.get(selectedIndex - 1));
                                    segmentLengths.add(selectedIndex - p, distance);//标注两点长度
                                    View markermidViewTwo = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                                    MarkerOptions markermid = new MarkerOptions()
                                            .anchor(0.5f, 0.5f)//设置锚点
                                            .zIndex(15)
                                            .icon(BitmapDescriptorFactory.fromView(markermidViewTwo))
                                            .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                                            .setFlat(true);
                                    Marker midPoint = map.addMarker(markermid);
                                    midMarkers.add(selectedIndex - p, midPoint);
                                    updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, selectedIndex - p, 1);
                                    updateLengthLabel(getMidPoint, distance, 6, p); // 更新线段长度标签
                                }

                            } else {

                                // 更新顶点
                                pointMarkers.get(selectedIndex).setPosition(targetLatLng);
                                // Any other vertex: the edge from the previous vertex
                                // (selectedIndex - 1) and the edge to the next vertex
                                // (selectedIndex, wrapping to vertex 0 after the last) are updated
                                // in place.
                                updateHitBox(targetLatLng, 2, selectedIndex, 2);
                                points.set(selectedIndex, targetLatLng);
                                //-----------------------------上一线段----------------------------------
                                float distance = AMapUtils.calculateLineDistance(points.get(selectedIndex), points.get(selectedIndex - 1)); // 计算距离
                                double[] getMidPoint = computeMidpoint(points.get(selectedIndex), points.get(selectedIndex - 1));
                                segmentLengths.set(selectedIndex - 1, distance);//标注两点长度
                                midMarkers.get(selectedIndex - 1).setPosition(new LatLng(getMidPoint[0], getMidPoint[1]));
                                updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, selectedIndex - 1, 2);
                                updateLengthLabel(getMidPoint, distance, 7, -1); // 更新线段长度标签
                                //-----------------------------下一线段----------------------------------
                                int nextIndex = selectedIndex != currentPointSize - 1 ? selectedIndex + 1 : 0;
                                // For the last of five vertices, nextIndex is 0, so edge 4 is the
                                // closing edge.
                                float distanceTwo = AMapUtils.calculateLineDistance(points.get(selectedIndex), points.get(nextIndex)); // 计算距离
                                double[] getMidPointEnd = computeMidpoint(points.get(selectedIndex), points.get(nextIndex));
                                segmentLengths.set(selectedIndex, distanceTwo);//标注两点长度
                                midMarkers.get(selectedIndex).setPosition(new LatLng(getMidPointEnd[0], getMidPointEnd[1]));
                                updateHitBox(new LatLng(getMidPointEnd[0], getMidPointEnd[1]), 1, selectedIndex, 2);
                                updateLengthLabel(getMidPointEnd, distanceTwo, 8, nextIndex); // 更新线段长度标签
                            }

                            // Insertions shift every later index, so objects are renumbered:
                            // vertices get 0 to n-1, midpoints -(i+1), and the last midpoint
                            // -99999.
                            for (int i = 0; i < pointMarkers.size(); i++) {
                                pointMarkers.get(i).setObject(i);
                            }

                            // 重排中点标记点的序号
                            for (int i = 0; i < midMarkers.size(); i++) {
                                if (i == midMarkers.size() - 1) {
                                    midMarkers.get(i).setObject(-99999);
                                } else {
                                    midMarkers.get(i).setObject(-(i + 1));
                                }
                            }

                            // The polygon is rebuilt from the updated points after each move
                            // event.
                            polygon = map.addPolygon(new PolygonOptions()
                                    .addAll(points)
                                    .fillColor(Color.argb(120, 93, 245, 96))
                                    .strokeColor(Color.argb(255, 93, 250, 96))
                                    .strokeWidth(polygonStrokeWidth)
                                    .zIndex(12));
                            updateTotalLength(segmentLengths);
                            // A positive area updates this.area and all labels; zero or negative
                            // shows zeros and keeps the old value.
                            float area = AMapUtils.calculateArea(points);
                            areaEmpty = false;
                            float mu = (float) (area * 0.0015);
                            float hectare = (float) (area * 0.0001);
                            if (area == 0 || area < 0) {
                                hectareText.setText("0公顷");
                                perimeterText.setText("周长 0米");
                                squareMeterText.setText("0平方米");
                                largeMu.setText("0大亩");
                                areaText.setText("0");
                            } else {
                                this.area = Double.valueOf(area);
                                hectareText.setText(decimalFormat.format(hectare) + "公顷");
                                perimeterText.setText("周长 " + perimeter + "米");
                                squareMeterText.setText(integerFormat.format(area) + "平方米");
                                largeMu.setText(decimalFormat.format(area / 1000) + "大亩");
                                areaText.setText(decimalFormat.format(mu));
                            }
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    // 手指离开地图，恢复地图可移动状态
                    map.getUiSettings().setScrollGesturesEnabled(true);
                }
            }
        }
    }

    /**
     * 查询农场详细地址
     */
    public final void fetchFarmAddress(final String api_token, final String longitude, final String dimension) {

        // Asks the server for the address at the first point. On code 1, the loading row is
        // hidden, the address is shown and kept in address for the upload; other codes and
        // failures change nothing.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetFarmAddress> call = measureApi.fetchFarmAddress(api_token, longitude, dimension);

        call.enqueue(new Callback<ApiGetFarmAddress>() {
            @Override
            public void onResponse(Call<ApiGetFarmAddress> call, Response<ApiGetFarmAddress> response) {
                if (response.body().getCode() == 1) {
                    addressLoadingLayout.setVisibility(View.GONE);
                    address = response.body().getData().getAddress();
                    addressView.setText(address);
                }
            }

            @Override
            public void onFailure(Call<ApiGetFarmAddress> call, Throwable t) {

            }
        });
    }

    /**
     * 计算两点的中点
     */
    public final double[] computeMidpoint(LatLng centralPosition, LatLng toPosition) {
        // Adds half the absolute difference to the smaller value on each axis, which equals the
        // plain average. For example, (30.0, 120.0) and (30.2, 119.8) give (30.1, 119.9).
        double mid_diff_Laty = Math.abs(centralPosition.latitude - toPosition.latitude);
        double mid_diff_Lntx = Math.abs(centralPosition.longitude - toPosition.longitude);
        mid_diff_Laty = mid_diff_Laty / 2;
        mid_diff_Lntx = mid_diff_Lntx / 2;

        double[] getMidPoint = new double[2];
        if (centralPosition.latitude > toPosition.latitude) {
            getMidPoint[0] = toPosition.latitude + mid_diff_Laty;
        } else {
            getMidPoint[0] = centralPosition.latitude + mid_diff_Laty;
        }
        if (centralPosition.longitude > toPosition.longitude) {
            getMidPoint[1] = toPosition.longitude + mid_diff_Lntx;
        } else {
            getMidPoint[1] = centralPosition.longitude + mid_diff_Lntx;
        }
        return getMidPoint;
    }

    /**
     * 是否在矩形框内
     */
    public final boolean isInsideRect(Point topLeft, Point bottomRight, Point point) {
        // Inclusive on all four edges; topLeft must hold the smaller x and y values.
        if (point.x >= topLeft.x && point.x <= bottomRight.x && point.y >= topLeft.y && point.y <= bottomRight.y) {
            return true;
        } else {
            return false;
        }
    }

    // 点集上移除选中的顶点
    public final void removeSelectedPoint() {
        // Only a vertex selection (0 to 99998) can be deleted; midpoints and an empty selection
        // return early.
        if (selectedIndex >= 99999 || selectedIndex < 0) {
            return;
        }

        // length is the vertex count before removal; the branches below index the edge lists with
        // it.
        int length = points.size();
        // A single point: only its marker, hit box and entry are removed.
        if (points.size() == 1) {
            pointMarkers.get(0).remove();
            pointMarkers.remove(0);
            removeHitBox(2, 0);
            points.remove(0);
        } else if (points.size() == 2) {
            // 移除顶点
            pointMarkers.get(selectedIndex).remove();
            // Two points: the vertex, the line and edge 0 are removed entirely, and the area is
            // reset to empty.
            pointMarkers.remove(selectedIndex);
            removeHitBox(2, selectedIndex);
            points.remove(selectedIndex);
            // 清除绘制的线条
            drawingLine.remove();
            // 移除中点
            midMarkers.get(0).remove();
            midMarkers.remove(0);
            removeHitBox(1, 0);
            // 移除长度
            lengthLabels.get(0).remove();
            lengthLabels.remove(0);
            segmentLengths.remove(0);// 将要修改的线段从集合中移除
            areaEmpty = true;
            areaText.setText("0");
            updateTotalLength(segmentLengths);
        } else if (points.size() == 3) {
            // 移除顶点
            pointMarkers.get(selectedIndex).remove();
            // Three points: removing a vertex removes both edges touching it, leaving the one edge
            // between the other two, drawn as a line.
            pointMarkers.remove(selectedIndex);
            removeHitBox(2, selectedIndex);
            points.remove(selectedIndex);

            // Vertex 0 touches edge 0 and the closing edge 2. Index 2 is removed before 0 so both
            // indices stay valid, and [01,12,20] becomes [12].
            if (selectedIndex == 0) {
                // 第一顶点移除，那么中点是序号为长度-1
                midMarkers.get(length - 1).remove();
                midMarkers.remove(length - 1);
                removeHitBox(1, length - 1);
                // 再一次移除第一点右边的中点
                midMarkers.get(0).remove();
                midMarkers.remove(0);
                removeHitBox(1, 0);
                // 移除长度
                lengthLabels.get(length - 1).remove();
                lengthLabels.remove(length - 1);
                lengthLabels.get(0).remove();
                lengthLabels.remove(0);
                // 移除连线
                segmentLengths.remove(length - 1);// 将要修改的线段从集合中移除
                segmentLengths.remove(0);// 将要修改的线段从集合中移除
            } else {
                // 其他点被移除，删除该点两侧的中点
                midMarkers.get(selectedIndex).remove();
                // Vertex k touches edges k and k-1, removed in that order so index k-1 is
                // unchanged by the first removal; removing vertex 1 turns [01,12,20] into [20].
                midMarkers.remove(selectedIndex);
                removeHitBox(1, selectedIndex);
                // 移除selectedIndex，再移除selectedIndex-1
                midMarkers.get(selectedIndex - 1).remove();
                midMarkers.remove(selectedIndex - 1);
                removeHitBox(1, selectedIndex - 1);
                // 移除长度
                lengthLabels.get(selectedIndex).remove();
                lengthLabels.remove(selectedIndex);
                lengthLabels.get(selectedIndex - 1).remove();
                lengthLabels.remove(selectedIndex - 1);
                // 移除连线
                segmentLengths.remove(selectedIndex);// 将要修改的线段从集合中移除
                segmentLengths.remove(selectedIndex - 1);// 将要修改的线段从集合中移除
            }

            // 清除多边形
            if (polygon != null) {
                polygon.remove();
            }

            // 剩余两点画线
            drawingLine = map.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(lineWidth)
                    .color(Color.argb(255, 93, 250, 96))
                    .zIndex(11));

            midMarkers.get(0).setObject(-1);// 更新唯一一个中点的序号，确保之后添加中点不错乱
            areaEmpty = true;
            areaText.setText("0");
            updateTotalLength(segmentLengths);
        } else {
            // 清除多边形
            if (polygon != null) {
                polygon.remove();
            }

            // 移除顶点
            pointMarkers.get(selectedIndex).remove();
            // Four or more points: the vertex and its two edges are removed, one edge joining its
            // former neighbours is added, and the polygon is redrawn.
            pointMarkers.remove(selectedIndex);
            removeHitBox(2, selectedIndex);
            points.remove(selectedIndex);
            // 移除中点（多个点集合边长与标注长度标签的更新）
            if (selectedIndex == 0) {
                // 第一顶点移除，那么中点是序号为长度-1
                midMarkers.get(length - 1).remove();
                // With five points, edges [01,12,23,34,40] lose 40 and 01, leaving [12,23,34]. The
                // new closing edge from old vertex 4 to old vertex 1, now vertex 0, is appended.
                midMarkers.remove(length - 1);
                removeHitBox(1, length - 1);
                // 再一次移除第一点右边的中点
                midMarkers.get(0).remove();
                midMarkers.remove(0);
                removeHitBox(1, 0);
                // 移除长度
                lengthLabels.get(length - 1).remove();
                lengthLabels.remove(length - 1);
                lengthLabels.get(0).remove();
                lengthLabels.remove(0);
                // 移除连线（闭环多边形有n个点，其实有n段线，移除一个顶点就移除两个中点）
                segmentLengths.remove(length - 1);// 将要修改的线段从集合中移除
                segmentLengths.remove(0);// 将要修改的线段从集合中移除
                // 新的闭环线段
                float distance = AMapUtils.calculateLineDistance(points.get(0), points.get(length - 2)); // 计算距离
                double[] getMidPoint = computeMidpoint(points.get(0), points.get(length - 2));
                segmentLengths.add(distance);
                View markermidViewTwo = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                MarkerOptions markermid = new MarkerOptions()
                        .anchor(0.5f, 0.5f)//设置锚点
                        .zIndex(15)
                        .icon(BitmapDescriptorFactory.fromView(markermidViewTwo))
                        .position(new LatLng(getMidPoint[0], getMidPoint[1]))
                        .setFlat(true);
                Marker midPoint = map.addMarker(markermid);
                midMarkers.add(midPoint);
                updateHitBox(new LatLng(getMidPoint[0], getMidPoint[1]), 1, -1, 1);
                updateLengthLabel(getMidPoint, distance, 13, length);

            } else {

                // 其他点被移除，删除该点两侧的中点
                midMarkers.get(selectedIndex).remove();
                // Removing vertex 2 of five: [01,12,23,34,40] loses 23 and 12, leaving [01,34,40].
                // The edge from old 1 to old 3 is then inserted at index 1, giving [01,13,34,40].
                midMarkers.remove(selectedIndex);
                removeHitBox(1, selectedIndex);
                // 移除selectedIndex，再移除selectedIndex-1
                midMarkers.get(selectedIndex - 1).remove();
                midMarkers.remove(selectedIndex - 1);
                removeHitBox(1, selectedIndex - 1);
                // 移除长度
                lengthLabels.get(selectedIndex).remove();
                lengthLabels.remove(selectedIndex);
                lengthLabels.get(selectedIndex - 1).remove();
                lengthLabels.remove(selectedIndex - 1);
                // 移除连线
                segmentLengths.remove(selectedIndex);// 将要修改的线段从集合中移除
                segmentLengths.remove(selectedIndex - 1);// 将要修改的线段从集合中移除
                // 新的线段
                float distance;
                double[] getMidPointEnd;
                // When the removed vertex was the last one, selectedIndex equals the new size, and
                // the new edge closes from the new last vertex to vertex 0.
                if (selectedIndex == points.size()) {
                    distance = AMapUtils.calculateLineDistance(points.get(0), points.get(selectedIndex - 1)); // 计算距离
                    getMidPointEnd = computeMidpoint(points.get(0), points.get(selectedIndex - 1));
                } else {
                    distance = AMapUtils.calculateLineDistance(points.get(selectedIndex), points.get(selectedIndex - 1)); // 计算距离
                    getMidPointEnd = computeMidpoint(points.get(selectedIndex), points.get(selectedIndex - 1));
                }
                // Length, midpoint marker, insert-mode hit box and label (event 14) all go in at
                // selectedIndex - 1.
                segmentLengths.add(selectedIndex - 1, distance);
                View markermidViewTwo = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
                MarkerOptions markermid = new MarkerOptions()
                        .anchor(0.5f, 0.5f)//设置锚点
                        .zIndex(15)
                        .icon(BitmapDescriptorFactory.fromView(markermidViewTwo))
                        .position(new LatLng(getMidPointEnd[0], getMidPointEnd[1]))
                        .setFlat(true);
                Marker midPoint = map.addMarker(markermid);
                midMarkers.add(selectedIndex - 1, midPoint);
                updateHitBox(new LatLng(getMidPointEnd[0], getMidPointEnd[1]), 1, selectedIndex - 1, 1);
                updateLengthLabel(getMidPointEnd, distance, 14, -1); // 更新线段长度标签
            }
            // 绘制多边形
            polygon = map.addPolygon(new PolygonOptions()
                    .addAll(points)
                    .fillColor(Color.argb(120, 93, 245, 96))
                    .strokeColor(Color.argb(255, 93, 250, 96))
                    .strokeWidth(polygonStrokeWidth)
                    .zIndex(12));
            // areaEmpty is cleared before updateTotalLength, and the branch below writes every
            // label.
            float area = AMapUtils.calculateArea(points);
            areaEmpty = false;
            updateTotalLength(segmentLengths);
            float mu = (float) (area * 0.0015);
            float hectare = (float) (area * 0.0001);
            if (area == 0 || area < 0) {
                hectareText.setText("0公顷");
                perimeterText.setText("周长 0米");
                squareMeterText.setText("0平方米");
                largeMu.setText("0大亩");
                areaText.setText("0");
            } else {
                this.area = Double.valueOf(area);
                hectareText.setText(decimalFormat.format(hectare) + "公顷");
                perimeterText.setText("周长 " + perimeter + "米");
                squareMeterText.setText(integerFormat.format(area) + "平方米");
                largeMu.setText(decimalFormat.format(area / 1000) + "大亩");
                areaText.setText(decimalFormat.format(mu));
            }
        }
        // 更新所有序号
        for (int l = 0; l < pointMarkers.size(); l++) {
            // Renumbering keeps every marker's object equal to its list position after the
            // removal.
            pointMarkers.get(l).setObject(l);
        }
        // 重排中点标记点的序号
        for (int m = 0; m < midMarkers.size(); m++) {
            if (m == midMarkers.size() - 1) {
                midMarkers.get(m).setObject(-99999);
            } else {
                midMarkers.get(m).setObject(-(m + 1));
            }
        }
        // 如果还有顶点记录，更新selectedMarker
        if (points.size() > 0) {
            // The selection moves to the previous vertex, or to the last vertex if vertex 0 was
            // removed, and selectedIndex takes that marker's new index.
            if (selectedIndex == 0) {
                selectedMarker.setPosition(pointMarkers.get(pointMarkers.size() - 1).getPosition());
                selectedIndex = (Integer) pointMarkers.get(pointMarkers.size() - 1).getObject();
            } else {
                selectedMarker.setPosition(pointMarkers.get(selectedIndex - 1).getPosition());
                selectedIndex = (Integer) pointMarkers.get(selectedIndex - 1).getObject();
            }
        } else {
            // With no points left, the selection is cleared and the delete button hidden.
            if (selectedMarker != null) {
                selectedMarker.destroy();
            }
            selectedIndex = 99999;
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置我的位置样式并开启定位图层
     */
    public final void enableMyLocation() {
        // Location updates arrive every 3000 ms; the accuracy circle's stroke and fill are fully
        // transparent.
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(6);
        myLocationStyle.interval(3000);
        myLocationStyle.showMyLocation(true);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);
    }

    /**
     * 重设用以判断点击位置是否在标记点周围的碰撞箱，在地图缩放、平移后调用
     */
    public final void rebuildHitBoxes() {
        // Clears all boxes and recomputes them from the markers' current positions at the current
        // zoom. Vertex boxes are inserted at their indices and midpoint boxes appended, so both
        // stay in list order.
        int pointSize = pointMarkers.size();
        vertexMinPoints.clear();
        vertexMaxPoints.clear();
        midMinPoints.clear();
        midMaxPoints.clear();
        for (int t = 0; t < pointSize; t++) {
            Marker marker = pointMarkers.get(t);
            updateHitBox(marker.getPosition(), 2, t, 1);
        }
        int midSize = midMarkers.size();
        for (int o = 0; o < midSize; o++) {
            Marker marker = midMarkers.get(o);
            updateHitBox(marker.getPosition(), 1, -1, 1);
        }
    }

    /**
     * 更新碰撞箱：index为-1时追加，否则addOrReplace为1插入、2替换
     */
    public final void updateHitBox(LatLng point, int markerType, int index, int addOrReplace) {
        // markerType 2 代表是顶点标记点，1是中点标记点
        Point centerScreen = map.getProjection().toScreenLocation(point);

        // The half-size is 18 dp for midpoints and 23 dp for vertices, so the boxes are 36 dp and
        // 46 dp squares centred on the marker.
        int hitBoxSize;
        if (markerType == 1) {
            hitBoxSize = MapUtils.dpToPx(18, context);
        } else {
            hitBoxSize = MapUtils.dpToPx(23, context);
        }

        // The pixel corners become map positions; with rotation off, the top-left corner has the
        // larger latitude and smaller longitude, which hitTestPoint relies on.
        Point minPoint = new Point(centerScreen.x - hitBoxSize, centerScreen.y - hitBoxSize);
        Point maxPoint = new Point(centerScreen.x + hitBoxSize, centerScreen.y + hitBoxSize);
        LatLng minLatLng = map.getProjection().fromScreenLocation(minPoint);// 左上
        LatLng maxLatLng = map.getProjection().fromScreenLocation(maxPoint);// 右下
        // index -1 appends; otherwise mode 1 inserts before index and mode 2 replaces the entry at
        // index.
        if (markerType == 1) {
            if (index == -1) {
                midMinPoints.add(minLatLng);
                midMaxPoints.add(maxLatLng);
            } else {
                if (addOrReplace == 1) {
                    midMinPoints.add(index, minLatLng);
                    midMaxPoints.add(index, maxLatLng);
                } else {// addOrReplace == 2
                    midMinPoints.set(index, minLatLng);
                    midMaxPoints.set(index, maxLatLng);
                }
            }
        } else {
            if (index == -1) {
                vertexMinPoints.add(minLatLng);
                vertexMaxPoints.add(maxLatLng);
            } else {
                if (addOrReplace == 1) {
                    vertexMinPoints.add(index, minLatLng);
                    vertexMaxPoints.add(index, maxLatLng);
                } else {// addOrReplace == 2
                    vertexMinPoints.set(index, minLatLng);
                    vertexMaxPoints.set(index, maxLatLng);
                }
            }
        }
    }

    /**
     * 删除碰撞箱（markerType：1是中点，2是顶点）
     */
    public final void removeHitBox(int markerType, int index) {
        // markerType 1 drops a midpoint box and any other value a vertex box, always from both
        // corner lists together.
        if (markerType == 1) {
            midMinPoints.remove(index);
            midMaxPoints.remove(index);
        } else {
            vertexMinPoints.remove(index);
            vertexMaxPoints.remove(index);
        }
    }

    /**
     * setObject 99999 代表此点为选中点，负的数字代表中点标记点，非负数代表顶点标记点
     * <p>
     * return 0为未点中任何标记，1为点中中点，2为点中顶点
     */
    public final int[] hitTestPoint(Point screenPoint) {
        // Returns {type, index}, where type is 0 for no hit, 1 for a midpoint and 2 for a vertex;
        // {0, 0} means nothing was hit.
        int[] result = {0, 0};
        LatLng testPoint = map.getProjection().fromScreenLocation(screenPoint);
        int pointSize = vertexMinPoints.size();
        // Later matches overwrite earlier ones, so the highest index wins among overlapping boxes,
        // and a midpoint hit beats a vertex hit because midpoints are checked second.
        for (int i = 0; i < pointSize; i++) {
            // A hit means latitude between the bottom (Max) and top (Min) corners and longitude
            // between the left (Min) and right (Max) corners.
            if (testPoint.latitude <= vertexMinPoints.get(i).latitude && testPoint.latitude >= vertexMaxPoints.get(i).latitude && testPoint.longitude >= vertexMinPoints.get(i).longitude && testPoint.longitude <= vertexMaxPoints.get(i).longitude) {
                result[0] = 2;
                result[1] = i;
            }
        }
        int midSize = midMinPoints.size();
        for (int j = 0; j < midSize; j++) {
            if (testPoint.latitude <= midMinPoints.get(j).latitude && testPoint.latitude >= midMaxPoints.get(j).latitude && testPoint.longitude >= midMinPoints.get(j).longitude && testPoint.longitude <= midMaxPoints.get(j).longitude) {
                result[0] = 1;
                result[1] = j;
            }
        }
        return result;
    }

    /**
     * 标记点及文字旋转的角度计算
     */
    public final float computeBearing(LatLng startPoint, LatLng endPoint, boolean isText) {
        // Angle of the line from startPoint to endPoint, with latitude as y and longitude as x, in
        // degrees counter-clockwise from east and normalised to 0 to 360.
        double deltaLatitude = endPoint.latitude - startPoint.latitude;
        double deltaLongitude = endPoint.longitude - startPoint.longitude;
        double angle;
        // A longitude difference below 1e-10 is treated as due north or due south.
        if (Math.abs(deltaLongitude) < 1e-10) {
            angle = deltaLatitude > 0 ? Math.PI / 2 : -Math.PI / 2;
        } else {
            angle = Math.atan2(deltaLatitude, deltaLongitude);
        }

        if (angle < 0) {
            angle += 2 * Math.PI;
        }

        angle = angle * 180 / Math.PI;

        // For text, angles in (90, 180] gain 180 and angles in (180, 270] lose 180, e.g. 135
        // becomes 315 and 200 becomes 20. Markers instead get 90 added.
        if (isText) {
            if (angle > 90 && angle <= 180) {
                angle += 180;
            } else if (angle > 180 && angle <= 270) {
                angle -= 180;
            }
        } else {
            angle += 90;
        }
        return (float) angle;
    }

    /**
     * 更新线长标签
     *
     * @param getMidPoint       中点坐标
     * @param distance          距离值
     * @param eventFunc         事件类型
     * @param transmissionIndex 特殊传参
     */
    public void updateLengthLabel(double[] getMidPoint, double distance, int eventFunc, int transmissionIndex) {
        // The first switch picks the edge endpoints that set the label's angle for each event; the
        // second switch adds a new Text or updates an existing one. An event outside 1 to 14
        // leaves the bearing at 0 and changes no label.
        float bearing = 0;
        switch (eventFunc) {
            // Events 1 and 3 both measure edge 0, from vertex 0 to vertex 1.
            case 3:
            case 1:
                // 第一条线段
                bearing = computeBearing(points.get(0), points.get(1), true);
                break;
            case 9:
                // 闭环线段
                bearing = computeBearing(points.get(points.size() - 1), points.get(0), true);
                break;
            // Event 13 expects transmissionIndex to be the vertex count before a removal, so
            // transmissionIndex - 2 is the new last vertex.
            case 13:
                // 删除第一顶点后的闭环线段
                bearing = computeBearing(points.get(transmissionIndex - 2), points.get(0), true);
                break;
            case 10:
                // 第二个点
                bearing = computeBearing(points.get(points.size() - 2), points.get(points.size() - 1), true);
                break;
            case 11:
                // 多点之间打点
                bearing = computeBearing(points.get(points.size() - 2), points.get(points.size() - 1), true);
                break;
            case 12:
                // 结束之后的线段标记
                bearing = computeBearing(points.get(points.size() - 1), points.get(0), true);
                break;
            // Event 4 expects the current vertex count and measures from vertex 0 to the last
            // vertex.
            case 4:
                // 一个顶点拉闭环线段
                bearing = computeBearing(points.get(0), points.get(transmissionIndex - 1), true);
                break;
            // When transmissionIndex is the last index, the label belongs to the closing edge and
            // is angled from vertex 0.
            case 2:
                // 中点插顶点   需传参transmissionIndex表示点集位置
                if (transmissionIndex == points.size() - 1) {
                    bearing = computeBearing(points.get(0), points.get(transmissionIndex), true);
                } else {
                    bearing = computeBearing(points.get(transmissionIndex), points.get(transmissionIndex + 1), true);
                }
                break;
            // Both cases read selectedIndex, so it must already hold the new vertex's index.
            case 5:
                // 闭环点插点:transmissionIndex等于0表示为左点，1表示为右点
                if (transmissionIndex == 1) {
                    bearing = computeBearing(points.get(selectedIndex), points.get(0), true);
                } else {
                    bearing = computeBearing(points.get(selectedIndex - 1), points.get(selectedIndex), true);
                }
                break;
            case 6:
                //非闭环插点
                bearing = computeBearing(points.get(selectedIndex - 1), points.get(selectedIndex), true);
                break;
            case 7:
                //非闭环拖动顶点
                bearing = computeBearing(points.get(selectedIndex - 1), points.get(selectedIndex), true);
                break;
            case 8:
                //多个顶点拖动-下一线段   transmissionIndex表示下一顶点的位置
                bearing = computeBearing(points.get(selectedIndex), points.get(transmissionIndex), true);
                break;
            case 14:
                //非闭环删除顶点
                if (selectedIndex == points.size()) {
                    bearing = computeBearing(points.get(selectedIndex - 1), points.get(0), true);
                } else {
                    bearing = computeBearing(points.get(selectedIndex - 1), points.get(selectedIndex), true);
                }
                break;
        }

        // 移动标签位置，防止标签嵌进标记点
        Point centralPosition = map.getProjection().toScreenLocation(new LatLng(getMidPoint[0], getMidPoint[1]));
        // Steep lines (bearing 45 to 135 or 225 to 315) shift the label textSize pixels left, and
        // other lines shift it textSize pixels up, e.g. 35 px with the default size.
        if (bearing >= 45 && bearing <= 135 || bearing >= 225 && bearing <= 315) {// 上OR下
            centralPosition.x -= textSize;
        } else {// 左OR右
            centralPosition.y -= textSize;
        }

        Text workDistance;
        LatLng lat = map.getProjection().fromScreenLocation(centralPosition);
        switch (eventFunc) {
            case 1:
            case 2:
            case 5:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // New labels show the distance with two decimals followed by 米, in white at
                // z-index 12. They are appended, so these events must be raised in edge order.
                workDistance = map.addText(new TextOptions().backgroundColor(textBackgroundColor).fontSize(textSize)
                        .rotate(bearing).text(decimalFormat.format(distance) + "米")
                        .position(lat)
                        .zIndex(12).fontColor(Color.WHITE));
                lengthLabels.add(workDistance);
                break;
            // Update events rewrite the position, text and angle of an existing label: 3 uses
            // label 0, 7 uses selectedIndex - 1, 8 uses selectedIndex, and 4 uses
            // transmissionIndex - 1.
            case 3:
                lengthLabels.get(0).setPosition(lat);
                lengthLabels.get(0).setText(decimalFormat.format(distance) + "米");
                lengthLabels.get(0).setRotate(bearing);
                break;
            case 7://非闭环拖动顶点
                lengthLabels.get(selectedIndex - 1).setPosition(lat);
                lengthLabels.get(selectedIndex - 1).setText(decimalFormat.format(distance) + "米");
                lengthLabels.get(selectedIndex - 1).setRotate(bearing);
                break;
            case 8://多个顶点拖动-下一线段
                lengthLabels.get(selectedIndex).setPosition(lat);
                lengthLabels.get(selectedIndex).setText(decimalFormat.format(distance) + "米");
                lengthLabels.get(selectedIndex).setRotate(bearing);
                break;
            case 4:
                lengthLabels.get(transmissionIndex - 1).setPosition(lat);
                lengthLabels.get(transmissionIndex - 1).setText(decimalFormat.format(distance) + "米");
                lengthLabels.get(transmissionIndex - 1).setRotate(bearing);
                break;
            case 6:
                //多个顶点插顶点
                workDistance = map.addText(new TextOptions().backgroundColor(textBackgroundColor).fontSize(textSize)
                        .rotate(bearing).text(decimalFormat.format(distance) + "米")
                        .position(lat)
                        .zIndex(12).fontColor(Color.WHITE));
                // Event 6 inserts at selectedIndex - transmissionIndex, matching the p loop in
                // onMapTouch.
                lengthLabels.add(selectedIndex - transmissionIndex, workDistance);
                break;
            case 14:
                //非闭环删顶点-更新周围中点线段长度标注
                workDistance = map.addText(new TextOptions().backgroundColor(textBackgroundColor).fontSize(textSize)
                        .rotate(bearing).text(decimalFormat.format(distance) + "米")
                        .position(lat)
                        .zIndex(12).fontColor(Color.WHITE));
                // Event 14 inserts at selectedIndex - 1, matching where removeSelectedPoint
                // inserted the new edge's length and marker.
                lengthLabels.add(selectedIndex - 1, workDistance);
                break;
        }
    }

}
