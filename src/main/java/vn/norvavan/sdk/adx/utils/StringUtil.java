/*
 * Null, empty and whitespace-only strings all count as empty.
 */
package vn.norvavan.sdk.adx.utils;

public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
