/*
 * Keeps the app's category list in one process-wide singleton and moves categories between the
 * server, the category database and memory. syncCategoriesFromServer fetches a Gson-typed list of
 * TempCategory, converts each item to a Category and passes the result to CategoryDB.syncCategory.
 * It does not touch the in-memory list. loadMenuCategories then reads the parent categories back
 * from the database into mCategories. The lookups by id, by position and for the sub-list all scan
 * that cached list, so they find nothing until a load or setCategories has filled it.
 */
package vn.norvavan.app.news.manager;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.db.CategoryDB;
import vn.norvavan.app.news.db.DBAccess;
import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.item.temp.TempCategory;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

public class CategoryManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static CategoryManager sInstance = new CategoryManager();
    /**
     * Null until loadMenuCategories finds a database or setCategories runs; every scan below is
     * guarded by hasCategory.
     */
    private List<Category> mCategories;

    public static CategoryManager getInstance() {
        return sInstance;
    }

    @WorkerThread
    public void loadMenuCategories() {
        CategoryDB db = DBAccess.getInstance().getCategoryDB();

        if (null != db) {
            mCategories = db.loadParentCategories();
        }
    }

    /**
     * Guard used before each scan of mCategories.
     */
    public boolean hasCategory() {
        return Util.isListValid(mCategories);
    }

    public List<Category> getCategories() {
        return mCategories;
    }

    public void setCategories(List<Category> categories) {
        mCategories = categories;
    }

    /**
     * Linear scan with a case-insensitive id match where the first hit wins; a null anId never
     * matches, since equalsIgnoreCase(null) is false, so the method returns null.
     */
    public Category findCategory(String anId) {
        if (hasCategory()) {
            for (Category category : mCategories) {
                if (category.getId().equalsIgnoreCase(anId)) {
                    return category;
                }
            }
        }

        return null;
    }

    /**
     * Position of the category in mCategories by equals, or -1 when there is no list or no match;
     * e.g. list [A, B, C] and B gives 1.
     */
    public int findCategory(vn.norvavan.support.app.news.item.category.Category category) {
        int index = 0;

        if (hasCategory()) {
            for (Category aCate : mCategories) {
                if (aCate.equals(category)) {
                    return index;
                }

                index++;
            }
        }

        return -1;
    }

    /**
     * Returns the given category followed by every cached category after it. For example, list [A,
     * B, C, D] with B gives index 1, so the result is [B, C, D]. With D, or with a category not in
     * the list, the result holds only that category.
     */
    public List<? extends vn.norvavan.support.app.news.item.category.Category> subCategoriesFrom(
            vn.norvavan.support.app.news.item.category.Category category) {
        if (null == category) {
            return null;
        }

        List<vn.norvavan.support.app.news.item.category.Category> subCates = new ArrayList<>();

        subCates.add(category);

        int index = findCategory(category);

        // Requires at least one element after index; the subList end bound is exclusive, so this
        // copies index+1 through the last element.
        if (index >= 0 && index + 1 <= mCategories.size() - 1) {
            subCates.addAll(mCategories.subList(index + 1, mCategories.size()));
        }

        return subCates;
    }

    /**
     * The fetched list can be null when the link cannot be built or the response is empty, and it
     * is passed to syncCategory as is. Call loadMenuCategories afterwards to refresh the in-memory
     * list.
     */
    public void syncCategoriesFromServer(Context context) {
        List<Category> items = loadCategories(context);

        CategoryDB db = DBAccess.getInstance().getCategoryDB();

        if (null != db) {
            db.syncCategory(items);
        }
    }

    /**
     * Builds the category URL from resources, fetches and parses the response, and maps each item
     * to a Category while keeping the response order; returns null on a missing link or an invalid
     * list.
     */
    private List<Category> loadCategories(Context context) {
        String link = new UrlBuilder().build(context, R.string.api_base, R.string.api_category, null);

        if (null == link) {
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic List<TempCategory> type that erasure
        // would otherwise lose, so Gson can build the element objects.
        Type type = new TypeToken<List<TempCategory>>() {
        }.getType();

        DataLoader.Builder<List<TempCategory>> builder = new DataLoader.Builder<>();

        builder.setObjectType(type);
        builder.setLink(link);
        builder.addRequestProperty(Params.X_AUTH, context.getString(R.string.app_id));

        // ok() hands back the parsed list directly, so the request completes on the calling
        // thread.
        List<TempCategory> categories = builder.ok();

        if (!Util.isListValid(categories)) {
            return null;
        }

        List<Category> nCateList = new ArrayList<>();

        for (TempCategory tempCate : categories) {
            Category aCate = new Category();

            aCate.copyFrom(tempCate);
            nCateList.add(aCate);
        }

        return nCateList;
    }
}
