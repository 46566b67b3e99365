/*
 * Polls a remote service in fixed three-second time windows for subsoiling machine position
 * samples, turns them into travelled distance, depth and worked area, and broadcasts the latest
 * figures. pollNetData opens the two area databases and loops on a stop flag in shared
 * preferences, calling syncNetData for each window. syncNetData saves the window end as the next
 * start, queues the request and sleeps three seconds. The response callback updates this service's
 * fields and the running distance totals kept in the "measurement" preferences, appends qualifying
 * points to the area tables, then recomputes area. A short-lived thread then reads those same
 * fields to build the broadcast intent.
 */
package cn.welbero.measurement_speed.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.annotation.Nullable;

import api.MeasureApi;
import app.platform.AreaCalculator;
import app.farmwork.database.PositionDbHelper;
import app.farmwork.database.SubsoilingNetAreaDbHelper;
import app.farmwork.database.SubsoilingStandardNetAreaDbHelper;

import cn.welbero.measurement_speed.util.ApiGetDataSubsoilingList;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Runs as an IntentService, so pollNetData's loop occupies the service's single worker thread
 * until the stop flag ends it.
 */
public class SubNetIntentService extends IntentService {

    public SubNetIntentService() {
        // The string passed to super names the worker thread.
        super("SubNetIntentService");
    }
    /**
     * Notification channel id used when the service is promoted to the foreground.
     */
    String channelId = "world";

    @Override
    public void onHandleIntent(@Nullable Intent intent) {

        // Only this action starts polling; any other action returns at once.
        if ("cn.welbero.measurement.service.action.SUB.NET".equals(intent.getAction())) {
            pollNetData();
        }
    }

    /**
     * Preferences, helpers and databases are set up in pollNetData and must exist before any
     * response callback runs, because the callback writes to them.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Context appContext;
    PositionDbHelper positionDbHelper;
    public SubsoilingNetAreaDbHelper subsoilingNetAreaDbHelper;
    public SubsoilingStandardNetAreaDbHelper subsoilingStandardNetAreaDbHelper;
    public SQLiteDatabase subsoilingNetAreaDb;
    public SQLiteDatabase subsoilingStandardNetAreaDb;

    /**
     * Running total of qualifying distance, reloaded from and saved to the "workDistance"
     * preference on each accepted sample so it outlives this instance.
     */
    private float workDistance;
//本轮无效作业长度
    private float invalidDistance;
    //本轮有效作业长度
    private float validDistance;
    //卫星数量
    private int currentSatellites;
    //平面精度
    private String currentAccuracy;
    //航向角
    private String currentAngle;
    //深度
    private String currentDepth;
    //面积
    private int currentWorkNum;
    //标准面积
    private int currentStandardWorkNum;
    /**
     * Raw working status copied from the latest sample and forwarded unchanged in the broadcast.
     */
    public String currentWorkingStatus;
    //是否前进中
    private boolean moving;
    //本轮速度
    private float currentSpeed;
    //可用卫星阈值
    private int satellitesUsable = 4;
    //目标深度
    private double targetDepth = 27;

    /**
     * Action of the intent that carries the latest figures to receivers.
     */
    public String broadcastAction = "cn.welbero.measure.sub.BUNDLE_ACTION";

