/*
 * Home tab list of articles that puts a hot-news strip ahead of the newest posts. onLoadItems
 * either reuses the in-memory post cache or fetches the hot posts and then the newest page through
 * the application's news checker; hot posts are fetched only on the first page or a refresh. When
 * items come back from the offline cache, restoreItemsFromCache regroups the hot posts into one
 * horizontal group. Tracking reports each group's posts under the group's own event name and
 * location, and findFirstNormalPost tells the refresh logic where non-hot content starts.
 */
package vn.norvavan.app.news.screen.main.fragment;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.adapter.NewsAdapter;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.app.news.util.DataUtil;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.adapter.item.NoDataItem;
import vn.norvavan.support.app.news.helper.NewsChecker;
import vn.norvavan.support.app.news.helper.PostRamCacheHelper;
import vn.norvavan.support.app.news.item.category.PostGroup;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.NewsListFragment;
import vn.norvavan.support.app.news.setting.Setting;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

public class HotNewsFragment extends NewsListFragment {
    @Override
    public boolean hasMultipleViewType() {
        return true;
    }

    @Override
    protected FlexAdapter createAdapter() {
        return new NewsAdapter();
    }

    /**
     * The hot news endpoint takes no query parameters, unlike getAPILink, which adds page and
     * limit.
     */
    private String getHotNewsAPILink() {
        return new UrlBuilder().build(getActivity(),
                R.string.api_base,
                R.string.api_hot_news,
                null);
    }

    @Override
    protected boolean supportOfflineCaching() {
        return true;
    }

    @Override
    public int getPositionForRefreshContent() {
        return findFirstNormalPost();
    }

    @Override
    protected String getAPILink() {
        final Map<String, String> params = new LinkedHashMap<>();
        params.put(Params.PAGE, String.valueOf(getNextPage()));
        params.put(Params.LIMIT, String.valueOf(getPostPerPage()));
        return new UrlBuilder().build(getActivity(),
                R.string.api_base,
                R.string.api_news,
                params);
    }

