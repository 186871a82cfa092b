package vn.norvavan.sdk.adx;

import android.view.View;

/**
 * What every mediated view does besides requesting.
 */
public interface MediatedAdView {
    void destroy();

    void onResume();

    void onPause();

    void onDestroy();

    /**
     * The ad is shown in the given view.
     */
    void onChangeView(View view);
}
