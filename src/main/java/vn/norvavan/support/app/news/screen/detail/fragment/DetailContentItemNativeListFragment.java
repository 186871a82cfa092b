package vn.norvavan.support.app.news.screen.detail.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.holder.IMultiMediaHolder;
import vn.norvavan.support.app.news.adapter.holder.TextOnlyHolder;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.helper.SocialHelper;
import vn.norvavan.support.app.news.item.data.BaseDetailPostData;
import vn.norvavan.support.app.news.item.data.ContentData;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.ListContentFragment;
import vn.norvavan.support.app.news.view.share.IPagerScreen;
import vn.norvavan.support.util.Converter;
import vn.norvavan.support.util.Util;

/**
 * One post in full. The header (preFillItems) shows at once; then, on a worker thread, the cached
 * copy (onLoadCacheItems) is shown if there is one, and the online copy (onLoadOnlineItems) replaces
 * it. Links tapped in the text go to handleInnerLink. Media holders follow the fragment's life
 * cycle, and hands-free mode scrolls the post slowly until its end or the user's touch.
 */
public abstract class DetailContentItemNativeListFragment extends ListContentFragment {
    /**
     * Hands-free speed: milliseconds per dp scrolled (about 12 dp, half a line, a second).
     */
    private static final int AUTO_SCROLL_DELAY_PER_DP = 80;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mHandFree, mDetailLoaded;
    private String mHeaderTitle;
    private final Runnable mAutoScroll = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView == null || !mRecyclerView.canScrollVertically(1)) {
                disableHandFreeMode();
            } else {
                mRecyclerView.scrollBy(0, 1);
                mHandler.postDelayed(this, (long) (AUTO_SCROLL_DELAY_PER_DP / Converter.dpToPx(mRecyclerView.getContext(), 1)));
            }
        }
    };

    /**
     * The items shown before anything is loaded (the header).
     */
    protected abstract List<? extends IFlexItem> preFillItems();

    /**
     * Called on a worker thread.
     *
     * @return the items of the cached copy; null when there is none
     */
    protected abstract List<? extends IFlexItem> onLoadCacheItems();

    /**
     * Called on a worker thread after onLoadCacheItems.
     *
     * @return the items to show in the end
     */
    protected abstract List<? extends IFlexItem> onLoadOnlineItems(List<? extends IFlexItem> cacheItems);

    protected abstract String getShareLink();

    protected abstract String getShareTitle();

    /**
     * A link tapped in the post's text.
     */
    protected abstract void handleInnerLink(String url);

    public abstract IFlexItem getDetailItem();

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_detail;
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        Map<Integer, Object> objects = new HashMap<>();
        objects.put(1, getParentFragment());
        objects.put(10, findViewById(R.id.layout_full_screen));
        mAdapter.setConstrainObjects(objects, new TextOnlyHolder.OnLinkClickedListener() {
            @Override
            public void onLinkClicked(String url) {
                handleInnerLink(url);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    disableHandFreeMode();
                }
            }
        });
    }

    @Override
    protected void triggerLoadingData() {
        mAdapter.addItems(preFillItems());
        super.triggerLoadingData();
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        final List<? extends IFlexItem> cacheItems = onLoadCacheItems();
        if (Util.isListValid(cacheItems)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        mAdapter.clear();
                        fillLayout(new ContentData(cacheItems));
                    }
                }
            });
        }
        return onLoadOnlineItems(cacheItems);
    }

    @Override
    protected void onLoaded(ContentData data) {
        super.onLoaded(data);
        if (data != null) {
            trackOnPostDetailRelatedData();
        }
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    /**
     * The detail tracks its own events, not each shown item.
     */
    @Override
    protected String getListItemEventName() {
        return null;
    }

    protected BaseDetailPostData loadCacheDetailPost(String postId) {
        return getConfig() == null ? null
                : DBAccess.getInstance().getPostDB().getDetailPostData(postId, getConfig().getDetailPostDataClass());
    }

    /**
     * Keeps the post in the recent table, where the bookmark flag lives too.
     */
    protected boolean cacheDetailPost(BaseDetailPostData data) {
        return DBAccess.getInstance().getPostDB().syncDetailData(data);
    }

    /**
     * The post's data is shown, from the cache (online false) or the network.
     */
    protected void notifyDetailDataLoaded(boolean online) {
        mDetailLoaded = true;
        if (online && useHandFreeSetting() && !isHandFreeMode()) {
            enableHandFreeMode();
        }
    }

    /**
     * Shows the category name in the screen's title while this post is the one shown.
     */
    protected void updateHeader(String categoryName) {
        mHeaderTitle = categoryName;
        if (getActivity() != null && (!(getParentFragment() instanceof IPagerScreen) || isPageSelected())) {
            getActivity().setTitle(categoryName);
        }
    }

    @Override
    public void onSelected() {
        if (mHeaderTitle != null) {
            updateHeader(mHeaderTitle);
        }
    }

    protected void showImageViewer(List<ImageItem> items, int index) {
        if (getBaseActivity() != null) {
            getBaseActivity().openImageViewer(items, index);
        }
    }

    protected void trackBookmarkAction(boolean bookmarked) {
        trackDetailEvent(bookmarked ? "bookmark" : "unbookmark", null, 0);
    }

    /**
     * Tracks the related posts once they are shown; nothing by default.
     */
    protected void trackOnPostDetailRelatedData() {
    }

    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int position, double score) {
        return eventBuilder;
    }

    private void trackDetailEvent(String eventName, String label, double score) {
        trackAIEvent(buildFlexItemForAntsInsightItem(new TrackHelper.EventBuilder().setEventName(eventName)
                .setLocation(getClickItemEventLocation()).setLabel(label), getDetailItem(), 0, score));
    }

    ///////////////////////////////////////////////////////////////////////////
    // SHARE
    ///////////////////////////////////////////////////////////////////////////

    protected void shareLink() {
        showShareDialog(findViewById(R.id.lo_container_share), getShareTitle(), getShareLink());
    }

    /**
     * Offers the share choices under the anchor; the system chooser by default.
     */
    protected void showShareDialog(View anchor, String title, String link) {
        showDefaultShare(link);
    }

    protected void showDefaultShare(String link) {
        if (getBaseActivity() != null) {
            getBaseActivity().shareLink(getShareTitle(), link);
        }
    }

    protected void handleShareItemClicked(SocialHelper.ShareItem item, String title, String link) {
        if (item.getPackageName() == null) {
            showDefaultShare(link);
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setClassName(item.getPackageName(), item.getClassName())
                    .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, link));
            trackDetailEvent("share", item.getPackageName(), 0);
        } catch (ActivityNotFoundException e) {
            showDefaultShare(link);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // HANDS-FREE
    ///////////////////////////////////////////////////////////////////////////

    protected boolean isHandFreeMode() {
        return mHandFree;
    }

    protected void enableHandFreeMode() {
        if (!mHandFree && mRecyclerView != null) {
            mHandFree = true;
            mHandler.post(mAutoScroll);
            onAutoScrollStarted();
        }
    }

    protected void disableHandFreeMode() {
        if (mHandFree) {
            mHandFree = false;
            mHandler.removeCallbacks(mAutoScroll);
            onAutoScrollFinished();
        }
    }

    public void onAutoScrollStarted() {
    }

    public void onAutoScrollFinished() {
    }

    /**
     * Whether hands-free mode starts by itself once the post is loaded.
     */
    public boolean useHandFreeSetting() {
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // LIFE CYCLE
    ///////////////////////////////////////////////////////////////////////////

    /**
     * What the comment drawer of the post is linked to; none by default.
     */
    public Parcelable getDrawerLinkedObject() {
        return null;
    }

    /**
     * @return true when a media holder used the back press (e.g. to leave full screen)
     */
    public boolean onBackPressed() {
        for (IMultiMediaHolder holder : getMediaHolders()) {
            if (holder.onBackPress()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        for (IMultiMediaHolder holder : getMediaHolders()) {
            holder.resume();
        }
    }

    /**
     * Pauses the media and tracks how far the post was read (the score, 0 to 1).
     */
    @Override
    public void onPause() {
        super.onPause();
        onHidden();
        if (mDetailLoaded && getUserVisibleHint() && mRecyclerView != null && mRecyclerView.computeVerticalScrollRange() > 0) {
            trackDetailEvent("read", null, Math.min(1d, (mRecyclerView.computeVerticalScrollOffset()
                    + mRecyclerView.computeVerticalScrollExtent()) / (double) mRecyclerView.computeVerticalScrollRange()));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            onHidden();
        }
    }

    @Override
    public void onDestroyView() {
        disableHandFreeMode();
        for (IMultiMediaHolder holder : getMediaHolders()) {
            holder.destroy();
        }
        super.onDestroyView();
    }

    private void onHidden() {
        disableHandFreeMode();
        for (IMultiMediaHolder holder : getMediaHolders()) {
            holder.pause();
        }
    }

    private List<IMultiMediaHolder> getMediaHolders() {
        List<IMultiMediaHolder> holders = new ArrayList<>();
        for (int i = 0; mRecyclerView != null && i < mRecyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
            if (holder instanceof IMultiMediaHolder) {
                holders.add((IMultiMediaHolder) holder);
            }
        }
        return holders;
    }
}
