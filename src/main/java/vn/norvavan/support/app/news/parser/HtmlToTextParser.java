/*
 * Walks the HTML with a tag regex, collecting text into a buffer and cutting it into a TextItem
 * whenever a media tag, a handled tag or a dropped tag is met. For an opening tag the parser
 * searches ahead for the closing tag of the same name to get its inner HTML and src, then jumps
 * past it. flushText simplifies the collected HTML with toSimpleHtml before making an item, and
 * attr() reads one attribute value out of a tag's attribute text.
 */
package vn.norvavan.support.app.news.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.app.news.adapter.item.MultiMediaItem;
import vn.norvavan.support.app.news.adapter.item.TextItem;
import vn.norvavan.support.app.news.adapter.item.VideoItem;

/**
 * Splits an HTML body into list items: the text between media becomes TextItems (inline tags
 * kept, paragraphs separated by blank lines), {@code <img>} an ImageItem, {@code <video>},
 * {@code <iframe>} and {@code <embed>} a VideoItem, or a MultiMediaItem for YouTube media. Tags the
 * handler wants become the handler's item.
 */
public class HtmlToTextParser {
    /**
     * Group 1 is the slash of a closing tag, group 2 the tag name, and group 3 the rest of the tag
     * up to its '>', attributes included.
     */
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>");
    /**
     * Captures the id after embed/, v= or youtu.be/, for example abc-123 from watch?v=abc-123.
     */
    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:embed/|v=|youtu\\.be/)([\\w-]+)");
    private static final List<String> INLINE = Arrays.asList("a", "b", "strong", "i", "em", "u", "sub", "sup", "small", "big");
    private static final List<String> MEDIA = Arrays.asList("video", "iframe", "embed");
    /**
     * Regex alternatives that are matched against the whole lowercase tag name.
     */
    private static final String BLOCK = "p|div|li|ul|ol|blockquote|table|tr|section|article|figure|figcaption|h[1-6]";

    /**
     * @param extra names of further tags dropped with their content, besides script and style
     */
    public List<IFlexItem> parseSimple(String html, OnCustomTagHandler handler, VideoOptions videoOptions, String[] extra) {
        List<IFlexItem> items = new ArrayList<>();
        if (html == null) {
            return items;
        }
        // Names are stored lowercase because tag names are lowercased before they are looked up.
        List<String> dropped = new ArrayList<>(Arrays.asList("script", "style"));
        if (extra != null) {
            for (String one : extra) {
                dropped.add(one.toLowerCase(Locale.US));
            }
        }
        StringBuilder text = new StringBuilder();
        Matcher matcher = TAG.matcher(html);
        int pos = 0;
        // pos marks the end of what has been consumed; find(pos) resets the matcher and starts
        // there, so the jumps past closed elements hold.
        while (matcher.find(pos)) {
            text.append(html, pos, matcher.start());
            pos = matcher.end();
            String name = matcher.group(2).toLowerCase(Locale.US), attrs = matcher.group(3);
            // Closing tags stay in the text as written; toSimpleHtml decides what they turn into.
            if (matcher.group(1).length() > 0) {
                text.append(matcher.group());
                continue;
            }
            // img, embed and any tag ending in '/' have no closing tag and so no inner HTML.
            boolean isVoid = "img".equals(name) || "embed".equals(name) || attrs.endsWith("/");
            // Takes the first later closing tag of the same name, ignoring case, so an element
            // nested in one of the same name ends at the inner close.
            Matcher end = Pattern.compile("</" + name + "\\b", Pattern.CASE_INSENSITIVE).matcher(html);
            int close = !isVoid && end.find(pos) ? end.start() : -1;
            String inner = close < 0 ? "" : html.substring(pos, close);
            // With a closing tag parsing resumes after its '>', otherwise right after the opening
            // tag.
            int after = close < 0 ? pos : html.indexOf('>', close) + 1;
            String src = attr(attrs, "src");
            // A video without its own src takes the first src found inside it, such as on a source
            // element.
            if (src == null && "video".equals(name)) {
                src = attr(inner, "src");
            }
            String content = src != null ? src : inner;

            IFlexItem item = null;
            // Dropped tags lose their content too, because pos jumps past the closing tag.
            if (dropped.contains(name)) {
                // nothing shown
            } else if (handler != null && handler.wantToHandleThisTag(name, content)) {
                // The handler is asked before the built-in cases, so it can also take over img and
                // media tags.
                item = handler.onHandleTag(name, content);
            } else if ("img".equals(name)) {
                if (!TextUtils.isEmpty(src)) {
                    item = new ImageItem();
                    ((ImageItem) item).setLink(src);
                }
            } else if (MEDIA.contains(name)) {
                item = createMedia(name, src, attrs, videoOptions);
            } else {
                // Any other opening tag stays in the buffer and its content is read as ordinary
                // text.
                text.append(matcher.group());
                continue;
            }
            // Text before the item is flushed first so items keep document order; this happens
            // even when the item is null.
            flushText(items, text);
            if (item != null) {
                items.add(item);
            }
            // When no '>' follows the closing tag, indexOf gives -1 and after becomes 0; max keeps
            // pos from moving backwards so the loop ends.
            pos = Math.max(after, pos);
        }
        text.append(html.substring(pos));
        flushText(items, text);
        return items;
    }

    private static IFlexItem createMedia(String name, String src, String attrs, VideoOptions options) {
        // Media without a src yields no item, while the text before it is still flushed.
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        MultiMediaItem item = new MultiMediaItem();
        // Protocol-relative links such as //host/v.mp4 get an http: scheme.
        item.setLink(src.startsWith("//") ? "http:" + src : src);
        // YouTube media stays a MultiMediaItem with a thumbnail built from the video id; other
        // sources become VideoItems that use the poster attribute as thumbnail.
        if (item.isYoutubeVideo()) {
            Matcher id = YOUTUBE_ID.matcher(src);
            if (id.find()) {
                item.setThumbBig("https://img.youtube.com/vi/" + id.group(1) + "/hqdefault.jpg");
            }
        } else {
            VideoItem video = new VideoItem();
            video.setLink(item.getLink());
            video.setThumbBig(attr(attrs, "poster"));
            // Only a video tag with videoType 2 plays natively; iframe and embed always use the
            // web view.
            video.setViewType("video".equals(name) && options != null && options.videoType == 2
                    ? ViewType.VIDEO_ITEM_NATIVE : ViewType.VIDEO_ITEM_WEB_VIEW);
            item = video;
        }
        item.setTitle(attr(attrs, "title"));
        return item;
    }

    private static void flushText(List<IFlexItem> items, StringBuilder html) {
        String content = toSimpleHtml(html.toString());
        html.setLength(0);
        // Text made only of tags, &nbsp; and whitespace produces no item, and the buffer is
        // cleared either way.
        if (content.replaceAll("<[^>]*>|&nbsp;", "").trim().length() > 0) {
            TextItem item = new TextItem();
            item.setContent(content);
            items.add(item);
        }
    }

    /**
     * Keeps the inline tags (links with their href only), turns line breaks into "\n" and block
     * tags into paragraph breaks ("\n\n"), drops the other tags.
     */
    private static String toSimpleHtml(String html) {
        StringBuffer out = new StringBuffer();
        // Every whitespace run, newlines included, becomes one space first, so line breaks come
        // only from br and block tags.
        Matcher matcher = TAG.matcher(html.replaceAll("\\s+", " "));
        while (matcher.find()) {
            String name = matcher.group(2).toLowerCase(Locale.US), slash = matcher.group(1);
            String replacement = "";
            if ("br".equals(name)) {
                replacement = "\n";
            } else if (INLINE.contains(name)) {
                // Only opening a tags keep an href, HTML-encoded; all other attributes are
                // dropped.
                String href = "a".equals(name) && slash.isEmpty() ? attr(matcher.group(3), "href") : null;
                replacement = href == null ? "<" + slash + name + ">" : "<a href=\"" + TextUtils.htmlEncode(href) + "\">";
            } else if (name.matches(BLOCK)) {
                // headings stay bold
                replacement = !name.matches("h[1-6]") ? "\n\n" : slash.isEmpty() ? "\n\n<b>" : "</b>\n\n";
            }
            // Tags that match no case get the empty replacement and vanish; quoteReplacement stops
            // a $ or backslash in an href being read as a group reference.
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(out);
        // Spaces around newlines are removed and runs of three or more newlines collapse to one
        // blank line, so "a\n\n\n\nb" becomes "a\n\nb".
        return out.toString().replaceAll(" *\n *", "\n").replaceAll("\n{3,}", "\n\n").trim();
    }

    private static String attr(String attrs, String name) {
        // The leading \s needs whitespace before the name, so src does not match inside data-src;
        // values may be double-quoted, single-quoted or bare.
        Matcher matcher = Pattern.compile("(?i)\\s" + name + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))").matcher(attrs);
        if (!matcher.find()) {
            return null;
        }
        // Only one of the three groups is set, depending on how the value was quoted.
        String value = matcher.group(1) != null ? matcher.group(1) : matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
        // Only &amp; is decoded; other entities stay as written.
        return value.trim().replace("&amp;", "&");
    }

    public static class VideoOptions {
        /**
         * How a {@code <video>} plays: 2 in a native player (VIDEO_ITEM_NATIVE), else in a web view.
         */
        public int videoType;
    }

    /**
     * Lets the caller turn some tags into its own items.
     */
    public interface OnCustomTagHandler {
        /**
         * @param tagContent the tag's src attribute, or its inner HTML when it has none
         * @return the item shown for the tag; null shows nothing
         */
        IFlexItem onHandleTag(String tagName, String tagContent);

        /**
         * Asked for each opening tag that is not dropped, before any built-in handling; true sends
         * the tag to onHandleTag.
         */
        boolean wantToHandleThisTag(String tagName, String tagContent);
    }
}
