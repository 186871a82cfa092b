package vn.norvavan.support.app.news.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.BaseGroupFlexItem;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;

/**
 * A group shown as its title over a horizontal list of its items. Taps on the items go to the
 * list's listener with the item's own holder.
 */
public class ListHorizontalHolder extends BaseViewHolder {
    private FlexAdapter mChildAdapter;
    private TextView mTvTitle;

    public ListHorizontalHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
        mChildAdapter.setOnHolderClickedListener(listener);
    }

    /**
     * Runs from the super constructor, before field initializers.
     */
    @Override
    protected void initView() {
        mChildAdapter = new FlexAdapter();
        mTvTitle = (TextView) itemView.findViewById(R.id.tv_title);
        RecyclerView list = (RecyclerView) itemView.findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(mChildAdapter);
    }

    @Override
    public void setData(IFlexItem iFlexItem) {
        super.setData(iFlexItem);
        mTvTitle.setText(iFlexItem.getTitle());
        mChildAdapter.clear();
        if (iFlexItem instanceof BaseGroupFlexItem) {
            mChildAdapter.addItems(((BaseGroupFlexItem) iFlexItem).getPosts());
        }
    }
}
