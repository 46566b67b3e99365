/*
 * Foreground service that takes a fix from the map SDK every few seconds and turns it into work
 * distance and area. Each accepted fix, meaning one with satellites and a speed of 2 to 30 km/h,
 * adds the straight-line distance from the previously stored point to a running total while
 * today's work state is 2. It also stores the point in SharedPreferences and feeds an area
 * calculation. When a user id is set, every successful fix is written to the position database and
 * broadcast under broadcastAction. Every successful fix also starts uploadIntentService.
 * SharedPreferences carries state between fixes and to other components.
 */
package cn.welbero.measurement_speed.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import app.farmwork.database.AirborneAreaDbHelper;
import app.farmwork.database.PositionDbHelper;
import app.platform.AreaCalculator;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 作业面积计算的定位服务
 */
public class AirLocationNewService extends Service {
    /**
     * The service is used only as a started service, so binding yields no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * 作业距离
     */
    public float workDistance;
    /**
     * 纬度
     */
    public double latitude;
    /**
     * 经度
     */
    public double longitude;
    /**
     * last distance
     */
    public float lastDistance;
    /**
     * 卫星数量
     */
    public int satellites;
    /**
     * 作业面积
     */
    public int workNum;
    /**
     * context
     */
    public Context context = this;
    /**
     * 第一步：创建 AMapLocationClientOption 对象
     * 声明AMapLocationClientOption对象
     */
    public AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
    /**
     * 第二步：创建AMapLocationClient 在 Service 中的 onCreate方法里
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * address
     */
    public String address = "";
    /**
     * geoC search
     */
    public GeocodeSearch geocodeSearch;
    /**
     * sp
     */
    public SharedPreferences prefs;
    /**
     * One editor is reused for every write, and commit() writes synchronously on the calling
     * thread.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * 正在定位
     */
    public boolean locating = false;
    /**
     * 定位间隔
     */
    public long interval = 3 * 1000;

    //持续更新的 DATABASE
    public PositionDbHelper positionHelper;
    /**
     * Both helpers and databases are opened in initLocation and used for inserts on every fix when
     * a user id is set.
     */
    public AirborneAreaDbHelper airborneHelper;
    public SQLiteDatabase positionDb;
    public SQLiteDatabase airborneDb;

    /**
     * 前台服务相关配置
     */
    public String notificationChannelId = "hello";


