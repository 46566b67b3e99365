/*
 * Opens the in-app BrowserActivity, passing the title and URL as the "title" and "url" intent
 * extras.
 */
package com.elravo.adn.huichuan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.elravo.adn.huichuan.webview.BrowserActivity;

public final class BrowserLauncher {

    /**
     * 打开内置浏览器的方法
     */
    public static void openBrowser(Context origContext, final String title, @NonNull final String url) {
        Intent intent = new Intent(origContext, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
        // so application or service contexts get the flag.
        if (!(origContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        origContext.startActivity(intent);
    }
}
