package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's com.google.android.gms.cast.MediaInfo (play-services-cast, not served
 * with the support libraries): a media description built with its Builder.
 */
public class MediaInfo {

    public static final int STREAM_TYPE_BUFFERED = 1;

    private final String mContentId;
    /**
     * Stored but never read back; this stub lacks the real MediaInfo's getStreamType.
     */
    private int mStreamType;
    private String mContentType;
    private MediaMetadata mMetadata;

    MediaInfo(String contentId) {
        mContentId = contentId;
    }

    public String getContentId() {
        return mContentId;
    }

    public String getContentType() {
        return mContentType;
    }

    public MediaMetadata getMetadata() {
        return mMetadata;
    }

    public static class Builder {
        private final MediaInfo mInfo;

        public Builder(String contentId) {
            mInfo = new MediaInfo(contentId);
        }

        public Builder setStreamType(int streamType) {
            mInfo.mStreamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            mInfo.mContentType = contentType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            mInfo.mMetadata = metadata;
            return this;
        }

        public MediaInfo build() {
            return mInfo;
        }
    }
}
