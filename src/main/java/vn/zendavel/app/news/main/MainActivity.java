/*
 * Main activity that supplies ZendaVelMainFragment as its main fragment and keeps the base menu
 * fragment by delegating to super; it carries the MainActivity marker annotation from the auto
 * annotation package.
 */
package vn.zendavel.app.news.main;

import vn.norvavan.support.app.news.BaseFragment;
import vn.norvavan.support.app.news.screen.main.fragment.MainFragment;
import vn.zendavel.app.news.main.fragment.ZendaVelMainFragment;

@vn.norvavan.app.support.news.auto.annotation.MainActivity
public class MainActivity extends vn.norvavan.app.news.screen.main.MainActivity {
    @Override
    public MainFragment createMainFragment() {
        return new ZendaVelMainFragment();
    }

    @Override
    public BaseFragment createMainMenuFragment() {
        return super.createMainMenuFragment();
    }
}
