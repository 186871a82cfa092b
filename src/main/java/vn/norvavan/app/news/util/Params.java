/*
 * Shared request keys, the auth header name and the default page size for this app's API calls.
 */
package vn.norvavan.app.news.util;

public class Params {
    public static final String MOBILE = "mobile";
    public static final String MONTH = "month";
    public static final String RAND = "rand";
    public static final String TAG = "tag";
    public static final String CATE_MOI_NONG = "moi-nong";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String PAGE = "page";
    /**
     * The page-size parameter is sent under the key "size".
     */
    public static final String LIMIT = "size";

    public static final String CATE = "c";
    public static final String K = "k";
    public static final String A = "a";
    public static final String Q = "q";
    public static final String SLUG = "slug";

    /**
     * Header name under which every API request sends the app id.
     */
    public static final String X_AUTH = "x-auth-token";

    /**
     * Page size used by search requests.
     */
    public static final int DEF_POST_PER_PAGE = 10;
}
