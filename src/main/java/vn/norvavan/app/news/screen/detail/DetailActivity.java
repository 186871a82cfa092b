/*
 * Configures the detail screen on top of the shared detail activity: it supplies a pager fragment
 * as the detail content, turns on the menu and push-to-close, and runs an activity verification
 * check after creation.
 */
package vn.norvavan.app.news.screen.detail;

import android.os.Bundle;

import vn.norvavan.app.news.screen.detail.fragment.DetailPagerFragment;
import vn.norvavan.app.news.util.ActivityVerifier;
import vn.norvavan.support.app.news.screen.detail.fragment.DetailContainerFragment;

@vn.norvavan.app.support.news.auto.annotation.DetailActivity
public class DetailActivity extends vn.norvavan.support.app.news.screen.detail.DetailActivity {

    @Override
    public DetailContainerFragment getDetailFragment() {
        return new DetailPagerFragment();
    }

    @Override
    public boolean supportMenu() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The base back handling runs first, and then the fragment back stack is popped as well.
        super.onBackPressed();

        getSupportFragmentManager().popBackStack();
    }

    @Override
    protected boolean supportPushToClose() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityVerifier verifier = new ActivityVerifier();
        if (!verifier.checkValidation(this)) {
            return;
        }
    }
}
