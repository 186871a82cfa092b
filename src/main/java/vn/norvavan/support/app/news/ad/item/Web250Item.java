package vn.norvavan.support.app.news.ad.item;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;
import vn.norvavan.support.app.news.adapter.ViewType;

/**
 * The slot of a 250dp-high web ad between paragraphs.
 */
public class Web250Item extends BaseFlexItem {

    public Web250Item() {
        setViewType(ViewType.WEB_VIEW_250);
    }
}
