/*
 * Stores the category tree in one flat SQLite table, in which each row carries its parent's id,
 * null for top-level rows. syncCategory replaces the whole table in one transaction by writing the
 * tree depth-first. loadParentCategories reads back only the rows whose parent is null, sorted by
 * display_order, as categories without children.
 */
package vn.norvavan.app.news.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.app.news.item.category.Category;

/**
 * The categories synced from the API, children linked to their parent by id.
 */
public class CategoryDB {
    static final String T_NAME = "category";
    private static final String F_ID = "id";
    private static final String F_TITLE = "title";
    private static final String F_PARENT = "parent_id";
    private static final String F_ORDER = "display_order";
    /**
     * The table has no key or unique constraint, so duplicate ids are stored as separate rows.
     */
    static final String CREATE_TABLE = "create table " + T_NAME + "(" + F_ID + " text, " + F_TITLE + " text, "
            + F_PARENT + " text, " + F_ORDER + " integer)";

    private final SQLiteDatabase mDatabase;

    CategoryDB(SQLiteDatabase database) {
        mDatabase = database;
    }

    /**
     * The top-level categories in display order.
     */
    public List<Category> loadParentCategories() {
        List<Category> categories = new ArrayList<>();
        // A null parent_id marks a top-level row; rows with equal display_order come back in no
        // set order.
        Cursor cursor = mDatabase.query(T_NAME, null, F_PARENT + " is null", null, null, null, F_ORDER + " asc");
        try {
            while (cursor.moveToNext()) {
                Category category = new Category();
                category.setId(cursor.getString(cursor.getColumnIndex(F_ID)));
                category.setTitle(cursor.getString(cursor.getColumnIndex(F_TITLE)));
                category.setDisplayOrder(cursor.getInt(cursor.getColumnIndex(F_ORDER)));
                categories.add(category);
            }
        } finally {
            // The cursor is closed even when a column lookup throws.
            cursor.close();
        }
        return categories;
    }

    /**
     * Replaces the stored categories with the given ones. A null list keeps what is stored, so an
     * offline start still has its menu.
     */
    public boolean syncCategory(List<Category> categories) {
        if (categories == null) {
            return false;
        }
        // The delete and the inserts share one transaction. endTransaction rolls everything back
        // unless setTransactionSuccessful was reached, so a failure leaves the previous categories
        // in place.
        mDatabase.beginTransaction();
        try {
            mDatabase.delete(T_NAME, null, null);
            // Top-level categories are written with a null parent.
            insert(categories, null);
            mDatabase.setTransactionSuccessful();
            return true;
        } finally {
            mDatabase.endTransaction();
        }
    }

    /**
     * Writes each category, then recurses into its children with this category's id as their
     * parent. A parent A with child B yields the rows (A, null) and then (B, A). The recursion is
     * as deep as the tree.
     */
    private void insert(List<Category> categories, String parentId) {
        for (Category category : categories) {
            ContentValues values = new ContentValues();
            values.put(F_ID, category.getId());
            values.put(F_TITLE, category.getTitle());
            values.put(F_PARENT, parentId);
            values.put(F_ORDER, category.getDisplayOrder());
            mDatabase.insert(T_NAME, null, values);
            if (category.getChildren() != null) {
                insert(category.getChildren(), category.getId());
            }
        }
    }
}
