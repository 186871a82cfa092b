/*
 * Base for list holders that play one video. It binds a VideoItem's link, title, extra data and
 * saved position, and lets subclasses supply the player through setUrl, setExtra,
 * seekAfterPrepared and initCustomView. Shared objects arrive through the constraint map, from
 * which it takes the pager screen and the full-screen container before calling initCustomView.
 * Full-screen changes disable or re-enable the pager. Like playback changes, they are forwarded to
 * the custom action listener only when it implements OnVideoPlaybackListener.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.item.VideoItem;
import vn.norvavan.support.app.news.view.share.IPagerScreen;

public abstract class VideoHolder extends BaseViewHolder implements IMultiMediaHolder {

    private ViewGroup mVideoFullScreenContainer;
    private TextView tvVideoTitle;
    private IPagerScreen mPagerScreen;
    /**
     * Written by onVideoFullScreen; subclasses read it, for example to decide whether back should
     * go to the player.
     */
    boolean isFullScreen = false;

    public VideoHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    public VideoHolder(View itemView) {
        super(itemView);
    }

    public ViewGroup getVideoFullScreenContainer() {
        return mVideoFullScreenContainer;
    }

    protected void handlePlaybackChanged(boolean isPlaying) {
        if (mOnCustomActionListener instanceof OnVideoPlaybackListener) {
            ((OnVideoPlaybackListener) mOnCustomActionListener).onPlaybackChanged(this, isPlaying);
        }
    }

    protected void initCustomView() {
    }

    @Override
    protected void initView() {
        super.initView();
        tvVideoTitle = (TextView) itemView.findViewById(R.id.tvVideoTitle);
    }

    @Override
    public void initWithConstrainObjects() {
        super.initWithConstrainObjects();

        if (mConstrainObjectsMap != null) {
            // key 1: pager screen, key 10: full screen video container
            Object object = mConstrainObjectsMap.get(1);
            if (object instanceof IPagerScreen) {
                mPagerScreen = (IPagerScreen) object;
            }

            object = mConstrainObjectsMap.get(10);
            if (object instanceof ViewGroup) {
                mVideoFullScreenContainer = (ViewGroup) object;
            }
        }

        // Runs after both fields are resolved, so subclass setup can check
        // getVideoFullScreenContainer().
        initCustomView();
    }

    protected void onVideoFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (mPagerScreen != null) {
            // The pager is disabled while the video is full screen and enabled again on exit.
            mPagerScreen.getPager().setEnabled(!isFullScreen);
        }

        if (mOnCustomActionListener instanceof OnVideoPlaybackListener) {
            ((OnVideoPlaybackListener) mOnCustomActionListener).onVideoFullScreenModeChanged(this, isFullScreen);
        }
    }

    public void seekAfterPrepared(long position) {

    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof VideoItem) {
            VideoItem item = (VideoItem) iFlexItem;
            setUrl(item.getLink());
            setVideoTitle(item.getTitle());
            setExtra(iFlexItem);
            // Order matters for subclasses: the source is set first, then title and extra data,
            // and only then is the stored position requested.
            seekAfterPrepared(item.getLastPosition());
        }
    }

    public void setExtra(IFlexItem iFlexItem) {

    }

    public void setVideoTitle(String title) {
        if (tvVideoTitle != null) {
            tvVideoTitle.setText(title);
            // A null or empty title hides the view instead of leaving a blank line.
            if (TextUtils.isEmpty(title)) {
                tvVideoTitle.setVisibility(View.GONE);
            } else {
                tvVideoTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnVideoPlaybackListener extends OnCustomActionListener {
        void onPlaybackChanged(VideoHolder holder, boolean playing);

        void onVideoFullScreenModeChanged(VideoHolder holder, boolean fullscreen);
    }
}
