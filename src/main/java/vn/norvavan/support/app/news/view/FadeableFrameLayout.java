package vn.norvavan.support.app.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that darkens its content through a fade view as it scrolls away.
 */
public class FadeableFrameLayout extends FrameLayout {
    private View mViewFade;

    public FadeableFrameLayout(Context context) {
        super(context);
    }

    public FadeableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewFade(View viewFade) {
        mViewFade = viewFade;
    }

    /**
     * @param fade 0 for none, up to 1 for fully dark
     */
    public void onFade(float fade) {
        if (mViewFade != null) {
            mViewFade.setAlpha(Math.max(0f, Math.min(1f, fade)));
        }
    }
}
