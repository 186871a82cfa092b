/*
 * Post data holder extended with the post's content string.
 */
package vn.norvavan.app.news.item.temp;

public class TempDetailPostData extends TempPost {
    public String content;
}
