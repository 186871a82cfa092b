/*
 * Main screen activity that plugs this app's main fragment into the shared news main activity,
 * locks the side menu and formats the update prompt. It also forwards offline download results to
 * the main fragment. An offline download starts only when the news service's static flag says none
 * is running. A back press on the task root asks for confirmation before finishing.
 */
package vn.norvavan.app.news.screen.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.service.NewsService;
import vn.norvavan.app.news.util.ActivityVerifier;
import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.screen.main.NewsMainActivity;
import vn.norvavan.support.app.news.screen.main.fragment.MainFragment;
import vn.norvavan.support.appinfo.AppInfo;

public class MainActivity extends NewsMainActivity {

    @Override
    public BaseFragment createMainMenuFragment() {
        // No side menu fragment is supplied; onCreate also disallows opening the menu once
        // verification passes.
        return null;
    }

    @Override
    protected CharSequence getAppUpdateMessage(AppInfo appInfo) {
        // The message resource is filled with the display name, the new version name from appInfo
        // and the installed version name with a v prefix, then parsed as HTML; for example, an
        // installed 2.1 appears as v2.1.
        return Html.fromHtml(getString(R.string.msg_app_update,
                getString(R.string.app_display_name),
                appInfo.getVersionName(),
                "v" + ((NewsApplication) getApplication()).getVersionName()));
    }

    @Override
    public MainFragment createMainFragment() {
        return new vn.norvavan.app.news.screen.main.fragment.MainFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityVerifier verifier = new ActivityVerifier();
        if (!verifier.checkValidation(this)) {
            // When verification fails, the method returns before the menu lock below is applied.
            return;
        }

        setDisallowUserToOpenMenu(true);
    }

    @Override
    protected void onOfflineDataLoaded(Intent intent) {
        super.onOfflineDataLoaded(intent);

        if (mMainFragment != null && mMainFragment.isAdded()) {
            mMainFragment.onOfflineDataLoaded(intent);
        }
    }

    /**
     * @return {@link NewsService#vDownloadingOffline}
     */
    @Override
    public boolean isDownloadingOffline() {
        return NewsService.vDownloadingOffline;
    }

    @Override
    public boolean requestDownloadOffline() {
        // Returns true only when this call started the service; it returns false while the static
        // flag shows a download is running.
        if (!isDownloadingOffline()) {
            startDownLoadOfflineService();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Only when this activity is the last in its task is exit confirmed by a dialog; otherwise
        // the normal back behaviour applies.
        if (!isTaskRoot()) {
            super.onBackPressed();
        } else {
            showConfirmDialog(getString(R.string.msg_confirm_exit_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
        }
    }
}
