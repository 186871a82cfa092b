/*
 * Shows one news post as a scrolling list of flex items: a header, the post body parsed from HTML,
 * a big native ad and, when present, related posts. preFillItems builds a header from the post
 * passed in the arguments; onLoadCacheItems parses stored detail data, and onLoadOnlineItems
 * fetches the post from the API, caches it, parses it and otherwise falls back to the cached items
 * or an error text. parseDetailData builds the items on the loading thread and posts
 * resolveMissingInfo to the UI thread, which copies the loaded post into mPost and patches the
 * header items already shown. Clicks and inner links go to an image gallery, another detail
 * screen, a browser view or a video player, and the bookmark, share and hands-free buttons act on
 * mPost.
 */
package vn.norvavan.app.news.screen.detail.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.adapter.NewsAdapter;
import vn.norvavan.app.news.adapter.ShareAdapter;
import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.item.post.DetailPostData;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.item.temp.TempDetailPostData;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.ad.item.NativeItem;
import vn.norvavan.support.app.news.ad.item.Web250Item;
import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.adapter.decoration.FlexItemDecorator;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.adapter.holder.ImageOnlyHolder;
import vn.norvavan.support.app.news.adapter.holder.ItemSmallHolder;
import vn.norvavan.support.app.news.adapter.holder.MultiMediaHolder;
import vn.norvavan.support.app.news.adapter.holder.PostDetailHeaderHolder;
import vn.norvavan.support.app.news.adapter.holder.TransViewHolder;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.app.news.adapter.item.MultiMediaItem;
import vn.norvavan.support.app.news.adapter.item.TextItem;
import vn.norvavan.support.app.news.adapter.item.VideoItem;
import vn.norvavan.support.app.news.comment.NewsComment;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.helper.SocialHelper;
import vn.norvavan.support.app.news.item.data.ContentData;
import vn.norvavan.support.app.news.parser.HtmlToTextParser;
import vn.norvavan.support.app.news.screen.detail.fragment.DetailContentItemNativeListFragment;
import vn.norvavan.support.app.news.util.DataUtil;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

public class DetailPostNormalFragment extends DetailContentItemNativeListFragment {
    private static final String TAG = DetailPostNormalFragment.class.getSimpleName();

    /**
     * Set from the loaded post in resolveMissingInfo.
     */
    protected Category mCategory;

    /**
     * Read from the fragment arguments in onCreate and later overwritten field by field with the
     * loaded post; getAPILink, createHeaderItems and others read it without a null check.
     */
    protected Post mPost;
    /**
     * Current bookmark state. It is read from the database in initViews and flipped by the
     * bookmark button only when the database call succeeds.
     */
    private boolean mBookmarked;

    /**
     * Kept from the last parsed detail data so that trackRelatedPosts can report the related posts
     * after they have been shown.
     */
    private List<Post> mRelatedPosts;
    private View mAdsViewLayout;

    private ImageButton mIbHandFree, mIbBookmark;

    /**
     * Splits the longest text item into one text item per paragraph, each with the standard side
     * margins, and puts a Web250Item among them. The position from findItemWithMaxLength selects
     * the list entry that is replaced by the split items.
     */
    private List<IFlexItem> addAdsIntoContent(List<IFlexItem> itemList) {
        TextItemWithPosition textItemWithPosition = findItemWithMaxLength(itemList);
        TextItem longestTextItem = textItemWithPosition.mItem;
        List<IFlexItem> separatedTextItem = new ArrayList<>();
        int position = textItemWithPosition.position;

        if (longestTextItem != null && longestTextItem.getContent().length() > 0) {
            // Paragraphs are separated by a blank line, and the break is restored as two br tags
            // on each piece so the pieces render with the same spacing as the unsplit text.
            for (String one : longestTextItem.getContent().toString().split("\n\n")) {
                if (one.length() > 0) {
                    TextItem temp = new TextItem();
                    temp.setContent(one + "<br><br>");
                    temp.setItemDecorator(createDecorator());
                    separatedTextItem.add(temp);
                }
            }
        }

        if (Util.isListValid(separatedTextItem)) {
            // size() / 2 is integer division, so 5 paragraphs put the ad at index 2 (after two
            // paragraphs) and 4 paragraphs also put it at index 2.
            separatedTextItem.add(Math.round(separatedTextItem.size() / 2), new Web250Item());
        }

        itemList.remove(position);
        itemList.addAll(position, separatedTextItem);

        return itemList;
    }

