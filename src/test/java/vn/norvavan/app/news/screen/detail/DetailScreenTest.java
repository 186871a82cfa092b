/*
 * Exercises the detail activity, the image gallery and the HTML parser under Robolectric against
 * the news API stub. Tests open posts through TestUtil.openDetail, wait for the FlexAdapter to
 * fill, and compare sequences of view types built by viewTypes. Helpers find a holder by its view
 * type, tap a link span in a text row, and drag touch events across the gallery. Some tests put
 * the stub offline, and the @After hook puts it back online so later tests start with it working.
 */
package vn.norvavan.app.news.screen.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.app.news.adapter.item.TextItem;
import vn.norvavan.support.app.news.adapter.item.VideoItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.parser.HtmlToTextParser;
import vn.norvavan.support.app.news.screen.gallery.ImageGalleryActivity;
import vn.zendavel.app.news.TestUtil;
import vn.zendavel.app.news.stub.NewsApiServer;

/**
 * The detail screen against the news API stub: a post's body, bookmark, gallery and links, then
 * the rules behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {
    private Application mApp;
    private PostDB mPostDB;

    @Before
    public void setUp() {
        mApp = TestUtil.setUpApp();
        mPostDB = DBAccess.getInstance().getPostDB();
    }

    @After
    public void backOnline() {
        // Runs after every test, failed ones included, so an offline stub never carries over to
        // the next test.
        NewsApiServer.start().setOffline(false);
    }

    @Test
    public void openingAPostShowsItsHeaderBodyImageAndRelatedPosts() {
        DetailActivity activity = TestUtil.openDetail("101");
        FlexAdapter adapter = TestUtil.waitForDetail(activity);
        // Post 101 must show a header, text, image, text, an ad, text and one related post, in
        // that order.
        assertEquals(Arrays.asList(ViewType.ITEM_DETAIL_HEADER, ViewType.TEXT_ONLY, ViewType.IMAGE_ONLY, ViewType.TEXT_ONLY,
                ViewType.ANTS_NATIVE_AD_BIG, ViewType.TEXT_ONLY, ViewType.ITEM_SMALL_THUMB_TEXT), viewTypes(adapter));
        assertEquals("Leaders agree on new climate targets", adapter.getItems().get(0).getTitle());
        assertTrue(TestUtil.visibleTexts(activity.getWindow().getDecorView())
                .contains("Forty countries signed a plan on Monday to halve their emissions by 2035."));
        assertEquals("World", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void theStarBookmarksAndUnbookmarksThePost() {
        DetailActivity activity = TestUtil.openDetail("102");
        TestUtil.waitForDetail(activity);
        // The star toggles: the first tap must store 102 as a bookmark and the second must remove
        // it.
        activity.findViewById(R.id.ib_bookmark).performClick();
        assertTrue(mPostDB.isBookmarkedById("102"));
        assertEquals("102", mPostDB.getBookmarkPosts("mDetailPost", Post.class).get(0).getId());
        activity.findViewById(R.id.ib_bookmark).performClick();
        assertFalse(mPostDB.isBookmarkedById("102"));
    }

    @Test
    public void tappingTheBodyImageOpensTheGalleryAtIt() {
        DetailActivity activity = TestUtil.openDetail("101");
        TestUtil.waitForDetail(activity);
        // Tapping the body image starts the gallery; building the gallery from that intent checks
        // it holds two images and opens at the second, shown as "2/2".
        holder(activity, ViewType.IMAGE_ONLY).itemView.performClick();
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.tv_index)).getText().toString());
    }

    @Test
    public void aVerticalSwipeEitherWayClosesTheGalleryFromEveryImageAndASidewaysOneMoves() {
        ArrayList<ImageItem> images = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            // Three image links are made from the API base by swapping "api/" for "img/" plus a
            // name, so each points at the stub.
            images.add(new ImageItem(mApp.getString(R.string.api_base).replace("api/", "img/" + name + ".png")));
        }
        Intent intent = new Intent(mApp, ImageGalleryActivity.class).putParcelableArrayListExtra(Constant.INTENT_DATA_IMG_ITEMS, images);
        for (int index = 0; index < 3; index++) {
            // 0.1 drags from 0.9 up to 0.1 of the height and 0.9 drags from 0.1 down to 0.9, so
            // both directions are tried at each of the three indexes.
            for (float toY : new float[]{0.1f, 0.9f}) {
                intent.putExtra(Constant.INTENT_DATA_IMG_INDEX, index);
                ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
                swipe(gallery, 0.5f, 1 - toY, 0.5f, toY);
                assertTrue("image " + index + " to " + toY, gallery.isFinishing());
            }
        }
        // Starting at index 1 ("2/3"), a right-to-left drag must move to "3/3" and a left-to-right
        // one back to "2/3", without closing.
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class,
                intent.putExtra(Constant.INTENT_DATA_IMG_INDEX, 1)).setup().get();
        swipe(gallery, 0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals("3/3", ((TextView) gallery.findViewById(R.id.tv_index)).getText().toString());
        swipe(gallery, 0.1f, 0.5f, 0.9f, 0.5f);
        assertEquals("2/3", ((TextView) gallery.findViewById(R.id.tv_index)).getText().toString());
        assertFalse(gallery.isFinishing());
    }

    @Test
    public void aLinkToAPostInTheBodyOpensThatPost() {
        DetailActivity activity = TestUtil.openDetail("103");
        TestUtil.waitForDetail(activity);
        // A null link taps the first link already in post 103's first text row, which must open
        // post 101.
        clickLink(holder(activity, ViewType.TEXT_ONLY), null);
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        assertEquals("101", openedPost(intent));
        // Building the started intent checks that post 101 really loads, not only that the intent
        // names it.
        FlexAdapter adapter = TestUtil.waitForDetail(Robolectric.buildActivity(DetailActivity.class, intent).setup().get());
        assertEquals("Leaders agree on new climate targets", adapter.getItems().get(0).getTitle());
    }

    @Test
    public void parserMakesTextImageAndMediaBlocks() {
        // The HTML mixes a heading, a link with an escaped ampersand, a line break, a script, a
        // paragraph of only a non-breaking space, a protocol-relative image, two iframes and a
        // video.
        String html = "<h2>Title</h2><p>One <a href=\"http://x.example/a?b=1&amp;c=2\">link</a><br>line</p>"
                + "<script>var x;</script><p>&nbsp;</p><p><img src=\"//img.example/a.png\"></p>"
                + "<iframe src=\"https://www.youtube.com/embed/abc\"></iframe><video><source src=\"http://m.example/v.mp4\"></video>"
                + "<iframe src=\"http://player.example/1\"></iframe><p>End</p>";
        HtmlToTextParser.VideoOptions options = new HtmlToTextParser.VideoOptions();
        options.videoType = 2;
        List<IFlexItem> items = new HtmlToTextParser().parseSimple(html, null, options, new String[0]);
        // The heading and first paragraph merge into one text item, the script and the blank
        // paragraph give none, and the YouTube iframe, the video and the other iframe each get
        // their own media type.
        assertEquals(Arrays.asList(ViewType.TEXT_ONLY, ViewType.IMAGE_ONLY, ViewType.MULTI_MEDIA_SIMPLE, ViewType.VIDEO_ITEM_NATIVE,
                ViewType.VIDEO_ITEM_WEB_VIEW, ViewType.TEXT_ONLY), viewTypes(items));
        // The heading becomes bold text followed by a blank line, the break becomes a newline and
        // the link stays with its ampersand still escaped.
        assertEquals("<b>Title</b>\n\nOne <a href=\"http://x.example/a?b=1&amp;c=2\">link</a>\nline",
                ((TextItem) items.get(0)).getContent().toString());
        // The image's "//" link gains an "http:" scheme.
        assertEquals("http://img.example/a.png", ((ImageItem) items.get(1)).getLink());
        assertEquals("http://m.example/v.mp4", ((VideoItem) items.get(3)).getLink());

        // With a handler that takes every iframe, each becomes a TextItem built from the tag
        // content, while the video keeps its native type.
        items = new HtmlToTextParser().parseSimple(html, new HtmlToTextParser.OnCustomTagHandler() {
            @Override
            public IFlexItem onHandleTag(String tagName, String tagContent) {
                TextItem item = new TextItem();
                item.setContent(tagContent);
                return item;
            }

            @Override
            public boolean wantToHandleThisTag(String tagName, String tagContent) {
                return "iframe".equals(tagName);
            }
        }, options, new String[]{"h2"});
        assertEquals(Arrays.asList(ViewType.TEXT_ONLY, ViewType.IMAGE_ONLY, ViewType.TEXT_ONLY, ViewType.VIDEO_ITEM_NATIVE,
                ViewType.TEXT_ONLY, ViewType.TEXT_ONLY), viewTypes(items));
        // The tag content handed over for the YouTube iframe is its src link.
        assertEquals("https://www.youtube.com/embed/abc", ((TextItem) items.get(2)).getContent().toString());
    }

    @Test
    public void onlyNewsHostLinksWithANumericIdOpenAPost() {
        DetailActivity activity = TestUtil.openDetail("101");
        TestUtil.waitForDetail(activity);
        BaseViewHolder holder = holder(activity, ViewType.TEXT_ONLY);
        // A news-host link without a numeric id and another host's link go to the browser as a
        // view intent carrying the same URI.
        for (String web : new String[]{"http://newsportal.example/world/no-id/", "http://other.example/world/333/x"}) {
            clickLink(holder, web);
            assertEquals(Uri.parse(web), shadowOf(mApp).getNextStartedActivity().getData());
        }
        // A link with no scheme or host starts nothing at all.
        clickLink(holder, "news/12/x");
        assertNull(shadowOf(mApp).getNextStartedActivity());
        // A news-host link whose path holds a numeric id opens that post in the detail screen.
        clickLink(holder, "http://newsportal.example/world/222/some-title");
        assertEquals("222", openedPost(shadowOf(mApp).getNextStartedActivity()));
    }

    @Test
    public void offlineAPostOpenedBeforeShowsFromTheCacheAndAnUnknownOneShowsTheError() {
        // Post 105 is loaded once online so the later offline open can show it from the cache,
        // related posts included.
        TestUtil.waitForDetail(TestUtil.openDetail("105"));
        NewsApiServer.start().setOffline(true);
        assertEquals(Arrays.asList(ViewType.ITEM_DETAIL_HEADER, ViewType.TEXT_ONLY, ViewType.IMAGE_ONLY, ViewType.TEXT_ONLY,
                ViewType.ANTS_NATIVE_AD_BIG, ViewType.TEXT_ONLY, ViewType.ITEM_SMALL_THUMB_TEXT, ViewType.ITEM_SMALL_THUMB_TEXT,
                ViewType.ITEM_SMALL_THUMB_TEXT), viewTypes(TestUtil.waitForDetail(TestUtil.openDetail("105"))));

        // An id never loaded shows only the header and an error text when offline.
        FlexAdapter unknown = TestUtil.waitForDetail(TestUtil.openDetail("999"));
        assertEquals(Arrays.asList(ViewType.ITEM_DETAIL_HEADER, ViewType.TEXT_ONLY), viewTypes(unknown));
        assertEquals("Could not load this post", ((TextItem) unknown.getItems().get(1)).getContent().toString());
    }

    @Test
    public void leavingWhileThePostLoadsEndsTheLoadWithoutACrash() throws Exception {
        DetailActivity first = TestUtil.openDetail("101");
        TestUtil.waitForDetail(first);
        // The post database's private SQLiteDatabase is taken by reflection so the test can hold a
        // transaction on it.
        java.lang.reflect.Field field = PostDB.class.getDeclaredField("mDatabase");
        field.setAccessible(true);
        SQLiteDatabase database = (SQLiteDatabase) field.get(mPostDB);
        List<Throwable> crashes = new ArrayList<>();
        // Crashes on any thread are collected through the default handler, which the finally block
        // restores even when the test fails.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // the post table is held, so the reopened post's load waits there while the user leaves
            database.beginTransaction();
            // The second activity is created and then destroyed while its load still waits on the
            // held transaction.
            Robolectric.buildActivity(DetailActivity.class, first.getIntent()).setup().pause().stop().destroy();
            // Ending the transaction without marking it successful rolls it back, which is
            // harmless here since the test wrote nothing, and frees the blocked load.
            database.endTransaction();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                // Joining the load threads by name makes any crash from them land before the
                // assertion.
                if (thread.getName().equals("DetailPostNormalFragment")) {
                    thread.join();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    @Test
    public void onlyAStoredPostCanBeBookmarked() {
        // Offline, post 998 cannot be fetched, so tapping the star must leave it unbookmarked.
        NewsApiServer.start().setOffline(true);
        DetailActivity activity = TestUtil.openDetail("998");
        TestUtil.waitForDetail(activity);
        activity.findViewById(R.id.ib_bookmark).performClick();
        assertFalse(mPostDB.isBookmarkedById("998"));
    }

    private static FlexAdapter adapter(DetailActivity activity) {
        return (FlexAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter();
    }

    /**
     * Accepts either a FlexAdapter or a plain list of items; anything else fails the cast.
     */
    private static List<Integer> viewTypes(Object items) {
        List<Integer> types = new ArrayList<>();
        for (IFlexItem item : items instanceof FlexAdapter ? ((FlexAdapter) items).getItems() : (List<IFlexItem>) items) {
            types.add(item.getViewType());
        }
        return types;
    }

    /**
     * The holder of the first item of the view type, scrolled into view.
     */
    private static BaseViewHolder holder(DetailActivity activity, int viewType) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The first position with that view type; the list is scrolled there so its holder gets
        // bound.
        int position = viewTypes(adapter(activity)).indexOf(viewType);
        list.scrollToPosition(position);
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return (BaseViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Taps the first link of the holder's text, after showing a text with the given link if any.
     */
    private void clickLink(BaseViewHolder holder, String link) {
        // With a link, the holder is rebound to a single anchor, and a browser is registered for
        // that URI so a view intent on it can resolve.
        if (link != null) {
            TextItem item = new TextItem();
            item.setContent("<a href=\"" + link + "\">link</a>");
            holder.setData(item);
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        }
        // The holder's itemView must be a TextView; the first ClickableSpan's onClick is called
        // directly instead of simulating a touch.
        TextView text = (TextView) holder.itemView;
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /** Drags a finger across the screen, from and to fractions of its size, and lets the pagers settle. */
    private static void swipe(Activity activity, float fromX, float fromY, float toX, float toY) {
        View screen = activity.getWindow().getDecorView();
        long start = SystemClock.uptimeMillis();
        // Eleven events, one every 10 ms: a down at step 0, an up at step 10, moves between; from
        // 0.9 to 0.1 of the width, step 5 lands at 0.5.
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            float x = (fromX + (toX - fromX) * step / 10) * screen.getWidth();
            float y = (fromY + (toY - fromY) * step / 10) * screen.getHeight();
            MotionEvent event = MotionEvent.obtain(start, start + step * 10, action, x, y, 0);
            screen.dispatchTouchEvent(event);
            // Each obtained event is recycled as soon as it has been dispatched.
            event.recycle();
        }
        // Android draws a frame after each step of a pager's settling scroll; Robolectric draws none
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixty frames of 16 ms give the pagers about a second of main-looper time, drawn into an
        // offscreen bitmap at each step.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
    }

    private static String openedPost(Intent intent) {
        // Fails unless the intent starts the detail screen, then returns the id of its first post.
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<Post> posts = intent.getParcelableArrayListExtra(Constant.INTENT_DATA_POSTS);
        return posts.get(0).getId();
    }
}
