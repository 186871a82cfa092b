/*
 * A placeholder list item with the no-data view type that can be sent through a Parcel.
 */
package vn.norvavan.support.app.news.adapter.item;

import android.os.Parcel;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;

/**
 * The row a list shows when it has nothing else; its description says why.
 */
public class NoDataItem extends BaseFlexItem {
    /**
     * CREATOR rebuilds it through the parcel constructor, which adds no fields of its own to what
     * BaseFlexItem reads.
     */
    public static final Creator<NoDataItem> CREATOR = new Creator<NoDataItem>() {
        @Override
        public NoDataItem createFromParcel(Parcel source) {
            return new NoDataItem(source);
        }

        @Override
        public NoDataItem[] newArray(int size) {
            return new NoDataItem[size];
        }
    };

    public NoDataItem() {
        setViewType(ViewType.NO_DATA);
    }

    protected NoDataItem(Parcel in) {
        super(in);
    }
}
