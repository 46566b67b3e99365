/*
 * Carries one ad load request through the engine: slot, ad type, load type, owning engine,
 * listener and optional UI targets, plus an id and a start time set at construction. Tasks are
 * made only through Builder, whose fields the private constructor copies once; AdEngine and
 * FetchDispatcher later write taskId directly. The load-type tests choose AdEngine's branches.
 * notifyLoaded and notifyError deliver results to the listener, inline for sync loads and through
 * TaskScheduler for all other load types.
 */
package com.elravo.sdk.business.engine;

import android.app.Activity;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.api.AdError;
import com.elravo.api.ISdkDrivePolicy;
import com.elravo.sdk.business.adn.adapter.AdnAdapterBase;
import com.elravo.sdk.business.bidding.BiddingInfo;
import com.elravo.sdk.constant.AdConstants;
import com.elravo.sdk.util.TaskScheduler;

import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * 一次广告加载请求的载体。
 */
public class AdTask {

    @Nullable
    public BiddingInfo bidding;
    /**
     * Not set by the constructor; FetchDispatcher.dispatch gives it a new UUID, and a cache hit in
     * AdEngine replaces it with the adapter's slot key.
     */
    public String taskId;
    public RequestContext loader;
    public long startTime;
    /**
     * Separate from loadType: TaskQueue skips tasks with this flag, while isPreloadLoad reads
     * loadType.
     */
    public boolean preload;
    /**
     * Random per task; AdEngine puts it in the stats session key.
     */
    public String requestId;
    public int priority = -1;
    public long delayTime = -1;
    public int loadType;
    public String slotId;
    @AdConstants.AdType
    public int adType;

    @Nullable
    public ISdkDrivePolicy drivePolicy;
    public AdEngineBase engine;
    public TaskListener listener;
    /**
     * Weak, so a pending task does not keep the Activity alive; get() can return null once it is
     * collected.
     */
    @Nullable
    public WeakReference<Activity> activityRef;
    @Nullable
    private ViewGroup container;
    @Nullable
    private Point size;

    @BidType
    public final int getBidType() {
        // The per-slot server setting "bidding_server" has default 0, and only the value 1 selects
        // bidding. Example: 1 returns BidType.BIDDING, whose value is 0; 0 or 2 return NORMAL,
        // whose value is 1.
        if (engine.getConfig().getIntConfigWithDefault(slotId, "bidding_server", 0) == 1) {
            return BidType.BIDDING;
        } else {
            return BidType.NORMAL;
        }
    }

    private String getTestDevice2(int index) {
        return engine.getSdkConfig().getTestDevice(index);
    }

    public final boolean isPreloadLoad() {
        return loadType == AdConstants.LoadType.PRELOAD;
    }

    public final boolean isCacheLoad() {
        return loadType == AdConstants.LoadType.CACHE;
    }

    public final boolean isSyncLoad() {
        return loadType == AdConstants.LoadType.SYNC;
    }

    private void setPriority(int priority) {
        this.priority = priority;
    }

    @NonNull
    private AdEngineBase getEngine() {
        return engine;
    }

    @Nullable
    private WeakReference<Activity> getActivityRef() {
        return activityRef;
    }

    private String getRequestId() {
        return requestId;
    }

    @AdConstants.AdType
    private int getAdType() {
        return adType;
    }

    /**
     * An annotation type used to hold int constants; its members are implicitly static final.
     */
    public @interface BidType {
        /**
         * 普通广告拉取
         */
        int NORMAL = 1;

        /**
         * 竞价广告拉取
         */
        int BIDDING = 0;
    }

    @AdConstants.LoadType
    private int getLoadType() {
        return loadType;
    }

    @NonNull
    private String getSlotId() {
        return slotId;
    }

    private long getStartTime() {
        return startTime;
    }

    private boolean isPreloadEnabled() {
        return preload;
    }

    private RequestContext getLoader() {
        return loader;
    }

    private boolean isCacheAvailable() {
        // The same test AdEngine.load uses to let a non-head task fetch at once.
        return isCacheLoad() && engine.getAdCacheStrategy().hasAdapter(slotId);
    }

    @Nullable
    private BiddingInfo getBidding() {
        return bidding;
    }

    private int getPriority() {
        return priority;
    }

    private String getTaskId() {
        return taskId;
    }

