/*
 * Wraps a VideoTexture player, its MediaController and a set of overlay layouts (start, loading,
 * waiting, error, replay, cast selection) in one FrameLayout. loadVideo sets the URL and resets
 * the UI. A tap on the start button then either prepares local playback or offers a cast choice
 * when a cast device is present. MediaPlayer callbacks and clicks decide which overlay is visible,
 * and the controller reaches the player through an action object that forwards to mPlayer, the
 * same object as videoView. Full screen moves the inflated layout into a container the host
 * supplies through setFullScreenVideoContainer, and changes the activity's orientation and window
 * flags until exit. Cast metadata (title, subtitle, thumbnail) is read lazily, when a MediaInfo is
 * first built for the current URL.
 */
package vn.norvavan.support.view.video.standard;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.images.WebImage;

import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.cast.CustomMediaRouteButton;
import vn.norvavan.support.view.video.standard.cast.MediaCastManager;

/**
 * Video player view, contain full functions of stated & replay layout and
 * full-screen handle
 */
public class VideoNativeView extends FrameLayout implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        View.OnClickListener {

    /**
     * Log tag for every Log.d call in this view.
     */
    public static final String TAG = VideoNativeView.class.getSimpleName();

    /**
     * Reported true when playback is started or requested, including before prepare finishes, and
     * false on each pause path.
     */
    public interface PlayCallback {
        void callback(boolean isPlaying);
    }

    public enum PlaybackLocation {
        DEFAULT, LOCAL, REMOTE
    }

    /**
     * Root of the inflated layout; this is the view that is moved between this frame and the
     * full-screen container.
     */
    View videoLayout;
    VideoTexture videoView;
    RelativeLayout layoutVideo;
    RelativeLayout layoutStarted;
    RelativeLayout layoutLoading;
    RelativeLayout layoutWaiting;
    RelativeLayout layoutError;
    RelativeLayout layoutReplay;
    View layoutCastPlaySelection;
    View layoutCastController;
    TextView tvReplayBtn, tvPlayInThisDevice, tvPlayInCastDevice, tvQueueAndPlay;
    TextView tvErrorRetryBtn;
    MediaController mMediaController;
    ImageButton ibStarted;
    ImageView ivPlayCast;
    CustomMediaRouteButton mMediaRouteButton;
    /**
     * Orientation the activity requested before entering full screen, put back by
     * restoreScreenSettings.
     */
    int savedScreenOrientation;
    /**
     * True only after setFullScreenVideoContainer was given a non-null container; goFullScreen
     * does nothing while false.
     */
    boolean allowFullScreen = false;
    /**
     * Set true once the player is prepared and cleared when a new URL is loaded.
     */
    boolean started = false;
    /**
     * Host-supplied container that receives videoLayout while in full screen.
     */
    ViewGroup layoutFullscreen;
    Context mContext;
    private CastContext mCastContext;
    boolean mIsFullScreen = false;
    ToggleScreenCallback mToggleScreenCallback;
    PlayCallback playCallback;
    String videoUrl;
    /**
     * Cast media description, built lazily from the URL and metadata fields and cleared when
     * loadVideo gets a new URL.
     */
    MediaInfo mMediaInfo;
    PlaybackLocation mPlaybackLocation;
    String mMediaTitle;
    String mMediaSubtitle;
    String mMediaThumbnailUrl;
    /**
     * Same object as videoView, seen through the MediaPlayerControl interface; the controller
     * action and click handlers go through it.
     */
    MediaPlayerControl mPlayer;
    /**
     * Playback position to seek to on the next onPrepared; saved in onError and reset to 0 by
     * loadVideo.
     */
    int mSeekWhenPrepared;

