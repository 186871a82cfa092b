package vn.norvavan.sdk.adx.utils;

import vn.norvavan.sdk.adx.MediaType;

public class AdSizeViewUtil {
    /**
     * The "size" a mediated id is listed under: "interstitial" for full-screen ads, else "WxH" in dp.
     */
    public static String getAdSizeView(MediaType mediaType, int width, int height) {
        return mediaType == MediaType.INTERSTITIAL ? "interstitial" : width + "x" + height;
    }
}
