package vn.norvavan.sdk.adx;

import android.content.Context;

/**
 * What an ad view asks for: its context, media type and size in dp.
 */
class RequestParameters {
    private final Context mContext;
    private final MediaType mMediaType;
    private final int mAdWidth;
    private final int mAdHeight;

    RequestParameters(Context context, MediaType mediaType, int adWidth, int adHeight) {
        mContext = context;
        mMediaType = mediaType;
        mAdWidth = adWidth;
        mAdHeight = adHeight;
    }

    Context getContext() {
        return mContext;
    }

    MediaType getMediaType() {
        return mMediaType;
    }

    int getAdWidth() {
        return mAdWidth;
    }

    int getAdHeight() {
        return mAdHeight;
    }
}
