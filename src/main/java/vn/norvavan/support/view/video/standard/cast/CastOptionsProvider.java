/*
 * Builds the Cast framework configuration: a media notification with four actions, expanded
 * controls and media intents routed to this package's activity and receiver classes, and a fixed
 * receiver application id. getCastOptions builds the notification options first, nests them in the
 * media options, then wraps those in the returned CastOptions.
 */
package vn.norvavan.support.view.video.standard.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // The int array lists indexes into the action list for the compact notification view: 1 is
        // TOGGLE_PLAYBACK and 3 is STOP_CASTING.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(Arrays.asList("com.google.android.gms.cast.framework.action.SKIP_PREV",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"),
                        new int[]{1, 3})
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .setNotificationOptions(notificationOptions)
                .setMediaIntentReceiverClassName(MyMediaIntentReceiver.class.getName())
                .build();
        return new CastOptions.Builder().setReceiverApplicationId("CC1AD845").setCastMediaOptions(mediaOptions).build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No session providers are supplied beyond the Cast ones.
        return null;
    }

}
