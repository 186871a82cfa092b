package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast framework's Session: connected from its start until it ends
 * (SessionManager sets the state).
 */
public abstract class Session {

    boolean mConnected;

    public boolean isConnected() {
        return mConnected;
    }
}
