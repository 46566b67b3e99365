/*
 * Opens the given database file and, through TableDbHelper, creates manual_area with an id and
 * lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 手动地块的边界点（表 manual_area）
 */
public class ManualAreaDbHelper extends TableDbHelper {

    public ManualAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "manual_area", trackColumns("distance"));
    }
}
