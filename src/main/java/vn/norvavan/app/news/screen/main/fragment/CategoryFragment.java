/*
 * Lists the categories held by CategoryManager as CATEGORY rows in a NewsAdapter, with no API link
 * and no further pages. Tapping a category row, when the host is a BaseActivity, opens the
 * category screen with the list subCategoriesFrom builds from that category; other taps fall back
 * to the base list handling.
 */
package vn.norvavan.app.news.screen.main.fragment;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.app.news.adapter.NewsAdapter;
import vn.norvavan.app.news.item.category.Category;
import vn.norvavan.app.news.manager.CategoryManager;
import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.adapter.FlexAdapter;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;
import vn.norvavan.support.app.news.adapter.holder.BaseViewHolder;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.ListContentFragment;

/**
 * Category tab: the menu categories; a tap opens that category and the ones after it.
 */
public class CategoryFragment extends ListContentFragment {

    @Override
    protected FlexAdapter createAdapter() {
        return new NewsAdapter();
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        List<Category> categories = CategoryManager.getInstance().getCategories();
        // The manager may have no categories yet; null goes back to the base list as is.
        if (categories == null) {
            return null;
        }
        for (Category category : categories) {
            // This sets the view type on the manager's own Category objects, so every holder of
            // them sees the change.
            category.setViewType(ViewType.CATEGORY);
        }
        // A new list keeps the adapter from sharing the manager's list and widens the element type
        // to IFlexItem.
        return new ArrayList<>(categories);
    }

    @Override
    protected String getAPILink() {
        return null;
    }

    /**
     * The menu categories come whole in the first page.
     */
    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    public void onClicked(View view, BaseViewHolder holder) {
        if (holder.getItemData() instanceof Category && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).startCategoryActivity(
                    CategoryManager.getInstance().subCategoriesFrom((Category) holder.getItemData()));
        } else {
            super.onClicked(view, holder);
        }
    }
}
