/*
 * Sends tracking events as JSON POST requests to the collector URL set by init, on one background
 * thread, so sends run one at a time in call order. track builds the body on the caller's thread,
 * adding the app id, so later changes to the builder do not affect an event already queued. Until
 * init gives a URL, events are dropped. Failures are only logged; nothing is retried.
 */
package vn.norvavan.insight;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import vn.norvavan.insight.tools.Item;

/**
 * Sends tracking events as JSON to the collector, one by one, off the main thread.
 */
public class TrackHelper {
    private static final String TAG = TrackHelper.class.getSimpleName();
    private static final TrackHelper sInstance = new TrackHelper();

    /**
     * A single worker thread keeps requests in submission order and never runs two at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private String mCollectorUrl;
    private String mAppId;

    public static TrackHelper getInstance() {
        return sInstance;
    }

    public void init(String collectorUrl, String appId) {
        mCollectorUrl = collectorUrl;
        mAppId = appId;
    }

    public void track(EventBuilder event) {
        if (mCollectorUrl == null || event == null) {
            return;
        }
        // The URL is captured now, so a later init does not redirect an event that is already
        // queued.
        final String url = mCollectorUrl;
        final String body;
        try {
            // JSONObject.put with a null value removes the key, so without an app id the body
            // simply has no "app" field.
            body = event.toJson().put("app", mAppId).toString();
        } catch (JSONException e) {
            Log.w(TAG, "track() bad event: " + e);
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only the connect timeout is set; reading the response code has no timeout of
                    // its own here.
                    connection.setConnectTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    // Any status other than 200, including other 2xx codes, is logged as a warning
                    // and the event is not resent.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.w(TAG, "track() answered " + connection.getResponseCode());
                    }
                } catch (Exception e) {
                    Log.w(TAG, "track() failed: " + e);
                } finally {
                    if (connection != null) {
                        // Disconnecting in finally releases the connection on success, on a
                        // non-200 answer and on any exception.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public static class EventBuilder {
        private String mEventName, mLocation, mLabel;
        private double mValue;
        /**
         * Null items are skipped in addItem, so every entry here serializes to an object.
         */
        private final List<Item> mItems = new ArrayList<>();

        public EventBuilder setEventName(String eventName) {
            mEventName = eventName;
            return this;
        }

        public EventBuilder setLocation(String location) {
            mLocation = location;
            return this;
        }

        public EventBuilder setLabel(String label) {
            mLabel = label;
            return this;
        }

        public EventBuilder setValue(double value) {
            mValue = value;
            return this;
        }

        public EventBuilder addItem(Item item) {
            if (item != null) {
                mItems.add(item);
            }
            return this;
        }

        public boolean hasItems() {
            return !mItems.isEmpty();
        }

        JSONObject toJson() throws JSONException {
            JSONArray items = new JSONArray();
            for (Item item : mItems) {
                items.put(item.toJson());
            }
            // Unset name, location or label are null and so are left out of the JSON, while value
            // defaults to 0.0; put throws JSONException for a NaN or infinite value, which is why
            // toJson declares it.
            return new JSONObject().put("name", mEventName).put("location", mLocation)
                    .put("label", mLabel).put("value", mValue).put("items", items);
        }
    }
}
