/*
 * Opens the given database file and creates the log table through TableDbHelper, with an
 * auto-increment id followed by a user, an INTEGER time and a TEXT value.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 待上报的日志（表 log）
 */
public class LogDbHelper extends TableDbHelper {

    // 列顺序即 insert into log values(null,?,?,?) 的顺序：用户、时间戳、内容
    private static final String COLUMNS = "user_id TEXT, "
            + "time INTEGER, "
            + "value TEXT";

    /**
     * Upgrading the version drops all stored log rows.
     */
    public LogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "log", COLUMNS);
    }
}
