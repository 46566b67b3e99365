/*
 * Caches a home service tip and a list of early warnings from a web service in the "measurement"
 * SharedPreferences. The constructor reads the token, city and coordinates, then checks the saved
 * date and the current hour band to decide whether to request the tip. It also requests the
 * warning list when none has been fetched yet or at least an hour has passed. Both requests run
 * asynchronously through Retrofit, and their callbacks write the results through the same editor
 * and commit them. The slot key records which hour band was last requested, so a band already
 * recorded is not requested again the same day.
 */
package app.platform;

import android.content.Context;
import android.content.SharedPreferences;

import api.MeasureApi;

import cn.welbero.measurement_speed.util.ApiGetEarlyWarning;
import cn.welbero.measurement_speed.util.ApiGetHomeServiceTip;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WarningTipStore {
	public Context context;
	/**
	 * One editor is shared by the constructor and both callbacks, so each commit writes whatever
	 * has been put so far.
	 */
	public final SharedPreferences.Editor editor;
	public String apiToken,city,lat,lng;
	//---------------------云服务-----------------------------
	public String baseUrl="https://service.example";
	//接口调用,提取保存本地
	public int firstSlotHour=6;//1-2时段提取本地数据的时刻6
	public int secondSlotHour=8;//2-3时段提取本地数据的时刻8
	public int thirdSlotHour=12;//3-4时段提取本地数据的时刻12
	public int fourthSlotHour=18;//4-5时段提取本地数据的时刻18
	public int nightSlotHour=20;//5-0时段提取本地数据的时刻20

	public WarningTipStore(Context context) {
		this.context = context;
		SharedPreferences sharedPreferences = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
		this.editor = sharedPreferences.edit();
		this.apiToken=sharedPreferences.getString("api_token", "");
		this.city = sharedPreferences.getString("current_city", "");
		this.lat = sharedPreferences.getString("current_lat", "");
		this.lng = sharedPreferences.getString("current_lng", "");



		//-----------------------获预报data-----------------
		//取小时数
		int currentHour=Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String calendarTime = formatter.format(new Date());
		String savedDate = sharedPreferences.getString("EarlyWarning_date", "");
		// The saved date is written only by the tip callback. On a new day, or before any tip was
		// received, the else branch records the current band and requests.
		if(calendarTime.equals(savedDate)) {//日期相同
			// "0" is the default when no band has been saved.
			String savedSlot=sharedPreferences.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool", "0");
			if (currentHour>=firstSlotHour&&currentHour<secondSlotHour) {//1-2时段
				if(!savedSlot.equals(firstSlotHour+"-"+secondSlotHour)) {//不等于本时段调用
					editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",firstSlotHour+"-"+secondSlotHour);//记录时段
					loadHomeServiceTip();//先在后台加载预报数据
				}
			}else if (currentHour>=secondSlotHour&&currentHour<thirdSlotHour) {//2-3
				if(!savedSlot.equals(secondSlotHour+"-"+thirdSlotHour)) {
					editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",secondSlotHour+"-"+thirdSlotHour);//记录时段
					loadHomeServiceTip();
				}
			}else if (currentHour>=thirdSlotHour&&currentHour<fourthSlotHour) {//3-4
				if(!savedSlot.equals(thirdSlotHour+"-"+fourthSlotHour)) {
					editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",thirdSlotHour+"-"+fourthSlotHour);//记录时段
					loadHomeServiceTip();
				}
			}else if (currentHour>=fourthSlotHour&&currentHour<nightSlotHour) {//4-5
				if(!savedSlot.equals(fourthSlotHour+"-"+nightSlotHour)) {
					editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",fourthSlotHour+"-"+nightSlotHour);//记录时段
					loadHomeServiceTip();
				}
			}else if (currentHour<nightSlotHour&&currentHour>=firstSlotHour||savedSlot.equals(nightSlotHour+"-"+firstSlotHour)) {//5-0,0-1
				if(savedSlot.equals("0")) {
					updateTipForHour(currentHour);
				}
			}else {
				// A night hour with no night band recorded: "20-6" is stored and the tip is
				// requested.
				editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",nightSlotHour+"-"+firstSlotHour);//记录时段
				loadHomeServiceTip();
			}
		}
		else
		{
			updateTipForHour(currentHour);
		}
		// The slot key is committed now, before any response arrives. The callbacks commit their
		// own values later.
		editor.commit();
		//-----------------------------------------------
		//上次刷新预报的时间
		long lastWarningFetch=sharedPreferences.getLong("getEarlyWarning_calender", 0);
		// Whole hours since the last successful warning fetch. Example: 90 minutes gives 1, and a
		// stored 0 means none has been made.
		long hoursSince=(System.currentTimeMillis()-lastWarningFetch)/1000/3600;//间隔小时数
		//刷新
		if(lastWarningFetch==0||hoursSince>=1) {
			loadEarlyWarning();//先在后台刷新预报数据
		}
	}
	public void loadEarlyWarning(){
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		MeasureApi httpService = retrofit.create(MeasureApi.class);
		Call<ApiGetEarlyWarning> call = httpService.fetchEarlyWarning(apiToken,city);
		call.enqueue(new Callback<ApiGetEarlyWarning>() {
			@Override
			public void onResponse(Call<ApiGetEarlyWarning> call, Response<ApiGetEarlyWarning> response) {
				// A response without a body, such as an error status, stores nothing.
				if (response.body() == null) return;
				Integer code=response.body().getCode();
				// Only code 1 replaces the cached warnings.
				if (code == 1) {

					List warnings=new ArrayList();
					for(int i=0;i<response.body().getData().size();i++) {
						warnings.add(response.body().getData().get(i));
					}
					Gson gson=new Gson();
					//将List转成json,往本地存一份
					String json=gson.toJson(warnings);
					// The list is stored as JSON, along with the fetch time and the code. The
					// hourly check in the constructor therefore counts from this successful fetch.
					editor.putString("HomeMenuEarlyWarningActivity_getEarlyWarning_EarlyWarning",json);
					editor.putLong("getEarlyWarning_calender", System.currentTimeMillis());
					editor.putInt("HomeMenuEarlyWarningActivity_getEarlyWarning_code",response.body().getCode());
					editor.commit();
				}
			}
			// A failure stores nothing and keeps the old timestamp, so the next construction
			// requests again.
			@Override
			public void onFailure(Call<ApiGetEarlyWarning> call, Throwable t) {
			}
		});
	}
	public void loadHomeServiceTip(){
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		MeasureApi httpService = retrofit.create(MeasureApi.class);
		Call<ApiGetHomeServiceTip> call = httpService.fetchHomeServiceTip(apiToken,lat,lng);
		call.enqueue(new Callback<ApiGetHomeServiceTip>() {
			@Override
			public void onResponse(Call<ApiGetHomeServiceTip> call, Response<ApiGetHomeServiceTip> response) {
				if (response.body() == null) return;
				Integer code=response.body().getCode();
				if (code == 1) {
					editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_title",response.body().getData().getTitle());
					// Date and time are joined with four spaces.
					editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_date_time",
							response.body().getData().getDate()+"    "+response.body().getData().getTime());

					List tips=new ArrayList();
					// The tip JSON is replaced only by a non-empty list. An empty list keeps the
					// previous one.
					if(response.body().getData().getTip().size()>0){
						for(int i=0;i<response.body().getData().getTip().size();i++) {
							tips.add(response.body().getData().getTip().get(i));
						}
						Gson gson=new Gson();
						String json=gson.toJson(tips);
						editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip",json);
					}
				}
				// The date and code are written for every response with a body, even when the code
				// is not 1. This marks the day as fetched for the constructor's date check.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				String calendarTime = formatter.format(new Date());
				editor.putString("EarlyWarning_date",calendarTime);
				editor.putInt("HomeMenuEarlyWarningActivity_getHomeServiceTip_code",response.body().getCode());
				editor.commit();
			}
			@Override
			public void onFailure(Call<ApiGetHomeServiceTip> call, Throwable t) {
			}
		});
	}
	/**
	 * Records the band that holds the hour, then always requests the tip. Example: hours 22 and 3
	 * both record "20-6". The last branch covers every hour the earlier ones miss.
	 */
	public void updateTipForHour(int hour){
		if (hour >= firstSlotHour && hour < secondSlotHour) {
			editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",firstSlotHour+"-"+secondSlotHour);
		}else if (hour >= secondSlotHour && hour < thirdSlotHour) {
			editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",secondSlotHour+"-"+thirdSlotHour);
		}else if (hour >= thirdSlotHour && hour < fourthSlotHour) {
			editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",thirdSlotHour+"-"+fourthSlotHour);
		}else if (hour >= fourthSlotHour && hour < nightSlotHour) {
			editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",fourthSlotHour+"-"+nightSlotHour);
		}else if (hour >= nightSlotHour || hour < firstSlotHour) {
			editor.putString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip_bool",nightSlotHour+"-"+firstSlotHour);
		}
		loadHomeServiceTip();//先在后台加载预报数据
	}
}
