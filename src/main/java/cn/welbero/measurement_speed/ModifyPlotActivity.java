/*
 * Edits a plot's boundary on an AMap map. loadPlot fetches the plot named by the "id" extra into
 * points, and every edit changes points and then calls redraw, which rebuilds all markers, the
 * polygon and the readouts from scratch. Each marker carries an Integer tag: a vertex index i, or
 * -(i+1) for the midpoint of the edge from vertex i to the next one. Each edit first pushes a copy
 * of points onto history, which both undo and confirmLeave read. savePoints sends the boundary as
 * two comma-separated strings and closes the screen on success.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import api.MeasureApi;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;
import app.platform.ActivityHelper;
import app.platform.MapUtils;

import cn.welbero.measurement_speed.util.ApiFarmDetails;
import cn.welbero.measurement_speed.util.ApiSetFarmPoints;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 修改地块边界：按 "id" 读取地块详情，在地图上移动、插入或删除顶点，再用 setFarmPoints 保存。
 * 点击顶点选中它，选中后点击地图把它移到该处；点击边上的中点插入新顶点。
 */
public class ModifyPlotActivity extends AppCompatActivity implements View.OnClickListener {

    public String baseUrl = "https://api.example";

    public Context context = this;
    public Activity activity = this;
    /**
     * Filled from preferences in onCreate, where a missing token is read as an empty string.
     */
    public String apiToken = "";
    public String plotId;

    public MapView mapView;
    public AMap aMap;
    public TextView areaText, perimeterText, tipsText, deleteButton, saveButton;
    public View loadingLayout;

