/*
 * Names the action table and its columns, and builds its create and drop statements once when the
 * class loads.
 */
package com.elravo.sdk.db;

/**
 * Ad的本地实现
 */
public final class AdActionTable {
    /** 表名称 */
    public static final String TABLE_NAME = "ad_local_ac";

    /** 字段名-广告位 ID */
    public static final String COLUMN_SLOT_ID = "slotId";

    // 记录id 的值是唯一的
    public static final String COLUMN_ID = "id";

    /** 字段名-行为记录的时间戳 */
    public static final String COLUMN_TIME = "time";

    /** 字段名-触发的行为类型 */
    public static final String COLUMN_ACTION_TYPE = "action_type";

    /** 字段名-action 的分组标识 */
    public static final String COLUMN_ACTION_HASH = "action_hash";

    /** 删除表的语句 */
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

    /** 生成AD业务表的创建语句 */
    public static final String CREATE_SQL;

    static {
        // Columns are appended in order, and build drops the separator before the first one.
        TableSqlBuilder.CreateTableBuilder builder = TableSqlBuilder.createTable(TABLE_NAME);
        builder.addColumn(COLUMN_ID, TableSqlBuilder.TYPE_TEXT);
        // Appended right after the id column to make id the primary key, since addPrimaryKeyColumn
        // is private. The result is "create table if not exists ad_local_ac (id text primary key,
        // slotId text, time integer, action_type text, action_hash integer)".
        builder.sql.append(" primary key");
        CREATE_SQL = builder
                .addColumn(COLUMN_SLOT_ID, TableSqlBuilder.TYPE_TEXT)
                .addColumn(COLUMN_TIME, TableSqlBuilder.TYPE_INTEGER)
                .addColumn(COLUMN_ACTION_TYPE, TableSqlBuilder.TYPE_TEXT)
                .addColumn(COLUMN_ACTION_HASH, TableSqlBuilder.TYPE_INTEGER)
                .build();
    }

}
