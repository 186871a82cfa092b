/*
 * Holds string keys shared across the app: a request parameter name, keys for extras passed
 * between components through intents, and the preference file name with the keys stored in it.
 * Sender and receiver match these strings exactly. Editing a value breaks any extra or stored
 * preference written under the old one.
 */
package vn.norvavan.support.app.news.constant;

public class Constant {
    /**
     * Name of the auth token parameter only; no token value is kept here.
     */
    public static final String PARAM_X_AUTH = "x-auth-token";
    /*
     * Intent
     */
    public static final String INTENT_DATA_POST_GROUP = "vn.norvavan.support.app.news.intent.data.post_group";
    /**
     * Every extra key is compared as a whole string, so both the component writing an extra and
     * the one reading it must use the same constant rather than a retyped literal.
     */
    public static final String INTENT_DATA_POST = "vn.norvavan.support.app.news.intent.data.post";
    public static final String INTENT_DATA_POSTS = "vn.norvavan.support.app.news.intent.data.posts";
    public static final String INTENT_DATA_SEARCH_QUERY = "vn.norvavan.support.app.news.intent.data.search_query";
    public static final String INTENT_DATA_CATEGORY = "vn.norvavan.support.app.news.intent.data.category";
    public static final String INTENT_DATA_CATEGORIES = "vn.norvavan.support.app.news.intent.data.categories";
    public static final String INTENT_DATA_NEW_SERVICE_CMD = "vn.norvavan.app.support.news.intent.data.news_service.cmd";
    public static final String INTENT_DATA_FROM_DETAIL = "vn.norvavan.support.app.news.intent.data.from_detail";
    public static final String INTENT_DATA_FROM_PUSH_NOTIFICATION = "vn.norvavan.support.app.news.intent.data.from_push_notification";
    public static final String INTENT_DATA_RESOLVE_SCROLL = "vn.norvavan.app.support.news.intent.data.resolve_scroll";
    public static final String INTENT_DATA_STRING = "vn.norvavan.support.app.news.intent.data.string";
    public static final String INTENT_DATA_IMG_INDEX = "vn.norvavan.support.app.news.intent.data.img_index";
    public static final String INTENT_DATA_IMG_ITEM = "vn.norvavan.support.app.news.intent.data.img_item";
    public static final String INTENT_DATA_IMG_ITEMS = "vn.norvavan.support.app.news.intent.data.img_items";
    public static final String INTENT_DATA_IMG_LINK = "vn.norvavan.support.app.news.intent.data.img_link";
    public static final String INTENT_DATA_IMG_LINKS = "vn.norvavan.support.app.news.intent.data.img_links";
    public static final String INTENT_DATA_COMMENT = "vn.norvavan.support.app.news.intent.data.comment";
    /*
     * Shared Preference
     */
    public static final String SP_CONFIG = "cf";
    /**
     * Short keys inside the SP_CONFIG preference file; renaming one makes values saved under the
     * old key unreachable.
     */
    public static final String SP_CONFIG_APP_VERSION = "app_ver";
    public static final String SP_CONFIG_FIRST_LOAD = "cf_zin";
    public static final String SP_CONFIG_SORT_TYPE = "stype";
    public static final String SP_CONFIG_GUIDE_OFFLINE = "guide_offline";
    public static final String SP_CONFIG_GCM_ID = "gcm_id";
    public static final String SP_CONFIG_VIEW_TYPE = "vtype";

    /**
     * Stored under a key without the SP_CONFIG_ prefix; the caller decides which preference file
     * holds it.
     */
    public static final String SP_BOOKMARK_CHANGED = "bookmark_changed";
}
