package vn.norvavan.support.view.video.standard.cast;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

/**
 * The media notification's receiver named in CastOptionsProvider (declared in the manifest); the
 * framework's handling of its actions is enough.
 */
public class MyMediaIntentReceiver extends MediaIntentReceiver {
}