    @Nullable
    private ISdkDrivePolicy getDrivePolicy() {
        return drivePolicy;
    }

    private long getDelayTime() {
        return delayTime;
    }

    @Nullable
    private ViewGroup getContainer() {
        return container;
    }

    @Nullable
    private Point getSize() {
        return size;
    }

    /**
     * Of its methods only activity, size and build are public; other values are set through the
     * public fields.
     */
    public static final class Builder {
        public AdEngineBase engine;
        public String slotId;
        @AdConstants.AdType
        public int adType;
        public int loadType;
        public boolean preload;
        public RequestContext loader;
        public TaskListener listener;
        @Nullable
        public WeakReference<Activity> activityRef;
        @Nullable
        public ISdkDrivePolicy drivePolicy;
        /**
         * Starts at -1, like AdTask's own field, and the constructor copies it over the task's
         * value.
         */
        public long delayTime = -1;
        @Nullable
        public ViewGroup container;
        @Nullable
        public Point size;

        private Builder slotId(@NonNull String slotId) {
            this.slotId = slotId;
            return this;
        }

        private Builder adType(@AdConstants.AdType int adType) {
            this.adType = adType;
            return this;
        }

        private Builder drivePolicy(@Nullable ISdkDrivePolicy drivePolicy) {
            this.drivePolicy = drivePolicy;
            return this;
        }

        private Builder loadType(@AdConstants.LoadType int loadType) {
            this.loadType = loadType;
            return this;
        }

        private Builder preload() {
            this.preload = true;
            return this;
        }

        private Builder engine(AdEngineBase engine) {
            this.engine = engine;
            return this;
        }

        private Builder loader(RequestContext adLoader) {
            this.loader = adLoader;
            return this;
        }

        private Builder listener(TaskListener listener) {
            this.listener = listener;
            return this;
        }

        public final Builder activity(@NonNull Activity activity) {
            activityRef = new WeakReference<>(activity);
            return this;
        }

        private Builder container(@Nullable ViewGroup container) {
            this.container = container;
            return this;
        }

        public final Builder size(int width, int height) {
            this.size = new Point(width, height);
            return this;
        }

        private Builder delayTime(long delayTime) {
            this.delayTime = delayTime;
            return this;
        }

        public final AdTask build() {
            return new AdTask(this);
        }
    }

    private void setBidding(@NonNull BiddingInfo biddingInfo) {
        this.bidding = biddingInfo;
    }

    private void setTaskId(@NonNull String taskId) {
        this.taskId = taskId;
    }

    /**
     * Copies the builder fields once, so later builder changes do not reach the task; priority,
     * bidding and taskId keep their defaults.
     */
    private AdTask(Builder builder) {
        this.slotId = builder.slotId;
        this.loadType = builder.loadType;
        this.engine = builder.engine;
        this.activityRef = builder.activityRef;
        this.listener = builder.listener;
        this.loader = builder.loader;
        this.adType = builder.adType;
        this.requestId = UUID.randomUUID().toString();
        this.preload = builder.preload;
        // uptimeMillis is monotonic and pauses during deep sleep, so times measured from it leave
        // out sleep.
        this.startTime = SystemClock.uptimeMillis();
        this.container = builder.container;
        this.drivePolicy = builder.drivePolicy;
        this.size = builder.size;
        this.delayTime = builder.delayTime;
    }

    public final void notifyLoaded(final AdnAdapterBase adnAdapter) {
        runOnCallback(new Runnable() {
            @Override
            public void run() {
                // Without a listener the result is dropped.
                if (listener != null) {
                    listener.onAdLoaded(adnAdapter);
                }
            }
        });
    }

    public final void notifyError(final AdError error) {
        runOnCallback(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(error);
                }
            }
        });
    }

    // 同步加载时直接在当前线程回调，否则投递到回调线程
    private void runOnCallback(@NonNull Runnable runnable) {
        // Sync loads call back on the current thread, so in AdEngine's sync branch the listener
        // runs before finishTask removes the task.
        if (isSyncLoad()) {
            runnable.run();
        } else {
            TaskScheduler.post(2, runnable);
        }
    }

    public interface TaskListener {

        void onAdLoaded(AdnAdapterBase adapter);

        void onAdError(AdError adError);
    }
}
