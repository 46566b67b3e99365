/*
 * Runs as one blocking loop on the IntentService worker thread. runTracking reads the stop flag
 * from the "measurement" preferences, builds back-to-back three-second windows and passes each to
 * requestPositions, which saves the window end as the next start before it sends the request. The
 * Retrofit callback passes every returned point to addPoint, which updates the live fields and,
 * while recording, appends the point to the track table. computeArea then turns that table into
 * the area figure, and the callback broadcasts all the fields. The preferences are the state
 * shared by the loop, the callback and the screen, so every write is committed at once.
 */
package api;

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

import app.farmwork.database.FarmWorkNetAreaDbHelper;
import app.platform.AreaCalculator;

import cn.welbero.measurement_speed.util.ApiGetDataPositionList;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Live feed of FarmWorkActivity: polls the device positions from the network in three-second
 * windows and broadcasts satellites, speed, heading, distance and worked area to the screen.
 * While a run is going (the screen sets "ble_service_stop" to "1" on start and "2" on stop) the
 * moving points are stored in farm_work_net_area, the distance is summed in "workDistance" and the
 * area is computed from the stored track.
 */
public class FarmWorkNetService extends IntentService {

    /**
     * Cleared only when "net_work_stop" reads "2". After that the loop ends and onHandleIntent
     * returns, so polling needs a new start intent.
     */
    public boolean running = true;
    public SharedPreferences sp;
    public SharedPreferences.Editor editor;
    public String channelId = "world";
    public Context appContext;
    public SQLiteDatabase areaDb;
    public String broadcastAction = "cn.welbero.measure.work.BUNDLE_ACTION";
    /**
     * These live values come from the last valid point. They keep their old values when a reply
     * holds no valid point, and the next broadcast sends them again.
     */
    public int satellites;
    public String accuracy;
    public String angle;
    public boolean moving;
    /**
     * Metres summed over the run. The "workDistance" preference holds the real total, and this
     * field is reloaded from it for each valid point.
     */
    public float workDistance;
    public float speed;
    /**
     * Speed is broadcast and points are stored only when the count is above this value, so at
     * least 5 satellites are needed.
     */
    public int satellitesThreshold = 4;
    /**
     * The last computed area. While not recording it is broadcast unchanged.
     */
    public int workNum;
    public String workingStatus;

