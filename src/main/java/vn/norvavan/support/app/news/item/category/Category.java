/*
 * Holds a category id and title, which are inherited fields, plus a tag flag, and moves them
 * through a Parcel. The base fields go first and one byte for the flag follows, so the reading
 * constructor and writeToParcel must keep that order. Equality and hashing use only the id.
 */
package vn.norvavan.support.app.news.item.category;

import android.os.Parcel;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;

/**
 * A news category, or a tag when isTag is set. Two categories are equal when their ids are.
 */
public class Category extends BaseFlexItem {
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    protected boolean mIsTag;

    public Category() {
    }

    public Category(String id, String title) {
        mId = id;
        mTitle = title;
    }

    protected Category(Parcel in) {
        super(in);
        // Reads the single byte written by writeToParcel; any value other than 1 reads as false.
        mIsTag = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(mIsTag ? (byte) 1 : (byte) 0);
    }

    public boolean isTag() {
        return mIsTag;
    }

    public void setTag(boolean tag) {
        mIsTag = tag;
    }

    @Override
    public boolean equals(Object o) {
        // A category with a null id equals nothing, not even itself, and two categories with the
        // same id are equal even when only one is a tag.
        return o instanceof Category && mId != null && mId.equals(((Category) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }
}
