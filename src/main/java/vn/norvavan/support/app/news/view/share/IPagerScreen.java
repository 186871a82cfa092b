package vn.norvavan.support.app.news.view.share;

import android.support.v4.view.ViewPager;

/**
 * A screen that pages its content, so its parts can lock the pager or move its header.
 */
public interface IPagerScreen {
    ViewPager getPager();

    int getCurrentPage();

    void showParallaxHeader();

    void hideParallaxHeader();
}
