package vn.norvavan.support.app.news.adapter;

import android.os.Parcel;

/**
 * An item that stands for a group of items shown together in one row.
 */
public abstract class BaseGroupFlexItem extends BaseFlexItem {

    public BaseGroupFlexItem() {
    }

    protected BaseGroupFlexItem(Parcel in) {
        super(in);
    }

    public abstract java.util.List<? extends IFlexItem> getPosts();
}
