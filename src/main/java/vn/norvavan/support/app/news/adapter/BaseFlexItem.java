/*
 * Holds the fields every list item shares and writes them to a Parcel; the parcel constructor
 * reads them back in the same order (id, title, desc, big thumb, view type). A subclass adding
 * fields reads them after super(in) and must write them after super's writeToParcel, or every
 * later value shifts.
 */
package vn.norvavan.support.app.news.adapter;

import android.os.Parcel;

import vn.norvavan.support.app.news.adapter.decoration.FlexItemDecorator;

public class BaseFlexItem implements IFlexItem {
    protected String mId;
    protected String mTitle;
    protected String mDesc;
    protected String mThumbBig;
    /**
     * Picks the holder FlexAdapter makes for the item, and is parcelled with the other fields.
     */
    protected int mViewType;
    /**
     * Margins of the item's view; not stored or parcelled.
     */
    private transient FlexItemDecorator mItemDecorator;

    public BaseFlexItem() {
    }

    /**
     * Reads field for field in writeToParcel's order; changing one side alone breaks every item
     * read back.
     */
    protected BaseFlexItem(Parcel in) {
        mId = in.readString();
        mTitle = in.readString();
        mDesc = in.readString();
        mThumbBig = in.readString();
        mViewType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mTitle);
        dest.writeString(mDesc);
        dest.writeString(mThumbBig);
        dest.writeInt(mViewType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    @Override
    public String getThumbBig() {
        return mThumbBig;
    }

    public void setThumbBig(String thumbBig) {
        mThumbBig = thumbBig;
    }

    @Override
    public int getViewType() {
        return mViewType;
    }

    @Override
    public void setViewType(int viewType) {
        mViewType = viewType;
    }

    public FlexItemDecorator getItemDecorator() {
        return mItemDecorator;
    }

    public void setItemDecorator(FlexItemDecorator itemDecorator) {
        mItemDecorator = itemDecorator;
    }
}
