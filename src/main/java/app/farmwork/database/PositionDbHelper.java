package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 待上报的定位记录（表 position）
 */
public class PositionDbHelper extends SQLiteOpenHelper {

    // 列顺序即 insert into position values(null,...) 的顺序；speed 存 "速度,精度,方向,卫星数"
    private static final String CREATE_SQL = "CREATE TABLE position ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id TEXT, "
            + "lng TEXT, "
            + "lat TEXT, "
            + "time INTEGER, "
            + "speed TEXT, "
            + "status INTEGER, "
            + "type INTEGER, "
            + "address TEXT, "
            + "work_state INTEGER, "
            + "distance TEXT, "
            + "mode INTEGER)";

    public PositionDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL(CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS position");
        onCreate(db);
    }
}
