/*
 * Loads one category's posts page by page for a flex list. onLoadItems returns the shared RAM
 * cache when it is large and this is not a refresh. Otherwise it builds a URL with getAPILink,
 * fetches TempPost items with the response cache off and converts them with DataUtil. getAPILink
 * picks the event API, a tag search or the plain news API from the type of mCategory. groupPost
 * caps a headline group at MAX_FEATURE_POST posts, and the location methods supply the tracking
 * labels for clicks and list events.
 */
package vn.norvavan.app.news.screen.category;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.adapter.NewsAdapter;
import vn.norvavan.app.news.item.event.Event;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.app.news.util.DataUtil;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.helper.PostRamCacheHelper;
import vn.norvavan.support.app.news.item.category.PostGroup;
import vn.norvavan.support.app.news.setting.Setting;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

/**
 * Fragment to show post list by category
 */
public class NewsByCategoryFragment extends vn.norvavan.support.app.news.screen.category.NewsByCategoryFragment {
    /**
     * Maximum number of posts placed in one headline group by groupPost.
     */
    static final int MAX_FEATURE_POST = 10;

    @Override
    protected FlexAdapter createAdapter() {
        return new NewsAdapter();
    }

    @Override
    protected String getAPILink() {
        // LinkedHashMap keeps the query order: page, then limit, then the type-specific key.
        Map<String, String> params = new LinkedHashMap<>();

        params.put(Params.PAGE, String.valueOf(getNextPage()));
        params.put(Params.LIMIT, String.valueOf(getPostPerPage()));

        int apiType = R.string.api_news;

        // Event is checked before isTag, so an Event that is also a tag still uses the event API.
        // For example, page 2 of plain category "5" gives page=2, limit=10 and catId=5 on
        // api_news.
        if (mCategory instanceof Event) {
            apiType = R.string.api_news_by_event;
            params.put(Params.ID, mCategory.getId());
        } else if (mCategory.isTag()) {
            params.put(Params.TAG, mCategory.getTitle());
            apiType = R.string.api_search;
        } else {
            params.put("catId", mCategory.getId());
        }

        return new UrlBuilder().build(getActivity(), R.string.api_base, apiType, params);
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        List<IFlexItem> postList = new ArrayList<>();

        List<? extends IFlexItem> ramCache = PostRamCacheHelper.getInstance().getItems();

        // The cache is used only above 20 items, so exactly 20 still goes to the network; a
        // refresh always does.
        if (!mIsRefresh && Util.isListValid(ramCache) && ramCache.size() > 20) {
            // In view type 2 a 250 ms pause precedes returning the cached items.
            if (Setting.getInstance().getViewType() == 2) {
                try {
                    Thread.sleep(250L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Copied into a new list, so the caller never gets the shared cache list itself.
            postList.addAll(ramCache);
            return postList;
        }

        String link = getAPILink();

        // A raw builder, so the result below needs an unchecked cast to List<TempPost>.
        DataLoader.Builder builder = new DataLoader.Builder();

        builder.setLink(link).setObjectType(new TypeToken<List<TempPost>>() {
        }.getType()).setUseCache(false);
        builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));

        List<TempPost> tempPosts = (List<TempPost>) builder.ok();

        // An invalid response yields an empty list, never null.
        if (!Util.isListValid(tempPosts)) {
            return postList;
        }

        List<Post> posts = toPost(tempPosts, true);

        if (Util.isListValid(posts)) {
            postList.addAll(posts);
        }

        return postList;
    }

    @Override
    protected List<? extends IFlexItem> restoreItemsFromCache(List<? extends IFlexItem> preLoadedItems) {
        // An empty or invalid input falls back to the base handling.
        if (!Util.isListValid(preLoadedItems)) {
            return super.restoreItemsFromCache(preLoadedItems);
        }

        List<IFlexItem> restoredItems = new ArrayList<>();

        // Reapplies big and small view types to the cached Post items before they are shown again.
        ViewType.applyBigSmallViewTypeFor(preLoadedItems, vn.norvavan.support.app.news.item.post.Post.class);
        restoredItems.addAll(preLoadedItems);

        return restoredItems;
    }

    @Override
    public PostGroup groupPost(String firstKeyWord, List<? extends vn.norvavan.support.app.news.item.post.Post> posts,
                               String header, int groupViewType, int childViewType) {
        // For example, 15 posts give the first 10 and 7 give all 7. subList is a view backed by
        // posts, not a copy.
        List<? extends vn.norvavan.support.app.news.item.post.Post> subListPosts =
                (posts.size() > MAX_FEATURE_POST ? posts.subList(0, MAX_FEATURE_POST) : posts);
        PostGroup headLine = new PostGroup();

        headLine.setId(firstKeyWord);
        headLine.setTitle(header);
        headLine.setPosts(subListPosts);
        headLine.setViewType(groupViewType);
        headLine.setChildViewType(childViewType);

        return headLine;
    }

    @Override
    protected String getClickItemFromGroupEventLocation(PostGroup grouped) {
        return "category";
    }

    @Override
    protected String getClickItemEventLocation() {
        return "category";
    }

    @Override
    protected String getListItemEventLocation() {
        // "related" only when arguments exist and mark the list as opened from a detail screen;
        // otherwise "category".
        return getArguments() != null
                && getArguments().getBoolean(Constant.INTENT_DATA_FROM_DETAIL, false) ?
                "related" : "category";
    }

    private List<Post> toPost(List<TempPost> tmpPosts, boolean enableDownloadOffline) {
        return DataUtil.convertToPostList(tmpPosts);
    }

    @Override
    protected int getPostPerPage() {
        return 10;
    }

    @Override
    public int getToleranceCount() {
        return getPostPerPage();
    }

    @Override
    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int dataViewType) {
        return DataUtil.buildFlexItemForAntsInsightItem(eventBuilder, item, dataViewType);
    }
}
