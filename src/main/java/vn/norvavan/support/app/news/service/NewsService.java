/*
 * Runs background commands on the IntentService worker thread, one intent at a time.
 * onHandleIntent reads an integer command from the intent and dispatches it: new-post checking
 * through the application's NewsChecker, image cache clearing through the ImageLoader singleton,
 * or offline download. A missing command is logged, and any other unknown value is ignored.
 * syncDownloadedPost stores a detail post in the post database under the download type.
 */
package vn.norvavan.support.app.news.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.db.DBAccess;
import vn.norvavan.support.app.news.db.PostDB;
import vn.norvavan.support.app.news.helper.NewsChecker;
import vn.norvavan.support.app.news.item.data.BaseDetailPostData;
import vn.norvavan.support.loader.image.ImageLoader;

/**
 * Handle the background work for the whole application:
 * including querying for new posts, downloading posts for offline access...
 */
public class NewsService extends IntentService {

    private static final String TAG = "NewsService";

    public static final int CMD_DOWNLOAD_OFFLINE = 1;

    public static final int CMD_CHECK_NEW_POST = 100;
    public static final int CMD_CLEAR_CACHE = 500;

    public NewsService(String name) {
        super(name);
    }

    protected void checkNewPost() {
        // The checker is reached only when the application is a NewsApplication that provides one;
        // otherwise nothing happens.
        if (getApplication() instanceof NewsApplication) {
            NewsChecker checker = ((NewsApplication) getApplication()).getNewsChecker();
            if (checker != null) {
                checker.checkNewestNews();
            }
        }
    }

    protected void clearImageCache() {
        // The memory cache is cleared first, then checkOldCache is run with 0L.
        ImageLoader.getInstance().clearMemCache();
        ImageLoader.getInstance().checkOldCache(0L);
    }

    protected void downloadOffline() {
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // -1 is the default when the extra is absent, and the next check treats it as invalid.
        int cmd = intent.getIntExtra(Constant.INTENT_DATA_NEW_SERVICE_CMD, -1);

        if (cmd == -1) {
            Log.d(TAG,"onHandleIntent() " + "called with: " + "intent = [" + intent + "] but the command is invalid");
        } else {
            switch (cmd) {
                case CMD_CHECK_NEW_POST: {
                    checkNewPost();
                    break;
                }

                case CMD_CLEAR_CACHE: {
                    clearImageCache();
                    break;
                }

                case CMD_DOWNLOAD_OFFLINE: {
                    downloadOffline();
                    break;
                }
            }
        }
    }

    protected boolean syncDownloadedPost(BaseDetailPostData data) {
        PostDB postDB = DBAccess.getInstance().getPostDB();
        // Returns false when there is no post database, otherwise the result of syncDetailData.
        return postDB != null && postDB.syncDetailData(data, PostDB.TYPE_DOWNLOAD);
    }
}
