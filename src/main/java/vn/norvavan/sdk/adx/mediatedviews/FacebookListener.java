/*
 * Relays Facebook Audience Network load results to one mediation controller, logging each under
 * the tag its creator passes.
 */
package vn.norvavan.sdk.adx.mediatedviews;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import vn.norvavan.sdk.adx.MediatedAdViewController;
import vn.norvavan.sdk.adx.ResultCode;
import vn.norvavan.sdk.adx.utils.Clog;

/**
 * Forwards a Facebook view's load result to its mediation controller.
 */
public class FacebookListener implements AdListener {
    private final MediatedAdViewController mController;
    private final String mTag;

    public FacebookListener(MediatedAdViewController controller, String tag) {
        mController = controller;
        mTag = tag;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        Clog.e(Clog.mediationLogTag, mTag + " - onError: " + adError.getErrorMessage());
        // Every error becomes UNABLE_TO_FILL whatever its cause; only the message text reaches the
        // log, so the controller cannot tell other failures from no fill.
        mController.onAdFailed(ResultCode.UNABLE_TO_FILL);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        Clog.d(Clog.mediationLogTag, mTag + " - onAdLoaded");
        mController.onAdLoaded();
    }
}
