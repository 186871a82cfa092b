package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

/**
 * Stand-in for the Cast framework's CastOptions: the receiver application id and the media
 * options, built with its Builder.
 */
public class CastOptions {

    private String mReceiverApplicationId;
    private CastMediaOptions mCastMediaOptions;

    public String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public static class Builder {
        private final CastOptions mOptions = new CastOptions();

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            mOptions.mReceiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            mOptions.mCastMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            // Returns the builder's single object, so later setter calls still change it; the
            // framework's build makes a new CastOptions.
            return mOptions;
        }
    }
}
