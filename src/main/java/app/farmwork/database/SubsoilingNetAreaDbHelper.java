/*
 * Opens the given database file and, through TableDbHelper, creates subsoiling_net_area with an id
 * and lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 深松联网地块的轨迹点（表 subsoiling_net_area）
 */
public class SubsoilingNetAreaDbHelper extends TableDbHelper {

    public SubsoilingNetAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "subsoiling_net_area", trackColumns("distance"));
    }
}
