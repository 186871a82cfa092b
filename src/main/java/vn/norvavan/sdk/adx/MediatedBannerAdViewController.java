/*
 * Drives one banner request through a mediated network. request() builds the network's
 * MediatedBannerAdView and keeps the view it hands back. When the network reports a load,
 * onAdLoaded() checks that view and then passes the success up. The controller is its own
 * Displayable, so getView() gives that same view to whoever shows the ad.
 */
package vn.norvavan.sdk.adx;

import android.app.Activity;
import android.view.View;

import vn.norvavan.sdk.adx.utils.Clog;

public class MediatedBannerAdViewController extends MediatedAdViewController implements Displayable {
    private View mView;

    MediatedBannerAdViewController(AdRequester requester, MediatedAd mediatedAd) {
        super(requester, mediatedAd);
    }

    @Override
    void request(Activity activity) {
        MediatedBannerAdView view = instantiate(MediatedBannerAdView.class, activity);
        if (view != null) {
            mView = view.requestAd(this, activity, mMediatedAd.getClassName(), mMediatedAd.getId(),
                    mMediatedAd.getWidth(), mMediatedAd.getHeight());
        }
    }

    /**
     * Lets the mediated view mark its view (the sponsor badge) before it is shown.
     */
    @Override
    public void onAdLoaded() {
        if (mMediatedView == null) return;
        // A load reported while no view was kept, as when requestAd answered null, cannot be
        // shown, so it becomes an internal-error failure instead.
        if (mView == null) {
            Clog.e(Clog.mediationLogTag, Clog.getString(R.string.mediated_view_null));
            onAdFailed(ResultCode.INTERNAL_ERROR);
            return;
        }
        mMediatedView.onChangeView(mView);
        super.onAdLoaded();
    }

    @Override
    public MediaType getMediaType() {
        return MediaType.BANNER;
    }

    @Override
    public Displayable getDisplayable() {
        return this;
    }

    @Override
    public View getView() {
        return mView;
    }
}
