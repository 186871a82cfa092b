/*
 * Adds a body, related posts and a hot flag to the support post. It is filled either from an API
 * post, taking the body only when that post is a detail answer, or field by field from another
 * Post. Its three extra fields are parcelled after the support ones. extractCategory looks up its
 * category id among the menu categories in CategoryManager.
 */
package vn.norvavan.app.news.item.post;

import android.os.Parcel;

import java.util.List;

import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.item.temp.TempDetailPostData;
import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.app.news.util.DataUtil;

/**
 * The app's post: the support post plus its body, related posts and hot flag.
 */
public class Post extends vn.norvavan.support.app.news.item.post.Post {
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

    private String mContent;
    private List<Post> mRelatedPosts;
    private boolean mHot;

    public Post() {
    }

    protected Post(Parcel in) {
        super(in);
        mContent = in.readString();
        // Related posts are rebuilt with this class's CREATOR, so they unparcel recursively; a
        // null list stays null.
        mRelatedPosts = in.createTypedArrayList(CREATOR);
        // The hot flag travels as one byte, 1 for true.
        mHot = in.readByte() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mContent);
        dest.writeTypedList(mRelatedPosts);
        dest.writeByte(mHot ? (byte) 1 : (byte) 0);
    }

    public void copyFrom(TempPost tempPost) {
        mId = tempPost.id;
        mTitle = tempPost.title;
        mDesc = tempPost.desc;
        mThumbBig = tempPost.thumb;
        mThumbMedium = tempPost.thumbMedium;
        mCategory = tempPost.catId;
        mCategoryName = tempPost.catName;
        mAuthorName = tempPost.author;
        mSource = tempPost.link;
        mCreatedDate = tempPost.createdDate;
        mUpdatedDate = tempPost.updatedDate;
        mTags = tempPost.tags;
        mItemType = tempPost.type;
        // Related posts are converted recursively; a null related list stays null rather than
        // becoming empty.
        mRelatedPosts = tempPost.related == null ? null : DataUtil.convertToPostList(tempPost.related);
        // Only a TempDetailPostData carries a body; from a plain TempPost, mContent keeps its
        // earlier value.
        if (tempPost instanceof TempDetailPostData) {
            mContent = ((TempDetailPostData) tempPost).content;
        }
    }

    /**
     * A shallow copy: the tag and related lists are shared with the source post, not duplicated.
     * Unlike copyFrom(TempPost), it also copies the hot flag.
     */
    public void copyFrom(Post post) {
        mId = post.mId;
        mTitle = post.mTitle;
        mDesc = post.mDesc;
        mThumbBig = post.mThumbBig;
        mThumbMedium = post.mThumbMedium;
        mCategory = post.mCategory;
        mCategoryName = post.mCategoryName;
        mAuthorName = post.mAuthorName;
        mSource = post.mSource;
        mCreatedDate = post.mCreatedDate;
        mUpdatedDate = post.mUpdatedDate;
        mTags = post.mTags;
        mItemType = post.mItemType;
        mHot = post.mHot;
        mContent = post.mContent;
        mRelatedPosts = post.mRelatedPosts;
    }

    /**
     * The menu category with this post's category id, else one made from the post's fields.
     */
    @Override
    public Category extractCategory() {
        // A post with no category id gives no category.
        if (mCategory == null) {
            return null;
        }
        // The menu's own category is returned when the id is found there. On a miss, a bare
        // category is built from the post's id and name.
        Category category = CategoryManager.getInstance().findCategory(mCategory);
        if (category == null) {
            category = new Category();
            category.setId(mCategory);
            category.setTitle(mCategoryName);
        }
        return category;
    }

    @Override
    public void stripDetailContent() {
        // Drops the body and the related posts, the two parts that only the detail answer fills.
        mContent = null;
        mRelatedPosts = null;
    }

    public boolean isHot() {
        return mHot;
    }

    public void setHot(boolean hot) {
        mHot = hot;
    }

    public String getContent() {
        return mContent;
    }

    public List<Post> getRelatedPosts() {
        return mRelatedPosts;
    }
}
