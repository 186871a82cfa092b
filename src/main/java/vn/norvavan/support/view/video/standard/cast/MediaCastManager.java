/*
 * Holds one process-wide link to the Cast framework and sends media to the connected receiver.
 * init must run first: it stores the context, sets up the router and Cast context, and registers a
 * session listener; without it every action does nothing because hasCastDevice is false. Media
 * passed to queueMedia is kept until a session starts or resumes, then played or appended once and
 * cleared. The play, queue and remove methods act on the current session's remote media client,
 * skip media whose content id is already queued, and show toasts through the stored context.
 */
package vn.norvavan.support.view.video.standard.cast;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.PendingResult;

import java.util.List;

import vn.norvavan.support.R;

public class MediaCastManager {

    private static final String TAG = "MediaCastManager";

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static MediaCastManager ourInstance = new MediaCastManager();

    /**
     * Set by init; used for toasts and, when it is a FragmentActivity, for result callbacks that
     * need an Activity.
     */
    Context mContext;

    CastContext mCastContext;
    CastSession mCastSession;

    /**
     * Media waiting for a session, with the autoplay flag and start position to use when it
     * connects. The defaults, true and 0, are restored after each use.
     */
    MediaInfo mQueueMedia;
    boolean mQueueAutoPlay = true;
    long mQueueStartPosition = 0;

    private MediaRouter mRouter;

    public static MediaCastManager getInstance() {
        return ourInstance;
    }

    private MediaCastManager() {
    }

    /**
     * Autoplay from the start, equal to queueMedia(mediaInfo, true, 0). A later call replaces any
     * media still pending.
     */
    public void queueMedia(MediaInfo mediaInfo) {
        this.mQueueMedia = mediaInfo;
        mQueueAutoPlay = true;
        mQueueStartPosition = 0;
    }

    public void queueMedia(MediaInfo mediaInfo, boolean isAutoPlay, long startPosition) {
        this.mQueueMedia = mediaInfo;
        mQueueAutoPlay = isAutoPlay;
        mQueueStartPosition = startPosition;
    }

    /**
     * Forwards started and resumed sessions to onApplicationConnected, and ended and failed ones
     * to onApplicationDisconnected; the other callbacks only log.
     */
    private SessionManagerListener<CastSession> mSessionManagerListener =
            new SessionManagerListener<CastSession>() {

                @Override
                public void onSessionEnded(CastSession session, int error) {
                    Log.d(TAG, "onSessionEnded: ");
                    onApplicationDisconnected();
                }

                @Override
                public void onSessionResumed(CastSession session, boolean wasSuspended) {
                    Log.d(TAG, "onSessionResumed: ");
                    onApplicationConnected(session);
                }

                @Override
                public void onSessionResumeFailed(CastSession session, int error) {
                    Log.d(TAG, "onSessionResumeFailed: ");
                    onApplicationDisconnected();
                }

                @Override
                public void onSessionStarted(CastSession session, String sessionId) {
                    Log.d(TAG, "onSessionStarted: ");
                    onApplicationConnected(session);
                }

                @Override
                public void onSessionStartFailed(CastSession session, int error) {
                    Log.d(TAG, "onSessionStartFailed: ");
                    onApplicationDisconnected();
                }

                @Override
                public void onSessionStarting(CastSession session) {
                    Log.d(TAG, "onSessionStarting: ");
                }

                @Override
                public void onSessionEnding(CastSession session) {
                    Log.d(TAG, "onSessionEnding: ");
                }

                @Override
                public void onSessionResuming(CastSession session, String sessionId) {
                    Log.d(TAG, "onSessionResuming: ");
                }

                @Override
                public void onSessionSuspended(CastSession session, int reason) {
                    Log.d(TAG, "onSessionSuspended: ");
                }

                // The pending media is cleared even when nothing is sent (no device, or already
                // queued remotely), so it is tried only once. Without autoplay it is only queued.
                private void onApplicationConnected(CastSession castSession) {
                    Log.d(TAG, "onApplicationConnected: ");
                    mCastSession = castSession;
                    if(mQueueMedia != null){
                        if (mQueueAutoPlay) {
                            queueAndPlayCastDevice(mQueueMedia, mQueueStartPosition);
                        } else {
                            addToQueueCastDevice(mQueueMedia);
                        }
                        mQueueMedia = null;
                        mQueueStartPosition = 0;
                        mQueueAutoPlay = true;
                    }
                }

                private void onApplicationDisconnected() {

                }
            };

