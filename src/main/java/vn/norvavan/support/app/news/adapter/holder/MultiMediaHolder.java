/*
 * Binds a MultiMediaItem by loading its big thumbnail and setting its title, reports taps on the
 * whole row to the listener, and cancels the thumbnail load when the row is recycled.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.item.MultiMediaItem;
import vn.norvavan.support.loader.image.ImageLoader;

/**
 * A MultiMediaItem as its thumbnail under a play mark, with its title; taps go to the listener.
 */
public class MultiMediaHolder extends BaseViewHolder {
    private ImageView mIvThumb;
    private TextView mTvTitle;

    public MultiMediaHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initView() {
        // Both views are used without null checks, so the layout must contain iv_thumb and
        // tv_title.
        mIvThumb = (ImageView) findViewById(R.id.iv_thumb);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        itemView.setOnClickListener(this);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof MultiMediaItem) {
            ImageLoader.getInstance().startFor(mIvThumb).setLink(iFlexItem.getThumbBig()).ok();
            mTvTitle.setText(iFlexItem.getTitle());
            // A null or empty title hides the text view, so the thumbnail stands alone.
            mTvTitle.setVisibility(TextUtils.isEmpty(iFlexItem.getTitle()) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onViewRecycled() {
        ImageLoader.getInstance().cancel(mIvThumb);
    }
}
