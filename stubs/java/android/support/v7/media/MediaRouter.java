package android.support.v7.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mediarouter-v7's android.support.v7.media.MediaRouter (the library is not served).
 * Routes live in memory: the stand-in Cast framework publishes its device's route here, a
 * MediaRouteButton selects it, and the callbacks are told of each selection change. No route is
 * selected (null) until then.
 */
public final class MediaRouter {

    public static final int UNSELECT_REASON_STOPPED = 2;

    private static MediaRouter sInstance;

    private final List<RouteInfo> mRoutes = new ArrayList<>();
    private final List<Callback> mCallbacks = new ArrayList<>();
    private RouteInfo mSelectedRoute;

    private MediaRouter() {
    }

    public static synchronized MediaRouter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaRouter();
        }
        return sInstance;
    }

    public List<RouteInfo> getRoutes() {
        return mRoutes;
    }

    public RouteInfo getSelectedRoute() {
        return mSelectedRoute;
    }

    /**
     * The callback hears every selection change; it checks the route against its selector.
     */
    public void addCallback(MediaRouteSelector selector, Callback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unselect(int reason) {
        RouteInfo route = mSelectedRoute;
        if (route != null) {
            mSelectedRoute = null;
            for (Callback callback : new ArrayList<>(mCallbacks)) {
                callback.onRouteUnselected(this, route, reason);
            }
        }
    }

    void select(RouteInfo route) {
        if (route == mSelectedRoute) {
            return;
        }
        unselect(UNSELECT_REASON_STOPPED);
        mSelectedRoute = route;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onRouteSelected(this, route);
        }
    }

    public static abstract class Callback {
        public void onRouteSelected(MediaRouter router, RouteInfo route) {
        }

        public void onRouteUnselected(MediaRouter router, RouteInfo route, int reason) {
        }
    }

    public static final class RouteInfo {
        private final MediaRouter mRouter;
        private final String mControlCategory;

        /**
         * Stand-in only: the in-memory device's provider (the stand-in CastContext) creates it.
         */
        public RouteInfo(MediaRouter router, String controlCategory) {
            mRouter = router;
            mControlCategory = controlCategory;
        }

        public boolean matchesSelector(MediaRouteSelector selector) {
            return selector.getControlCategories().contains(mControlCategory);
        }

        public void select() {
            mRouter.select(this);
        }
    }
}
