/*
 * Fixed banner sizes to choose from; each constant names its two dimensions.
 */
package vn.norvavan.sdk.adx;

public enum AdSizeBanner {
    BANNER_320x50,
    BANNER_320x90,
    BANNER_300x250
}
