package vn.norvavan.support.app.news.helper;

import java.util.List;

import vn.norvavan.support.app.news.adapter.IFlexItem;

/**
 * Keeps the items of a list whose fragment is being recreated, so the new fragment shows them
 * again without loading every page anew. The list that restored them clears it.
 */
public class PostRamCacheHelper {
    private static final PostRamCacheHelper sInstance = new PostRamCacheHelper();
    private List<? extends IFlexItem> mItems;

    public static PostRamCacheHelper getInstance() {
        return sInstance;
    }

    public List<? extends IFlexItem> getItems() {
        return mItems;
    }

    public void setItems(List<? extends IFlexItem> items) {
        mItems = items;
    }
}
