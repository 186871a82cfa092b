/*
 * Contract for a network's full-screen ad: the controller requests it, then checks isReady()
 * before calling show().
 */
package vn.norvavan.sdk.adx;

import android.app.Activity;

public interface MediatedInterstitialAdView extends MediatedAdView {
    void requestAd(MediatedInterstitialAdViewController adViewController, Activity activity,
                   String adClass, String adUnitId);

    void show();

    boolean isReady();
}
