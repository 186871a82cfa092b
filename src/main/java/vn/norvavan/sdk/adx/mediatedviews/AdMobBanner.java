/*
 * Adapts a Google Mobile Ads banner to the SDK's MediatedBannerAdView contract. requestAd builds
 * an AdView of the requested size and wires it to an AdMobAdListener that reports back to the
 * controller. It then starts loading and returns the AdView wrapped in a centred RelativeLayout.
 * The host forwards onResume, onPause and onDestroy, which drive the AdView's own lifecycle until
 * destroy clears it, and onChangeView overlays a sponsor badge on a view it is given. requestAd
 * must run first, because the lifecycle methods act on the AdView it creates.
 */
package vn.norvavan.sdk.adx.mediatedviews;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import vn.norvavan.sdk.adx.AntsSponsorView;
import vn.norvavan.sdk.adx.MediatedBannerAdView;
import vn.norvavan.sdk.adx.MediatedBannerAdViewController;

public class AdMobBanner implements MediatedBannerAdView {
    private AdMobAdListener adListener;
    private AdView adView;
    private int mHeight;
    private Activity activity;
    private Application.ActivityLifecycleCallbacks activityListener;
    /**
     * Returns a default request with no targeting set; requestAd passes a fresh one into loadAd on
     * every call.
     */
    public static AdRequest buildRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public View requestAd(MediatedBannerAdViewController adViewController, Activity activity,
                          String adClass, String adUnitId, int width, int height) {
        // super.getClass() still yields the runtime class, so the listener is tagged with this
        // class's simple name.
        adListener = new AdMobAdListener(adViewController, super.getClass().getSimpleName());
        adListener.printToClog(String.format(" - requesting an ad: [%s, %s, %dx%d]", adClass, adUnitId, width, height));
        mHeight = height;
        this.activity = activity;
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdListener(adListener);
        try {
            adView.loadAd(buildRequest());
        }
        catch(NoClassDefFoundError e) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
        // The caller receives this wrapper rather than the AdView itself, with the ad centred
        // inside it.
        RelativeLayout layout = new RelativeLayout(activity);
        RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.setLayoutParams(layoutParams);
        layout.addView(adView);


        return layout;
    }
    @Override
    public void destroy() {
        // Once destroy has run, adView is null, so a second call skips this block and onResume and
        // onPause become no-ops.
        if(adView!=null) {
            adView.destroy();
            adView.setAdListener(null);
        }
        adListener = null;
        adView = null;
    }
    /**
     * view must be a ViewGroup or the cast below fails. Each call adds one more badge, pinned to
     * the right and brought to the front so it draws over the ad.
     */
    private void loadAdChoice(View view){
        RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        AntsSponsorView sponsorView = new AntsSponsorView(view.getContext());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        sponsorView.setLocationSponsor(AntsSponsorView.LocationSponsor.TOP_RIGHT);
        sponsorView.setLayoutParams(layoutParams);
        ((ViewGroup)view).addView(sponsorView, layoutParams);
        sponsorView.bringToFront();
        sponsorView.invalidate();
    }
    @Override
    public void onResume() {
        if(adView!=null)
            adView.resume();
    }

    @Override
    public void onPause() {
        if(adView!=null)
            adView.pause();
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    @Override
    public void onChangeView(View view) {
        if(view!=null){
            loadAdChoice(view);
        }
    }
}
