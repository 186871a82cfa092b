/*
 * Kinds of ad a request is for; AdWebView reports BANNER.
 */
package vn.norvavan.sdk.adx;

public enum MediaType {
    BANNER,
    INTERSTITIAL,
    NATIVE
}
