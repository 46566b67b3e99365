/*
 * Stores each stats JSON string as a file named by the current millisecond time under a yyyy-MM-dd
 * folder in the app's files directory, and hands all stored files, newest first, to a
 * BaseStatsUploader. saveData writes through a .bak temporary file after trimming the day's
 * folder. scheduleUpload queues an UploadTask and uploadNext starts queued tasks one at a time;
 * the uploading flag stays set from a successful startUpload until the task's onUploadFinished
 * clears it and moves on. Date folders older than maxDays are swept at most once every twelve
 * hours.
 */
package com.elravo.sdk.stats.common;

import androidx.annotation.NonNull;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.stats.StatsKeys;
import com.elravo.sdk.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

public final class StatsUploadManager {

    private static final String TAG = "StatsDataUploadManager";

    /**
     * Twelve hours in milliseconds, 43200000; the expiry sweep runs at most once per this
     * interval.
     */
    private static final long CLEAN_INTERVAL_MS = 12 * 60 * 60 * 1000L;
    /**
     * Suffix of a file still being written; listing filters skip it, so a half-written file is
     * neither uploaded nor counted when trimming.
     */
    private static final String BAK_SUFFIX = ".bak";
    private static final int MAX_QUEUE_SIZE = 2;

    /**
     * Epoch milliseconds of the last sweep; it starts at 0, so the first sweep runs.
     */
    private long lastCleanTime;

    @NonNull
    public BaseStatsUploader uploader;
    @NonNull
    public StatsConfig config;
    @NonNull
    private AdEngineBase engine;
    @NonNull
    public Queue<UploadTask> pendingTasks = new LinkedList<>();
    /**
     * True while an uploader batch is in flight; uploadNext starts nothing while it is set.
     */
    public boolean uploading = false;

    public StatsUploadManager(@NonNull AdEngineBase engineBase, @NonNull StatsConfig statsConfig, @NonNull BaseStatsUploader baseStatsUploader) {
        this.engine = engineBase;
        this.config = statsConfig;
        this.uploader = baseStatsUploader;
    }

    private boolean saveData(@NonNull String jsonString) {
        File rootDir = new File(AdEngineBase.getApplicationContext().getFilesDir() + File.separator + config.directory);

        // Returns false without writing when the root or day folder cannot be created.
        if (!rootDir.exists() && !rootDir.mkdirs()) {
            return false;
        }
        // Folder names use the default locale and time zone and must match the pattern the sweep
        // parses, otherwise the sweep keeps them.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateFolder = dateFormat.format(new Date(System.currentTimeMillis()));

        File todayDir = new File(rootDir.getPath(), dateFolder);
        if (!todayDir.exists() && !todayDir.mkdirs()) {
            return false;
        }

        // Trimming runs before the new file is written: with maxFiles 250 and keepFiles 50, a
        // folder holding 250 files drops to 200 and then gains this one.
        trimOldFiles(todayDir);

        // Two saves in the same millisecond get the same name; the older file is deleted and
        // replaced.
        File dataFile = new File(todayDir.getPath(), String.valueOf(System.currentTimeMillis()));
        if (dataFile.exists()) {
            FileUtils.deletePath(dataFile.getPath());
        }

        // Data goes to name.bak first and is renamed only after a successful write; on failure the
        // temporary file is removed and false is returned.
        File tempFile = new File(dataFile.getParent(), dataFile.getName() + BAK_SUFFIX);
        boolean success = FileUtils.writeFile(tempFile, jsonString, false);
        if (success) {
            tempFile.renameTo(dataFile);
        } else {
            tempFile.delete();
        }

        String debugPath = "file path:" + dataFile.getPath();
        String debugResult = "save result:" + success;

        return success;
    }

    private void scheduleUpload() {
        // Keeps at most two tasks: with [A, B] queued, A is dropped and the queue becomes [B, C].
        if (pendingTasks.size() >= MAX_QUEUE_SIZE) {
            pendingTasks.poll();
        }
        pendingTasks.offer(new UploadTask());
        uploadNext();
    }

    /**
     * Each task lists the stored files once; installed as the uploader's listener, its
     * onUploadFinished releases the uploading flag and pulls the next queued task.
     */
    public final class UploadTask implements Callback2 {

