package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for mediarouter-v7's android.support.v7.app.MediaRouteButton (the library is not
 * served). A click stands for its dialogs: with no route selected the user picks the first route
 * that matches the selector (the chooser), otherwise the user stops casting (the controller). The
 * button draws the word "Cast".
 */
public class MediaRouteButton extends View {

    private static final String LABEL = "Cast";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MediaRouteSelector mSelector;

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setMinimumWidth((int) (48 * density));
        setMinimumHeight((int) (48 * density));
        setClickable(true);
        setContentDescription(LABEL);
    }

    /**
     * A null selector is accepted here, and showDialog then selects nothing. The real
     * MediaRouteButton throws IllegalArgumentException for null.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    public boolean showDialog() {
        MediaRouter router = MediaRouter.getInstance(getContext());
        // The real MediaRouter never returns null here and reports its default route instead. This
        // stub's router uses null for no selection.
        if (router.getSelectedRoute() != null) {
            router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
            return true;
        }
        if (mSelector != null) {
            for (MediaRouter.RouteInfo route : router.getRoutes()) {
                if (route.matchesSelector(mSelector)) {
                    route.select();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText(LABEL, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
