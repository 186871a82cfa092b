/*
 * Drives a RecyclerView list page by page. requestLoadingData marks a load and starts one worker
 * thread, which may first post cached items and then calls onLoadItems; onItemsLoaded handles the
 * result back on the main thread. mIsLoading lets only one load run at a time, and a refresh asked
 * for during a load is kept in mPendingRefresh and started when that load ends. mNextPage says
 * which page comes next and whether a result replaces the list or is appended. Subclasses supply
 * the adapter, the loader and the tracking details, and the hooks left empty here do nothing by
 * default.
 */
package vn.norvavan.support.app.news.screen.main.fragment.content.list;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.adapter.item.NoDataItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.item.data.ContentData;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.screen.main.NewsMainActivity;
import vn.norvavan.support.app.news.screen.main.fragment.content.ContentFragment;
import vn.norvavan.support.util.NetworkUtil;
import vn.norvavan.support.util.Util;

/**
 * A list loaded page by page: onLoadItems() runs on a worker thread, its result passes through
 * restoreItemsFromCache() and fillLayout() on the main thread. Scrolling near the end loads the
 * next page; pulling down reloads the first.
 */
public abstract class ListContentFragment extends ContentFragment implements BaseViewHolder.OnHolderClickedListener {
    /**
     * Carries worker results back to the main thread, where the adapter may be changed.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected FlexAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    /**
     * volatile because it is written on the main thread and may be read while onLoadItems runs on
     * the worker thread.
     */
    protected volatile boolean mIsRefresh;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * 1-based; a value of 1 means the next result replaces the list instead of being appended.
     */
    private volatile int mNextPage = 1;
    /**
     * mIsLoading blocks overlapping loads, and mPendingRefresh remembers a refresh requested
     * during one.
     */
    private boolean mIsLoading, mCanLoadMore = true, mPendingRefresh;
    /**
     * -1 means no pending scroll. It is set by requestRefresh or the resolve-scroll argument and
     * used once, after a first page arrives.
     */
    private int mScrollToPosition = -1;

    protected abstract FlexAdapter createAdapter();

    /**
     * Loads the next page; called on a worker thread.
     *
     * @return the page's items; null when the load failed
     */
    protected abstract List<? extends IFlexItem> onLoadItems();

