/*
 * Runs one field-work session on a map. It records a working width and work mode, starts a work
 * service, shows live readings from its broadcasts, and at stop turns the recorded track into an
 * area that is logged, uploaded and then offered for a deal. Start, stop, the width dialog and the
 * receiver share state through the "measurement" SharedPreferences: width and mode, start and end
 * time, per-day totals keyed by date, and session counters. They also share the fields canExit,
 * waitingForFix, timer, elapsedSeconds and area. Start saves start_time. The first broadcast with
 * enough satellites then locks exit and starts the elapsed timer. Stop computes the area, uploads
 * it with Retrofit, and a successful upload opens the price dialog, whose deal submission moves on
 * to the deal list. A width must be confirmed before start goes ahead, and stop needs the
 * start_time that start wrote.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import api.FarmWorkNetService;
import api.MeasureApi;
import app.farmwork.database.FarmWorkAreaDbHelper;
import app.farmwork.database.OperationAreaDbHelper;
import app.platform.AreaCalculator;
import app.platform.AreaCalculator2;
import app.platform.ActivityHelper;
import app.platform.MapMarkerHelper;
import app.platform.MapUtils;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiSetDeal;
import cn.welbero.measurement_speed.util.ApiSetOperationArea;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The UI callbacks, the timer thread and the broadcast receiver all use the fields below, so a
 * session's state lives here and in prefs rather than in any one method.
 */
public class FarmWorkActivity extends AppCompatActivity {
    private Context context = this;
    private MapView mapView = null;
    private AMap map;
    private DecimalFormat decimalFormat;
    /**
     * Starts true. The receiver sets it to false on the first satellite fix, and the exit button,
     * the back button and onBackPressed all refuse to leave while it is false.
     */
    private boolean canExit = true;//是否可退出
    /**
     * Mode picked in the width dialog: 1, 2 or 3. The default of 2 matches the dialog's fallback,
     * which treats an empty stored mode as mode 2.
     */
    private int workState = 2;

    private List<LatLng> list = new ArrayList<>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;//创建成功后，修改文件必须开启事务同步：editor.commit();
    private String workMode = "";

    private TileOverlay tileOverlay;

    private ImageView modeImage;
    private TextView startButton,//开始按钮
            priceText, //价格
            workNumText,//作业面积
            distanceText,//距离
            timerText,//计时
            speedText,//速度
            widthText,//宽度
            angleText,//角度
            hourlyAreaText,//每小时作业面积
            satelliteCountText,//卫星个数
            loadingText;//正在加载提示文字
    /**
     * Values from the launching Intent. price feeds the income calculation in showPriceDialog, and
     * mode is sent as-is by submitDeal; it is not the stored work mode.
     */
    private String price;
    private String name;
    private String mobile;
    private String remarks;
    private String mode;

    private MapUtils utils;

    private String priceValue = "0";
    private String widthValue = "";
    private String apiToken;

    private int lastWorkNum;
    /**
     * The elapsed-time timer. It stays null until startElapsedTimer runs after the first fix, so
     * every cancel call checks for null first.
     */
    private Timer timer;
    private String elapsedText = "";
    /**
     * Whole seconds parsed back from the timer text on the UI thread each tick. The receiver
     * divides by it to get area per hour and guards against it being 0.
     */
    private int elapsedSeconds;
    /**
     * Added to each tick's seconds count in startElapsedTimer.
     */
    private long elapsedOffset = 0;
    private BroadcastReceiver receiver;
    /**
     * broadcastAction filters the receiver registered in onCreate, serviceAction is set on the
     * service start intent, and netWorkStopKey names the pref that startWorkService writes as "1".
     */
    private String broadcastAction = "cn.welbero.measure.work.BUNDLE_ACTION",//广播action
            serviceAction = "cn.welbero.measurement.service.action.WORK.NET",//启动服务的action
            netWorkStopKey = "net_work_stop";
    private Activity activity = this;
    /**
     * True until a broadcast reports more than minSatellites. It switches the receiver from its
     * waiting branch to its readings branch, and nothing sets it back, so the fix handling runs
     * once per activity instance.
     */
    private boolean waitingForFix = true;
    /**
     * The receiver compares with a strict greater-than, so a broadcast needs at least 5 satellites
     * to count as a fix.
     */
    private int minSatellites = 4;
    /**
     * Set at stop to the larger of the track area and the distance area. showPriceDialog reads it
     * once the upload succeeds.
     */
    private int area;

