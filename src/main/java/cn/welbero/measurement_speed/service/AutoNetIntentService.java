/*
 * Polls a remote position feed in back-to-back three-second windows and records a path and
 * distance total for one tracking session. runTracking sets up the notification, preferences and
 * the auto_net_area database, then loops on the "net_auto_stop" flag and calls requestPositions
 * for each window, which stores its end time as the next window's start. The asynchronous callback
 * stores qualifying fixes, updates the stored last coordinates and "workDistance", and broadcasts
 * the satellite count and accuracy. Fields such as moving, satellites and accuracy pass values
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
import app.farmwork.database.AutoNetAreaDbHelper;
import app.farmwork.database.PositionDbHelper;

import cn.welbero.measurement_speed.util.ApiGetDataPositionList;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AutoNetIntentService extends IntentService {

    /**
     * Keeps the polling loop running; only a "net_auto_stop" value of "2" clears it.
     */
    public boolean running=true;
    public SharedPreferences sp;
    public String channelId="world";
    public Context appContext;
    public SharedPreferences.Editor editor;
    public PositionDbHelper positionDbHelper;
    public AutoNetAreaDbHelper anaDbHelper;
    public SQLiteDatabase anaDb;
    /**
     * Action of the intents sent after each processed response.
     */
    public String broadcastAction="cn.welbero.measure.auto.BUNDLE_ACTION";
    public int satellites;
    public String accuracy;
    public boolean moving;
    /**
     * A fix adds distance only with more than this many satellites, so at least 5.
     */
    public int satellitesThreshold=4;
    /**
     * Metres travelled this session, reloaded from and written back to preferences on each fix.
     */
    public float workDistance;
    /**
     * Copied from the stored "address" value on each valid fix.
     */
    public String address;

    public AutoNetIntentService() {
        super("AutoNetIntentService");
    }

    /**
     * Runs on the IntentService worker thread and blocks there until tracking stops.
     */
    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if ("cn.welbero.measurement.service.action.AUTO.NET".equals(intent.getAction())) {
            runTracking();
        }
    }

    /**
     * begin and end are millisecond timestamps as text and may carry a fraction or exponent. The
     * "0" format makes them whole numbers, so "8000.0" is sent as "8000".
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
        // Storing the end before sending makes the next window follow on even if this request
        // fails.
        editor.putString("get_start_time",endMillis);
        editor.commit();
        Call<ApiGetDataPositionList> call=api.fetchDataPositionList(tk,beginMillis,endMillis);
        try{
            // enqueue returns at once and Retrofit calls back on the main thread, so processing
            // happens after this method has moved on.
            call.enqueue(new Callback<ApiGetDataPositionList>() {
                @Override
                public void onResponse(Call<ApiGetDataPositionList> call, Response<ApiGetDataPositionList> response) {
                    String speed="0";
                    String accuracy="0";
                    String direction="0";
                    String satellites="0";
                    String time="0";
                    double longitude=0.;
                    double latitude=0.;
                    // Only a present body with code 1 is processed; otherwise nothing is stored or
                    // broadcast.
                    if(response.body()!=null&&response.body().getCode()==1){
                        for(int i=0;i<response.body().getData().size();i++) {
                            longitude = Double.valueOf(response.body().getData().get(i).getLongitude());
                            latitude = Double.valueOf(response.body().getData().get(i).getLatitude());
                            speed=response.body().getData().get(i).getSpeed();
                            accuracy=response.body().getData().get(i).getAccuracy();
                            direction=response.body().getData().get(i).getBearing();
                            satellites=response.body().getData().get(i).getSatellites();
                            time=response.body().getData().get(i).getTime();
                            long nowTime=System.currentTimeMillis();
                            // Fixes with non-positive coordinates are ignored and do not replace
                            // the stored last position.
                            if(longitude>0&&latitude>0) {
                                AutoNetIntentService.this.moving=false;
                                float distance=0;
                                // The previous fix must be read before the writes below replace
                                // it, or the distance would always be zero.
                                String previousLat=sp.getString("lat","0");
                                String previousLng=sp.getString("lng","0");
                                LatLng sourceLatLng;
                                LatLng sourceLatLngB;
                                editor.putString("lat",String.valueOf(latitude));
                                editor.putString("lng",String.valueOf(longitude));
                                editor.commit();
                                // A distance is taken only when a previous fix exists and both
                                // coordinates differ from it. distance holds it in metres.
                                if(!previousLat.equals("0")&&!previousLng.equals("0")&&!previousLat.equals(String.valueOf(latitude))&&!previousLng.equals(String.valueOf(longitude))){
                                    sourceLatLng = new LatLng(Double.valueOf(previousLat), Double.valueOf(previousLng));
                                    sourceLatLngB = new LatLng(latitude, longitude);
                                    distance= AMapUtils.calculateLineDistance(sourceLatLng, sourceLatLngB);
                                }
                                editor.putString("accuracy",String.valueOf(accuracy));
                                editor.commit();
                                AutoNetIntentService.this.satellites=Integer.valueOf(satellites);
                                AutoNetIntentService.this.accuracy=accuracy;
                                AutoNetIntentService.this.address=sp.getString("address","");
                                // The factor 3.6 keeps the sign, so moving means the reported
                                // speed is above zero.
                                if(Float.valueOf(speed)*3.6>0){
                                    AutoNetIntentService.this.moving=true;
                                }else {
                                    AutoNetIntentService.this.moving=false;
                                }
                                // The workDistance field is loaded with the stored distance total,
                                // which is then increased below.
                                AutoNetIntentService.this.workDistance=sp.getFloat("workDistance",0);
                                // With no stored previous fix, the current point is saved as the
                                // start of the path with distance 0.
                                if(previousLat.equals("0")&&previousLng.equals("0")){
                                    anaDb.execSQL("insert into auto_net_area values(null,?,?,?)",
                                            new String[]{""+longitude,
                                                    ""+latitude,
                                                    ""+distance});
                                }
                                // Later points are saved and added only when moving, with more
                                // than satellitesThreshold satellites and a nonzero step.
                                if(moving&&AutoNetIntentService.this.satellites>satellitesThreshold&&distance>0) {
                                    anaDb.execSQL("insert into auto_net_area values(null,?,?,?)",
                                            new String[]{""+longitude,
                                                    ""+latitude,
                                                    ""+distance});
                                    AutoNetIntentService.this.workDistance=AutoNetIntentService.this.workDistance+distance;
                                    editor.putFloat("workDistance",AutoNetIntentService.this.workDistance);
                                    editor.commit();
                                }
                            }
                        }
                        // Broadcasts from a new thread after 100 ms, reading the shared fields at
                        // that moment; "satellites" is left out when the count is zero.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(100);
                                    Intent intent = new Intent();
                                    intent.setAction(broadcastAction);
                                    if (AutoNetIntentService.this.satellites>0){
                                        intent.putExtra("satellites", AutoNetIntentService.this.satellites);
                                    }
                                    intent.putExtra("currentAccuracy",AutoNetIntentService.this.accuracy);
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
            // Paces the loop to one request per 3 s window, because enqueue does not wait for the
            // reply.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops until "net_auto_stop" is "2"; "1" polls the next window and any other value is treated
     * as paused.
     */
    public final void runTracking(){
        NotificationManager manager= (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        // The notification channel and foreground start happen only on API 26 and above.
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
        anaDbHelper=new AutoNetAreaDbHelper(this,"DataAutoNetArea.db3",null,1);
        // The callbacks insert into this database, so it must be opened before the loop begins.
        anaDb=anaDbHelper.getReadableDatabase();
        // poll positions in 3 s windows until "net_auto_stop" is set to "2"
        while (running){
            String status=sp.getString("net_auto_stop","1");
            if(status.equals("2")){
                running=false;
            }else if(status.equals("1")){
                String begin;
                String end;
                String savedStart=sp.getString("get_start_time","0");
                long nowTimestamp=System.currentTimeMillis();
                // The first window, with no saved start, is 6 s to 3 s before now.
                if(savedStart.equals("0")){
                    begin=String.valueOf(nowTimestamp-6000);
                    end=String.valueOf(nowTimestamp-3000);
                }else {
                    // Continues from the previous window's stored end, keeping windows contiguous.
                    begin=savedStart;
                    end=String.valueOf(Double.valueOf(begin)+3000);
                }
                requestPositions(begin,end);
            }else {
                // While paused, the saved start keeps moving to 3 s before now, so polling resumes
                // near the present.
                long nowTimestamp=System.currentTimeMillis()-3000;
                editor.putString("get_start_time",String.valueOf(nowTimestamp));
                editor.commit();
            }
        }
    }
}
