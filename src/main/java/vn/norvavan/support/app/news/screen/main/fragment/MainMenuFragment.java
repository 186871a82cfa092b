package vn.norvavan.support.app.news.screen.main.fragment;

import vn.norvavan.support.app.news.BaseFragment;

/**
 * The side menu of the main screen, shown in its drawer.
 */
public class MainMenuFragment extends BaseFragment {
    public static final String TAG = "MainMenuFragment";
}
