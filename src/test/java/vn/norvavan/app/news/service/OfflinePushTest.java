/*
 * Runs the news app under Robolectric against a local news API stub, covering offline download,
 * image cache clearing, push notifications and device token registration. Each test starts a
 * screen or service, drains the service intents it queued with lastStartedService, and delivers
 * one of them with runService, because Robolectric records started services without running them.
 * Results are checked through snackbar text on screen, the offline posts read back from the
 * database, and the intents and notifications held by the shadows. setUp clears the static
 * downloading flag on NewsService, since it outlives a single test.
 */
package vn.norvavan.app.news.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.app.news.screen.bookmark.BookmarkActivity;
import vn.norvavan.app.news.screen.category.CategoryActivity;
import vn.norvavan.app.news.screen.detail.DetailActivity;
import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.helper.PushNotificationHelper;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.DetailHelperActivity;
import vn.norvavan.support.app.news.util.FCMUtil;
import vn.zendavel.app.news.TestUtil;
import vn.zendavel.app.news.ZendaVelApplication;
import vn.zendavel.app.news.config.ZendaVelConfig;
import vn.zendavel.app.news.main.MainActivity;
import vn.zendavel.app.news.stub.NewsApiServer;

/**
 * Offline download through the news service, push notifications and device registration against
 * the news API stub; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePushTest {
    /**
     * The twelve post ids the stub serves. Most checks compare them as sets, but subList(0, 10)
     * relies on this order to name the ten posts kept when a download stops early.
     */
    private static final List<String> NEWEST = Arrays.asList("109", "107", "104", "111", "102", "106", "101", "103",
            "110", "105", "108", "112");
    private Application mApp;
    private NewsApiServer mServer;

    /** The app with a smaller offline maximum. */
    public static class SmallMaxApp extends ZendaVelApplication {
        /**
         * Static because Robolectric constructs the application itself, so the test cannot hand it
         * a value. The config reads it on every call, so changing it between two downloads in one
         * test takes effect.
         */
        static int sMax;

        @Override
        protected AbstractConfig createConfig() {
            return new ZendaVelConfig() {
                @Override
                public int getMaxDownloadOfflineNews() {
                    return sMax;
                }
            };
        }
    }

    @Before
    public void setUp() {
        mApp = TestUtil.setUpApp();
        mServer = NewsApiServer.start();
        // The flag is static, so a true value left by an earlier test would make every download
        // here answer "in progress" without fetching anything.
        NewsService.vDownloadingOffline = false;
    }

    @Test
    public void downloadFromTheMoreMenuSavesTheNewsAndTheOfflineTabOpensThemWithoutNetwork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the overflow popup and clicks its first entry, which starts the download service;
        // runService then runs it.
        main.findViewById(R.id.ib_more).performClick();
        ((ViewGroup) shadowOf(mApp).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
        runService(lastStartedService());
        // The count in the message is 12, matching the twelve ids expected in the database just
        // after.
        waitForSnackbar(main, mApp.getString(R.string.msg_download_offline_success_but, 12));
        assertEquals(new HashSet<>(NEWEST), ids(offlinePosts()));

        // With the stub stopped, the offline tab can only fill from what the download saved.
        NewsApiServer.stop();
        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class,
                new Intent(mApp, BookmarkActivity.class).putExtra("data", 1)).setup().get();
        // The tab's fragment and adapter appear asynchronously, so offlineTab stays null until the
        // pager has built the view.
        TestUtil.waitFor(() -> offlineTab(bookmarks) != null && offlineTab(bookmarks).getItems().size() == 12);
        assertEquals(new HashSet<>(NEWEST), ids(offlineTab(bookmarks).getItems()));

        // a downloaded post never opened before shows its body and prefetched image without network
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The active network was just removed, so the detail screen must render from stored data
        // instead of fetching.
        RecyclerView list = offlineList(bookmarks);
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click is only recorded by the shadow, so the detail activity is built by hand from
        // the captured intent.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        FlexAdapter adapter = TestUtil.waitForDetail(detail);
        RecyclerView body = detail.findViewById(R.id.recycler_view);
        assertFalse(TestUtil.visibleTexts(body).contains(mApp.getString(R.string.text_load_post_detail_error)));
        // Finds the position of the first image-only row in the full adapter list, then scrolls
        // there so a view holder gets bound for it.
        int image = adapter.getItems().indexOf(adapter.getItemsByViewType(ViewType.IMAGE_ONLY).get(0));
        body.scrollToPosition(image);
        TestUtil.waitFor(() -> body.findViewHolderForAdapterPosition(image) != null
                && ((ImageView) body.findViewHolderForAdapterPosition(image).itemView).getDrawable() != null
                && ((ImageView) body.findViewHolderForAdapterPosition(image).itemView).getDrawable().getIntrinsicWidth() == 160);
    }

    @Test
    public void clearCacheCommandEmptiesTheImageCache() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A dummy file in the disk cache directory; the test passes once the clear command has
        // removed it.
        File cached = new File(vn.norvavan.support.app.news.util.Util.getDiskCacheDir(main, "cache"), "img");
        assertTrue(cached.createNewFile());
        main.startClearImageCacheService();
        runService(lastStartedService());
        TestUtil.waitFor(() -> !cached.exists());
    }

    @Test
    public void pushWithAnIdPostsANotificationThatOpensThePost() {
        // The pushed title carries HTML tags and an entity, so the expected "Breaking & news"
        // shows the markup is stripped and the entity decoded before display.
        Notification notification = push("{\"id\":\"104\"}");
        assertEquals("Breaking & news", shadowOf(notification).getContentText().toString());
        Intent helper = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DetailHelperActivity.class.getName(), helper.getComponent().getClassName());

        // The helper activity only forwards: it finishes at once after starting the detail screen
        // with a post list carrying the pushed id and title.
        Activity activity = Robolectric.buildActivity(DetailHelperActivity.class, helper).setup().get();
        assertTrue(activity.isFinishing());
        Intent detail = shadowOf(mApp).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        List<Post> posts = detail.getParcelableArrayListExtra(Constant.INTENT_DATA_POSTS);
        assertEquals("104", posts.get(0).getId());
        assertEquals("Breaking & news", posts.get(0).getTitle());
        Activity screen = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        // This sentence is the body the stub serves for post 104; seeing it proves the detail
        // screen loaded the full post.
        TestUtil.waitFor(() -> TestUtil.visibleTexts(screen.getWindow().getDecorView())
                .contains("Late goal sends home side into the final"));
    }

    @Test
    public void newTokenIsRegisteredWithTheStub() {
        // The new token is sent to the stub; the null check below shows it is not also stored as
        // the saved registration id.
        Robolectric.buildService(NewsMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", mServer.registeredDevices().get(0).get("registrationId"));
        assertNull(FCMUtil.loadSavedGCMRegistrationId((NewsApplication) mApp));
    }

    @Test
    @Config(application = SmallMaxApp.class)
    public void downloadStopsAfterThePageThatReachesTheMaximum() {
        // With a maximum of 5, ten posts are still saved: the download stops only after the first
        // page, which already holds ten posts, pushing the count past the limit, and the "success
        // but" message reports 10.
        SmallMaxApp.sMax = 5;
        Intent intent = new Intent(mApp, CategoryActivity.class).putParcelableArrayListExtra(Constant.INTENT_DATA_CATEGORIES,
                new ArrayList<>(Arrays.asList(CategoryManager.getInstance().findCategory("2"))));
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        category.requestDownloadOffline();
        runService(lastStartedService());
        waitForSnackbar(category, mApp.getString(R.string.msg_download_offline_success_but, 10));
        assertEquals(new HashSet<>(NEWEST.subList(0, 10)), ids(offlinePosts()));

        // A maximum of 10 is matched exactly by the same page, so the plain success message is
        // shown instead.
        SmallMaxApp.sMax = 10;
        category.requestDownloadOffline();
        runService(lastStartedService());
        waitForSnackbar(category, mApp.getString(R.string.msg_download_offline_success));
    }

    @Test
    public void downloadInProgressAnswersWithoutResultAndAFailureShowsTheError() {
        List<Intent> results = new ArrayList<>();
        // Registered before any screen exists so that the service's single result broadcast cannot
        // be missed.
        LocalBroadcastManager.getInstance(mApp).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter(BaseActivity.INTENT_ACTION_NOTIFY_OFFLINE_RESULT));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pretends a download is already running; the service should then reply at once without
        // touching the stub.
        NewsService.vDownloadingOffline = true;
        runService(new Intent(mApp, NewsService.class).putExtra(Constant.INTENT_DATA_NEW_SERVICE_CMD, NewsService.CMD_DOWNLOAD_OFFLINE));
        TestUtil.waitFor(() -> results.size() == 1);
        // An in-progress reply has result false and in_progress true, and it must not be shown to
        // the user as an error.
        assertFalse(results.get(0).getBooleanExtra("vn.vietnamnet.app.inews.intent.data.result", true));
        assertTrue(results.get(0).getBooleanExtra("vn.vietnamnet.app.inews.intent.data.in_progress", false));
        assertTrue(offlinePosts().isEmpty());
        assertFalse(TestUtil.visibleTexts(main.getWindow().getDecorView())
                .contains(mApp.getString(R.string.msg_download_offline_err)));
        // While the flag is set, the screen refuses to start another download and reports false.
        assertFalse(main.requestDownloadOffline());

        NewsService.vDownloadingOffline = false;
        // The stub now fails requests, so this download ends with the error snackbar.
        mServer.setOffline(true);
        assertTrue(main.requestDownloadOffline());
        runService(lastStartedService());
        waitForSnackbar(main, mApp.getString(R.string.msg_download_offline_err));
    }

    @Test
    public void pushWithoutAnIdOpensTheMainScreenUnlessACustomHandlerGivesAPost() {
        // Extras without an id lead to the main screen rather than the detail helper.
        Intent intent = shadowOf(push("{}").contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        NewsMessagingService service = Robolectric.buildService(NewsMessagingService.class).create().get();
        // The custom handler supplies a post with id 104, which switches the notification target
        // to the detail helper.
        PushNotificationHelper.getInstance().handleDataAndShowNotification(service, message("{}"), new Post(), (post, message, extras) -> {
            Post parsed = new Post();
            parsed.setId("104");
            return parsed;
        });
        intent = shadowOf(lastNotification().contentIntent).getSavedIntent();
        assertEquals(DetailHelperActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** A message as FCM delivers it, handed to the app's messaging service; answers its notification. */
    private Notification push(String extras) {
        // Goes through the real messaging entry point, so parsing, building and posting the
        // notification all take place.
        Robolectric.buildService(NewsMessagingService.class).create().get().onMessageReceived(message(extras));
        return lastNotification();
    }

    private static RemoteMessage message(String extras) {
        Bundle bundle = new Bundle();
        bundle.putString("id", "m1");
        bundle.putString("title", "<b>Breaking</b> &amp; news");
        bundle.putString("extras", extras);
        return new RemoteMessage(bundle);
    }

    private Notification lastNotification() {
        // Looks up notification id 0; a notification posted under a different id would not be
        // found here.
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The service intent started last (screens also start the new-post check). */
    private Intent lastStartedService() {
        Intent last = null;
        // Drains the whole queue and keeps only the last intent, skipping the services that
        // screens start first.
        for (Intent next; (next = shadowOf(mApp).getNextStartedService()) != null; ) {
            last = next;
        }
        return last;
    }

    /** Runs a started service intent on the service's worker thread, as Android would. */
    private static void runService(Intent intent) {
        // Flags 0 and start id 1 stand for a single fresh start of the service.
        Robolectric.buildService(NewsService.class, intent).create().startCommand(0, 1);
    }

    private static FlexAdapter offlineTab(BookmarkActivity activity) {
        return offlineList(activity) == null ? null : (FlexAdapter) offlineList(activity).getAdapter();
    }

    private static RecyclerView offlineList(BookmarkActivity activity) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // position 0 is the offline tab.
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        return tab == null || tab.getView() == null ? null : tab.getView().findViewById(R.id.recycler_view);
    }

    private static void waitForSnackbar(Activity activity, String text) {
        TestUtil.waitFor(() -> TestUtil.visibleTexts(activity.getWindow().getDecorView()).contains(text));
    }

    private List<Post> offlinePosts() {
        AbstractConfig config = ((NewsApplication) mApp).getConfig();
        // Reads back exactly what the download stored, using the bookmark JSON key and post class
        // from the app config.
        return DBAccess.getInstance().getPostDB().getOfflinePosts(config.getBookmarkFragmentJsonKey(), config.getPostClass());
    }

    /** Saved in turn within milliseconds, the posts' order is not asserted. */
    private static Set<String> ids(List<? extends IFlexItem> items) {
        // Duplicates collapse in the set, and every item is cast to Post, so the list must hold
        // only posts.
        Set<String> ids = new HashSet<>();
        for (IFlexItem item : items) {
            ids.add(((Post) item).getId());
        }
        return ids;
    }
}
