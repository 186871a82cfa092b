/*
 * Binds a single Post to a large card with title, date, description, category label, type badge
 * and big thumbnail. Clicks on the content area open the post's detail screen and clicks on the
 * category label open its category. Both happen only when isUseDefaultAction allows the default
 * actions, after the superclass has handled the click.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.loader.image.ImageLoader;

public class ItemBigHolder extends OpenableDetailActivityHolder {

    private TextView mTvTitle, mTvDate, mTvCategoryName, mTvDesc;
    private ImageView mIvThumb, mIvItemType;

    public ItemBigHolder(BaseViewHolder.OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    public ItemBigHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView() {
        mTvTitle = ((TextView) itemView.findViewById(R.id.tv_title));
        mTvDate = ((TextView) itemView.findViewById(R.id.tv_date));
        mTvCategoryName = ((TextView) itemView.findViewById(R.id.tv_category_name));
        mIvThumb = ((ImageView) itemView.findViewById(R.id.iv_icon));
        mIvItemType = ((ImageView) itemView.findViewById(R.id.iv_item_type));
        mTvDesc = ((TextView) itemView.findViewById(R.id.tv_desc));

        // Both click targets route to this holder's onClick, which tells them apart by view id.
        itemView.findViewById(R.id.layout_content).setOnClickListener(this);
        mTvCategoryName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (isUseDefaultAction()) {
            if (v.getId() == R.id.layout_content) {
                openDetailActivity((Post) mItemData);
            } else if (v.getId() == R.id.tv_category_name) {
                openCategoryActivity(((Post) mItemData).extractCategory());
            }
        }
    }

    @Override
    public void onViewRecycled() {
        // Cancels the thumbnail request bound to mIvThumb before the view is reused for another
        // item.
        ImageLoader.getInstance().cancel(mIvThumb);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof Post) {
            Post post = (Post) iFlexItem;
            mTvCategoryName.setText(post.getAuthorName());
            mTvTitle.setText(post.getTitle());
            mTvDate.setText(post.getFormattedUpdatedDate(getContext()));
            mTvDesc.setText(post.getDesc());
            mTvCategoryName.setText(post.getCategoryName());
            // The label is hidden with GONE when the post has no category name, so no empty label
            // takes space.
            if (post.getCategoryName() != null) {
                mTvCategoryName.setVisibility(View.VISIBLE);
            } else {
                mTvCategoryName.setVisibility(View.GONE);
            }
            // Only a positive drawable id shows the item-type badge; otherwise the badge is
            // removed from layout.
            int iconResourceId = post.getItemTypeDrawableId();
            if (iconResourceId > 0) {
                mIvItemType.setImageResource(iconResourceId);
                mIvItemType.setVisibility(View.VISIBLE);
            } else {
                mIvItemType.setVisibility(View.GONE);
            }
            ImageLoader.getInstance().startLoadingImage(mIvThumb, post.getThumbBig());
        }
    }
}
