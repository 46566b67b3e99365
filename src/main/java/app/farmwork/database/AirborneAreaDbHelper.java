/*
 * Opens the given database file and, through TableDbHelper, creates airborne_area with an id and
 * lng, lat and speed TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 机载地块的轨迹点（表 airborne_area，数值列为速度）
 */
public class AirborneAreaDbHelper extends TableDbHelper {

    public AirborneAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "airborne_area", trackColumns("speed"));
    }
}
