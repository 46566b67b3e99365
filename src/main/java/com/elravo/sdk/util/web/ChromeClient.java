/*
 * WebChromeClient for WebViewHelper's WebView. It logs console messages and cancels every
 * JavaScript alert, confirm and prompt without showing a dialog. It opens popup windows only when
 * the helper's listener allows it, and gives each new window a PopupWebViewClient.
 */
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

public final class ChromeClient extends WebChromeClient {
    public final WebViewHelper webViewHelper;

    public ChromeClient(WebViewHelper webViewHelper) {
        this.webViewHelper = webViewHelper;
    }

    private static WebResourceResponse blankResponse() {
        return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        WebViewHelper.getTag();
        LogUtil.log("onConsoleMessage:" + consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId(), new Object[0]);
        // Returning true marks the message as handled, so WebView does not log it itself.
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebViewHelper.getTag();
        LogUtil.log("onCreateWindow:[isDialog:" + isDialog + "][isUserGesture:" + isUserGesture + "]", new Object[0]);
        // With no listener, popups are refused.
        boolean allowCreateWindow = this.webViewHelper.getListener() != null ? this.webViewHelper.getListener().allowCreateWindow() : false;
        if (!allowCreateWindow) {
            return super.onCreateWindow(webView, isDialog, isUserGesture, resultMsg);
        }
        WebView popupWebView = new WebView(webView.getContext());
        ((WebView.WebViewTransport) resultMsg.obj).setWebView(popupWebView);
        resultMsg.sendToTarget();
        // The popup's client is told whether the window came from a user gesture.
        popupWebView.setWebViewClient(new PopupWebViewClient(this, isUserGesture));
        // Returning true tells WebView that a window was created; the refused path goes to the
        // default handling, which creates none.
        return allowCreateWindow;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // Returning true after cancelling the result suppresses the dialog, so page script gets
        // no user answer.
        jsResult.cancel();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // Cancelling a confirm makes the page's confirm() return false.
        jsResult.cancel();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        // A cancelled prompt returns null to the page.
        jsPromptResult.cancel();
        return true;
    }

    public static WebResourceResponse emptyResponse() {
        // A new stream is built on each call, because a response body stream can be read only
        // once.
        return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream("<html></html>".getBytes()));
    }
}
