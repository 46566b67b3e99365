/*
 * Opens the given database file and, through TableDbHelper, creates airborne_net_area with an id
 * and lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 机载联网地块的轨迹点（表 airborne_net_area）
 */
public class AirborneNetAreaDbHelper extends TableDbHelper {

    public AirborneNetAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "airborne_net_area", trackColumns("distance"));
    }
}
