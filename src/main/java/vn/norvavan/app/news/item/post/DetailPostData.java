/*
 * Wraps a downloaded post and its body for caching and for the detail screen. copyFrom turns the
 * API answer into a Post. extractImageLinks collects the image addresses to fetch: the big and
 * medium thumbnails first, then each img src in the body, in the order they appear.
 */
package vn.norvavan.app.news.item.post;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.norvavan.app.news.item.temp.TempDetailPostData;
import vn.norvavan.support.app.news.item.data.BaseDetailPostData;

/**
 * A post with its body, as cached and downloaded. The post is stored under the JSON key
 * "mDetailPost", which NewsConfig.getBookmarkFragmentJsonKey names.
 */
public class DetailPostData extends BaseDetailPostData {
    /**
     * Captures the quoted src value of an img tag, in any letter case and with single or double
     * quotes: <IMG class="a" src='x.jpg'> yields x.jpg. An unquoted src is not matched.
     */
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private Post mDetailPost;

    public void copyFrom(TempDetailPostData tempData) {
        mDetailPost = new Post();
        mDetailPost.copyFrom(tempData);
    }

    public Post getDetailPost() {
        return mDetailPost;
    }

    @Override
    public boolean hasContent() {
        // Any non-null body counts as content, even an empty one.
        return mDetailPost != null && mDetailPost.getContent() != null;
    }

    @Override
    public String getPostId() {
        return mDetailPost == null ? null : mDetailPost.getId();
    }

    /**
     * The thumbnails and every image of the body, without repeats.
     */
    public List<String> extractImageLinks() {
        List<String> links = new ArrayList<>();
        if (mDetailPost != null) {
            addLink(links, mDetailPost.getThumbBig());
            addLink(links, mDetailPost.getThumbMedium());
            if (mDetailPost.getContent() != null) {
                Matcher matcher = IMG_SRC.matcher(mDetailPost.getContent());
                while (matcher.find()) {
                    addLink(links, matcher.group(1));
                }
            }
        }
        return links;
    }

    private static void addLink(List<String> links, String link) {
        // Skips null and empty links and any already listed, keeping the first-seen order.
        // contains makes each add linear in the list's length.
        if (link != null && link.length() > 0 && !links.contains(link)) {
            links.add(link);
        }
    }
}
