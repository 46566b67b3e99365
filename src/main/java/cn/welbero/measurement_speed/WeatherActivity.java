/*
 * Shows the current weather for one place and loads its warnings and multi-day forecast. onCreate
 * asks for location permissions and binds the views. bindIntentData then fills the address,
 * coordinates and current conditions from the launching intent or from stored preferences. Only
 * after that do fetchWarnings and fetchForecast send the address to the server, each updating its
 * own views when its asynchronous reply arrives. Taps open the warning list, a detailed forecast
 * or a web page, passing the stored coordinates or the warnings. goBack uses sourceClass to decide
 * whether leaving also reopens the home screen.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.MeasureApi;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.adapter.WeatherDayAdapter;
import cn.welbero.measurement_speed.util.ApiGetWeatherAlarm;
import cn.welbero.measurement_speed.util.ApiGetWeatherForecast;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WeatherActivity extends AppCompatActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks {
    public Activity activity = this;
    public Context context = this;
    public TextView windText;//风向
    public TextView phenomenaText;//天气
    public TextView temperatureText;//温度
    public TextView addressText;//地址
    /**
     * These are requested as one group: hasPermissions is true only when every entry is granted,
     * so one missing permission triggers a request for the whole array.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, // 模糊定位权限
            Manifest.permission.ACCESS_FINE_LOCATION,   // 精确定位权限
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    };
    public SharedPreferences preferences;
    public RecyclerView dayRecyclerView;
    /**
     * Filled only by a successful fetchWarnings reply and null until then. The warning-layout
     * click passes it as the "list" extra.
     */
    public ArrayList<ApiGetWeatherAlarm.DataBean> alarms;
    public RelativeLayout alarmLayout;//预警信息layout
    public TextView alarmText;//预警信息
    public String apiToken;
    public String address;
    public String latitude;
    public String longitude;
    /**
     * One list instance is kept and handed to every WeatherDayAdapter; fetchForecast clears and
     * refills it.
     */
    public List<ApiGetWeatherForecast.DataBean.AllBean> forecastDays = new ArrayList<>();
    public ImageView iconView;
    public ConstraintLayout detailLayout;
    public TextView forecastCountText;//预报天数
    /**
     * Set from the "class" extra in bindIntentData and read by goBack.
     */
    public String sourceClass;

    /**
     * EasyPermissions calls this method again once all permissions of request 124 are granted, so
     * the code passed to requestPermissions must stay 124. When the permissions are already held
     * it does nothing.
     */
    @AfterPermissionGranted(124)
    public void locationAndContactsTask() {
        if (!hasPermissions()) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                    124, PERMISSIONS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_new);
        preferences = getSharedPreferences("measurement", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        apiToken = preferences.getString("api_token", null);


        //修改状态栏颜色
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        // The request is asynchronous: onCreate carries on, and the weather requests below do not
        // wait for the user's answer.
        locationAndContactsTask();

        windText = findViewById(R.id.weatherwind);//风向风速
        phenomenaText = findViewById(R.id.weather_phenomena);//天气
        iconView = findViewById(R.id.weather_icon);
        // The icon and the day-count text stay invisible until data arrives. bindIntentData shows
        // the icon, and a successful forecast shows both.
        iconView.setVisibility(View.INVISIBLE);
        forecastCountText = findViewById(R.id.weather_forecastCount);
        forecastCountText.setVisibility(View.INVISIBLE);
        alarmText = findViewById(R.id.weather_alarmText);
        addressText = findViewById(R.id.weather_address);
        temperatureText = findViewById(R.id.weather_temperature);
        detailLayout = findViewById(R.id.weather_layout);
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //返回home主页
                goBack();
            }
        });
        alarmLayout = findViewById(R.id.weather_alarmLayout);
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //预警信息详情
                Intent intent = new Intent(context, WeatherWarningTipsActivity.class);
                intent.putExtra("list", alarms);
                startActivity(intent);
            }
        });
        TextView showForecast = findViewById(R.id.weather_day);
        showForecast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //进入详细预报
                Intent intent = new Intent(context, DetailedForecastActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("DetailedForecast", "1");
                startActivity(intent);
            }
        });
        TextView showWeather = findViewById(R.id.weather_web);
        showWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开天气网页
                Intent intent = new Intent(context, WeatherWebActivity.class);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivity(intent);
            }
        });
        dayRecyclerView = findViewById(R.id.weather_dayRecyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dayRecyclerView.setLayoutManager(manager);
        // Order matters: bindIntentData needs the views found above and sets address, which both
        // requests send, so it must run before them.
        bindIntentData();
        fetchWarnings();
        fetchForecast();
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns true, so none reaches the default handling; only back acts, through
        // goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void goBack() {
        //判断从哪来的，如果从其他页面直接finish

        if (sourceClass != null && !sourceClass.equals("")) {
            //打开home主页
            Intent intent = new Intent(context, HomeMenuActivity.class);
            startActivity(intent);

        }
        finish();

    }

    public void bindIntentData() {
        Intent intent = getIntent();
        String source = intent.getStringExtra("class");
        sourceClass = source;//判断从哪来的
        // With a non-empty "class" extra, the address and coordinates come from the current_*
        // preferences, and a max_temperature of "30" with a min_temperature of "22" shows as
        // "30~22". Without that extra, every field comes from the intent's extras. In both
        // branches a missing extra is concatenated into the text as "null".
        if (source != null && !source.equals("")) {
            address = preferences.getString("current_city", "");
            latitude = preferences.getString("current_lat", "");
            longitude = preferences.getString("current_lng", "");
            String windPower = preferences.getString("wind_power", "");
            String windDirection = preferences.getString("wind_direction", "");
            // Power and direction are joined with two spaces, so "A" and "B" become "A  B".
            String windPhenomena = windPower + "  " + windDirection;
            windText.setText(windPhenomena);
            phenomenaText.setText(intent.getStringExtra("phenomena_cn"));
            String maxTd = intent.getStringExtra("max_temperature");
            String minTd = intent.getStringExtra("min_temperature");
            String td = maxTd + "~" + minTd;
            temperatureText.setText(td);
        } else {
            address = intent.getStringExtra("address");
            latitude = intent.getStringExtra("latitude");
            longitude = intent.getStringExtra("longitude");
            String temperature = intent.getStringExtra("temperature");
            String phenomena_cn = intent.getStringExtra("phenomena_cn");
            String windPower = intent.getStringExtra("wind_power");
            String windDirection = intent.getStringExtra("wind_direction");
            String windPhenomena = windPower + "  " + windDirection;
            windText.setText(windPhenomena);
            phenomenaText.setText(phenomena_cn);//天气
            temperatureText.setText(temperature);//气温
        }

        addressText.setText(address);
        iconView.setVisibility(View.VISIBLE);
    }

    public void fetchWarnings() {
        //网络请求
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi mapApiService = retrofit.create(MeasureApi.class);
        // address is whatever bindIntentData set, so it can be null or empty when the intent or
        // preferences lack it.
        Call<ApiGetWeatherAlarm> call = mapApiService.getWeatherAlarm(apiToken, address);
        call.enqueue(new Callback<ApiGetWeatherAlarm>() {


            @Override
            public void onResponse(Call<ApiGetWeatherAlarm> call, Response<ApiGetWeatherAlarm> response) {
                // Only the first warning's type and level names are shown, joined with no
                // separator, and the full list is copied into a new alarms list for the detail
                // screen. A null body (which Retrofit returns for a non-2xx reply), a code other
                // than 1 or an empty list hides the layout. A network failure leaves it as it was.
                if (response.body() != null && response.body().getCode() == 1 && response.body().getData().size() > 0) {
                    alarmText.setText(response.body().getData().get(0).getType_name() + response.body().getData().get(0).getLevel_name());
                    alarmLayout.setVisibility(View.VISIBLE);
                    alarms = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        alarms.add(response.body().getData().get(i));
                    }
                } else {
                    alarmLayout.setVisibility(View.GONE);
                }
            }


            @Override
            public void onFailure(Call<ApiGetWeatherAlarm> call, Throwable t) {
            }
        });
    }

    public void fetchForecast() {
        //网络请求
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi mapApiService = retrofit.create(MeasureApi.class);
        Call<ApiGetWeatherForecast> call = mapApiService.getWeatherForecast(apiToken, address);
        call.enqueue(new Callback<ApiGetWeatherForecast>() {


            @Override
            public void onResponse(Call<ApiGetWeatherForecast> call, Response<ApiGetWeatherForecast> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    iconView.setVisibility(View.VISIBLE);
                    // The list is cleared first so a repeated reply does not append duplicates,
                    // and a new adapter is set each time. With 7 days the count text reads "7天预报".
                    forecastDays.clear();
                    for (int i = 0; i < response.body().getData().getAll().size(); i++) {
                        forecastDays.add(response.body().getData().getAll().get(i));
                    }
                    WeatherDayAdapter adapter = new WeatherDayAdapter(activity, context, forecastDays);
                    dayRecyclerView.setAdapter(adapter);
                    forecastCountText.setVisibility(View.VISIBLE);
                    forecastCountText.setText(forecastDays.size() + "天预报");
                }
            }


            @Override
            public void onFailure(Call<ApiGetWeatherForecast> call, Throwable t) {
            }
        });
    }

    public final boolean hasPermissions() {
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, PERMISSIONS);
    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