    /**
     * With GPS on, a missing fine-location permission only produces a toast; no permission request
     * is made. With GPS off, the system location settings screen opens under request code 200.
     */
    private void checkLocationSettings() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (gpsEnabled) {
// 检查以下权限
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "没有权限", Toast.LENGTH_SHORT).show();
            }
        }
        else {
            Toast.makeText(context, "系统检测到未开启GPS定位服务", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(intent, 200);
        }
    }

    /**
     * Reads prefs, so onCreate must assign prefs before calling this. mapView.onCreate must run
     * before getMap, and the lifecycle overrides at the end forward the other MapView events.
     */
    public void initMap(Bundle savedInstanceState) {
        mapView = findViewById(R.id.map_view);
        mapView.onCreate(savedInstanceState);
        map = mapView.getMap();
        //是否显示缩放按钮
        UiSettings ui= map.getUiSettings();
        ui.setZoomControlsEnabled(false);
        //是否显示罗盘
        UiSettings mUiSettings = map.getUiSettings();
        mUiSettings.setCompassEnabled(true);

        initMyLocation();
        String userLat = prefs.getString("user_lat", ""),
                userLng = prefs.getString("user_lng", "");
        // A saved position counts only when both strings are non-empty and neither is "0.0". With
        // one, the camera moves there at once and no change listener is installed; without one,
        // the first location fix does the centering.
        if (!userLat.equals("") && !userLng.equals("") && !userLat.equals("0.0") && !userLng.equals("0.0")) {
            LatLng latLng = new LatLng(Double.valueOf(userLat), Double.valueOf(userLng));
            MapMarkerHelper.showLocationMarker(context, tileOverlay, map, latLng.latitude, latLng.longitude);
            LatLngBounds.Builder builder = LatLngBounds.builder();
            builder.include(latLng);
            LatLngBounds bounds = builder.build();
            // The bounds hold a single point, so the camera centers on it with 100 px padding.
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
        }
        else {
            map.setOnMyLocationChangeListener(locationListener);
        }
    }

    /**
     * On each fix it looks up the city by reverse geocoding, saves it as "address", saves the
     * coordinates as user_lat/user_lng for the next launch, then draws the marker and centers the
     * camera on the fix.
     */
    private AMap.OnMyLocationChangeListener locationListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            if (location != null){
                double latitude = location.getLatitude(),
                        longitude = location.getLongitude();

                //获取地址消息
                GeocodeSearch geocodeSearch = new GeocodeSearch(getApplicationContext());
                // 逆地理编码查询条件
                RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200f,
                        GeocodeSearch.AMAP);
                // 异步逆地理编码请求
                geocodeSearch.getFromLocationAsyn(query);

                GeocodeSearch.OnGeocodeSearchListener mapListener = new GeocodeSearch.OnGeocodeSearchListener(){
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        // Only result code 1000 is treated as success; for any other code the
                        // stored address is left unchanged.
                        if (rCode == 1000){
                            String address = result.getRegeocodeAddress().getCity();
                            editor.putString("address", address);
                            editor.commit();
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                };
                // 设置逆地理编码监听
                geocodeSearch.setOnGeocodeSearchListener(mapListener);

                //保存经纬度，供下次进入使用
                editor.putString("user_lat", String.valueOf(latitude));
                editor.putString("user_lng", String.valueOf(longitude));
                editor.commit();

                LatLng latLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));

                MapMarkerHelper.showLocationMarker(context, tileOverlay, map, latLng.latitude, latLng.longitude);
                LatLngBounds.Builder builder = LatLngBounds.builder();
                builder.include(latLng);
                LatLngBounds bounds = builder.build();
                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
            }
        }
    };

    /**
     * Location tracking is enabled so fixes reach the listener, while showMyLocation(false) hides
     * the built-in dot; the marker drawn by MapMarkerHelper shows the position instead.
     */
    private void initMyLocation() {
        map.getUiSettings().setMyLocationButtonEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(1);
        myLocationStyle.showMyLocation(false);

        map.setMyLocationStyle(myLocationStyle);

        map.setMyLocationEnabled(true);
    }

    //弹出设置宽度
    public void showWidthDialog() {
        DialogHelper dialogHelper=new DialogHelper(this);
        View view=dialogHelper.showDialog(R.layout.dialog_work_width,R.style.popup_anim_style,Gravity.TOP, R.style.dialog3,false);
        workMode = prefs.getString("farm_work_zuoyefangshi", "");
        // Example: stored "1" gives 1 and "3" gives 3; "2", "" or any other value gives 2.
        workState = workMode.equals("1") ? 1 : workMode.equals("3") ? 3 : 2;

        EditText widthEdit = (EditText) view.findViewById(R.id.edit_width);
        widthEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Prefills the field with the shown width unless that width is "", "0.0" or "0", in which
        // case the field starts empty.
        if (widthText.getText().toString().equals("") || widthText.getText().toString().equals("0.0") || widthText.getText().toString().equals("0")) {
            widthEdit.setText(null);
        }
        else {
            widthEdit.setText(widthText.getText().toString());
        }
        widthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns while typing. A value over 8 stays in the field and is rejected at
                // confirm, and text that does not parse, such as ".", is silently ignored here.
                if (!s.toString().trim().equals("")) {
                    try {
                        if (!(Double.valueOf(s.toString().trim()) <= 8)) {
                            Toast.makeText(FarmWorkActivity.this, "宽幅不能超过8米", Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                    }
                }
            }
        });

        ConstraintLayout cancel = (ConstraintLayout) view.findViewById(R.id.const_cancel);
        ConstraintLayout exitCon = (ConstraintLayout) view.findViewById(R.id.const_exit);
        TextView resetText = (TextView) view.findViewById(R.id.text_reset),
                confirmText = (TextView) view.findViewById(R.id.text_confirm);
        LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.layout_pingzhong);
        ImageView image1 = (ImageView) view.findViewById(R.id.image_pingzhong);
        TextView text1 = (TextView) view.findViewById(R.id.text_pingzhong);
        // Every tile is first reset to its unselected look, so exactly one tile ends up
        // highlighted by the branch below.
        layout1.setBackgroundColor(Color.parseColor("#EEEEEE"));
        text1.setTextColor(Color.parseColor("#5F5F5F"));
        image1.setImageResource(R.mipmap.ic_dangqianzuoyemoshi1);
        LinearLayout layout2 = (LinearLayout) view.findViewById(R.id.layout_wofangzi);
        ImageView image2 = (ImageView) view.findViewById(R.id.image_wofangzi);
        TextView text2 = (TextView) view.findViewById(R.id.text_wofangzi);
        text2.setTextColor(Color.parseColor("#5F5F5F"));
        layout2.setBackgroundColor(Color.parseColor("#EEEEEE"));
        image2.setImageResource(R.mipmap.ic_dangqianzuoyemoshi3);
        LinearLayout layout3 = (LinearLayout) view.findViewById(R.id.layout_xiella);
        ImageView image3 = (ImageView) view.findViewById(R.id.image_xiella);
        TextView text3 = (TextView) view.findViewById(R.id.text_xiella);
        text3.setTextColor(Color.parseColor("#5F5F5F"));
        layout3.setBackgroundColor(Color.parseColor("#EEEEEE"));
        image3.setImageResource(R.mipmap.ic_xiella);

        // Mode "2" and "" both highlight the second tile. An unexpected value such as "4" leaves
        // no tile highlighted, even though workState is then 2.
        if (workMode.equals("1")) {
            text1.setTextColor(Color.parseColor("#D73435"));
            layout1.setBackgroundColor(Color.parseColor("#1AD73435"));
            image1.setImageResource(R.mipmap.ic_dangqianzuoyemoshi);
        }
        else if (workMode.equals("2") || workMode.equals("")) {
            text2.setTextColor(Color.parseColor("#D73435"));
            layout2.setBackgroundColor(Color.parseColor("#1AD73435"));
            image2.setImageResource(R.mipmap.ic_dangqianzuoyemoshi4);
        }
        else if(workMode.equals("3")) {
            text3.setTextColor(Color.parseColor("#D73435"));
            layout3.setBackgroundColor(Color.parseColor("#1AD73435"));
            image3.setImageResource(R.mipmap.ic_shuidao);
        }


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHelper.dismiss();
            }
        });
        exitCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears speedTime, lat and lng but only closes the dialog; the activity stays
                // open.
                if (canExit) {
                    editor.putString("speedTime", "0");
                    editor.putString("lat", "0");
                    editor.putString("lng", "0");
                    editor.commit();
                    dialogHelper.dismiss();
                }
                else if (!canExit) {
                    Toast.makeText(FarmWorkActivity.this, "请先结束才能退出", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Resets the dialog to an empty width and mode 2. Nothing is written to prefs until
        // confirm.
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                widthEdit.setText(null);
                workState = 2;

                text1.setTextColor(Color.parseColor("#5F5F5F"));
                layout1.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image1.setImageResource(R.mipmap.ic_dangqianzuoyemoshi1);
                text2.setTextColor(Color.parseColor("#D73435"));
                layout2.setBackgroundColor(Color.parseColor("#1AD73435"));
                image2.setImageResource(R.mipmap.ic_dangqianzuoyemoshi4);
                text3.setTextColor(Color.parseColor("#5F5F5F"));
                layout3.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image3.setImageResource(R.mipmap.ic_xiella);
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or unparseable text becomes 0, which the check below then rejects as
                // empty.
                double width;
                if (!widthEdit.getText().toString().equals("")) {
                    try {
                        width = Double.valueOf(widthEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        width = 0;
                    }
                }
                else {
                    width = 0;
                }

                // Empty text, "0", or a value that rounds to 0.00 is rejected as empty. Text that
                // is not a number counts as 0 and is rejected the same way.
                if (widthEdit.getText().toString().equals("") || widthEdit.getText().toString().equals("0")
                        || decimalFormat.format(width).equals("0.00")) {
                    Toast.makeText(FarmWorkActivity.this, "宽幅不能为空", Toast.LENGTH_LONG).show();
                }
                else {
                    // Accepts widths in (0, 8]. Example: 8 passes and 8.01 shows the over-8 toast;
                    // a negative number also ends up in that toast branch.
                    if (width > 0 && width <= 8) {
                        if (workState == 1) {
                            modeImage.setImageResource(R.mipmap.ic_dangqianzuoyemoshi);
                        }
                        else if (workState == 2) {
                            modeImage.setImageResource(R.mipmap.ic_dangqianzuoyemoshi4);
                        }
                        else if (workState == 3) {
                            modeImage.setImageResource(R.mipmap.ic_shuidao);
                        }
                        // The raw text is stored, so "3.456" is saved as typed while widthText
                        // shows "3.46".
                        editor.putString("farm_work_kuandu", widthEdit.getText().toString());
                        // workState is set from the stored mode when the dialog opens and then
                        // changes through these dialog controls, so it matches the highlighted
                        // mode.
                        editor.putString("farm_work_zuoyefangshi", "" + workState);
                        editor.commit();

                        // The same text already parsed as a double above, so this float parse
                        // succeeds.
                        Float parsedWidth = Float.parseFloat(widthEdit.getText().toString());
                        widthText.setText(decimalFormat.format(parsedWidth));

                        dialogHelper.dismiss();
                    }
                    else {
                        Toast.makeText(FarmWorkActivity.this, "宽幅不能超过8米", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Each tile sets workState and restyles all three tiles, keeping the highlight and
        // workState in step.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workState = 1;

                text1.setTextColor(Color.parseColor("#D73435"));
                layout1.setBackgroundColor(Color.parseColor("#1AD73435"));
                image1.setImageResource(R.mipmap.ic_dangqianzuoyemoshi);
                text2.setTextColor(Color.parseColor("#5F5F5F"));
                layout2.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image2.setImageResource(R.mipmap.ic_dangqianzuoyemoshi3);
                text3.setTextColor(Color.parseColor("#5F5F5F"));
                layout3.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image3.setImageResource(R.mipmap.ic_xiella);
            }
        });
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workState = 2;

                text1.setTextColor(Color.parseColor("#5F5F5F"));
                layout1.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image1.setImageResource(R.mipmap.ic_dangqianzuoyemoshi1);
                text2.setTextColor(Color.parseColor("#D73435"));
                layout2.setBackgroundColor(Color.parseColor("#1AD73435"));
                image2.setImageResource(R.mipmap.ic_dangqianzuoyemoshi4);
                text3.setTextColor(Color.parseColor("#5F5F5F"));
                layout3.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image3.setImageResource(R.mipmap.ic_xiella);
            }
        });
        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                workState = 3;

                text1.setTextColor(Color.parseColor("#5F5F5F"));
                layout1.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image1.setImageResource(R.mipmap.ic_dangqianzuoyemoshi1);
                text2.setTextColor(Color.parseColor("#5F5F5F"));
                layout2.setBackgroundColor(Color.parseColor("#EEEEEE"));
                image2.setImageResource(R.mipmap.ic_dangqianzuoyemoshi3);
                text3.setTextColor(Color.parseColor("#D73435"));
                layout3.setBackgroundColor(Color.parseColor("#1AD73435"));
                image3.setImageResource(R.mipmap.ic_shuidao);
            }
        });
    }
    //弹出交易管理-提交
    public void showPriceDialog(String operationAreaId) {
        DialogHelper dialogHelper=new DialogHelper(FarmWorkActivity.this);
        View dialogView=dialogHelper.showDialog(R.layout.dialog_deal_again,R.style.popup_anim_style,Gravity.CENTER, R.style.dialog4,false);
        //接收跳转页面传来的值
        EditText nameEdit = (EditText) dialogView.findViewById(R.id.edit_dealman),
                mobileEdit = (EditText) dialogView.findViewById(R.id.edit_telephone),
                priceEdit = (EditText) dialogView.findViewById(R.id.edit_price),
                areaEdit = (EditText) dialogView.findViewById(R.id.edit_area),
                remarksEdit = (EditText) dialogView.findViewById(R.id.edit_remarks),
                incomeEdit = (EditText) dialogView.findViewById(R.id.edit_income);
        nameEdit.setText(name);
        mobileEdit.setText(mobile);
        priceEdit.setText(price);
        // The area is the int stored by the last stop, converted with the same 0.0015 factor. The
        // income is that converted area times the price from the Intent. A price that is not a
        // number, such as "" or ".", gives an income of 0.
        areaEdit.setText(decimalFormat.format(area * 0.0015));
        remarksEdit.setText(remarks);

        //自动计算交易收入
        double income;
        try {
            income = (area * 0.0015) * Double.valueOf(price);
        } catch (NumberFormatException e) {
            income = 0;
        }
        incomeEdit.setText(decimalFormat.format(income));

        TextView sureText = (TextView) dialogView.findViewById(R.id.text_sure);

        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only price, area and income must be non-empty; name, mobile and remarks may be
                // blank.
                if (priceEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "价格不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (areaEdit.getText().toString().trim().equals(""))  {
                    Toast.makeText(context, "面积不能为空", Toast.LENGTH_SHORT).show();
                }
                else if (incomeEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "实际收入不能为空", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The trimmed field values are sent, so edits to price or income in the dialog
                    // replace the computed figures.
                    submitDeal(priceEdit.getText().toString().trim(), nameEdit.getText().toString().trim(), mobileEdit.getText().toString().trim(), incomeEdit.getText().toString().trim(), operationAreaId,
                            dialogHelper, remarksEdit.getText().toString().trim());
                }
            }
        });
    }

    //开始/结束
    public void toggleWork() {
        long now = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDate = dateFormat.format(new Date(now));
        if (startButton.getText().toString().equals("开始")) {
                // Checks the displayed width. "0", "0.0" and " " block the start and show the
                // width prompt instead.
                if (!widthText.getText().toString().equals("0") && !widthText.getText().toString().equals("0.0") && !widthText.getText().toString().equals(" ")) {
                    loadingText.setVisibility(View.VISIBLE);
                    loadingText.setText("正在加载数据,请等待");
                    startButton.setText("结束");

                    // Resets the per-session values (CleanArea, workDistance, lat, lng) and
                    // records start_time, which the stop branch later parses. The daily workNum is
                    // not reset, so it keeps adding up across sessions on the same day.
                    editor.putString("start_time", String.valueOf(now));
                    editor.putString("end_time", "0");
                    editor.putInt("workState" + nowDate, 2);
                    editor.putInt("CleanArea", 0);
                    editor.putFloat("workDistance", 0);
                    editor.putString("lat", "0");
                    editor.putString("lng", "0");
                    editor.commit();

                    // Empties the farm_work_area table so this session's calculation starts with
                    // no earlier points.
                    SQLiteDatabase database = new FarmWorkAreaDbHelper(context, "DataFarmWorkArea.db3", null, 1).getReadableDatabase();
                    try {
                        database.execSQL("DELETE FROM farm_work_area");
                    } catch (Exception e) {
                    }
                    utils.insertLog(context, "0", String.valueOf(now), "开始计算面积");
                    // The elapsed timer is not started here. It starts when the receiver sees the
                    // first fix.
                    markBleServiceStarted();


                }
                else {
                    // The explanation dialog's "known" button goes straight on to the width
                    // dialog; the close button just dismisses it.
                    final DialogHelper dialogHelper = new DialogHelper(this);
                    final View dialog = dialogHelper.showDialog(R.layout.dialog_kuandu,
                            R.style.popup_anim_style, Gravity.CENTER, R.style.dialog4, false);

                    ConstraintLayout exitCon = (ConstraintLayout) dialog.findViewById(R.id.const_close);
                    TextView cancelText = (TextView) dialog.findViewById(R.id.text_known);
                    exitCon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHelper.dismiss();
                        }
                    });

                    cancelText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogHelper.dismiss();
                            showWidthDialog();
                        }
                    });
                }
        }
        else {
            // If stop is pressed before the satellite fix, timer is still null here.
            if (timer != null) {
                timer.cancel();
            }
            editor.putString("end_time", String.valueOf(now));
            editor.putInt("workState" + nowDate, 1);
            editor.commit();
            list.clear();
            utils.insertLog(context, "0", String.valueOf(now), "停止计算面积");
            markBleServiceStopped();

            AreaCalculator areaCalculator = new AreaCalculator("farm_work_net_area");

            // Falls back to "1" if no width was ever confirmed. The stored text came through the
            // dialog's (0, 8] check.
            double width = Double.valueOf(prefs.getString("farm_work_kuandu", "1"));
            String mode = prefs.getString("farm_work_zuoyefangshi", "");
            double widthFactor = 1;
            double distanceFactor = 1;
            // Every mode uses the same width bands: 4 or more gives 1.1, above 2 and below 4 gives
            // 1.15, and 2 or less gives 1.2. distanceFactor is 0.9 for modes 1 and 3 and 0.95 for
            // mode 2; any other mode keeps both factors at 1. Example: mode 2 with width 3 gives a
            // scaledWidth of 3.45 and a distanceFactor of 0.95.
            if (mode.equals("1")) {
                if (width >= 4) {
                    widthFactor = 1.1;
                }
                else if (width > 2 && width < 4) {
                    widthFactor = 1.15;
                }
                else {
                    widthFactor = 1.2;
                }
                distanceFactor = 0.9;
            }
            else if (mode.equals("2")) {
                if (width >= 4) {
                    widthFactor = 1.1;
                }
                else if (width > 2 && width < 4) {
                    widthFactor = 1.15;
                }
                else {
                    widthFactor = 1.2;
                }
                distanceFactor = 0.95;
            }
            else if (mode.equals("3")) {
                if (width >= 4) {
                    widthFactor = 1.1;
                }
                else if (width > 2 && width < 4) {
                    widthFactor = 1.15;
                }
                else {
                    widthFactor = 1.2;
                }
                distanceFactor = 0.9;
            }

            // This runs after the factors are chosen, so a negative width is banded as 2 or less.
            // Example: -1 in mode 1 gives factor 1.2 and a scaledWidth of 1.2.
            if (width < 0) {
                width = 1;
            }
            double scaledWidth = width * widthFactor;

            // The "stop" calculation uses the scaled width. Its result, not the larger value
            // chosen below, is what gets added to the daily total.
            int newArea = areaCalculator.calculateArea(context, "stop", scaledWidth, 1);
            if (mode.equals("1")) {
                newArea = newArea / 1;
            }
            int newTotalArea = prefs.getInt("workNum"+nowDate, 0);
            newTotalArea += newArea;
            float newDistance = prefs.getFloat("workDistance", 0);
            // Uses the raw width, not the scaled one, and truncates toward zero. Example: 1000 m ×
            // 3 × 0.95 gives 2850.
            int newDistanceArea = (int) (newDistance * width * distanceFactor);
            AreaCalculator2 areaCalculator2 = new AreaCalculator2();
            double triangleArea = areaCalculator2.computeAreaForType(context, "stop", scaledWidth, 1, "1");
            // The log labels each count multiplied by 0.0015 as 亩. Every value is logged before
            // the larger-of choice below.
            utils.insertLog(context, "0", now+"", "机载，计算面积结果：" +
                    "当日：" +newTotalArea*0.0015 + "亩 " +
                    "当前：" +newArea*0.0015 + "亩 " +
                    "距离面积：" + newDistanceArea*0.0015 + "亩 " +
                    "三角面积：" + triangleArea*0.0015 + "亩  " +
                    "距离：" + newDistance + "米 " +
                    "宽幅：" + width + "米");
            // Keeps the larger estimate. Example: a track area of 2500 against a distance area of
            // 2850 gives 2850, and that value is what area and the upload carry.
            if (newArea < newDistanceArea) {
                newArea = newDistanceArea;
            }
            area = newArea;

            String uid = prefs.getString("user_id", "");
            String lng = prefs.getString("lng", "");
            String lat = prefs.getString("lat", "");
            String startTime = prefs.getString("start_time", "");
            Long endTime = now;
            Long workTime = prefs.getLong("workHour"+nowDate, 0);
            // Adds this session's milliseconds to the day's total. start_time must hold a number;
            // an empty value would make Long.valueOf throw.
            workTime += (endTime - Long.valueOf(startTime));
            String price = prefs.getString("farm_work_jine", "0");
            OperationAreaDbHelper operationAreaDbHelper = new OperationAreaDbHelper(context, "DataOperationArea.db3", null, 1);
            SQLiteDatabase sqLiteDatabase = operationAreaDbHelper.getReadableDatabase();
            // collectionArea carries "track,distance,triangle". otherData carries a fixed 15, then
            // mode, width, price and distance, separated by commas.
            uploadOperationArea(""+uid, ""+lng, ""+lat, ""+endTime,
                    newArea + "," + newDistanceArea + "," + triangleArea, ""+newTotalArea,
                    ""+workTime, startTime, ""+endTime, 15
                            + "," + mode + "," + width + "," + price + "," + newDistance);
            // The upload is asynchronous and already captured these values, so the session
            // counters can be reset and the day's totals saved right away.
            editor.putInt("CleanArea", 0);
            editor.putFloat("workDistance", 0);
            editor.putLong("workHour"+nowDate, workTime);
            editor.putInt("workNum"+nowDate, newTotalArea);
            editor.commit();
        }
    }

    //上传交易信息
    public void submitDeal(String price, String dealman, String telephone, String income, String operationId, DialogHelper dialog, String remarks) {
        String api_token = prefs.getString("api_token", null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetDeal> call = measureApi.submitDeal(api_token, price, dealman, telephone, income, operationId, mode, remarks);
        call.enqueue(new Callback<ApiSetDeal>() {
            @Override
            public void onResponse(Call<ApiSetDeal> call, Response<ApiSetDeal> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    Intent intent = new Intent(context, DealListActivity.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ApiSetDeal> call, Throwable t) {

            }
        });
    }
    //上传面积信息
    public void uploadOperationArea(String uid, String lng, String lat, String collectionTime, String collectionArea, String collectionCount, String countTime, String startTime, String endTime, String otherData) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetOperationArea> call = measureApi.submitOperationArea(apiToken, uid, lng, lat, collectionTime, collectionArea, collectionCount, countTime, startTime, endTime, otherData);
        call.enqueue(new Callback<ApiSetOperationArea>() {
            @Override
            public void onResponse(Call<ApiSetOperationArea> call, Response<ApiSetOperationArea> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    showPriceDialog(response.body().getData().getId());
                }

            }

            @Override
            public void onFailure(Call<ApiSetOperationArea> call, Throwable t) {
                // The counters are already cleared, so the same upload is offered again.
                Callback<ApiSetOperationArea> retry = this;
                DialogHelper dialog = new DialogHelper(FarmWorkActivity.this);
                View dialogView = dialog.showDialog(R.layout.user_tree_scan, R.style.dialog_style,
                        Gravity.CENTER, R.style.dialog_animation_center, false);
                ((TextView) dialogView.findViewById(R.id.btnUatsText)).setText("网络异常，面积上传失败，是否重试");
                dialogView.findViewById(R.id.tv_content).setVisibility(View.GONE);
                dialogView.findViewById(R.id.tvBtnCancel).setOnClickListener(v -> dialog.dismiss());
                dialogView.findViewById(R.id.tvBtnOk).setOnClickListener(v -> {
                    dialog.dismiss();
                    // A Retrofit Call can run only once, so the retry enqueues a clone. Reusing
                    // this callback means a repeated failure shows the prompt again.
                    call.clone().enqueue(retry);
                });
            }
        });
    }

    /**
     * Writes "1" to ble_service_stop; markBleServiceStopped writes "2" to the same key.
     */
    private void markBleServiceStarted() {
        editor.putString("ble_service_stop", "1");
        editor.commit();
    }

    /**
     * Counts from the time of this call. It ticks first at once and then every 1000 ms, computes
     * on the timer thread and updates the views on the UI thread.
     */
    public void startElapsedTimer() {
        long startTime = System.currentTimeMillis();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long second = (System.currentTimeMillis() - startTime) / 1000 + elapsedOffset;
                elapsedText = utils.formatDuration(second);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerText.setText(elapsedText);

                        // Needs formatDuration to produce three colon-separated numbers. Example:
                        // "01:02:03" gives 3723 seconds.
                        String[] times = elapsedText.split(":");
                        elapsedSeconds = Integer.valueOf(times[0]) * 60 * 60 + Integer.valueOf(times[1]) * 60 + Integer.valueOf(times[2]);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Writes netWorkStopKey = "1" before starting the service. From Android O on, it must start as
     * a foreground service.
     */
    private void startWorkService() {
        editor.putString(netWorkStopKey, "1");
        editor.commit();

        Intent serviceIntent = new Intent(context, FarmWorkNetService.class);
        serviceIntent.setAction(serviceAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    private void markBleServiceStopped() {
        editor.putString("ble_service_stop", "2");
        editor.commit();
    }

    /**
     * Same exit rule as the back and exit buttons: leaving is blocked once the first fix has set
     * canExit to false.
     */
    @Override
    public void onBackPressed() {
            if (canExit) {
                if(timer != null) {
                    timer.cancel();
                }
                markBleServiceStopped();
                super.onBackPressed();
            }
            else if (!canExit) {
                Toast.makeText(FarmWorkActivity.this, "请先结束才能退出", Toast.LENGTH_LONG).show();
            }
    }

    /**
     * Order matters here: prefs and editor must exist before checkLocationSettings, initMap and
     * startWorkService. The views the receiver touches are assigned before it is registered at the
     * end.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work);

        ActivityHelper activityHelper = new ActivityHelper(context, activity);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setNavigationBarColor2("#ffffff");

        decimalFormat = new DecimalFormat("0.00");
        utils = new MapUtils();

        Intent intent = getIntent();
        price = intent.getStringExtra("price");
        name = intent.getStringExtra("name");
        mobile = intent.getStringExtra("mobile");
        mode = intent.getStringExtra("mode");
        remarks = intent.getStringExtra("remarks");

        loadingText = findViewById(R.id.text_loading);
        modeImage = findViewById(R.id.image);
        prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = prefs.edit();
        apiToken = prefs.getString("api_token", null);
        angleText = findViewById(R.id.text_angle);

        checkLocationSettings();
        initMap(savedInstanceState);
        startWorkService();
        satelliteCountText = findViewById(R.id.text_satellite_count);


        ConstraintLayout priceCon = findViewById(R.id.const_price);

        //交易信息
        priceValue = price;
        priceText = findViewById(R.id.text_price);
        // An empty or "0" price shows "0".
        if (!priceValue.equals("") && !priceValue.equals("0")) {
            priceText.setText(priceValue);
        }
        else {
            priceText.setText("0");
        }

        TextView distanceTextTitle = findViewById(R.id.text_);
        hourlyAreaText = findViewById(R.id.text_hour_area);
        speedText = findViewById(R.id.text_speed);
        distanceText = findViewById(R.id.text_distance);
        widthText = findViewById(R.id.text_width);
        widthValue = prefs.getString("farm_work_kuandu", "0");
        // A stored width of "0", " " or "" shows "0", which makes toggleWork demand a width before
        // starting. Otherwise it shows the width to two decimals.
        if (widthValue.equals("0") || widthValue.equals(" ") || widthValue.equals("")) {
            widthText.setText("0");
        }
        else {
            Float width = Float.parseFloat(widthValue);
            widthText.setText(decimalFormat.format(width));
        }
        // This local holds the stored work mode and hides the field mode, which holds the Intent's
        // mode used by submitDeal.
        String mode = prefs.getString("farm_work_zuoyefangshi", "");
        if (mode.equals("1")) {
            modeImage.setImageResource(R.mipmap.ic_dangqianzuoyemoshi);
        }
        else if (mode.equals("2") || mode.equals("")) {
            modeImage.setImageResource(R.mipmap.ic_dangqianzuoyemoshi4);
        }
        else if (mode.equals("3")) {
            modeImage.setImageResource(R.mipmap.ic_shuidao);
        }
        workNumText = findViewById(R.id.text_worknum);
        timerText = findViewById(R.id.chronometer);

        ConstraintLayout goBack = findViewById(R.id.const_back);
        // Like the dialog's exit button, it clears speedTime, lat and lng, but it also cancels the
        // timer, marks the service stopped and closes the activity.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canExit) {
                    editor.putString("speedTime", "0");
                    editor.putString("lat", "0");
                    editor.putString("lng", "0");
                    editor.commit();
                    if(timer != null) {
                        timer.cancel();
                    }
                    markBleServiceStopped();
                    finish();
                }
                else if (!canExit) {
                    Toast.makeText(FarmWorkActivity.this, "请先结束才能退出", Toast.LENGTH_LONG).show();
                }
            }
        });
        startButton = findViewById(R.id.id_init);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleWork();
            }
        });

        ConstraintLayout widthCon = (ConstraintLayout) findViewById(R.id.const_width);
        widthCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWidthDialog();
            }
        });

        // Until the first fix, broadcasts only count satellites; after it, each broadcast updates
        // the live readings.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 使用 Intent 传递数据
                int satellites = intent.getIntExtra("satellites", 0);
                if(waitingForFix) {
                    if(satellites > minSatellites) {
                        loadingText.setText("开始");
                        loadingText.setTextSize(50);
                        waitingForFix = false;
                        if (canExit) {
                            canExit = false;
                        }

                        // The satellite count is shown only on the broadcast that completes the
                        // fix.
                        satelliteCountText.setText(""+satellites);
                        //延迟1秒刷新
                        TimerTask task = new TimerTask() {
                            public void run() {
                                runOnUiThread(new Runnable(){
                                    public void run() {
                                        loadingText.setVisibility(View.GONE);
                                        startElapsedTimer();
                                    }
                                });
                            }
                        };
                        Timer timer = new Timer();
                        timer.schedule(task, 1000);
                    }
                }
                else {
                    loadingText.setVisibility(View.GONE);
                    String currentWorkingStatus = intent.getStringExtra("currentWorkingStatus");
                    if (currentWorkingStatus != null && !currentWorkingStatus.equals("2")) {
                        currentWorkingStatus.equals("1");
                    }

                    String angle = intent.getStringExtra("angle");
                    angleText.setText(angle);

                    int currentWorkNum = intent.getIntExtra("currentWorkNum", 0);//当前作业面积
                    int standardWorkNum = intent.getIntExtra("standardWorkNum", 0);//标准作业面积
                    float distance = intent.getFloatExtra("workDistance", 0);//作业距离

                    // Each display field updates only when its value is positive, so a zero
                    // reading leaves the last shown value in place.
                    double area = currentWorkNum * 0.0015;
                    if (currentWorkNum > 0) {
                        workNumText.setText(""+decimalFormat.format(area));
                    }
                    if (distance > 0) {
                        distanceText.setText(""+decimalFormat.format(distance));
                    }
                    if (currentWorkNum != 0 && elapsedSeconds != 0) {
                        // Example: a currentWorkNum of 2000 after 600 seconds gives 2000/600 ×
                        // 0.0015 × 3600 = 18.00 per hour.
                        double hourlyArea = ((double) currentWorkNum / elapsedSeconds) * 0.0015 * 3600;
                        hourlyAreaText.setText(decimalFormat.format(hourlyArea));
                    }
                    else {
                        hourlyAreaText.setText(decimalFormat.format(0));
                    }

                    lastWorkNum = currentWorkNum;

                    float speed = intent.getFloatExtra("speed", 0);//速度
                    if (speed > 0) {
                        // The raw speed is scaled by 3.6 before display. Example: 2.5 shows as
                        // 9.00.
                        speedText.setText(decimalFormat.format(speed * 3.6));
                    }

                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(broadcastAction);
        // From Android 13 the export flag is passed, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

    }
    /**
     * Cancels the elapsed timer if it started, releases the map and unregisters the receiver
     * registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        mapView.onDestroy();
        unregisterReceiver(receiver);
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


}
