/*
 * Fills a header with a Post's title, category name, update date and description; items of any
 * other type leave the views unchanged. It sets no click listener, so the header reports no taps.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * Detail header: the post's title, category, date and description.
 */
public class PostDetailHeaderNoImageHolder extends BaseViewHolder {
    private TextView mTvTitle, mTvCategoryName, mTvDate, mTvDesc;

    public PostDetailHeaderNoImageHolder(View itemView) {
        super(itemView);
    }

    public PostDetailHeaderNoImageHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    @Override
    protected void initView() {
        // No view is null-checked, so the layout must contain all four ids.
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvCategoryName = (TextView) findViewById(R.id.tv_category_name);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvDesc = (TextView) findViewById(R.id.tv_desc);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        if (iFlexItem instanceof Post) {
            Post post = (Post) iFlexItem;
            mTvTitle.setText(post.getTitle());
            mTvCategoryName.setText(post.getCategoryName());
            mTvDate.setText(post.getFormattedUpdatedDate(getContext()));
            mTvDesc.setText(post.getDesc());
            // Only the description hides when null or empty; the other three stay visible even
            // with no text.
            mTvDesc.setVisibility(TextUtils.isEmpty(post.getDesc()) ? View.GONE : View.VISIBLE);
        }
    }
}
