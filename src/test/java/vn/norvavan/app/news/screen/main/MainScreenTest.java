/*
 * Runs MainActivity under Robolectric against the news API stub and checks its tabs, more menu,
 * guide, update dialog, new-post snackbar, connectivity messages and tracking, then the rules of
 * VersionUpdater, NewsChecker and ListContentFragment on their own. The open helper builds the
 * activity and waits for the Home list, page selects a pager index and finds the child fragment of
 * a given class, and list waits until a list has bound its first row. Tracking is read back from
 * the stub as compact strings by tracked, and started activities or services are summed up by
 * describe.
 */
package vn.norvavan.app.news.screen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.helper.GuideSharePref;
import vn.norvavan.app.news.item.event.Event;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.app.news.screen.category.CategoryActivity;
import vn.norvavan.app.news.screen.detail.DetailActivity;
import vn.norvavan.app.news.screen.main.fragment.CategoryFragment;
import vn.norvavan.app.news.screen.main.fragment.EventFragment;
import vn.norvavan.app.news.screen.main.fragment.HotNewsFragment;
import vn.norvavan.app.news.screen.main.fragment.MainFragment;
import vn.norvavan.app.news.service.NewsService;
import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.helper.NewsChecker;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.ListContentFragment;
import vn.norvavan.support.appinfo.AppInfo;
import vn.norvavan.support.appinfo.VersionUpdater;
import vn.zendavel.app.news.TestUtil;
import vn.zendavel.app.news.main.MainActivity;
import vn.zendavel.app.news.stub.NewsApiServer;

