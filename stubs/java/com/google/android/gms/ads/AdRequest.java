// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (an ad service; no network here).
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Tests set this to make every AdMob load answer "no fill".
     */
    public static boolean sNoFill;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
