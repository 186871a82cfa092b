package vn.norvavan.support.app.news.helper;

import android.text.TextUtils;
import android.util.Log;

import java.util.List;

import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.util.Util;

/**
 * Helper class to check for new news
 */
public abstract class NewsChecker {

    private static final String TAG = NewsChecker.class.getSimpleName();

    private String mLastNewsId;
    private String mNewestNewsAPILink;
    private boolean mIsChecking;
    private OnNewNewsCallback mOnNewNewsCallback;

    /**
     * The application is registered as the callback, so it must implement OnNewNewsCallback.
     */
    public NewsChecker(NewsApplication newsApplication) {
        setOnNewNewsCallback(newsApplication);
    }

    /**
     * Loads the newest news and reports the first post through the callback if it differs
     * from the one marked as the newest
     */
    public synchronized void checkNewestNews() {
        // The link is only set by requestLoadNewestNews with isMainList true, so checks do nothing
        // until the main list has loaded.
        if (TextUtils.isEmpty(mNewestNewsAPILink)) {
            Log.d(TAG, "requestLoadNewestNews() called but get ignored. You must load the first page first");
            return;
        }
        if (mIsChecking) {
            Log.d(TAG, "requestLoadNewestNews() called but get ignored. In progress");
            return;
        }

        // Subclasses can rewrite the stored link before each check; by default it is used
        // unchanged.
        final String link = resolveAPILink(mNewestNewsAPILink);

        mIsChecking = true;

        // The load runs on the calling thread inside this synchronized method, so concurrent
        // checks wait for it.
        final List<? extends Post> posts = loadNewestNews(link);
        boolean hasNewPost = false;
        if (Util.isListValid(posts)) {
            final Post newPost = posts.get(0);
            if (newPost != null && newPost.getId() != null) {
                // Ids compare case-insensitively. While no id is marked, equalsIgnoreCase(null) is
                // false, so any first post counts as new.
                if (newPost.getId().equalsIgnoreCase(mLastNewsId) == false) {
                    // new post. Update cache id to prevent notify duplicate posts
                    markFirstPost(newPost);

                    // report newest post
                    if (mOnNewNewsCallback != null) {
                        mOnNewNewsCallback.onNewPost(newPost);
                    }

                    hasNewPost = true;
                }
            }
        }

        if (!hasNewPost) {
            Log.d(TAG, "checkNewestNews. No new story found. Cached ID:" + mLastNewsId);
        }

        mIsChecking = false;
    }

    /**
     * Load news from the API using the link provided
     * @param link link to the API
     * @return list of posts
     */
    public abstract List<? extends Post> loadNewestNews(final String link);

    /**
     * For tracking feature. We compare response from server api with the post marked as the newest to
     * know when the post has changed if there is any
     */
    public void markFirstPost(Post post) {
        if (post != null) {
            mLastNewsId = post.getId();
        }
    }

    /**
     * Call this method to load the newest news from server.
     * @param apiLink link to the API
     * @param isMainList true if the link should be kept for later checks and the first post marked
     * @return list of new posts
     */
    public synchronized List<? extends Post> requestLoadNewestNews(String apiLink, boolean isMainList) {
        // Only the main list is checked later and may move the marker. Loads of other lists leave
        // both untouched.
        if (isMainList) {
            mNewestNewsAPILink = apiLink; // update this for checker

        }
        final List<? extends Post> posts = loadNewestNews(apiLink);
        // Marking the first post of the main list here stops the next check from reporting a post
        // the user has already seen.
        if (isMainList && Util.isListValid(posts)) {
            final Post newPost = posts.get(0);
            if (newPost != null && newPost.getId() != null) {
                if (newPost.getId().equalsIgnoreCase(mLastNewsId) == false) {
                    // new post. Update cache id to prevent notify duplicate posts
                    markFirstPost(newPost);
                }
            }
        }
        return posts;
    }

    protected String resolveAPILink(String apiLink) {
        return apiLink;
    }

    public void setOnNewNewsCallback(OnNewNewsCallback onNewNewsCallback) {
        mOnNewNewsCallback = onNewNewsCallback;
    }

    public interface OnNewNewsCallback {
        void onNewPost(Post newestPost);
    }
}
