package vn.norvavan.sdk.adx;

import android.app.Activity;
import android.view.View;

public interface MediatedBannerAdView extends MediatedAdView {
    /**
     * Starts loading and returns the view to show once the controller is told it loaded
     * (null if the request failed at once).
     */
    View requestAd(MediatedBannerAdViewController adViewController, Activity activity,
                   String adClass, String adUnitId, int width, int height);
}
