package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待上报的作业面积记录（表 operationArea）
 */
public class OperationAreaDbHelper extends SQLiteOpenHelper {

    // 列顺序即 insert into operationArea values(null,...) 的顺序；area_num 和 mode 存逗号拼接的字符串
    private static final String CREATE_SQL = "CREATE TABLE operationArea ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id TEXT, "
            + "lng TEXT, "
            + "lat TEXT, "
            + "area_num TEXT, "
            + "time INTEGER, "
            + "hour INTEGER, "
            + "work_num INTEGER, "
            + "start_time INTEGER, "
            + "end_time INTEGER, "
            + "mode TEXT)";

    public OperationAreaDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS operationArea");
        onCreate(db);
    }
}
