package vn.norvavan.support.util;

import android.text.Html;

public class Formatter {

    /**
     * Plain text of an HTML fragment, trimmed. Null stays null.
     */
    public static String stripHtml(String html) {
        return html == null ? null : Html.fromHtml(html).toString().trim();
    }
}
