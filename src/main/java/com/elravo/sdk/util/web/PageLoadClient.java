/*
 * WebViewClient that WebViewHelper installs on its main WebView. Page start, page finish, resource
 * loads and both request-interception calls are logged under the helper's tag. Interception and
 * URL overriding go to the listener's interceptRequest and overrideUrlLoading when a listener is
 * set, and to WebView's default handling otherwise. The error, HTTP error, SSL error and redirect
 * callbacks keep the platform's default behaviour.
 */
package com.elravo.sdk.util.web;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elravo.sdk.util.LogUtil;

public final class PageLoadClient extends WebViewClient {
    public final WebViewHelper webViewHelper;

    public PageLoadClient(WebViewHelper webViewHelper) {
        this.webViewHelper = webViewHelper;
    }

    @Override // android.webkit.WebViewClient
    public final void onLoadResource(WebView webView, String url) {
        WebViewHelper.getTag();
        LogUtil.log("onLoadResource:" + String.valueOf(url), new Object[0]);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        WebViewHelper.getTag();
        LogUtil.log("onPageFinished:" + String.valueOf(url), new Object[0]);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        WebViewHelper.getTag();
        LogUtil.log("onPageStarted:" + String.valueOf(url), new Object[0]);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        // This overload serves API 23 and later, and the int-code overload below serves earlier
        // levels.
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // The default WebViewClient handling cancels the load on an SSL error, so such pages do
        // not load.
        super.onReceivedSslError(webView, sslErrorHandler, sslError);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        // The default handling cancels the load once the redirect limit is exceeded.
        super.onTooManyRedirects(webView, cancelMsg, continueMsg);
    }

    @Override // android.webkit.WebViewClient
    @Deprecated
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        WebViewHelper.getTag();
        LogUtil.log("shouldInterceptRequest:" + String.valueOf(url), new Object[0]);
        // With a listener set, its interceptRequest result is returned as is; a null result lets
        // WebView load the resource itself.
        return this.webViewHelper.getListener() != null ? this.webViewHelper.getListener().interceptRequest() : super.shouldInterceptRequest(webView, url);
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        WebViewHelper.getTag();
        LogUtil.log("shouldOverrideUrlLoading:" + String.valueOf(url), new Object[0]);
        // A true result stops WebView from loading the URL, while false lets it load in this view.
        return this.webViewHelper.getListener() != null ? this.webViewHelper.getListener().overrideUrlLoading() : super.shouldOverrideUrlLoading(webView, url);
    }

    @Override // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Error callback for levels before API 23, handled the same way as the overload above.
        super.onReceivedError(webView, errorCode, description, failingUrl);
        if (this.webViewHelper.getListener() != null) {
            this.webViewHelper.getListener();
        }
    }

    @Override // android.webkit.WebViewClient
    @TargetApi(21)
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        // The URL string is built only for the log line.
        String uri = webResourceRequest.getUrl().toString();
        WebViewHelper.getTag();
        LogUtil.log("shouldInterceptRequest>=21:" + String.valueOf(uri), new Object[0]);
        // Uses the same routing as the string overload, so both API paths behave alike.
        return this.webViewHelper.getListener() != null ? this.webViewHelper.getListener().interceptRequest() : super.shouldInterceptRequest(webView, webResourceRequest);
    }
}
