/*
 * Callbacks that a WebViewHelper consults about its page's requests, navigation and new windows,
 * each answering with a decision rather than an action.
 */
package com.elravo.sdk.util.web;

import android.webkit.WebResourceResponse;

import androidx.annotation.Nullable;

/**
 * Lets the owner of a WebViewHelper decide for its page; when one is set, its answers replace
 * the WebView's defaults.
 */
public interface WebViewListener {

    /**
     * The response for a resource request, or null to let the WebView load it.
     */
    @Nullable
    WebResourceResponse interceptRequest();

    /**
     * True when the owner handles a URL the page navigates to.
     */
    boolean overrideUrlLoading();

    /**
     * True when the owner handles a URL that a popup window navigates to.
     */
    boolean overridePopupUrl();

    boolean allowCreateWindow();
}
