/*
 * Polls a remote API for harvester position records in back-to-back three-second time windows,
 * turns them into worked distance and area, and broadcasts the results. startTracking runs a
 * blocking loop controlled by the net_har_stop preference, and each pass calls fetchHarvestData.
 * fetchHarvestData saves the window end as the next start, enqueues the request and then sleeps
 * three seconds. The asynchronous response saves the last position in preferences, appends
 * accepted points to the harvest_net_area table, and updates the instance fields and the persisted
 * workDistance. A short-lived thread then broadcasts these values.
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
import app.farmwork.database.HarvestNetAreaDbHelper;
import app.farmwork.database.PositionDbHelper;
import app.platform.AreaCalculator;

import cn.welbero.measurement_speed.util.ApiGetDataHarvestList;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HarvestNetIntentService extends IntentService {
	/**
	 * These fields hold values from the last point processed, and the broadcast thread reads them.
	 */
	public float speed;
	public String accuracy;
	public String angle;
	public String workingStatus;
	public Context context;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	public PositionDbHelper positionDbHelper;
	public HarvestNetAreaDbHelper areaDbHelper;
	public SQLiteDatabase areaDb;
	public int satellites;
	/**
	 * A running total in metres, reloaded from and saved to the workDistance preference for each
	 * response.
	 */
	public float workDistance;
	/**
	 * This is cleared only when net_har_stop reads "2", which ends startTracking and lets
	 * onHandleIntent return.
	 */
	public boolean running = true;
	public String notificationChannelId = "world";
	public String broadcastAction = "cn.welbero.measure.harvest.BUNDLE_ACTION";
	public int minSatellites=4;//满足工作的可用卫星数
	public boolean working;
	public int workNum;//工作量

	public HarvestNetIntentService() {
		super("SubNetIntentService");
	}

	@Override
	public void onHandleIntent(@Nullable Intent intent) {
		// This runs on the IntentService worker thread, so the polling loop blocks it and later
		// intents wait until the loop ends.
		String action = intent.getAction();
		if ("cn.welbero.measurement.service.action.HARVEST.NET".equals(action)) {
			startTracking();
		}
	}

	public final void startTracking(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(notificationChannelId, "测亩易", NotificationManager.IMPORTANCE_HIGH);
			notificationManager.createNotificationChannel(channel);
			Notification notification = new Notification.Builder(getApplicationContext(), notificationChannelId).build();
			// The foreground notification is started only on Android O and later.
			startForeground(2, notification);
		}
		context = getApplicationContext();
		this.prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
		this.prefsEditor = this.prefs.edit();
		this.positionDbHelper = new PositionDbHelper(HarvestNetIntentService.this, "DataPosition.db3", null, 1);
		this.positionDbHelper.getReadableDatabase();
		this.areaDbHelper = new HarvestNetAreaDbHelper(this, "DataHarvestNetArea.db3", null, 1);
		this.areaDb = areaDbHelper.getReadableDatabase();
		// net_har_stop "2" ends the loop and "1" (the default) fetches the next window. Any other
		// value pauses by keeping get_start_time three seconds behind now, so polling resumes near
		// the present.
		while (running) { //轮询
			String stopFlag = prefs.getString("net_har_stop","1");
			if(stopFlag.equals("2")){
				running=false;
			}else{
				if(stopFlag.equals("1")){
					String startTs = prefs.getString("get_start_time","0");
					long current = System.currentTimeMillis();
					String get_start_time = null,get_end_time =null ;
					// With no saved start, the window runs from six to three seconds before now,
					// e.g. now=10000 gives 4000..7000. Otherwise it runs from the saved start to
					// start+3000.
					if(startTs.equals("0")){
						get_start_time = String.valueOf(current-6000);
						get_end_time = String.valueOf(current-3000);
					}else {
						get_start_time = startTs;
						// String.valueOf of a large double can give scientific notation.
						// fetchHarvestData parses it back and reformats it.
						get_end_time = String.valueOf((Double.valueOf(startTs)+3000));
					}
					HarvestNetIntentService.this.fetchHarvestData(get_start_time,get_end_time);
				}else{
					String stoped_time = String.valueOf(System.currentTimeMillis()-3000);
					prefsEditor.putString("get_start_time",stoped_time);
					prefsEditor.commit();
				}
			}

		}
	}

	public void fetchHarvestData(String from,String to) {
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("https://api.example")
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		MeasureApi service = retrofit.create(MeasureApi.class);
		SharedPreferences prefs = getSharedPreferences("measurement", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		String api_token = prefs.getString("api_token",null);
		// The pattern "0" prints whole milliseconds with no grouping or exponent.
		DecimalFormat df = new DecimalFormat("0");
		String str_from_time = df.format(Double.valueOf(from));
		String str_to_time = df.format(Double.valueOf(to));
		// The end is committed as the next start before the request is made, so consecutive
		// windows join up and a failed window is not requested again.
		prefsEditor.putString("get_start_time",str_to_time);
		prefsEditor.commit();
		try {
			Call<ApiGetDataHarvestList> call = service.fetchHarvestDataList(api_token,str_from_time,str_to_time);
			// Retrofit delivers this callback asynchronously on the Android main thread, so it can
			// overlap the next loop pass.
			call.enqueue(new Callback<ApiGetDataHarvestList>() {
				@Override
				public void onResponse(Call<ApiGetDataHarvestList> call, Response<ApiGetDataHarvestList> response) {
					String lastLat=null,lastLng=null;
					float distance=0;
					// A missing body or a code other than 1 skips all processing, but the
					// broadcast below still sends the previous field values.
					if(response.body()!=null && response.body().getCode()==1){
						for(int i=0;i<response.body().getData().size();i++){
							double longitude = Double.valueOf(response.body().getData().get(i).getLongitude());
							double latitude = Double.valueOf(response.body().getData().get(i).getLatitude());
							String speed = response.body().getData().get(i).getSpeed();
							String accuracy = response.body().getData().get(i).getAccuracy();
							response.body().getData().get(i).getBearing();
							String satellites = response.body().getData().get(i).getSatellites();
							angle = response.body().getData().get(i).getAngle();
							workingStatus = response.body().getData().get(i).getWorking_status();
							System.currentTimeMillis();
							// Points without both coordinates positive are ignored entirely.
							if(longitude > 0 && latitude>0){
								working=false;
								// The previous point comes from preferences, where "0" means none
								// yet. The current point replaces it before the distance is
								// computed.
								lastLat = prefs.getString("lat","0");
								lastLng = prefs.getString("lng","0");
								prefsEditor.putString("lat",String.valueOf(latitude));
								prefsEditor.putString("lng",String.valueOf(longitude));
								prefsEditor.commit();
								// If both coordinates equal the last ones, the step counts as 0
								// m.
								if(lastLat.equals("0") || lastLng.equals("0") || (lastLat.equals(String.valueOf(latitude)) && lastLng.equals(String.valueOf(longitude))) ){
									distance = 0;
								}else{
									LatLng p1 = new LatLng(Double.valueOf(lastLat),Double.valueOf(lastLng));
									LatLng p2 = new LatLng(latitude, longitude);
									distance = AMapUtils.calculateLineDistance(p1, p2);
								}

								prefsEditor.putString("accuracy",String.valueOf(accuracy));
								prefsEditor.commit();
								HarvestNetIntentService.this.satellites = Integer.valueOf(satellites);
								HarvestNetIntentService.this.accuracy=accuracy;
								HarvestNetIntentService.this.speed = Float.valueOf(speed);
								double speedValue=Double.valueOf(speed);
								if(speedValue>0.2){
									working=true;
								}else{
									working=false;
								}
								working=true;
								workDistance = prefs.getFloat("workDistance", 0);

								// The first point of a track is stored with distance 0 as its
								// start.
								if(lastLat.equals("0") && lastLng.equals("0")){
									areaDb.execSQL("insert into harvest_net_area values(null,?,?,?)", new String[]{"" + longitude, "" + latitude, "" + distance});
								}
								if(working){
									// A point is added only with more than minSatellites
									// satellites, i.e. at least 5, and a non-zero step.
									if(HarvestNetIntentService.this.satellites > minSatellites){
										if(distance > 0){
											areaDb.execSQL("insert into harvest_net_area values(null,?,?,?)", new String[]{"" + longitude, "" + latitude, "" + distance});
											workDistance = workDistance+distance;
											prefsEditor.putFloat("workDistance", workDistance);
											prefsEditor.commit();
										}
									}
								}
							}
						}
						// Mode "2" multiplies length by width, e.g. 125.5 m at width 2.4 gives
						// (int)301.2 = 301.
						String workZuoYeFangShi = prefs.getString("harvest_mode","0");
						if(workZuoYeFangShi.equals("2")){
							double workWidth = Double.valueOf(prefs.getString("harvest_kuandu","0"));
							workNum = (int)(workDistance*workWidth);
						}else{
							AreaCalculator areaCalculator = new AreaCalculator("harvest_net_area");
							double workWidth = Double.valueOf(prefs.getString("harvest_kuandu","0"));
							double option = 1;
							String zuoyeFangShi = prefs.getString("harvest_zuoyefangshi","");
							// Modes "1", "2" and "3" share the same width factor: 4 or more gives
							// 1.1, between 2 and 4 gives 1.0, and 2 or less gives 1.2. Other modes
							// use 1.0.
							if(zuoyeFangShi.equals("1")){
								if(workWidth >= 4){
									option = 1.1;
								}else if(workWidth > 2 && workWidth < 4){
									option = 1.0;
								}else{
									option= 1.2;
								}
							}else if(zuoyeFangShi.equals("2")){
								if(workWidth >= 4){
									option = 1.1;
								}else if(workWidth > 2 && workWidth < 4){
									option = 1.0;
								}else{
									option= 1.2;
								}
							}else if(zuoyeFangShi.equals("3")){
								if(workWidth >= 4){
									option = 1.1;
								}else if(workWidth > 2 && workWidth < 4){
									option = 1.0;
								}else{
									option= 1.2;
								}
							}else{
								option= 1.0;
							}
							if(workWidth <=0) workWidth=1;
							// The calculator receives the table name and the scaled width, e.g.
							// width 5 with factor 1.1 passes 5.5.
							workNum = areaCalculator.calculateArea(context,"start",workWidth*option,1);
							// Only mode "1" divides the factor back out, e.g. 1100 with factor 1.1
							// becomes 1000.
							if(zuoyeFangShi.equals("1")){
								workNum = (int)(workNum/option);
							}
						}

					}
					// This waits 100 ms, then broadcasts. speed, satellites and accuracy here are
					// the service fields, not the loop locals.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(100);
								Intent intent = new Intent();
								intent.setAction(broadcastAction);
								// Receivers must allow speed and satellites to be absent, since
								// each is added only under its condition.
								if(working && satellites>minSatellites){
									intent.putExtra("speed", speed);
								}
								if(satellites>0){
									intent.putExtra("satellites", satellites);
								}
								intent.putExtra("currentWorkNum", workNum);
								intent.putExtra("angle", angle);
								intent.putExtra("currentWorkingStatus", workingStatus);
								intent.putExtra("currentAccuracy",accuracy);
								intent.putExtra("workDistance",workDistance);

								HarvestNetIntentService.this.sendBroadcast(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}

				@Override
				public void onFailure(Call<ApiGetDataHarvestList> call, Throwable throwable) {
				}
			});
			// This paces startTracking to about one request every three seconds, matching the
			// window length.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
