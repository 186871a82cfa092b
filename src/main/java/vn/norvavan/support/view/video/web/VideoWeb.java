/*
 * Hosts a web page that holds an HTML5 video and passes the video's events back to Java. loadVideo
 * loads the page and registers a JavaScript bridge object. When the page finishes, a script hooks
 * the first video element's play and ended events, and these reach OnVideoEventListener on the
 * main thread. Full-screen playback goes to VideoWebChromeClient once setVideoFullScreenContainer
 * is called, and back navigation and pause on detach both check its full-screen state. onMeasure
 * keeps the height between min and max fractions of the width, and mIsPaused makes repeated pause
 * or resume calls do nothing.
 */
package vn.norvavan.support.view.video.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VideoWeb extends WebView implements VideoWebChromeClient.ToggledFullscreenCallback {
    private static final String TAG = "VideoWeb";
    /**
     * Height bounds as fractions of the measured width, used by onMeasure. The default minimum
     * gives a 16:9 box; for example, width 1600 gives at least 900.
     */
    private float maxHeightScale = 1.0f;
    private float minHeightScale = 9f / 16f;
    /**
     * The last two heights measured in portrait. onConfigurationChanged writes the older one back
     * into the layout params when the screen returns to portrait.
     */
    private int mPortraitHeight = 0;
    private int mPrePortraitHeight = 0;
    private VideoWebChromeClient mWebChromeClient;
    private ViewGroup mVideoFullScreenContainer;
    /**
     * Makes onPause and onResume idempotent: each one does its work only when the state changes.
     */
    private boolean mIsPaused = false;
    private OnPageLoadedCallback mOnPageLoadedCallback;
    private OnPageErrorCallback mOnPageErrorCallback;
    /**
     * Per-load flags, reset by loadVideo and reload. Errors are collected here during loading and
     * reported only from onPageFinished. The finished flag switches link handling to opening links
     * outside the view.
     */
    private boolean mIsPageError = false;
    private boolean mIsPageFinished = false;
    /**
     * The URL being loaded. onPageFinished replaces it with the URL that actually finished, so a
     * redirect changes what loadVideo treats as the same page and what shouldOverrideUrlLoading
     * keeps in the view.
     */
    private String mVideoUrl;
    private boolean addedJavascriptInterface;

    public VideoWeb(Context context) {
        super(context);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoWeb(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public VideoWeb(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    @SuppressLint("AddJavascriptInterface")
    private void addJavascriptInterface() {
        // Registers the bridge at most once per view. The name must match the object that the
        // injected scripts call.
        if (!addedJavascriptInterface) {
            addJavascriptInterface(new OnVideoEventListenerJavascriptInterface(), "_OnVideoEventListener");
            addedJavascriptInterface = true;
        }
    }

    private void init() {
        addedJavascriptInterface = false;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        setBackgroundColor(Color.TRANSPARENT);
        setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "onPageFinished: ");
                super.onPageFinished(view, url);
                // Injects the event hooks on every finished page, including after reload.
                loadVideoJavaScript();
                if(mOnPageLoadedCallback != null){
                    mOnPageLoadedCallback.onPageLoaded();
                }
                // Errors seen during loading are reported here, after the loaded callback, so both
                // callbacks can fire for the same page.
                if(mIsPageError && mOnPageErrorCallback != null){
                    mOnPageErrorCallback.onPageError();
                }
                mIsPageFinished = true;
                mVideoUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.d(TAG, "onReceivedError: ");
                mIsPageError = true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Log.d(TAG, "onReceivedError: ");
                mIsPageError = true;
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                super.onReceivedHttpError(view, request, response);
                Log.d(TAG, "onReceivedError: ");
                // Any HTTP error on the main page URL marks the load as failed, and so does a 404
                // on any subresource. Other subresource errors, such as a 500 on an image, are
                // ignored.
                if(response.getStatusCode() == 404 || request.getUrl().toString().equals(mVideoUrl)){
                    mIsPageError = true;
                }
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                boolean result = false;
                Log.d(TAG, "shouldOverrideUrlLoading() called with: " + " url = [" + request.getUrl().toString() + "]");
                // Before the page finishes, every navigation, redirects included, stays in the
                // view. After that, a link to a different URL (compared case-insensitively) goes
                // to an external activity if one resolves; if none does, default handling applies.
                if (mIsPageFinished && !request.getUrl().toString().equalsIgnoreCase(mVideoUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                        result = true;
                    }
                }
                if (!result) {
                    result = super.shouldOverrideUrlLoading(view, request);
                }
                return result;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                Log.d(TAG, "shouldOverrideUrlLoading() called with: " + " url = [" + url + "]");
                // Same rule as the request-based overload above, for the String form of the
                // callback.
                if (mIsPageFinished && !url.equalsIgnoreCase(mVideoUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                        result = true;
                    }
                }
                if (!result) {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });
    }

    public void setToggledFullscreenListener(ToggleFullScreenListener listener) {
        this.mToggledFullscreenListener = listener;
    }

    private ToggleFullScreenListener mToggledFullscreenListener;
    OnVideoEventListener mOnVideoEventListener;
    private OnWebViewTouchListener mOnWebViewTouchListener;

    public interface ToggleFullScreenListener {
        void onGoFullScreen();
        void onExitFullScreen();
    }

    public interface OnVideoEventListener {
        void onVideoEnded();
        void onVideoPlay();
    }

    public interface OnWebViewTouchListener {
        void onCustomTouch(MotionEvent event);
    }

    public interface OnPageLoadedCallback{
        void onPageLoaded();
    }

    public interface OnPageErrorCallback{
        void onPageError();
    }

    public void setVideoFullScreenContainer(ViewGroup mVideoFullScreenContainer) {
        this.mVideoFullScreenContainer = mVideoFullScreenContainer;
        // A new chrome client is built on each call. Until the first call, isFullScreen returns
        // false and full screen cannot start.
        mWebChromeClient = new VideoWebChromeClient(getContext(), this.mVideoFullScreenContainer);
        mWebChromeClient.setToggledFullscreenCallback(this);
        setWebChromeClient(mWebChromeClient);
    }

    public void setOnPageLoadedCallback(OnPageLoadedCallback callback){
        this.mOnPageLoadedCallback = callback;
    }

    public void setOnPageErrorCallback(OnPageErrorCallback callback){
        this.mOnPageErrorCallback = callback;
    }

    public void setOnVideoEventListener(OnVideoEventListener mOnVideoEventListener) {
        this.mOnVideoEventListener = mOnVideoEventListener;
    }

    public void setOnWebViewTouchListener(OnWebViewTouchListener mOnWebViewTouchListener) {
        this.mOnWebViewTouchListener = mOnWebViewTouchListener;
    }

    public void loadVideo(String url) {
        // Null or the same URL is ignored, so the error and finished flags are reset only for a
        // new page.
        if(url != null && !url.equals(mVideoUrl)){
            this.mVideoUrl = url;
            mIsPageError = false;
            mIsPageFinished = false;
            loadUrl(this.mVideoUrl);
            // Registered after loadUrl. The guard keeps later loads from registering the bridge
            // again.
            addJavascriptInterface();
        }
    }

    private void loadVideoJavaScript() {
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        // Only the first video element on the page is hooked, and a page without one runs nothing.
        sb.append("var _video = document.getElementsByTagName('video')[0];");
        sb.append("if(_video!=null && _video!=undefined){");
        sb.append("   function on_video_ended(){");
        sb.append("       _OnVideoEventListener.onVideoEnded();");
        sb.append("   }");
        sb.append("   function on_video_play(){");
        sb.append("       _OnVideoEventListener.onVideoPlay();");
        sb.append("   }");
        sb.append("   _video.addEventListener('ended', on_video_ended);");
        sb.append("   _video.addEventListener('play', on_video_play);");
        sb.append("}");
        // A javascript: URL runs the script in the current page instead of navigating away.
        super.loadUrl(sb.toString());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow() called");
        // onResume acts only if the view had been paused, so attaching a fresh view does nothing
        // here.
        onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow() called");
        // Pausing is skipped while a video is full screen, so playback continues even if the view
        // is detached then.
        if (!isFullScreen()) {
            onPause();
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: ");
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Back in portrait, this restores the height measured before the latest portrait pass.
            // The orientation is read from the resources rather than from newConfig.
            getLayoutParams().height = mPrePortraitHeight;
        }
        super.onConfigurationChanged(newConfig);
        // Reuses the attach path to resume the view after the change.
        onAttachedToWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // With width 1080 and the default scales, the minimum is round(607.5) = 608 and the
        // maximum is 1080. A measured 400 becomes 608, and 1500 becomes 1080.
        int minimumHeight = Math.round(width * minHeightScale);
        height = updateDimensionByMinScale(minimumHeight, width, height);
        // The maximum is applied second, so if the minimum scale is larger than the maximum, the
        // maximum wins.
        height = updateDimensionByMaxScale(Math.round(width * maxHeightScale), width, height);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Moves the previous portrait height into mPrePortraitHeight before storing the new
            // one.
            mPrePortraitHeight = mPortraitHeight;
            mPortraitHeight = height;
            Log.d(TAG, "onMeasure() called with: mPortraitHeight = [" + mPortraitHeight + "]");
        }
    }

    @Override
    public void goFullScreen() {
        if (mToggledFullscreenListener != null)
            mToggledFullscreenListener.onGoFullScreen();
    }

    @Override
    public void exitFullScreen() {
        if (mToggledFullscreenListener != null)
            mToggledFullscreenListener.onExitFullScreen();
    }

    public void leaveFullScreen() {
        if (isFullScreen()) {
            // Hiding the custom view restores the screen settings and calls back into
            // exitFullScreen.
            mWebChromeClient.onHideCustomView();
        }
    }

    @Override
    public boolean canGoBack() {
        // True when there is page history or a full-screen video to leave, so a host handling back
        // can send it here.
        boolean canGoBack = false;
        canGoBack |= super.canGoBack();
        canGoBack |= isFullScreen();
        return canGoBack;
    }

    @Override
    public void goBack() {
        // History comes first. Full screen is left only when there is no page to go back to.
        if (super.canGoBack()) {
            super.goBack();
        } else {
            leaveFullScreen();
        }
    }

    @Override
    public void onResume() {
        if (mIsPaused) {
            Log.d(TAG, "onResume: ");
            super.onResume();
            mIsPaused = false;
            // Gives back the audio focus that onPause took.
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.abandonAudioFocus(null);
            }
        }
    }

    @Override
    public void onPause() {
        if (!mIsPaused) {
            Log.d(TAG, "onPause: ");
            mIsPaused = true;
            super.onPause();
            // The audio focus request is posted to the main thread and made with no listener. It
            // takes transient focus, which onResume later abandons.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(getContext() != null) {
                        AudioManager mAudioMgr = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                        if (mAudioMgr != null)
                            mAudioMgr.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                }
            });
        }
    }

    @Override
    public boolean isInEditMode() {
        return super.isInEditMode();
    }

    public boolean isFullScreen() {
        // False until setVideoFullScreenContainer has created the chrome client.
        return mWebChromeClient != null && mWebChromeClient.isVideoFullscreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnWebViewTouchListener != null) {
            mOnWebViewTouchListener.onCustomTouch(event);
        }
        // Any touch resumes a paused view.
        onResume();
        return super.onTouchEvent(event);
    }

    @Override
    public void reload() {
        super.reload();
        // Cleared so the reloaded page's errors and finish are tracked from scratch; mVideoUrl is
        // left as it is.
        mIsPageError = false;
        mIsPageFinished = false;
        addJavascriptInterface();
    }

    public void setMaxHeightScale(float maxHeightScale) {
        this.maxHeightScale = maxHeightScale;
    }

    public void setMinHeightScale(float minHeightScale) {
        this.minHeightScale = minHeightScale;
    }

    public void pauseVideoJavascript() {
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append("var _video = document.getElementsByTagName('video')[0];");
        sb.append("if(_video!=null && _video!=undefined){");
        // Uses the element's media controller when it has one, and the element itself otherwise;
        // playVideoJavascript follows the same rule.
        sb.append("    if (_video.controller != undefined && _video.controller != null){");
        sb.append("      _video.controller.pause();");
        sb.append("    }else{");
        sb.append("      _video.pause();");
        sb.append("    }");
        sb.append("}");
        super.loadUrl(sb.toString());
    }

    public void playVideoJavascript() {
        final StringBuilder sb = new StringBuilder();
        sb.append("javascript:");
        sb.append("var _video = document.getElementsByTagName('video')[0];");
        sb.append("if(_video!=null && _video!=undefined){");
        sb.append("    if (_video.controller != undefined && _video.controller != null){");
        sb.append("      _video.controller.play();");
        sb.append("    }else{");
        sb.append("      _video.play();");
        sb.append("    }");
        sb.append("}");
        super.loadUrl(sb.toString());
    }

    public class OnVideoEventListenerJavascriptInterface {
        /**
         * Called by the page's script. Bridge methods run off the main thread, so the listener
         * call is posted to the main looper.
         */
        @JavascriptInterface
        public void onVideoEnded() {
            if (mOnVideoEventListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Log.d("WebViewJS callback", "video_end");
                        mOnVideoEventListener.onVideoEnded();
                    }
                });
            }
        }

        @JavascriptInterface
        public void onVideoPlay() {
            if (mOnVideoEventListener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        Log.d("WebViewJS callback", "video_play");
                        mOnVideoEventListener.onVideoPlay();
                    }
                });
            }
        }
    }

    /**
     * Caps the height at maxHeight, overriding the measured size only when it is too tall, and
     * returns the resulting height.
     */
    private int updateDimensionByMaxScale(int maxHeight, int width, int height) {
        int newHeight;
        if (height > maxHeight) {
            newHeight = maxHeight;
            setMeasuredDimension(width, newHeight);
        } else {
            newHeight = height;
        }
        return newHeight;
    }

    private int updateDimensionByMinScale(int minHeight, int width, int height) {
        int newHeight;
        // A non-positive minimum, such as when the width is 0 before layout, leaves both heights
        // untouched. Otherwise the minimum is also set as the view's minimum height for later
        // passes.
        if (minHeight > 0) {
            setMinimumHeight(minHeight);
            if (height < minHeight) {
                newHeight = minHeight;
                setMeasuredDimension(width, newHeight);
            } else {
                newHeight = height;
            }
        } else {
            newHeight = height;
        }
        return newHeight;
    }
}
