/*
 * Plain JSON-mapped category node whose children nest further categories.
 */
package vn.norvavan.app.news.item.temp;

import java.util.List;

public class TempCategory {
    public String id;
    public String name;
    public String displayName;
    public List<TempCategory> children;
    public int displayOrder;
}
