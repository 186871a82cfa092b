/*
 * Gives subclasses ways to start the post detail or category screen through the BaseActivity that
 * hosts the row's view.
 */
package vn.norvavan.support.app.news.adapter.holder;

import android.view.View;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.item.category.Category;
import vn.norvavan.support.app.news.item.post.Post;

/**
 * A holder that can open its post's detail screen or its category screen.
 */
public class OpenableDetailActivityHolder extends BaseViewHolder {

    public OpenableDetailActivityHolder(View itemView) {
        super(itemView);
    }

    public OpenableDetailActivityHolder(OnHolderClickedListener listener, View itemView) {
        super(listener, itemView);
    }

    protected void openDetailActivity(Post post) {
        // The row's context must be a BaseActivity; with any other context, such as a wrapper
        // around one, the call does nothing.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).startDetailActivity(post);
        }
    }

    protected void openCategoryActivity(Category category) {
        // Follows the same context rule as openDetailActivity.
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity) getContext()).startCategoryActivity(category);
        }
    }
}