/**
 * The main screen's tabs, more menu, guide, update dialog, new-post offer and connectivity bars
 * against the news API stub; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestUtil.setUpApp();
    }

    @Test
    public void categoryTabListsTheCategoriesAndATapOpensOne() {
        // Page 1 must list the four top categories in order.
        RecyclerView list = list(page(open(), 1, CategoryFragment.class));
        assertEquals("News\nSports\nTechnology\nCulture\n", TestUtil.visibleTexts(list));
        // Tapping the second row must start CategoryActivity with the sub-categories of category
        // "2" as CategoryManager gives them.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CategoryManager.getInstance().subCategoriesFrom(CategoryManager.getInstance().findCategory("2")),
                intent.getParcelableArrayListExtra(Constant.INTENT_DATA_CATEGORIES));
    }

    @Test
    public void eventTabListsTheEventsWithTheirPostsAndATapOpensAPost() {
        RecyclerView list = list(page(open(), 2, EventFragment.class));
        String texts = TestUtil.visibleTexts(list);
        // Each text must appear after the one before: cutting texts at each match makes the next
        // search start there.
        for (String shown : new String[]{"World Cup 2026", "Highlights: the group", "Late goal", "Coach names",
                "AI Summit", "AI summit opens", "Watch: robots", "Central bank"}) {
            assertTrue(shown, texts.contains(shown));
            texts = texts.substring(texts.indexOf(shown));
        }
        Event event = (Event) ((FlexAdapter) list.getAdapter()).getItems().get(0);
        // The second post slot of the first event must open that event's second post.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.event_view_2).performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        List<Post> posts = intent.getParcelableArrayListExtra(Constant.INTENT_DATA_POSTS);
        assertEquals(event.getPosts().get(1).getId(), posts.get(0).getId());
    }

    @Test
    public void tapsAreTrackedWhereTheyHappenAndListsWithoutPostsSendNoEmptyImpression() throws Exception {
        ActivityController<MainActivity> controller = open();
        RecyclerView home = list(page(controller, 0, HotNewsFragment.class));
        // The Home list's first row holds its own horizontal list; its second entry is tapped
        // before Home's third row.
        RecyclerView hot = home.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        TestUtil.waitFor(() -> hot.findViewHolderForAdapterPosition(1) != null);
        hot.findViewHolderForAdapterPosition(1).itemView.performClick();
        home.scrollToPosition(2);
        TestUtil.waitFor(() -> home.findViewHolderForAdapterPosition(2) != null);
        home.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Visiting the category and event tabs lets their show events be sent before the event
        // tab's click.
        list(page(controller, 1, CategoryFragment.class));
        RecyclerView events = list(page(controller, 2, EventFragment.class));
        events.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.event_view_1).performClick();
        String eventClick = "click@tabEvent [" + ((Event) ((FlexAdapter) events.getAdapter()).getItems().get(0)).getPosts().get(0).getId() + "@0]";
        // Waiting for the last click sent, per its own comment, means the earlier events can be
        // read at once.
        TestUtil.waitFor(() -> tracked().contains(eventClick)); // the last one sent: all before it have arrived

        List<String> tracked = tracked();
        // The Hot list's show event carries its four posts with their positions.
        assertTrue(tracked.contains("show@tabArticle:Hot [109@0 107@1 104@2 102@3]"));
        // The same post 107 is recorded at position 1 in the Hot list and at position 2 in Home,
        // each with its own location.
        assertTrue(tracked.contains("click@tabArticle:Hot [107@1]"));
        assertTrue(tracked.contains("click@home:tabArticle [107@2]"));
        // A list with no posts must send no show event, which would read as an empty location with
        // no items.
        assertFalse(tracked.contains("show@ []"));
        List<String> eventTab = new ArrayList<>();
        for (String event : tracked) {
            // Exactly one show event comes from the event tab, and it must carry items.
            if (event.startsWith("show@home:tabEvent")) {
                eventTab.add(event);
            }
        }
        assertEquals(1, eventTab.size());
        assertFalse(eventTab.get(0).endsWith("[]"));
    }

    @Test
    public void moreMenuShowsItsItemsAndEachStartsItsAction() {
        // The share, email and store intents each get a handler so starting them resolves.
        String market = "market:details?id=" + mApp.getPackageName();
        for (Intent handled : new Intent[]{new Intent(Intent.ACTION_SEND).setType("text/plain"),
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), new Intent(Intent.ACTION_VIEW, Uri.parse(market))}) {
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(handled, handler());
        }
        ActivityController<MainActivity> controller = open();
        List<String> started = new ArrayList<>();
        // Each of the eight menu rows is tapped in turn, the menu reopened every time.
        for (int i = 0; i < 8; i++) {
            controller.pause().resume(); // back on the screen; drops the new-post check it asks for
            // Clearing started services first makes the next started service the one the tapped
            // row asked for.
            shadowOf(mApp).clearStartedServices();
            controller.get().findViewById(R.id.ib_more).performClick();
            ViewGroup menu = (ViewGroup) shadowOf(mApp).getLatestPopupWindow().getContentView();
            if (i == 0) {
                assertEquals("Download for offline reading\nOffline news\nBookmarks\nRecently read\nShare this app\n"
                        + "Send feedback\nRate this app\nClear image cache\n", TestUtil.visibleTexts(menu));
            }
            menu.getChildAt(i).performClick();
            Intent intent = shadowOf(mApp).getNextStartedActivity();
            // A tap that starts no activity is checked for a started service instead.
            started.add(describe(intent != null ? intent : shadowOf(mApp).getNextStartedService()));
        }
        // The first row starts NewsService with command 1, the next three open BookmarkActivity
        // with "data" 1 to 3, then come the text share, the email share and the store link, and
        // the last row starts NewsService with command 500.
        assertEquals(Arrays.asList("NewsService 1", "BookmarkActivity 1", "BookmarkActivity 2", "BookmarkActivity 3",
                "android.intent.action.SEND text/plain", "android.intent.action.SEND message/rfc822",
                "android.intent.action.VIEW " + market, "NewsService 500"), started);
    }

    @Test
    public void firstStartShowsTheMoreButtonGuideOnceAndATapRemovesIt() {
        GuideSharePref.saveBooleanPref(mApp, "action_menu", true); // another guide's key
        final String guide = mApp.getString(R.string.guide_main_activity_description_action_bar_menu);
        final ActivityController<MainActivity> first = open();
        // The guide must show on the first open and go once the more button is tapped.
        TestUtil.waitFor(() -> texts(first).contains(guide));
        first.get().findViewById(R.id.ib_more).performClick();
        assertFalse(texts(first).contains(guide));
        first.pause().stop().destroy();
        // After the first activity is destroyed, a fresh open must not show the guide again.
        assertFalse(texts(open()).contains(guide));
    }

    @Test
    public void newerVersionInTheStubShowsTheUpdateDialogWhoseOkOpensTheStore() {
        // With the stub reporting version code 2, the first open only stores the fetched app info;
        // no dialog comes until the next open.
        NewsApiServer.start().setAppVersion("2.0", 2);
        open().pause().stop().destroy();
        TestUtil.waitFor(() -> storedAppInfo().contains("\"versionCode\":2"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("(2.0)"));
        Uri market = Uri.parse("market:details?id=" + mApp.getPackageName());
        // The store handler is registered only now, right before the tap that starts its intent.
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), handler());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the click's work runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(market, shadowOf(mApp).getNextStartedActivity().getData());
    }

    @Test
    public void newerFirstPostIsOfferedAfterTheCheckAndTheOfferRefreshesHome() {
        ActivityController<MainActivity> controller = open();
        Fragment home = page(controller, 0, HotNewsFragment.class);
        // The Home list last showed an older first post than the stub's newest.
        ((NewsApplication) mApp).getNewsChecker().markFirstPost(post("102"));
        ViewPager pager = ((MainFragment) home.getParentFragment()).getPager();
        pager.setCurrentItem(1);
        shadowOf(mApp).clearStartedServices();
        controller.pause().resume(); // coming back to the screen asks for a check
        Intent check = shadowOf(mApp).getNextStartedService();
        assertEquals(NewsService.class.getName(), check.getComponent().getClassName());
        assertEquals(NewsService.CMD_CHECK_NEW_POST, check.getIntExtra(Constant.INTENT_DATA_NEW_SERVICE_CMD, -1));
        // The service is run by hand with the check intent, since Robolectric only records service
        // starts.
        Robolectric.buildService(NewsService.class, check).create().startCommand(0, 1);
        final String offer = mApp.getString(R.string.msg_new_stories);
        TestUtil.waitFor(() -> texts(controller).contains(offer));
        // Tapping the snackbar's action must go back to Home, start its refresh and let that
        // refresh end.
        controller.get().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(0, pager.getCurrentItem());
        final SwipeRefreshLayout refresh = home.getView().findViewById(R.id.swipe_refresh);
        assertTrue(refresh.isRefreshing());
        TestUtil.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void failedHomeLoadOfflineShowsTheOfflineBarAndTheNetworkReturnTheOnlineBar() {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network and an offline stub make the first Home load fail, which must show the
        // offline message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        NewsApiServer.start().setOffline(true);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final String offline = mApp.getString(R.string.msg_your_offline);
        TestUtil.waitFor(() -> texts(controller).contains(offline));
        // A connectivity broadcast while still offline is sent and processed before the network
        // returns.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NewsApiServer.start().setOffline(false);
        // With the network back and the stub online, a second broadcast must show the online
        // message, and Home then loads.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        final String online = mApp.getString(R.string.msg_go_online);
        TestUtil.waitFor(() -> texts(controller).contains(online));
        list(page(controller, 0, HotNewsFragment.class));
    }

    @Test
    public void aHomeLoadRunAfterItsPageLeftTheScreenEndsWithoutItems() throws Exception {
        java.lang.reflect.Method load = ListContentFragment.class.getDeclaredMethod("onLoadItems");
        load.setAccessible(true);
        // A HotNewsFragment that was never attached has no page on screen, so its onLoadItems must
        // return null.
        assertNull(load.invoke(new HotNewsFragment()));
    }

    @Test
    public void titleIconArrivesFromTheAppContentApi() {
        final android.widget.TextView title = open().get().findViewById(R.id.tv_title);
        // the stub's images are 160 px wide, the built-in logo 48
        TestUtil.waitFor(() -> title.getCompoundDrawables()[0].getIntrinsicWidth() == 160);
    }

    @Test
    public void viewTypeChangeReachesThePagesAndRebuildsHome() throws Exception {
        ActivityController<MainActivity> controller = open();
        Fragment home = page(controller, 0, HotNewsFragment.class);
        // notifyViewTypeChanged is private to BaseActivity, so it is called by reflection with
        // view type 2.
        java.lang.reflect.Method notify = BaseActivity.class.getDeclaredMethod("notifyViewTypeChanged", int.class);
        notify.setAccessible(true);
        notify.invoke(controller.get(), 2);
        assertTrue(((SwipeRefreshLayout) home.getView().findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    @Test
    public void updateIsOfferedOnlyForANewerVersionCode() {
        VersionUpdater updater = new VersionUpdater(mApp);
        String[] offered = new String[3];
        // For codes 0 to 2: the first check fetches and stores the stub's version, and a second
        // check, once it is stored, answers the offer or null.
        for (int code = 0; code <= 2; code++) {
            NewsApiServer.start().setAppVersion(code + ".0", code);
            updater.check();
            final String stored = "\"versionCode\":" + code;
            TestUtil.waitFor(() -> storedAppInfo().contains(stored));
            AppInfo info = updater.check();
            offered[code] = info == null ? null : info.getVersionName();
        }
        // Only code 2 gives an offer, named "2.0".
        assertEquals(Arrays.asList(null, null, "2.0"), Arrays.asList(offered));
    }

    @Test
    public void sameFirstPostIsReportedOnce() {
        NewsChecker checker = ((NewsApplication) mApp).getNewsChecker();
        final List<String> reported = new ArrayList<>();
        checker.setOnNewNewsCallback(post -> reported.add(post.getId()));
        String newest = mApp.getString(R.string.api_base) + "news?page=1&size=10";
        // The calls run in order: a check before any load, a load of the newest news, a category
        // load, a check, a first post marked as 102, and two more checks.
        checker.checkNewestNews();
        checker.requestLoadNewestNews(newest, true);
        checker.requestLoadNewestNews(newest + "&catId=4", false);
        checker.checkNewestNews();
        checker.markFirstPost(post("102"));
        checker.checkNewestNews();
        checker.checkNewestNews();
        // Across all of them, 109 is reported once and nothing else.
        assertEquals(Arrays.asList("109"), reported);
    }

    /** Selects the main pager's page and answers its fragment. */
    private static Fragment page(ActivityController<MainActivity> controller, int index, Class<?> type) {
        MainFragment main = (MainFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(vn.norvavan.support.app.news.screen.main.fragment.MainFragment.TAG);
        main.getPager().setCurrentItem(index);
        TestUtil.waitFor(() -> true);
        // Returns the first child fragment of that class, so the class must be unique among the
        // pager's pages; none at all throws AssertionError.
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The main screen once its Home list has loaded. */
    private static ActivityController<MainActivity> open() {
        // setup takes the activity through create, start and resume before the Home list is
        // awaited.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        list(page(controller, 0, HotNewsFragment.class));
        return controller;
    }

    /** The fragment's list once it has items. */
    private static RecyclerView list(Fragment fragment) {
        final RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Needs both adapter items and a bound first row, so a test can tap row 0 right away.
        TestUtil.waitFor(() -> !((FlexAdapter) list.getAdapter()).getItems().isEmpty()
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String texts(ActivityController<MainActivity> controller) {
        return TestUtil.visibleTexts(controller.get().getWindow().getDecorView());
    }

    /** What the stub's collector received, oldest first, each as name@location [id@position ...]. */
    private static List<String> tracked() throws org.json.JSONException {
        List<String> events = new ArrayList<>();
        for (String json : NewsApiServer.start().trackedEvents()) {
            org.json.JSONObject event = new org.json.JSONObject(json);
            StringBuilder items = new StringBuilder();
            for (int i = 0; i < event.getJSONArray("items").length(); i++) {
                org.json.JSONObject item = event.getJSONArray("items").getJSONObject(i);
                // Builds "id@position" pairs separated by spaces, for example "107@1 104@2".
                items.append(i == 0 ? "" : " ").append(item.getString("id")).append('@').append(item.getInt("position"));
            }
            // optString gives "" for a missing name or location, which is how an event with
            // neither reads as "show@ []".
            events.add(event.optString("name") + "@" + event.optString("location") + " [" + items + "]");
        }
        return events;
    }

    private String storedAppInfo() {
        // Empty until the app info has been stored.
        return mApp.getSharedPreferences("app_info", Context.MODE_PRIVATE).getString("app_info", "");
    }

    private static Post post(String id) {
        Post post = new Post();
        post.setId(id);
        return post;
    }

    /** An installed app that takes the intents it is registered for. */
    private static ResolveInfo handler() {
        // Only a package name is set; that is all the shadow package manager needs to resolve the
        // registered intents.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "handler";
        return info;
    }

    /** The started component and its command, or the action and its type or link. */
    private static String describe(Intent intent) {
        // A chooser is unwrapped so the share intent inside it is described.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            intent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        // A component gives its class name after the last dot plus the service command, else the
        // "data" extra, else -1, for example "NewsService 1"; without one, the action plus its
        // type or link.
        return intent.getComponent() != null
                ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " "
                + intent.getIntExtra(Constant.INTENT_DATA_NEW_SERVICE_CMD, intent.getIntExtra("data", -1))
                : intent.getAction() + " " + (intent.getType() != null ? intent.getType() : intent.getDataString());
    }
}
