package vn.norvavan.support.app.news.screen.main.fragment.item;

/**
 * One tab of the main pager: its kind, title and icon.
 */
public class TabItem {
    private final int mId;
    private final String mName;
    private final int mIconRes;

    public TabItem(int id, String name, int iconRes) {
        mId = id;
        mName = name;
        mIconRes = iconRes;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getIconRes() {
        return mIconRes;
    }
}
