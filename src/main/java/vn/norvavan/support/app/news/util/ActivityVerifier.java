/*
 * Checks that the database singleton exists. If it does not, the given activity is finished and
 * the configured splash activity is relaunched as a fresh task. checkValidation returns false in
 * that case, so callers can stop their own setup.
 */
package vn.norvavan.support.app.news.util;

import android.app.Activity;
import android.content.Intent;

import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.db.DBAccess;

public class ActivityVerifier {

    /**
     * verify whether the current activity, which make this call, is valid
     */
    public boolean checkValidation(Activity activity) {
        if (DBAccess.getInstance() == null) {
            releaseActivity(activity);
            return false;
        }
        return true;
    }

    public void releaseActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            restart(activity);
        }
    }

    public void restart(Activity activity) {
        if (activity.getApplication() instanceof NewsApplication) {
            AbstractConfig config = ((NewsApplication) (activity.getApplication())).getConfig();
            Intent intent = new Intent(activity, config.getSplashActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK together with CLEAR_TASK removes every activity of the old task, so the
            // splash screen starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
