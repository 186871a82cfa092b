package vn.norvavan.support.app.news;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades a page out as it leaves the centre of the pager.
 */
public class FadingPagerTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
