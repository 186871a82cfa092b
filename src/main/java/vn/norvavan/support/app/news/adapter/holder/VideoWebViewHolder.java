/*
 * Plays a video inside a VideoWebView and feeds its events into VideoHolder. Full-screen toggles
 * go to onVideoFullScreen, a play event reports playing, and the end of the video leaves full
 * screen. setUrl keeps the last loaded URL, so rebinding the same link does not reload the page.
 * Two helpers switch the host window to landscape, full screen, keep-awake and low-profile bars
 * and then restore it; both need getContext() to be an Activity.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.view.video.web.VideoWeb;
import vn.norvavan.support.view.video.web.VideoWebView;

public class VideoWebViewHolder extends VideoHolder {

    private VideoWebView mVideoWebView;

    /**
     * Orientation read from the configuration before landscape is forced, and reapplied by
     * restoreScreenSettings.
     */
    int savedScreenOrientation;

    /**
     * Last URL passed to the web view; null until the first non-null setUrl.
     */
    String url = null;

    public VideoWebViewHolder(BaseViewHolder.OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    public VideoWebViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Registered with the web view only when a full-screen container exists.
     */
    VideoWeb.ToggleFullScreenListener toggleFullscreenCallback = new VideoWeb.ToggleFullScreenListener() {

        @Override
        public void onGoFullScreen() {
            onVideoFullScreen(true);
        }

        @Override
        public void onExitFullScreen() {
            onVideoFullScreen(false);
        }

    };

    private void initLandscapeScreen() {
        // force landscape orientation
        savedScreenOrientation = getContext().getResources().getConfiguration().orientation;
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // set fullscreen
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // keep screen from lock
        ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // dim system bars
        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Undoes each step of initLandscapeScreen in the same order.
     */
    private void restoreScreenSettings() {
        // restore screen orientation
        ((Activity) getContext()).setRequestedOrientation(savedScreenOrientation);

        // reset fullscreen
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // reset to keep screen from lock
        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // restore system bars
        ((Activity) getContext()).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    @Override
    public void destroy() {
        if (mVideoWebView != null) {
            mVideoWebView.destroy();
        }
    }

    @Override
    protected void initCustomView() {
        if (getVideoFullScreenContainer() != null) {
            mVideoWebView.setVideoFullScreenContainer(getVideoFullScreenContainer());
            mVideoWebView.setToggleFullScreenListener(toggleFullscreenCallback);
        }

        // Set whether or not there is a container, so playback start and end are reported even
        // without full-screen support.
        mVideoWebView.setOnVideoEventListener(new VideoWeb.OnVideoEventListener() {
            @Override
            public void onVideoEnded() {
                // An ended video leaves full screen, which re-enables the pager and notifies the
                // listener.
                onVideoFullScreen(false);
            }

            @Override
            public void onVideoPlay() {
                handlePlaybackChanged(true);
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        mVideoWebView = (VideoWebView) findViewById(R.id.video_web_view);
    }

    @Override
    public boolean onBackPress() {
        // Unlike the native holder, back is offered to the web view whether or not it is full
        // screen.
        if (mVideoWebView != null) {
            return mVideoWebView.onBackPress();
        }
        return false;
    }

    @Override
    protected void onVideoFullScreen(boolean isFullScreen) {
        super.onVideoFullScreen(isFullScreen);
    }

    @Override
    public void pause() {
        if (mVideoWebView != null) {
            mVideoWebView.pause();
        }
    }

    @Override
    public void resume() {
        if (mVideoWebView != null) {
            mVideoWebView.resume();
        }
    }

    @Override
    public void setUrl(String url) {
        if (mVideoWebView != null) {
            // A null URL destroys the web view and loads nothing.
            if (url == null) {
                mVideoWebView.destroy();
            }
            // A URL equal to the current one is not reloaded, so rebinding the same item does not
            // restart the video.
            if (url != null && !url.equals(this.url)) {
                this.url = url;
                mVideoWebView.setUrl(url);
            }
        }
    }
}
