/*
 * Shows an early-warning page built only from data already in shared preferences: a district name,
 * a title and date, a list of service tips and a list of warning explanations. Each list is
 * decoded from stored JSON with Gson and bound to its own RecyclerView. Nothing here fetches that
 * data, so it appears only if those keys were written before. Each resume sends a usage record
 * whose result is ignored, and both the back key and the back area open HomeMenuActivity and close
 * this page.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.HomeMenuEarlyWarningEXPLAINAdapter;
import cn.welbero.measurement_speed.adapter.HomeMenuEarlyWarningREMINDAdapter;
import cn.welbero.measurement_speed.util.ApiGetEarlyWarning;
import cn.welbero.measurement_speed.util.ApiGetHomeServiceTip;
import cn.welbero.measurement_speed.util.ApiSetApiTrack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HomeMenuEarlyWarningActivity extends AppCompatActivity implements View.OnClickListener {

    Context context = this;
    Activity activity = this;

    Gson gson;
    SharedPreferences prefs;
    /**
     * Defaults to "" when none is stored, and is passed to sendApiTrack on every resume.
     */
    String token;

    String district;

    TextView dateView;
    TextView titleView;

    ConstraintLayout backLayout;
    RecyclerView rvService, rvRemind;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.warningBackLayout:
                goHome();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_menu_early_warning);

        gson = new Gson();
        new StatusBarHelper(activity).setLightStatusBar();

        prefs = getSharedPreferences("measurement", context.MODE_PRIVATE);
        token = prefs.getString("api_token", "");
        String city = prefs.getString("current_city", "");
        String lat = prefs.getString("current_lat", "");
        String lng = prefs.getString("current_lng", "");
        district = prefs.getString("core_district", "");

        titleView = (TextView) findViewById(R.id.titleView);
        dateView = (TextView) findViewById(R.id.dateView);

        backLayout = (ConstraintLayout) findViewById(R.id.warningBackLayout);
        backLayout.setOnClickListener(this);

        rvService = (RecyclerView) findViewById(R.id.rvService);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManager.canScrollVertically();
        rvService.setLayoutManager(linearLayoutManager);

        rvRemind = (RecyclerView) findViewById(R.id.rvRemind);
        LinearLayoutManager linearLayoutManagerRemind = new LinearLayoutManager(context);
        linearLayoutManagerRemind.setOrientation(LinearLayoutManager.VERTICAL);
        linearLayoutManagerRemind.canScrollVertically();
        rvRemind.setLayoutManager(linearLayoutManagerRemind);

        //城市名称
        TextView tvCity = (TextView) findViewById(R.id.tvCity);
        tvCity.setText(district);

        // Both loaders only read preferences, so they finish synchronously during creation.
        loadEarlyWarning();
        loadServiceTips();
    }


    //顶部日期、标题，农事菜单tip
    public void loadServiceTips() {

        String title = prefs.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_title", "");
        String date_time = prefs.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_date_time", "");
        String json = prefs.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_Tip","");

        titleView.setText(title);
        dateView.setText(date_time);
        // Gson returns null for an empty string, so a missing key gives null here, and the check
        // below then leaves rvService without an adapter.
        List<ApiGetHomeServiceTip.DataBean.TipBean> tipBeans = gson.fromJson(json, new TypeToken<List<ApiGetHomeServiceTip.DataBean.TipBean>>() {}.getType());

        //tips
        if (null != tipBeans && tipBeans.size() > 0) {
            HomeMenuEarlyWarningREMINDAdapter serviceAdapter = new HomeMenuEarlyWarningREMINDAdapter(context, tipBeans);
            rvService.setAdapter(serviceAdapter);
            rvService.setNestedScrollingEnabled(false);
        }
    }

    //预警说明
    public void loadEarlyWarning() {

        String json = prefs.getString("HomeMenuEarlyWarningActivity_getEarlyWarning_EarlyWarning","");
        // Follows the same pattern as loadServiceTips: missing JSON or an empty list leaves
        // rvRemind without an adapter.
        List<ApiGetEarlyWarning.DataBean> dataBeans = gson.fromJson(json, new TypeToken<List<ApiGetEarlyWarning.DataBean>>() {}.getType());

        //预警列表
        if (null != dataBeans && dataBeans.size() > 0) {
            HomeMenuEarlyWarningEXPLAINAdapter warningAdapter = new HomeMenuEarlyWarningEXPLAINAdapter(context, dataBeans);
            rvRemind.setAdapter(warningAdapter);
            rvRemind.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //发送接口调用统计
        sendApiTrack(token, "4");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent to goHome instead of the default handling; other keys return
        // false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goHome();
            return true;
        }
        return false;
    }

    /**
     * Finishing after the start keeps this page off the back stack, so the home menu does not lead
     * back here.
     */
    public void goHome() {
        startActivity(new Intent(context, HomeMenuActivity.class));
        finish();
    }


    //接口调用统计，结果不处理
    public static void sendApiTrack(String token, String page_id) {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi api = retrofit.create(MeasureApi.class);
        api.submitApiTrack(token, page_id).enqueue(new Callback<ApiSetApiTrack>() {
            @Override
            public void onResponse(Call<ApiSetApiTrack> call, Response<ApiSetApiTrack> response) {
            }

            @Override
            public void onFailure(Call<ApiSetApiTrack> call, Throwable t) {
            }
        });
    }
}
