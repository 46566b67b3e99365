/*
 * Keeps user action records in a SQLite table and mirrors up to 200 of them in an in-memory queue,
 * so that counts of recent actions per time window can be answered from memory. The constructor
 * opens read and write handles, and ensureTableLoaded fills the queue once from the newest rows,
 * on a worker when called on the main looper. A write first evicts the queue head (the oldest
 * record) and deletes its row when the queue already holds 200, then replaces the new row and
 * appends it to the queue. The shared lock makes each size check, poll, add and count atomic
 * against the others.
 */
package com.elravo.sdk.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elravo.sdk.business.engine.AdEngineBase;
import com.elravo.sdk.db.AdActionTable;
import com.elravo.sdk.db.AdDbHelper;
import com.elravo.sdk.db.UserActionRecord;
import com.elravo.sdk.util.LogUtil;
import com.elravo.sdk.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 本地数据处理类
 */
public final class ActionCacheManager {
    /**
     * Used only by the exception log in insertAction.
     */
    private static final String TAG = "LocalCacheManager";

    /**
     * 本地缓存记录的最大个数
     */
    private static final int MAX_RECORDS = 200;

    /**
     * Public so AsyncActionWriter can synchronize on the same monitor. The queue is concurrent by
     * itself, but a size check followed by a poll must happen under one lock to stay atomic.
     */
    public final Object lock = new Object();
    /**
     * Flipped once by getAndSet and never reset, so the load is attempted at most once, even if it
     * fails.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * Ordered oldest at the head and newest at the tail, mirroring the rows kept in the table.
     */
    public final Queue<UserActionRecord> pendingActions = new ConcurrentLinkedQueue();

    private SQLiteDatabase readDb;
    /**
     * Public because AsyncActionWriter runs its own delete and replace transactions on this
     * handle.
     */
    public SQLiteDatabase writeDb;

    public static final int DEFAULT_FLAG = 0;

    /**
     * Getting either handle opens the database file, which runs AdDbHelper.onCreate the first
     * time.
     */
    public ActionCacheManager() {
        AdDbHelper dbHelper = new AdDbHelper(AdEngineBase.getApplicationContext());
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
    }

    /**
     * Evicts the head only when the queue already holds at least MAX_RECORDS. For example, 200
     * becomes 199 after the poll and 200 again after the following insert, so the cache settles at
     * 200.
     */
    private void trimOverflow() {
        UserActionRecord firstRecord;
        synchronized (lock) {
            if (pendingActions.size() < MAX_RECORDS) {
                return;
            }

            firstRecord = pendingActions.poll();
            // Another thread may have emptied the queue between the size check and the poll.
            if (firstRecord == null) {
                return;
            }

            LogUtil.log("check and delete user action, poll one.  current count = " + pendingActions.size(), new Object[0]);
        }

        // The delete runs outside the lock. If it throws, the record is already gone from the
        // queue but its row can stay in the table.
        try {
            writeDb.beginTransaction();
            int deleteCount = writeDb.delete(AdActionTable.TABLE_NAME,
                    AdActionTable.COLUMN_ID + "=?", new String[]{String.valueOf(firstRecord.id)});
            LogUtil.log("check and delete user action, delete count = " + deleteCount + ", current count = "
                    + pendingActions.size(), new Object[0]);
            writeDb.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.log("check and delete user action exception, message = " + e.getMessage(), new Object[0]);
        } finally {
            writeDb.endTransaction();
        }
    }

    /**
     * Loads, trims, then writes, in that order, so the eviction check sees the loaded queue before
     * the new record is counted.
     */
    private void insertAction(@NonNull UserActionRecord action) {
        ensureTableLoaded();

        trimOverflow();

        // 插入数据。如果 id 相同则更新
        ContentValues values = new ContentValues();
        values.put(AdActionTable.COLUMN_ID, action.id);
        values.put(AdActionTable.COLUMN_SLOT_ID, action.slotId);
        values.put(AdActionTable.COLUMN_TIME, action.time);
        values.put(AdActionTable.COLUMN_ACTION_TYPE, action.actionType);
        values.put(AdActionTable.COLUMN_ACTION_HASH, action.hash);

        try {
            // 开启事务
            writeDb.beginTransaction();
            // insert
            writeDb.replace(AdActionTable.TABLE_NAME, null, values);
            // 设置事务标志为成功，在 finally 中会提交事务。如果没有调用该方法，事务将会回滚
            writeDb.setTransactionSuccessful();

            // Reached only if replace did not throw. A record whose id already exists overwrites
            // its row but adds a second queue entry, which counts see twice.
            synchronized (lock) {
                // Stores a copy, so later changes to the caller's object do not reach the cache.
                pendingActions.add(new UserActionRecord(action.id, action.slotId, action.actionType, action.time, action.hash));
                LogUtil.log("save user info success, ad_time = " + values.get(AdActionTable.COLUMN_TIME) +
                        ", total count = " + pendingActions.size(), new Object[0]);
            }
        } catch (Exception e) {
            LogUtil.log(TAG, e.getMessage());
        } finally {
            writeDb.endTransaction();
        }
    }

