// Stand-in for Facebook Audience Network's com.facebook.ads.AdView (an ad service): loadAd tells the
// listener on the main thread that it loaded, at its AdSize.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        if (adSize.mWidth > 0) setMinimumWidth(Math.round(adSize.mWidth * density));
        setMinimumHeight(Math.round(adSize.mHeight * density));
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) mAdListener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        mAdListener = null;
    }
}
