/*
 * Base for one mediated ad attempt. Subclasses implement request; instantiate creates the
 * MediatedAdView whose class the MediatedAd names, and the outcome is reported through onAdLoaded
 * or onAdFailed. A finished flag passes the outcome to the requester at most once: onAdLoaded sets
 * it, and onAdFailed destroys the view, which also sets it, before calling failed. Visibility
 * changes reach the view as resume and pause.
 */
package vn.norvavan.sdk.adx;

import android.app.Activity;

import vn.norvavan.sdk.adx.utils.Clog;

/**
 * Runs one mediated ad: instantiates its class by name, requests it and reports the outcome to the
 * requester once (loaded: onReceiveAd, failed: failed, which moves on to the next mediated ad).
 */
public abstract class MediatedAdViewController implements AdResponse {
    private final AdRequester mRequester;
    final MediatedAd mMediatedAd;
    MediatedAdView mMediatedView;
    private boolean mFinished;

    MediatedAdViewController(AdRequester requester, MediatedAd mediatedAd) {
        mRequester = requester;
        mMediatedAd = mediatedAd;
    }

    abstract void request(Activity activity);

    /**
     * Returns the new mediated view, or null after reporting the failure.
     */
    <T extends MediatedAdView> T instantiate(Class<T> type, Activity activity) {
        String name = mMediatedAd.getClassName();
        Clog.d(Clog.mediationLogTag, Clog.getString(R.string.instantiating_class, name));
        // Without an activity nothing is created; the failure is reported as INTERNAL_ERROR.
        if (activity == null) {
            Clog.e(Clog.mediationLogTag, Clog.getString(R.string.mediated_request_null_activity));
            onAdFailed(ResultCode.INTERNAL_ERROR);
            return null;
        }
        try {
            // The class needs a public no-argument constructor; a missing class, a failing
            // constructor or a type that is not T ends up in the catch below.
            T view = type.cast(Class.forName(name).newInstance());
            mMediatedView = view;
            return view;
        } catch (Exception | LinkageError e) {
            Clog.e(Clog.mediationLogTag, Clog.getString(R.string.mediation_instantiation_failure, name));
            onAdFailed(ResultCode.MEDIATED_SDK_UNAVAILABLE);
            return null;
        }
    }

    public void onAdLoaded() {
        if (mFinished) return;
        mFinished = true;
        mRequester.onReceiveAd(this);
    }

    public void onAdFailed(ResultCode code) {
        if (mFinished) return;
        // Destroying first marks the attempt finished, so a late callback from this view cannot
        // report again after the requester has moved on.
        destroy();
        mRequester.failed(code);
    }

    void onVisibilityChanged(boolean visible) {
        if (mMediatedView == null) return;
        if (visible) mMediatedView.onResume();
        else mMediatedView.onPause();
    }

    @Override
    public void destroy() {
        // Destroy counts as finished, so once destroyed the controller ignores any later load or
        // failure callbacks.
        mFinished = true;
        if (mMediatedView != null) mMediatedView.destroy();
        mMediatedView = null;
    }

    @Override
    public NativeAdResponse getNativeAdResponse() {
        return null;
    }

    @Override
    public boolean isMediated() {
        return true;
    }
}
