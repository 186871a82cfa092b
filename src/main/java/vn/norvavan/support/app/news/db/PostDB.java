/*
 * Stores post detail data as JSON text in two SQLite tables chosen by save type: recently read
 * posts with a bookmark flag, and downloaded posts. syncDetailData inserts or refreshes a row and
 * trims the oldest rows once a table grows past its limit. The list readers rebuild posts from
 * that JSON newest first, and the detail readers return the full stored object. Bookmarking only
 * flips the flag on a row that sync already stored, and every method works on the one database
 * handle given at construction.
 */
package vn.norvavan.support.app.news.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.item.data.BaseDetailPostData;
import vn.norvavan.support.app.news.item.post.Post;

public class PostDB {
    public static final String T_NAME = "post";
    public static final String T_NAME_DOWNLOADED = "downloaded_post";
    public static final String F_ID = "id";
    public static final String F_RAW_DATA = "data";
    public static final String F_BOOKMARK = "bookmark";
    public static final String F_UPDATED_DATE = "updated_date";
    /**
     * Trim threshold checked before each new insert. A table holding more than 110 rows first
     * loses POST_COUNT_PER_DELETE rows, so 111 rows become 101 and then 102 after the insert. At
     * exactly 110 no trim happens, and the insert makes 111.
     */
    public static final int MAX_CACHE_POST = 110;
    public static final int POST_COUNT_PER_DELETE = 10;
    private SQLiteDatabase mDatabase;
    /**
     * getTableNameFromSaveType maps TYPE_DOWNLOAD to the downloaded table and every other value,
     * including TYPE_RECENT, to the post table.
     */
    public static final int TYPE_RECENT = 10;
    public static final int TYPE_DOWNLOAD = 1;


    public PostDB(SQLiteDatabase db) {
        mDatabase = db;
    }

    /**
     * In the recent table, rows are ordered by bookmark and then by date, oldest first.
     * Unbookmarked rows (0) therefore go first, and bookmarked rows are removed only when fewer
     * than ten unbookmarked ones remain. Every type other than TYPE_RECENT trims the downloaded
     * table by date alone. SQL errors are swallowed, and the result is false in every case.
     */
    private boolean deleteOldPosts(int saveType) {
        String sql;

        if (saveType == TYPE_RECENT) {
            sql = String.format(Locale.US, "delete from %1$s where %2$s in (select %2$s from %1$s order by %3$s asc, %4$s asc limit %5$s)",
                    T_NAME,
                    F_ID,
                    F_BOOKMARK,
                    F_UPDATED_DATE,
                    POST_COUNT_PER_DELETE);
        } else {
            sql = String.format(Locale.US, "delete from %1$s where %2$s in (select %2$s from %1$s order by %3$s asc limit %4$s)",
                    T_NAME_DOWNLOADED,
                    F_ID,
                    F_UPDATED_DATE,
                    POST_COUNT_PER_DELETE);
        }

        try {
            mDatabase.execSQL(sql);
        } catch (SQLiteException e) {
        }

        return false;
    }

    /**
     * Only updates a row already in the post table, so a post never stored through syncDetailData
     * is not inserted and the call returns false. Only the bookmark flag changes, so the row keeps
     * its date and its place in the trim order.
     */
    public boolean insertOrUpdateFavorites(Post post, boolean isBookmarked) {
        boolean status = false;

        if (DBUtil.checkExist(mDatabase, T_NAME, F_ID, post.getId())) {
            android.util.Log.e("xxx", "bookmark: Updated for " + post);
            status = mDatabase.update(T_NAME, toUpdateBookmarkValues(isBookmarked ? 1 : 0), F_ID + "=?", new String[]{post.getId()}) > 0;
        }

        return status;
    }

    /**
     * True only when a post-table row with this id has bookmark = 1; downloaded rows never count,
     * and SQL errors give false.
     */
    public boolean checkBookmarkExist(String id) {
        String sql = String.format("select * from %1$s where (%2$s=?) and (%3$s=1)", T_NAME, F_ID, F_BOOKMARK);
        boolean isBookmarked = false;
        Cursor cursor = null;

        try {
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(id)});

