/*
 * Turns saved stats text into a signed, gzipped POST upload. filterFiles picks one non-empty file,
 * and buildRequest compresses the first content entry. buildUrl adds the app id, a user id, a
 * millisecond timestamp and a check value to the query. isSuccess accepts a response only when its
 * body begins with retcode=0. The user id comes from the utdid common parameter, or else from an
 * id stored in preferences or newly generated there.
 */
package com.elravo.sdk.stats.wa;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaType2;
import com.elravo.sdk.common.net.request.RequestBody2;
import com.elravo.sdk.stats.common.BaseStatsUploader;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.util.AppUtil;
import com.elravo.sdk.util.ByteUtil;
import com.elravo.sdk.util.DeviceUtil;
import com.elravo.sdk.util.DigestUtil;
import com.elravo.sdk.util.HashUtil;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.PackageInfoUtil;
import com.elravo.sdk.util.PreferenceStore;
import com.elravo.sdk.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StatsDataUploader extends BaseStatsUploader {
    private static final String QUERY_FORMAT = "?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s";
    private static final String CHECK_SALT = "YOUR_CHECK_SALT";
    private static final String APP_ID = "YOUR_APP_ID";

    public StatsDataUploader(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
    }

    @Override
    @Nullable
    public HttpRequest buildRequest(@NonNull List<String> contents) {
        // An empty list yields no request, and only the first entry is sent, so any other entries
        // are left out of this request.
        if (contents.isEmpty()) {
            return null;
        }
        String content = contents.get(0);
        String url = buildUrl();
        // The entry holds the file's text, sent gzipped as the query's zip=gzip says; text that
        // can't be compressed yields null rather than an empty upload.
        byte[] bytes = ByteUtil.compress(content);
        if (bytes == null) {
            return null;
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder();
        // The body is the raw compressed bytes, with their length passed explicitly.
        builder.method("POST", RequestBody2.create(MediaType2.parse("application/octet-stream; charset=utf-8"), bytes, bytes.length)).url(url);
        return builder.build();
    }

    @Override
    public final List<File> filterFiles(@NonNull List<File> files) {
        // Returns at most one file: the first with non-zero length, in the given order. Files of
        // 0, 120 and 300 bytes give a list holding only the 120-byte file, and all-empty input
        // gives an empty list.
        ArrayList arrayList = new ArrayList();
        if (files.isEmpty()) {
            return arrayList;
        }
        Iterator<File> it = files.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            File next = it.next();
            if (next.length() > 0) {
                arrayList.add(next);
                break;
            }
        }
        return arrayList;
    }

    public String buildUrl() {
        String baseUrl = this.config.uploadUrl;
        // An unset upload URL falls back to the default collector.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "http://stats.example/collect";
        }
        String userId = this.context.getCommonParamsModel().getValue("utdid");
        if (StringUtils.isEmpty(userId)) {
            // Without a utdid, fall back to a locally stored (or newly generated) user id
            userId = PreferenceStore.Holder.INSTANCE.preferences.getString("user_id", "");
            if (StringUtils.isEmpty(userId)) {
                PackageInfo packageInfo = PackageInfoUtil.getPackageInfo(AppUtil.getPackageName(AdEngineBase.getApplicationContext()), 0);
                // The generated id is the hex install time (or the current time when package info
                // is missing), a dash, and the hex of a hash over three device values; an install
                // time of 1000 and a hash of 255 give 3e8-ff.
                userId = Long.toHexString(packageInfo != null ? packageInfo.firstInstallTime : System.currentTimeMillis()) + "-" + Long.toHexString(HashUtil.hash(DeviceUtil.getPart1(), DeviceUtil.getPart2(), DeviceUtil.getPart3()));
                PreferenceStore store = PreferenceStore.Holder.INSTANCE;
                // The new id is stored so later uploads reuse it instead of building a new one
                // from the current time.
                if (!StringUtils.isEmpty("user_id") && !StringUtils.isEmpty(userId)) {
                    SharedPreferences.Editor editor = store.preferences.edit();
                    editor.putString("user_id", userId);
                    // apply writes in the background, while commit, used only on the oldest
                    // platform levels, writes synchronously.
                    if (Build.VERSION.SDK_INT > 9) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                }
            }
        }
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The check value is the tail of a digest over app id, user id, timestamp and salt
        String check = APP_ID + userId + timestamp + CHECK_SALT;
        if (check != null && check.length() != 0) {
            String digest = DigestUtil.digest(check.getBytes());
            // When the digest comes back empty, the first 32 characters of the raw string are used
            // instead, or all of it if it is shorter.
            check = StringUtils.isEmpty(digest) ? check.substring(0, check.length() <= 32 ? check.length() : 32) : digest;
        }
        // Only the part from index 24 onward goes into chk; for a 32-character value that is the
        // last 8 characters.
        String checkTail = check.substring(24);
        Object[] args = new Object[4];
        args[0] = APP_ID;
        args[1] = userId;
        args[2] = timestamp;
        args[3] = checkTail;
        // The timestamp fills vno, the same value that went into the check string.
        return String.format(baseUrl + QUERY_FORMAT, args);
    }

    @Override
    public boolean isSuccess(@NonNull HttpResponse httpResponse) {
        // A non-successful response fails without reading the body.
        if (httpResponse.isSuccessful()) {
            try {
                String body = httpResponse.body.string();
                // Success needs a non-empty body that begins with retcode=0; reading the body
                // consumes it, so it is read once and reused in the log line.
                boolean success = !StringUtils.isEmpty(body) && body.startsWith("retcode=0");
                getName();
                if (!success) {
                    LogUtil.log("response code = " + httpResponse.code + ", check response failed, msg = " + body, new Object[0]);
                } else {
                    LogUtil.log("response code = " + httpResponse.code + ", check response success, msg = " + body, new Object[0]);
                }
                return success;
            } catch (IOException e) {
                getName();
                LogUtil.log("check response result io exception, msg = " + e.getMessage(), new Object[0]);
                return false;
            }
        }
        getName();
        LogUtil.log("check response result is not success", new Object[0]);
        return false;
    }

    @Override
    public String getName() {
        return "WaStatsDataUploader";
    }
}
