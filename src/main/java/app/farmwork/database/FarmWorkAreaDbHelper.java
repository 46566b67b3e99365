/*
 * Opens the given database file and, through TableDbHelper, creates farm_work_area with an id and
 * lng, lat and distance TEXT columns.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 农事作业地块的轨迹点（表 farm_work_area）
 */
public class FarmWorkAreaDbHelper extends TableDbHelper {

    public FarmWorkAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "farm_work_area", trackColumns("distance"));
    }
}
