/*
 * Sends four kinds of locally stored records (positions, logs, work-area records and farm plots)
 * to a remote server, and deletes each local row once the server accepts it. The intent's action
 * picks one start method. That method raises a foreground notification on Android 8.0 and later,
 * builds a Retrofit client for serverUrl, reads api_token from the "measurement" preferences,
 * opens the matching SQLite database and starts a thread that runs the matching upload method.
 * Each upload method walks its table and enqueues one asynchronous call per row; when a reply
 * carries code 1, its callback deletes the row whose id the reply names. The start method must set
 * the shared apiService, apiToken and database fields before its upload method runs.
 */
package cn.welbero.measurement_speed.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import api.MeasureApi;
import app.farmwork.database.FarmDbHelper;
import app.farmwork.database.OperationAreaDbHelper;
import app.farmwork.database.PositionDbHelper;
import app.farmwork.database.LogDbHelper;

import cn.welbero.measurement_speed.util.ApiLog;
import cn.welbero.measurement_speed.util.ApiOperationArea;
import cn.welbero.measurement_speed.util.ApiPosition;
import cn.welbero.measurement_speed.util.ApiSaveFarm;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*本类用于将定位、日志、作业面积和地块数据上传至服务器*/
public class uploadIntentService extends IntentService {

    /**
     * Position database; startPositionUpload opens it and uploadPositions reads from it and
     * deletes from it. It stays null until an UPLOAD_LOCATION intent arrives with a stored token.
     */
    public SQLiteDatabase db;
    /**
     * The helper and database pairs below are each opened only by their own start method, so each
     * upload method needs that start method to have run first.
     */
    public PositionDbHelper dbHelper;
    public OperationAreaDbHelper areaDbHelper;
    public SQLiteDatabase areaDb;
    public LogDbHelper logDbHelper;
    public SQLiteDatabase logDb;
    public FarmDbHelper farmDbHelper;
    public SQLiteDatabase farmDb;
    /**
     * Preferences file "measurement", read only for the api_token entry.
     */
    public SharedPreferences preferences;
    /**
     * Retrofit client. Each start method builds a new one and overwrites this field before its
     * upload thread starts.
     */
    public MeasureApi apiService;
    /**
     * Token passed with every call; when it is null, the start methods skip the upload entirely.
     */
    public String apiToken;
    /**
     * One notification channel id shared by all four start methods. Creating a channel that
     * already exists does not add a second one.
     */
    public String channelId = "world";

    public static String serverUrl = "https://upload-server.example";

