package vn.norvavan.support.app.news.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.item.post.Post;

public class DataUtil {

    /**
     * The items that are instances of clazz, in order.
     */
    public static List<?> getItems(List<? extends IFlexItem> items, Class clazz) {
        List<Object> result = new ArrayList<>();
        if (items != null) {
            for (IFlexItem item : items) {
                if (clazz.isInstance(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Up to count items of clazz starting at fromIndex, as an ArrayList, since the detail screen
     * is started with it.
     */
    public static ArrayList<? extends Post> getItems(List<Post> posts, Class<Post> clazz, int fromIndex, int count) {
        ArrayList<Post> result = new ArrayList<>();
        if (posts != null) {
            for (int i = Math.max(0, fromIndex); i < posts.size() && result.size() < count; i++) {
                if (clazz.isInstance(posts.get(i))) {
                    result.add(posts.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Tells the bookmark screen that the bookmarks changed and its list must be reloaded.
     */
    public static void markBookmarkChanged(Context context) {
        context.getSharedPreferences(Constant.SP_CONFIG, Context.MODE_PRIVATE).edit()
                .putBoolean(Constant.SP_BOOKMARK_CHANGED, true).apply();
    }
}