    /**
     * Null-tolerant comparison: a null item loses to the other item, and between two items the one
     * with the longer content wins, with ties going to differentDextItem. If either content is
     * null the result is null, which findItemWithMaxLength then carries forward as its new running
     * value.
     */
    private TextItem compareTextItem(TextItem textItem, TextItem differentTextItem) {
        if (textItem == null || differentTextItem == null) {
            if (textItem == null) {
                return differentTextItem;
            } else {
                return textItem;
            }
        }

        if (textItem.getContent() == null || differentTextItem.getContent() == null) {
            return null;
        }

        return textItem.getContent().length() > differentTextItem.getContent().length()
                ? textItem : differentTextItem;
    }

    /**
     * Gives a fresh decorator with margin_normal on the left and right only.
     */
    private FlexItemDecorator createDecorator() {
        int margin = getActivity().getResources().getDimensionPixelSize(R.dimen.margin_normal);
        FlexItemDecorator itemDecorator = new FlexItemDecorator();

        itemDecorator.setMarginLeft(margin);
        itemDecorator.setMarginRight(margin);

        return itemDecorator;
    }

    /**
     * Builds the header from the loaded post, including its tags, and falls back to the header
     * from mPost when the data or its post is null.
     */
    private List<? extends IFlexItem> createFullHeaderItems(DetailPostData postData) {
        if (postData == null) {
            return createHeaderItems();
        }

        Post post = postData.getDetailPost();

        if (post == null) {
            return createHeaderItems();
        }

        List<Post> headerItemList = new ArrayList<>();

        Post headerPost = new Post();
        headerPost.setTitle(post.getTitle());
        headerPost.setCategory(post.getCategory());
        headerPost.setCategoryName(post.getCategoryName());
        headerPost.setCreatedDate(post.getCreatedDate());
        headerPost.setUpdatedDate(post.getUpdatedDate());
        headerPost.setDesc(post.getDesc());
        headerPost.setThumbBig(post.getThumbBig());
        // ITEM_DETAIL_HEADER is the view type that resolveMissingInfo looks up to patch headers
        // after loading.
        headerPost.setViewType(ViewType.ITEM_DETAIL_HEADER);
        headerPost.setTags(post.getTags());
        headerPost.setUseDefaultAction(true);

        headerItemList.add(headerPost);

        return headerItemList;
    }

    /**
     * Builds the header from the post passed in the arguments. A post without a title gives an
     * empty list, so the screen starts with no header until loaded data brings one.
     */
    private List<? extends IFlexItem> createHeaderItems() {
        if (mPost.getTitle() == null) {
            return new ArrayList<>();
        } else {
            List<Post> headerItemList = new ArrayList<>();

            Post headerPost = new Post();
            headerPost.setCategory(mPost.getCategory());
            headerPost.setTitle(mPost.getTitle());
            headerPost.setCategoryName(mPost.getCategoryName());
            headerPost.setCreatedDate(mPost.getCreatedDate());
            headerPost.setUpdatedDate(mPost.getUpdatedDate());
            headerPost.setDesc(mPost.getDesc());
            headerPost.setThumbBig(mPost.getThumbBig());
            headerPost.setViewType(ViewType.ITEM_DETAIL_HEADER);
            headerPost.setUseDefaultAction(true);

            headerItemList.add(headerPost);

            return headerItemList;
        }
    }

    /**
     * Returns the new bookmark state: true only when the database stored the favourite. A null
     * mPost counts as a failure and shows the failure message.
     */
    private boolean doBookmark() {
        boolean ok = false;

        if (mPost != null) {
            ok = DBAccess.getInstance().getPostDB().insertOrUpdateFavorites(mPost, true);
        }

        if (ok) {
            // Only a successful change marks bookmarks as changed and sends the tracking event;
            // the snack bar message is shown in both cases.
            DataUtil.markBookmarkChanged(getActivity());
            trackBookmarkAction(true);
        }

        showShortSnackBar(ok ? getString(R.string.bookmark_success) : getString(R.string.bookmark_failed));

        return ok;
    }

