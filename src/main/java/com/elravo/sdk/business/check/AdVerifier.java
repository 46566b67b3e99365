/*
 * Asks a remote dictionary service for the audit status of an ad slot and network pair, then turns
 * the reply into pass or fail. queryAuditStatus posts a JSON body keyed by slotType_adnNetId and
 * hands the response to isVerifyPassed. That method fails only on an explicit status of 2 and
 * passes in every other case, including failed requests, empty bodies and JSON that cannot be
 * parsed.
 */
package com.elravo.sdk.business.check;

import com.elravo.sdk.common.net.request.AsyncRequest;
import com.elravo.sdk.common.net.request.HttpCallback;
import com.elravo.sdk.common.net.request.HttpError;
import com.elravo.sdk.common.net.request.HttpRequest;
import com.elravo.sdk.common.net.request.HttpResponse;
import com.elravo.sdk.common.net.request.MediaType2;
import com.elravo.sdk.common.net.request.RequestBody2;
import com.elravo.sdk.util.CharsetUtil;
import com.elravo.sdk.util.StringUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdVerifier {
    private static final String TAG = "SdkAdVerify";

    /**
     * Builds the body {"items":[{"dict_name":"sdk_ad_audit","key":...}]}, so slotType 3 and
     * adnNetId "abc" give the key "3_abc". A JSONException ends the method before any request is
     * sent.
     */
    private static void queryAuditStatus(int slotType, String adnNetId, @androidx.annotation.NonNull final VerifyCallback verifyCallback) {
        JSONObject jsonObject = new JSONObject();
        JSONArray inner = new JSONArray();
        JSONObject innerItem = new JSONObject();
        final String key = slotType + "_" + adnNetId;
        try {
            innerItem.put("dict_name", "sdk_ad_audit");
            innerItem.put("key", key);
            inner.put(innerItem);
            jsonObject.put("items", inner);

            AsyncRequest request = new AsyncRequest();
            String body = jsonObject.toString();
            HttpRequest.Builder builder = HttpRequest.newBuilder();
            MediaType2 mediaType = MediaType2.parse("application/json");
            Charset charset = CharsetUtil.UTF_8;
            // If the parsed media type has no charset, "; charset=utf-8" is appended and the body
            // stays UTF-8. If it declares one, that charset is used to encode the body.
            if (mediaType != null) {
                Charset mediaCharset = mediaType.charset();
                if (mediaCharset == null) {
                    mediaType = MediaType2.parse(mediaType + "; charset=utf-8");
                } else {
                    charset = mediaCharset;
                }
            }
            byte[] bytes = body.getBytes(charset);
            // The length passed is the encoded byte count, not the string length, and the two
            // differ for non-ASCII text.
            builder.method("POST", RequestBody2.create(mediaType, bytes, bytes.length)).url("https://dict-service.example/mobads_dict/batch_query");
            request.request = builder.build();
            request.enqueue(new HttpCallback() {
                @Override
                public void onFailure(HttpRequest httpRequest, HttpError httpError) {
                }

                @Override
                public void onResponse(HttpResponse httpResponse) {
                    isVerifyPassed(key, httpResponse);
                }
            });
        } catch (JSONException e) {
        }
    }

    private static boolean onVerifyResponse(String key, HttpResponse response) {
        return AdVerifier.isVerifyPassed(key, response);
    }

    /**
     * @param key      {@link AdVerifier#queryAuditStatus(int, String, VerifyCallback)} 方法拼接的 key
     * @param response 审核查询的响应
     */
    public static boolean isVerifyPassed(String key, HttpResponse response) {
        // 请求失败的情况不影响
        if (!response.isSuccessful()) {
            return true;
        }

        String responseBodyStr = null;
        try {
            responseBodyStr = response.body.string();
        } catch (IOException e) {
        }

        new StringBuilder("parseVerifyResponse verifyId = ").append(key).append(" ").append(responseBodyStr);
        if (StringUtils.isEmpty(responseBodyStr)) {
            return true;
        } else {
            try {
                JSONObject resp = new JSONObject(responseBodyStr);
                // The result is a fail only when the body has status "success", a result object,
                // an sdk_ad_audit object and the value 2 under the key; a missing key reads as 0.
                // Example: {"status":"success","result":{"sdk_ad_audit":{"3_abc":2}}} gives false
                // for key "3_abc" and true for "3_abd".
                if ("success".equals(resp.optString("status"))) {
                    JSONObject result = resp.optJSONObject("result");
                    if (result == null) {
                        return true;
                    }
                    JSONObject list = result.optJSONObject("sdk_ad_audit");
                    if (list == null) {
                        return true;
                    }
                    // 审核状态为 2 时不通过
                    return list.optInt(key, 0) != 2;
                }
            } catch (JSONException e) {
            }
        }
        // Reached when the status is not "success" or the JSON cannot be parsed, and both cases
        // count as passed.
        return true;
    }

    /**
     * A callback with a single completion hook that carries no result.
     */
    public interface VerifyCallback {

        void onVerifyFinished();
    }
}
