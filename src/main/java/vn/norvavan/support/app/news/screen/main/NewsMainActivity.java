/*
 * Abstract base for the main news screen: a drawer layout holds a menu fragment, and a main
 * content fragment sits beside it, and subclasses supply both through factory methods. onCreate
 * sets the layout, runs initViews and then setupViews, reuses fragments found by tag after
 * recreation or creates them, and places both in one transaction. It can then check the app
 * version and offer an update. Drawer open and close events reach the onMenuOpened and
 * onMenuClosed hooks. A flag makes the offline and online snack bars alternate, so repeated calls
 * in the same state show nothing new.
 */
package vn.norvavan.support.app.news.screen.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.screen.main.fragment.MainFragment;
import vn.norvavan.support.app.news.screen.main.fragment.MainMenuFragment;
import vn.norvavan.support.appinfo.AppInfo;
import vn.norvavan.support.appinfo.VersionUpdater;

public abstract class NewsMainActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;

    /**
     * The drawer edge used by every open, close and isDrawerOpen call; the setMenuPosition helpers
     * change it to START or END.
     */
    private int mDrawerGravity = Gravity.START;

    protected MainFragment mMainFragment;
    private BaseFragment mMainMenuFragment;

    /**
     * mIsOfflineMode records whether the offline snack bar has been shown; mMenuEnabled gates
     * openMenu and closeMenu.
     */
    private boolean mIsOfflineMode, mMenuEnabled = true;

    /**
     * Either factory may return null; onCreate then leaves that container out of the transaction.
     */
    public abstract MainFragment createMainFragment();
    public abstract BaseFragment createMainMenuFragment();

    private void setMenuPosition(int gravity) {
        mDrawerGravity = gravity;
    }

    private void setMenuPositionToLeft() {
        setMenuPosition(Gravity.START);
    }

    private void setMenuPositionToRight() {
        setMenuPosition(Gravity.END);
    }

    protected CharSequence getAppUpdateMessage(AppInfo info) {
        // Fills the update message with the current version, prefixed with "v", and the available
        // version, and parses the HTML markup in the string resource.
        return Html.fromHtml(getString(R.string.msg_update_available, "v"+((NewsApplication)getApplication()).getVersionName(), info.getVersionName()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_activity_main;
    }

    /**
     * Subclasses return false to skip the update check in onCreate.
     */
    protected boolean supportAppVersionChecker() {
        return true;
    }

    protected void initViews() {
        // If the layout has no drawer_layout, the field stays null and the menu open, close and
        // state methods do nothing.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    }

    public boolean isMenuClosed() {
        return !isMenuOpened();
    }

    public boolean isMenuOpened() {
        // Gives false when there is no drawer, so isMenuClosed then gives true.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerGravity);
    }

    /**
     * Hooks with empty default bodies, called from the drawer listener registered in setupViews.
     */
    protected void onMenuClosed(View drawerView) {

    }

    protected void onMenuOpened(View drawerView) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // initViews must run before setupViews, because setupViews adds its listener to the drawer
        // that initViews looks up.
        initViews();
        setupViews();

        // After recreation the fragment manager has already restored the fragments under these
        // tags; reusing them keeps a second copy from being created.
        if (savedInstanceState != null) {
            //get references upon activity recreation
            mMainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag(MainFragment.TAG);
            mMainMenuFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(MainMenuFragment.TAG);
        }

        if (mMainFragment == null) {
            mMainFragment = createMainFragment();
        }

        if (mMainMenuFragment == null) {
            mMainMenuFragment = createMainMenuFragment();
        }

        // Both containers are filled in a single commit, and each fragment is registered under the
        // tag that the lookup above searches for.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mMainFragment != null) {
            ft.replace(R.id.container, mMainFragment, MainFragment.TAG);
        }
        if (mMainMenuFragment != null) {
            ft.replace(R.id.container_menu, mMainMenuFragment, MainMenuFragment.TAG);
        }
        ft.commit();

        // The check runs only when the application is a NewsApplication, since the app token and
        // version name come from it. A non-null AppInfo leads to a confirm dialog whose click
        // calls openPlayStore.
        if (supportAppVersionChecker() && getApplication() instanceof NewsApplication) {
            final AppInfo info = new VersionUpdater(getApplicationContext())
                    .setAppToken(((NewsApplication)getApplication()).getAppToken()).check();
            if(info!=null) {
                showConfirmDialog(getAppUpdateMessage(info), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore();
                    }
                });
            }
        }
    }

    @Override
    protected void onInternetRecovered() {
        super.onInternetRecovered();
        // Shows the online message only if the offline snack bar was shown earlier, because
        // showOnlineSnackBar checks mIsOfflineMode.
        showOnlineSnackBar();
    }

    public void openMenu() {
        if (mDrawerLayout != null && mMenuEnabled) {
            mDrawerLayout.openDrawer(mDrawerGravity);
        }
    }

    public void closeMenu() {
        if (mDrawerLayout != null && mMenuEnabled) {
            mDrawerLayout.closeDrawer(mDrawerGravity);
        }
    }

    public void setDisallowUserToOpenMenu(boolean disallow) {
        // The lock mode applies to all drawers in the layout, not only the one at mDrawerGravity;
        // passing false unlocks them.
        if (disallow) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setDisallowUserToCloseMenu(boolean disallow) {
        // LOCKED_OPEN keeps the drawers from being swiped shut; false returns them to UNLOCKED,
        // the same state the other lock method uses.
        if (disallow) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected void setupViews() {
        if (mDrawerLayout != null) {
            // Only the opened and closed events are forwarded to the hooks; slide and state
            // changes are ignored.
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    NewsMainActivity.this.onMenuOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    NewsMainActivity.this.onMenuClosed(drawerView);
                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
        }
    }

    @Override
    public void setupWindowSoftInputMode() {
        setWindowSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void showNewStoriesScreen() {
        // The call is forwarded only once the fragment is added, so calls made before the
        // transaction has run do nothing.
        if (mMainFragment != null && mMainFragment.isAdded())
            mMainFragment.showNewStoriesScreen();
    }

    public void showOfflineSnackBar() {
        // The flag makes repeated offline reports show a single pinned snack bar until
        // showOnlineSnackBar clears it.
        if (!mIsOfflineMode) {
            mIsOfflineMode = true;
            showPinnedSnackBar(getString(R.string.msg_your_offline));
        }
    }

    public void showOnlineSnackBar() {
        if (mIsOfflineMode) {
            mIsOfflineMode = false;
            showLongSnackBar(getString(R.string.msg_go_online));
        }
    }
}