    /**
     * Cleared only when the stop flag reads "2"; nothing here sets it back, so this instance
     * cannot resume polling after that.
     */
    private boolean running = true;
    /**
     * Sets up foreground state and storage, then loops: flag "1" fetches the next window, "2"
     * stops, and any other value moves the window start to three seconds ago without fetching, so
     * a later fetch resumes from the present.
     */
    public final void pollNetData() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a channel must exist before its notification can be posted;
            // id 2 identifies the foreground notification.
            notificationManager.createNotificationChannel(new NotificationChannel(channelId, "测亩易", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(this.getApplicationContext(), channelId).build();
            this.startForeground(2, notification);
        }
        appContext = getApplicationContext();
        preferences = getSharedPreferences("measurement", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        positionDbHelper = new PositionDbHelper(this, "DataPosition.db3", null, 1);
        // Called only to open or create the position database; the returned handle is not kept.
        positionDbHelper.getReadableDatabase();
        subsoilingNetAreaDbHelper = new SubsoilingNetAreaDbHelper(this, "DataSubsoilingNetArea.db3", null, 1);
        subsoilingNetAreaDb = subsoilingNetAreaDbHelper.getReadableDatabase();
        subsoilingStandardNetAreaDbHelper = new SubsoilingStandardNetAreaDbHelper(this, "DataSubsoilingStandardArea.db3", null, 1);
        subsoilingStandardNetAreaDb = subsoilingStandardNetAreaDbHelper.getReadableDatabase();

        // The pace of this loop comes from the three-second sleep inside syncNetData.
        while (running) {
            //轮询联网数据
            String stopFlag = preferences.getString("net_sub_stop", "1");
            if (stopFlag.equals("2")) {
                running = false;
            } else {
                if (stopFlag.equals("1")) {
                    String net_start_time = preferences.getString("get_start_time", "0");
                    long currentTime = System.currentTimeMillis();
                    String net_end_time;
                    // "0" means no window is stored yet; for example at now = 10000 the first
                    // window runs from 4000 to 7000.
                    if (net_start_time.equals("0")) {
                        net_start_time = String.valueOf(currentTime - 6000);
                        net_end_time = String.valueOf(currentTime - 3000);
                    } else {
                        // Adds 3000 ms to the stored start; String.valueOf of a large double may
                        // give exponent form such as 1.7E12, which syncNetData's whole-number
                        // format turns back into plain digits.
                        net_end_time = String.valueOf(Double.valueOf(net_start_time) + 3000);
                    }
                    syncNetData(net_start_time, net_end_time);
                } else {
                    // Parking the start three seconds in the past means the first fetch after
                    // switching back to "1" covers only the last three seconds.
                    String net_start_time = String.valueOf(System.currentTimeMillis() - 3000);
                    preferencesEditor.putString("get_start_time", net_start_time);
                    preferencesEditor.commit();
                }
            }
        }
    }

    /**
     * Both arguments are millisecond timestamps in any form Double.valueOf accepts; the end is
     * saved as the next start before the request is sent, so a failed request's window is not
     * fetched again.
     */
    public void syncNetData(String net_start_time_result, String net_end_time_result) {
        // A new Retrofit client and API proxy are built on every call, with Gson reading the JSON
        // body into ApiGetDataSubsoilingList.
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://data-service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        final SharedPreferences prefs = this.getSharedPreferences("measurement", MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        String api_token;
        // May be null when no token has been saved; it is passed on as is.
        api_token = prefs.getString("api_token", null);
        // Pattern "0" formats with no decimals and no grouping, so 1.700000003E12 becomes
        // 1700000003000.
        DecimalFormat df = new DecimalFormat("0");//取整格式
        String net_start_time = df.format(Double.valueOf(net_start_time_result));//返回的是String类型
        String net_end_time = df.format(Double.valueOf(net_end_time_result));//返回的是String类型
        editor.putString("get_start_time", net_end_time);
        editor.commit();
        // enqueue sends asynchronously; the result arrives in the callback below, possibly after
        // the sleep has ended and the next window has begun.
        Call<ApiGetDataSubsoilingList> call = measureApi.getDataSubsoilingList(api_token, net_start_time, net_end_time);
        try {
            call.enqueue(new Callback<ApiGetDataSubsoilingList>() {
                @Override
                public void onResponse(Call<ApiGetDataSubsoilingList> call, Response<ApiGetDataSubsoilingList> response) {
                    //获取信息
                    if (response.body() != null && response.body().getCode() == 1) {
                        // Samples are handled in list order, and each accepted position becomes
                        // the previous point for the next one.
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            double net_d_longitude = Double.valueOf(response.body().getData().get(i).getLongitude());
                            double net_d_latitude = Double.valueOf(response.body().getData().get(i).getLatitude());
                            String net_subsoiling_speed = response.body().getData().get(i).getSpeed();
                            String net_accuracy = response.body().getData().get(i).getAccuracy();
                            response.body().getData().get(i).getBearing();
                            String net_satellites = response.body().getData().get(i).getSatellites();
                            // Depth is sin(angle in degrees) times 98.77; for example an angle of
                            // 30 gives 0.5 × 98.77 = 49.385, which reaches the 27 target.
                            currentAngle = response.body().getData().get(i).getAngle();
                            //根据角度计算深度
                            currentDepth = String.valueOf(Math.sin 
(Double.valueOf(currentAngle) / 180 * Math.PI) * 98.77);
                            currentWorkingStatus = response.body().getData().get(i).getWorking_status();
                            // Stays 0 unless a previous point exists and both coordinates changed.
                            float net_subsoiling_work_distance_distance = 0;
                            System.currentTimeMillis();
                            //网络返回数据 经纬度不大于0时不计算
                            if (net_d_longitude > 0 && net_d_latitude > 0) {
                                //先置为未前进，速度大于0.2时为前进中
                                moving = false;
                                // The previous point is stored as strings with "0" meaning none;
                                // it is replaced with this sample right away, so the next sample
                                // compares against this one.
                                String net_old_lat = prefs.getString("lat", "0");
                                String net_old_lng = prefs.getString("lng", "0");
                                editor.putString("lat", String.valueOf(net_d_latitude));
                                editor.putString("lng", String.valueOf(net_d_longitude));
                                editor.commit();
                                //有上一点且位置变化时才计算距离
                                if (!net_old_lat.equals("0") && !net_old_lng.equals("0") && !net_old_lat.equals(String.valueOf(net_d_latitude)) && !net_old_lng.equals(String.valueOf(net_d_longitude))) {
                                    // Distance is computed only when latitude and longitude both
                                    // differ as text; a move along just one axis yields 0 and adds
                                    // nothing.
                                    LatLng net_pointOld = new LatLng(Double.valueOf(net_old_lat), Double.valueOf(net_old_lng));
                                    LatLng net_pointNow = new LatLng(net_d_latitude, net_d_longitude);
                                    //两点连线距离
                                    net_subsoiling_work_distance_distance = AMapUtils.calculateLineDistance(net_pointOld, net_pointNow);
                                }
                                editor.putString("accuracy", String.valueOf(net_accuracy));
                                editor.commit();
                                //作业时将上传数据更新数据
                                currentSatellites = Integer.valueOf(net_satellites);
                                currentAccuracy = net_accuracy;
                                currentSpeed = Float.valueOf(net_subsoiling_speed);
                                // Speed above 0.2 counts as moving; exactly 0.2 does not.
                                if (Double.valueOf(net_subsoiling_speed) > 0.2) {
                                    moving = true;
                                } else {
                                    moving = false;
                                }
                                workDistance = prefs.getFloat("workDistance", 0);
                                // The first sample with no previous point is written to both
                                // tables with distance 0 and its speed, so each table starts with
                                // this point.
                                if (net_old_lat.equals("0") && net_old_lng.equals("0")) {
                                    subsoilingNetAreaDb.execSQL("insert into subsoiling_net_area values(null,?,?,?)", new String[]{"" + net_d_longitude, "" + net_d_latitude, "" + net_subsoiling_work_distance_distance});
                                    subsoilingStandardNetAreaDb.execSQL("insert into subsoiling_standard_net_area values(null,?,?,?)", new String[]{"" + net_d_longitude, "" + net_d_latitude, "" + net_subsoiling_speed});
                                }
                                // A point joins the work table and its distance is added only when
                                // moving, with five or more satellites and a nonzero distance; it
                                // also enters the standard table when depth is at least 27.
                                if (moving && (currentSatellites > satellitesUsable) && net_subsoiling_work_distance_distance > 0) {
                                    subsoilingNetAreaDb.execSQL("insert into subsoiling_net_area values(null,?,?,?)", new String[]{"" + net_d_longitude, "" + net_d_latitude, "" + net_subsoiling_work_distance_distance});
                                    if (Double.valueOf(currentDepth) >= targetDepth) {
                                        subsoilingStandardNetAreaDb.execSQL("insert into subsoiling_standard_net_area values(null,?,?,?)", new String[]{"" + net_d_longitude, "" + net_d_latitude, "" + net_subsoiling_speed});
                                    }
                                    workDistance = workDistance + net_subsoiling_work_distance_distance;
                                    editor.putFloat("workDistance", workDistance);
                                    editor.commit();
                                }
                                // The invalid and valid totals skip the moving and satellite
                                // checks: depth below 27 adds to invalid, above 27 to valid, and
                                // exactly 27 adds to neither.
                                invalidDistance = prefs.getFloat("invalidDistance", 0);
                                if (Double.valueOf(currentDepth) < targetDepth) {
                                    invalidDistance = invalidDistance + net_subsoiling_work_distance_distance;
                                    editor.putFloat("invalidDistance", invalidDistance);
                                    editor.commit();
                                }
                                validDistance = prefs.getFloat("validDistance", 0);
                                if (Double.valueOf(currentDepth) > targetDepth) {
                                    validDistance = validDistance + net_subsoiling_work_distance_distance;
                                    editor.putFloat("validDistance", validDistance);
                                    editor.commit();
                                }

                            }
                        }
                        // Mode "2" multiplies length by width; for example a work distance of 500
                        // at width 2.5 gives 1250, truncated to int. Other modes trace the stored
                        // points through AreaCalculator.
                        if (prefs.getString("subsoiling_mode", "0").equals("2")) {
                            double subsoiling_kuandu = Double.valueOf(prefs.getString("subsoiling_kuandu", "0"));
                            currentWorkNum = (int) (workDistance * subsoiling_kuandu);
                            currentStandardWorkNum = (int) (validDistance * subsoiling_kuandu);
                        } else {
                            AreaCalculator areaCalculator = new AreaCalculator("subsoiling_net_area");
                            //计算标准面积
                            AreaCalculator standardAreaCalculator = new AreaCalculator("subsoiling_standard_net_area");
                            double subsoiling_kuandu = Double.valueOf(prefs.getString("subsoiling_kuandu", "0"));
                            String subsoiling_zuoyefangshi = prefs.getString("subsoiling_zuoyefangshi", "");
                            double widthFactor = 1.0;
                            // Modes "1", "2" and "3" share the same tiers: width 4 or more gives
                            // 1.1, above 2 and below 4 gives 1.15, and 2 or less gives 1.2; any
                            // other mode gives 1.0.
                            if (subsoiling_zuoyefangshi.equals("1")) {
                                if (subsoiling_kuandu >= 4) {
                                    widthFactor = 1.1;
                                } else if (subsoiling_kuandu > 2 && subsoiling_kuandu < 4) {
                                    widthFactor = 1.15;
                                } else {
                                    widthFactor = 1.2;
                                }
                            } else if (subsoiling_zuoyefangshi.equals("2")) {
                                if (subsoiling_kuandu >= 4) {
                                    widthFactor = 1.1;
                                } else if (subsoiling_kuandu > 2 && subsoiling_kuandu < 4) {
                                    widthFactor = 1.15;
                                } else {
                                    widthFactor = 1.2;
                                }
                            } else if (subsoiling_zuoyefangshi.equals("3")) {
                                if (subsoiling_kuandu >= 4) {
                                    widthFactor = 1.1;
                                } else if (subsoiling_kuandu > 2 && subsoiling_kuandu < 4) {
                                    widthFactor = 1.15;
                                } else {
                                    widthFactor = 1.2;
                                }
                            } else {
                                widthFactor = 1.0;
                            }
                            // Applied after the factor is chosen, so width 0 in mode "1" picks 1.2
                            // and then becomes 1 × 1.2 = 1.2.
                            if (subsoiling_kuandu <= 0) {
                                subsoiling_kuandu = 1;
                            }
                            subsoiling_kuandu = subsoiling_kuandu * widthFactor;
                            // calculateArea receives the widened width; in mode "1" the result is
                            // divided back by the factor, so width 3 becomes 3.45 and an area of
                            // 345 returns to 300, while the standard area keeps the widened width.
                            currentWorkNum = areaCalculator.calculateArea(appContext, "start", subsoiling_kuandu, 1.0);
                            if (subsoiling_zuoyefangshi.equals("1")) {
                                currentWorkNum = (int) (currentWorkNum / widthFactor);
                            }
                            currentStandardWorkNum = standardAreaCalculator.calculateArea(appContext, "start", subsoiling_kuandu, 1.0);
                        }
                    }
                    //开启子线程广播数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The broadcast runs even when the body is null or the code is not 1;
                            // it then carries the values left by earlier samples.
                            try {
                                Thread.sleep(100);
                                Intent intent = new Intent();
                                intent.setAction(broadcastAction);
                                // Speed is sent only when moving with five or more satellites, and
                                // satellites only when above zero, so receivers must handle these
                                // extras being absent.
                                if (moving && currentSatellites > satellitesUsable) {
                                    intent.putExtra("speed", currentSpeed);
                                }
                                if (currentSatellites > 0) {
                                    intent.putExtra("satellites", currentSatellites);
                                }
                                intent.putExtra("depth", currentDepth);
                                intent.putExtra("angle", currentAngle);
                                intent.putExtra("currentWorkNum", currentWorkNum);
                                intent.putExtra("currentWorkingStatus", currentWorkingStatus);
                                intent.putExtra("currentAccuracy", currentAccuracy);
                                intent.putExtra("workDistance", workDistance);
                                intent.putExtra("standardWorkNum", currentStandardWorkNum);
                                sendBroadcast(intent);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();
                }

                // Failures are ignored; the window end was already saved, so that window's data is
                // skipped.
                @Override
                public void onFailure(Call<ApiGetDataSubsoilingList> call, Throwable t) {

                }
            });

            // Blocks the worker thread for three seconds, which sets the polling interval of
            // pollNetData's loop.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            // An interrupt only prints the stack trace, and the loop carries on.
            e.printStackTrace();
        }
    }


}
