/*
 * Adds app-level start-up checks to the shared activity check: the base check must pass, the
 * database must exist and categories must be loaded, otherwise the activity is released and false
 * is returned.
 */
package vn.norvavan.app.news.util;

import android.app.Activity;

import vn.norvavan.app.news.db.DBAccess;
import vn.norvavan.app.news.manager.CategoryManager;

public class ActivityVerifier extends vn.norvavan.support.app.news.util.ActivityVerifier {
    @Override
    public boolean checkValidation(Activity activity) {
        if (!super.checkValidation(activity)) {
            return false;
        }
        // No database instance means the app is not set up; the activity is released before
        // returning.
        if (DBAccess.getInstance() == null) {
            releaseActivity(activity);
            return false;
        }
        if (CategoryManager.getInstance().hasCategory()) {
            return true;
        }
        releaseActivity(activity);
        return false;
    }
}
