/*
 * Opens the given database file and, through TableDbHelper, creates auto_gps_area with an id and
 * lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 绕地测量的定位点（表 auto_gps_area）
 */
public class AutoGpsAreaDbHelper extends TableDbHelper {

    public AutoGpsAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "auto_gps_area", trackColumns("distance"));
    }
}