    /**
     * Sends each stored position to submitPosition in ascending time order. enqueue returns at
     * once, so every row is queued before any reply arrives, and the cursor is closed while calls
     * are still pending. The callbacks use only db, not the cursor.
     */
    public final void uploadPositions() {
        //读取上报数据库的表
        Cursor cursor = db.rawQuery("SELECT * FROM position ORDER BY time ASC", null);
        //循环读取上报每一条位置信息
        while(cursor.moveToNext()) {
            // getColumnIndex returns -1 for a missing column, so each named column must exist in
            // the position table.
            String id       = cursor.getString(cursor.getColumnIndex("id"));
            String user_id  = cursor.getString(cursor.getColumnIndex("user_id"));
            String lng      = cursor.getString(cursor.getColumnIndex("lng"));
            String lat      = cursor.getString(cursor.getColumnIndex("lat"));
            String time     = cursor.getString(cursor.getColumnIndex("time"));
            String speed    = cursor.getString(cursor.getColumnIndex("speed"));
            String status   = cursor.getString(cursor.getColumnIndex("status"));
            String type     = cursor.getString(cursor.getColumnIndex("type"));
            String address  = cursor.getString(cursor.getColumnIndex("address"));
            String workState= cursor.getString(cursor.getColumnIndex("work_state"));
            String distance = cursor.getString(cursor.getColumnIndex("distance"));
            String mode     = cursor.getString(cursor.getColumnIndex("mode"));

            // All twelve column values go out as strings, including the local id, which the server
            // is expected to echo back.
            Call<ApiPosition> call = apiService.submitPosition(apiToken,id,user_id,lng,lat,time,speed,status,type,address,workState,distance,mode);
            call.enqueue(new Callback<ApiPosition>() {
                @Override
                public void onResponse(Call<ApiPosition> call, Response<ApiPosition> response) {
                    // A null body, for example from an HTTP error status, leaves the row in place
                    // so a later run sends it again.
                    if (response.body() != null) {
                        if(response.body().getCode()==1){
                            // The row to delete is the one whose id the reply names, not
                            // necessarily the row this call was built from.
                            String id = response.body().getData().getId();
                            // Runs in the Retrofit callback, which Retrofit on Android delivers on
                            // the main thread, so the delete runs there.
                            db.execSQL("DELETE FROM position WHERE id = ?", new String[]{id});
                        }
                    }
                }
                // A network or conversion failure leaves the row untouched; the only retry is the
                // next UPLOAD_LOCATION intent.
                @Override
                public void onFailure(Call<ApiPosition> call, Throwable t) {
                }
            });

        }
        //关闭游标
        cursor.close();

    }
    /**
     * Same send-then-delete-on-code-1 flow as uploadPositions, but for the log table, through
     * submitLog, in ascending time order.
     */
    public final void uploadLogs() {
        //读取上报数据库的表
        Cursor cursor = logDb.rawQuery("SELECT * FROM log ORDER BY time ASC", null);
        //循环读取上报每一条日志
        while(cursor.moveToNext()) {
            String id       = cursor.getString(cursor.getColumnIndex("id"));
            String user_id  = cursor.getString(cursor.getColumnIndex("user_id"));
            String time      = cursor.getString(cursor.getColumnIndex("time"));
            String value    = cursor.getString(cursor.getColumnIndex("value"));

            // Only id, user_id, time and value are sent for each log row.
            Call<ApiLog> call = apiService.submitLog(apiToken,id,user_id,time,value);
            call.enqueue(new Callback<ApiLog>() {
                @Override
                public void onResponse(Call<ApiLog> call, Response<ApiLog> response) {
                    if (response.body() != null) {
                        if(response.body().getCode()==1){
                            // A reply with code 1 removes the log row it names; any other code, or
                            // a failure, keeps it.
                            String id = response.body().getData().getId();
                            logDb.execSQL("DELETE FROM log WHERE id = ?", new String[]{id});
                        }
                    }
                }
                @Override
                public void onFailure(Call<ApiLog> call, Throwable t) {
                }
            });

        }
        //关闭游标
        cursor.close();

    }
    /**
     * Sends work-area rows from operationArea in ascending time order through uploadOperationArea
     * and deletes each row that the server confirms with code 1.
     */
    public final void uploadOperationAreas() {
        //读取上报数据库的表
        Cursor cursor = areaDb.rawQuery("SELECT * FROM operationArea ORDER BY time ASC", null);
        //循环读取上报每一条作业面积信息
        while(cursor.moveToNext()) {
            String id       = cursor.getString(cursor.getColumnIndex("id"));
            String user_id  = cursor.getString(cursor.getColumnIndex("user_id"));
            String lng      = cursor.getString(cursor.getColumnIndex("lng"));
            String lat      = cursor.getString(cursor.getColumnIndex("lat"));
            String time      = cursor.getString(cursor.getColumnIndex("time"));
            String area_num    = cursor.getString(cursor.getColumnIndex("area_num"));
            String work_num    = cursor.getString(cursor.getColumnIndex("work_num"));
            String hour    = cursor.getString(cursor.getColumnIndex("hour"));
            String start_time    = cursor.getString(cursor.getColumnIndex("start_time"));
            String end_time    = cursor.getString(cursor.getColumnIndex("end_time"));
            String mode    = cursor.getString(cursor.getColumnIndex("mode"));
            // The argument order must match the parameter order of uploadOperationArea: the
            // location first, then the area, work and hour counts, then the time range and mode.
            Call<ApiOperationArea> call = apiService.uploadOperationArea(apiToken,id,user_id,lng,lat,time,area_num,work_num,hour,start_time,end_time,mode);
            call.enqueue(new Callback<ApiOperationArea>() {
                @Override
                public void onResponse(Call<ApiOperationArea> call, Response<ApiOperationArea> response) {
                    if (response.body() != null) {
                        if(response.body().getCode() == 1){
                            String id = response.body().getData().getId();
                            areaDb.execSQL("DELETE FROM operationArea WHERE id = ?", new String[]{id});
                        }
                    }
                }
                @Override
                public void onFailure(Call<ApiOperationArea> call, Throwable t) {
                }
            });
        }
        //关闭游标
        cursor.close();
    }
    /**
     * Sends farm rows in ascending id order as multipart form data through saveFarm, with an
     * optional image file, and deletes each row that the server confirms with code 1.
     */
    public final void uploadFarms() {
        //读取上报数据库的表
        Cursor cursor = farmDb.rawQuery("SELECT * FROM farm ORDER BY id ASC", null);
        //循环读取上报每一条地块信息
        while(cursor.moveToNext()) {
            String id       = cursor.getString(cursor.getColumnIndex("id"));
            String image  = cursor.getString(cursor.getColumnIndex("image"));
            // mode is read here but never sent; the request always carries the fixed mode value
            // "2".
            String mode      = cursor.getString(cursor.getColumnIndex("mode"));
            String area_num    = cursor.getString(cursor.getColumnIndex("area_num"));
            String points    = cursor.getString(cursor.getColumnIndex("points"));
            String perimeter    = cursor.getString(cursor.getColumnIndex("perimeter"));
            String address    = cursor.getString(cursor.getColumnIndex("address"));
            String name    = cursor.getString(cursor.getColumnIndex("name"));
            String farm_group_id    = cursor.getString(cursor.getColumnIndex("farm_group_id"));
            String remarks    = cursor.getString(cursor.getColumnIndex("remarks"));
            String owner_name    = cursor.getString(cursor.getColumnIndex("owner_name"));
            String owner_mobile    = cursor.getString(cursor.getColumnIndex("owner_mobile"));
            String year    = cursor.getString(cursor.getColumnIndex("year"));
            String crop    = cursor.getString(cursor.getColumnIndex("crop"));

            // The image column is taken as a local file path. A row with a null value is sent
            // without the image part.
            MultipartBody.Part body = null;
            // If the path is not null, the file is added as the "image" part under its own file
            // name, for example "/sdcard/a.jpg" is sent as "a.jpg". RequestBody reads the file
            // only when the request is written, so a missing file fails that call, not this line.
            if (image != null) {
                final File imageFile = new File(image);
                RequestBody requestFile =
                        RequestBody.create(MediaType.parse("multipart/form-data"), imageFile);
                body = MultipartBody.Part.createFormData("image", imageFile.getName(), requestFile);
            }

            // Every text field becomes its own form-data part with the field name the server
            // reads.
            MultipartBody.Part api_token = MultipartBody.Part.createFormData("api_token", apiToken);
            MultipartBody.Part modePart = MultipartBody.Part.createFormData("mode", "2");
            // Concatenating with "" turns a null area_num into the text "null" rather than a null
            // part.
            MultipartBody.Part area_numPart = MultipartBody.Part.createFormData("area_num", area_num+"");
            MultipartBody.Part pointsPart = MultipartBody.Part.createFormData("points", points);
            MultipartBody.Part perimeterPart = MultipartBody.Part.createFormData("perimeter", perimeter);
            MultipartBody.Part addressPart = MultipartBody.Part.createFormData("address", address);
            MultipartBody.Part namePart = MultipartBody.Part.createFormData("name", name);
            MultipartBody.Part farm_group_idPart = MultipartBody.Part.createFormData("farm_group_id", farm_group_id);
            MultipartBody.Part remarksPart = MultipartBody.Part.createFormData("remarks", remarks);
            MultipartBody.Part owner_namePart = MultipartBody.Part.createFormData("owner_name", owner_name);
            MultipartBody.Part owner_mobilePart = MultipartBody.Part.createFormData("owner_mobile", owner_mobile);
            MultipartBody.Part cropPart = MultipartBody.Part.createFormData("crop", crop);
            MultipartBody.Part yearPart = MultipartBody.Part.createFormData("year", year);
            MultipartBody.Part farmColor = MultipartBody.Part.createFormData("farm_color", "");

            // body may be null here when the row has no image path.
            Call<ApiSaveFarm> call = apiService.saveFarm(api_token,modePart,area_numPart,pointsPart,perimeterPart,body,addressPart,namePart,farm_group_idPart,remarksPart,owner_namePart,owner_mobilePart,cropPart,yearPart,farmColor);
            call.enqueue(new Callback<ApiSaveFarm>() {
                @Override
                public void onResponse(Call<ApiSaveFarm> call, Response<ApiSaveFarm> response) {
                    // Both checks are combined here; a null body short-circuits before getCode is
                    // called.
                    if (response.body() != null && response.body().getCode() == 1) {
                        String id = response.body().getData().getId();
                        // The local id is never sent to saveFarm, so a row is deleted only if the
                        // server's returned id matches it.
                        farmDb.execSQL("DELETE FROM farm WHERE id = ?", new String[]{id});
                    }
                }

                @Override
                public void onFailure(Call<ApiSaveFarm> call, Throwable t) {
                }
            });
        }
        //关闭游标
        cursor.close();
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public uploadIntentService() {
        super("uploadIntentService");
    }

    /**
     * IntentService calls this on its worker thread, one intent at a time. Each branch only starts
     * a separate upload thread and returns, so the next intent can begin before the last upload
     * ends.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        // An unknown action, or a null intent, does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOCATION.equals(action)) {
                startPositionUpload();
            }else if (ACTION_LOG.equals(action)) {
                startLogUpload();
            }else if (ACTION_AREA.equals(action)) {
                startOperationAreaUpload();
            }else if(ACTION_FARM.equals(action)){
                startFarmUpload();
            }

        }
    }
    //定位上报
    private static final String ACTION_LOCATION = "cn.welbero.measurement.action.UPLOAD_LOCATION";
    /**
     * Sets up the notification, client, token and position database, then uploads positions on a
     * new thread. The order matters: uploadPositions uses apiService, apiToken and db, which must
     * all be set before the thread starts.
     */
    public final void startPositionUpload() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Below Android 8.0 no channel exists, so the service does not call startForeground and
        // runs as an ordinary background service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,"测亩易", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(getApplicationContext(),channelId).build();
            // Positions and work areas share notification id 2, while logs and farms share id 3,
            // so a later call with the same id reuses one notification.
            startForeground(2, notification);

        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create()) //设置 Json 转换器
                .build();
        apiService = retrofit.create(MeasureApi.class);