    @Override
    public void onSelected() {
        // A navigation event is logged before the base selection handling runs.
        trackAIEvent("nav", "home:tabArticle");

        super.onSelected();
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        // Returns null only when the activity is gone; otherwise it returns a list, possibly
        // empty.
        List<IFlexItem> bunch = new ArrayList<>();

        // reuse posts cached in memory when there are enough of them.
        List<? extends IFlexItem> cachedItems = PostRamCacheHelper.getInstance().getItems();
        // The RAM cache is used only when not refreshing and when it holds more than 20 items; for
        // example, exactly 20 cached items still lead to a network load.
        if (!mIsRefresh && Util.isListValid(cachedItems) && cachedItems.size() > 20) {
            // short delay for view type 2.
            if (Setting.getInstance().getViewType() == 2) {
                try {
                    // In view type 2, the calling thread pauses 250 ms before the cached items are
                    // returned.
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            bunch.addAll(cachedItems);
        } else {
            // The link builders and getString need the activity.
            if (getActivity() == null) {
                return null;
            }
            // Hot posts are added only on a refresh or the first page, so later pages contain just
            // the newest posts.
            if (mIsRefresh || getNextPage() == 1) {
                // Offer Hot News API link.
                String link = getHotNewsAPILink();

                // Types.
                Type type = new TypeToken<List<TempPost>>() {
                }.getType();

                // Load Hot News.
                final DataLoader.Builder<List<TempPost>> builder = new DataLoader.Builder<List<TempPost>>();
                builder.setLink(link)
                        .setObjectType(type).setUseCache(false);
                builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
                // Converted hot posts are added first, so they come before the newest news in the
                // returned list.
                List<TempPost> hotNews = builder.ok();
                if (Util.isListValid(hotNews)) {
                    bunch.addAll(DataUtil.convertToHotPostList(hotNews));
                }
            }

            // load newest news.
            int nextPage = getNextPage();
            String link = getAPILink();
            // The news checker is reached through the activity, so a detached fragment returns
            // null here.
            if (getActivity() == null) {
                return null;
            }
            NewsChecker newsChecker = ((NewsApplication) getActivity().getApplication()).getNewsChecker();
            if (newsChecker != null) {
                // The second argument is true only when the first page is loaded.
                List<? extends IFlexItem> news = newsChecker.requestLoadNewestNews(link, nextPage == 1);
                if (Util.isListValid(news)) {
                    bunch.addAll(news);
                }
            }
        }

        // result.
        return bunch;
    }

    @Override
    protected List<? extends IFlexItem> restoreItemsFromCache(List<? extends IFlexItem> items) {
        List<? extends IFlexItem> bunch;
        if (Util.isListValid(items)) {
            // filter to get hot news.
            List<IFlexItem> newItems = new ArrayList();
            List<Post> hotPosts = new ArrayList<>();
            for (IFlexItem item: items) {
                if (item instanceof Post && ((Post) item).isHot()) {
                    hotPosts.add((Post) item);
                } else {
                    newItems.add(item);
                }
            }

            // group hot news.
            List<IFlexItem> groupedItems = new ArrayList<>();
            if (Util.isListValid(hotPosts)) {
                // Id 10 is the group id that getClickItemFromGroupEventLocation maps to
                // tabArticle:Hot.
                PostGroup group = groupPost(String.valueOf(10), hotPosts,
                        getString(R.string.hot), ViewType.LIST_HORIZONTAL,
                        ViewType.LIST_HORIZONTAL_ITEM_SMALL);

                // set list item event.
                group.setEventName("show");
                group.setEventLocation("tabArticle:Hot");

                groupedItems.add(group);
            }

            // set the rest items.
            if (Util.isListValid(newItems)) {
                // View types are assigned by the support Post class, not this package's Post.
                ViewType.applyBigSmallViewTypeFor(newItems, vn.norvavan.support.app.news.item.post.Post.class);
                groupedItems.addAll(newItems);
            }
            bunch = groupedItems;
        } else {
            bunch = super.restoreItemsFromCache(items);
        }

        return bunch;
    }

    @Override
    protected void trackListItemShown(int startIndex, List<? extends IFlexItem> items) {
        super.trackListItemShown(startIndex, items);

        // Besides the base tracking, every PostGroup among the items sends its own show event with
        // its posts.
        List<?> groupList = vn.norvavan.support.app.news.util.DataUtil.getItems(items, PostGroup.class);
        if (Util.isListValid(groupList)) {
            for (PostGroup group : (List<PostGroup>) groupList) {
                List<? extends IFlexItem> posts = group.getPosts();
                trackShowFeaturePosts(posts, group.getEventName(), group.getEventLocation());
            }
        }
    }

    /**
     * Offsets restart at 0 on each call, so positions count within the group, not the whole list;
     * an empty list sends nothing.
     */
    protected void trackShowFeaturePosts(List<? extends IFlexItem> items, String eventName, String eventLocation) {
        if (Util.isListValid(items)) {
            final TrackHelper.EventBuilder eventBuilder = new TrackHelper.EventBuilder().setEventName(eventName).setLocation(eventLocation);

            int offset = 0;
            for (IFlexItem item : items) {
                buildFlexItemForAntsInsightItem(eventBuilder, item, offset++);
            }
            trackAIEvent(eventBuilder);
        }
    }

    @Override
    protected String getClickItemEventLocation() {
        return "home:tabArticle";
    }

    @Override
    protected String getListItemEventLocation() {
        return "home:tabArticle";
    }

    @Override
    protected String getClickItemFromGroupEventLocation(PostGroup group) {
        // group id 1: feature posts, group id 10: hot posts.
        if (String.valueOf(1).equals(group.getId())) {
            return "tabArticle:Feature";
        } else if (String.valueOf(10).equals(group.getId())) {
            return "tabArticle:Hot";
        }
        // Any other group id gives a null location.
        return null;
    }

    @Override
    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int offset) {
       return DataUtil.buildFlexItemForAntsInsightItem(eventBuilder, item, offset);
    }

    @Override
    protected NoDataItem createEmptyItem() {
        NoDataItem emptyItem = super.createEmptyItem();
        // Keeps the base empty item and replaces only its description.
        emptyItem.setDesc(getString(R.string.msg_empty));

        return emptyItem;
    }

    /**
     * Returns the adapter index of the first item that is either a non-hot Post or a PostGroup
     * containing one; for example, a group of only hot posts followed by a normal post gives 1.
     * Returns 0 when there is no such item or the adapter is empty.
     */
    private int findFirstNormalPost() {
        List<IFlexItem> itemList = mAdapter.getItems();
        if (Util.isListValid(itemList)) {
            int offset = 0;
            for (IFlexItem item: itemList) {
                if (item instanceof Post) {
                    if (!((Post) item).isHot()) {
                        return offset;
                    }
                } else if (item instanceof PostGroup) {
                    List<? extends IFlexItem> postList = ((PostGroup) item).getPosts();
                    if (Util.isListValid(postList)) {
                        for (IFlexItem post: postList) {
                            if (post instanceof Post) {
                                if (!((Post) post).isHot()) {
                                    return offset;
                                }
                            }
                        }
                    }
                }
                offset++;
            }
        }
        return 0;
    }

    @Override
    protected int getPostPerPage() {
        // Ten posts per page, used as the limit parameter in getAPILink.
        return 10;
    }

    @Override
    protected String getScreenId() {
        return "hot_news";
    }
}
