package vn.norvavan.sdk.adx.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Settings {
    /**
     * The application's manifest meta-data value for key (a number value as its text), or "" if absent.
     */
    public static String getMetadata(Context context, String key) {
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = meta != null ? meta.get(key) : null;
            return value != null ? value.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
