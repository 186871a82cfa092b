package vn.norvavan.support.app.news.screen.main.fragment.content.list;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.helper.PostRamCacheHelper;
import vn.norvavan.support.app.news.item.category.PostGroup;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * A list of posts. It may keep its first page in a file to show it at the next start, and hands
 * its loaded posts to the RAM cache when it is recreated.
 */
public class NewsListFragment extends ListContentFragment {
    private static final String TAG = NewsListFragment.class.getSimpleName();

    private final List<IFlexItem> mLoadedItems = new ArrayList<>();
    private boolean mRestored;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRestored = savedInstanceState != null;
    }

    /**
     * Only a recreated list may take the RAM cache, in its first load.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!mRestored) {
            PostRamCacheHelper.getInstance().setItems(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mLoadedItems.size() > 0) {
            PostRamCacheHelper.getInstance().setItems(new ArrayList<>(mLoadedItems));
        }
    }

    @Override
    protected FlexAdapter createAdapter() {
        return new FlexAdapter();
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        return null;
    }

    @Override
    protected String getAPILink() {
        return null;
    }

    @Override
    protected boolean canSwipeToRefresh() {
        return true;
    }

    @Override
    protected void saveItemsToCache(List<? extends IFlexItem> items, boolean firstPage) {
        if (!firstPage) {
            mLoadedItems.addAll(items);
            return;
        }
        PostRamCacheHelper.getInstance().setItems(null);
        mRestored = false;
        mLoadedItems.clear();
        mLoadedItems.addAll(items);
        File file = getCacheFile();
        if (file != null) {
            try {
                Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                new Gson().toJson(items, writer);
                writer.close();
            } catch (IOException e) {
                Log.w(TAG, "saveItemsToCache() failed: " + e);
            }
        }
    }

    @Override
    protected List<? extends IFlexItem> loadItemsFromCache() {
        File file = getCacheFile();
        AbstractConfig config = getConfig();
        if (file == null || !file.exists() || config == null) {
            return null;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            List<? extends IFlexItem> items = new Gson().fromJson(reader,
                    TypeToken.getParameterized(List.class, config.getPostClass()).getType());
            reader.close();
            return items;
        } catch (IOException | JsonParseException e) {
            Log.w(TAG, "loadItemsFromCache() failed: " + e);
            return null;
        }
    }

    private File getCacheFile() {
        return supportOfflineCaching() && getScreenId() != null && getActivity() != null
                ? new File(getActivity().getFilesDir(), "list_" + getScreenId() + ".json") : null;
    }

    /**
     * Posts alone are shown again in the new view type; a mixed list is rebuilt.
     */
    @Override
    protected void onViewTypeChanged(int viewType) {
        if (hasMultipleViewType()) {
            requestLoadingData(true);
        } else {
            super.onViewTypeChanged(viewType);
        }
    }

    public PostGroup groupPost(String firstKeyWord, List<? extends Post> posts, String header, int groupViewType, int childViewType) {
        PostGroup group = new PostGroup();
        group.setId(firstKeyWord);
        group.setTitle(header);
        group.setPosts(posts);
        group.setViewType(groupViewType);
        group.setChildViewType(childViewType);
        return group;
    }

    /**
     * A click on a post of a group is tracked at the group's location. A post tapped in the list
     * itself is the very item at its position there, and is tracked at the list's location.
     */
    @Override
    protected void trackOnPostClicked(Post post, int position) {
        List<IFlexItem> items = mAdapter.getItems();
        boolean inList = position >= 0 && position < items.size() && items.get(position) == post;
        for (IFlexItem item : items) {
            if (!inList && item instanceof PostGroup && ((PostGroup) item).contains(post)) {
                PostGroup group = (PostGroup) item;
                trackAIEvent(buildFlexItemForAntsInsightItem(new TrackHelper.EventBuilder().setEventName(getClickItemEventName())
                        .setLocation(getClickItemFromGroupEventLocation(group)), post, group.getPosts().indexOf(post)));
                return;
            }
        }
        super.trackOnPostClicked(post, position);
    }

    protected String getClickItemFromGroupEventLocation(PostGroup group) {
        return getClickItemEventLocation();
    }

    /**
     * Whether the list mixes item kinds (groups and posts) rather than showing posts alone.
     */
    public boolean hasMultipleViewType() {
        return false;
    }

    protected boolean supportOfflineCaching() {
        return false;
    }

    /**
     * Names the list's offline cache.
     */
    protected String getScreenId() {
        return null;
    }
}
