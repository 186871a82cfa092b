/*
 * Supplies the bookmark screen's posts by asking the post database for its bookmarked posts under
 * the JSON key and post type it is given.
 */
package vn.norvavan.app.news.screen.bookmark.fragment;

import java.lang.reflect.Type;
import java.util.List;

import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * The bookmarked posts, newest first.
 */
public class BookmarkFragment extends vn.norvavan.support.app.news.screen.bookmark.fragment.BookmarkFragment {
    @Override
    protected List<Post> loadPosts(PostDB db, String jsonKey, Type postType) {
        return db.getBookmarkPosts(jsonKey, postType);
    }
}
