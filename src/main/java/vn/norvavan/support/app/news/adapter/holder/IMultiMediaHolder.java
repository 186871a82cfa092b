package vn.norvavan.support.app.news.adapter.holder;

/**
 * A holder that plays media and follows its screen's life cycle.
 */
public interface IMultiMediaHolder {
    void setUrl(String url);

    void pause();

    void resume();

    void destroy();

    /**
     * @return true when the holder used the back press, e.g. to leave full screen
     */
    boolean onBackPress();
}
