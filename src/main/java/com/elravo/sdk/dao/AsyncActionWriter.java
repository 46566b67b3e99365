/*
 * Writes user action records asynchronously and counts them through one shared ActionCacheManager,
 * held by a lazily created singleton. saveAsync posts a task that runs the same sequence as the
 * manager's insert path: load once, evict and delete the oldest row when 200 are cached, replace
 * the new row, then append it to the queue. It uses the manager's public lock and writeDb, so its
 * queue changes exclude the manager's own. Both count methods delegate to countActions, one with
 * -1 for any group and one with a given group.
 */
package com.elravo.sdk.dao;

import android.content.ContentValues;

import androidx.annotation.NonNull;

import com.elravo.sdk.db.AdActionTable;
import com.elravo.sdk.db.UserActionRecord;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.TaskScheduler;

/**
 * 本地数据操作类
 */
public final class AsyncActionWriter {
    /**
     * Used only by the exception log in the insert step.
     */
    private static final String TAG = "LocalCacheManager";

    /**
     * Assigned in the private constructor and read again by each scheduled task.
     */
    public ActionCacheManager cacheManager;

    /**
     * 异步把一条 UserActionRecord 落库并入内存缓存。
     */
    public void saveAsync(@NonNull final UserActionRecord action) {
        // The caller returns at once, and the database work runs on TaskScheduler.
        TaskScheduler.execute(0, new Runnable() {
            @Override
            public void run() {
                final ActionCacheManager manager = cacheManager;
                // If this task runs off the main looper, the load completes here before the size
                // check.
                manager.ensureTableLoaded();

                // 缓存已满时删除最早的一条记录
                UserActionRecord firstRecord = null;
                synchronized (manager.lock) {
                    // 200 matches ActionCacheManager.MAX_RECORDS, which is private there. Checking
                    // and polling under manager.lock keeps two writers from both seeing room.
                    if (manager.pendingActions.size() >= 200) {
                        firstRecord = manager.pendingActions.poll();
                        if (firstRecord != null) {
                            LogUtil.log("check and delete user action, poll one.  current count = " + manager.pendingActions.size(), new Object[0]);
                        }
                    }
                }
                if (firstRecord != null) {
                    // The delete runs in its own transaction outside the lock. A failure is
                    // logged, and the insert still proceeds.
                    try {
                        manager.writeDb.beginTransaction();
                        int deleteCount = manager.writeDb.delete(AdActionTable.TABLE_NAME,
                                AdActionTable.COLUMN_ID + "=?", new String[]{String.valueOf(firstRecord.id)});
                        LogUtil.log("check and delete user action, delete count = " + deleteCount + ", current count = "
                                + manager.pendingActions.size(), new Object[0]);
                        manager.writeDb.setTransactionSuccessful();
                    } catch (Exception e) {
                        LogUtil.log("check and delete user action exception, message = " + e.getMessage(), new Object[0]);
                    } finally {
                        manager.writeDb.endTransaction();
                    }
                }

                final ContentValues values = new ContentValues();
                values.put(AdActionTable.COLUMN_ID, action.id);
                values.put(AdActionTable.COLUMN_SLOT_ID, action.slotId);
                values.put(AdActionTable.COLUMN_TIME, action.time);
                values.put(AdActionTable.COLUMN_ACTION_TYPE, action.actionType);
                values.put(AdActionTable.COLUMN_ACTION_HASH, action.hash);

                try {
                    manager.writeDb.beginTransaction();
                    // The id column is the primary key, so replace overwrites a row with the same
                    // id instead of failing.
                    manager.writeDb.replace(AdActionTable.TABLE_NAME, null, values);
                    manager.writeDb.setTransactionSuccessful();

                    // The queue append happens only after replace has returned without throwing.
                    synchronized (manager.lock) {
                        manager.pendingActions.add(new UserActionRecord(action.id, action.slotId, action.actionType, action.time, action.hash));
                        LogUtil.log("save user info success, ad_time = " + values.get(AdActionTable.COLUMN_TIME) + ", total count = " + manager.pendingActions.size(), new Object[0]);
                    }
                } catch (Exception e) {
                    LogUtil.log(TAG, e.getMessage());
                } finally {
                    manager.writeDb.endTransaction();
                }
            }
        });
    }

    /**
     * Reached only through Holder, so one instance and one database helper exist.
     */
    private AsyncActionWriter() {
        cacheManager = new ActionCacheManager();
    }

    /**
     * INSTANCE is built when Holder is first initialized, and the JVM runs class initialization
     * once and thread-safely.
     */
    public static final class Holder {
        private static final AsyncActionWriter INSTANCE = new AsyncActionWriter();

        private Holder() {
        }

        public static AsyncActionWriter getInstance() {
            return INSTANCE;
        }
    }

    private static AsyncActionWriter getInstance() {
        return Holder.getInstance();
    }

    /**
     * 查询玩家各时间范围内的行为，不区分组
     *
     * @param actionType           行为类型
     * @param timeRangeContainers  时间范围集合，相对于当前时间的毫秒数
     */
    private int[] countByType(@NonNull String actionType, @NonNull int[] timeRangeContainers) {
        // -1 disables the group filter. Records built without a uniqueId or hash also carry -1,
        // but that only matters for filtered counts.
        return cacheManager.countActions(-1, actionType, timeRangeContainers);
    }

    /**
     * 查询玩家各时间范围内的行为，并区分组
     *
     * @param actionHash 组id
     * @param actionType           行为类型
     * @param timeRangeContainers  时间范围集合，相对于当前时间的毫秒数
     */
    private int[] countByTypeAndHash(int actionHash, @NonNull String actionType, @NonNull int[] timeRangeContainers) {
        // Passing -1 here gives the same result as countByType.
        return cacheManager.countActions(actionHash, actionType, timeRangeContainers);
    }

}
