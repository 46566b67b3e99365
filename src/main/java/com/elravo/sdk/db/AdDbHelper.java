/*
 * Opens the action database at version 1 and creates the action table the first time the file is
 * made; on any version change, up or down, it drops and recreates the table, losing every stored
 * row.
 */
package com.elravo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 广告数据的 DB 定义类
 */
public final class AdDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "AdDBHelper";

    /**
     * Raising this runs onUpgrade on existing installs, which drops all stored actions.
     */
    private static final int DB_VERSION = 1;

    /** 数据库名称 */
    private static final String DB_NAME = "ads-info.db";



    public AdDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL(AdActionTable.CREATE_SQL);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade ignores both version numbers, so downgrades take the same drop-and-recreate
        // path.
        onUpgrade(db, 1, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drop must come before the create, because CREATE_SQL uses "if not exists" and would
        // otherwise keep the old table.
        db.execSQL(AdActionTable.DROP_SQL);
        this.onCreate(db);
    }

}