        @Override
        public final void onUploadFinished() {
            uploading = false;
            uploadNext();
        }

        /**
         * Returns true only when files were handed to the uploader, after which the caller sets
         * uploading; expired folders are swept first so they are not collected.
         */
        public final boolean startUpload() {
            File appDir = new File(AdEngineBase.getApplicationContext().getFilesDir() + File.separator + config.directory);

            cleanExpiredFiles(StatsUploadManager.this, appDir);

            // 列出所有日期文件夹
            File[] dateDirs = appDir.listFiles(new FileFilter() {
                @Override
                public final boolean accept(File file) {
                    return file.isDirectory();
                }
            });
            // listFiles returns null when the folder is missing or unreadable; in that case, and
            // when no date folders exist, queued tasks stay and uploadNext tries the next one.
            if (dateDirs == null || dateDirs.length <= 0) {
                return false;
            }

            // 遍历所有日期文件夹收集文件
            List<File> fileList = new ArrayList<File>();
            for (File dateDir : dateDirs) {
                File[] files = dateDir.listFiles(new FileFilter() {
                    @Override
                    public final boolean accept(File file) {
                        return file.isFile() && !file.getName().endsWith(BAK_SUFFIX);
                    }
                });
                if (files != null) {
                    Collections.addAll(fileList, files);
                }
            }

            // With folders but no finished files, every queued task is discarded too, which ends
            // uploadNext's loop at its next poll.
            if (fileList.isEmpty()) {
                pendingTasks.clear();
                return false;
            }

            // Newest first by modification time: times 300, 100, 200 sort to 300, 200, 100; equal
            // times keep their order since Collections.sort is stable.
            Collections.sort(fileList, new Comparator<File>() {
                @Override
                public final int compare(File file, File file2) {
                    return file.lastModified() > file2.lastModified() ? -1 : (file.lastModified() == file2.lastModified() ? 0 : 1);
                }
            });

            BaseStatsUploader uploader = StatsUploadManager.this.uploader;
            // The listener is set before the files and the start call, so a finish notice from
            // this batch reaches this task.
            uploader.listener = this;
            uploader.setFiles(fileList);

            String debugText = "watting upload file count:" + fileList.size();

            StatsUploadManager.this.uploader.uploadNext();

            return true;
        }
    }

    private void removeExpiredFiles(@NonNull File appDir) {
        if (System.currentTimeMillis() - lastCleanTime < CLEAN_INTERVAL_MS) {
            return;
        }
        lastCleanTime = System.currentTimeMillis();

        File[] dateDirs = appDir.listFiles(new DirectoryFilter(this));
        if (dateDirs != null && dateDirs.length > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // maxDays 7 gives 604800000 ms; the 24L keeps the product in long so large day counts
            // do not wrap.
            long expireThreshold = config.maxDays * 24L * 3600 * 1000L;
            int deletedCount = 0;

            for (File dateDir : dateDirs) {
                try {
                    Date fileDate = dateFormat.parse(dateDir.getName());
                    long timestamp = fileDate.getTime();
                    long now = System.currentTimeMillis();

                    // A parsed name is local midnight, so with maxDays 7 a folder dated seven days
                    // back is deleted once now passes that midnight plus 7 days; a future date, as
                    // after the clock moves back, is deleted at once, and a name that fails to
                    // parse is skipped and kept.
                    boolean shouldDelete = timestamp <= 0 || timestamp > now || now - timestamp > expireThreshold;
                    if (shouldDelete) {
                        FileUtils.deletePath(dateDir.getPath());
                        deletedCount++;
                        String debugPath = "file path:" + dateDir.getPath();
                    }
                } catch (ParseException ignored) {
                }
            }

            // Reports the number of deleted date folders, not files, with the uploader's type.
            if (deletedCount > 0) {
                Map<String, String> params = new HashMap<>();
                params.put(StatsKeys.STF_COUNT, String.valueOf(deletedCount));
                params.put(StatsKeys.STF_TYPE, uploader.getType());
                engine.getWaPerfStats().addEvent("performance", "stats_dlf_ofd", params);
            }
        }
    }

