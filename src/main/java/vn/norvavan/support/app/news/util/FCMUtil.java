package vn.norvavan.support.app.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.constant.Constant;

public class FCMUtil {
    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any result other than SUCCESS returns false. The second check only decides whether to
        // log.
        if (result != ConnectionResult.SUCCESS) {
            if (!googleAPI.isUserResolvableError(result)) {
                Log.i("xxx", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Load registration ID from shared preferences. Return null if registration
     * ID isn't available or app version has changed.
     */
    public static String loadSavedGCMRegistrationId(NewsApplication newsApp) {
        final SharedPreferences prefs = newsApp.getSharedPreferences(Constant.SP_CONFIG, Context.MODE_PRIVATE);
        String registrationId = null;
        String savedId = prefs.getString(Constant.SP_CONFIG_GCM_ID, null);
        if (savedId != null) {
            int registeredVersion = prefs.getInt(Constant.SP_CONFIG_APP_VERSION, 0);
            int currentVersion = newsApp.getVersionCode();
            // A stored ID from another version code is ignored, though it is not removed here. A
            // missing version reads as 0.
            if (registeredVersion != currentVersion) {
                Log.i("fcm", "App version changed from " + registeredVersion + " to " + currentVersion);
            } else {
                registrationId = savedId;
            }
        }
        return registrationId;
    }
}
