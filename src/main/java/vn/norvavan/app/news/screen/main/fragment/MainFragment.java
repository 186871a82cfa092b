/*
 * Main pager screen that defines three tabs (home, category and event), creates a content fragment
 * for each tab type and stores the pager index in that fragment's arguments. It also shows a
 * one-time tour-guide tooltip on the more button, opens the more-menu popup and turns offline
 * download results into snackbar messages. After an offline download it also refreshes the popup's
 * offline status. mMoreButtonHandler and mShowMorePopupWindow are the state shared by the guide,
 * the menu button handler and the offline update path.
 */
package vn.norvavan.app.news.screen.main.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.guide.Overlay;
import vn.norvavan.app.news.guide.Pointer;
import vn.norvavan.app.news.guide.ToolTip;
import vn.norvavan.app.news.guide.TourGuide;
import vn.norvavan.app.news.helper.GuideSharePref;
import vn.norvavan.app.news.screen.search.SearchActivity;
import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.helper.MoreMenuHelper;
import vn.norvavan.support.app.news.screen.main.fragment.MainPagerFragment;
import vn.norvavan.support.app.news.screen.main.fragment.content.ContentFragment;
import vn.norvavan.support.app.news.screen.main.fragment.item.TabItem;

public class MainFragment extends MainPagerFragment {
    /**
     * Tab type codes handled by createFragmentAt; TAB_OTHER maps to a fragment but is not among
     * the tabs that createTabItems builds.
     */
    public static final int TAB_CATEGORY = 0x1;
    public static final int TAB_HOME = 0x2;
    public static final int TAB_EVENT = 0x3;
    public static final int TAB_OTHER = 0x4;

    /**
     * Tour guide for the more button; it stays null unless the guide was shown in initViews, and
     * it is cleaned up on an overlay tap or a more-button click.
     */
    public TourGuide mMoreButtonHandler;
    /**
     * Last popup built for the more menu; it decides whether a new one is built and which popup
     * gets its offline status refreshed.
     */
    private PopupWindow mShowMorePopupWindow;

    @Override
    public List<TabItem> createTabItems() {
        List<TabItem> result = new ArrayList<>();
        // Tabs are ordered home, category, event, each with 0 as the third constructor argument.
        result.add(new TabItem(TAB_HOME, getString(R.string.home), 0));
        result.add(new TabItem(TAB_CATEGORY, getString(R.string.category), 0));
        result.add(new TabItem(TAB_EVENT, getString(R.string.event_stream), 0));
        return result;
    }

    @Override
    public int getIcon() {
        return R.drawable.img_logo_white_small;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public ContentFragment getFragmentContent(int position, int type) {
        // creating content for tab.
        ContentFragment f = createFragmentAt(position, type);
        Bundle args;

        if (f == null) {
            return null;
        }

        // pass param to fragment.
        args = f.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(ContentFragment.ARG_FRAGMENT_INDEX, position);
        f.setArguments(args);

        return f;
    }

    protected ContentFragment createFragmentAt(int position, int type) {
        ContentFragment f = null;
        switch (type) {
            case TAB_CATEGORY: {
                // tab category.
                f = new CategoryFragment();
                break;
            }

            case TAB_HOME: {
                // tab home.
                f = new HotNewsFragment();
                break;
            }

            case TAB_EVENT: {
                // tab event.
                f = new EventFragment();
                break;
            }

            case TAB_OTHER: {
                // tab other.
                f = new OtherFragment();
                break;
            }

            default: {
                break;
            }
        }
        return f;
    }

    @Override
    public boolean canParallax() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // setup toolbar menu.
        setUseMenu(false);

        // init search.
        setSearchable(true);

        // init menu button guide.
        initGuideMoreButton();
    }

