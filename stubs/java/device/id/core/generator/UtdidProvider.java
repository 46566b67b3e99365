// Stand-in for the device id SDK's id provider: hands out the per-install id held by ContextHolder.
package device.id.core.generator;

import device.id.core.ContextHolder;

public class UtdidProvider {
    private static final UtdidProvider INSTANCE = new UtdidProvider();

    public static UtdidProvider getInstance() {
        return INSTANCE;
    }

    // Null when no context was given to ContextHolder.
    public String getUtdid() {
        return ContextHolder.getInstance().getDeviceId();
    }
}
