package vn.norvavan.sdk.adx;

/**
 * Receives the outcome of an ad view's request.
 */
interface AdDispatcher {
    void onAdLoaded();

    void onAdFailed(ResultCode code);
}
