package vn.norvavan.support.view.video.standard.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.d;
import com.google.android.gms.cast.framework.h;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.Arrays;
import java.util.List;

/**
 * Gives the Cast framework its options. ExpandedControlsActivity and MyMediaIntentReceiver are
 * passed as class-name strings built with getName(), so renaming or moving those classes changes
 * the strings to match.
 */
public class CastOptionsProvider implements d {
    @Override
    public CastOptions getCastOptions(Context context) {
        NotificationOptions notificationOptions = new NotificationOptions.a()
                .a(Arrays.asList("com.google.android.gms.cast.framework.action.SKIP_PREV",
                        "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK",
                        "com.google.android.gms.cast.framework.action.SKIP_NEXT",
                        "com.google.android.gms.cast.framework.action.STOP_CASTING"),
                        new int[]{1, 3})
                .a(ExpandedControlsActivity.class.getName())
                .a();
        CastMediaOptions mediaOptions = new CastMediaOptions.a()
                .b(ExpandedControlsActivity.class.getName())
                .a(notificationOptions)
                .a(MyMediaIntentReceiver.class.getName())
                .a();
        return new CastOptions.a().a("CC1AD845").a(mediaOptions).a();
    }

    @Override
    public List<h> getAdditionalSessionProviders(Context context) {
        // Lists no extra session providers. The value is null, not an empty list.
        return null;
    }

}