            isBookmarked = null == cursor ? false : cursor.moveToFirst();
        } catch (SQLiteException e) {
            isBookmarked = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return isBookmarked;
    }

    public boolean isBookmarkedById(String id) {
        return checkBookmarkExist(id);
    }

    private ContentValues toUpdateBookmarkValues(int isBookmark) {
        ContentValues values = new ContentValues();

        values.put(F_BOOKMARK, isBookmark);

        return values;
    }

    /**
     * Deletes from the post table only, whatever the row's bookmark state.
     */
    public boolean removePost(String id) {
        return mDatabase.delete(T_NAME, F_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean removePost(String id, int saveType) {
        return mDatabase.delete(getTableNameFromSaveType(saveType), F_ID + "=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Deletes every row when the type is TYPE_DOWNLOAD or keepBookmarks is false; otherwise it
     * keeps rows whose bookmark is 1. Returns the number of rows removed, or 0 on SQL error.
     */
    public int removeAllOfflinePost(boolean keepBookmarks, int saveType) {
        String tableName = getTableNameFromSaveType(saveType);
        Cursor cursor = null;
        String sql;

        if (saveType == TYPE_DOWNLOAD || !keepBookmarks) {
            sql = String.format("delete from %1$s", tableName);
        } else {
            sql = String.format(Locale.US, "delete from %1$s where %2$s in (select %2$s from %1$s where %3$s != 1)",
                    tableName,
                    F_ID,
                    F_BOOKMARK);
        }

        int count = 0;

        try {
            mDatabase.execSQL(sql);

            // changes() reports the rows altered by the latest statement on this connection, so it
            // must run right after the delete with nothing in between.
            cursor = mDatabase.rawQuery("select changes()", null);

            if (null != cursor && cursor.moveToFirst()) {
                count = (int) cursor.getLong(0);
            }
        } catch (SQLiteException e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Deletes the bookmarked rows instead of clearing their flag, so their cached content goes as
     * well.
     */
    public int removeAllBookmarkPost() {
        String sql = String.format("delete from %1$s where %2$s in (select %2$s from %1$s where %3$s = 1)",
                T_NAME,
                F_ID,
                F_BOOKMARK);
        Cursor cursor = null;
        int count = 0;

        try {
            mDatabase.execSQL(sql);

            cursor = mDatabase.rawQuery("select changes()", null);

            if (null != cursor && cursor.moveToFirst()) {
                count = (int) cursor.getLong(0);
            }
        } catch (SQLiteException e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return count;
    }

    public List<Post> getRecentPosts(String name, Type type) {
        return getLocalPosts(name, type, TYPE_RECENT);
    }

    public List<Post> getOfflinePosts(String name, Type type) {
        return getLocalPosts(name, type, TYPE_DOWNLOAD);
    }

    /**
     * Returns posts newest first. The result is null on a null cursor or any exception, and an
     * empty list when the table has no rows. A row whose JSON lacks the name key is skipped. A
     * Gson decoding failure escapes toPostData, however, and turns the whole result into null.
     */
    public List<Post> getLocalPosts(String name, Type type, int saveType) {
        String sql = String.format(Locale.US, "select * from %1$s order by %2$s desc", getTableNameFromSaveType(saveType), F_UPDATED_DATE);
        List<Post> posts = null;
        Cursor cursor = null;

        try {
            cursor = mDatabase.rawQuery(sql, null);

            if (null != cursor) {
                posts = new ArrayList<>();

                while (cursor.moveToNext()) {
                    Post post = toPostData(cursor, name, type);

                    if (post != null) {
                        post.setViewType(ViewType.ITEM_SMALL);
                        posts.add(post);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            posts = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return posts;
    }

    /**
     * Same contract as getLocalPosts, limited to bookmark = 1 rows, with view type
     * ITEM_SMALL_THUMB_TEXT instead of ITEM_SMALL.
     */
    public List<Post> getBookmarkPosts(String name, Type type) {
        String sqlQuery = String.format("select * from %1$s where %2$s = %3$s order by %4$s  desc", T_NAME, F_BOOKMARK, 1, F_UPDATED_DATE);
        List<Post> posts = null;
        Cursor cursor = null;

        try {
            cursor = mDatabase.rawQuery(sqlQuery, null);

            if (null != cursor) {
                posts = new ArrayList<>();

                while (cursor.moveToNext()) {
                    Post post = toPostData(cursor, name, type);

                    if (post != null) {
                        post.setViewType(ViewType.ITEM_SMALL_THUMB_TEXT);
                        posts.add(post);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            posts = null;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return posts;
    }

    private String getTableNameFromSaveType(int saveType) {
        return saveType == TYPE_DOWNLOAD ? T_NAME_DOWNLOADED : T_NAME;
    }

    public boolean syncDetailData(BaseDetailPostData data) {
        return syncDetailData(data, PostDB.TYPE_RECENT);
    }

    /**
     * Requires non-null data with content and a post id; otherwise nothing is written and false is
     * returned. An existing row gets new JSON and the current time while keeping its bookmark
     * flag. That moves it to the front of the newest-first lists and the back of the trim order. A
     * new row may first trigger a ten-row trim and is then inserted. True means a row was updated
     * or inserted.
     */
    public boolean syncDetailData(BaseDetailPostData data, int saveType) {
        boolean status = false;

        if (data != null && data.hasContent() && data.getPostId() != null) {
            String tableName = getTableNameFromSaveType(saveType);

            // Checking before inserting keeps one row per id, since the table has no unique key.
            if (DBUtil.checkExist(mDatabase, tableName, F_ID, data.getPostId())) {
                android.util.Log.e("xxx", "syncDetailData: Updated for " + data.getPostId() + ". Type: " + saveType);
                status = mDatabase.update(tableName, toUpdateContentValues(data, saveType), F_ID + "=?", new String[]{data.getPostId()}) > 0;
            } else {
                if (DBUtil.getCount(mDatabase, tableName) > MAX_CACHE_POST) {
                    deleteOldPosts(saveType);

                    android.util.Log.e("xxx", "syncDetailData: removed " + POST_COUNT_PER_DELETE + " post");
                }

                android.util.Log.e("xxx", "syncDetailData: Adding for " + data.getPostId() + ". Type: " + saveType);

                status = mDatabase.insert(tableName, null, toAddContentValues(data, saveType)) != -1;
            }
        }

        return status;
    }

    /**
     * Reads the post table, or else the downloaded one. Returns null when neither holds the row or
     * SQL fails.
     */
    public BaseDetailPostData getDetailPostData(String id, Type type) {
        BaseDetailPostData postData = getDetailPostData(id, type, T_NAME);
        return postData != null ? postData : getDetailPostData(id, type, T_NAME_DOWNLOADED);
    }

    /**
     * Reads only the first matching row. Only SQLite errors are absorbed here; an exception from
     * Gson while decoding reaches the caller.
     */
    private BaseDetailPostData getDetailPostData(String id, Type type, String tableName) {
        String sql = "select * from " + tableName + " where " + F_ID + "=?";
        Cursor cursor = null;
        BaseDetailPostData postData = null;

        try {
            cursor = mDatabase.rawQuery(sql, new String[]{String.valueOf(id)});


            if (null != cursor && cursor.moveToFirst()) {
                postData = toDetailPostData(cursor, type);
            }
        } catch (SQLiteException e) {

        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return postData;
    }

    /**
     * Leaves out id and bookmark, so an update changes only the content and the date.
     */
    private ContentValues toUpdateContentValues(BaseDetailPostData data, int saveType) {
        ContentValues values = null;

        if (data != null && data.hasContent() && data.getPostId() != null) {
            values = new ContentValues();
            values.put(F_UPDATED_DATE, System.currentTimeMillis());
            values.put(F_RAW_DATA, new Gson().toJson(data));
        }

        return values;
    }

    private ContentValues toAddContentValues(BaseDetailPostData data, int saveType) {
        ContentValues values = null;

        if (data != null && data.hasContent() && data.getPostId() != null) {
            values = new ContentValues();
            values.put(F_ID, data.getPostId());
            values.put(F_UPDATED_DATE, System.currentTimeMillis());
            values.put(F_RAW_DATA, new Gson().toJson(data));

            // Only the recent table has a bookmark column; putting one into a downloaded row would
            // make insert fail and return -1.
            if (saveType == TYPE_RECENT) {
                values.put(F_BOOKMARK, 0);
            }
        }

        return values;
    }

    /**
     * Takes the nested object under name from the stored JSON, or the whole object when name is
     * empty, and decodes it as type. A JSONException, such as a missing key, is printed and yields
     * null. A null name throws at name.length().
     */
    private Post toPostData(Cursor cursor, String name, Type type) {
        if (null == cursor) {
            return null;
        } else {
            String rawData = cursor.getString(cursor.getColumnIndex(F_RAW_DATA));

            if (null != rawData) {
                try {
                    JSONObject rawJson = new JSONObject(rawData);
                    JSONObject postObject = name.length() == 0 ? rawJson : rawJson.getJSONObject(name);

                    Post post = new Gson().fromJson(postObject.toString(), type);

                    if (post != null) {
                        post.stripDetailContent();
                    }

                    return post;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Decodes the whole stored JSON as type, without the nested lookup that toPostData does.
     */
    private BaseDetailPostData toDetailPostData(Cursor cursor, Type type) {
        BaseDetailPostData data = null;
        if (null != cursor) {
            String rawData = cursor.getString(cursor.getColumnIndex(F_RAW_DATA));

            if (null != rawData) {
                data = new Gson().fromJson(rawData, type);
            }
        }

        return data;
    }
}
