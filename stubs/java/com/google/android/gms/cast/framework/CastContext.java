package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

/**
 * Stand-in for the Cast framework's CastContext. The Cast device lives in memory: its route is
 * published on the stand-in MediaRouter under the receiver application's cast category, and
 * choosing that route starts a CastSession (see SessionManager).
 */
public class CastContext {

    private static final String KEY_OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sInstance;

    private final MediaRouteSelector mMergedSelector;
    private final SessionManager mSessionManager;

    private CastContext(Context context, CastOptions options) {
        String category = "com.google.android.gms.cast.CATEGORY_CAST/" + options.getReceiverApplicationId();
        mMergedSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
        MediaRouter router = MediaRouter.getInstance(context);
        router.getRoutes().add(new MediaRouter.RouteInfo(router, category));
        mSessionManager = new SessionManager(router, mMergedSelector);
    }

    /**
     * Reads the OptionsProvider named in the manifest meta-data, as the framework does; without it
     * this throws IllegalStateException.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            try {
                Bundle metaData = app.getPackageManager()
                        .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                OptionsProvider provider = (OptionsProvider) Class.forName(metaData.getString(KEY_OPTIONS_PROVIDER)).newInstance();
                sInstance = new CastContext(app, provider.getCastOptions(app));
            } catch (Exception e) {
                throw new IllegalStateException("Failed to initialize CastContext.", e);
            }
        }
        return sInstance;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public MediaRouteSelector getMergedSelector() {
        return mMergedSelector;
    }

    /**
     * Nothing to register from API 14 on, as in the framework.
     */
    public void registerLifecycleCallbacksBeforeIceCreamSandwich(FragmentActivity activity, Bundle savedInstanceState) {
    }
}