    /**
     * Every constructor stores the context and runs init; full screen casts the context to
     * Activity and casting needs a FragmentActivity, so the view must be created with such a
     * context for those features.
     */
    public VideoNativeView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VideoNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VideoNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoNativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }

    /**
     * Init components
     */
    private void init() {
        // Inflated without attaching and then added by hand, so the same root can later be
        // detached and re-parented for full screen.
        videoLayout = LayoutInflater.from(mContext).inflate(R.layout.layout_video_native_frame, null, false);
        this.addView(videoLayout);

        layoutVideo = (RelativeLayout) videoLayout.findViewById(R.id.layout_video);
        videoView = (VideoTexture) videoLayout.findViewById(R.id.videoView);
        mMediaController = (MediaController) videoLayout.findViewById(R.id.controller);
        layoutStarted = (RelativeLayout) videoLayout.findViewById(R.id.layout_started);
        layoutLoading = (RelativeLayout) videoLayout.findViewById(R.id.layout_loading);
        layoutWaiting = (RelativeLayout) videoLayout.findViewById(R.id.layout_waiting);
        layoutError = (RelativeLayout) videoLayout.findViewById(R.id.layout_error);
        layoutReplay = (RelativeLayout) videoLayout.findViewById(R.id.layout_replay);
        layoutCastPlaySelection = videoLayout.findViewById(R.id.layout_cast_play_selection);
        layoutCastController = videoLayout.findViewById(R.id.layout_cast_controller);

        // The error, replay, cast-selection and cast-controller children are looked up inside
        // their own overlay layouts; tvQueueAndPlay is looked up from this whole view.
        tvErrorRetryBtn = (TextView) layoutError.findViewById(R.id.tvRetryBtn);
        ibStarted = (ImageButton) videoLayout.findViewById(R.id.ib_start);
        tvReplayBtn = (TextView) layoutReplay.findViewById(R.id.tv_replay_btn);
        tvPlayInCastDevice = (TextView) layoutCastPlaySelection.findViewById(R.id.tvPlayInCastDevice);
        tvPlayInThisDevice = (TextView) layoutCastPlaySelection.findViewById(R.id.tvPlayInThisDevice);
        tvQueueAndPlay = (TextView) findViewById(R.id.tvQueueAndPlay);
        ivPlayCast = (ImageView) layoutCastController.findViewById(R.id.iv_play_cast);

        mPlayer = videoView;

        // The controller calls back through this action for every player operation and for
        // full-screen toggles.
        mMediaController.setControllerAction(createControllerAction());
        mMediaRouteButton = mMediaController.getMediaRouteButton();
        // Casting is set up only when the controller has a route button, the context is a
        // FragmentActivity (initCast casts it for lifecycle registration) and the cast manager
        // reports support; otherwise the button is hidden.
        if (mMediaRouteButton != null && mContext instanceof FragmentActivity && MediaCastManager.getInstance().isSupportCasting(mContext)) {
            mMediaRouteButton.setVisibility(VISIBLE);
            initCast();
        } else if (mMediaRouteButton != null) {
            mMediaRouteButton.setVisibility(GONE);
        }

        // This view receives all player events, and full screen stays off until a container is
        // supplied.
        videoView.setMediaController(mMediaController);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        setAllowFullScreen(false);

        ibStarted.setOnClickListener(this);
        tvReplayBtn.setOnClickListener(this);
        tvErrorRetryBtn.setOnClickListener(this);
        tvPlayInCastDevice.setOnClickListener(this);
        tvPlayInThisDevice.setOnClickListener(this);
        tvQueueAndPlay.setOnClickListener(this);
        ivPlayCast.setOnClickListener(this);

        // Playback location starts as DEFAULT.
        mPlaybackLocation = PlaybackLocation.DEFAULT;
    }

    /**
     * When the cast manager is not active yet, its one-time init and the selector setup are posted
     * to the main looper. The shared CastContext is then fetched and the selector set again right
     * away after the branch, so the route button has a selector in either case. The media loader
     * gives the cast button the local position and the MediaInfo, and pauses local playback when
     * the media is requested.
     */
    private void initCast() {
        if (!MediaCastManager.getInstance().isActive()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // init whole app in 1st time
                    MediaCastManager.getInstance().init(getContext());
                    mCastContext = CastContext.getSharedInstance(getContext());
                    mMediaRouteButton.setRouteSelector(mCastContext.getMergedSelector());
                }
            });
        } else {
            mCastContext = CastContext.getSharedInstance(getContext());
            mMediaRouteButton.setRouteSelector(mCastContext.getMergedSelector());
        }

        mCastContext = CastContext.getSharedInstance(getContext());
        mMediaRouteButton.setRouteSelector(mCastContext.getMergedSelector());
        mMediaRouteButton.setMediaLoader(new CustomMediaRouteButton.MediaLoader() {
            @Override
            public long getStartPosition() {
                // Casting starts from the local player's position, or 0 when there is no player.
                return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
            }

            @Override
            public MediaInfo getMedia() {
                // Built on first request; stays null when no URL is loaded, and then null is
                // returned.
                if (mMediaInfo == null) {
                    mMediaInfo = buildMediaInfo();
                }
                pauseVideo();
                return mMediaInfo;
            }
        });
        // Registers the cast lifecycle callbacks against the hosting activity.
        mCastContext.registerLifecycleCallbacksBeforeIceCreamSandwich((FragmentActivity) mContext, null);
    }

    /**
     * Returns null when the URL is null or empty. Otherwise it describes a buffered "video/mp4"
     * stream with movie metadata carrying the current title and subtitle, and a thumbnail image
     * only when a thumbnail URL is set.
     */
    private MediaInfo buildMediaInfo() {
        MediaInfo mediaInfo = null;
        if (videoUrl != null && !videoUrl.isEmpty()) {
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_TITLE, mMediaTitle);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mMediaSubtitle);

            if (mMediaThumbnailUrl != null) {
                movieMetadata.addImage(new WebImage(Uri.parse(mMediaThumbnailUrl)));
            }
            mediaInfo = new MediaInfo.Builder(videoUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(movieMetadata)
                    .build();
        }
        return mediaInfo;
    }

    /**
     * Action for player controller
     */
    private MediaController.ControllerAction createControllerAction() {
        // Each method checks mPlayer for null and falls back to a neutral value: 0 for positions,
        // buffer and duration, STATE_IDLE for state, false for isPlaying, and no action for
        // commands.
        return new MediaController.ControllerAction() {
            @Override
            public void exitFullScreen() {
                Log.d(TAG, "leaveFullScreen");
                VideoNativeView.this.exitFullScreen();
            }

            @Override
            public int getBufferPercentage() {
                return mPlayer != null ? mPlayer.getBufferPercentage() : 0;
            }

            @Override
            public int getCurrentPosition() {
                return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
            }

            @Override
            public int getCurrentState() {
                return mPlayer != null ? mPlayer.getCurrentState() : VideoTexture.STATE_IDLE;
            }

            @Override
            public int getDuration() {
                return mPlayer != null ? mPlayer.getDuration() : 0;
            }

            @Override
            public void goFullScreen() {
                Log.d(TAG, "goFullScreen");
                VideoNativeView.this.goFullScreen();
            }

            @Override
            public boolean isPlaying() {
                return mPlayer != null ? mPlayer.isPlaying() : false;
            }

            @Override
            public void mute() {
                if (mPlayer != null) {
                    mPlayer.mute();
                }
            }

            @Override
            public void pause() {
                // A pause from the controller is reported to the play callback as false.
                if (mPlayer != null) {
                    mPlayer.pause();
                    if (playCallback != null) {
                        playCallback.callback(false);
                    }
                }
            }

            @Override
            public void seekTo(int i) {
                if (mPlayer != null) {
                    mPlayer.seekTo(i);
                }
            }

            @Override
            public void start() {
                // A start from the controller also clears the loading, start and waiting overlays,
                // so a start after a pause or a seek never leaves one of them on top of the video.
                if (mPlayer != null) {
                    mPlayer.start();
                    layoutLoading.setVisibility(GONE);
                    layoutStarted.setVisibility(GONE);
                    layoutWaiting.setVisibility(GONE);
                    if (playCallback != null) {
                        playCallback.callback(true);
                    }
                }
            }

            @Override
            public void unMute() {
                if (mPlayer != null) {
                    mPlayer.unMute();
                }
            }
        };
    }

    /**
     * Reset to default state
     */
    private void resetUI() {
        // Posted to the main looper so the view changes run on the UI thread, after the current
        // message. The controller is reset and disabled with its timeout set back to 3000, every
        // overlay is hidden, the video view is reset, and finally only the start overlay is shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mMediaController != null) {
                    mMediaController.resetUI();
                    mMediaController.sDefaultTimeout = 3000;
                    mMediaController.setEnabled(false);
                }
                layoutStarted.setVisibility(GONE);
                layoutLoading.setVisibility(GONE);
                layoutError.setVisibility(GONE);
                layoutWaiting.setVisibility(GONE);
                layoutReplay.setVisibility(GONE);

                if (videoView != null) {
                    videoView.resetVideoView();
                    requestLayout();
                }

                layoutStarted.setVisibility(VISIBLE);
            }
        });
    }

    /**
     * Records the current requested orientation, forces landscape, adds the full-screen and
     * keep-screen-on window flags and sets low-profile system UI. The controller's rule is changed
     * from aligning with the video view's bottom to aligning with the parent's bottom.
     */
    private void initLandscapeScreen() {
        savedScreenOrientation = ((Activity) mContext).getRequestedOrientation();
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if (mMediaController != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMediaController.getLayoutParams();
            // A rule subject of 0 removes the ALIGN_BOTTOM rule.
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mMediaController.setLayoutParams(layoutParams);
        }
    }

    /**
     * Reverses initLandscapeScreen: restores the saved orientation, clears both window flags and
     * shows the system UI again.
     */
    private void restoreScreenSettings() {
        ((Activity) mContext).setRequestedOrientation(savedScreenOrientation);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        if (mMediaController != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMediaController.getLayoutParams();
            // Re-anchors the controller to the bottom of the video view and clears
            // ALIGN_PARENT_BOTTOM by passing 0.
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.videoView);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            mMediaController.setLayoutParams(layoutParams);
        }
    }

    // ================================================== MediaPlayer.OnPreparedListener implement =========================================
    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        // Prepared playback hides the start, loading and error overlays.
        layoutStarted.setVisibility(GONE);
        layoutLoading.setVisibility(GONE);
        layoutError.setVisibility(GONE);

        started = true;

        // Resume from the position saved before an error
        if (mSeekWhenPrepared > 0) {
            // Only a position saved by onError is above 0, because loadVideo resets it to 0.
            videoView.seekTo(mSeekWhenPrepared);
        }

        int videoW = videoView.getVideoWidth();
        int videoH = videoView.getVideoHeight();

        // A size of 0 in either dimension means the size is unknown or there is no video track.
        // The full-screen toggle is hidden, the controller is shown, its timeout is set to 0, and
        // no ratio is applied.
        if (videoW == 0 || videoH == 0) {
            if (mMediaController != null) {
                mMediaController.showFullScreenToggle(false);
                mMediaController.show();
                mMediaController.sDefaultTimeout = 0;
            }
            videoView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return;
        }

        // Example: 720x1280 gives 0.5625, which is below 1, so the portrait ratio is applied.
        // 1920x1080 gives about 1.78, so the ratio of 0 set by loadVideo is kept.
        float ratio = (float) videoW / videoH;

        if (ratio > 0 && ratio < 1) {
            videoView.setVideoAdjustRatio(ratio);
            requestLayout();
        }
        // Puts back the timeout value of 3000 after a possible earlier 0 setting.
        mMediaController.sDefaultTimeout = 3000;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When playback ends, the busy and error overlays are hidden, the replay overlay is shown,
        // and full screen is left so the replay button appears in the normal layout.
        Log.d(TAG, "onCompletion");
        layoutLoading.setVisibility(GONE);
        layoutError.setVisibility(GONE);
        layoutWaiting.setVisibility(GONE);
        layoutReplay.setVisibility(VISIBLE);
        if (isFullScreen()) {
            exitFullScreen();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Saves the controller's last position into mSeekWhenPrepared so a retry resumes there
        // through onPrepared, then releases the player. The overlay changes are posted to the main
        // looper and show only the error overlay with the controller hidden.
        Log.d(TAG, "onError: what: " + what + " - extra: " + extra + "- position:" + videoView.getCurrentPosition());
        boolean handleError = false;

        // Save video position
        if (mMediaController != null) {
            mSeekWhenPrepared = mMediaController.getSavePosition();
        }
        videoView.release();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                layoutStarted.setVisibility(GONE);
                layoutLoading.setVisibility(GONE);
                layoutError.setVisibility(VISIBLE);
                layoutWaiting.setVisibility(GONE);
                if (mMediaController != null) {
                    mMediaController.hide();
                }
            }
        });
        // Returning true marks the listed errors as handled; an unknown error is told by its extra
        // code. For any other code this returns false, and MediaPlayer then also calls
        // onCompletion, which shows the replay layout.
        switch (what == MediaPlayer.MEDIA_ERROR_UNKNOWN ? extra : what) {
            // Example: what=MEDIA_ERROR_UNKNOWN with extra=MEDIA_ERROR_IO matches here through
            // extra. what=MEDIA_ERROR_SERVER_DIED matches through what. Both return true.
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
            case MediaPlayer.MEDIA_ERROR_IO:
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                handleError = true;
                break;
        }
        return handleError;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Never set to true, so every info event is left unhandled and the method always returns
        // false.
        boolean handledHere = false;
        Log.d(TAG, "onInfo what: " + what + " - extra: " + extra);
        switch (what) {
            // Buffering start and end show and hide the waiting overlay.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                layoutWaiting.setVisibility(VISIBLE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                layoutWaiting.setVisibility(GONE);
                break;
            // The first rendered frame while the player is not playing shows the waiting overlay.
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                if (!mp.isPlaying()) {
                    layoutWaiting.setVisibility(VISIBLE);
                }
                break;
            default:
                break;
        }
        return handledHere;
    }

    /**
     * Play video on this device
     */
    private void loadVideoLocal() {
        // Requests prepare and shows the loading overlay until onPrepared hides it; the callback
        // already reports true at this point. Without a player, the error overlay is shown
        // instead. In both cases the start and cast-selection overlays are hidden.
        if (mPlayer != null) {
            mPlayer.prepare();
            layoutLoading.setVisibility(VISIBLE);
            if (playCallback != null) {
                playCallback.callback(true);
            }
        } else {
            layoutError.setVisibility(VISIBLE);
        }
        layoutStarted.setVisibility(GONE);
        layoutCastPlaySelection.setVisibility(GONE);
    }

    /**
     * Call cast video from a cast device
     */
    private void loadVideoRemote() {
        // Acts only while the cast manager is active. The remote load starts at the local player's
        // current position and then pauses local playback. With no URL loaded, no MediaInfo is
        // built, nothing is sent, and the selection overlay stays visible.
        if (MediaCastManager.getInstance().isActive()) {
            if (mMediaInfo == null) {
                mMediaInfo = buildMediaInfo();
            }
            if (mMediaInfo != null) {
                MediaCastManager.getInstance().loadMedia(mMediaInfo, true, mPlayer.getCurrentPosition());
                layoutCastPlaySelection.setVisibility(GONE);
                pauseVideo();
            }
        }
    }

    /**
     * Same as loadVideoRemote, but the media is appended to the cast device's queue, with no start
     * position.
     */
    private void addToQueueRemote() {
        if (MediaCastManager.getInstance().isActive()) {
            if (mMediaInfo == null) {
                mMediaInfo = buildMediaInfo();
            }
            if (mMediaInfo != null) {
                MediaCastManager.getInstance().addToQueueCastDevice(mMediaInfo);
                layoutCastPlaySelection.setVisibility(GONE);
                pauseVideo();
            }
        }
    }

    /**
     * Shows the overlay that offers play here, play on cast device, or queue and play.
     */
    private void showCastPlaySelection() {
        layoutCastPlaySelection.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The cast choice is offered only when a cast device exists and the current media is not
        // already playing there; in every other case playback starts locally. mMediaInfo may still
        // be null at this point.
        if (v == ibStarted) {
            if (MediaCastManager.getInstance().hasCastDevice() && !MediaCastManager.getInstance().isInRemote(mMediaInfo)) {
                showCastPlaySelection();
            } else {
                loadVideoLocal();
            }
        } else if (v == tvReplayBtn) {
            if (mPlayer != null) {
                // Replay seeks to position 1 and starts again, reports true, and hides the replay
                // overlay; without a player it shows the error overlay instead.
                mPlayer.seekTo(1);
                mPlayer.start();
                if (playCallback != null) playCallback.callback(true);
            } else {
                layoutError.setVisibility(VISIBLE);
            }
            layoutReplay.setVisibility(GONE);
        } else if (v == tvErrorRetryBtn) {
            // Retry shows loading and restarts the player; the following onPrepared seeks back to
            // the position saved in onError.
            layoutError.setVisibility(GONE);
            layoutLoading.setVisibility(VISIBLE);
            if (mPlayer != null) {
                mPlayer.restart();
            }
            if (playCallback != null) playCallback.callback(true);
        } else if (v == tvPlayInThisDevice) {
            loadVideoLocal();
        } else if (v == tvPlayInCastDevice) {
            loadVideoRemote();
        } else if (v == tvQueueAndPlay) {
            addToQueueRemote();
        }
    }

    // ============================================ toggle full screen ================================================
    public void goFullScreen() {
        // Needs both a supplied container and allowFullScreen. The window is switched to landscape
        // first, then videoLayout is moved out of this frame into the container, filling it and
        // centered horizontally, and the host is notified.
        if (allowFullScreen && layoutFullscreen != null) {
            mIsFullScreen = true;
            initLandscapeScreen();

            ((ViewGroup) videoLayout.getParent()).removeView(videoLayout);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            layoutFullscreen.addView(videoLayout, params);
            layoutFullscreen.setVisibility(View.VISIBLE);
            if (mToggleScreenCallback != null) {
                mToggleScreenCallback.goFullScreenCallback();
            }
        }
    }

    public void exitFullScreen() {
        // Runs whenever a container is set, whether or not full screen is active. It detaches
        // videoLayout from wherever it is, hides the container, restores the screen settings,
        // re-adds the layout to this frame and notifies the host.
        if (layoutFullscreen != null) {
            mIsFullScreen = false;
            // can not add videoView if has another parent
            if (videoLayout.getParent() != null) {
                ((ViewGroup) videoLayout.getParent()).removeView(videoLayout);
            }
            layoutFullscreen.setVisibility(View.GONE);

            restoreScreenSettings();
            addView(videoLayout);
            if (mToggleScreenCallback != null) {
                mToggleScreenCallback.leaveFullScreenCallback();
            }
        }
    }

    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Also used by the cast paths to stop local playback once media is sent to a cast device.
     */
    public void pauseVideo() {
        if (videoView != null) {
            videoView.pause();
            if (playCallback != null) {
                playCallback.callback(false);
            }
        }
    }

    /**
     * Unlike the controller's start, this does not hide the loading, start or waiting overlays.
     */
    public void startVideo() {
        if (videoView != null) {
            videoView.start();
            if (playCallback != null) {
                playCallback.callback(true);
            }
        }
    }

    /**
     * Forwards to the video view's restart; unlike the retry button, it changes no overlay and
     * calls no callback.
     */
    public void restartVideo() {
        if (videoView != null) {
            videoView.restart();
        }
    }

    public void resumeVideo() {
        if (videoView != null) {
            videoView.resume();
        }
    }

    public void releaseVideo() {
        if (videoView != null) {
            videoView.release();
        }
    }

    /**
     * Keeps the controller's full-screen toggle visible only while full screen is allowed.
     */
    protected void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
        if (mMediaController != null) {
            mMediaController.showFullScreenToggle(allowFullScreen);
        }
    }

    /**
     * Passing null disables full screen and hides the toggle; a non-null container enables both.
     */
    public void setFullScreenVideoContainer(ViewGroup viewGroup) {
        layoutFullscreen = viewGroup;
        if (layoutFullscreen == null) {
            setAllowFullScreen(false);
        } else {
            setAllowFullScreen(true);
        }
    }

    /**
     * Load video to view to ready play, but not start yet
     */
    public void loadVideo(String url) {
        // A new url resets the ratio, the UI, the started flag, the resume position and the media
        // info built for casting.
        if (videoUrl == null || !videoUrl.equals(url)) {
            videoUrl = url;
            mMediaInfo = null;
            videoView.setVideoUrl(videoUrl);
            // A ratio of 0 clears a portrait ratio from the previous video; onPrepared sets a new
            // one only for portrait videos. Passing the URL that is already loaded skips this
            // whole block and leaves the current playback untouched.
            videoView.setVideoAdjustRatio(0);

            // reset state's UI
            resetUI();
            // Cleared after the reset is posted; the posted UI reset runs later on the main
            // looper.
            started = false;
            mSeekWhenPrepared = 0;
        }
    }

    /**
     * Returns true only when back was consumed by leaving full screen; the controller's
     * full-screen button is also unchecked so it matches.
     */
    public boolean onBackPress() {
        boolean handle = false;
        if (isFullScreen()) {
            exitFullScreen();
            mMediaController.setCheckedFullScreenButton(false);
            handle = true;
        }
        return handle;
    }

    /**
     * Returns 0 when there is no video view.
     */
    public int getCurrentVideoPosition() {
        return videoView != null ? videoView.getCurrentPosition() : 0;
    }

    /**
     * Returns -1 when there is no video view, unlike the position getter, which returns 0.
     */
    public int getVideDuration() {
        return videoView != null ? videoView.getDuration() : -1;
    }

    /**
     * Host hook told after each switch into or out of full screen.
     */
    public void setToggleScreenCallback(ToggleScreenCallback toggleScreenCallback) {
        this.mToggleScreenCallback = toggleScreenCallback;
    }

    public void setPlayCallback(PlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public interface ToggleScreenCallback {
        void goFullScreenCallback();

        void leaveFullScreenCallback();
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Title, subtitle and thumbnail are read only when a MediaInfo is built, and that result is
     * cached until the URL changes, so they must be set before the first cast request for the
     * current URL.
     */
    public void setMediaTitle(String mMediaTitle) {
        this.mMediaTitle = mMediaTitle;
    }

    public void setMediaSubtitle(String mMediaSubtitle) {
        this.mMediaSubtitle = mMediaSubtitle;
    }

    public void setMediaThumbnailUrl(String mMediaThumbnailUrl) {
        this.mMediaThumbnailUrl = mMediaThumbnailUrl;
    }

    /**
     * Playback operations that this view and its controller action call on mPlayer; videoView is
     * assigned to mPlayer, so it provides them here.
     */
    public interface MediaPlayerControl {

        void resume();

        void seekTo(int pos);

        boolean start();

        boolean pause();

        void tempPause();

        void restart();

        void release();

        int getDuration();

        int getCurrentPosition();

        int getCurrentState();

        int getBufferPercentage();

        boolean isPlaying();

        void mute();

        void unMute();

        void prepare();
    }


}