    public FarmWorkNetService() {
        super("FarmWorkNetService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Only this action starts the feed; runTracking blocks the worker until the stop flag.
        if (intent != null && "cn.welbero.measurement.service.action.WORK.NET".equals(intent.getAction())) {
            runTracking();
        }
    }

    /**
     * Goes to the foreground on Android O and later, as the screen starts this service with
     * startForegroundService, then polls until "net_work_stop" reads "2".
     */
    public final void runTracking() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists is allowed, so a repeated start reuses
            // the same channel.
            manager.createNotificationChannel(new NotificationChannel(channelId, "测亩易", NotificationManager.IMPORTANCE_HIGH));
            // A foreground notification needs a small icon.
            Notification notification = new Notification.Builder(getApplicationContext(), channelId)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .build();
            // The id only has to be non-zero, because startForeground rejects 0.
            startForeground(2, notification);
        }
        appContext = getApplicationContext();
        sp = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = sp.edit();
        // The helper creates farm_work_net_area when it first opens the file. This connection
        // stays open for the rest of the loop.
        areaDb = new FarmWorkNetAreaDbHelper(this, "DataFarmWorkNetArea.db3", null, 1).getWritableDatabase();
        while (running) {
            // "1" polls, "2" ends the loop, anything else pauses with the window start kept 3 s
            // behind now, so polling resumes near the present.
            String status = sp.getString("net_work_stop", "1");
            if (status.equals("2")) {
                running = false;
            } else if (status.equals("1")) {
                // The window start saved by the previous request or by the pause branch. "0" means
                // no start is saved.
                String begin = sp.getString("get_start_time", "0");
                String end;
                long now = System.currentTimeMillis();
                // With no saved start the first window runs from 6 s to 3 s ago; later windows
                // follow each other 3 s at a time from the saved end.
                if (begin.equals("0")) {
                    begin = String.valueOf(now - 6000);
                    end = String.valueOf(now - 3000);
                } else {
                    // Double parsing accepts both "12000" and "12000.0", and the sum reads like
                    // "15000.0". requestPositions later formats that as "15000".
                    end = String.valueOf(Double.valueOf(begin) + 3000);
                }
                // This call returns only after its 3 s sleep, so each pass of the loop covers
                // about one window of real time.
                requestPositions(begin, end);
            } else {
                editor.putString("get_start_time", String.valueOf(System.currentTimeMillis() - 3000));
                editor.commit();
                try {
                    // Without this sleep the paused loop would keep reading the preferences
                    // without pause.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Requests the positions between two millisecond timestamps, saves the window end as the next
     * start, and sleeps 3 s to pace the loop. The reply is handled in the callback.
     */
    public void requestPositions(String begin, String end) {
        // A new Retrofit instance and API object are built for every window, and nothing is kept
        // between calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        // Null when no token is saved. It is passed on as it is.
        String token = sp.getString("api_token", null);
        // Whole milliseconds: "12000.0" is sent as "12000".
        DecimalFormat df = new DecimalFormat("0");
        String beginMillis = df.format(Double.valueOf(begin));
        String endMillis = df.format(Double.valueOf(end));
        // The end is saved before the call, so the next window starts here whether or not this
        // request succeeds. A failed window is not asked for again.
        editor.putString("get_start_time", endMillis);
        editor.commit();
        Call<ApiGetDataPositionList> call = api.fetchDataPositionList(token, beginMillis, endMillis);
        // enqueue returns at once, and the reply is handled in the callback.
        call.enqueue(new Callback<ApiGetDataPositionList>() {
            @Override
            public void onResponse(Call<ApiGetDataPositionList> call, Response<ApiGetDataPositionList> response) {
                // A missing body or a code other than 1 drops the whole window and sends no
                // broadcast.
                if (response.body() == null || response.body().getCode() != 1) {
                    return;
                }
                // Read once per reply, so all of its points share one recording state. The default
                // "2" means not recording.
                boolean recording = sp.getString("ble_service_stop", "2").equals("1");
                // Points are handled in order, so the last valid one sets the live values that are
                // broadcast.
                for (ApiGetDataPositionList.DataBean point : response.body().getData()) {
                    addPoint(point, recording);
                }
                // The area is recomputed from the whole stored track after each reply, not added
                // up step by step.
                if (recording) {
                    workNum = computeArea();
                }
                Intent intent = new Intent();
                intent.setAction(broadcastAction);
                // Speed counts only while moving with enough satellites; a missing extra reads as 0.
                if (moving && satellites > satellitesThreshold) {
                    intent.putExtra("speed", speed);
                }
                // With zero satellites the extra is left out.
                if (satellites > 0) {
                    intent.putExtra("satellites", satellites);
                }
                intent.putExtra("angle", angle);
                intent.putExtra("currentWorkNum", workNum);
                intent.putExtra("currentWorkingStatus", workingStatus);
                intent.putExtra("currentAccuracy", accuracy);
                intent.putExtra("workDistance", workDistance);
                sendBroadcast(intent);
            }

            @Override
            public void onFailure(Call<ApiGetDataPositionList> call, Throwable t) {
            }
        });
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes one position: updates the live values and the last position ("lat"/"lng"), and while
     * recording stores the track. The screen resets "lat"/"lng" to "0" when a run starts, so the
     * first point after that begins a new track.
     */
    public void addPoint(ApiGetDataPositionList.DataBean point, boolean recording) {
        // Coordinates arrive as strings. A non-numeric one throws NumberFormatException out of the
        // callback, and the rest of the reply is skipped.
        double longitude = Double.valueOf(point.getLongitude());
        double latitude = Double.valueOf(point.getLatitude());
        // Set before the fix check, so a point with no fix still updates the working status.
        workingStatus = point.getWorking_status();
        // Zero or negative coordinates are no fix.
        if (longitude <= 0 || latitude <= 0) {
            return;
        }
        // The previous position, read before it is overwritten. "0" marks that there is no
        // previous point.
        String oldLat = sp.getString("lat", "0");
        String oldLng = sp.getString("lng", "0");
        editor.putString("lat", String.valueOf(latitude));
        editor.putString("lng", String.valueOf(longitude));
        editor.putString("accuracy", point.getAccuracy());
        editor.commit();
        float distance = 0;
        // A step counts only when there is a previous point and its text differs from this one.
        // For example, the same "30.5" and "120.1" twice gives 0.
        if (!oldLat.equals("0") && !oldLng.equals("0")
                && !(oldLat.equals(String.valueOf(latitude)) && oldLng.equals(String.valueOf(longitude)))) {
            // Straight-line metres between the two points, from the map library.
            distance = AMapUtils.calculateLineDistance(new LatLng(Double.valueOf(oldLat), Double.valueOf(oldLng)),
                    new LatLng(latitude, longitude));
        }
        satellites = Integer.valueOf(point.getSatellites());
        accuracy = point.getAccuracy();
        // The feed's heading is what the screen shows as the angle.
        angle = point.getBearing();
        // For example, "0.3" counts as moving and "0.2" does not.
        speed = Float.valueOf(point.getSpeed());
        // Speeds above 0.2 m/s count as moving.
        moving = speed > 0.2;
        // Reloaded so that a reset of the preference by the screen takes effect. While not
        // recording, this field just mirrors the preference.
        workDistance = sp.getFloat("workDistance", 0);
        if (!recording) {
            return;
        }
        // Both values are "0" only after the screen reset them when a run started, so this is the
        // run's first point.
        if (oldLat.equals("0") && oldLng.equals("0")) {
            // A new run: drop the last run's track and seed this one with its first point.
            areaDb.delete("farm_work_net_area", null, null);
            insertPoint(longitude, latitude, 0);
        } else if (moving && satellites > satellitesThreshold && distance > 0) {
            insertPoint(longitude, latitude, distance);
            workDistance = workDistance + distance;
            editor.putFloat("workDistance", workDistance);
            editor.commit();
        }
    }

    /**
     * The values are bound as parameters. The table's columns are TEXT, so SQLite stores the
     * numbers as text.
     */
    public void insertPoint(double longitude, double latitude, float distance) {
        areaDb.execSQL("insert into farm_work_net_area (lng, lat, distance) values (?, ?, ?)",
                new Object[]{longitude, latitude, distance});
    }

    /**
     * Area of the stored track for the working width the screen saved. Modes 1 to 3 widen the
     * width as the screen's stop summary does: 1.1 from 4 m, 1.15 above 2 m, 1.2 otherwise. A
     * width of zero or less counts as 1 m after the factor is chosen.
     */
    public int computeArea() {
        // A non-numeric width throws NumberFormatException. The default "0" falls to the 1 m case
        // below.
        double width = Double.valueOf(sp.getString("farm_work_kuandu", "0"));
        String mode = sp.getString("farm_work_zuoyefangshi", "");
        double factor = 1.0;
        // Example: width 3 in mode "2" is not 4 or more but is above 2, so the factor is 1.15 and
        // the calculator gets 3.45. Width 0 in mode "1" gets 1.2, and because the width then
        // becomes 1, the calculator gets 1.2.
        if (mode.equals("1") || mode.equals("2") || mode.equals("3")) {
            if (width >= 4) {
                factor = 1.1;
            } else if (width > 2) {
                factor = 1.15;
            } else {
                factor = 1.2;
            }
        }
        if (width <= 0) {
            width = 1;
        }
        // The width passed here already includes the factor. The track is read by its table name.
        return new AreaCalculator("farm_work_net_area").calculateArea(appContext, "start", width * factor, 1.0);
    }
}
