/*
 * Relays AdMob's callbacks to one mediation controller: a load or a failure reaches the
 * controller, while an open is only logged. Each log line starts with the tag the creator passes,
 * so lines from different ad views can be told apart.
 */
package vn.norvavan.sdk.adx.mediatedviews;

import com.google.android.gms.ads.AdListener;

import vn.norvavan.sdk.adx.MediatedAdViewController;
import vn.norvavan.sdk.adx.ResultCode;
import vn.norvavan.sdk.adx.utils.Clog;

/**
 * Forwards an AdMob view's load result to its mediation controller.
 */
public class AdMobAdListener extends AdListener {
    private final MediatedAdViewController mController;
    private final String mTag;

    public AdMobAdListener(MediatedAdViewController controller, String tag) {
        mController = controller;
        mTag = tag;
    }

    @Override
    public void onAdLoaded() {
        printToClog(" - onAdLoaded");
        mController.onAdLoaded();
    }

    /**
     * AdMob error codes: 0 internal error, 1 invalid request, 2 network error, 3 no fill.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        printToClogError(" - onAdFailedToLoad: " + errorCode);
        // Any code not listed falls to INTERNAL_ERROR, as code 0 does; e.g. 2 becomes
        // NETWORK_ERROR and 7 becomes INTERNAL_ERROR.
        mController.onAdFailed(errorCode == 1 ? ResultCode.INVALID_REQUEST
                : errorCode == 2 ? ResultCode.NETWORK_ERROR
                : errorCode == 3 ? ResultCode.UNABLE_TO_FILL : ResultCode.INTERNAL_ERROR);
    }

    @Override
    public void onAdOpened() {
        printToClog(" - onAdOpened");
    }

    void printToClog(String msg) {
        Clog.d(Clog.mediationLogTag, mTag + msg);
    }

    void printToClogError(String msg) {
        Clog.e(Clog.mediationLogTag, mTag + msg);
    }
}
