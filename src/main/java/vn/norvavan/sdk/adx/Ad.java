package vn.norvavan.sdk.adx;

/**
 * Package-private, so only types in this package can implement it.
 */
interface Ad {
    /**
     * Returns the Ad dispatcher.
     */
    AdDispatcher getAdDispatcher();

    /**
     * Request new ad.
     *
     * @return is requested success.
     */
    boolean loadAd();

    /**
     * Checks if ready for start.
     *
     * @return is ready to start.
     */
    boolean isReadyToStart();

    /**
     * Returns media type.
     */
    MediaType getMediaType();
}
