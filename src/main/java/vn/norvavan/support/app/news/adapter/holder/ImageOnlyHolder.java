/*
 * Binds an ImageItem by loading its link into the row's view, which must itself be an ImageView,
 * and cancels that load when the row is recycled.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.item.ImageItem;
import vn.norvavan.support.loader.image.ImageLoader;

/**
 * An ImageItem at full width; taps go to the listener.
 */
public class ImageOnlyHolder extends BaseViewHolder {
    private ImageView mIvImage;

    public ImageOnlyHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initView() {
        // The cast requires the layout's root view to be the ImageView.
        mIvImage = (ImageView) itemView;
        itemView.setOnClickListener(this);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof ImageItem) {
            ImageLoader.getInstance().startFor(mIvImage).setLink(((ImageItem) iFlexItem).getLink()).ok();
        }
    }

    @Override
    public void onViewRecycled() {
        // Cancelling here stops a pending load from landing on the view after it is reused for
        // another item.
        ImageLoader.getInstance().cancel(mIvImage);
    }
}
