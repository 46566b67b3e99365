/*
 * Opens the given database file and, through TableDbHelper, creates harvest_net_area with an id
 * and lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 收获联网地块的轨迹点（表 harvest_net_area）
 */
public class HarvestNetAreaDbHelper extends TableDbHelper {

    public HarvestNetAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "harvest_net_area", trackColumns("distance"));
    }
}
