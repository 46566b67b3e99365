/*
 * Owns one WebView, created on the application context and set up to be transparent and uncached,
 * with no zoom and no fading edges, and with JavaScript and multiple windows turned on. It
 * installs PageLoadClient, ChromeClient and a JavaScript bridge. Page script uses the bridge to
 * report a load state and progress, which the helper stores along with whether the view was ever
 * touched. Both clients consult the listener held by the helper.
 */
package com.elravo.sdk.util.web;

import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.util.LogUtil;

public class WebViewHelper {
    private static final String TAG;
    public final WebView webView;
    private boolean touched;
    private int loadState;
    private int loadProgress;
    private WebViewListener listener;

    static {
        TAG = "c";
    }

    public WebViewHelper() {
        this.touched = false;
        this.loadState = 0;
        this.loadProgress = 0;
        this.listener = null;
        // The anonymous subclass records any touch before normal handling, so touched stays true
        // after the first event.
        this.webView = new WebView(AdEngineBase.getApplicationContext()) {
            @Override
            public final boolean onTouchEvent(MotionEvent motionEvent) {
                WebViewHelper.this.touched = true;
                return super.onTouchEvent(motionEvent);
            }
        };
        configureWebView();
    }

    private void configureWebView() {
        // The cache is cleared here and LOAD_NO_CACHE is set below, so each load comes from the
        // network.
        this.webView.clearCache(true);
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setHorizontalFadingEdgeEnabled(false);
        this.webView.setVerticalFadingEdgeEnabled(false);
        this.webView.setScrollbarFadingEnabled(false);
        this.webView.setFadingEdgeLength(0);
        this.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // These are bridge names that older platform WebViews can inject into pages; removing
            // them keeps page script from reaching them.
            this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
            this.webView.removeJavascriptInterface("accessibility");
            this.webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebSettings settings = this.webView.getSettings();
        // A throw from any setter ends the block silently and leaves the later settings at their
        // defaults.
        try {
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Multiple-window support, together with script-opened windows, routes window.open to
            // ChromeClient.onCreateWindow.
            settings.setSupportMultipleWindows(true);
            settings.setDisplayZoomControls(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(false);
            settings.setSavePassword(false);
        } catch (Throwable unused) {
        }
        // Page script reaches ResourceLoadWatcher as window.resourcesLoadStateWatcher.
        this.webView.addJavascriptInterface(new ResourceLoadWatcher(), "resourcesLoadStateWatcher");
        this.webView.setWebViewClient(new PageLoadClient(this));
        this.webView.setWebChromeClient(new ChromeClient(this));
    }

    public static String getTag() {
        return TAG;
    }

    WebViewListener getListener() {
        return this.listener;
    }

    private boolean isTouched() {
        return this.touched;
    }

    private WebView getWebView() {
        return this.webView;
    }

    private void destroyWebView() {
        // A WebView still attached to a parent is not destroyed; the call only logs and returns.
        if (this.webView.getParent() != null) {
            LogUtil.log("Should not destroy WebView if it has not detached from its parent view!", new Object[0]);
            return;
        }
        try {
            this.webView.destroy();
        } catch (Throwable unused) {
        }
    }

    private int getLoadState() {
        return this.loadState;
    }

    private int getLoadProgress() {
        return this.loadProgress;
    }

    private void setListener(@Nullable WebViewListener webViewListener) {
        this.listener = webViewListener;
    }

    @JavascriptBridge
    public final class ResourceLoadWatcher {
        public ResourceLoadWatcher() {
        }

        @JavascriptInterface
        public final void onLoaded(int state, int progress) {
            WebViewHelper.this.loadState = state;
            WebViewHelper.this.loadProgress = progress;
            if (WebViewHelper.this.getListener() != null) {
                WebViewHelper.this.getListener();
            }
        }
    }

    private WebViewHelper(byte b2) {
        this();
    }
}
