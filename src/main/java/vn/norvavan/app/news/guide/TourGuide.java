/*
 * Shows a one-step walkthrough over an activity. Chained setters collect the technique, motion
 * type, pointer, tooltip and overlay, and playOn starts the guide on a target. If the target
 * already has a size, show runs at once; otherwise a global layout listener waits until it does.
 * show maps the target's bounds into the decor view, builds a GuideFrame that dims the rest, adds
 * the pointer and the clamped tooltip, and attaches the frame to the decor. cleanUp removes the
 * frame and the pending listener.
 */
package vn.norvavan.app.news.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * Points at one view: dims the activity's window except the target, frames the target and puts a
 * pointer on it and a tooltip beside it. Waits for the target's layout when it has none yet.
 */
public class TourGuide {

    public enum Technique {
        /** The pointer pulses like a tap. */
        Click
    }

    public enum MotionType {
        /** Touches on the target reach it; all others go to the overlay. */
        ClickOnly
    }

    private final Activity mActivity;
    private Technique mTechnique;
    private MotionType mMotionType;
    private Pointer mPointer;
    private ToolTip mToolTip;
    private Overlay mOverlay;
    private View mTarget;
    /**
     * Null before show and after cleanUp; show uses it to draw the guide only once.
     */
    private GuideFrame mFrame;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Global layout fires on every layout pass. The listener stays until the target has a
            // non-zero size, then removes itself and shows the guide.
            if (isLaidOut(mTarget)) {
                mTarget.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                show();
            }
        }
    };

    private TourGuide(Activity activity) {
        mActivity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        mTechnique = technique;
        return this;
    }

    public TourGuide motionType(MotionType motionType) {
        mMotionType = motionType;
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        mPointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        mToolTip = toolTip;
        return this;
    }

    public TourGuide setOverlay(Overlay overlay) {
        mOverlay = overlay;
        return this;
    }

    public TourGuide playOn(View target) {
        mTarget = target;
        // With a null target or activity nothing is shown, but the target is still stored.
        if (target != null && mActivity != null) {
            if (isLaidOut(target)) {
                show();
            } else {
                target.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
            }
        }
        return this;
    }

    public void cleanUp() {
        if (mTarget != null) {
            // Drops the pending layout wait in case the target never got a size.
            mTarget.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        if (mFrame != null && mFrame.getParent() != null) {
            ((ViewGroup) mFrame.getParent()).removeView(mFrame);
        }
        // Clearing the frame lets a later show build a new one.
        mFrame = null;
    }

    private static boolean isLaidOut(View view) {
        // isLaidOut alone is also true for a view laid out at zero size, so width and height are
        // checked too.
        return ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0;
    }

    private void show() {
        // The frame check stops a second display when playOn runs again; a finishing activity gets
        // nothing.
        if (mFrame != null || mActivity.isFinishing()) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        int[] decorPos = new int[2];
        int[] targetPos = new int[2];
        decor.getLocationOnScreen(decorPos);
        mTarget.getLocationOnScreen(targetPos);
        // Subtracting the decor's screen position gives coordinates inside the decor: a target at
        // screen (100, 300) with the decor at (0, 75) gets a hole starting at (100, 225).
        Rect hole = new Rect(targetPos[0] - decorPos[0], targetPos[1] - decorPos[1], 0, 0);
        hole.right = hole.left + mTarget.getWidth();
        hole.bottom = hole.top + mTarget.getHeight();

        mFrame = new GuideFrame(mActivity, hole);
        // Without an overlay listener the frame is still made clickable, so it consumes taps
        // outside the target instead of letting them reach views beneath.
        if (mOverlay != null && mOverlay.mOnClickListener != null) {
            mFrame.setOnClickListener(mOverlay.mOnClickListener);
        } else {
            mFrame.setClickable(true);
        }
        float density = mActivity.getResources().getDisplayMetrics().density;

        if (mPointer != null) {
            int size = (int) (Pointer.SIZE_DP * density);
            View pointer = mPointer.createView(mActivity);
            // The pointer is centred on the hole: at density 2 it is 48 px, so its top-left corner
            // sits 24 px up and left of the hole's centre.
            mFrame.addView(pointer, params(size, size, hole.centerX() - size / 2, hole.centerY() - size / 2));
            if (mTechnique == Technique.Click) {
                // The pointer shrinks to 60% around its own centre and grows back. Repeat count 5
                // with REVERSE plays six 600 ms legs, 3.6 s in all, ending at full size.
                Animation pulse = new ScaleAnimation(1f, 0.6f, 1f, 0.6f, size / 2f, size / 2f);
                pulse.setDuration(600);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setRepeatCount(5);
                pointer.startAnimation(pulse);
            }
        }

        if (mToolTip != null) {
            View tip = mToolTip.createView(mActivity);
            int margin = (int) (8 * density);
            int width = decor.getWidth();
            int height = decor.getHeight();
            // The tip is measured no wider than the decor less both margins and no taller than the
            // decor, so long text wraps instead of running off screen.
            tip.measure(View.MeasureSpec.makeMeasureSpec(width - 2 * margin, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            int w = tip.getMeasuredWidth();
            int h = tip.getMeasuredHeight();
            // getAbsoluteGravity turns START and END into LEFT and RIGHT for the layout direction,
            // so START becomes RIGHT in right-to-left layouts.
            int gravity = Gravity.getAbsoluteGravity(mToolTip.mGravity, ViewCompat.getLayoutDirection(decor));
            int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            // LEFT puts the tip's right edge at the hole's centre and RIGHT puts its left edge
            // there; any other horizontal gravity centres the tip on the hole.
            int x = horizontal == Gravity.LEFT ? hole.centerX() - w
                    : horizontal == Gravity.RIGHT ? hole.centerX() : hole.centerX() - w / 2;
            // TOP and BOTTOM leave a margin-sized gap from the hole; any other vertical gravity
            // centres the tip on the hole's centre.
            int y = vertical == Gravity.TOP ? hole.top - h - margin
                    : vertical == Gravity.BOTTOM ? hole.bottom + margin : hole.centerY() - h / 2;
            // Clamps the tip inside the decor with the margin. With width 1080, w 600 and margin
            // 16, an x of 700 becomes 464 and an x of -50 becomes 16. Because max is applied last,
            // a tip wider than the space starts at the margin.
            x = Math.max(margin, Math.min(x, width - w - margin));
            y = Math.max(margin, Math.min(y, height - h - margin));
            mFrame.addView(tip, params(w, h, x, y));
            if (mToolTip.mEnterAnimation != null) {
                tip.startAnimation(mToolTip.mEnterAnimation);
            }
        }
        // Added last, the frame sits above all of the activity's content and fills the decor, the
        // same space the hole was measured in.
        decor.addView(mFrame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static FrameLayout.LayoutParams params(int w, int h, int x, int y) {
        // TOP|LEFT gravity makes the margins absolute offsets from the frame's top-left corner.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = x;
        lp.topMargin = y;
        return lp;
    }

    /**
     * Dims everything but the target's bounds and frames them.
     */
    private class GuideFrame extends FrameLayout {
        private final Rect mHole;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideFrame(Context context, Rect hole) {
            super(context);
            mHole = hole;
            // A 2 dp stroke for the white outline of the hole.
            mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            // FrameLayout skips onDraw by default; this turns drawing on so the dimming is
            // painted.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(0xAA000000);
            // Four translucent rectangles cover everything outside the hole: above it, below it,
            // and to its left and right. The hole itself stays undimmed.
            canvas.drawRect(0, 0, w, mHole.top, mPaint);
            canvas.drawRect(0, mHole.bottom, w, getHeight(), mPaint);
            canvas.drawRect(0, mHole.top, mHole.left, mHole.bottom, mPaint);
            canvas.drawRect(mHole.right, mHole.top, w, mHole.bottom, mPaint);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            // The outline is centred on the hole's edges, so half the stroke falls inside the
            // target.
            canvas.drawRect(mHole, mPaint);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Refusing the down of a touch on the target lets the window hand that gesture to it.
            if (mMotionType == MotionType.ClickOnly && event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && mHole.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
            // Other touches, and every touch under other motion types, go to the frame; the click
            // setup in show decides whether they are consumed.
            return super.dispatchTouchEvent(event);
        }
    }
}
