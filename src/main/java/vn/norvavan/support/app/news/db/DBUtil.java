/*
 * Runs small SQLite checks: counting the rows of a table, and testing whether any row has a field
 * equal to a value. Both close their cursor and report SQLite errors as 0 or false.
 */
package vn.norvavan.support.app.news.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DBUtil {
    public static int getCount(SQLiteDatabase db, String tblName) {
        return getCount(db, tblName, null);
    }

    public static int getCount(SQLiteDatabase db, String tblName, String condition) {
        Cursor cursor = null;
        // The condition is appended with no space, so it must begin with one, for example " where
        // bookmark = 1". Rows are counted by loading them into a cursor.
        String sql = "select * from " + tblName + (null == condition ? "" : condition);

        try {
            cursor = db.rawQuery(sql, null);

            return null == cursor ? 0 : cursor.getCount();
        } catch (SQLiteException e) {
            return 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }


    public static boolean checkExist(SQLiteDatabase db, String tblName, String field, String value) {
        Cursor cursor = null;
        // Table and field are spliced into the SQL text, and only the value is bound as a
        // parameter; a null value is bound as the text "null".
        String sql = "select * from " + tblName + " where " + field + "=?";

        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(value)});

            return null == cursor ? false : cursor.moveToFirst();
        } catch (SQLiteException e) {
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }
}
