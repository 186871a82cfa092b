/*
 * Static helpers with no state: counting list items by type, finding an annotated class by
 * scanning the app's dex file, parsing time strings to epoch seconds, reading version info,
 * choosing a cache directory, lenient parsers for colors, integers, query-style strings and SAX
 * attributes, and whitespace trimming that also counts the non-breaking space.
 * findClassWithAnnotation loads each candidate through toClass, both trimSpace overloads rely on
 * isWhiteSpace, and the one-argument formatStringTimeToLong delegates to the two-argument one.
 */
package vn.norvavan.support.app.news.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import dalvik.system.DexFile;
import dalvik.system.PathClassLoader;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.XMLReader;

public class Util {

    /**
     * Returns the count of items in given list that are the instance of the given class
     */
    public static int countListItem(List<?> list, Class clazz) {
        int count = 0;
        // Items are counted only when the list passes isListValid; otherwise the result is 0. Null
        // items fail isInstance and are not counted.
        if (vn.norvavan.support.util.Util.isListValid(list)) {
            for (Object item : list) {
                if (clazz.isInstance(item)) {
                    count++;
                }
            }
        }
        return count;
    }


    /**
     * Scans the class names in the dex file at the app's code path and returns the first class, in
     * entry order, that carries the annotation. It returns null if no class does or the file
     * cannot be read. Class.forName initializes each class it loads, so every class before the
     * match is loaded and initialized; names that fail to load are skipped.
     */
    public static Class findClassWithAnnotation(Context context, Class<? extends Annotation> annotationClass) {
        PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
        Class result = null;
        DexFile dexFile = null;
        try {
            dexFile = new DexFile(context.getPackageCodePath());
            Enumeration<String> classNames = dexFile.entries();
            while (classNames.hasMoreElements()) {
                String className = classNames.nextElement();
                Class theClass = toClass(className);
                if (theClass != null && theClass.isAnnotationPresent(annotationClass)) {
                    result = theClass;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The dex file is closed whether a match was found, none was found, or reading failed.
            if (dexFile != null)
                try {
                    dexFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;
    }

    /**
     * Similar to formatStringTimeToLong(String stringTime, String patternTime)
     * but this will use "yyyy-MM-dd HH:mm:ss" as default pattern
     */
    public static long formatStringTimeToLong(String stringTime) {
        return formatStringTimeToLong(stringTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Change the time from string format to long format
     * @param stringTime: time in string
     * @param patternTime: formatting of that string time
     * @return time in long
     */
    public static long formatStringTimeToLong(String stringTime, String patternTime) {
        long timeInLong = 0;
        if (stringTime != null) {
            DateFormat formatter = new SimpleDateFormat(patternTime, Locale.getDefault());
            // The string is read as GMT+07:00 whatever the device zone, and the result is in
            // seconds: "1970-01-01 08:00:00" parses to 3600000 ms, which is divided down to 3600.
            // Null or unparsable input returns 0.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
            try {
                timeInLong = formatter.parse(stringTime).getTime();
                timeInLong = timeInLong / 1000L;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return timeInLong;
    }

    public static String getAppVersionInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            // Yields "versionName - versionCode", for example "1.2 - 12"; the result is null if
            // the package lookup fails.
            version = String.format("%1$s - %2$s", packageInfo.versionName, packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String version = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Get a usable cache directory (external if available, internal otherwise).
     *
     * @param context     The context to use
     * @param uniqueName A unique directory name to append to the cache dir
     * @return The cache dir
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // Use the external cache dir if there is one, otherwise the internal cache dir
        final String cachePath = context.getExternalCacheDir() != null ? context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static boolean isArrayContains(Object[] array, Object target) {
        // A null or empty array and a null target all return false. Matching uses target.equals,
        // so a null element never matches.
        if (array == null || array.length < 1 || target == null) {
            return false;
        }

        for (Object item : array) {
            if (target.equals(item)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isWhiteSpace(char character) {
        // NOTE: the character &nbsp; has code = 160, this code is not a whitespace
        return Character.isWhitespace(character) || (character == 160);
    }

    public static int parseColor(String strColor) {
        int color = Color.BLACK;
        if (strColor != null && strColor.length() > 0) {
            try {
                // Null, empty or unrecognized color strings fall back to Color.BLACK.
                color = Color.parseColor(strColor);
            } catch (IllegalArgumentException e) {
                // NOP
            }
        }
        return color;
    }

    public static int parseInt(String val) {
        int value = 0;
        try {
            // Null or non-numeric input throws NumberFormatException, which yields 0.
            value = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            // NOP
        }
        return value;
    }

    public static HashMap<String, String> parseXmlReader(XMLReader xr) {
        try {
            HashMap<String, String> attsMap = new HashMap<>();

            // Reads private fields of the reader's implementation by reflection: the current
            // element, its attributes and their raw data array. Any missing field or type mismatch
            // lands in the catch and returns null.
            Field elField = xr.getClass().getDeclaredField("theNewElement");
            elField.setAccessible(true);
            Object el = elField.get(xr);


            Field attsField = el.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(el);

            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);

            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int length = (Integer) lengthField.get(atts);

            for (int i = 0; i < length; i++) {
                // The data array holds five strings per attribute; the second is taken as the name
                // and the fifth as the value, so attribute i reads slots 5i+1 and 5i+4.
                attsMap.put(data[(i * 5) + 1], data[(i * 5) + 4]);
            }

            return attsMap;
        } catch (Exception e) {
            // Just in case it fails
            e.printStackTrace();
        }
        return null;
    }

    public static Map<String, String> stringToMap(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        Map<String, String> map = new HashMap<String, String>();
        // For "a=1&b=2&c" the map is {a=1, b=2}. A pair without exactly one '=', such as "c",
        // "d=1=2" or "e=", is dropped, and a repeated name keeps its last value. Input made only
        // of '&' splits into no pieces and returns null.
        String[] nameValuePairs = input.split("&");
        if (nameValuePairs.length < 1) {
            return null;
        }
        for (String nameValuePair : nameValuePairs) {
            if (nameValuePair != null) {
                String[] nameValue = nameValuePair.split("=");
                if (nameValue.length == 2) {
                    map.put(nameValue[0], nameValue[1]);
                }
            }
        }
        return map;
    }

    public static Class toClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            // Both a missing class and a class whose dependencies cannot be linked give null.
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * trim the space in a HTML text
     */
    public static SpannableStringBuilder trimSpace(String text) {
        if (text != null) {
            Spanned span = Html.fromHtml(text);
            if (span != null) {
                int length = span.length();
                if (length < 1) {
                    return null;
                }

                int i = length;
                // Walks back from the last character while it and the one before it are both
                // whitespace. A trailing whitespace run is therefore cut to its first character,
                // and leading whitespace stays: "ab" followed by two newlines becomes "ab" and one
                // newline. Rendered text of length zero returns null.
                while (--i >= 0) {
                    if (i - 1 >= 0) {
                        if (!(isWhiteSpace(span.charAt(i)) && isWhiteSpace(span.charAt(i - 1)))) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                return new SpannableStringBuilder(span.subSequence(0, i + 1));
            }
        }
        return null;
    }

    public static CharSequence trimSpace(CharSequence src) {
        int length = src.length();
        if (length < 1) {
            return null;
        }

        // Start and end move inward past whitespace and non-breaking spaces. An input made only of
        // whitespace ends with start equal to length and yields an empty sequence, while an empty
        // input returns null.
        int start = 0;
        while (start < length) {
            if (isWhiteSpace(src.charAt(start))) {
                start++;
            } else {
                break;
            }
        }

        int end = length;
        while (end > start) {
            if (isWhiteSpace(src.charAt(end - 1))) {
                end--;
            } else {
                break;
            }
        }

        return src.subSequence(start, end);
    }
}
