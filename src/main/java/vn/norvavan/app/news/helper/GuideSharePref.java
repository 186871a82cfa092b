/*
 * Reads and writes boolean flags in a private preferences file named "guide". Callers choose the
 * keys and the default returned for a key never saved.
 */
package vn.norvavan.app.news.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which tour guides were already shown.
 */
public class GuideSharePref {
    private static final String PREF_NAME = "guide";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readBooleanPref(Context context, String key, boolean def) {
        return getPrefs(context).getBoolean(key, def);
    }

    public static void saveBooleanPref(Context context, String key, boolean value) {
        // apply writes to disk in the background, but the new value can be read at once.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
