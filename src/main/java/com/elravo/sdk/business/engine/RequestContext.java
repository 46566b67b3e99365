/*
 * Abstract base for per-request values, where every getter returns an empty string (or -1 for the
 * task start time) unless a subclass overrides it, and getProcessMap exposes one shared concurrent
 * map.
 */
package com.elravo.sdk.business.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RequestContext {
    public static final String KEY_SDK_REQUEST_ADNIDS = "adnids";

    /**
     * Public and returned as-is by getProcessMap, so callers read and write this same map;
     * ConcurrentHashMap rejects null keys and null values.
     */
    public ConcurrentHashMap<String, Object> mMap = new ConcurrentHashMap<String, Object>();

    public Map<String, Object> getProcessMap() {
        return mMap;
    }

    public String getArticleId() {
        return "";
    }

    public String getKeyWord() {
        return "";
    }

    public String getCp() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getStartCount() {
        return "";
    }

    public String getFlashMode() {
        return "";
    }

    public String getUrlId() {
        return "";
    }

    public String getLatitude() {
        return "";
    }

    public String getLotitude() {
        return "";
    }

    /**
     * 开始处理时间
     */
    public long getTaskStartTime() {
        return -1;
    }


}
