package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待上报的日志（表 log）
 */
public class LogDbHelper extends SQLiteOpenHelper {

    // 列顺序即 insert into log values(null,?,?,?) 的顺序：用户、时间戳、内容
    private static final String CREATE_SQL = "CREATE TABLE log ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id TEXT, "
            + "time INTEGER, "
            + "value TEXT)";

    public LogDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS log");
        onCreate(db);
    }
}
