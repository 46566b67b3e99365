/*
 * Binds TableDbHelper to the test_area table, with the column list that trackColumns builds from
 * "distance"; the other database arguments pass through unchanged.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 测试地块的边界点（表 test_area）
 */
public class TestAreaDbHelper extends TableDbHelper {

    public TestAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "test_area", trackColumns("distance"));
    }
}
