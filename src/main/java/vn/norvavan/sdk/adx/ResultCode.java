/*
 * Declares seven fixed result constants, whose ordinals follow declaration order.
 */
package vn.norvavan.sdk.adx;

public enum ResultCode {
    SUCCESS,
    INVALID_REQUEST,
    UNABLE_TO_FILL,
    MEDIATED_SDK_UNAVAILABLE,
    NETWORK_ERROR,
    INTERNAL_ERROR,
    INVALID_JSON;
}
