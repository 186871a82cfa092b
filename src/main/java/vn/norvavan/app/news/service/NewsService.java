/*
 * Background service that downloads news for offline reading and reports the outcome through a
 * local broadcast. downloadOffline walks the news list page by page, fetches each post's detail,
 * preloads its images and saves it, counting posts loaded and saved. The static flag
 * vDownloadingOffline lets a second request see that a download is running; that request skips the
 * work and reports "in progress". Each call that gets past the config check ends with one
 * broadcast of CMD_DOWNLOAD_OFFLINE carrying the counts.
 */
package vn.norvavan.app.news.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.norvavan.app.news.R;
import vn.norvavan.app.news.item.post.DetailPostData;
import vn.norvavan.app.news.item.temp.TempDetailPostData;
import vn.norvavan.app.news.item.temp.TempPost;
import vn.norvavan.app.news.util.Params;
import vn.norvavan.support.app.news.BaseActivity;
import vn.norvavan.support.app.news.NewsApplication;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.builder.UrlBuilder;
import vn.norvavan.support.loader.DataLoader;
import vn.norvavan.support.loader.image.ImageLoader;
import vn.norvavan.support.util.Util;

@vn.norvavan.app.support.news.auto.annotation.NewsService
public class NewsService extends vn.norvavan.support.app.news.service.NewsService {
    /**
     * Shared by all instances; only the call that set it to true clears it again.
     */
    public static volatile boolean vDownloadingOffline = false;

    public NewsService() {
        super("NewsMainService");
    }

    @Override
    protected void downloadOffline() {
        int loadedCount = 0;
        int savedCount = 0;
        // Snapshot taken once, so the final report and the flag reset use the same decision as the
        // start.
        final boolean inProgress = vDownloadingOffline;
        if(!inProgress) {
            AbstractConfig config = ((NewsApplication) getApplication()).getConfig();
            // A missing config returns before the flag is set, and no result broadcast is sent.
            if (config == null) {
                return;
            }
            vDownloadingOffline = true;
            boolean isEndList;
            int page = 1;
            // Stops at an empty page or once loadedCount reaches the configured maximum; whole
            // pages are counted, so with a maximum of 25 and 10 posts per page the loop stops
            // after page 3 with 30 loaded.
            for (isEndList = false; !isEndList && loadedCount < config.getMaxDownloadOfflineNews(); page++) {
                Map<String, String> params = new HashMap<>();
                params.put(Params.PAGE, String.valueOf(page));
                String url = new UrlBuilder().build(getApplicationContext(), R.string.api_base, R.string.api_news, params);
                DataLoader.Builder<List<TempPost>> builder = new DataLoader.Builder<>();
                builder.setLink(url).setUseCache(false).setObjectType(new TypeToken<List<TempPost>>() {}.getType());
                builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
                List<TempPost> tempPostLists = builder.ok();
                if(tempPostLists != null && tempPostLists.size() >= 1) {
                    // Posts are counted as loaded before any detail is fetched, so loadedCount can
                    // exceed savedCount.
                    loadedCount += tempPostLists.size();
                    // Without external cache storage the page is counted but no details are
                    // fetched; page still advances through the loop update.
                    if (getApplicationContext().getExternalCacheDir() == null) {
                        continue;
                    }
                    for (TempPost tempPost : tempPostLists) {
                        DetailPostData detailPostData = loadDetailPostData(tempPost.id);
                        if (detailPostData != null) {
                            List<String> imageLinks = detailPostData.extractImageLinks();
                            if(Util.isListValid(imageLinks)) {
                                for (String imageLink : imageLinks) {
                                    // Images are fetched ahead of time so the saved post can show
                                    // them offline.
                                    ImageLoader.getInstance().loadOnly(imageLink);
                                }
                            }
                            if(syncDownloadedPost(detailPostData)) {
                                savedCount++;
                            }
                            Log.e("kkk", String.format("Đã lưu %1$s/%2$s tin", savedCount, loadedCount));
                        }
                    }
                } else {
                    isEndList = true;
                }
            }
        }
        Bundle bundle = new Bundle();
        // A call that found a download already running always lands here with zero loaded, and
        // adds the in-progress flag.
        if (loadedCount <= 0) {
            bundle.putBoolean("vn.vietnamnet.app.inews.intent.data.result", false);
            if(inProgress) {
                bundle.putBoolean("vn.vietnamnet.app.inews.intent.data.in_progress", true);
            }
        } else {
            bundle.putBoolean("vn.vietnamnet.app.inews.intent.data.result", true);
            bundle.putInt("vn.vietnamnet.app.inews.intent.data.loaded_post_count", loadedCount);
            bundle.putInt("vn.vietnamnet.app.inews.intent.data.saved_post_count", savedCount);
        }
        sendBroadcast(CMD_DOWNLOAD_OFFLINE, bundle);
        if (!inProgress) {
            vDownloadingOffline = false;
        }
    }

    /**
     * Fetches one post's detail by id without cache and copies the raw data into a DetailPostData;
     * returns null when the request yields nothing.
     */
    private DetailPostData loadDetailPostData(String id) {
        Map<String, String> pullDetailParams = new HashMap<>();
        pullDetailParams.put(Params.ID, id);
        String url = new UrlBuilder().build(getApplicationContext(), R.string.api_base, R.string.api_post_detail,
                pullDetailParams);
        DataLoader.Builder<TempDetailPostData> builder = new DataLoader.Builder<>();
        builder.setLink(url).setUseCache(false).setObjectType(TempDetailPostData.class);
        builder.addRequestProperty(Params.X_AUTH, getString(R.string.app_id));
        TempDetailPostData detailPostData = builder.ok();
        if (detailPostData != null) {
            DetailPostData data = new DetailPostData();
            data.copyFrom(detailPostData);
            return data;
        }
        return null;
    }

    /**
     * Only CMD_DOWNLOAD_OFFLINE is handled; any other command is ignored. The intent goes through
     * LocalBroadcastManager, so only receivers in this app get it.
     */
    private void sendBroadcast(int command, Bundle bundle) {
        switch (command) {
            case CMD_DOWNLOAD_OFFLINE:
                Intent intent = new Intent(BaseActivity.INTENT_ACTION_NOTIFY_OFFLINE_RESULT);
                intent.putExtras(bundle);
                intent.putExtra(BaseActivity.INTENT_DATA_CMD, command);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
}
