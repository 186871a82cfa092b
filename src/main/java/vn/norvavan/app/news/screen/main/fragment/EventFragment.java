/*
 * Event tab list that loads events page by page from the event API, converts them into Event items
 * that each hold posts, and opens and tracks the post a user taps. Impressions of all posts in the
 * loaded events are reported once per visible period, guarded by mItemsTracked. That flag is set
 * when a show event is sent and cleared when the fragment becomes hidden. fillLayout keeps a copy
 * of the loaded items in mTopics, so onSelected can report them when the tab is selected later.
 */
package vn.norvavan.app.news.screen.main.fragment;

import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.adapter.NewsAdapter;
import vn.norvavan.app.news.item.event.Event;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.item.temp.TempEvent;
import vn.norvavan.app.news.util.DataUtil;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.insight.TrackHelper;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.adapter.item.NoDataItem;
import vn.norvavan.support.app.news.item.data.ContentData;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.ListContentFragment;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.util.Util;

public class EventFragment extends ListContentFragment {
    /**
     * True once the current list has been reported as shown; setUserVisibleHint resets it on hide,
     * so the next visit reports again.
     */
    private boolean mItemsTracked;
    /**
     * Copy of the last loaded items, used for show tracking in fillLayout and onSelected.
     */
    private List<IFlexItem> mTopics;

    @Override
    protected boolean canSwipeToRefresh() {
        return true;
    }

    @Override
    protected FlexAdapter createAdapter() {
        return new NewsAdapter();
    }

    @Override
    protected String getClickItemEventLocation() {
        return "tabEvent";
    }

    @Override
    protected String getClickItemEventName() {
        return "click";
    }

    @Override
    protected String getListItemEventLocation() {
        return "home:tabEvent";
    }

    @Override
    protected String getListItemEventName() {
        return "show";
    }

    /**
     * Sends one show event holding every post of every Event in items, numbered upward from
     * offset; for example, offset 0 with events of 3 and 2 posts gives positions 0 to 4. Items
     * that are not Event are skipped, and nothing is sent while mItemsTracked is set or the event
     * name is null.
     */
    protected void trackEventList(int offset, List<IFlexItem> items) {
        final String eventName = getListItemEventName();
        final String eventLocation = getListItemEventLocation();
        if (eventName != null && !mItemsTracked) {
            // Set before the event is built, so repeated calls during the same visit send nothing.
            mItemsTracked = true;

            final TrackHelper.EventBuilder eventBuilder = new TrackHelper.EventBuilder().setEventName(eventName).setLocation(eventLocation);
            for (IFlexItem item : items) {
                if (item instanceof Event) {
                    List<Post> posts = ((Event) item).getPosts();
                    if (Util.isListValid(posts)) {
                        for (Post post : posts) {
                            buildFlexItemForAntsInsightItem(eventBuilder, post, offset++);
                        }
                    }
                }
            }
            trackAIEvent(eventBuilder);
        }
    }

    @Override
    protected TrackHelper.EventBuilder buildFlexItemForAntsInsightItem(TrackHelper.EventBuilder eventBuilder, IFlexItem item, int offset) {
        return DataUtil.buildFlexItemForAntsInsightItem(eventBuilder, item, offset);
    }

    protected void trackOnPostClicked(vn.norvavan.support.app.news.item.post.Post post, int pos) {
        final TrackHelper.EventBuilder eventBuilder = new TrackHelper.EventBuilder().setEventName(getClickItemEventName()).setLocation(getClickItemEventLocation());
        buildFlexItemForAntsInsightItem(eventBuilder, post, pos);
        trackAIEvent(eventBuilder);
    }

    @Override
    protected boolean canTrackOnPostClicked() {
        return true;
    }

    @Override
    public int getToleranceCount() {
        return 1;
    }

    @Override
    protected void fillLayout(ContentData data) {
        super.fillLayout(data);

        if (data != null) {
            // A new list is made so that the copy does not follow later changes to the content
            // data's list.
            mTopics = new ArrayList(data.getItems());
        }

        // Tracks only when this tab is the selected page; otherwise onSelected reports the items
        // later.
        if (!mItemsTracked && isPageSelected() && mTopics != null) {
            trackEventList(0, mTopics);
        }
    }

    @Override
    protected NoDataItem createEmptyItem() {
        final NoDataItem emptyItem = new NoDataItem();
        emptyItem.setDesc(getString(R.string.msg_empty));

        return emptyItem;
    }

    /**
     * Taps on an Event are split by view. The content text only logs a navigation event. Each of
     * the three event views opens the post at index 0, 1 or 2 and tracks it at the adapter
     * position plus that index. Other views and items that are not Event go to the base handler.
     */
    @Override
    public void onClicked(View view, BaseViewHolder holder) {
        final IFlexItem item = holder.getItemData();
        if (item instanceof Event) {
            if (view.getId() == R.id.tv_content) {
                // track click on the event content view
                trackAIEvent("nav", "tabEvent");
                return;
            } else if (view.getId() == R.id.event_view_1) {
                // This view needs the event to hold at least one post; the second and third views
                // likewise need two and three.
                Post post = ((Event) item).getPosts().get(0);

                openDetail(post);

                if (canTrackOnPostClicked()) {
                    trackOnPostClicked(post, holder.getAdapterPosition());
                }
                return;
            } else if (view.getId() == R.id.event_view_2) {
                Post post = ((Event) item).getPosts().get(1);

                openDetail(post);

                if (canTrackOnPostClicked()) {
                    trackOnPostClicked(post, holder.getAdapterPosition() + 1);
                }
                return;
            } else if (view.getId() == R.id.event_view_3) {
                Post post = ((Event) item).getPosts().get(2);

                openDetail(post);

                if (canTrackOnPostClicked()) {
                    trackOnPostClicked(post, holder.getAdapterPosition() + 2);
                }
                return;
            }
        }

        super.onClicked(view, holder);
    }

    private void openDetail(Post post) {
        startDetailActivity(post);
    }

    @Override
    protected String getAPILink() {
        final Map<String, String> params = new LinkedHashMap<>();
        // Page and limit go into the URL in insertion order, which the LinkedHashMap keeps.
        params.put(Params.PAGE, String.valueOf(getNextPage()));
        params.put(Params.LIMIT, String.valueOf(getPostPerPage()));
        return new UrlBuilder().build(getActivity(),
                R.string.api_base,
                R.string.api_event,
                params);
    }

    @Override
    public void onSelected() {
        // A navigation event is logged on every selection; the list is reported only if it was not
        // yet reported this visit and items exist.
        trackAIEvent("nav", "home:tabEvent");

        if (!mItemsTracked && Util.isListValid(mTopics)) {
            trackEventList(0, mTopics);
        }
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        // The request runs on the calling thread with caching off and the app id in the auth
        // header; when the loader or the conversion yields no valid list, the result is an empty
        // list, never null.
        List<IFlexItem> bunch = new ArrayList<>();

        Type type = new TypeToken<List<TempEvent>>() {
        }.getType();

        // offer API link.
        String link = getAPILink();

        // load items from server.
        final DataLoader.Builder<List<TempEvent>> builder = new DataLoader.Builder<List<TempEvent>>();
        builder.setLink(link)
                .setObjectType(type).setUseCache(false);
        builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
        List<TempEvent> eventList = builder.ok();
        if (Util.isListValid(eventList)) {
            List<Event> events = DataUtil.convertToEventList(eventList, true);
            if (Util.isListValid(events)) {
                bunch.addAll(events);
            }
        }

        return bunch;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            mItemsTracked = false;
        }
    }
}
