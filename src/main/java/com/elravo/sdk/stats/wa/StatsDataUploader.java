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

/**
 * Uploads one cached stats file per request as a raw POST body, with identity and check values in
 * the query string.
 */
public class StatsDataUploader extends BaseStatsUploader {
    private static final String QUERY_FORMAT = "?zip=gzip&app=%s&uuid=%s&vno=%s&chk=%s";
    private static final String CHECK_SALT = "YOUR_CHECK_SALT";
    private static final String APP_ID = "YOUR_APP_ID";

    public StatsDataUploader(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
    }

    @Override
    @Nullable
    public HttpRequest buildRequest(@NonNull List<String> files) {
        // No files means no request; callers must treat null as nothing to send.
        if (files.isEmpty()) {
            return null;
        }
        // Only the first file is sent; filterFiles hands over at most one.
        String filePath = files.get(0);
        String buildUrl = buildUrl();
        // The entry holds the file's text, sent gzipped as the query's zip=gzip says; text that
        // can't be compressed yields null rather than an empty upload.
        byte[] bytes = ByteUtil.compress(filePath);
        if (bytes == null) {
            return null;
        }
        HttpRequest.Builder newBuilder = HttpRequest.newBuilder();
        newBuilder.method("POST", RequestBody2.create(MediaType2.parse("application/octet-stream; charset=utf-8"), bytes, bytes.length)).url(buildUrl);
        return newBuilder.build();
    }

    @Override
    public final List<File> filterFiles(@NonNull List<File> files) {
        // Returns at most one file: the first with non-zero length, so empty files are skipped and
        // an all-empty list gives an empty result.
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

    /**
     * Builds the upload URL from the configured base, the app id, a user id, the current time in
     * milliseconds and a check value.
     */
    public String buildUrl() {
        String str2 = this.config.uploadUrl;
        if (TextUtils.isEmpty(str2)) {
            str2 = "http://stats.example/collect";
        }
        String str3 = this.context.getCommonParamsModel().getValue("utdid");
        if (StringUtils.isEmpty(str3)) {
            // Without a utdid, fall back to a locally stored (or newly generated) user id
            str3 = PreferenceStore.Holder.INSTANCE.preferences.getString("user_id", "");
            if (StringUtils.isEmpty(str3)) {
                PackageInfo packageInfo = PackageInfoUtil.getPackageInfo(AppUtil.getPackageName(AdEngineBase.getApplicationContext()), 0);
                // Generated id is the install time (or current time if package info is missing) in
                // hex, a dash, then the hex hash of three device parts.
                str3 = Long.toHexString(packageInfo != null ? packageInfo.firstInstallTime : System.currentTimeMillis()) + "-" + Long.toHexString(HashUtil.hash(DeviceUtil.getPart1(), DeviceUtil.getPart2(), DeviceUtil.getPart3()));
                PreferenceStore store = PreferenceStore.Holder.INSTANCE;
                // Storing it makes later calls reuse the same id instead of regenerating it.
                if (!StringUtils.isEmpty("user_id") && !StringUtils.isEmpty(str3)) {
                    SharedPreferences.Editor editor = store.preferences.edit();
                    editor.putString("user_id", str3);
                    // apply() writes asynchronously; commit() is the blocking path for very old
                    // platforms.
                    if (Build.VERSION.SDK_INT > 9) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                }
            }
        }
        String str4 = String.valueOf(System.currentTimeMillis());
        // The check value is the tail of a digest over app id, user id, timestamp and salt
        String str5 = "YOUR_APP_ID" + str3 + str4 + "YOUR_CHECK_SALT";
        if (str5 != null && str5.length() != 0) {
            String digest = DigestUtil.digest(str5.getBytes());
            // If the digest is empty, the raw input is cut to at most 32 characters instead.
            str5 = StringUtils.isEmpty(digest) ? str5.substring(0, str5.length() <= 32 ? str5.length() : 32) : digest;
        }
        // Takes characters from index 24 on; a 32-character value leaves an 8-character check.
        // Input shorter than 25 characters would throw here.
        String substring = str5.substring(24);
        Object[] objArr = new Object[4];
        objArr[0] = "YOUR_APP_ID";
        objArr[1] = str3;
        objArr[2] = str4;
        objArr[3] = substring;
        // The base URL must not already contain a query string, since the format appends one
        // starting with "?".
        return String.format(str2 + QUERY_FORMAT, objArr);
    }

    @Override
    public boolean isSuccess(@NonNull HttpResponse httpResponse) {
        if (httpResponse.isSuccessful()) {
            try {
                String string = httpResponse.body.string();
                boolean z2 = !StringUtils.isEmpty(string) && string.startsWith("retcode=0");
                getName();
                if (!z2) {
                    LogUtil.log("response code = " + httpResponse.code + ", check response failed, msg = " + string, new Object[0]);
                } else {
                    LogUtil.log("response code = " + httpResponse.code + ", check response success, msg = " + string, new Object[0]);
                }
                return z2;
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
