package com.google.android.gms.cast.framework;

import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Cast framework's SessionManager: selecting the Cast device's route (on the
 * stand-in MediaRouter) starts a CastSession, unselecting it ends the session; the listeners are
 * told each step.
 */
public class SessionManager {

    private final Map<SessionManagerListener, Class<?>> mListeners = new LinkedHashMap<>();
    private CastSession mCurrentSession;
    private int mSessionCount;

    SessionManager(MediaRouter router, final MediaRouteSelector selector) {
        router.addCallback(selector, new MediaRouter.Callback() {
            @Override
            public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                if (route.matchesSelector(selector)) {
                    startSession();
                }
            }

            @Override
            public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
                endSession();
            }
        });
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        mListeners.remove(listener);
    }

    public CastSession getCurrentCastSession() {
        return mCurrentSession;
    }

    private void startSession() {
        CastSession session = new CastSession();
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionStarting(session);
        }
        session.mConnected = true;
        mCurrentSession = session;
        // The session id comes from a local counter, whereas in the framework it is the id the
        // receiver gives the session.
        String sessionId = "session-" + (++mSessionCount);
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    private void endSession() {
        CastSession session = mCurrentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionEnding(session);
        }
        session.mConnected = false;
        mCurrentSession = null;
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionEnded(session, 0);
        }
    }

    /**
     * A copy, so listeners may add or remove themselves while being told.
     */
    private ArrayList<SessionManagerListener> listenersFor(Session session) {
        ArrayList<SessionManagerListener> result = new ArrayList<>();
        for (Map.Entry<SessionManagerListener, Class<?>> entry : mListeners.entrySet()) {
            if (entry.getValue().isInstance(session)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
