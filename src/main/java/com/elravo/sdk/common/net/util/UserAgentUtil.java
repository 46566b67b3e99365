/*
 * Reads the http.agent system property, so the value is whatever the runtime set for its own HTTP
 * stack.
 */
package com.elravo.sdk.common.net.util;

import androidx.annotation.NonNull;

public final class UserAgentUtil {

    private UserAgentUtil() {
    }

    /**
     * The system's HTTP user agent, empty when it has none.
     */
    @NonNull
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
