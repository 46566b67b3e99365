/*
 * Runs a login screen that signs a user in with a phone number and an SMS code. onCreate wires the
 * views, starts a permission request, a remote config fetch and a location client, and location
 * fixes and config entries are written into the "measurement" SharedPreferences for later steps to
 * read back. Sending a code starts a five-minute countdown, and canSendCode blocks further sends
 * while it runs. A successful login stores the token, uses the stored location to start weather,
 * area, tracking and version requests, then opens HomeMenuActivity, while onResume separately
 * refreshes the top-banner list and caches its images on disk. Every request goes through Retrofit
 * with Gson and reports back asynchronously.
 */
package cn.welbero.measurement_speed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import api.MeasureApi;
import app.core.common.platform.KsTracker;
import app.platform.MapUtils;
import app.platform.WarningTipStore;
import app.map.ui.StatusBarHelper;
import app.map.ui.WeatherAreaStore;

import cn.welbero.measurement_speed.util.ApiConfigs;
import cn.welbero.measurement_speed.util.ApiGetCode;
import cn.welbero.measurement_speed.util.ApiGetHomeTopAd;
import cn.welbero.measurement_speed.util.ApiGetHomeWeatherForecast;
import cn.welbero.measurement_speed.util.ApiLogin;
import cn.welbero.measurement_speed.util.ApiSetAppVersion;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as the click listener for both buttons, the touch listener for both input fields, and the
 * EasyPermissions callback target, so permission results routed through onRequestPermissionsResult
 * reach the annotated request method.
 */
public class LoginNewActivity extends AppCompatActivity  implements View.OnTouchListener, View.OnClickListener, EasyPermissions.PermissionCallbacks,EasyPermissions.RationaleCallbacks {

    /**
     * onCreate copies this into baseUrl, which the login, send-code and weather requests use; the
     * other requests build their Retrofit with their own literal base URL.
     */
    public static String defaultBaseUrl = "https://api.service.example";

    /**
     * Both fields start as this activity; cachePhoto reassigns context to whatever context it is
     * given.
     */
    public Context context = LoginNewActivity.this;
    public Activity activity = LoginNewActivity.this;
    public TextView sendCodeButton;
    public ConstraintLayout loadingLayout;
    public EditText phoneEdit;
    public View phoneUnderline;
    public EditText codeEdit;
    public View codeUnderline;
    public TextView loginButton;
    /**
     * True until a send-code request gets any response, and set back to true only when
     * countDownTimer finishes.
     */
    public boolean canSendCode = true;
    /**
     * Result code of the latest login response; 1 or 2 means success, and 3 to 6 each show their
     * own message.
     */
    public int loginCode;
    public String apiToken;
    /**
     * Assigned in onCreate; the single editor is shared by every callback, and each write path
     * ends with commit, which writes synchronously.
     */
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;

    public String baseUrl;

    /**
     * Runs for 5 * 60 * 1000 = 300000 ms, ticking every 1000 ms; the label shows whole seconds by
     * integer division, so 299999 ms left shows 299.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText("还剩" + millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Only this callback makes the button clickable again and clears the send lock.
            sendCodeButton.setText("重新发送");
            sendCodeButton.setClickable(true);
            canSendCode = true;
        }
    };

    // 高德定位SDK
    public AMapLocationClient locationClient;

    // 相机路径头
    public String photoDirName = "/take_photo/";

    // 需要的权限
    public static final String[] permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.CAMERA
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);

        new StatusBarHelper(activity).setLightStatusBar();

        // 请求权限
        locationAndContactsTask();
        // 服务器获取配置信息
        fetchConfigs();
        // 获取电话权限
        if (ContextCompat.checkSelfPermission(LoginNewActivity.this, android.Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Uses the same request code 124 as the EasyPermissions request, so its result is also
            // forwarded through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    new String[]{android.Manifest.permission.READ_PHONE_STATE},
                    124 // 我请求的请求码
            );
        }

        // fetchConfigs was already enqueued above and its callback writes through prefsEditor;
        // Retrofit on Android delivers callbacks on the main thread, so that callback cannot run
        // before onCreate has finished assigning these.
        prefs = this.getSharedPreferences("measurement",MODE_PRIVATE);
        prefsEditor = prefs.edit();

        baseUrl = defaultBaseUrl;

        sendCodeButton = findViewById(R.id.login_button_send_code);

        loadingLayout = (findViewById(R.id.login_loading));
        loadingLayout.setVisibility(View.GONE);

        phoneEdit = findViewById(R.id.login_et_phone);
        phoneUnderline = findViewById(R.id.login_et_line1);

        codeEdit = findViewById(R.id.login_et_code);
        codeUnderline = findViewById(R.id.login_et_line2);


        loginButton = findViewById(R.id.login_button_login);

        final ConstraintLayout loginToQuickLogin = findViewById(R.id.login_new_button_quick_login);
        // Finishing after the switch keeps this screen off the back stack.
        loginToQuickLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, QuickLoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Both fields drop spaces as they are typed, so the space checks in onClick only ever see
        // text without spaces.
        stripSpacesOnChange(phoneEdit);
        stripSpacesOnChange(codeEdit);

        /*
         * 按钮点击事件监听
         */
        sendCodeButton.setOnClickListener(this);

