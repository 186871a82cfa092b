package vn.norvavan.app.news.item.temp;

import java.util.List;

/**
 * A post as the news API sends it. Dates use the "yyyy-MM-dd HH:mm:ss" pattern.
 */
public class TempPost {
    public String id;
    public String title;
    public String desc;
    public String thumb;
    public String thumbMedium;
    public String catId;
    public String catName;
    public String author;
    public String link;
    public String createdDate;
    public String updatedDate;
    public List<String> tags;
    /**
     * 0: text, 1: photo, 2: video.
     */
    public int type;
    /**
     * Only the detail answer fills it.
     */
    public List<TempPost> related;
}
