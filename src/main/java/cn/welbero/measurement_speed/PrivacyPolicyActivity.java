/*
 * Shows the privacy policy text and turns seven third-party policy addresses inside it into
 * tappable links that open in a WebView within this activity. onCreate inflates the layout, wires
 * the back arrow and prepares the WebView. It then calls applyLinkSpans, which needs
 * policyTextView to be assigned already. A tapped link calls openWebView, which makes the WebView
 * visible and loads the address. onBackPressed then hides the WebView before a later press leaves
 * the activity, so the WebView's visibility is the only state that decides what back does.
 */
package cn.welbero.measurement_speed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.map.ui.StatusBarHelper;

/**
 * <p>
 * ClassName: PrivacyPolicyActivity.class
 * <p>
 * 隐私权政策界面
 * <p>
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    public TextView policyTextView;
    /**
     * Both fields hold this activity and are assigned when the object is constructed; activity is
     * the one passed to StatusBarHelper.
     */
    public Context context = this;
    public Activity activity = this;
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        //设置着色状态栏
        new StatusBarHelper(activity).setLightStatusBar();
        // The back arrow goes through onBackPressed, so it also closes an open policy page before
        // leaving.
        findViewById(R.id.iv_privacy_back).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.privacy_webview);
        // With a WebViewClient set, the loaded page and the links followed inside it stay in this
        // WebView instead of being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        policyTextView = findViewById(R.id.text_privacy_policy);
        // Must come after policyTextView is assigned, because it reads the text the layout put
        // there.
        applyLinkSpans();
    }

    /**
     * 在页面内打开第三方的隐私政策
     */
    public final void openWebView(String url) {
        // Visibility is set before loading, so a back press counts the page as open even while it
        // is still loading.
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // An open third-party policy is closed first, then the page itself.
        if (webView.getVisibility() == View.VISIBLE) {
            // Hiding keeps the loaded page in the WebView; the next openWebView call loads over
            // it.
            webView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 为文本中的第三方隐私政策链接设置可点击样式
     */
    public final void applyLinkSpans() {
        // The builder starts from a copy of the layout text, so each span's offsets match the
        // characters the TextView will show.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // 读取文本内容
        String policyString = policyTextView.getText().toString();
        ssb.append(policyString);
        // 高德
        int indexAmap = policyString.indexOf("http://cache.amap.com/h5/h5/publish/238/index.html");
        // indexOf finds only the first occurrence, and each address must be present. A missing one
        // returns -1, and SpannableStringBuilder throws on a negative span start. The span runs
        // from that start for the address's length.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("http://cache.amap.com/h5/h5/publish/238/index.html");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Running the default drawing first keeps the standard link underline; only the
                // color is replaced.
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexAmap, indexAmap + "http://cache.amap.com/h5/h5/publish/238/index.html".length(), 0);
        // 极光
        int indexJiguang = policyString.indexOf("https://www.jiguang.cn/license/privacy");
        // The end offset uses a fixed 38, which equals the length of the searched address, so it
        // must change whenever that string changes.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("https://www.jiguang.cn/license/privacy");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexJiguang, indexJiguang + 38, 0);
        // ADmobile
        int indexAdmobile = policyString.indexOf("https://www.admobile.top/privacyPolicy.html");
        // As in each block, the address searched for and the address opened are separate literals
        // and must be edited together.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("https://www.admobile.top/privacyPolicy.html");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexAdmobile, indexAdmobile + "https://www.admobile.top/privacyPolicy.html".length(), 0);
        // 穿山甲
        int indexPangle = policyString.indexOf("https://www.pangle.cn/privacy");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("https://www.pangle.cn/privacy");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexPangle, indexPangle + "https://www.pangle.cn/privacy".length(), 0);
        // 优量汇
        int indexQq = policyString.indexOf("https://imgcache.qq.com/gdt/cdn/adn/uniondoc/ylh_sdk_privacy_statement.html");
        // For this long address, start plus its length marks exactly where the link ends, so text
        // placed right after it stays plain.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("https://imgcache.qq.com/gdt/cdn/adn/uniondoc/ylh_sdk_privacy_statement.html");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexQq, indexQq + "https://imgcache.qq.com/gdt/cdn/adn/uniondoc/ylh_sdk_privacy_statement.html".length(), 0);
        // HubCloud
        int indexHubcloud = policyString.indexOf("http://sdkdoc.hubcloud.com.cn/#/zh-cn/guide/UsePrivacy");
        // The address contains a '#' fragment, and the WebView loads it as given.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("http://sdkdoc.hubcloud.com.cn/#/zh-cn/guide/UsePrivacy");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexHubcloud, indexHubcloud + "http://sdkdoc.hubcloud.com.cn/#/zh-cn/guide/UsePrivacy".length(), 0);
        // 快手
        int indexKuaishou = policyString.indexOf("https://www.kuaishou.com/about/policy?tab=privacy");
        // This address carries a query string, and the whole string, including '?tab=privacy',
        // must match the text for indexOf to find it.
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openWebView("https://www.kuaishou.com/about/policy?tab=privacy");
            }
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置链接颜色
                ds.setColor(Color.parseColor("#40ACF1"));
            }
        }, indexKuaishou, indexKuaishou + "https://www.kuaishou.com/about/policy?tab=privacy".length(), 0);
        // 设置文本样式
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod, set just before, routes taps to each ClickableSpan's onClick.
        // BufferType.SPANNABLE keeps the spans on the displayed text.
        policyTextView.setText(ssb, TextView.BufferType.SPANNABLE);
        // A transparent highlight stops the pressed link from being shaded while it is tapped.
        policyTextView.setHighlightColor(ContextCompat.getColor(this, R.color.background_full_transparent));
    }

}
