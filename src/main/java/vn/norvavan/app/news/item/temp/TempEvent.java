package vn.norvavan.app.news.item.temp;

import java.util.List;

/**
 * An event as the news API sends it, with its newest posts.
 */
public class TempEvent {
    public String id;
    public String name;
    public String desc;
    public List<TempPost> posts;
}
