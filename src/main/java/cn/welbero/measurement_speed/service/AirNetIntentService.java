/*
 * Polls a remote position feed in back-to-back three-second time windows and turns the returned
 * fixes into a running travel distance and an estimated work area. runTracking prepares the
 * notification, preferences and area database, then loops on a stored stop flag and calls
 * requestPositions for each window. Each call stores its window end as "get_start_time" so the
 * next window follows on. The asynchronous callback stores qualifying fixes in airborne_net_area,
 * updates the stored last coordinates and "workDistance", computes workNum through AreaCalculator
 * and broadcasts the results. Fields such as moving, satellites, speed and workNum carry values
 * from the callback to the broadcast thread.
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
import app.farmwork.database.AirborneNetAreaDbHelper;
import app.farmwork.database.PositionDbHelper;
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

public class AirNetIntentService extends IntentService {

    /**
     * Keeps the polling loop in runTracking going; it is cleared only when "net_air_stop" reads
     * "2".
     */
    public boolean running=true;
    public SharedPreferences sp;
    public String channelId="world";
    public Context appContext;
    public SharedPreferences.Editor editor;
    public PositionDbHelper positionDbHelper;
    public AirborneNetAreaDbHelper anaDbHelper;
    public SQLiteDatabase anaDb;
    /**
     * Action of the intents broadcast after each processed response; receivers must register for
     * this exact string.
     */
    public String broadcastAction="cn.welbero.measure.air.BUNDLE_ACTION";
    public int satellites;
    public String accuracy;
    public boolean moving;
    /**
     * Metres travelled in this session, mirrored in preferences under "workDistance" so the total
     * outlasts each callback.
     */
    public float workDistance;
    public float speed;
    /**
     * A fix counts toward distance only with more than this many satellites, so at least 5.
     */
    public int satellitesThreshold=4;
    /**
     * Area estimate from AreaCalculator after the scaling in the callback, sent as
     * "currentWorkNum".
     */
    public int workNum;
    public String workingStatus;

    public AirNetIntentService() {
        super("AirNetIntentService");
    }

    /**
     * Runs on the IntentService worker thread; runTracking blocks here until stopped, so later
     * intents wait in the queue.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if ("cn.welbero.measurement.service.action.AIR.NET".equals(intent.getAction())) {
            runTracking();
        }
    }

    /**
     * begin and end are millisecond timestamps as text and may be in exponent form. Example: begin
     * "5000" gives end "8000.0" from runTracking, and the "0" format turns it into "8000" for the
     * request.
     */
    public void requestPositions(String begin, String end){
        //创建一个Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        //初始化对象并实例化接口
        MeasureApi api = retrofit.create(MeasureApi.class);
        SharedPreferences sp=getSharedPreferences("measurement", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor=sp.edit();
        String tk=sp.getString("api_token",null);
        DecimalFormat df = new DecimalFormat("0");
        String beginMillis=df.format(Double.valueOf(begin));
        String endMillis=df.format(Double.valueOf(end));
        // The window end is stored before the request is sent, so the next window starts here even
        // when this request fails or returns nothing.
        editor.putString("get_start_time",endMillis);
        editor.commit();
        Call<ApiGetDataPositionList> call=api.fetchDataPositionList(tk,beginMillis,endMillis);
        try{
            // enqueue returns at once; Retrofit on Android delivers onResponse on the main thread,
            // so this method only starts the request.
            call.enqueue(new Callback<ApiGetDataPositionList>() {
                @Override
                public void onResponse(Call<ApiGetDataPositionList> call, Response<ApiGetDataPositionList> response) {
                    String speed="0";
                    String accuracy="0";
                    String direction="0";
                    String satellites="0";
                    double longitude=0.;
                    double latitude=0.;
                    // Points are processed only when the body is present and its code is 1; any
                    // other reply leaves every field and stored value unchanged.
                    if(response.body()!=null&&response.body().getCode()==1){
                        for(int i=0;i<response.body().getData().size();i++) {
                            longitude = Double.valueOf(response.body().getData().get(i).getLongitude());
                            latitude = Double.valueOf(response.body().getData().get(i).getLatitude());
                            speed=response.body().getData().get(i).getSpeed();
                            accuracy=response.body().getData().get(i).getAccuracy();
                            direction=response.body().getData().get(i).getBearing();
                            satellites=response.body().getData().get(i).getSatellites();
                            workingStatus=response.body().getData().get(i).getWorking_status();
                            long nowTime=System.currentTimeMillis();
                            // Fixes with zero or negative coordinates are skipped entirely and do
                            // not replace the stored last position.
                            if(longitude>0&&latitude>0) {
                                AirNetIntentService.this.moving=false;
                                float distance=0;
                                // The previous fix is read before the new one overwrites "lat" and
                                // "lng"; reversing this order would always measure zero distance.
                                String previousLat=sp.getString("lat","0");
                                String previousLng=sp.getString("lng","0");
                                LatLng sourceLatLng;
                                LatLng sourceLatLngB;
                                editor.putString("lat",String.valueOf(latitude));
                                editor.putString("lng",String.valueOf(longitude));
                                editor.commit();
                                // Coordinates are compared as text, so a fix where only latitude
                                // or only longitude changed gets distance 0 and is not added.
                                if(!previousLat.equals("0")&&!previousLng.equals("0")&&!previousLat.equals(String.valueOf(latitude))&&!previousLng.equals(String.valueOf(longitude))){
                                    sourceLatLng = new LatLng(Double.valueOf(previousLat), Double.valueOf(previousLng));
                                    sourceLatLngB = new LatLng(latitude, longitude);
                                    // Straight-line distance in metres between the previous and
                                    // current fix.
                                    distance= AMapUtils.calculateLineDistance(sourceLatLng, sourceLatLngB);
                                }
                                editor.putString("accuracy",String.valueOf(accuracy));
                                editor.commit();
                                AirNetIntentService.this.satellites=Integer.valueOf(satellites);
                                AirNetIntentService.this.accuracy=accuracy;
                                AirNetIntentService.this.speed=Float.valueOf(speed);
                                // Multiplying by 3.6 does not change the sign, so moving is true
                                // exactly when the reported speed is positive.
                                if(Float.valueOf(speed)*3.6>0){
                                    AirNetIntentService.this.moving=true;
                                }else {
                                    AirNetIntentService.this.moving=false;
                                }
                                workDistance=sp.getFloat("workDistance",0);
                                // The first fix of a session, with no stored coordinates, is saved
                                // as a start point with distance 0 whatever its speed or satellite
                                // count.
                                if(previousLat.equals("0")&&previousLng.equals("0")){
                                    anaDb.execSQL("insert into airborne_net_area values(null,?,?,?)",
                                            new String[]{""+longitude,
                                                    ""+latitude,
                                                    ""+distance});
                                }
                                // Later fixes are saved and added to the total only while moving,
                                // with more than satellitesThreshold satellites and a nonzero
                                // step.
                                if(moving&&AirNetIntentService.this.satellites>satellitesThreshold&&distance>0) {
                                    anaDb.execSQL("insert into airborne_net_area values(null,?,?,?)",
                                            new String[]{""+longitude,
                                                    ""+latitude,
                                                    ""+distance});
                                    workDistance=workDistance+distance;
                                    editor.putFloat("workDistance",workDistance);
                                    editor.commit();
                                }
                            }
                        }
                        // The area is computed once per response, after every point in it has been
                        // inserted.
                        AreaCalculator areaCalculator=new AreaCalculator("airborne_net_area");
                        double width=Double.valueOf(sp.getString("airborne_kuandu","0"));
                        String mode=sp.getString("airborne_zuoyefangshi","");
                        // working modes 1 to 3 scale the width by 1.1
                        double widthFactor=1.1;
                        if(!mode.equals("1")&&!mode.equals("2")&&!mode.equals("3")){
                            widthFactor=1.0;
                        }
                        // A missing or non-positive width falls back to 1 so the area is never
                        // computed with zero width.
                        if(width<=0){
                            width=1d;
                        }
                        // Example: width 10 in mode "1" passes 11; a result of 1000 becomes 1030,
                        // and dividing by 1.1 gives 936. In mode "2" the result stays 1030.
                        workNum=areaCalculator.calculateArea(appContext,"start",width*widthFactor,1.0);
                        workNum= (int) (workNum*1.03);
                        if(mode.equals("1")){
                            workNum= (int) (workNum/1.1);
                        }
                        // Sending from a separate thread after 100 ms keeps the delay off the
                        // callback thread; it reads the fields as they are when it runs.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    Intent intent = new Intent();
                                    intent.setAction(broadcastAction);

                                    // "speed" and "satellites" are omitted when their conditions
                                    // fail, so receivers must handle these extras being absent.
                                    if(moving&&AirNetIntentService.this.satellites>satellitesThreshold){
                                        intent.putExtra("speed",AirNetIntentService.this.speed);
                                    }
                                    if (AirNetIntentService.this.satellites>0){
                                        intent.putExtra("satellites", AirNetIntentService.this.satellites);
                                    }
                                    intent.putExtra("currentWorkNum", workNum);
                                    intent.putExtra("currentWorkingStatus", workingStatus);
                                    intent.putExtra("currentAccuracy",AirNetIntentService.this.accuracy);
                                    intent.putExtra("workDistance",workDistance);
                                    sendBroadcast(intent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        }
                    }


                @Override
                public void onFailure(Call<ApiGetDataPositionList> call, Throwable t) {

                }
            });
            // Since enqueue returns immediately, this 3-second sleep paces the loop to one request
            // per window.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the worker thread until "net_air_stop" becomes "2". Status "1" polls the next window;
     * any other value counts as paused.
     */
    public final void runTracking(){
        NotificationManager manager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        // Only on API 26 and above are the channel created and the service moved to the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 渠道名字
            String name="测亩易";
            NotificationChannel mChannel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(mChannel);
            notification = new Notification.Builder(getApplicationContext(), channelId).build();
            startForeground(2, notification);
        }
        appContext=getApplicationContext();
        sp=getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor=sp.edit();
        positionDbHelper=new PositionDbHelper(this,"DataPosition.db3",null,1);
        SQLiteDatabase db = positionDbHelper.getReadableDatabase();
        anaDbHelper=new AirborneNetAreaDbHelper(this,"DataAirborneNetArea.db3",null,1);
        // Opens the database that the callbacks insert into; it must be set before the first
        // requestPositions call.
        anaDb=anaDbHelper.getReadableDatabase();
        // poll positions in 3 s windows until "net_air_stop" is set to "2"
        while (running){
            String status=sp.getString("net_air_stop","1");
            if(status.equals("2")){
                running=false;
            }else if(status.equals("1")){
                String begin;
                String end;
                String savedStart=sp.getString("get_start_time","0");
                long nowTimestamp=System.currentTimeMillis();
                // With no saved start, the first window covers 6 s to 3 s before now.
                if(savedStart.equals("0")){
                    begin=String.valueOf(nowTimestamp-6000);
                    end=String.valueOf(nowTimestamp-3000);
                }else {
                    begin=savedStart;
                    // The saved end of the previous window becomes this begin, so windows stay
                    // contiguous; adding to a Double yields text such as "8000.0".
                    end=String.valueOf(Double.valueOf(begin)+3000);
                }
                requestPositions(begin,end);
            }else {
                // While paused, the start time keeps moving to 3 s before now, so resuming skips
                // positions from the paused period.
                long nowTimestamp=System.currentTimeMillis()-3000;
                editor.putString("get_start_time",String.valueOf(nowTimestamp));
                editor.commit();
            }
        }
    }
}
