/*
 * A process-wide singleton that opens a writable post database at init and hands out its PostDB;
 * getInstance returns null until init has run.
 */
package vn.norvavan.support.app.news.db;

import android.content.Context;

/**
 * Opens the post database once per process and hands out its tables.
 */
public class DBAccess {
    private static DBAccess sInstance;
    private final PostDB mPostDB;

    private DBAccess(Context context) {
        mPostDB = new PostDB(new DBHelper(context).getWritableDatabase());
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // Later calls are ignored; the application context avoids holding an activity.
            sInstance = new DBAccess(context.getApplicationContext());
        }
    }

    public static DBAccess getInstance() {
        return sInstance;
    }

    public PostDB getPostDB() {
        return mPostDB;
    }
}
