/*
 * One user action record. One constructor restores a stored row from all of its fields; the other
 * makes a new record with a random "AC-" id, the current time and a group hash built from uniqueId
 * and hash.
 */
package com.elravo.sdk.db;

import androidx.annotation.Nullable;

import com.elravo.sdk.util.StringUtils;

import java.util.UUID;

/**
 * 用户的行为记录
 */
public final class UserActionRecord {

    /**
     * 生成行为记录id
     * 格式：AC-uuid
     */
    private static String generateId() {
        // The random UUID keeps ids distinct, which the table's primary key on id requires.
        return "AC-" + UUID.randomUUID();
    }

    public String slotId;

    public String actionType;

    // 记录时间戳
    public long time;

    public String id;

    /**
     * Group hash compared in countActions. It is -1 when uniqueId or hash was empty.
     */
    public int hash;

    /**
     * The tag argument is stored as hash.
     */
    public UserActionRecord(String id, String slotId, String actionType, long time, int tag) {
        this.slotId = slotId;
        this.actionType = actionType;
        this.time = time;
        this.id = id;
        this.hash = tag;
    }

    private String getSlotId() {
        return slotId;
    }

    private String getActionType() {
        return actionType;
    }

    private long getTime() {
        return time;
    }

    private int getHash() {
        return hash;
    }

    private String getId() {
        return id;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("slot_id=").append(slotId).append(", ").append(
                "hash=").append(hash).append(", ").append(
                "time=").append(time).append(", ").append(
                "action_type=").append(actionType);
        return sb.toString();
    }

    private static int combinedHash(@Nullable String uniqueId, @Nullable String hash) {
        // Both parts must be non-empty. For example, "u1" and "g" give "u1-g".hashCode(), and
        // either one empty gives -1.
        return (StringUtils.isNotEmpty(uniqueId) && StringUtils.isNotEmpty(hash))
                ? (uniqueId + "-" + hash).hashCode()
                : -1;
    }

    public UserActionRecord(String slotId, String actionType, @Nullable String uniqueId, @Nullable String hash) {
        // The timestamp is in epoch milliseconds, the same clock countActions subtracts from.
        this(generateId(), slotId, actionType, System.currentTimeMillis(), combinedHash(uniqueId, hash));
    }
}
