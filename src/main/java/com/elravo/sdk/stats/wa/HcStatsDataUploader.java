/*
 * Posts cached hc stats content to a fixed collector address and leaves the rest of the upload
 * cycle to StatsDataUploader. Each request carries one cached entry as a JSON body, and any
 * 2xx-style success from isSuccessful counts as delivered.
 */
package com.elravo.sdk.stats.wa;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaType2;
import com.elravo.sdk.common.net.request.RequestBody2;
import com.elravo.sdk.stats.common.StatsConfig;

import java.util.List;

public final class HcStatsDataUploader extends StatsDataUploader {
    public HcStatsDataUploader(@NonNull AdEngineBase adEngineBase, @NonNull StatsConfig statsConfig) {
        super(adEngineBase, statsConfig);
    }

    @Override
    public final String buildUrl() {
        return "https://bus-collector.example/redirect/mobads_sdk";
    }

    // Posts only the first cached entry as a JSON body.
    @Nullable
    @Override
    public final HttpRequest buildRequest(@NonNull List<String> contents) {
        // An empty list yields null, meaning no request; entries after the first are not sent by
        // this request.
        if (contents.isEmpty()) {
            return null;
        }
        // Uses the platform default charset; the whole array length is passed as the body size.
        byte[] bytes = contents.get(0).getBytes();
        if (bytes == null) {
            return null;
        }
        HttpRequest.Builder builder = HttpRequest.newBuilder();
        builder.method("POST", RequestBody2.create(MediaType2.parse("application/json"), bytes, bytes.length)).url("https://bus-collector.example/redirect/mobads_sdk");
        return builder.build();
    }

    @Override
    public final boolean isSuccess(@NonNull HttpResponse httpResponse) {
        // Success depends only on the HTTP status check; the response body is not inspected.
        if (!httpResponse.isSuccessful()) {
            return false;
        }
        return true;
    }

    @Override
    public final String getName() {
        return "HcStatsDataUploader";
    }
}
