package vn.norvavan.support.builder;

import android.content.Context;
import android.support.annotation.StringRes;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Joins a base URL, an API path and query parameters, all but the parameters taken from string
 * resources. Parameters keep the map's order.
 */
public class UrlBuilder {

    public String build(Context context, @StringRes int baseUrl, @StringRes int apiPath, Map<String, String> params) {
        if (context == null) {
            return null;
        }
        StringBuilder link = new StringBuilder(context.getString(baseUrl)).append(context.getString(apiPath));
        if (params != null) {
            char separator = '?';
            for (Map.Entry<String, String> param : params.entrySet()) {
                link.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
                separator = '&';
            }
        }
        return link.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
