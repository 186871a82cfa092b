/*
 * Extends the Cast expanded controller screen with a list of the remote queue and a repeat-mode
 * button. onResume registers a session listener and, when a connected session exists, attaches a
 * media-client listener and fills the list; onPause detaches both. Session callbacks move the
 * media-client listener to the current client or drop it, and each status or queue update reloads
 * the list and redraws the repeat icon. mRemoteMediaClient is the shared state: the media-client
 * listener is attached only while it is non-null and removed before it is cleared.
 */
package vn.norvavan.support.view.video.standard.cast;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.cast.queue.QueueAdapter;

public class ExpandedControlsActivity extends ExpandedControllerActivity {

    /**
     * Client of the current connected session, or null; replaced on resume and on session start or
     * resume.
     */
    private RemoteMediaClient mRemoteMediaClient;
    private CastContext mCastContext;
    RecyclerView mRecyclerView;
    QueueAdapter mQueueAdapter;
    ImageButton ibRepeatMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expanded_controls);

        mCastContext = CastContext.getSharedInstance(this);
        mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_queue_items);
        // Must run before onResume, which writes into mQueueAdapter.
        setupRecycler();

        ibRepeatMode = (ImageButton)findViewById(R.id.button_repeat_mode);
        // The click only sends the new mode; the icon changes later, when the receiver reports
        // back and the status callback calls updateRepeatModeButton.
        ibRepeatMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no client, or no status received yet, the click does nothing.
                if (mRemoteMediaClient != null) {
                    MediaStatus status = mRemoteMediaClient.getMediaStatus();
                    if (status != null) {
                        // Cycle: off -> all -> single -> all and shuffle -> off
                        switch (status.getQueueRepeatMode()) {
                            case 0:
                                mRemoteMediaClient.queueSetRepeatMode(1, null);
                                break;
                            case 1:
                                mRemoteMediaClient.queueSetRepeatMode(2, null);
                                break;
                            case 2:
                                mRemoteMediaClient.queueSetRepeatMode(3, null);
                                break;
                            case 3:
                                mRemoteMediaClient.queueSetRepeatMode(0, null);
                                break;
                        }
                    }
                }
            }
        });
        // The action bar may be absent, so the back icon is set only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.expanded_controller, menu);
        // Binds the cast route button to the menu item inflated just above, so the inflate must
        // come first.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    @Override
    protected void onPause() {
        // Listeners are removed here and added back in onResume, so no callbacks reach the screen
        // while it is paused.
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
        }
        mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        super.onPause();
    }

    @Override
    protected void onResume() {
        mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);
        // Looked up again, since the session may have ended or changed while paused.
        mRemoteMediaClient = getRemoteMediaClient();
        if (mRemoteMediaClient != null) {
            mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            MediaStatus status = mRemoteMediaClient.getMediaStatus();

            // The list is filled right away from the last known status, passing null when there is
            // none, instead of waiting for the next callback.
            mQueueAdapter.setItems((status == null) ? null : status.getQueueItems());
            mQueueAdapter.notifyDataSetChanged();
        }

        super.onResume();
    }

    /**
     * Null unless a current session exists and its isConnected() check passes.
     */
    private RemoteMediaClient getRemoteMediaClient() {

        CastSession session = mCastContext.getSessionManager().getCurrentCastSession();
        return (session != null && session.isConnected()) ? session.getRemoteMediaClient() : null;
    }

    /**
     * Keeps mRemoteMediaClient in step with the session: started and resumed look the client up
     * again and attach the listener, ended and suspended detach it and clear the field. The other
     * callbacks do nothing.
     */
    private class MySessionManagerListener implements SessionManagerListener<CastSession> {

        @Override
        public void onSessionEnded(CastSession session, int error) {
            // The listener is removed before the field is cleared, since afterwards no reference
            // to the old client remains to remove it from.
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
            }
            mRemoteMediaClient = null;
        }

        @Override
        public void onSessionResumed(CastSession session, boolean wasSuspended) {
            // getRemoteMediaClient can still return null, for example when the session reports it
            // is not connected, so the listener is attached only on a non-null result.
            mRemoteMediaClient = getRemoteMediaClient();
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            }
        }

        @Override
        public void onSessionSuspended(CastSession session, int reason) {
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.removeListener(mRemoteMediaClientListener);
            }
            mRemoteMediaClient = null;
        }

        @Override
        public void onSessionStarted(CastSession session, String sessionId) {
            mRemoteMediaClient = getRemoteMediaClient();
            if (mRemoteMediaClient != null) {
                mRemoteMediaClient.addListener(mRemoteMediaClientListener);
            }
        }

        @Override
        public void onSessionEnding(CastSession session) {

        }

        @Override
        public void onSessionResuming(CastSession session, String sessionId) {

        }

        @Override
        public void onSessionResumeFailed(CastSession session, int error) {

        }

        @Override
        public void onSessionStarting(CastSession session) {

        }

        @Override
        public void onSessionStartFailed(CastSession session, int error) {

        }

    }

    /**
     * Callbacks arrive only while this listener is attached to mRemoteMediaClient, which is then
     * non-null, so updateMediaQueue reads it without a check.
     */
    private class MyRemoteMediaClientListener implements RemoteMediaClient.Listener {

        /**
         * Reloads the whole list with notifyDataSetChanged rather than finer updates, then
         * refreshes the repeat icon from the same status.
         */
        private void updateMediaQueue() {
            MediaStatus status = mRemoteMediaClient.getMediaStatus();

            mQueueAdapter.setItems((status == null) ? null : status.getQueueItems());
            mQueueAdapter.notifyDataSetChanged();

            updateRepeatModeButton();
        }

        @Override
        public void onStatusUpdated() {
            // Both status and queue updates rebuild the list, since either can change the items or
            // the repeat mode.
            updateMediaQueue();
        }

        @Override
        public void onMetadataUpdated() {

        }

        @Override
        public void onQueueStatusUpdated() {
            updateMediaQueue();
        }

        @Override
        public void onPreloadStatusUpdated() {

        }

        @Override
        public void onSendingRemoteMediaRequest() {

        }
    }

    /**
     * Created at construction, before onCreate, so the same instances are added in onResume and
     * removed in onPause.
     */
    private final RemoteMediaClient.Listener mRemoteMediaClientListener = new MyRemoteMediaClientListener();
    private final SessionManagerListener<CastSession> mSessionManagerListener = new MySessionManagerListener();

    /**
     * Maps the receiver's repeat mode to an icon: 0 off, 1 repeat all, 2 repeat one, 3 shuffle.
     * Any other value, or a missing client or status, leaves the current icon.
     */
    public void updateRepeatModeButton() {
        if (mRemoteMediaClient != null) {
            MediaStatus status = mRemoteMediaClient.getMediaStatus();
            if (status != null) {
                switch (status.getQueueRepeatMode()) {
                    case 0:
                        ibRepeatMode.setImageResource(R.drawable.ic_repeat_off);
                        break;
                    case 1:
                        ibRepeatMode.setImageResource(R.drawable.ic_repeat);
                        break;
                    case 2:
                        ibRepeatMode.setImageResource(R.drawable.ic_repeat_one);
                        break;
                    case 3:
                        ibRepeatMode.setImageResource(R.drawable.ic_shuffle);
                        break;
                }
            }
        }
    }

    private void setupRecycler() {
        // Starts empty; real items come in onResume and from listener callbacks.
        mQueueAdapter = new QueueAdapter(new ArrayList<>());

        mRecyclerView.setAdapter(mQueueAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
