package vn.norvavan.support.app.news.item.data;

/**
 * The full data of one post as stored in the post table (Gson JSON).
 */
public abstract class BaseDetailPostData {

    public abstract boolean hasContent();

    public abstract String getPostId();
}
