/*
 * Sets the session-stats policy for the base uploader: it picks files up to a size cap, merges
 * their contents into one body, and decides which HTTP codes count as success. Each stored file is
 * read as a JSON array of event objects. buildRequest flattens them under all_data, compresses and
 * encrypts the text, and posts the bytes to config.uploadUrl.
 */
package com.elravo.sdk.stats.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaType2;
import com.elravo.sdk.common.net.request.RequestBody2;
import com.elravo.sdk.stats.common.BaseStatsUploader;
import com.elravo.sdk.stats.common.StatsConfig;
import com.elravo.sdk.util.ByteUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SessionStatsUploader extends BaseStatsUploader {

    public SessionStatsUploader(@NonNull AdEngineBase context, @NonNull StatsConfig config) {
        super(context, config);
    }

    @Nullable
    @Override
    public HttpRequest buildRequest(@NonNull List<String> contents) {
        JSONObject bodyJson = new JSONObject();
        JSONArray allDataJsonArray = new JSONArray();
        for (String content : contents) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(content);
            } catch (JSONException e) {
            }
            // A file that does not parse as a JSON array is skipped rather than failing the
            // request, so the rest of the batch still goes out.
            if (jsonArray == null) {
                continue;
            }
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject json = null;
                try {
                    json = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                }
                // Non-object elements are dropped one by one.
                if (json == null) {
                    continue;
                }
                allDataJsonArray.put(json);
            }
        }
        try {
            bodyJson.put("all_data", allDataJsonArray);
        } catch (JSONException e) {
        }

        final byte[] compressPrams = ByteUtil.compress(bodyJson.toString());
        final byte[] compressAndEncryptParams = ByteUtil.encrypt(compressPrams, context);
        // A null encryption result yields a null request, which the base class treats as a
        // cancelled batch and moves on from.
        if (compressAndEncryptParams == null) {
            return null;
        }

        RequestBody2 body = RequestBody2.create(MediaType2.parse("application/json"), compressAndEncryptParams,
                compressAndEncryptParams.length);
        HttpRequest.Builder builder = HttpRequest.newBuilder();
        builder.method("POST", body).url(config.uploadUrl);
        return builder.build();
    }

    @Override
    public List<File> filterFiles(@NonNull List<File> files) {
        // Files are taken in list order while the running total is below the cap, so the last file
        // taken can push it past. For example, with cacheSizeKb 100 (102400 bytes) and files of
        // 60, 50 and 10 KB, the first two are sent (112640 bytes) and the third is left for a
        // later batch.
        long cacheSpace = config.cacheSizeKb * 1024;
        long totalSize = 0;
        List<File> outPutFiles = new ArrayList<>();
        for (File file : files) {
            if (totalSize >= cacheSpace) {
                // 过滤而非删除
                break;
            }
            long length = file.length();
            // Empty files are not selected, so they stay in the base class's list.
            if (length > 0) {
                totalSize += length;
                outPutFiles.add(file);
            }
        }
        return outPutFiles;
    }

    @Override
    public boolean isSuccess(@NonNull HttpResponse httpResponse) {
        int code = httpResponse.code;
        // A 400 also counts as success, so that batch's files are deleted instead of being kept
        // for a later run.
        return code == 200 || code == 400;
    }

    @Override
    public String getName() {
        return "SessionStatsDataUploader";
    }

}
