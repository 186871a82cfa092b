/*
 * Holds the list-level fields of a news post on top of the base id and title, and moves them
 * through a Parcel in a fixed field order that the reading constructor repeats exactly. Helpers
 * turn the stored strings into what a list row needs: a relative update time, a type icon for
 * photo or video posts, and a Category built from the category id and name. Equality and hashing
 * go by id only.
 */
package vn.norvavan.support.app.news.item.post;

import android.content.Context;
import android.os.Parcel;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.item.category.Category;
import vn.norvavan.support.app.news.util.Util;

/**
 * A news post as lists show it. Two posts are equal when their ids are.
 */
public class Post extends BaseFlexItem {
    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    protected String mThumbMedium;
    protected String mCategory;
    protected String mCategoryName;
    protected String mAuthorName;
    protected String mCreatedDate;
    protected String mUpdatedDate;
    protected List<String> mTags;
    protected String mSource;
    /**
     * 0: text, 1: photo, 2: video.
     */
    protected int mItemType;
    protected boolean mUseDefaultAction;

    public Post() {
    }

    protected Post(Parcel in) {
        super(in);
        mThumbMedium = in.readString();
        mCategory = in.readString();
        mCategoryName = in.readString();
        mAuthorName = in.readString();
        mCreatedDate = in.readString();
        mUpdatedDate = in.readString();
        mTags = in.createStringArrayList();
        mSource = in.readString();
        mItemType = in.readInt();
        // Booleans travel as one byte, 1 for true, matching writeToParcel.
        mUseDefaultAction = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, and every field below must be written in the same order the
        // Parcel constructor reads them, or values land in the wrong fields.
        super.writeToParcel(dest, flags);
        dest.writeString(mThumbMedium);
        dest.writeString(mCategory);
        dest.writeString(mCategoryName);
        dest.writeString(mAuthorName);
        dest.writeString(mCreatedDate);
        dest.writeString(mUpdatedDate);
        dest.writeStringList(mTags);
        dest.writeString(mSource);
        dest.writeInt(mItemType);
        dest.writeByte(mUseDefaultAction ? (byte) 1 : (byte) 0);
    }

    public boolean canCount() {
        return true;
    }

    /**
     * Drops what a list does not need once the post is read back from the database.
     */
    public void stripDetailContent() {
    }

    /**
     * The updated date as a time relative to now, or null when it has none.
     */
    public CharSequence getFormattedUpdatedDate(Context context) {
        // The result of Util is used as seconds, since it is multiplied by 1000 for milliseconds;
        // 0 or less counts as no date and gives null. For example 1500000000 becomes 1500000000000
        // ms and is shown relative to now at minute resolution.
        long seconds = Util.formatStringTimeToLong(mUpdatedDate);
        return seconds <= 0 ? null : DateUtils.getRelativeTimeSpanString(seconds * 1000L,
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }

    public int getItemTypeDrawableId() {
        // An item type of 2 gives the video icon and 1 gives the photo icon; any other value, text
        // posts included, gives 0, which is no resource.
        return mItemType == 2 ? R.drawable.ic_type_video : mItemType == 1 ? R.drawable.ic_type_photo : 0;
    }

    public Category extractCategory() {
        // Without a category id there is no Category; the name may still be null in the one
        // returned.
        return mCategory == null ? null : new Category(mCategory, mCategoryName);
    }

    public List<? extends Category> extractCategories() {
        // The list has at most one element, the post's own category, and is empty when the post
        // has none.
        List<Category> categories = new ArrayList<>();
        Category category = extractCategory();
        if (category != null) {
            categories.add(category);
        }
        return categories;
    }

    public String getThumbMedium() {
        return mThumbMedium;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public void setCategoryName(String categoryName) {
        mCategoryName = categoryName;
    }

    public String getAuthorName() {
        return mAuthorName;
    }

    public String getCreatedDate() {
        return mCreatedDate;
    }

    public void setCreatedDate(String createdDate) {
        mCreatedDate = createdDate;
    }

    public String getUpdatedDate() {
        return mUpdatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        mUpdatedDate = updatedDate;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        mTags = tags;
    }

    public String getSource() {
        return mSource;
    }

    public boolean isUseDefaultAction() {
        return mUseDefaultAction;
    }

    public void setUseDefaultAction(boolean useDefaultAction) {
        mUseDefaultAction = useDefaultAction;
    }

    @Override
    public boolean equals(Object o) {
        // A post with a null id equals nothing, not even itself; no other field takes part.
        return o instanceof Post && mId != null && mId.equals(((Post) o).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? 0 : mId.hashCode();
    }

    @Override
    public String toString() {
        return "[Post][" + mId + "][" + mTitle + "]";
    }
}
