/*
 * Loads pages of keyword search results from the news API for the shared search screen. getAPILink
 * builds each page's URL from the current keyword, next page number and page size. onLoadItems
 * fetches that URL without cache, converts the raw posts into Post items and marks them all as
 * small items. Load-more is blocked while the keyword is empty, and an empty result clears the
 * adapter instead of showing an empty placeholder.
 */
package vn.norvavan.app.news.screen.search.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.app.news.util.DataUtil;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

public class SearchFragment extends vn.norvavan.support.app.news.screen.search.fragment.SearchFragment {
    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        List<IFlexItem> iFlexItems = new ArrayList<>();
        // An empty or null keyword yields null rather than an empty list, the same value returned
        // when nothing is found.
        if (mKeyword == null || mKeyword.length() < 1) {
            return null;
        }
        String link = getAPILink();
        DataLoader.Builder<List<TempPost>> builder = new DataLoader.Builder<>();
        builder.setLink(link).setObjectType(new TypeToken<List<TempPost>>() {
        }.getType()).setUseCache(false);
        // The app id string goes in the auth header on every request.
        builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
        List<TempPost> tempPostList = builder.ok();
        // Conversion can drop entries, so the converted list is checked again before it is added.
        if (Util.isListValid(tempPostList)) {
            List<Post> posts = DataUtil.convertToPostList(tempPostList);
            if (Util.isListValid(posts)) {
                iFlexItems.addAll(posts);
            }
        }
        // Every entry came from the post conversion above, so the cast to Post holds. All search
        // results get view type ITEM_SMALL.
        if (Util.isListValid(iFlexItems)) {
            for (IFlexItem iFlexItem : iFlexItems) {
                ((Post) iFlexItem).setViewType(ViewType.ITEM_SMALL);
            }
        } else {
            // Null signals "no results"; an empty list is never returned.
            iFlexItems = null;
        }
        return iFlexItems;
    }

    @Override
    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder builder, IFlexItem object, int position) {
        return DataUtil.buildFlexItemForAntsInsightItem(builder, object, position);
    }

    @Override
    public int getToleranceCount() {
        // Fixed at 1 for this screen.
        return 1;
    }

    @Override
    protected int getPostPerPage() {
        // Also sent as the page size in getAPILink, so each request asks for 10 posts.
        return Params.DEF_POST_PER_PAGE;
    }

    @Override
    protected String getListItemEventLocation() {
        return "search:result";
    }

    @Override
    protected String getClickItemEventLocation() {
        return "search:result";
    }

    @Override
    protected String getAPILink() {
        // LinkedHashMap keeps the order title, page, size; for keyword "abc" and next page 2 the
        // entries are title=abc, page=2, size=10.
        Map<String, String> params = new LinkedHashMap<>();
        params.put(Params.TITLE, mKeyword);
        params.put(Params.PAGE, String.valueOf(getNextPage()));
        params.put(Params.LIMIT, String.valueOf(getPostPerPage()));
        UrlBuilder builder = new UrlBuilder();
        return builder.build(getActivity(), R.string.api_base, R.string.api_search, params);
    }

    @Override
    protected void setupAdapter() {
        super.setupAdapter();
        // No empty placeholder item is set, so a search with no hits shows an empty list.
        mAdapter.setEmptyItem(null);
    }

    @Override
    protected boolean canLoadMore() {
        // Blocks paging with an empty keyword, which onLoadItems would answer with null anyway.
        return super.canLoadMore() && mKeyword != null && mKeyword.length() >= 1;
    }

    @Override
    protected void resolveEmptyResult() {
        // Clears earlier results so a new search with no hits does not leave old results on
        // screen.
        if (mAdapter != null) {
            mAdapter.clear();
        }
    }
}
