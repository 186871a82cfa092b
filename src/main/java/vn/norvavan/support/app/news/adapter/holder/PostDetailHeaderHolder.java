/*
 * Extends the text-only detail header with a large thumbnail. It adds the iv_thumb view and routes
 * its clicks to the inherited click handling. It loads the post's big thumbnail when bound to a
 * Post and cancels that load on recycling.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.loader.image.ImageLoader;

public class PostDetailHeaderHolder extends PostDetailHeaderNoImageHolder {

    private ImageView mIvThumb;

    public PostDetailHeaderHolder(BaseViewHolder.OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    public PostDetailHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        super.initView();
        mIvThumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        mIvThumb.setOnClickListener(this);
    }

    @Override
    public void onViewRecycled() {
        ImageLoader.getInstance().cancel(mIvThumb);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof Post) {
            Post post = (Post) iFlexItem;
            // Only Post items trigger a load here; for any other item mIvThumb is left untouched.
            ImageLoader.getInstance().startFor(mIvThumb).setLink(post.getThumbBig()).
                    setAnimType(0).ok();
        }
    }
}
