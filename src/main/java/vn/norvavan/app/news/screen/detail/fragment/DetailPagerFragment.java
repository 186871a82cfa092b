/*
 * Shows the inherited post list as swipeable pages of a ViewPager built in code, each page a fresh
 * DetailPostNormalFragment that gets its post and index as arguments. The adapter's setPrimaryItem
 * records the current page fragment and calls onSelected on it once per change. Back presses go to
 * that fragment. getPager and getCurrentPage expose the pager to the IPagerScreen side, and the
 * nested pager ignores all touches while disabled.
 */
package vn.norvavan.app.news.screen.detail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import vn.norvavan.app.news.R;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.screen.detail.fragment.DetailContainerFragment;
import vn.norvavan.support.app.news.screen.main.fragment.content.ContentFragment;
import vn.norvavan.support.app.news.view.share.IPagerScreen;

/**
 * Pages through the posts, one DetailPostNormalFragment each. Its pager does not swipe while
 * disabled (a video holder disables it in full screen).
 */
public class DetailPagerFragment extends DetailContainerFragment implements IPagerScreen {
    private ViewPager mPager;
    private Fragment mCurrentFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPager = new LockablePager(inflater.getContext());
        // The adapter adds its page fragments into the container by the container's id, so the
        // pager needs an id before the adapter is set.
        mPager.setId(R.id.pager);
        // Pages are child fragments of this fragment, so they are saved, restored and destroyed
        // along with it.
        mPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putParcelable(Constant.INTENT_DATA_POST, mPosts.get(position));
                args.putInt(ContentFragment.ARG_FRAGMENT_INDEX, position);
                Fragment fragment = new DetailPostNormalFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return mPosts.size();
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                // ViewPager calls setPrimaryItem again on every layout pass; comparing with the
                // stored fragment keeps onSelected to one call per page change.
                if (object != mCurrentFragment) {
                    mCurrentFragment = (Fragment) object;
                    ((ContentFragment) object).onSelected();
                }
            }
        });
        return mPager;
    }

    @Override
    public boolean onBackPressed() {
        // False when no page is current yet or the current page is another type, leaving the back
        // press to the caller.
        return mCurrentFragment instanceof DetailPostNormalFragment && ((DetailPostNormalFragment) mCurrentFragment).onBackPressed();
    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }

    @Override
    public int getCurrentPage() {
        // Before onCreateView has built the pager this reports page 0.
        return mPager == null ? 0 : mPager.getCurrentItem();
    }

    @Override
    public void showParallaxHeader() {
    }

    @Override
    public void hideParallaxHeader() {
    }

    private static class LockablePager extends ViewPager {

        LockablePager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false from both handlers while disabled means the pager neither intercepts
            // nor consumes the gesture, so swipes do nothing and touches stay with the page
            // content.
            return isEnabled() && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return isEnabled() && super.onTouchEvent(ev);
        }
    }
}
