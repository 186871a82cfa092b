/*
 * Adds a post list to a category so that an event can be parcelled with its newest posts and shown
 * as one row. The posts travel after the category fields, in the order writeToParcel writes them.
 */
package vn.norvavan.app.news.item.event;

import android.os.Parcel;

import java.util.List;

import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.item.post.Post;

/**
 * An event: a category-like stream of posts, shown as one row with its newest posts.
 */
public class Event extends Category {
    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    private List<Post> mPosts;

    public Event() {
    }

    protected Event(Parcel in) {
        super(in);
        // Post.CREATOR rebuilds the app's posts. A null list written by writeTypedList comes back
        // as null, not as an empty list.
        mPosts = in.createTypedArrayList(Post.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(mPosts);
    }

    public List<Post> getPosts() {
        return mPosts;
    }

    public void setPosts(List<Post> posts) {
        mPosts = posts;
    }
}
