/*
 * WebViewClient for popup windows opened through ChromeClient.onCreateWindow. The handled flag is
 * shared by all three callbacks, so only the first request or navigation of a popup gets through.
 * With a listener set, that first request gets an empty page, or the listener's overridePopupUrl
 * result decides the navigation. Every later request gets an empty page, and every later
 * navigation is cancelled.
 */
package com.elravo.sdk.util.web;

import android.annotation.TargetApi;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.sdk.util.LogUtil;

public final class PopupWebViewClient extends WebViewClient {
    public final boolean userGesture;
    public final ChromeClient chromeClient;
    // Only the first request of the popup window is passed on; later ones are swallowed.
    private boolean handled = false;

    public PopupWebViewClient(ChromeClient chromeClient, boolean userGesture) {
        this.chromeClient = chromeClient;
        this.userGesture = userGesture;
    }

    @Override // android.webkit.WebViewClient
    @TargetApi(21)
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String uri = webResourceRequest.getUrl().toString();
        WebViewHelper.getTag();
        LogUtil.log("newWebView shouldInterceptRequest >21:" + String.valueOf(uri), new Object[0]);
        // After the first request, every resource is answered with an empty HTML page, so the
        // popup never fetches it.
        if (this.handled) {
            return ChromeClient.emptyResponse();
        }
        this.handled = true;
        if (this.chromeClient.webViewHelper.getListener() != null) {
            this.chromeClient.webViewHelper.getListener();
            return ChromeClient.emptyResponse();
        }
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        WebViewHelper.getTag();
        LogUtil.log("newWebView shouldOverrideUrlLoading:" + String.valueOf(url), new Object[0]);
        if (this.handled) {
            // Returning true cancels every navigation after the first.
            return true;
        }
        this.handled = true;
        if (this.chromeClient.webViewHelper.getListener() != null) {
            // overridePopupUrl's result decides whether the popup loads this first URL.
            return this.chromeClient.webViewHelper.getListener().overridePopupUrl();
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebViewHelper.getTag();
        LogUtil.log("newWebView shouldInterceptRequest:" + String.valueOf(url), new Object[0]);
        if (this.handled) {
            return ChromeClient.emptyResponse();
        }
        this.handled = true;
        if (this.chromeClient.webViewHelper.getListener() != null) {
            this.chromeClient.webViewHelper.getListener();
            return ChromeClient.emptyResponse();
        }
        // With no listener, only this first request reaches WebView's default handling.
        return super.shouldInterceptRequest(webView, url);
    }
}
