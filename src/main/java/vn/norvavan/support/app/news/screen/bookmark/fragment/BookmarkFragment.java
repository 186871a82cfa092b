/*
 * Plugs into the NewsListFragment load cycle: onLoadItems reads every post of the tab from the
 * PostDB through the subclass's loadPosts, with no paging, and a failed refresh does not keep the
 * old list. After each load and whenever the tab's visibility changes, it tells the
 * BookmarkActivity whether to show its remove-all button. A flag in shared preferences, checked on
 * resume, makes every tab with a view refresh.
 */
package vn.norvavan.support.app.news.screen.bookmark.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import java.lang.reflect.Type;
import java.util.List;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.item.NoDataItem;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.item.data.ContentData;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.bookmark.BookmarkActivity;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.NewsListFragment;

/**
 * A tab of the bookmark screen: the posts loadPosts() reads from the PostDB, all at once. Every tab
 * reloads when the bookmarks changed elsewhere; a tapped post opens its detail screen.
 */
public abstract class BookmarkFragment extends NewsListFragment {

    /**
     * Reads the tab's posts; called on a worker thread.
     */
    protected abstract List<Post> loadPosts(PostDB db, String jsonKey, Type postType);

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        AbstractConfig config = getConfig();
        // Without a config or a database instance nothing can be read, so null is returned instead
        // of posts.
        if (config == null || DBAccess.getInstance() == null) {
            return null;
        }
        return loadPosts(DBAccess.getInstance().getPostDB(), config.getBookmarkFragmentJsonKey(), config.getPostClass());
    }

    @Override
    protected NoDataItem createEmptyItem() {
        NoDataItem item = super.createEmptyItem();
        item.setDesc(getString(R.string.msg_saved_empty));
        return item;
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    /**
     * An emptied table empties the list.
     */
    @Override
    protected boolean keepCacheDataWhenFailToRefresh() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences prefs = getActivity().getSharedPreferences(Constant.SP_CONFIG, Context.MODE_PRIVATE);
        // The flag is removed before refreshing, so only the first tab resumed acts on it; that
        // tab then refreshes every tab with a view, itself included.
        if (prefs.getBoolean(Constant.SP_BOOKMARK_CHANGED, false)) {
            prefs.edit().remove(Constant.SP_BOOKMARK_CHANGED).apply();
            for (Fragment fragment : getFragmentManager().getFragments()) {
                if (fragment instanceof BookmarkFragment && fragment.getView() != null) {
                    ((BookmarkFragment) fragment).requestRefresh(0);
                }
            }
        }
    }

    @Override
    protected void onLoaded(ContentData data) {
        updateActionMenu();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the adapter exists, which updateActionMenu checks for.
        updateActionMenu();
    }

    /**
     * The current tab shows the action menu while it holds posts.
     */
    private void updateActionMenu() {
        // Only the visible tab updates the button, so loads in hidden tabs do not override it.
        if (getUserVisibleHint() && mAdapter != null && getActivity() instanceof BookmarkActivity) {
            ((BookmarkActivity) getActivity()).controlShowHideActionMenu(!mAdapter.getItems().isEmpty());
        }
    }
}
