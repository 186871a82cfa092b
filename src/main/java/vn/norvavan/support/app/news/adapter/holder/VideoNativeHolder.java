/*
 * Plays a VideoItem in a VideoNativeView found by id in the item layout. When a full-screen
 * container was supplied, it hands the container to the player and wires the player's full-screen
 * and play callbacks into VideoHolder's notification methods; without a container none of these
 * callbacks are set. Pause, resume and destroy go straight to the player. Recycling stores the
 * current position back into the VideoItem, so a later bind can pass it to seekAfterPrepared.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.util.Log;
import android.view.View;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.item.VideoItem;
import vn.norvavan.support.view.video.standard.VideoNativeView;

public class VideoNativeHolder extends VideoHolder {

    private VideoNativeView mVideoNativeView;

    public VideoNativeHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    public void destroy() {
        if (mVideoNativeView != null) {
            mVideoNativeView.releaseVideo();
        }
    }

    public int getVideoPosition() {
        // Returns 0 when there is no player view.
        return mVideoNativeView != null ? mVideoNativeView.getCurrentVideoPosition() : 0;
    }

    @Override
    protected void initCustomView() {
        super.initCustomView();
        // mVideoNativeView is set in initView and used here without a check, so initView must have
        // run first.
        if (getVideoFullScreenContainer() != null) {
            mVideoNativeView.setFullScreenVideoContainer(getVideoFullScreenContainer());
            mVideoNativeView.setToggleScreenCallback(new VideoNativeView.ToggleScreenCallback() {
                @Override
                public void goFullScreenCallback() {
                    Log.d("VideoNativeHolder", "goFullScreen");
                    VideoNativeHolder.this.onVideoFullScreen(true);
                }

                @Override
                public void leaveFullScreenCallback() {
                    Log.d("VideoNativeHolder", "leaveFullScreen");
                    VideoNativeHolder.this.onVideoFullScreen(false);
                }
            });

            mVideoNativeView.setPlayCallback(new VideoNativeView.PlayCallback() {
                @Override
                public void callback(boolean isPlaying) {
                    VideoNativeHolder.this.handlePlaybackChanged(isPlaying);
                }
            });
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mVideoNativeView = (VideoNativeView) itemView.findViewById(R.id.video_native_view);
    }

    @Override
    public boolean onBackPress() {
        // Back is offered to the player only while in full screen; otherwise false lets the caller
        // handle it.
        return mVideoNativeView != null && isFullScreen ? mVideoNativeView.onBackPress() : false;
    }
    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Saving the position in the item lets the next setData for this item pass it on as the
        // position to resume from.
        if (getItemData() instanceof VideoItem && mVideoNativeView != null) {
            ((VideoItem) getItemData()).setLastPosition(mVideoNativeView.getCurrentVideoPosition());
        }
    }

    @Override
    public void pause() {
        if (mVideoNativeView != null) {
            mVideoNativeView.pauseVideo();
        }
    }

    @Override
    public void resume() {
        if (mVideoNativeView != null) {
            mVideoNativeView.resumeVideo();
        }
    }

    @Override
    public void seekAfterPrepared(long position) {
        setVideoPosition((int) position);
    }

    @Override
    public void setExtra(IFlexItem iFlexItem) {
        super.setExtra(iFlexItem);
        // Title, subtitle and thumbnail come from the generic IFlexItem getters, so any item type
        // can supply them.
        if (mVideoNativeView != null && iFlexItem != null) {
            mVideoNativeView.setMediaTitle(iFlexItem.getTitle());
            mVideoNativeView.setMediaSubtitle(iFlexItem.getDesc());
            mVideoNativeView.setMediaThumbnailUrl(iFlexItem.getThumbBig());
        }
    }

    @Override
    public void setUrl(String url) {
        if (mVideoNativeView != null) {
            mVideoNativeView.loadVideo(url);
        }
    }

    public void setVideoPosition(int position) {
    }
}
