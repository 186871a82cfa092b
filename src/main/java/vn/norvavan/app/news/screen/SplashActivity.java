/*
 * Splash screen whose loadData brings categories up to date and returns a result code that endFlow
 * turns into navigation or an error dialog. When online, loadData syncs categories from the server
 * and retries device registration. It always loads categories from the database, so cached ones
 * still work offline. Code 1 opens the main screen. Code -2 (offline) opens it only if categories
 * are in memory and otherwise shows a network error. CODE_NO_CATEGORY shows a no-category message;
 * both dialogs close the app screen when tapped. The database is initialised in onCreate before
 * the base class starts.
 */
package vn.norvavan.app.news.screen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.db.DBAccess;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.helper.PushNotificationHelper;
import vn.norvavan.support.app.news.screen.NewsSplashScreen;
import vn.norvavan.support.app.news.util.Util;
import vn.norvavan.support.util.NetworkUtil;

@vn.norvavan.app.support.news.auto.annotation.SplashActivity
public class SplashActivity extends NewsSplashScreen {
    /**
     * Negative so it cannot clash with the 1 and -2 codes returned by loadData.
     */
    public static final int CODE_NO_CATEGORY = -5;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected String getVersionName() {
        return "v " + Util.getAppVersionName(this);
    }

    @Override
    protected int getLogoDrawableId() {
        return R.drawable.img_ic_splash_screen;
    }

    /**
     * When the base class handles aRet, its true result is returned without checking the codes
     * below. Otherwise true is returned only on the offline path that still has categories.
     */
    @Override
    protected boolean endFlow(int aRet) {
        if (super.endFlow(aRet)) {
            return true;
        }

        switch (aRet) {
            case 1:
                goToMainActivity();
                return false;
            case -2:
                if (CategoryManager.getInstance().hasCategory()) {
                    goToMainActivity();
                    return true;
                }

                // Closing the dialog finishes the splash, so the user cannot continue without
                // categories.
                showInfoDialog(getString(R.string.msg_err_network), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                return false;
            case CODE_NO_CATEGORY:
                showInfoDialog(getString(R.string.msg_no_category), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                return false;
            default:
                return false;
        }
    }

    @Override
    protected int loadData() {
        try {
            // Short 200 ms pause before the base loading runs.
            Thread.sleep(200L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        super.loadData();

        if (NetworkUtil.hasInternetConnection(getApplicationContext())) {
            CategoryManager.getInstance().syncCategoriesFromServer(getApplicationContext());
            // Sends the device registration kept by a failed try, if any
            PushNotificationHelper.getInstance().registerDeviceToAppContent((NewsApplication) getApplication(), null);
        }

        // Loads from the database whether or not the sync ran. The network is checked again for
        // the return code, so a server sync that yields no categories while online gives
        // CODE_NO_CATEGORY rather than -2.
        CategoryManager.getInstance().loadMenuCategories();

        // 1: categories available, -5: online but no category, -2: no network
        return CategoryManager.getInstance().hasCategory() ? 1 :
                (NetworkUtil.hasInternetConnection(getApplicationContext()) ? CODE_NO_CATEGORY : -2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Init DB
        DBAccess.init(getApplicationContext());

        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean acceptNoNetWork() {
        return true;
    }

    /**
     * finish runs even when there is no config, so a missing config just closes the splash without
     * opening anything.
     */
    private void goToMainActivity() {
        AbstractConfig config = getConfig();

        if (null != config) {
            startActivity(new Intent(this, config.getMainActivityClass()));
        }

        finish();
    }
}
