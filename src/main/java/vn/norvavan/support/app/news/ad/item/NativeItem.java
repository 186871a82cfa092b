package vn.norvavan.support.app.news.ad.item;

import vn.norvavan.support.app.news.adapter.BaseFlexItem;

/**
 * The slot of a native ad in a list; its view type picks the ad layout.
 */
public class NativeItem extends BaseFlexItem {
}