        // The editor taken on the next line is never committed, so only the token read has any
        // effect.
        preferences = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        apiToken = preferences.getString("api_token", null);
        // With no stored token, neither the database nor the thread is touched and nothing is
        // sent.
        if(apiToken != null) {
            //创建数据库-DataPosition.db3 数据库的版本
            dbHelper = new PositionDbHelper(this, "DataPosition.db3", null, 1);
            // Opened through the helper with version 1; the name and version decide which file the
            // helper creates or upgrades.
            db = dbHelper.getReadableDatabase();

            // This raw Thread outlives onHandleIntent, so IntentService may stop itself while
            // uploads and their callbacks are still running.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadPositions();
                }
            }).start();
        }
    }
    /**
     * Action string that routes an intent to startOperationAreaUpload.
     */
    private static final String ACTION_AREA = "cn.welbero.measurement.action.UPLOAD_OPERATION_AREA";
    /**
     * Same setup as startPositionUpload, but opens DataOperationArea.db3 and runs
     * uploadOperationAreas. It must set areaDb before the thread reads it.
     */
    public final void startOperationAreaUpload() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,"测亩易", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(getApplicationContext(),channelId).build();
            startForeground(2, notification);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create()) //设置 Json 转换器
                .build();
        apiService = retrofit.create(MeasureApi.class);

        preferences = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        apiToken = preferences.getString("api_token", null);
        if(apiToken != null) {
            //创建数据库-DataOperationArea.db3 数据库的版本
            areaDbHelper = new OperationAreaDbHelper(this, "DataOperationArea.db3", null, 1);
            // uploadOperationAreas and its callbacks use this field for both the read and the
            // delete.
            areaDb = areaDbHelper.getReadableDatabase();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadOperationAreas();
                }
            }).start();
        }

    }
    /**
     * Action string that routes an intent to startLogUpload.
     */
    private static final String ACTION_LOG = "cn.welbero.measurement.action.UPLOAD_LOG";
    /**
     * Same setup steps as the other start methods, with notification id 3; it opens Log.db3 and
     * then runs uploadLogs on a new thread.
     */
    public final void startLogUpload() {

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,"测亩易", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(getApplicationContext(),channelId).build();
            startForeground(3, notification);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create()) //设置 Json 转换器
                .build();
        apiService = retrofit.create(MeasureApi.class);

        preferences = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        apiToken = preferences.getString("api_token", null);
        // The token must be present before logDb is assigned; uploadLogs would fail on a null
        // logDb if run without this branch.
        if(apiToken != null) {
            //创建数据库-Log.db3 数据库的版本
            logDbHelper = new LogDbHelper(this, "Log.db3", null, 1);
            logDb = logDbHelper.getReadableDatabase();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadLogs();
                }
            }).start();

        }

    }

    /**
     * Action string that routes an intent to startFarmUpload.
     */
    private static final String ACTION_FARM = "cn.welbero.measurement.action.UPLOAD_FARM";
    /**
     * Same setup as startLogUpload, including notification id 3, but opens DataFarm.db3 and runs
     * uploadFarms. The image files named in that table are read later, when each request is
     * written.
     */
    public final void startFarmUpload() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,"测亩易", NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(getApplicationContext(),channelId).build();
            startForeground(3, notification);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create()) //设置 Json 转换器
                .build();
        apiService = retrofit.create(MeasureApi.class);
        preferences = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        apiToken = preferences.getString("api_token", null);
        if(apiToken != null) {
            // The farm database is opened only when a token exists, and uploadFarms reads farmDb
            // through this assignment.
            farmDbHelper = new FarmDbHelper(this, "DataFarm.db3", null, 1);
            farmDb = farmDbHelper.getReadableDatabase();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFarms();
                }
            }).start();
        }
    }


}
