package vn.norvavan.sdk.adx;

/**
 * A native ad's assets. No native renderer is in this SDK: getNativeAdResponse() answers null.
 */
interface NativeAdResponse {
}