    /**
     * Boundary vertices in drawing order; the last vertex joins back to the first.
     */
    public List<LatLng> points = new ArrayList<>();
    // 每次修改前的点集，用于撤回
    public List<List<LatLng>> history = new ArrayList<>();
    /**
     * Holds every marker now on the map, vertices and midpoints together, so redraw can remove
     * them all before drawing again.
     */
    public List<Marker> markers = new ArrayList<>();
    /**
     * Null whenever there are fewer than three points, because redraw only adds a polygon from
     * three points up.
     */
    public Polygon polygon;
    // 选中的顶点序号，-1 表示未选中
    public int selectedIndex = -1;
    /**
     * Set only after a successful load; savePoints refuses to send until then, so a failed load
     * never submits an empty boundary.
     */
    public boolean loaded = false;
    /**
     * Two decimals; for example, 123.456 shows as "123.46".
     */
    public DecimalFormat decimalFormat = new DecimalFormat("0.00");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_plot);
        new ActivityHelper(context, activity);
        new StatusBarHelper(activity).setLightStatusBar();

        SharedPreferences prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        apiToken = prefs.getString("api_token", "");
        plotId = getIntent().getStringExtra("id");

        findViewById(R.id.modify_plot_back).setOnClickListener(this);
        areaText = findViewById(R.id.modify_plot_area);
        perimeterText = findViewById(R.id.modify_plot_perimeter);
        tipsText = findViewById(R.id.modify_plot_tips);
        findViewById(R.id.modify_plot_undo).setOnClickListener(this);
        deleteButton = findViewById(R.id.modify_plot_delete);
        deleteButton.setOnClickListener(this);
        saveButton = findViewById(R.id.modify_plot_save);
        saveButton.setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);

        // The map is set up before the id check so that mapView exists when finish leads to
        // onDestroy, which calls mapView.onDestroy.
        initMap(savedInstanceState);

        // 详情页在地块加载成功前传来的 id 为空
        if (plotId == null || plotId.equals("")) {
            Toast.makeText(context, "地块信息未加载，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadPlot();
    }

    public void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map);
        // MapView must get onCreate with the saved state before getMap; the other lifecycle calls
        // are forwarded at the end of the class.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setScaleControlsEnabled(true);
        uiSettings.setCompassEnabled(false);
        // Rotation and tilt are off, so the map stays flat and north-up while points are placed.
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onMarkerClicked(marker);
                // Returning true tells AMap the click is handled, so its default marker behaviour
                // does not run.
                return true;
            }
        });
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Every map tap comes here, and it does nothing unless a vertex is selected.
                moveSelectedPoint(latLng);
            }
        });
    }

    /**
     * 读取地块详情中的边界点
     */
    public void loadPlot() {
        loadingLayout.setVisibility(View.VISIBLE);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiFarmDetails> call = measureApi.fetchFarmDetails(apiToken, plotId);
        call.enqueue(new Callback<ApiFarmDetails>() {
            @Override
            public void onResponse(Call<ApiFarmDetails> call, Response<ApiFarmDetails> response) {
                loadingLayout.setVisibility(View.GONE);
                // On an error reply, points stays empty and loaded stays false, so the user can
                // only leave.
                if (response.body() == null || response.body().getCode() != 1) {
                    tipsText.setText("操作提示：地块信息获取失败");
                    return;
                }
                // Cleared so the list holds exactly the points in this reply.
                points.clear();
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (ApiFarmDetails.DataBean.PointsBean point : response.body().getData().getPoints()) {
                    LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                    points.add(latLng);
                    builder.include(latLng);
                }
                // loaded is set even when no points came back; savePoints still blocks such a
                // boundary with its three-point check.
                loaded = true;
                if (!points.isEmpty()) {
                    // The camera is fitted to all vertices with 100 pixels of padding; this is
                    // skipped when there are no points, because there are no bounds to fit.
                    aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                }
                redraw();
            }

            @Override
            public void onFailure(Call<ApiFarmDetails> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                tipsText.setText("操作提示：网络异常，地块信息获取失败");
            }
        });
    }

    public void onMarkerClicked(Marker marker) {
        // Only markers made by redraw carry an Integer, so other markers are ignored.
        if (!(marker.getObject() instanceof Integer)) {
            return;
        }
        int tag = (Integer) marker.getObject();
        if (tag >= 0) {
            // 顶点：切换选中
            selectedIndex = selectedIndex == tag ? -1 : tag;
        } else {
            // 中点 -(i+1)：在第 i、i+1 个点之间插入新顶点并选中
            int edge = -tag - 1;
            saveHistory();
            // The new vertex takes the midpoint marker's position and becomes selected, so the
            // next map tap moves it.
            points.add(edge + 1, marker.getPosition());
            selectedIndex = edge + 1;
        }
        redraw();
    }

    public void moveSelectedPoint(LatLng latLng) {
        if (selectedIndex < 0 || selectedIndex >= points.size()) {
            return;
        }
        saveHistory();
        // The selection is kept after a move, so each further tap moves the same vertex again and
        // saves another history entry.
        points.set(selectedIndex, latLng);
        redraw();
    }

    public void deleteSelectedPoint() {
        if (selectedIndex < 0 || selectedIndex >= points.size()) {
            Toast.makeText(context, "请先点击要删除的点", Toast.LENGTH_SHORT).show();
            return;
        }
        // A vertex can be deleted only while at least four remain, so the boundary never drops
        // below three points.
        if (points.size() <= 3) {
            Toast.makeText(context, "地块至少需要三个点", Toast.LENGTH_SHORT).show();
            return;
        }
        saveHistory();
        points.remove(selectedIndex);
        selectedIndex = -1;
        redraw();
    }

    public void undo() {
        if (history.isEmpty()) {
            Toast.makeText(context, "没有可撤回的修改", Toast.LENGTH_SHORT).show();
            return;
        }
        // The saved copy becomes the live list; the selection is cleared because its index may no
        // longer match.
        points = history.remove(history.size() - 1);
        selectedIndex = -1;
        redraw();
    }

    public void saveHistory() {
        // A copy of the list, because points itself is changed in place right after this.
        history.add(new ArrayList<>(points));
    }

    /**
     * 按 points 重画顶点、中点和多边形，并刷新面积、周长和提示
     */
    public void redraw() {
        // Everything is rebuilt on each call, so the work grows with the number of vertices on
        // every edit.
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        int size = points.size();
        double perimeter = 0;
        // With fewer than two points, no edges or midpoints are drawn and the perimeter stays at
        // 0.
        for (int i = 0; i < size && size >= 2; i++) {
            LatLng from = points.get(i);
            // The modulo closes the ring: with four points, i = 3 pairs vertex 3 with vertex 0.
            LatLng to = points.get((i + 1) % size);
            // The perimeter is the sum of AMap's straight-line distances in meters.
            perimeter += AMapUtils.calculateLineDistance(from, to);
            // The result is read as latitude in [0] and longitude in [1].
            double[] mid = MapUtils.computeMidpoint(from, to);
            View midView = LayoutInflater.from(context).inflate(R.layout.layout_midmarker, null, false);
            Marker midMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .zIndex(14)
                    .icon(BitmapDescriptorFactory.fromView(midView))
                    .position(new LatLng(mid[0], mid[1]))
                    .setFlat(true));
            // Negative tags keep midpoints apart from vertices; edge 0 gets -1, so no midpoint tag
            // is ever 0.
            midMarker.setObject(-(i + 1));
            markers.add(midMarker);
        }
        // 顶点后加，点击时优先命中
        for (int i = 0; i < size; i++) {
            // The selected vertex is drawn with the hollow marker layout, so the user can see
            // which one a map tap will move.
            int layout = i == selectedIndex ? R.layout.layout_marker_hollow : R.layout.layout_marker;
            View markerView = LayoutInflater.from(context).inflate(layout, null, false);
            Marker marker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .zIndex(15)
                    .icon(BitmapDescriptorFactory.fromView(markerView))
                    .position(points.get(i))
                    .setFlat(true));
            marker.setObject(i);
            markers.add(marker);
        }
        // Two points give no polygon, only the vertex and midpoint markers.
        if (size >= 3) {
            polygon = aMap.addPolygon(new PolygonOptions()
                    .addAll(points)
                    .fillColor(Color.argb(120, 93, 245, 96))
                    .strokeColor(Color.argb(255, 93, 250, 96))
                    .strokeWidth(6)
                    .zIndex(12));
        }
        float area = AMapUtils.calculateArea(points);
        // calculateArea gives square meters, which are scaled here by 0.0015: 1000 square meters
        // shows as "1.50".
        areaText.setText(decimalFormat.format(area * 0.0015));
        perimeterText.setText("周长 " + decimalFormat.format(perimeter) + "米");
        deleteButton.setVisibility(selectedIndex >= 0 ? View.VISIBLE : View.GONE);
        if (selectedIndex >= 0) {
            tipsText.setText("操作提示：点击地图把选中的点移到该处");
        } else {
            tipsText.setText("操作提示：点击顶点选中，点击边的中点添加顶点");
        }
    }

    /**
     * 以逗号分隔的经纬度提交新的边界点
     */
    public void savePoints() {
        // Stops saving until a load has succeeded.
        if (!loaded) {
            Toast.makeText(context, "地块信息未加载", Toast.LENGTH_SHORT).show();
            return;
        }
        if (points.size() < 3) {
            Toast.makeText(context, "地块至少需要三个点", Toast.LENGTH_SHORT).show();
            return;
        }
        // The two strings stay aligned by index: points (lat 30, lng 120) and (lat 31, lng 121)
        // give lngs "120.0,121.0" and lats "30.0,31.0".
        StringBuilder lngs = new StringBuilder();
        StringBuilder lats = new StringBuilder();
        for (int i = 0; i < points.size(); i++) {
            if (i > 0) {
                lngs.append(",");
                lats.append(",");
            }
            lngs.append(points.get(i).longitude);
            lats.append(points.get(i).latitude);
        }
        // The button stays disabled until a reply or a failure arrives, so one tap sends one
        // request.
        saveButton.setEnabled(false);
        loadingLayout.setVisibility(View.VISIBLE);
        MultipartBody.Part _apiToken = MultipartBody.Part.createFormData("api_token", apiToken);
        MultipartBody.Part _tid = MultipartBody.Part.createFormData("tid", plotId);
        MultipartBody.Part _lngs = MultipartBody.Part.createFormData("lngs", lngs.toString());
        MultipartBody.Part _lats = MultipartBody.Part.createFormData("lats", lats.toString());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        // 只改边界：status、取样点和取样值不传（Retrofit 省略为 null 的 Part）
        Call<ApiSetFarmPoints> call = measureApi.setFarmPoints(_apiToken, _tid, null, _lngs, _lats, null, null);
        call.enqueue(new Callback<ApiSetFarmPoints>() {
            @Override
            public void onResponse(Call<ApiSetFarmPoints> call, Response<ApiSetFarmPoints> response) {
                loadingLayout.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                if (response.body() != null && response.body().getCode() == 1) {
                    Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show();
                    // 详情页在 onResume 时重新加载
                    finish();
                } else {
                    // On a failed save the edits and history are kept, so the user can try again.
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ApiSetFarmPoints> call, Throwable t) {
                loadingLayout.setVisibility(View.GONE);
                saveButton.setEnabled(true);
                Toast.makeText(context, "网络异常，保存失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back button and the back key both go through confirmLeave.
        if (id == R.id.modify_plot_back) {
            confirmLeave();
        } else if (id == R.id.modify_plot_undo) {
            undo();
        } else if (id == R.id.modify_plot_delete) {
            deleteSelectedPoint();
        } else if (id == R.id.modify_plot_save) {
            savePoints();
        }
    }

    /**
     * 有未保存的修改时先确认
     */
    public void confirmLeave() {
        // An empty history means no edit was made, or every edit was undone, so the screen closes
        // without asking.
        if (history.isEmpty()) {
            finish();
            return;
        }
        final DialogHelper dialogHelper = new DialogHelper(context);
        // Only the "是" button finishes; "否" just closes the dialog and keeps the edits.
        View dialog = dialogHelper.showDialog(R.layout.layout_item, R.style.dialog, Gravity.CENTER, R.string.dialog_message_default, false);
        TextView message = dialog.findViewById(R.id.textView_dialog_title);
        message.setText("是否放弃本次修改");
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
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmLeave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // These overrides pass the activity lifecycle on to MapView, which AMap needs in order to
        // render the map and release its resources.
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
        mapView.onDestroy();
    }
}
