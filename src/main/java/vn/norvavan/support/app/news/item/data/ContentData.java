package vn.norvavan.support.app.news.item.data;

import java.util.List;

import vn.norvavan.support.app.news.adapter.IFlexItem;

/**
 * The items of one load, handed to the list to show.
 */
public class ContentData {
    private final List<? extends IFlexItem> mItems;

    public ContentData(List<? extends IFlexItem> items) {
        mItems = items;
    }

    public List<? extends IFlexItem> getItems() {
        return mItems;
    }
}
