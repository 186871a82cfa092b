package vn.zendavel.app.news;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;

/**
 * Waits for the app's worker threads: runs the main looper until a condition holds.
 */
public class TestUtil {

    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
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
            for (Class<?> clazz : new Class<?>[]{vn.norvavan.app.news.db.DBAccess.class,
                    vn.norvavan.support.app.news.db.DBAccess.class, vn.norvavan.support.app.news.setting.Setting.class}) {
                java.lang.reflect.Field field = clazz.getDeclaredField("sInstance");
                field.setAccessible(true);
                closeDatabases(field.get(null));
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        vn.norvavan.app.news.manager.CategoryManager.getInstance().setCategories(null);
        vn.norvavan.support.app.news.helper.PostRamCacheHelper.getInstance().setItems(null);
        vn.zendavel.app.news.stub.NewsApiServer.start().reset();
    }

    /**
     * Closes the databases of a DBAccess's tables, as the ended process would.
     */
    private static void closeDatabases(Object access) throws IllegalAccessException {
        if (access == null) {
            return;
        }
        for (java.lang.reflect.Field table : access.getClass().getDeclaredFields()) {
            table.setAccessible(true);
            Object value = table.get(access);
            for (java.lang.reflect.Field field : value == null ? new java.lang.reflect.Field[0] : value.getClass().getDeclaredFields()) {
                if (field.getType() == android.database.sqlite.SQLiteDatabase.class) {
                    field.setAccessible(true);
                    ((android.database.sqlite.SQLiteDatabase) field.get(value)).close();
                }
            }
        }
    }

    /**
     * A new process's state with the stub's categories synced into the menu, as after the splash.
     */
    public static android.app.Application setUpApp() {
        resetApp();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        vn.norvavan.app.news.db.DBAccess.init(app);
        vn.norvavan.support.app.news.db.DBAccess.init(app);
        vn.norvavan.app.news.manager.CategoryManager.getInstance().syncCategoriesFromServer(app);
        vn.norvavan.app.news.manager.CategoryManager.getInstance().loadMenuCategories();
        return app;
    }

    /**
     * The detail screen of a post known by its id alone, as a link or a push opens it.
     */
    public static vn.norvavan.app.news.screen.detail.DetailActivity openDetail(String id) {
        vn.norvavan.app.news.item.post.Post post = new vn.norvavan.app.news.item.post.Post();
        post.setId(id);
        post.setTitle("Post " + id);
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                vn.norvavan.app.news.screen.detail.DetailActivity.class).putParcelableArrayListExtra(
                vn.norvavan.support.app.news.constant.Constant.INTENT_DATA_POSTS,
                new java.util.ArrayList<>(java.util.Collections.singletonList(post)));
        return org.robolectric.Robolectric.buildActivity(vn.norvavan.app.news.screen.detail.DetailActivity.class, intent)
                .setup().get();
    }

    /**
     * The detail screen's list once its post has loaded.
     */
    public static vn.norvavan.support.app.news.adapter.FlexAdapter waitForDetail(
            final vn.norvavan.app.news.screen.detail.DetailActivity activity) {
        waitFor(() -> activity.findViewById(vn.norvavan.app.news.R.id.recycler_view) != null
                && !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(vn.norvavan.app.news.R.id.swipe_refresh)).isRefreshing()
                && ((android.support.v7.widget.RecyclerView) activity.findViewById(vn.norvavan.app.news.R.id.recycler_view)).getAdapter().getItemCount() > 0);
        return (vn.norvavan.support.app.news.adapter.FlexAdapter) ((android.support.v7.widget.RecyclerView)
                activity.findViewById(vn.norvavan.app.news.R.id.recycler_view)).getAdapter();
    }

    /**
     * The texts of the shown TextViews under view, one per line.
     */
    public static String visibleTexts(View view) {
        StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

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
