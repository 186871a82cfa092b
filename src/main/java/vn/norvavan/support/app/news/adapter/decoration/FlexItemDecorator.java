/*
 * Holds four margins in pixels and copies them onto a view's MarginLayoutParams when apply is
 * called.
 */
package vn.norvavan.support.app.news.adapter.decoration;

/**
 * Margins, in pixels, that the adapter gives an item's view.
 */
public class FlexItemDecorator {
    private int mMarginLeft, mMarginTop, mMarginRight, mMarginBottom;

    /**
     * Leaves all four margins at 0.
     */
    public FlexItemDecorator() {
    }

    public FlexItemDecorator(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
    }

    public void setMarginLeft(int marginLeft) {
        mMarginLeft = marginLeft;
    }

    public void setMarginRight(int marginRight) {
        mMarginRight = marginRight;
    }

    /**
     * Overwrites every margin of params, so margins set by the layout are replaced, not added to.
     */
    public void apply(android.view.ViewGroup.MarginLayoutParams params) {
        params.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
    }
}
