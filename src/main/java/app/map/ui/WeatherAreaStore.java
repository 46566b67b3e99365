/*
 * Looks up the weather area id for an address on the server and keeps it both in a static field
 * and in shared preferences under DetailedForecastLinear_areaid. All state is static and shared by
 * every caller, and getEditor returns null until fetchArea has run once.
 */
package app.map.ui;

import android.content.Context;
import android.content.SharedPreferences;

import api.MeasureApi;

import cn.welbero.measurement_speed.util.ApiGetWeatherArea;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 天气地区信息获取、缓存
 */
public class WeatherAreaStore {
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    /**
     * Default id, kept until a lookup with code 1 replaces it.
     */
    public static String areaId = "101010100";

    public static String getAreaId() { return areaId; }
    /**
     * Stores the id and returns it in one step.
     */
    public static String setAreaId(String id) { areaId = id; return id; }
    public static SharedPreferences.Editor getEditor() { return editor; }

    /**
     * Replaces the static prefs and editor on every call, then asks for the area of address
     * asynchronously.
     */
    public static void fetchArea(Context context, String apiToken, String address, double latitude, double longitude) {
        prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = prefs.edit();
        String baseUrl = "https://api.example";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        MeasureApi api = retrofit.create(MeasureApi.class);
        Call<ApiGetWeatherArea> call = api.fetchWeatherArea(apiToken, address);
        call.enqueue(new Callback<ApiGetWeatherArea>() {
            @Override
            public void onResponse(Call<ApiGetWeatherArea> call, Response<ApiGetWeatherArea> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // Only a reply with code 1 changes the id.
                    setAreaId(response.body().getData().getId());
                }
                // Any reply writes the current id, so one without code 1 stores the previous or
                // default id, while a network failure writes nothing.
                WeatherAreaStore.getEditor().putString("DetailedForecastLinear_areaid", getAreaId());
                WeatherAreaStore.getEditor().commit();
            }

            @Override
            public void onFailure(Call<ApiGetWeatherArea> call, Throwable t) {
            }
        });
    }
}
