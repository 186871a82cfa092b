/*
 * Feeds a RecyclerView with the cast device's queue: each row is a QueueItemHolder inflated from
 * the queue item layout and bound to the MediaQueueItem at its position. The list is kept by
 * reference and counts as zero rows while null.
 */
package vn.norvavan.support.view.video.standard.cast.queue;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.cast.MediaQueueItem;

import java.util.List;

import vn.norvavan.support.R;

/**
 * The cast device's queue, one QueueItemHolder row per item. A null list shows no rows.
 */
public class QueueAdapter extends RecyclerView.Adapter<QueueItemHolder> {

    private List<MediaQueueItem> mItems;

    public QueueAdapter(List<MediaQueueItem> items) {
        mItems = items;
    }

    /**
     * Only swaps the reference and calls no notify method, so the rows change once the caller
     * notifies the adapter.
     */
    public void setItems(List<MediaQueueItem> items) {
        mItems = items;
    }

    @Override
    public QueueItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QueueItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_queue_item, parent, false));
    }

    @Override
    public void onBindViewHolder(QueueItemHolder holder, int position) {
        holder.bindData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }
}
