package vn.norvavan.sdk.adx;

import vn.norvavan.sdk.adx.utils.StringUtil;

/**
 * One mediated network entry of a response: the SDK class to instantiate and its ad unit id.
 */
class MediatedAd {
    private final String mClassName;
    private final int mWidth;
    private final int mHeight;
    private final String mId;

    /**
     * content and param are not used by the mediated views of this SDK.
     */
    MediatedAd(String sdkClass, String content, int width, int height, String id, String param) {
        mClassName = sdkClass;
        mWidth = width;
        mHeight = height;
        mId = id;
    }

    String getClassName() {
        return mClassName;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    String getId() {
        return mId;
    }

    /**
     * An entry without a class for the media type, or without an id for the size, can't be requested.
     */
    boolean isValid() {
        return !StringUtil.isEmpty(mClassName) && !StringUtil.isEmpty(mId);
    }
}
