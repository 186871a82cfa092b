package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK's com.google.android.gms.cast.MediaMetadata: string values by key and
 * a list of images.
 */
public class MediaMetadata {

    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    /**
     * The media type and images are kept but cannot be read back, unlike the real class's
     * getMediaType and getImages.
     */
    private final int mMediaType;
    private final Bundle mValues = new Bundle();
    private final List<WebImage> mImages = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public void putString(String key, String value) {
        mValues.putString(key, value);
    }

    public String getString(String key) {
        return mValues.getString(key);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }
}
