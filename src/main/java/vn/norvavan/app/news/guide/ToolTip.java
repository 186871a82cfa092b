/*
 * Holds a tooltip's title, description, placement gravity and entry animation through chained
 * setters, and builds its view when asked. createView makes a white rounded card, sized by screen
 * density, with a bold black title over a dark grey description. The tour guide reads the gravity
 * and the animation when it places and starts that view.
 */
package vn.norvavan.app.news.guide;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title and description a tour guide shows beside its target. The gravity places it
 * relative to the target: LEFT/RIGHT (or START/END) beside the target's centre, TOP/BOTTOM
 * above or below it, centred otherwise.
 */
public class ToolTip {
    String mTitle;
    String mDescription;
    /**
     * With the default CENTER, the tip is centred on the target in both directions.
     */
    int mGravity = Gravity.CENTER;
    Animation mEnterAnimation;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public ToolTip setEnterAnimation(Animation enterAnimation) {
        mEnterAnimation = enterAnimation;
        return this;
    }

    View createView(Context context) {
        // density converts dp to pixels: on a 2.0 screen the 12 dp padding becomes 24 px and the 4
        // dp corner radius becomes 8 px.
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * density);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density);
        layout.setBackground(background);

        TextView title = new TextView(context);
        // A null title or description shows as empty text, and its row is still added.
        title.setText(mTitle);
        title.setTextColor(Color.BLACK);
        // setTextSize(float) takes sp, so the text follows the user's font scale.
        title.setTextSize(16);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        layout.addView(title);

        TextView description = new TextView(context);
        description.setText(mDescription);
        description.setTextColor(Color.DKGRAY);
        description.setTextSize(14);
        layout.addView(description);
        return layout;
    }
}
