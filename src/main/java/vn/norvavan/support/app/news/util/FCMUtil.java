package vn.norvavan.support.app.news.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

import vn.norvavan.support.app.news.NewsApplication;

public class FCMUtil {
    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(context);
        // Any nonzero result returns false. The second check only decides whether to log.
        if (result != 0) {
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
        // Mode 0 is private to the app. The keys "gcm_id" and "app_ver" must match wherever they
        // are written.
        final SharedPreferences prefs = newsApp.getSharedPreferences("cf", 0);
        String registrationId = null;
        String tmp = prefs.getString("gcm_id", null);
        if (tmp != null) {
            int registeredVersion = prefs.getInt("app_ver", 0);
            int currentVersion = newsApp.getVersionCode();
            // A stored ID from another version code is ignored, though it is not removed here. A
            // missing version reads as 0.
            if (registeredVersion != currentVersion) {
                Log.i("fcm", "App version changed from " + registeredVersion + " to " + currentVersion);
            } else {
                registrationId = tmp;
            }
        }
        return registrationId;
    }
}
