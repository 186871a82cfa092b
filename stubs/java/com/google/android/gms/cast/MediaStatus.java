package com.google.android.gms.cast;

import java.util.List;

/**
 * Stand-in for the Cast SDK's com.google.android.gms.cast.MediaStatus: a snapshot of the receiver's
 * queue, current item, its play position (ms), player state and repeat mode (0 off, 1 all, 2
 * single, 3 all and shuffle).
 * The stand-in RemoteMediaClient builds it.
 */
public class MediaStatus {

    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;

    private final List<MediaQueueItem> mQueueItems;
    private final int mCurrentItemId;
    private final int mPlayerState;
    private final int mRepeatMode;
    private final long mStreamPosition;

    public MediaStatus(List<MediaQueueItem> queueItems, int currentItemId, int playerState, int repeatMode, long streamPosition) {
        mQueueItems = queueItems;
        mCurrentItemId = currentItemId;
        mPlayerState = playerState;
        mRepeatMode = repeatMode;
        mStreamPosition = streamPosition;
    }

    public List<MediaQueueItem> getQueueItems() {
        return mQueueItems;
    }

    public int getCurrentItemId() {
        return mCurrentItemId;
    }

    public int getPlayerState() {
        return mPlayerState;
    }

    public int getQueueRepeatMode() {
        return mRepeatMode;
    }

    public long getStreamPosition() {
        return mStreamPosition;
    }

    /**
     * The item's index in the queue, or null when no item has that id.
     */
    public Integer getIndexById(int itemId) {
        for (int i = 0; i < mQueueItems.size(); i++) {
            if (mQueueItems.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return null;
    }

    public MediaQueueItem getQueueItem(int index) {
        return index >= 0 && index < mQueueItems.size() ? mQueueItems.get(index) : null;
    }
}
