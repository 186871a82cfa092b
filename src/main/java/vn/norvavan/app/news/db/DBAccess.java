/*
 * Keeps one process-wide SQLite helper for the app database and hands out the category table built
 * on it. init must run before getInstance, which returns null until then. Later init calls change
 * nothing.
 */
package vn.norvavan.app.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app database (menu categories) once per process.
 */
public class DBAccess {
    private static final String DB_NAME = "app_news_db";
    private static final int DB_VERSION = 1;
    private static DBAccess sInstance;
    private final CategoryDB mCategoryDB;

    private DBAccess(Context context) {
        // At version 1 this creates the category table. Any upgrade drops the table and recreates
        // it empty, so the menu is empty until the next sync.
        SQLiteOpenHelper helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CategoryDB.CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("drop table if exists " + CategoryDB.T_NAME);
                onCreate(db);
            }
        };
        // getWritableDatabase opens the database right away, creating it on first run, on the
        // thread that calls init.
        mCategoryDB = new CategoryDB(helper.getWritableDatabase());
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // The application context is kept, so the singleton holds no activity.
            sInstance = new DBAccess(context.getApplicationContext());
        }
    }

    public static DBAccess getInstance() {
        return sInstance;
    }

    public CategoryDB getCategoryDB() {
        return mCategoryDB;
    }
}
