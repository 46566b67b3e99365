/*
 * Submits a tool identifier to the backend through MeasureApi.submitTool, using the api_token
 * saved in the "measurement" preferences, as a fire-and-forget asynchronous Retrofit call.
 */
package app.map.ui;

import android.content.Context;
import android.content.SharedPreferences;

import cn.welbero.measurement_speed.util.ApiSetTool;

import api.MeasureApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ToolLoader {
    public void requestTool(Context context, String tool) {
        SharedPreferences sharedPref = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String apiToken = sharedPref.getString("api_token", "");

        String url = "https://api.example";
        // A new Retrofit instance is built on every call, and nothing is cached between requests.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetTool> call = measureApi.submitTool(apiToken, tool);
        // enqueue returns at once and runs the request in the background; the callbacks are empty,
        // so both success and failure are ignored.
        call.enqueue(new Callback<ApiSetTool>() {
            @Override
            public void onResponse(Call<ApiSetTool> call, Response<ApiSetTool> response) {
            }

            @Override
            public void onFailure(Call<ApiSetTool> call, Throwable t) {

            }
        });
    }
}
