/*
 * Opens the given database file and, through TableDbHelper, creates farm_work_net_area with an id
 * and lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 农事作业联网地块的轨迹点（表 farm_work_net_area）
 */
public class FarmWorkNetAreaDbHelper extends TableDbHelper {

    public FarmWorkNetAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "farm_work_net_area", trackColumns("distance"));
    }
}
