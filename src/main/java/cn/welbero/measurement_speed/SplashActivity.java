/*
 * Decides at launch where the user goes: with no stored API token it opens the quick-login screen,
 * otherwise it picks one of three ad sources, shows that ad and, on the SDK splash path, moves on
 * to the home menu when the ad closes or fails. While the splash is up it also fills caches in the
 * shared "measurement" preferences. A one-shot location fix feeds the location and weather keys,
 * each resume refreshes the home top-ad list and its images, and a time-of-day schedule fetches
 * system messages and counts the new ones. The Retrofit calls here write preferences only on a
 * response with code 1. The hasResumed flag links the ad close callback to onPause and onResume,
 * so a close that arrives while paused is acted on at the next resume.
 */
package cn.welbero.measurement_speed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.transition.Transition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import api.MeasureApi;
import app.platform.WarningTipStore;
import app.platform.MapUtils;
import app.map.ui.SplashAdHelper;
import app.map.ui.WeatherAreaStore;
import app.map.ui.AdLoader;
import app.map.ui.SplashAdManager;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiGetHomeTopAd;
import cn.welbero.measurement_speed.util.ApiGetHomeWeatherForecast;
import cn.welbero.measurement_speed.util.ApiGetSystemMessage;

import com.adhub.ads.AdListener;
import com.adhub.ads.SplashAd;
import com.adhub.ads.model.JsonResolver;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;

