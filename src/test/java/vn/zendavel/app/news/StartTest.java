/*
 * Checks the app's start against a NewsApiServer started fresh in setUp after TestUtil.resetApp.
 * runSplash builds the launcher activity, waits for it to finish or show a dialog, and returns the
 * intent it started, which the tests pass to MainActivity. homeList digs the Home tab's list out
 * of MainFragment's child fragments and waits for its adapter to fill. Setting the server offline
 * or removing the active network sends the same helpers down the failure paths, and the last tests
 * call CategoryManager, PostDB, UrlBuilder and DataLoader directly.
 */
package vn.zendavel.app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.db.DBAccess;
import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.item.post.DetailPostData;
import vn.norvavan.app.news.item.temp.TempDetailPostData;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.app.news.screen.SplashActivity;
import vn.norvavan.app.news.screen.main.fragment.HotNewsFragment;
import vn.norvavan.app.news.service.NewsMessagingService;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.item.category.PostGroup;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.main.fragment.MainFragment;
import vn.norvavan.support.app.news.util.FCMUtil;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.zendavel.app.news.main.MainActivity;
import vn.zendavel.app.news.stub.NewsApiServer;

/**
 * The start job: splash, category sync, main screen and the Home tab; then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application mApp;
    private NewsApiServer mServer;

    @Before
    public void setUp() {
        TestUtil.resetApp();
        // mServer is kept so tests can switch it offline and read the device registrations and
        // events it recorded.
        mServer = NewsApiServer.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startSyncsCategoriesAndHomeListsHotGroupThenNewestPosts() {
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Intent main = runSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The sync has stored four parent categories, ids 1 to 4, before the main screen opens.
        assertEquals(Arrays.asList("1", "2", "3", "4"), ids(DBAccess.getInstance().getCategoryDB().loadParentCategories()));

        final RecyclerView list = homeList(Robolectric.buildActivity(MainActivity.class, main).setup());
        List<IFlexItem> items = ((FlexAdapter) list.getAdapter()).getItems();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the visible text begins with the hot header and the group's first
                // two titles, meaning the horizontal group has been bound.
                return TestUtil.visibleTexts(list).startsWith(mApp.getString(R.string.hot)
                        + "\nAI summit opens with a call for shared rules\nHighlights: the group stage");
            }
        });
        PostGroup hot = (PostGroup) items.get(0);
        assertEquals(ViewType.LIST_HORIZONTAL, hot.getViewType());
        // The hot group holds four posts, and the rest of the list is ten posts in server order;
        // 109, 107, 104 and 102 appear in both.
        assertEquals(Arrays.asList("109", "107", "104", "102"), ids(hot.getPosts()));
        assertEquals(Arrays.asList("109", "107", "104", "111", "102", "106", "101", "103", "110", "105"),
                ids(items.subList(1, items.size())));
        assertEquals(ViewType.ITEM_BIG, items.get(1).getViewType());
        assertEquals(ViewType.ITEM_SMALL_THUMB_TEXT, items.get(2).getViewType());
        // Opening the home screen sends at least one tracking event to the server.
        assertFalse(mServer.trackedEvents().isEmpty());
    }

    @Test
    public void startSendsTheDeviceRegistrationThatFailedBefore() {
        runSplash();
        // The first start registers nothing, since no token has been saved yet.
        assertTrue(mServer.registeredDevices().isEmpty());
        mServer.setOffline(true);
        Robolectric.buildService(NewsMessagingService.class).create().get().onNewToken("token-2");
        // With the server offline, the start after the new token fails to send it, so the token
        // stays saved.
        runSplash();
        assertEquals("token-2", FCMUtil.loadSavedGCMRegistrationId((NewsApplication) mApp));

        mServer.setOffline(false);
        // Back online, the next start sends the saved token with a device id and info, then clears
        // the saved copy.
        runSplash();
        Map<String, String> device = mServer.registeredDevices().get(0);
        assertEquals("token-2", device.get("registrationId"));
        assertFalse(device.get("deviceId").isEmpty());
        assertTrue(device.get("deviceInfo").contains("\"os\": \"android\""));
        assertNull(FCMUtil.loadSavedGCMRegistrationId((NewsApplication) mApp));
    }

    @Test
    public void splashWithoutNetworkOrCategoriesShowsTheNetworkError() {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the splash starts nothing and shows msg_err_network in a dialog.
        assertNull(runSplash());
        assertTrue(TestUtil.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(mApp.getString(R.string.msg_err_network)));
    }

    @Test
    public void splashWithDeadServerAndNoCategoriesShowsNoCategory() {
        mServer.setOffline(true);
        // The network is up but the server is offline and no categories are stored, so the dialog
        // shows msg_no_category instead.
        assertNull(runSplash());
        assertTrue(TestUtil.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(mApp.getString(R.string.msg_no_category)));
    }

    @Test
    public void splashWithoutNetworkUsesStoredCategories() {
        runSplash();
        // The first start stored categories; clearing the in-memory list and cutting both server
        // and network makes the splash fall back to the four stored ones and still open the main
        // screen.
        CategoryManager.getInstance().setCategories(null);
        mServer.setOffline(true);
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent main = runSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(4, CategoryManager.getInstance().getCategories().size());
    }

    @Test
    public void homePagesOnScrollAndShowsItsCacheWhenTheServerFails() {
        Intent main = runSplash();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        final RecyclerView list = homeList(controller);
        // Scrolling to the last item and 10 px further triggers the next page: 11 items become 13,
        // with 108 and 112 appended.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((FlexAdapter) list.getAdapter()).getItems().size() == 13;
            }
        });
        assertEquals(Arrays.asList("108", "112"), ids(((FlexAdapter) list.getAdapter()).getItems().subList(11, 13)));
        controller.pause().stop().destroy();

        mServer.setOffline(true);
        // With the server offline, the new home screen shows its cache: the first page's 11 items,
        // group first, not the 13 reached after paging.
        List<IFlexItem> cached = homeItems(Robolectric.buildActivity(MainActivity.class, main).setup());
        assertTrue(cached.get(0) instanceof PostGroup);
        assertEquals(11, cached.size());
    }

    @Test
    public void categoryLookupsAndSubCategories() {
        List<Category> categories = new ArrayList<>();
        for (String id : new String[]{"a", "B", "c"}) {
            Category category = new Category();
            category.setId(id);
            categories.add(category);
        }
        CategoryManager manager = CategoryManager.getInstance();
        manager.setCategories(categories);
        // findCategory ignores case, so "b" finds "B"; an unknown id gives null.
        assertEquals(categories.get(1), manager.findCategory("b"));
        assertNull(manager.findCategory("x"));
        // subCategoriesFrom returns the given category followed by those after it in the list: B
        // gives B, c; c gives c; x, which is not in the list, gives only x.
        assertEquals(Arrays.asList("B", "c"), ids(manager.subCategoriesFrom(categories.get(1))));
        assertEquals(Arrays.asList("c"), ids(manager.subCategoriesFrom(categories.get(2))));
        Category other = new Category();
        other.setId("x");
        assertEquals(Arrays.asList("x"), ids(manager.subCategoriesFrom(other)));
    }

    @Test
    public void postDbBookmarksOnlyStoredPostsAndEvictsTheOldest() {
        vn.norvavan.support.app.news.db.DBAccess.init(mApp);
        PostDB db = vn.norvavan.support.app.news.db.DBAccess.getInstance().getPostDB();
        Post post = new Post();
        post.setId("1");
        // Bookmarking a post that was never synced fails.
        assertFalse(db.insertOrUpdateFavorites(post, true));
        for (int i = 1; i <= 112; i++) {
            assertTrue(db.syncDetailData(detail(String.valueOf(i))));
        }
        // After 112 details are synced the recent list holds 102 of them, and 112 is still stored,
        // since bookmarking it succeeds below.
        assertEquals(102, db.getRecentPosts("mDetailPost", vn.norvavan.app.news.item.post.Post.class).size());
        post.setId("112");
        assertTrue(db.insertOrUpdateFavorites(post, true));
        assertTrue(db.isBookmarkedById("112"));
        assertEquals("112", db.getBookmarkPosts("mDetailPost", vn.norvavan.app.news.item.post.Post.class).get(0).getId());
        // A DetailPostData with nothing copied in is rejected.
        assertFalse(db.syncDetailData(new DetailPostData()));
    }

    @Test
    public void loadersBuildLinksInOrderAndFailWithNull() {
        // LinkedHashMap keeps insertion order, so the query reads title then page; the space
        // becomes + and & becomes %26, as in form encoding.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("title", "a b&c");
        params.put("page", "2");
        String link = new UrlBuilder().build(mApp, R.string.api_base, R.string.api_search, params);
        assertEquals(mApp.getString(R.string.api_base) + "search?title=a+b%26c&page=2", link);

        DataLoader.Builder<List<Object>> builder = new DataLoader.Builder<>();
        builder.setLink(mApp.getString(R.string.api_base) + "category").setObjectType(List.class);
        // ok() returns null on failure: without the x-auth-token header the request fails, with it
        // the four categories come back, and with the server offline it gives null again.
        assertNull(builder.ok());
        builder.addRequestProperty("x-auth-token", mApp.getString(R.string.app_id));
        assertEquals(4, builder.ok().size());
        mServer.setOffline(true);
        assertNull(builder.ok());
    }

    private static DetailPostData detail(String id) {
        // Only the id and a one-paragraph content are set; copyFrom builds the stored form from
        // them.
        TempDetailPostData temp = new TempDetailPostData();
        temp.id = id;
        temp.content = "<p>" + id + "</p>";
        DetailPostData data = new DetailPostData();
        data.copyFrom(temp);
        return data;
    }

    /**
     * Runs the launcher activity until it ends; returns the activity it started, if any.
     */
    private Intent runSplash() {
        final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Finishing means the splash started its next screen; a dialog means it stopped on
                // an error, and then no intent is returned.
                return splash.isFinishing() || ShadowDialog.getLatestDialog() != null;
            }
        });
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static RecyclerView homeList(ActivityController<MainActivity> controller) {
        Fragment main = controller.get().getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
        Fragment home = null;
        // Keeps the last HotNewsFragment found among MainFragment's children; if there is none,
        // home stays null and getView throws.
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (fragment instanceof HotNewsFragment) {
                home = fragment;
            }
        }
        final RecyclerView list = home.getView().findViewById(R.id.recycler_view);
        TestUtil.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((FlexAdapter) list.getAdapter()).getItems().isEmpty();
            }
        });
        return list;
    }

    private static List<IFlexItem> homeItems(ActivityController<MainActivity> controller) {
        return ((FlexAdapter) homeList(controller).getAdapter()).getItems();
    }

    private static List<String> ids(List<?> items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            // Anything that is not a Post is cast to the support Category type, so any other type
            // throws ClassCastException.
            ids.add(item instanceof Post ? ((Post) item).getId()
                    : ((vn.norvavan.support.app.news.item.category.Category) item).getId());
        }
        return ids;
    }
}
