/*
 * Holds a group of posts plus an optional event name and location on top of the base group flex
 * item, and carries them across a Parcel. writeToParcel writes the base state, the post list, the
 * countable flag and the two strings in that order. The Parcel constructor must read them back in
 * exactly that order, after super, or the fields are misread. The counting methods return 0 for a
 * null or empty list instead of failing.
 */
package vn.norvavan.support.app.news.item.category;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.app.news.adapter.BaseGroupFlexItem;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.util.Util;

public class PostGroup extends BaseGroupFlexItem {

    public static final Parcelable.Creator<PostGroup> CREATOR = new Parcelable.Creator<PostGroup>() {
        @Override
        public PostGroup createFromParcel(Parcel source) {
            return new PostGroup(source);
        }

        @Override
        public PostGroup[] newArray(int size) {
            return new PostGroup[size];
        }
    };
    private List<Post> mPosts;
    private boolean mCanCount = true;
    private String mEventName, mEventLocation;

    public PostGroup() {
    }

    protected PostGroup(Parcel in) {
        super(in);
        this.mPosts = in.createTypedArrayList(Post.CREATOR);
        // The flag travels as a single byte where 1 means true and anything else false.
        this.mCanCount = in.readByte() == 1;
        this.mEventName = in.readString();
        this.mEventLocation = in.readString();
    }

    /**
     * Relies on Post.equals for the match; returns false for a null or empty list.
     */
    public boolean contains(Post post) {
        if (Util.isListValid(mPosts)) {
            return mPosts.contains(post);
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return number of post in this list
     */
    public int getCount() {
        return getCount(null);
    }

    /**
     * With a class, counts only posts that are instances of it, subclasses included; for example
     * if two of three posts are of the given type it returns 2, while a null class counts every
     * post.
     */
    public int getCount(Class clazz) {
        if (Util.isListValid(mPosts)) {
            if (clazz == null) {
                return mPosts.size();
            }
            int count = 0;
            for (Post post : mPosts) {
                if (clazz.isInstance(post)) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    /**
     * Counts posts whose canCount() is true, but only while the group itself is countable; a group
     * with mCanCount false reports 0 whatever it holds.
     */
    public int getCountableItem() {
        if (mCanCount && Util.isListValid(mPosts)) {
            int count = 0;
            for (Post post : mPosts) {
                if (post.canCount()) {
                    count++;
                }
            }
            return count;
        }
        return 0;
    }

    public String getEventLocation() {
        return mEventLocation;
    }

    public void setEventLocation(String eventLocation) {
        this.mEventLocation = eventLocation;
    }

    public String getEventName() {
        return mEventName;
    }

    public void setEventName(String eventName) {
        this.mEventName = eventName;
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    /**
     * Copies the elements into the group's own list rather than keeping the caller's list, so
     * later changes to the argument do not reach the group; a null or empty argument leaves an
     * empty list.
     */
    public void setPosts(List<? extends Post> posts) {
        if (mPosts == null) mPosts = new ArrayList<>();
        mPosts.clear();
        if (Util.isListValid(posts)) {
            mPosts.addAll(posts);
        }
    }

    /**
     * Applies one view type to the posts present now; posts set later through setPosts keep their
     * own type.
     */
    public void setChildViewType(int childViewType) {
        if (Util.isListValid(mPosts)) {
            for (Post post : mPosts) {
                post.setViewType(childViewType);
            }
        }
    }

    public void trackPostShown() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.mPosts);
        dest.writeByte(this.mCanCount ? (byte) 1 : (byte) 0);
        dest.writeString(this.mEventName);
        dest.writeString(this.mEventLocation);
    }
}
