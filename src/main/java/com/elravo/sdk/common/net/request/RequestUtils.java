/*
 * Turns a JSON params object into a POST HttpRequest for AsyncRequest, choosing between a plain
 * JSON body and a gzipped, encrypted one. The choice depends on both the encrypt helper in
 * GlobalConfig and one bit of the engine's SDK config test mode.
 */
package com.elravo.sdk.common.net.request;

import androidx.annotation.NonNull;

import com.elravo.api.GlobalConfig;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.engine.RequestParams;
import com.elravo.sdk.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds the SDK's config requests.
 */
public final class RequestUtils {

    private RequestUtils() {
    }

    /**
     * Mediation bodies are encrypted only with an encrypt helper from the app and while the test
     * mode keeps mediation encryption on.
     */
    public static boolean isEncryptEnabled(@NonNull AdEngineBase engine) {
        // Example: with a helper present and the TEST_MODE_MEDIATION_ENCRYPT bit set in the test
        // mode, the AND is nonzero and bodies are encrypted; with that bit clear, or no config or
        // helper, the answer is false.
        GlobalConfig config = AdEngineBase.getGlobalConfig();
        return config != null && config.getEncryptHelper() != null
                && (engine.getSdkConfig().getTestMode() & RequestParams.TEST_MODE_MEDIATION_ENCRYPT) != 0;
    }

    /**
     * POSTs the params as JSON, or gzipped and encrypted when encryption is on; the extras go into
     * the request's extras.
     */
    @NonNull
    public static HttpRequest createRequest(@NonNull AdEngineBase engine, @NonNull JSONObject params, @NonNull String url,
                                            @NonNull Map<String, Object> extras) {
        String json = params.toString();
        RequestBody2 body;
        if (isEncryptEnabled(engine)) {
            // Compression comes first and encryption second, the reverse of ByteUtil.decrypt,
            // which decrypts and then unzips.
            byte[] data = ByteUtil.encrypt(ByteUtil.compress(json), engine);
            body = RequestBody2.create(MediaType2.parse("application/octet-stream"), data, data.length);
        } else {
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            body = RequestBody2.create(MediaType2.parse("application/json; charset=utf-8"), data, data.length);
        }
        HttpRequest request = HttpRequest.newBuilder().method("POST", body).url(url).build();
        // Extras are added after build because the builder has no slot for them; putAll copies the
        // entries, so later changes to the caller's map do not reach the request.
        request.extras.putAll(extras);
        return request;
    }
}
