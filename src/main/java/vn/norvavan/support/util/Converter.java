/*
 * Converts a length in density-independent pixels to physical pixels by multiplying it by the
 * display density.
 */
package vn.norvavan.support.util;

import android.content.Context;

public class Converter {

    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
