/*
 * Adapts a com.facebook.ads banner to the SDK's MediatedBannerAdView contract. requestAd maps the
 * requested size onto one of the library's fixed AdSize values and creates and loads the AdView
 * with a FacebookListener reporting to the controller. It then adds a sponsor badge and returns
 * the AdView itself, unwrapped. Sizes it cannot map are reported to the controller as
 * UNABLE_TO_FILL and yield null. onDestroy goes through destroy, which releases and drops the
 * AdView, while pause and resume are not forwarded.
 */
package vn.norvavan.sdk.adx.mediatedviews;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import vn.norvavan.sdk.adx.AntsSponsorView;
import vn.norvavan.sdk.adx.MediatedBannerAdView;
import vn.norvavan.sdk.adx.MediatedBannerAdViewController;
import vn.norvavan.sdk.adx.ResultCode;

public class FacebookBanner implements MediatedBannerAdView {
    private AdView adView;
    private int mHeight;
    private Activity activity;
    AdSize adSize = AdSize.BANNER_320_50;

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }


    @Override
    public View requestAd(MediatedBannerAdViewController adViewController,
                          Activity activity, String adClass, String adUnitId, int width, int height) {
        // The listener is held only by the AdView, not in a field of this class.
        FacebookListener adListener = new FacebookListener(adViewController, getClass().getSimpleName());
        this.activity = activity;
        mHeight = height;
        // Width matters only for the exact 320x50 case; otherwise height alone decides. So 728x90
        // maps to BANNER_HEIGHT_90, 300x250 maps to RECTANGLE_HEIGHT_250, and 300x100 reaches the
        // failure branch with adSize unchanged.
        if(width==320&&height==50) adSize = AdSize.BANNER_320_50;
        else if (height == 50) adSize = AdSize.BANNER_HEIGHT_50;
        else if (height == 90) adSize = AdSize.BANNER_HEIGHT_90;
        else if (height == 250) adSize = AdSize.RECTANGLE_HEIGHT_250;
        else {
            adViewController.onAdFailed(ResultCode.UNABLE_TO_FILL);
            return null;
        }
        adView = new AdView(activity, adUnitId, adSize);
        adView.setAdListener(adListener);
        adView.loadAd();
        // The badge is attached at once, and each later onChangeView call adds another on the view
        // it is given.
        loadAdChoice(adView);
        return adView;
    }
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
    public void destroy() {
        if(adView!=null) {
            adView.destroy();
            // A NullPointerException from clearing the listener after destroy is swallowed, so the
            // field below is still cleared.
            try {
                adView.setAdListener(null);
            }
            catch(NullPointerException e) {
            }
            adView=null;
        }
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
