/*
 * Runs continuous AMap location as a started service and turns each successful fix into stored
 * state: a reverse-geocoded city, fix statistics, a per-user position row, movement points with
 * accumulated mileage, and a broadcast of satellite count and accuracy. onCreate puts the service
 * in the foreground on Android O and later, then setupLocation starts a 3-second location client
 * and opens the two databases and the "measurement" preferences that the listener writes to. The
 * listener carries the previous fix from one callback to the next through the "lat" and "lng"
 * preference keys, so each distance is measured against the fix before it. Each fix also starts
 * uploadIntentService, and a preference flag ends the service.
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

import app.farmwork.database.AutoGpsAreaDbHelper;
import app.farmwork.database.PositionDbHelper;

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

public class LocationAutoService extends Service {

    /**
     * Held so the anonymous listener can start the upload service from this service's context.
     */
    public Context context = this;
    public PositionDbHelper positionDbHelper;
    public SQLiteDatabase positionDatabase;

    public SQLiteDatabase autoGpsAreaDatabase;
    public AutoGpsAreaDbHelper autoGpsAreaDbHelper;


    public SharedPreferences.Editor editor;
    public SharedPreferences preferences;

    /**
     * Created in the constructor and filled in by setupLocation before it is handed to the client.
     */
    public AMapLocationClientOption locationOption = null;
    public AMapLocationClient locationClient = null;

    public String address = "";
    public boolean locationStarted = false;
    /**
     * Milliseconds between fixes, passed to setInterval, so a callback arrives about every three
     * seconds.
     */
    public long intervalMillis = 3000;
    /**
     * Reloaded from the "workDistance" preference on every fix and written back after each counted
     * movement, so the preference, not this field, holds the running total in meters.
     */
    public float workDistance;//工作里程

    public String notificationChannelId = "hello";
    /**
     * Action of the broadcast sent after every successful fix, carrying the satellites and
     * currentAccuracy extras.
     */
    public String bundleAction = "cn.welbero.measure.auto.BUNDLE_ACTION";

    /**
     * Recomputed on every fix: true when the reported speed is at least 2 km/h.
     */
    public boolean moving = false;
    /**
     * Updated only by fixes with at least minSatellites satellites, so after a weak fix this field
     * and currentAccuracy still hold the last strong fix's values, and those are what get
     * broadcast.
     */
    public int satelliteCount;
    public float currentAccuracy;
    /**
     * Fixes below this satellite count get no distance, no stored statistics and no mileage.
     */
    public int minSatellites = 10;

    /**
     * Replaced by a new GeocodeSearch on every fix.
     */
    public GeocodeSearch geocodeSearch;

    public LocationAutoService() {
        locationOption = new AMapLocationClientOption();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start and stop this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //开启通知
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Below API 26 no channel or foreground notification is created, and the service runs as a
        // plain background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //设置通知渠道为4表示提醒级别为重要(有声音)
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, "测亩易", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(getApplicationContext(), notificationChannelId).build();
            // The notification id 1 and channel "hello" are the same ones LocationRealService
            // uses.
            startForeground(1, notification);
        }
        setupLocation();
    }

    public final void setupLocation() {
        // Registers locationListener, which receives every fix from startLocation onward.
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(locationListener);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);//设置以设备和GPS模式进行定位
        locationOption.setOnceLocation(false);//设置为连续定位
        locationOption.setInterval(intervalMillis);//设置为3秒进行定位
        locationOption.setNeedAddress(true);//设置每次定位回带地址信息
        locationOption.setSensorEnable(true);//设置启用传感器
        locationOption.setLocationCacheEnable(false);//禁止缓存上次定位结果
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);//指定运动场景定位模式
        locationClient.setLocationOption(locationOption);

        locationClient.startLocation();
        // Both databases are opened once here and kept open for the listener's inserts;
        // "DataPosition.db3" is also opened by LocationRealService.
        positionDbHelper = new PositionDbHelper(this, "DataPosition.db3", null, 1);
        positionDatabase = positionDbHelper.getReadableDatabase();

        autoGpsAreaDbHelper = new AutoGpsAreaDbHelper(this, "DataAutoGpsArea.db3", null, 1);
        autoGpsAreaDatabase = autoGpsAreaDbHelper.getReadableDatabase();

        // The private "measurement" file holds the state carried from fix to fix (lat, lng,
        // address, workDistance) and the stop flag; one editor is reused and committed
        // synchronously after each batch of writes.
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
        // Stopping the client ends the listener callbacks, which otherwise keep arriving every
        // intervalMillis.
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
     * Handles every fix from the client; fixes that are null or carry a non-zero error code are
     * ignored completely, with nothing stored or sent.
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

                    //逆地理编码搜索
                    geocodeSearch = new GeocodeSearch(getApplicationContext());
                    RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(currentLat, currentLng), 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(query);

                    geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
                            if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                                // Only the city is kept, and it replaces any earlier address.
                                address = regeocodeResult.getRegeocodeAddress().getCity();
                                editor.putString("address", address);
                                editor.commit();
                            }
                        }

                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

                        }
                    });

                    // Another component stops this service by setting "stop_auto_location" to "1";
                    // the fix that finds it set is not used.
                    String stopAutoLocation = preferences.getString("stop_auto_location", "0");
                    if (stopAutoLocation.equals("1")) {
                        stopSelf();
                        return;
                    }

                    long currentTimeMillis = System.currentTimeMillis();
                    // Builds the per-day key, "workState" followed by today's date as yyyy-MM-dd;
                    // a day with no stored state defaults to 1.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    String currentDate = format.format(new Date(currentTimeMillis));
                    String userId = preferences.getString("user_id", "");
                    // Coordinates of the previous fix, stored as strings; "0" means none has been
                    // stored yet.
                    String latitude = preferences.getString("lat", "0");
                    String longitude = preferences.getString("lng", "0");
                    int workState = preferences.getInt("workState"+currentDate,1);//作业状态
                    float distance = 0;
                    //卫星数足够时才计算距离并保存定位信息
                    if (currentSatellites >= minSatellites) {
                        // Distance is measured only when a previous fix exists and both latitude
                        // and longitude differ from it as strings; for example, previous
                        // "30.1","120.2" and current 30.2,120.2 share a longitude, so distance
                        // stays 0.
                        if (!latitude.equals("0") && !longitude.equals("0") && !latitude.equals(String.valueOf(currentLat)) && !longitude.equals(String.valueOf(currentLng))) {
                            LatLng preLatLng = new LatLng(Double.valueOf(latitude), Double.valueOf(longitude));
                            LatLng currentLatLng = new LatLng(currentLat, currentLng);
                            // Straight-line distance in meters between the previous and the
                            // current fix.
                            distance = AMapUtils.calculateLineDistance(preLatLng, currentLatLng);//两点之间的直线距离，单位：米
                        }
                        // These fields and preference keys change only on a strong fix; weak fixes
                        // leave the last strong values in place.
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
                    // Reads back whatever city the most recently completed geocode stored.
                    address = preferences.getString("address", "");
                    // Only a logged-in user (non-empty user_id) gets a row: a null id followed by
                    // eleven values, one of which packs speed, accuracy, bearing and satellites
                    // into a single comma-separated string.
                    if (!userId.equals("")) {//账号已登录
                        positionDatabase.execSQL("insert into position values(null,?,?,?,?,?,?,?,?,?,?,?)", new String[]{
                                "" + userId, "" + currentLng, "" + currentLat, "" + currentTimeMillis, "" + currentSpeed + "," + currentAccu + "," + currentBearing + "," + currentSatellites, "" + currentAccuracyStatus, "" + currentLocationType, address, "" + workState, "" + distance, "4"
                        });
                    }

                    // getSpeed is in meters per second, and times 3.6 gives km/h, so 0.6 m/s (2.16
                    // km/h) counts as moving and 0.5 m/s (1.8 km/h) does not.
                    if (currentSpeed * 3.6 >= 2) {
                        moving = true;
                    } else {
                        moving = false;
                    }
                    // LocationRealService uses the same key in the same preferences file, so both
                    // services add to one running total.
                    workDistance = preferences.getFloat("workDistance", 0);
                    if (moving) {
                        if (satelliteCount >= minSatellites) {
                            // A positive distance implies that this fix passed the satellite
                            // check; for example, a stored total of 120.5 plus a 3.2 m step stores
                            // 123.7.
                            if (distance > 0) {
                                autoGpsAreaDatabase.execSQL("insert into auto_gps_area values(null,?,?,?)", new String[]{"" + currentLng, "" + currentLat, "" + distance});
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

                    //启动一个服务，异步上传数据
                    Intent uploadIntent = new Intent(context, uploadIntentService.class);
                    uploadIntent.setAction("cn.welbero.measurement.action.UPLOAD_LOCATION");//设置意图动作
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(uploadIntent);
                    } else {
                        context.startService(uploadIntent);
                    }

                    // A short-lived thread waits 100 ms, then broadcasts the field values, so
                    // receivers get the last strong fix's satellite count and accuracy, with the
                    // accuracy sent as a String.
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
