/*
 * Login entry screen that offers one-tap carrier login through the JVerification SDK and falls
 * back to LoginNewActivity for code login. onCreate asks for permissions, opens the "measurement"
 * SharedPreferences, fetches remote configs, wires the views and starts location tracking, and
 * onResume refreshes the top ads. Every async callback writes into the same SharedPreferences
 * editor: location fixes store the core_* and current_* keys, which the login success path later
 * reads to fetch area and weather data before opening HomeMenuActivity. The privacy dialog and the
 * SDK pre-init run only while "advertisement_initialization" is still "false".
 */
package cn.welbero.measurement_speed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import api.MeasureApi;
import app.platform.AdHubInitializer;
import app.platform.AppLogInitializer;
import app.platform.WarningTipStore;
import app.core.common.platform.KsTracker;
import app.platform.MapUtils;
import app.map.ui.WeatherAreaStore;
import app.map.ui.DialogHelper;
import app.map.ui.StatusBarHelper;

import cn.welbero.measurement_speed.util.ApiConfigs;
import cn.welbero.measurement_speed.util.ApiGetHomeTopAd;
import cn.welbero.measurement_speed.util.ApiGetHomeWeatherForecast;
import cn.welbero.measurement_speed.util.ApiLoginToken;
import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.LoginSettings;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.applog.GameReportHelper;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class QuickLoginActivity extends AppCompatActivity {
    /**
     * Context used by all callbacks, dialogs and intents. downloadAdImage overwrites it with its
     * argument, and the only caller shown passes this same field.
     */
    public Context context = QuickLoginActivity.this;
    public Activity activity = QuickLoginActivity.this;
    public ConstraintLayout clProgress;
    public SharedPreferences sp;
    /**
     * Created from sp in onCreate and shared by every callback. Each batch of puts is written with
     * commit(), so later reads of sp in this class see the new values.
     */
    public SharedPreferences.Editor editor;

    /**
     * Filled by showPrivacyDialog according to agree. tips3 is also the text the clickable spans
     * are placed on.
     */
    public String tips1, tips2, tips3;

    /**
     * True for the first privacy dialog. The first tap on exit sets it to false and reopens the
     * dialog with the warning texts, and a second tap on exit finishes the activity.
     */
    public boolean agree = true;

    /**
     * EasyPermissions calls this method again once every permission in request 124 is granted. By
     * then hasLocationPermissions is true, so the second call does nothing.
     */
    @AfterPermissionGranted(124)
    public void locationAndContactsTask() {
        if (!hasLocationPermissions()) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_location_contacts), 124, requiredPermissions);
        }
    }

    /**
     * Checked and requested as one group. The rationale dialog covers the whole array, not only
     * the location entries.
     */
    public static final String[] requiredPermissions = new String[]{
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
            Manifest.permission.CAMERA,
    };

    /**
     * True only when every entry in requiredPermissions is granted.
     */
    public final boolean hasLocationPermissions() {
        return EasyPermissions.hasPermissions(this, requiredPermissions);
    }

    /**
     * Created in startLocation. onDestroy stops it and releases it.
     */
    public AMapLocationClient locationClient = null;

    /**
     * Initializes the verification SDK with a 5000 ms timeout. Only when init reports code 8000
     * does it call preLogin, also with a 5000 ms timeout, and the preLogin result is ignored.
     * Called only through initJVerificationWrapper on the first-run path in initViews.
     */
    public void initJVerification() {
        JVerificationInterface.init(context, 5000, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                if (code == 8000) {
                    JVerificationInterface.preLogin(context, 5000, new PreLoginListener() {
                        @Override
                        public void onResult(int code, String msg) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the carrier auth page. The page closes itself and gives up after 15 * 1000 = 15000 ms.
     * On code 6000 the returned content is sent to the server as a login token. Any other code
     * shows a toast, closes the auth page and moves to LoginNewActivity.
     */
    public void startOneClickLogin() {
        LoginSettings settings = new LoginSettings();
        settings.setAutoFinish(true);
        settings.setTimeout(15 * 1000);
        settings.setAuthPageEventListener(new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
            }
        });
        JVerificationInterface.loginAuth(context, settings, new VerifyListener() {
            @Override
            public void onResult(int code, String content, String operator) {
                // content is the value exchanged for the server api_token through loginToken.
                if (code == 6000) {
                    clProgress.setVisibility(View.VISIBLE);
                    // A new Retrofit instance is built for each request, the same as in the other
                    // network methods here.
                    Retrofit retrofit = new Retrofit.Builder()
                            .baseUrl("https://api.example")    //设置域名
                            .addConverterFactory(GsonConverterFactory.create())    //添加ConverterFactory
                            .build();
                    MeasureApi measureApi = retrofit.create(MeasureApi.class);
                    Call<ApiLoginToken> call = measureApi.loginToken(content);
                    call.enqueue(new Callback<ApiLoginToken>() {
                        @Override
                        public void onResponse(Call<ApiLoginToken> call, Response<ApiLoginToken> response) {
                            // A server code of 1 is the only case treated as success. A null body
                            // or any other code falls through to hiding the progress view.
                            if (response.body() != null && response.body().getCode() == 1) {
                                // The token must be committed before fetchWeather, because
                                // fetchWeather reads api_token back from sp rather than taking it
                                // as a parameter.
                                editor.putString("api_token", response.body().getData().getApi_token());
                                editor.commit();
                                // These keys are written by the location listener. If no accepted
                                // fix has arrived yet, the defaults give an empty address and "0",
                                // which Double.valueOf turns into 0.0.
                                String core_address = sp.getString("core_address", "");
                                String current_lng = sp.getString("current_lng", "0");
                                String current_lat = sp.getString("current_lat", "0");
                                String core_city = sp.getString("core_city", "");
                                new WarningTipStore(context);
                                // Latitude is passed before longitude, taken from the current_*
                                // keys rather than the core_* ones.
                                WeatherAreaStore.fetchArea(context, response.body().getData().getApi_token(), core_address, Double.valueOf(current_lat), Double.valueOf(current_lng));
                                fetchWeather(core_address, core_city);
                                reportLoginEvent();
                                initAdSdk();
                                // goHome finishes this activity, so these calls are the last ones
                                // made from this screen.
                                goHome();
                            } else {
                                // Hiding the progress view lets the user tap login again.
                                clProgress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiLoginToken> call, Throwable t) {
                            clProgress.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // Any result code other than 6000 takes this path, including a timeout or the
                    // user leaving the auth page.
                    Toast.makeText(context, "因运营商问题，请使用验证码登录", Toast.LENGTH_LONG).show();
                    JVerificationInterface.dismissLoginAuthActivity();
                    clProgress.setVisibility(View.GONE);
                    Intent intent = new Intent(context, LoginNewActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shown when the reflective mobile-data check is false. Confirm moves to code login and closes
     * this activity, while cancel only closes the dialog and keeps the user here.
     */
    public void showMobileDataDialog() {
        DialogHelper helper = new DialogHelper(this);
        View view = helper.showDialog(R.layout.password_reset_hint, R.style.dialog, Gravity.CENTER, R.string.dialog_message_confirm, false);
        TextView mMessage = (TextView) view.findViewById(R.id.message);
        TextView mConfirm = (TextView) view.findViewById(R.id.confirm);
        view.findViewById(R.id.close_btn);
        TextView mCancel = (TextView) view.findViewById(R.id.cancel);
        mMessage.setText("请启用移动数据后\n再使用一键登录功能");
        mConfirm.setText("验证码登录");
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivity(intent);
                finish();
                helper.dismiss();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.dismiss();
            }
        });
    }

    /**
     * 上报登录
     */
    public void reportLoginEvent() {
        // Reports a registration event with method "phone" and success set to true. Called only
        // after the server accepts the login token.
        GameReportHelper.onEventRegister("phone",true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login);
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();
        locationAndContactsTask();
        sp = this.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = sp.edit();
        // READ_PHONE_STATE is checked on its own and requested with the same request code 124 that
        // locationAndContactsTask uses.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 124);
        }
        loadConfigs();
        initViews();
        startLocation();
    }

    @Override
    public void onDestroy() {
        // Releasing the location client stops any further fixes from reaching the editor after
        // this screen is gone.
        super.onDestroy();
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the stored ad list and images are refreshed each time the
        // screen comes back.
        loadHomeTopAds();
    }

    /**
     * Stores each remote config entry under "config_" plus its name. For example, an entry with
     * name ks_id and value 42 becomes config_ks_id = "42", which initAdSdk reads later. On
     * failure, an empty list or a code other than 1, nothing is written and older values stay.
     */
    public final void loadConfigs() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")    //设置域名
                .addConverterFactory(GsonConverterFactory.create())    //添加ConverterFactory
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiConfigs> call = measureApi.fetchConfigs();
        call.enqueue(new Callback<ApiConfigs>() {
            @Override
            public void onResponse(Call<ApiConfigs> call, Response<ApiConfigs> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            String name = response.body().getData().get(i).getName();
                            String value = response.body().getData().get(i).getValue();
                            // A duplicate name in the list overwrites the earlier entry, so the
                            // last one wins.
                            editor.putString("config_" + name, value);
                            editor.commit();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiConfigs> call, Throwable t) {
            }
        });
    }

    /**
     * 显示隐私权提示对话框
     */
    public final void showPrivacyDialog() {
        // The dialog is built with cancelable false, so it can only be left through its exit or
        // next buttons.
        DialogHelper helper = new DialogHelper(context);
        View view = helper.showDialog(R.layout.privacy_policy, R.style.dialog, Gravity.CENTER, R.string.dialog_message_default, false);
        TextView mExit = (TextView) view.findViewById(R.id.exit);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first exit the dialog is rebuilt with agree false, which shows the
                // warning text and the "仍然退出" label. The next exit then finishes the activity.
                helper.dismiss();
                if (agree){
                    agree = false;
                    showPrivacyDialog();
                }else
                    finish();
            }
        });
        TextView mNext = (TextView) view.findViewById(R.id.next);
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting starts the push SDK and two more SDKs. Each of those two is wrapped in
                // its own try, so one failing does not stop the other or the flag write below.
                JPushInterface.setDebugMode(false);
                JPushInterface.init(context);
                try {
                    new AppLogInitializer().init(context);
                } catch (Exception e) {
                }
                try {
                    new AdHubInitializer().init(context);
                } catch (Exception e) {
                }
                // Saving "true" makes initViews skip the privacy dialog and verification init on
                // later launches, since it only checks for "false".
                editor.putString("advertisement_initialization", "true");
                editor.commit();
                helper.dismiss();
            }
        });
        TextView mPrivacyTips2 = (TextView) view.findViewById(R.id.privacy_tips2);
        TextView mLink = (TextView) view.findViewById(R.id.link);
        // The two text sets differ in button label, colour and wording. Both tips3 versions keep
        // the two bracketed titles the spans rely on.
        if (agree) {
            tips1 = "退出应用";
            mExit.setText(tips1);
            mPrivacyTips2.setTextColor(Color.parseColor("#ff666666"));
            tips2 = "欢迎使用测亩易，我们非常重视您的个人信息和隐私保护。";
            tips3 = "在您使用测亩易服务之前，请仔细阅读《用户协议》和《隐私政策》我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。";
            mLink.setText(tips3);
        } else {
            tips1 = "仍然退出";
            mExit.setText(tips1);
            mPrivacyTips2.setTextColor(Color.parseColor("#E43635"));
            tips2 = "您需要同意隐私保护指引才能使用测亩易。如果您不同意，很遗憾我们无法为您提供服务。";
            tips3 = "您可以通过阅读完整版《用户协议》和《隐私政策》来了解详细信息";
            mLink.setText(tips3);
        }
        mPrivacyTips2.setText(tips2);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

        spannableStringBuilder.append(tips3);
        int titleLength = 6;
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, UserAgreementActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        };
        // The span covers six characters from the first 《, which is exactly 《用户协议》 including both
        // brackets. Both tips3 texts contain this title, so if either text is reworded, the length
        // titleLength must still match the title.
        spannableStringBuilder.setSpan(clickableSpan1, tips3.indexOf("《"), tips3.indexOf("《") + titleLength, 0);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        };
        // lastIndexOf finds the second 《, and six characters from it cover exactly 《隐私政策》. The
        // titleLength rule therefore holds for this title too.
        spannableStringBuilder.setSpan(clickableSpan2, tips3.lastIndexOf("《"), tips3.lastIndexOf("《") + titleLength, 0);
        // Without LinkMovementMethod, the ClickableSpans would draw in colour but would not
        // receive taps.
        mLink.setMovementMethod(LinkMovementMethod.getInstance());
        mLink.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
        // A transparent highlight stops the tapped link from flashing a background colour.
        mLink.setHighlightColor(ContextCompat.getColor(this, R.color.transparent));
    }

    /**
     * Requests ads of type "1" and rebuilds the list from each entry's image, type and value,
     * replacing a null value with an empty link. Each image is downloaded through downloadAdImage,
     * and the list is stored as JSON under "string_gson". An empty result stores "". A failure or
     * non-success code leaves the previous value.
     */
    public final void loadHomeTopAds() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")    //设置域名
                .addConverterFactory(GsonConverterFactory.create())    //添加ConverterFactory
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetHomeTopAd> call = measureApi.fetchHomeTopAd("1");
        call.enqueue(new Callback<ApiGetHomeTopAd>() {
            @Override
            public void onResponse(Call<ApiGetHomeTopAd> call, Response<ApiGetHomeTopAd> response) {
                List<ApiGetHomeTopAd.DataBean> homeTopAdList = new ArrayList();
                if (response.body() != null && response.body().getCode() == 1) {
                    if (response.body().getData().size() > 0) {
                        homeTopAdList.clear();
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            int type = response.body().getData().get(i).getType();
                            String image = response.body().getData().get(i).getImage();
                            String link = response.body().getData().get(i).getValue();
                            if (link == null) {
                                link = "";
                            }
                            ApiGetHomeTopAd.DataBean dataBean = new ApiGetHomeTopAd.DataBean(image, type, link);
                            homeTopAdList.add(dataBean);
                            // The image field is a path that is appended to the API base URL to
                            // form the download address.
                            String url = "https://api.example" + image;
                            downloadAdImage(context, url);
                        }
                        Gson gson = new Gson();
                        String listStr = gson.toJson(homeTopAdList);
                        editor.putString("string_gson", listStr);
                        editor.commit();
                    } else {
                        editor.putString("string_gson", "");
                        editor.commit();
                    }
                }
            }

            @Override
            public void onFailure(Call<ApiGetHomeTopAd> call, Throwable t) {

            }
        });
    }

    public void downloadAdImage(Context context, String url) {
        this.context = context;
        String[] pathParts = url.split("/");
        final String fileName = pathParts[pathParts.length - 1].split("\\?")[0];
        File imageFile = new File(MapUtils.getCameraDirectory(context) + photoDirectory, fileName);
        if (!imageFile.isFile()) {
            // Glide decodes the image as a Bitmap and hands it to savePhotoFile on completion.
            Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    savePhotoFile(resource, fileName);
                }
            });
        }
    }

    /**
     * Leading and trailing slashes are needed because the value is joined by string concatenation
     * to the camera directory path.
     */
    public String photoDirectory = "/take_photo/";

    /**
     * Creates the folder when it is missing and writes nothing if mkdirs fails. The bitmap is
     * always saved as JPEG at quality 100 under the given name, whatever the source format. Write
     * errors are only printed.
     */
    public final void savePhotoFile(Bitmap bitmap, String fileName) {
        File file = new File(MapUtils.getCameraDirectory(context) + photoDirectory);
        boolean success = true;
        if (!file.exists()) {
            success = file.mkdirs();
        }
        if (success) {
            file = new File(MapUtils.getCameraDirectory(context) + photoDirectory, fileName);
            try {
                OutputStream outputStream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends the stored api_token and the located address. On success it saves the city and address
     * used for the request along with the weather and wind fields. Failures and non-success codes
     * leave the previous values.
     */
    public void fetchWeather(String core_address, String core_city) {
        String api_token = sp.getString("api_token", null);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example")    //设置域名
                .addConverterFactory(GsonConverterFactory.create())    //添加ConverterFactory
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiGetHomeWeatherForecast> call = measureApi.fetchHomeWeatherForecast(api_token, core_address);
        call.enqueue(new Callback<ApiGetHomeWeatherForecast>() {
            @Override

            public void onResponse(Call<ApiGetHomeWeatherForecast> call, Response<ApiGetHomeWeatherForecast> response) {
                if (response.body() != null && response.body().getCode() == 1) {
                    String phenomena_cn = response.body().getData().getPhenomena_cn();
                    String phenomena_sn = response.body().getData().getPhenomena_sn();
                    String max_temperature = response.body().getData().getMax_temperature();
                    String min_temperature = response.body().getData().getMin_temperature();
                    editor.putString("city", core_city);
                    editor.putString("map_address", core_address);
                    editor.putString("phenomena_cn", phenomena_cn);
                    editor.putString("phenomena_sn", phenomena_sn);
                    editor.putString("max_temperature", max_temperature);
                    editor.putString("min_temperature", min_temperature);
                    String wind_power = response.body().getData().getWind_power();
                    String wind_direction = response.body().getData().getWind_direction();
                    editor.putString("wind_power", wind_power);
                    editor.putString("wind_direction", wind_direction);
                    editor.commit();
                }

            }

            @Override
            public void onFailure(Call<ApiGetHomeWeatherForecast> call, Throwable t) {

            }
        });
    }

    /**
     * Wires both login buttons and, on first run, starts SDK init and shows the privacy dialog.
     * clProgress is looked up here, and listeners that use it can only fire after onCreate has
     * finished.
     */
    public void initViews() {
        TextView mPassword = (TextView) findViewById(R.id.password);
        mPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginNewActivity.class);
                startActivity(intent);
                finish();
            }
        });
        TextView mLoginBtn = (TextView) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reflective check must return true before any one-tap attempt. An exception
                // or a false result shows the mobile data dialog instead.
                if (isNetworkMethodEnabled("getMobileDataEnabled")) {
                    // checkVerifyEnable decides between starting the carrier flow and going
                    // straight to code login.
                    boolean verifyEnable = JVerificationInterface.checkVerifyEnable(context);
                    clProgress.setVisibility(View.VISIBLE);
                    if (verifyEnable == true) {
                        startOneClickLogin();
                    } else {
                        Toast.makeText(context, "因运营商问题，请使用验证码登录", Toast.LENGTH_LONG).show();
                        clProgress.setVisibility(View.GONE);
                        Intent intent = new Intent(context, LoginNewActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    showMobileDataDialog();
                }
            }
        });
        clProgress = (ConstraintLayout) findViewById(R.id.cl_progress);
        // Hidden at start. It is shown only while a login attempt is in progress.
        clProgress.setVisibility(View.GONE);
        // The default "false" means a missing key is treated as first run.
        String advertisement_initialization = sp.getString("advertisement_initialization", "false");
        if (advertisement_initialization.equals("false")) {
            initJVerificationWrapper();
            showPrivacyDialog();
        }
    }
    public void initJVerificationWrapper() {
        initJVerification();
    }

    /**
     * Starts the tracker only when both config_ks_id and config_ks_name, saved by loadConfigs, are
     * non-empty.
     */
    public void initAdSdk() {
        KsTracker ksTracker = new KsTracker();
        String ksId = sp.getString("config_ks_id", "");
        String ksName = sp.getString("config_ks_name", "");
        if (ksId != null && !ksId.equals("") && ksName != null && !ksName.equals("")) {
            ksTracker.start(QuickLoginActivity.this, ksId, ksName);
        }
    }

    //获取连接状态   true为打开   false为关闭。
    public boolean isNetworkMethodEnabled(String methodName) {
        // Calls the named no-argument method on the ConnectivityManager by reflection. If the
        // method is missing or the call throws, the exception is printed and false is returned.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<? extends ConnectivityManager> connectivityManagerClass = mConnectivityManager.getClass();
        Boolean isOpen = false;
        try {
            Method method = connectivityManagerClass.getMethod(methodName);
            isOpen = (Boolean) method.invoke(mConnectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return isOpen;
    }

    /**
     * Requests high-accuracy fixes every 1000 ms, with address data and the cache turned off. The
     * listener keeps only a fix with error code 0 and accuracy under 100, then stops the client,
     * so the first good fix is the one stored.
     */
    public void startLocation() {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption locationOption = new AMapLocationClientOption();
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation.getErrorCode() == 0 && amapLocation.getAccuracy() < 100) {
                    String city = amapLocation.getCity();
                    String map_address = amapLocation.getAddress();
                    // The city name is cut at its first "市". For example, "杭州市" becomes "杭州", and
                    // a name without "市" is kept whole.
                    int cityEnd = city.indexOf("市");
                    String map_city = cityEnd >= 0 ? city.substring(0, cityEnd) : city;
                    String district = amapLocation.getDistrict();
                    editor.putString("core_address", map_address);
                    editor.putString("core_district", district);
                    editor.putString("core_city", map_city);
                    editor.putString("core_lat", String.valueOf(amapLocation.getLatitude()));
                    editor.putString("core_lng", String.valueOf(amapLocation.getLongitude()));
                    // current_city is given the full address, not the city name.
                    editor.putString("current_city", amapLocation.getAddress());
                    editor.putString("current_lat", String.valueOf(amapLocation.getLatitude()));
                    editor.putString("current_lng", String.valueOf(amapLocation.getLongitude()));
                    editor.commit();
                    // Stopping here means later fixes are not written, until startLocation is
                    // called again.
                    locationClient.stopLocation();
                }
            }
        });
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次
        locationOption.setOnceLocation(false);
        //设置定位间隔,单位毫秒
        locationOption.setInterval(1000);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        locationOption.setSensorEnable(true);
        //关闭缓存机制
        locationOption.setLocationCacheEnable(false);
        //设置定位场景
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);
        //给定位客户端对象设置定位参数
        if (null != locationClient) {
            locationClient.setLocationOption(locationOption);
            // Calling stop before start lets a client that is already running restart with the new
            // options.
            locationClient.stopLocation();
            //启动定位
            locationClient.startLocation();
        }
    }

    /**
     * Marks the launch with extra login = "1" and finishes this activity, so back does not return
     * to the login screen.
     */
    public void goHome() {
        Intent intent = new Intent(context, HomeMenuActivity.class);
        intent.putExtra("login", "1");
        startActivity(intent);
        finish();
    }
}
