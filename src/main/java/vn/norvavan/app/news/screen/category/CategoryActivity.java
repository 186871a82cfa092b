/*
 * Category pager screen that ties offline downloading to the static
 * NewsService.vDownloadingOffline flag and reports each download result in a pinned snackbar.
 * requestDownloadOffline starts the service only when no download is running. onOfflineDataLoaded
 * refreshes an open more-menu popup and picks an error, full-success or partial-success message
 * from the result extras. Each page is a new NewsByCategoryFragment.
 */
package vn.norvavan.app.news.screen.category;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.service.NewsService;
import vn.norvavan.app.news.util.ActivityVerifier;
import vn.norvavan.support.app.news.helper.MoreMenuHelper;

/**
 * Activity to contain category's fragments
 */
@vn.norvavan.app.support.news.auto.annotation.CategoryActivity
public class CategoryActivity extends vn.norvavan.support.app.news.screen.category.CategoryActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityVerifier av = new ActivityVerifier();

        if (!av.checkValidation(this)) {
            return;
        }
    }

    @Override
    public boolean isDownloadingOffline() {
        // A static flag, so every CategoryActivity instance sees the same download state.
        return NewsService.vDownloadingOffline;
    }

    @Override
    public boolean requestDownloadOffline() {
        if (!isDownloadingOffline()) {
            startDownLoadOfflineService();
            return true;
        }

        return false;
    }

    @Override
    protected void onOfflineDataLoaded(Intent data) {
        super.onOfflineDataLoaded(data);

        if (null != mShowMorePopupWindow) {
            MoreMenuHelper helper = new MoreMenuHelper();

            helper.requestUpdateOfflinePopup(mShowMorePopupWindow, this);
        }

        // Missing extras default to false and 0, which reads as a failed, finished download.
        boolean result = data.getBooleanExtra("vn.vietnamnet.app.inews.intent.data.result", false);
        boolean inProgress = data.getBooleanExtra("vn.vietnamnet.app.inews.intent.data.in_progress", false);

        int loadedCount = data.getIntExtra("vn.vietnamnet.app.inews.intent.data.loaded_post_count", 0);
        int savedCount = data.getIntExtra("vn.vietnamnet.app.inews.intent.data.saved_post_count", 0);

        Log.e("kkk", String.format("[Result: %1$s][InProgress: %2$s][Loaded: %3$s][Saved: %4$s]",
                result, inProgress, loadedCount, savedCount));

        // Failure while still in progress stays silent. On success, for example, a maximum of 20
        // with 20 saved shows the full-success text, while 15 saved shows the partial text with
        // 15; with no config the partial text is always used.
        if (!result) {
            if (!inProgress) {
                showPinnedSnackBar(getString(R.string.msg_download_offline_err));
            }
        } else {
            if (null != getConfig() && savedCount == getConfig().getMaxDownloadOfflineNews()) {
                showPinnedSnackBar(getString(R.string.msg_download_offline_success));
            } else {
                showPinnedSnackBar(getString(R.string.msg_download_offline_success_but, savedCount));
            }
        }
    }

    @Override
    protected NewsByCategoryFragment getFragmentAt(int position) {
        return new NewsByCategoryFragment();
    }
}
