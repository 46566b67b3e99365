/*
 * Keeps the push registration id in sync with the backend and reports opened notifications back to
 * the push SDK. The constructor reads the stored api_token and the last uploaded registration id
 * from the "measurement" preferences, and it uploads the current id only when the two differ. The
 * upload callback then saves the id through the shared editor. handleNotificationOpen takes the
 * notification JSON from the launching intent and reports its message id and channel code.
 */
package app.map.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.welbero.measurement_speed.util.ApiSetPushRegistrationId;
import cn.jpush.android.api.JPushInterface;

import org.json.JSONException;
import org.json.JSONObject;

import api.MeasureApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PushManager {
    public Context context;
    public Activity activity;

    public final SharedPreferences.Editor editor;
    public final String apiToken;

    public PushManager(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        SharedPreferences sharedPref = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        editor = sharedPref.edit();
        // apiToken and editor are set before the upload below because both the request and its
        // callback read them.
        apiToken = sharedPref.getString("api_token", null);
        String registrationId = JPushInterface.getRegistrationID(context);
        String registrationIdOld = sharedPref.getString("registrationId", "");
        // Because the stored value's equals is used, a null id from the SDK also counts as changed
        // and is uploaded.
        if (!registrationIdOld.equals(registrationId)) {
            uploadRegistrationId(registrationId);
        }
    }

    public void handleNotificationOpen() {
        // The payload comes from the intent's data URI first and from the JMessageExtra extra
        // second; if neither is present, the method returns without reporting.
        String payload = activity.getIntent().getData() != null ? activity.getIntent().getData().toString() : null;
        if (TextUtils.isEmpty(payload) && activity.getIntent().getExtras() != null) {
            payload = activity.getIntent().getExtras().getString("JMessageExtra");
        }
        if (TextUtils.isEmpty(payload)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(payload);
            String msgId = json.optString("msg_id");
            // optInt yields 0 when rom_type is absent, and 0 maps to the default channel name; the
            // byte cast leaves values up to 127 unchanged.
            byte platform = (byte) json.optInt("rom_type");
            String title = json.optString("n_title");
            String content = json.optString("n_content");
            String extras = json.optString("n_extras");
            String summary = "msgId:" + msgId + "\n" +
                    "title:" + title + "\n" +
                    "content:" + content + "\n" +
                    "extras:" + extras + "\n" +
                    "platform:" + getPlatformName(platform);
            // Reporting uses the same byte code as the name lookup; malformed JSON is swallowed by
            // the catch and nothing is reported.
            JPushInterface.reportNotificationOpened(context, msgId, platform);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Maps the numeric channel code to a vendor label; codes 1 to 5 and 8 have their own names,
     * and every other value gets the default label.
     */
    public final String getPlatformName(byte type) {
        String platform;
        switch (type) {
            case 1:
                platform = "xiaomi";
                break;
            case 2:
                platform = "huawei";
                break;
            case 5:
                platform = "vivo";
                break;
            case 4:
                platform = "oppo";
                break;
            case 8:
                platform = "fcm";
                break;
            case 3:
                platform = "meizu";
                break;
            default:
                platform = "jpush";
        }
        return platform;
    }


    public void initPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(context);
    }

    public void uploadRegistrationId(String registrationId) {
        String url = "https://api.example";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        MeasureApi measureApi = retrofit.create(MeasureApi.class);
        Call<ApiSetPushRegistrationId> call = measureApi.submitPushRegistrationId(apiToken, registrationId);
        call.enqueue(new Callback<ApiSetPushRegistrationId>() {
            @Override
            public void onResponse(Call<ApiSetPushRegistrationId> call, Response<ApiSetPushRegistrationId> response) {
                // Stores the id only when the server accepted it, so error statuses are retried.
                if (!response.isSuccessful()) {
                    return;
                }
                // Saves exactly the id that was sent; commit writes to disk synchronously on the
                // callback thread.
                editor.putString("registrationId", registrationId);
                editor.commit();
            }

            @Override
            public void onFailure(Call<ApiSetPushRegistrationId> call, Throwable t) {

            }
        });
    }
}
