package vn.norvavan.support.app.news.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.norvavan.support.app.news.R;

/**
 * The share targets offered first: the common social and mail apps that are installed.
 */
public class SocialHelper {
    private static final List<String> COMMON_APPS = Arrays.asList("com.facebook.katana", "com.facebook.orca",
            "com.zing.zalo", "com.twitter.android", "com.whatsapp", "com.viber.voip", "com.google.android.gm");

    /**
     * The installed common apps that share text, then a "more" item (no package) standing for the
     * system chooser; empty when none of the common apps is installed.
     */
    public static List<ShareItem> getCommonShareApp(Context context) {
        PackageManager pm = context.getPackageManager();
        List<ShareItem> items = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_SEND).setType("text/plain"), 0)) {
            if (COMMON_APPS.contains(info.activityInfo.packageName)) {
                items.add(new ShareItem(info.loadLabel(pm), info.loadIcon(pm), info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        if (!items.isEmpty()) {
            items.add(new ShareItem(context.getString(R.string.action_more), ContextCompat.getDrawable(context, R.drawable.ic_more), null, null));
        }
        return items;
    }

    public static class ShareItem {
        private final CharSequence mTitle;
        private final Drawable mIcon;
        private final String mPackageName, mClassName;

        public ShareItem(CharSequence title, Drawable icon, String packageName, String className) {
            mTitle = title;
            mIcon = icon;
            mPackageName = packageName;
            mClassName = className;
        }

        public CharSequence getTitle() {
            return mTitle;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        /**
         * @return null for the item that opens the system chooser
         */
        public String getPackageName() {
            return mPackageName;
        }

        public String getClassName() {
            return mClassName;
        }
    }
}
