/*
 * Shows one cast queue entry in a RecyclerView row and turns taps on that row into queue commands
 * on the shared MediaCastManager singleton. bindData must run before a click does anything,
 * because both click branches skip a null item. A tap on the row plays that item at once, and a
 * tap on the remove icon drops it from the queue.
 */
package vn.norvavan.support.view.video.standard.cast.queue;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;

import vn.norvavan.support.R;
import vn.norvavan.support.view.video.standard.cast.MediaCastManager;

public class QueueItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    TextView tvTitle;
    ImageView ivIcon;
    ImageView ivRemove;
    View layoutContainer;
    View rootView;
    /**
     * Set by bindData and null until the first bind, so clicks before then do nothing.
     */
    MediaQueueItem mMediaQueueItem;

    public QueueItemHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        layoutContainer = itemView.findViewById(R.id.layout_container);
        tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        ivRemove = (ImageView) itemView.findViewById(R.id.iv_remove);
        // One listener serves both views, and onClick tells them apart by reference.
        rootView.setOnClickListener(this);
        ivRemove.setOnClickListener(this);
    }

    public void bindData(MediaQueueItem mMediaQueueItem) {
        this.mMediaQueueItem = mMediaQueueItem;
        // Only the current item's getItemId() matching this item's getItemId() counts; with no current item
        // nothing is highlighted.
        if (MediaCastManager.getInstance().getCurrentItem() != null &&
                MediaCastManager.getInstance().getCurrentItem().getItemId() == mMediaQueueItem.getItemId()){
            // Highlight color for the item now playing. Rows are recycled, so the else branch must
            // clear it for rows that no longer match.
            layoutContainer.setBackgroundColor(0x3300C7A0);
        } else {
            layoutContainer.setBackgroundColor(Color.TRANSPARENT);
        }
        tvTitle.setText(mMediaQueueItem.getMedia().getMetadata().getString(MediaMetadata.KEY_TITLE));
    }

    @Override
    public void onClick(View view) {
        if (view == rootView) {
            if (mMediaQueueItem != null) {
                MediaCastManager.getInstance().playNow(mMediaQueueItem);
            }
        } else if (view == ivRemove) {
            if (mMediaQueueItem != null) {
                MediaCastManager.getInstance().removeMedia(mMediaQueueItem);
            }
        }

    }
}
