/*
 * Makes one blocking HTTP request per Builder and turns the answer into a Java object. Callers
 * chain the setters, add headers and an optional payload, then call ok(). ok() opens the
 * connection, sends any body, requires a 200 answer, reads it with read and parses it with Gson.
 * Each failure is logged and ends as null.
 */
package vn.norvavan.support.loader;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP loads of JSON answers. Run it on a worker thread.
 */
public class DataLoader {
    private static final String TAG = DataLoader.class.getSimpleName();

    /**
     * Reads the whole stream into memory, closes it and decodes the bytes as UTF-8.
     */
    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies 8 KB at a time until a read returns no bytes.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * A GET of the link, or a POST of the payload when one is set. The answer is parsed with Gson
     * into the object type; ok() gives null on any failure.
     */
    public static class Builder<T> {
        private String mLink;
        private Type mObjectType;
        private boolean mUseCache = true;
        private String mPayload;
        /**
         * Headers keep insertion order; adding the same name again replaces its earlier value.
         */
        private final Map<String, String> mProperties = new LinkedHashMap<>();

        public Builder<T> setLink(String link) {
            mLink = link;
            return this;
        }

        public Builder<T> setObjectType(Type objectType) {
            mObjectType = objectType;
            return this;
        }

        public Builder<T> setUseCache(boolean useCache) {
            mUseCache = useCache;
            return this;
        }

        public void addRequestProperty(String name, String value) {
            mProperties.put(name, value);
        }

        public void setPayloadString(String payload) {
            mPayload = payload;
        }

        /**
         * With no object type the body string itself is returned as T, so callers then get a
         * String.
         */
        @SuppressWarnings("unchecked")
        public T ok() {
            if (mLink == null) {
                return null;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mLink).openConnection();
                // Allows 10 s to connect and 15 s between reads; a timeout is an IOException and
                // ends in null.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setUseCaches(mUseCache);
                for (Map.Entry<String, String> property : mProperties.entrySet()) {
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
                // A payload switches the request to POST, and it is written as UTF-8 bytes before
                // the response code is asked for.
                if (mPayload != null) {
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    out.write(mPayload.getBytes("UTF-8"));
                    out.close();
                }
                // Any status but 200, even another success code such as 204, yields null.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.w(TAG, "ok() " + mLink + " answered " + connection.getResponseCode());
                    return null;
                }
                String body = read(connection.getInputStream());
                return mObjectType == null ? (T) body : (T) new Gson().fromJson(body, mObjectType);
            } catch (IOException | JsonParseException | ClassCastException e) {
                Log.w(TAG, "ok() failed for " + mLink + ": " + e);
                return null;
            } finally {
                // Disconnects on every path once a connection was opened.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }
}
