/*
 * Turns typed keywords into a result list on top of NewsListFragment, whose loading cycle it
 * drives. onStartSearching trims the keyword, ignores repeats that differ only in case, shows a
 * status line and requests a load. onPreLoad records which keyword is loading, and onLoaded starts
 * another load if the keyword changed in the meantime. An empty keyword clears the list instead,
 * and resolveEmptyResult then asks for suggestions a limited number of times before settling the
 * list. The retry counter resets on every onStartSearching call.
 */
package vn.norvavan.support.app.news.screen.search.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.adapter.IFlexItem;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.item.data.ContentData;
import vn.norvavan.support.app.news.screen.main.fragment.content.list.NewsListFragment;

public class SearchFragment extends NewsListFragment {

    public static final String TAG = "SearchFragment";

    /**
     * How many times an empty keyword may call requestLoadSuggestion before resolveEmptyResult
     * calls makeListFine instead.
     */
    private static final int RETRY_TIME_DEF = 1;

    protected String mKeyword;
    /**
     * The keyword the running load was started for, compared with mKeyword in onLoaded.
     */
    private String mLoadingKeyword;
    private TextView mTvStatus;

    private int mRetriedTimes;
    private void resetRetry() {
        this.mRetriedTimes = 0;
    }

    @Override
    protected void fillLayout(ContentData data) {
        super.fillLayout(data);
        int count = mAdapter.getItemCount();
        // The plural form is chosen by the item count and then filled with that count and the
        // keyword, for example 3 items for "news".
        String template = getResources().getQuantityString(R.plurals.msg_search_result_showing, count);
        mTvStatus.setText(String.format(template, mAdapter.getItemCount(), mKeyword));
    }

    @Override
    protected String getAPILink() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_fragment_search;
    }

    @Override
    protected String getListItemEventLocation() {
        return "search:result";
    }

    public int getMaxRetryTimes() {
        return RETRY_TIME_DEF;
    }

    public int getRetriedTimes() {
        return mRetriedTimes;
    }

    @Override
    protected void initViews() {
        super.initViews();
        mTvStatus = (TextView) findViewById(R.id.tv_status);
    }

    @Override
    protected boolean keepCacheDataWhenFailToRefresh() {
        return false;
    }

    public void onCloseSearch() {
        mTvStatus.setVisibility(View.GONE);
        resolveEmptyResult();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mKeyword = data.getString(Constant.INTENT_DATA_SEARCH_QUERY);
        }
    }

    @Override
    protected List<? extends IFlexItem> onLoadItems() {
        return null;
    }

    @Override
    protected void onScrollChanged(int scrollY) {
        super.onScrollChanged(scrollY);
        // Scrolling the results hides the soft keyboard so it does not cover the list.
        forceHideKeyBoard();
    }

    public void onStartSearching(String keyword) {
        resetRetry();
        if (keyword == null || keyword.length() < 1) {
            mKeyword = "";
            onCloseSearch();
        } else {
            String newKeyword = keyword.trim();
            // Because the keyword is trimmed and compared without case, typing " News " after
            // "news" starts no new load.
            if (!newKeyword.equalsIgnoreCase(mKeyword)) {
                mKeyword = newKeyword;
                mTvStatus.setText(String.format(getString(R.string.msg_searching), mAdapter.getItemCount(), mKeyword));
                mTvStatus.setVisibility(View.VISIBLE);

                requestLoadingData(true);
            }
        }
    }

    protected void requestLoadSuggestion() {
    }

    @Override
    protected void onPreLoad() {
        mLoadingKeyword = mKeyword;
    }

    /**
     * A running load takes no new request, so a keyword typed meanwhile is searched (or, when
     * emptied, cleared) once it ends.
     */
    @Override
    protected void onLoaded(ContentData data) {
        if (mKeyword != null && !mKeyword.equals(mLoadingKeyword)) {
            if (mKeyword.length() < 1) {
                onCloseSearch();
            } else {
                requestLoadingData(true);
            }
        }
    }

    protected void resolveEmptyResult() {
        // clear the list first
        if (mAdapter != null) {
            mAdapter.clear();
        }

        // Only an empty keyword reaches this branch. The first time after a reset, mRetriedTimes
        // goes from 0 to 1 and suggestions are requested. The next time, 1 is not below the limit
        // of 1, so the list is settled with makeListFine. A non-empty keyword only clears the
        // list.
        if (mKeyword == null || mKeyword.length() < 1) {
            if (mRetriedTimes < this.getMaxRetryTimes()) {
                mRetriedTimes++;
                requestLoadSuggestion();
            } else {
                if (mAdapter != null) {
                    mAdapter.makeListFine();
                }
            }
        }
    }

    @Override
    protected void showEmpty() {
        mTvStatus.setText(String.format(getString(R.string.msg_search_no_result), mKeyword));
        // The status keeps the no-result message while the list is cleared.
        resolveEmptyResult();
    }

    @Override
    protected void triggerLoadingData() {
        if (mKeyword != null && mKeyword.length() >= 1) {
            // Forgotten first, so onStartSearching takes the passed-in keyword as new and loads it.
            String keyword = mKeyword;
            mKeyword = null;
            onStartSearching(keyword);
        } else {
            // With no keyword, a load request just clears the screen.
            onCloseSearch();
        }
    }
}