    /**
     * Does nothing until the folder holds maxFiles finished files; then it sorts newest first and
     * deletes keepFiles files from the oldest end, so 250 files with keepFiles 50 lose indexes 249
     * down to 200.
     */
    public final void trimOldFiles(@NonNull File dir) {
        File[] files = dir.listFiles(new FileFilter() {
            @Override
            public final boolean accept(File file) {
                return file.isFile() && !file.getName().endsWith(BAK_SUFFIX);
            }
        });

        if (files != null && files.length >= config.maxFiles) {
            // 按修改时间降序排序（最新的在前）
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public final int compare(File file, File file2) {
                    long t1 = file.lastModified();
                    long t2 = file2.lastModified();
                    return t1 > t2 ? -1 : (t1 == t2 ? 0 : 1);
                }
            });

            int keepCount = config.keepFiles;

            // If keepFiles is not below the file count, nothing is deleted and no event is sent.
            if (files.length > keepCount) {
                // 删除最旧的 keepCount 个文件
                for (int i = files.length - 1; i >= files.length - keepCount; i--) {
                    FileUtils.deletePath(files[i].getPath());
                    String debugPath = "filepath:" + files[i].getPath();
                }

                Map<String, String> params = new HashMap<>();
                // Reports keepCount, which equals the number deleted because this branch needs
                // more files than keepCount.
                params.put(StatsKeys.STF_COUNT, String.valueOf(keepCount));
                params.put(StatsKeys.STF_TYPE, uploader.getType());
                engine.getWaPerfStats().addEvent("performance", "stats_dlf_ed", params);
            }
        }
    }

    private void reportTrimmedFiles(int count) {
        Map<String, String> params = new HashMap<>();
        params.put(StatsKeys.STF_COUNT, String.valueOf(count));
        params.put(StatsKeys.STF_TYPE, uploader.getType());
        engine.getWaPerfStats().addEvent("performance", "stats_dlf_ed", params);
    }

    public final void uploadNext() {
        // Polls tasks until one starts; a task whose startUpload returns false is dropped, and an
        // empty queue ends the call.
        while (!uploading) {
            UploadTask task = pendingTasks.poll();
            if (task == null) {
                return;
            }
            if (task.startUpload()) {
                uploading = true;
                return;
            }
        }
    }

    private void reportExpiredFiles(int count) {
        Map<String, String> params = new HashMap<>();
        params.put(StatsKeys.STF_COUNT, String.valueOf(count));
        params.put(StatsKeys.STF_TYPE, uploader.getType());
        engine.getWaPerfStats().addEvent("performance", "stats_dlf_ofd", params);
    }

    /**
     * Implemented by UploadTask, which startUpload installs as the uploader's listener.
     */
    public interface Callback2 {
        void onUploadFinished();
    }

    /**
     * Static so UploadTask can call it with its outer manager; it reads and updates that manager's
     * lastCleanTime, so it and removeExpiredFiles share one throttle.
     */
    public static void cleanExpiredFiles(StatsUploadManager manager, File appDir) {
        if (System.currentTimeMillis() - manager.lastCleanTime < CLEAN_INTERVAL_MS) {
            return;
        }
        manager.lastCleanTime = System.currentTimeMillis();

        File[] dateDirs = appDir.listFiles(new DirectoryFilter(manager));
        if (dateDirs != null && dateDirs.length > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            long expireThreshold = manager.config.maxDays * 24L * 3600 * 1000L;
            int deletedCount = 0;

            for (File dateDir : dateDirs) {
                try {
                    long timestamp = dateFormat.parse(dateDir.getName()).getTime();
                    long now = System.currentTimeMillis();

                    boolean shouldDelete = timestamp <= 0 || timestamp > now || now - timestamp > expireThreshold;
                    if (shouldDelete) {
                        FileUtils.deletePath(dateDir.getPath());
                        deletedCount++;
                        String debugPath = "file path:" + dateDir.getPath();
                    }
                } catch (ParseException ignored) {
                }
            }

            if (deletedCount > 0) {
                Map<String, String> params = new HashMap<>();
                params.put(StatsKeys.STF_COUNT, String.valueOf(deletedCount));
                params.put(StatsKeys.STF_TYPE, manager.uploader.getType());
                manager.engine.getWaPerfStats().addEvent("performance", "stats_dlf_ofd", params);
            }
        }
    }
}