    @SuppressLint("RtlHardcoded")
    private void initGuideMoreButton() {
        // The guide shows only while the button_more flag is false, and the flag is saved as true
        // right after, so it appears at most once per stored preference.
        if (!GuideSharePref.readBooleanPref(getActivity(), "button_more", false)) {

            // Slides the tooltip up from 200 pixels below over one second with a bounce and keeps
            // it at its final position.
            Animation enterAnimation = new TranslateAnimation(0, 0, 200, 0);
            enterAnimation.setDuration(1000);
            enterAnimation.setFillAfter(true);
            enterAnimation.setInterpolator(new BounceInterpolator());

            ToolTip toolTip = new ToolTip()
                    .setTitle(getString(R.string.guide_main_activity_header_action_bar_menu))
                    .setDescription(getString(R.string.guide_main_activity_description_action_bar_menu))
                    .setGravity(Gravity.LEFT | Gravity.BOTTOM)
                    .setEnterAnimation(enterAnimation);

            mMoreButtonHandler = TourGuide.init(getActivity()).with(TourGuide.Technique.Click)
                    .motionType(TourGuide.MotionType.ClickOnly)
                    .setPointer(new Pointer())
                    .setToolTip(toolTip)
                    .setOverlay(new Overlay().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMoreButtonHandler != null)
                                mMoreButtonHandler.cleanUp();
                        }
                    })).playOn(getMoreButton());

            GuideSharePref.saveBooleanPref(getActivity(), "button_more", true);
        }
    }

    @Override
    protected void onViewTypeChanged(int newViewType) {
        super.onViewTypeChanged(newViewType);

        // The pager adapter is notified so its pages can reflect the new view type.
        mPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onMenuButtonClicked(View view) {
        super.onMenuButtonClicked(view);

        // A click on the more button both opens the menu and dismisses the guide if one is active.
        if (view.getId() == R.id.ib_more) {
            showMoreContent(view);
            if (mMoreButtonHandler != null) {
                mMoreButtonHandler.cleanUp();
            }
        }
    }

    private void showMoreContent(View view) {
        // A new popup is built only when none exists or the last one is no longer showing, so
        // repeated taps don't stack popups.
        if (mShowMorePopupWindow == null || !mShowMorePopupWindow.isShowing()) {
            mShowMorePopupWindow = new MoreMenuHelper()
                    .buildFullMenu((BaseActivity) getActivity(), view);
        }
    }

    @Override
    protected Class getSearchActivity() {
        return SearchActivity.class;
    }

    @Override
    public void onOfflineDataLoaded(Intent intent) {
        // Runs only when attached to a BaseActivity, and the popup status is refreshed before a
        // message is chosen.
        if (isAdded()) {
            BaseActivity activity = null;
            if (getActivity() instanceof BaseActivity) {
                activity = (BaseActivity) getActivity();
            }

            if (activity != null) {
                // update more button icon.
                requestUpdateOfflineViewStatus();

                // offline download status.
                boolean downloadResult = intent.getBooleanExtra("vn.vietnamnet.app.inews.intent.data.result", false);
                boolean isInProgress = intent.getBooleanExtra("vn.vietnamnet.app.inews.intent.data.in_progress", false);
                int loadedPostCount = intent.getIntExtra("vn.vietnamnet.app.inews.intent.data.loaded_post_count", 0);
                int savedPostCount = intent.getIntExtra("vn.vietnamnet.app.inews.intent.data.saved_post_count", 0);

                Log.e("kkk", String.format("[Result: %1$s][InProgress: %2$s][Loaded: %3$s][Saved: %4$s]", downloadResult, isInProgress, loadedPostCount, savedPostCount));

                // build message.
                if (!downloadResult) {
                    if (!isInProgress) {
                        activity.showPinnedSnackBar(getString(R.string.msg_download_offline_err));
                    }
                } else {
                    if (getConfig() != null && savedPostCount == getConfig().getMaxDownloadOfflineNews()) {
                        activity.showPinnedSnackBar(getString(R.string.msg_download_offline_success));
                    } else {
                        activity.showPinnedSnackBar(getString(R.string.msg_download_offline_success_but, savedPostCount));
                    }
                }
            }
        }
    }

    protected void requestUpdateOfflineViewStatus() {
        // Does nothing until the more popup has been built at least once.
        if (mShowMorePopupWindow != null) {
            new MoreMenuHelper().requestUpdateOfflinePopup(mShowMorePopupWindow, (BaseActivity) getActivity());
        }
    }
}
