package vn.norvavan.support.app.news.adapter;

import android.os.Parcelable;

/**
 * An entry of a FlexAdapter list. Its view type picks the holder that shows it.
 */
public interface IFlexItem extends Parcelable {
    int getViewType();

    void setViewType(int viewType);

    String getTitle();

    String getDesc();

    String getThumbBig();
}
