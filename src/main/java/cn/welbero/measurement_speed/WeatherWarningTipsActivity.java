/*
 * Lists the weather warnings that WeatherActivity passes in the "list" extra, one row each in a
 * vertical RecyclerView, and closes when R.id.weatherTips_layout is tapped.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.WeatherWarningTipsAdapter;
import cn.welbero.measurement_speed.util.ApiGetWeatherAlarm;

import java.util.ArrayList;

public class WeatherWarningTipsActivity extends AppCompatActivity {
    public Context context = this;
    public Activity activity = this;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_warningtips_layout);


        //修改状态栏颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        Intent intent = getIntent();
        // The extra is read as a Serializable and cast unchecked to the list type that
        // WeatherActivity puts under the same key, so the key and element type must match on both
        // sides.
        ArrayList<ApiGetWeatherAlarm.DataBean> dataBeans = (ArrayList<ApiGetWeatherAlarm.DataBean>) intent.getSerializableExtra("list");

        RecyclerView warningTipsRecyclerView = findViewById(R.id.warningTips_recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        warningTipsRecyclerView.setLayoutManager(manager);
        WeatherWarningTipsAdapter tipsAdapter = new WeatherWarningTipsAdapter(context, dataBeans);
        warningTipsRecyclerView.setAdapter(tipsAdapter);
        ConstraintLayout goBackLayout = findViewById(R.id.weatherTips_layout);
        goBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish returns to WeatherActivity, which started this screen without finishing
                // itself.
                finish();
            }
        });

    }


}
