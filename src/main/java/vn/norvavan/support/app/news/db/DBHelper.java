/*
 * Opens the local SQLite database and defines its two post tables: a post cache with a bookmark
 * flag, and a downloaded-post table without one. Any version change drops both tables and rebuilds
 * them empty.
 */
package vn.norvavan.support.app.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising this triggers onUpgrade, which discards every cached, bookmarked and downloaded
     * post.
     */
    public static final int DB_VERSION = 4;
    public static final String DB_NAME = "a_news_db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The id column has no unique constraint; PostDB keeps one row per id by checking for it
     * before each insert.
     */
    private String createPostDB() {
        String sql = String.format("create table %1$s(%2$s nvarchar(20),%3$s text,%4$s integer,%5$s long)",
                PostDB.T_NAME, PostDB.F_ID,
                PostDB.F_RAW_DATA, PostDB.F_BOOKMARK, PostDB.F_UPDATED_DATE);
        return sql;
    }

    /**
     * Has no bookmark column, so PostDB writes no bookmark value for downloaded rows.
     */
    private String createDownloadedPostTable() {
        String sql = String.format("create table %1$s(%2$s nvarchar(20),%3$s text,%4$s long)",
                PostDB.T_NAME_DOWNLOADED, PostDB.F_ID,
                PostDB.F_RAW_DATA, PostDB.F_UPDATED_DATE);
        return sql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createPostDB());
        db.execSQL(createDownloadedPostTable());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists " + PostDB.T_NAME);
        db.execSQL("drop table if exists " + PostDB.T_NAME_DOWNLOADED);
        onCreate(db);
    }
}
