/*
 * Binds a Post into a row of title, date, category, type icon and thumbnail; each view is
 * optional, so every use of one is null-checked. A tap is first reported to the listener through
 * the base class, then opens the post's detail screen when the post asks for the default action.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.loader.image.ImageLoader;

/**
 * A post with a small thumbnail beside its title. Layouts may leave out any of the views.
 */
public class ItemSmallHolder extends OpenableDetailActivityHolder {
    private TextView mTvTitle, mTvDate, mTvCategoryName;
    private ImageView mIvThumb, mIvItemType;

    public ItemSmallHolder(View itemView) {
        super(itemView);
    }

    public ItemSmallHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initView() {
        // initView runs from the base constructor, and findViewById returns null for views the
        // layout lacks.
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        mTvDate = (TextView) itemView.findViewById(R.id.tv_date);
        mTvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
        mIvThumb = (ImageView) itemView.findViewById(R.id.iv_icon);
        mIvItemType = (ImageView) itemView.findViewById(R.id.iv_item_type);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The cast below holds because isUseDefaultAction is true only for a Post; only the whole
        // row has this click listener.
        if (isUseDefaultAction() && v == itemView) {
            openDetailActivity((Post) mItemData);
        }
    }

    @Override
    public void onViewRecycled() {
        if (mIvThumb != null) {
            ImageLoader.getInstance().cancel(mIvThumb);
        }
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof Post) {
            Post post = (Post) iFlexItem;
            setText(mTvTitle, post.getTitle());
            setText(mTvDate, post.getFormattedUpdatedDate(getContext()));
            setText(mTvCategoryName, post.getCategoryName());
            if (mIvItemType != null) {
                // The icon shows only for a drawable id above 0; with 0 it is hidden without
                // changing its image.
                mIvItemType.setVisibility(post.getItemTypeDrawableId() > 0 ? View.VISIBLE : View.GONE);
                if (post.getItemTypeDrawableId() > 0) {
                    mIvItemType.setImageResource(post.getItemTypeDrawableId());
                }
            }
            if (mIvThumb != null) {
                // The thumbnail prefers the medium link, falls back to the big one when that is
                // null, and is requested as a square of small_thumb_size pixels.
                int size = getContext().getResources().getDimensionPixelSize(R.dimen.small_thumb_size);
                ImageLoader.getInstance().startFor(mIvThumb)
                        .setLink(post.getThumbMedium() != null ? post.getThumbMedium() : post.getThumbBig())
                        .specificSize(size, size).ok();
            }
        }
    }

    /**
     * Hides the view only for null text; an empty string keeps it visible. A missing view is
     * skipped.
     */
    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }
    }
}
