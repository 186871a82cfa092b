/*
 * Gives a view the theme's selectableItemBackground drawable by resolving that attribute,
 * following references, to a resource id and setting it as the background.
 */
package vn.norvavan.support.app.news.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import vn.norvavan.support.app.news.R;

public class ViewUtil {

    public static void setSelectableItemBackground(Context context, View view) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
    }
}