    protected abstract String getAPILink();

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_list;
    }

    @Override
    protected void initViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    }

    @Override
    protected void setupViews() {
        // setupViews can run again for a new view while the fragment keeps its adapter. Reusing
        // the adapter keeps the items already loaded.
        if (mAdapter == null) {
            setupAdapter();
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onScrollChanged(dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Loads the next page once the last visible item is within the tolerance of the
                // end: with 20 items and tolerance 3, reaching position 16 triggers it.
                // canLoadMore stays false until a first page succeeds, so scrolling never starts
                // page loads before that.
                if (canLoadMore() && !mIsLoading
                        && manager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1 - getToleranceCount()) {
                    requestLoadingData(false);
                }
            }
        });
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setEnabled(canSwipeToRefresh());
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    requestLoadingData(true);
                }
            });
        }
    }

    protected void setupAdapter() {
        mAdapter = createAdapter();
        mAdapter.setOnHolderClickedListener(this);
        mAdapter.setEmptyItem(createEmptyItem());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is removed so that recreating the view does not apply the scroll a second time.
        if (getArguments() != null && getArguments().getBoolean(Constant.INTENT_DATA_RESOLVE_SCROLL)) {
            getArguments().remove(Constant.INTENT_DATA_RESOLVE_SCROLL);
            mScrollToPosition = getPositionForRefreshContent();
        }
        // Skips loading when a kept adapter already holds items or a load is still running.
        if (mAdapter.getItems().isEmpty() && !mIsLoading) {
            triggerLoadingData();
        }
    }

    protected void triggerLoadingData() {
        requestLoadingData(false);
    }

    protected void requestLoadingData(boolean refresh) {
        if (mIsLoading) {
            // A plain next-page request during a load is dropped; only a refresh is kept, to run
            // afterwards.
            mPendingRefresh |= refresh;
            return;
        }
        mIsLoading = true;
        mIsRefresh = refresh;
        if (refresh) {
            mNextPage = 1;
            mCanLoadMore = true;
        }
        // Cache is offered only for a first page into an empty list, so cached items never mix
        // with shown ones.
        final boolean showCache = mNextPage == 1 && mAdapter.getItems().isEmpty();
        onPreLoad();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<? extends IFlexItem> cached = showCache ? loadItemsFromCache() : null;
                if (Util.isListValid(cached)) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the cache if the fragment is gone or the list filled
                            // meanwhile. Both posts go through the same handler, so the cache
                            // always lands before the online result.
                            if (isAdded() && mAdapter.getItems().isEmpty()) {
                                fillLayout(new ContentData(restoreItemsFromCache(cached)));
                            }
                        }
                    });
                }
                final List<? extends IFlexItem> items = onLoadItems();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onItemsLoaded(items);
                    }
                });
            }
        }, getClass().getSimpleName()).start();
    }

    private void onItemsLoaded(List<? extends IFlexItem> items) {
        // Cleared before the isAdded check, so a detached fragment does not keep blocking new
        // loads.
        mIsLoading = false;
        if (!isAdded()) {
            return;
        }
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        boolean firstPage = mNextPage == 1;
        ContentData data = null;
        if (Util.isListValid(items)) {
            saveItemsToCache(items, firstPage);
            if (firstPage) {
                // A first page replaces whatever is shown, including cached items.
                mAdapter.clear();
            }
            int start = mAdapter.getItems().size();
            data = new ContentData(restoreItemsFromCache(items));
            fillLayout(data);
            // A first page may hold several pages' worth of items. For example, 30 items at 10 per
            // page moves mNextPage from 1 to 4, while 5 items still moves it to 2; later pages
            // always add 1. The inner Math.max avoids dividing by zero.
            mNextPage += firstPage ? Math.max(1, items.size() / Math.max(1, getPostPerPage())) : 1;
            trackListItemShown(start, data.getItems());
            if (firstPage && mScrollToPosition >= 0) {
                mRecyclerView.scrollToPosition(mScrollToPosition);
                mScrollToPosition = -1;
            }
        } else {
            // An empty or failed page stops paging until a refresh resets mCanLoadMore.
            mCanLoadMore = false;
            // A failed first page clears the list and shows the empty item, unless items are
            // already shown and keepCacheDataWhenFailToRefresh allows keeping them.
            if (firstPage && !(keepCacheDataWhenFailToRefresh() && !mAdapter.getItems().isEmpty())) {
                mAdapter.clear();
                showEmpty();
            }
            if (!NetworkUtil.hasInternetConnection(getActivity())
                    && getActivity() instanceof NewsMainActivity) {
                ((NewsMainActivity) getActivity()).showOfflineSnackBar();
            }
        }
        onLoaded(data);
        // mIsLoading is already false here, so the pending refresh starts as a new load rather
        // than being queued again.
        if (mPendingRefresh) {
            mPendingRefresh = false;
            requestLoadingData(true);
        }
    }

    /**
     * Items shown while the first page loads; none by default. Called on a worker thread.
     */
    protected List<? extends IFlexItem> loadItemsFromCache() {
        return null;
    }

    /**
     * Keeps loaded items, e.g. the first page for the next start; nothing by default.
     */
    protected void saveItemsToCache(List<? extends IFlexItem> items, boolean firstPage) {
    }

    /**
     * Turns loaded (or cached) items into the items the list shows.
     */
    protected List<? extends IFlexItem> restoreItemsFromCache(List<? extends IFlexItem> items) {
        return items;
    }

    protected void fillLayout(ContentData data) {
        if (data != null) {
            mAdapter.addItems(data.getItems());
        }
        // Runs even when data is null, as showEmpty does.
        mAdapter.makeListFine();
    }

    protected void onPreLoad() {
    }

    /**
     * The load ended; data is null when it brought nothing.
     */
    protected void onLoaded(ContentData data) {
    }

    protected NoDataItem createEmptyItem() {
        return new NoDataItem();
    }

    protected void showEmpty() {
        mAdapter.makeListFine();
    }

    protected boolean keepCacheDataWhenFailToRefresh() {
        return true;
    }

    protected boolean canSwipeToRefresh() {
        return false;
    }

    protected boolean canLoadMore() {
        // Needs mNextPage above 1, so more pages load only after a first page succeeded.
        return mCanLoadMore && mNextPage > 1;
    }

    protected int getNextPage() {
        return mNextPage;
    }

    protected int getPostPerPage() {
        return 10;
    }

    /**
     * How many items before the end of the list the next page starts loading.
     */
    public int getToleranceCount() {
        return 3;
    }

    protected void onScrollChanged(int scrollY) {
    }

    @Override
    public void scrollContentToTop() {
        if (mRecyclerView != null) {
            mRecyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void requestRefresh(int position) {
        // Stored before the request, so even a refresh that waits behind a running load still
        // scrolls when its first page arrives.
        mScrollToPosition = position;
        requestLoadingData(true);
    }

    @Override
    protected void onInternetRecovered() {
        if (mAdapter != null && mRecyclerView != null) {
            requestLoadingData(true);
        }
    }

    @Override
    protected void onViewTypeChanged(int viewType) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a tapped post, unless its holder opens it itself, and tracks the click.
     */
    @Override
    public void onClicked(View view, BaseViewHolder holder) {
        IFlexItem item = holder.getItemData();
        // Items that are not posts do nothing on click here.
        if (item instanceof Post && !((Post) item).isUseDefaultAction()) {
            startDetailActivity((Post) item);
            if (canTrackOnPostClicked()) {
                trackOnPostClicked((Post) item, holder.getAdapterPosition());
            }
        }
    }

    @Override
    public void onTouch(MotionEvent event, BaseViewHolder holder) {
    }

    protected boolean canTrackOnPostClicked() {
        return true;
    }

    protected void trackOnPostClicked(Post post, int position) {
        trackAIEvent(buildFlexItemForAntsInsightItem(new TrackHelper.EventBuilder().setEventName(getClickItemEventName())
                .setLocation(getClickItemEventLocation()), post, position));
    }

    protected void trackListItemShown(int startIndex, List<? extends IFlexItem> items) {
        String eventName = getListItemEventName();
        if (eventName != null && Util.isListValid(items)) {
            TrackHelper.EventBuilder event = new TrackHelper.EventBuilder().setEventName(eventName)
                    .setLocation(getListItemEventLocation());
            for (IFlexItem item : items) {
                // startIndex starts at the list size before the page was added, so each item is
                // tracked with its position in the whole list.
                buildFlexItemForAntsInsightItem(event, item, startIndex++);
            }
            // Items that add nothing (categories, events that track themselves) send no event
            if (event.hasItems()) {
                trackAIEvent(event);
            }
        }
    }

    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int position) {
        return eventBuilder;
    }

    protected String getClickItemEventName() {
        return "click";
    }

    protected String getClickItemEventLocation() {
        return null;
    }

    protected String getListItemEventName() {
        return "show";
    }

    protected String getListItemEventLocation() {
        return null;
    }
}
