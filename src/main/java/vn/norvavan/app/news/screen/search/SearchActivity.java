/*
 * Search screen activity that plugs in this app's own search fragment, runs the app-level start-up
 * check after creation, and binds the platform search configuration to the search view.
 */
package vn.norvavan.app.news.screen.search;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.os.Bundle;

import vn.norvavan.app.news.util.ActivityVerifier;
import vn.norvavan.support.app.news.screen.search.fragment.SearchFragment;

@vn.norvavan.app.support.news.auto.annotation.SearchActivity
public class SearchActivity extends vn.norvavan.support.app.news.screen.search.SearchActivity {
    /**
     * Supplies the app's fragment subclass, so result loading uses this app's search API.
     */
    @Override
    protected SearchFragment getSearchFragment() {
        return new vn.norvavan.app.news.screen.search.fragment.SearchFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, the verifier has already released the activity itself.
        if (!new ActivityVerifier().checkValidation(this)) {
            return;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Each step is null-checked: the search view, the system service and the searchable info
        // for this component may all be absent, and then the view is left without searchable info.
        if (mSearchView != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
                if (info != null) {
                    mSearchView.setSearchableInfo(info);
                }
            }
        }
    }
}
