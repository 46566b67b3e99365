package com.elravo.sdk.util.web;

import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.elravo.sdk.util.LogUtil;

import java.io.ByteArrayInputStream;

/**
 * Silences script dialogs and console output and sends popup windows to a separate WebView when
 * the listener allows it.
 */
public final class ChromeClient extends WebChromeClient {
    public final WebViewHelper webViewHelper;

    public ChromeClient(WebViewHelper webViewHelper2) {
        this.webViewHelper = webViewHelper2;
    }

    private static WebResourceResponse blankResponse() {
        return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        WebViewHelper.getTag();
        LogUtil.log("onConsoleMessage:" + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), new Object[0]);
        // Returning true marks the console message handled, so it goes only to the SDK log.
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean z, boolean z2, Message message) {
        WebViewHelper.getTag();
        LogUtil.log("onCreateWindow:[isDialog:" + z + "][isUserGesture:" + z2 + "]", new Object[0]);
        // Without a listener, popups are refused by the default handler.
        boolean allowCreateWindow = this.webViewHelper.getListener() != null ? this.webViewHelper.getListener().allowCreateWindow() : false;
        if (!allowCreateWindow) {
            return super.onCreateWindow(webView, z, z2, message);
        }
        WebView webView2 = new WebView(webView.getContext());
        ((WebView.WebViewTransport) message.obj).setWebView(webView2);
        message.sendToTarget();
        // Popup loads go through PopupWebViewClient, which sees only the first request.
        webView2.setWebViewClient(new PopupWebViewClient(this, z2));
        return allowCreateWindow;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
        // Returning true after cancelling the result suppresses the dialog, so page script gets
        // no user answer.
        jsResult.cancel();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
        jsResult.cancel();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
        jsPromptResult.cancel();
        return true;
    }

    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
    }
}
