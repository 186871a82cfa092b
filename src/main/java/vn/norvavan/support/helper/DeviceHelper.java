/*
 * Static reads of device facts: the manufacturer and OS release from Build, and the Android id
 * from secure settings.
 */
package vn.norvavan.support.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceHelper {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's Android id, or fallback when the device has none.
     */
    public static String getAndroidId(Context context, String fallback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty id counts as missing, so both give the fallback.
        return id == null || id.length() == 0 ? fallback : id;
    }
}
