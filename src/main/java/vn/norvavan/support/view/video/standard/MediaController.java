/*
 * Builds all of its views in code and starts hidden. show() makes it visible, refreshes the views,
 * and posts two runnables: a progress tick that re-posts itself on each second boundary while
 * playing, and a fade-out unless the timeout is 0. Each user action goes to the ControllerAction
 * and then calls show() again, so the hide timer restarts after every interaction. While the seek
 * bar is being dragged, mDragging stops progress refreshes so they do not fight the finger.
 * mSettingFullScreenButton separates toggle changes made in code from ones made by the user.
 */
package vn.norvavan.support.view.video.standard;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.cast.CustomMediaRouteButton;

/**
 * Control bar over the native player: play/pause, seek bar with position and duration, mute,
 * full-screen toggle and the cast route button. Shown, it hides itself after sDefaultTimeout ms (0
 * keeps it shown). It drives playback only through its ControllerAction.
 */
public class MediaController extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shared by every instance and read on each show() call, so a change applies from the next
     * show.
     */
    public static int sDefaultTimeout = 3000;

    /**
     * Seek bar resolution: any duration maps to 0..1000, so one step is duration / 1000 ms.
     */
    private static final int SEEK_MAX = 1000;

    private final ImageButton mPlayButton;
    private final TextView mTvCurrentTime;
    private final SeekBar mSeekBar;
    private final TextView mTvDuration;
    private final ImageButton mMuteButton;
    private final ToggleButton mFullScreenButton;
    private final CustomMediaRouteButton mMediaRouteButton;
    private ControllerAction mControllerAction;
    /**
     * Tracks visibility, so show() and hide() call setVisibility only when the state flips.
     */
    private boolean mShowing;
    /**
     * True while the user drags the seek bar; setProgress then returns early so the thumb does not
     * jump back under the finger.
     */
    private boolean mDragging;
    private boolean mMuted;
    /**
     * True only inside setCheckedFullScreenButton, so onCheckedChanged ignores changes made in
     * code.
     */
    private boolean mSettingFullScreenButton;
    /**
     * Last positive position seen, so getSavePosition still has an answer once the player reports
     * 0.
     */
    private int mSavePosition;

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Refreshes the bar, then re-posts itself only while shown, not dragging and playing; show()
     * restarts it after any of these stops it.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (mShowing && !mDragging && mControllerAction != null && mControllerAction.isPlaying()) {
                // Waits until the next whole second of playback: at position 12350 it waits 650
                // ms, so the time label changes right at 13 s.
                postDelayed(this, 1000 - position % 1000);
            }
        }
    };

    public MediaController(Context context) {
        this(context, null);
    }

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A seek row above a button row, so the seek bar keeps its width on narrow screens
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.VERTICAL);
        // Black at about 60% opacity (alpha 0x99).
        bar.setBackgroundColor(0x99000000);
        LinearLayout seekRow = addRow(bar);
        LinearLayout buttonRow = addRow(bar);
        mTvCurrentTime = addTime(seekRow);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setOnSeekBarChangeListener(this);
        // Zero width with weight 1 lets the seek bar take all the width the two time labels leave.
        seekRow.addView(mSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvDuration = addTime(seekRow);
        mPlayButton = addButton(buttonRow, android.R.drawable.ic_media_play, R.string.action_play);
        mMuteButton = addButton(buttonRow, android.R.drawable.ic_lock_silent_mode_off, R.string.action_mute);
        // A weighted empty spacer pushes the full-screen and cast buttons to the right end of the
        // row.
        buttonRow.addView(new View(context), new LinearLayout.LayoutParams(0, 0, 1));
        mFullScreenButton = new ToggleButton(context);
        mFullScreenButton.setText(R.string.action_full_screen);
        // The same text for both states, so the label does not change when the toggle flips.
        mFullScreenButton.setTextOn(mFullScreenButton.getText());
        mFullScreenButton.setTextOff(mFullScreenButton.getText());
        mFullScreenButton.setOnCheckedChangeListener(this);
        buttonRow.addView(mFullScreenButton);
        mMediaRouteButton = new CustomMediaRouteButton(context);
        buttonRow.addView(mMediaRouteButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Starts hidden, matching mShowing being false.
        setVisibility(GONE);
    }

    private LinearLayout addRow(LinearLayout bar) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        bar.addView(row);
        return row;
    }

    private ImageButton addButton(LinearLayout bar, int iconResId, int descriptionResId) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconResId);
        button.setContentDescription(getResources().getString(descriptionResId));
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(this);
        bar.addView(button);
        return button;
    }

    private TextView addTime(LinearLayout bar) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(Color.WHITE);
        // 8 dp converted to pixels.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        textView.setText(formatTime(0));
        bar.addView(textView);
        return textView;
    }

    public void setControllerAction(ControllerAction controllerAction) {
        mControllerAction = controllerAction;
    }

    public CustomMediaRouteButton getMediaRouteButton() {
        return mMediaRouteButton;
    }

    public void show() {
        show(sDefaultTimeout);
    }

    /**
     * Each runnable is removed before it is posted, so at most one copy of each is queued. A
     * timeout of 0 posts no fade-out, which is what a seek drag uses.
     */
    private void show(int timeout) {
        if (!mShowing) {
            setVisibility(VISIBLE);
            mShowing = true;
        }
        setProgress();
        updatePausePlay();
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    public void hide() {
        if (mShowing) {
            setVisibility(GONE);
            mShowing = false;
        }
        // Both runnables are cancelled even when the bar is already hidden, so nothing stays
        // queued.
        removeCallbacks(mShowProgress);
        removeCallbacks(mFadeOut);
    }

    boolean isShowing() {
        return mShowing;
    }

    /**
     * Back to a new video's state: no position, play icon, hidden.
     */
    public void resetUI() {
        // The saved position is cleared too, so getSavePosition does not carry the old video's
        // place into the new one.
        mSavePosition = 0;
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mTvCurrentTime.setText(formatTime(0));
        mTvDuration.setText(formatTime(0));
        mPlayButton.setImageResource(android.R.drawable.ic_media_play);
        hide();
    }

    public void showFullScreenToggle(boolean show) {
        mFullScreenButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Sets the toggle's state without going to or leaving full screen.
     */
    public void setCheckedFullScreenButton(boolean checked) {
        mSettingFullScreenButton = true;
        mFullScreenButton.setChecked(checked);
        mSettingFullScreenButton = false;
    }

    /**
     * The player's position, or the last one seen while it is not playable (e.g. after an error).
     */
    public int getSavePosition() {
        // Only a positive position replaces the saved one: VideoTexture returns 0 when it is not
        // in a playback state, and that must not erase the last known place.
        if (mControllerAction != null && mControllerAction.getCurrentPosition() > 0) {
            mSavePosition = mControllerAction.getCurrentPosition();
        }
        return mSavePosition;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Passes the enabled state to the listed controls, since a ViewGroup's enabled state does
        // not reach its children by itself.
        super.setEnabled(enabled);
        mPlayButton.setEnabled(enabled);
        mSeekBar.setEnabled(enabled);
        mMuteButton.setEnabled(enabled);
        mFullScreenButton.setEnabled(enabled);
    }

    /**
     * Returns the position so mShowProgress can time its next tick; returns 0 without touching any
     * views when there is no action or a drag is under way.
     */
    private int setProgress() {
        if (mControllerAction == null || mDragging) {
            return 0;
        }
        int position = mControllerAction.getCurrentPosition();
        int duration = mControllerAction.getDuration();
        if (position > 0) {
            mSavePosition = position;
        }
        // The long math avoids overflow: 1000 * position in int overflows past about 35.8 minutes.
        // For example, position 90000 and duration 180000 give 500. A non-positive duration shows
        // 0.
        mSeekBar.setProgress(duration > 0 ? (int) ((long) SEEK_MAX * position / duration) : 0);
        // Buffer percent scaled to the bar's range: 40% becomes 400.
        mSeekBar.setSecondaryProgress(mControllerAction.getBufferPercentage() * SEEK_MAX / 100);
        mTvCurrentTime.setText(formatTime(position));
        mTvDuration.setText(formatTime(duration));
        return position;
    }

    private void updatePausePlay() {
        boolean playing = mControllerAction != null && mControllerAction.isPlaying();
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mPlayButton.setContentDescription(getResources().getString(playing ? R.string.action_pause : R.string.action_play));
    }

    private static String formatTime(int millis) {
        // Negative values, such as the -1 duration of a player that is not ready, are clamped and
        // show as zero. The milliseconds are cut to whole seconds before formatting.
        return DateUtils.formatElapsedTime(Math.max(millis, 0) / 1000);
    }

    @Override
    public void onClick(View v) {
        // With no action, clicks do nothing, not even re-showing the bar.
        if (mControllerAction == null) {
            return;
        }
        if (v == mPlayButton) {
            if (mControllerAction.isPlaying()) {
                mControllerAction.pause();
            } else {
                // After the end, play starts from the beginning
                if (mControllerAction.getCurrentState() == VideoTexture.STATE_PLAYBACK_COMPLETED) {
                    mControllerAction.seekTo(0);
                }
                mControllerAction.start();
            }
        } else if (v == mMuteButton) {
            // The mute state is this controller's own record, starting unmuted; the icon follows
            // it after each toggle.
            mMuted = !mMuted;
            if (mMuted) {
                mControllerAction.mute();
            } else {
                mControllerAction.unMute();
            }
            mMuteButton.setImageResource(mMuted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
        }
        // Refreshes the play/pause icon and restarts the hide timer.
        show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes made through setCheckedFullScreenButton, or made before an action is set, are
        // not sent to the player.
        if (mSettingFullScreenButton || mControllerAction == null) {
            return;
        }
        if (isChecked) {
            mControllerAction.goFullScreen();
        } else {
            mControllerAction.exitFullScreen();
        }
        show();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // show(0) cancels any fade-out for the whole drag. It runs before mDragging is set, so its
        // setProgress still refreshes once; the ticker it posts is then removed.
        show(0);
        mDragging = true;
        removeCallbacks(mShowProgress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mControllerAction != null) {
            // Seeks on every user change during the drag, not only on release. For example,
            // progress 250 of duration 200000 seeks to 50000 ms.
            int position = (int) ((long) mControllerAction.getDuration() * progress / SEEK_MAX);
            mControllerAction.seekTo(position);
            // Set here because setProgress is blocked while dragging.
            mTvCurrentTime.setText(formatTime(position));
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Cleared before show() so that call refreshes the bar and restarts both runnables with
        // the normal timeout.
        mDragging = false;
        show();
    }

    /**
     * What the controller asks of the player view.
     */
    public interface ControllerAction {
        void start();

        void pause();

        void seekTo(int position);

        /**
         * Expected in 0..100; setProgress scales it to SEEK_MAX.
         */
        int getBufferPercentage();

        int getCurrentPosition();

        /**
         * Compared with VideoTexture's state constants, as onClick does with
         * STATE_PLAYBACK_COMPLETED.
         */
        int getCurrentState();

        /**
         * In milliseconds; a value of 0 or less leaves the seek bar at 0.
         */
        int getDuration();

        boolean isPlaying();

        void mute();

        void unMute();

        void goFullScreen();

        void exitFullScreen();
    }
}
