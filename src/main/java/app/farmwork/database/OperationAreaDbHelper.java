/*
 * Opens the given database file and creates the operationArea table through TableDbHelper, with an
 * auto-increment id followed by the ten columns below.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 待上报的作业面积记录（表 operationArea）
 */
public class OperationAreaDbHelper extends TableDbHelper {

    // 列顺序即 insert into operationArea values(null,...) 的顺序；area_num 和 mode 存逗号拼接的字符串
    private static final String COLUMNS = "user_id TEXT, "
            + "lng TEXT, "
            + "lat TEXT, "
            + "area_num TEXT, "
            + "time INTEGER, "
            + "hour INTEGER, "
            + "work_num INTEGER, "
            + "start_time INTEGER, "
            + "end_time INTEGER, "
            + "mode TEXT";

    /**
     * Upgrading the version drops all stored records.
     */
    public OperationAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version, "operationArea", COLUMNS);
    }
}
