package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 轨迹点表的公共定义：id, lng, lat 和一个数值列，插入时按 values(null, lng, lat, 数值) 的顺序
 */
abstract class TrackPointDbHelper extends SQLiteOpenHelper {

    private final String table;
    private final String valueColumn;

    TrackPointDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                       String table, String valueColumn) {
        super(context, name, factory, version);
        this.table = table;
        this.valueColumn = valueColumn;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, lng TEXT, lat TEXT, "
                + valueColumn + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
