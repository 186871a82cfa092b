package vn.norvavan.app.news.screen.main.fragment;

import vn.norvavan.support.app.news.screen.main.fragment.content.ContentFragment;

/**
 * A tab without content of its own (TAB_OTHER).
 */
public class OtherFragment extends ContentFragment {
}
