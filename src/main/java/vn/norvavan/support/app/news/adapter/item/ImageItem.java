/*
 * Holds one image link as a parcelable list item that always reports the image-only view type.
 * setLink normalizes a link before storing it. The parcel constructor and writeToParcel carry the
 * link after the base item's fields, and equals compares links without regard to case.
 */
package vn.norvavan.support.app.news.adapter.item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;

public class ImageItem extends BaseFlexItem {
    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel source) {
            return new ImageItem(source);
        }

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };

    protected String mLink;

    public ImageItem() {

    }

    /**
     * Reads the base fields first and the link last, matching the write order in writeToParcel;
     * changing only one side misreads the parcel.
     */
    protected ImageItem(Parcel in) {
        super(in);
        mLink = in.readString();
    }


    /**
     * Stores the link as given, without the normalization that setLink applies.
     */
    public ImageItem(String link) {
        this.mLink = link;
    }

    public String getLink() {
        return mLink;
    }

    @Override
    public int getViewType() {
        return ViewType.IMAGE_ONLY;
    }

    public void setLink(String link) {
        if (TextUtils.isEmpty(link)) {
            mLink = link;
        } else {
            if(link.startsWith("//")){
                android.util.Log.e("xxx","invalid link: "+link);
                link = link.substring(2,link.length());
            }

            if (!link.startsWith("http")) {
                link = "http://" + link;
            }

            mLink = link;
        }
    }

    @Override
    public String toString() {
        return String.format("[IMG][%1$s]", mLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mLink);
    }

    @Override
    public boolean equals(Object o) {
        // False whenever the other item's link is null, so two items without links never match.
        return (o instanceof ImageItem) && ((ImageItem) o).mLink != null && ((ImageItem) o).mLink.equalsIgnoreCase(mLink);
    }
}
