/*
 * Shows a weather web page for coordinates handed in by the launching screen, inside a WebView
 * that this activity owns. onCreate applies the status bar style, wires the back button,
 * configures the WebView and its client, and only then calls loadWeather, so the first load
 * already uses those settings. Web links stay inside the view. The hardware back key walks the
 * page history before it closes the screen, and onDestroy releases the WebView.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.map.ui.StatusBarHelper;

/**
 * Shows the weather forecast web page for the "latitude" and "longitude" extras (strings, as
 * WeatherActivity passes them), built like DetailedForecastActivity builds its URL.
 */
public class WeatherWebActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both fields hold this same activity and are used where an Activity or a Context is expected.
     */
    public Activity activity = this;
    public Context context = this;

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_web);

        // The helper is given the activity so it can style that activity's status bar.
        StatusBarHelper statusBarHelper = new StatusBarHelper(activity);
        statusBarHelper.setLightStatusBar();

        TextView backButton = findViewById(R.id.web_view_fanhui);
        backButton.setOnClickListener(this);
        webView = findViewById(R.id.web_view);

        // All settings are applied before any URL is loaded, so the first page renders with them.
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true); //设置网页自适应移动端
        webSettings.setLoadWithOverviewMode(true); //设置页面自适应分辨率
        webSettings.setJavaScriptEnabled(true); //开启JavaScript支持
        webSettings.setDomStorageEnabled(true); //设置DOM存储空间

        // Without this client, link taps would go to the default handling instead of staying in
        // this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay in this WebView; other schemes get default handling.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        // Runs last because it needs webView to be found and configured.
        loadWeather();
    }

    public void loadWeather() {
        Intent intent = getIntent();
        String latitude = intent.getStringExtra("latitude");
        String longitude = intent.getStringExtra("longitude");
        // WeatherActivity may pass empty coordinates when none were stored.
        if (latitude == null || latitude.equals("") || longitude == null || longitude.equals("")) {
            Toast.makeText(context, "暂无位置信息", Toast.LENGTH_LONG).show();
            return;
        }
        // The coordinate strings are placed into the query exactly as they arrived, with no
        // parsing or encoding.
        String url = "http://e.weather.com.cn/d/town/today?lat=" + latitude + "&lon=" + longitude;
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.web_view_fanhui:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, then closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the activity's default back handling never
            // runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, while the activity is still being torn
        // down.
        webView.destroy();
        super.onDestroy();
    }
}
