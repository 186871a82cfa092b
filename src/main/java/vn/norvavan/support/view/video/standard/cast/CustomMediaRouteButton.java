package vn.norvavan.support.view.video.standard.cast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

import com.google.android.gms.cast.MediaInfo;

/**
 * Route button of the native player. When it connects to a cast device, the MediaLoader's media
 * goes to MediaCastManager.loadMedia at the loader's position; while the session is still starting
 * the media is queued in MediaCastManager, which sends it once the session connects.
 */
public class CustomMediaRouteButton extends MediaRouteButton {

    private MediaLoader mMediaLoader;

    public CustomMediaRouteButton(Context context) {
        super(context);
    }

    public CustomMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaLoader(MediaLoader mediaLoader) {
        mMediaLoader = mediaLoader;
    }

    @Override
    public boolean showDialog() {
        MediaCastManager manager = MediaCastManager.getInstance();
        boolean connecting = mMediaLoader != null && !manager.hasCastDevice();
        long position = connecting ? mMediaLoader.getStartPosition() : 0;
        MediaInfo media = connecting ? mMediaLoader.getMedia() : null;
        boolean shown = super.showDialog();
        if (media != null) {
            if (manager.hasCastDevice()) {
                manager.loadMedia(media, true, position);
            } else {
                manager.queueMedia(media, true, position);
            }
        }
        return shown;
    }

    /**
     * Gives the media to cast and where to start it.
     */
    public interface MediaLoader {
        long getStartPosition();

        MediaInfo getMedia();
    }
}
