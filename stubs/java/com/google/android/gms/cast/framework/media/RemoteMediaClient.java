package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Cast framework's RemoteMediaClient. The in-memory Cast device keeps its queue
 * here: each request is applied at once, item ids are given in increasing order, listeners are told
 * of the change and the returned PendingResult is already complete (its callback runs when set).
 */
public class RemoteMediaClient {

    public interface Listener {
        void onStatusUpdated();

        void onMetadataUpdated();

        void onQueueStatusUpdated();

        void onPreloadStatusUpdated();

        void onSendingRemoteMediaRequest();
    }

    public interface MediaChannelResult extends Result {
    }

    /** CastStatusCodes.INVALID_REQUEST */
    private static final int INVALID_REQUEST = 2001;

    private final List<Listener> mListeners = new ArrayList<>();
    private final List<MediaQueueItem> mQueue = new ArrayList<>();
    private MediaStatus mMediaStatus;
    private int mNextItemId = 1;
    private int mRepeatMode;
    private long mStreamPosition;

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Null until a queue has been loaded.
     */
    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public MediaQueueItem getCurrentItem() {
        return mMediaStatus == null ? null : find(mMediaStatus.getCurrentItemId());
    }

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        return queueLoad(items, startIndex, repeatMode, 0, customData);
    }

    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        // A null items array or an out-of-range startIndex gives an already failed INVALID_REQUEST
        // result here; the framework throws IllegalArgumentException for these.
        if (items == null || startIndex < 0 || startIndex >= items.length) {
            return result(INVALID_REQUEST);
        }
        mQueue.clear();
        for (MediaQueueItem item : items) {
            mQueue.add(withNewId(item));
        }
        mRepeatMode = repeatMode;
        mStreamPosition = playPosition;
        return update(mQueue.get(startIndex).getItemId(), MediaStatus.PLAYER_STATE_PLAYING, true);
    }

    public PendingResult<MediaChannelResult> queueAppendItem(MediaQueueItem item, JSONObject customData) {
        MediaQueueItem added = withNewId(item);
        mQueue.add(added);
        return mMediaStatus == null || find(mMediaStatus.getCurrentItemId()) == null
                ? update(added.getItemId(), MediaStatus.PLAYER_STATE_IDLE, true)
                : update(mMediaStatus.getCurrentItemId(), mMediaStatus.getPlayerState(), true);
    }

    /**
     * insertBeforeItemId INVALID_ITEM_ID appends the item; the inserted item then plays.
     */
    public PendingResult<MediaChannelResult> queueInsertAndPlayItem(MediaQueueItem item, int insertBeforeItemId, long playPosition, JSONObject customData) {
        int index = insertBeforeItemId == MediaQueueItem.INVALID_ITEM_ID ? mQueue.size() : indexOf(insertBeforeItemId);
        if (index < 0) {
            return result(INVALID_REQUEST);
        }
        MediaQueueItem added = withNewId(item);
        mQueue.add(index, added);
        mStreamPosition = playPosition;
        return update(added.getItemId(), MediaStatus.PLAYER_STATE_PLAYING, true);
    }

    public PendingResult<MediaChannelResult> queueJumpToItem(int itemId, JSONObject customData) {
        if (indexOf(itemId) < 0) {
            return result(INVALID_REQUEST);
        }
        mStreamPosition = 0;
        return update(itemId, MediaStatus.PLAYER_STATE_PLAYING, false);
    }

    /**
     * Removing the current item makes the next one current (the previous one when it was last).
     */
    public PendingResult<MediaChannelResult> queueRemoveItem(int itemId, JSONObject customData) {
        int index = indexOf(itemId);
        if (index < 0) {
            return result(INVALID_REQUEST);
        }
        mQueue.remove(index);
        int currentItemId = mMediaStatus.getCurrentItemId();
        int playerState = mMediaStatus.getPlayerState();
        if (currentItemId == itemId) {
            mStreamPosition = 0;
            if (mQueue.isEmpty()) {
                currentItemId = MediaQueueItem.INVALID_ITEM_ID;
                playerState = MediaStatus.PLAYER_STATE_IDLE;
            } else {
                currentItemId = mQueue.get(Math.min(index, mQueue.size() - 1)).getItemId();
            }
        }
        return update(currentItemId, playerState, true);
    }

    public PendingResult<MediaChannelResult> queueSetRepeatMode(int repeatMode, JSONObject customData) {
        if (mMediaStatus == null) {
            return result(INVALID_REQUEST);
        }
        mRepeatMode = repeatMode;
        return update(mMediaStatus.getCurrentItemId(), mMediaStatus.getPlayerState(), false);
    }

    public PendingResult<MediaChannelResult> play() {
        if (mMediaStatus == null || find(mMediaStatus.getCurrentItemId()) == null) {
            return result(INVALID_REQUEST);
        }
        return update(mMediaStatus.getCurrentItemId(), MediaStatus.PLAYER_STATE_PLAYING, false);
    }

    private PendingResult<MediaChannelResult> update(int currentItemId, int playerState, boolean queueChanged) {
        mMediaStatus = new MediaStatus(new ArrayList<>(mQueue), currentItemId, playerState, mRepeatMode, mStreamPosition);
        // Each change triggers exactly one callback per listener: onQueueStatusUpdated when the
        // queue changed, otherwise onStatusUpdated. onMetadataUpdated, onPreloadStatusUpdated and
        // onSendingRemoteMediaRequest are never called, unlike the framework, which calls
        // onSendingRemoteMediaRequest before each request goes out.
        for (Listener listener : new ArrayList<>(mListeners)) {
            if (queueChanged) {
                listener.onQueueStatusUpdated();
            } else {
                listener.onStatusUpdated();
            }
        }
        return result(CommonStatusCodes.SUCCESS);
    }

    private MediaQueueItem withNewId(MediaQueueItem item) {
        return new MediaQueueItem.Builder(item).setItemId(mNextItemId++).build();
    }

    private int indexOf(int itemId) {
        for (int i = 0; i < mQueue.size(); i++) {
            if (mQueue.get(i).getItemId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    private MediaQueueItem find(int itemId) {
        int index = indexOf(itemId);
        return index < 0 ? null : mQueue.get(index);
    }

    private static PendingResult<MediaChannelResult> result(int statusCode) {
        return new CompletedResult(new Status(statusCode));
    }

    /**
     * A request that has already completed: it is its own result.
     */
    private static final class CompletedResult extends PendingResult<MediaChannelResult> implements MediaChannelResult {
        private final Status mStatus;

        CompletedResult(Status status) {
            mStatus = status;
        }

        @Override
        public Status getStatus() {
            return mStatus;
        }

        @Override
        public MediaChannelResult await() {
            return this;
        }

        @Override
        public MediaChannelResult await(long time, TimeUnit unit) {
            return this;
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback) {
            callback.onResult(this);
        }

        @Override
        public void setResultCallback(ResultCallback<? super MediaChannelResult> callback, long time, TimeUnit unit) {
            callback.onResult(this);
        }
    }
}
