/*
 * A small badge text view for ads: white 10sp text on a translucent black background, with about
 * 2dp of padding vertically and 4dp horizontally, placed at the top right by default. The corner
 * is applied in setLayoutParams whenever the params are RelativeLayout ones, and
 * setLocationSponsor re-applies the current params so a change still takes effect after the view
 * has been added.
 */
package vn.norvavan.sdk.adx;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The small "Ad" badge put on a mediated ad, at the corner given by setLocationSponsor.
 */
public class AntsSponsorView extends TextView {

    public enum LocationSponsor {
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT
    }

    private LocationSponsor mLocation = LocationSponsor.TOP_RIGHT;

    public AntsSponsorView(Context context) {
        super(context);
        setText(R.string.ads_sponser);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x99000000);
        // Padding is 2dp rounded to pixels: at density 3 that is 6 px top and bottom and 12 px at
        // the sides.
        int pad = Math.round(2 * getResources().getDisplayMetrics().density);
        setPadding(2 * pad, pad, 2 * pad, pad);
    }

    public void setLocationSponsor(LocationSponsor location) {
        mLocation = location;
        if (getLayoutParams() != null) setLayoutParams(getLayoutParams());
    }

    /**
     * In a RelativeLayout the badge is pinned to its corner.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
            // The corner is read from the constant's name, so every constant must start with TOP
            // or BOTTOM and end with LEFT or RIGHT.
            boolean top = mLocation.name().startsWith("TOP");
            boolean right = mLocation.name().endsWith("RIGHT");
            // addRule with 0 removes a rule; clearing the opposite edge first keeps a corner
            // change from leaving both top and bottom set. For BOTTOM_LEFT this clears
            // ALIGN_PARENT_TOP, adds ALIGN_PARENT_BOTTOM, clears ALIGN_PARENT_RIGHT and adds
            // ALIGN_PARENT_LEFT.
            lp.addRule(top ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP, 0);
            lp.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(right ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(right ? RelativeLayout.ALIGN_PARENT_RIGHT : RelativeLayout.ALIGN_PARENT_LEFT);
        }
        super.setLayoutParams(params);
    }
}
