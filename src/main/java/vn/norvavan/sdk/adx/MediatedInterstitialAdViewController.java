/*
 * Drives one full-screen ad request through a mediated network. request() builds the network's
 * view and starts its load, and show() plays the ad only when that view reports ready, answering
 * false otherwise. getDisplayable() answers null, since there is no view for the SDK to place.
 */
package vn.norvavan.sdk.adx;

import android.app.Activity;

public class MediatedInterstitialAdViewController extends MediatedAdViewController {

    MediatedInterstitialAdViewController(AdRequester requester, MediatedAd mediatedAd) {
        super(requester, mediatedAd);
    }

    @Override
    void request(Activity activity) {
        MediatedInterstitialAdView view = instantiate(MediatedInterstitialAdView.class, activity);
        if (view != null) view.requestAd(this, activity, mMediatedAd.getClassName(), mMediatedAd.getId());
    }

    boolean isReady() {
        return mMediatedView != null && ((MediatedInterstitialAdView) mMediatedView).isReady();
    }

    boolean show() {
        if (!isReady()) return false;
        ((MediatedInterstitialAdView) mMediatedView).show();
        return true;
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.INTERSTITIAL;
    }

    @Override
    public Displayable getDisplayable() {
        return null;
    }
}
