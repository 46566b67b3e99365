/*
 * Shows a weather page in a WebView for a location taken either from the Intent's "latitude" and
 * "longitude" extras or from a single high-accuracy AMap location fix. The fix is used when either
 * extra is missing or empty. Both paths end in loadWeatherUrl, which installs a WebViewClient that
 * trims the page header after each load and keeps http and https links inside the WebView. The
 * back key steps back through WebView history when it can and otherwise closes the activity;
 * onDestroy stops any location client that was started.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.map.ui.ToolLoader;
import app.map.ui.StatusBarHelper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class DetailedForecastActivity extends AppCompatActivity implements View.OnClickListener {


    public Activity activity = this;
    public Context context = this;

    /**
     * Created only on the location path; it stays null when the Intent supplies coordinates.
     */
    public AMapLocationClient locationClient = null;

    public ConstraintLayout closeLayout;

    public WebView webView;

    public DetailedForecastActivity() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_detailed_forecast);

        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        this.webView = (WebView) findViewById(R.id.web_view);
        this.closeLayout = (ConstraintLayout) findViewById(cn.welbero.measurement_speed.R.id.detailed_forecast_close);
        this.closeLayout.setOnClickListener(this);

        loadLocationWeather();

        WebSettings webSettings = this.webView.getSettings();

        webSettings.setUseWideViewPort(true); //设置网页自适应移动端

        webSettings.setLoadWithOverviewMode(true); //设置页面自适应分辨率

        webSettings.setJavaScriptEnabled(true); //开启JavaScript支持

        webSettings.setDomStorageEnabled(true); //设置DOM存储空间
        webSettings.getJavaScriptCanOpenWindowsAutomatically();
    }

    @Override
    public void onResume() {
        super.onResume();

        ToolLoader toolLoader = new ToolLoader();
        // Runs on every resume, not only on first start.
        toolLoader.requestTool(context, "4");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when the Intent supplied coordinates, so only a started client is stopped and
        // released.
        if (null != this.locationClient) {
            this.locationClient.stopLocation();
            this.locationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the close layout registers this listener.
            case cn.welbero.measurement_speed.R.id.detailed_forecast_close:
                closePage();
                break;
        }
    }

    // 关闭页面
    public void closePage() {
        finish();
    }

    public void loadLocationWeather() {
        Intent weatherIntent = this.getIntent();
        String weatherLatitude = weatherIntent.getStringExtra("latitude");
        String weatherLongitude = weatherIntent.getStringExtra("longitude");

        // 经纬度传入
        if ((null != weatherLatitude && !weatherLatitude.equals("")) && (null != weatherLongitude && !weatherLongitude.equals(""))) {
            String url = "http://e.weather.com.cn/d/town/today?lat=" + weatherLatitude + "&lon=" + weatherLongitude;
            loadWeatherUrl(url);

            // 自动定位
        } else {
            this.locationClient = new AMapLocationClient(context);
            AMapLocationClientOption locationOption = new AMapLocationClientOption();

            this.locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // Only a successful fix is used; a failed fix loads no page.
                    if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                        String url = "http://e.weather.com.cn/d/town/today?lat=" + aMapLocation.getLatitude() + "&lon=" + aMapLocation.getLongitude();
                        loadWeatherUrl(url);
                    }
                    // 停止定位
                    DetailedForecastActivity.this.locationClient.stopLocation();
                }
            });
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // A one-shot fix; the listener also stops the client after its first callback.
            locationOption.setOnceLocation(true);

            this.locationClient.setLocationOption(locationOption);
            this.locationClient.startLocation();
        }

    }

    /**
     * Each call replaces the WebView's client and key listener before loading the URL.
     */
    public void loadWeatherUrl(String weatherUrl) {

        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After every page load, hides the first element with class iosHeader and sets the
                // first iosText element's top padding to 0; if an element is absent, the script
                // stops at that step.
                view.loadUrl("javascript: document.getElementsByClassName(\"iosHeader\")[0].style.display=\"none\";"
                        + "document.getElementsByClassName(\"iosText\")[0].style.paddingTop=\"0\";"
                        + "void(0)");

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links open in this WebView; any other scheme returns false and is
                // left to the WebView's default handling.
                if ((url != null && url.startsWith("http://")) || (url != null && url.startsWith("https://"))) {
                    view.loadUrl(url);
                    return true;
                } else {
                    return false;
                }
            }
        });

        this.webView.loadUrl(weatherUrl);

        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes a back press only while the WebView has history; otherwise returns
                // false so the key reaches the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (DetailedForecastActivity.this.webView.canGoBack()) {
                            DetailedForecastActivity.this.webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back closes the page; when the WebView has focus and history, its key listener takes the
        // press first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
