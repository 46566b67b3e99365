/*
 * Starts the SDK for an application. init() records the application, installs a global config
 * without encrypt helpers, and posts the engine setup and a config refresh to scheduler queue 1. A
 * CountDownLatch opens when that work ends, whether it succeeded or not. sInit turns true only on
 * success, so hasInit and waitForInitFinish report the outcome.
 */
package com.elravo.api;

import android.app.Application;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.config.server.FetchAllConfigManager;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.engine.RequestParams;
import com.elravo.sdk.util.TaskScheduler;

import java.util.concurrent.CountDownLatch;

/**
 * SDK 入口：初始化
 */
public final class NoahSdk {

    private static Application sApplication;
    private static volatile boolean sInit;
    /**
     * Starts at a count of 0, so waitForInitFinish called before any init returns at once with
     * false.
     */
    private static volatile CountDownLatch sInitLatch = new CountDownLatch(0);

    private NoahSdk() {
    }

    /**
     * Runs once per application; later calls return at once. The work runs on scheduler queue 1,
     * ahead of any load the caller starts next.
     */
    public static synchronized void init(@NonNull Application application, @NonNull final String appId) {
        // Compares by identity: the same Application returns at once, while a different
        // Application object runs init again.
        if (sApplication == application) {
            return;
        }
        sApplication = application;
        // Resets the flag and installs a fresh latch before posting, so waiters block on this run
        // and not on an earlier one.
        sInit = false;
        final CountDownLatch latch = new CountDownLatch(1);
        sInitLatch = latch;
        // The app hands in no encrypt helper, so requests and uploads go unencrypted.
        AdEngineBase.initGlobalConfig(application, new GlobalConfig(null, null));
        TaskScheduler.post(1, new Runnable() {
            @Override
            public void run() {
                try {
                    AdEngineBase engine = NoahAdContext.getAdContext();
                    engine.init(new RequestParams() {
                        @Override
                        public String getAppKey() {
                            return appId;
                        }
                    });
                    // 配置过期时刷新全量配置
                    new FetchAllConfigManager(engine).fetchConfig(false, false);
                    // Reached only if both steps above finish without throwing; otherwise sInit
                    // stays false while the finally block still releases waiters.
                    sInit = true;
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    public static boolean hasInit() {
        return sInit;
    }

    /**
     * Blocks until a started init has finished; false when init never ran or failed.
     */
    public static boolean waitForInitFinish() {
        try {
            // On interruption the thread's interrupt flag is restored and the current sInit is
            // returned, possibly false while init is still running.
            sInitLatch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sInit;
    }
}
