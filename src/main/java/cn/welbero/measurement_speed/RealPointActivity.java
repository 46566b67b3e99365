/*
 * Measures a field by having the user walk to each corner and take the current GPS fix as a
 * polygon vertex, then shows vertices, edge lengths, area and perimeter on an AMap view and
 * uploads the plot. LocationRealService writes each fix to the "lat"/"lng" preferences and its
 * path to real_gps_area, then broadcasts; onFix reads both back. Every change to points goes
 * through redraw, which rebuilds all vertex overlays and fills segmentLengths for refreshFigures.
 * Saving runs MassifGroupActivity, onActivityResult, drawFinalPolygon, a map screenshot and
 * uploadFarm, and saveFailed restores the editing view.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import api.MeasureApi;
import app.farmwork.database.RealGpsAreaDbHelper;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;

import cn.welbero.measurement_speed.fragment.FirstPlayFragment;
import cn.welbero.measurement_speed.service.LocationRealService;
import cn.welbero.measurement_speed.util.ApiGetFarmAddress;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;
import cn.welbero.measurement_speed.util.ApiSaveFarm;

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
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.amap.api.maps.model.TextOptions;
import com.amap.api.maps.model.TileOverlay;
import com.google.gson.Gson;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 农机实时点：逐点测量。LocationRealService 每秒定位，把当前点写入 "lat"/"lng"，把走过的轨迹写入
 * real_gps_area；到达地块角点时点"定位打点"，取当前点作为地块的一个顶点。
 */
