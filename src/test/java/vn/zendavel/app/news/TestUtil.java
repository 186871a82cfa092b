/*
 * Helpers for Robolectric tests of the news app. resetApp clears the app's static singletons,
 * closing their databases, so that each test starts like a new process, and setUpApp then
 * initialises both DBAccess classes and loads the menu categories from the NewsApiServer stub.
 * openDetail launches the detail screen for a bare post id, and waitForDetail blocks until that
 * screen's list has items. waitFor polls any condition while draining the main looper, and
 * visibleTexts flattens a view tree's shown text for assertions.
 */
package vn.zendavel.app.news;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.app.news.screen.detail.DetailActivity;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.helper.PostRamCacheHelper;
import vn.norvavan.support.app.news.setting.Setting;
import vn.zendavel.app.news.stub.NewsApiServer;

/**
 * Waits for the app's worker threads: runs the main looper until a condition holds.
 */
public class TestUtil {

    public static void waitFor(Callable<Boolean> condition) {
        // Gives up after 20 seconds of wall-clock time. The deadline is checked only after a
        // failed check, so a condition that turns true on the last poll still passes.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Idling the main looper runs the callbacks that worker threads have posted to it.
                // Without this, results handed back to the main thread would never be delivered,
                // and the loop would time out.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                // The short sleep lets background threads make progress between polls.
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            // Assertion failures and runtime exceptions from the condition pass through unchanged.
            // Only checked exceptions, such as an InterruptedException from the sleep, are wrapped
            // in an AssertionError.
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets the process-wide state the app keeps between screens (databases, settings, menu
     * categories), as a new process would, since Robolectric keeps classes between tests.
     */
    public static void resetApp() {
        try {
            // Each of these three classes must declare a static field named sInstance. Otherwise
            // getDeclaredField throws, and the test fails with an AssertionError.
            for (Class<?> clazz : new Class<?>[]{vn.norvavan.app.news.db.DBAccess.class,
                    vn.norvavan.support.app.news.db.DBAccess.class, Setting.class}) {
                Field field = clazz.getDeclaredField("sInstance");
                field.setAccessible(true);
                // Databases are closed before the instance is dropped, so that no connection
                // outlives the cleared singleton.
                closeDatabases(field.get(null));
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        CategoryManager.getInstance().setCategories(null);
        PostRamCacheHelper.getInstance().setItems(null);
        NewsApiServer.start().reset();
    }

    /**
     * Closes the databases of a DBAccess's tables, as the ended process would.
     */
    private static void closeDatabases(Object access) throws IllegalAccessException {
        if (access == null) {
            return;
        }
        // Looks only two levels deep: each declared field of the DBAccess, then each declared
        // field of that field's value, closing any field whose declared type is exactly
        // SQLiteDatabase. Inherited fields and subclass-typed fields are not seen.
        for (Field table : access.getClass().getDeclaredFields()) {
            table.setAccessible(true);
            Object value = table.get(access);
            for (Field field : value == null ? new Field[0] : value.getClass().getDeclaredFields()) {
                if (field.getType() == SQLiteDatabase.class) {
                    field.setAccessible(true);
                    ((SQLiteDatabase) field.get(value)).close();
                }
            }
        }
    }

    /**
     * A new process's state with the stub's categories synced into the menu, as after the splash.
     */
    public static Application setUpApp() {
        // The reset runs first, so the init calls below see cleared singletons.
        resetApp();
        Application app = RuntimeEnvironment.getApplication();
        vn.norvavan.app.news.db.DBAccess.init(app);
        vn.norvavan.support.app.news.db.DBAccess.init(app);
        // The categories are synced first and only then loaded into the menu, in that order.
        CategoryManager.getInstance().syncCategoriesFromServer(app);
        CategoryManager.getInstance().loadMenuCategories();
        return app;
    }

    /**
     * The detail screen of a post known by its id alone, as a link or a push opens it.
     */
    public static DetailActivity openDetail(String id) {
        // Only the id and a title such as "Post 42" are set. Everything else about the post has to
        // come from the screen's own loading.
        Post post = new Post();
        post.setId(id);
        post.setTitle("Post " + id);
        // putParcelableArrayListExtra takes an ArrayList, so the immutable singleton list is
        // copied into one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putParcelableArrayListExtra(Constant.INTENT_DATA_POSTS,
                        new ArrayList<>(Collections.singletonList(post)));
        // setup() drives create, start, postCreate, resume and visible. The returned activity is
        // therefore on screen, though its loading may still be running.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    /**
     * The detail screen's list once its post has loaded.
     */
    public static FlexAdapter waitForDetail(final DetailActivity activity) {
        // The screen counts as ready only when the list view exists, the swipe-refresh spinner is
        // off, and the adapter holds at least one item. If the list never fills, waitFor fails
        // after 20 seconds.
        waitFor(() -> activity.findViewById(R.id.recycler_view) != null
                && !((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh)).isRefreshing()
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        // Assumes the list's adapter is a FlexAdapter; any other adapter throws
        // ClassCastException.
        return (FlexAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * The texts of the shown TextViews under view, one per line.
     */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE (INVISIBLE or GONE) is
     * skipped along with its whole subtree, and empty TextViews add nothing. Example: a visible
     * layout holding TextViews "A" and "B" plus a gone "C" yields "A\nB\n".
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
