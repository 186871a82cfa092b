/*
 * Holds a media link for the simple multimedia view type and tests whether it points at
 * youtube.com or youtu.be.
 */
package vn.norvavan.support.app.news.adapter.item;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;

/**
 * A media link shown as its thumbnail; tapping it opens the link.
 */
public class MultiMediaItem extends BaseFlexItem {
    private String mLink;

    public MultiMediaItem() {
        setViewType(ViewType.MULTI_MEDIA_SIMPLE);
    }

    public String getLink() {
        return mLink;
    }

    public void setLink(String link) {
        mLink = link;
    }

    public boolean isYoutubeVideo() {
        // Case-insensitive and whole-string: "//youtu.be/x" matches, "youtube.com/x" does not,
        // since "//" is required.
        return mLink != null && mLink.matches("(?i)^(https?:)?//(www\\.|m\\.)?(youtube\\.com|youtu\\.be)/.*");
    }
}
