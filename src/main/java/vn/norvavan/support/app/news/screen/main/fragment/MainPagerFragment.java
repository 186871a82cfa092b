/*
 * Abstract base for a tabbed main screen: subclasses give the list of TabItem entries and the
 * ContentFragment for each tab, and a ViewPager with a TabLayout shows them, using the item names
 * as tab titles. onCreateView inflates the layout, builds the tab list, looks up the views and
 * wires them, and loadTabItems later rebuilds the pager and the tabs from a new list. The inner
 * adapter keeps the live page fragments by position, so page, idle and tab-reselect events reach
 * the fragment actually on screen. showNewStoriesScreen refreshes the main page if it is live;
 * otherwise it sets a resolve-scroll flag that the adapter passes into that page's arguments when
 * the page is created.
 */
package vn.norvavan.support.app.news.screen.main.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.screen.main.NewsMainActivity;
import vn.norvavan.support.app.news.screen.main.fragment.content.ContentFragment;
import vn.norvavan.support.app.news.screen.main.fragment.item.TabItem;
import vn.norvavan.support.app.news.view.share.IPagerScreen;
import vn.norvavan.support.appinfo.ResourceItem;

public abstract class MainPagerFragment extends MainFragment implements IPagerScreen {

    public static final String TAG = MainPagerFragment.class.getSimpleName();

    private ImageButton mIbMenu, mIbMore, mIbSearch;
    private TextView mTvTitle;
    //sliding tab
    private TabLayout mTabLayout;

    protected ViewPager mPager;
    protected MainAdapter mAdapter;
    /**
     * Supplies both the adapter's page count and the tab titles; it is replaced whenever
     * createTabItems is called again.
     */
    private List<TabItem> mTabItems;

    /**
     * Kept so that setupTabLayout can remove the earlier listener before adding a new one, which
     * stops reloads from stacking duplicates.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener;

    private Toolbar mToolBar;
    private AppBarLayout mAppBarLayout;

    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Unlike {@link onCreateView()} which is executed when this fragment is created at first time
     * <code>loadTabItems</code> can be called at any time
     * <p>Ex: User's preferences changes et.c
     */
    public void loadTabItems() {
        // The order matters: the new items must exist before the adapter, which counts them, and
        // the pager must have its adapter before the tab layout reads it.
        mTabItems = createTabItems();

        setupPager();  //reload items in pager
        setupTabItems();//reload items in tab layout
    }

    public abstract List<TabItem> createTabItems();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // The tab list is built before setupViews, because setupViews creates the adapter whose
        // getCount reads mTabItems.
        mTabItems = createTabItems();
        initViews();
        setupViews();

        //parallax header
        setEnableParallax(canParallax());

