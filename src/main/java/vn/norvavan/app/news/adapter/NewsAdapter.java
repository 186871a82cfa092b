/*
 * Adds the event row to the support list adapter; every other view type is built by the support
 * holders. The event holder puts an Event's title and description into one text view and fills
 * three fixed post slots. It shows a separator line only between filled slots. Taps on the text
 * and on the slots go to the list's shared listener, while a tap on a slot's inner item opens that
 * post's category.
 */
package vn.norvavan.app.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.event.Event;
import vn.norvavan.app.news.item.post.Post;
import vn.norvavan.app.news.view.EventPostView;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.adapter.holder.OpenableDetailActivityHolder;

/**
 * The app's lists: the support holders plus the event row.
 */
public class NewsAdapter extends FlexAdapter {
    /**
     * View type of an event row.
     */
    public static final int EVENT = 3000;

    @Override
    protected BaseViewHolder createHolder(LayoutInflater inflater, ViewGroup parent, int viewType,
                                          BaseViewHolder.OnHolderClickedListener listener) {
        // Only EVENT is handled here; any other view type goes to super unchanged.
        if (viewType == EVENT) {
            return new EventHolder(listener, inflater.inflate(R.layout.holder_event, parent, false));
        }
        return super.createHolder(inflater, parent, viewType, listener);
    }

    /**
     * An event's text over up to three of its posts. Taps on the text and on the posts go to the
     * list's listener; a tap on a post's category opens that category.
     */
    static class EventHolder extends OpenableDetailActivityHolder {
        private TextView mTvContent;
        /**
         * Always three slots, one for each post view in holder_event.
         */
        private EventPostView[] mPostViews;

        EventHolder(OnHolderClickedListener listener, View itemView) {
            super(listener, itemView);
        }

        @Override
        protected void initView() {
            mTvContent = (TextView) findViewById(R.id.tv_content);
            mTvContent.setOnClickListener(this);
            mPostViews = new EventPostView[]{(EventPostView) findViewById(R.id.event_view_1),
                    (EventPostView) findViewById(R.id.event_view_2), (EventPostView) findViewById(R.id.event_view_3)};
            // The loop variable is final so each anonymous listener captures its own slot.
            for (final EventPostView postView : mPostViews) {
                postView.setOnClickListener(this);
                postView.setOnItemClicked(new EventPostView.OnItemClicked() {
                    @Override
                    public void onClicked(View view) {
                        // Empty slots hold a null post, so a tap on an empty slot opens nothing.
                        if (postView.getPost() != null) {
                            openCategoryActivity(postView.getPost().extractCategory());
                        }
                    }
                });
            }
        }

        @Override
        public void setData(IFlexItem iFlexItem) {
            super.setData(iFlexItem);
            if (iFlexItem instanceof Event) {
                Event event = (Event) iFlexItem;
                // With no description the text is just the title; otherwise title and description
                // sit on two lines, e.g. "Flood" and "Day 2" give "Flood\nDay 2".
                mTvContent.setText(event.getDesc() == null ? event.getTitle() : event.getTitle() + "\n" + event.getDesc());
                List<Post> posts = event.getPosts();
                // count caps the filled slots at the three views and treats a null list as none:
                // five posts give 3, two give 2, null gives 0.
                int count = posts == null ? 0 : Math.min(posts.size(), mPostViews.length);
                for (int i = 0; i < mPostViews.length; i++) {
                    // Slots are never hidden here; an unused slot stays visible and receives a
                    // null post.
                    mPostViews[i].setVisibility(View.VISIBLE);
                    mPostViews[i].setPost(i < count ? posts.get(i) : null);
                    // The line shows only after a slot that has another filled slot below it. With
                    // count 2, slot 0 shows it and slots 1 and 2 hide it. With count 0 the test i
                    // < -1 never holds, so all three hide it.
                    if (i < count - 1) {
                        mPostViews[i].showLine();
                    } else {
                        mPostViews[i].hideLine();
                    }
                }
            }
        }

        @Override
        public void onViewRecycled() {
            // Passes the recycle on to each of the three slots.
            for (EventPostView postView : mPostViews) {
                postView.setViewRecycled();
            }
        }
    }
}
