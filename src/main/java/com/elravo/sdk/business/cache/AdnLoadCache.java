/*
 * Holds at most two ad network handlers, an active one and a pending one, each stamped with the
 * time it was set. putAdn clears any slot older than two minutes before it admits a new handler.
 * releaseAdn later clears the active slot inside a posted task and starts loading the pending
 * handler.
 */
package com.elravo.sdk.business.cache;

import androidx.annotation.Nullable;

import com.elravo.sdk.business.adn.BaseAdnHandler;
import com.elravo.sdk.util.TaskScheduler;

/**
 * 持有一个 active 和一个 pending 的 adn，超过两分钟未更新的会被清除
 */
public final class AdnLoadCache {

    private static final String TAG = "AdLoadManager";
    /**
     * Two minutes in milliseconds: 2 * 60 * 1000 = 120000.
     */
    private static final long EXPIRE_MS = 2 * 60 * 1000;

    @Nullable
    public BaseAdnHandler activeAdn;
    @Nullable
    public BaseAdnHandler pendingAdn;

    private long activeSetTime;
    private long pendingSetTime;

    private static BaseAdnHandler getActiveAdn(AdnLoadCache cache) {
        return cache.activeAdn;
    }

    private static BaseAdnHandler clearActiveAdn(AdnLoadCache cache) {
        cache.activeAdn = null;
        return null;
    }

    private static BaseAdnHandler getPendingAdn(AdnLoadCache cache) {
        return cache.pendingAdn;
    }

    /**
     * 将 adapter 放入队列中
     */
    private int putAdn(@androidx.annotation.NonNull BaseAdnHandler baseAdn) {
        // Both set times start at 0, so on a fresh cache both checks pass, but clearing a slot
        // that is already null changes nothing.
        if (System.currentTimeMillis() - activeSetTime > EXPIRE_MS) {
            activeAdn = null;
        }
        if (System.currentTimeMillis() - pendingSetTime > EXPIRE_MS) {
            pendingAdn = null;
        }
        if (activeAdn != null && pendingAdn != null) {
            // active 和 pending 都已存在，不再接收
            return -1;
        }
        // Returns -1 when both slots are full, 1 when only active is held and 0 otherwise, so
        // three calls on an empty cache return 1, 0, then -1. If an expired active leaves a live
        // pending, pending is promoted, the argument is dropped and 1 is returned.
        if (activeAdn == null) {
            if (pendingAdn != null) {
                // pending 提升为 active，传入的 adn 不保存
                activeAdn = pendingAdn;
                pendingAdn = null;
                activeSetTime = System.currentTimeMillis();
            } else {
                activeAdn = baseAdn;
                activeSetTime = System.currentTimeMillis();
            }
        } else {
            // active 已存在，传入的 adn 放入 pending
            pendingAdn = baseAdn;
            pendingSetTime = System.currentTimeMillis();
        }
        if (activeAdn != null && pendingAdn == null) {
            // 只有 active
            return 1;
        } else {
            return 0;
        }
    }

    private void releaseAdn(@androidx.annotation.NonNull final BaseAdnHandler baseAdn) {
        // The slot update and the pending load run inside a task posted to TaskScheduler, not
        // directly in this call.
        TaskScheduler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (activeAdn == baseAdn) {
                        activeAdn = null;
                    } else {
                        String message = "update adn state error, this is not allowed, baseAdn = " + baseAdn;
                    }
                    // Pending is not moved into the active slot here; it is only told to load with
                    // its own callback.
                    BaseAdnHandler pending = pendingAdn;
                    if (pending != null) {
                        pending.loadAd(pending.getAdCallBack());
                    }
                }
            }
        });
    }
}
