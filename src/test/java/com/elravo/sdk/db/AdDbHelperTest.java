/*
 * Checks that AdDbHelper's action table keeps one row per id. Inserting with CONFLICT_REPLACE
 * twice for id "a" and once for "b" must leave two rows, with the row for "a" holding the later
 * action type. action builds rows that differ only in id and action type; slot, time and hash are
 * the same in all of them.
 */
package com.elravo.sdk.db;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdDbHelperTest {

    private static ContentValues action(String id, String type) {
        ContentValues values = new ContentValues();
        values.put(AdActionTable.COLUMN_ID, id);
        values.put(AdActionTable.COLUMN_SLOT_ID, "slot");
        values.put(AdActionTable.COLUMN_TIME, 1000L);
        values.put(AdActionTable.COLUMN_ACTION_TYPE, type);
        values.put(AdActionTable.COLUMN_ACTION_HASH, 7);
        return values;
    }

    @Test
    public void actionTableKeepsOneRowPerId() {
        SQLiteDatabase db = new AdDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insertWithOnConflict(AdActionTable.TABLE_NAME, null, action("a", "show"), SQLiteDatabase.CONFLICT_REPLACE);
        db.insertWithOnConflict(AdActionTable.TABLE_NAME, null, action("a", "click"), SQLiteDatabase.CONFLICT_REPLACE);
        db.insertWithOnConflict(AdActionTable.TABLE_NAME, null, action("b", "show"), SQLiteDatabase.CONFLICT_REPLACE);
        // Sorted by id, so the first row is "a", and its action type must be the replacing
        // "click".
        try (Cursor cursor = db.query(AdActionTable.TABLE_NAME, null, null, null, null, null, AdActionTable.COLUMN_ID)) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("click", cursor.getString(cursor.getColumnIndexOrThrow(AdActionTable.COLUMN_ACTION_TYPE)));
            // Both inserts for "a" carry time 1000, so this checks that the replacing row holds
            // its time column.
            assertEquals(1000L, cursor.getLong(cursor.getColumnIndexOrThrow(AdActionTable.COLUMN_TIME)));
        }
    }
}
