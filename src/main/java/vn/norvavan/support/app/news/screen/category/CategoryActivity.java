/*
 * Reads the category list and the from-detail flag from the intent, builds one pager page per
 * category from getFragmentAt(), and copies the selected page's category title into the title
 * view. The tab strip is shown only when there are two or more categories. A more-menu popup is
 * built on each tap and dismissed when the activity is destroyed.
 */
package vn.norvavan.support.app.news.screen.category;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.helper.MoreMenuHelper;
import vn.norvavan.support.app.news.item.category.Category;

/**
 * Shows the categories it was started with as tabs over a pager, one getFragmentAt() page each.
 * Every page gets its category and the from-detail flag of the intent as arguments.
 */
public abstract class CategoryActivity extends BaseActivity {
    protected PopupWindow mShowMorePopupWindow;
    private List<Category> mCategories;
    private TextView mTvTitle;

    protected abstract NewsByCategoryFragment getFragmentAt(int position);

    @Override
    protected int getLayoutId() {
        return R.layout.news_activity_category;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mCategories = getIntent().getParcelableArrayListExtra(Constant.INTENT_DATA_CATEGORIES);
        // A missing extra becomes an empty list, which gives a pager with no pages and leaves the
        // title unset.
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }
        final boolean fromDetail = getIntent().getBooleanExtra(Constant.INTENT_DATA_FROM_DETAIL, false);

        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.ib_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new popup, and only the latest is kept for onDestroy to
                // dismiss.
                mShowMorePopupWindow = new MoreMenuHelper().buildFullMenu(CategoryActivity.this, v);
            }
        });
        mTvTitle = (TextView) findViewById(R.id.tv_title);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Pages stay in memory, so a page swiped back to keeps its loaded list.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The page's category and the intent's from-detail flag are handed to the new
                // fragment as its arguments.
                Fragment fragment = getFragmentAt(position);
                Bundle args = new Bundle();
                args.putParcelable(Constant.INTENT_DATA_CATEGORY, mCategories.get(position));
                args.putBoolean(Constant.INTENT_DATA_FROM_DETAIL, fromDetail);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return mCategories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mCategories.get(position).getTitle();
            }
        });
        // The title follows the selected page; the first title is set below, since selecting the
        // first page fires no event here.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setVisibility(mCategories.size() > 1 ? View.VISIBLE : View.GONE);
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int position) {
        // With no categories the current item is still 0, so this check keeps get() from being
        // called on an empty list.
        if (position < mCategories.size()) {
            mTvTitle.setText(mCategories.get(position).getTitle());
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the popup here keeps it from outliving the activity window it was shown over.
        if (mShowMorePopupWindow != null) {
            mShowMorePopupWindow.dismiss();
        }
        super.onDestroy();
    }
}
