/*
 * Drives the category, search and bookmark activities under Robolectric and checks what their
 * lists show. Each test starts from TestUtil.setUpApp and the post database, opens an activity
 * with the extras it reads, then waits for pages to fill before comparing post ids. Pages are
 * looked up by the ViewPager's fragment tag and read through their FlexAdapter. The bookmark tests
 * seed the database through save before the screen opens, so the rows exist when its lists first
 * load.
 */
package vn.norvavan.app.news.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.item.event.Event;
import vn.norvavan.app.news.item.post.DetailPostData;
import vn.norvavan.app.news.item.temp.TempDetailPostData;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.app.news.screen.bookmark.BookmarkActivity;
import vn.norvavan.app.news.screen.category.CategoryActivity;
import vn.norvavan.app.news.screen.search.SearchActivity;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.search.fragment.SearchFragment;
import vn.norvavan.support.app.news.util.DataUtil;
import vn.zendavel.app.news.TestUtil;

/**
 * The category, search and bookmark screens against the news API stub.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application mApp;
    /**
     * Written by save and by direct favorite writes; the bookmark screen reads the rows these
     * calls leave.
     */
    private PostDB mPostDB;

    @Before
    public void setUp() {
        mApp = TestUtil.setUpApp();
        mPostDB = DBAccess.getInstance().getPostDB();
    }

    @Test
    public void categoryShowsItsPostsAndSwipesToTheNext() {
        // Opens the sub-categories of category "2"; page 0 must show five posts in the stub's
        // order, and page 1 three once the pager moves to it.
        CategoryActivity activity = openCategories(CategoryManager.getInstance()
                .subCategoriesFrom(CategoryManager.getInstance().findCategory("2")), false);
        // waitForItems returns once at least five ids are there; comparing the whole list also
        // rules out extra ones.
        assertEquals(Arrays.asList("107", "104", "106", "105", "108"), waitForItems(activity, 0, 5));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(Arrays.asList("109", "111", "110"), waitForItems(activity, 1, 3));
        assertEquals("Technology", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void tagCategoryAndEventLinksLoadTheirOwnPosts() {
        // A tag category, a plain category and an event share one pager, and fromDetail is true so
        // page 0's arguments must carry the flag.
        Category tag = category("world", "world");
        tag.setTag(true);
        Event event = new Event();
        event.setId("e1");
        event.setTitle("World Cup 2026");
        CategoryActivity activity = openCategories(Arrays.asList(tag, category("11", "World"), event), true);
        assertEquals(Arrays.asList("101"), waitForItems(activity, 0, 1));
        assertTrue(page(activity, 0).getArguments().getBoolean(Constant.INTENT_DATA_FROM_DETAIL));
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        // Selecting page 2 keeps page 1 within the pager's default offscreen limit of one, so both
        // pages can still be read.
        assertEquals(Arrays.asList("102", "101"), waitForItems(activity, 1, 2));
        // The event's posts are compared as a set, so their order is not checked.
        assertEquals(set("104", "105", "106", "107"), new HashSet<>(waitForItems(activity, 2, 4)));
    }

    @Test
    public void searchListsTitlesWithTheKeywordPageByPage() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        // Each prefix replaces the last without submitting; only the final query's count must end
        // up in the status line.
        for (String typed : new String[]{"t", "th", "the"}) {
            searchView.setQuery(typed, false);
        }
        waitForText(activity, "7 results for \"the\"");
        for (IFlexItem item : items(search(activity))) {
            assertTrue(item.getTitle().toLowerCase().contains("the"));
        }
        // "e" first shows a page of ten results; scrolling to the tenth row, index 9, loads the
        // next page and the count rises to 12.
        searchView.setQuery("e", false);
        waitForText(activity, "10 results for \"e\"");
        ((RecyclerView) search(activity).getView().findViewById(R.id.recycler_view)).scrollToPosition(9);
        waitForText(activity, "12 results for \"e\"");

        // A query passed as INTENT_DATA_SEARCH_QUERY runs on open, with nothing typed.
        SearchActivity opened = Robolectric.buildActivity(SearchActivity.class, new Intent(mApp, SearchActivity.class)
                .putExtra(Constant.INTENT_DATA_SEARCH_QUERY, "the")).setup().get();
        waitForText(opened, "7 results for \"the\"");
    }

    @Test
    public void searchWithoutMatchShowsNoResultAndClearingEmptiesTheList() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView searchView = activity.findViewById(R.id.search_view);
        // A query with no match shows the no-result status and leaves the list empty.
        searchView.setQuery("zzz", false);
        waitForText(activity, "No results for \"zzz\"");
        assertTrue(items(search(activity)).isEmpty());
        searchView.setQuery("the", false);
        waitForText(activity, "7 results for \"the\"");
        // An empty query must empty the list and hide the status line, not show a count of zero.
        searchView.setQuery("", false);
        TestUtil.waitFor(() -> items(search(activity)).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void bookmarkTabListsBookmarkedPostsAndOpensThem() {
        // Both posts are saved as recent but only 101 is bookmarked, so the bookmark list, page 1,
        // must hold 101 alone.
        save("101", PostDB.TYPE_RECENT, true);
        save("102", PostDB.TYPE_RECENT, false);
        ActivityController<BookmarkActivity> controller = openBookmarks(2);
        BookmarkActivity activity = controller.get();
        assertEquals(Arrays.asList("101"), waitForItems(activity, 1, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_action_menu).getVisibility());

        // 102 is bookmarked behind the screen's back; marking the change and pausing then resuming
        // must reload page 1 with both posts.
        Post post = new Post();
        post.setId("102");
        mPostDB.insertOrUpdateFavorites(post, true);
        DataUtil.markBookmarkChanged(mApp);
        controller.pause().resume();
        assertEquals(set("101", "102"), new HashSet<>(waitForItems(activity, 1, 2)));

        // Tapping the first row starts the detail screen, whose first post must equal the row's
        // item.
        RecyclerView list = page(activity, 1).getView().findViewById(R.id.recycler_view);
        TestUtil.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(mApp).getNextStartedActivity();
        List<Post> posts = detail.getParcelableArrayListExtra(Constant.INTENT_DATA_POSTS);
        assertEquals(items(page(activity, 1)).get(0), posts.get(0));
    }

    @Test
    public void clearingATabKeepsWhatTheOtherTabsHold() {
        // 101 is recent and bookmarked, 102 only recent, 103 only downloaded, so page 2 holds 101
        // and 102, page 1 holds 101 and page 0 holds 103.
        save("101", PostDB.TYPE_RECENT, true);
        save("102", PostDB.TYPE_RECENT, false);
        save("103", PostDB.TYPE_DOWNLOAD, false);
        BookmarkActivity activity = openBookmarks(3).get();
        assertEquals(set("101", "102"), new HashSet<>(waitForItems(activity, 2, 2)));
        // Page 2 must be the fragment class the app config names for recent news.
        assertEquals(((NewsApplication) mApp).getConfig().getRecentNewsFragmentClass(), page(activity, 2).getClass());

        // Clearing page 2 leaves only 101, the bookmarked post, there and changes neither page 1
        // nor page 0.
        removeAll(activity);
        TestUtil.waitFor(() -> ids(activity, 2).equals(Arrays.asList("101")));
        assertEquals(Arrays.asList("101"), ids(activity, 1));
        assertEquals(Arrays.asList("103"), ids(activity, 0));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Clearing page 1 removes 101 from both page 1 and page 2, while page 0 keeps 103.
        removeAll(activity);
        TestUtil.waitFor(() -> ids(activity, 1).isEmpty() && ids(activity, 2).isEmpty());
        assertEquals(Arrays.asList("103"), ids(activity, 0));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(0);
        // Once page 0 is cleared too, nothing is left and the action menu button is hidden.
        removeAll(activity);
        TestUtil.waitFor(() -> ids(activity, 0).isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.ib_action_menu).getVisibility());
    }

    /**
     * Takes any list of the support Category type; copying it into an ArrayList gives
     * putParcelableArrayListExtra the type it accepts.
     */
    private CategoryActivity openCategories(List<? extends vn.norvavan.support.app.news.item.category.Category> categories,
                                            boolean fromDetail) {
        Intent intent = new Intent(mApp, CategoryActivity.class)
                .putParcelableArrayListExtra(Constant.INTENT_DATA_CATEGORIES, new ArrayList<>(categories))
                .putExtra(Constant.INTENT_DATA_FROM_DETAIL, fromDetail);
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }

    /**
     * Returns the controller, not the activity, so a test can pause and resume it; the tab goes in
     * the "data" extra.
     */
    private ActivityController<BookmarkActivity> openBookmarks(int tab) {
        return Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(mApp, BookmarkActivity.class).putExtra("data", tab)).setup();
    }

    /**
     * Builds a post with a title and HTML body from its id, stores it under saveType and, when
     * bookmark is set, also marks it as a favorite.
     */
    private void save(String id, int saveType, boolean bookmark) {
        TempDetailPostData temp = new TempDetailPostData();
        temp.id = id;
        temp.title = "Post " + id;
        temp.content = "<p>Body " + id + "</p>";
        DetailPostData data = new DetailPostData();
        data.copyFrom(temp);
        mPostDB.syncDetailData(data, saveType);
        if (bookmark) {
            mPostDB.insertOrUpdateFavorites(data.getDetailPost(), true);
        }
    }

    /**
     * Taps the action menu and confirms the latest alert dialog's positive button; the tests
     * select the page they want cleared before calling it.
     */
    private static void removeAll(BookmarkActivity activity) {
        activity.findViewById(R.id.ib_action_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static Category category(String id, String title) {
        Category category = new Category();
        category.setId(id);
        category.setTitle(title);
        return category;
    }

    private static Fragment page(FragmentActivity activity, int position) {
        // Matches the tag FragmentPagerAdapter gives each page, "android:switcher:" plus pager id
        // and position; it is null until that page has been created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static Fragment search(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
    }

    private static List<IFlexItem> items(Fragment fragment) {
        return ((FlexAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recycler_view)).getAdapter()).getItems();
    }

    /**
     * Casts every item to Post, so it only suits pages whose lists hold posts.
     */
    private static List<String> ids(FragmentActivity activity, int position) {
        List<String> ids = new ArrayList<>();
        for (IFlexItem item : items(page(activity, position))) {
            ids.add(((Post) item).getId());
        }
        return ids;
    }

    /**
     * Waits until the page exists, has a view and shows at least count ids, then returns every id,
     * which can be more than count.
     */
    private static List<String> waitForItems(FragmentActivity activity, int position, int count) {
        TestUtil.waitFor(() -> page(activity, position) != null && page(activity, position).getView() != null
                && ids(activity, position).size() >= count);
        return ids(activity, position);
    }

    private static void waitForText(FragmentActivity activity, String status) {
        // The whole status text must match, so "7 results" does not satisfy a wait for "70
        // results".
        TestUtil.waitFor(() -> status.equals(((TextView) activity.findViewById(R.id.tv_status)).getText().toString()));
    }

    private static Set<String> set(String... ids) {
        // Used where a screen's order is not part of what the test checks.
        return new HashSet<>(Arrays.asList(ids));
    }
}
