package vn.norvavan.sdk.adx;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;

import vn.norvavan.sdk.adx.utils.Clog;

/**
 * The SDK's ad view. loadAd() syncs the ad config (AdRequest) and fills the view with the
 * network's mediated ads, tried in order, or else its standard ad in a web view of the requested
 * size. An INTERSTITIAL view shows nothing itself: once isReadyToStart(), show() shows the ad.
 * It hides itself when no ad could be loaded.
 */
public class AntsAdView extends AdMediaView implements Ad, AdRequester, AdDispatcher,
        AdRequest.OnSyncConfigCallback {
    private final RequestParameters mParams;
    private final LinkedList<MediatedAd> mMediatedAds = new LinkedList<>();
    private AdRequest mRequest;
    private MediatedAdViewController mController;
    private AdResponse mResponse;

    /**
     * @param widthDp  the ad width in dp (0 for an interstitial)
     * @param heightDp the ad height in dp (0 for an interstitial)
     */
    public AntsAdView(Context context, MediaType mediaType, int widthDp, int heightDp) {
        super(context);
        Clog.setContext(context);
        mParams = new RequestParameters(context.getApplicationContext(), mediaType, widthDp, heightDp);
    }

    @Override
    public boolean loadAd() {
        if (mRequest != null) return false;
        mMediatedAds.clear();
        execute();
        return mRequest != null;
    }

    @Override
    public void execute() {
        // Reports the failure itself (and is cancelled) when there is no network.
        AdRequest request = new AdRequest(this);
        if (request.isCancelled()) return;
        mRequest = request;
        request.addWaitingCallback(this, this);
        request.execute();
    }

    @Override
    public void cancel() {
        if (mRequest != null) mRequest.cancel(true);
        mRequest = null;
        mMediatedAds.clear();
        if (mController != null) mController.destroy();
        mController = null;
    }

    @Override
    public void onSyncResult(AdRequester adRequester, int serverResponse, String data) {
        mRequest = null;
        ServerResponse response;
        try {
            response = new ServerResponse(data, mParams);
        } catch (RuntimeException e) {
            Clog.e(Clog.httpRespLogTag, Clog.getString(R.string.response_json_error));
            failed(ResultCode.INVALID_JSON);
            return;
        }
        onReceiveServerResponse(response);
    }

    @Override
    public void onReceiveServerResponse(ServerResponse response) {
        if (!response.containsAds()) {
            Clog.w(Clog.httpRespLogTag, Clog.getString(R.string.response_no_ads));
            failed(ResultCode.UNABLE_TO_FILL);
            return;
        }
        mMediatedAds.clear();
        if (response.getMediatedAds() != null) {
            for (MediatedAd ad : response.getMediatedAds()) {
                if (ad.isValid()) mMediatedAds.add(ad);
            }
        }
        if (!mMediatedAds.isEmpty()) requestNextMediatedAd();
        else if (getMediaType() == MediaType.INTERSTITIAL) failed(ResultCode.UNABLE_TO_FILL);
        else onReceiveAd(new AdWebView(getContext(), response));
    }

    private void requestNextMediatedAd() {
        MediatedAd ad = mMediatedAds.poll();
        // Set before the request: a request that fails at once already moves on to the next ad.
        mController = getMediaType() == MediaType.INTERSTITIAL
                ? new MediatedInterstitialAdViewController(this, ad)
                : new MediatedBannerAdViewController(this, ad);
        mController.request(findActivity());
    }

    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void onReceiveAd(AdResponse adResponse) {
        mController = null;
        if (mResponse != null) mResponse.destroy();
        mResponse = adResponse;
        Displayable displayable = adResponse.getDisplayable();
        if (displayable != null) {
            View view = displayable.getView();
            ViewGroup.LayoutParams size = view.getLayoutParams();
            LayoutParams params = size != null ? new LayoutParams(size.width, size.height)
                    : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(CENTER_HORIZONTAL);
            removeAllViews();
            addView(view, params);
        }
        onAdLoaded();
    }

    /**
     * A failed request or mediated ad: the next mediated ad is tried; none left, the dispatcher is told.
     */
    @Override
    public void failed(ResultCode code) {
        mRequest = null;
        if (!mMediatedAds.isEmpty()) {
            requestNextMediatedAd();
            return;
        }
        if (mController != null) Clog.w(Clog.mediationLogTag, Clog.getString(R.string.mediated_no_ads));
        mController = null;
        getAdDispatcher().onAdFailed(code);
    }

    @Override
    public void onAdLoaded() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onAdFailed(ResultCode code) {
        Clog.w(Clog.httpRespLogTag, "No ad: " + code);
        setVisibility(GONE);
    }

    @Override
    public AdDispatcher getAdDispatcher() {
        return this;
    }

    @Override
    public RequestParameters getRequestParams() {
        return mParams;
    }

    @Override
    public LinkedList<MediatedAd> getMediatedAds() {
        return mMediatedAds;
    }

    @Override
    public MediaType getMediaType() {
        return mParams.getMediaType();
    }

    @Override
    public boolean isReadyToStart() {
        if (mResponse instanceof MediatedInterstitialAdViewController) {
            return ((MediatedInterstitialAdViewController) mResponse).isReady();
        }
        return mResponse != null;
    }

    /**
     * Shows a loaded interstitial; false when there is none ready.
     */
    public boolean show() {
        return mResponse instanceof MediatedInterstitialAdViewController
                && ((MediatedInterstitialAdViewController) mResponse).show();
    }

    public void destroy() {
        cancel();
        if (mResponse != null) mResponse.destroy();
        mResponse = null;
        removeAllViews();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (mResponse instanceof MediatedAdViewController) {
            ((MediatedAdViewController) mResponse).onVisibilityChanged(visibility == VISIBLE);
        }
    }
}
