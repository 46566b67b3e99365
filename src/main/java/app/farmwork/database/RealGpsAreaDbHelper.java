/*
 * Opens the given database file and, through TableDbHelper, creates real_gps_area with an id and
 * lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 逐点测量的定位点（表 real_gps_area）
 */
public class RealGpsAreaDbHelper extends TableDbHelper {

    public RealGpsAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "real_gps_area", trackColumns("distance"));
    }
}
