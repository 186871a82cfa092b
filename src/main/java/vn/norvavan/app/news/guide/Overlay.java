package vn.norvavan.app.news.guide;

import android.view.View;

/**
 * The dimmed layer of a tour guide; its click listener gets the taps outside the target.
 */
public class Overlay {
    View.OnClickListener mOnClickListener;

    public Overlay setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
        return this;
    }
}
