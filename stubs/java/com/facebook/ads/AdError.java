// Stand-in for Facebook Audience Network's com.facebook.ads.AdError.
package com.facebook.ads;

public class AdError {
    private final String mErrorMessage;

    /**
     * The error code is dropped; the real AdError keeps it for getErrorCode.
     */
    public AdError(int errorCode, String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
