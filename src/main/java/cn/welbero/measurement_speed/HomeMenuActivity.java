/*
 * Drives the home menu screen: onCreate opens the "measurement" preferences file, builds a
 * Retrofit client, binds every tile to one click handler and starts network requests. Those
 * requests write their answers back into preferences under fixed keys. Preferences are the shared
 * state here: callbacks, two polling timers and the lifecycle methods all read and write the same
 * keys through one shared editor. A tile click disables every tile, launches another activity and
 * mostly finishes this one; onResume turns the tiles back on. onStop stamps the time, and
 * onRestart compares the time away with a configured minute limit to decide whether to go back to
 * the splash screen.
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.common.core.device.IdentifierHelper;
import app.platform.ApkDownloader;
import app.common.core.platform.BannerHelper;
import app.common.core.platform.OaidHelper;
import app.map.ui.GroupPicker;
import app.map.ui.DialogHelper;
import app.map.ui.PushManager;
import app.map.ui.StatusBarHelper;

import api.MeasureApi;

import cn.welbero.measurement_speed.drawvideo.DrawVideoActivity;
import cn.welbero.measurement_speed.util.ApiConfigs;
import cn.welbero.measurement_speed.util.ApiGetCompetitionConfigs;
import cn.welbero.measurement_speed.util.ApiGetCompetitionInfo;
import cn.welbero.measurement_speed.util.ApiGetEarlyWarning;
import cn.welbero.measurement_speed.util.ApiGetHomeTopAd;
import cn.welbero.measurement_speed.util.ApiGetSystemMessage;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import cn.welbero.measurement_speed.util.ApiSaveOtherShare;
import cn.welbero.measurement_speed.util.ApiSetUserMobileInfo;
import cn.welbero.measurement_speed.util.ApiUser;
import cn.welbero.measurement_speed.util.BottomNavigationViewHelper;
import cn.welbero.measurement_speed.util.Transformation;
import cn.jpush.android.api.JPluginPlatformInterface;

import com.adhub.ads.model.JsonResolver;
import com.amap.api.location.AMapLocationClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youth.banner.Banner;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements the click, permission-result and rationale callback interfaces itself, so every tile
 * listener and every EasyPermissions callback lands on this instance.
 */
public class HomeMenuActivity extends AppCompatActivity implements View.OnClickListener, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks, pub.devrel.easypermissions.EasyPermissions.RationaleCallbacks {

    public ImageView systemMessageIcon;
    public TextView messageBadge;
    public ConstraintLayout myFarmLayout;
    public ConstraintLayout addPlotLayout;
    public ConstraintLayout automaticLayout;
    public ConstraintLayout airborneLayout;
    public ConstraintLayout rankingLayout;
    public ConstraintLayout sanNongLayout;
    public ConstraintLayout shareLayout;
    public ConstraintLayout feedbackLayout;
    public ConstraintLayout competitionLayout;
    public ConstraintLayout realPointLayout;
    public ConstraintLayout subsidyLayout;
    public ConstraintLayout conversionLayout;
    public ConstraintLayout calculatorLayout;
    public ConstraintLayout theodoliteLayout;
    public TextView warningDateView;
    public TextView warningTitleView;
    public ImageView warningIcon1;
    public ImageView warningIcon2;
    public ImageView warningIcon3;
    /**
     * Created in onCreate and cancelled by serviceTipTimerTask, either on its thirtieth tick or
     * once a tip title or date has been shown.
     */
    public Timer serviceTipTimer;
    public RelativeLayout warningTipLayout;
    public RelativeLayout dayNightLayout;
    public Banner topBanner;
    public TextView cityView, temperatureView, weatherView;
    public LinearLayout weatherLayout;
    public TextView competitionTitleView, competitionSubtitleView;
    /**
     * Cancelled from the weather task's UI runnable as soon as all four weather values are found
     * in preferences.
     */
    public Timer weatherTimer;
    /**
     * Two-digit hour from "00" to "23", captured once in onCreate. updateBackground parses it, so
     * it must be set before that call.
     */
    public String currentHour;
    public ConstraintLayout insuranceLayout;
    public ConstraintLayout drawVideoLayout;
    public ConstraintLayout videoListLayout;
    /**
     * Both fields refer to this activity. The anonymous callbacks below use them to start
     * activities, build dialogs and check whether the screen is finishing.
     */
    public Context context = HomeMenuActivity.this;
    public Activity activity = HomeMenuActivity.this;
    /**
     * currentDate is "yyyy-MM-dd" for today. apiToken is null when no token was ever stored, and
     * it is passed as-is to every request.
     */
    public String currentDate, apiToken;
    public String baseUrl = "https://api.example";

    /**
     * Created in onCreate. Its observers are registered in onResume through refreshDownloader and
     * unregistered in onPause, so both calls must stay paired.
     */
    public ApkDownloader downloader;
    public SharedPreferences prefs;
    /**
     * One editor is shared by every method and callback. Most writes are followed by commit(),
     * which writes to disk synchronously on the calling thread.
     */
    public SharedPreferences.Editor editor;
    /**
     * Requested as one batch by locationAndContactsTask. hasPermissions returns true only when
     * every entry is granted, so a single denied entry makes the next onCreate ask again.
     */
    public static final String[] PERMISSIONS = {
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
    /**
     * Shared client built in onCreate. loadCompetitionInfo, loadSystemMessages, loadVodTutorials
     * and loadVotes each build a separate local client instead of using this one.
     */
    public MeasureApi apiService;
    /**
     * Kept in a field so the "later" button listener inside showUpdateDialog can dismiss the
     * dialog that was created in the same call.
     */
    public DialogHelper updateDialog;
    public JPluginPlatformInterface pushInterface;
    public ImageView competitionIcon;
    /**
     * Released in onDestroy only when it is non-null.
     */
    public AMapLocationClient locationClient;
    /**
     * Passed to the downloader when the user taps the update button in the update dialog.
     */
    public String apkUrl = "https://downloads.example/images/area.apk";
    /**
     * Filled both by loadTopAdFromCache and by loadHomeTopAd. Each of them clears it before
     * filling, so repeated resumes do not stack duplicate banner entries. Its Gson form is cached
     * under "string_gson".
     */
    public List<ApiGetHomeTopAd.DataBean> topAdList = new ArrayList<>();

    //onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs once per instance. Views are bound before any request is queued, because the
        // callbacks and the timers touch those views.
        super.onCreate(savedInstanceState);
        // 初始化状态栏helper
        new StatusBarHelper(activity).setTransparentBars();
        setContentView(R.layout.v_home_menu);
        // Handles a notification that opened this screen first, then initialises push.
        PushManager pushManager = new PushManager(context, activity);
        pushManager.handleNotificationOpen();
        pushManager.initPush();
        // 初始化推送插件接口
        pushInterface = new JPluginPlatformInterface(this);
        // Asks for any permissions that are missing. The answer arrives later through
        // onRequestPermissionsResult, so the lines below do not wait for it.
        locationAndContactsTask();//android6.0权限
        DownloadManager systemDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Every cached value this screen reads or writes lives in this private preferences file.
        prefs = getSharedPreferences("measurement", MODE_PRIVATE);
        editor = prefs.edit();
        String user_id = prefs.getString("user_id", "");
        // A null default is used here, unlike most other reads. The login check later treats both
        // null and an empty string as signed out.
        apiToken = prefs.getString("api_token", null);
        // 初始化API
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MeasureApi.class);
        // 获取当前天
        Calendar date = Calendar.getInstance();
        // Device info is uploaded at most once per day-of-month value. The stored default is 0,
        // and a day of month is always 1 to 31, so the first launch always uploads. Only the day
        // number is compared: a launch on the 5th of one month after an upload on the 5th of the
        // previous month counts as the same day.
        int homeMainDay = date.get(Calendar.DAY_OF_MONTH);
        int information = prefs.getInt("Information", 0);
        if (information != homeMainDay) {
            editor.putInt("Information", homeMainDay);
            // The day is committed before the upload starts, so a failed upload is not retried
            // until the day changes.
            editor.commit();
            // 上传设备信息
            uploadDeviceInfo();
        }
        String competitionDay = prefs.getString("home_new_day", "0");

