/*
 * Supplies the default app configuration. It names the post and post group model classes and an
 * offline download cap, and returns null for every activity, service and fragment class, fragment
 * factory, detail data class and bookmark JSON key. Callers get a usable screen or fragment here
 * only when a subclass overrides the matching method.
 */
package vn.norvavan.support.app.news.config;

import vn.norvavan.support.app.news.item.category.PostGroup;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.bookmark.fragment.BookmarkFragment;
import vn.norvavan.support.app.news.screen.search.fragment.SearchFragment;

public class AbstractConfig {
    /**
     * Default cap returned by getMaxDownloadOfflineNews; it is separate from the row limit PostDB
     * uses when trimming its tables.
     */
    public static final int MAX_OFFLINE_POST = 100;
    /**
     * Returns null, unlike getPostClass and getPostGroupClass, which name concrete models.
     */
    public Class getDetailPostDataClass() {
        return null;
    }

    public Class getPostClass() {
        return Post.class;
    }

    public Class getPostGroupClass() {
        return PostGroup.class;
    }

    public int getMaxDownloadOfflineNews(){
        return MAX_OFFLINE_POST;
    }

    public Class getMainActivityClass() {
        return null;
    }

    public Class getSplashActivityClass() {
        return null;
    }

    public Class getDetailActivityClass() {
        return null;
    }

    public Class getCategoryActivityClass() {
        return null;
    }

    public Class getNewsServiceClass() {
        return null;
    }

    public Class getBookmarkActivityClass() {
        return null;
    }

    public Class getSearchActivityClass() {
        return null;
    }

    public Class getBookmarkFragmentClass() {
        return null;
    }

    public String getBookmarkFragmentJsonKey() {
        return null;
    }

    public BookmarkFragment newBookmarkFragment() {
        return null;
    }

    public BookmarkFragment newRecentNewsFragment() {
        return null;
    }

    public BookmarkFragment newOfflineFragment() {
        return null;
    }

    public SearchFragment newSearchFragment() {
        return null;
    }

    public Class getRecentNewsFragmentClass(){
        return null;
    }

    public Class getOfflineFragmentClass(){
        return null;
    }
}