public class RealPointActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Base for every Retrofit client this class builds: uploadFarm, fetchFarmAddress and
     * showTutorialVideo.
     */
    public String baseUrl = "https://api.example";
    /**
     * The receiver registered in onCreate listens only for this action, so the service's
     * broadcasts must use exactly this string.
     */
    public String broadcastAction = "cn.welbero.measure.real.BUNDLE_ACTION";

    /**
     * context and activity both hold this instance, so anonymous callbacks and helpers can use
     * them without naming the outer class.
     */
    public Context context = this;
    public Activity activity = this;
    /**
     * The "measurement" preferences are shared with the location service and hold the api_token,
     * the lat/lng handoff, the traffic toggle and tutorial data. Every write here goes through
     * commit, so it is stored synchronously.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor editor;
    public String apiToken = "";

    public MapView mapView;
    public AMap aMap;
    /**
     * Created on the first enable in showTraffic, and after that only shown or hidden.
     */
    public TileOverlay tileOverlay;
    public boolean trafficEnabled;

    public TextView muText, hectareText, squareMeterText, largeMuText, perimeterText, edgeText;
    public TextView tipsText, searchText, hideDisplayText, deleteButton, saveButton;
    public ImageView transformationIcon;
    /**
     * dataLayout is the panel that can be collapsed, tutorialView holds the tutorial fragment, and
     * progressLayout stays visible while an upload is running.
     */
    public View dataLayout, tutorialView, progressLayout;

    // 已打的顶点
    public List<LatLng> points = new ArrayList<>();
    /**
     * pointMarkers, lengthLabels and segmentLengths are rebuilt from points on every redraw, so
     * their indexes follow the vertex order. Segment i runs from vertex i to vertex i+1, and with
     * three or more vertices the last segment closes back to vertex 0.
     */
    public List<Marker> pointMarkers = new ArrayList<>();
    public List<Text> lengthLabels = new ArrayList<>();
    public List<Float> segmentLengths = new ArrayList<>();
    /**
     * Only one of these exists at a time: edgeLine for exactly two vertices, polygon for three or
     * more. redraw removes both before it draws either.
     */
    public Polyline edgeLine;
    public Polygon polygon;
    /**
     * trackLine is the walked path read from the database and does not depend on the vertices.
     * locationMarker is the live position, and it has no object attached, so marker clicks ignore
     * it.
     */
    public Polyline trackLine;
    public Marker locationMarker;
    // 选中的顶点序号，-1 表示未选中
    public int selectedIndex = -1;

    // 与 LocationRealService 相同的卫星数门槛
    public int minSatellites = 10;
    /**
     * Both hold the values from the last broadcast. satellites gates markPoint and picks the hint
     * in showTips.
     */
    public int satellites;
    public String accuracy = "";
    /**
     * Cleared after the first fix, so the camera moves to the user's position only once.
     */
    public boolean firstFix = true;
    /**
     * area is in square meters and perimeter in meters. refreshFigures recomputes both, and
     * uploadFarm sends them unformatted.
     */
    public double area;
    public double perimeter;
    /**
     * Two decimals for lengths and most area units, no decimals for square meters; for example
     * 12.3456 becomes "12.35".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");
    public DecimalFormat integerFormat = new DecimalFormat("0");
    public BroadcastReceiver locationReceiver;
    /**
     * Gives access to the real_gps_area table, which the service fills and this activity reads and
     * clears.
     */
    public RealGpsAreaDbHelper dbHelper;

    // 地块信息（MassifGroupActivity 返回）
    public String farmName = "", remarks = "", groupId = "0", ownerName = "", ownerMobile = "";
    /**
     * address is filled in the background by fetchFarmAddress after the first vertex. If that
     * request fails it stays null, and uploadFarm then sends an empty string through text.
     */
    public String crop = "", year = "", farmColor = "", address;
    /**
     * Photo list returned by MassifGroupActivity and passed to PlotPhotos.attach after a
     * successful save.
     */
    public ArrayList<String> imageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 测量时保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_real_point);
        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();

        // The token is read once here, and the tutorial request and all uploads use this copy.
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        editor = prefs.edit();
        apiToken = prefs.getString("api_token", "");
        dbHelper = new RealGpsAreaDbHelper(context, "DataRealGpsArea.db3", null, 1);

        findViewById(R.id.real_point_fanhui).setOnClickListener(this);
        searchText = findViewById(R.id.real_point_search);
        searchText.setOnClickListener(this);
        findViewById(R.id.real_point_course).setOnClickListener(this);
        tutorialView = findViewById(R.id.real_point_fragment);

        dataLayout = findViewById(R.id.real_point_layout);
        muText = findViewById(R.id.real_point_zuoyemianji_mu);
        hectareText = findViewById(R.id.real_point_gongqing);
        squareMeterText = findViewById(R.id.real_point_pingfangmi);
        largeMuText = findViewById(R.id.real_point_damu);
        perimeterText = findViewById(R.id.real_point_zhouchang);
        edgeText = findViewById(R.id.real_point_ground_edge);
        findViewById(R.id.real_point_layout_hide_display).setOnClickListener(this);
        hideDisplayText = findViewById(R.id.real_point_hide_display_content);
        tipsText = findViewById(R.id.real_point_tips);

        transformationIcon = findViewById(R.id.real_point_transformation);
        transformationIcon.setOnClickListener(this);
        findViewById(R.id.real_point_fangda).setOnClickListener(this);
        findViewById(R.id.real_point_suoxiao).setOnClickListener(this);
        findViewById(R.id.real_point_dingwei).setOnClickListener(this);
        findViewById(R.id.real_point_huitui).setOnClickListener(this);
        deleteButton = findViewById(R.id.real_point_del);
        deleteButton.setOnClickListener(this);
        saveButton = findViewById(R.id.real_point_baocun);
        saveButton.setOnClickListener(this);
        progressLayout = findViewById(R.id.loading_layout);

        // initMap must run first, because showTraffic and every drawing method need aMap.
        initMap(savedInstanceState);
        trafficEnabled = prefs.getBoolean("real_point_boolean_transformation", false);
        showTraffic();

        // 首次进入自动播放教程
        if (prefs.getString("RealPointActivity_getVodTutorialList", "false").equals("false")) {
            showTutorialVideo("RealPointActivity", R.id.real_point_fragment, apiToken, "点测教程");
            // The flag is a string, not a boolean. It is committed right away, so the tutorial
            // auto-plays only on the first visit even if the video request then fails.
            editor.putString("RealPointActivity_getVodTutorialList", "true");
            editor.commit();
        }

        // The broadcast carries only signal data: satellites (0 when the extra is missing) and
        // accuracy. onFix reads the position itself from the preferences.
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                satellites = intent.getIntExtra("satellites", 0);
                accuracy = intent.getStringExtra("currentAccuracy");
                onFix();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(broadcastAction);
        // 广播只来自本应用的服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationReceiver, filter);
        }

        // startMeasuring clears the old track and resets the fix before the service starts, so
        // stale data is never shown. redraw then sets the figures to zero for the empty point
        // list.
        startMeasuring();
        redraw();
    }

    /**
     * Sets up the map and its click handling. Vertex selection is changed only here and by the
     * editing methods, and every change is followed by redraw.
     */
    public void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMap. The lifecycle overrides at
        // the end of the class keep forwarding the other callbacks.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        // The built-in zoom and location buttons are turned off because custom buttons handled in
        // onClick replace them. Rotate and tilt are off, so the map stays north-up and flat.
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // 只有顶点带序号，点击顶点切换选中
                if (marker.getObject() instanceof Integer) {
                    int index = (Integer) marker.getObject();
                    // Tapping the selected vertex again clears the selection. For example, with
                    // selectedIndex 2, tapping vertex 2 gives -1 and tapping vertex 0 gives 0.
                    // Returning true consumes every marker click, so the SDK's default click
                    // handling never runs.
                    selectedIndex = selectedIndex == index ? -1 : index;
                    redraw();
                }
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map clears the selection. redraw runs only if something was
                // selected, which avoids a full rebuild of the overlays.
                if (selectedIndex >= 0) {
                    selectedIndex = -1;
                    redraw();
                }
            }
        });
    }

    /**
     * 清空上次的轨迹和校准坐标，启动定位服务
     */
    public void startMeasuring() {
        // Prepares a new session and starts the service. It must run before the first fix is read,
        // or an old track and position would show up.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL("DELETE FROM real_gps_area");
        // 服务用上一个点计算距离，"0" 表示没有上一个点
        editor.putString("lat", "0");
        editor.putString("lng", "0");
        // stop_real_location is also reset to "0" before the service starts.
        editor.putString("stop_real_location", "0");
        editor.commit();
        Intent intent = new Intent(context, LocationRealService.class);
        // On Android 8 and later the service is started with startForegroundService, and the
        // service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Stops the service and deletes the recorded track. The lat/lng preferences are left as they
     * are until the next startMeasuring.
     */
    public void stopMeasuring() {
        context.stopService(new Intent(context, LocationRealService.class));
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        database.execSQL("DELETE FROM real_gps_area");
    }

    /**
     * 服务广播一次定位：更新当前位置、轨迹和提示
     */
    public void onFix() {
        // Returns early until the service has written a real fix.
        LatLng current = currentFix();
        if (current == null) {
            return;
        }
        // The marker is created on the first fix and only moved after that. Its zIndex 14 puts it
        // above the track (10), the line (11) and the polygon (12), and below vertices (15) and
        // labels (16).
        if (locationMarker == null) {
            locationMarker = aMap.addMarker(new MarkerOptions()
                    .position(current)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.automatic_locate))
                    .zIndex(14));
        } else {
            locationMarker.setPosition(current);
        }
        if (firstFix) {
            firstFix = false;
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 17));
        }
        // drawTrack reads the whole table again on every fix.
        drawTrack();
        showTips(current);
    }

    /**
     * 服务写入的当前点，尚未定位时为 null
     */
    public LatLng currentFix() {
        // Returns the current point that the service stored in preferences.
        String lat = prefs.getString("lat", "0");
        String lng = prefs.getString("lng", "0");
        // "0" is the sentinel written by startMeasuring. If either coordinate is exactly "0",
        // there is no fix yet.
        if (lat.equals("0") || lng.equals("0")) {
            return null;
        }
        return new LatLng(Double.valueOf(lat), Double.valueOf(lng));
    }

    /**
     * The hints are checked in order: weak signal first, then no vertex yet, then the distance to
     * the last vertex. With 8 satellites the weak-signal hint shows even when vertices exist.
     */
    public void showTips(LatLng current) {
        String signal = "（卫星" + satellites + "颗，精度" + accuracy + "米）";
        if (satellites < minSatellites) {
            tipsText.setText("操作提示：GPS信号弱，请到室外开阔处" + signal);
        } else if (points.isEmpty()) {
            tipsText.setText("操作提示：到达地块角点后点击定位打点" + signal);
        } else {
            // Straight-line distance in meters from the last vertex to the live position, shown
            // with two decimals.
            float distance = AMapUtils.calculateLineDistance(points.get(points.size() - 1), current);
            tipsText.setText("操作提示：距上一点" + decimalFormat.format(distance) + "米" + signal);
        }
    }

    /**
     * 用 real_gps_area 中的轨迹画出走过的路线
     */
    public void drawTrack() {
        // Rebuilds the walked path from the table each time it is called.
        List<LatLng> track = new ArrayList<>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        // ORDER BY id keeps the insert order, so the polyline follows the path actually walked.
        Cursor cursor = database.rawQuery("SELECT lat,lng FROM real_gps_area ORDER BY id ASC", null);
        while (cursor.moveToNext()) {
            track.add(new LatLng(cursor.getDouble(0), cursor.getDouble(1)));
        }
        cursor.close();
        // The old line is always removed. A track with fewer than two rows leaves no line on the
        // map.
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        if (track.size() >= 2) {
            trackLine = aMap.addPolyline(new PolylineOptions()
                    .addAll(track)
                    .width(4)
                    .color(Color.argb(200, 64, 172, 241))
                    .zIndex(10));
        }
    }

    /**
     * 取当前定位点作为新顶点
     */
    public void markPoint() {
        // A vertex is accepted only if a fix exists, the signal is strong enough and the point is
        // at least 1 m from the previous vertex.
        LatLng current = currentFix();
        if (current == null) {
            Toast.makeText(context, "正在定位，请稍候", Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses the same threshold as showTips: fewer than 10 satellites blocks marking.
        if (satellites < minSatellites) {
            Toast.makeText(context, "GPS信号弱，暂不能打点", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the last vertex is compared. For example, a point 0.6 m away is rejected and one
        // 1.0 m away is accepted.
        if (!points.isEmpty() && AMapUtils.calculateLineDistance(points.get(points.size() - 1), current) < 1) {
            Toast.makeText(context, "与上一个点距离太近", Toast.LENGTH_SHORT).show();
            return;
        }
        points.add(current);
        // The address is looked up only for the first vertex. Undoing it and marking a new first
        // vertex fetches it again and overwrites address.
        if (points.size() == 1) {
            fetchFarmAddress(current);
        }
        selectedIndex = -1;
        redraw();
        // The camera pans to the new vertex without changing the zoom.
        aMap.animateCamera(CameraUpdateFactory.newLatLng(current));
    }

    public void undoPoint() {
        if (points.isEmpty()) {
            Toast.makeText(context, "没有可撤回的点", Toast.LENGTH_SHORT).show();
            return;
        }
        // Removes only the newest vertex. Clearing the selection keeps a stale index from pointing
        // at a vertex that no longer exists.
        points.remove(points.size() - 1);
        selectedIndex = -1;
        redraw();
    }

    public void deleteSelectedPoint() {
        // The bounds check also catches a selection left over after the list got shorter.
        if (selectedIndex < 0 || selectedIndex >= points.size()) {
            Toast.makeText(context, "请先点击要删除的点", Toast.LENGTH_SHORT).show();
            return;
        }
        // selectedIndex is an int, so this calls remove(int) and deletes by position. Later
        // vertices shift down by one, which is why the selection is cleared and redraw numbers the
        // markers again.
        points.remove(selectedIndex);
        selectedIndex = -1;
        redraw();
    }

    /**
     * 按 points 重画顶点、边长标注、连线或多边形，并刷新面积
     */
    public void redraw() {
        // Everything is removed and rebuilt from points, so overlays can never drift out of step
        // with the list.
        for (Marker marker : pointMarkers) {
            marker.remove();
        }
        pointMarkers.clear();
        for (Text label : lengthLabels) {
            label.remove();
        }
        lengthLabels.clear();
        segmentLengths.clear();
        if (edgeLine != null) {
            edgeLine.remove();
            edgeLine = null;
        }
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }

        for (int i = 0; i < points.size(); i++) {
            // The selected vertex is drawn with the hollow layout, and every other vertex with the
            // normal one.
            int layout = i == selectedIndex ? R.layout.layout_marker_hollow : R.layout.layout_marker;
            View markerView = LayoutInflater.from(context).inflate(layout, null, false);
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .zIndex(15)
                    .icon(BitmapDescriptorFactory.fromView(markerView))
                    .position(points.get(i))
                    .setFlat(true));
            // The index stored here is what the marker click listener reads. It stays correct
            // because all markers are recreated on every redraw.
            marker.setObject(i);
            pointMarkers.add(marker);
        }

        // 第 i 条边连接第 i、i+1 个点，三点以上再加闭合边
        int edges = points.size() >= 3 ? points.size() : points.size() - 1;
        for (int i = 0; i < edges; i++) {
            LatLng from = points.get(i);
            // The modulo only matters on the closing edge. With 3 points, edges is 3, and i=2
            // gives (2+1)%3=0. With 1 point edges is 0, and with 0 points it is -1; in both cases
            // the loop does not run.
            LatLng to = points.get((i + 1) % points.size());
            float length = AMapUtils.calculateLineDistance(from, to);
            segmentLengths.add(length);
            // The result is read as latitude at mid[0] and longitude at mid[1] to place the label.
            double[] mid = MapUtils.computeMidpoint(from, to);
            lengthLabels.add(aMap.addText(new TextOptions()
                    .text(decimalFormat.format(length) + "米")
                    .position(new LatLng(mid[0], mid[1]))
                    .fontSize(35)
                    .fontColor(Color.WHITE)
                    .backgroundColor(Color.TRANSPARENT)
                    .zIndex(16)));
        }

        // A single vertex gets only its marker, two get a line, and three or more get a filled
        // polygon.
        if (points.size() == 2) {
            edgeLine = aMap.addPolyline(new PolylineOptions()
                    .addAll(points)
                    .width(6)
                    .color(Color.argb(255, 93, 250, 96))
                    .zIndex(11));
        } else if (points.size() >= 3) {
            polygon = aMap.addPolygon(new PolygonOptions()
                    .addAll(points)
                    .fillColor(Color.argb(120, 93, 245, 96))
                    .strokeColor(Color.argb(255, 93, 250, 96))
                    .strokeWidth(6)
                    .zIndex(12));
        }
        // The delete button is shown only while a vertex is selected.
        deleteButton.setVisibility(selectedIndex >= 0 ? View.VISIBLE : View.GONE);
        // Must come after the segment loop, because refreshFigures reads segmentLengths.
        refreshFigures();
    }

    /**
     * Turns area and segmentLengths into the display texts.
     */
    public void refreshFigures() {
        // calculateArea gives square meters, and an area needs at least three vertices, so fewer
        // give 0.
        area = points.size() >= 3 ? AMapUtils.calculateArea(points) : 0;
        perimeter = 0;
        StringBuilder edges = new StringBuilder();
        // The perimeter is the sum of segmentLengths. With two vertices it equals the single
        // segment, not twice that. Edge texts are joined with "、".
        for (int i = 0; i < segmentLengths.size(); i++) {
            perimeter += segmentLengths.get(i);
            edges.append(i == 0 ? "" : "、").append(decimalFormat.format(segmentLengths.get(i))).append("米");
        }
        // For example, 2000 m² gives 3.00 in muText, "0.20公顷", "2000平方米" and "2.00大亩".
        muText.setText(decimalFormat.format(area * 0.0015));
        hectareText.setText(decimalFormat.format(area * 0.0001) + "公顷");
        squareMeterText.setText(integerFormat.format(area) + "平方米");
        largeMuText.setText(decimalFormat.format(area / 1000) + "大亩");
        perimeterText.setText("周长 " + decimalFormat.format(perimeter) + "米");
        edgeText.setText("边长 " + (edges.length() == 0 ? "无" : edges.toString()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.real_point_fanhui) {
            confirmLeave();
        } else if (id == R.id.real_point_search) {
            // The search result comes back with resultCode 33. Both this request and the save
            // request use requestCode 0, so onActivityResult tells them apart only by resultCode.
            Intent intent = new Intent(context, BlockSearchActivity.class);
            intent.putExtra("Boolean", true);
            startActivityForResult(intent, 0);
        } else if (id == R.id.real_point_course) {
            // A manual replay shows the container first. The fragment's release callback hides it
            // again.
            tutorialView.setVisibility(View.VISIBLE);
            showTutorialVideo("RealPointActivity", R.id.real_point_fragment, apiToken, "点测教程");
        } else if (id == R.id.real_point_layout_hide_display) {
            // 收起或展开面积数据
            if (dataLayout.getVisibility() == View.VISIBLE) {
                dataLayout.setVisibility(View.GONE);
                hideDisplayText.setText("显示");
            } else {
                dataLayout.setVisibility(View.VISIBLE);
                hideDisplayText.setText("隐藏");
            }
        } else if (id == R.id.real_point_transformation) {
            // The toggle is committed at once, so the next onCreate restores it.
            trafficEnabled = !trafficEnabled;
            editor.putBoolean("real_point_boolean_transformation", trafficEnabled);
            editor.commit();
            showTraffic();
        } else if (id == R.id.real_point_fangda) {
            // Zooms one level in or out around the current camera target.
            CameraPosition position = aMap.getCameraPosition();
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position.target, position.zoom + 1));
        } else if (id == R.id.real_point_suoxiao) {
            CameraPosition position = aMap.getCameraPosition();
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position.target, position.zoom - 1));
        } else if (id == R.id.real_point_dingwei) {
            markPoint();
        } else if (id == R.id.real_point_huitui) {
            undoPoint();
        } else if (id == R.id.real_point_del) {
            deleteSelectedPoint();
        } else if (id == R.id.real_point_baocun) {
            onSaveClicked();
        }
    }

    /**
     * 路况图层开关
     */
    public void showTraffic() {
        // The traffic layer and the extra tile overlay always change together, and the icon shows
        // the current state.
        aMap.setTrafficEnabled(trafficEnabled);
        if (trafficEnabled) {
            transformationIcon.setImageResource(R.drawable.map_open);
            // The overlay is placed at the camera target at the moment of the first enable and
            // reused after that.
            if (tileOverlay == null) {
                LatLng target = aMap.getCameraPosition().target;
                tileOverlay = MapMarkerHelper.addTileOverlay(context, aMap, target.latitude, target.longitude);
            } else {
                tileOverlay.setVisible(true);
            }
        } else {
            transformationIcon.setImageResource(R.drawable.map_close);
            if (tileOverlay != null) {
                tileOverlay.setVisible(false);
            }
        }
    }

    public void onSaveClicked() {
        // Fewer than three vertices have no area, so saving stops here.
        if (points.size() < 3) {
            Toast.makeText(context, "至少打三个点才能保存", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block a second save. It is enabled again by result 39 or by saveFailed; a
        // successful upload finishes the activity instead.
        saveButton.setEnabled(false);
        // 先填写地块信息，结果在 onActivityResult 中处理
        Intent intent = new Intent(context, MassifGroupActivity.class);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 33 && data != null) {
            // 搜索地址返回
            searchText.setText(data.getStringExtra("address"));
            // Coordinates arrive as strings and are parsed before the camera moves there.
            LatLng target = new LatLng(Double.valueOf(data.getStringExtra("search_lat")), Double.valueOf(data.getStringExtra("search_lng")));
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(target, 17));
        } else if (resultCode == 36 && data != null) {
            farmName = data.getStringExtra("stringEitetextName");
            remarks = data.getStringExtra("stringEdittextRemarks");
            groupId = data.getStringExtra("stringGroupID");
            ownerName = data.getStringExtra("owner_name");
            ownerMobile = data.getStringExtra("owner_mobile");
            crop = data.getStringExtra("crop");
            year = data.getStringExtra("year");
            farmColor = data.getStringExtra("farm_color");
            imageList = data.getStringArrayListExtra("image_list");
            // A missing or blank group becomes "0", which is also the field's initial value.
            if (groupId == null || groupId.trim().equals("")) {
                groupId = "0";
            }
            // The final polygon has to be drawn before the screenshot is requested, so the
            // captured image shows the plot in its chosen color.
            progressLayout.setVisibility(View.VISIBLE);
            drawFinalPolygon();
            aMap.getMapScreenShot(screenShotListener);
        } else if (resultCode == 39) {
            saveButton.setEnabled(true);
        }
    }

    /**
     * 截图前隐藏编辑用的标记，按地块颜色画多边形并让地块居中
     */
    public void drawFinalPolygon() {
        // redraw runs first so the markers are current and no hollow vertex remains. The bounds
        // are then built from those markers before they are hidden.
        selectedIndex = -1;
        redraw();
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (Marker marker : pointMarkers) {
            builder.include(marker.getPosition());
            marker.setVisible(false);
        }
        for (Text label : lengthLabels) {
            label.setVisible(false);
        }
        if (locationMarker != null) {
            locationMarker.setVisible(false);
        }
        // The track is removed for the screenshot, and saveFailed draws it again.
        if (trackLine != null) {
            trackLine.remove();
            trackLine = null;
        }
        if (polygon != null) {
            polygon.remove();
        }
        if (farmColor == null || farmColor.equals("")) {
            farmColor = "#5DFA60";
        }
        // 填充色为固定透明度前缀加描边色的 RGB
        String rgb = farmColor.substring(1);
        if (rgb.length() == 8) {
            rgb = rgb.substring(2);
        }
        String fillColor = getResources().getString(R.string.plot_fill_alpha_prefix) + rgb;
        polygon = aMap.addPolygon(new PolygonOptions()
                .addAll(points)
                .fillColor(Color.parseColor(fillColor))
                .strokeColor(Color.parseColor(farmColor))
                .strokeWidth(10)
                .zIndex(12));
        // Fits the vertices into a 700×700 area with 100 padding. The builder is never empty
        // because saving needs at least three vertices.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 700, 700, 100));
    }

    /**
     * Receives the map screenshot requested in onActivityResult and hands a cropped copy to
     * uploadFarm.
     */
    public AMap.OnMapScreenShotListener screenShotListener = new AMap.OnMapScreenShotListener() {
        @Override
        public void onMapScreenShot(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // 截取中间 800*800 的区域后在子线程上传
            final Bitmap cropped = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cropped);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, -(bitmap.getWidth() / 2 - 400), -(bitmap.getHeight() / 2 - 400), new Paint());
            // uploadFarm writes the bitmap to a file, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFarm(cropped);
                }
            }).start();
        }

        @Override
        public void onMapScreenShot(Bitmap bitmap, int status) {
        }
    };

    /**
     * Sends the image, the geometry and the plot details as one multipart request, then hands the
     * result to the success path or to saveFailed.
     */
    public void uploadFarm(Bitmap image) {
        File file = new MapUtils().saveBitmapToFile(context, image);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
        MultipartBody.Part _apiToken = MultipartBody.Part.createFormData("api_token", apiToken);
        // 1 点测，3 绕地，4 逐点实测
        MultipartBody.Part _mode = MultipartBody.Part.createFormData("mode", "4");
        MultipartBody.Part _area_num = MultipartBody.Part.createFormData("area_num", String.valueOf(area));
        // Gson turns the vertex list into a JSON array in vertex order.
        MultipartBody.Part _points = MultipartBody.Part.createFormData("points", new Gson().toJson(points));
        MultipartBody.Part _perimeter = MultipartBody.Part.createFormData("perimeter", String.valueOf(perimeter));
        // text turns null fields into empty strings, so every part is always sent.
        MultipartBody.Part _address = MultipartBody.Part.createFormData("address", text(address));
        MultipartBody.Part _name = MultipartBody.Part.createFormData("name", text(farmName));
        MultipartBody.Part _farm_group_id = MultipartBody.Part.createFormData("farm_group_id", groupId);
        MultipartBody.Part _remarks = MultipartBody.Part.createFormData("remarks", text(remarks));
        MultipartBody.Part _owner_name = MultipartBody.Part.createFormData("owner_name", text(ownerName));
        MultipartBody.Part _owner_mobile = MultipartBody.Part.createFormData("owner_mobile", text(ownerMobile));
        MultipartBody.Part _crop = MultipartBody.Part.createFormData("crop", text(crop));
        MultipartBody.Part _year = MultipartBody.Part.createFormData("year", text(year));
        MultipartBody.Part _farm_color = MultipartBody.Part.createFormData("farm_color", text(farmColor));

        // A new Retrofit client is built on every call, with the same base URL and the Gson
        // converter.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiSaveFarm> call = api.saveFarm(_apiToken, _mode, _area_num, _points, _perimeter, body, _address, _name,
                _farm_group_id, _remarks, _owner_name, _owner_mobile, _crop, _year, _farm_color);
        call.enqueue(new Callback<ApiSaveFarm>() {
            @Override
            public void onResponse(Call<ApiSaveFarm> call, Response<ApiSaveFarm> response) {
                // Only code 1 with a body counts as success. The photos are then attached to the
                // returned id, measuring is stopped and the track cleared, and MyFarmActivity
                // replaces this screen.
                if (response.body() != null && response.body().getCode() == 1) {
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    PlotPhotos.attach(apiToken, response.body().getData().getId(), imageList);
                    stopMeasuring();
                    startActivity(new Intent(context, MyFarmActivity.class));
                    finish();
                } else {
                    // A null body or any other code takes the same path as a network failure.
                    saveFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiSaveFarm> call, Throwable t) {
                saveFailed();
            }
        });
    }

    /**
     * 上传失败时恢复编辑状态，可再次保存
     */
    public void saveFailed() {
        Toast.makeText(context, "保存失败，请重试", Toast.LENGTH_SHORT).show();
        progressLayout.setVisibility(View.GONE);
        saveButton.setEnabled(true);
        if (locationMarker != null) {
            locationMarker.setVisible(true);
        }
        // redraw replaces the final colored polygon with the editing one and recreates visible
        // markers and labels, and drawTrack restores the track that drawFinalPolygon removed.
        redraw();
        drawTrack();
    }

    /**
     * Replaces null with an empty string for form fields.
     */
    public static String text(String value) {
        return value == null ? "" : value;
    }

    /**
     * Looks up the plot address for the first vertex in the background. The call passes longitude
     * before latitude.
     */
    public final void fetchFarmAddress(LatLng point) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetFarmAddress> call = api.fetchFarmAddress(apiToken, String.valueOf(point.longitude), String.valueOf(point.latitude));
        call.enqueue(new Callback<ApiGetFarmAddress>() {
            @Override
            public void onResponse(Call<ApiGetFarmAddress> call, Response<ApiGetFarmAddress> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // address is set only on success; on failure it keeps its old value.
                    address = response.body().getData().getAddress();
                }
            }

            @Override
            public void onFailure(Call<ApiGetFarmAddress> call, Throwable t) {
            }
        });
    }

    /**
     * 按标题取教程视频并在 real_point_fragment 中播放
     */
    public void showTutorialVideo(final String key, final int tutorialLayout, String apiToken, final String title) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetVodTutorialList> call = measureApi.fetchVodTutorialList(apiToken, "1");
        call.enqueue(new Callback<ApiGetVodTutorialList>() {
            @Override
            public void onResponse(Call<ApiGetVodTutorialList> call, Response<ApiGetVodTutorialList> response) {
                // The isFinishing check keeps a late response from committing a fragment
                // transaction on an activity that is finishing.
                if (response.body() == null || response.body().getCode() != 1 || isFinishing()) {
                    return;
                }
                for (ApiGetVodTutorialList.DataBean.VideoListBean videoListBean : response.body().getData().getVideoList()) {
                    if (videoListBean.getTitle().equals(title)) {
                        ApiGetVodTutorialList.DataBean.VodStsBean vodStsBean = response.body().getData().getVodSts();
                        // The chosen video and the returned vodSts values are committed to
                        // preferences before the fragment is added. key records which screen
                        // launched it.
                        editor.putString("Frag_Fragment", key);
                        editor.putString("videoListBean_getDuration", videoListBean.getDuration());
                        editor.putString("videoListBean_getCoverURL", videoListBean.getCoverURL());
                        editor.putString("videoListBean_getTitle", videoListBean.getTitle());
                        editor.putString("videoListBean_getVideoId", videoListBean.getVideoId());
                        editor.putString("videoListBean_getId", videoListBean.getId());
                        editor.putString("vodStsBean_getAccessKeyId", vodStsBean.getAccessKeyId());
                        editor.putString("vodStsBean_getAccessKeySecret", vodStsBean.getAccessKeySecret());
                        editor.putString("vodStsBean_getSecurityToken", vodStsBean.getSecurityToken());
                        editor.commit();
                        FirstPlayFragment firstPlayFragment = new FirstPlayFragment();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(tutorialLayout, firstPlayFragment);
                        transaction.commit();
                        // When the player is released, the container is hidden and the light
                        // status bar is set again.
                        firstPlayFragment.setReleaseCallback(new FirstPlayFragment.ReleaseCallback() {
                            @Override
                            public void onRelease() {
                                tutorialView.setVisibility(View.GONE);
                                new StatusBarHelper(activity).setLightStatusBar();
                            }
                        });
                        // Only the first entry with a matching title is used.
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetVodTutorialList> call, Throwable t) {
            }
        });
    }

    /**
     * 已打点时先确认是否放弃
     */
    public void confirmLeave() {
        // With no vertices there is nothing to lose, so the user leaves without a dialog.
        if (points.isEmpty()) {
            leave();
            return;
        }
        final DialogHelper dialogHelper = new DialogHelper(context);
        // Builds the confirm dialog. "Yes" leaves and "no" only dismisses it.
        View dialog = dialogHelper.showDialog(R.layout.layout_item, R.style.dialog, Gravity.CENTER, R.string.dialog_message_default, false);
        TextView message = dialog.findViewById(R.id.textView_dialog_title);
        message.setText("是否放弃当前测量");
        TextView no = dialog.findViewById(R.id.textView_dialog_no);
        no.setText("否");
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
        TextView yes = dialog.findViewById(R.id.textView_dialog_yes);
        yes.setText("是");
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
                leave();
            }
        });
    }

    /**
     * 停止定位并返回；从首页进入（jump）时回到首页
     */
    public void leave() {
        // stopMeasuring runs before finish, so neither the service nor the stored track outlives
        // the screen.
        stopMeasuring();
        String jump = getIntent().getStringExtra("jump");
        // Only the exact extra value "jump" opens HomeMenuActivity before finishing.
        if (jump != null && jump.equals("jump")) {
            startActivity(new Intent(context, HomeMenuActivity.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same confirmation as the back button. Returning true stops
        // the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLeave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // MapView needs the resume, pause, save-state and destroy callbacks forwarded to it.
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate. The service is also stopped here, so it ends even
        // when the activity is destroyed without leave.
        unregisterReceiver(locationReceiver);
        context.stopService(new Intent(context, LocationRealService.class));
        mapView.onDestroy();
    }
}
