// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (an ad service): loadAd
// tells the listener on the main thread (no fill while AdRequest.sNoFill); show() opens it once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        final boolean noFill = AdRequest.sNoFill;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoaded = !noFill;
                if (mAdListener == null) return;
                if (noFill) mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                else mAdListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        if (mAdListener != null) mAdListener.onAdOpened();
    }
}
