package vn.norvavan.support.app.news.screen.main.fragment.content;

import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.view.share.IPagerScreen;

/**
 * A page of the main pager. Its index comes in the arguments.
 */
public class ContentFragment extends BaseFragment {
    public static final String ARG_FRAGMENT_INDEX = "vn.norvavan.support.v2.base.fragment_index";

    public void onSelected() {
    }

    /**
     * The page is selected and the swipe has settled.
     */
    public void onFullySelected() {
    }

    public void scrollContentToTop() {
    }

    /**
     * Reloads the content and then shows it from the given position.
     */
    public void requestRefresh(int position) {
    }

    public int getPositionForRefreshContent() {
        return 0;
    }

    protected boolean isPageSelected() {
        return getParentFragment() instanceof IPagerScreen && getArguments() != null
                && ((IPagerScreen) getParentFragment()).getCurrentPage() == getArguments().getInt(ARG_FRAGMENT_INDEX, -1);
    }
}
