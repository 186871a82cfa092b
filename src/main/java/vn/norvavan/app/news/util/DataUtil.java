/*
 * Static helpers that turn API temp objects into app items and list items into tracking items.
 * convertToPostList copies each TempPost into a new Post, and the hot and event converters build
 * on it, marking posts hot or wrapping each event's posts in an Event with the EVENT view type.
 * buildFlexItemForAntsInsightItem adds Items to an EventBuilder, recursing into a PostGroup's
 * posts.
 */
package vn.norvavan.app.news.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import vn.norvavan.app.news.adapter.NewsAdapter;
import vn.norvavan.app.news.item.event.Event;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.item.temp.TempEvent;
import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.insight.TrackHelper;
import vn.norvavan.insight.tools.Item;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.category.PostGroup;

/**
 * Turns API answers into the app's items and list items into tracking items.
 */
public class DataUtil {

    public static List<Post> convertToPostList(List<TempPost> tempPosts) {
        List<Post> posts = new ArrayList<>();
        // A null input gives an empty list, never null, which the callers below rely on when they
        // iterate the result.
        if (tempPosts != null) {
            for (TempPost tempPost : tempPosts) {
                Post post = new Post();
                post.copyFrom(tempPost);
                posts.add(post);
            }
        }
        return posts;
    }

    /**
     * Posts of the hot list, each marked hot.
     */
    public static Collection<? extends IFlexItem> convertToHotPostList(List<TempPost> tempPosts) {
        // For example, three temp posts give three new Posts, each with setHot(true), and a null
        // list gives an empty collection.
        List<Post> posts = convertToPostList(tempPosts);
        for (Post post : posts) {
            post.setHot(true);
        }
        return posts;
    }

    /**
     * @param skipEmpty leaves out events that carry no post
     */
    public static List<Event> convertToEventList(List<TempEvent> tempEvents, boolean skipEmpty) {
        List<Event> events = new ArrayList<>();
        // tempEvents itself must be non-null; an event whose posts field is null gets an empty
        // post list from convertToPostList.
        for (TempEvent tempEvent : tempEvents) {
            List<Post> posts = convertToPostList(tempEvent.posts);
            // An event with no posts is dropped when skipEmpty is true; otherwise it is kept with
            // an empty post list.
            if (skipEmpty && posts.isEmpty()) {
                continue;
            }
            Event event = new Event();
            event.setId(tempEvent.id);
            event.setTitle(tempEvent.name);
            event.setDesc(tempEvent.desc);
            event.setPosts(posts);
            event.setViewType(NewsAdapter.EVENT);
            events.add(event);
        }
        return events;
    }

    public static TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int position) {
        // The score defaults to 0 for callers that have none.
        return buildFlexItemForAntsInsightItem(eventBuilder, item, position, 0d);
    }

    /**
     * Adds one tracking item per post: the post itself, or each post of a group.
     */
    public static TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int position, double score) {
        // The check is against the support library's Post type, so any subclass of it is tracked;
        // items of other types that are not groups add nothing.
        if (item instanceof vn.norvavan.support.app.news.item.post.Post) {
            vn.norvavan.support.app.news.item.post.Post post = (vn.norvavan.support.app.news.item.post.Post) item;
            eventBuilder.addItem(new Item(post.getId(), post.getTitle(), position, score));
        } else if (item instanceof PostGroup && ((PostGroup) item).getPosts() != null) {
            for (vn.norvavan.support.app.news.item.post.Post post : ((PostGroup) item).getPosts()) {
                // Every post in a group gets the group's position and score: a group at position 3
                // holding two posts adds two items, both at position 3.
                buildFlexItemForAntsInsightItem(eventBuilder, post, position, score);
            }
        }
        return eventBuilder;
    }
}
