/*
 * Opens the given database file and creates the position table through TableDbHelper, with an
 * auto-increment id followed by the eleven columns below.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 待上报的定位记录（表 position）
 */
public class PositionDbHelper extends TableDbHelper {

    // 列顺序即 insert into position values(null,...) 的顺序；speed 存 "速度,精度,方向,卫星数"
    private static final String COLUMNS = "user_id TEXT, "
            + "lng TEXT, "
            + "lat TEXT, "
            + "time INTEGER, "
            + "speed TEXT, "
            + "status INTEGER, "
            + "type INTEGER, "
            + "address TEXT, "
            + "work_state INTEGER, "
            + "distance TEXT, "
            + "mode INTEGER";

    /**
     * Upgrading the version drops all stored positions.
     */
    public PositionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "position", COLUMNS);
    }
}
