/*
 * Opens the given database file and creates the farm table through TableDbHelper, with an
 * auto-increment id followed by the thirteen columns below.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 待上报的地块（表 farm）；image 为本地图片文件的路径
 */
public class FarmDbHelper extends TableDbHelper {

    /**
     * area_num is the only INTEGER column. All the others, including points and perimeter, are
     * TEXT.
     */
    private static final String COLUMNS = "image TEXT, "
            + "mode TEXT, "
            + "area_num INTEGER, "
            + "points TEXT, "
            + "perimeter TEXT, "
            + "address TEXT, "
            + "name TEXT, "
            + "farm_group_id TEXT, "
            + "remarks TEXT, "
            + "owner_name TEXT, "
            + "owner_mobile TEXT, "
            + "year TEXT, "
            + "crop TEXT";

    public FarmDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "farm", COLUMNS);
    }
}
