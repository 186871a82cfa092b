/*
 * Builds a three-page pager whose fragments come from the config in the order offline, bookmarks,
 * recent, the same order as TITLES, which also names the tabs and the remove dialog. The current
 * page's fragment reports whether it has posts through controlShowHideActionMenu, which toggles
 * the menu button. Tapping the button asks for confirmation, then clears that page's data in the
 * PostDB on a worker thread and refreshes the fragments on the main thread.
 */
package vn.norvavan.support.app.news.screen.bookmark;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.screen.bookmark.fragment.BookmarkFragment;

/**
 * Offline news, bookmarks and recent news as three tabs, opened at the tab the "data" extra names
 * (1, 2, 3). The action menu, shown while the current tab holds posts, empties that tab.
 */
public class BookmarkActivity extends BaseActivity {
    /**
     * This order fixes page positions, 0 offline, 1 bookmarks, 2 recent, which getItem and
     * removeAllPosts both rely on.
     */
    private static final int[] TITLES = {R.string.menu_offline_news, R.string.menu_bookmarks, R.string.menu_recent_news};

    protected ImageButton mIbActionMenu;
    private ViewPager mPager;

    @Override
    protected int getLayoutId() {
        return R.layout.news_activity_bookmark;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.title_saved_news);
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mIbActionMenu = (ImageButton) findViewById(R.id.ib_action_menu);
        mIbActionMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so the dialog text and the removal stay on the
                // page shown then, even if the user swipes meanwhile.
                final int position = mPager.getCurrentItem();
                showConfirmDialog(getString(R.string.msg_confirm_remove_all, getString(TITLES[position])),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeAllPosts(position);
                            }
                        });
            }
        });

        mPager = (ViewPager) findViewById(R.id.pager);
        // A limit of two keeps all three pages alive, so each keeps its list and a refresh reaches
        // all of them.
        mPager.setOffscreenPageLimit(TITLES.length - 1);
        mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? getConfig().newOfflineFragment()
                        : position == 1 ? getConfig().newBookmarkFragment() : getConfig().newRecentNewsFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tab_layout)).setupWithViewPager(mPager);
        int start = getIntent().getIntExtra("data", 2);
        // The extra is 1-based; values above 3 clamp to the last page and values under 1 to the
        // first, e.g. 5 gives min(3, 5) - 1 = 2. A missing extra means 2, the bookmarks page.
        mPager.setCurrentItem(Math.max(0, Math.min(TITLES.length, start) - 1));
    }

    /**
     * Shows the action menu while the current tab holds posts; its fragment calls this.
     */
    public void controlShowHideActionMenu(boolean show) {
        mIbActionMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Empties the tab's list: downloads go whole, bookmarks go from the post table, and recent
     * news keeps its bookmarked posts. Then every tab reloads.
     */
    private void removeAllPosts(final int position) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostDB db = DBAccess.getInstance().getPostDB();
                // Position 1 removes bookmarks; positions 0 and 2 remove offline rows of the
                // download or recent type.
                if (position == 1) {
                    db.removeAllBookmarkPost();
                } else {
                    db.removeAllOfflinePost(true, position == 0 ? PostDB.TYPE_DOWNLOAD : PostDB.TYPE_RECENT);
                }
                // Fragment calls run on the main thread, after the database work has finished.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                            // Fragments without a view are skipped.
                            if (fragment instanceof BookmarkFragment && fragment.getView() != null) {
                                ((BookmarkFragment) fragment).requestRefresh(0);
                            }
                        }
                    }
                });
            }
        }, "RemoveAllPosts").start();
    }
}
