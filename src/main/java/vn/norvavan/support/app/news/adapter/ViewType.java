/*
 * Holds the integer codes that tag each IFlexItem with the layout an adapter should use, plus
 * helpers that stamp those codes onto lists of items. The codes sit in separate numeric ranges,
 * some derived from a base by a small offset, and every constant here has a distinct value, so a
 * new code must avoid the existing ones. The helpers only call setViewType, so they change nothing
 * but the stored code, and they do nothing when Util.isListValid rejects the list.
 */
package vn.norvavan.support.app.news.adapter;

import java.util.List;

import vn.norvavan.support.util.Util;

public class ViewType {

    public static final int ITEM_BIG = 1;
    public static final int ITEM_SMALL = 20;
    /**
     * Derived from ITEM_SMALL: 20 + 1 = 21, and ITEM_WITH_FILL_IMAGE below is 20 + 10 = 30.
     */
    public static final int ITEM_SMALL_THUMB_TEXT = ITEM_SMALL + 1;
    public static final int ITEM_WITH_FILL_IMAGE = ITEM_SMALL + 10;

    public static final int CATEGORY = 100;
    public static final int TAG = 500;

    public static final int AD_FB_BANNER = 1301;
    public static final int AD_FB_INTERSTITIAL = 1302;
    public static final int AD_FB_NATIVE_BIG = 1303;
    public static final int AD_FB_NATIVE_BANNER_50 = 1304;

    public static final int TEXT_ONLY = 1010;
    public static final int TEXT_CARD = 1011;
    public static final int IMAGE_ONLY = 1020;
    public static final int IMAGE_CARD = 1121;
    public static final int MULTI_MEDIA_SIMPLE = 1030;
    public static final int VIDEO_ITEM_WEB_VIEW = 1035;
    public static final int VIDEO_ITEM_NATIVE = 1040;

    public static final int NO_DATA = 1201;

    public static final int TRANSPARENT = 1220;
    public static final int TRANSPARENT_HEADER = TRANSPARENT + 1;

    public static final int ITEM_DETAIL_HEADER = 1000;
    public static final int ITEM_DETAIL_HEADER_NO_IMAGE = ITEM_DETAIL_HEADER + 1;

    public static final int ITEM_FULL_SCREEN = 1500;
    public static final int ITEM_FULL_SCREEN_1 = ITEM_FULL_SCREEN + 1;
    public static final int ITEM_GROUP_FULL_SCREEN = 1510;

    public static final int LIST_HORIZONTAL = 1400;
    public static final int LIST_HORIZONTAL_ITEM = LIST_HORIZONTAL + 1;
    public static final int LIST_HORIZONTAL_ITEM_SMALL = LIST_HORIZONTAL + 2;

    public static final int WEB_VIEW_250 = 1600;
    public static final int WEB_VIEW_600 = 1615;
    public static final int SMART_WEB_VIEW_600 = 1620;
    public static final int SMART_WEB_VIEW_250 = 1610;

    /**
     * ANTS ADS
     * **/
    public static final int ANTS_FB_AD_SMALL = 1650;
    public static final int ANTS_NATIVE_AD_BIG = 1656;
    public static final int ANTS_NATIVE_AD_BIG_MATCH_PARENT = 1657;
    public static final int ANTS_NATIVE_AD_SMALL = 1655;

    public static final int LOADING_SIMPLE_CIRCLE_100 = 1700;
    public static final int LOADING_SIMPLE_CIRCLE = 1701;

    public static final int LOADING_SIMPLE_HORIZONTAL_100 = 1705;
    public static final int LOADING_SIMPLE_HORIZONTAL = 1706;


    public static void applyViewTypeFor(List<? extends IFlexItem> items, int viewType) {
        if (Util.isListValid(items)) {
            for (IFlexItem item : items) {
                item.setViewType(viewType);
            }
        }
    }

    /**
     * A null clazz matches every item, so this then behaves like the two-argument overload;
     * otherwise only instances of clazz, including subclasses, get the new code.
     */
    public static void applyViewTypeFor(Class clazz, List<? extends IFlexItem> items, int viewType) {
        if (Util.isListValid(items)) {
            for (IFlexItem item : items) {
                if (clazz != null && !clazz.isInstance(item)) {
                    continue;
                }
                item.setViewType(viewType);
            }
        }
    }

    /**
     * apply cho các item là sub-class của clazz
     * *
     */
    public static void applyBigSmallViewTypeFor(List<? extends IFlexItem> items, Class clazz) {
        // Applies a repeating big/small pattern to instances of clazz only. clazz is used without
        // a null check, so it must be non-null.
        if (!Util.isListValid(items)) {
            return;
        }
        int count = 0;
        for (IFlexItem item : items) {
            if (!clazz.isInstance(item)) {
                continue;
            }
            // count advances only for matching items, so non-matching ones do not shift the
            // pattern: matches 0, 5, 10 and so on become ITEM_BIG, and the four between each pair
            // become ITEM_SMALL_THUMB_TEXT.
            if (count % 5 == 0) {
                item.setViewType(ViewType.ITEM_BIG);
            } else {
                item.setViewType(ViewType.ITEM_SMALL_THUMB_TEXT);
            }
            ++count;
        }
    }
}
