package com.google.android.gms.cast.framework.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v7.media.MediaRouter;

/**
 * Stand-in for the Cast framework's MediaIntentReceiver: receives the media notification's
 * actions; stop-casting ends the session by unselecting the Cast device's route.
 */
public class MediaIntentReceiver extends BroadcastReceiver {

    public static final String ACTION_STOP_CASTING = "com.google.android.gms.cast.framework.action.STOP_CASTING";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_STOP_CASTING.equals(intent.getAction())) {
            MediaRouter.getInstance(context).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }
    }
}
