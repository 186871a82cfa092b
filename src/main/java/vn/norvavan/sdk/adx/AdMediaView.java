/*
 * A RelativeLayout that keeps the AttributeSet it was inflated with, so later code can read it
 * through getAttrs.
 */
package vn.norvavan.sdk.adx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AdMediaView extends RelativeLayout {
    private AttributeSet attrs;

    /**
     * Chains down with null attributes, so getAttrs returns null for views built in code.
     */
    public AdMediaView(Context context) {
        this(context, null);
    }

    public AdMediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdMediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attrs = attrs;
    }

    public AttributeSet getAttrs() {
        return attrs;
    }
}
