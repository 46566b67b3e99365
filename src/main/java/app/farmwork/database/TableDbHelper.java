/*
 * Base of every single-table helper here. Subclasses pass a table name and a column list, and
 * onCreate builds the table with an auto-increment id in front. onUpgrade drops the table and
 * builds it again, so every stored row is lost.
 */
package app.farmwork.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 单表数据库的公共定义：id 自增主键加各列，升级时删表重建
 */
abstract class TableDbHelper extends SQLiteOpenHelper {

    private final String table;
    private final String columns;

    TableDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
                  String table, String columns) {
        super(context, name, factory, version);
        this.table = table;
        this.columns = columns;
    }

    /**
     * 轨迹点表的列：lng, lat 和一个数值列，插入时按 values(null, lng, lat, 数值) 的顺序
     */
    static String trackColumns(String valueColumn) {
        // Example: trackColumns("speed") gives "lng TEXT, lat TEXT, speed TEXT".
        return "lng TEXT, lat TEXT, " + valueColumn + " TEXT";
    }

    /**
     * Runs only when the file is first created. The table name and columns are joined into the SQL
     * as they are, so they must be plain SQL identifiers and types.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //创建表
        db.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + columns + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upward version change empties the table, because the table is dropped first and
        // onCreate then builds it again.
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }
}
