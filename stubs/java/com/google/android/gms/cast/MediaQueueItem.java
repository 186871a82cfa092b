package com.google.android.gms.cast;

/**
 * Stand-in for the Cast SDK's com.google.android.gms.cast.MediaQueueItem: a media in the receiver's
 * queue. The receiver (the stand-in RemoteMediaClient) gives each item its id.
 */
public class MediaQueueItem {

    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo mMedia;
    private int mItemId = INVALID_ITEM_ID;

    MediaQueueItem(MediaInfo media) {
        mMedia = media;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public int getItemId() {
        return mItemId;
    }

    public static class Builder {
        private final MediaQueueItem mItem;

        public Builder(MediaInfo media) {
            if (media == null) {
                throw new IllegalArgumentException("media cannot be null");
            }
            mItem = new MediaQueueItem(media);
        }

        public Builder(MediaQueueItem item) {
            this(item.getMedia());
            mItem.mItemId = item.mItemId;
        }

        public Builder setItemId(int itemId) {
            mItem.mItemId = itemId;
            return this;
        }

        public MediaQueueItem build() {
            return mItem;
        }
    }
}
