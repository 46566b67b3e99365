/*
 * Base for the public ad objects. It wraps one adapter, builds an SdkAssets view over that
 * adapter's product, and forwards type queries and destroy calls to the adapter. Its static
 * helpers work per slot: isReady asks the engine's cache whether the slot has a cached adapter and
 * posts a stats task with the answer. preloadAd builds a PRELOAD AdTask whose listener relays
 * success or error to an optional caller listener, then hands the task to the shared engine
 * instance.
 */
package com.elravo.sdk.business.ad;

import android.app.Activity;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.api.IAdPreloadListener;
import com.elravo.api.ISdkDrivePolicy;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.cache.AdnAdapterCache;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.business.engine.AdTask;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.stats.wa.PreloadStatsRunnable;
import com.elravo.sdk.util.TaskScheduler;

public class BaseAd {

    @NonNull
    public AdnAdapterBase mAdapter;
    public SdkAssets mSdkAssets;

    public BaseAd(@NonNull AdnAdapterBase adapter) {
        mAdapter = adapter;
        // SdkAssets is built once here from this adapter's product. mAdapter is public and not
        // final, so assigning a new adapter later does not rebuild mSdkAssets.
        mSdkAssets = new SdkAssets(adapter.getProduct());
    }

    @CallSuper
    public void destroy() {
        mAdapter.destroy();
    }

    @AdConstants.AdTypeDef
    public final int getAdType() {
        return mAdapter.getAdapterType();
    }

    @NonNull
    public AdnAdapterBase getAdapter() {
        return mAdapter;
    }

    public static boolean isReady(String slotKey, @NonNull AdEngineBase adEngine) {
        AdnAdapterCache adnAdapterCache = adEngine.getAdCacheStrategy();
        // Without a cache strategy the slot counts as not ready, and no stats task is posted on
        // that path.
        if (null != adnAdapterCache) {
            boolean isReady = adnAdapterCache.hasAdapter(slotKey);
            // 统计广告是否存在
            TaskScheduler.post(4, new PreloadStatsRunnable(slotKey, isReady, adEngine));
            return isReady;
        }
        return false;
    }

    public static void preloadAd(@NonNull final Activity activity, @NonNull final AdEngineBase adEngine, @AdConstants.AdTypeDef final int adType,
                                 @NonNull final String slotKey, @Nullable ISdkDrivePolicy drivePolicy, @Nullable final IAdPreloadListener preloadAdListener) {
        // Forwards -1 for both corner sizes, which is what the size setter receives when the
        // caller gives no dimensions.
        preloadAd(activity, adEngine, adType, slotKey, -1, -1, drivePolicy, preloadAdListener);
    }

    public static void preloadAd(@NonNull final Activity activity, @NonNull final AdEngineBase adEngine, @AdConstants.AdTypeDef final int adType,
                                 @NonNull final String slotKey, int corner_dp_width, int corner_dp_height,
                                 @Nullable ISdkDrivePolicy drivePolicy, @Nullable final IAdPreloadListener preloadAdListener) {
        AdTask.Builder builder = new AdTask.Builder();
        builder.slotId = slotKey;
        // preload
        builder.loadType = AdConstants.LoadType.PRELOAD;
        builder.adType = adType;
        builder.drivePolicy = drivePolicy;
        // activity and size are set through chained calls, while engine and listener are assigned
        // as fields on the builder the chain returns.
        AdTask.Builder sizedBuilder = builder.activity(activity).size(corner_dp_width, corner_dp_height);
        sizedBuilder.engine = adEngine;
        // preloadAdListener is optional, so each callback null-checks it. onAdLoaded reports only
        // the fact of success and does not pass the loaded adapter on.
        sizedBuilder.listener = new AdTask.TaskListener() {
            @Override
            public void onAdLoaded(@NonNull AdnAdapterBase adapter) {
                if (null != preloadAdListener) {
                    preloadAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdError(@NonNull AdError error) {
                if (null != preloadAdListener) {
                    preloadAdListener.onAdError(error);
                }
            }
        };
        AdTask task = builder.build();
        // The task runs on AdEngine.EngineHolder.INSTANCE. The adEngine argument reaches the load
        // only through the task's engine field.
        AdEngine.EngineHolder.INSTANCE.load(task);
    }
}