    /**
     * Where isSupportCasting is false nothing is stored, leaving isActive and hasCastDevice false.
     */
    public void init(@NonNull Context context) {
        if (isSupportCasting(context)) {
            mContext = context;
            mRouter = MediaRouter.getInstance(mContext);
            mCastContext = CastContext.getSharedInstance(mContext);
            // Removing before adding makes repeated init calls leave a single registration of this
            // listener rather than several.
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
    }

    public boolean isSupportCasting(Context context) {
        boolean isSupport = false;
        try {
            // Each lookup throws ClassNotFoundException if that library class is not in the app,
            // which leaves the result false before Play services are checked.
            Class.forName("android.support.v7.app.MediaRouteButton");
            Class.forName("com.google.android.gms.cast.framework.CastContext");
            // Play services must report SUCCESS; any other availability code counts as
            // unsupported.
            isSupport = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
        } catch (ClassNotFoundException ignored) {
        }
        return isSupport;
    }

    /**
     * True once init has succeeded, whether or not a device is connected.
     */
    public boolean isActive() {
        return mCastContext != null;
    }

    /**
     * Walks context, session and media client in turn, returning null at the first missing link.
     */
    public MediaQueueItem getCurrentItem() {
        if (mCastContext != null) {
            if (mCastContext.getSessionManager().getCurrentCastSession() != null) {
                if (mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                    return mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getCurrentItem();
                }
            }
        }
        return null;
    }

    /**
     * Does nothing for null media, for no device, or for media whose getContentId() already matches a queued
     * item.
     */
    public void queueAndPlayCastDevice(MediaInfo mediaInfo, final long startPosition) {
        if (mediaInfo != null && hasCastDevice()) {
            if (!isInRemote(mediaInfo)) {
                MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).build();
                PendingResult<RemoteMediaClient.MediaChannelResult> result;
                // hasCastDevice has already confirmed that the session and its client are
                // non-null.
                MediaStatus status = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
                // With a non-empty queue the new item is played next to the current one rather
                // than replacing the queue.
                if (status != null && status.getQueueItems() != null && status.getQueueItems().size() > 0) {
                    int currentItemId = status.getCurrentItemId();
                    // Example: queue item ids 5, 6, 7 and current id 6 give index 1; it is not the
                    // last index, 2, so the item goes before id 7, right after 6. With current id
                    // 7, index 2 is the last and the item is appended.
                    int index = status.getIndexById(currentItemId);
                    if(index == status.getQueueItems().size() - 1){
                        // A beforeItemId of 0, the invalid item id, puts the item at the end of
                        // the queue.
                        result = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueInsertAndPlayItem(item, 0, startPosition, null);
                    }else{
                        // Insert right after the current item
                        int beforeItem = status.getQueueItem(index + 1).getItemId();
                        result = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueInsertAndPlayItem(item, beforeItem, startPosition, null);
                    }
                } else {
                    // Empty or missing queue: the item is sent alone, to start at startPosition.
                    result = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueLoad(new MediaQueueItem[]{item}, 0, 0, startPosition, null);
                }

                // The callback needs an Activity to resolve failures, so it is set only when the
                // stored context is a FragmentActivity; otherwise the request is sent without
                // result handling.
                if (mContext instanceof FragmentActivity) {
                    result.setResultCallback(new ResolvingResultCallbacks<RemoteMediaClient.MediaChannelResult>((Activity) mContext, 0) {
                        @Override
                        public void onSuccess(@NonNull RemoteMediaClient.MediaChannelResult result) {
                            // On success play is sent as well, reading the current session again
                            // at that moment.
                            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                        }

                        @Override
                        public void onUnresolvableFailure(@NonNull Status status) {
                            Toast.makeText(mContext, R.string.cast_error_noti, Toast.LENGTH_SHORT).show();
                            // On a failure that cannot be resolved the user is told and any
                            // selected route is unselected, which stops casting.
                            if (mRouter.getSelectedRoute() != null) {
                                mRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                            }
                        }
                    });
                }

                // Shown as soon as the request is sent, before its result arrives, and whether or
                // not a callback was attached.
                Toast.makeText(mContext, R.string.loading_cast_noti, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The first queued item whose media matches by getContentId() is started and the method returns. With no
     * match the media is queued instead. A null status does nothing.
     */
    public void playNow(MediaInfo mediaInfo) {
        if (hasCastDevice() && mediaInfo != null) {
            MediaStatus status = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
            if (status != null) {
                List<MediaQueueItem> items = status.getQueueItems();
                if (items != null) {
                    for (MediaQueueItem item : items) {
                        if (item.getMedia().getContentId().equals(mediaInfo.getContentId())) {
                            // The jump and play are two separate requests sent back to back
                            // without waiting for the first to finish.
                            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueJumpToItem(item.getItemId(), null);
                            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
                            return;
                        }
                    }
                }

                // Reached with a status but no match; queueAndPlayCastDevice repeats the
                // content-id check and starts at position 0.
                queueAndPlayCastDevice(mediaInfo, 0);
            }
        }
    }

    /**
     * Uses only the item's id, which must belong to the current remote queue; the jump and play
     * are sent back to back.
     */
    public void playNow(MediaQueueItem queueItem) {
        if (hasCastDevice() && queueItem != null) {
            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueJumpToItem(queueItem.getItemId(), null);
            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
        }
    }

    /**
     * Queues media without starting it: appended to a non-empty queue, or loaded as the only item
     * otherwise. Skips null media, no device, or a content id already queued.
     */
    public void addToQueueCastDevice(MediaInfo mediaInfo) {
        if (mediaInfo != null && hasCastDevice()) {
            if (!isInRemote(mediaInfo)) {
                MediaQueueItem item = new MediaQueueItem.Builder(mediaInfo).build();
                PendingResult<RemoteMediaClient.MediaChannelResult> result;
                MediaStatus status = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();
                if (status != null && status.getQueueItems() != null && status.getQueueItems().size() > 0) {
                    result = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueAppendItem(item, null);
                } else {
                    // Loads the single item starting at index 0 with repeat mode 0, off.
                    result = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueLoad(new MediaQueueItem[]{item}, 0, 0, null);
                }

                if (mContext instanceof FragmentActivity) {
                    result.setResultCallback(new ResolvingResultCallbacks<RemoteMediaClient.MediaChannelResult>((Activity) mContext, 0) {
                        @Override
                        public void onSuccess(@NonNull RemoteMediaClient.MediaChannelResult result) {
                            //Do nothing
                        }

                        @Override
                        public void onUnresolvableFailure(@NonNull Status status) {
                            // Failures only show a toast here; unlike queueAndPlayCastDevice the
                            // route stays selected.
                            Toast.makeText(mContext, R.string.cast_error_noti, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                Toast.makeText(mContext, R.string.loading_cast_noti, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the removal by item id, then play, without waiting for the removal result.
     */
    public void removeMedia(MediaQueueItem queueItem) {
        if (hasCastDevice() && queueItem != null) {
            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().queueRemoveItem(queueItem.getItemId(), null);
            mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().play();
        }
    }

    /**
     * New media is inserted and played at position; media already queued is jumped to through
     * playNow, which starts it without applying position.
     */
    public void loadMedia(MediaInfo mediaInfo, boolean autoPlay, long position) {
        if (mediaInfo != null && hasCastDevice()) {
            if (!isInRemote(mediaInfo)) {
                queueAndPlayCastDevice(mediaInfo, position);
            } else {
                playNow(mediaInfo);
            }
        }
    }

    /**
     * True only when a session exists and its getRemoteMediaClient() is non-null. Callers check this before chaining
     * mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().
     */
    public boolean hasCastDevice() {
        boolean hasCastDevice = false;
        if (mCastContext != null) {
            CastSession castSession = mCastContext.getSessionManager().getCurrentCastSession();
            if (castSession != null && castSession.getRemoteMediaClient() != null) {
                hasCastDevice = true;
            }
        }
        return hasCastDevice;
    }

    /**
     * Compares mediaInfo.getContentId() with each queued item's getMedia().getContentId() using equals. Returns false when
     * there is no device, null media, or no status or list.
     */
    public boolean isInRemote(MediaInfo mediaInfo) {
        // Checked first so the chained lookup below cannot reach a null session or client.
        if (!hasCastDevice()) return false;

        MediaStatus status
                = mCastContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaStatus();

        if (mediaInfo != null &&
                status != null) {
            List<MediaQueueItem> items = status.getQueueItems();
            if (items != null) {
                for (MediaQueueItem item : items) {
                    // Matching is on content id only, so two different MediaInfo objects with the
                    // same id count as the same media.
                    if (item.getMedia().getContentId().equals(mediaInfo.getContentId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