        /*
         * 按钮点击事件监听
         */
        loginButton.setOnClickListener(this);

        /*
         * EditText点击监听
         */
        phoneEdit.setOnTouchListener(this);
        // Both fields share onTouch, which highlights the underline of the touched field.
        codeEdit.setOnTouchListener(this);

        // Location updates start last and write their results into prefs for the login success
        // path.
        initLocation();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The client was created in initLocation; stopping and destroying it here releases the
        // location updates tied to this activity.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        String phone;
        String code;
        // Dispatches on the view id; only the login and send-code buttons are registered with this
        // listener.
        switch (view.getId()) {
            case R.id.login_button_login:
                phone = phoneEdit.getText().toString();
                code = codeEdit.getText().toString();
                // Rejects an empty value or a single space in either field; no format check is
                // made on the code.
                if (phone.equals("") || phone.equals(" ") || code.equals("") || code.equals(" ")) {
                    Toast.makeText(context, "手机号或者验证码不能为空", Toast.LENGTH_LONG).show();
                } else {
                    // Shows the overlay and disables the button so one login runs at a time; every
                    // non-success branch below restores both.
                    loadingLayout.setVisibility(View.VISIBLE);
                    loginButton.setClickable(false);
                    Retrofit retrofit = new retrofit2.Retrofit.Builder().baseUrl(baseUrl)
                            .addConverterFactory(GsonConverterFactory.create()).build();
                    MeasureApi measureApi = retrofit.create(MeasureApi.class);
                    Call<ApiLogin> callApiLogin = measureApi.login(phoneEdit.getText().toString(),codeEdit.getText().toString());
                    callApiLogin.enqueue(new Callback<ApiLogin>() {
                        @Override
                        public void onResponse(Call<ApiLogin> call, Response<ApiLogin> response) {
                            // Retrofit returns a null body when the HTTP status is not successful,
                            // so this path only restores the UI without a message.
                            if (response.body() == null) {
                                loadingLayout.setVisibility(View.GONE);
                                loginButton.setClickable(true);
                                return;
                            }
                            loginCode = response.body().getCode();
                            if (loginCode == 1 || loginCode == 2) {
                                apiToken = response.body().getData().getApi_token();
                                // The token is committed before the follow-up calls because
                                // loadWeather and uploadAppVersion read it back from prefs rather
                                // than from apiToken.
                                prefsEditor.putString("api_token",response.body().getData().getApi_token());
                                prefsEditor.commit();

                                // 获取当前的位置信息
                                String mapAddress = prefs.getString("core_address","");
                                // If no location fix has been stored yet, the defaults "0" parse
                                // to 0.0 for both coordinates and the address and city are empty.
                                String currentLngStr = prefs.getString("current_lng","0");
                                String currentLatStr = prefs.getString("current_lat","0");
                                String city = prefs.getString("core_city","");
                                // 加载天气预警城市
                                new WarningTipStore(context);
                                // The area request takes the token from the apiToken field, set
                                // just above.
                                WeatherAreaStore.fetchArea(context,apiToken,mapAddress, Double.valueOf(currentLatStr), Double.valueOf(currentLngStr));

                                loadWeather(mapAddress,city);
                                reportRegisterEvent();
                                startKsTracking();

                                // 上传app版本号
                                uploadAppVersion();

                                // 进入主页
                                navigateHome(loginCode);
                            } else if (loginCode == 3) {
                                // Codes 3, 4, 5 and 6 each show their own message and restore the
                                // overlay and button; no branch handles any other code.
                                Toast.makeText(context,"用户不存在",Toast.LENGTH_LONG).show();
                                loadingLayout.setVisibility(View.GONE);
                                loginButton.setClickable(true);
                            } else if (loginCode == 4) {
                                Toast.makeText(context,"验证码过期",Toast.LENGTH_LONG).show();
                                loadingLayout.setVisibility(View.GONE);
                                loginButton.setClickable(true);
                            } else if (loginCode == 5) {
                                Toast.makeText(context,"验证码不正确",Toast.LENGTH_LONG).show();
                                loadingLayout.setVisibility(View.GONE);
                                loginButton.setClickable(true);
                            } else if (loginCode == 6) {
                                Toast.makeText(context,"登录失败",Toast.LENGTH_LONG).show();
                                loadingLayout.setVisibility(View.GONE);
                                loginButton.setClickable(true);
                            }
                        }
                        @Override
                        public void onFailure(Call<ApiLogin> call, Throwable t) {
                            // A network or parsing failure restores the UI without a message.
                            loadingLayout.setVisibility(View.GONE);
                            loginButton.setClickable(true);
                        }
                    });
                }
                break;
            case R.id.login_button_send_code:
                phone = phoneEdit.getText().toString();
                // Only the length is checked beyond emptiness: an 11-character number passes,
                // while a 10-character one such as "1380013800" is rejected.
                if (phone.equals("") || phone.equals(" ")) {
                    Toast.makeText(context, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (phone.length() != 11) {
                    Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_LONG).show();
                } else {
                    // While false, a click only shows a wait message; the countdown's onFinish is
                    // what sets it back to true.
                    if (canSendCode==true) {
                        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                                .baseUrl(baseUrl)
                                .addConverterFactory(GsonConverterFactory.create())
                                .build();
                        MeasureApi measureApi = retrofit.create(MeasureApi.class);
                        Call<ApiGetCode> callToGetCode = measureApi.requestCheckCode(phoneEdit.getText().toString());
                        callToGetCode.enqueue(new Callback<ApiGetCode>() {
                            @Override
                            public void onResponse(Call<ApiGetCode> call, Response<ApiGetCode> response) {
                                // Set on any response, including a null body, so a request that
                                // fails outright leaves sending allowed.
                                canSendCode = false;
                                if (response.body() == null) {
                                    return;
                                }
                                // This response carries its code as a String, unlike the int code
                                // of the login response; "1" and "2" both count as sent.
                                if (response.body().getCode().equals("1")||response.body().getCode().equals("2")){
                                    Toast.makeText(context,"验证码发送成功", Toast.LENGTH_SHORT).show();
                                } else if (response.body().getCode().equals("3")){
                                    Toast.makeText(context,"验证码未过期", Toast.LENGTH_SHORT).show();
                                } else if (response.body().getCode().equals("4")){
                                    Toast.makeText(context,"验证码发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onFailure(Call<ApiGetCode> call, Throwable t) {
                            }
                        });
                        // The countdown starts as soon as the request is enqueued, without waiting
                        // for the response.
                        countDownTimer.start();
                    } else {
                        Toast.makeText(context,"请验证码过时后再点击", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The touched field's underline turns black and the other's grey.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.login_et_phone:
                phoneUnderline.setBackgroundColor(Color.parseColor("#ff000000"));
                codeUnderline.setBackgroundColor(Color.parseColor("#7F7F7F"));
                break;
            case R.id.login_et_code:
                phoneUnderline.setBackgroundColor(Color.parseColor("#7F7F7F"));
                codeUnderline.setBackgroundColor(Color.parseColor("#ff000000"));
                break;
            default:
                break;
        }
        // Returning false lets the EditText still handle the touch itself, so focus and the cursor
        // still work.
        return false;
    }

    /**
     * Every other key also returns true, so all key presses are reported as handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to QuickLoginActivity and closes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this.context, QuickLoginActivity.class));
            this.finish();
            return true;
        }
        return true;
    }

    /**
     * Reports a registration event with "phone" as the method and success set to true; it is
     * called only from the login success path.
     */
    public void reportRegisterEvent() {
        GameReportHelper.onEventRegister("phone", true);
    }

    // 服务器获取配置信息，这里向服务端发送请求
    public final void fetchConfigs() {
        // Sends a config request once per onCreate; the result only updates prefs and is not
        // returned.
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiConfigs> callToGetConfigs = measureApi.fetchConfigs();
        callToGetConfigs.enqueue(new Callback<ApiConfigs>() {
            @Override
            public void onResponse(Call<ApiConfigs> call, Response<ApiConfigs> response) {
                // Entries are stored only when the body exists, its code is 1 and the list is not
                // empty; otherwise previously stored config stays.
                if (null != response.body() && response.body().getCode() == 1 && response.body().getData().size() > 0) {
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        String name = response.body().getData().get(i).getName();
                        String value = response.body().getData().get(i).getValue();
                        // Each entry becomes a prefixed key, e.g. name "ks_id" with value "123" is
                        // stored as "config_ks_id" = "123", which startKsTracking reads; a
                        // repeated name keeps the last value.
                        prefsEditor.putString("config_"+name,value);
                        prefsEditor.commit();
                    }
                }
            }
            @Override
            public void onFailure(Call<ApiConfigs> call, Throwable t) {

            }
        });
    }

    // 自动去掉输入框中的空格
    public void stripSpacesOnChange(EditText editText) {
        // Rewrites the field whenever the new text contains a space; beforeTextChanged and
        // afterTextChanged do nothing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: pasting "138 0013" gives parts "138" and "0013", joined to "1380013".
                if (s.toString().contains(" ")) {
                    String[] parts = s.toString().split(" ");
                    String joined = "";
                    for (int i = 0; i < parts.length; i++) {
                        joined += parts[i];
                    }
                    // setText fires this watcher again, but the new text has no space, so the
                    // second pass makes no change.
                    editText.setText(joined);
                    // Puts the caret where the edit began; typing a space at index 3 leaves the
                    // caret at index 3 of the shortened text.
                    editText.setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                //不做操作
            }
        });
    }

    // 主页顶部公告广告获取
    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume keeps the stored banner list current each time this screen
        // returns to the foreground.
        loadHomeTopAd();
    }

    public final void loadHomeTopAd() {
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetHomeTopAd> callToHomeTopAd = measureApi.fetchHomeTopAd("1");
        callToHomeTopAd.enqueue(new Callback<ApiGetHomeTopAd>() {
            @Override
            public void onResponse(Call<ApiGetHomeTopAd> call, Response<ApiGetHomeTopAd> response) {
                // Holds copies of the banner entries, rebuilt from scratch for each response.
                List<ApiGetHomeTopAd.DataBean> listNoticeBanner = new ArrayList<ApiGetHomeTopAd.DataBean>();
                if (response.body() != null && response.body().getCode()==1){
                    if (response.body().getData().size()>0){
                        listNoticeBanner.clear();
                        for (int i=0;i<response.body().getData().size();i++){
                            int adType = response.body().getData().get(i).getType();
                            String adImage = response.body().getData().get(i).getImage();
                            String adValue = response.body().getData().get(i).getValue();
                            // A null value is stored as an empty string so the saved JSON always
                            // has a value field.
                            if (adValue==null)
                                adValue = "";
                            listNoticeBanner.add(new ApiGetHomeTopAd.DataBean(adImage, adType, adValue));

                            String imgPath = "https://api.service.example"+adImage;
                            // Each image is cached on disk under its file name; cachePhoto skips
                            // the download if that file already exists.
                            cachePhoto(context, imgPath);
                        }

                        Gson gson = new Gson();
                        String gsonStr = gson.toJson(listNoticeBanner);
                        // The whole list is saved as one JSON string under "string_gson",
                        // replacing the previous list.
                        prefsEditor.putString("string_gson", gsonStr);
                        prefsEditor.commit();
                    } else {
                        // An empty list is stored as an empty string; a failed call or a code
                        // other than 1 leaves the old value.
                        prefsEditor.putString("string_gson", "");
                        prefsEditor.commit();
                    }
                }
            }
            @Override
            public void onFailure(Call<ApiGetHomeTopAd> call, Throwable t) {

            }
        });
    }

    // 登录成功后进入主页
    public void navigateHome(int code) {
        // Only codes 1 and 2 navigate; the screen opens with extra "login" = "1" and this activity
        // finishes.
        if (code == 1 || code == 2) {
            Intent intent = new Intent(context, HomeMenuActivity.class);
            intent.putExtra("login","1");
            startActivity(intent);
            finish();
        }
    }

    // 主页获取天气
    public void loadWeather(final String mapAddress, final String city) {
        // Reads the token just committed by the login success path.
        String apiToken = prefs.getString("api_token",null);

        retrofit2.Retrofit retrofit = new retrofit2.Retrofit.Builder().baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetHomeWeatherForecast> callToWeatherForecast = measureApi.fetchHomeWeatherForecast(apiToken,mapAddress);
        callToWeatherForecast.enqueue(new Callback<ApiGetHomeWeatherForecast>() {
            @Override
            public void onResponse(Call<ApiGetHomeWeatherForecast> call, Response<ApiGetHomeWeatherForecast> response) {
                // Only code 1 stores weather; the city and address passed in are stored alongside
                // so later readers know which place the forecast belongs to.
                if (response.body() != null && response.body().getCode() == 1) {
                    String weatherCnStr = response.body().getData().getPhenomena_cn();
                    String weatherSnStr = response.body().getData().getPhenomena_sn();
                    String maxTemperature = response.body().getData().getMax_temperature();
                    String minTemperature = response.body().getData().getMin_temperature();

                    Calendar calendar = Calendar.getInstance();

                    prefsEditor.putString("city", city);  // 设置天气对应的城市
                    prefsEditor.putString("map_address", mapAddress);
                    prefsEditor.putString("phenomena_cn", weatherCnStr);
                    prefsEditor.putString("phenomena_sn", weatherSnStr);
                    prefsEditor.putString("max_temperature", maxTemperature);
                    prefsEditor.putString("min_temperature", minTemperature);
                    String windPower = response.body().getData().getWind_power();
                    String windDirection = response.body().getData().getWind_direction();

                    prefsEditor.putString("wind_power", windPower);  // 设置风力
                    prefsEditor.putString("wind_direction", windDirection);  // 设置风向
                    prefsEditor.commit();
                }
            }

            @Override
            public void onFailure(Call<ApiGetHomeWeatherForecast> call, Throwable t) {
            }
        });
    }

    // 根据配置初始化ks
    public void startKsTracking() {
        // Reads two config values written by fetchConfigs; if either is missing or empty, init is
        // not called.
        KsTracker ksTracker = new KsTracker();

        String ksId = prefs.getString("config_ks_id", "");
        String ksName = prefs.getString("config_ks_name", "");

        if (ksId != null && !ksId.equals("") && ksName != null && !ksName.equals("")) {
            ksTracker.init(this, ksId, ksName);
        }
    }

    // 初始化地图
    public void initLocation() {
        // Uses the application context so the client is not tied to this activity's context.
        locationClient = new AMapLocationClient(getApplicationContext());

        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only fixes with a positive accuracy are stored; others are ignored and updates
                // continue.
                if (aMapLocation.getAccuracy() > 0) {
                    String currentCity = aMapLocation.getCity();
                    String currentLocation = aMapLocation.getAddress();
                    String currentDistrict = aMapLocation.getDistrict();

                    // 去掉城市名中的“市”
                    if (currentCity != null && currentCity.indexOf("市") >= 0) {
                        // Cuts the city name at the first occurrence of the character, e.g. "杭州市"
                        // becomes "杭州".
                        currentCity = currentCity.substring(0, currentCity.indexOf("市"));
                    }

                    // The same fix is written under both core_ and current_ keys; current_city
                    // receives the full address, not the city.
                    prefsEditor.putString("core_address",currentLocation);
                    prefsEditor.putString("core_district",currentDistrict);
                    prefsEditor.putString("core_city", currentCity);
                    prefsEditor.putString("core_lat",String.valueOf(aMapLocation.getLatitude()));
                    prefsEditor.putString("core_lng",String.valueOf(aMapLocation.getLongitude()));
                    prefsEditor.putString("current_city",aMapLocation.getAddress());
                    prefsEditor.putString("current_lat",String.valueOf(aMapLocation.getLatitude()));
                    prefsEditor.putString("current_lng",String.valueOf(aMapLocation.getLongitude()));
                    prefsEditor.commit();
                    // Stopping after the first stored fix means updates, set below to repeat every
                    // 1000 ms, end once one usable fix arrives.
                    locationClient.stopLocation();
                }
            }
        });

        //给定位客户端对象设置定位参数
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //持续定位
        locationOption.setOnceLocation(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(1000);
        //返回地址信息
        locationOption.setNeedAddress(true);
        //使用传感器
        locationOption.setSensorEnable(true);
        //关闭缓存机制
        locationOption.setLocationCacheEnable(false);

        // 设置定位场景为运动
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);


        if (null != locationClient) {
            // Applies the option and restarts the client so updates run with these settings.
            locationClient.setLocationOption(locationOption);
            locationClient.stopLocation();
            locationClient.startLocation();
        }

    }

    public void cachePhoto (Context context, String imgPath) {

        // Replaces the activity's context field with the argument; the caller passes that same
        // field.
        this.context = context;

        String[] imgArray = imgPath.split("/");
        // Takes the last path segment and drops any query, e.g. ".../img/banner.jpg?v=2" gives
        // "banner.jpg".
        String fileName = imgArray[imgArray.length-1].split("\\?")[0];
        // The file path is the camera directory, "/take_photo/", then photoDirName and the file
        // name; saveBitmap builds the same path, so a saved file makes later calls skip the
        // download.
        File file = new File(MapUtils.getCameraDirectory(context)+"/take_photo/", photoDirName +fileName);

        if (!file.isFile()) {
            RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();
            requestBuilder.load(imgPath);
            requestBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Runs when Glide has decoded the image; the bitmap is written under the name
                    // derived above.
                    saveBitmap(resource,fileName);
                }
            });
        }
    }

    public final void saveBitmap(Bitmap bitmap, String fileName) {
        File photoDir = new File(MapUtils.getCameraDirectory(context)+"/take_photo/", photoDirName);
        // Writes only if the directory exists or can be created.
        if(photoDir.exists() || photoDir.mkdirs()){
            File photoFile = new File(MapUtils.getCameraDirectory(context)+"/take_photo/", photoDirName +fileName);
            try {
                OutputStream os = new FileOutputStream(photoFile);
                // Always encodes as JPEG at quality 100, whatever format the source image had.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
            } catch (Exception e) {
                // Any write failure is only printed, and the method returns normally.
                e.printStackTrace();
            }
        }
    }

    // 上传当前的app版本信息
    public void uploadAppVersion() {
        // Sends the installed version name with the stored token; both response callbacks ignore
        // the result.
        String appVersion = getVersionName(context);

        String api_token = prefs.getString("api_token",null);
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.service.example")
                .addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetAppVersion> setVersion = measureApi.submitAppVersion(api_token,appVersion);
        setVersion.enqueue(new Callback<ApiSetAppVersion>() {
            @Override
            public void onResponse(Call<ApiSetAppVersion> call, Response<ApiSetAppVersion> response) {

            }

            @Override
            public void onFailure(Call<ApiSetAppVersion> call, Throwable t) {

            }
        });
    }

    // app版本名称
    public static String getVersionName(Context context) {
        // Returns an empty string if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    // 是否已有所需权限
    public final boolean hasPermissions() {
        // True only when every permission in the array is granted.
        return EasyPermissions.hasPermissions(this, permissions);
    }

    @AfterPermissionGranted(124)
    public void locationAndContactsTask() {

        // Requests all missing permissions with code 124; EasyPermissions calls this annotated
        // method again once all are granted, and then hasPermissions is true, so nothing more is
        // requested.
        if (!hasPermissions()) {
            EasyPermissions.requestPermissions(this,getString(R.string.privacy_explain),124,permissions);
        }
    }

    /**
     * The four callbacks take no action; granting is handled through the annotated request method.
     */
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards results to EasyPermissions, which calls the callbacks above and the method
        // annotated for code 124.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