        long time = System.currentTimeMillis();
        // Uses "yyyy-MM-dd" with zero padding. checkDateRange relies on this padding when it
        // strips the dashes and compares the dates as integers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date data = new Date(time);
        currentDate = format.format(data).toString();
        downloader = new ApkDownloader(this.activity);
        String account_sharer = prefs.getString("account", null);
        // 刷新视频教程(当日)
        refreshVodTutorialsIfNeeded();
        // "HH" gives 24-hour values, for example "07" or "19". updateBackground parses it with
        // Integer.valueOf, which reads "07" as 7.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        Date dateNow = new Date();
        currentHour = simpleDateFormat.format(dateNow);
        // system_message_icon
        systemMessageIcon = findViewById(R.id.home_system_message_icon);
        systemMessageIcon.setOnClickListener(this);
        // message_badge
        messageBadge = findViewById(R.id.home_message);
        // 白天和黑夜状态显示
        dayNightLayout = findViewById(R.id.home_tip_bottom);
        dayNightLayout.setOnClickListener(this);
        String warning_day = prefs.getString("warning_day", "");
        if (warning_day.equals(currentDate)) {
            updateBackground();
        } else {
            updateBackground();
        }
        warningIcon1 = findViewById(R.id.home_icon1);
        warningIcon2 = findViewById(R.id.home_icon2);
        warningIcon3 = findViewById(R.id.home_icon3);
        // The three warning icons start hidden. serviceTipTimerTask reveals up to three of them
        // from cached warning data.
        warningIcon1.setVisibility(View.INVISIBLE);
        warningIcon2.setVisibility(View.INVISIBLE);
        warningIcon3.setVisibility(View.INVISIBLE);
        warningDateView = findViewById(R.id.home_text_date);
        warningTitleView = findViewById(R.id.home_title);
        warningTipLayout = findViewById(R.id.home_warning);
        competitionIcon = findViewById(R.id.home_icon_sailing);
        competitionIcon.setOnClickListener(this);
        // 我的农田
        myFarmLayout = findViewById(R.id.home_my_farm);
        myFarmLayout.setOnClickListener(this);
        // 新的分享
        shareLayout = findViewById(R.id.home_share);
        shareLayout.setOnClickListener(this);
        //添加地块
        addPlotLayout = findViewById(R.id.home_add_plot);
        addPlotLayout.setOnClickListener(this);
        //自动测亩
        automaticLayout = findViewById(R.id.home_automatic_measure);
        automaticLayout.setOnClickListener(this);
        //航测测亩
        airborneLayout = findViewById(R.id.home_airborne_measure);
        airborneLayout.setOnClickListener(this);
        // 排行榜
        rankingLayout = findViewById(R.id.home_ranking);
        rankingLayout.setOnClickListener(this);
        // 农机作业实时点
        realPointLayout = findViewById(R.id.home_machine_operation_real_point);
        realPointLayout.setOnClickListener(this);
        // 常用换算
        conversionLayout = findViewById(R.id.home_common_conversion);
        conversionLayout.setOnClickListener(this);
        // 计算器
        calculatorLayout = findViewById(R.id.home_calculator);
        calculatorLayout.setOnClickListener(this);
        // 经纬仪
        theodoliteLayout = findViewById(R.id.home_theodolite);
        theodoliteLayout.setOnClickListener(this);
        weatherLayout = findViewById(R.id.home_weather);
        weatherLayout.setOnClickListener(this);
        // Stays invisible until the weather timer finds cached weather values. The same task then
        // switches it to GONE or VISIBLE.
        weatherLayout.setVisibility(View.INVISIBLE);
        // 补贴查询
        subsidyLayout = findViewById(R.id.home_subsidy);
        subsidyLayout.setOnClickListener(this);
        // 三农助手
        sanNongLayout = findViewById(R.id.home_san_nong);
        sanNongLayout.setOnClickListener(this);
        //意见反馈
        feedbackLayout = findViewById(R.id.home_feedback);
        feedbackLayout.setOnClickListener(this);
        //画视频
        drawVideoLayout = findViewById(R.id.home_draw_video);
        drawVideoLayout.setOnClickListener(this);
        // 保险
        insuranceLayout = findViewById(R.id.home_insurance);
        insuranceLayout.setOnClickListener(this);
        // 视频列表
        videoListLayout = findViewById(R.id.home_video_activity);
        videoListLayout.setOnClickListener(this);
        // 赛事
        competitionLayout = findViewById(R.id.home_racing);
        competitionLayout.setOnClickListener(this);
        topBanner = findViewById(R.id.top_banner);
        cityView = findViewById(R.id.home_text1);
        temperatureView = findViewById(R.id.home_text2);
        weatherView = findViewById(R.id.home_text3);
        competitionTitleView = findViewById(R.id.home_racing_title);
        competitionSubtitleView = findViewById(R.id.home_racing_subtitle);
        // 初始化底部导航
        setupBottomNavigation();
        // 判断赛事的显示与隐藏
        updateCompetitionVisibility(false);
        // 获取应用配置版本
        if (apiToken == null || apiToken.equals("")) {
            Intent intent = new Intent(context, QuickLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        } else {
            // The configuration requests run only when a token exists. Their callbacks trigger the
            // notice, update and competition dialogs.
            loadConfigs();
            loadCompetitionConfigs();
        }
        // 处理分享意图
        handleShareIntent();
        //显示天气定时器
        weatherTimer = new Timer();
        // The first timed run comes after 100 ms and then every second. The direct run() call just
        // below executes on the main thread, so its runOnUiThread body runs immediately, and
        // cached weather shows before the first frame. That direct call also counts as one tick.
        weatherTimer.schedule(weatherTimerTask, 100, 1000);// 1秒
        weatherTimerTask.run();
        // 显示温馨提示
        serviceTipTimer = new Timer();
        // Same pattern as the weather timer: the direct run() shows any cached tip at once, and
        // the timer keeps polling because another screen may write these keys later.
        serviceTipTimer.schedule(serviceTipTimerTask, 100, 1000);// 1秒
        serviceTipTimerTask.run();
    }

