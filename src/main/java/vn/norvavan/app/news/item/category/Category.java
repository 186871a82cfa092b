/*
 * Extends the support category with a display order and a list of child categories built from the
 * API's nested categories. copyFrom fills this category and, recursively, a new Category for each
 * nested one. The parcel carries the display order after the support fields, but not the children.
 */
package vn.norvavan.app.news.item.category;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.app.news.item.temp.TempCategory;

/**
 * A menu category of the app, with its sub-categories as the API sends them.
 */
public class Category extends vn.norvavan.support.app.news.item.category.Category {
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

    private int mDisplayOrder;
    /**
     * transient keeps the children out of Java serialization and Gson output; they are not
     * parcelled either.
     */
    private transient List<Category> mChildren;

    public Category() {
    }

    protected Category(Parcel in) {
        super(in);
        // The read order must match writeToParcel: the support fields first, then the order.
        mDisplayOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mDisplayOrder);
    }

    /**
     * The display name is the title; the plain name stands in when there is none.
     */
    public void copyFrom(TempCategory tempCategory) {
        mId = tempCategory.id;
        // Only a null displayName falls back to the name; an empty displayName is kept.
        mTitle = tempCategory.displayName != null ? tempCategory.displayName : tempCategory.name;
        mDisplayOrder = tempCategory.displayOrder;
        // Always a new non-null list, empty when the API sent no children; it replaces any earlier
        // children.
        mChildren = new ArrayList<>();
        if (tempCategory.children != null) {
            for (TempCategory child : tempCategory.children) {
                Category category = new Category();
                category.copyFrom(child);
                mChildren.add(category);
            }
        }
    }

    public int getDisplayOrder() {
        return mDisplayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        mDisplayOrder = displayOrder;
    }

    public List<Category> getChildren() {
        return mChildren;
    }
}
