/*
 * Picks the typeface for a style: system default and bold until init, serif normal and bold after
 * it.
 */
package vn.norvavan.support.app.news.helper;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces text items use; the system ones unless an app sets others.
 */
public class FontHelper {
    private static final FontHelper sInstance = new FontHelper();
    private Typeface mNormal = Typeface.DEFAULT, mBold = Typeface.DEFAULT_BOLD;

    public static FontHelper getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mNormal = Typeface.create(Typeface.SERIF, Typeface.NORMAL);
        mBold = Typeface.create(Typeface.SERIF, Typeface.BOLD);
    }

    public Typeface getTypeface(int style) {
        // Only exactly Typeface.BOLD gets the bold face; ITALIC or BOLD_ITALIC get the normal one.
        return style == Typeface.BOLD ? mBold : mNormal;
    }
}