import com.bumptech.glide.request.target.SimpleTarget;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SplashActivity extends AppCompatActivity {
    /**
     * Both fields start as this activity; cacheImage reassigns context to whatever context it is
     * given.
     */
    public Context context = this;
    public Activity activity = this;

    public FrameLayout splashAdContainer;
    public ViewGroup bannerAdLayout;
    public FrameLayout bannerAdContainer;
    public FrameLayout thirdAdContainer;
    public FrameLayout thirdAdView;
    public TextView thirdAdText;

    public SplashAd splashAd;
    public SharedPreferences prefs;
    public String apiToken;
    public SharedPreferences.Editor prefsEditor;

    public AMapLocationClient locationClient;
    public int splashTimeout = 5000;
    public String baseUrl = "https://app-server.example";
    /**
     * showAd is never changed in this class, so the ad branch in onCreate and the hasResumed
     * bookkeeping in onPause and onResume always run.
     */
    public boolean showAd = true;
    /**
     * onPause clears this flag and onResume sets it. goHomeIfResumed leaves only when the flag is
     * set; otherwise it sets the flag, so the next onResume leaves instead.
     */
    public boolean hasResumed = false;

    /**
     * Subfolder under the camera directory for cached images. saveBitmap and cacheImage must build
     * the same path, or the existence check in cacheImage will never find saved files.
     */
    public String takePhotoDir = "/take_photo/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.resetConfiguration();
        setupStatusBar();
        setContentView(R.layout.activity_splash);

        // Started again from the launcher while a task already exists: just close
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        // SubsidyActivity reads the token from this same file. An absent or empty api_token means
        // no login, so the user is sent to QuickLoginActivity.
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        apiToken = prefs.getString("api_token", null);
        if (apiToken == null || apiToken.equals("")) {
            Intent intent = new Intent(context, QuickLoginActivity.class);
            startActivity(intent);
            // Zero enter and exit animations make the switch to login look instant, and finish
            // keeps the splash off the back stack.
            overridePendingTransition(0, 0);
            finish();
        } else {
            WarningTipStore warningTipStore = new WarningTipStore(context);
            splashAdContainer = findViewById(R.id.splash_ad_container);
            bannerAdContainer = findViewById(R.id.banner_container);
            bannerAdLayout = findViewById(R.id.banner_container_layout);
            thirdAdContainer = findViewById(R.id.third_ad_container);
            thirdAdView = findViewById(R.id.third_ad_view);
            thirdAdText = findViewById(R.id.third_ad_text_view);
            if (showAd) {
                // Location starts before the ad is chosen, so the fix and the weather caching go
                // on while the ad is on screen.
                startLocation();
                // Pick one splash ad source from the configured comma-separated list
                String weight = prefs.getString("config_splash_ad_weight", "");
                String[] splashAdWeightList = weight.split(",");
                int sourceCount = splashAdWeightList.length;
                // With one entry the value is used as is; this includes the empty default, which
                // splits into one empty string. With several entries, (int)(Math.random()*10+1)
                // yields 1 to 10 and the remainder picks the index. For "1,2,3" the values 1..10
                // map to indices 1,2,0,1,2,0,1,2,0,1, so the second source is picked four times in
                // ten and the others three times each.
                if (sourceCount > 1) {
                    weight = splashAdWeightList[(int) (Math.random() * 10 + 1) % sourceCount];
                }
                // A value other than "1", "2" or "3", including the empty default, shows no ad and
                // goes home at once.
                if (weight.equals("1")) {
                    // Source 1 shows the SDK splash ad in its own container; the callbacks in
                    // loadSplashAd decide when to go home.
                    splashAdContainer.setVisibility(View.VISIBLE);
                    loadSplashAd();
                    AdLoader adLoader = new AdLoader();
                    adLoader.requestAd(context, "1");
                } else if (weight.equals("2")) {
                    AdLoader adLoader = new AdLoader();
                    adLoader.requestAd(context, "2");
                    bannerAdContainer.setVisibility(View.VISIBLE);
                    SplashAdHelper splashAdHelper = new SplashAdHelper(activity, context);
                    splashAdHelper.showAd(bannerAdLayout, "YOUR_AD_SLOT_ID");
                } else if (weight.equals("3")) {
                    AdLoader adLoader = new AdLoader();
                    adLoader.requestAd(context, "3");
                    thirdAdContainer.setVisibility(View.VISIBLE);
                    SplashAdManager splashAdManager = new SplashAdManager(activity, context);
                    splashAdManager.loadSplashAd(thirdAdView, thirdAdText);
                } else {
                    goHome();
                }
            } else
                goHome();
        }
    }

    @Override
    public void onDestroy() {
        // Stops and releases the location client, and cancels the splash ad when one was created.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        if (splashAd != null)
            splashAd.cancel(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave the splash by key; the ad flow or
        // goHome closes it.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag marks the activity as in the background. An ad close arriving now only
        // sets the flag again, which defers the move home to the next onResume.
        if (showAd)
            hasResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The top-ad list and its images are refreshed on every resume, not only the first.
        loadHomeTopAds();
        if (showAd) {
            // The flag is true here only if goHomeIfResumed ran after the last onPause; the
            // deferred move home then happens now. On an ordinary resume it is false and is only
            // set.
            if (hasResumed) {
                goHomeIfResumed();
            }
            hasResumed = true;
        }
        /*
          首页消息缓存写入
         */
        Calendar calendar = Calendar.getInstance();
        // The day key is year-month-day with a 1-based month and no zero padding.
        // fetchSystemMessage stores the same format, so the two compare as plain strings.
        final String time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        String getSystemMessage_date = prefs.getString("getSystemMessage_date", "");
        // getSystemMessage_houp_of_bool records the hour slot of the last successful fetch: "true"
        // for hours 10 to 15, and "false" for later hours or hour 0. Hour 15 gets "true" because
        // that branch is checked first. Hours 1 to 9 write nothing, so the old value stays.
        if (time.equals(getSystemMessage_date)) {
            //当前日期等于上次获取消息日期
            String houp_of_bool = prefs.getString("getSystemMessage_houp_of_bool", "");
            // On the same day a new fetch happens in three cases: it is now 10 to 15 and the slot
            // is "false"; the slot is empty; or it is now after 15 or hour 0 and the slot is
            // "true". Example: after a fetch at 11 the slot is "true". Reopening at 12 reaches the
            // middle branch with a non-empty slot and skips; reopening at 16 fails both tests and
            // falls to the else branch, which fetches.
            if (hour >= 10 && hour <= 15 && houp_of_bool.equals("false")) {
                fetchSystemMessage();
            } else if ((hour < 15 && hour != 0) || !houp_of_bool.equals("true")) {
                if (houp_of_bool.equals("")) {
                    fetchSystemMessage();
                }
            } else {
                fetchSystemMessage();
            }
        } else {
            // On a new day the fetch waits until hour 10. Before that nothing runs and the old
            // date stays, so the check repeats on later resumes.
            if (hour >= 10)
                fetchSystemMessage();
        }
    }

    /**
     * Builds a new Retrofit client on each call and asks for the forecast at the given address. On
     * success it stores the forecast, the wind values, the city, the address, a day key and a
     * morning or afternoon label; startLocation reads the last three back for its comparison.
     */
    public void fetchWeatherForecast(String address, final String city) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetHomeWeatherForecast> call = measureApi.fetchHomeWeatherForecast(apiToken, address);
        call.enqueue(new Callback<ApiGetHomeWeatherForecast>() {
            @Override
            public void onResponse(Call<ApiGetHomeWeatherForecast> call, Response<ApiGetHomeWeatherForecast> response) {
                // Only code 1 is treated as success; the cache keys are left untouched otherwise,
                // including when the body is null.
                if (response.body() != null && response.body().getCode() == 1) {
                    String getWeatherForecast_phenomena_cn = response.body().getData().getPhenomena_cn();
                    String getWeatherForecast_phenomena_sn = response.body().getData().getPhenomena_sn();
                    String getWeatherForecast_max_temperature = response.body().getData().getMax_temperature();
                    String getWeatherForecast_min_temperature = response.body().getData().getMin_temperature();
                    Calendar calendar = Calendar.getInstance();
                    int YEAR = calendar.get(Calendar.YEAR);
                    int MONTH = calendar.get(Calendar.MONTH);
                    MONTH += 1;
                    int DATE = calendar.get(Calendar.DATE);
                    Boolean AM = calendar.get(Calendar.AM_PM) == Calendar.AM;
                    String amOrPm = "下午";
                    if (AM) {
                        amOrPm = "上午";
                    }
                    // Same unpadded year-month-day format that startLocation builds, so the cached
                    // key can match its lastTime string.
                    String getWeather_date = YEAR + "-" + MONTH + "-" + DATE;
                    prefsEditor.putString("core_am_pm", amOrPm);
                    prefsEditor.putString("get_weather_date", getWeather_date);
                    prefsEditor.putString("city", city);
                    prefsEditor.putString("map_address", address);
                    prefsEditor.putString("phenomena_cn", getWeatherForecast_phenomena_cn);
                    prefsEditor.putString("phenomena_sn", getWeatherForecast_phenomena_sn);
                    prefsEditor.putString("max_temperature", getWeatherForecast_max_temperature);
                    prefsEditor.putString("min_temperature", getWeatherForecast_min_temperature);
                    //风速风向
                    String wind_power = response.body().getData().getWind_power();
                    String wind_direction = response.body().getData().getWind_direction();
                    prefsEditor.putString("wind_power", wind_power);
                    prefsEditor.putString("wind_direction", wind_direction);
                    // commit writes synchronously, so the keys are stored before the callback
                    // returns.
                    prefsEditor.commit();
                }
            }

            @Override
            public void onFailure(Call<ApiGetHomeWeatherForecast> call, Throwable t) {
            }
        });
    }

    /**
     * Creates the SDK splash ad in splashAdContainer and passes splashTimeout as its last
     * argument. The ad is kept in splashAd so onDestroy can cancel it. A load failure goes home at
     * once. A close goes through goHomeIfResumed, so if the activity is paused the move waits for
     * the next onResume.
     */
    public void loadSplashAd() {
        splashAd = new SplashAd(this, splashAdContainer, null, "YOUR_SPLASH_AD_UNIT_ID", new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                goHome();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                goHomeIfResumed();
            }
        }, splashTimeout);
    }

    /**
     * Opens the home menu without checking the flag. finish keeps the splash off the back stack,
     * so back from the home menu does not return here.
     */
    public final void goHome() {
            Intent intent = new Intent(this, HomeMenuActivity.class);
            startActivity(intent);
            finish();
    }

    /**
     * When the flag is set, leaves for the home menu now. When it is clear, it only sets the flag;
     * onResume then sees it and calls this method again, which now leaves.
     */
    public final void goHomeIfResumed() {
        if (hasResumed) {
            Intent intent = new Intent(this, HomeMenuActivity.class);
            startActivity(intent);
            finish();
        } else {
            hasResumed = true;
        }
    }

    /**
     * Fetches the system messages and compares their ids with the list cached last time to count
     * how many are new. The count goes to getSystemMessage_bool and getSystemMessage_data_size.
     * Then the cache is replaced by the current list, and the day and hour slot are stored for the
     * schedule in onResume. An empty data list writes nothing, so the previous date and slot
     * remain.
     */
    public void fetchSystemMessage() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://app-server.example").addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetSystemMessage> call = measureApi.fetchSystemMessage(apiToken);
        call.enqueue(new Callback<ApiGetSystemMessage>() {
            @Override
            public void onResponse(Call<ApiGetSystemMessage> call, Response<ApiGetSystemMessage> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        List<ApiGetSystemMessage.DataBean> getSystemMessage_gson_list_list = new ArrayList<>();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            getSystemMessage_gson_list_list.add(response.body().getData().get(i));
                        }
                        String getSystemMessage_gson_list = prefs.getString("getSystemMessage_gson_list", "");
                        Gson gson = new Gson();
                        Type getSystemMessageType = new JsonResolver.TypeToken<List<ApiGetSystemMessage.DataBean>>() {
                        }.getType();
                        List<ApiGetSystemMessage.DataBean> getSystemMessage_list = new ArrayList<ApiGetSystemMessage.DataBean>();
                        // Gson returns null for the empty default string, so on the first run the
                        // check below is skipped and prompt_no stays 0.
                        getSystemMessage_list = gson.fromJson(getSystemMessage_gson_list, getSystemMessageType);
                        int prompt_no = 0;
                        // Each returned id is compared with every cached id, so a cached id stored
                        // twice counts twice. Example: 5 returned items with 3 already cached give
                        // prompt_no 3, data_size 2, the flag true and the size "2".
                        if (getSystemMessage_list != null && getSystemMessage_list.size() != 0 && getSystemMessage_gson_list_list.size() != 0) {
                            for (int i = 0; i < response.body().getData().size(); i++) {
                                for (int j = 0; j < getSystemMessage_list.size(); j++) {
                                    String id = response.body().getData().get(i).getId();
                                    String sqlid = getSystemMessage_list.get(j).getId();
                                    if (id.equals(sqlid)) {
                                        prompt_no++;
                                    }
                                }
                            }
                        }
                        // Equal counts mean nothing is new. A count above the returned size, from
                        // duplicate cached ids, gives a negative data_size, which also clears the
                        // flag.
                        if (prompt_no != response.body().getData().size()) {
                            int data_size = response.body().getData().size();
                            data_size = data_size - prompt_no;
                            if (data_size > 0) {
                                // The count is stored as a string; when the flag is cleared it
                                // keeps its previous value.
                                prefsEditor.putString("getSystemMessage_data_size", data_size + "");
                                prefsEditor.putBoolean("getSystemMessage_bool", true);
                            } else {
                                prefsEditor.putBoolean("getSystemMessage_bool", false);
                            }
                        } else {
                            prefsEditor.putBoolean("getSystemMessage_bool", false);
                        }
                        // The cache is overwritten with the current server list, so the next
                        // comparison is against this response only.
                        String json = gson.toJson(getSystemMessage_gson_list_list);
                        prefsEditor.putString("getSystemMessage_gson_list", json);

                        prefsEditor.putString("getSystemMessage", "OK");
                        /*
                          首页消息缓存写入
                         */
                        Calendar calendar = Calendar.getInstance();
                        final String time = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
                        prefsEditor.putString("getSystemMessage_date", time);

                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        if (hour >= 10 && hour <= 15) {
                            prefsEditor.putString("getSystemMessage_houp_of_bool", "true");
                        } else if (hour >= 15 || hour == 0) {
                            prefsEditor.putString("getSystemMessage_houp_of_bool", "false");
                        }
                        prefsEditor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetSystemMessage> call, Throwable t) {
            }
        });
    }

    /**
     * Requests one high-accuracy fix. The day key and the morning or afternoon label are taken
     * when this method runs, not when the fix arrives. The listener stores the location keys, then
     * compares date, city and label with what fetchWeatherForecast last saved. Only on a mismatch
     * does it also store core_lat and core_lng and call WeatherAreaStore.fetchArea; the forecast
     * is requested either way.
     */
    public void startLocation() {
        Calendar calendar = Calendar.getInstance();
        int YEAR = calendar.get(Calendar.YEAR);
        int MONTH = calendar.get(Calendar.MONTH);
        MONTH += 1;
        int DATE = calendar.get(Calendar.DATE);
        final Boolean AM = calendar.get(Calendar.AM_PM) == Calendar.AM;
        final String currentTime = YEAR + "-" + MONTH + "-" + DATE;

        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                String CityFull = amapLocation.getCity();
                // Drop the "市" suffix when the city name has one
                int cityEnd = CityFull.indexOf("市");
                // When the name has no such suffix, indexOf returns -1 and the whole name is kept.
                String city = cityEnd >= 0 ? CityFull.substring(0, cityEnd) : CityFull;
                String address = amapLocation.getAddress();
                String district = amapLocation.getDistrict();
                prefs.getString("core_address", "");
                String lastCity = prefs.getString("city", "");
                String lastAmPm = prefs.getString("core_am_pm", "");
                String lastWeatherDate = prefs.getString("get_weather_date", "");
                prefsEditor.putString("core_address", address);
                prefsEditor.putString("core_district", district);
                prefsEditor.putString("core_city", city);
                prefsEditor.putString("current_city", amapLocation.getAddress());
                prefsEditor.putString("current_lat", String.valueOf(amapLocation.getLatitude()));
                prefsEditor.putString("current_lng", String.valueOf(amapLocation.getLongitude()));
                prefsEditor.commit();
                String amOrPm = "下午";
                if (AM)
                    amOrPm = "上午";
                // Example: with day key D, city X and a morning label, the check below matches
                // only if the last successful forecast saved the same D, X and morning label.
                String lastTime = currentTime + city + amOrPm;
                // Weather was not yet fetched for this date, city and half of the day
                if (!(lastWeatherDate + lastCity + lastAmPm).equals(lastTime)) {
                    prefsEditor.putString("core_address", address);
                    prefsEditor.putString("core_lat", String.valueOf(amapLocation.getLatitude()));
                    prefsEditor.putString("core_lng", String.valueOf(amapLocation.getLongitude()));
                    prefsEditor.commit();
                    WeatherAreaStore.fetchArea(context, apiToken, address, amapLocation.getLatitude(), amapLocation.getLongitude());
                    fetchWeatherForecast(address, city);
                }
                // This request runs on every fix, so the forecast keys are refreshed whatever the
                // check above found.
                fetchWeatherForecast(address, city);

                // Stops the client after the first fix; one-shot mode is also set in the options
                // below.
                locationClient.stopLocation();
            }
        });

        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the take_photo folder under the camera
     * directory, creating the folder first. If mkdirs fails nothing is written, and write errors
     * are only printed.
     */
    public final void saveBitmap(Bitmap bitmap, String imgName) {
        String path = MapUtils.getCameraDirectory(context) + takePhotoDir;
        File folder = new File(path);
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }

        if (success) {
            File newFile = new File(MapUtils.getCameraDirectory(context) + takePhotoDir, imgName);
            OutputStream os = null;
            try {
                os = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests the home top ads with the argument "1" and rebuilds the list, turning null values
     * into "". It starts caching each image and saves the list as JSON under string_gson. An empty
     * list stores an empty string; a failure or a code other than 1 leaves the old value.
     */
    public final void loadHomeTopAds() {
        final List<ApiGetHomeTopAd.DataBean> newList = new ArrayList<>();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetHomeTopAd> call = measureApi.fetchHomeTopAd("1");
        call.enqueue(new Callback<ApiGetHomeTopAd>() {
            @Override
            public void onResponse(Call<ApiGetHomeTopAd> call, Response<ApiGetHomeTopAd> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        newList.clear();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            int contentType = response.body().getData().get(i).getType();
                            String contentImage = response.body().getData().get(i).getImage();
                            String contentValue = response.body().getData().get(i).getValue();
                            if (contentValue == null)
                                contentValue = "";
                            newList.add(new ApiGetHomeTopAd.DataBean(contentImage, contentType, contentValue));
                            // Image paths come relative to the server, so baseUrl is prefixed to
                            // form the download URL.
                            String url = baseUrl + contentImage;
                            cacheImage(context, url);
                        }
                        Gson gson = new Gson();
                        String json = gson.toJson(newList);
                        prefsEditor.putString("string_gson", json);
                        prefsEditor.commit();
                    } else {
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

    /**
     * Lets the content draw under a transparent status bar. shouldUseLightStatusBar returns false
     * here, so the statusBarDarkFont call is skipped for this class.
     */
    public void setupStatusBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(false);
        mImmersionBar.transparentStatusBar();
        if (shouldUseLightStatusBar()) {
            mImmersionBar.statusBarDarkFont(true, 0.2f);
        }
        mImmersionBar.init();
    }

    public boolean shouldUseLightStatusBar() {
        return false;
    }

    /**
     * Uses the last URL segment without its query as the file name, so ".../ads/top.jpg?v=2" gives
     * "top.jpg". It downloads through Glide only when that file is not yet in the take_photo
     * folder, and the bitmap is saved from Glide's ready callback. Different URLs that end in the
     * same segment share one file.
     */
    public void cacheImage(Context context, String url) {
        this.context = context;
        String[] imgName = url.split("/");
        final String fileName = imgName[imgName.length - 1].split("\\?")[0];
        String path = MapUtils.getCameraDirectory(context) + takePhotoDir + fileName;
        File file = new File(path);
        if (file.isFile()) {
        } else {
            RequestBuilder<Bitmap> mBuilder = Glide.with(context).asBitmap();
            mBuilder.load(url);
            mBuilder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                    saveBitmap(bitmap, fileName);
                }
            });
        }
    }
}
