/*
 * Sets the app up as the process starts: the config and the new-post checker come from overridable
 * factories, tracking is started and activity lifecycles are followed. The lifecycle callbacks
 * keep the live BaseActivity instances and the one in front. requestSyncData() reaches every live
 * one, while onNewPost() reaches only the front one, on the main thread. Tracking events are built
 * here from screen, action, label, value and items and sent through TrackHelper.
 */
package vn.norvavan.support.app.news;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import vn.norvavan.insight.TrackHelper;
import vn.norvavan.insight.tools.Item;
import vn.norvavan.support.app.news.config.AbstractConfig;
import vn.norvavan.support.app.news.constant.Constant;
import vn.norvavan.support.app.news.helper.NewsChecker;
import vn.norvavan.support.app.news.item.post.Post;
import vn.norvavan.support.app.news.service.NewsService;

/**
 * The application base: holds the config and the new-post checker, sends tracking events and
 * passes data changes and new posts on to the live screens.
 */
public abstract class NewsApplication extends Application implements NewsChecker.OnNewNewsCallback {
    /**
     * BaseActivity instances are added on create and removed on destroy, so the list holds created
     * screens that have not been destroyed.
     */
    private final List<BaseActivity> mActivities = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set on resume and cleared on pause, so it is null whenever no BaseActivity is in front.
     */
    private BaseActivity mForegroundActivity;
    private AbstractConfig mConfig;
    private NewsChecker mNewsChecker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The config is made before the checker, so a createNewsChecker override can already read
        // getConfig().
        mConfig = createConfig();
        mNewsChecker = createNewsChecker();
        // Tracking is initialised from string resources before any activity exists to send events.
        TrackHelper.getInstance().init(getString(R.string.api_tracking), getString(R.string.app_id));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof BaseActivity) {
                    mActivities.add((BaseActivity) activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (activity instanceof BaseActivity) {
                    mForegroundActivity = (BaseActivity) activity;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Cleared only if the paused activity is the recorded one, so pausing any other
                // activity leaves it in place.
                if (activity == mForegroundActivity) {
                    mForegroundActivity = null;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Any destroyed activity is passed here; one not in the list is simply not found.
                mActivities.remove(activity);
            }
        });
    }

    protected AbstractConfig createConfig() {
        return new AbstractConfig();
    }

    /**
     * The checker of new posts; none by default.
     */
    protected NewsChecker createNewsChecker() {
        return null;
    }

    public AbstractConfig getConfig() {
        return mConfig;
    }

    public NewsChecker getNewsChecker() {
        return mNewsChecker;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // Null when the package info cannot be read; getVersionCode answers 0 in that case.
        return info == null ? null : info.versionName;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getAppToken() {
        return getString(R.string.app_id);
    }

    void trackAIEvent(String screenName, String action, String label, double value, Item... items) {
        TrackHelper.EventBuilder event = new TrackHelper.EventBuilder().setEventName(action)
                .setLocation(screenName).setLabel(label).setValue(value);
        // An explicit null array of items adds none.
        if (items != null) {
            for (Item item : items) {
                event.addItem(item);
            }
        }
        trackAIEvent(event);
    }

    void trackAIEvent(TrackHelper.EventBuilder event) {
        TrackHelper.getInstance().track(event);
    }

    /**
     * Hands changed data to every live screen.
     */
    void requestSyncData(final Object data, final Class clazz) {
        // A copy is walked, so a change to the list during the calls cannot break the loop.
        for (BaseActivity activity : new ArrayList<>(mActivities)) {
            activity.requestSyncData(data, clazz);
        }
    }

    /**
     * Asks the news service to look for a newer first post.
     */
    void requestCheckNewPost() {
        // Nothing is started when there is no config or when it names no service class.
        Class service = mConfig == null ? null : mConfig.getNewsServiceClass();
        if (service != null) {
            startService(new Intent(this, service).putExtra(Constant.INTENT_DATA_NEW_SERVICE_CMD, NewsService.CMD_CHECK_NEW_POST));
        }
    }

    /**
     * Called by the checker, off the main thread; the screen in front is told on the main thread.
     */
    @Override
    public void onNewPost(final Post newestPost) {
        // The front activity is read when the task runs, not when the post arrives, so a post that
        // lands while no screen is in front is dropped.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mForegroundActivity != null) {
                    mForegroundActivity.onNewPost(newestPost);
                }
            }
        });
    }
}