    /**
     * 查询玩家各时间范围内的行为
     *
     * @param actionHash 组id，-1 表示不区分组
     * @param actionType           行为类型
     * @param timeRangeContainers  时间范围集合，相对于当前时间的毫秒数
     */
    @Nullable
    public int[] countActions(int actionHash, @NonNull String actionType, @NonNull int[] timeRangeContainers) {
        // On the main looper the load is only scheduled here, so the first counts can run against
        // an empty queue.
        ensureTableLoaded();

        // A negative maximum covers both an empty array and an array where every range is
        // negative; either case returns null.
        int maxTime = maxValue(timeRangeContainers);
        if (maxTime < 0) {
            return null;
        }

        int rangeCount = timeRangeContainers.length;
        int[] result = new int[rangeCount];
        // Taken once, so every window is measured from the same instant.
        long now = System.currentTimeMillis();


        synchronized (lock) {
            // -1 means any group. With ranges {60000, 3600000}, a record 30 s old adds to both
            // slots ({1,1}), and one 10 min old adds only to the second ({0,1}). The windows are
            // nested, not disjoint.
            if (actionHash == -1) {
                for (int i = 0; i < timeRangeContainers.length; i++) {
                    for (UserActionRecord record : pendingActions) {
                        if (actionType.equals(record.actionType)) {
                            long diff = now - record.time;
                            // The comparison is inclusive. A record with a future timestamp has a
                            // negative diff and counts in every window.
                            if (diff <= timeRangeContainers[i]) {
                                result[i] += 1;
                            }
                        }
                    }
                }
            } else {
                for (int i = 0; i < timeRangeContainers.length; i++) {
                    for (UserActionRecord record : pendingActions) {
                        if (actionType.equals(record.actionType) && actionHash == record.hash) {
                            long diff = now - record.time;
                            if (diff <= timeRangeContainers[i]) {
                                result[i] += 1;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }


    public void ensureTableLoaded() {
        if (initialized.getAndSet(true)) {
            return;
        }

        LogUtil.log("init ac table first", new Object[0]);

        // Reads are kept off the main thread by handing them to TaskScheduler. Any other thread
        // loads synchronously before returning.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            TaskScheduler.execute(0, new Runnable() {
                @Override
                public void run() {
                    loadFromDatabase();
                }
            });
        } else {
            loadFromDatabase();
        }
    }

    /**
     * Replaces the queue with the newest MAX_RECORDS rows by time. The rows arrive in DESC order
     * and are reversed, so the queue head is the oldest record, and poll evicts that one.
     */
    public void loadFromDatabase() {
        Cursor c = null;
        try {
            // 查询缓存中最新 MAX_RECORDS 条数据
            ArrayList<UserActionRecord> actionList = new ArrayList();
            // With ORDER BY time DESC and LIMIT MAX_RECORDS, only the newest 200 rows are read.
            // Older rows stay in the table.
            c = readDb.query(false,
                    AdActionTable.TABLE_NAME,
                    null,
                    null,
                    null,
                    null,
                    null,
                    AdActionTable.COLUMN_TIME + " DESC",
                    String.valueOf(MAX_RECORDS));

            if (c != null) {
                while (c.moveToNext()) {
                    // getColumnIndex returns -1 for a missing column, and the getter then throws,
                    // which the Throwable catch logs.
                    String nId = c.getString(c.getColumnIndex(AdActionTable.COLUMN_ID));
                    String slotId = c.getString(c.getColumnIndex(AdActionTable.COLUMN_SLOT_ID));
                    String actionType = c.getString(c.getColumnIndex(AdActionTable.COLUMN_ACTION_TYPE));
                    long time = c.getLong(c.getColumnIndex(AdActionTable.COLUMN_TIME));
                    int hash = c.getInt(c.getColumnIndex(AdActionTable.COLUMN_ACTION_HASH));
                    actionList.add(new UserActionRecord(nId, slotId, actionType, time, hash));
                }
            }

            // Clear and refill happen under one lock, so counts never see a half-built queue.
            // Entries added to the queue before this point are discarded, not merged.
            synchronized (lock) {
                pendingActions.clear();
                // The rows arrived newest first. Reversing them puts the oldest at the head, where
                // poll evicts.
                Collections.reverse(actionList);
                pendingActions.addAll(actionList);
                LogUtil.log("init user action table success, count = " + pendingActions.size(), new Object[0]);
            }
        } catch (Throwable throwable) {
            // On failure the queue is left as it was.
            LogUtil.log(throwable.getMessage(), new Object[0]);
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * With {5000, 60000, 1000} the loop keeps 60000. The -1 for an empty array is treated as
     * invalid by countActions.
     */
    private static int maxValue(@NonNull int[] values) {
        if (values.length == 0) {
            LogUtil.log("select action info failed, invalidate input params", new Object[0]);
            return -1;
        }
        int maxValue = values[0];
        for (int item : values) {
            if (maxValue < item) {
                maxValue = item;
            }
        }
        return maxValue;
    }
}
