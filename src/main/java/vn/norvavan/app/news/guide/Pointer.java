package vn.norvavan.app.news.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

/**
 * The small circle a tour guide puts at the centre of its target.
 */
public class Pointer {
    static final int SIZE_DP = 24;

    View createView(Context context) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.WHITE);
        View view = new View(context);
        view.setBackground(circle);
        view.setAlpha(0.8f);
        return view;
    }
}
