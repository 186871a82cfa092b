package vn.norvavan.support.appinfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.annotation.MainThread;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;

/**
 * Tells whether a newer app version is offered. The answer comes from the app info that the
 * previous check fetched in the background, so a check never waits for the network.
 */
public class VersionUpdater {
    private static final String TAG = "VersionUpdater";
    private static final String PREF_NAME = "app_info";
    private static final String KEY_APP_INFO = "app_info";

    private final Context mContext;
    private String mAppToken;

    public VersionUpdater(Context context) {
        mContext = context.getApplicationContext();
    }

    public VersionUpdater setAppToken(String appToken) {
        mAppToken = appToken;
        return this;
    }

    /**
     * @return the stored app info when its version is newer than the installed one, else null.
     * Starts a background fetch that stores the newest app info for the next check.
     */
    @MainThread
    public AppInfo check() {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        AppInfo info = null;
        try {
            info = new Gson().fromJson(prefs.getString(KEY_APP_INFO, null), AppInfo.class);
        } catch (JsonParseException e) {
            Log.w(TAG, "check: bad stored app info", e);
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final DataLoader.Builder<AppInfo> builder = new DataLoader.Builder<AppInfo>()
                        .setLink(new UrlBuilder().build(mContext, R.string.api_app_content_base, R.string.api_app_info, null))
                        .setObjectType(AppInfo.class)
                        .setUseCache(false);
                if (mAppToken != null) {
                    builder.addRequestProperty("x-auth-token", mAppToken);
                }
                final AppInfo newest = builder.ok();
                if (newest != null) {
                    prefs.edit().putString(KEY_APP_INFO, new Gson().toJson(newest)).apply();
                }
            }
        });

        return info != null && info.getVersionCode() > getInstalledVersionCode() ? info : null;
    }

    private int getInstalledVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return Integer.MAX_VALUE;
        }
    }
}
