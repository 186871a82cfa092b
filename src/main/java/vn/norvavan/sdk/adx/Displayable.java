package vn.norvavan.sdk.adx;

import android.view.View;

/**
 * An ad response that has a view to put in the ad view.
 */
interface Displayable {
    View getView();
}
