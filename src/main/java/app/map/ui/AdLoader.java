/*
 * Sends an ad identifier to the backend through the MeasureApi Retrofit interface, using the token
 * saved in the "measurement" preferences; the call runs asynchronously and its outcome is
 * discarded.
 */
package app.map.ui;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welbero.measurement_speed.util.ApiSetAd;

import api.MeasureApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AdLoader {
    public void requestAd(Context context, String ad) {
        SharedPreferences sharedPref = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        // When no api_token has been stored yet, a fixed default is used instead, so the request
        // is still sent.
        String apiToken = sharedPref.getString("api_token", "123456");

        String url = "https://api.example";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetAd> call = measureApi.submitAd(apiToken, ad);
        // Both callbacks are empty, so callers get no result and no error signal.
        call.enqueue(new Callback<ApiSetAd>() {
            @Override
            public void onResponse(Call<ApiSetAd> call, Response<ApiSetAd> response) {
            }

            @Override
            public void onFailure(Call<ApiSetAd> call, Throwable t) {

            }
        });
    }
}
