/*
 * Adapts a Google Mobile Ads interstitial to the SDK's MediatedInterstitialAdView contract.
 * requestAd creates the InterstitialAd and starts loading it, with an AdMobAdListener that reports
 * to the controller. It returns no view, because the ad is displayed later through show. The host
 * checks isReady and then calls show, which displays the ad only once the SDK reports it loaded.
 * destroy, also reached through onDestroy, detaches the listener and drops both references.
 */
package vn.norvavan.sdk.adx.mediatedviews;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import vn.norvavan.sdk.adx.MediatedInterstitialAdView;
import vn.norvavan.sdk.adx.MediatedInterstitialAdViewController;

public class AdMobInterstitial implements MediatedInterstitialAdView {
    private InterstitialAd interstitialAd;
    private AdMobAdListener adListener;

    @Override
    public void requestAd(MediatedInterstitialAdViewController adViewController,
                          Activity activity, String adClass, String adUnitId) {

        adListener = new AdMobAdListener(adViewController, super.getClass().getSimpleName());
        adListener.printToClog(String.format(" - requesting an ad: [%s, %s]", adClass, adUnitId));
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(adListener);
        try {
            interstitialAd.loadAd(buildRequest());
        }
        catch(NoClassDefFoundError e) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    @Override
    public void show() {
        // requestAd must have run first, because logging goes through the listener it creates.
        adListener.printToClog("show called");
        if(interstitialAd==null)
            adListener.printToClogError("show called while interstitial ad view was null");
        else if(!interstitialAd.isLoaded())
            adListener.printToClogError("show called while interstitial ad view was not ready");
        else {
            interstitialAd.show();
            adListener.printToClog("interstitial ad shown");
        }
    }

    @Override
    public boolean isReady() {
        // False before requestAd, after destroy, and until the SDK reports the load complete.
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    public void destroy() {
        // If no ad was ever created, the listener field is left as it is.
        if(interstitialAd!=null) {
            interstitialAd.setAdListener(null);
            interstitialAd=null;
            adListener=null;
        }
    }

    private AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * No pause or resume handling is done for the interstitial, so both lifecycle hooks are empty.
     */
    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onChangeView(View view) {

    }
}
