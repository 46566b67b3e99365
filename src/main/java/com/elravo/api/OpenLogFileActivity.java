/*
 * An activity that shows a log file in a WebView. The launching intent names the file's path in
 * the "log_filepath" extra, and the path is loaded as a file URI.
 */
package com.elravo.api;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.elravo.sdk.util.ResourceUtils;

import java.io.File;

public class OpenLogFileActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "activity_open_log_file"));
        WebView webView = findViewById(ResourceUtils.getViewId(this, "open_logfile_webview"));
        // The extra is required: a missing value makes new File(null) throw a NullPointerException
        // before anything is shown.
        String logFilePath = getIntent().getStringExtra("log_filepath");
        webView.loadUrl(Uri.fromFile(new File(logFilePath)).toString());
    }
}
