/*
 * Main fragment that keeps the base tab list unchanged, returning whatever
 * MainFragment.createTabItems builds.
 */
package vn.zendavel.app.news.main.fragment;

import java.util.List;

import vn.norvavan.app.news.screen.main.fragment.MainFragment;
import vn.norvavan.support.app.news.screen.main.fragment.item.TabItem;

public class ZendaVelMainFragment extends MainFragment {
    @Override
    public List<TabItem> createTabItems() {
        return super.createTabItems();
    }
}