    /**
     * Gathers the gallery images: the post's big thumbnail first, then every adapter item of the
     * given view type, keeping only ImageItems and dropping duplicates by equals. Returns null
     * when there is no post or the thumbnail link is null or empty, so no gallery opens without a
     * thumbnail.
     */
    private List<ImageItem> extractImgItems(int viewType) {
        if (mPost != null) {
            String imgLink = mPost.getThumbBig();

            if (imgLink != null && imgLink.length() >= 1) {
                ImageItem item = new ImageItem();
                item.setLink(imgLink);

                List<IFlexItem> allItems = new ArrayList<>();
                allItems.add(item);

                List<IFlexItem> itemsInDetailPost = mAdapter.getItemsByViewType(
                        viewType);

                if (Util.isListValid(itemsInDetailPost)) {
                    allItems.addAll(itemsInDetailPost);
                }

                if (Util.isListValid(allItems)) {
                    List<ImageItem> copyList = new ArrayList<>();

                    for (IFlexItem one : allItems) {
                        if (one instanceof ImageItem) {
                            ImageItem imageItem = (ImageItem) one;

                            if (!copyList.contains(imageItem)) {
                                copyList.add(imageItem);
                            }
                        }
                    }

                    return copyList;
                }
            }
        }

        return null;
    }

    /**
     * Scans all items, folding each TextItem into the running longest through compareTextItem.
     * position is incremented for every item, whatever its type, so it ends as the index of the
     * last item scanned, and it stays -1 for an empty list.
     */
    private TextItemWithPosition findItemWithMaxLength(List<IFlexItem> items) {
        int position = -1;
        TextItem longest = null;

        if (Util.isListValid(items)) {
            for (IFlexItem item : items) {
                position = position + 1;
                if (item instanceof TextItem) {
                    longest = compareTextItem(longest, (TextItem) item);
                }
            }
        }

        TextItemWithPosition result = new TextItemWithPosition();
        result.position = position;
        result.mItem = longest;

        return result;
    }

    /**
     * Opens the gallery at index 0, which is the post thumbnail because extractImgItems puts it
     * first.
     */
    private void openImageGallery(int viewType) {
        List<ImageItem> undupItems = extractImgItems(
                viewType);

        if (Util.isListValid(undupItems)) {
            showImageViewer(undupItems, 0);
        }
    }

    /**
     * Opens the gallery on the clicked image, using the clicked item's own view type to collect
     * the sibling images.
     */
    private void openImageGallery(ImageItem selectedItem) {
        List<ImageItem> undupItems = extractImgItems(selectedItem.getViewType());

        if (Util.isListValid(undupItems)) {
            showImageViewer(undupItems, Util.findItem(undupItems, selectedItem));
        }
    }

    /**
     * Returns true only when a native screen was started, so handleInnerLink can fall back to a
     * browser view. Tag links go to openTagFromLink, which returns false, so they always end in
     * the browser view.
     */
    private boolean openPostDetailFromLink(String link) {
        boolean okay = false;
        if (link.contains("newsfeed.example/tags/")) {
            okay =  openTagFromLink(link);
        } else {
            // split drops trailing empty strings, so a link ending in /12345/some-title yields
            // 12345 as the second-to-last token, while a link ending in /12345/ yields the segment
            // before 12345, which fails the digit check when it is not numeric.
            String[] tokens = link.split("/");

            if (tokens.length >= 3) {
                // the post id is the second-to-last path segment
                String postId = tokens[tokens.length - 2];

                if (postId.length() > 0 && TextUtils.isDigitsOnly(postId)) {
                    Post post = new Post();
                    post.setId(postId);
                    startDetailActivity(post);
                    okay = true;
                }
            }
        }
        return okay;
    }

    private boolean openTagFromLink(String link) {
        return false;
    }

    /**
     * Opens the link in any app that handles ACTION_VIEW. When the host activity is not a
     * BaseActivity nothing happens at all; when no app can handle the link a message is shown.
     */
    private void openWebView(String link) {
        Intent launchRichWebActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        if (getActivity() instanceof BaseActivity) {
            if (((BaseActivity) getActivity()).canHandleIntent(launchRichWebActivity)) {
                startActivity(launchRichWebActivity);
            } else {
                showShortSnackBar(getString(R.string.msg_no_activity_found));
            }
        }
    }

