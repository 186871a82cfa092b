/*
 * Bookmark list screen that adds a one-time guide tooltip on the action-menu button. Each time the
 * base class shows or hides the menu, initGuideActionMenu checks that the button is visible and
 * that the "action_menu" preference is not yet set. On the first qualifying call it posts a
 * TourGuide onto the button and saves the flag at once. Tapping the guide overlay clears it
 * through mActionMenuHandler.
 */
package vn.norvavan.app.news.screen.bookmark;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.guide.Overlay;
import vn.norvavan.app.news.guide.Pointer;
import vn.norvavan.app.news.guide.ToolTip;
import vn.norvavan.app.news.guide.TourGuide;
import vn.norvavan.app.news.helper.GuideSharePref;
import vn.norvavan.app.news.util.ActivityVerifier;

/**
 * Activity to show pinned post list
 */
@vn.norvavan.app.support.news.auto.annotation.BookmarkActivity
public class BookmarkActivity extends vn.norvavan.support.app.news.screen.bookmark.BookmarkActivity {
    /**
     * Set inside the posted runnable and read by the overlay click listener to remove the guide.
     */
    public TourGuide mActionMenuHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityVerifier av = new ActivityVerifier();

        if (!av.checkValidation(this)) {
            return;
        }
    }

    @Override
    public void controlShowHideActionMenu(boolean show) {
        // The base update runs first, so the visibility check below sees the button's new state.
        super.controlShowHideActionMenu(show);

        initGuideActionMenu();
    }

    private void initGuideActionMenu() {
        // Skips when the button is missing or not shown, or when the guide was already shown; the
        // default of false means "never shown".
        if (null == mIbActionMenu || mIbActionMenu.getVisibility() != View.VISIBLE ||
                GuideSharePref.readBooleanPref(this, "action_menu", false)) {
            return;
        }

        // Posting on the button queues the guide behind the current UI work, so it attaches after
        // the visibility change above has been applied.
        mIbActionMenu.post(new Runnable() {
            @Override
            public void run() {
                // position below, aligned to start
                ToolTip toolTip = new ToolTip()
                        .setTitle(getString(R.string.guide_action_menu_header))
                        .setDescription(getString(R.string.guide_action_menu_desc))
                        .setGravity(Gravity.BOTTOM | Gravity.START);

                mActionMenuHandler = TourGuide.init(BookmarkActivity.this)
                        .with(TourGuide.Technique.Click)
                        .motionType(TourGuide.MotionType.ClickOnly)
                        .setPointer(new Pointer())
                        .setToolTip(toolTip)
                        .setOverlay(new Overlay()
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // mActionMenuHandler is assigned only after the whole
                                        // builder chain, including playOn, returns, so an early
                                        // click can find it null.
                                        if (null != mActionMenuHandler) {
                                            mActionMenuHandler.cleanUp();
                                        }
                                    }
                                }))
                        .playOn(mIbActionMenu);

                // The flag is saved when the guide appears, not when it is dismissed, so it shows
                // at most once even if never tapped.
                GuideSharePref.saveBooleanPref(BookmarkActivity.this, "action_menu", true);
            }
        });
    }
}
