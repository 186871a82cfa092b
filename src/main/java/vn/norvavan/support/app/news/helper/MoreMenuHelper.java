/*
 * Builds a dropdown popup of eight text rows from ITEMS, each of which dismisses the popup and
 * then runs the BaseActivity action chosen by its index. The first row is tagged so
 * requestUpdateOfflinePopup can find it and switch its label between download and downloading,
 * both when the menu is built and later while it is open.
 */
package vn.norvavan.support.app.news.helper;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.util.ViewUtil;

/**
 * Builds the "more" popup menu: offline download, offline news, bookmarks, recent news, share,
 * feedback, rate and clear the image cache. Each item dismisses the popup and calls its
 * BaseActivity action.
 */
public class MoreMenuHelper {
    private static final String TAG_DOWNLOAD = "menu_download_offline";

    /**
     * The order here must match the case indices in onItemClicked; index 7 reaches the default
     * case.
     */
    private static final int[] ITEMS = {
            R.string.menu_download_offline, R.string.menu_offline_news, R.string.menu_bookmarks,
            R.string.menu_recent_news, R.string.menu_share_app, R.string.menu_feedback,
            R.string.menu_rate_app, R.string.menu_clear_cache
    };

    public PopupWindow buildFullMenu(final BaseActivity activity, View anchor) {
        final LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The fourth argument makes the popup focusable, so it takes focus and key events.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Sizes are given in dp and multiplied by density; at density 2 the 16 dp left padding
        // becomes 32 pixels.
        final float density = activity.getResources().getDisplayMetrics().density;

        for (int i = 0; i < ITEMS.length; i++) {
            // A final copy of i is needed for the anonymous listener.
            final int index = i;
            final TextView item = new TextView(activity);
            item.setText(ITEMS[i]);
            item.setTextSize(16);
            item.setTextColor(Color.BLACK);
            item.setPadding((int) (16 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
            ViewUtil.setSelectableItemBackground(activity, item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                    onItemClicked(activity, index);
                }
            });
            content.addView(item);
        }
        // Tagging the download row lets requestUpdateOfflinePopup find it; calling it now shows
        // the current download state from the start.
        content.getChildAt(0).setTag(TAG_DOWNLOAD);
        requestUpdateOfflinePopup(popup, activity);

        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Touches outside the popup dismiss it.
        popup.setOutsideTouchable(true);
        popup.setElevation(8 * density);
        popup.showAsDropDown(anchor);
        return popup;
    }

    /**
     * Shows on the download item whether an offline download is running.
     */
    public void requestUpdateOfflinePopup(PopupWindow popup, BaseActivity activity) {
        // A missing content view or tagged row, or a null activity, leaves the label as it is.
        final View view = popup.getContentView() == null ? null : popup.getContentView().findViewWithTag(TAG_DOWNLOAD);
        if (view instanceof TextView && activity != null) {
            ((TextView) view).setText(activity.isDownloadingOffline() ?
                    R.string.menu_downloading_offline : R.string.menu_download_offline);
        }
    }

    private void onItemClicked(BaseActivity activity, int index) {
        // Indices follow ITEMS: 0 is offline download and 6 is rate, which opens the store page.
        switch (index) {
            case 0: activity.requestDownloadOffline(); break;
            case 1: activity.openOfflineNews(); break;
            case 2: activity.openBookmark(); break;
            case 3: activity.openRecentNews(); break;
            case 4: activity.sharePlayStoreLink(); break;
            case 5: activity.sendFeedback(); break;
            case 6: activity.openPlayStore(); break;
            default: activity.startClearImageCacheService(); break;
        }
    }
}
