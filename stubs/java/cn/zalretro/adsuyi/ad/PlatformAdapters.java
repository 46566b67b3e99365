// Stand-in for the ADSuyi SDK's platform adapter loading: the request checks every ad type makes,
// and a platform's adapter classes looked up by class name (cn.zalretro.adsuyi.adapter.<platform>),
// so a platform whose adapter the app does not carry is just absent. No ad config is fetched: every
// position is served by the AdMobile platform, under the app's position id.
package cn.zalretro.adsuyi.ad;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;

import cn.zalretro.adsuyi.ADSuyiSdk;
import cn.zalretro.adsuyi.ad.error.ADSuyiError;
import cn.zalretro.adsuyi.config.ADSuyiInitConfig;

final class PlatformAdapters {
    static final String SDK = "adsuyi";
    static final String PLATFORM = "admobile";
    private static final String PACKAGE = "cn.zalretro.adsuyi.adapter." + PLATFORM;
    private static final int ERROR_NOT_INIT = -1001;
    private static final int ERROR_NO_PRIVACY_AGREEMENT = -1002;
    private static final int ERROR_BAD_REQUEST = -1003;
    static final int ERROR_NO_ADAPTER = -1004;

    private PlatformAdapters() {
    }

    /** The error a request gets before any platform is asked, or null. */
    static ADSuyiError requestError(Activity activity, ViewGroup container, String posId) {
        ADSuyiInitConfig config = ADSuyiSdk.getInstance().getConfig();
        if (config == null) {
            return ADSuyiError.createErrorDesc(SDK, posId, ERROR_NOT_INIT, "SDK not initialised");
        } else if (!config.isAgreePrivacyStrategy()) {
            return ADSuyiError.createErrorDesc(SDK, posId, ERROR_NO_PRIVACY_AGREEMENT,
                    "privacy strategy not agreed");
        } else if (activity == null || container == null || posId == null || posId.isEmpty()) {
            return ADSuyiError.createErrorDesc(SDK, posId, ERROR_BAD_REQUEST,
                    "activity, container and position id are required");
        }
        return null;
    }

    /** A new instance of the platform's class (name relative to its package), or null when the app lacks it. */
    static Object create(String name, Class<?>[] types, Object... args) {
        try {
            return Class.forName(PACKAGE + name).getConstructor(types).newInstance(args);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("platform adapter " + name, e);
        }
    }

    /** Calls the adapter's public no-argument method. */
    static void call(Object adapter, String method) {
        try {
            adapter.getClass().getMethod(method).invoke(adapter);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("platform adapter method " + method, e);
        }
    }

    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            throw (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        throw new IllegalStateException(cause);
    }
}
