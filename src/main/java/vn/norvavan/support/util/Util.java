/*
 * Small static helpers: a null-or-empty collection check, an index lookup guarded by that check,
 * and a lowercase hex MD5 digest of a string's UTF-8 bytes.
 */
package vn.norvavan.support.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.List;

public class Util {

    public static boolean isListValid(Collection<?> list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Index of the first item equal to target, or -1.
     */
    public static int findItem(List<?> list, Object target) {
        // A null or empty list gives -1 without calling indexOf.
        return isListValid(list) ? list.indexOf(target) : -1;
    }

    public static String encodeMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            // Signum 1 reads the hash as a positive number, and %032x pads it to 32 hex digits so
            // leading zero bytes still show as zeros.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Either failure returns null, so callers must check the result.
            return null;
        }
    }
}
