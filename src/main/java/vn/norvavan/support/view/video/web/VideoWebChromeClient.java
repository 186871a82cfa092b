/*
 * Moves a page's full-screen video into a container supplied by the host and switches the hosting
 * Activity to landscape full screen, then undoes both when the video leaves full screen.
 * onShowCustomView adds the view, stores the WebView's callback and notifies
 * ToggledFullscreenCallback. onHideCustomView empties the container, tells the WebView the view is
 * gone, restores the saved screen settings and notifies again. The context must be an Activity,
 * because the screen helpers cast it.
 */
package vn.norvavan.support.view.video.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class VideoWebChromeClient extends WebChromeClient {
    public static final String TAG = VideoWebChromeClient.class.getSimpleName();
    private ViewGroup mFullScreenVideoContainer;
    private boolean isVideoFullscreen = false; // See isVideoFullscreen()
    private CustomViewCallback mVideoViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;
    private Context mContext;
    /**
     * Requested orientation saved on entering full screen and put back on leaving it. It holds a
     * real value only after initLandscapeScreen has run.
     */
    int savedScreenOrientation;

    public VideoWebChromeClient(Context context, ViewGroup fullScreenVideoContainer) {
        this.mFullScreenVideoContainer = fullScreenVideoContainer;
        this.mContext = context;
        isVideoFullscreen = false;
    }

    private void initLandscapeScreen(){
        // Saved before landscape is forced, so restoreScreenSettings can return to the previous
        // request.
        savedScreenOrientation = ((Activity) mContext).getRequestedOrientation();
        // set Landscape
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // fullscreen
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // keep screen awake
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // dim the system bars
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void restoreScreenSettings(){
        ((Activity) mContext).setRequestedOrientation(savedScreenOrientation);
        // exit fullscreen
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // allow the screen to turn off again
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // restore the system bars
        ((Activity) mContext).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }


    @Override
    public View getVideoLoadingProgressView() {
        return super.getVideoLoadingProgressView();
    }

    public boolean isVideoFullscreen() {
        return isVideoFullscreen;
    }

    public boolean onBackPressed() {
        // Returns true when leaving full screen used up the back press, and false so the host
        // handles back in the usual way.
        if (isVideoFullscreen) {
            onHideCustomView();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onHideCustomView() {
        Log.d(TAG, "onHideCustomView: ");
        super.onHideCustomView();

        // Returns early when not full screen, so a second hide, for example from back and then
        // from the WebView, does no teardown twice.
        if (!isVideoFullscreen)
            return;

        mFullScreenVideoContainer.setVisibility(View.GONE);
        mFullScreenVideoContainer.removeAllViews();

        if (mVideoViewCallback != null) {
            // Tells the WebView the custom view is gone. It is cleared afterwards so it is called
            // at most once per show.
            mVideoViewCallback.onCustomViewHidden();
            mVideoViewCallback = null;
        }

        isVideoFullscreen = false;
        restoreScreenSettings();
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.exitFullScreen();
        }
    }


    @Override
    public void onShowCustomView(View view,int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is dropped, since full screen always switches to landscape.
        onShowCustomView(view,callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {

        super.onShowCustomView(view, callback);

        // With no container, the view is not shown, the flag stays false and no callback is
        // stored.
        if(mFullScreenVideoContainer != null) {
            isVideoFullscreen = true;
            mVideoViewCallback = callback;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            mFullScreenVideoContainer.addView(view, params);
            mFullScreenVideoContainer.setVisibility(View.VISIBLE);

            if (view instanceof ViewGroup) {
                // The focused child of the full-screen view gets a black background behind the
                // video.
                View preView = ((ViewGroup) view).getFocusedChild();
                if (preView != null) {
                    preView.setBackgroundColor(Color.BLACK);
                }
            }

            // Hide status bar
            initLandscapeScreen();

            // Notify full-screen change
            if (mToggledFullscreenCallback != null) {
                mToggledFullscreenCallback.goFullScreen();
            }
        }
    }


    public void setToggledFullscreenCallback(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    public interface ToggledFullscreenCallback {
        void goFullScreen();
        void exitFullScreen();
    }

}
