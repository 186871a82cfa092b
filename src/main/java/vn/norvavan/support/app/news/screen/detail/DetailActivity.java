/*
 * Builds the detail screen's title bar and hosts one DetailContainerFragment under the tag
 * "detail", passing it the intent extras as its arguments. onCreate finishes at once when the
 * posts extra fails Util.isListValid, and then no view or fragment is set up. Titles set later
 * through setTitle reach the bar via onTitleChanged, and back presses reach the fragment before
 * the activity. When supportPushToClose is on, dispatchTouchEvent also feeds every touch to a
 * gesture detector that can close the screen.
 */
package vn.norvavan.support.app.news.screen.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.helper.MoreMenuHelper;
import vn.norvavan.support.app.news.screen.detail.fragment.DetailContainerFragment;
import vn.norvavan.support.app.news.view.share.IPagerScreen;
import vn.norvavan.support.util.Util;

/**
 * The detail screen: a title bar and the fragment of getDetailFragment(), which gets the posts the
 * screen was started with. Back goes to the fragment first.
 */
public abstract class DetailActivity extends BaseActivity {
    private static final String TAG_DETAIL = "detail";

    private DetailContainerFragment mDetailFragment;
    private TextView mTvTitle;
    private GestureDetector mCloseDetector;

    /**
     * Called only when no fragment with the tag exists yet, so it should return a fresh instance.
     */
    public abstract DetailContainerFragment getDetailFragment();

    /**
     * Whether the title bar offers the "more" menu.
     */
    public boolean supportMenu() {
        return false;
    }

    /**
     * Whether a fling to the right on the first post closes the screen.
     */
    protected boolean supportPushToClose() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || !Util.isListValid(getIntent().getParcelableArrayListExtra(Constant.INTENT_DATA_POSTS))) {
            finish();
            return;
        }
        setContentView(R.layout.news_activity_detail);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // This is the activity's own title at start; later titles arrive through onTitleChanged.
        mTvTitle.setText(getTitle());
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final View more = findViewById(R.id.ib_more);
        more.setVisibility(supportMenu() ? View.VISIBLE : View.GONE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MoreMenuHelper().buildFullMenu(DetailActivity.this, more);
            }
        });

        // After a restore, the fragment manager has already re-added the old fragment. Looking it
        // up by tag avoids stacking a second one on top.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_DETAIL);
        if (fragment instanceof DetailContainerFragment) {
            mDetailFragment = (DetailContainerFragment) fragment;
        } else {
            mDetailFragment = getDetailFragment();
            mDetailFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.detail_container, mDetailFragment, TAG_DETAIL).commit();
        }

        if (supportPushToClose()) {
            mCloseDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // e1 can be null; dx is then 0 and the fling never closes the screen.
                    float dx = e1 == null ? 0 : e2.getX() - e1.getX();
                    IPagerScreen pager = mDetailFragment instanceof IPagerScreen ? (IPagerScreen) mDetailFragment : null;
                    // Closes only when the finger moved right more than a quarter of the screen
                    // width and the fling is mostly horizontal, with x speed over twice the y
                    // speed. For example, on a 1080 px wide screen dx must exceed 270. With a
                    // pager, only its first page closes the screen, and only while the pager is
                    // enabled, so swipes between posts still page.
                    if (dx > getResources().getDisplayMetrics().widthPixels / 4f && Math.abs(velocityX) > 2 * Math.abs(velocityY)
                            && (pager == null || pager.getCurrentPage() == 0 && pager.getPager().isEnabled())) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mCloseDetector != null) {
            // The detector sees each event before the views, and its result is ignored, so
            // children still receive every touch.
            mCloseDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // onTitleChanged can run before setContentView, while mTvTitle is still null.
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        // mDetailFragment is null when onCreate finished early; back then acts as usual.
        if (mDetailFragment == null || !mDetailFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
