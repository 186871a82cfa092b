/*
 * Drives the video players inside a detail screen's list and the Cast queue under Robolectric.
 * Each player test opens a detail activity through TestUtil, waits for its list to fill, then
 * takes the item view of one view type and acts on the views inside it. setUp registers CLIP with
 * ShadowMediaPlayer so the native player can prepare it. The queue tests skip the detail screen:
 * connect() initialises MediaCastManager on an ExpandedControlsActivity and picks the Cast route,
 * and client() and current() then read the session's RemoteMediaClient directly.
 */
package vn.norvavan.support.view.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.norvavan.app.news.screen.detail.DetailActivity;
import vn.norvavan.support.R;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.view.video.standard.MediaController;
import vn.norvavan.support.view.video.standard.VideoNativeView;
import vn.norvavan.support.view.video.standard.VideoTexture;
import vn.norvavan.support.view.video.standard.cast.ExpandedControlsActivity;
import vn.norvavan.support.view.video.standard.cast.MediaCastManager;
import vn.zendavel.app.news.ShadowGoogleApiAvailability;
import vn.zendavel.app.news.TestUtil;

/**
 * The detail body's players (web, native, full screen) and casting to the in-memory Cast device,
 * then MediaCastManager's queue rules and the expanded controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGoogleApiAvailability.class)
public class VideoCastTest {
    /**
     * Content id that the native player and the Cast queue are checked against; setUp keys the
     * same Uri in ShadowMediaPlayer, so changing only one of them leaves the player with no
     * registered media info.
     */
    private static final String CLIP = "http://127.0.0.1:18080/video/clip.mp4";
    private Application mApp;

    @Before
    public void setUp() {
        mApp = TestUtil.setUpApp();
        // The arguments are a 60000 ms duration and a 10 ms preparation delay. The duration is
        // what the native test reads back from getDuration, and the delay is why playing is
        // awaited rather than checked at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mApp, Uri.parse(CLIP)), new ShadowMediaPlayer.MediaInfo(60000, 10));
    }

    /**
     * The Cast device lives as long as the classes: end its session so no later test casts.
     */
    @After
    public void stopCasting() {
        MediaRouter.getInstance(mApp).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
    }

    @Test
    public void anIframeVideoLoadsItsUrlIntoTheWebViewAndLeavesFullScreenAsItWas() {
        DetailActivity activity = open("107");
        WebView web = find(holderView(activity, ViewType.VIDEO_ITEM_WEB_VIEW), WebView.class);
        // The shadow reports the last address passed to loadUrl, so binding the iframe item must
        // already have loaded its embed link.
        assertEquals("https://www.youtube.com/embed/abc", shadowOf(web).getLastLoadedUrl());

        ViewGroup fullScreen = activity.findViewById(vn.norvavan.app.news.R.id.layout_full_screen);
        // Orientation starts at SENSOR so the checks can tell the landscape forced by full screen
        // apart from the value restored on exit.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Two rounds of show and hide. A view left behind by the first hide would make the child
        // count 2 in the second round, and a lost orientation would fail the final SENSOR check.
        for (int i = 0; i < 2; i++) {
            // A bare View and an empty callback are enough to enter full screen; the container
            // must then hold exactly that one child.
            shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
            assertEquals(1, fullScreen.getChildCount());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            shadowOf(web).getWebChromeClient().onHideCustomView();
        }
        assertEquals(0, fullScreen.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void aVideoTagPlaysNativelyAndGoesFullScreen() {
        DetailActivity activity = open("107");
        VideoNativeView player = holderView(activity, ViewType.VIDEO_ITEM_NATIVE).findViewById(vn.norvavan.support.app.news.R.id.video_native_view);
        // ib_start begins playback, which is reached only after the 10 ms prepare, hence the wait
        // on isPlaying.
        player.findViewById(R.id.ib_start).performClick();
        VideoTexture texture = player.findViewById(R.id.videoView);
        TestUtil.waitFor(texture::isPlaying);
        assertEquals(60000, texture.getDuration());

        MediaController controller = player.findViewById(R.id.controller);
        assertEquals(View.VISIBLE, controller.getVisibility());
        ViewGroup fullScreen = activity.findViewById(vn.norvavan.app.news.R.id.layout_full_screen);
        // Robolectric's MediaPlayer gives no video size, so the player hides the toggle; pressed anyway
        ToggleButton toggle = find(controller, ToggleButton.class);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        toggle.performClick();
        assertTrue(player.isFullScreen());
        assertEquals(View.VISIBLE, fullScreen.getVisibility());
        // In full screen, layout_video is moved out of the player into the activity's full-screen
        // container, and playback carries on across the move.
        assertSame(fullScreen, activity.findViewById(R.id.layout_video).getParent());
        assertTrue(texture.isPlaying());

        // Back is taken by leaving full screen: the activity does not finish, layout_video is
        // reattached to the player, the toggle is unchecked and the orientation is SENSOR again.
        activity.onBackPressed();
        assertFalse(player.isFullScreen());
        assertEquals(View.GONE, fullScreen.getVisibility());
        assertSame(player, player.findViewById(R.id.layout_video).getParent());
        assertFalse(toggle.isChecked());
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void playingAgainHidesTheWaitingOverlayAndAnUnknownErrorKeepsTheErrorOverlay() throws Exception {
        VideoNativeView player = holderView(open("107"), ViewType.VIDEO_ITEM_NATIVE).findViewById(vn.norvavan.support.app.news.R.id.video_native_view);
        player.findViewById(R.id.ib_start).performClick();
        VideoTexture texture = player.findViewById(R.id.videoView);
        TestUtil.waitFor(texture::isPlaying);
        // find walks the controller depth first and returns its first ImageButton, used here as
        // play and pause; this first click pauses.
        ImageButton play = find(player.findViewById(R.id.controller), ImageButton.class);
        play.performClick();
        // The MediaPlayer is a private field of VideoTexture, so reflection reaches it, letting
        // the test fire its shadow's info and error listeners directly.
        java.lang.reflect.Field field = VideoTexture.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        ShadowMediaPlayer media = shadowOf((MediaPlayer) field.get(texture));
        // a frame drawn while paused, as after a seek
        media.invokeInfoListener(MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        play.performClick();
        assertTrue(texture.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.layout_waiting).getVisibility());

        // An unknown error with an IO extra. Idling the main looper delivers anything the player
        // posted, after which the error overlay must be showing and the replay overlay hidden.
        media.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.layout_replay).getVisibility());
    }

    @Test
    public void castingQueuesTheVideoAndTheExpandedControlsListIt() {
        // Without the gms package, ShadowGoogleApiAvailability reports SERVICE_MISSING, so it is
        // installed before the detail screen is built.
        installPlayServices();
        DetailActivity activity = open("107");
        VideoNativeView player = holderView(activity, ViewType.VIDEO_ITEM_NATIVE).findViewById(vn.norvavan.support.app.news.R.id.video_native_view);
        MediaController controller = player.findViewById(R.id.controller);
        assertEquals(View.VISIBLE, controller.getMediaRouteButton().getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        // Clicking the route button connects. The clip already loaded in this player is then the
        // remote current item and playing.
        controller.getMediaRouteButton().performClick();
        RemoteMediaClient client = client();
        assertEquals(CLIP, client.getCurrentItem().getMedia().getContentId());
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, client.getMediaStatus().getPlayerState());

        // Opening the expanded controls with one queued item must list one row; the content type
        // asserted is the one sent for the .mp4 address.
        ExpandedControlsActivity controls = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        assertEquals(Arrays.asList(CLIP), contentIds(client));
        assertEquals(1, rows(controls).size());
        assertEquals("video/mp4", client.getCurrentItem().getMedia().getContentType());

        // another video in the same player is cast, not the one cast before
        String other = CLIP.replace("clip", "other");
        player.loadVideo(other);
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.ib_start).performClick();
        // tvPlayInCastDevice sends the newly loaded address, so current() must now equal other and
        // not CLIP.
        player.findViewById(R.id.tvPlayInCastDevice).performClick();
        assertEquals(other, current());
    }

    @Test
    public void newMediaGoesRightAfterTheCurrentItemAndQueuedMediaPlaysNow() {
        MediaCastManager manager = connect();
        // The start position given to loadMedia, 3000 ms, reaches the remote status as the stream
        // position.
        manager.loadMedia(media("a"), true, 3000);
        assertEquals(3000, client().getMediaStatus().getStreamPosition());
        // Loading b while a is current appends it and makes it current: queue a, b.
        manager.loadMedia(media("b"), true, 5000);
        assertEquals(Arrays.asList("a", "b"), contentIds(client()));
        assertEquals("b", current());

        // playNow on media already queued jumps to it without adding a copy, so the queue stays a,
        // b.
        manager.playNow(media("a"));
        assertEquals("a", current());
        // New media is inserted right after the current item a, ahead of b, giving a, c, b with c
        // current.
        manager.loadMedia(media("c"), true, 0);
        assertEquals(Arrays.asList("a", "c", "b"), contentIds(client()));
        assertEquals("c", current());

        // addToQueueCastDevice appends d at the end, skips a because its content id is already
        // queued, and leaves c current.
        manager.addToQueueCastDevice(media("d"));
        manager.addToQueueCastDevice(media("a"));
        assertEquals(Arrays.asList("a", "c", "b", "d"), contentIds(client()));
        assertEquals("c", current());
        List<MediaQueueItem> items = client().getMediaStatus().getQueueItems();
        // Item ids follow the order in which entries were added, not their position: a (index 0) <
        // b (index 2) < c (index 1), although c sits between them.
        assertTrue(items.get(0).getItemId() < items.get(2).getItemId() && items.get(2).getItemId() < items.get(1).getItemId());
    }

    @Test
    public void theExpandedControlsRemoveAnItemAndCycleTheRepeatMode() {
        MediaCastManager manager = connect();
        manager.loadMedia(media("a"), true, 0);
        manager.addToQueueCastDevice(media("b"));
        manager.addToQueueCastDevice(media("c"));
        // The controller is kept so the screen can be paused and resumed around the session change
        // below.
        ActivityController<ExpandedControlsActivity> screen = Robolectric.buildActivity(ExpandedControlsActivity.class).setup();
        ExpandedControlsActivity controls = screen.get();
        // Rows show the "Title " + id metadata that media() builds, in queue order.
        assertEquals(Arrays.asList("Title a", "Title b", "Title c"), rows(controls));

        // Removing the current item makes the next one current
        ((RecyclerView) controls.findViewById(R.id.recycler_queue_items)).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.iv_remove).performClick();
        assertEquals(Arrays.asList("Title b", "Title c"), rows(controls));
        assertEquals("b", current());
        // getQueueItem(1) is the entry at index 1, which is c after a was removed; removing it
        // through the manager must also update the open screen.
        manager.removeMedia(client().getMediaStatus().getQueueItem(1));
        assertEquals(Arrays.asList("Title b"), rows(controls));

        List<Integer> modes = new ArrayList<>();
        // Four presses record the status after each one: 1, 2, 3, then back to 0, so the mode
        // wraps after its highest value.
        for (int i = 0; i < 4; i++) {
            controls.findViewById(R.id.button_repeat_mode).performClick();
            modes.add(client().getMediaStatus().getQueueRepeatMode());
        }
        assertEquals(Arrays.asList(1, 2, 3, 0), modes);

        // away from the screen, the session ends with a media waiting: the next session plays it
        screen.pause();
        // d is handed to the manager while the screen is paused; unselecting the route ends the
        // session that holds b, and the new session from connect() must show d as its only row
        // once the screen resumes.
        manager.queueMedia(media("d"));
        MediaRouter.getInstance(mApp).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        connect();
        screen.resume();
        assertEquals(Arrays.asList("Title d"), rows(controls));
    }

    private void installPlayServices() {
        // ShadowGoogleApiAvailability checks only that a package with this name exists, so nothing
        // else in the PackageInfo is filled in.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /**
     * Casting set up on an activity, with the Cast device's route chosen from its button.
     */
    private MediaCastManager connect() {
        installPlayServices();
        // Each call builds a new ExpandedControlsActivity and initialises the shared manager from
        // getInstance on it.
        ExpandedControlsActivity activity = Robolectric.buildActivity(ExpandedControlsActivity.class).setup().get();
        MediaCastManager manager = MediaCastManager.getInstance();
        manager.init(activity);
        // A detached route button given the CastContext's merged selector; clicking it picks the
        // Cast route, and hasCastDevice confirms the connection before any queue call.
        android.support.v7.app.MediaRouteButton button = new android.support.v7.app.MediaRouteButton(activity);
        button.setRouteSelector(CastContext.getSharedInstance(activity).getMergedSelector());
        button.performClick();
        assertTrue(manager.hasCastDevice());
        return manager;
    }

    private RemoteMediaClient client() {
        // Reads whatever session is current through the shared CastContext, so callers use it only
        // after connect() or a route-button click.
        return CastContext.getSharedInstance(mApp).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }

    private String current() {
        return client().getCurrentItem().getMedia().getContentId();
    }

    /**
     * The content id is the given id and the title is "Title " + id, which is how contentIds() and
     * rows() tell the items apart.
     */
    private static MediaInfo media(String id) {
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        metadata.putString(MediaMetadata.KEY_TITLE, "Title " + id);
        return new MediaInfo.Builder(id).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setMetadata(metadata).build();
    }

    private static List<String> contentIds(RemoteMediaClient client) {
        List<String> ids = new ArrayList<>();
        // getQueueItems comes in queue order, so the returned ids can be compared with an expected
        // order such as a, c, b.
        for (MediaQueueItem item : client.getMediaStatus().getQueueItems()) {
            ids.add(item.getMedia().getContentId());
        }
        return ids;
    }

    /**
     * The titles of the queue's rows, laid out.
     */
    private static List<String> rows(ExpandedControlsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_queue_items);
        // Idling lets adapter updates post. Measuring and laying out at 480 by 800 then turns them
        // into child views, so only rows that fit in 800 pixels are read, in on-screen order.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private DetailActivity open(String id) {
        DetailActivity activity = TestUtil.openDetail(id);
        // Ready means the list exists, has an adapter and holds more than one item. The null
        // checks cover the moments before the list and its adapter are created.
        TestUtil.waitFor(() -> list(activity) != null && list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() > 1);
        return activity;
    }

    private static RecyclerView list(DetailActivity activity) {
        return activity.findViewById(vn.norvavan.app.news.R.id.recycler_view);
    }

    /**
     * The item view of the first body item of the view type, scrolled into view.
     */
    private static View holderView(DetailActivity activity, int viewType) {
        RecyclerView list = list(activity);
        List<IFlexItem> items = ((FlexAdapter) list.getAdapter()).getItems();
        int position = 0;
        // Linear scan for the first item of the type. If none exists, get runs past the end and
        // throws IndexOutOfBoundsException.
        while (items.get(position).getViewType() != viewType) {
            position++;
        }
        final int target = position;
        list.scrollToPosition(target);
        // After scrolling, the holder is bound only once layout has run, so its presence is
        // awaited.
        TestUtil.waitFor(() -> list.findViewHolderForAdapterPosition(target) != null);
        return list.findViewHolderForAdapterPosition(target).itemView;
    }

    /**
     * Pre-order depth-first search: the view itself first, then each child in index order; null
     * when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
