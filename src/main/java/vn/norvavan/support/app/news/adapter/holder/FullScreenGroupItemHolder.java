/*
 * Shows a PostGroup as a card whose content area is split evenly among one inflated row per post.
 * Rows can only be sized once the content layout has a height. setData therefore clears the old
 * rows, then fills at once if the view is laid out, or else sets mFillLayoutAfterAttachWindow,
 * which onAttachedToWindow consumes by posting fillLayout to itemView's queue. Each row opens the
 * detail screen at its post's position in the group, or the category screen from its category
 * label. The card's fade and translation are reset to zero on creation and on recycling.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.category.PostGroup;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.util.DataUtil;
import vn.norvavan.support.app.news.view.FadeableFrameLayout;
import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.util.Converter;

public class FullScreenGroupItemHolder extends ItemSmallHolder {

    private LinearLayout mLayoutContent;
    private FadeableFrameLayout mFadeableFrameLayout;
    /**
     * Set by setData when the view is not yet laid out. It is cleared once a fill is scheduled or
     * done, so a later reattach does not add the rows a second time, since fillLayout only
     * appends.
     */
    private boolean mFillLayoutAfterAttachWindow = false;

    public FullScreenGroupItemHolder(BaseViewHolder.OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    public FullScreenGroupItemHolder(View itemView) {
        super(itemView);
    }

    private View createItemView(final int index, final Post post, int height, int marginTop) {

        View itemView = LayoutInflater.from(this.itemView.getContext()).inflate(R.layout.holder_item_small_thumb_text, mLayoutContent, false);

        // Row height is the share passed in, capped at the max_small_item_height dimension and
        // floored at 0, so a content area shorter than the margin cannot give a negative height.
        int newHeight = this.itemView.getContext().getResources().getDimensionPixelSize(R.dimen.max_small_item_height);
        if (height <= newHeight) {
            newHeight = height;
        }
        if (newHeight < 0) {
            newHeight = 0;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
        itemView.setLayoutParams(layoutParams);

        // item click
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mItemData is read at click time, so the click uses whatever group the holder is
                // bound to then; index is the post's position in getPosts(), null posts included.
                if (FullScreenGroupItemHolder.this.itemView.getContext() instanceof BaseActivity) {
                    PostGroup postGroup = (PostGroup) mItemData;
                    ((BaseActivity) FullScreenGroupItemHolder.this.itemView.getContext()).startDetailActivity(DataUtil.getItems(postGroup.getPosts(), Post.class, index, postGroup.getCount()));
                }
            }
        });

        // title
        TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        if (tvTitle != null) {
            tvTitle.setText(post.getTitle());
        }
        // date
        TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
        if (tvDate != null) {
            tvDate.setText(post.getFormattedUpdatedDate(getContext()));
        }
        // category
        final TextView tvCategoryName = (TextView) itemView.findViewById(R.id.tv_category_name);
        if (tvCategoryName != null) {
            tvCategoryName.setText(post.getCategoryName());
            tvCategoryName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (FullScreenGroupItemHolder.this.itemView.getContext() instanceof BaseActivity) {
                        ((BaseActivity) FullScreenGroupItemHolder.this.itemView.getContext()).startCategoryActivity(post.extractCategories());
                    }
                }
            });
        }
        int thumbWidthHeight = getContext().getResources().getDimensionPixelSize(R.dimen.small_thumb_size);
        // thumb
        ImageView ivThumb = (ImageView) itemView.findViewById(R.id.iv_icon);
        if (ivThumb != null) {
            ImageLoader.getInstance().startFor(ivThumb).setLink(post.getThumbMedium()).specificSize(thumbWidthHeight, thumbWidthHeight).ok();
        }
        // thumb icon
        ImageView ivThumbIcon = (ImageView) itemView.findViewById(R.id.iv_item_type);
        if (ivThumbIcon != null) {
            // A positive drawable id shows the type badge; zero or less hides it with GONE.
            int iconResourceId = post.getItemTypeDrawableId();
            if (iconResourceId > 0) {
                ivThumbIcon.setImageResource(iconResourceId);
                ivThumbIcon.setVisibility(View.VISIBLE);
            } else {
                ivThumbIcon.setVisibility(View.GONE);
            }
        }
        return itemView;
    }

    private void fillLayout(PostGroup postGroup) {
        if (postGroup.getCount() <= 0) {
            return;
        }
        // Divides the measured height, less an 8dp margin, by getCount(). For example, 808px high
        // with an 8px margin and 4 posts gives (808 - 8) / 4 = 200px per row before the cap. The
        // early return above keeps this from dividing by zero.
        int height = mLayoutContent.getHeight();
        int margin = (int) Converter.dpToPx(itemView.getContext(), 8);
        int itemHeight = (height - margin) / postGroup.getCount();
        int index = 0;
        for (Post post : postGroup.getPosts()) {
            // Null posts get no row but still advance index, so each row's index stays equal to
            // its post's position in the list.
            if (post == null) {
                index++;
                continue;
            }
            View subItemView = createItemView(index, post, itemHeight, margin);
            mLayoutContent.addView(subItemView);
            index++;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // itemView must be a FadeableFrameLayout containing layout_content and view_fade, or these
        // casts and calls fail.
        mFadeableFrameLayout = (FadeableFrameLayout) itemView;
        mLayoutContent = (LinearLayout) findViewById(R.id.layout_content);
        mFadeableFrameLayout.setViewFade(findViewById(R.id.view_fade));
        mFadeableFrameLayout.onFade(0);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (mFillLayoutAfterAttachWindow) {
            // Posting moves the fill out of the attach callback to a later turn of the UI queue,
            // so fillLayout reads mLayoutContent's height then rather than now.
            itemView.post(new Runnable() {
                @Override
                public void run() {
                    fillLayout((PostGroup) mItemData);
                }
            });
            this.mFillLayoutAfterAttachWindow = false;
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        itemView.setTranslationY(0f);
        mFadeableFrameLayout.onFade(0);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        // Old rows are removed first, even when the new item is not a PostGroup, so a recycled
        // holder never keeps another group's rows.
        mLayoutContent.removeAllViews();
        if (iFlexItem instanceof PostGroup) {
            if (ViewCompat.isLaidOut(itemView)) {
                fillLayout((PostGroup) iFlexItem);
                this.mFillLayoutAfterAttachWindow = false;
            } else {
                this.mFillLayoutAfterAttachWindow = true;
            }
        }
    }
}
