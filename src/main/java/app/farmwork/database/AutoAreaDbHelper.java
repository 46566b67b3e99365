/*
 * Opens the given database file and, through TableDbHelper, creates auto_area with an id and lng,
 * lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 自动地块的边界点（表 auto_area）
 */
public class AutoAreaDbHelper extends TableDbHelper {

    public AutoAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "auto_area", trackColumns("distance"));
    }
}
