package vn.norvavan.support.app.news.adapter.item;

/**
 * A video played in the list; it remembers where playback stopped when its holder is recycled.
 */
public class VideoItem extends MultiMediaItem {
    private long mLastPosition;

    public long getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(long lastPosition) {
        mLastPosition = lastPosition;
    }
}
