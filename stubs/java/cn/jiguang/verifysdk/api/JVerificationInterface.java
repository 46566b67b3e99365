// Stand-in for the JVerification one-tap carrier sign-in SDK. The SIM number is the system
// property "stub.sim.number"; without one every check and login fails. A successful login
// issues a fresh random token recorded against the number (see phoneForToken). No auth page
// is built: loginAuth answers as if its login button was pressed. Results arrive on the main looper.
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class JVerificationInterface {
    private static final int CODE_INIT_OK = 8000;
    private static final int CODE_PRELOGIN_OK = 7000;
    private static final int CODE_PRELOGIN_FAIL = 7001;
    private static final int CODE_LOGIN_OK = 6000;
    private static final int CODE_LOGIN_FAIL = 6001;

    // token -> phone number, for every token this stand-in issued.
    private static final Map<String, String> issuedTokens = new ConcurrentHashMap<>();

    private static boolean initialized;
    private static LoginSettings lastSettings;
    private static boolean authPageOpen;

    public static void init(Context context, int timeout, final RequestCallback<String> callback) {
        initialized = true;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(CODE_INIT_OK, "init success");
                }
            }
        });
    }

    /**
     * Enabled in this stub only when the stub.sim.number property holds a non-blank number, unlike
     * JVerification, which judges whether the current network environment supports carrier
     * verification.
     */
    public static boolean checkVerifyEnable(Context context) {
        return simNumber() != null;
    }

    public static void preLogin(Context context, int timeout, final PreLoginListener listener) {
        final String number = simNumber();
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (number != null) {
                    listener.onResult(CODE_PRELOGIN_OK, "prelogin success");
                } else {
                    listener.onResult(CODE_PRELOGIN_FAIL, "no SIM number");
                }
            }
        });
    }

    /**
     * No auth page is shown in this stub: the result is posted at once as if the login button was
     * tapped, whereas JVerification opens its authorization page and waits for the user.
     */
    public static void loginAuth(Context context, LoginSettings settings, final VerifyListener listener) {
        lastSettings = settings;
        authPageOpen = true;
        final String number = simNumber();
        final String operator = operatorName(context);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (number != null) {
                    String token = UUID.randomUUID().toString();
                    issuedTokens.put(token, number);
                    if (lastSettings == null || lastSettings.isAutoFinish()) {
                        authPageOpen = false;
                    }
                    if (listener != null) {
                        listener.onResult(CODE_LOGIN_OK, token, operator);
                    }
                } else if (listener != null) {
                    listener.onResult(CODE_LOGIN_FAIL, "no SIM number", operator);
                }
            }
        });
    }

    public static void dismissLoginAuthActivity() {
        authPageOpen = false;
    }

    // The number a token was issued for, or null for any token this stand-in did not issue.
    public static String phoneForToken(String token) {
        return token == null ? null : issuedTokens.get(token);
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private static String simNumber() {
        String number = System.getProperty("stub.sim.number");
        if (number == null || number.trim().isEmpty()) {
            return null;
        }
        return number.trim();
    }

    private static String operatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm == null ? null : tm.getSimOperatorName();
            return name == null ? "" : name;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
