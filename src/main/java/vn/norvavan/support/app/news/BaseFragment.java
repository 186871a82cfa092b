/*
 * Gives each screen fragment a template: onCreateView inflates the layout and runs the two set-up
 * hooks, and onViewCreated starts loading any remote resources the subclass names. Loaded images
 * come back through onAppResourceLoaded on the UI thread. Calls to the host go through
 * getBaseActivity(), so each does nothing when the host is not a BaseActivity or the fragment is
 * detached. Network recovery and view-type changes are passed down through child fragments, each
 * of which passes them on to its own.
 */
package vn.norvavan.support.app.news;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.appinfo.ResourceItem;
import vn.norvavan.support.appinfo.ResourceManager;

/**
 * Base of every screen part: inflates getLayoutId(), then runs initViews() and setupViews(), loads
 * the remote resources it asks for and reaches the host BaseActivity's actions.
 */
public class BaseFragment extends Fragment implements ResourceManager.OnResourceLoadListener {

    protected View mRootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With the default layout id 0 no view is made: initViews and setupViews do not run, null
        // is returned and findViewById answers null.
        if (getLayoutId() > 0) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            // initViews runs first, so setupViews can use the views it looked up.
            initViews();
            setupViews();
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists; null or an empty array starts nothing.
        String[] resources = prepareRemoteResources();
        if (resources != null && resources.length > 0) {
            new ResourceManager().startLoadingResource(getActivity(), this, resources);
        }
    }

    protected int getLayoutId() {
        return 0;
    }

    protected void initViews() {
    }

    protected void setupViews() {
    }

    protected View findViewById(int id) {
        return mRootView == null ? null : mRootView.findViewById(id);
    }

    protected String[] prepareRemoteResources() {
        return null;
    }

    @Override
    public void onResourceLoaded(final ResourceItem resourceItem, final Bitmap bitmap) {
        if (getActivity() != null) {
            // The result is moved to the UI thread, and isAdded() is checked again there because
            // the fragment may have been detached before the task runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        onAppResourceLoaded(resourceItem, bitmap);
                    }
                }
            });
        }
    }

    protected void onAppResourceLoaded(ResourceItem item, Bitmap bitmap) {
    }

    protected BaseActivity getBaseActivity() {
        // Null when detached, since getActivity() is then null, or when the host is another
        // activity type.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    protected AbstractConfig getConfig() {
        return getBaseActivity() == null ? null : getBaseActivity().getConfig();
    }

    protected void trackAIEvent(String screenName, String action) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackAIEvent(screenName, action);
        }
    }

    protected void trackAIEvent(TrackHelper.EventBuilder event) {
        if (getBaseActivity() != null) {
            getBaseActivity().trackAIEvent(event);
        }
    }

    protected void startDetailActivity(Post post) {
        if (getBaseActivity() != null) {
            getBaseActivity().startDetailActivity(post);
        }
    }

    protected void showShortSnackBar(CharSequence message) {
        if (getBaseActivity() != null) {
            getBaseActivity().showShortSnackBar(message);
        }
    }

    protected void forceHideKeyBoard() {
        if (getBaseActivity() != null) {
            getBaseActivity().forceHideKeyBoard();
        }
    }

    /**
     * The network is back after an outage; the child fragments (e.g. pager pages) are told too.
     */
    protected void onInternetRecovered() {
        for (BaseFragment fragment : getChildren()) {
            fragment.onInternetRecovered();
        }
    }

    /**
     * The BaseFragments this one holds, e.g. a pager's pages, which the activity does not reach.
     */
    private List<BaseFragment> getChildren() {
        List<BaseFragment> children = new ArrayList<>();
        // A detached fragment reports no children, so the fan-out stops there.
        if (isAdded()) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof BaseFragment) {
                    children.add((BaseFragment) fragment);
                }
            }
        }
        return children;
    }

    /**
     * Data shown elsewhere changed; a fragment showing it updates itself.
     */
    protected void requestSyncData(Object data, Class clazz) {
    }

    protected void onNewPost(Post post) {
    }

    /**
     * This fragment's hook runs before its children's, and each child recurses, so a whole nested
     * tree of pages sees the change.
     */
    void notifyViewTypeChanged(int viewType) {
        onViewTypeChanged(viewType);
        for (BaseFragment fragment : getChildren()) {
            fragment.notifyViewTypeChanged(viewType);
        }
    }

    protected void onViewTypeChanged(int viewType) {
    }
}
