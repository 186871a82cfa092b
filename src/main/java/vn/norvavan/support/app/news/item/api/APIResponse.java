package vn.norvavan.support.app.news.item.api;

/**
 * Status answer of the app-content API. 0 means success.
 */
public class APIResponse {
    private int status = -1;

    public int getStatus() {
        return status;
    }
}