    //android 6.0权限
    @AfterPermissionGranted(124)
    public void locationAndContactsTask() {
        // @AfterPermissionGranted(124) makes EasyPermissions call this method again once every
        // permission asked for under request code 124 is granted. The request code here must stay
        // equal to the annotation value. When everything is already granted, nothing happens.
        if (!hasPermissions()) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.rationale_ask_again), 124, PERMISSIONS);
        }
    }

    /**
     * All tiles are disabled first, so a second tap during an activity launch cannot start another
     * screen. onResume re-enables them. The branches that do not finish this screen (the system
     * message icon, the competition icon and racing status 0) depend on that re-enable, or on the
     * re-enable calls in loadCompetitionInfo.
     */
    @Override
    public void onClick(View v) {
        disableClicks();
        Intent intent;
        int id = v.getId();
        if (id == R.id.home_my_farm) {
            intent = new Intent(context, MyFarmActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_add_plot) {
            intent = new Intent(context, AddPlotActivity.class);
            intent.putExtra("jump", "jump");
            intent.putExtra("intent", "HomeMenuActivity");
            startActivity(intent);
            finish();
        } else if (id == R.id.home_automatic_measure) {
            intent = new Intent(context, AutomaticMobileActivity.class);
            intent.putExtra("jump", "jump");
            intent.putExtra("intent", "HomeMenuActivity");
            startActivity(intent);
            finish();
        } else if (id == R.id.home_airborne_measure) {
            intent = new Intent(context, AirborneMobileNewActivity.class);
            intent.putExtra("intent", "HomeMenuActivity");
            startActivity(intent);
            finish();
        } else if (id == R.id.home_ranking) {
            int competition = prefs.getInt("competition", 0);
            intent = new Intent(context, AutoRankingListActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_share) {
            intent = new Intent(context, ShareMyActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_feedback) {
            intent = new Intent(context, QAFeedbackActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_san_nong) {
            intent = new Intent(context, SanNongActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_draw_video) {
            intent = new Intent(context, DrawVideoActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_insurance) {
            intent = new Intent(context, InsuranceActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_video_activity) {
            intent = new Intent(context, VideoListActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_racing) {
            // The status cached by an earlier loadCompetitionInfo call picks the destination. At 0
            // a fresh request is made and its callback does the routing. Statuses 1 to 3 open the
            // matching screen straight away, and this screen finishes.
            int status = prefs.getInt("competition_main_status", 0);
            if (status == 0) {
                // The racing entry stays disabled until the info request answers, so repeated
                // taps do not queue several info requests.
                competitionLayout.setClickable(false);
                loadCompetitionInfo();
                // 1去注册-个人,2去注册-农机,3去注册成功
            } else if (status == 1) {
                intent = new Intent(context, CompetitionRegistrationPersonalActivity.class);
                startActivity(intent);
            } else if (status == 2) {
                intent = new Intent(context, CompetitionRegistrationMachineActivity.class);
                startActivity(intent);
            } else if (status == 3) {
                intent = new Intent(context, CompetitionMainActivity.class);
                startActivity(intent);
            }
            if (status > 0) {
                finish();
            }
        } else if (id == R.id.home_calculator) {
            intent = new Intent(context, CalculatorActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_common_conversion) {
            intent = new Intent(activity, ConversionToolActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_theodolite) {
            intent = new Intent(activity, TheodoliteCameraActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_machine_operation_real_point) {
            intent = new Intent(context, RealPointActivity.class);
            intent.putExtra("jump", "jump");
            startActivity(intent);
            finish();
        } else if (id == R.id.home_weather) {
            // The weather screen gets the cached values as extras, so it can draw without waiting
            // for a request.
            String phenomena_cn = prefs.getString("phenomena_cn", "");
            String phenomena_sn = prefs.getString("phenomena_sn", "");
            String max_temperature = prefs.getString("max_temperature", "");
            String min_temperature = prefs.getString("min_temperature", "");
            String city = prefs.getString("city", "");
            intent = new Intent(activity, WeatherActivity.class);
            intent.putExtra("class", "HomeMenuActivity");
            intent.putExtra("phenomena_cn", phenomena_cn);
            intent.putExtra("phenomena_sn", phenomena_sn);
            intent.putExtra("max_temperature", max_temperature);
            intent.putExtra("min_temperature", min_temperature);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_subsidy) {
            intent = new Intent(activity, SubsidyActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.home_system_message_icon) {
            // These two branches keep this screen under the new one. When the user comes back,
            // onResume re-enables the tiles.
            intent = new Intent(context, SystemMessageActivity.class);
            startActivity(intent);
        } else if (id == R.id.home_icon_sailing) {
            intent = new Intent(context, CompetitionDetailsActivity.class);
            startActivity(intent);
        } else if (id == R.id.home_tip_bottom) {
            intent = new Intent(context, HomeMenuEarlyWarningActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration change is only passed to super. The orientation and keyboard branches
        // below take no action.
        super.onConfigurationChanged(newConfig);
        // 检测屏幕的方向：纵向或横向
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        }
        // 检测实体键盘的状态：推出或者合上
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the stop stamp that onStop wrote just before this. The next instance then does
        // not compare against a time from this destroyed one.
        editor.putLong("stop_long_time", 0);
        editor.commit();
        // 停止定位
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    //判断当前点击按钮是否按了后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this activity directly. Every key code returns true and super is never
        // called, so no key press on this screen reaches the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.finish();
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with refreshDownloader in onResume. Progress listening only happens while the
        // screen is in the foreground.
        if (downloader != null) {
            // 取消进度条观察者
            downloader.unregisterObservers();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions. It then calls the granted or denied callbacks and
        // re-invokes any method annotated with the matching request code.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // A stamp of 0 means onStop has not recorded a time since it was last cleared, so the
        // time-away check is skipped.
        long stopTime = prefs.getLong("stop_long_time", 0);
        if (stopTime > 0) {
            // The limit comes from the "hot_boot" item that loadConfigs stores with its "config_"
            // prefix, and it defaults to 30 minutes. A value that is not numeric makes
            // Long.valueOf throw NumberFormatException.
            long hotBoot = Long.valueOf(prefs.getString("config_hot_boot", "30"));
            Date date = new Date();
            long time = date.getTime();
            // This is elapsed minutes since onStop. For example, 45 minutes away gives 45 > 30,
            // which triggers the splash restart.
            long minutesAway = (time - stopTime) / 1000 / 60;
            // The comparison is strict: exactly 30 minutes away with a limit of 30 does not
            // restart.
            if (minutesAway > hotBoot) {
                Intent intent = new Intent(activity, SplashActivity.class);
                startActivity(intent);
                // The stamp is cleared before finishing, so the splash restart is not triggered
                // again by the same stamp.
                editor.putLong("stop_long_time", 0);
                editor.commit();
                finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 处理缓存的顶部广告
        loadTopAdFromCache();
        //处理投票图标
        long getVotesTimeMills = prefs.getLong("getVotes_current_time_millis", 0L);// 上次加载投票的时间
        long currentTimeMillis = System.currentTimeMillis();  // 当前时间
        long currentTimeDifference = currentTimeMillis - getVotesTimeMills;       // 当前时间与上次加载时间的差
        long hours = currentTimeDifference / (1000 * 60 * 60);       // 得到小时数
        // 如果距上次加载超过1小时，再去刷新数据
        if (hours > 0) {
            loadVotes();
        }
        // 处理系统消息图标的显示
        updateSystemMessageBadge();
        // Messages are fetched only when no fetch has succeeded yet and no list is cached. After
        // loadSystemMessages stores "OK", this path does not request again.
        String getSystemMessage = prefs.getString("getSystemMessage", "");
        if (!getSystemMessage.equals("OK")) {
            String string_gson = prefs.getString("getSystemMessage_gson_list", "");
            if (string_gson == null || string_gson.equals("")) {
                loadSystemMessages();
            }
        }
        // Re-enables the tiles that onClick disabled before the previous navigation.
        enableClicks();
        // 没有缓存的农场分组时重新加载
        String group_getFarmGroupList = prefs.getString("group_getFarmGroupList", "");
        if (group_getFarmGroupList.equals("") || group_getFarmGroupList == null) {
            new GroupPicker(activity, context);
        }
        // 登录后或缺少用户信息时刷新用户信息
        String avatar = prefs.getString("avatar", "");
        String mobile = prefs.getString("mobile", "");
        String mac = prefs.getString("mac", "");
        // getIntent() returns the intent that launched this activity, so a "login" extra stays
        // present on every later resume of the same instance and reloads the user each time.
        Intent intent = getIntent();
        String loginExtra = intent.getStringExtra("login");
        if (loginExtra != null) {
            loadUserInfo();
        }
        // A missing mobile or mac also triggers a reload, so a single resume can queue two user
        // requests.
        if (mobile.equals("") || mobile == null || mac.equals("") || mac == null) {
            loadUserInfo();
        }
        //刷新apk下载
        refreshDownloader();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The push plugin gets onStart and onStop callbacks that mirror this activity's own
        // lifecycle.
        pushInterface.onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // 极光推送接口
        pushInterface.onStop(this);
        // Records when the screen left the foreground. onRestart turns this into minutes away.
        Date date = new Date();
        long date_long_time = date.getTime();
        editor.putLong("stop_long_time", date_long_time);
        editor.commit();
    }

    /**
     * Grant and denial results need no handling here: a full grant re-runs locationAndContactsTask
     * through its annotation, and a denial leaves the screen as it is.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Rationale button choices need no handling here either; a later onCreate asks again when
     * permissions are still missing.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    public final boolean hasPermissions() {
        // True only when every entry in PERMISSIONS is granted.
        return pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    public void showCompetitionDialog() {
        // 获取缓存配置里的日期
        String date = prefs.getString("date", "0");
        // 赛事弹窗
        editor.putString("home_new_day", date);
        editor.commit();
        DialogHelper dialog = new DialogHelper(context);
        View competition_dialog = dialog.showDialog(R.layout.v_competition_dialog_fragment, R.style.NormalDialog, Gravity.CENTER, R.string.dialog_message_default, false);
        ImageView close = competition_dialog.findViewById(R.id.view_competition_down1);
        // Closing just dismisses. The details button also opens the competition details screen,
        // and this screen stays underneath it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView details = competition_dialog.findViewById(R.id.view_competition_details);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompetitionDetailsActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * 启用视图点击事件
     */
    public void enableClicks() {
        // Must cover the same views as disableClicks. A new tile has to be added to both methods,
        // or it stays disabled after the first navigation.
        myFarmLayout.setClickable(true);
        shareLayout.setClickable(true);
        addPlotLayout.setClickable(true);
        automaticLayout.setClickable(true);
        airborneLayout.setClickable(true);
        rankingLayout.setClickable(true);
        sanNongLayout.setClickable(true);
        feedbackLayout.setClickable(true);
        drawVideoLayout.setClickable(true);
        insuranceLayout.setClickable(true);
        videoListLayout.setClickable(true);
        competitionLayout.setClickable(true);
        competitionIcon.setClickable(true);
        realPointLayout.setClickable(true);
        conversionLayout.setClickable(true);
        theodoliteLayout.setClickable(true);
        calculatorLayout.setClickable(true);
        weatherLayout.setClickable(true);
        subsidyLayout.setClickable(true);
        systemMessageIcon.setClickable(true);
    }

    /**
     * 禁用视图点击事件
     */
    public void disableClicks() {
        // Disables every tile and icon that onClick handles, including the racing tile, which
        // onClick also toggles on its own.
        myFarmLayout.setClickable(false);
        shareLayout.setClickable(false);
        addPlotLayout.setClickable(false);
        automaticLayout.setClickable(false);
        airborneLayout.setClickable(false);
        rankingLayout.setClickable(false);
        sanNongLayout.setClickable(false);
        feedbackLayout.setClickable(false);
        drawVideoLayout.setClickable(false);
        insuranceLayout.setClickable(false);
        videoListLayout.setClickable(false);
        competitionLayout.setClickable(false);
        competitionIcon.setClickable(false);
        realPointLayout.setClickable(false);
        conversionLayout.setClickable(false);
        theodoliteLayout.setClickable(false);
        calculatorLayout.setClickable(false);
        weatherLayout.setClickable(false);
        subsidyLayout.setClickable(false);
        systemMessageIcon.setClickable(false);
    }

    /**
     * 设置底部导航
     */
    public void setupBottomNavigation() {
        // The helper receives the context and the navigation view before any listener is set.
        BottomNavigationView bottomNavigationView = findViewById(R.id.home_bottom_navigation_view);
        BottomNavigationViewHelper.setBottomNavigationViewText(context, bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent intent;
                // The home item returns true without navigating. This matters because
                // setSelectedItemId below fires this listener with the home id. Every other item
                // swaps its icon, opens its screen without an animation and finishes this one.
                switch (item.getItemId()) {
                    case R.id.bottom_navigation_view_home:
                        return true;
                    case R.id.bottom_navigation_view_account_book:
                        item.setIcon(R.drawable.home_icon_zhangben);
                        intent = new Intent(context, AccountBookListMenuActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.bottom_navigation_view_deal:
                        item.setIcon(R.drawable.home_new_deal);
                        intent = new Intent(context, DealListMenuActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.bottom_navigation_view_vote:
                        item.setIcon(R.drawable.home_icon_vote);
                        intent = new Intent(context, VoteActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        return true;
                    case R.id.bottom_navigation_view_mine:
                        item.setIcon(R.drawable.home_personal);
                        intent = new Intent(context, PersonalInformationMenuNewActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                        // This case breaks instead of returning. It reaches the final return true,
                        // with the same result as the other cases.
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
        // 更新投票视图显示
        updateVoteBadge();
        // 为当前页面的图标设置颜色
        int[][] states = new int[][]{
                // 选中
                new int[]{android.R.attr.state_checked},
                // 未选中
                new int[]{-android.R.attr.state_checked}
        };
        // The colour order must match the states array above: the checked colour first, then the
        // unchecked one.
        int[] colors = new int[]{
                // 选中的项目颜色
                getColor(R.color.colorMainHome),
                // 未选中的项目颜色
                getColor(R.color.colorLightGray)
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(colorStateList);
        // The listener is already registered, so this selection runs through its no-op home case.
        bottomNavigationView.setSelectedItemId(R.id.bottom_navigation_view_home);
        // A null tint list lets each item keep its drawable's own colours instead of one tint
        // colour.
        bottomNavigationView.setItemIconTintList(null);
        MenuItem menuItem = bottomNavigationView.getMenu().findItem(R.id.bottom_navigation_view_home);
        // The home icon is set explicitly, because the listener's home case does not change any
        // icon.
        menuItem.setIcon(R.drawable.home_icon_zhuye);
    }

    /**
     * 检查日期范围
     *
     * @param startDate 起始日期
     * @param endDate   终止日期
     * @param currentDate   当前日期
     * @return 1:当前日期在日期范围内;2:当前日期不在日期范围内
     */
    public int checkDateRange(String startDate, String endDate, String currentDate) {
        // Dashes are removed and the dates compared as integers. This only orders dates correctly
        // for zero-padded yyyy-MM-dd input: month 3, day 5 becomes 0305, which is greater than
        // 0220 in the same year. Both ends are inclusive, so a current date equal to the end
        // returns 1. A non-numeric or empty part makes Integer.parseInt throw
        // NumberFormatException.
        startDate = startDate.replace("-", "");
        endDate = endDate.replace("-", "");
        currentDate = currentDate.replace("-", "");
        int start = Integer.parseInt(startDate);
        int end = Integer.parseInt(endDate);
        int current = Integer.parseInt(currentDate);
        if (current >= start && current <= end) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 获取应用版本名称
     *
     * @param context 上下文
     * @return 应用版本名称
     */
    public static String getAppVersionName(Context context) {
        // Returns an empty string when the package lookup fails. showUpdateDialog compares this
        // name with the configured version, so an empty name differs from any non-empty configured
        // version.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 加载配置项
     */
    public final void loadConfigs() {
        // Each server pair is stored as "config_" plus its name, with one synchronous commit per
        // item. The notice dialog depends on there being at least one item; the update check runs
        // for any response with code 1, even an empty one. Failures are ignored, so both dialogs
        // just wait for the next onCreate.
        apiService.fetchConfigs().enqueue(new Callback<ApiConfigs>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiConfigs> call, @androidx.annotation.NonNull Response<ApiConfigs> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            String name = response.body().getData().get(i).getName();
                            String value = response.body().getData().get(i).getValue();
                            editor.putString("config_" + name, value);
                            editor.commit();
                        }
                        // 显示公告弹窗
                        showNoticeDialog();
                    }
                    // 显示升级弹窗
                    showUpdateDialog();
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiConfigs> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    /**
     * 加载赛事配置
     */
    public void loadCompetitionConfigs() {
        // Unlike loadConfigs, names are stored without a prefix. The popup path of
        // updateCompetitionVisibility runs only when "is_competition" is "1"; otherwise the
        // visibility from the cached first pass in onCreate stays.
        apiService.fetchCompetitionConfigs(apiToken).enqueue(new Callback<ApiGetCompetitionConfigs>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiGetCompetitionConfigs> call, @androidx.annotation.NonNull Response<ApiGetCompetitionConfigs> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        String value = response.body().getData().get(i).getValue();
                        String name = response.body().getData().get(i).getName();
                        editor.putString(name, value);
                        editor.commit();
                    }
                    String is_competition = prefs.getString("is_competition", "0");
                    if (is_competition.equals("1")) {
                        updateCompetitionVisibility(true);
                    }
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiGetCompetitionConfigs> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    /**
     * 加载赛事报名信息
     */
    public final void loadCompetitionInfo() {
        // Builds its own Retrofit client instead of using apiService and sends the same token.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        apiService.fetchCompetitionInfo(apiToken).enqueue(new Callback<ApiGetCompetitionInfo>() {

            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiGetCompetitionInfo> call, @androidx.annotation.NonNull Response<ApiGetCompetitionInfo> response) {
                // Every registration field of a code-1 response is cached under a
                // "competition_main_" key or a shorter key. The registration and competition
                // screens read those keys rather than receiving extras.
                if (response.body() != null && response.body().getCode() == 1) {
                    List<ApiGetCompetitionInfo.DataBean.MachinesBean> datas = new ArrayList<>();
                    int status = response.body().getData().getStatus();
                    editor.putInt("competition_main_status", status);
                    String name = response.body().getData().getName();
                    editor.putString("competition_main_name", name);
                    // 手机号
                    String mobile = response.body().getData().getMobile();
                    editor.putString("competition_main_mobile", mobile);
                    // 联系地址
                    String address = response.body().getData().getAddress();
                    editor.putString("competition_main_address", address);
                    // 推荐人
                    String recommend = response.body().getData().getRecommend();
                    editor.putString("competition_main_id_recommend", recommend);
                    // 农机机型
                    String machine_name = response.body().getData().getMachine_name();
                    editor.putString("competition_main_machine_name", machine_name);
                    // 农机型号
                    String model = response.body().getData().getModel();
                    editor.putString("competition_main_model", model);
                    // 车牌号
                    String name_plate = response.body().getData().getName_plate();
                    editor.putString("competition_main_name_plate", name_plate);
                    // 农机照片
                    String image_machine = response.body().getData().getImage_machine();
                    editor.putString("competition_main_image_machine", image_machine);
                    // 农机驾驶证
                    String image_license = response.body().getData().getImage_license();
                    editor.putString("competition_main_image_license", image_license);

                    // 农机列表
                    List<ApiGetCompetitionInfo.DataBean.MachinesBean> machinesBeans = response.body().getData().getMachines();
                    // Only the first machine's work hour is cached as the start value. The
                    // record's own work hour is stored below as the end value.
                    if (machinesBeans != null) {
                        if (response.body().getData().getMachines().size() > 0) {
                            // 农机工作里程截图
                            String image_work_hour = response.body().getData().getMachines().get(0).getImage_work_hour();
                            editor.putString("competition_main_image_work_hour", image_work_hour);
                            // 农机工作里程
                            String work_hour = response.body().getData().getMachines().get(0).getWork_hour();
                            editor.putString("competition_main_work_hour", work_hour);

                            editor.putString("start_work_hour_local", work_hour);
                        }
                    }
                    // 保险公司（人员)
                    String insurance_company = response.body().getData().getInsurance_company();
                    editor.putString("competition_main_insurance_company", insurance_company);
                    // 保单号（人员)
                    String policy_no = response.body().getData().getPolicy_no();
                    editor.putString("competition_main_policy_no", policy_no);

                    // 农机ID
                    String machine_id = response.body().getData().getMachine_id();
                    editor.putString("machine_id", machine_id);
                    // 农机工作里程(机器)
                    String work_hour = response.body().getData().getWork_hour();
                    editor.putString("end_work_hour_local", work_hour);
                    // 农机耕地距离（机器）
                    String count = response.body().getData().getCount();
                    editor.putString("count", count);
                    // 农机耕地距离（面积）
                    String area = response.body().getData().getArea();
                    editor.putString("area", area);
                    // 农机用油(机器）
                    String oil = response.body().getData().getOil();
                    editor.putString("oil", oil);

                    // The machine list is copied and serialized. With no machines the stored value
                    // is the Gson form of an empty list, not a missing key.
                    datas.clear();
                    if (response.body().getData().getMachines() != null) {
                        for (int i = 0; i < response.body().getData().getMachines().size(); i++) {
                            datas.add(response.body().getData().getMachines().get(i));
                        }
                    }
                    Gson gson = new Gson();
                    String machinesJson = gson.toJson(datas);
                    editor.putString("machines_bean", machinesJson);
                    // One commit here covers every put made since the response arrived.
                    editor.commit();
                    Intent intent;
                    // 1:个人信息登记
                    if (status == 1) {
                        intent = new Intent(context, CompetitionRegistrationPersonalActivity.class);
                        startActivity(intent);
                    }
                    // 2:农机登记
                    else if (status == 2) {
                        intent = new Intent(context, CompetitionRegistrationMachineActivity.class);
                        intent.putExtra("class", "");
                        startActivity(intent);
                    }
                    // 3:赛事主页
                    else if (status == 3) {
                        intent = new Intent(context, CompetitionMainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else {
                    // Error codes and failures re-enable the tiles. onClick disabled them before
                    // this request, and a successful response finishes the screen instead.
                    enableClicks();
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiGetCompetitionInfo> call, @androidx.annotation.NonNull Throwable t) {
                enableClicks();
            }
        });
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog() {
        // 应用版本
        String config_app_update = prefs.getString("config_app_update", "");
        // 版本
        String appVersion = prefs.getString("config_app_version", "");
        // 如果版本更新为3则不显示弹窗
        if (!config_app_update.equals("3")) {
            // 当版本号不同时则进行更新
            if (!appVersion.equals(getAppVersionName(context))) {
                // The dialog opens only when "app_update" is not "3" and the configured version
                // string differs from the installed versionName. The comparison is plain string
                // equality, so any difference counts, including an older configured version.
                updateDialog = new DialogHelper(context);
                View customView = updateDialog.showDialog(R.layout.v_update_dialog, R.style.NormalDialog, Gravity.CENTER, R.string.app_name, false);
                LinearLayout laterButtonLayout = customView.findViewById(R.id.update_dialog_button_later_layout);
                LinearLayout updateButton = customView.findViewById(R.id.v_update_dialog_button_update);
                View divider = customView.findViewById(R.id.update_dialog_button_divider);
                // 更新进度条
                ProgressBar progressBar = customView.findViewById(R.id.v_progress_bar);
                TextView progressText = customView.findViewById(R.id.v_progress_text);
                // 版本更新为2则隐藏稍后按钮
                if (config_app_update.equals("2")) {
                    laterButtonLayout.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
                // 如果版本更新为1，则显示稍后按钮
                else if (config_app_update.equals("1")) {
                    laterButtonLayout.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                laterButtonLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
                updateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button stays disabled while downloading, which blocks duplicate
                        // downloads. The progress listener enables it again at 100 percent.
                        updateButton.setClickable(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Only records whether this app may request package installs. On API
                            // levels below 26 the field keeps its default of false.
                            canInstallPackages = context.getPackageManager().canRequestPackageInstalls();
                        }
                        // 设置进度监听器
                        downloader.setProgressListener(new ApkDownloader.ProgressListener() {
                            @Override
                            public void onProgress(int progress, int totalProgress) {
                                // 百分比
                                int percent = (int) (1.0f * progress / totalProgress * 100);
                                if (percent == 100) {
                                    updateButton.setClickable(true);
                                }
                                // Zero is shown as 5 percent, so the bar is visibly started as
                                // soon as the download begins.
                                if (percent == 0) {
                                    progressText.setText("5%");
                                    progressBar.setProgress(5);
                                    return;
                                }
                                progressText.setText(String.valueOf(percent) + "%");
                                progressBar.setProgress(percent);
                            }
                        });
                        // Starts the download into the shared downloader. The listener set just
                        // above receives its progress.
                        downloader.startDownload(apkUrl, "app name", "版本更新");
                    }
                });
            }
        }
    }

    /**
     * Set only inside the update button handler, on API 26 and above.
     */
    public boolean canInstallPackages;

    /**
     * 刷新apk下载
     */
    public void refreshDownloader() {
        // Safe to call before onCreate has created the downloader, because null is checked.
        if (downloader != null) {
            downloader.registerObservers();
        }
    }

    /**
     * 显示通知对话框
     */
    public void showNoticeDialog() {
        // The notice is shown at most once per day-of-month value, and only when "is_notice" is
        // "1".
        Calendar date = Calendar.getInstance();
        int homeMainDay = date.get(Calendar.DAY_OF_MONTH);
        // 获取缓存的
        int home_menu_day = prefs.getInt("home_menu_day", 0);
        // 是否通知
        String config_is_notice = prefs.getString("config_is_notice", "");
        // 通知内容
        String config_notice_value = prefs.getString("config_notice_value", "");
        if (config_is_notice != null) {
            if (config_is_notice.equals("1")) {
                if (config_notice_value != null) {
                    if (home_menu_day != homeMainDay) {
                        DialogHelper dialog = new DialogHelper(context);
                        View customView = dialog.showDialog(R.layout.v_notice_dialog, R.style.NormalDialog, Gravity.CENTER, R.string.dialog_message_default, false);
                        TextView noticeTitle = customView.findViewById(R.id.notice_dialog_notice_title);
                        noticeTitle.setVisibility(View.VISIBLE);
                        noticeTitle.setText("紧急通知");
                        TextView noticeContent = customView.findViewById(R.id.notice_dialog_notice_content);
                        noticeContent.setGravity(Gravity.LEFT);
                        noticeContent.setText(config_notice_value);
                        TextView id = customView.findViewById(R.id.notice_dialog_id_content);
                        id.setVisibility(View.GONE);
                        View dividerBottom = customView.findViewById(R.id.notice_dialog_button_bottom_divider);
                        dividerBottom.setVisibility(View.GONE);
                        TextView buttonConfirm = customView.findViewById(R.id.notice_dialog_button_confirm);
                        buttonConfirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The day is saved only from the confirm button, so an unconfirmed
                                // notice appears again on the next configuration load that day.
                                editor.putInt("home_menu_day", homeMainDay);
                                editor.commit();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 根据当前小时设置日夜状态的背景
     */
    public void updateBackground() {
        // Hours 6 to 17 use the day drawable and every other hour the night one: "17" gives day,
        // "18" and "05" give night.
        int hour = Integer.valueOf(currentHour);
        if (hour < 18 && hour >= 6) {
            dayNightLayout.setBackgroundResource(R.drawable.home_icon_day);
        } else {
            dayNightLayout.setBackgroundResource(R.drawable.home_icon_night);
        }
    }

    /**
     * 更新系统消息徽章
     * (更新系统消息图标显示)
     */
    public void updateSystemMessageBadge() {
        // The flag and count come from loadSystemMessages. The same icon is set in both branches;
        // only the badge visibility and text change.
        boolean getSystemMessage = prefs.getBoolean("getSystemMessage_bool", false);
        if (getSystemMessage) {
            systemMessageIcon.setImageResource(R.drawable.temp_vote_icon);
            messageBadge.setVisibility(View.VISIBLE);
            String data_size = prefs.getString("getSystemMessage_data_size", "");
            messageBadge.setText(data_size);
        } else {
            systemMessageIcon.setImageResource(R.drawable.temp_vote_icon);
            messageBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 从缓存中加载顶部广告数据
     */
    public final void loadTopAdFromCache() {
        // With a cached list the banner is built from the cache at once, and the refresh call
        // passes false, so fresh data only updates the cache and appears on a later resume. With
        // no cache the refresh passes true and builds the banner from the response.
        String topAdJson = prefs.getString("string_gson", "");
        try {
            if (!topAdJson.equals("")) {
                // 将字符串转换为 JSONArray 对象
                JSONArray jsonArray = new JSONArray(topAdJson);
                // 清空广告列表
                topAdList.clear();
                // 遍历 JSONArray 中的每个元素，并将其解析为 ApiGetHomeTopAd.DataBean 对象
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String image = jsonObject.optString("image");
                    // optString returns an empty string for a missing "type", and Integer.valueOf
                    // then throws NumberFormatException. The catch below only handles
                    // JSONException.
                    int type = Integer.valueOf(jsonObject.optString("type"));
                    String value = jsonObject.optString("value");
                    topAdList.add(new ApiGetHomeTopAd.DataBean(image, type, value));
                }
                // 使用广告列表初始化 BannerHelper 对象
                BannerHelper bannerHelper = new BannerHelper(context, activity);
                // 显示广告列表并启动 Banner 组件
                bannerHelper.show(topBanner, topAdList);
                loadHomeTopAd(false);
            } else {
                loadHomeTopAd(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载主页顶部广告
     */
    public final void loadHomeTopAd(final boolean isBannerShown) {
        apiService.fetchHomeTopAd(apiToken).enqueue(new Callback<ApiGetHomeTopAd>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiGetHomeTopAd> call, @androidx.annotation.NonNull Response<ApiGetHomeTopAd> response) {
                // The banner is made visible before the list size is checked. An empty list then
                // clears the cache and hides it again.
                if (response.body() != null && response.body().getCode() == 1) {
                    // 顶部广告入口
                    topBanner.setVisibility(View.VISIBLE);
                    // 判断顶部信息数据
                    if (response.body().getData().size() > 0) {
                        topAdList.clear();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            // 添加banner
                            int type = response.body().getData().get(i).getType();
                            String image = response.body().getData().get(i).getImage();
                            String value = response.body().getData().get(i).getValue();
                            // A null value is cached as an empty string, so the cached entries
                            // always carry a value string.
                            if (value == null) {
                                value = "";
                            }
                            topAdList.add(new ApiGetHomeTopAd.DataBean(image, type, value));
                        }
                        Gson gson = new Gson();
                        String string_gson = gson.toJson(topAdList);
                        // 顶部广告入口
                        editor.putString("string_gson", string_gson);
                        editor.commit();
                        // The parameter decides whether the fresh list is drawn now. It is true
                        // only when no cached banner was shown earlier in this resume.
                        if (isBannerShown) {
                            BannerHelper bannerHelper = new BannerHelper(context, activity);
                            bannerHelper.show(topBanner, topAdList);
                        }
                    } else {
                        // 顶部广告入口
                        editor.putString("string_gson", "");
                        editor.commit();
                        topBanner.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiGetHomeTopAd> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    /**
     * 根据日期更新赛事入口的显示
     */
    public void updateCompetitionVisibility(boolean isUpdate) {
        // Nothing changes unless "date", "preheat_start", "competition_start" and
        // "competition_end" are all non-empty, so the views keep their inflated state until
        // competition config has been cached. "preheat_end" is read but the icon range runs from
        // preheat start to competition end.
        String date = prefs.getString("date", "");
        String preheatStartDate = prefs.getString("preheat_start", "");
        String preheatEndDate = prefs.getString("preheat_end", "");
        String competitionStartDate = prefs.getString("competition_start", "");
        String competitionEndDate = prefs.getString("competition_end", "");
        if (!date.equals("") && !preheatStartDate.equals("") &&
                !competitionStartDate.equals("") && !competitionEndDate.equals("")
        ) {
            // 判断今天是否在预热开始到赛事结束之间
            int preheatRangeCheck = checkDateRange(preheatStartDate, competitionEndDate, date);
            // With isUpdate true, the popup shows once for each date: "home_new_day" starts at "0"
            // and showCompetitionDialog sets it to the current date.
            if (preheatRangeCheck == 1) {
                competitionIcon.setVisibility(View.VISIBLE);
                // 判断更新
                if (isUpdate) {
                    // 获取赛事弹窗首页的日期
                    String text = prefs.getString("home_new_day", "0");
                    // 当天尚未弹出过赛事弹窗时显示
                    if (text.equals("0") || !text.equals(date)) {
                        showCompetitionDialog();
                    }
                }
            } else {
                competitionIcon.setVisibility(View.GONE);
            }
            // 判断比赛时间
            int competitionRangeCheck = checkDateRange(competitionStartDate, competitionEndDate, date);
            if (competitionRangeCheck == 2) {
                // 关闭图片
                editor.putInt("competition", 2);
                editor.commit();
                competitionTitleView.setVisibility(View.INVISIBLE);
                competitionSubtitleView.setVisibility(View.INVISIBLE);
            } else {
                editor.putInt("competition", 1);
                editor.commit();
                competitionTitleView.setVisibility(View.VISIBLE);
                competitionSubtitleView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * 加载系统消息
     */
    public void loadSystemMessages() {
        // Uses a separate local client and base URL instead of the shared apiService.
        String baseUrl = "https://api.example";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        apiService.fetchSystemMessage(apiToken).enqueue(new Callback<ApiGetSystemMessage>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiGetSystemMessage> call, @androidx.annotation.NonNull Response<ApiGetSystemMessage> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        List<ApiGetSystemMessage.DataBean> systemMessageList = new ArrayList<>();
                        // 内容列表
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            systemMessageList.add(response.body().getData().get(i));
                        }
                        int getSystemMessage_data_size = 0;
                        String cachedJson = prefs.getString("getSystemMessage_gson_list", "");
                        List<ApiGetSystemMessage.DataBean> dataList = new ArrayList<>();
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new JsonResolver.TypeToken<List<ApiGetSystemMessage.DataBean>>() {
                        }.getType();
                        // With no cached list, the stored value is the empty string and Gson
                        // yields null here. In that case matchCount stays 0 and every fetched message
                        // counts as new.
                        List<ApiGetSystemMessage.DataBean> cachedMessages = gson.fromJson(cachedJson, type);
                        int matchCount = 0;
                        if (cachedMessages != null) {
                            if (cachedMessages.size() != 0) {
                                if (systemMessageList.size() != 0) {
                                    // Every pair of new and cached message ids is compared. A new
                                    // id that matches several cached entries is counted once per
                                    // match, so matchCount can exceed the number of new messages.
                                    for (int i = 0; i < response.body().getData().size(); i++) {
                                        for (int j = 0; j < cachedMessages.size(); j++) {
                                            String newId = response.body().getData().get(i).getId();
                                            String cachedId = cachedMessages.get(j).getId();
                                            if (newId.equals(cachedId)) {
                                                matchCount++;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The unread count is the fetched count minus the id matches: 5 fetched
                        // with 3 matches gives a badge of "2". When matches reach or exceed the
                        // fetched count, the badge flag is cleared.
                        if (matchCount != response.body().getData().size()) {
                            getSystemMessage_data_size = response.body().getData().size() - matchCount;
                            if (getSystemMessage_data_size > 0) {
                                editor.putString("getSystemMessage_data_size", getSystemMessage_data_size + "");
                                editor.putBoolean("getSystemMessage_bool", true);
                            } else {
                                editor.putBoolean("getSystemMessage_bool", false);
                            }
                        } else {
                            editor.putBoolean("getSystemMessage_bool", false);
                        }
                        Gson gson_list = new Gson();
                        String systemMessageListGson = gson_list.toJson(systemMessageList);
                        // The fetched list replaces the cache. Messages shown now count as known
                        // in the next comparison.
                        editor.putString("getSystemMessage_gson_list", systemMessageListGson);
                        editor.putString("getSystemMessage", "OK");
                        Calendar date = Calendar.getInstance();
                        int year = date.get(Calendar.YEAR);
                        int month = date.get(Calendar.MONTH) + 1;
                        int day = date.get(Calendar.DATE);
                        // Month and day are not zero-padded here, unlike currentDate, so the two
                        // formats cannot be compared directly.
                        String dateString = year + "-" + month + "-" + day;
                        editor.putString("getSystemMessage_date", dateString);
                        // 判断时间是否在10:00-15:00时间段内(true/false)
                        int hour = date.get(Calendar.HOUR_OF_DAY);
                        // Hours 10 to 15 store "true", hours 16 to 23 and 0 store "false", and
                        // hours 1 to 9 leave the previous value unchanged.
                        if (hour >= 10 && hour <= 15) {
                            editor.putString("getSystemMessage_houp_of_bool", "true");
                        } else if (hour >= 15 || hour == 0) {
                            editor.putString("getSystemMessage_houp_of_bool", "false");
                        }
                        editor.commit();
                        // 更新系统消息的显示
                        updateSystemMessageBadge();
                    }
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiGetSystemMessage> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    /**
     * 当日未加载过时刷新视频教程
     */
    public void refreshVodTutorialsIfNeeded() {
        Calendar date = Calendar.getInstance();
        String today = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DATE);
        if (!today.equals(prefs.getString("get_vod_tutorial_list_date", ""))) {
            loadVodTutorials();
        }
    }

    /**
     * 加载视频教程列表
     */
    public final void loadVodTutorials() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        // The date stamp is written only on success, so a failed or non-1 response is retried on
        // the next launch that day.
        apiService.fetchVodTutorialList(apiToken, "1").enqueue(new Callback<ApiGetVodTutorialList>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiGetVodTutorialList> call, @androidx.annotation.NonNull Response<ApiGetVodTutorialList> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    List<Object> videoList = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().getVideoList().size(); i++) {
                        videoList.add(response.body().getData().getVideoList().get(i));
                    }
                    Gson gson = new Gson();
                    String videoListGson = gson.toJson(videoList);
                    editor.putString("getVodTutorialList_VideoList", videoListGson);
                    // The video list and the VodSts object are cached as separate JSON strings.
                    String vodStsGson = gson.toJson(response.body().getData().getVodSts());
                    editor.putString("getVodTutorialList_VodSts", vodStsGson);
                    Calendar date = Calendar.getInstance();
                    String dateString = date.get(Calendar.YEAR) + "-" + (date.get(Calendar.MONTH) + 1) + "-" + date.get(Calendar.DATE);
                    editor.putString("get_vod_tutorial_list_date", dateString);
                    editor.commit();
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiGetVodTutorialList> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    /**
     * 加载投票
     */
    public void loadVotes() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api.example").addConverterFactory(GsonConverterFactory.create()).build();
        MeasureApi apiService = retrofit.create(MeasureApi.class);
        apiService.fetchVotes(apiToken).enqueue(new Callback<ApiGetVotes>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiGetVotes> call, @androidx.annotation.NonNull Response<ApiGetVotes> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    // The cached list starts empty when nothing is stored, so the size comparisons
                    // below treat a first run as zero old votes.
                    List<ApiGetVotes.DataBean> cachedVotes = new ArrayList<>();
                    String getVotes = prefs.getString("getVotes", "");
                    if (!getVotes.equals("")) {
                        Gson gson = new Gson();
                        java.lang.reflect.Type type = new JsonResolver.TypeToken<List<ApiGetVotes.DataBean>>() {
                        }.getType();
                        cachedVotes = gson.fromJson(getVotes, type);
                    }
                    List<ApiGetVotes.DataBean> newVotes = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        newVotes.add(response.body().getData().get(i));
                    }
                    Gson gson_list = new Gson();
                    String newVotesJson = gson_list.toJson(newVotes);
                    // 检查新投票选项是否已选择，未选择则显示投票小红点
                    int voteNo = 0;
                    for (int i = 0; i < newVotes.size(); i++) {
                        String getVote_option_id = newVotes.get(i).getVote_option_id();
                        if (getVote_option_id.equals("") || getVote_option_id.equals("0")) {
                            voteNo++;
                        }
                    }
                    // 如果后台投票条数少于旧投票条数，则清除小红点
                    if (cachedVotes.size() > newVotes.size()) {
                        editor.putBoolean("vote_xiaohongdian", false);
                        editor.putString("vote_xiaohongdian_weishu", "");
                    } else {
                        // 遍历旧值和新值投票ID是否相同
                        int value = 0;
                        // When every new vote is unvoted, the badge shows that count. An empty
                        // list also matches this case with 0 == 0, and the is_finish check below
                        // then clears it.
                        if (voteNo == newVotes.size()) {
                            editor.putBoolean("vote_xiaohongdian", true);
                            editor.putString("vote_xiaohongdian_weishu", voteNo + "");
                        } else {
                            // 如果投票信息存在且投票条数不为0
                            if (cachedVotes.size() > 0 && newVotes.size() > 0) {
                                // 如果新的投票条数与旧的投票条数相等，则遍历投票ID是否一一对应
                                if (cachedVotes.size() == newVotes.size()) {
                                    for (int i = 0; i < cachedVotes.size(); i++) {
                                        for (int j = 0; j < newVotes.size(); j++) {
                                            String cachedVoteId = cachedVotes.get(i).getVote_id();
                                            String newVoteId = newVotes.get(j).getVote_id();
                                            if (cachedVoteId.equals(newVoteId)) {
                                                value++;
                                            }
                                        }
                                    }
                                    if (prefs.getBoolean("vote_xiaohongdian", false) != true) {
                                        if (newVotes.size() != value) {
                                            if (value > newVotes.size()) {
                                                value = value - newVotes.size();
                                            } else if (value < newVotes.size()) {
                                                value = newVotes.size() - value;
                                            }
                                            editor.putBoolean("vote_xiaohongdian", true);
                                            editor.putString("vote_xiaohongdian_weishu", value + "");
                                        } else {
                                            editor.putBoolean("vote_xiaohongdian", false);
                                            editor.putString("vote_xiaohongdian_weishu", "");
                                        }
                                    }
                                }
                                // 如果新旧投票条数不同，则按差值显示小红点
                                else {
                                    // With different sizes, the badge shows the absolute size
                                    // difference: 2 cached and 4 new gives "2".
                                    int cachedCount = cachedVotes.size();
                                    int difference = 0;
                                    if (cachedCount > newVotes.size()) {
                                        difference = cachedCount - newVotes.size();
                                    } else if (cachedCount < newVotes.size()) {
                                        difference = newVotes.size() - cachedCount;
                                    }
                                    editor.putBoolean("vote_xiaohongdian", true);
                                    editor.putString("vote_xiaohongdian_weishu", difference + "");
                                }
                            }
                        }
                    }

                    // 查看是否投过了，投过了，则取消小红点
                    int vote_getVote_option_id = 0;
                    // This flag defaults to true and is set to false after the first pass, so the
                    // check below runs once. On that pass, a list where every vote has a chosen
                    // option clears the badge.
                    if (prefs.getBoolean("vote_getVote_option_id", true) == true) {
                        for (int i = 0; i < newVotes.size(); i++) {
                            String getVote_option_id = newVotes.get(i).getVote_option_id();
                            if (getVote_option_id.equals("") || getVote_option_id.equals("0")) {
                            } else {
                                vote_getVote_option_id++;
                            }
                        }
                        if (vote_getVote_option_id == newVotes.size()) {
                            editor.putBoolean("vote_xiaohongdian", false);
                            editor.putString("vote_xiaohongdian_weishu", "");
                        }
                        editor.putBoolean("vote_getVote_option_id", false);
                    }
                    // 查看投票是否都已结束，结束则清空小红点
                    int vote_vote_end = 0;
                    // Counts votes whose is_finish is zero or less. When every vote has such a
                    // value, the badge is cleared. A non-numeric is_finish makes Integer.valueOf
                    // throw.
                    for (int i = 0; i < newVotes.size(); i++) {
                        String vote_end = newVotes.get(i).getIs_finish();
                        if (Integer.valueOf(vote_end) > 0) {

                        } else {
                            vote_vote_end = vote_vote_end + 1;
                        }
                    }
                    if (vote_vote_end == newVotes.size()) {
                        editor.putBoolean("vote_xiaohongdian", false);
                        editor.putString("vote_xiaohongdian_weishu", "");
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    // The fetch time is stamped only on success. onResume's one-hour gate measures
                    // from here.
                    editor.putLong("getVotes_current_time_millis", currentTimeMillis);

                    editor.putString("getVotes", newVotesJson);
                    editor.commit();
                    // 显示小红点
                    updateVoteBadge();
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiGetVotes> call, @androidx.annotation.NonNull Throwable t) {
            }
        });
    }

    /**
     * 显示投票视图
     */
    public void updateVoteBadge() {
        // Defaults to true, so the badge shows with whatever count text is cached when no vote
        // result has been stored yet.
        boolean value = prefs.getBoolean("vote_xiaohongdian", true);
        TextView voteView = findViewById(R.id.bottom_navigation_view_vote_tv);
        if (!value) {
            voteView.setVisibility(View.GONE);
        } else {
            String text = prefs.getString("vote_xiaohongdian_weishu", "");
            voteView.setVisibility(View.VISIBLE);
            voteView.setText(text);
        }
    }

    /**
     * 实时天气定时器
     */
    public int weatherTick = 0;
    public TimerTask weatherTimerTask = new TimerTask() {
        @Override
        public void run() {
            // At the thirtieth run this task cancels itself, which ends polling when the weather
            // values never arrive.
            weatherTick++;
            if (weatherTick == 30) {
                weatherTimerTask.cancel();
            }
            // Preferences are read on the calling thread and only view work is posted to the UI
            // thread, so the runnable captures these five values.
            String city = prefs.getString("city", "");
            String phenomena_cn = prefs.getString("phenomena_cn", "");
            String phenomena_sn = prefs.getString("phenomena_sn", "");
            String max_temperature = prefs.getString("max_temperature", "");
            String min_temperature = prefs.getString("min_temperature", "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The city is not checked. Weather shows once both temperatures and both
                    // phenomena values are non-empty, and the whole timer is then cancelled.
                    if (min_temperature.equals("") || max_temperature.equals("") || phenomena_sn.equals("") || phenomena_cn.equals("")) {
                        weatherLayout.setVisibility(View.GONE);
                    } else {
                        weatherLayout.setVisibility(View.VISIBLE);
                        cityView.setText(city);
                        // Shown as max then min, for example "30~22".
                        temperatureView.setText(max_temperature + "~" + min_temperature);
                        weatherView.setText(phenomena_cn);
                        weatherTimer.cancel();
                    }
                }
            });
        }
    };

    /**
     * 加载温馨提示定时器
     */
    public int serviceTick = 0;
    public TimerTask serviceTipTimerTask = new TimerTask() {
        @Override
        public void run() {
            serviceTick++;
            if (serviceTick == 30) {
                // The thirtieth run cancels the whole timer, not just this task.
                serviceTipTimer.cancel();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int serviceTipCode = prefs.getInt("HomeMenuEarlyWarningActivity_getHomeServiceTip_code", 0);
                    if (serviceTipCode == 1) {
                        warningTipLayout.setVisibility(View.VISIBLE);
                        String title = prefs.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_title", "");
                        warningTitleView.setText(title);
                        String date_time = prefs.getString("HomeMenuEarlyWarningActivity_getHomeServiceTip_date_time", "");
                        // A three-part date keeps only its last two parts, so "a-b-c" is shown as
                        // "b-c". Any other shape is shown unchanged.
                        String[] dateArray = date_time.split("-");
                        if (dateArray.length == 3) {
                            date_time = dateArray[dateArray.length - 2] + "-" + dateArray[dateArray.length - 1];
                        }
                        warningDateView.setText(date_time);
                        int earlyWarningCode = prefs.getInt("HomeMenuEarlyWarningActivity_getEarlyWarning_code", 0);
                        if (earlyWarningCode == 1) {
                            String workingEarlyWarningGson = prefs.getString("HomeMenuEarlyWarningActivity_getEarlyWarning_EarlyWarning", "");
                            // 解析缓存的预警列表
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<ApiGetEarlyWarning.DataBean>>() {
                            }.getType();
                            // Only the first three warnings get icons, and later entries are
                            // ignored. Icons are made visible here and never hidden by this task.
                            List<ApiGetEarlyWarning.DataBean> workingEarlyWarning = gson.fromJson(workingEarlyWarningGson, type);
                            if (workingEarlyWarning != null) {
                                if (workingEarlyWarning.size() > 0) {
                                    for (int i = 0; i < workingEarlyWarning.size(); i++) {
                                        int event_code = workingEarlyWarning.get(i).getEventType();
                                        int severity = workingEarlyWarning.get(i).getSeverity();
                                        // The icon resource is chosen from each warning's event
                                        // type and severity together.
                                        int iconRes = Transformation.warningIcon(context, event_code, severity);
                                        // 第一个
                                        if (i == 0) {
                                            warningIcon1.setVisibility(View.VISIBLE);
                                            warningIcon1.setImageResource(iconRes);
                                        }
                                        // 第二个
                                        else if (i == 1) {
                                            warningIcon2.setVisibility(View.VISIBLE);
                                            warningIcon2.setImageResource(iconRes);
                                        }
                                        // 第三个
                                        else if (i == 2) {
                                            warningIcon3.setVisibility(View.VISIBLE);
                                            warningIcon3.setImageResource(iconRes);
                                        }
                                    }
                                }
                            }
                        }
                        // 标题或日期已显示时停止定时器
                        if (!warningTitleView.getText().toString().equals("") || !warningDateView.getText().toString().equals("")) {
                            serviceTipTimer.cancel();
                        }
                    } else {
                        warningTipLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    };

    /**
     * 处理分享意图
     */
    public final void handleShareIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            // getQueryParameter returns null when the Uri has no "share" parameter, and the
            // request is still sent with that value.
            String share_user_id = uri.getQueryParameter("share");
            // 请求分享我的数据
            apiService.saveOtherShare(apiToken, share_user_id).enqueue(new Callback<ApiSaveOtherShare>() {
                @Override
                public void onResponse(@androidx.annotation.NonNull Call<ApiSaveOtherShare> call, @androidx.annotation.NonNull Response<ApiSaveOtherShare> response) {
                    if (response.body() != null) {
                        response.body().getCode();
                    }
                }

                @Override
                public void onFailure(@androidx.annotation.NonNull Call<ApiSaveOtherShare> call, @androidx.annotation.NonNull Throwable t) {

                }
            });
        }
    }

    /**
     * 加载用户信息
     */
    public final void loadUserInfo() {
        // A code-1 response caches the user's id, mobile, name, avatar, mac, type and sn, which
        // the onResume checks read. Any other code sends the user to quick login and finishes this
        // screen. A null body or a failure changes nothing.
        apiService.fetchUser(apiToken).enqueue(new Callback<ApiUser>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiUser> call, @androidx.annotation.NonNull Response<ApiUser> response) {
                if (response.body() != null) {
                    if (response.body().getCode() == 1) {
                        String tel = response.body().getData().getMobile();
                        String nameUser = response.body().getData().getName();
                        String user_id = response.body().getData().getUser_id();
                        String userMac = response.body().getData().getMac();
                        String userPhoto = response.body().getData().getAvatar();
                        editor.putString("user_id", user_id);
                        editor.putString("mobile", tel);
                        editor.putString("name", nameUser);
                        editor.putString("avatar", userPhoto);
                        editor.putString("mac", userMac);
                        editor.putString("type", response.body().getData().getType());
                        editor.putString("sn", response.body().getData().getSn());
                        editor.commit();
                        // A screen that is finishing or gone is left as it is.
                        if (userPhoto != null && !userPhoto.equals("")) {
                            new RequestOptions();
                            RequestOptions.bitmapTransform(new RoundedCorners(8));
                            // 页面已不可用时不再处理
                            if (activity == null || activity.isFinishing()
                                    || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                                return;
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, QuickLoginActivity.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiUser> call, @androidx.annotation.NonNull Throwable t) {
            }

        });
    }

    /**
     * 获取设备IMEI
     */
    public String getDeviceId2(Context context) {
        String deviceId = "";
        try {
            // Any exception, including a missing phone-state permission, leaves the empty string
            // as the result. getDeviceId itself may also return null.
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (Exception e) {
        }
        return deviceId;
    }

    /**
     * 上传设备信息
     */
    public void uploadDeviceInfo() {
        // Fetched up front and passed as its own request parameter on both upload paths.
        String oaid = getOaid(context);
        String brand_name = Build.MODEL;
        String android_version = Build.VERSION.RELEASE;
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;
        String product = Build.PRODUCT;
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total device memory formatted as a readable size string.
        String memory = Formatter.formatFileSize(getBaseContext(), memoryInfo.totalMem);
        //创建Display 用于获取屏幕的分辨率
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Height comes first: a 1080-wide, 2340-high display gives "2340*1080".
        String resolution = height + "*" + width;
        Map<String, String> map = new HashMap<>();
        map.put("manufacturer", manufacturer);
        map.put("device", device);
        map.put("product", product);
        map.put("brand", brand);
        map.put("brand_name", brand_name);
        map.put("android_version", android_version);
        map.put("memory", memory);
        map.put("resolution", resolution);
        // 操作系统版本号 [android版本号]
        String[] split = android_version.split("\\.");
        // 操作系统主版本
        int number = Integer.valueOf(split[0]);
        // Versions 9 and below add the device id to the map and upload at once. Versions 10 and
        // above wait for the helper's callback, add its result under "oaid", and upload from
        // there.
        if (number <= 9) {
            String imei = getDeviceId2(context);
            map.put("imei", imei);
            String json = new Gson().toJson(map);
            uploadMobileInfo(oaid, json);
        } else if (number >= 10) {
            OaidHelper oaidHelper = new OaidHelper(new OaidHelper.OaidCallback() {
                @Override
                public void onOaidResult(String result) {
                    map.put("oaid", result);
                    String json = new Gson().toJson(map);
                    uploadMobileInfo(oaid, json);
                }
            });
            oaidHelper.fetch(context);
        }
    }

    /**
     * 上传手机信息
     */
    public void uploadMobileInfo(String oaid, String json) {
        // The map travels as one JSON string. Both callbacks are empty, so the upload is sent once
        // and its result is not checked.
        apiService.submitUserMobileInfo(apiToken, oaid, json).enqueue(new Callback<ApiSetUserMobileInfo>() {
            @Override
            public void onResponse(@androidx.annotation.NonNull Call<ApiSetUserMobileInfo> call, @androidx.annotation.NonNull Response<ApiSetUserMobileInfo> response) {
            }

            @Override
            public void onFailure(@androidx.annotation.NonNull Call<ApiSetUserMobileInfo> call, @androidx.annotation.NonNull Throwable t) {

            }
        });
    }

    /**
     * 获取用户匿名设备标识符 id
     */
    public String getOaid(Context context) {
        String oaid = "";
        //用户匿名设备标识符
        IdentifierHelper.init(context);
        if (IdentifierHelper.isSupported()) {
            oaid = IdentifierHelper.getIdentifier();
        }
        return oaid;
    }
}