        return mRootView;
    }

    @Override
    protected void initViews() {
        mIbMenu = (ImageButton) findViewById(R.id.ib_menu);
        mIbMore = (ImageButton) findViewById(R.id.ib_more);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mPager = (ViewPager) findViewById(R.id.pager);
        mIbSearch = (ImageButton) findViewById(R.id.ib_search);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_header);
        mToolBar = (Toolbar) findViewById(R.id.toolbar_header);
    }

    public void setEnableParallax(boolean enable) {
        if (mToolBar != null) {
            ViewGroup.LayoutParams lp = mToolBar.getLayoutParams();
            // Scroll flags apply only when the toolbar's parent is an AppBarLayout. SCROLL with
            // ENTER_ALWAYS lets the toolbar scroll away with the content and come back on any
            // downward scroll, while 0 pins it; requestLayout applies the change.
            if (lp instanceof AppBarLayout.LayoutParams) {
                if (enable) {
                    ((AppBarLayout.LayoutParams) lp).setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                } else {
                    ((AppBarLayout.LayoutParams) lp).setScrollFlags(0);
                }

                mToolBar.requestLayout();
            }
        }
    }

    public void setUseMenu(boolean use) {
        if (mIbMenu != null) {
            if (use) {
                mIbMenu.setVisibility(View.VISIBLE);
            } else {
                mIbMenu.setVisibility(View.GONE);
            }
        }
    }

    public void setSearchable(boolean searchable) {
        if (mIbSearch != null) {
            if (searchable) {
                mIbSearch.setVisibility(View.VISIBLE);
            } else {
                mIbSearch.setVisibility(View.GONE);
            }
        }
    }

    public TabLayout getTabLayout() {
        return mTabLayout;
    }

    public abstract ContentFragment getFragmentContent(int position, int tabId);

    /**
     * Index of the page that {@link #showNewStoriesScreen()} refreshes and shows
     *
     * @return
     */
    protected int getMainNewsFragmentIndex() {
        // The default 0 makes the first tab the main news page; the adapter uses the same index to
        // decide which page gets the resolve-scroll argument.
        return 0;
    }

    @Override
    public void showNewStoriesScreen() {
        if (mPager != null && mAdapter != null) {
            int mainIndex = getMainNewsFragmentIndex();
            // Only an index inside the adapter's range is used; with 3 tabs that is 0 to 2, and
            // any other value does nothing.
            if (mainIndex >= 0 && mainIndex <= mAdapter.getCount() - 1) {
                ContentFragment mainFragment = mAdapter.getAvailableFragment(mainIndex);
                // A live page refreshes at once and the pending flag is cleared. If the page does
                // not exist yet, the flag is set, and getItem passes it to the page when it is
                // created; the pager switches to the page in both cases.
                if (mainFragment != null && mainFragment.isAdded()) {
                    mainFragment.requestRefresh(mainFragment.getPositionForRefreshContent());
                    setResolveScroll(false);
                } else {
                    setResolveScroll(true);
                }
                mPager.setCurrentItem(mainIndex);
            }
        }
    }

    @Override
    protected void onViewTypeChanged(int type, List<? extends IFlexItem> items) {
        super.onViewTypeChanged(type, items);
    }

    protected boolean useTabInHeader() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        // useTabInHeader picks the collapsing layout; getLayoutId feeds the inflate call in
        // onCreateView.
        return useTabInHeader() ? R.layout.news_fragment_main_pager_collapse : R.layout.news_fragment_main_pager;
    }

    @Override
    protected String[] prepareRemoteResources() {
        // The app title icon is requested only for the non-collapsing layout; onAppResourceLoaded
        // matches the loaded item against this same name.
        if (!useTabInHeader()) {
            //load app title icon
            return new String[]{getRemoteAppTitleIconName()};
        }
        return null;
    }

    @Override
    protected void onAppResourceLoaded(ResourceItem item, Bitmap bitmap) {
        if (item != null && bitmap != null) {
            if (mTvTitle != null && item.getName() != null && item.getName().equals(getRemoteAppTitleIconName())) {
                BitmapDrawable icon = new BitmapDrawable(getResources(), bitmap);
                // The loaded bitmap takes the place of the start drawable that setupViews took
                // from getIcon.
                mTvTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
            }
        }
    }

    protected void setupPager() {
        // Each call makes a new adapter, so its map of live pages starts empty and no pages from
        // the old tab list stay in it.
        mAdapter = new MainAdapter(getChildFragmentManager());
        mPager.setAdapter(mAdapter);
        //*IMPORTANT* clear any OnPageChangeListener before setting new one
        mPager.clearOnPageChangeListeners();
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The header expands on every page change, so the new page opens with the header
                // in full view.
                showParallaxHeader();

                ContentFragment fragment = mAdapter.getAvailableFragment(position);
                if (fragment != null) {
                    // onSelected fires as soon as a page is chosen, and onFullySelected fires once
                    // scrolling has stopped; both are skipped if the page's fragment has not been
                    // created.
                    fragment.onSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    ContentFragment fragment = mAdapter.getAvailableFragment(mPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.onFullySelected();
                    }
                }
            }
        });

        if (mIbSearch != null) {
            // setOnClickListener replaces any earlier listener, so running setupPager again does
            // not add a second click action.
            mIbSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startSearchActivity();
                    onMenuButtonClicked(mIbSearch);
                }
            });
        }
    }

    /**
     * @deprecated Call {@link setupTabLayout()} instead
     */
    @Deprecated
    protected void setupTabItems() {
        setupTabLayout();
    }

    protected void setupTabLayout() {
        // Rebuilds the tabs from the pager's current adapter, using getPageTitle for their names.
        mTabLayout.setupWithViewPager(mPager);

        if (mTabSelectedListener != null) {
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        }

        mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Tapping the tab that is already selected scrolls that page's content to the top.
                if (mAdapter != null) {
                    ContentFragment fragment = mAdapter.getAvailableFragment(mPager.getCurrentItem());
                    if (fragment != null) {
                        fragment.scrollContentToTop();
                    }
                }
            }
        };
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
    }

    @Override
    protected void setupViews() {
        if (mIbMenu != null) {
            mIbMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The drawer is toggled only when the host is a NewsMainActivity; in any other
                    // host the tap does nothing.
                    if (getActivity() instanceof NewsMainActivity) {
                        NewsMainActivity activity = (NewsMainActivity) getActivity();
                        if (activity.isMenuOpened()) {
                            activity.closeMenu();
                        } else {
                            activity.openMenu();
                        }
                    }
                }
            });
        }
        if (mTvTitle != null) {
            mTvTitle.setText(getTitle());
            mTvTitle.setCompoundDrawablesWithIntrinsicBounds(getIcon(), 0, 0, 0);
        }

        // The pager is set up before the tab layout so setupWithViewPager finds an adapter.
        setupPager();
        setupTabLayout();

        if (mIbMore != null) {
            mIbMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuButtonClicked(mIbMore);
                }
            });
        }
    }

    @Override
    public ViewPager getPager() {
        return mPager;
    }

    @Override
    public int getCurrentPage() {
        // Returns 0 until the pager has been found.
        return mPager == null ? 0 : mPager.getCurrentItem();
    }

    public void setCurrentPage(int page) {
        mPager.setCurrentItem(page);
    }

    @Override
    public void showParallaxHeader() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(true, true);
        }
    }

    @Override
    public void hideParallaxHeader() {
        if (mAppBarLayout != null) {
            mAppBarLayout.setExpanded(false, true);
        }
    }

    public ImageButton getMoreButton() {
        return mIbMore;
    }

    /**
     * Reload TabLayout
     */
    public void reloadTabItems() {
        loadTabItems();
    }

    public class MainAdapter extends FragmentStatePagerAdapter {

        //for checking active
        private SparseArray<ContentFragment> mAvailableFragments = new SparseArray<>();

        public MainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry is removed along with the destroyed page, so lookups return null instead
            // of a stale fragment.
            mAvailableFragments.remove(position);
        }

        public ContentFragment getAvailableFragment(int position) {
            return mAvailableFragments.get(position);
        }

        @Override
        public int getCount() {
            return mTabItems == null ? 0 : mTabItems.size();
        }

        @Override
        public ContentFragment getItem(int position) {
            // The tab's id is taken from the item at the same position, so the position must be
            // inside mTabItems.
            ContentFragment fragment = getFragmentContent(position, mTabItems.get(position).getId());
            //the main news page receives the pending resolve-scroll flag
            if (position == getMainNewsFragmentIndex() && fragment != null) {
                Bundle args = fragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                }

                // The flag is copied into the arguments and then cleared, so only this creation
                // gets it. For example, showNewStoriesScreen runs while page 0 is destroyed, the
                // flag becomes true, page 0 is created with true, and the flag goes back to false.
                args.putBoolean(Constant.INTENT_DATA_RESOLVE_SCROLL, isResolveScroll());

                setResolveScroll(false);
                fragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabItems.get(position).getName();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //save fragment at this position to array
            Object obj = super.instantiateItem(container, position);
            // instantiateItem also returns fragments that the manager has restored rather than
            // created through getItem, so recording its result keeps the map accurate for both
            // cases.
            mAvailableFragments.put(position, (ContentFragment) obj);
            return obj;
        }
    }

}
