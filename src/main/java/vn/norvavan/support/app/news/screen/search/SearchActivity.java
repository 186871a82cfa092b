/*
 * Hosts the search screen: a SearchView at the top and a SearchFragment in layout_container that
 * shows the results. Each change of the query text goes to the fragment's onStartSearching, so
 * results follow typing with no submit step. onCreate runs initViews before the fragment exists,
 * which is why the text listener checks mSearchFragment for null. The starting keyword reaches the
 * fragment as an argument taken from the launching intent. A later search intent is routed through
 * the SearchView text.
 */
package vn.norvavan.support.app.news.screen.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.R;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.screen.search.fragment.SearchFragment;

public class SearchActivity extends BaseActivity {

    private static final int MAX_SEARCH_CHARACTER = 50;

    private SearchFragment mSearchFragment;
    protected SearchView mSearchView;

    @Override
    protected int getLayoutId() {
        return R.layout.news_activity_search;
    }

    public int getMaxSearchCharacter() {
        return MAX_SEARCH_CHARACTER;
    }

    /**
     * Called only when no fragment was restored; a subclass may return another SearchFragment
     * type, which is still found later by the shared TAG.
     */
    protected SearchFragment getSearchFragment() {
        return new SearchFragment();
    }

    protected void initViews() {
        View backButton = findViewById(R.id.ib_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        mSearchView = (SearchView) findViewById(R.id.search_view);

        TextView searchTextView =
                (TextView) mSearchView.findViewById(R.id.search_src_text);

        if (searchTextView != null) {
            // The limit is applied to the SearchView's inner text field; if the layout has no such
            // view, input length is not limited.
            searchTextView.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(getMaxSearchCharacter())});
        }

        mSearchView.setQueryHint(getString(R.string.search_hint));

        // Showing the field expanded rather than as an icon lets requestFocus put the cursor in it
        // at once.
        mSearchView.setIconifiedByDefault(false);
        mSearchView.requestFocus();

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false keeps the SearchView's own close handling.
                return false;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // False lets the SearchView apply its default submit action; the search itself
                // already ran as the text changed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("xxx", "onQueryTextChange: new keyword: " + newText);
                if (mSearchFragment != null) {
                    mSearchFragment.onStartSearching(newText);
                }
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initViews();

        String keyword = getIntent().getStringExtra(Constant.INTENT_DATA_SEARCH_QUERY);

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by tag instead of adding a second copy.
        if (savedInstanceState != null) {
            mSearchFragment = (SearchFragment) getSupportFragmentManager()
                    .findFragmentByTag(SearchFragment.TAG);
        }

        if (mSearchFragment == null) {
            mSearchFragment = getSearchFragment();
            // The keyword travels as a fragment argument so the fragment reads it in its own
            // onCreate, also after recreation.
            Bundle data = new Bundle();
            data.putString(Constant.INTENT_DATA_SEARCH_QUERY, keyword);
            mSearchFragment.setArguments(data);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.layout_container, mSearchFragment, SearchFragment.TAG);
            ft.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (mSearchFragment != null) {
                // With submit set to false only the text changes; the query listener's
                // onQueryTextChange then passes it on to the fragment.
                mSearchView.setQuery(query, false);
            }
        }
    }
}
