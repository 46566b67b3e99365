/*
 * Runs continuous AMap location at a 1-second interval until a preference flag stops it, and turns
 * each successful fix into stored state: a reverse-geocoded city, fix statistics, movement points
 * in real_gps_area with accumulated mileage, and a broadcast of satellite count and accuracy.
 * onCreate puts the service in the foreground on Android O and later and calls setupLocation,
 * which starts the client and opens the database and "measurement" preferences that the listener
 * uses. The previous fix is carried from one callback to the next through the "lat" and "lng"
 * preference keys, which LocationAutoService also reads and writes. Weak fixes show a toast and
 * add no distance. Unlike LocationAutoService, it writes no position rows and starts no upload.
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

import app.farmwork.database.PositionDbHelper;
import app.farmwork.database.RealGpsAreaDbHelper;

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

public class LocationRealService extends Service {
    /**
     * Used by the listener as the context for the weak-signal toast.
     */
    public Context context = this;
    public PositionDbHelper positionDbHelper;

    public RealGpsAreaDbHelper realGpsAreaDbHelper;
    public SQLiteDatabase realGpsAreaDatabase;

    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    /**
     * Created in the constructor and configured in setupLocation.
     */
    public AMapLocationClientOption locationOption = null;
    public AMapLocationClient locationClient = null;

    public String address = "";
    public boolean locationStarted = false;
    /**
     * 1000 ms between fixes, three times as often as LocationAutoService.
     */
    public long intervalMillis = 1000;
    /**
     * Reloaded from the "workDistance" preference on every fix and written back after each counted
     * movement, so the preference holds the running total in meters.
     */
    public float workDistance;//工作里程

    public String notificationChannelId = "hello";
    /**
     * Action of the broadcast sent after every successful fix, carrying the satellites and
     * currentAccuracy extras.
     */
    public String bundleAction = "cn.welbero.measure.real.BUNDLE_ACTION";

    /**
     * Recomputed on every fix: true when the reported speed is at least 2 km/h.
     */
    public boolean moving = false;
    /**
     * Only strong fixes update this field and currentAccuracy, so the broadcast after a weak fix
     * repeats the last strong values.
     */
    public int satelliteCount;
    public float currentAccuracy;
    /**
     * Below this count a fix triggers the toast and adds no distance, statistics or mileage.
     */
    public int minSatellites = 10;

    public GeocodeSearch geocodeSearch;

    public LocationRealService() {
        locationOption = new AMapLocationClientOption();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //开启通知
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 no channel or foreground notification is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置通知渠道为4表示提醒级别为重要(有声音)
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "测亩易", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), notificationChannelId).build();
            // Uses the same notification id 1 and channel "hello" as LocationAutoService.
            startForeground(1, notification);
        }

        setupLocation();
    }

    public final void setupLocation() {
        locationClient = new AMapLocationClient(getApplicationContext());
        // Registers locationListener, which receives every fix from startLocation onward.
        locationClient.setLocationListener(locationListener);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);//设置以设备和GPS模式进行定位
        locationOption.setOnceLocation(false);//设置为连续定位
        locationOption.setInterval(intervalMillis);//设置为1秒进行定位
        locationOption.setNeedAddress(true);//设置每次定位回带地址信息
        locationOption.setSensorEnable(true);//设置启用传感器
        locationOption.setLocationCacheEnable(false);//禁止缓存上次定位结果
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);//指定运动场景定位模式


        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
        positionDbHelper = new PositionDbHelper(this, "DataPosition.db3", null, 1);
        positionDbHelper.getReadableDatabase();

        realGpsAreaDbHelper = new RealGpsAreaDbHelper(this, "DataRealGpsArea.db3", null, 1);
        realGpsAreaDatabase = realGpsAreaDbHelper.getReadableDatabase();

        // Same "measurement" file that LocationAutoService uses, so lat, lng, address and
        // workDistance are shared between the two services.
        preferences = getSharedPreferences("measurement", MODE_PRIVATE);
        editor = preferences.edit();
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Passing true also removes the notification posted in onCreate.
            stopForeground(true);
        }
        super.onDestroy();
        // Stopping the client ends the callbacks, which otherwise arrive about once a second.
        if (locationClient != null) {
            locationClient.stopLocation();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handles every fix; fixes that are null or carry a non-zero error code are ignored entirely.
     */
    public AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功则回调信息
                    double currentLat = aMapLocation.getLatitude();
                    double currentLng = aMapLocation.getLongitude();
                    float currentAccu = aMapLocation.getAccuracy();//获取精度信息
                    float currentBearing = aMapLocation.getBearing();//获取方向角
                    int currentSatellites = aMapLocation.getSatellites();//获取卫星数
                    float currentSpeed = aMapLocation.getSpeed();//速度
                    int currentAccuracyStatus = aMapLocation.getGpsAccuracyStatus();//获取GPS的当前状态
                    int currentLocationType = aMapLocation.getLocationType();//获取当前定位结果来源
                    // A weak fix still goes on: it is geocoded, its coordinates are stored and a
                    // broadcast is sent; only distance, statistics and mileage are skipped. The
                    // toast repeats on each weak fix, about once a second.
                    if (currentSatellites < minSatellites) {
                        String msg = "定位失败，GPS信号弱，请到室外使用！";
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                    //逆地理编码搜索
                    geocodeSearch = new GeocodeSearch(getApplicationContext());
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(currentLat, currentLng), 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);
                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                address = regeocodeResult.getRegeocodeAddress().getCity();
                                editor.putString("address", address);
                                editor.commit();
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                        }
                    });
                    // Setting "stop_real_location" to "1" ends this service on the next fix, which
                    // is then not used.
                    String stopRealLocation = preferences.getString("stop_real_location", "0");
                    if (stopRealLocation.equals("1")) {
                        stopSelf();
                        return;
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = format.format(new Date(currentTimeMillis));
                    String userId = preferences.getString("user_id", "");
                    // Coordinates of the previous fix, stored as strings; "0" means none has been
                    // stored yet.
                    String latitude = preferences.getString("lat", "0");
                    String longitude = preferences.getString("lng", "0");
                    int workState = preferences.getInt("workState" + currentDate, 1);//作业状态
                    float distance = 0;
                    //卫星数足够时才计算距离并保存定位信息
                    if (currentSatellites >= minSatellites) {
                        // Both coordinates must differ from the previous ones as strings; for
                        // example, previous "30.1","120.2" and current 30.2,120.2 share a
                        // longitude, so distance stays 0.
                        if (!latitude.equals("0") && !longitude.equals("0") && !latitude.equals(String.valueOf(currentLat)) && !longitude.equals(String.valueOf(currentLng))) {
                            LatLng preLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                            LatLng currentLatLng = new LatLng(currentLat, currentLng);
                            // Straight-line distance in meters between the previous and the
                            // current fix.
                            distance = AMapUtils.calculateLineDistance(preLatLng, currentLatLng);//两点之间的直线距离，单位：米
                        }
                        // These fields and preference keys change only on a strong fix.
                        satelliteCount = currentSatellites;
                        currentAccuracy = currentAccu;
                        editor.putString("accuracy", String.valueOf(currentAccu));
                        editor.putString("bearing", String.valueOf(currentBearing));
                        editor.putString("satellites", String.valueOf(currentSatellites));
                        editor.putString("speed", String.valueOf(currentSpeed));
                        editor.putString("speedTime", String.valueOf(currentTimeMillis));
                        editor.putString("distance", String.valueOf(distance));
                        editor.commit();
                    }

                    address = preferences.getString("address", "");

                    // Speed is in m/s, and times 3.6 gives km/h, so 0.6 m/s (2.16 km/h) counts as
                    // moving and 0.5 m/s (1.8 km/h) does not.
                    if (currentSpeed * 3.6 >= 2) {
                        moving = true;
                    } else {
                        moving = false;
                    }
                    // LocationAutoService uses the same key, so both services add to one running
                    // total.
                    workDistance = preferences.getFloat("workDistance", 0);
                    if (moving) {
                        if (satelliteCount >= minSatellites) {
                            // A positive distance implies that this fix passed the satellite
                            // check; for example, a total of 120.5 plus a 3.2 m step stores 123.7.
                            if (distance > 0) {
                                // Row holds a null id, then longitude, latitude and the step
                                // distance.
                                realGpsAreaDatabase.execSQL("insert into real_gps_area values(null,?,?,?)", new String[]{"" + currentLng, "" + currentLat, "" + distance});
                                workDistance = workDistance + distance;
                                editor.putFloat("workDistance", workDistance);
                                editor.commit();
                            }
                        }
                    }
                    // Stored for every successful fix, weak ones included, so the next distance is
                    // measured from this fix.
                    editor.putString("lat", String.valueOf(currentLat));
                    editor.putString("lng", String.valueOf(currentLng));
                    editor.commit();
                    // Waits 100 ms on a separate thread, then broadcasts the field values, with
                    // the accuracy sent as a String.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(100);
                                Intent bundleIntent = new Intent();
                                bundleIntent.setAction(bundleAction);
                                bundleIntent.putExtra("satellites", satelliteCount);
                                bundleIntent.putExtra("currentAccuracy", currentAccuracy + "");
                                sendBroadcast(bundleIntent);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };
}