    /**
     * On Android 8.0 and later, the channel is created and the service promoted to foreground
     * before location starts. Older versions skip that step and run as a plain started service.
     */
    @Override
    public void onCreate() {
        //消息通知栏
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannelId, "测亩易", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(getApplicationContext(), notificationChannelId).build();
            //前台服务
            startForeground(1, notification);
        }
        initLocation();
    }
    /**
     * Foreground is dropped before updates stop. The listener may also call this method when the
     * "stoplocation" preference is "1".
     */
    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
        if (null != mLocationClient) {
            mLocationClient.stopLocation();
        }
    }
    /**
     * This returns the base Service default, so restart behaviour after the process is killed is
     * not customised.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 初始化高德定位配置
     */
    public final void initLocation() {
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位监听
        mLocationClient.setLocationListener(locationListener);
        // 第一步：设置定位参数
        // 设置定位模式为仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        // 设置单次定位/持续定位
        mLocationOption.setOnceLocation(false);
        // 设置定位间隔
        mLocationOption.setInterval(interval);
        // 设置是否返回逆地理地址信息
        mLocationOption.setNeedAddress(true);
        // 设置是否使用传感器
        mLocationOption.setSensorEnable(true);
        // With caching off, each update is a fresh fix, so a stale cached point is not measured
        // against the previous one.
        mLocationOption.setLocationCacheEnable(false);
        // 设置定位场景为运动
        mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        // 第二步：给定位client设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //开始定位
        mLocationClient.startLocation();
        // Both databases use schema version 1. The listener runs INSERT statements on these
        // handles.
        positionHelper = new PositionDbHelper(this, "DataPosition.db3", null, 1);
        positionDb = positionHelper.getReadableDatabase();
        airborneHelper = new AirborneAreaDbHelper(this, "DataAirborneArea.db3", null, 1);
        airborneDb = airborneHelper.getReadableDatabase();
        // Keys used below include user_id, lat, lng, workState plus a date, workDistance, address,
        // stoplocation, airborne_kuandu and airborne_zuoyefangshi.
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    /**
     * 高德定位监听器
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        // Fixes that are null or carry a non-zero error code are ignored completely. They do not
        // update fields, write to the database or start the upload.
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location != null) {
                if (location.getErrorCode() == 0) {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    float accuracy = location.getAccuracy();
                    float bearing = location.getBearing();
                    int satellites = location.getSatellites();
                    float speed = location.getSpeed();
                    int locationQualityReport = location.getGpsAccuracyStatus();

                    int locationType = location.getLocationType();
                    // The toast is only a warning; the zero-satellite fix still goes on to the
                    // database write and the upload.
                    if (satellites == 0) {
                        Toast.makeText(context, "定位失败，GPS信号弱，请到室外使用！", Toast.LENGTH_SHORT).show();
                    }
                    //获取地址
                    geocodeSearch = new GeocodeSearch(getApplicationContext());
                    LatLonPoint point = new LatLonPoint(latitude, longitude);
                    // Reverse-geocodes within 200 m of the fix. The result arrives later in the
                    // callback, so it never affects this fix directly.
                    RegeocodeQuery query = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                // Only the city is kept, and it is stored under "address". Failed
                                // lookups leave the previous value in place.
                                address = regeocodeResult.getRegeocodeAddress().getCity();
                                prefsEditor.putString("address", address);
                                prefsEditor.commit();
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                        }
                    });

                    // onDestroy is called directly, which stops further updates, but the rest of
                    // this fix is still processed.
                    if (prefs.getString("stoplocation", "0").equals("1")) {
                        //结束定位
                        onDestroy();
                    }
                    long timeStamp = System.currentTimeMillis();
                    // The day key is "workState" followed by today's date in yyyy-MM-dd. With no
                    // stored value, the state defaults to 1, so distance is not accumulated.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sdf.format(new Date(timeStamp));
                    String userId = prefs.getString("user_id", "");
                    // A stored "0" or a missing value means there is no previous point;
                    // Double.valueOf throws on a non-numeric string.
                    double preLat = Double.valueOf(prefs.getString("lat", "0"));
                    double preLng = Double.valueOf(prefs.getString("lng", "0"));
                    int todayWorkState = prefs.getInt("workState" + date, 1);
                    workDistance = prefs.getFloat("workDistance", 0);
                    float thisDistance = 0;
                    // The SDK speed is in m/s, and × 3.6 converts it to km/h. For example, 1 m/s
                    // gives 3.6 km/h and is accepted, 0.5 m/s gives 1.8 km/h and is rejected, and
                    // 10 m/s gives 36 km/h and is rejected.
                    boolean inSpeedRange = (speed * 3.6) >= 2 && (speed * 3.6) <= 30;
                    if ( (satellites > 0) && inSpeedRange ) {
                        //有卫星信号且速度在范围内
                        if (preLat != 0
                                && preLng != 0
                                && preLat != latitude
                                && preLng != longitude
                        ) {
                            LatLng startLatLng = new LatLng(preLat, preLng);
                            LatLng endLatLng = new LatLng(latitude, longitude);
                            thisDistance = AMapUtils.calculateLineDistance(startLatLng, endLatLng);
                        }
                        // Distance builds up only while today's state is 2. Any accepted fix in
                        // another state resets the total to 0.
                        if (todayWorkState == 2) {
                            workDistance += thisDistance;
                        } else {
                            workDistance = 0;
                        }

                        // The local variables shadow the fields, so the outer instance is named
                        // explicitly.
                        AirLocationNewService.this.latitude = latitude;
                        AirLocationNewService.this.longitude = longitude;
                        lastDistance = thisDistance;



                        prefsEditor.putFloat("workDistance", workDistance);
                        // The point is saved only for accepted fixes, so the next distance is
                        // measured from the last accepted point, not from the last raw fix.
                        prefsEditor.putString("lat", String.valueOf(latitude));
                        prefsEditor.putString("lng", String.valueOf(longitude));
                        prefsEditor.putString("accuracy", String.valueOf(accuracy));
                        prefsEditor.putString("bearing", String.valueOf(bearing));
                        prefsEditor.putString("satellites", String.valueOf(satellites));
                        prefsEditor.putString("speed", String.valueOf(speed));
                        prefsEditor.putString("speedTime", String.valueOf(timeStamp));
                        prefsEditor.putString("distance", String.valueOf(thisDistance));
                        prefsEditor.commit();
                    }

                    // The satellite count is stored for every successful fix, including rejected
                    // ones.
                    AirLocationNewService.this.satellites = satellites;
                    // Because the lookup is asynchronous, this may still be the city from an
                    // earlier fix.
                    address = prefs.getString("address", "");
                    //提交数据
                    if (!userId.equals("")) {
                        //录入位置数据库
                        positionDb.execSQL(
                                "insert into position values(null,?,?,?,?,?,?,?,?,?,?,?)",
                                new String[]{
                                        userId + "",
                                        longitude + "",
                                        latitude + "",
                                        timeStamp + "",
                                        speed + "," + accuracy + "," + bearing + "," + satellites,
                                        locationQualityReport + "",
                                        locationType + "",
                                        address,
                                        todayWorkState + "",
                                        thisDistance + "",
                                        "3"
                                }
                        );
                        //有卫星信号且速度在范围内时更新作业面积
                        if ( ( satellites > 0) && inSpeedRange ) {
                            // Only accepted fixes go into the area table.
                            airborneDb.execSQL(
                                    "insert into airborne_area values(null,?,?,?)",
                                    new String[]{
                                            longitude + "",
                                            latitude + "",
                                            speed + ""
                                    }
                            );

                            AreaCalculator areaCalculator = new AreaCalculator();
                            //航幅
                            float defuRange = Float.valueOf(prefs.getString("airborne_kuandu", "0"));
                            //行距考虑作业方式
                            String workMethod = prefs.getString("airborne_zuoyefangshi", "");
                            // Work methods "1" to "3" share the same spacing bands: a width of at
                            // least 4 gives 1.2, between 2 and 4 gives 1.33, and 2 or less gives
                            // 1.5. The rate is 0.9 for methods 1 and 3 and 0.95 for method 2. Any
                            // other method uses spacing 1.0 and rate 1.0.
                            double xingju = 1.33;
                            double rate = 1.0;
                            if (workMethod.equals("1")) {
                                if (defuRange >= 4) {
                                    xingju = 1.2;
                                } else if (defuRange > 2 && defuRange < 4) {
                                    xingju = 1.33;
                                } else {
                                    xingju = 1.5;
                                }
                                rate = 0.9;
                            } else if (workMethod.equals("2")) {
                                if (defuRange >= 4) {
                                    xingju = 1.2;
                                } else if (defuRange > 2 && defuRange < 4) {
                                    xingju = 1.33;
                                } else {
                                    xingju = 1.5;
                                }
                                rate = 0.95;
                            } else if (workMethod.equals("3")) {
                                if (defuRange >= 4) {
                                    xingju = 1.2;
                                } else if (defuRange > 2 && defuRange < 4) {
                                    xingju = 1.33;
                                } else {
                                    xingju = 1.5;
                                }
                                rate = 0.9;
                            } else {
                                xingju = 1.0;
                            }
                            // Only a negative width becomes 1, so a width of 0 stays 0 and makes
                            // the distance estimate 0.
                            if (defuRange < 0) {
                                defuRange = 1;
                            }
                            // The result is truncated to int before being compared.
                            workNum = (int) areaCalculator.calculateArea(context, "start", defuRange, xingju);
                            //取计算面积与按作业距离估算面积中的较大者
                            int calWorkNum = (int) (workDistance * defuRange * rate);
                            if (workNum < calWorkNum) {
                                workNum = calWorkNum;
                            }
                            //保存本地版本
                            prefsEditor.putFloat("workDistance", workDistance);
                            prefsEditor.putInt("currentWorkNum", workNum);
                            prefsEditor.commit();
                        }

                        //开线程广播作业数据
                        new Thread(
                                ()-> {
                                    try {
                                        Thread.sleep(1000);
                                        Intent intent = new Intent();
                                        intent.setAction(broadcastAction);
                                        intent.putExtra("currentWorkNum", workNum);
                                        intent.putExtra("lat",AirLocationNewService.this.latitude);
                                        intent.putExtra("lng",AirLocationNewService.this.longitude);
                                        intent.putExtra("speed",speed);
                                        intent.putExtra("satellites",AirLocationNewService.this.satellites);
                                        intent.putExtra("currentAccuracy",accuracy);
                                        intent.putExtra("workDistance",workDistance);
                                        sendBroadcast(intent);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                        ).start();
                    }
                    /**
                     * 新通知后台服务定位
                     */
                    Intent intent = new Intent(context, uploadIntentService.class);
                    intent.setAction("cn.welbero.measurement.action.UPLOAD_LOCATION");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
            }
        }
    };

    /**
     * 广播
     */
    public String broadcastAction = "cn.welbero.measure.air.BUNDLE_ACTION";
}
