/*
 * fetch initializes the identifier SDK on the caller's thread. It then posts the lookup to the
 * main looper, so the callback always runs on the main thread, after fetch has returned.
 */
package app.common.core.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.common.core.device.IdentifierHelper;

/**
 * Fetches the anonymous device id (OAID) asynchronously and hands it to a callback.
 */
public class OaidHelper {
    /**
     * Called once per fetch.
     */
    public OaidCallback callback;

    public interface OaidCallback {
        void onOaidResult(String result);
    }

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    /**
     * The result comes on the main thread after this returns; it is "" when no id can be had.
     */
    public void fetch(Context context) {
        IdentifierHelper.init(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An unsupported state and a null id are treated the same way.
                String oaid = IdentifierHelper.isSupported() ? IdentifierHelper.getIdentifier() : null;
                callback.onOaidResult(oaid != null ? oaid : "");
            }
        });
    }
}
