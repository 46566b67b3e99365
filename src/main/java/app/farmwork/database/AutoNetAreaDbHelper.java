/*
 * Opens the given database file and, through TableDbHelper, creates auto_net_area with an id and
 * lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 自动联网地块的轨迹点（表 auto_net_area）
 */
public class AutoNetAreaDbHelper extends TableDbHelper {

    public AutoNetAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "auto_net_area", trackColumns("distance"));
    }
}
