/*
 * Decides when in-memory stats are flushed and when a snapshot is queued for upload, driven by a
 * Handler on the looper of the thread that first needs it. scheduleUpload and scheduleSave act at
 * once when their interval has passed since the last action. Otherwise each posts a single delayed
 * check message that later calls onFlush or enqueueSnapshot. Snapshots go to a StatsUploadManager
 * built with the subclass's uploader. saveToFile writes JSON into a per-directory, per-day folder,
 * writing a temporary file first and renaming it.
 */
package com.elravo.sdk.stats.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class StatsScheduler {

    private static final int MSG_UPLOAD_CHECK = 1001;

    private static final int MSG_SAVE_CHECK = 1002;

    public static final String TAG = "d";

    @NonNull
    public AdEngineBase engine;

    /**
     * 上次触发上传的系统时间，此处固定延迟触发上传，不需要不断刷新最新值
     */
    private long lastUploadTime;

    /**
     * 上次保存的系统时间，此处固定延迟触发保存，不需要不断刷新最新值。
     */
    private long lastSaveTime;

    /**
     * This is built in the constructor through createUploader(), so the subclass's createUploader
     * runs before the subclass constructor body and cannot rely on fields that body sets.
     */
    @NonNull
    private StatsUploadManager pendingQueue;

    @NonNull
    public StatsConfig config;

    @Nullable
    public BaseStatsUploader uploader;

    public StatsScheduler(@NonNull AdEngineBase engine, @NonNull StatsConfig config) {
        this.engine = engine;
        this.config = config;
        this.pendingQueue = new StatsUploadManager(engine, config, createUploader());
    }

    public abstract void loadConfig();

    private void uploadNow() {
        lastUploadTime = System.currentTimeMillis();
        onFlush();
    }

    public final void scheduleUpload() {
        // This reads as (lastUploadTime set and the elapsed time above the interval) or
        // shouldUploadNow(). The interval value is compared with a millisecond difference and also
        // passed as a millisecond delay. Before the first upload lastUploadTime is 0, so only
        // shouldUploadNow can trigger an immediate flush.
        if (lastUploadTime > 0 && System.currentTimeMillis() - lastUploadTime > config.getIntervalSec() || shouldUploadNow()) {
            getHandler().removeMessages(MSG_UPLOAD_CHECK);
            uploadNow();
        } else if (!getHandler().hasMessages(MSG_UPLOAD_CHECK)) {
            // At most one pending check is kept, so repeated calls within the interval do not push
            // the deadline back.
            getHandler().sendEmptyMessageDelayed(MSG_UPLOAD_CHECK, config.getIntervalSec());
        }
    }

    public final void scheduleSave() {
        // Unlike scheduleUpload, this path leaves any pending MSG_SAVE_CHECK in place, so another
        // snapshot follows when that message fires.
        if (lastSaveTime > 0 && System.currentTimeMillis() - lastSaveTime > config.getTimeoutSec()) {
            enqueueSnapshot();
        } else if (!getHandler().hasMessages(MSG_SAVE_CHECK)) {
            getHandler().sendEmptyMessageDelayed(MSG_SAVE_CHECK, config.getTimeoutSec());
        }
    }

    /**
     * 快照塞入任务队列，准备上传
     */
    @CallSuper
    public void enqueueSnapshot() {
        StatsUploadManager queue = this.pendingQueue;
        // 队列中最多保留两个待处理的快照
        if (queue.pendingTasks.size() >= 2) {
            queue.pendingTasks.poll();
        }
        queue.pendingTasks.offer(queue.new UploadTask());
        queue.uploadNext();
        // Setting this here also covers the handler path, and it is what lets later scheduleSave
        // calls snapshot at once after the timeout has passed.
        lastSaveTime = System.currentTimeMillis();
    }

    /**
     * 将内存数据持久化到文件系统
     *
     * @param json json 字符串
     * @return 是否持久化成功
     */
    public final boolean saveToFile(@NonNull String json) {
        StatsUploadManager queue = this.pendingQueue;
        // Files land in filesDir/<directory>/<day>/<current millis>, with one folder per calendar
        // day formatted in the default locale.
        File dir = new File(AdEngineBase.getApplicationContext().getFilesDir() + File.separator
                + queue.config.directory);
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
        File dateDir = new File(dir.getPath(), date);
        if (!dateDir.exists() && !dateDir.mkdirs()) {
            return false;
        }
        queue.trimOldFiles(dateDir);
        File file = new File(dateDir.getPath(), String.valueOf(System.currentTimeMillis()));
        if (file.exists()) {
            FileUtils.deletePath(file.getPath());
        }
        // 先写入临时文件，成功后再重命名
        File tempFile = new File(file.getParent(), file.getName() + ".bak");
        // Writing to a .bak sibling first means the file appears under its timestamp name only
        // after the rename, and a failed write removes the partial temporary file. The return
        // value reflects the write, not the rename.
        boolean ret = FileUtils.writeFile(tempFile, json, false);
        if (ret) {
            tempFile.renameTo(file);
        } else {
            tempFile.delete();
        }
        return ret;
    }

    public abstract String getStatsName();

    public abstract boolean shouldUploadNow();

    public abstract BaseStatsUploader createUploader();

    public abstract void onFlush();

    private SchedulerHandler getHandler() {
        // The handler is created lazily and bound to Looper.myLooper(), so the thread of the first
        // scheduleUpload or scheduleSave call decides where the checks run.
        if (handler == null) {
            handler = new SchedulerHandler();
        }
        return handler;
    }

    public SchedulerHandler handler;

    public final class SchedulerHandler extends Handler {
        public SchedulerHandler() {
            super(Looper.myLooper());
        }

        /**
         * 各类调度逻辑
         */
        @Override
        public void handleMessage(Message msg) {
            int msgType = msg.what;
            if (MSG_UPLOAD_CHECK == msgType) {
                uploadNow();
            } else if (MSG_SAVE_CHECK == msgType) {
                enqueueSnapshot();
            }
        }
    }
}
