/*
 * Drives one MediaPlayer through a small state machine. mCurrentState records what the player is
 * doing and mTargetState records what was asked, so requests made before preparation (start,
 * pause, seek) are applied in onPrepared. openVideo creates a fresh player and prepares it
 * asynchronously. Every control method checks isInPlaybackState before touching the player. The
 * Surface is kept apart from the player and attached whenever both exist, whichever appears first.
 * Player callbacks update internal state first, then enable or show the MediaController and
 * forward the event to listeners set by the caller.
 */
package vn.norvavan.support.view.video.standard;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * The native player's picture: a TextureView playing one url through android.media.MediaPlayer.
 * prepare() opens the url and playback starts once it is prepared. A ratio set with
 * setVideoAdjustRatio (width / height; 0 = none) sizes the view in onMeasure, else the video's own
 * size does. Moving the view (full screen) gives the player a new surface; playback goes on.
 */
public class VideoTexture extends TextureView implements VideoNativeView.MediaPlayerControl,
        TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "VideoTexture";

    /**
     * Package-private so MediaController can compare states. Only PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED count as playback states in isInPlaybackState.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;

    private MediaPlayer mMediaPlayer;
    private Surface mSurface;
    private String mVideoUrl;
    private int mCurrentState = STATE_IDLE;
    /**
     * The requested state, applied when preparation finishes; it differs from mCurrentState while
     * preparing.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * A seek requested before the player was ready, applied in onPrepared; 0 means none.
     * releasePlayer does not clear it.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * A value of 0 or less means the video's own size sets the ratio.
     */
    private float mAdjustRatio;
    /**
     * Kept across players, so openVideo mutes each new one.
     */
    private boolean mMuted;
    /**
     * True only after tempPause paused a playing video; start, pause and release all clear it.
     */
    private boolean mTempPaused;
    private MediaController mMediaController;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;

    public VideoTexture(Context context) {
        this(context, null);
    }

    public VideoTexture(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    void setMediaController(MediaController mediaController) {
        mMediaController = mediaController;
    }

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    void setVideoUrl(String videoUrl) {
        mVideoUrl = videoUrl;
    }

    void setVideoAdjustRatio(float ratio) {
        mAdjustRatio = ratio;
        // Asks for a new layout so onMeasure applies the new ratio.
        requestLayout();
    }

    /**
     * Releases the player and forgets the video's size and pending seek, for a new url.
     */
    void resetVideoView() {
        // Clearing the size makes onMeasure stop keeping the old video's ratio until the new one
        // reports its size.
        release();
        mVideoWidth = 0;
        mVideoHeight = 0;
        mSeekWhenPrepared = 0;
    }

    int getVideoWidth() {
        return mVideoWidth;
    }

    int getVideoHeight() {
        return mVideoHeight;
    }

    // ================================ VideoNativeView.MediaPlayerControl ================================
    @Override
    public void prepare() {
        // The target is set before opening, so onPrepared starts playback.
        mTargetState = STATE_PLAYING;
        openVideo();
    }

    @Override
    public void restart() {
        // Reopens the url with a new player; a pending seek is still applied once it is prepared.
        prepare();
    }

    /**
     * Plays again only after tempPause; a video the user paused stays paused.
     */
    @Override
    public void resume() {
        if (mTempPaused) {
            start();
        }
    }

    @Override
    public void tempPause() {
        // Unlike pause(), this leaves mTargetState unchanged and marks the pause as temporary for
        // resume().
        if (isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            mTempPaused = true;
        }
    }

    @Override
    public boolean start() {
        // The target is set even when the player is not ready, so a start during preparation takes
        // effect in onPrepared; false then tells the caller nothing played yet.
        mTargetState = STATE_PLAYING;
        mTempPaused = false;
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            return true;
        }
        return false;
    }

    @Override
    public boolean pause() {
        // Called before preparation, this keeps onPrepared from starting, and the player stays at
        // PREPARED.
        mTargetState = STATE_PAUSED;
        mTempPaused = false;
        if (isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            return true;
        }
        return false;
    }

    @Override
    public void seekTo(int pos) {
        // When ready, the seek happens now and any pending one is dropped; otherwise it is stored.
        // For example, seekTo(30000) while preparing seeks to 30000 in onPrepared.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(pos);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = pos;
        }
    }

    @Override
    public void release() {
        releasePlayer();
        // An IDLE target means nothing restarts playback later.
        mTargetState = STATE_IDLE;
    }

    @Override
    public int getDuration() {
        // -1 means the duration is not known yet; MediaController shows it as zero.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getCurrentState() {
        return mCurrentState;
    }

    @Override
    public int getBufferPercentage() {
        // mBufferPercentage is reset to 0 by releasePlayer, so a new player starts from no buffer.
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean isPlaying() {
        // The state check comes first, so MediaPlayer.isPlaying is never called on a null, idle,
        // preparing or failed player.
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void mute() {
        mMuted = true;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(0, 0);
        }
    }

    @Override
    public void unMute() {
        mMuted = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(1, 1);
        }
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    private void openVideo() {
        // With no url nothing happens, and the state stays as it was.
        if (mVideoUrl == null) {
            return;
        }
        // Releases the previous player first; this also resets mCurrentState to IDLE and clears
        // the temporary pause.
        releasePlayer();
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnInfoListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            // The surface may not exist yet; onSurfaceTextureAvailable attaches it later.
            if (mSurface != null) {
                mMediaPlayer.setSurface(mSurface);
            }
            if (mMuted) {
                mMediaPlayer.setVolume(0, 0);
            }
            mMediaPlayer.setDataSource(getContext(), Uri.parse(mVideoUrl));
            // PREPARING keeps isInPlaybackState false until onPrepared, so controls store requests
            // instead of calling the player.
            mCurrentState = STATE_PREPARING;
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open " + mVideoUrl, e);
            // Failures go through the same path as player errors: state becomes ERROR and the
            // caller's error listener is told. The player object stays assigned but is unused
            // until the next open or release.
            onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            // reset before release stops any playback and clears the data source first.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The state is cleared even when there was no player.
        mCurrentState = STATE_IDLE;
        mBufferPercentage = 0;
        mTempPaused = false;
    }

    // ================================ MediaPlayer callbacks ================================
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set first, so the seekTo and start calls below see a playback state and act on the
        // player.
        mCurrentState = STATE_PREPARED;
        mVideoWidth = mp.getVideoWidth();
        mVideoHeight = mp.getVideoHeight();
        if (mMediaController != null) {
            mMediaController.setEnabled(true);
        }
        if (mOnPreparedListener != null) {
            // The caller's listener runs before the pending seek and the auto start.
            mOnPreparedListener.onPrepared(mp);
        }
        if (mSeekWhenPrepared != 0) {
            seekTo(mSeekWhenPrepared);
        }
        // Starts only when playback was requested; a pause() during preparation leaves it at
        // PREPARED.
        if (mTargetState == STATE_PLAYING) {
            start();
        }
        if (mMediaController != null) {
            mMediaController.show();
        }
        // The video's size is now known, so onMeasure can apply its ratio.
        requestLayout();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentState = STATE_PLAYBACK_COMPLETED;
        // The target is set too, so nothing restarts on its own; MediaController's play button
        // seeks to 0 in this state.
        mTargetState = STATE_PLAYBACK_COMPLETED;
        if (mMediaController != null) {
            mMediaController.show();
        }
        if (mOnCompletionListener != null) {
            mOnCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mCurrentState = STATE_ERROR;
        mTargetState = STATE_ERROR;
        // True only when the caller's listener handled the error. Returning false lets MediaPlayer
        // go on to call onCompletion, which then sets PLAYBACK_COMPLETED.
        return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Percent from 0 to 100, read through getBufferPercentage.
        mBufferPercentage = percent;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        requestLayout();
    }

    // ================================ surface ================================
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface is made each time the texture becomes available, for example after the
        // view moves to full screen; an existing player switches to it and keeps playing.
        mSurface = new Surface(surfaceTexture);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is released, so it never renders to a released
        // Surface.
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        // True tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ================================ view ================================
    /**
     * Keeps the ratio (adjust ratio first, else the video's): a view too wide for it is narrowed,
     * otherwise its height follows its width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the video size only for an UNSPECIFIED spec; otherwise it takes the
        // spec's size.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // A positive adjust ratio wins; otherwise the video's width / height, or 0 while either is
        // unknown.
        float ratio = mAdjustRatio > 0 ? mAdjustRatio
                : (mVideoWidth > 0 && mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0);
        if (ratio > 0) {
            // For a 2400x1080 space and ratio 16/9, 2400 > 1920, so the width becomes 1920. For
            // 1080x1920, the width fits, so the height becomes round(1080 / 1.778) = 608.
            if (height > 0 && width > height * ratio) {
                width = Math.round(height * ratio);
            } else if (width > 0) {
                height = Math.round(width / ratio);
            }
        }
        setMeasuredDimension(width, height);
    }

    /**
     * A touch shows or hides the controller while a video is loaded.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a video is ready, or without a controller, the view handles touches as usual.
        if (!isInPlaybackState() || mMediaController == null) {
            return super.onTouchEvent(event);
        }
        // Only ACTION_DOWN toggles the controller; returning true claims the rest of the gesture
        // so it is consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }
}
