/*
 * Wraps a VideoWeb player in a frame that stacks the player under a loading overlay and an error
 * overlay. The overlays switch on the player's page-loaded and page-error events. Each constructor
 * runs init, which builds the three children, registers the retry button, and sets the starting
 * state with the loading overlay shown and the error overlay hidden. Most public methods forward
 * to mVideoWeb behind a null check. Page callbacks from the host are held in fields and called
 * only after the overlays have been updated.
 */
package vn.norvavan.support.view.video.web;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.norvavan.support.R;

public class VideoWebView extends FrameLayout {
    /**
     * Created by init in every constructor, so it is non-null once construction finishes.
     */
    private VideoWeb mVideoWeb;
    private RelativeLayout mLayoutLoading;
    private RelativeLayout mLayoutError;
    /**
     * Last url handed to loadVideo; setUrl compares against it to skip reloading the same page.
     */
    private String mUrl = null;
    /**
     * Host callbacks are kept here rather than forwarded, and are read when an event fires, so a
     * callback set late only receives later events.
     */
    private VideoWeb.OnPageLoadedCallback mOnPageLoadedCallback;
    private VideoWeb.OnPageErrorCallback mOnPageErrorCallback;

    public VideoWebView(Context context) {
        super(context);

        init();
    }

    public VideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    public void destroy() {
        if (mVideoWeb != null) {
            mVideoWeb.destroy();
        }
    }

    public boolean isFullScreen() {
        if (mVideoWeb != null) {
            return mVideoWeb.isFullScreen();
        }
        return false;
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    /**
     * Returns true when the player stepped back in its own history; false tells the host to handle
     * the back press itself.
     */
    public boolean onBackPress() {
        if (mVideoWeb != null && mVideoWeb.canGoBack()) {
            mVideoWeb.goBack();
            return true;
        }
        return false;
    }

    /**
     * Forwards to the player's onPause; call it from the host's own pause step, and call resume to
     * match.
     */
    public void pause() {
        if (mVideoWeb != null) {
            mVideoWeb.onPause();
        }
    }

    public void resume() {
        if (mVideoWeb != null) {
            mVideoWeb.onResume();
        }
    }

    public void setMaxHeightScaleScreen(float maxHeightScale) {
        if (mVideoWeb != null) {
            mVideoWeb.setMaxHeightScale(maxHeightScale);
        }
    }

    public void setMinHeightScaleScreen(float minHeightScale) {
        if (mVideoWeb != null) {
            mVideoWeb.setMinHeightScale(minHeightScale);
        }
    }

    /**
     * Unlike the listener setters below, these page callbacks are only stored and do not touch
     * mVideoWeb.
     */
    public void setOnPageErrorCallback(VideoWeb.OnPageErrorCallback onPageErrorCallback) {
        mOnPageErrorCallback = onPageErrorCallback;
    }

    public void setOnPageLoadedCallback(VideoWeb.OnPageLoadedCallback onPageLoadedCallback) {
        mOnPageLoadedCallback = onPageLoadedCallback;
    }

    /**
     * Forwarded straight to the player, so no overlay logic runs around video events.
     */
    public void setOnVideoEventListener(VideoWeb.OnVideoEventListener onVideoEventListener) {
        if (mVideoWeb != null) {
            mVideoWeb.setOnVideoEventListener(onVideoEventListener);
        }
    }

    public void setToggleFullScreenListener(VideoWeb.ToggleFullScreenListener toggleFullScreenListener) {
        if (mVideoWeb != null) {
            mVideoWeb.setToggledFullscreenListener(toggleFullScreenListener);
        }
    }

    /**
     * Loads only when the url differs from the last one, so repeated binds do not
     * restart playback. The first call always loads, and a null url after a non-null one counts as
     * different.
     */
    public void setUrl(String url) {
        if (mVideoWeb != null) {
            // Url has null or not equal
            if (mUrl == null || !mUrl.equals(url)) {
                // Because mUrl stays null after setUrl(null), each repeated null call loads again:
                // setUrl(null) twice gives two loadVideo(null) calls.
                mUrl = url;

                mVideoWeb.loadVideo(url);
            }
        }
    }

    public void setVideoFullScreenContainer(ViewGroup videoFullScreenContainer) {
        if (mVideoWeb != null) {
            mVideoWeb.setVideoFullScreenContainer(videoFullScreenContainer);
        }
    }

    /**
     * Set only when the error layout inflates; it lives inside mLayoutError.
     */
    private TextView tvRetryBtn;

    private void init() {
        mVideoWeb = new VideoWeb(getContext());
        // Inflated with no parent and attached later by addView; the casts need each layout's root
        // to be a RelativeLayout, or a ClassCastException is thrown.
        mLayoutLoading = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_video_web_loading, null, false);
        mLayoutError = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_video_web_error, null, false);

        // Add order sets the drawing order: children added later draw on top, so both overlays
        // cover the player.
        addView(mVideoWeb);

        if (mLayoutLoading != null) {
            addView(mLayoutLoading);
        }

        if (mLayoutError != null) {
            addView(mLayoutError);

            // The error layout must contain a TextView with id tvRetryBtn, or the
            // setOnClickListener call below fails.
            tvRetryBtn = (TextView) mLayoutError.findViewById(R.id.tvRetryBtn);
            tvRetryBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry shows the loading overlay at once, before the reload starts.
                    if (mLayoutLoading != null) {
                        mLayoutLoading.setVisibility(VISIBLE);
                    }

                    if (mLayoutError != null) {
                        mLayoutError.setVisibility(GONE);
                    }

                    // The Handler is bound to the click thread's looper, so the reload runs there
                    // 1000 ms later, keeping the loading overlay up for at least that second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // reload page
                            mVideoWeb.reload();
                        }
                    }, 1000);
                }
            });
        }

        initVideoWebView();
    }

    /**
     * Overlay states: before a load, loading is shown and error is hidden; on load, both are
     * hidden; on error, only error is shown.
     */
    private void initVideoWebView() {
        if (mLayoutLoading != null) {
            mLayoutLoading.setVisibility(VISIBLE);
        }

        if (mLayoutError != null) {
            mLayoutError.setVisibility(GONE);
        }

        mVideoWeb.setOnPageLoadedCallback(new VideoWeb.OnPageLoadedCallback() {
            @Override
            public void onPageLoaded() {
                if (mLayoutLoading != null) {
                    mLayoutLoading.setVisibility(GONE);
                }

                if (mLayoutError != null) {
                    mLayoutError.setVisibility(GONE);
                }

                // The host is notified after the overlays change, so it sees the final visibility.
                if (mOnPageLoadedCallback != null) {
                    mOnPageLoadedCallback.onPageLoaded();
                }
            }
        });

        mVideoWeb.setOnPageErrorCallback(new VideoWeb.OnPageErrorCallback() {
            @Override
            public void onPageError() {
                if (mLayoutError != null) {
                    mLayoutError.setVisibility(VISIBLE);
                }

                if (mLayoutLoading != null) {
                    mLayoutLoading.setVisibility(GONE);
                }

                if (mOnPageErrorCallback != null) {
                    mOnPageErrorCallback.onPageError();
                }
            }
        });
    }
}
