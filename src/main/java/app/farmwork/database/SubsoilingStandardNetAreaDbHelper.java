/*
 * Opens the given database file and, through TableDbHelper, creates subsoiling_standard_net_area
 * with an id and lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 深松达标地块的轨迹点（表 subsoiling_standard_net_area）
 */
public class SubsoilingStandardNetAreaDbHelper extends TableDbHelper {

    public SubsoilingStandardNetAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "subsoiling_standard_net_area", trackColumns("distance"));
    }
}
