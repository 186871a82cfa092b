/*
 * Reuses the paged list of NewsListFragment for one category. It reads the category once in
 * onCreate and replaces only the empty-state text with msg_empty.
 */
package vn.norvavan.support.app.news.screen.category;

import android.os.Bundle;
import android.support.annotation.Nullable;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.item.NoDataItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.item.category.Category;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.NewsListFragment;

/**
 * The posts of one category, tag or event; the category comes in the arguments.
 */
public class NewsByCategoryFragment extends NewsListFragment {
    /**
     * Stays null when the fragment has no arguments, so subclasses must check it before use.
     */
    protected Category mCategory;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategory = getArguments().getParcelable(Constant.INTENT_DATA_CATEGORY);
        }
    }

    @Override
    protected NoDataItem createEmptyItem() {
        NoDataItem item = super.createEmptyItem();
        // Only the description changes; the rest of the empty item comes from the parent's
        // createEmptyItem.
        item.setDesc(getString(R.string.msg_empty));
        return item;
    }
}
