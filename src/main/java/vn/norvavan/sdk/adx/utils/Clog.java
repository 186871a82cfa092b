/*
 * Static logging helpers: lines go to Android's log under fixed tags, and messages are read from
 * string resources once setContext() has run. The last line logged under the response tag is kept
 * for later reading until it is cleared.
 */
package vn.norvavan.sdk.adx.utils;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log: tagged android.util.Log lines, and its messages read from the SDK's strings.
 */
public class Clog {
    public static final String httpReqLogTag = "ADX-REQUEST";
    public static final String httpRespLogTag = "ADX-RESPONSE";
    public static final String jsLogTag = "ADX-JS";
    public static final String mediationLogTag = "ADX-MEDIATION";

    private static Context sContext;
    private static String sLastResponse;

    public static void setContext(Context context) {
        // The application context is kept, not the caller's, so the static field does not hold on
        // to an activity.
        sContext = context.getApplicationContext();
    }

    public static String getString(int resId, Object... args) {
        // Before setContext() has run, every message reads as an empty string instead of failing.
        if (sContext == null) return "";
        return args.length == 0 ? sContext.getString(resId) : sContext.getString(resId, args);
    }

    public static void d(String tag, String msg) {
        // The response tag logs the server's reply: kept until the next failure clears it.
        if (httpRespLogTag.equals(tag)) sLastResponse = msg;
        // String.valueOf makes a null message log as the text null.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static String getLastResponse() {
        return sLastResponse;
    }

    public static void clearLastResponse() {
        sLastResponse = null;
    }
}
