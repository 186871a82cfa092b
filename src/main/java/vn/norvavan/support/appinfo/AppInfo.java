/*
 * Gson fills the versionName, versionCode and link JSON fields. The version code is
 * package-visible, for the installed-version comparison in this package.
 */
package vn.norvavan.support.appinfo;

import com.google.gson.annotations.SerializedName;

/**
 * The newest app version the app-content API offers.
 */
public class AppInfo {
    @SerializedName("versionName")
    private String mVersionName;
    @SerializedName("versionCode")
    private int mVersionCode;
    @SerializedName("link")
    private String mLink;

    public String getVersionName() {
        return mVersionName;
    }

    int getVersionCode() {
        return mVersionCode;
    }
}