    /**
     * Parses with the header items included.
     */
    private List<? extends IFlexItem> parseDetailData(final DetailPostData postData, final boolean online) {
        return parseDetailData(postData, online, true);
    }

    /**
     * Runs on the loading thread. It builds the header, the body items, a big native ad item and
     * the related-post section, in that order. A null return tells the callers that nothing could
     * be built, which also happens when the activity is gone.
     */
    private List<? extends IFlexItem> parseDetailData(final DetailPostData postData, final boolean online, boolean parseHeaderItems) {
        List<IFlexItem> flexItems = new ArrayList<>();

        if (parseHeaderItems) {
            List<? extends IFlexItem> headerFlexItems = createFullHeaderItems(postData);
            flexItems.addAll(headerFlexItems);
        }

        // postData must be non-null here. Data without a post (a removed post) gives nothing, so
        // the callers fall back to the cache or the error text.
        final Post detailPost = postData.getDetailPost();
        if (detailPost == null) {
            return null;
        }

        // The header patch and the loaded notification touch the adapter and views, so they are
        // posted to the UI thread and may run before or after the items built here are returned.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resolveMissingInfo(postData);
                    onDetailPostLoaded(detailPost, online);
                }
            });
        }

        String content = detailPost.getContent();

        // The empty String array is passed as the parser's last argument, so nothing extra is
        // given there.
        HtmlToTextParser parser = new HtmlToTextParser();
        HtmlToTextParser.VideoOptions parserVideoOptions = new HtmlToTextParser.VideoOptions();
        parserVideoOptions.videoType = 2;
        // Only iframe tags are intercepted. A non-empty iframe becomes a video item of view type
        // VIDEO_ITEM_WEB_VIEW, and an empty one yields null.
        List<IFlexItem> contentItems = parser.parseSimple(content, new HtmlToTextParser.OnCustomTagHandler() {
            @Override
            public IFlexItem onHandleTag(String tagName, String tagContent) {
                if (!TextUtils.isEmpty(tagContent) && "iframe".equalsIgnoreCase(tagName)) {
                    VideoItem iframeVideo = new VideoItem();
                    iframeVideo.setLink(tagContent);
                    iframeVideo.setViewType(ViewType.VIDEO_ITEM_WEB_VIEW);
                    return iframeVideo;
                }
                return null;
            }

            @Override
            public boolean wantToHandleThisTag(String tagName, String tagContent) {
                return "iframe".equalsIgnoreCase(tagName);
            }
        }, parserVideoOptions, new String[0]);

        // The user may have left the screen while this ran on the worker thread.
        if (getActivity() == null) {
            return null;
        }
        Resources resources = getActivity().getResources();
        int margin = resources.getDimensionPixelSize(R.dimen.margin_normal);

        // One decorator instance is shared by every non-media body item; media items each get
        // their own four-argument decorator.
        FlexItemDecorator itemDecorator = new FlexItemDecorator();
        itemDecorator.setMarginLeft(margin);
        itemDecorator.setMarginRight(margin);

        if (Util.isListValid(contentItems)) {
            for (IFlexItem one : contentItems) {
                if (one instanceof MultiMediaItem) {
                    ((BaseFlexItem) one).setItemDecorator(new FlexItemDecorator(margin, 0, margin, margin));
                } else if (one instanceof BaseFlexItem) {
                    ((BaseFlexItem) one).setItemDecorator(itemDecorator);
                }
            }

            flexItems.addAll(contentItems);
        }

        // The ad item is added even when the body produced no items, so any successful parse
        // yields at least the header and the ad.
        NativeItem adsItem = new NativeItem();
        adsItem.setViewType(ViewType.ANTS_NATIVE_AD_BIG);
        flexItems.add(adsItem);

        if (Util.isListValid(detailPost.getRelatedPosts())) {
            // Related posts are introduced by a bold 18sp heading built as a paragraph from the
            // related_posts string.
            TextItem relatedTextItem = new TextItem();
            relatedTextItem.setContent("<p>" + getString(R.string.related_posts) + "</p>");
            relatedTextItem.setFontStyle(Typeface.BOLD);
            relatedTextItem.setTextSize(18.0F);
            relatedTextItem.setItemDecorator(
                    new FlexItemDecorator(margin, 0, margin, 0));

            flexItems.add(relatedTextItem);

            // Related posts are retyped to ITEM_SMALL_THUMB_TEXT, the view type onClicked looks up
            // to find a clicked related post's position.
            for (Post eachRelatedPost : detailPost.getRelatedPosts()) {
                eachRelatedPost.setViewType(ViewType.ITEM_SMALL_THUMB_TEXT);
                eachRelatedPost.setUseDefaultAction(true);
            }

            flexItems.addAll(detailPost.getRelatedPosts());
            // Stores the same list that was added to the items, so the view-type changes above are
            // visible through mRelatedPosts too.
            mRelatedPosts = detailPost.getRelatedPosts();
        }

        return flexItems;
    }

    /**
     * Hands the link to an external player as video data. Without a BaseActivity host or an app
     * that handles the intent, the call silently does nothing.
     */
    private void playVideoUsingDefaultPlayer(String videoLink) {
        Intent videoPlayerIntent = new Intent(Intent.ACTION_VIEW);
        videoPlayerIntent.setDataAndType(Uri.parse(videoLink), "video/*");
        if (getActivity() instanceof BaseActivity
                && ((BaseActivity) getActivity()).canHandleIntent(videoPlayerIntent)) {
            startActivity(videoPlayerIntent);
        }
    }

    /**
     * Runs on the UI thread after parsing. It copies the loaded post into mPost, refreshes the
     * screen header with the category name, and updates the description, dates and category name
     * of every ITEM_DETAIL_HEADER post already in the adapter. Those headers may have been built
     * from the arguments or from the cache, which is why they are patched and rebound instead of
     * rebuilt.
     */
    private void resolveMissingInfo(DetailPostData loadedPost) {
        if (loadedPost == null) {
            return;
        }

        Post post = loadedPost.getDetailPost();

        if (post != null) {
            // mCategory comes from the loaded post before mPost is overwritten.
            mCategory = post.extractCategory();

            mPost.copyFrom(post);

            updateHeader(mPost.getCategoryName());

            List<IFlexItem> headers = mAdapter.getItemsByViewType(
                    ViewType.ITEM_DETAIL_HEADER);
            if (Util.isListValid(headers)) {
                for (IFlexItem eachHeader : headers) {
                    if (eachHeader instanceof Post) {
                        Post header = (Post) eachHeader;
                        header.setDesc(post.getDesc());
                        header.setCreatedDate(post.getCreatedDate());
                        header.setUpdatedDate(post.getUpdatedDate());
                        header.setCategoryName(post.getCategoryName());
                    }
                }

                mAdapter.requestRebindHolder(ViewType.ITEM_DETAIL_HEADER);
            }
        }
    }

    private void trackRelatedPosts() {
        if (Util.isListValid(mRelatedPosts)) {
            trackShowingRelatedPost(mRelatedPosts);
        }
    }

    /**
     * Sends one show event for the detail:related location, with each related post added at its
     * index in the list, starting at 0.
     */
    private void trackShowingRelatedPost(List<Post> relatedPosts) {
        if (Util.isListValid(relatedPosts)) {

            TrackHelper.EventBuilder builder = new TrackHelper.EventBuilder();
            builder.setLocation("detail:related");
            builder.setEventName("show");

            int pos = 0;

            for (Post one : relatedPosts) {
                buildFlexItemForAntsInsightItem(builder, one, pos++);
            }

            trackAIEvent(builder);
        }
    }

    /**
     * Returns the new bookmark state, the opposite of the call's success: a successful removal
     * gives false, and a failed one leaves it true.
     */
    private boolean unBookmark() {
        boolean ok = false;

        if (mPost != null) {
            ok = DBAccess.getInstance().getPostDB().insertOrUpdateFavorites(mPost, false);
        }

        if (ok) {
            DataUtil.markBookmarkChanged(getActivity());
            trackBookmarkAction(false);
        }

        showShortSnackBar(ok ? getString(R.string.unbookmark_success) : getString(R.string.unbookmark_failed));

        return !ok;
    }

    /**
     * Active star when bookmarked, normal star otherwise.
     */
    private void updateBookmarkUI(boolean bookmarked) {
        mIbBookmark.setImageResource(bookmarked ? R.drawable.ic_star_active : R.drawable.ic_star_normal);
    }

    @Override
    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int position) {
        return vn.norvavan.app.news.util.DataUtil.buildFlexItemForAntsInsightItem(eventBuilder, item, position);
    }

    @Override
    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int position, double score) {
        return vn.norvavan.app.news.util.DataUtil.buildFlexItemForAntsInsightItem(eventBuilder, item, position, score);
    }

    @Override
    protected FlexAdapter createAdapter() {
        return new NewsAdapter();
    }

    @Override
    protected void fillLayout(ContentData contentData) {
        super.fillLayout(contentData);

        int adCounter = mAdapter.getItemCount(ViewType.TRANSPARENT);

        if (adCounter > 0 && mAdsViewLayout == null) {
        }
    }

    /**
     * The API link for this post, built from the api_base and api_post_detail strings with the
     * post id as the ID parameter.
     */
    @Override
    protected String getAPILink() {
        HashMap<String, String> params = new HashMap<>();
        params.put(Params.ID, mPost.getId());

        UrlBuilder builder = new UrlBuilder();
        return builder.build(getActivity(), R.string.api_base, R.string.api_post_detail, params);
    }

    @Override
    protected String getClickItemEventLocation() {
        return "detail";
    }

    @Override
    public IFlexItem getDetailItem() {
        return mPost;
    }

    @Override
    public Parcelable getDrawerLinkedObject() {
        return new NewsComment(mPost.getSource(), mPost.getTitle());
    }

    @Override
    protected String getListItemEventLocation() {
        return "detail";
    }

    @Override
    protected String getShareLink() {
        return mPost.getSource();
    }

    @Override
    protected String getShareTitle() {
        return mPost.getTitle();
    }

    @Override
    protected void handleInnerLink(String innerLink) {
        // Checked first, so an mp4 name without http is taken as relative to the media host and
        // played in an external player before the http check can reject it.
        if (innerLink.endsWith("mp4")) {
            innerLink = innerLink.startsWith("http") ? innerLink : "http://media28.cdn2.newsportal.example/vod/" + innerLink;
            playVideoUsingDefaultPlayer(innerLink);
        } else if (!innerLink.startsWith("http")) {
            showShortSnackBar(getString(R.string.msg_link_invalid));
        } else if (innerLink.startsWith("http://newsportal.example/")  || innerLink.startsWith("http://m.newsportal.example/")) {
            if (!openPostDetailFromLink(innerLink)) {
                openWebView(innerLink);
            }
        } else {
            openWebView(innerLink);
        }
    }

    /**
     * Looks up the bookmark, hands-free and share views, sets the initial star from the database
     * and wires the bookmark and share clicks. The hands-free click is wired later in setupViews.
     */
    @Override
    protected void initViews() {
        super.initViews();

        mIbBookmark = (ImageButton) findViewById(R.id.ib_bookmark);
        mIbHandFree = (ImageButton) findViewById(R.id.ib_hand_free);

        if (mPost != null) {
            mBookmarked = DBAccess.getInstance().getPostDB().isBookmarkedById(mPost.getId());
            updateBookmarkUI(mBookmarked);
        }

        mIbBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with mBookmarked false, doBookmark returns true on success, so the star
                // turns active. With mBookmarked true, unBookmark returns false on success, and
                // true on failure, so the state stays bookmarked.
                mBookmarked = !mBookmarked ? doBookmark() : unBookmark();
                updateBookmarkUI(mBookmarked);
            }
        });

        if (mRecyclerView != null) {
            // Only the bottom padding changes, set to the like_share_height dimension, which
            // leaves that much space after the last list item.
            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                    mRecyclerView.getPaddingRight(), (int) getResources().getDimension(R.dimen.like_share_height));
        }

        LinearLayout containerShare = (LinearLayout) findViewById(R.id.lo_container_share);
        containerShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareLink();
            }
        });
    }

    /**
     * The hands-free icon mirrors the auto-scroll state: the plain icon when scrolling stops, the
     * active icon when it starts.
     */
    @Override
    public void onAutoScrollFinished() {
        super.onAutoScrollFinished();
        if (mIbHandFree != null) {
            mIbHandFree.setImageResource(R.drawable.ic_hand_free);
        }
    }

    @Override
    public void onAutoScrollStarted() {
        super.onAutoScrollStarted();
        if (mIbHandFree != null) {
            mIbHandFree.setImageResource(R.drawable.ic_hand_free_on);
        }
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    /**
     * The base class handles the click first; each holder type then adds its own action.
     */
    @Override
    public void onClicked(View view, BaseViewHolder holder) {
        super.onClicked(view, holder);

        if (holder instanceof ImageOnlyHolder) {
            // Opens the gallery on the tapped image, with the other images of the same view type.
            ImageItem imageItem = (ImageItem) holder.getItemData();

            if (imageItem != null) {
                openImageGallery(imageItem);
            }
        } else if (holder instanceof PostDetailHeaderHolder) {
            // Only a tap on the header thumbnail opens the gallery, starting at the thumbnail,
            // with the IMAGE_ONLY images after it.
            if (view.getId() == R.id.iv_thumb) {
                openImageGallery(ViewType.IMAGE_ONLY);
            }
        } else if (holder instanceof MultiMediaHolder) {
            MultiMediaItem multiMediaItem = (MultiMediaItem) holder.getItemData();

            // Only YouTube media are handled here, and they open in the browser view.
            if (multiMediaItem.isYoutubeVideo()) {
                openWebView(multiMediaItem.getLink());
            }
        } else if (holder instanceof ItemSmallHolder) {
            // A related-post tap is tracked with the post's index among the ITEM_SMALL_THUMB_TEXT
            // items, and a negative index is reported as 0.
            List<IFlexItem> relateds = mAdapter.getItemsByViewType(ViewType.ITEM_SMALL_THUMB_TEXT);

            if (Util.isListValid(relateds)) {
                int pos = Util.findItem(relateds, holder.getItemData());

                int tempPos = pos < 0 ? 0 : pos;

                TrackHelper.EventBuilder eventBuilder = new TrackHelper.EventBuilder();
                eventBuilder.setEventName("click");
                eventBuilder.setLocation("detail:related");
                buildFlexItemForAntsInsightItem(eventBuilder, holder.getItemData(), tempPos);
                trackAIEvent(eventBuilder);
            }
        }

    }

    /**
     * The post comes from the arguments under INTENT_DATA_POST. Without arguments mPost stays
     * null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mPost = args.getParcelable(Constant.INTENT_DATA_POST);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called on the UI thread from parseDetailData after the header patch; online is false for
     * cached data and true for fetched data.
     */
    protected void onDetailPostLoaded(Post post, boolean online) {
        notifyDetailDataLoaded(online);
    }

    @Override
    protected List<? extends IFlexItem> onLoadCacheItems() {
        DetailPostData postData = (DetailPostData) loadCacheDetailPost(mPost.getId());

        if (postData != null) {
            Log.e("xxx", "onLoadCacheItems: data found for post: " + mPost);

            List<IFlexItem> flexItems = new ArrayList<>();

            List<? extends IFlexItem> detailItems = parseDetailData(postData, false);
            if (Util.isListValid(detailItems)) {
                flexItems.addAll(detailItems);
                return flexItems;
            }
        }

        Log.e("xxx", "onLoadCacheItems: no data found for post: " + mPost);

        return null;
    }

    /**
     * Fetches the post with the app id in the X_AUTH header and stores it in the cache before
     * parsing. If parsing gives nothing, the cached items are kept when there are more than one,
     * since a single item such as a lone header holds no content; otherwise the header from mPost
     * is shown with the load error text.
     */
    @Override
    protected List<? extends IFlexItem> onLoadOnlineItems(List<? extends IFlexItem> cacheItems) {
        // Nothing is loaded for a screen the user has left.
        if (getActivity() == null) {
            return null;
        }
        DataLoader.Builder builder = new DataLoader.Builder<>();
        builder.setObjectType(TempDetailPostData.class);
        builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
        builder.setLink(getAPILink());
        TempDetailPostData postData = (TempDetailPostData) builder.ok();

        List<IFlexItem> flexItems = new ArrayList<>();

        if (postData != null) {
            DetailPostData newDetailPostData = new DetailPostData();
            // The fetched type is copied into a DetailPostData, the type that the cache and
            // parseDetailData work with.
            newDetailPostData.copyFrom(postData);
            Log.e("xxx", "onLoadOnlineItems: Sync db -> " + cacheDetailPost(newDetailPostData));

            List<? extends IFlexItem> detailItems = parseDetailData(newDetailPostData, true);

            if (Util.isListValid(detailItems)) {
                flexItems.addAll(detailItems);
                return flexItems;
            }
        }

        // The user may have left the screen during the load.
        if (getActivity() == null) {
            return null;
        }
        if (Util.isListValid(cacheItems) && cacheItems.size() > 1) {
            flexItems.addAll(cacheItems);
        } else {
            flexItems.addAll(createHeaderItems());

            Resources resources = getActivity().getResources();
            int margin = resources.getDimensionPixelSize(R.dimen.margin_normal);

            TextItem textItem = new TextItem();
            textItem.setContent(getString(R.string.text_load_post_detail_error));
            textItem.setItemDecorator(new FlexItemDecorator(margin, margin, margin, margin));
            textItem.setFontStyle(Typeface.BOLD);

            flexItems.add(textItem);
        }

        return flexItems;
    }

    @Override
    protected void onLoaded(ContentData contentData) {
        super.onLoaded(contentData);
        List<IFlexItem> mediaItems = mAdapter.getItemsByViewType(
                ViewType.WEB_VIEW_250);

        if (Util.isListValid(mediaItems)) {
            for (IFlexItem one : mediaItems) {
            }
        }
    }

    @Override
    protected void onPreLoad() {
        super.onPreLoad();
    }

    /**
     * Forwards touches on a transparent holder to the ad layout, after converting the screen
     * coordinates to the layout's own coordinates. Example: a raw touch at (500, 900) on a layout
     * whose top-left corner is at (0, 600) on the screen is dispatched as (500, 300).
     */
    @Override
    public void onTouch(MotionEvent event, BaseViewHolder holder) {
        super.onTouch(event, holder);

        int[] pos = new int[2];

        if (holder instanceof TransViewHolder && mAdsViewLayout != null) {
            mAdsViewLayout.getLocationOnScreen(pos);

            event.setLocation(event.getRawX() - pos[0],
                    event.getRawY() - pos[1]);

            mAdsViewLayout.dispatchTouchEvent(event);
        }
    }

    /**
     * Shown before any data loads, so the title from the arguments appears at once.
     */
    @Override
    protected List<? extends IFlexItem> preFillItems() {
        return createHeaderItems();
    }

    /**
     * Sets the screen header from the passed post's category name, which resolveMissingInfo
     * updates after loading, and toggles hands-free mode on each tap of its button.
     */
    @Override
    protected void setupViews() {
        super.setupViews();
        updateHeader(mPost.getCategoryName());
        mIbHandFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHandFreeMode()) {
                    disableHandFreeMode();
                } else {
                    enableHandFreeMode();
                }
            }
        });
    }

    /**
     * With no common share apps, the default share is used. Otherwise a modal list popup as wide
     * as the screen is anchored to the given view, and picking an entry dismisses it before the
     * share is handled.
     */
    @Override
    protected void showShareDialog(View anchor, final String title, final String link) {
        final List<SocialHelper.ShareItem> shareItems = SocialHelper.getCommonShareApp(getActivity());

        if (!Util.isListValid(shareItems)) {
            showDefaultShare(link);
        } else {
            final ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity());
            listPopupWindow.setModal(true);
            listPopupWindow.setAnchorView(anchor);
            listPopupWindow.setContentWidth(getResources().getDisplayMetrics().widthPixels);
            ShareAdapter adapter = new ShareAdapter(getContext(), R.layout.layout_custom_share_view, shareItems);
            listPopupWindow.setAdapter(adapter);

            listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listPopupWindow.dismiss();
                    handleShareItemClicked(shareItems.get(position), title, link);
                }
            });

            // The isShowing check keeps a popup that is already visible from being shown again.
            if (!listPopupWindow.isShowing()) {
                listPopupWindow.show();
            }
        }
    }

    @Override
    protected void trackOnPostDetailRelatedData() {
        trackRelatedPosts();
    }

    @Override
    public boolean useHandFreeSetting() {
        return false;
    }

    /**
     * Pairs a text item with the list position that findItemWithMaxLength reports for it.
     */
    public static class TextItemWithPosition {
        public TextItem mItem;
        public int position;
    }

    public interface OnVideoLayoutAdded {
        void onLayoutAdded();
    }
}
