package vn.norvavan.support.app.news.screen.main.fragment;

import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.view.View;

import java.util.List;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * The main screen's content: title, menu buttons and the news pages.
 */
public abstract class MainFragment extends BaseFragment {
    public static final String TAG = "MainFragment";

    private boolean mResolveScroll;

    /**
     * Shows the newest stories, reloaded.
     */
    public void showNewStoriesScreen() {
    }

    public void onOfflineDataLoaded(Intent intent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // A newer first post found by the check comes back through onNewPost.
        if (getBaseActivity() != null) {
            getBaseActivity().requestCheckNewPost();
        }
    }

    /**
     * Offers the new stories in a pinned bar; its action shows them.
     */
    @Override
    protected void onNewPost(Post post) {
        if (getBaseActivity() != null) {
            getBaseActivity().showPinnedSnackBar(getString(R.string.msg_new_stories),
                    getString(R.string.action_show_new_stories), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNewStoriesScreen();
                        }
                    });
        }
    }

    public boolean canParallax() {
        return false;
    }

    public String getTitle() {
        return null;
    }

    @DrawableRes
    public int getIcon() {
        return 0;
    }

    protected void onMenuButtonClicked(View view) {
    }

    protected void startSearchActivity() {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (getSearchActivity() != null) {
                activity.startSearchActivity(null, getSearchActivity());
            } else {
                activity.startSearchActivity(null);
            }
        }
    }

    protected Class getSearchActivity() {
        return null;
    }

    /**
     * Name of the remote resource shown as the title icon.
     */
    protected String getRemoteAppTitleIconName() {
        return "app_title_icon";
    }

    protected boolean isResolveScroll() {
        return mResolveScroll;
    }

    protected void setResolveScroll(boolean resolveScroll) {
        mResolveScroll = resolveScroll;
    }

    @Override
    protected void onViewTypeChanged(int viewType) {
        super.onViewTypeChanged(viewType);
        onViewTypeChanged(viewType, null);
    }

    /**
     * The view type changed; items are the ones shown, when known.
     */
    protected void onViewTypeChanged(int viewType, List<? extends IFlexItem> items) {
    }
}
