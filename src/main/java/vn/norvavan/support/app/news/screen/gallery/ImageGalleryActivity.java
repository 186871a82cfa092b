/*
 * Shows an image gallery as the middle page of a three-page vertical pager, with an empty fading
 * fragment above and below it. Swiping the gallery onto either outer page and letting the pager
 * settle closes the activity with no exit animation. The three fragments are stored in
 * onSaveInstanceState and read back in onCreate under the same keys, and they are created only
 * when nothing is restored. getContainerFragment gives other code the middle page's fragment.
 */
package vn.norvavan.support.app.news.screen.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.EmptyFadeFragment;
import vn.norvavan.support.app.news.FadingPagerTransformer;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.view.VerticalViewPager;

public class ImageGalleryActivity extends BaseActivity {

    private static final String TAG = ImageGalleryActivity.class.getSimpleName();
    /**
     * Bundle keys for the footer and header fragments; onSaveInstanceState writes and onCreate
     * reads under these same strings, so they must stay in step.
     */
    private static final String FRAG_F_TAG = "Frag_footer";
    private static final String FRAG_H_TAG = "Frag_header";
    /**
     * Page 1 of the outer pager; assigned in onCreate, either restored or newly built.
     */
    private ImageGalleryContainerFragment mContainerFragment;
    private EmptyFadeFragment mFadeFragmentHeader, mFadeFragmentFooter;

    private VerticalViewPager mOuterPager;

    @Override
    protected boolean shouldUseTransparentTheme() {
        return true;
    }

    public ImageGalleryContainerFragment getContainerFragment(){
        return mContainerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.news_activity_image_gallery);

        mOuterPager = (VerticalViewPager) findViewById(R.id.outer_pager);
        // The fading transformer gives the pages a fade while they are dragged, so the gallery
        // visibly fades out as it is swiped toward an outer page.
        mOuterPager.setPageTransformer(false, new FadingPagerTransformer());

        // After recreation, each fragment is looked up under the key it was saved with; a key with
        // no entry leaves that field null, and the checks below then create it.
        if (savedInstanceState != null) {
            mContainerFragment = (ImageGalleryContainerFragment) getSupportFragmentManager().getFragment(savedInstanceState, ImageGalleryContainerFragment.TAG);
            mFadeFragmentHeader = (EmptyFadeFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAG_H_TAG);
            mFadeFragmentFooter = (EmptyFadeFragment) getSupportFragmentManager().getFragment(savedInstanceState, FRAG_F_TAG);
        }

        if (mContainerFragment == null) {
            mContainerFragment = new ImageGalleryContainerFragment();

            if (getIntent() != null) {
                // The launching intent's extras become the container's arguments only for a new
                // instance; a restored container keeps its own arguments.
                mContainerFragment.setArguments(getIntent().getExtras());
            }
        }

        if (mFadeFragmentHeader == null ) {
            mFadeFragmentHeader = new EmptyFadeFragment();
        }

        if (mFadeFragmentFooter == null ) {
            mFadeFragmentFooter = new EmptyFadeFragment();
        }

        // The adapter reads the three fields when a page is requested, so all of them must be set
        // before this line.
        mOuterPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        mOuterPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // swiped onto the header or footer page: close the gallery
                    if (mOuterPager.getCurrentItem() == 0 || mOuterPager.getCurrentItem() == 2) {
                        finish();
                        // Passing 0 for both animations stops the window transition from playing
                        // on top of the fade the pager has already shown.
                        overridePendingTransition(0, 0);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {}
        });
        // Start on the middle page so the gallery is what the user sees; pages 0 and 2 serve only
        // as swipe-away targets.
        mOuterPager.setCurrentItem(1);
    }

    /**
     * Maps the fixed positions 0, 1 and 2 to header, gallery container and footer; the position is
     * never outside 0 to 2 because getCount is 3.
     */
    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if(position==0) fragment = mFadeFragmentHeader;
            if(position==1) fragment = mContainerFragment;
            if(position==2) fragment = mFadeFragmentFooter;

            return fragment;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each fragment is saved only when its field is set, under the key that onCreate reads
        // back.
        super.onSaveInstanceState(outState);

        if (mContainerFragment != null) {
            getSupportFragmentManager().putFragment(outState, ImageGalleryContainerFragment.TAG, mContainerFragment);
        }

        if (mFadeFragmentHeader != null) {
            getSupportFragmentManager().putFragment(outState, FRAG_H_TAG, mFadeFragmentHeader);
        }

        if (mFadeFragmentFooter != null) {
            getSupportFragmentManager().putFragment(outState, FRAG_F_TAG, mFadeFragmentFooter);
        }
    }
}
