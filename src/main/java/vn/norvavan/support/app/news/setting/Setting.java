/*
 * Holds one shared reader of the config preferences. init creates it once from the application
 * context, and later calls keep the first instance. getInstance hands it out. getViewType falls
 * back to 1 when no view type is stored.
 */
package vn.norvavan.support.app.news.setting;

import android.content.Context;
import android.content.SharedPreferences;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.constant.Constant;

/**
 * The user's display settings, kept in the config preferences.
 */
public class Setting {
    private static Setting sInstance;
    private final SharedPreferences mPreferences;

    private Setting(Context context) {
        mPreferences = context.getSharedPreferences(Constant.SP_CONFIG, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new Setting(context.getApplicationContext());
        }
    }

    /**
     * Null until init has run.
     */
    public static Setting getInstance() {
        return sInstance;
    }

    public int getViewType() {
        return mPreferences.getInt(Constant.SP_CONFIG_VIEW_TYPE, 1);
    }

    public int getThemeResourceId(Context context, boolean transparent) {
        return transparent ? R.style.AppTheme_Transparent : R.style.AppTheme;
    }
}
